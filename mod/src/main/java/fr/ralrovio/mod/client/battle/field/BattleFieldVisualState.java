/*
 * Holds the latest battle-field payload from the server together with the time it arrived. apply
 * stores a payload or handles a clear. active hands the snapshot out only while Cobblemon's
 * current client battle has the same id. Otherwise it keeps the snapshot for up to three seconds
 * after receipt before dropping it. transitionAlpha turns the time since receipt into a fade-in
 * factor.
 */
package fr.ralrovio.mod.client.battle.field;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;

import fr.ralrovio.mod.common.packet.server.BattleFieldVisualPayload;

import net.minecraft.class_310;

public final class BattleFieldVisualState {

    /**
     * Three seconds in nanoseconds.
     */
    private static final long BATTLE_HANDOFF_GRACE_NANOS = 3_000_000_000L;

    private static BattleFieldVisualPayload snapshot;
    private static long receivedAtNanos;

    private BattleFieldVisualState() {
    }

    public static void apply(BattleFieldVisualPayload payload) {
        if (payload.isClear()) {
            // A clear only takes effect if no snapshot is held or it names the held battle, so a
            // late clear for an old battle cannot wipe a newer field.
            if (snapshot == null || snapshot.battleId().equals(payload.battleId())) {
                clear();
            }
            return;
        }
        snapshot = payload;
        receivedAtNanos = System.nanoTime();
    }

    public static BattleFieldVisualPayload active(class_310 client) {
        BattleFieldVisualPayload current = snapshot;
        if (current == null) {
            return null;
        }
        // Losing the world or the player drops the snapshot at once.
        if (client == null || client.field_1687 == null || client.field_1724 == null) {
            clear();
            return null;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle != null && current.battleId().equals(battle.getBattleId())) {
            return current;
        }
        // The grace window is measured from receipt, not from when the battle ended. A mismatch
        // within three seconds returns null but keeps the snapshot.
        if (System.nanoTime() - receivedAtNanos > BATTLE_HANDOFF_GRACE_NANOS) {
            clear();
        }
        return null;
    }

    public static float transitionAlpha() {
        if (snapshot == null) {
            return 0.0F;
        }
        float elapsedSeconds = (System.nanoTime() - receivedAtNanos) / 1_000_000_000.0F;
        // Linear ramp over 0.35 seconds, clamped to the range 0 to 1. For example, 0.175 seconds
        // gives 0.5.
        return Math.min(1.0F, Math.max(0.0F, elapsedSeconds / 0.35F));
    }

    public static void clear() {
        snapshot = null;
        receivedAtNanos = 0L;
    }
}
