// Stand-in for Minecraft: net.minecraft.class_1293.
package net.minecraft;

public class class_1293 {
}
