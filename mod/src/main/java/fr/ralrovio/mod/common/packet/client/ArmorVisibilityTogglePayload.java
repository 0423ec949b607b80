/*
 * Carries one slot string and has no compact constructor. The CODEC writes the given value
 * unchanged and reads it back as one string.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ArmorVisibilityTogglePayload(String slot) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("armor_visibility_toggle");
    public static final class_8710.class_9154<ArmorVisibilityTogglePayload> ID = new class_8710.class_9154<>(PACKET_ID);
    /**
     * Each lambda handles exactly one string, so adding a field means changing both of them in the
     * same order.
     */
    public static final class_9139<class_9129, ArmorVisibilityTogglePayload> CODEC = class_9139.method_56438(
            (ArmorVisibilityTogglePayload value, class_9129 buf) -> buf.method_10814(value.slot),
            (class_9129 buf) -> new ArmorVisibilityTogglePayload(buf.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
