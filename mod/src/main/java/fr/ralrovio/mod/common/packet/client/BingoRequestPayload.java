/*
 * Fieldless bingo request. With no data to carry, a single INSTANCE backs the codec, and the ID
 * returned by method_56479 is what tells this packet apart.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BingoRequestPayload() implements class_8710 {
    public static final BingoRequestPayload INSTANCE = new BingoRequestPayload();
    public static final class_8710.class_9154<BingoRequestPayload> ID = new class_8710.class_9154(RalrovioCommon.getIdentifier("bingo_request"));
    public static final class_9139<class_9129, BingoRequestPayload> CODEC = class_9139.method_56431(INSTANCE);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
