// Stand-in for Minecraft: net.minecraft.class_6382.
package net.minecraft;

public interface class_6382 {
}
