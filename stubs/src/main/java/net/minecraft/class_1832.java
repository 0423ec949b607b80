// Stand-in for Minecraft: net.minecraft.class_1832.
package net.minecraft;

public interface class_1832 {
}
