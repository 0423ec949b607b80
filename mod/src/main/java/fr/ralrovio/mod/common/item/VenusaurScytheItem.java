/*
 * A hoe that fixes its handling of blocks in the field_15503 tag: they can always be mined and
 * always break at speed 1.0. All other blocks keep the superclass behaviour.
 */
package fr.ralrovio.mod.common.item;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1794;
import net.minecraft.class_1799;
import net.minecraft.class_1832;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3481;

public class VenusaurScytheItem extends class_1794 {

    public VenusaurScytheItem(class_1832 material, class_1792.class_1793 settings) {
        super(material, settings);
    }

    @Override
    public boolean method_7885(class_2680 state, class_1937 world, class_2338 pos, class_1657 miner) {
        // Blocks in the tag are always allowed here and left to normal breaking. Everything else defers
        // to the superclass.
        return state.method_26164(class_3481.field_15503) || super.method_7885(state, world, pos, miner);
    }

    @Override
    public float method_58404(class_1799 stack, class_2680 state) {
        // A tag block gets 1.0 whatever speed the superclass would report for it, while any other
        // block gets whatever super returns.
        return state.method_26164(class_3481.field_15503) ? 1.0F : super.method_58404(stack, state);
    }
}
