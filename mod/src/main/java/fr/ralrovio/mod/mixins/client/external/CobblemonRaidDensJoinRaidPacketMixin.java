/*
 * Clears the raid UI through CobblemonRaidDensClientCompat at the end of an external
 * JoinRaidPacket's handleClient, but only when the packet's isJoining flag is false, so join
 * packets leave the UI alone. The target is named by string, and @Pseudo with require = 0 makes a
 * missing class or method harmless.
 */
package fr.ralrovio.mod.mixins.client.external;

import fr.ralrovio.mod.client.compat.CobblemonRaidDensClientCompat;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.necro.raid.dens.common.network.packets.JoinRaidPacket", remap = false)
public abstract class CobblemonRaidDensJoinRaidPacketMixin {

    /**
     * Must match the target field's name and type exactly so the handler can read the packet's
     * flag.
     */
    @Shadow(remap = false)
    @Final
    private boolean isJoining;

    @Inject(method = "handleClient", at = @At("TAIL"), remap = false, require = 0)
    private void ralrovio$clearRaidUiAfterLeaving(CallbackInfo ci) {
        if (!this.isJoining) {
            CobblemonRaidDensClientCompat.clearRaidUi(class_310.method_1551());
        }
    }
}
