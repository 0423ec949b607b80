// Stand-in for Minecraft: net.minecraft.class_898.
package net.minecraft;

/** EntityRenderDispatcher */
public class class_898 {
	private org.joml.Quaternionf rotation = new org.joml.Quaternionf();

	/** getRotation: the camera's rotation */
	public org.joml.Quaternionf method_24197() { return rotation; }
}
