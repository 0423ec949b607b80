/*
 * Draws a guidance trail of textured sprites along a route from the player toward a tutorial
 * objective sent by the server, plus a camera-facing quad above the objective NPC and a diamond at
 * an exact destination. Server payloads arrive through apply, which replaces the target and drops
 * the route unless the objective counts as the same. On each client tick, tick matches the player
 * to the route and rechecks the route ahead for blocked points every few ticks. It also starts,
 * cancels or consumes a TutorialTrailPathfinder search and eases the trail opacity. render reads
 * that static state each frame, interpolating between ticks, and the route is cleared on
 * disconnect, on world change and whenever no target applies.
 */
package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.server.TrainerTutorialGuidancePayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_638;

import org.joml.Matrix4f;

public final class TutorialGuidanceClient {

    /**
     * Only marks up to this far ahead of the player along the route are drawn, and the last 6
     * units of this length fade out.
     */
    private static final double TRAIL_LENGTH = 28.0;
    /**
     * Distance between consecutive trail marks; marks sit on a grid of this spacing, offset by
     * half a step, in the frame shifted by markerOffset.
     */
    private static final double TRAIL_SPACING = 1.4;
    /**
     * Marks float this far above the higher endpoint of their segment, plus a bob of at most
     * 0.015.
     */
    private static final double TRAIL_HOVER_HEIGHT = 0.4;
    /**
     * Tilts each sprite's forward axis upward by 18 degrees, so the quad leans instead of lying
     * flat.
     */
    private static final double TRAIL_TILT = Math.toRadians(18.0);
    private static final class_2960 TRAIL_TEXTURE = RalrovioCommon.getIdentifier("textures/gui/trainer/tutorial_arrows.png");
    /**
     * Half the side of each trail quad, giving sprites of 0.8 by 0.8.
     */
    private static final double TRAIL_SPRITE_HALF_SIZE = 0.4;

    private static final class_2960 EXCLAMATION_TEXTURE = RalrovioCommon.getIdentifier("textures/gui/trainer/tutorial_exclamations.png");
    /**
     * Squared range of 96 units (9216) between camera and NPC within which the NPC marker is
     * drawn.
     */
    private static final double MARKER_RANGE_SQUARED = 96.0 * 96.0;

    /**
     * Minimum ticks between search starts; cleared to zero as soon as a search result is accepted.
     */
    private static final int REPLAN_COOLDOWN_TICKS = 10;
    /**
     * Wait after a full search whose result was rejected: 100 ticks, against 20 after a rejected
     * extension.
     */
    private static final int FAILED_SEARCH_RETRY_TICKS = 100;
    private static final int EXTENSION_RETRY_TICKS = 20;
    /**
     * Interval in ticks for rechecking the route ahead of the cursor for blocked points and
     * reachability.
     */
    private static final int VALIDATION_INTERVAL_TICKS = 5;
    /**
     * Ticks a grounded player may be off the route, or unable to reach it, before the trail fades
     * and a replacement route is wanted.
     */
    private static final int OFF_ROUTE_GRACE_TICKS = 6;
    /**
     * 2.5 squared: the horizontal corridor for matching the player to a segment, and the
     * horizontal shift at which a destination counts as moved.
     */
    private static final double ROUTE_CORRIDOR_SQUARED = 2.5 * 2.5;
    /**
     * When an incomplete route has less than this left ahead of the player, a search starts from
     * its last point to extend it.
     */
    private static final double EXTEND_ROUTE_DISTANCE = 38.0;

    /**
     * Latest server payload; INACTIVE means no guidance. apply and clear write it, and tick and
     * render read it.
     */
    private static TrainerTutorialGuidancePayload target = TrainerTutorialGuidancePayload.INACTIVE;

    /**
     * World the current route belongs to; tick resets the route whenever the client's world is a
     * different object.
     */
    private static class_638 routeWorld;
    /**
     * Running search or null; there is at most one at a time, and it is advanced once per tick.
     */
    private static TutorialTrailPathfinder search;
    /**
     * Route the running search extends; it is empty when the search builds a replacement from the
     * player's position.
     */
    private static List<class_243> extensionBase = List.of();
    /**
     * Route points in order from start to destination; the trail needs at least two.
     */
    private static List<class_243> path = List.of();
    /**
     * Parallel to path, holding the route length from each point to the last one, so values fall
     * along the path and end at 0.
     */
    private static double[] remainingDistances = new double[0];
    /**
     * Accumulated shift that keeps mark positions fixed in the world when path is replaced; see
     * updatePath.
     */
    private static double markerOffset;
    /**
     * Index of the segment (a path point and the next one) the player was last matched to.
     */
    private static int pathCursor;
    /**
     * Destination the current route was planned for, compared with the live one to detect a moved
     * target.
     */
    private static class_243 plannedDestination;
    /**
     * Whether the accepted search reported reaching its target; when false, the route may be
     * extended as the player nears its end.
     */
    private static boolean routeReachesTarget;
    /**
     * Index of the first point found blocked within 32 points of the cursor, or -1; the trail
     * stops before it.
     */
    private static int blockedAt = -1;
    /**
     * Set when a grounded player cannot travel to either end of the nearest segment.
     */
    private static boolean routeConnectionBlocked;
    /**
     * Consecutive grounded ticks spent off the route; it grows only while grounded and is held
     * while airborne.
     */
    private static int offRouteTicks;
    /**
     * Opacity now and one tick earlier, interpolated with the partial tick during rendering.
     */
    private static float trailOpacity;
    private static float previousTrailOpacity;
    /**
     * Ticks until another search may start.
     */
    private static int replanIn;

