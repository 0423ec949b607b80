/*
 * A decoration block that turns in eight directions: four facings from the parent plus a DIAGONAL
 * flag that marks the half-step between them. Placement chooses both values from the placement
 * angle, and layout returns a separate diagonal layout built from the north-east shape whenever
 * the flag is set, otherwise whatever the parent returns for the facing.
 */
package fr.ralrovio.mod.common.block;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.class_1750;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_4970;

public class EightWayDecorationBlock extends DecorationBlock {
    public static final class_2746 DIAGONAL = class_2746.method_11825("diagonal");

    // horizontal facings in clockwise order, indexed by quarter turns
    private static final List<class_2350> CLOCKWISE = List.of(class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039);

    private final MapCodec<EightWayDecorationBlock> codec;
    private final Layout diagonalLayout;

    public EightWayDecorationBlock(class_4970.class_2251 settings, class_265 northShape, class_265 northEastShape) {
        super(settings, northShape);
        // The factory reuses both shapes, so a block built by the codec has the same outline as
        // this one.
        this.codec = method_54094(it -> new EightWayDecorationBlock(it, northShape, northEastShape));
        this.diagonalLayout = new Layout(northEastShape);
        // The default state has the flag off, so a block placed without placedState keeps the
        // straight layout.
        this.method_9590(this.method_9564().method_11657(DIAGONAL, false));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return this.codec;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // The parent's properties are added first so the facing property read in placedState and
        // layout still exists.
        super.method_9515(builder);
        builder.method_11667(DIAGONAL);
    }

    @Override
    protected Layout layout(class_2680 state) {
        return state.method_11654(DIAGONAL) ? this.diagonalLayout : super.layout(state);
    }

    @Override
    protected class_2680 placedState(class_1750 ctx) {
        // Rounding the angle to the nearest eighth of a turn: 100 gives 2.22, which rounds to 2,
        // so the result is CLOCKWISE index 1 and not diagonal; -30 rounds to -1, and floorMod
        // turns that into 7, so the result is index 3 with DIAGONAL set. floorMod keeps negative
        // angles in 0 to 7, and 360 wraps to 0.
        var eighths = Math.floorMod(Math.round(ctx.method_8044() / 45.0F), 8);
        return this.method_9564()
                .method_11657(field_11177, CLOCKWISE.get(eighths / 2))
                .method_11657(DIAGONAL, eighths % 2 == 1);
    }
}
