// Stand-in for Minecraft: net.minecraft.class_2602.
package net.minecraft;

public class class_2602 {
}
