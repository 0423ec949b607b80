// Stand-in for Minecraft: net.minecraft.class_1291 (StatusEffect).
package net.minecraft;

public class class_1291 {
}
