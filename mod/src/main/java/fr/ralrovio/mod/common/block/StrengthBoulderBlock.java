/*
 * Models a cubic boulder from one to three blocks per side, where every cell is an instance of
 * this block that stores its offset from the root corner in three properties. Placement checks
 * footing and free space for the whole cube, then the root fills in the other cells. Removing any
 * cell clears the rest of its cube, and a per-thread depth counter stops those removals from
 * starting further clears. The shape overrides ask StrengthBoulderVirtualState about the player
 * who is colliding, so the cube can be solid for one player and passable for another.
 */
package fr.ralrovio.mod.common.block;

import com.mojang.serialization.MapCodec;

import fr.ralrovio.mod.common.block.entity.StrengthBoulderBlockEntity;
import fr.ralrovio.mod.common.strengthboulder.StrengthBoulderVirtualState;

import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_3726;
import net.minecraft.class_3727;
import net.minecraft.class_4538;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public class StrengthBoulderBlock extends class_2237 implements class_2343 {

    /**
     * Decodes through the settings-only constructor, so a block built by this codec always has
     * size 1.
     */
    public static final MapCodec<StrengthBoulderBlock> CODEC = method_54094(StrengthBoulderBlock::new);

    /**
     * Offsets run from 0 to 2, which covers the largest size of 3; the cell at (0,0,0) is the
     * root.
     */
    public static final class_2758 OFFSET_X = class_2758.method_11867("offset_x", 0, 2);
    public static final class_2758 OFFSET_Y = class_2758.method_11867("offset_y", 0, 2);
    public static final class_2758 OFFSET_Z = class_2758.method_11867("offset_z", 0, 2);
    /**
     * A value above zero on this thread means the block is changing its own cells, so removals
     * must not start another clear.
     */
    private static final ThreadLocal<Integer> CLEANUP_SUPPRESSION_DEPTH = ThreadLocal.withInitial(() -> 0);

    /**
     * Inset by half a pixel on each horizontal side and full height, used only by single-block
     * boulders.
     */
    private static final class_265 SMALL_BOULDER_SHAPE = class_2248.method_9541(
            0.5, 0.0, 0.5,
            15.5, 16.0, 15.5);

    private final int size;

    public StrengthBoulderBlock(class_4970.class_2251 settings) {
        this(settings, 1);
    }

    /**
     * Size is clamped to 1..3 so that every offset fits the 0..2 property range; for example 5
     * becomes 3 and 0 becomes 1.
     */
    protected StrengthBoulderBlock(class_4970.class_2251 settings, int size) {
        super(settings);
        this.size = Math.max(1, Math.min(3, size));
        method_9590(method_9564()
                .method_11657(OFFSET_X, 0)
                .method_11657(OFFSET_Y, 0)
                .method_11657(OFFSET_Z, 0));
    }

    public int getSize() {
        return size;
    }

    /**
     * Subtracts the stored offsets, so a cell with offsets (1,2,0) at (10,64,5) resolves to the
     * root (9,62,5); any other block is returned at its own position.
     */
    public static class_2338 getRootPos(class_2680 state, class_2338 pos) {
        if (!(state.method_26204() instanceof StrengthBoulderBlock)
                || !state.method_28498(OFFSET_X)
                || !state.method_28498(OFFSET_Y)
                || !state.method_28498(OFFSET_Z)) {
            return pos;
        }
        return pos.method_10069(
                -state.method_11654(OFFSET_X),
                -state.method_11654(OFFSET_Y),
                -state.method_11654(OFFSET_Z));
    }

    /**
     * Nested calls raise and restore the depth, and the finally block restores it even if the
     * operation throws; the outermost call removes the thread-local instead of leaving a zero
     * behind.
     */
    public static void withoutStructureCleanup(Runnable operation) {
        int previousDepth = CLEANUP_SUPPRESSION_DEPTH.get();
        CLEANUP_SUPPRESSION_DEPTH.set(previousDepth + 1);
        try {
            operation.run();
        } finally {
            if (previousDepth == 0) {
                CLEANUP_SUPPRESSION_DEPTH.remove();
            } else {
                CLEANUP_SUPPRESSION_DEPTH.set(previousDepth);
            }
        }
    }

    public class_2680 getPartState(int offsetX, int offsetY, int offsetZ) {
        return method_9564()
                .method_11657(OFFSET_X, offsetX)
                .method_11657(OFFSET_Y, offsetY)
                .method_11657(OFFSET_Z, offsetZ);
    }

    /**
     * Visits size³ positions (27 for size 3), looping Y outermost, then X, then Z.
     */
    public void forEachPart(class_2338 rootPos, Consumer<class_2338> consumer) {
        for (int offsetY = 0; offsetY < size; offsetY++) {
            for (int offsetX = 0; offsetX < size; offsetX++) {
                for (int offsetZ = 0; offsetZ < size; offsetZ++) {
                    consumer.accept(rootPos.method_10069(offsetX, offsetY, offsetZ));
                }
            }
        }
    }

    /**
     * Requires both the same block and a root, computed from this state's own offsets, equal to
     * the expected one, so cells of a neighbouring boulder do not match.
     */
    public boolean isPartOf(class_2680 state, class_2338 pos, class_2338 rootPos) {
        return state.method_27852(this) && getRootPos(state, pos).equals(rootPos);
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(OFFSET_X, OFFSET_Y, OFFSET_Z);
    }

    @Override
    @Nullable
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Only the root cell carries a block entity.
        return isRoot(state) ? new StrengthBoulderBlockEntity(pos, state) : null;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    /**
     * Rejects placement when the cube would pass the world's height limit: with limit L from
     * method_31600 and size 3, the root may sit no higher than L-3. The floor must give full
     * support, and every cell must accept replacement under this context; any failure returns
     * null.
     */
    @Nullable
    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2338 rootPos = context.method_8037();
        class_1937 world = context.method_8045();
        if (rootPos.method_10264() > world.method_31600() - size || !hasCompleteSupport(world, rootPos)) {
            return null;
        }

        for (int offsetY = 0; offsetY < size; offsetY++) {
            for (int offsetX = 0; offsetX < size; offsetX++) {
                for (int offsetZ = 0; offsetZ < size; offsetZ++) {
                    class_2338 partPos = rootPos.method_10069(offsetX, offsetY, offsetZ);
                    if (!world.method_8320(partPos).method_26166(context)) {
                        return null;
                    }
                }
            }
        }
        return method_9564();
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        super.method_9567(world, pos, state, placer, stack);
        // Runs only on the server and only for the root, under suppression so that the cells
        // written here do not start a clear.
        if (!world.field_9236 && isRoot(state)) {
            withoutStructureCleanup(() -> placeStructure(world, pos));
        }
    }

    @Override
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        // When a survival player breaks a non-root cell, the drop routine runs for the root state,
        // position and block entity, provided the root still belongs to this cube.
        if (!world.field_9236 && !player.method_7337() && !isRoot(state)) {
            class_2338 rootPos = getRootPos(state, pos);
            class_2680 rootState = world.method_8320(rootPos);
            if (isPartOf(rootState, rootPos, rootPos)) {
                class_2248.method_9511(rootState, world, rootPos, world.method_8321(rootPos), player, player.method_6047());
            }
        }
        return super.method_9576(world, pos, state, player);
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // Acts only on the server, only when the cell becomes a different block, and only outside
        // suppression. The cell being replaced is skipped because it is already changing.
        if (!world.field_9236
                && !state.method_27852(newState.method_26204())
                && CLEANUP_SUPPRESSION_DEPTH.get() == 0) {
            class_2338 rootPos = getRootPos(state, pos).method_10062();
            withoutStructureCleanup(() -> clearStructure(world, rootPos, pos));
        }
        super.method_9536(state, world, pos, newState, moved);
    }

    /**
     * Keeps the root when it already holds this block and otherwise writes it too, then overwrites
     * every other cell with its offset state whatever it held before.
     */
    public void placeStructure(class_1937 world, class_2338 rootPos) {
        for (int offsetY = 0; offsetY < size; offsetY++) {
            for (int offsetX = 0; offsetX < size; offsetX++) {
                for (int offsetZ = 0; offsetZ < size; offsetZ++) {
                    if (offsetX == 0 && offsetY == 0 && offsetZ == 0 && world.method_8320(rootPos).method_27852(this)) {
                        continue;
                    }
                    world.method_8652(rootPos.method_10069(offsetX, offsetY, offsetZ),
                            getPartState(offsetX, offsetY, offsetZ),
                            35);
                }
            }
        }
    }

    /**
     * Clears only the cells that still belong to this root; other blocks inside the footprint are
     * left as they are.
     */
    private void clearStructure(class_1937 world, class_2338 rootPos, @Nullable class_2338 skippedPos) {
        forEachPart(rootPos, partPos -> {
            if (partPos.equals(skippedPos)) {
                return;
            }
            class_2680 partState = world.method_8320(partPos);
            if (isPartOf(partState, partPos, rootPos)) {
                world.method_8652(partPos, class_2246.field_10124.method_9564(), 35);
            }
        });
    }

    /**
     * Each of the size×size blocks directly under the bottom layer must pass method_26206 on its
     * class_2350.field_11036 face; the first failure returns false.
     */
    private boolean hasCompleteSupport(class_4538 world, class_2338 rootPos) {
        for (int offsetX = 0; offsetX < size; offsetX++) {
            for (int offsetZ = 0; offsetZ < size; offsetZ++) {
                class_2338 floorPos = rootPos.method_10069(offsetX, -1, offsetZ);
                if (!world.method_8320(floorPos).method_26206(world, floorPos, class_2350.field_11036)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        // Only the root needs footing; the other cells always pass.
        return !isRoot(state) || hasCompleteSupport(world, pos);
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Non-entity contexts and entities with no player give an empty shape. Otherwise the shape
        // is solid when, in that player's world, the root is collidable for them or this position
        // is occupied for them.
        if (context instanceof class_3727 entityContext) {
            class_1657 player = findPlayer(entityContext.method_32480());
            if (player == null) {
                return class_259.method_1073();
            }
            class_2338 rootPos = getRootPos(state, pos);
            return StrengthBoulderVirtualState.isAnchorCollidable(player.method_37908(), rootPos, player)
                    || StrengthBoulderVirtualState.isPositionOccupied(player.method_37908(), pos, player)
                    ? physicalShape()
                    : class_259.method_1073();
        }
        return class_259.method_1073();
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Unlike the override above, the physical shape is the default here: a context with no
        // entity player also gets it, and only a player with neither condition true gets an empty
        // shape.
        if (context instanceof class_3727 entityContext) {
            class_1657 player = findPlayer(entityContext.method_32480());
            class_2338 rootPos = getRootPos(state, pos);
            if (player == null
                    || StrengthBoulderVirtualState.isAnchorCollidable(player.method_37908(), rootPos, player)
                    || StrengthBoulderVirtualState.isPositionOccupied(player.method_37908(), pos, player)) {
                return physicalShape();
            }
            return class_259.method_1073();
        }
        return physicalShape();
    }

    @Override
    protected class_265 method_9571(class_2680 state, class_1922 world, class_2338 pos) {
        // Always empty, whatever the state or position.
        return class_259.method_1073();
    }

    private static boolean isRoot(class_2680 state) {
        // The root is the only cell whose offsets are all zero.
        return state.method_11654(OFFSET_X) == 0
                && state.method_11654(OFFSET_Y) == 0
                && state.method_11654(OFFSET_Z) == 0;
    }

    private class_265 physicalShape() {
        // Cubes larger than size 1 give each cell a full cube, so adjacent cells join without
        // gaps.
        return size == 1 ? SMALL_BOULDER_SHAPE : class_259.method_1077();
    }

    @Nullable
    private static class_1657 findPlayer(@Nullable class_1297 entity) {
        if (entity instanceof class_1657 player) {
            return player;
        }
        if (entity != null) {
            for (class_1297 passenger : entity.method_5736()) {
                if (passenger instanceof class_1657 passengerPlayer) {
                    return passengerPlayer;
                }
            }
        }
        return null;
    }
}
