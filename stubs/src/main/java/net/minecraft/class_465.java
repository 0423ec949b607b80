// Stand-in for Minecraft: net.minecraft.class_465.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
	/** handler */
	protected final T field_2797;

	/** HandledScreen(handler, inventory, title) */
	protected class_465(T handler, Object inventory, class_2561 title) {
		super(title);
		this.field_2797 = handler;
	}

	/** getScreenHandler */
	public T method_17577() {
		return field_2797;
	}
}
