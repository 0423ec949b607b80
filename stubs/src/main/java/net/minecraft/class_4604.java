// Stand-in for Minecraft: net.minecraft.class_4604.
package net.minecraft;

public class class_4604 {
}
