// Stand-in for Minecraft: net.minecraft.class_1959.
package net.minecraft;

public class class_1959 {
}
