// Stand-in for Minecraft: net.minecraft.class_2596.
package net.minecraft;

public interface class_2596<T> {
}
