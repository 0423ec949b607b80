// Stand-in for Minecraft: net.minecraft.class_1834.
package net.minecraft;

public enum class_1834 {
	;
}
