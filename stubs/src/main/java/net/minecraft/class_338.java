// Stand-in for Minecraft: net.minecraft.class_338.
package net.minecraft;

public class class_338 {
}
