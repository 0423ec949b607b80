// Stand-in for Minecraft: net.minecraft.class_2675.
package net.minecraft;

public class class_2675 {
}
