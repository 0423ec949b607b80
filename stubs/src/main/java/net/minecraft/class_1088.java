// Stand-in for Minecraft: net.minecraft.class_1088.
package net.minecraft;

public class class_1088 {
}
