// Stand-in for Minecraft: net.minecraft.class_2394 (ParticleEffect).
package net.minecraft;

public interface class_2394 {
	/** getType */
	class_2396<?> method_10295();
}
