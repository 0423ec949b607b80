// Stand-in for Minecraft: net.minecraft.class_4264.
package net.minecraft;

public abstract class class_4264 extends class_339 {
	public class_4264(int x, int y, int width, int height, class_2561 message) { super(x, y, width, height, message); }
	/** TEXTURES: the button sprites */
	protected static final class_2960 BUTTON = class_2960.method_60656("widget/button");
	protected static final class_2960 BUTTON_DISABLED = class_2960.method_60656("widget/button_disabled");
	protected static final class_2960 BUTTON_HIGHLIGHTED = class_2960.method_60656("widget/button_highlighted");

	/** onPress */
	public abstract void method_25306();

	/** onClick: presses */
	@Override
	public void method_25348(double mouseX, double mouseY) {
		method_25306();
	}

	/** renderWidget: the button sprite and the centered message */
	@Override
	protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
		context.method_52706(!field_22763 ? BUTTON_DISABLED : method_25367() ? BUTTON_HIGHLIGHTED : BUTTON, method_46426(), method_46427(), method_25368(), method_25364());
		method_49604(context, class_310.method_1551().field_1772, field_22763 ? 0xFFFFFF : 0xA0A0A0);
	}

	/** keyPressed: Enter, Space or keypad Enter press the focused button */
	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (!field_22763 || !field_22764 || !method_25370()) return false;
		if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
			method_25306();
			return true;
		}
		return false;
	}

	/** appendClickableNarrations */
	@Override
	protected void method_47399(class_6382 builder) {
		method_37021(builder);
	}
}
