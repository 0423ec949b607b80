/*
 * One player shop block of a given colour. It holds a PlayerShopBlockEntity that keeps the owner,
 * the listing and the stock; the owner is the player who places it. Trading itself is the
 * server's business.
 */
package fr.ralrovio.mod.common.block;

import com.mojang.serialization.MapCodec;

import fr.ralrovio.mod.common.block.entity.PlayerShopBlockEntity;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public class PlayerShopBlock extends class_2237 {
    public static final MapCodec<PlayerShopBlock> CODEC = method_54094(PlayerShopBlock::new);

    public PlayerShopBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new PlayerShopBlockEntity(pos, state);
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 itemStack) {
        super.method_9567(world, pos, state, placer, itemStack);
        // initializeOwner keeps the first owner, so only the placing player is ever recorded.
        if (!world.field_9236 && placer instanceof class_1657 player
                && world.method_8321(pos) instanceof PlayerShopBlockEntity shop) {
            shop.initializeOwner(player);
        }
    }
}
