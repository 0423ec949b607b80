// Stand-in for Minecraft: net.minecraft.class_1743.
package net.minecraft;

public class class_1743 extends class_1831 {
}
