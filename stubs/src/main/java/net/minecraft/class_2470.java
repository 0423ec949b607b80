// Stand-in for Minecraft: net.minecraft.class_2470.
package net.minecraft;

public enum class_2470 {
	;
}
