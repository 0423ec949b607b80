// Stand-in for Minecraft: net.minecraft.class_3222.
package net.minecraft;

public class class_3222 extends class_1657 {
}
