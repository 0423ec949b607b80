// Stand-in for Minecraft: net.minecraft.class_342.
package net.minecraft;

public class class_342 extends class_339 {
	protected final class_327 field_2105;

	public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
		super(x, y, width, height, text);
		this.field_2105 = textRenderer;
	}

	private String text = "";
	private int maxLength = 32, cursor, selectionStart;
	private boolean editable = true;
	private java.util.function.BiFunction<String, Integer, class_5481> renderTextProvider = (string, firstCharacterIndex) -> class_5481.method_30747(string, class_2583.field_24360);

	/** setText */
	public void method_1852(String text) {
		this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
		cursor = selectionStart = this.text.length();
		onChanged(this.text);
	}
	/** getText */
	public String method_1882() { return text; }
	/** setMaxLength */
	public void method_1880(int maxLength) {
		this.maxLength = maxLength;
		if (text.length() > maxLength) method_1852(text);
	}
	/** getCursor */
	public int method_1881() { return cursor; }
	/** setCursor */
	public void method_1883(int cursor, boolean shiftKeyPressed) {
		this.cursor = Math.max(0, Math.min(text.length(), cursor));
		if (!shiftKeyPressed) selectionStart = this.cursor;
	}
	/** getCharacterX: screen x of the character at the index */
	public int method_1889(int index) {
		return method_46426() + 4 + field_2105.method_1727(text.substring(0, Math.max(0, Math.min(index, text.length()))));
	}
	/** setRenderTextProvider */
	public void method_1854(java.util.function.BiFunction<String, Integer, class_5481> renderTextProvider) { this.renderTextProvider = renderTextProvider; }
	/** getSelectedText */
	public String method_1866() { return text.substring(Math.min(cursor, selectionStart), Math.max(cursor, selectionStart)); }
	/** write: replaces the selection with the given text at the cursor */
	public void method_1867(String insert) {
		int start = Math.min(cursor, selectionStart), end = Math.max(cursor, selectionStart);
		// Unlike the game, which first strips characters not allowed in chat, the insert is kept
		// as given and only cut to the room left; e.g. 30 of 32 used with 2 selected leaves 4.
		String inserted = insert.substring(0, Math.max(0, Math.min(insert.length(), maxLength - text.length() + (end - start))));
		text = text.substring(0, start) + inserted + text.substring(end);
		cursor = selectionStart = start + inserted.length();
		onChanged(text);
	}
	/** setEditable */
	public void method_1888(boolean editable) { this.editable = editable; }
	/** charTyped */
	public boolean method_25400(char chr, int modifiers) {
		// Unlike the game, which also refuses the section sign, only control characters and DEL
		// are refused here.
		if (!method_25370() || !editable || chr < ' ' || chr == 127) return false;
		method_1867(Character.toString(chr));
		return true;
	}
	/** keyPressed: backspace, delete, left, right, home, end */
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (!method_25370()) return false;
		// GLFW key codes; unlike the game, modifiers are ignored, so there is no shift selection,
		// word jump or clipboard shortcut.
		switch (keyCode) {
			case 259 -> { if (editable) { if (cursor == selectionStart && cursor > 0) selectionStart = cursor - 1; method_1867(""); } }
			case 261 -> { if (editable) { if (cursor == selectionStart && cursor < text.length()) selectionStart = cursor + 1; method_1867(""); } }
			case 263 -> method_1883(cursor - 1, false);
			case 262 -> method_1883(cursor + 1, false);
			case 268 -> method_1883(0, false);
			case 269 -> method_1883(text.length(), false);
			default -> { return false; }
		}
		return true;
	}
	/** mouseClicked: focuses the field when clicked */
	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		// Unlike the game, the click never moves the cursor, and any mouse button focuses or
		// unfocuses.
		boolean inside = method_25405(mouseX, mouseY);
		method_25365(inside);
		return inside;
	}
	private java.util.function.Consumer<String> changedListener;
	private String suggestion;
	private class_2561 placeholder;
	private boolean drawsBackground = true;
	private int editableColor = 0xE0E0E0;
	private int uneditableColor = 0x707070;

	private void onChanged(String newText) {
		if (changedListener != null) changedListener.accept(newText);
	}

	/** setChangedListener */
	public void method_1863(java.util.function.Consumer<String> changedListener) {
		this.changedListener = changedListener;
	}

	/** setSuggestion: the grey hint after the text (null for none) */
	public void method_1887(String suggestion) {
		this.suggestion = suggestion;
	}

	/** setPlaceholder: shown while the field is empty */
	public void method_47404(class_2561 placeholder) {
		this.placeholder = placeholder;
	}

	/** setDrawsBackground */
	public void method_1858(boolean drawsBackground) {
		this.drawsBackground = drawsBackground;
	}

	/** drawsBackground */
	public boolean method_1851() {
		return drawsBackground;
	}

	/** setCursorToStart */
	public void method_1870(boolean shiftKeyPressed) {
		method_1883(0, shiftKeyPressed);
	}

	/** setCursorToEnd */
	public void method_1872(boolean shiftKeyPressed) {
		method_1883(text.length(), shiftKeyPressed);
	}

	/** setEditableColor */
	public void method_1868(int color) {
		this.editableColor = color;
	}

	/** setUneditableColor */
	public void method_1860(int color) {
		this.uneditableColor = color;
	}

	/** getInnerWidth */
	public int method_1859() {
		return drawsBackground ? method_25368() - 8 : method_25368();
	}

	/** renderWidget: the box, the text (through the render text provider), the suggestion or the placeholder */
	@Override
	protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
		if (drawsBackground) {
			context.method_25294(method_46426() - 1, method_46427() - 1, method_46426() + method_25368() + 1, method_46427() + method_25364() + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
			context.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), 0xFF000000);
		}
		int textX = drawsBackground ? method_46426() + 4 : method_46426();
		int textY = drawsBackground ? method_46427() + (method_25364() - 8) / 2 : method_46427();
		int color = editable ? editableColor : uneditableColor;
		// Unlike the game, the whole text is drawn from index 0, with no scrolling, clipping,
		// cursor or selection highlight.
		int end = text.isEmpty() ? textX : context.method_51430(field_2105, renderTextProvider.apply(text, 0), textX, textY, color, true);
		if (text.isEmpty() && placeholder != null && !method_25370()) {
			context.method_27535(field_2105, placeholder, textX, textY, color);
		} else if (suggestion != null && !suggestion.isEmpty() && cursor == text.length()) {
			context.method_51433(field_2105, suggestion, end - 1, textY, 0xFF808080, true);
		}
	}
}
