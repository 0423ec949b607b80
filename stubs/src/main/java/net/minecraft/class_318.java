// Stand-in for Minecraft: net.minecraft.class_318.
package net.minecraft;

public class class_318 {
}