    /**
     * Ticks until the next blocked-point check; 0 forces a check on the next tick.
     */
    private static int validateIn;

    private TutorialGuidanceClient() {
    }

    public static void initialize() {
        // The handler passes the payload to the client's executor, so apply changes the static
        // state on the client thread, where tick and render also run.
        ClientPlayNetworking.registerGlobalReceiver(
                TrainerTutorialGuidancePayload.ID,
                (payload, context) -> context.client().execute(() -> apply(payload)));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());
        ClientTickEvents.END_CLIENT_TICK.register(TutorialGuidanceClient::tick);
        WorldRenderEvents.AFTER_ENTITIES.register(TutorialGuidanceClient::render);
    }

    private static void apply(TrainerTutorialGuidancePayload payload) {
        // An identical payload changes nothing and keeps the route.
        if (target.equals(payload)) {
            return;
        }

        // Same objective means quest, world, exact flag and NPC UUID match, and either both
        // payloads carry an NPC entity id (so a moving NPC keeps the route) or neither does and
        // the positions are equal. Activation or deactivation always counts as a new objective.
        boolean sameObjective = target.active()
                && payload.active()
                && target.questId().equals(payload.questId())
                && target.worldId().equals(payload.worldId())
                && target.exactPosition() == payload.exactPosition()
                && target.npcUuid().equals(payload.npcUuid())
                && (((target.npcEntityId() >= 0) && (payload.npcEntityId() >= 0))
                || ((target.npcEntityId() < 0) && (payload.npcEntityId() < 0) && target.position().equals(payload.position())));

        // The target is replaced even for the same objective; tick then judges through
        // destinationMoved whether the route still fits.
        target = payload;

        if (!sameObjective) {
            resetRoute();
        }
    }

    private static void clear() {
        // Unlike resetRoute, clear also forgets routeWorld, so the next tick adopts whatever world
        // the client has then.
        target = TrainerTutorialGuidancePayload.INACTIVE;
        routeWorld = null;
        resetRoute();
    }

    /**
     * Returns every route field to its start value without touching target or routeWorld; opacity
     * drops to zero at once instead of fading.
     */
    private static void resetRoute() {
        search = null;
        extensionBase = List.of();
        path = List.of();
        remainingDistances = new double[0];
        markerOffset = 0.0;
        pathCursor = 0;
        plannedDestination = null;
        routeReachesTarget = false;
        blockedAt = -1;
        routeConnectionBlocked = false;
        offRouteTicks = 0;
        trailOpacity = 0.0F;
        previousTrailOpacity = 0.0F;
        replanIn = 0;
        validateIn = 0;
    }

    private static boolean hasTarget(class_310 client) {
        // Guidance applies only with an active target, a world and player that exist, the player
        // passing method_5805 and failing method_7325, and a world whose id string equals
        // target.worldId().
        return target.active()
                && client.field_1687 != null
                && client.field_1724 != null
                && client.field_1724.method_5805()
                && !client.field_1724.method_7325()
                && target.worldId().equals(client.field_1687.method_27983().method_29177().toString());
    }

    private static class_1297 targetNpc(class_638 world) {
        // A negative entity id means the objective has no NPC to look up.
        if (target.npcEntityId() < 0) {
            return null;
        }

        class_1297 entity = world.method_8469(target.npcEntityId());
        // The UUID must also match, so a different entity holding the same id is not used.
        return entity != null
                && entity.method_5805()
                && target.npcUuid().equals(entity.method_5667())
                ? entity
                : null;
    }

    private static class_243 targetPosition(class_638 world) {
        class_1297 npc = targetNpc(world);
        // With a matching NPC, the destination is its position raised by half of method_17682;
        // otherwise it comes from the payload position.
        return npc == null
                ? class_243.method_24953(target.position())
                : npc.method_19538().method_1031(0.0, npc.method_17682() * 0.5, 0.0);
    }

    /**
     * Runs at the end of each client tick in a fixed order: match the player to the route,
     * revalidate, cancel or start a search, consume a finished search, then step opacity.
     */
    private static void tick(class_310 client) {
        // The comparison is by identity, so any new world object drops the route even when its id
        // is the same.
        if (routeWorld != client.field_1687) {
            resetRoute();
            routeWorld = client.field_1687;
        }

        // Every tick without a target resets the route, so no route survives a lapse in the target
        // conditions.
        if (!hasTarget(client)) {
            resetRoute();
            return;
        }

        // In these states tick leaves all state untouched, which freezes cooldowns, the search and
        // opacity.
        if (client.method_1493() || client.field_1690.field_1842) {
            return;
        }

        class_243 player = client.field_1724.method_19538();
        class_243 destination = targetPosition(client.field_1687);
        boolean grounded = client.field_1724.method_24828();
        // The player matches the route within 1.35 units of height on the ground and 3.5 in the
        // air, so jumps and falls don't detach them at once.
        double heightTolerance = grounded ? 1.35 : 3.5;

        // replanIn only counts down to zero, and canStartSearch waits for exactly zero.
        if (replanIn > 0) {
            replanIn--;
        }

        if (!path.isEmpty()) {
            // The first lookup covers 3 segments behind to 8 ahead of the cursor, which keeps the
            // match from jumping to a distant part of a looping route.
            int nearest = nearestPathSegment(
                    path,
                    player,
                    pathCursor - 3,
                    pathCursor + 8,
                    pathCursor,
                    heightTolerance);
            // Only a grounded player gets a whole-route lookup; an airborne player outside the
            // window keeps the old cursor.
            if (nearest < 0 && grounded) {
                nearest = nearestPathSegment(
                        path,
                        player,
                        0,
                        path.size() - 1,
                        pathCursor,
                        heightTolerance);
            }
            if (nearest >= 0) {
                // A jump of more than 8 segments, or a match at or past the blocked point, makes
                // the cached check stale, so it is redone this tick.
                if (Math.abs(nearest - pathCursor) > 8
                        || blockedAt >= 0 && nearest >= blockedAt) {
                    validateIn = 0;
                }

                pathCursor = nearest;
            }

            // validateIn is decremented every tick and reset to VALIDATION_INTERVAL_TICKS after a
            // check, so checks run every 5 ticks unless forced.
            if (--validateIn <= 0) {
                blockedAt = firstBlockedPoint(client.field_1687, path, pathCursor);
                // Reachability is judged only on the ground; while airborne, the previous verdict
                // stays.
                if (grounded) {
                    routeConnectionBlocked = nearest >= 0
                            && !canJoinRoute(client.field_1687, path, nearest, player);
                }
                validateIn = VALIDATION_INTERVAL_TICKS;
            }

            // Off-route means no matching segment, or a grounded player who can't reach it.
            // Airborne ticks neither add to the count nor reset it; a matched, reachable position
            // resets it.
            if (nearest < 0 || grounded && routeConnectionBlocked) {
                if (grounded) {
                    offRouteTicks++;
                }
            } else {
                offRouteTicks = 0;
            }
        }

        // This runs before the start check, so a stale search is dropped and, with replanIn
        // cleared, a new one may start in the same tick.
        if (shouldCancelSearch(player, destination)) {
            search = null;
            extensionBase = List.of();
            replanIn = 0;
        }

        if (canStartSearch(player, destination, grounded)) {
            // A route that needs replacing is searched fresh from the player; otherwise the search
            // continues from the current route's last point to extend it.
            extensionBase = needsRouteReplacement(destination)
                    ? List.of()
                    : path;
            class_243 origin = extensionBase.isEmpty()
                    ? player
                    : extensionBase.getLast();
            search = new TutorialTrailPathfinder(
                    client.field_1687,
                    origin,
                    destination,
                    target.exactPosition());
            // The cooldown starts with the search and counts down while it runs.
            replanIn = REPLAN_COOLDOWN_TICKS;
        }

        // Once advance returns true, the result is judged and the search dropped, whether accepted
        // or not.
        if (search != null && search.advance()) {
            boolean extending = !extensionBase.isEmpty();
            List<class_243> nextPath = search.path();
            if (extending) {
                // extendPath returns an empty list when the extension doesn't start at the base's
                // last point; an empty list matches no segment and is rejected below.
                nextPath = extendPath(extensionBase, nextPath);
            }

            boolean accepted = false;
            // An extended route keeps its base's indices, so the player is looked up near the
            // cursor; a fresh route is searched in full from segment 0.
            int nearest = extending
                    ? nearestPathSegment(
                    nextPath,
                    player,
                    pathCursor - 3,
                    pathCursor + 8,
                    pathCursor,
                    heightTolerance)
                    : nearestPathSegment(
                    nextPath,
                    player,
                    0,
                    nextPath.size() - 1,
                    0,
                    heightTolerance);
            // A result is taken only if the player is on it and, when grounded, can reach its
            // nearest segment.
            if (nearest >= 0
                    && (!grounded
                    || canJoinRoute(client.field_1687, nextPath, nearest, player))) {
                int nextBlocked = firstBlockedPoint(client.field_1687, nextPath, nearest);
                // Any blocked point must lie past the end of the player's segment: with nearest 4,
                // no block or a block at 6 or later passes, and a block at 5 or earlier rejects
                // the route.
                if (nextBlocked < 0 || nextBlocked > nearest + 1) {
                    // updatePath must run before pathCursor changes, because it reads the old path
                    // from the old cursor.
                    updatePath(nextPath);
                    pathCursor = nearest;
                    plannedDestination = search.target();
                    routeReachesTarget = search.reachesTarget();
                    blockedAt = nextBlocked;
                    routeConnectionBlocked = false;
                    offRouteTicks = 0;
                    validateIn = VALIDATION_INTERVAL_TICKS;
                    accepted = true;
                }
            }

            search = null;
            extensionBase = List.of();
            // An accepted result allows an immediate follow-up search; a failed extension retries
            // after 20 ticks and a failed fresh search after 100.
            replanIn = accepted
                    ? 0
                    : extending
                    ? EXTENSION_RETRY_TICKS
                    : FAILED_SEARCH_RETRY_TICKS;
        }

        // Saved before stepping, so render can interpolate from last tick's value.
        previousTrailOpacity = trailOpacity;

        // The trail shows only while a route exists and the player has been off it for fewer than
        // 6 grounded ticks.
        float desiredOpacity = !path.isEmpty()
                && offRouteTicks < OFF_ROUTE_GRACE_TICKS
                ? 1.0F
                : 0.0F;
        // Opacity moves at most 0.15 per tick, so from 0 it reaches 1 after 7 ticks: 6 steps reach
        // 0.9 and the 7th adds the remaining 0.1.
        trailOpacity += class_3532.method_15363(
                desiredOpacity - trailOpacity,
                -0.15F,
                0.15F);
    }

    /**
     * A search is wanted when the route must be replaced, or when a route that stops short of the
     * target has under 38 units left ahead of the player.
     */
    private static boolean needsReplan(class_243 player, class_243 destination) {
        return needsRouteReplacement(destination)
                || !routeReachesTarget
                && remainingDistance(player) < EXTEND_ROUTE_DISTANCE;
    }

    /**
     * The route is replaced when absent, blocked ahead, left for 6 grounded ticks, or planned for
     * a destination that has since moved.
     */
    private static boolean needsRouteReplacement(class_243 destination) {
        return path.isEmpty()
                || blockedAt >= 0
                || offRouteTicks >= OFF_ROUTE_GRACE_TICKS
                || destinationMoved(plannedDestination, destination);
    }

    /**
     * Searches start only on the ground, with no search running and the cooldown at zero.
     */
    private static boolean canStartSearch(class_243 player, class_243 destination, boolean grounded) {
        return search == null
                && replanIn == 0
                && grounded
                && needsReplan(player, destination);
    }

    private static boolean shouldCancelSearch(class_243 player, class_243 destination) {
        if (search == null) {
            return false;
        }
        // A search aimed at a moved destination is always dropped.
        if (destinationMoved(search.target(), destination)) {
            return true;
        }

        boolean replacementNeeded = needsRouteReplacement(destination);
        // An extension search is dropped once the route it extends needs replacing.
        if (!extensionBase.isEmpty()) {
            return replacementNeeded;
        }
        // A fresh search is dropped once the current route no longer needs replacing.
        if (!replacementNeeded) {
            return true;
        }
        // A fresh search is also dropped when there is no usable route and the player has moved
        // more than 12 units horizontally (144 squared) from its origin, so a new search can start
        // from where the player is now.
        return (path.isEmpty() || offRouteTicks >= OFF_ROUTE_GRACE_TICKS)
                && horizontalDistanceSquared(search.origin(), player) > 12.0 * 12.0;
    }

    private static boolean destinationMoved(class_243 previous, class_243 current) {
        // A null previous value counts as moved; otherwise the destination moved if it shifted
        // more than 2.5 horizontally or more than 2 vertically, so a shift of 2 horizontally and
        // 1.5 vertically does not count.
        return previous == null
                || horizontalDistanceSquared(previous, current) > ROUTE_CORRIDOR_SQUARED
                || Math.abs(previous.field_1351 - current.field_1351) > 2.0;
    }

    /**
     * Replaces path while holding marks steady, anchored on the first old point, from the cursor
     * up to 32 points on, that also lies on the new path. If that point had 20 units remaining and
     * has 15 on the new path, markerOffset grows by 5, so remaining plus markerOffset, which
     * places the marks, is unchanged there.
     */
    private static void updatePath(List<class_243> nextPath) {
        double[] nextDistances = distancesToEnd(nextPath);
        for (int index = pathCursor; index < Math.min(path.size(), pathCursor + 32); index++) {
            // indexOf needs exact equality, so a point counts as shared only if it equals a new
            // point exactly.
            int shared = nextPath.indexOf(path.get(index));
            if (shared >= 0) {
                markerOffset += remainingDistances[index] - nextDistances[shared];
                break;
            }
        }

        path = nextPath;
        remainingDistances = nextDistances;
    }

    private static List<class_243> extendPath(List<class_243> base, List<class_243> extension) {
        // Returns the empty list unless the extension starts exactly at the base's last point.
        if (extension.isEmpty() || !base.getLast().equals(extension.getFirst())) {
            return List.of();
        }

        List<class_243> combined = new ArrayList<>(base);
        // The extension's first point duplicates the base's last point and is skipped.
        combined.addAll(extension.subList(1, extension.size()));
        return List.copyOf(combined);
    }

    /**
     * Builds suffix sums of segment lengths: for points along a line at 0, 3 and 7, the result is
     * 7, 4, 0. The last entry keeps the array's initial 0.
     */
    private static double[] distancesToEnd(List<class_243> points) {
        double[] distances = new double[points.size()];
        for (int index = points.size() - 2; index >= 0; index--) {
            distances[index] = distances[index + 1]
                    + points.get(index).method_1022(points.get(index + 1));
        }
        return distances;
    }

    private static double remainingDistance(class_243 player) {
        return remainingDistance(player, pathCursor);
    }

    /**
     * Interpolates between the distances at the segment's two ends by the player's horizontal
     * progress along it: segment 0 of the example above at fraction 0.5 gives 7 - 0.5 * 3 = 5.5.
     * The last point returns its own distance.
     */
    private static double remainingDistance(class_243 player, int segment) {
        if (segment >= path.size() - 1) {
            return remainingDistances[segment];
        }
        double fraction = horizontalFraction(path.get(segment), path.get(segment + 1), player);
        return remainingDistances[segment]
                - fraction * (remainingDistances[segment] - remainingDistances[segment + 1]);
    }

    /**
     * Looks only within one segment of the cursor and with no height limit, so frames between
     * ticks get a smooth progress value; with no match it falls back to the cursor.
     */
    private static double renderProgress(class_243 player) {
        int segment = nearestPathSegment(
                path,
                player,
                pathCursor - 1,
                pathCursor + 1,
                pathCursor,
                Double.POSITIVE_INFINITY);
        return remainingDistance(player, segment < 0 ? pathCursor : segment);
    }

    /**
     * Projects the point onto the segment horizontally and clamps to 0..1: from x 0 to x 4 with
     * the point at x 1 gives 0.25, and points past either end give 0 or 1. Horizontally degenerate
     * segments return 0.
     */
    private static double horizontalFraction(class_243 from, class_243 to, class_243 point) {
        double dx = to.field_1352 - from.field_1352;
        double dz = to.field_1350 - from.field_1350;
        double lengthSquared = dx * dx + dz * dz;
        return lengthSquared < 1.0E-6
                ? 0.0
                : class_3532.method_15350(
                ((point.field_1352 - from.field_1352) * dx + (point.field_1350 - from.field_1350) * dz) / lengthSquared,
                0.0,
                1.0);
    }

    private static double horizontalDistanceSquared(class_243 first, class_243 second) {
        double dx = first.field_1352 - second.field_1352;
        double dz = first.field_1350 - second.field_1350;
        return dx * dx + dz * dz;
    }

    /**
     * Returns the segment whose horizontally nearest point is inside the 2.5 corridor and within
     * heightTolerance of the player's height, or -1. The range is clipped to valid segments, and
     * an empty list yields -1.
     */
    private static int nearestPathSegment(
            List<class_243> points,
            class_243 player,
            int start,
            int end,
            int preferred,
            double heightTolerance) {
        // A single point has no segment, so it is matched directly and reported as index 0.
        if (points.size() == 1) {
            class_243 point = points.getFirst();
            return horizontalDistanceSquared(point, player) <= ROUTE_CORRIDOR_SQUARED
                    && Math.abs(point.field_1351 - player.field_1351) <= heightTolerance
                    ? 0
                    : -1;
        }

        double nearestDistance = ROUTE_CORRIDOR_SQUARED;
        int nearest = -1;
        for (int index = Math.max(0, start); index <= Math.min(points.size() - 2, end); index++) {
            class_243 from = points.get(index);
            class_243 to = points.get(index + 1);
            class_243 point = from.method_35590(to, horizontalFraction(from, to, player));
            if (Math.abs(point.field_1351 - player.field_1351) > heightTolerance) {
                continue;
            }

            double distance = horizontalDistanceSquared(point, player);
            // Ties within 1e-6, such as two segments meeting at a shared point, go to the index
            // nearer preferred, so the match does not flicker between neighbours.
            if (distance < nearestDistance
                    || nearest >= 0
                    && Math.abs(distance - nearestDistance) < 1.0E-6
                    && Math.abs(index - preferred) < Math.abs(nearest - preferred)) {
                nearestDistance = distance;
                nearest = index;
            }
        }

        return nearest;
    }

    /**
     * Scans at most 32 points from start. The start point is only tested for standing; each later
     * point is also tested for travel from the one before. Returns the first failing index or -1.
     */
    private static int firstBlockedPoint(
            class_638 world,
            List<class_243> points,
            int start) {
        int end = Math.min(points.size(), start + 32);

        for (int index = start; index < end; index++) {
            if (!TutorialTrailPathfinder.canStand(world, points.get(index))
                    || index > start
                    && !TutorialTrailPathfinder.canTravel(
                    world,
                    points.get(index - 1),
                    points.get(index))) {
                return index;
            }
        }

        return -1;
    }

    /**
     * The player can join a segment when they can travel to either of its two points.
     */
    private static boolean canJoinRoute(
            class_638 world,
            List<class_243> points,
            int segment,
            class_243 player) {
        return TutorialTrailPathfinder.canTravel(world, player, points.get(segment))
                || segment + 1 < points.size()
                && TutorialTrailPathfinder.canTravel(world, player, points.get(segment + 1));
    }

    /**
     * Runs every frame after entities and reuses hasTarget, so nothing is drawn for an inactive or
     * other-world target even before tick resets the route.
     */
    private static void render(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        if (!hasTarget(client) || client.field_1690.field_1842 || context.matrixStack() == null || context.consumers() == null) {
            return;
        }

        float tickDelta = context.tickCounter().method_60637(false);
        // World time plus the partial tick drives all bobbing, so it advances smoothly between
        // ticks.
        double time = client.field_1687.method_8510() + tickDelta;

        renderTrail(context, client, tickDelta, time);

        class_1297 npc = targetNpc(client.field_1687);
        // The NPC marker is drawn only within 96 units of the camera.
        if (npc != null
                && npc.method_5707(context.camera().method_19326()) <= MARKER_RANGE_SQUARED) {
            renderExclamation(context, npc, tickDelta, time);
        }
    }

    private static void renderTrail(
            WorldRenderContext context,
            class_310 client,
            float tickDelta,
            double time) {
        // A route from another world is not drawn; this can occur for a frame before tick notices
        // the world change.
        if (routeWorld != client.field_1687 || path.size() < 2) {
            return;
        }

        class_4588 vertices = context.consumers()
                .getBuffer(class_1921.method_23028(TRAIL_TEXTURE));
        Matrix4f matrix = context.matrixStack().method_23760().method_23761();
        class_243 camera = context.camera().method_19326();
        class_243 player = client.field_1724.method_30950(tickDelta);
        // Blends last tick's and this tick's opacity by the partial tick; a nearly invisible trail
        // skips all work.
        float opacity = class_3532.method_16439(tickDelta, previousTrailOpacity, trailOpacity);
        if (opacity <= 0.01F) {
            return;
        }

        double progress = renderProgress(player);
        // Marks stop at the point before the first blocked one, or at the last point when nothing
        // is blocked.
        int visibleEnd = blockedAt < 0
                ? path.size() - 1
                : Math.max(0, blockedAt - 1);
        double stopRemaining = remainingDistances[visibleEnd];
        // Starts two segments behind the cursor; the inner loop only moves forward, because marks
        // come in order of falling remaining distance.
        int segment = Math.max(0, pathCursor - 2);
        // Snaps the first mark onto the half-step grid in the shifted frame: with progress 10,
        // offset 0 and spacing 1.4, 10 / 1.4 - 0.5 = 6.64 floors to 6, giving 6.5 * 1.4 = 9.1, so
        // marks fall at 9.1, 7.7, 6.3 and on. The first mark always lies less than one spacing
        // ahead of the player.
        double firstMark = TRAIL_SPACING
                * (Math.floor((progress + markerOffset) / TRAIL_SPACING - 0.5) + 0.5)
                - markerOffset;
        for (double remaining = firstMark; remaining > stopRemaining; remaining -= TRAIL_SPACING) {
            // Distance ahead of the player along the route: 0.9 for the first mark in the example.
            double length = progress - remaining;
            // Advances to the segment holding this mark, the first whose far end has no more than
            // the mark's remaining distance.
            while (segment < path.size() - 2
                    && remainingDistances[segment + 1] > remaining) {
                segment++;
            }
            if (length > TRAIL_LENGTH) {
                break;
            }

            class_243 from = path.get(segment);
            class_243 to = path.get(segment + 1);
            class_243 delta = to.method_1020(from);
            double horizontal = Math.hypot(delta.field_1352, delta.field_1350);
            // A segment with no horizontal extent gives the sprite no direction, so it is skipped.
            if (horizontal < 0.001) {
                continue;
            }

            double segmentLength = remainingDistances[segment]
                    - remainingDistances[segment + 1];
            // Position of the mark inside its segment: with end distances 12 and 9 and remaining
            // 10.5, the fraction is 0.5.
            double fraction = class_3532.method_15350(
                    (remainingDistances[segment] - remaining) / segmentLength,
                    0.0,
                    1.0);
            class_243 sample = from.method_35590(to, fraction);
            double phase = remaining + markerOffset;
            double bob = Math.sin(time * 0.10 + phase * 0.45) * 0.015;
            // Marks hover above the higher end of their segment, so on a slope they sit at the
            // upper step instead of sinking into it.
            class_243 point = new class_243(
                    sample.field_1352,
                    Math.max(from.field_1351, to.field_1351) + TRAIL_HOVER_HEIGHT + bob,
                    sample.field_1350);
            // Forward is the segment's horizontal direction at unit length, and right is forward
            // turned a quarter turn in the horizontal plane; forward is then tilted up by
            // TRAIL_TILT.
            class_243 forward = new class_243(delta.field_1352 / horizontal, 0.0, delta.field_1350 / horizontal);
            class_243 right = new class_243(-forward.field_1350, 0.0, forward.field_1352);
            forward = forward.method_1021(Math.cos(TRAIL_TILT)).method_1031(0.0, Math.sin(TRAIL_TILT), 0.0);
            class_243 center = point.method_1020(camera);
            double playerDistanceSquared = horizontalDistanceSquared(point, player);
            // Marks more than 32 units horizontally from the player are not drawn.
            if (playerDistanceSquared > 32.0 * 32.0) {
                continue;
            }
            // Product of smooth ramps: marks fade in between 0.7 and 2.0 units ahead, fade out
            // over the last 6 of the 28 units, fade out within 0.85 to 1.65 units of the player,
            // and fade over the last 3 units before a block. The first mark at 0.9 ahead gets 0.06
            // from the first ramp.
            float fade = smoothFade((length - 0.7) / 1.3)
                    * smoothFade((TRAIL_LENGTH - length) / 6.0)
                    * smoothFade((Math.sqrt(playerDistanceSquared) - 0.85) / 0.8)
                    * (blockedAt < 0
                    ? 1.0F
                    : smoothFade((remaining - stopRemaining) / 3.0));
            if (fade <= 0.01F) {
                continue;
            }

            drawTrailSprite(vertices, matrix, center, forward, right, fade * opacity * 0.94F);
        }

        // A diamond is drawn at the route end only when nothing is blocked, the target is exact,
        // the end lies within 1 unit of the target position, and the player is within 28 units
        // (784 squared).
        class_243 end = path.getLast();
        if (blockedAt < 0
                && target.exactPosition()
                && end.method_1025(class_243.method_24953(target.position())) < 1.0
                && end.method_1025(client.field_1724.method_19538()) <= 784.0) {
            class_4588 markerVertices = context.consumers().getBuffer(class_1921.method_49042());
            class_243 center = end.method_1020(camera)
                    .method_1031(0.0, 0.22 + Math.sin(time * 0.10) * 0.025, 0.0);
            // Four corners 0.32 from the center along both horizontal axes form a diamond.
            class_243[] corners = {
                    center.method_1031(0.32, 0.0, 0.0),
                    center.method_1031(0.0, 0.0, 0.32),
                    center.method_1031(-0.32, 0.0, 0.0),
                    center.method_1031(0.0, 0.0, -0.32)
            };

            for (int index = 0; index < corners.length; index++) {
                class_243 from = corners[index];
                class_243 to = corners[(index + 1) % corners.length];
                // Each edge draws a dark band of half-width 0.10 under a thinner light band of
                // half-width 0.05, raised 0.003 so the light band shows on top.
                stroke(markerVertices, matrix, from, to, 0.10, 0x2B1B09, opacity * 0.90F);
                stroke(
                        markerVertices,
                        matrix,
                        from.method_1031(0.0, 0.003, 0.0),
                        to.method_1031(0.0, 0.003, 0.0),
                        0.05,
                        0xFFE278,
                        opacity);
            }
        }
    }

    /**
     * Emits one textured vertex in white, tinted only by alpha.
     */
    private static void textureVertex(
            class_4588 vertices,
            Matrix4f matrix,
            class_243 point,
            float u,
            float v,
            float alpha) {
        vertices.method_22918(matrix, (float) point.field_1352, (float) point.field_1351, (float) point.field_1350)
                .method_22915(1.0F, 1.0F, 1.0F, alpha)
                .method_22913(u, v)
                .method_60803(15728880);
    }

    private static void drawTrailSprite(
            class_4588 vertices,
            Matrix4f matrix,
            class_243 center,
            class_243 forward,
            class_243 right,
            float alpha) {
        // Front and back edges sit half a sprite along the tilted forward axis and the sides half
        // a sprite along right; the quad samples the texture cell from u 0.5 to 0.75 and v 0 to
        // 0.25, with v 0 on the front edge.
        class_243 front = center.method_1019(forward.method_1021(TRAIL_SPRITE_HALF_SIZE));
        class_243 back = center.method_1020(forward.method_1021(TRAIL_SPRITE_HALF_SIZE));
        class_243 side = right.method_1021(TRAIL_SPRITE_HALF_SIZE);

        // Quad winding: front-left, back-left, back-right, front-right.
        textureVertex(vertices, matrix, front.method_1020(side), 0.5F, 0.0F, alpha);
        textureVertex(vertices, matrix, back.method_1020(side), 0.5F, 0.25F, alpha);
        textureVertex(vertices, matrix, back.method_1019(side), 0.75F, 0.25F, alpha);
        textureVertex(vertices, matrix, front.method_1019(side), 0.75F, 0.0F, alpha);
    }

    /**
     * Draws a band with an upward normal.
     */
    private static void stroke(
            class_4588 vertices,
            Matrix4f matrix,
            class_243 from,
            class_243 to,
            double halfWidth,
            int color,
            float alpha) {
        stroke(vertices, matrix, from, to, new class_243(0.0, 1.0, 0.0), halfWidth, color, alpha);
    }

    /**
     * Draws a four-vertex band from from to to: the offset is built from the segment direction and
     * the normal, scaled to halfWidth, then added and subtracted at both ends.
     */
    private static void stroke(
            class_4588 vertices,
            Matrix4f matrix,
            class_243 from,
            class_243 to,
            class_243 normal,
            double halfWidth,
            int color,
            float alpha) {
        class_243 offset = to.method_1020(from)
                .method_1036(normal)
                .method_1029()
                .method_1021(halfWidth);

        vertex(vertices, matrix, from.field_1352 + offset.field_1352, from.field_1351 + offset.field_1351, from.field_1350 + offset.field_1350, color, alpha);
        vertex(vertices, matrix, from.field_1352 - offset.field_1352, from.field_1351 - offset.field_1351, from.field_1350 - offset.field_1350, color, alpha);
        vertex(vertices, matrix, to.field_1352 - offset.field_1352, to.field_1351 - offset.field_1351, to.field_1350 - offset.field_1350, color, alpha);
        vertex(vertices, matrix, to.field_1352 + offset.field_1352, to.field_1351 + offset.field_1351, to.field_1350 + offset.field_1350, color, alpha);
    }

    /**
     * Smoothstep of the clamped value: 0 gives 0, 0.5 gives 0.5 and 1 gives 1, with flat slopes at
     * both ends.
     */
    private static float smoothFade(double value) {
        double fraction = class_3532.method_15350(value, 0.0, 1.0);
        return (float) (fraction * fraction * (3.0 - 2.0 * fraction));
    }

    /**
     * Unpacks 0xRRGGBB into channels from 0 to 1: 0xFFE278 gives 1.0, 0.886 and 0.471.
     */
    private static void vertex(
            class_4588 vertices,
            Matrix4f matrix,
            double x,
            double y,
            double z,
            int color,
            float alpha) {
        vertices.method_22918(matrix, (float) x, (float) y, (float) z)
                .method_22915(
                        ((color >> 16) & 0xFF) / 255.0F,
                        ((color >> 8) & 0xFF) / 255.0F,
                        (color & 0xFF) / 255.0F,
                        alpha);
    }

    /**
     * Draws a square textured quad above the NPC, rotated with the camera and sampling the texture
     * cell from u 0.75 to 1 and v 0.5 to 0.75.
     */
    private static void renderExclamation(
            WorldRenderContext context,
            class_1297 npc,
            float tickDelta,
            double time) {
        class_243 camera = context.camera().method_19326();
        class_243 position = npc.method_30950(tickDelta);
        // Size grows with camera distance at 0.018 per unit, clamped to 0.75..1.4, then halved: at
        // 50 units that is 0.9, so half-size 0.45, and under about 42 units it stays at 0.75.
        double halfSize = class_3532.method_15350(position.method_1022(camera) * 0.018, 0.75, 1.4) * 0.5;
        double bob = Math.sin(time * 0.10) * 0.09;

        class_4587 matrices = context.matrixStack();
        // This push must pair with the pop at the end, so the shared matrix stack returns
        // unchanged for later rendering.
        matrices.method_22903();
        // Raised above the NPC by method_17682, then 0.8, then half the quad so its centre clears
        // that gap, plus a bob of up to 0.09.
        matrices.method_22904(
                position.field_1352 - camera.field_1352,
                position.field_1351 - camera.field_1351 + npc.method_17682() + 0.80 + halfSize + bob,
                position.field_1350 - camera.field_1350);
        matrices.method_22907(context.camera().method_23767());

        Matrix4f matrix = matrices.method_23760().method_23761();
        class_4588 vertices = context.consumers().getBuffer(class_1921.method_23028(EXCLAMATION_TEXTURE));
        textureVertex(vertices, matrix, new class_243(-halfSize, -halfSize, 0.0), 0.75F, 0.75F, 1.0F);
        textureVertex(vertices, matrix, new class_243(halfSize, -halfSize, 0.0), 1.0F, 0.75F, 1.0F);
        textureVertex(vertices, matrix, new class_243(halfSize, halfSize, 0.0), 1.0F, 0.5F, 1.0F);
        textureVertex(vertices, matrix, new class_243(-halfSize, halfSize, 0.0), 0.75F, 0.5F, 1.0F);

        matrices.method_22909();
    }
}
