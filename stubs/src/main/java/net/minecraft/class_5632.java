// Stand-in for Minecraft: net.minecraft.class_5632.
package net.minecraft;

public interface class_5632 {
}
