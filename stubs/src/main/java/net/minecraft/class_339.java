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
		if (field_22764) {
			field_22762 = context.method_58135(mouseX, mouseY) && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
			method_48579(context, mouseX, mouseY, delta);
		}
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
	/** hovered (set by render) */
	protected boolean field_22762;
	/** alpha */
	protected float field_22765 = 1.0F;
	private class_7919 tooltip;

	/** setMessage */
	public void method_25355(class_2561 message) {
		this.message = message;
	}

	/** isHovered */
	public boolean method_49606() {
		return field_22762;
	}

	/** isSelected: hovered or focused */
	public boolean method_25367() {
		return field_22762 || method_25370();
	}

	/** setTooltip */
	public void method_47400(class_7919 tooltip) {
		this.tooltip = tooltip;
	}

	/** getTooltip */
	public class_7919 method_51254() {
		return tooltip;
	}

	/** setAlpha */
	public void method_25350(float alpha) {
		this.field_22765 = alpha;
	}

	/** setWidth */
	public void method_25358(int width) {
		this.field_22758 = width;
	}

	/** setHeight */
	public void method_53533(int height) {
		this.field_22759 = height;
	}

	/** setPosition */
	public void method_48229(int x, int y) {
		method_46421(x);
		method_46419(y);
	}

	/** setDimensions */
	public void method_55445(int width, int height) {
		this.field_22758 = width;
		this.field_22759 = height;
	}

	/** getRight */
	public int method_55442() {
		return method_46426() + field_22758;
	}

	/** getBottom */
	public int method_55443() {
		return method_46427() + field_22759;
	}

	/** appendClickableNarrations */
	protected void method_47399(class_6382 builder) {
	}

	/** appendDefaultNarrations: the message and the usage hints (no narrator in the stand-in). */
	protected void method_37021(class_6382 builder) {
	}

	/** playDownSound: the click sound (no sound manager in the stand-in unless the host gives one). */
	public void method_25354(class_1144 soundManager) {
	}

	/** drawMessage: the message centered in the widget. */
	protected void method_49604(class_332 context, class_327 textRenderer, int color) {
		context.method_27534(textRenderer, method_25369(), method_46426() + field_22758 / 2, method_46427() + (field_22759 - 8) / 2, color | (int) Math.ceil(field_22765 * 255.0F) << 24);
	}
}
