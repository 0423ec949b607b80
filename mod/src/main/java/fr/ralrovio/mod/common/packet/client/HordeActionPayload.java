/*
 * Carries one horde-run action as a run id, an action string and an int value. The writer and
 * reader handle the three fields in that order, and the reader's left-to-right argument evaluation
 * keeps the two int reads on either side of the string read.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** A client action during a horde run. */
public record HordeActionPayload(int runId, String action, int value) implements class_8710 {

    public static final class_8710.class_9154<HordeActionPayload> ID =
            new class_8710.class_9154<>(RalrovioCommon.getIdentifier("horde_action"));

    public static final class_9139<class_9129, HordeActionPayload> CODEC = class_9139.method_56438(
            (v, b) -> {
                b.method_10804(v.runId);
                b.method_10788(v.action, 16);
                b.method_10804(v.value);
            },
            b -> new HordeActionPayload(b.method_10816(), b.method_10800(16), b.method_10816())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
