// Stand-in for Minecraft: net.minecraft.class_1839.
package net.minecraft;

public enum class_1839 {
	;
}
