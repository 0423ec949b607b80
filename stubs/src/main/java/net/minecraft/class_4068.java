// Stand-in for Minecraft: net.minecraft.class_4068.
package net.minecraft;

@FunctionalInterface
public interface class_4068 {
	/** render */
	void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
