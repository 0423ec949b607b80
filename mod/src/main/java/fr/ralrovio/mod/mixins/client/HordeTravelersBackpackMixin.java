/*
 * Hooks two boolean methods of the optional Travelers Backpack BackpackAbilities class. While
 * HordeClient.stillsBackpacks() holds, the ability tick returns false without running and a true
 * backpack check is turned into false. Both hooks act only when the player's world answers true to
 * method_8608(), so calls where it is false pass untouched. Descriptors are written out with the
 * class_ names because remapping is turned off for these targets.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.horde.HordeClient;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stills Travelers Backpack abilities on the client while the Horde client asks
 * for it.
 *
 * Both hooks live in Travelers Backpack, an optional mod: pseudo targets,
 * resolved at run time, and require=0 so a missing target is not an error.
 */
@Pseudo
@Mixin(targets = "com.tiviacz.travelersbackpack.common.BackpackAbilities", remap = false)
public abstract class HordeTravelersBackpackMixin {

    /**
     * Skips the backpack ability tick on the client.
     */
    @Inject(method = "abilityTick(Lnet/minecraft/class_1799;Lnet/minecraft/class_1657;)Z",
            at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private void ralrovio$stillDuringGame(class_1799 backpack, class_1657 player,
                                            CallbackInfoReturnable<Boolean> cir) {
        // A null player returns early instead of being dereferenced. Setting the value at HEAD
        // cancels the call, so the real tick body never runs.
        if (player == null || !player.method_37908().method_8608()) return;
        if (HordeClient.stillsBackpacks()) cir.setReturnValue(false);
    }

    /**
     * Reports no matching backpack on the client.
     */
    @Inject(method = "checkBackpack(Lnet/minecraft/class_1657;Lnet/minecraft/class_1792;)Z",
            at = @At("RETURN"), cancellable = true, require = 0, remap = false)
    private void ralrovio$noneDuringGame(class_1657 player, class_1792 item,
                                           CallbackInfoReturnable<Boolean> cir) {
        // A result that is already false needs no change, so only true results go on to the player
        // and flag checks. Being cancellable at RETURN lets setReturnValue replace the value about
        // to be returned.
        if (!cir.getReturnValueZ() || player == null || !player.method_37908().method_8608()) return;
        if (HordeClient.stillsBackpacks()) cir.setReturnValue(false);
    }
}
