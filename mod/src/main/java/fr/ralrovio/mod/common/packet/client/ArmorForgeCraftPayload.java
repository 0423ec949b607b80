/*
 * Carries an entry id and an inventory slot. The CODEC writes entryId and then inventorySlot.
 * Decoding goes through the compact constructor, so the trim and clamp below apply to received
 * records as well as local ones.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ArmorForgeCraftPayload(String entryId, int inventorySlot) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("armor_forge_craft");
    public static final class_8710.class_9154<ArmorForgeCraftPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, ArmorForgeCraftPayload> CODEC = class_9139.method_56438(
            (ArmorForgeCraftPayload packet, class_9129 buf) -> {
                buf.method_10814(packet.entryId);
                buf.method_10804(packet.inventorySlot);
            },
            (class_9129 buf) -> new ArmorForgeCraftPayload(buf.method_19772(), buf.method_10816())
    );

    public ArmorForgeCraftPayload {
        entryId = entryId == null ? "" : entryId.trim();
        // Any slot below -1 collapses to -1; for example, -5 becomes -1, while 0 and 7 stay as
        // they are.
        inventorySlot = Math.max(-1, inventorySlot);
    }

    /**
     * Shortcut for callers that have no slot; it passes -1, the lowest value the constructor
     * keeps.
     */
    public ArmorForgeCraftPayload(String entryId) {
        this(entryId, -1);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
