/*
 * Searches, a few steps per call, for a walkable trail of foot positions from a start spot beside
 * the origin toward the target, using a best-first search ordered by cost so far plus an estimate
 * of what remains. The constructor picks the start surface and seeds the queue. Callers then call
 * advance repeatedly until it returns true, after which path() and reachesTarget() hold the
 * result. Standing spots found for each block are cached, and bestNodes keeps the cheapest node
 * per support block so that outdated queue entries are skipped. When the queue or visit cap runs
 * out, the search may settle for a partial trail ending at the node nearest the target.
 */
package fr.ralrovio.mod.client.trainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3532;
import net.minecraft.class_3726;
import net.minecraft.class_3922;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_638;

/** Incremental, time-budgeted pathfinding from an origin toward a target that avoids unsafe blocks. */
final class TutorialTrailPathfinder {
    /**
     * Columns whose centre lies more than this many blocks from the origin on x or z are not
     * expanded; reaching them only sets reachedFrontier.
     */
    private static final int SEARCH_RADIUS = 80;
    private static final int MAX_VISITED_NODES = 6_000;
    /**
     * Each advance call stops after 96 polled nodes or about 2 ms (2,000,000 ns), whichever comes
     * first.
     */
    private static final int NODES_PER_TICK = 96;
    private static final long WORK_NANOS_PER_TICK = 2_000_000L;
    /**
     * The body box is 0.598 wide and HEIGHT tall, centred on the feet.
     */
    private static final double HALF_WIDTH = 0.299D;
    private static final double HEIGHT = 1.8D;
    /**
     * Lifts boxes just above the floor, so the standing surface does not count as an obstacle, and
     * loosens the step and drop limits slightly.
     */
    private static final double EPSILON = 0.002D;
    private static final double MAX_STEP = 1.0D;
    private static final double MAX_DROP = 2.0D;
    /**
     * Four orthogonal x/z offsets, then four diagonal ones.
     */
    private static final int[][] DIRECTIONS = {
        {1, 0}, {0, 1}, {-1, 0}, {0, -1},
        {1, 1}, {-1, 1}, {-1, -1}, {1, -1}
    };

    private final class_638 world;
    private final class_243 origin;
    private final class_243 target;
    private final boolean exactPosition;
    /**
     * Caches, per support block, either the feet position on top of it or empty, so each block is
     * evaluated at most once.
     */
    private final Map<class_2338, Optional<class_243>> surfaces = new HashMap<>();
    /**
     * Cheapest node known per support block; a queue entry that is no longer the mapped node is
     * outdated.
     */
    private final Map<class_2338, Node> bestNodes = new HashMap<>();
    /**
     * Ordered by cost plus estimate, with ties going to the node with the smaller estimate.
     */
    private final PriorityQueue<Node> open = new PriorityQueue<>(Comparator
        .comparingDouble(Node::score)
        .thenComparingDouble(Node::remaining));
    /**
     * The polled node with the smallest estimate so far; it is the end point of a partial trail.
     */
    private Node closest;
    private int visited;
    private boolean reachedFrontier;
    private boolean finished;
    private boolean reachesTarget;
    private List<class_243> path = List.of();

    TutorialTrailPathfinder(class_638 world, class_243 origin, class_243 target, boolean exactPosition) {
        this.world = world;
        this.origin = origin;
        this.target = target;
        this.exactPosition = exactPosition;
        // Without a start surface the search ends at once with an empty path and reachesTarget
        // false.
        Surface start = findStart();
        if (start == null) {
            this.finished = true;
            return;
        }
        closest = new Node(start.support(), start.feet(), 0D, remaining(start.feet()), null);
        bestNodes.put(start.support(), closest);
        open.add(closest);
    }

