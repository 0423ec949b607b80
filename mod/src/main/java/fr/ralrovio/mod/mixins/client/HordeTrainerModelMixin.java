/*
 * Cancels the player renderer's render at its head for each player that HordeClient.hidesTrainer
 * names: the focused player while the Horde world renderer incarnates them, and the co-op mates it
 * draws. Only the trainer model is skipped; the entity itself stays in the world.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.horde.HordeClient;

import net.minecraft.class_1007;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides the trainer model of the players the Horde world renderer draws as their Pokémon.
 */
@Mixin(class_1007.class)
public abstract class HordeTrainerModelMixin {

    @Inject(method = "render(Lnet/minecraft/client/network/AbstractClientPlayerEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At("HEAD"), cancellable = true)
    private void ralrovio$hideIncarnated(class_742 player, float yaw, float tickDelta, class_4587 matrices,
                                         class_4597 vertexConsumers, int light, CallbackInfo ci) {
        if (HordeClient.hidesTrainer(player)) ci.cancel();
    }
}
