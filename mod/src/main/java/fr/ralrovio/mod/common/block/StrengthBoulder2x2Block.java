/*
 * The 2x2 boulder variant: it fixes StrengthBoulderBlock's integer constructor argument to 2 and
 * has its own codec, so serialization rebuilds this subclass.
 */
package fr.ralrovio.mod.common.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2237;
import net.minecraft.class_4970;

public final class StrengthBoulder2x2Block extends StrengthBoulderBlock {
    public static final MapCodec<StrengthBoulder2x2Block> CODEC = method_54094(StrengthBoulder2x2Block::new);

    public StrengthBoulder2x2Block(class_4970.class_2251 settings) {
        super(settings, 2);
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }
}