    /** @return true when the trail is final and no incremental work is pending. */
    boolean advance() {
        // The time budget is checked once per polled node, so one node's expansion can overrun it
        // slightly.
        long deadline = System.nanoTime() + WORK_NANOS_PER_TICK;
        for (int work = 0; !finished && work < NODES_PER_TICK && System.nanoTime() < deadline; work++) {
            // An empty queue or the visit cap hands over to finishAtFrontier, which may still end
            // with an empty path.
            if (open.isEmpty() || visited >= MAX_VISITED_NODES) {
                finishAtFrontier();
                break;
            }
            Node current = open.poll();
            // Outdated entries are dropped here without counting toward the visit cap.
            if (bestNodes.get(current.support()) != current) continue;
            visited++;
            if (current.remaining() < closest.remaining()) closest = current;
            if (isGoal(current.feet())) {
                finish(current, true);
                break;
            }
            for (int[] direction : DIRECTIONS) {
                int x = current.support().method_10263() + direction[0];
                int z = current.support().method_10260() + direction[1];
                // Uses the column centre; for example, with origin x at 10.3, column 90 gives
                // |90.5 - 10.3| = 80.2, which is past the radius.
                if (Math.abs(x + 0.5D - origin.field_1352) > SEARCH_RADIUS
                    || Math.abs(z + 0.5D - origin.field_1350) > SEARCH_RADIUS
                    || !world.method_2935().method_12123(x >> 4, z >> 4)) {
                    reachedFrontier = true;
                    continue;
                }
                // Diagonal moves require both orthogonal neighbours to be standable
                if (direction[0] != 0 && direction[1] != 0
                    && (!canStand(world, current.feet().method_1031(direction[0], 0D, 0D))
                    || !canStand(world, current.feet().method_1031(0D, 0D, direction[1])))) continue;
                // One column can yield several surfaces at different heights, and each becomes a
                // separate candidate.
                for (Surface next : adjacentSurfaces(x, z, current.feet().field_1351)) {
                    if (!canTravel(world, current.feet(), next.feet())) continue;
                    double climb = next.feet().field_1351 - current.feet().field_1351;
                    // A flat orthogonal step costs 1. A diagonal step up one block costs 1.414 +
                    // 1.5 + 2 = 4.914, because rises above 0.6 pay an extra 2 and drops pay only
                    // the 1.5 factor.
                    double cost = current.cost() + Math.hypot(direction[0], direction[1])
                        + Math.abs(climb) * 1.5D + (climb > 0.6D ? 2D : 0D);
                    Node previous = bestNodes.get(next.support());
                    // Only a strictly cheaper route replaces the node already recorded for that
                    // block.
                    if (previous != null && previous.cost() <= cost) continue;
                    Node candidate = new Node(next.support(), next.feet(), cost, remaining(next.feet()), current);
                    bestNodes.put(next.support(), candidate);
                    open.add(candidate);
                }
            }
        }
        return finished;
    }

    List<class_243> path() {
        return path;
    }

    boolean reachesTarget() {
        return reachesTarget;
    }

    class_243 origin() {
        return origin;
    }

    class_243 target() {
        return target;
    }

    /**
     * Scans the 3x3 columns around the origin and keeps the surface nearest the origin that can be
     * reached from it, or null if none can.
     */
    private Surface findStart() {
        Surface best = null;
        double distance = Double.MAX_VALUE;
        int originX = class_3532.method_15357(origin.field_1352);
        int originZ = class_3532.method_15357(origin.field_1350);
        for (int x = originX - 1; x <= originX + 1; x++) {
            for (int z = originZ - 1; z <= originZ + 1; z++) {
                for (Surface candidate : adjacentSurfaces(x, z, origin.field_1351)) {
                    double candidateDistance = candidate.feet().method_1025(origin);
                    if (candidateDistance >= distance || !canTravel(world, origin, candidate.feet())) continue;
                    best = candidate;
                    distance = candidateDistance;
                }
            }
        }
        return best;
    }

    /**
     * Walks down from floor(fromY + 1) to one block below floor(fromY - 2), highest first. With
     * fromY 64.0 that is y 65 down to 61, where a full block at 61 tops out at 62, exactly the
     * maximum drop. Columns that fail the world check return no surfaces.
     */
    private List<Surface> adjacentSurfaces(int x, int z, double fromY) {
        if (!world.method_2935().method_12123(x >> 4, z >> 4)) return List.of();
        List<Surface> result = new ArrayList<>(2);
        for (int y = class_3532.method_15357(fromY + MAX_STEP); y >= class_3532.method_15357(fromY - MAX_DROP) - 1; y--) {
            class_2338 support = new class_2338(x, y, z);
            Optional<class_243> feet = surfaces.computeIfAbsent(support, this::surfaceAt);
            if (feet.isEmpty()) continue;
            double climb = feet.get().field_1351 - fromY;
            // The scan range is block-aligned, so the real foot height still has to be filtered
            // against the step and drop limits.
            if (climb > MAX_STEP + EPSILON || climb < -MAX_DROP - EPSILON) continue;
            result.add(new Surface(support, feet.get()));
        }
        return result;
    }

