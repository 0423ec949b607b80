package fr.ralrovio.mod.mixins.client.cobblemon;

import com.cobblemon.mod.common.client.particle.ParticleStorm;

import fr.ralrovio.mod.client.particle.CobblemonParticleBudget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Enforces the particle budget when a storm is spawned and whenever it spawns
 * a particle.
 *
 * A rejected emitter is stopped so it does not keep running while behind the
 * cap.
 */
@Mixin(value = ParticleStorm.class, remap = false)
public abstract class ParticleStormBudgetMixin {

    @Inject(method = "spawn", at = @At("HEAD"), cancellable = true, remap = false)
    private void ralrovio$limitEmitterAdmission(CallbackInfo ci) {
        ParticleStorm emitter = (ParticleStorm) (Object) this;
        // Stopped is set before cancelling so the refused storm is marked finished instead of
        // lingering unspawned.
        if (!CobblemonParticleBudget.admitEmitter(emitter)) {
            emitter.setStopped(true);
            ci.cancel();
        }
    }

    @Inject(method = "spawnParticle", at = @At("HEAD"), cancellable = true, remap = false)
    private void ralrovio$limitParticleAdmission(CallbackInfo ci) {
        // Checked for every particle, so an admitted storm can still be throttled once the budget
        // fills.
        if (!CobblemonParticleBudget.allowParticle((ParticleStorm) (Object) this)) {
            ci.cancel();
        }
    }
}
