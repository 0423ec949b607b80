/*
 * Builds decorative multiblocks of up to 3 x 6 x 3 cells around a root, each cell holding a state
 * with a horizontal facing and a part index. Layout works out once, from the north-facing shape,
 * which parts get placed, a clipped collision shape for each part and facing, and an outline of
 * the whole decoration shifted to each part. Placement checks and then fills every listed part,
 * and removing any part clears the matching others. Subclasses can override layout(state) and
 * placedState(ctx) to change the geometry per state or the state that gets placed.
 */
package fr.ralrovio.mod.common.block;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_10;
import net.minecraft.class_1309;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_2383;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * A decorative multiblock spread over the {@code 3 x 6 x 3} blocks around its root. Each part
 * collides with its own slice of the shape, and outlines the whole decoration. Parts are placed
 * where the shape reaches, plus the given drawing parts.
 */
public class DecorationBlock extends class_2383 {

    /**
     * Part indices 0 to 53 cover six layers of nine cells each, and must stay equal to PARTS.
     */
    public static final class_2758 PART = class_2758.method_11867("part", 0, 53);

    /** The root part: the block the player placed. */
    public static final int ROOT = 4;

    private static final int PARTS = 54;

    private final MapCodec<DecorationBlock> codec;
    private final Layout layout;

    // Re-entrancy guard: removing the other parts calls back into the replacement handler.
    // Only the first call should do any work.
    private boolean removing;

    /**
     * @param northShape    the shape facing north, root at {@code (0, 0, 0)}, which must stay
     *                      within the {@code 3 x 6 x 3} blocks around the root, with nothing
     *                      below it — validated at construction.
     * @param drawingParts  offsets from the root of further parts to place.
     */
    public DecorationBlock(class_4970.class_2251 settings, class_265 northShape, class_2382... drawingParts) {
        super(settings);

        // The codec rebuilds the block from the same shape and drawing parts, so decoding yields
        // the same layout.
        this.codec = method_54094(s -> new DecorationBlock(s, northShape, drawingParts));
        this.layout = new Layout(northShape, drawingParts);

        // The default state is the root facing north, the frame in which northShape is given.
        method_9590(method_9564().method_11657(field_11177, class_2350.field_11043).method_11657(PART, ROOT));
    }

    private static class_2382 offset(int part) {
        // Same encoding as the crate, but y = part / 9 runs from 0 to 5 here.
        return new class_2382(part % 3 - 1, part / 9, part / 3 % 3 - 1);
    }

    private static class_2382 worldOffset(int part, class_2350 facing) {
        // Turns the north-frame offset to match the facing; part 5 at (1, 0, 0) goes to (0, 0, -1)
        // for field_11039, (0, 0, 1) for field_11034 and (-1, 0, 0) for field_11035.
        class_2382 offset = offset(part);
        return switch (facing) {
            case field_11035 -> new class_2382(-offset.method_10263(), offset.method_10264(), -offset.method_10260());
            case field_11039 -> new class_2382(offset.method_10260(), offset.method_10264(), -offset.method_10263());
            case field_11034 -> new class_2382(-offset.method_10260(), offset.method_10264(), offset.method_10263());
            default -> offset;
        };
    }

    /** The precomputed layout used for the given state. */
    protected Layout layout(class_2680 state) {
        // Every state shares the one layout, and the state argument only matters to overrides.
        return layout;
    }

