// Stand-in for Minecraft: net.minecraft.class_2582.
package net.minecraft;

public class class_2582 {
}
