/*
 * Offers every mouse click on a class_465 screen to RalrovioArmorVisibilityScreen.handleMouseClick
 * before the screen processes it.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.armor.RalrovioArmorVisibilityScreen;

import net.minecraft.class_437;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_465.class)
public abstract class HandledScreenArmorVisibilityClickMixin {
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void ralrovio$toggleArmorVisibility(
        double mouseX,
        double mouseY,
        int button,
        CallbackInfoReturnable<Boolean> cir
    ) {
        if (RalrovioArmorVisibilityScreen.handleMouseClick(
            (class_437) (Object) this,
            mouseX,
            mouseY,
            button
        )) {
            // A true result marks the click as handled and skips the screen's own mouseClicked. On
            // false, the original method runs as usual.
            cir.setReturnValue(true);
        }
    }
}
