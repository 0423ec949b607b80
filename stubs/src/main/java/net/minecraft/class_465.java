// Stand-in for Minecraft: net.minecraft.class_465.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
	/** handler */
	protected final T field_2797;
	/** focusedSlot: the slot under the cursor, or null */
	protected class_1735 field_2787;
	/** x: the left of the background */
	protected int field_2776;
	/** y: the top of the background */
	protected int field_2800;
	/** backgroundWidth */
	protected int field_2792 = 176;
	/** backgroundHeight */
	protected int field_2779 = 166;

	/** HandledScreen(handler, inventory, title) */
	protected class_465(T handler, Object inventory, class_2561 title) {
		super(title);
		this.field_2797 = handler;
	}

	/** init: centres the background. */
	@Override
	protected void method_25426() {
		this.field_2776 = (this.field_22789 - this.field_2792) / 2;
		this.field_2800 = (this.field_22790 - this.field_2779) / 2;
	}

	/** getScreenHandler */
	public T method_17577() {
		return field_2797;
	}
}
