// Stand-in for Minecraft: net.minecraft.class_2902.
package net.minecraft;

public class class_2902 {
	public enum class_2903 {
		;
	}
}
