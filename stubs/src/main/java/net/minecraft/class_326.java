// Stand-in for Minecraft: net.minecraft.class_326 (ItemColorProvider).
package net.minecraft;

@FunctionalInterface
public interface class_326 {
	/** getColor(stack, tintIndex): ARGB */
	int getColor(class_1799 stack, int tintIndex);
}
