// Stand-in for Minecraft: net.minecraft.class_5224 (CharacterVisitor).
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
	/** accept(index, style, codePoint): false stops the visit. */
	boolean accept(int index, class_2583 style, int codePoint);
}
