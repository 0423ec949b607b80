// Stand-in for Minecraft: net.minecraft.class_1831.
package net.minecraft;

public class class_1831 extends class_1792 {
}
