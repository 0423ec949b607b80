// Stand-in for Minecraft: net.minecraft.class_4538.
package net.minecraft;

public interface class_4538 extends class_1941 {
}
