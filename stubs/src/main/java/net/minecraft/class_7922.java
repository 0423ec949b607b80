// Stand-in for Minecraft: net.minecraft.class_7922 (DefaultedRegistry).
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
	/** getDefaultId */
	class_2960 method_10137();
}
