// Stand-in for Minecraft: net.minecraft.class_7591.
package net.minecraft;

public class class_7591 {
}
