/*
 * Keeps a client-side cache of each tree's access state, keyed by dimension id and packed root
 * position, filled by server payloads and read through the resolver that initialize registers with
 * CutTreePassability. A query with no cached state sends a rate-limited request and answers false
 * until accept stores the reply. accept also works out an expiry deadline and an egress grace
 * deadline, so a player still standing in the tree when access ends can walk out. Cut animations
 * are start timestamps read by getCutAnimationProgress. The three maps are plain HashMaps shared
 * by static methods with no locking, and clear empties all of them.
 */
package fr.ralrovio.mod.client.cuttree;

import fr.ralrovio.mod.common.cuttree.CutTreePassability;
import fr.ralrovio.mod.common.packet.client.CutTreeStateRequestPayload;
import fr.ralrovio.mod.common.packet.server.CutTreeStatePayload;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;

public final class CutTreeClientState {
    private static final long REQUEST_COOLDOWN_NANOS = 2_000_000_000L;
    private static final long EGRESS_GRACE_NANOS = 5_000_000_000L;
    private static final long CUT_ANIMATION_NANOS = 950_000_000L;
    /**
     * Compared against a squared distance, so no square root is taken; 64 * 64 = 4096 means
     * requests go only to roots within 64 blocks.
     */
    private static final double STATE_SYNC_DISTANCE_SQUARED = 64.0 * 64.0;
    private static final int CUT_LEAF_PARTICLE_COUNT = 20;

    /**
     * A missing entry means unknown and triggers a request, while an entry with passable false is
     * a known refusal that is not requested again.
     */
    private static final Map<TreeKey, AccessState> STATES = new HashMap<>();
    /**
     * Send times used for the request cooldown; accept removes the entry so a later request right
     * after a reply is not throttled.
     */
    private static final Map<TreeKey, Long> LAST_REQUESTS = new HashMap<>();
    private static final Map<TreeKey, Long> CUT_ANIMATIONS = new HashMap<>();

    private CutTreeClientState() {}

    /**
     * Must run before the passability hooks are used; tree loads force a fresh request and unloads
     * drop every cached entry for that tree.
     */
    public static void initialize() {
        CutTreePassability.setClientResolver(CutTreeClientState::isPassable);
        CutTreePassability.setClientTreeLoadListener((world, pos) -> requestState(world, pos, true));
        CutTreePassability.setClientTreeUnloadListener(CutTreeClientState::invalidate);
    }

    public static void accept(CutTreeStatePayload payload) {
        if (payload == null) {
            return;
        }
        TreeKey key = new TreeKey(payload.dimension(), payload.pos().method_10063());
        AccessState previous = STATES.get(key);
        long deadlineNanos = 0L;
        if (payload.passable() && !payload.permanent()) {
            // Multiplying millis by 1_000_000 would overflow at or above Long.MAX_VALUE /
            // 1_000_000, so such values become Long.MAX_VALUE, which is treated as no expiry; the
            // addition below is clamped the same way. The deadline stays 0 for refused or
            // permanent access.
            long durationNanos = payload.remainingMillis() >= Long.MAX_VALUE / 1_000_000L
                    ? Long.MAX_VALUE
                    : payload.remainingMillis() * 1_000_000L;
            long now = System.nanoTime();
            deadlineNanos = durationNanos == Long.MAX_VALUE || now > Long.MAX_VALUE - durationNanos
                    ? Long.MAX_VALUE
                    : now + durationNanos;
        }
        long nowNanos = System.nanoTime();
        // Compared by subtraction, as System.nanoTime values must be, so wrap-around does not flip
        // the result.
        boolean hadEgress = previous != null && previous.egressDeadlineNanos() - nowNanos >= 0L;
        long egressDeadlineNanos;
        if (payload.passable()) {
            // Egress ends 5 s after access does; for example remainingMillis 10_000 gives a
            // deadline of now + 10 s and egress until now + 15 s, and permanent access gives
            // Long.MAX_VALUE.
            egressDeadlineNanos = graceAfter(payload.permanent() ? Long.MAX_VALUE : deadlineNanos);
        } else if (previous != null
                && previous.passable()
                && (previous.permanent() || nowNanos < previous.deadlineNanos())) {
            // Access was just revoked: give a player standing in the tree time to walk out
            egressDeadlineNanos = graceAfter(nowNanos);
        } else {
            // A refusal that follows no live access keeps any unexpired grace, otherwise 0, which
            // retainEgressIfInside reads as no grace.
            egressDeadlineNanos = hadEgress ? previous.egressDeadlineNanos() : 0L;
        }
        STATES.put(key, new AccessState(payload.passable(), payload.permanent(), deadlineNanos, egressDeadlineNanos));
        LAST_REQUESTS.remove(key);

        class_310 client = class_310.method_1551();
        class_638 world = client.field_1687;
        boolean currentWorld = world != null && world.method_27983().method_29177().equals(payload.dimension());
        // Particles are spawned in the client's current world, so the animation starts only when
        // the payload's dimension matches it; a refusal cancels any running animation.
        if (payload.animateCut() && payload.passable() && currentWorld) {
            CUT_ANIMATIONS.put(key, System.nanoTime());
            spawnCutLeafParticles(world, payload.pos());
        } else if (!payload.passable()) {
            CUT_ANIMATIONS.remove(key);
        }
    }

