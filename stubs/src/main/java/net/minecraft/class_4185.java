// Stand-in for Minecraft: net.minecraft.class_4185.
package net.minecraft;

public class class_4185 extends class_4264 {
	protected final class_4241 field_22767;
	protected final class_7841 field_40754;

	protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narrationSupplier) {
		super(x, y, width, height, message);
		this.field_22767 = onPress;
		this.field_40754 = narrationSupplier;
	}

	/** PressAction */
	@FunctionalInterface
	public interface class_4241 {
		void onPress(class_4185 button);
	}

	/** NarrationSupplier */
	@FunctionalInterface
	public interface class_7841 {
		class_5250 createNarrationMessage(java.util.function.Supplier<class_5250> textSupplier);
	}
}
