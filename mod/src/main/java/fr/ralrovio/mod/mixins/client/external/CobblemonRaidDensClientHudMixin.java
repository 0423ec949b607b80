/*
 * Runs CobblemonRaidDensClientCompat.clearRaidUi with the class_310 instance from method_1551 at
 * the end of a lambda inside the external ClientHud class. @Pseudo and require = 0 let this load
 * and apply nothing when that class or method is not found.
 */
package fr.ralrovio.mod.mixins.client.external;

import fr.ralrovio.mod.client.compat.CobblemonRaidDensClientCompat;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.necro.raid.dens.common.client.ClientHud", remap = false)
public abstract class CobblemonRaidDensClientHudMixin {

    // Targets the compiled lambda registered in ClientHud.init; optional if the mod is absent.
    @Inject(method = "lambda$init$0", at = @At("TAIL"), remap = false, require = 0)
    private static void ralrovio$clearRaidUiAfterQuit(CallbackInfo ci) {
        // At TAIL, the lambda's own body has already finished before the raid UI is cleared.
        CobblemonRaidDensClientCompat.clearRaidUi(class_310.method_1551());
    }
}
