// Stand-in for Minecraft: net.minecraft.class_181.
package net.minecraft;

public class class_181 {
}
