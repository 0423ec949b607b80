// Stand-in for Minecraft: net.minecraft.class_1294.
package net.minecraft;

public class class_1294 {
}
