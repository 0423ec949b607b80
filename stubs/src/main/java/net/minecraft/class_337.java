// Stand-in for Minecraft: net.minecraft.class_337.
package net.minecraft;

public class class_337 {
}
