// Stand-in for Minecraft: net.minecraft.class_303.
package net.minecraft;

public class class_303 {
	public static class class_7590 {
	}
}
