// Stand-in for Minecraft: net.minecraft.class_4071 (Overlay).
package net.minecraft;

public abstract class class_4071 implements class_4068 {
}
