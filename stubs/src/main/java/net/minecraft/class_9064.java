// Stand-in for Minecraft: net.minecraft.class_9064.
package net.minecraft;

public class class_9064 {
}
