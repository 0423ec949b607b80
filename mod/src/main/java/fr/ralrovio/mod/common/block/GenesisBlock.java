/*
 * A 60-cell block structure, 5 wide by 3 deep by 4 tall, placed around a root cell and turned to
 * match the horizontal FACING. Placement checks every cell and needs permission level 2. The root
 * then fills the other 59 cells, each tagged with its PART index. Removing any cell clears the
 * rest of the structure. The offset and root methods map between part indices and world positions
 * in both directions. Only the root cell carries a GenesisBlockEntity.
 */
package fr.ralrovio.mod.common.block;

import com.mojang.serialization.MapCodec;

import fr.ralrovio.mod.common.block.entity.GenesisBlockEntity;

import net.minecraft.class_1309;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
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
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_2758;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public final class GenesisBlock extends class_2237 {
    public static final MapCodec<GenesisBlock> CODEC = method_54094(GenesisBlock::new);

    /**
     * Block-state part index, 0–59. Encodes the cell's (x, z, y) grid position via
     * {@code x = part % 5}, {@code z = (part % 15) / 5}, {@code y = part / 15}.
     */
    public static final class_2758 PART = class_2758.method_11867("part", 0, 59);
    /**
     * Horizontal facing shared by every cell of one structure; offset uses it to rotate the whole
     * layout.
     */
    public static final class_2753 FACING = class_2741.field_12481;

    /** Part index of the root cell; the only cell that holds the block entity. */
    public static final int ROOT = 7;

    /**
     * Reentrancy guard on the block instance. Clearing a cell triggers onStateReplaced on that
     * cell, and the flag stops a second full sweep from starting.
     */
    private boolean removing;

    public GenesisBlock(class_4970.class_2251 settings) {
        super(settings);
        // The default state is already the root part, so placement only has to set FACING.
        method_9590(method_9564().method_11657(PART, ROOT).method_11657(FACING, class_2350.field_11043));
    }

    /**
     * Offset of a part cell from the root cell, rotated to match the given {@code facing}.
     */
    public static class_2338 offset(int part, class_2350 facing) {
        // Centres the grid on the root: part 7 gives x=0, y=0, z=0, and part 59 gives x=2, y=3,
        // z=1.
        int x = part % 5 - 2;
        int y = part / 15;
        int z = part % 15 / 5 - 1;
        // Turns the layout in the horizontal plane and leaves y alone: part 59 is (2,3,1) for
        // north and (-2,3,-1) for south.
        return switch (facing) {
            case field_11035 -> new class_2338(-x, y, -z);
            case field_11039 -> new class_2338(z, y, -x);
            case field_11034 -> new class_2338(-z, y, x);
            default          -> new class_2338(x, y, z);
        };
    }

    /** World position of the root (part 7) cell, found from any part's state + position. */
    public static class_2338 root(class_2680 state, class_2338 pos) {
        // Subtracts the cell's own rotated offset, so any cell at any facing leads back to the
        // same root.
        return pos.method_10059(offset(state.method_11654(PART), state.method_11654(FACING)));
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(PART, FACING);
    }

    @Override
    public @Nullable class_2586 method_10123(class_2338 pos, class_2680 state) {
        return state.method_11654(PART) == ROOT ? new GenesisBlockEntity(pos, state) : null;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    public @Nullable class_2680 method_9605(class_1750 ctx) {
        // Only players with permission level 2 or higher can place it.
        if (ctx.method_8036() == null || !ctx.method_8036().method_5687(2)) {
            return null;
        }
        // The structure faces opposite the player's horizontal facing, back toward the placer.
        class_2350 facing = ctx.method_8042().method_10153();
        // All 60 cells, the root included, must be inside the build limit, inside the world border
        // and replaceable; any failure cancels placement.
        for (int part = 0; part < 60; part++) {
            class_2338 p = ctx.method_8037().method_10081(offset(part, facing));
            if (!ctx.method_8045().method_24794(p)
                    || !ctx.method_8045().method_8621().method_11952(p)
                    || !ctx.method_8045().method_8320(p).method_26166(ctx)) {
                return null;
            }
        }
        return method_9564().method_11657(FACING, facing);
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 itemStack) {
        super.method_9567(world, pos, state, placer, itemStack);
        // Runs only on the server and only for the root, so the placed cells never spawn
        // structures of their own.
        if (world.field_9236 || state.method_11654(PART) != ROOT) {
            return;
        }
        for (int part = 0; part < 60; part++) {
            // The root is already in place, so the loop sets the other 59 cells.
            if (part == ROOT) continue;
            world.method_8652(pos.method_10081(offset(part, state.method_11654(FACING))), state.method_11657(PART, part), 3);
        }
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 replacement, boolean moved) {
        // Same-block replacements are ignored, and the removing flag keeps nested calls from
        // starting another sweep.
        if (!world.field_9236 && !state.method_27852(replacement.method_26204()) && !removing) {
            removing = true;
            try {
                class_2338 root = root(state, pos);
                for (int part = 0; part < 60; part++) {
                    class_2338 p = root.method_10081(offset(part, state.method_11654(FACING)));
                    class_2680 other = world.method_8320(p);
                    // Clears only cells that match this block, the expected part and the same
                    // facing, so a neighbouring structure with a different layout is untouched.
                    if (!p.equals(pos) && other.method_27852(this)
                            && other.method_11654(PART) == part
                            && other.method_11654(FACING) == state.method_11654(FACING)) {
                        // Flag 35 adds 32 to the usual 3, which in vanilla skips drops for the
                        // cleared cells.
                        world.method_8652(p, class_2246.field_10124.method_9564(), 35);
                    }
                }
            } finally {
                // Reset in finally so an exception during the sweep cannot leave every later
                // removal blocked.
                removing = false;
            }
        }
        super.method_9536(state, world, pos, replacement, moved);
    }

    @Override
    protected class_265 method_9571(class_2680 state, class_1922 world, class_2338 pos) {
        return class_259.method_1073();
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Each cell gives a full-cube outline, whatever the context.
        return class_259.method_1077();
    }
}
