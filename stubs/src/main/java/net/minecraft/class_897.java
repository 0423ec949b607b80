// Stand-in for Minecraft: net.minecraft.class_897.
package net.minecraft;

public abstract class class_897<T> {
}
