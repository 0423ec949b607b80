// Stand-in for Minecraft: net.minecraft.class_2583.
package net.minecraft;

import java.util.Objects;

/**
 * Unlike Minecraft's Style, this stub has no hover event field, so equals, hashCode, withParent
 * and toString never take one into account. Also, isEmpty here compares with EMPTY by equals
 * rather than by identity, so any style whose fields are all null counts as empty.
 */
public final class class_2583 {
	/** EMPTY */
	public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null, null, null);
	/** DEFAULT_FONT_ID */
	public static final class_2960 field_24359 = class_2960.method_60656("default");

	private final class_5251 color;
	private final Boolean bold;
	private final Boolean italic;
	private final Boolean underlined;
	private final Boolean strikethrough;
	private final Boolean obfuscated;
	private final class_2558 clickEvent;
	private final String insertion;
	private final class_2960 font;

	/**
	 * Each single-value with-method reaches this constructor and so always builds a new instance.
	 * Minecraft's with-methods instead return the same Style when the value is unchanged.
	 */
	private class_2583(class_5251 color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated, class_2558 clickEvent, String insertion, class_2960 font) {
		this.color = color;
		this.bold = bold;
		this.italic = italic;
		this.underlined = underlined;
		this.strikethrough = strikethrough;
		this.obfuscated = obfuscated;
		this.clickEvent = clickEvent;
		this.insertion = insertion;
		this.font = font;
	}

	/** getColor */
	public class_5251 method_10973() { return color; }
	/** isBold */
	public boolean method_10984() { return bold == Boolean.TRUE; }
	/** isItalic */
	public boolean method_10966() { return italic == Boolean.TRUE; }
	/** isStrikethrough */
	public boolean method_10965() { return strikethrough == Boolean.TRUE; }
	/** isUnderlined */
	public boolean method_10986() { return underlined == Boolean.TRUE; }
	/** isObfuscated */
	public boolean method_10987() { return obfuscated == Boolean.TRUE; }
	/** isEmpty */
	public boolean method_10967() { return this.equals(field_24360); }
	/** getClickEvent */
	public class_2558 method_10970() { return clickEvent; }
	/** getInsertion */
	public String method_10955() { return insertion; }
	/** getFont */
	public class_2960 method_27708() { return font != null ? font : field_24359; }

	/** withColor(TextColor) */
	public class_2583 method_27703(class_5251 color) { return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion, font); }
	/** withColor(Formatting) */
	public class_2583 method_10977(class_124 color) { return method_27703(color != null ? class_5251.method_27718(color) : null); }
	/** withColor(int rgb) */
	public class_2583 method_36139(int rgb) { return method_27703(class_5251.method_27717(rgb)); }
	/** withBold */
	public class_2583 method_10982(Boolean bold) { return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion, font); }
	/** withItalic */
	public class_2583 method_10978(Boolean italic) { return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion, font); }
	/** withUnderline */
	public class_2583 method_30938(Boolean underlined) { return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion, font); }
	/** withStrikethrough */
	public class_2583 method_36140(Boolean strikethrough) { return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion, font); }
	/** withObfuscated */
	public class_2583 method_36141(Boolean obfuscated) { return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion, font); }
	/** withClickEvent */
	public class_2583 method_10958(class_2558 clickEvent) { return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion, font); }
	/** withInsertion */
	public class_2583 method_10975(String insertion) { return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion, font); }
	/** withFont */
	public class_2583 method_27704(class_2960 font) { return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion, font); }

	/** withFormatting(Formatting): a color or a modifier; RESET gives EMPTY. */
	public class_2583 method_27706(class_124 formatting) {
		return switch (formatting) {
			case field_1051 -> method_36141(true);
			case field_1067 -> method_10982(true);
			case field_1055 -> method_36140(true);
			case field_1073 -> method_30938(true);
			case field_1056 -> method_10978(true);
			case field_1070 -> field_24360;
			default -> method_10977(formatting);
		};
	}

	/** withFormatting(Formatting...) */
	public class_2583 method_27705(class_124... formattings) {
		class_2583 style = this;
		for (class_124 formatting : formattings) style = style.method_27706(formatting);
		return style;
	}

	/** withExclusiveFormatting: a color replaces the modifiers too. */
	public class_2583 method_27707(class_124 formatting) {
		return formatting.method_543() ? new class_2583(class_5251.method_27718(formatting), false, false, false, false, false, clickEvent, insertion, font) : method_27706(formatting);
	}

	/** withParent: values not set here come from the parent. */
	public class_2583 method_27702(class_2583 parent) {
		if (this == field_24360) return parent;
		if (parent == field_24360) return this;
		return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic,
				underlined != null ? underlined : parent.underlined, strikethrough != null ? strikethrough : parent.strikethrough,
				obfuscated != null ? obfuscated : parent.obfuscated, clickEvent != null ? clickEvent : parent.clickEvent,
				insertion != null ? insertion : parent.insertion, font != null ? font : parent.font);
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_2583 s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
				&& Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated)
				&& Objects.equals(clickEvent, s.clickEvent) && Objects.equals(insertion, s.insertion) && Objects.equals(font, s.font);
	}

	@Override
	public int hashCode() {
		return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion, font);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("{");
		if (color != null) b.append("color=").append(color).append(',');
		if (bold != null) b.append("bold=").append(bold).append(',');
		if (italic != null) b.append("italic=").append(italic).append(',');
		if (underlined != null) b.append("underlined=").append(underlined).append(',');
		if (strikethrough != null) b.append("strikethrough=").append(strikethrough).append(',');
		if (obfuscated != null) b.append("obfuscated=").append(obfuscated).append(',');
		if (clickEvent != null) b.append("clickEvent=").append(clickEvent).append(',');
		if (insertion != null) b.append("insertion=").append(insertion).append(',');
		if (font != null) b.append("font=").append(font).append(',');
		if (b.length() > 1) b.setLength(b.length() - 1);
		return b.append('}').toString();
	}
}
