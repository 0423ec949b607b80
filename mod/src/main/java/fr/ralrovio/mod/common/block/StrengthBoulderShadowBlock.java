/*
 * Gives a block with no state properties shapes that depend on who is asking. Only the first shape
 * override checks the entity: it gives a full cube when a player can be found, and empty
 * otherwise. The second shape override always gives a full cube, and the third always gives an
 * empty one.
 */
package fr.ralrovio.mod.common.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_3727;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * Invisible block that only collides with players (or entities carrying a player).
 */
public final class StrengthBoulderShadowBlock extends class_2248 {

    /**
     * The codec builds the block with its settings alone, since it has no other constructor
     * fields.
     */
    public static final MapCodec<StrengthBoulderShadowBlock> CODEC = method_54094(StrengthBoulderShadowBlock::new);

    public StrengthBoulderShadowBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // A full cube for players or anything carrying one; every other entity and every
        // non-entity context gets an empty shape.
        if (context instanceof class_3727 entityContext) {
            class_1657 player = findPlayer(entityContext.method_32480());
            return player == null ? class_259.method_1073() : class_259.method_1077();
        }
        return class_259.method_1073();
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Unconditional full cube, ignoring the context.
        return class_259.method_1077();
    }

    @Override
    protected class_265 method_9571(class_2680 state, class_1922 world, class_2338 pos) {
        return class_259.method_1073();
    }

    /**
     * Checks the entity itself first, then its passengers in list order, and returns the first
     * player found; a null entity gives null.
     */
    @Nullable
    private static class_1657 findPlayer(@Nullable class_1297 entity) {
        if (entity instanceof class_1657 player) {
            return player;
        }
        if (entity != null) {
            for (class_1297 passenger : entity.method_5736()) {
                if (passenger instanceof class_1657 passengerPlayer) {
                    return passengerPlayer;
                }
            }
        }
        return null;
    }
}
