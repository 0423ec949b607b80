/*
 * Checks each incoming snowstorm particle packet at the start of its handler. If
 * CobblemonParticleBudget reports that the packet's effect id is a disabled battle weather effect,
 * the packet is dropped. Every other packet goes through the original handle.
 */
package fr.ralrovio.mod.mixins.client.cobblemon;

import com.cobblemon.mod.common.client.net.effect.SpawnSnowstormParticleHandler;
import com.cobblemon.mod.common.net.messages.client.effect.SpawnSnowstormParticlePacket;

import fr.ralrovio.mod.client.particle.CobblemonParticleBudget;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Desc;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drops server snowstorm particle packets whose effect id the particle budget
 * marks as a disabled battle weather effect.
 */
@Mixin(value = SpawnSnowstormParticleHandler.class, remap = false)
public abstract class SpawnSnowstormParticleHandlerMixin {

    @Inject(
            target = @Desc(value = "handle", args = { SpawnSnowstormParticlePacket.class, net.minecraft.class_310.class }),
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void ralrovio$dropServerBattleWeatherEmitter(SpawnSnowstormParticlePacket packet, net.minecraft.class_310 client, CallbackInfo ci) {
        if (CobblemonParticleBudget.isDisabledBattleWeatherEffect(packet.getEffectId())) {
            // The original handler never runs for this packet, so no emitter is created from it.
            ci.cancel();
        }
    }
}
