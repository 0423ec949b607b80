// Stand-in for Minecraft: net.minecraft.class_1772.
package net.minecraft;

public class class_1772 {
}
