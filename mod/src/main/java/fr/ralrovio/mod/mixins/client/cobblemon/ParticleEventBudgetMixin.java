/*
 * Cuts short ParticleEvent.run before it does any work when the event would only spawn a particle
 * effect and the budget refuses another child emitter for the given storm. Events that carry a
 * sound or an expression always run unchanged.
 */
package fr.ralrovio.mod.mixins.client.cobblemon;

import com.cobblemon.mod.common.api.snowstorm.ParticleEvent;
import com.cobblemon.mod.common.client.particle.ParticleStorm;
import com.cobblemon.mod.common.client.render.SnowstormParticle;

import fr.ralrovio.mod.client.particle.CobblemonParticleBudget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips particle-only events (no sound, no expression) when the particle
 * budget refuses another child emitter for the storm, avoiding the cost of
 * constructing it.
 */
@Mixin(value = ParticleEvent.class, remap = false)
public abstract class ParticleEventBudgetMixin {

    @Inject(
            method = "run",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void ralrovio$skipChildEmitterConstructionWhenSaturated(
            com.cobblemon.mod.common.client.particle.ParticleStorm storm,
            SnowstormParticle particle,
            CallbackInfo ci
    ) {
        ParticleEvent event = (ParticleEvent) (Object) this;
        // The && chain checks the budget last, so allowChildEmitter is only consulted for pure
        // particle events.
        if (event.getParticleEffect() != null && event.getSoundEffect() == null
                && event.getExpression() == null && !CobblemonParticleBudget.allowChildEmitter(storm)) {
            // Cancelling at HEAD skips the whole run body.
            ci.cancel();
        }
    }
}
