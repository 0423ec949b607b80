/*
 * A decorative plushie block whose look lives in a PokemonPlushieBlockEntity. Placement copies the
 * data from the item stack into the block entity. Drops and pick-block copy it back onto the
 * stack. It has no collision, and its outline appears only to entities holding a plushie item, so
 * only they can target it. FACING follows rotation and mirroring.
 */
package fr.ralrovio.mod.common.block;

import com.mojang.serialization.MapCodec;

import fr.ralrovio.mod.common.block.entity.PokemonPlushieBlockEntity;
import fr.ralrovio.mod.common.plushie.PokemonPlushieData;

import java.util.List;

import net.minecraft.class_10;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_181;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_3726;
import net.minecraft.class_3727;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_8567;

import org.jetbrains.annotations.Nullable;

public class PokemonPlushieBlock extends class_2237 {
    public static final MapCodec<PokemonPlushieBlock> CODEC = method_54094(PokemonPlushieBlock::new);
    public static final class_2753 FACING = class_2741.field_12481;

    public PokemonPlushieBlock(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Every plushie gets a block entity, since appearance data is stored there and nowhere in
        // the block state.
        return new PokemonPlushieBlockEntity(pos, state);
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // Faces back toward the placing player.
        return method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        super.method_9567(world, pos, state, placer, stack);
        // The block entity check lets placement go on without appearance data if no plushie entity
        // is present.
        if (world.method_8321(pos) instanceof PokemonPlushieBlockEntity plushie) {
            plushie.setAppearance(PokemonPlushieData.fromStack(stack));
        }
    }

    @Override
    protected List<class_1799> method_9560(class_2680 state, class_8567.class_8568 builder) {
        List<class_1799> drops = super.method_9560(state, builder);
        // The block entity arrives through the loot context and may be absent, in which case drops
        // stay plain.
        if (builder.method_51876(class_181.field_1228) instanceof PokemonPlushieBlockEntity plushie) {
            for (class_1799 stack : drops) {
                // Only drops of this block's own item get the appearance; any other stacks in the
                // loot are returned unchanged.
                if (stack.method_31574(method_8389())) {
                    plushie.copyToStack(stack);
                }
            }
        }
        return drops;
    }

    @Override
    public class_1799 method_9574(class_4538 world, class_2338 pos, class_2680 state) {
        // Pick-block builds a fresh stack and fills it from the block entity the same way drops
        // are filled.
        class_1799 stack = new class_1799(this);
        if (world.method_8321(pos) instanceof PokemonPlushieBlockEntity plushie) {
            plushie.copyToStack(stack);
        }
        return stack;
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // Mirroring is applied as the rotation the mirror implies for the current facing.
        return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // A full outline shows only to an entity holding a plushie item; everyone else gets an
        // empty outline and cannot select the block.
        boolean holdingPlushie = context instanceof class_3727 entityContext
                && isHoldingPlushie(entityContext.method_32480());
        return holdingPlushie ? class_259.method_1077() : class_259.method_1073();
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // An empty collision shape lets entities pass through the plushie.
        return class_259.method_1073();
    }

    @Override
    protected boolean method_9516(class_2680 state, class_10 type) {
        // Pathfinding treats the block as open for these two navigation types only.
        return type == class_10.field_50 || type == class_10.field_51;
    }

    public static boolean isHoldingPlushie(@Nullable class_1297 entity) {
        // Counts any held stack whose item is a block item for a PokemonPlushieBlock, which covers
        // every subclass.
        return entity instanceof class_1309 living
                && living.method_24520(stack -> stack.method_7909() instanceof class_1747 item
                && item.method_7711() instanceof PokemonPlushieBlock);
    }
}
