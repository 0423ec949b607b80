/*
 * Plays an opening sound when a TrainerSoundScreen finishes init and a closing sound when it is
 * removed. A per-screen flag pairs the two, so each close sound follows exactly one open sound on
 * the same instance.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerSoundScreen;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_437.class)
public abstract class ScreenTrainerSoundMixin {
    /**
     * Stops a repeated init on the same screen from replaying the open sound; it is cleared on
     * removal so a reopened instance plays it again.
     */
    @Unique private boolean ralrovio$trainerOpenSoundPlayed;

    @Inject(method = "init(Lnet/minecraft/client/MinecraftClient;II)V", at = @At("TAIL"))
    private void ralrovio$playTrainerGuiOpenSound(class_310 client, int width, int height, CallbackInfo ci) {
        // The instanceof check runs on the runtime screen, so only screens implementing
        // TrainerSoundScreen get these sounds.
        if (!ralrovio$trainerOpenSoundPlayed && this instanceof TrainerSoundScreen) {
            ralrovio$trainerOpenSoundPlayed = true;
            TrainerGuiSounds.playOpening("gui.open", (class_437) (Object) this);
        }
    }

    @Inject(method = "removed", at = @At("HEAD"))
    private void ralrovio$playTrainerGuiCloseSound(CallbackInfo ci) {
        // The close sound plays only if an open sound was played for this instance, so a screen
        // removed before any init stays silent.
        if (ralrovio$trainerOpenSoundPlayed && this instanceof TrainerSoundScreen) {
            ralrovio$trainerOpenSoundPlayed = false;
            TrainerGuiSounds.playClosing("gui.close", (class_437) (Object) this);
        }
    }
}
