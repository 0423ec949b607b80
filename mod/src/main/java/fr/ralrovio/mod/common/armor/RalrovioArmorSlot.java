/*
 * Ties each of the four armor pieces to an id, an armor type constant and an equipment slot. The
 * id is stored on stacks and read back through byId. getEquippedBonus reads a wearer's stacks from
 * the equipment slot and visits the slots in declaration order.
 */
package fr.ralrovio.mod.common.armor;

import java.util.Locale;

import net.minecraft.class_1304;
import net.minecraft.class_1738;

public enum RalrovioArmorSlot {
    HELMET("helmet", class_1738.class_8051.field_41934, class_1304.field_6169),
    CHESTPLATE("chestplate", class_1738.class_8051.field_41935, class_1304.field_6174),
    LEGGINGS("leggings", class_1738.class_8051.field_41936, class_1304.field_6172),
    BOOTS("boots", class_1738.class_8051.field_41937, class_1304.field_6166);

    private final String id;
    private final class_1738.class_8051 armorType;
    private final class_1304 equipmentSlot;

    RalrovioArmorSlot(String id, class_1738.class_8051 armorType, class_1304 equipmentSlot) {
        this.id = id;
        this.armorType = armorType;
        this.equipmentSlot = equipmentSlot;
    }

    public String getId() {
        return this.id;
    }

    public class_1738.class_8051 getArmorType() {
        return this.armorType;
    }

    public class_1304 getEquipmentSlot() {
        return this.equipmentSlot;
    }

    /**
     * For example, HELMET gives "armor.ralrovio.slot.helmet".
     */
    public String getTranslationKey() {
        return "armor.ralrovio.slot." + this.id;
    }

    /**
     * Trims and lowercases the input before matching, so "Helmet" resolves to HELMET; null or
     * unknown input gives null.
     */
    public static RalrovioArmorSlot byId(String id) {
        if (id == null) {
            return null;
        }

        String normalized = id.trim().toLowerCase(Locale.ROOT);
        for (RalrovioArmorSlot slot : values()) {
            if (slot.id.equals(normalized)) {
                return slot;
            }
        }
        return null;
    }
}
