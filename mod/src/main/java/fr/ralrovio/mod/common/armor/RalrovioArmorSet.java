/*
 * Lists the armor sets, each with a lowercase id and a flag for whether it shows in the forge
 * menu. The first five sets are shown and the eight others are not. The id also serves as the
 * model id and forms the translation key.
 */
package fr.ralrovio.mod.common.armor;

import java.util.Locale;

public enum RalrovioArmorSet {
    LUNALA("lunala", true),
    RAYQUAZA("rayquaza", true),
    GIRATINA("giratina", true),
    DIALGA("dialga", true),
    EEVEE("eevee", true),
    AQUALI("aquali", false),
    GIVRALI("givrali", false),
    MENTALI("mentali", false),
    NOCTALI("noctali", false),
    NYMPHALI("nymphali", false),
    PHYLALI("phylali", false),
    PYROLI("pyroli", false),
    VOLTALI("voltali", false);

    private final String id;
    private final boolean forgeMenuVisible;

    RalrovioArmorSet(String id, boolean forgeMenuVisible) {
        this.id = id;
        this.forgeMenuVisible = forgeMenuVisible;
    }

    public String getId() {
        return this.id;
    }

    public String getModelId() {
        return this.id;
    }

    public boolean isForgeMenuVisible() {
        return this.forgeMenuVisible;
    }

    public String getTranslationKey() {
        return "armor.ralrovio." + this.id;
    }

    /**
     * Trims and lowercases the input before matching, so " Eevee " resolves to EEVEE; null or
     * unknown ids give null.
     */
    public static RalrovioArmorSet byId(String id) {
        if (id == null) {
            return null;
        }

        String normalized = id.trim().toLowerCase(Locale.ROOT);
        for (RalrovioArmorSet set : values()) {
            if (set.id.equals(normalized)) {
                return set;
            }
        }
        return null;
    }
}
