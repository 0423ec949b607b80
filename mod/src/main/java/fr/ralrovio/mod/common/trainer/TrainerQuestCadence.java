package fr.ralrovio.mod.common.trainer;

import java.util.Locale;

public enum TrainerQuestCadence {
    /** Single-completion objective that does not recur. */
    STANDARD,
    /** Objective that recurs daily. */
    DAILY,
    /** Objective that recurs weekly. */
    WEEKLY;

    /**
     * Null, blank and unrecognized values all fall back to STANDARD rather than failing.
     */
    public static TrainerQuestCadence from(String value) {
        if (value == null || value.isBlank()) return STANDARD;
        String normalized = value.trim()
                .toUpperCase(Locale.ROOT)
                .replace('-', '_')
                .replace(' ', '_');
        return switch (normalized) {
            case "DAILY" -> DAILY;
            case "WEEKLY" -> WEEKLY;
            default -> STANDARD;
        };
    }

    public boolean isRecurring() {
        return this != STANDARD;
    }

    /**
     * Prefix separating the saved state of each cadence.
     */
    public String statePrefix() {
        // Each cadence maps to a distinct prefix; changing one would orphan state already saved
        // under the old prefix.
        return switch (this) {
            case STANDARD -> "quest";
            case DAILY -> "daily";
            case WEEKLY -> "weekly";
        };
    }
}
