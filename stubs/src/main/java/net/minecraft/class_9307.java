// Stand-in for Minecraft: net.minecraft.class_9307.
package net.minecraft;

public class class_9307 {
	public static class class_3750 {
	}
}