    /**
     * Returns the feet position on top of the collision boxes that cover the block's horizontal
     * centre. It returns empty if the first world test is true, the block is unsafe, no box covers
     * the centre, or the body above is blocked. A half-height box, for example, puts the feet at y
     * + 0.5.
     */
    private Optional<class_243> surfaceAt(class_2338 support) {
        if (world.method_31606(support)) return Optional.empty();
        class_2680 state = world.method_8320(support);
        if (unsafe(state)) return Optional.empty();
        class_265 shape = state.method_26220(world, support);
        double top = Double.NEGATIVE_INFINITY;
        for (class_238 box : shape.method_1090()) {
            // Boxes that do not span the point (0.5, 0.5) inside the block are ignored, so shapes
            // lying off-centre give no standing spot.
            if (box.field_1323 <= 0.5D && box.field_1320 >= 0.5D && box.field_1321 <= 0.5D && box.field_1324 >= 0.5D) {
                top = Math.max(top, box.field_1325);
            }
        }
        if (!Double.isFinite(top)) return Optional.empty();
        class_243 feet = new class_243(support.method_10263() + 0.5D, support.method_10264() + top,
            support.method_10260() + 0.5D);
        return clearBody(world, body(feet)) ? Optional.of(feet) : Optional.empty();
    }

    /**
     * Requires a clear body, a hit for a thin 0.2 by 0.2 box from 0.06 to EPSILON below the feet,
     * and a safe block 0.01 below the feet. advance uses it for the two corner cells of a diagonal
     * move.
     */
    static boolean canStand(class_638 world, class_243 feet) {
        if (!world.method_2935().method_12123(class_3532.method_15357(feet.field_1352) >> 4,
            class_3532.method_15357(feet.field_1350) >> 4)
            || !clearBody(world, body(feet))) return false;
        class_238 support = new class_238(feet.field_1352 - 0.1D, feet.field_1351 - 0.06D, feet.field_1350 - 0.1D,
            feet.field_1352 + 0.1D, feet.field_1351 - EPSILON, feet.field_1350 + 0.1D);
        return world.method_20812(null, support).iterator().hasNext()
            && !unsafe(world.method_8320(class_2338.method_49638(feet.method_1031(0D, -0.01D, 0D))));
    }

    /**
     * Rejects height changes past MAX_STEP or MAX_DROP. It then needs a body-high passage over
     * both positions, starting at the higher foot level, and a column above the lower position
     * reaching the top of that passage. For a step from y 64 to 65, the passage spans 65.002 to
     * 66.8 and the column spans 64.002 to 66.8 over the starting point.
     */
    static boolean canTravel(class_638 world, class_243 from, class_243 to) {
        double climb = to.field_1351 - from.field_1351;
        if (climb > MAX_STEP + EPSILON || climb < -MAX_DROP - EPSILON) return false;
        double topY = Math.max(from.field_1351, to.field_1351);
        class_238 passage = new class_238(Math.min(from.field_1352, to.field_1352) - HALF_WIDTH, topY + EPSILON,
            Math.min(from.field_1350, to.field_1350) - HALF_WIDTH, Math.max(from.field_1352, to.field_1352) + HALF_WIDTH,
            topY + HEIGHT, Math.max(from.field_1350, to.field_1350) + HALF_WIDTH);
        class_243 lower = climb > 0D ? from : to;
        class_238 vertical = new class_238(lower.field_1352 - HALF_WIDTH, lower.field_1351 + EPSILON,
            lower.field_1350 - HALF_WIDTH, lower.field_1352 + HALF_WIDTH, topY + HEIGHT, lower.field_1350 + HALF_WIDTH);
        return clearBody(world, passage) && clearBody(world, vertical);
    }

    private static class_238 body(class_243 feet) {
        return new class_238(feet.field_1352 - HALF_WIDTH, feet.field_1351 + EPSILON, feet.field_1350 - HALF_WIDTH,
            feet.field_1352 + HALF_WIDTH, feet.field_1351 + HEIGHT, feet.field_1350 + HALF_WIDTH);
    }

