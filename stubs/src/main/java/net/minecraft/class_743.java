// Stand-in for Minecraft: net.minecraft.class_743.
package net.minecraft;

public class class_743 {
}
