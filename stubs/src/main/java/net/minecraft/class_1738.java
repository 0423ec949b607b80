// Stand-in for Minecraft: net.minecraft.class_1738.
package net.minecraft;

public class class_1738 extends class_1792 {
	public enum class_8051 {
		;
	}
}
