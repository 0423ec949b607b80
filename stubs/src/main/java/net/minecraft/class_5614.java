// Stand-in for Minecraft: net.minecraft.class_5614.
package net.minecraft;

@FunctionalInterface
public interface class_5614<T extends class_2586> {
	/** create */
	class_827<T> method_32140(class_5615 context);

	/** The renderer factory's context. */
	public static class class_5615 {
	}
}
