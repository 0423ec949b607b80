// Stand-in for Minecraft: net.minecraft.class_2388.
package net.minecraft;

public class class_2388 {
}
