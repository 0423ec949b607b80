/*
 * At the end of the camera update, asks RaidFxClient.cameraFrame for a frame for this camera. When
 * one is returned, the shadowed setters overwrite the rotation and position that vanilla computed,
 * and field_18719 is cleared. A null frame leaves the vanilla pose untouched.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.raid.RaidCinematicCamera;
import fr.ralrovio.mod.client.raid.RaidFxClient;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Overrides the camera pose with the raid cinematic frame, after vanilla has
 * positioned the camera.
 */
@Mixin(class_4184.class)
public abstract class RaidCameraMixin {

    @Shadow private boolean field_18719; // thirdPerson

    @Shadow protected abstract void method_19327(double x, double y, double z);

    @Shadow protected abstract void method_19325(float yaw, float pitch);

    @Inject(method = "update", at = @At("TAIL"))
    private void ralrovio$raidCinematic(class_1922 area, class_1297 focusedEntity, boolean thirdPerson,
                                          boolean inverseView, float tickDelta, CallbackInfo ci) {
        RaidCinematicCamera.Frame frame = RaidFxClient.cameraFrame((class_4184) (Object) this);
        if (frame == null) return;
        // The frame's yaw and pitch go to the shadowed method_19325 and its x, y and z to
        // method_19327. This replaces the values vanilla set earlier in the same update.
        method_19325(frame.yaw(), frame.pitch());
        method_19327(frame.x(), frame.y(), frame.z());
        field_18719 = false; // first person, whatever the player's 'F5' view said
    }
}
