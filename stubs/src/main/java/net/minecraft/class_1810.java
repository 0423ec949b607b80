// Stand-in for Minecraft: net.minecraft.class_1810.
package net.minecraft;

public class class_1810 {
}
