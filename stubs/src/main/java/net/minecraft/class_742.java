// Stand-in for Minecraft: net.minecraft.class_742.
package net.minecraft;

public abstract class class_742 extends class_1657 {
}
