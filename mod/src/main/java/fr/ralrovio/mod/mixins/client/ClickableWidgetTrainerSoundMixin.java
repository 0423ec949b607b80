/*
 * Takes over class_339.playDownSound when the current screen, read from
 * class_310.method_1551().field_1755, implements TrainerSoundScreen. In that case
 * TrainerGuiSounds.playWidget receives this widget and the screen's trainerSoundGroup, and the
 * default sound is cancelled.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerSoundScreen;

import net.minecraft.class_1144;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_339.class)
public abstract class ClickableWidgetTrainerSoundMixin {

    @Inject(method = "playDownSound", at = @At("HEAD"), cancellable = true)
    private void ralrovio$playTrainerGuiSound(class_1144 soundManager, CallbackInfo ci) {
        class_437 currentScreen = class_310.method_1551().field_1755;
        if (!(currentScreen instanceof TrainerSoundScreen trainerScreen)) {
            // Any other screen, or no screen at all, leaves the default sound untouched.
            return;
        }
        TrainerGuiSounds.playWidget((class_339) (Object) this, trainerScreen.trainerSoundGroup());
        ci.cancel();
    }
}
