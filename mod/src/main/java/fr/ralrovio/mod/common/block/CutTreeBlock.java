/*
 * Builds a three-block-tall tree from a root cell (PART 0) and two cells above it. Placing the
 * root fills the upper cells, removing any cell clears the others, and an upper cell turns to air
 * once the cell under it is no longer its matching part. Only the root holds a CutTreeBlockEntity.
 * Drops and per-player passage are resolved through that root. Passage is checked on the server
 * through the block entity and on the client through CutTreePassability.
 */
package fr.ralrovio.mod.common.block;

import com.mojang.serialization.MapCodec;

import fr.ralrovio.mod.common.block.entity.CutTreeBlockEntity;
import fr.ralrovio.mod.common.cuttree.CutTreePassability;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_3222;
import net.minecraft.class_3726;
import net.minecraft.class_3727;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public class CutTreeBlock extends class_2237 {
    public static final MapCodec<CutTreeBlock> CODEC = method_54094(CutTreeBlock::new);
    /**
     * Loops for placement, filling and removal all run offsets 0 to HEIGHT-1, so PART's upper
     * bound of 2 must stay equal to HEIGHT-1.
     */
    public static final int HEIGHT = 3;
    /**
     * Height of this cell above the root: 0 is the root, 1 and 2 are the upper cells.
     */
    public static final class_2758 PART = class_2758.method_11867("part", 0, 2);
    private static final class_265 TREE_SHAPE = class_259.method_1077();

    public CutTreeBlock(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(PART, 0));
    }

    /**
     * Moves down by the part index, so a part-2 cell at y=70 resolves to the root at y=68; states
     * without PART return pos unchanged.
     */
    public static class_2338 getRootPos(class_2680 state, class_2338 pos) {
        return state.method_28498(PART) ? pos.method_10087(state.method_11654(PART)) : pos;
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Upper cells get no block entity, so anything needing tree data has to reach the root
        // through getRootPos.
        return state.method_11654(PART) == 0 ? new CutTreeBlockEntity(pos, state) : null;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(PART);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2338 pos = context.method_8037();
        class_1937 world = context.method_8045();
        // Leaves room for the two upper cells: with a top Y of 320, a root at y=317 is accepted
        // and one at y=318 is refused.
        if (pos.method_10264() > world.method_31600() - HEIGHT) {
            return null;
        }

        // Only the cells above are checked here; a non-replaceable cell at offset 1 or 2 cancels
        // placement by returning null.
        for (int offset = 1; offset < HEIGHT; offset++) {
            if (!world.method_8320(pos.method_10086(offset)).method_26166(context)) {
                return null;
            }
        }

        return method_9564();
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 itemStack) {
        super.method_9567(world, pos, state, placer, itemStack);
        // The client returns early, and so does any non-root state, so only the root fills in the
        // upper cells.
        if (world.field_9236 || state.method_11654(PART) != 0) {
            return;
        }

        for (int offset = 1; offset < HEIGHT; offset++) {
            // Flag 3 updates neighbours and notifies clients, so each new upper cell gets its own
            // neighbour check against the cell below.
            world.method_8652(pos.method_10086(offset), state.method_11657(PART, offset), 3);
        }
    }

    @Override
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        int part = state.method_11654(PART);
        // A survival player breaking an upper cell gets the root's drops, because only the root
        // has the block entity the loot may read. Creative players and the client skip this.
        if (!world.field_9236 && !player.method_7337() && part > 0) {
            class_2338 rootPos = pos.method_10087(part);
            class_2680 rootState = world.method_8320(rootPos);
            if (isMatchingPart(rootState, 0)) {
                // Drops are rolled for the root state with the root's block entity and the
                // player's main-hand stack as the tool.
                method_9511(rootState, world, rootPos, world.method_8321(rootPos), player, player.method_6047());
            }
        }
        return super.method_9576(world, pos, state, player);
    }

    @Override
    public class_2680 method_9559(
            class_2680 state,
            class_2350 direction,
            class_2680 neighborState,
            class_1936 world,
            class_2338 pos,
            class_2338 neighborPos
    ) {
        int part = state.method_11654(PART);
        // Looks only at the neighbour below: if it is not part-1 of this tree, the cell becomes
        // air, which updates the cell above and takes down the rest of the tree.
        if (part > 0 && direction == class_2350.field_11033 && !isMatchingPart(neighborState, part - 1)) {
            return class_2246.field_10124.method_9564();
        }
        return super.method_9559(state, direction, neighborState, world, pos, neighborPos);
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // Replacing a cell with another state of this same block is not removal, so the rest of
        // the tree is kept.
        if (!world.field_9236 && !state.method_27852(newState.method_26204())) {
            int part = state.method_11654(PART);
            class_2338 rootPos = pos.method_10087(part);
            for (int offset = 0; offset < HEIGHT; offset++) {
                class_2338 otherPos = rootPos.method_10086(offset);
                if (!otherPos.equals(pos)) {
                    class_2680 otherState = world.method_8320(otherPos);
                    // Only cells that are still this block with the expected part index are
                    // cleared, so a foreign block in the column is left alone.
                    if (isMatchingPart(otherState, offset)) {
                        // 35 is the usual flag 3 plus 32, which in vanilla skips drops; the tree's
                        // drops are handled on break instead.
                        world.method_8652(otherPos, class_2246.field_10124.method_9564(), 35);
                    }
                }
            }
        }
        super.method_9536(state, world, pos, newState, moved);
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Shape queries that carry no entity get a null entity here and fall through to the full
        // shape.
        class_1297 entity = context instanceof class_3727 entityContext ? entityContext.method_32480() : null;
        class_2338 rootPos = getRootPos(state, pos);
        // Server side: the root's block entity decides per player, using the current wall-clock
        // time in milliseconds.
        if (entity instanceof class_3222 serverPlayer
                && world.method_8321(rootPos) instanceof CutTreeBlockEntity tree
                && tree.canPlayerPass(serverPlayer, System.currentTimeMillis())) {
            return class_259.method_1073();
        }
        // Client side: the local player is resolved through CutTreePassability, so prediction uses
        // the same root position.
        if (entity instanceof class_1657 player
                && player.method_37908().field_9236
                && CutTreePassability.isPassableOnClient(player.method_37908(), rootPos, player)) {
            return class_259.method_1073();
        }
        return TREE_SHAPE;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // The outline stays a full cube even when the player may walk through, so the tree can
        // still be targeted.
        return TREE_SHAPE;
    }

    @Override
    protected class_265 method_9571(class_2680 state, class_1922 world, class_2338 pos) {
        return class_259.method_1073();
    }

    /**
     * Requires both this block and the exact part index, so another block's PART value never
     * counts.
     */
    private boolean isMatchingPart(class_2680 state, int part) {
        return state.method_27852(this) && state.method_11654(PART) == part;
    }
}
