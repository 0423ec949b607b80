// Stand-in for Minecraft: net.minecraft.class_8000.
package net.minecraft;

public interface class_8000 {
}
