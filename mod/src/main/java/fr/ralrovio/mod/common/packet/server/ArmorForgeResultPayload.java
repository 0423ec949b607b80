/*
 * Carries a single success flag for a forge attempt, written as one boolean and read back the same
 * way. There is no constructor check, since the only field cannot be null or out of range.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ArmorForgeResultPayload(boolean success) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("armor_forge_result");
    public static final class_8710.class_9154<ArmorForgeResultPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, ArmorForgeResultPayload> CODEC = class_9139.method_56438(
            (value, buf) -> buf.method_52964(value.success()),
            buf -> new ArmorForgeResultPayload(buf.readBoolean())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
