/*
 * Tells TrainerGuiSounds about every screen change on the client, passing the screen being
 * replaced and the one replacing it.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MinecraftClientMenuSoundMixin {
    @Shadow public class_437 field_1755;

    /**
     * Runs at HEAD so field_1755 still holds the outgoing screen; after the body runs it would
     * already point to the new one.
     */
    @Inject(method = "setScreen", at = @At("HEAD"))
    private void ralrovio$trackMenuTransition(class_437 next, CallbackInfo ci) {
        TrainerGuiSounds.screenChanging(field_1755, next);
    }
}
