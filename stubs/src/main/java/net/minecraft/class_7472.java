// Stand-in for Minecraft: net.minecraft.class_7472.
package net.minecraft;

public class class_7472 {
}
