// Stand-in for Minecraft: net.minecraft.class_2398.
package net.minecraft;

public class class_2398 {
}
