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

/**
 * Plays the trainer GUI open and close sounds for Ralrovio trainer screens.
 *
 * Open/close playback is limited to {@link TrainerSoundScreen}
 * implementations so unrelated Minecraft menus never receive Ralrovio jingles.
 */
@Mixin(class_437.class)
public abstract class ScreenTrainerSoundMixin {
    /**
     * Per-screen flag pairing each open sound with at most one close sound, since init runs again
     * on resize.
     */
    @Unique
    private boolean ralrovio$trainerOpenSoundPlayed;

    @Inject(method = "init(Lnet/minecraft/client/MinecraftClient;II)V", at = @At("TAIL"))
    private void ralrovio$playTrainerGuiOpenSound(class_310 client, int width, int height, CallbackInfo ci) {
        // Checked before the type test, so a resize re-init never replays the open sound.
        if (ralrovio$trainerOpenSoundPlayed) return;
        //noinspection ConstantConditions,PatternVariableCanBeUsed
        if (!((Object) this instanceof TrainerSoundScreen)) return;
        ralrovio$trainerOpenSoundPlayed = true;
        TrainerGuiSounds.play("gui.open");
    }

    @Inject(method = "removed", at = @At("HEAD"))
    private void ralrovio$playTrainerGuiCloseSound(CallbackInfo ci) {
        // A screen removed without having played the open sound stays silent on close.
        if (!ralrovio$trainerOpenSoundPlayed) return;
        //noinspection ConstantConditions,PatternVariableCanBeUsed
        if (!((Object) this instanceof TrainerSoundScreen)) return;
        ralrovio$trainerOpenSoundPlayed = false;
        TrainerGuiSounds.play("gui.close");
    }
}
