// Stand-in for Minecraft: net.minecraft.class_9280.
package net.minecraft;

/** CustomModelDataComponent */
public record class_9280(int value) {
}
