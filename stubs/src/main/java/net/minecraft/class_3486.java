// Stand-in for Minecraft: net.minecraft.class_3486.
package net.minecraft;

public class class_3486 {
}
