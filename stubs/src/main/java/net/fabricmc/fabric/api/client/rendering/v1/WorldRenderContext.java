// Stand-in for Fabric API: net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_9779;

/** What a world render event hands its listeners. */
public interface WorldRenderContext {
	class_4184 camera();

	class_4587 matrixStack();

	class_4597 consumers();

	class_9779 tickCounter();
	net.minecraft.class_4604 frustum();
	org.joml.Matrix4f positionMatrix();
	org.joml.Matrix4f projectionMatrix();
}
