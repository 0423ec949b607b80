/*
 * Sends a JSON string to the client for a menu without parsing it here. Both sides pass 262144 as
 * the string bound, so sender and receiver apply the same limit to the text.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record HordeMenuStatePayload(String json) implements class_8710 {
    public static final class_8710.class_9154<HordeMenuStatePayload> ID = new class_8710.class_9154<>(RalrovioCommon.getIdentifier("horde_menu_state"));
    public static final class_9139<class_9129, HordeMenuStatePayload> CODEC = class_9139.method_56438(
            (payload, buf) -> buf.method_10788(payload.json, 262144),
            buf -> new HordeMenuStatePayload(buf.method_10800(262144))
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
