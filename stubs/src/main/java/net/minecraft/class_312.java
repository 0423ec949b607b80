// Stand-in for Minecraft: net.minecraft.class_312.
package net.minecraft;

public class class_312 {
}
