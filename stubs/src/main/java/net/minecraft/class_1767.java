// Stand-in for Minecraft: net.minecraft.class_1767.
package net.minecraft;

public enum class_1767 {
	;
}
