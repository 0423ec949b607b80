// Stand-in for Minecraft: net.minecraft.class_9011.
package net.minecraft;

public class class_9011 {
}
