// Stand-in for Minecraft: net.minecraft.class_5253.
package net.minecraft;

public class class_5253 {
	public static class class_5254 {
	}
	public static class class_8045 {
	}
}
