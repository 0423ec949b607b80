// Stand-in for Minecraft: net.minecraft.class_1936.
package net.minecraft;

public interface class_1936 extends class_4538 {
}
