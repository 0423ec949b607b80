// Stand-in for Minecraft: net.minecraft.class_8646.
package net.minecraft;

public class class_8646 {
}
