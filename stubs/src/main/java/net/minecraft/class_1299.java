// Stand-in for Minecraft: net.minecraft.class_1299.
package net.minecraft;

public class class_1299<T> {
}
