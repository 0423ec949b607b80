// Stand-in for Minecraft: net.minecraft.class_279.
package net.minecraft;

public class class_279 {
}
