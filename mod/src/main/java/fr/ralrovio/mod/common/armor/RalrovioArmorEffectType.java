package fr.ralrovio.mod.common.armor;

import java.util.Locale;

/**
 * The effects a rolled armor piece can carry. The id is what RalrovioArmorData stores under
 * "Type", and the translation key names the effect in the lore.
 */
public enum RalrovioArmorEffectType {
    CAPTURE_HIDDEN_ABILITY("capture_hidden_ability"),
    CAPTURE_IVS("capture_ivs"),
    TRAINER_EXPERIENCE("trainer_experience"),
    MINECRAFT_EXPERIENCE("minecraft_experience");

    private final String id;

    RalrovioArmorEffectType(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public String getTranslationKey() {
        return "armor.ralrovio.effect." + this.id;
    }

    /**
     * Matching ignores case and surrounding whitespace. Returns null for null, empty or unknown
     * ids.
     */
    public static RalrovioArmorEffectType byId(String id) {
        if (id == null) {
            return null;
        }

        String normalized = id.trim().toLowerCase(Locale.ROOT);
        for (RalrovioArmorEffectType type : values()) {
            if (type.id.equals(normalized)) {
                return type;
            }
        }
        return null;
    }
}
