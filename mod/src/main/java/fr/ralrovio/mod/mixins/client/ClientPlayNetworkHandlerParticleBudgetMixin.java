/*
 * Cancels some incoming particle packets at the head of class_634.onParticle.
 * CobblemonParticleBudget decides whether packets whose method_11551() is a class_2390 are kept.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.particle.CobblemonParticleBudget;

import net.minecraft.class_2390;
import net.minecraft.class_2675;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public abstract class ClientPlayNetworkHandlerParticleBudgetMixin {
    @Inject(
        method = "onParticle",
        at = @At("HEAD"),
        cancellable = true
    )
    private void ralrovio$dropTerrainFloodBeforeMainThreadQueue(
        class_2675 packet,
        CallbackInfo ci
    ) {
        class_310 client = class_310.method_1551();
        // The packet is cancelled only when all three conditions hold: method_18854() returns
        // false, the payload is a class_2390, and allowIncomingBattleDustPacket rejects the
        // packet. Any other packet falls through to the original handler.
        if (!client.method_18854() && packet.method_11551() instanceof class_2390 && !CobblemonParticleBudget.allowIncomingBattleDustPacket(packet)) {
            ci.cancel();
        }
    }
}
