// Stand-in for Minecraft: net.minecraft.class_3922.
package net.minecraft;

public class class_3922 {
}
