// Stand-in for Minecraft: net.minecraft.class_1074.
package net.minecraft;

public class class_1074 {
	/** translate(key, args): the current Language's text, formatted with the arguments. */
	public static String method_4662(String key, Object... args) {
		String pattern = class_2477.method_10517().method_48307(key);
		try {
			return args.length == 0 ? pattern : String.format(pattern, args);
		} catch (java.util.IllegalFormatException e) {
			return "Format error: " + pattern;
		}
	}

	/** hasTranslation */
	public static boolean method_4663(String key) {
		return class_2477.method_10517().method_4678(key);
	}
}
