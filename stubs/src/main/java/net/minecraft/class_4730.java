// Stand-in for Minecraft: net.minecraft.class_4730 (SpriteIdentifier).
package net.minecraft;

/** A sprite: its atlas and its texture id. */
public record class_4730(class_2960 atlas, class_2960 texture) {
}
