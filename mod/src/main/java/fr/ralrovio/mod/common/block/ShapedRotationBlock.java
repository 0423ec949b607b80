/*
 * The turned shapes are computed once in the constructor, one for each facing in field_11062, so
 * looking up an outline later is only a map lookup with no rotation done at query time.
 */
package fr.ralrovio.mod.common.block;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/**
 * A rotation block whose outline shape turns with its horizontal facing.
 */
public class ShapedRotationBlock extends RotationBlock {
    private final Map<class_2350, class_265> shapes = new EnumMap<>(class_2350.class);

    public ShapedRotationBlock(class_4970.class_2251 settings, class_265 northShape) {
        super(settings);

        // The north shape is passed through AnimatedCrateBlock.rotate for every facing, north
        // included.
        for (var facing : class_2350.class_2353.field_11062)
            this.shapes.put(facing, AnimatedCrateBlock.rotate(northShape, facing));
    }

    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // The state's facing property chooses which precomputed shape is returned.
        return this.shapes.get(state.method_11654(field_11177));
    }
}