    /**
     * All three tests must pass: the first world test on the box, a safe and world-checked block
     * in every cell from floor(min) to floor(max) inclusive, and the final world test.
     */
    private static boolean clearBody(class_638 world, class_238 box) {
        if (!world.method_8621().method_11966(box)) return false;
        for (class_2338 pos : class_2338.method_10094(
            class_3532.method_15357(box.field_1323), class_3532.method_15357(box.field_1322),
            class_3532.method_15357(box.field_1321), class_3532.method_15357(box.field_1320),
            class_3532.method_15357(box.field_1325), class_3532.method_15357(box.field_1324))) {
            if (!world.method_2935().method_12123(pos.method_10263() >> 4, pos.method_10260() >> 4)
                || unsafe(world.method_8320(pos))) return false;
        }
        return world.method_52569(null, box);
    }

    /**
     * Any single matching condition marks the block unsafe. The test applies both to the block
     * stood on and to every cell the body occupies.
     */
    private static boolean unsafe(class_2680 state) {
        return !state.method_26227().method_15769() || class_3922.method_23896(state)
            || state.method_27852(class_2246.field_10036) || state.method_27852(class_2246.field_22089)
            || state.method_27852(class_2246.field_10092) || state.method_27852(class_2246.field_10029)
            || state.method_27852(class_2246.field_16999) || state.method_27852(class_2246.field_10606)
            || state.method_27852(class_2246.field_27879) || state.method_27852(class_2246.field_28048)
            || state.method_27852(class_2246.field_10343) || state.method_27852(class_2246.field_10316)
            || state.method_27852(class_2246.field_10027);
    }

    /**
     * In exact mode the feet must be in the target's block. Otherwise the feet must be within 1.75
     * horizontally (3.0625 = 1.75²) and 2.5 vertically, and a ray from 1.5 above the feet must
     * either miss or hit the target's block. For example, dx 1 and dz 1.5 give 3.25, which fails.
     */
    private boolean isGoal(class_243 feet) {
        if (exactPosition) {
            // The EPSILON nudge places feet lying a hair under a block boundary in the block
            // above.
            return class_2338.method_49638(feet.method_1031(0D, EPSILON, 0D)).equals(class_2338.method_49638(target));
        }
        double dx = feet.field_1352 - target.field_1352;
        double dz = feet.field_1350 - target.field_1350;
        if (dx * dx + dz * dz > 3.0625D || Math.abs(feet.field_1351 - target.field_1351) > 2.5D) return false;
        class_3965 hit = world.method_17742(new class_3959(feet.method_1031(0D, 1.5D, 0D), target,
            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, class_3726.method_16194()));
        return hit.method_17783() == class_239.class_240.field_1333
            || hit.method_17777().equals(class_2338.method_49638(target));
    }

    /**
     * Horizontal distance plus half the vertical gap: feet (0, 64, 0) against target (3, 68, 4)
     * give 5 + 2 = 7.
     */
    private double remaining(class_243 feet) {
        return Math.hypot(feet.field_1352 - target.field_1352, feet.field_1350 - target.field_1350)
            + Math.abs(feet.field_1351 - target.field_1351) * 0.5D;
    }

    /**
     * A partial trail is kept only when the target lies beyond 76 blocks on x or z, or its column
     * fails the world check, the frontier was reached, and the closest node is at least 8 nearer
     * than the origin. For example, 100 down to 95 is too little, and the path stays empty.
     */
    private void finishAtFrontier() {
        boolean distantTarget = Math.abs(target.field_1352 - origin.field_1352) > SEARCH_RADIUS - 4D
            || Math.abs(target.field_1350 - origin.field_1350) > SEARCH_RADIUS - 4D
            || !world.method_2935().method_12123(class_3532.method_15357(target.field_1352) >> 4,
            class_3532.method_15357(target.field_1350) >> 4);
        if (!distantTarget || !reachedFrontier || closest == null
            || remaining(origin) - closest.remaining() < 8D) {
            finished = true;
            return;
        }
        finish(closest, false);
    }

    /**
     * Follows the previous links back to the root, then reverses them so the path runs from the
     * start surface to the end.
     */
    private void finish(Node end, boolean reachesTarget) {
        List<class_243> result = new ArrayList<>();
        for (Node node = end; node != null; node = node.previous()) result.add(node.feet());
        Collections.reverse(result);
        path = List.copyOf(result);
        this.reachesTarget = reachesTarget;
        finished = true;
    }

    private record Surface(class_2338 support, class_243 feet) {}

    /**
     * cost is the accumulated step cost, remaining is the estimate from remaining(feet), and
     * previous is null only for the start node.
     */
    private record Node(class_2338 support, class_243 feet, double cost, double remaining, Node previous) {
        private double score() {
            return cost + remaining;
        }
    }
}
