/*
 * Wraps Jade's last-known-username lookup inside the cobblemonintegrations trainer tooltip. A
 * non-null name from Jade is returned as is. Otherwise the client's current player list is
 * searched by UUID, and "???" is shown when that lookup also finds nothing.
 */
package fr.ralrovio.mod.mixins.client.external;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/** Falls back to the client's player list when Jade knows no username for a trainer. */
@Pseudo
@Mixin(targets = "com.arcaryx.cobblemonintegrations.jade.PokemonTooltip$TRAINER", remap = false)
public abstract class CobblemonIntegrationsTrainerTooltipMixin {
    private static final String UNKNOWN_TRAINER = "???";

    @WrapOperation(
        method = "computeTooltipResult",
        at = @At(value = "INVOKE", target = "Lsnownee/jade/util/CommonProxy;getLastKnownUsername(Ljava/util/UUID;)Ljava/lang/String;"),
        remap = false,
        require = 0
    )
    private String ralrovio$fallbackTrainerName(UUID trainerUuid, Operation<String> original) {
        String trainerName = original.call(trainerUuid);
        if (trainerName != null) {
            return trainerName;
        }

        // Both the connection and the UUID are checked for null before the lookup, and either
        // being null falls through to UNKNOWN_TRAINER.
        class_634 connection = class_310.method_1551().method_1562();
        class_640 playerInfo = connection != null && trainerUuid != null ? connection.method_2871(trainerUuid) : null;
        // A player present in the list resolves to the name from method_2966, and an absent one
        // gives the placeholder, so this method never returns null.
        return playerInfo == null ? UNKNOWN_TRAINER : playerInfo.method_2966().getName();
    }
}
