// Stand-in for Minecraft: net.minecraft.class_1531.
package net.minecraft;

public class class_1531 extends class_1309 {
}
