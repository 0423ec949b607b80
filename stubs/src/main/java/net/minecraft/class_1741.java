// Stand-in for Minecraft: net.minecraft.class_1741.
package net.minecraft;

public class class_1741 {
	public static class class_9196 {
	}
}
