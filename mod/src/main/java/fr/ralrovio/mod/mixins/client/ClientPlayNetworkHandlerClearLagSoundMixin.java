/*
 * Cancels the vanilla handling of incoming sound packets when ClearLagFilter.muteServerSound
 * returns true for the sound's method_14833() value and the packet's method_11888() value. Both
 * hooks return early unless client.method_18854() holds. The entity-sound hook also filters only
 * packets whose entity id equals the local player's method_5628(), so sounds tied to other
 * entities always play.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.settings.ClearLagFilter;

import net.minecraft.class_2765;
import net.minecraft.class_2767;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drops server-sent sounds that the local ClearLag filter mutes; entity sounds
 * are only checked when they come from the local player.
 */
@Mixin(class_634.class)
public abstract class ClientPlayNetworkHandlerClearLagSoundMixin {

    @Inject(method = "onPlaySound", at = @At("HEAD"), cancellable = true)
    private void ralrovio$muteClearLagSound(class_2767 packet, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (!client.method_18854()) return;
        // The registry entry from method_11894() is unwrapped with comp_349() and cast to
        // class_3414. Cancelling at HEAD skips the whole vanilla handler, so a muted sound is
        // never played.
        if (ClearLagFilter.muteServerSound(packet.method_11894().comp_349().method_14833(), packet.method_11888())) {
            ci.cancel();
        }
    }

    @Inject(method = "onPlaySoundFromEntity", at = @At("HEAD"), cancellable = true)
    private void ralrovio$muteClearLagEntitySound(class_2765 packet, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (!client.method_18854()) return;
        // A null field_1724 returns before the id comparison, so nothing is muted by this hook
        // until it is set.
        if (client.field_1724 == null || packet.method_11883() != client.field_1724.method_5628()) return;
        if (ClearLagFilter.muteServerSound(packet.method_11882().comp_349().method_14833(), packet.method_11881())) {
            ci.cancel();
        }
    }
}
