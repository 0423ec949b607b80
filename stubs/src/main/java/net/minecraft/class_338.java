// Stand-in for Minecraft: net.minecraft.class_338.
package net.minecraft;

public class class_338 {
	/** The messages added, newest last. */
	public final java.util.List<class_2561> messages = new java.util.ArrayList<>();
	/** visibleMessages: the laid-out lines shown, newest first (one line a message in the stand-in), each with the hud's tick when added. */
	private final java.util.List<class_303.class_7590> visibleMessages = new java.util.ArrayList<>();

	/** addMessage */
	public void method_1812(class_2561 message) {
		messages.add(message);
		visibleMessages.add(0, new class_303.class_7590(class_310.method_1551().field_1705.method_1738(), message.method_30937(), true));
	}

	/** clear(clearHistory) */
	public void method_1808(boolean clearHistory) {
		messages.clear();
		visibleMessages.clear();
	}

	/** getChatScale */
	public double method_1814() {
		return 1.0;
	}

	/** getWidth: the default chat width, 320 px */
	public int method_1811() {
		return 320;
	}

	/** getHeight: the default unfocused chat height, 90 px */
	public int method_1810() {
		return 90;
	}

	/** getTextStyleAt(x, y): no laid-out lines in the stand-in, so no style */
	public class_2583 method_1816(double x, double y) {
		return null;
	}

	/** getIndicatorAt(x, y): no laid-out lines in the stand-in, so none */
	public class_7591 method_44723(double x, double y) {
		return null;
	}
}
