/*
 * Throttles a battle HUD update method in another mod by injecting at its start and cancelling it
 * when it already ran recently for the same battle. Static fields shared across calls hold the
 * last battle id and the tick of the last allowed run.
 */
package fr.ralrovio.mod.mixins.client.external;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;

import java.util.UUID;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.github.yajatkaul.mega_showdown.client.battle.hud.BattleHUD", remap = false)
public abstract class MegaShowdownBattleHudMixin {
    private static final int REFRESH_INTERVAL_TICKS = 4;
    private static UUID ralrovio$lastBattleId;
    private static int ralrovio$lastRefreshTick = Integer.MIN_VALUE;

    // Lets the HUD rebuild at most once every REFRESH_INTERVAL_TICKS per battle; a new battle always refreshes.
    @Inject(method = "tickLocalBattleInfo", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void ralrovio$throttleRedundantHudRebuild(CallbackInfo ci) {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        class_310 client = class_310.method_1551();
        // Without a battle or field_1724, the method runs unthrottled and the state resets, so the
        // next battle counts as new.
        if (battle == null || client.field_1724 == null) {
            ralrovio$lastBattleId = null;
            ralrovio$lastRefreshTick = Integer.MIN_VALUE;
            return;
        }

        int currentTick = client.field_1724.field_6012;
        UUID battleId = battle.getBattleId();
        // The first tick of a new battle runs and starts the interval from this tick.
        if (!battleId.equals(ralrovio$lastBattleId)) {
            ralrovio$lastBattleId = battleId;
            ralrovio$lastRefreshTick = currentTick;
            return;
        }

        // Example: last run at tick 100, so tick 103 gives 3, below 4, and is skipped; tick 104
        // gives 4 and runs.
        if (currentTick - ralrovio$lastRefreshTick < REFRESH_INTERVAL_TICKS) {
            ci.cancel();
            return;
        }

        ralrovio$lastRefreshTick = currentTick;
    }
}
