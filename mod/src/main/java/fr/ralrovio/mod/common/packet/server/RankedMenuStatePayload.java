/*
 * Record holding one JSON text, registered under the ranked_menu_state identifier and encoded as a
 * single length-limited string field.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Sends the ranked menu state as a JSON string.
 */
public record RankedMenuStatePayload(String json) implements class_8710 {

    public static final class_8710.class_9154<RankedMenuStatePayload> ID =
            new class_8710.class_9154<>(RalrovioCommon.getIdentifier("ranked_menu_state"));

    /**
     * The same 262144 limit is passed to both writer and reader. Keeping them equal means any
     * string the writer accepts, the reader accepts too.
     */
    public static final class_9139<class_9129, RankedMenuStatePayload> CODEC =
            class_9139.method_56438(
                    (v, buf) -> buf.method_10788(v.json, 262144),
                    buf -> new RankedMenuStatePayload(buf.method_10800(262144))
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
