// Stand-in for Minecraft: net.minecraft.class_9300 (UnbreakableComponent).
package net.minecraft;

public record class_9300(boolean comp_2428) {
}
