// Stand-in for Minecraft: net.minecraft.class_922.
package net.minecraft;

public abstract class class_922<T, M> extends class_897<T> implements class_3883<T, M> {
}
