/*
 * At the head of every class_702.tick, calls CobblemonParticleBudget.beginTick with the shadowed
 * field_3834. The budget therefore starts once per tick, before the rest of that tick's body runs.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.particle.CobblemonParticleBudget;

import net.minecraft.class_638;
import net.minecraft.class_702;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_702.class)
public abstract class ParticleManagerBudgetMixin {
    @Shadow
    protected class_638 field_3834;

    @Inject(method = "tick", at = @At("HEAD"))
    private void ralrovio$beginCobblemonParticleBudget(CallbackInfo ci) {
        CobblemonParticleBudget.beginTick(field_3834);
    }
}
