// Stand-in for Minecraft: net.minecraft.class_339.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_6379 {
	/** active */
	public boolean field_22763 = true;
	/** visible */
	public boolean field_22764 = true;
	private int x, y;
	/** width, height */
	protected int field_22758, field_22759;
	private class_2561 message;

	public class_339(int x, int y, int width, int height, class_2561 message) {
		this.x = x; this.y = y; this.field_22758 = width; this.field_22759 = height; this.message = message;
	}

	/** render: draws the widget when visible */
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		if (field_22764) method_48579(context, mouseX, mouseY, delta);
	}
	/** renderWidget */
	protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {}
	/** getX */
	public int method_46426() { return x; }
	/** getY */
	public int method_46427() { return y; }
	/** setX */
	public void method_46421(int x) { this.x = x; }
	/** setY */
	public void method_46419(int y) { this.y = y; }
	private boolean focused;
	/** setFocused */
	public void method_25365(boolean focused) { this.focused = focused; }
	/** isFocused */
	public boolean method_25370() { return focused; }
	/** mouseClicked: a left click on the active widget calls onClick */
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (button != 0 || !method_25405(mouseX, mouseY)) return false;
		method_25348(mouseX, mouseY);
		return true;
	}
	/** onClick */
	public void method_25348(double mouseX, double mouseY) {}
	/** getWidth */
	public int method_25368() { return field_22758; }
	/** getHeight */
	public int method_25364() { return field_22759; }
	/** getMessage */
	public class_2561 method_25369() { return message; }
	/** isMouseOver */
	public boolean method_25405(double mouseX, double mouseY) {
		return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
	}
}
