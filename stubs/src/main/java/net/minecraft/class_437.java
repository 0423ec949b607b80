// Stand-in for Minecraft: net.minecraft.class_437 (Screen).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public abstract class class_437 implements class_4068, class_364 {
	/** title */
	protected final class_2561 field_22785;
	/** client */
	protected class_310 field_22787;
	/** width */
	public int field_22789;
	/** height */
	public int field_22790;
	/** textRenderer */
	protected class_327 field_22793;
	private final List<class_364> children = new ArrayList<>();
	private final List<class_4068> drawables = new ArrayList<>();
	private final List<class_6379> selectables = new ArrayList<>();
	private class_364 focused;
	private boolean dragging;

	protected class_437(class_2561 title) {
		this.field_22785 = title;
	}

	/** getTitle */
	public class_2561 method_25435() {
		return field_22785;
	}

	/** getNarratedTitle */
	public class_2561 method_25440() {
		return method_25435();
	}

	/** init(client, width, height): sets the size, clears the children and calls init (with Fabric's BEFORE_INIT and AFTER_INIT around it). */
	public final void method_25423(class_310 client, int width, int height) {
		this.field_22787 = client;
		this.field_22793 = client.field_1772;
		this.field_22789 = width;
		this.field_22790 = height;
		ScreenEvents.BEFORE_INIT.invoker().beforeInit(client, this, width, height);
		method_37067();
		method_25395(null);
		method_25426();
		ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
	}

	/** resize */
	public void method_25410(class_310 client, int width, int height) {
		method_25423(client, width, height);
	}

	/** init: the screen adds its widgets. */
	protected void method_25426() {
	}

	/** clearAndInit */
	protected void method_41843() {
		method_37067();
		method_25395(null);
		method_25426();
	}

	/** render: the background, then each drawable. */
	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		method_25420(context, mouseX, mouseY, delta);
		for (class_4068 drawable : new ArrayList<>(drawables)) drawable.method_25394(context, mouseX, mouseY, delta);
	}

	/** renderWithTooltip: render with Fabric's beforeRender and afterRender around it (what the game renderer calls each frame). */
	public void method_47413(class_332 context, int mouseX, int mouseY, float delta) {
		ScreenEvents.beforeRender(this).invoker().beforeRender(this, context, mouseX, mouseY, delta);
		method_25394(context, mouseX, mouseY, delta);
		ScreenEvents.afterRender(this).invoker().afterRender(this, context, mouseX, mouseY, delta);
	}

	/** renderBackground: the darkened in-world background. */
	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
		method_52752(context);
	}

	/** renderInGameBackground */
	public void method_52752(class_332 context) {
		context.method_25296(0, 0, field_22789, field_22790, 0xC0101010, 0xD0101010);
	}

	/** tick */
	public void method_25393() {
	}

	/** removed: the screen was closed or replaced. */
	public void method_25432() {
	}

	/** close: back to no screen. */
	public void method_25419() {
		field_22787.method_1507(null);
	}

	/** shouldPause */
	public boolean method_25421() {
		return true;
	}

	/** shouldCloseOnEsc */
	public boolean method_25422() {
		return true;
	}

	/** addDrawableChild */
	protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
		drawables.add(child);
		return method_25429(child);
	}

	/** addDrawable */
	protected <T extends class_4068> T method_37060(T drawable) {
		drawables.add(drawable);
		return drawable;
	}

	/** addSelectableChild */
	protected <T extends class_364 & class_6379> T method_25429(T child) {
		children.add(child);
		selectables.add(child);
		return child;
	}

	/** remove(child) */
	protected void method_37066(class_364 child) {
		if (child instanceof class_4068 drawable) drawables.remove(drawable);
		if (child instanceof class_6379 selectable) selectables.remove(selectable);
		children.remove(child);
		if (focused == child) method_25395(null);
	}

	/** clearChildren */
	protected void method_37067() {
		drawables.clear();
		children.clear();
		selectables.clear();
	}

	/** children */
	public List<? extends class_364> method_25396() {
		return children;
	}

	/** The drawables, in order (stand-in helper for a run). */
	public List<class_4068> drawables() {
		return drawables;
	}

	/** getFocused */
	public class_364 method_25399() {
		return focused;
	}

	/** setFocused(element): the old one loses focus, the new one gains it. */
	public void method_25395(class_364 element) {
		if (focused != null && focused != element) focused.method_25365(false);
		if (element != null) element.method_25365(true);
		focused = element;
	}

	/** setInitialFocus(element) */
	protected void method_48265(class_364 element) {
		method_25395(element);
	}

	/** isDragging */
	public boolean method_25397() {
		return dragging;
	}

	/** setDragging */
	public void method_25398(boolean dragging) {
		this.dragging = dragging;
	}

	/** hoveredElement */
	public Optional<class_364> method_19355(double mouseX, double mouseY) {
		for (class_364 child : children) {
			if (child.method_25405(mouseX, mouseY)) return Optional.of(child);
		}
		return Optional.empty();
	}

	/** mouseClicked: the first child that takes the click gets the focus. */
	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		for (class_364 child : new ArrayList<>(children)) {
			if (child.method_25402(mouseX, mouseY, button)) {
				method_25395(child);
				if (button == 0) method_25398(true);
				return true;
			}
		}
		return false;
	}

	/** mouseReleased */
	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		if (button == 0 && dragging) {
			dragging = false;
			if (focused != null) return focused.method_25406(mouseX, mouseY, button);
		}
		return method_19355(mouseX, mouseY).filter(e -> e.method_25406(mouseX, mouseY, button)).isPresent();
	}

	/** mouseDragged */
	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		return focused != null && dragging && button == 0 && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
	}

	/** mouseScrolled */
	@Override
	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		return method_19355(mouseX, mouseY).filter(e -> e.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)).isPresent();
	}

	/** keyPressed: Escape closes when allowed, else the focused child gets the key. */
	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 256 && method_25422()) {
			method_25419();
			return true;
		}
		return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
	}

	/** keyReleased */
	@Override
	public boolean method_16803(int keyCode, int scanCode, int modifiers) {
		return focused != null && focused.method_16803(keyCode, scanCode, modifiers);
	}

	/** charTyped */
	@Override
	public boolean method_25400(char chr, int modifiers) {
		return focused != null && focused.method_25400(chr, modifiers);
	}

	/** hasControlDown (Command on a Mac) */
	public static boolean method_25441() {
		return class_310.field_1703 ? class_3675.method_15987(0L, 343) || class_3675.method_15987(0L, 347) : class_3675.method_15987(0L, 341) || class_3675.method_15987(0L, 345);
	}

	/** hasShiftDown */
	public static boolean method_25442() {
		return class_3675.method_15987(0L, 340) || class_3675.method_15987(0L, 344);
	}

	/** hasAltDown */
	public static boolean method_25443() {
		return class_3675.method_15987(0L, 342) || class_3675.method_15987(0L, 346);
	}

	/** getTooltipFromItem */
	public static List<class_2561> method_25408(class_310 client, class_1799 stack) {
		return stack.method_7950(class_1792.class_9635.method_59528(client.field_1687), client.field_1724,
				client.field_1690.field_1827 ? class_1836.field_41071 : class_1836.field_41070);
	}
	/** The screen's clickable widgets as a list that adds to and removes from the screen (what Fabric's Screens.getButtons answers). */
	public List<class_339> buttonList() {
		return new java.util.AbstractList<>() {
			private List<class_339> widgets() {
				return children.stream().filter(c -> c instanceof class_339).map(c -> (class_339) c).toList();
			}

			@Override
			public class_339 get(int index) {
				return widgets().get(index);
			}

			@Override
			public int size() {
				return widgets().size();
			}

			@Override
			public void add(int index, class_339 widget) {
				method_37063(widget);
			}

			@Override
			public class_339 remove(int index) {
				class_339 widget = get(index);
				method_37066(widget);
				return widget;
			}
		};
	}
}
