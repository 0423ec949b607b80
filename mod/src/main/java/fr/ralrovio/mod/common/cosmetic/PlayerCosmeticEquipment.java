/*
 * Static helpers that keep equipped cosmetics as a map from slot id to cosmetic id, with one entry
 * per slot and no two conflicting cosmetics. normalize rebuilds such a map from saved data, equip
 * and unequip return changed copies, and restore rolls back one attempted change only when the
 * affected slots were not touched since. The input maps are not modified.
 */
package fr.ralrovio.mod.common.cosmetic;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class PlayerCosmeticEquipment {

    private PlayerCosmeticEquipment() {
    }

    /**
     * Slots are read in declaration order, so an earlier slot wins a conflict. The second pass
     * re-reads the "back" and "tail" keys, letting a tail cosmetic saved under "back" land in
     * "tail"; values already taken conflict with themselves and are skipped.
     */
    public static Map<String, String> normalize(Map<String, ?> saved) {
        Map<String, String> equipped = new LinkedHashMap<>();
        for (PlayerCosmeticSlot slot : PlayerCosmeticSlot.values()) {
            accept(equipped, slot, saved.get(slot.getId()), false);
        }

        accept(equipped, PlayerCosmeticSlot.BACK, saved.get("back"), true);
        accept(equipped, PlayerCosmeticSlot.TAIL, saved.get("tail"), true);
        return equipped;
    }

    private static void accept(Map<String, String> equipped, PlayerCosmeticSlot savedSlot, Object value, boolean legacy) {
        PlayerCosmetic cosmetic = value == null ? null : PlayerCosmetic.byId(String.valueOf(value));
        if (cosmetic == null) return;

        // A cosmetic must match the key it was read from, except in the legacy pass, where any
        // cosmetic whose category is back (a BACK or TAIL slot) is accepted.
        if (cosmetic.getSlot() != savedSlot && (!legacy || !"back".equals(cosmetic.getSlot().getCategoryId()))) {
            return;
        }

        if (equipped.values().stream()
                .map(PlayerCosmetic::byId)
                .anyMatch(cosmetic::conflictsWith)) {
            return;
        }

        // Stored under the cosmetic's own slot, not the key it was read from.
        equipped.put(cosmetic.getSlot().getId(), cosmetic.getId());
    }

    /**
     * Removes every equipped cosmetic sharing a slot with the new one; equipping PIKACHU_TAIL
     * while YVELTAL_WINGS_AND_TAIL is worn drops the back entry. Unresolvable ids stay, since a
     * null partner never conflicts.
     */
    public static Map<String, String> equip(Map<String, String> current, PlayerCosmetic cosmetic) {
        Map<String, String> next = new LinkedHashMap<>(current);
        next.values().removeIf(id -> cosmetic.conflictsWith(PlayerCosmetic.byId(id)));
        next.put(cosmetic.getSlot().getId(), cosmetic.getId());
        return next;
    }

    public static Map<String, String> unequip(Map<String, String> current, PlayerCosmetic cosmetic) {
        Map<String, String> next = new LinkedHashMap<>(current);
        // Removes the entry only if that slot still holds this very cosmetic.
        next.remove(cosmetic.getSlot().getId(), cosmetic.getId());
        return next;
    }

    /**
     * Each slot the attempt changed must still hold the attempted value in current, or the
     * rollback is refused and current returned unchanged. The result is kept only if normalize
     * leaves it as it is, meaning it is still valid and free of conflicts.
     */
    public static Map<String, String> restore(Map<String, String> current, Map<String, String> previous, Map<String, String> attempted) {
        Map<String, String> next = new LinkedHashMap<>(current);
        for (PlayerCosmeticSlot slot : PlayerCosmeticSlot.values()) {
            String key = slot.getId();
            if (Objects.equals(previous.get(key), attempted.get(key))) {
                continue;
            }
            if (!Objects.equals(current.get(key), attempted.get(key))) {
                return current;
            }
            if (previous.containsKey(key)) {
                next.put(key, previous.get(key));
            } else {
                next.remove(key);
            }
        }
        return normalize(next).equals(next) ? next : current;
    }
}
