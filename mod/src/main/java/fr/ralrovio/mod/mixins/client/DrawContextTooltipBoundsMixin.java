/*
 * Hooks tooltip drawing in class_332 so that, before any tooltip is drawn, its text renderer,
 * components, anchor position and positioner go to PokemonTooltipBoundsTracker.capture.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.gui.PokemonTooltipBoundsTracker;

import java.util.List;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;
import net.minecraft.class_8000;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_332.class)
public abstract class DrawContextTooltipBoundsMixin {
    /**
     * Every tooltip goes through the private drawTooltip; its bounds are captured for the Pokémon
     * preview, which reads them back through PokemonTooltipBoundsTracker.getRecent.
     */
    @Inject(
        method = "drawTooltip(Lnet/minecraft/class_327;Ljava/util/List;IILnet/minecraft/class_8000;)V",
        at = @At("HEAD")
    )
    private void ralrovio$captureTooltipBounds(
        class_327 textRenderer,
        List<class_5684> components,
        int x,
        int y,
        class_8000 positioner,
        CallbackInfo ci
    ) {
        // The mixin is merged into class_332, so at runtime this is the draw context itself, and
        // casting through Object lets the compiler accept that.
        PokemonTooltipBoundsTracker.capture((class_332) (Object) this, textRenderer, components, x, y, positioner);
    }
}
