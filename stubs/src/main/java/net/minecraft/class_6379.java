// Stand-in for Minecraft: net.minecraft.class_6379 (Selectable).
package net.minecraft;

public interface class_6379 {
}
