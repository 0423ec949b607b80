// Stand-in for Minecraft: net.minecraft.class_247.
package net.minecraft;

public class class_247 {
}
