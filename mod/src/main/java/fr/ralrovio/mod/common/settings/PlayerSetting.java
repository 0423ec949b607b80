/*
 * Lists the per-player toggles. Each one has a stored string id, a default value and a flag for
 * whether it applies on the client side, and byId maps a stored id back to its constant.
 */
package fr.ralrovio.mod.common.settings;

public enum PlayerSetting {
    NIGHT_VISION("night_vision", false, true),
    LEGEND_TIMER("legend_timer", false, false),
    GTS_NOTIFICATIONS("gts_notifications", true, false),
    WONDER_TRADE_NOTIFICATIONS("wonder_trade_notifications", true, false),
    AUTO_MESSAGES("auto_messages", true, false),
    CLEAR_LAG_MESSAGES("clear_lag_messages", true, true),
    CLEAR_LAG_SOUND("clear_lag_sound", true, true);

    private final String id;
    private final boolean defaultValue;
    private final boolean clientSide;

    PlayerSetting(String id, boolean defaultValue, boolean clientSide) { this.id = id; this.defaultValue = defaultValue; this.clientSide = clientSide; }
    public String id() { return id; }
    public boolean defaultValue() { return defaultValue; }
    public boolean clientSide() { return clientSide; }
    /**
     * Matching is exact and case-sensitive. A null, blank or unknown id returns null, so callers
     * must handle a missing setting.
     */
    public static PlayerSetting byId(String id) {
        if (id == null || id.isBlank()) return null;
        for (PlayerSetting setting : values()) if (setting.id.equals(id)) return setting;
        return null;
    }
}
