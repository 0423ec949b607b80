// Stand-in for Minecraft: net.minecraft.class_1163.
package net.minecraft;

public class class_1163 {
}
