/*
 * Maps each skin id to a stone item path, and derives from the id its translation keys, its
 * matching armor set and its stone identifier. byId parses the skin ids stored on armor stacks,
 * and byStoneItem maps a stone item back to its skin.
 */
package fr.ralrovio.mod.common.armor;

import java.util.Locale;

import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Each skin id matches an armor set id, which is how getArmorSet resolves. The stone id is a path
 * in the ralrovio namespace.
 */
public enum RalrovioArmorSkin {
    AQUALI("aquali", "pierre_eau"),
    GIVRALI("givrali", "pierre_glace"),
    MENTALI("mentali", "pierre_soleil"),
    NOCTALI("noctali", "pierre_lune"),
    NYMPHALI("nymphali", "pierre_brillante"),
    PHYLALI("phylali", "pierre_plante"),
    PYROLI("pyroli", "pierre_feu"),
    VOLTALI("voltali", "pierre_foudre");

    private final String id;
    private final String stoneId;

    RalrovioArmorSkin(String id, String stoneId) {
        this.id = id;
        this.stoneId = stoneId;
    }

    public String getId() {
        return this.id;
    }

    public String getStoneId() {
        return this.stoneId;
    }

    public String getTranslationKey() {
        return "armor.ralrovio.skin." + this.id;
    }

    /**
     * For example, AQUALI with HELMET gives "item.ralrovio.aquali_helmet".
     */
    public String getItemTranslationKey(RalrovioArmorSlot slot) {
        return "item.ralrovio." + this.id + "_" + slot.getId();
    }

    /**
     * Each of the eight skin ids is also a set id, so this never returns null for these constants.
     */
    public RalrovioArmorSet getArmorSet() {
        return RalrovioArmorSet.byId(this.id);
    }

    public class_2960 getStoneIdentifier() {
        return class_2960.method_60655("ralrovio", this.stoneId);
    }

    /**
     * Same normalization as the set and slot lookups: the input is trimmed and lowercased, and
     * null is returned when nothing matches.
     */
    public static RalrovioArmorSkin byId(String id) {
        if (id == null) {
            return null;
        }

        String normalized = id.trim().toLowerCase(Locale.ROOT);
        for (RalrovioArmorSkin skin : values()) {
            if (skin.id.equals(normalized)) {
                return skin;
            }
        }
        return null;
    }

    /**
     * Compares the item's identifier from the registry field with ralrovio:<stoneId> for each skin
     * in turn; an item that is not one of the eight stones gives null.
     */
    public static RalrovioArmorSkin byStoneItem(class_1792 item) {
        if (item == null) {
            return null;
        }

        class_2960 id = class_7923.field_41178.method_10221(item);
        for (RalrovioArmorSkin skin : values()) {
            if (skin.getStoneIdentifier().equals(id)) {
                return skin;
            }
        }
        return null;
    }
}
