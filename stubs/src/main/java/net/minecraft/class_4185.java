// Stand-in for Minecraft: net.minecraft.class_4185.
package net.minecraft;

public class class_4185 extends class_4264 {
	protected final class_4241 field_22767;
	/**
	 * This stub stores the narration supplier but never applies it, while Minecraft's button
	 * builds its narration message through it.
	 */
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
	/** DEFAULT_NARRATION_SUPPLIER */
	protected static final class_7841 field_40755 = textSupplier -> textSupplier.get();

	/** onPress: runs the press action */
	@Override
	public void method_25306() {
		field_22767.onPress(this);
	}

	/** builder(message, onPress) */
	public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
		return new class_7840(message, onPress);
	}

	/** Builder */
	public static class class_7840 {
		private final class_2561 message;
		private final class_4241 onPress;
		private class_7919 tooltip;
		private int x;
		private int y;
		private int width = 150;
		private int height = 20;
		private class_7841 narrationSupplier = field_40755;

		public class_7840(class_2561 message, class_4241 onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		/** position */
		public class_7840 method_46433(int x, int y) {
			this.x = x;
			this.y = y;
			return this;
		}

		/** width */
		public class_7840 method_46432(int width) {
			this.width = width;
			return this;
		}

		/** size */
		public class_7840 method_46437(int width, int height) {
			this.width = width;
			this.height = height;
			return this;
		}

		/** dimensions */
		public class_7840 method_46434(int x, int y, int width, int height) {
			return method_46433(x, y).method_46437(width, height);
		}

		/** tooltip */
		public class_7840 method_46436(class_7919 tooltip) {
			this.tooltip = tooltip;
			return this;
		}

		/** narrationSupplier */
		public class_7840 method_46435(class_7841 narrationSupplier) {
			this.narrationSupplier = narrationSupplier;
			return this;
		}

		/** build */
		public class_4185 method_46431() {
			class_4185 button = new class_4185(x, y, width, height, message, onPress, narrationSupplier);
			button.method_47400(tooltip);
			return button;
		}
	}
}
