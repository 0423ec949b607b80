// Stand-in for Minecraft: net.minecraft.class_702.
package net.minecraft;

public class class_702 {
}
