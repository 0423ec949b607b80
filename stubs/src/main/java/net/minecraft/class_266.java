// Stand-in for Minecraft: net.minecraft.class_266.
package net.minecraft;

public class class_266 {
}
