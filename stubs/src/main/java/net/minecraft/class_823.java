// Stand-in for Minecraft: net.minecraft.class_823.
package net.minecraft;

public class class_823 {
}
