// Stand-in for Minecraft: net.minecraft.class_9424.
package net.minecraft;

public class class_9424 {
	public static class class_9425 {
	}
}
