/*
 * Mixes into class_408 so the button objects held by CobblemonRaidDensClientCompat are drawn over
 * it and get first chance at mouse clicks. Drawing happens at the tail of render, after the
 * screen's own drawing. Clicks are checked at the head of mouseClicked, before the screen handles
 * them.
 */
package fr.ralrovio.mod.mixins.client.external;

import fr.ralrovio.mod.client.compat.CobblemonRaidDensClientCompat;

import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_408.class)
public class CobblemonRaidDensChatScreenMixin {

    @Inject(method = "render", at = @At("TAIL"))
    private void ralrovio$renderRaidButtons(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        for (Object button : CobblemonRaidDensClientCompat.getButtons()) {
            // getButtons yields plain Objects, so entries that are not class_4068 are skipped
            // without error.
            if (button instanceof class_4068 drawable) {
                drawable.method_25394(context, mouseX, mouseY, delta);
            }
        }
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void ralrovio$clickRaidButton(double mouseX, double mouseY, int mouseButton, CallbackInfoReturnable<Boolean> cir) {
        for (Object button : CobblemonRaidDensClientCompat.getButtons()) {
            if (button instanceof class_364 element && element.method_25402(mouseX, mouseY, mouseButton)) {
                // A return value set at HEAD cancels the original mouseClicked, so the screen
                // never sees a click a button took, and later buttons are not tried.
                cir.setReturnValue(true);
                return;
            }
        }
    }
}
