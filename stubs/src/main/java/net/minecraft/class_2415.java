// Stand-in for Minecraft: net.minecraft.class_2415.
package net.minecraft;

public enum class_2415 {
	;
}
