// Stand-in for Minecraft: net.minecraft.class_758.
package net.minecraft;

public class class_758 {
	public enum class_4596 {
		;
	}
}
