// Stand-in for Minecraft: net.minecraft.class_1703 (ScreenHandler).
package net.minecraft;

public abstract class class_1703 {
	/** slots */
	public final class_2371<class_1735> field_7761 = class_2371.method_10211();
	private class_1799 cursorStack = class_1799.field_8037;

	/** addSlot */
	protected class_1735 method_7621(class_1735 slot) {
		// Unlike Minecraft's addSlot, this leaves the slot's id unset.
		field_7761.add(slot);
		return slot;
	}

	/** getCursorStack */
	public class_1799 method_34255() {
		return cursorStack;
	}

	/** setCursorStack */
	public void method_34254(class_1799 stack) {
		this.cursorStack = stack;
	}
}
