// Stand-in for Minecraft: net.minecraft.class_7919.
package net.minecraft;

public class class_7919 {
}
