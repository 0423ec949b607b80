// Stand-in for Minecraft: net.minecraft.class_5251.
package net.minecraft;

public final class class_5251 {
	private final int rgb;
	private final String name;

	private class_5251(int rgb, String name) {
		this.rgb = rgb & 0xFFFFFF;
		this.name = name;
	}

	/** getRgb */
	public int method_27716() {
		return rgb;
	}

	/** getName: the formatting's name, or #RRGGBB. */
	public String method_27721() {
		return name != null ? name : String.format("#%06X", rgb);
	}

	/** fromRgb */
	public static class_5251 method_27717(int rgb) {
		return new class_5251(rgb, null);
	}

	/** fromFormatting: null for a modifier. */
	public static class_5251 method_27718(class_124 formatting) {
		Integer color = formatting.method_532();
		return color == null ? null : new class_5251(color, formatting.method_537());
	}

	/** parse(name or #RRGGBB): null when it is neither (the real one answers a DataResult). */
	public static class_5251 method_27719(String name) {
		if (name.startsWith("#")) {
			try {
				return method_27717(Integer.parseInt(name.substring(1), 16));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		class_124 formatting = class_124.method_533(name);
		return formatting == null ? null : method_27718(formatting);
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_5251 c && c.rgb == rgb && java.util.Objects.equals(name, c.name);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(rgb, name);
	}

	@Override
	public String toString() {
		return method_27721();
	}
}
