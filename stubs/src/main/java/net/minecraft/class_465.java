// Stand-in for Minecraft: net.minecraft.class_465.
package net.minecraft;

public abstract class class_465<T> extends class_437 {
	/** HandledScreen(handler, inventory, title) */
	protected class_465(T handler, Object inventory, class_2561 title) {
		super(title);
	}
}
