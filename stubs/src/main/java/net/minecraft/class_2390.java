// Stand-in for Minecraft: net.minecraft.class_2390.
package net.minecraft;

public class class_2390 {
}
