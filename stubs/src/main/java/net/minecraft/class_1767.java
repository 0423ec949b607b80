// Stand-in for Minecraft: net.minecraft.class_1767.
package net.minecraft;

/** DyeColor */
public enum class_1767 {
	/** WHITE */
	field_7952("white"),
	/** ORANGE */
	field_7946("orange"),
	/** MAGENTA */
	field_7958("magenta"),
	/** LIGHT_BLUE */
	field_7951("light_blue"),
	/** YELLOW */
	field_7947("yellow"),
	/** LIME */
	field_7961("lime"),
	/** PINK */
	field_7954("pink"),
	/** GRAY */
	field_7944("gray"),
	/** LIGHT_GRAY */
	field_7967("light_gray"),
	/** CYAN */
	field_7955("cyan"),
	/** PURPLE */
	field_7945("purple"),
	/** BLUE */
	field_7966("blue"),
	/** BROWN */
	field_7957("brown"),
	/** GREEN */
	field_7942("green"),
	/** RED */
	field_7964("red"),
	/** BLACK */
	field_7963("black");

	private final String name;

	class_1767(String name) { this.name = name; }

	/** getName */
	public String method_7792() { return name; }

	/** byName: the colour of that name, or the fallback */
	public static class_1767 method_7793(String name, class_1767 fallback) {
		for (class_1767 color : values()) if (color.name.equals(name)) return color;
		return fallback;
	}
}