    public static boolean shouldRenderStump(class_1937 world, class_2338 rootPos) {
        class_310 client = class_310.method_1551();
        class_1657 player = client.field_1724;
        // Goes through isPassable, so the stump also shows during the egress grace and a missing
        // state triggers a request.
        return player != null && player.method_37908() == world && isPassable(world, rootPos, player);
    }

    /**
     * Returns the elapsed fraction of the 950 ms animation, for example 475 ms gives 0.5, or -1
     * when none is running; expired entries are removed here lazily.
     */
    public static float getCutAnimationProgress(class_1937 world, class_2338 rootPos) {
        if (world == null || !world.field_9236 || rootPos == null) {
            return -1.0f;
        }
        TreeKey key = key(world, rootPos);
        Long startedAtNanos = CUT_ANIMATIONS.get(key);
        if (startedAtNanos == null) {
            return -1.0f;
        }
        // Clamped to zero so a negative difference cannot give negative progress.
        long elapsedNanos = Math.max(0L, System.nanoTime() - startedAtNanos);
        if (elapsedNanos >= CUT_ANIMATION_NANOS) {
            CUT_ANIMATIONS.remove(key);
            return -1.0f;
        }
        return elapsedNanos / (float) CUT_ANIMATION_NANOS;
    }

    public static void requestState(class_1937 world, class_2338 rootPos, boolean force) {
        if (world == null || !world.field_9236 || rootPos == null) {
            return;
        }
        TreeKey key = key(world, rootPos);
        if (force) {
            // Dropped before the send checks, so even when no request can go out the stale state
            // is not used again.
            STATES.remove(key);
        }

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null
                || client.field_1687 != world
                || !ClientPlayNetworking.canSend(CutTreeStateRequestPayload.ID)) {
            return;
        }
        // Squared distance from the root block's centre; trees farther than 64 blocks are never
        // requested.
        if (client.field_1724.method_5649(rootPos.method_10263() + 0.5D, rootPos.method_10264() + 0.5D, rootPos.method_10260() + 0.5D) > STATE_SYNC_DISTANCE_SQUARED) {
            return;
        }

        if (!force && STATES.containsKey(key)) {
            return;
        }

