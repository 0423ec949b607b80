// Stand-in for Minecraft: net.minecraft.class_3218.
package net.minecraft;

public class class_3218 extends class_1937 {
}
