// Stand-in for Minecraft: net.minecraft.class_8567.
package net.minecraft;

public class class_8567 {
	public static class class_8568 {
	}
}
