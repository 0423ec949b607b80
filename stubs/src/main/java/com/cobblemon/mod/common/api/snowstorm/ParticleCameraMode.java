// Stand-in for Cobblemon: com.cobblemon.mod.common.api.snowstorm.ParticleCameraMode.
package com.cobblemon.mod.common.api.snowstorm;

import com.cobblemon.mod.common.client.render.MatrixWrapper;

import net.minecraft.class_243;

import org.joml.Quaternionf;

public interface ParticleCameraMode {
	ParticleCameraModeType getType();

	Quaternionf getRotation(MatrixWrapper matrixWrapper, float prevAngle, float angle, float deltaTicks, class_243 particlePosition, class_243 cameraPosition, Quaternionf cameraAngle, float cameraYaw, float cameraPitch, class_243 viewDirection);
}
