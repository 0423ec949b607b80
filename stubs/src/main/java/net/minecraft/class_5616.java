// Stand-in for Minecraft: net.minecraft.class_5616.
package net.minecraft;

public class class_5616 {

	/** The renderer factory of each block entity type. */
	public static final java.util.Map<class_2591<?>, class_5614<?>> FACTORIES = new java.util.HashMap<>();

	/** register */
	public static <T extends class_2586> void method_32144(class_2591<? extends T> type, class_5614<T> factory) {
		FACTORIES.put(type, factory);
	}
}
