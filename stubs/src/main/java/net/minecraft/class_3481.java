// Stand-in for Minecraft: net.minecraft.class_3481.
package net.minecraft;

public class class_3481 {
}