    /** The standard state: the block facing the player, the root part. */
    protected class_2680 placedState(class_1750 ctx) {
        // Only the facing is set; PART keeps the default root index.
        return method_9564().method_11657(field_11177, ctx.method_8042().method_10153());
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return codec;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, PART);
    }

    @Override
    @Nullable
    public class_2680 method_9605(class_1750 ctx) {
        class_2680 state = placedState(ctx);
        class_1937 world = ctx.method_8045();
        class_3726 shapeContext = ctx.method_8036() == null
            ? class_3726.method_16194() : class_3726.method_16195(ctx.method_8036());

        // Every part must fit in its cell, not only the target: else a placement at the edge of
        // the world leaves the layout broken with one missing part.
        for (int part : layout(state).placedParts) {
            // Cells are found by turning each part's offset to the facing the block will get,
            // which keeps them in line with how the collisions were turned.
            class_2338 pos = ctx.method_8037().method_10081(worldOffset(part, state.method_11654(field_11177)));
            // The root's own cell is skipped; the other cells must be within build height and
            // world border, replaceable, and free of entities.
            if (part != ROOT && (!world.method_24794(pos)
                || !world.method_8621().method_11952(pos)
                || !world.method_8320(pos).method_26166(ctx)
                || !world.method_8628(state.method_11657(PART, part), pos, shapeContext))) {
                return null;
            }
        }
        return state;
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer,
                            class_1799 itemStack) {
        super.method_9567(world, pos, state, placer, itemStack);
        if (world.field_9236 || state.method_11654(PART) != ROOT) return;

        // Places exactly the parts that method_9605 checked, on the server and from the root only.
        for (int part : layout(state).placedParts) {
            if (part != ROOT)
                world.method_8652(pos.method_10081(worldOffset(part, state.method_11654(field_11177))),
                    state.method_11657(PART, part), 3);
        }
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        if (!world.field_9236 && !state.method_27852(newState.method_26204()) && !removing) {
            removing = true;
            try {
                class_2350 facing = state.method_11654(field_11177);
                // Subtracting this part's turned offset finds the root, from which all sibling
                // cells are turned out again.
                class_2338 rootPos = pos.method_10059(worldOffset(state.method_11654(PART), facing));
                for (int part : layout(state).placedParts) {
                    class_2338 partPos = rootPos.method_10081(worldOffset(part, facing));
                    // A cell is cleared only if it holds exactly the expected state, with the same
                    // block, facing and part, so a neighbouring decoration is left alone.
                    if (partPos.equals(pos) || world.method_8320(partPos) != state.method_11657(PART, part)) {
                        continue;
                    }
                    world.method_8652(partPos, class_2246.field_10124.method_9564(), 35);
                }
            } finally {
                removing = false;
            }
        }
        super.method_9536(state, world, pos, newState, moved);
    }


    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Every part returns the whole decoration's outline, moved into its own block coordinates.
        return layout(state).outlines.get(state.method_11654(field_11177))[state.method_11654(PART)];
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Only this part's slice of the shape, turned to the facing.
        return layout(state).collisions.get(state.method_11654(field_11177))[state.method_11654(PART)];
    }

    @Override
    protected class_265 method_9571(class_2680 state, class_1922 world, class_2338 pos) {
        return class_259.method_1073();
    }

    // Only parts without collision can be walked through by mobs.
    @Override
    protected boolean method_9516(class_2680 state, class_10 type) {
        // Parts that are only drawn or only outlined report true here, so mobs may path through
        // them.
        return layout(state).collisions.get(state.method_11654(field_11177))[state.method_11654(PART)].method_1110();
    }


    /** The per-model derived views: collisions, outlines and placed parts. */
    protected static final class Layout {

        // Boxes are built shifted this far along x, and the union is shifted back afterwards.
        private static final double AWAY = 2.0;

        /**
         * Per facing, arrays indexed by north-frame part index; the index picks the slice and the
         * facing picks the turn.
         */
        private final Map<class_2350, class_265[]> outlines = new EnumMap<>(class_2350.class);
        private final Map<class_2350, class_265[]> collisions = new EnumMap<>(class_2350.class);
        /**
         * Holds the root, every cell the shape reaches, and the drawing parts, in that order;
         * duplicates are possible.
         */
        private final List<Integer> placedParts = new ArrayList<>();

        Layout(class_265 northShape, class_2382... drawingParts) {
            // The bounds are checked on the north shape only; turning is about the root cell's
            // centre, so a shape inside x and z from -1 to 2 stays inside them for every facing.
            if (northShape.method_1091(class_2350.class_2351.field_11048) < -1.0
                || northShape.method_1105(class_2350.class_2351.field_11048) > 2.0
                || northShape.method_1091(class_2350.class_2351.field_11052) < 0.0
                || northShape.method_1105(class_2350.class_2351.field_11052) > 6.0
                || northShape.method_1091(class_2350.class_2351.field_11051) < -1.0
                || northShape.method_1105(class_2350.class_2351.field_11051) > 2.0) {
                throw new IllegalArgumentException(
                    "A decoration's shape leaves the 3 x 6 x 3 blocks around its root");
            }

            // Boxes of the shape in the north frame, the root at the origin.
            List<double[]> boxes = new ArrayList<>();
            // The shape is read as raw box corners so it can be clipped and turned as plain
            // numbers.
            northShape.method_1089((minX, minY, minZ, maxX, maxY, maxZ) ->
                boxes.add(new double[]{minX, minY, minZ, maxX, maxY, maxZ}));
            // The outline is computed once from all boxes and shared by every part and facing.
            List<double[]> outline = DecorationOutline.around(boxes);

            for (class_2350 facing : class_2350.class_2353.field_11062) {
                collisions.put(facing, new class_265[PARTS]);
                outlines.put(facing, new class_265[PARTS]);

                // Every part outlines the whole model, shifted to its own position.
                class_265 whole = turnedShape(outline, facing);
                for (int part = 0; part < PARTS; part++) {
                    class_2382 offset = worldOffset(part, facing);
                    // Shifting by minus the turned offset makes the same outline line up from each
                    // part's cell.
                    outlines.get(facing)[part] = whole.method_1096(-offset.method_10263(), -offset.method_10264(),
                        -offset.method_10260());
                }
            }

            for (int part = 0; part < PARTS; part++) {
                // Slices use the north-frame offset, and turnedShape then turns the cell-local
                // slice for each facing.
                List<double[]> slice = slice(boxes, offset(part));
                // The root is always placed, other parts only where the shape reaches.
                if (part == ROOT || !slice.isEmpty()) {
                    placedParts.add(part);
                }

                for (class_2350 facing : class_2350.class_2353.field_11062) {
                    // Parts that the shape misses get an empty collision and are not placed unless
                    // listed as drawing parts.
                    collisions.get(facing)[part] = turnedShape(slice, facing);
                }
            }

            for (class_2382 offset : drawingParts) {
                // Encodes the offset with the same formula as the inverse of offset(int); an index
                // already in the list is added again, and the placement loops then visit it twice.
                placedParts.add(offset.method_10263() + 1 + 3 * (offset.method_10260() + 1) + 9 * offset.method_10264());
            }
        }

        /** The part of the shape inside the cell, converted into coordinates of the cell. */
        private static List<double[]> slice(List<double[]> boxes, class_2382 block) {
            List<double[]> slice = new ArrayList<>();
            for (double[] box : boxes) {
                // Clips each box to the cell and moves it into cell coordinates; for example, x
                // from -0.5 to 1.5 against block x = 1 gives x from 0 to 0.5.
                double minX = Math.max(box[0] - block.method_10263(), 0);
                double maxX = Math.min(box[3] - block.method_10263(), 1);
                double minY = Math.max(box[1] - block.method_10264(), 0);
                double maxY = Math.min(box[4] - block.method_10264(), 1);
                double minZ = Math.max(box[2] - block.method_10260(), 0);
                double maxZ = Math.min(box[5] - block.method_10260(), 1);
                // The strict comparisons drop boxes that only touch the cell, such as one ending
                // exactly at x = 1 when the cell starts there.
                if (minX < maxX && minY < maxY && minZ < maxZ) {
                    slice.add(new double[]{minX, minY, minZ, maxX, maxY, maxZ});
                }
            }
            return slice;
        }

        private static class_265 turnedShape(List<double[]> boxes, class_2350 facing) {
            List<class_265> turned = new ArrayList<>(boxes.size());
            for (double[] b : boxes) {
                turned.add(switch (facing) {
                    // Boxes are built with x increased by AWAY; the turns match the crate's
                    // rotate, about the cell centre, so a cell-local slice stays within its cell.
                    case field_11035 -> class_259.method_1081(AWAY + 1 - b[3], b[1], 1 - b[5], AWAY + 1 - b[0], b[4], 1 - b[2]);
                    case field_11039 -> class_259.method_1081(AWAY + b[2], b[1], 1 - b[3], AWAY + b[5], b[4], 1 - b[0]);
                    case field_11034 -> class_259.method_1081(AWAY + 1 - b[5], b[1], b[0], AWAY + 1 - b[2], b[4], b[3]);
                    default -> class_259.method_1081(AWAY + b[0], b[1], b[2], AWAY + b[3], b[4], b[5]);
                });
            }
            // Translating by -AWAY undoes the shift, so the result has the same coordinates as an
            // unshifted turn.
            return DecorationShapes.union(turned).method_1096(-AWAY, 0, 0);
        }
    }
}
