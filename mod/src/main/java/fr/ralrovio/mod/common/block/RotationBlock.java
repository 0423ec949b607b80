/*
 * A plain decorative block that turns to face the player who places it. The facing is the only
 * state property, so every rotation block has four states.
 */
package fr.ralrovio.mod.common.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_4970;

public class RotationBlock extends class_2383 {
    public static final MapCodec<RotationBlock> CODEC = method_54094(RotationBlock::new);

    public RotationBlock(class_4970.class_2251 settings) {
        super(settings);
        this.method_9590(this.method_9564().method_11657(field_11177, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177);
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // The front turns toward the player, so the block faces opposite to where the player looks.
        return this.method_9564().method_11657(field_11177, ctx.method_8042().method_10153());
    }
}
