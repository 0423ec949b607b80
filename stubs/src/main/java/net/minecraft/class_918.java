// Stand-in for Minecraft: net.minecraft.class_918.
package net.minecraft;

public class class_918 {
}
