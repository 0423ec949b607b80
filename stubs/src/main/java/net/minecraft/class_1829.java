// Stand-in for Minecraft: net.minecraft.class_1829.
package net.minecraft;

public class class_1829 extends class_1831 {
}
