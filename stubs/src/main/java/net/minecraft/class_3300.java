// Stand-in for Minecraft: net.minecraft.class_3300.
package net.minecraft;

public interface class_3300 {
	/** getResource: the resource of the highest pack that has it. */
	java.util.Optional<class_3298> method_14486(class_2960 id);
}