        long now = System.nanoTime();
        // Long.MIN_VALUE marks a key never requested, so the first request is not throttled.
        long lastRequest = LAST_REQUESTS.getOrDefault(key, Long.MIN_VALUE);
        // At most one request per tree every 2 s, even when forced.
        if (lastRequest != Long.MIN_VALUE && now - lastRequest < REQUEST_COOLDOWN_NANOS) {
            return;
        }
        LAST_REQUESTS.put(key, now);
        ClientPlayNetworking.send(new CutTreeStateRequestPayload(rootPos));
    }

    public static void clear() {
        STATES.clear();
        LAST_REQUESTS.clear();
        CUT_ANIMATIONS.clear();
    }

    private static void invalidate(class_1937 world, class_2338 rootPos) {
        if (world == null || rootPos == null) {
            return;
        }
        TreeKey key = key(world, rootPos);
        STATES.remove(key);
        LAST_REQUESTS.remove(key);
        CUT_ANIMATIONS.remove(key);
    }

    private static void spawnCutLeafParticles(class_638 world, class_2338 rootPos) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        class_2388 leafFragment = new class_2388(
                class_2398.field_11217,
                class_2246.field_10503.method_9564()
        );
        // Spawns 20 fragments in a 1.8-block square around the trunk centre, between 1 and 2.75
        // blocks above the root, each with a small random sideways drift and an upward push.
        for (int index = 0; index < CUT_LEAF_PARTICLE_COUNT; index++) {
            double x = rootPos.method_10263() + 0.5D + random.nextDouble(-0.9D, 0.9D);
            double y = rootPos.method_10264() + random.nextDouble(1.0D, 2.75D);
            double z = rootPos.method_10260() + 0.5D + random.nextDouble(-0.9D, 0.9D);
            double velocityX = random.nextDouble(-0.055D, 0.055D);
            double velocityY = random.nextDouble(0.015D, 0.085D);
            double velocityZ = random.nextDouble(-0.055D, 0.055D);
            world.method_8406(
                    leafFragment,
                    x,
                    y,
                    z,
                    velocityX,
                    velocityY,
                    velocityZ
            );
        }
    }

    private static boolean isPassable(class_1937 world, class_2338 rootPos, class_1657 player) {
        if (world == null || !world.field_9236 || rootPos == null || player == null) {
            return false;
        }
        TreeKey key = key(world, rootPos);
        AccessState state = STATES.get(key);
        // Unknown tree: ask the server and treat it as closed until accept stores the reply.
        if (state == null) {
            requestState(world, rootPos, false);
            return false;
        }

        if (!state.passable()) {
            return retainEgressIfInside(key, state, rootPos, player);
        }
        // Timed access that has run out falls through to the same egress check as a refusal.
        if (!state.permanent() && System.nanoTime() >= state.deadlineNanos()) {
            return retainEgressIfInside(key, state, rootPos, player);
        }
        return true;
    }

    private static boolean retainEgressIfInside(TreeKey key, AccessState state, class_2338 rootPos, class_1657 player) {
        // No grace or grace already over: the state is rewritten fully closed so later calls skip
        // the box test.
        if (state.egressDeadlineNanos() == 0L || System.nanoTime() - state.egressDeadlineNanos() > 0L) {
            STATES.put(key, new AccessState(false, false, 0L, 0L));
            return false;
        }
        // Box one block wide and three blocks tall from the root, passed through method_1011 with
        // 0.0001.
        class_238 treeBox = new class_238(
                rootPos.method_10263(),
                rootPos.method_10264(),
                rootPos.method_10260(),
                rootPos.method_10263() + 1.0D,
                rootPos.method_10264() + 3.0D,
                rootPos.method_10260() + 1.0D
        ).method_1011(0.0001D);
        // Passage stays open only while method_994 holds for the player's box and this tree box.
        if (player.method_5829().method_994(treeBox)) {
            return true;
        }
        // Once the player is out, the remaining grace is dropped, so stepping back in before it
        // would have ended is refused.
        STATES.put(key, new AccessState(false, false, 0L, 0L));
        return false;
    }

    /**
     * Adds the 5 s grace, returning Long.MAX_VALUE instead of overflowing; an input of
     * Long.MAX_VALUE stays Long.MAX_VALUE.
     */
    private static long graceAfter(long baseNanos) {
        return baseNanos == Long.MAX_VALUE || baseNanos > Long.MAX_VALUE - EGRESS_GRACE_NANOS
                ? Long.MAX_VALUE
                : baseNanos + EGRESS_GRACE_NANOS;
    }

    private static TreeKey key(class_1937 world, class_2338 pos) {
        // Packs the position with method_10063, as accept does for payload positions, so keys from
        // both paths match.
        return new TreeKey(world.method_27983().method_29177(), pos.method_10063());
    }

    /**
     * Records give value equality and hashing, which the HashMap keys need.
     */
    private record TreeKey(class_2960 dimension, long pos) {}

    private record AccessState(boolean passable, boolean permanent, long deadlineNanos, long egressDeadlineNanos) {}
}
