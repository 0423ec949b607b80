// Stand-in for Minecraft: net.minecraft.class_898.
package net.minecraft;

public class class_898 {
}
