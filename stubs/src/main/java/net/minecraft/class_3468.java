// Stand-in for Minecraft: net.minecraft.class_3468.
package net.minecraft;

public class class_3468 {
}
