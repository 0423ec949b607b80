// Stand-in for Minecraft: net.minecraft.class_1856.
package net.minecraft;

public class class_1856 {
}
