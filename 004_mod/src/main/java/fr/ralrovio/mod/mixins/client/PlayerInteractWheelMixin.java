/*
 * Adds a profile entry to the player interact wheel that Cobblemon builds. The static handler runs
 * when createPlayerInteractGui returns and takes the finished wheel and the options packet it was
 * built from. It builds one option whose action sends a TrainerPublicProfileRequestPayload for the
 * packet's target and then closes the wheel. The option is then stored under Orientation.EAST.
 */
package fr.ralrovio.mod.mixins.client;

import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelGUI;
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelGuiFactoryKt;
import com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelOption;
import com.cobblemon.mod.common.client.gui.interact.wheel.Orientation;
import com.cobblemon.mod.common.net.messages.client.PlayerInteractOptionsPacket;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.client.TrainerPublicProfileRequestPayload;

import kotlin.Unit;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Targets the Kotlin file class that holds top-level functions, so the injected handler must be
 * static, and names are not remapped.
 */
@Mixin(value = InteractWheelGuiFactoryKt.class, remap = false)
public abstract class PlayerInteractWheelMixin {
    /**
     * Built once when the class loads and shared by every wheel this mixin extends.
     */
    private static final class_2960 RALROVIO_PROFILE_ICON = RalrovioCommon.getIdentifier(
            "textures/gui/trainer/global/side_icons/profile.png"
    );

    // Runs after the player interact wheel has been built. The profile option
    // is attached to the EAST quadrant by writing directly into the GUI's
    // options map through the InteractWheelGuiAccessor mixin.
    @Inject(method = "createPlayerInteractGui", at = @At("RETURN"), remap = false)
    private static void ralrovio$addPublicProfileOption(
            PlayerInteractOptionsPacket optionsPacket,
            CallbackInfoReturnable<InteractWheelGUI> cir
    ) {
        InteractWheelGUI gui = (InteractWheelGUI) cir.getReturnValue();
        // Without a GUI there is no map to add to, and without a target id the request would name
        // no one, so the wheel is left as Cobblemon built it.
        if (gui == null || optionsPacket == null || optionsPacket.getTargetId() == null) {
            return;
        }

        // The last lambda is the action. It captures optionsPacket rather than the id, so the
        // target id is read again each time the action runs.
        InteractWheelOption option = new InteractWheelOption(
                RALROVIO_PROFILE_ICON,
                null,
                true,
                "ralrovio.ui.interact.view_profile",
                () -> null,
                () -> {
                    ClientPlayNetworking.send(
                            new TrainerPublicProfileRequestPayload(optionsPacket.getTargetId())
                    );
                    // Close the current screen (the wheel itself).
                    class_310.method_1551().method_1507(null);
                    // The lambda implements a Kotlin function that returns Unit, so it must return
                    // Unit.INSTANCE rather than null.
                    return Unit.INSTANCE;
                }
        );

        ((InteractWheelGuiAccessor) gui).ralrovio$getOptions()
                .put(Orientation.EAST, option);
    }
}
