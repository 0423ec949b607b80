// Stand-in for Minecraft: net.minecraft.class_1794.
package net.minecraft;

public class class_1794 extends class_1743 {
}
