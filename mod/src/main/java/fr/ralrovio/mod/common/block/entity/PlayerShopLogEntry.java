/*
 * Holds one shop log event. The compact constructor clamps negative timestamps to 0 and turns null
 * strings into "", so the NBT writer never sees null.
 */
package fr.ralrovio.mod.common.block.entity;

public record PlayerShopLogEntry(
        long timestamp,
        String type,
        String actor,
        String itemId,
        int quantity,
        String amount,
        String detail) {

    public PlayerShopLogEntry {
        timestamp = Math.max(0L, timestamp);
        type = safe(type);
        actor = safe(actor);
        itemId = safe(itemId);
        amount = safe(amount);
        detail = safe(detail);
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
