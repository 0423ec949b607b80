/*
 * Adds an option to the Cobblemon player interaction wheel once createPlayerInteractGui has built
 * the GUI. The option is put into the GUI's options map at Orientation.EAST through
 * InteractWheelGuiAccessor, so any option already in that slot is replaced. Choosing it sends a
 * TrainerPublicProfileRequestPayload carrying the packet's target id and then clears the current
 * screen.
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
 * Adds a "View Profile" option to the east slot of the player interaction
 * wheel; choosing it requests the target's public profile and closes the screen.
 */
@Mixin(value = InteractWheelGuiFactoryKt.class, remap = false)
public abstract class PlayerInteractWheelMixin {

    /**
     * The icon identifier is resolved once through RalrovioCommon.getIdentifier and shared by
     * every wheel built.
     */
    private static final class_2960 RALROVIO_PROFILE_ICON =
            RalrovioCommon.getIdentifier("textures/gui/trainer/global/side_icons/profile_icon.png");

    @Inject(method = "createPlayerInteractGui", at = @At("RETURN"), remap = false)
    private static void ralrovio$addPublicProfileOption(PlayerInteractOptionsPacket optionsPacket,
                                                          CallbackInfoReturnable<InteractWheelGUI> cir) {
        InteractWheelGUI gui = cir.getReturnValue();
        // If the GUI, the packet or the target id is missing, there is nothing to attach or
        // request, and the wheel is returned as built.
        if (gui == null || optionsPacket == null) return;
        if (optionsPacket.getTargetId() == null) return;

        // The second argument is null and the flag is true. The first supplier always yields null.
        // The second runs when the option is chosen and returns Unit.INSTANCE, as the Kotlin
        // function type requires.
        InteractWheelOption profileOption = new InteractWheelOption(
                RALROVIO_PROFILE_ICON,
                null,
                true,
                "ralrovio.ui.interact.view_profile",
                () -> null,
                () -> {
                    ClientPlayNetworking.send(
                            new TrainerPublicProfileRequestPayload(optionsPacket.getTargetId()));
                    // method_1507(null) is the call that closes the screen once the request has
                    // been sent.
                    class_310.method_1551().method_1507(null);
                    return Unit.INSTANCE;
                });
        ((InteractWheelGuiAccessor) gui).ralrovio$getOptions().put(Orientation.EAST, profileOption);
    }
}
