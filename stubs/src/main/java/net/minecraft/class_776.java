// Stand-in for Minecraft: net.minecraft.class_776.
package net.minecraft;

public class class_776 {
}
