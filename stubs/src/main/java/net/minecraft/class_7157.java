// Stand-in for Minecraft: net.minecraft.class_7157 (CommandRegistryAccess).
package net.minecraft;

public interface class_7157 {
}
