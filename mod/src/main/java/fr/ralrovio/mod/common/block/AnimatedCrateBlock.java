/*
 * Turns one block into an invisible multiblock crate that fills up to 3 x 2 x 3 cells around a
 * root cell, with each cell holding a state that records its facing and its part index. The
 * constructor rotates the model shape once for each horizontal facing and caches two views per
 * part: the whole crate as an outline, and the slice inside the part's cell as its collision.
 * Placement first checks and then fills every part cell that has collision, but only the root gets
 * a block entity. Removing any part clears its matching siblings, and use on a non-root part is
 * re-fired at the root.
 */
package fr.ralrovio.mod.common.block;

import com.mojang.serialization.MapCodec;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.block.entity.AnimatedCrateBlockEntity;

import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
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
import net.minecraft.class_2382;
import net.minecraft.class_2415;
import net.minecraft.class_2464;
import net.minecraft.class_247;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_2758;
import net.minecraft.class_2960;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public class AnimatedCrateBlock extends class_2237 {

    /**
     * Selects which of the per-facing shape arrays below a state uses; rotate and mirror update it
     * together with PART.
     */
    public static final class_2753 FACING = class_2741.field_12481;
    /**
     * The part index encodes the cell's offset from the root, decoded by offset(int); its range 0
     * to 17 must stay equal to PARTS.
     */
    public static final class_2758 PART = class_2758.method_11867("part", 0, 17);

    /**
     * The root part of every crate, at offset {@code (0, 0, 0)}: the only part holding the block
     * entity.
     */
    public static final int ROOT = 4;

    private static final int PARTS = 18;

    private final CrateModel model;
    private final MapCodec<AnimatedCrateBlock> codec;

    /**
     * Per facing, an array indexed by part, filled once in the constructor and read-only
     * afterwards, so each shape lookup is a map get plus an array index.
     */
    private final Map<class_2350, class_265[]> outlines = new EnumMap<>(class_2350.class);
    private final Map<class_2350, class_265[]> collisions = new EnumMap<>(class_2350.class);

    // Re-entrancy guard: removing the other parts calls back into the replacement handler.
    // Only the first call should do any work.
    private boolean removing;

    public AnimatedCrateBlock(class_4970.class_2251 settings, CrateModel model) {
        super(settings);

        this.model = model;
        // The codec rebuilds the block with the same model, so decoded settings keep this crate's
        // geometry.
        this.codec = method_54094(s -> new AnimatedCrateBlock(s, model));

        for (class_2350 direction : class_2350.class_2353.field_11062) {
            class_265 rotated = rotate(model.shape(), direction);
            // The check runs on each rotated copy, so a shape that fits when facing north but not
            // when turned is still rejected.
            if (rotated.method_1091(class_2350.class_2351.field_11048) < -1.0
                || rotated.method_1105(class_2350.class_2351.field_11048) > 2.0
                || rotated.method_1091(class_2350.class_2351.field_11052) < 0.0
                || rotated.method_1105(class_2350.class_2351.field_11052) > 2.0
                || rotated.method_1091(class_2350.class_2351.field_11051) < -1.0
                || rotated.method_1105(class_2350.class_2351.field_11051) > 2.0) {
                throw new IllegalArgumentException(
                    "The shape of crate " + model.name() + " leaves the 3 x 2 x 3 blocks around it");
            }
            // Arrays are sized by PARTS, so every index PART can hold has an entry, including
            // parts that are never placed.
            class_265[] partOutlines = new class_265[PARTS];
            class_265[] partCollisions = new class_265[PARTS];
            for (int part = 0; part < PARTS; part++) {
                class_2382 offset = offset(part);
                // The part's own one-block cell, in root-relative coordinates; for part 0 this is
                // the box from (-1, 0, -1) to (0, 1, 0).
                class_265 cell = class_259.method_1081(offset.method_10263(), offset.method_10264(), offset.method_10260(),
                    offset.method_10263() + 1, offset.method_10264() + 1, offset.method_10260() + 1);
                // Every part outlines the whole crate; shifting by minus the offset moves the
                // root-relative shape into the part's own block coordinates.
                partOutlines[part] = rotated.method_1096(-offset.method_10263(), -offset.method_10264(), -offset.method_10260());
                // Collision keeps only the portion of the crate inside this part's cell, so the
                // parts' collisions together rebuild the crate without overlapping.
                partCollisions[part] = class_259.method_1072(rotated, cell, class_247.field_16896)
                    .method_1096(-offset.method_10263(), -offset.method_10264(), -offset.method_10260());
            }
            outlines.put(direction, partOutlines);
            collisions.put(direction, partCollisions);
        }

        // The default state is the root facing north, the frame in which CrateModel.shape is
        // given.
        method_9590(method_9564().method_11657(FACING, class_2350.field_11043).method_11657(PART, ROOT));
    }

    public CrateModel getModel() {
        return model;
    }

    /** The offset of the part at the given index from the root. */
    public static class_2382 offset(int part) {
        // Decodes the index as x = part % 3 - 1, z = part / 3 % 3 - 1, y = part / 9; for example
        // part 13 gives (0, 1, 0), the cell right above the root.
        return new class_2382(part % 3 - 1, part / 9, part / 3 % 3 - 1);
    }

    private static int part(class_2382 offset) {
        // Inverse of offset: (0, 1, 0) gives 1 + 3 + 9 = 13. Valid only for x and z in -1..1 and y
        // in 0..1.
        return (offset.method_10263() + 1) + 3 * (offset.method_10260() + 1) + 9 * offset.method_10264();
    }

    /** The position of the root part, given the world position of a part and its state. */
    public static class_2338 getRootPos(class_2680 state, class_2338 pos) {
        // Subtracts the part's offset: part 0 at (10, 64, 10) has offset (-1, 0, -1), so the root
        // is at (11, 64, 11).
        return pos.method_10059(offset(state.method_11654(PART)));
    }

    /**
     * Redirects the use of a non-root part onto the root part of the crate. Never touches the
     * roots themselves, so there is no recursion.
     */
    public static void registerPartInteractions() {
        class_2960 phase = RalrovioCommon.getIdentifier("animated_crate_parts");
        // Ordering the custom phase before the default one lets this listener redirect a use
        // before default-phase listeners see the original hit.
        UseBlockCallback.EVENT.addPhaseOrdering(phase, Event.DEFAULT_PHASE);
        UseBlockCallback.EVENT.register(phase, (player, world, hand, hit) -> {
            class_2680 state = world.method_8320(hit.method_17777());
            // A root, or a block that is not a crate, is left to the other listeners.
            if (!(state.method_26204() instanceof AnimatedCrateBlock) || state.method_11654(PART) == ROOT) {
                return class_1269.field_5811;
            }
            class_2338 root = getRootPos(state, hit.method_17777());
            // The whole event is invoked again with only the block position changed; the hit
            // point, side and inside flag are kept, so the hit point may lie outside the root
            // block.
            return UseBlockCallback.EVENT.invoker().interact(player, world, hand,
                new class_3965(hit.method_17784(), hit.method_17780(), root, hit.method_17781()));
        });
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return codec;
    }

    // Only the root holds the block entity.
    @Override
    @Nullable
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        if (state.method_11654(PART) != ROOT) return null;
        return new AnimatedCrateBlockEntity(pos, state);
    }

    // Invisible: no part is rendered as a block model.

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, PART);
    }

    @Override
    @Nullable
    public class_2680 method_9605(class_1750 ctx) {
        // The crate faces back toward the player, taken as the opposite of the context's
        // horizontal direction.
        class_2680 state = method_9564().method_11657(FACING, ctx.method_8042().method_10153());
        class_1937 world = ctx.method_8045();
        // Without a placing entity, the entity-free shape context is used for the collision test.
        class_3726 shapeContext = ctx.method_8036() == null
            ? class_3726.method_16194() : class_3726.method_16195(ctx.method_8036());

        // Every other part with a collision shape has to fit in its cell too: the crate may not
        // sink into blocks around it.
        for (int part = 0; part < PARTS; part++) {
            class_2680 partState = state.method_11657(PART, part);
            // The collision shape depends only on the state here, so parts with empty collision
            // are skipped; they are never placed in onPlaced either.
            if (part == ROOT || partState.method_26220(world, ctx.method_8037()).method_1110()) continue;
            class_2338 pos = ctx.method_8037().method_10081(offset(part));
            // A part cell fails if it is outside the build height, outside the world border, holds
            // a block that cannot be replaced, or would collide with an entity; any failure
            // returns null and cancels the placement.
            if (!world.method_24794(pos)
                || !world.method_8621().method_11952(pos)
                || !world.method_8320(pos).method_26166(ctx)
                || !world.method_8628(partState, pos, shapeContext)) {
                return null;
            }
        }
        return state;
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer,
                            class_1799 itemStack) {
        super.method_9567(world, pos, state, placer, itemStack);
        // Parts are placed only on the server and only from the root, so placing a part state does
        // not start another round of placement.
        if (world.field_9236 || state.method_11654(PART) != ROOT) return;

        for (int part = 0; part < PARTS; part++) {
            class_2680 partState = state.method_11657(PART, part);
            if (part == ROOT || partState.method_26220(world, pos).method_1110()) continue;
            // Uses the same skip rule as placement, so the cells checked there are exactly the
            // cells filled here.
            world.method_8652(pos.method_10081(offset(part)), partState, 3);
        }
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // Nothing runs when the block stays the same, for example when only its state changes, or
        // while an earlier call on this block instance is still removing parts.
        if (!world.field_9236 && !state.method_27852(newState.method_26204()) && !removing) {
            removing = true;
            try {
                // Removal starts from the root, so breaking any part finds every sibling.
                class_2338 rootPos = getRootPos(state, pos);
                for (int part = 0; part < PARTS; part++) {
                    class_2338 partPos = rootPos.method_10081(offset(part));
                    class_2680 existing = world.method_8320(partPos);
                    // Only cells holding this block with the expected part index and the same
                    // facing are cleared, which leaves a neighbouring crate's cells in place.
                    if (partPos.equals(pos)
                        || !existing.method_27852(this)
                        || existing.method_11654(PART) != part
                        || existing.method_11654(FACING) != state.method_11654(FACING)) {
                        continue;
                    }
                    // Each cleared part calls this method again for itself, and the flag makes
                    // that inner call skip straight to super.
                    world.method_8652(partPos, class_2246.field_10124.method_9564(), 35);
                }
            } finally {
                // The flag resets even if a removal throws, so later removals still run.
                removing = false;
            }
        }
        super.method_9536(state, world, pos, newState, moved);
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        class_2382 offset = offset(state.method_11654(PART));
        // Each quarter turn rotates the offset around the root, leaving y as it is; for example
        // field_11463 maps part 5 at (1, 0, 0) to (0, 0, 1), which is part 7.
        class_2382 rotated = switch (rotation) {
            case field_11467 -> offset;
            case field_11463 -> new class_2382(-offset.method_10260(), offset.method_10264(), offset.method_10263());
            case field_11464 -> new class_2382(-offset.method_10263(), offset.method_10264(), -offset.method_10260());
            case field_11465 -> new class_2382(offset.method_10260(), offset.method_10264(), -offset.method_10263());
        };
        // Facing and part change together, so the cached shapes and getRootPos stay correct after
        // the turn.
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)))
            .method_11657(PART, part(rotated));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        class_2382 offset = offset(state.method_11654(PART));
        // field_11300 negates z and field_11301 negates x, then the mirrored offset is re-encoded
        // with part(...).
        class_2382 mirrored = switch (mirror) {
            case field_11302 -> offset;
            case field_11300 -> new class_2382(offset.method_10263(), offset.method_10264(), -offset.method_10260());
            case field_11301 -> new class_2382(-offset.method_10263(), offset.method_10264(), offset.method_10260());
        };
        return state.method_11657(FACING, mirror.method_10343(state.method_11654(FACING)))
            .method_11657(PART, part(mirrored));
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // A lookup into the arrays built in the constructor; no shape is computed per call.
        return outlines.get(state.method_11654(FACING))[state.method_11654(PART)];
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Collision comes from the clipped arrays, so each cell only blocks movement where the
        // crate actually occupies that cell.
        return collisions.get(state.method_11654(FACING))[state.method_11654(PART)];
    }

    // No side of a part supports neighbouring blocks.
    @Override
    protected class_265 method_9571(class_2680 state, class_1922 world, class_2338 pos) {
        return class_259.method_1073();
    }

    /** Turns a shape around a vertical axis so that it faces the given horizontal direction. */
    static class_265 rotate(class_265 shape, class_2350 direction) {
        // A one-element array lets the box callback below replace the running union.
        class_265[] rotated = {class_259.method_1073()};
        // Each box is turned around the vertical line through the root cell's centre (0.5, 0.5);
        // for example, under the field_11035 case, x from 0 to 1.5 becomes x from -0.5 to 1.
        shape.method_1089((minX, minY, minZ, maxX, maxY, maxZ) -> {
            class_265 box = switch (direction) {
                case field_11035 -> class_259.method_1081(1 - maxX, minY, 1 - maxZ, 1 - minX, maxY, 1 - minZ);
                case field_11039 -> class_259.method_1081(minZ, minY, 1 - maxX, maxZ, maxY, 1 - minX);
                case field_11034 -> class_259.method_1081(1 - maxZ, minY, minX, 1 - minZ, maxY, maxX);
                default -> class_259.method_1081(minX, minY, minZ, maxX, maxY, maxZ);
            };
            // The boxes are joined one at a time into a single shape.
            rotated[0] = class_259.method_1084(rotated[0], box);
        });
        return rotated[0];
    }

    /**
     * Defines the geometry of a crate and where the prize is shown.
     *
     * @param shape              the shape of the crate, oriented north, with the root block
     *                           occupying {@code (0, 0, 0)}. May overflow into the 17 other
     *                           parts of the crate, as long as it stays within the 3 x 2 x 3
     *                           blocks around the root.
     * @param rollingPrizeOffset the offset of the prize while rolling.
     * @param finalPrizeOffset   the offset of the final prize.
     */
    public record CrateModel(String name, class_265 shape,
                             double rollingPrizeOffset, double finalPrizeOffset) {}

}
