// Stand-in for Minecraft: net.minecraft.class_1735.
package net.minecraft;

public class class_1735 {
}
