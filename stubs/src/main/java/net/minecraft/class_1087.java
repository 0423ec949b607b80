// Stand-in for Minecraft: net.minecraft.class_1087.
package net.minecraft;

public interface class_1087 {
}
