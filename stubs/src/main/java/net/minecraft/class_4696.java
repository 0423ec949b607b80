// Stand-in for Minecraft: net.minecraft.class_4696.
package net.minecraft;

public class class_4696 {
}
