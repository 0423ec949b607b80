// Stand-in for Minecraft: net.minecraft.class_591.
package net.minecraft;

public class class_591<T> extends class_572<T> {
}
