// Stand-in for Minecraft: net.minecraft.class_3887.
package net.minecraft;

public abstract class class_3887<T, M> {
}
