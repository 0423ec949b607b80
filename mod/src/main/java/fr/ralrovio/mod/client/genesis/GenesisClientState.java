/*
 * Holds the last Genesis state from the server in static fields that the block renderer and the
 * Genesis screen read. receive accepts or drops a payload and records when and in which dimension
 * it arrived. phase derives the visual phase for a block position. remaining counts down locally
 * from the arrival time. clear resets all of it.
 */
package fr.ralrovio.mod.client.genesis;

import fr.ralrovio.mod.common.packet.server.GenesisStatePayload;

import net.minecraft.class_2338;
import net.minecraft.class_310;

public final class GenesisClientState {
    public static GenesisStatePayload state;
    public static long receivedAt;
    public static long refillUntil;
    private static String dimension;

    private GenesisClientState() {
    }

    public static void receive(GenesisStatePayload payload) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null) {
            return;
        }
        // A payload that does not open the screen is accepted only when its token matches the
        // current state's token, so updates for another session are dropped. Payloads that open
        // the screen always replace the state.
        if (!payload.open() && (state == null || !state.token().equals(payload.token()))) {
            return;
        }
        state = payload;
        receivedAt = System.currentTimeMillis();
        dimension = minecraft.field_1687.method_27983().method_29177().toString();
        // A "claimed" message starts a 4000 ms refill window. A RUNNING or READY phase ends it at
        // once, and any other phase leaves it as it was.
        if (payload.message().equals("claimed")) {
            refillUntil = receivedAt + 4000L;
        } else if (payload.phase().equals("RUNNING") || payload.phase().equals("READY")) {
            refillUntil = 0L;
        }
        if (payload.open()) {
            minecraft.method_1507(new GenesisScreen(payload));
        } else if (minecraft.field_1755 instanceof GenesisScreen screen) {
            screen.receive(payload);
        }
    }

    /**
     * The order sets precedence: a non-station is idle, then refill, then READY. RUNNING counts as
     * ready once the local countdown hits 0, and everything else is idle.
     */
    public static String phase(class_2338 pos) {
        if (!isStation(pos)) {
            return "idle";
        }
        if (refillUntil > System.currentTimeMillis()) {
            return "refill";
        }
        if (state.phase().equals("READY")) {
            return "ready";
        }
        if (state.phase().equals("RUNNING")) {
            return remaining() == 0L ? "ready" : "transfer";
        }
        return "idle";
    }

    public static boolean isStation(class_2338 pos) {
        class_310 minecraft = class_310.method_1551();
        // The dimension check stops the same position in another dimension from matching the
        // station.
        return state != null && state.pos().equals(pos) && minecraft.field_1687 != null
                && minecraft.field_1687.method_27983().method_29177().toString().equals(dimension);
    }

    public static long remaining() {
        // Example: 10000 ms remaining received 3000 ms ago gives 7000. After 12000 ms the result
        // clamps to 0.
        return state == null ? 0L : Math.max(0L, state.remainingMillis() - (System.currentTimeMillis() - receivedAt));
    }

    public static void clear() {
        state = null;
        dimension = null;
        refillUntil = 0L;
    }
}
