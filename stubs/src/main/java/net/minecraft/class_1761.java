// Stand-in for Minecraft: net.minecraft.class_1761.
package net.minecraft;

public class class_1761 {
}
