// Stand-in for Minecraft: net.minecraft.class_5602.
package net.minecraft;

public class class_5602 {
}
