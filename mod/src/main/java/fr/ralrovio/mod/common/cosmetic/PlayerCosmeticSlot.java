/*
 * Lists the five attachment slots with the string ids used as keys in saved equipment; TAIL
 * reports BACK as its category, which lets legacy back and tail entries hold either kind. byId
 * trims and lowercases before matching and returns null for blank or unknown input.
 */
package fr.ralrovio.mod.common.cosmetic;

import java.util.Locale;

public enum PlayerCosmeticSlot {
    HAT("hat"),
    MASK("mask"),
    BACK("back"),
    AURA("aura"),
    TAIL("tail");

    private final String id;

    PlayerCosmeticSlot(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public String getCategoryId() {
        return this == TAIL ? BACK.id : this.id;
    }

    public static PlayerCosmeticSlot byId(String value) {
        if (value == null || value.isBlank()) return null;
        String normalized = value.trim().toLowerCase(Locale.ROOT);
        for (PlayerCosmeticSlot slot : values()) {
            if (slot.id.equals(normalized)) return slot;
        }
        return null;
    }
}
