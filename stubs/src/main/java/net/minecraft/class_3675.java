// Stand-in for Minecraft: net.minecraft.class_3675.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class class_3675 {
	/** Key */
	public static final class class_306 {
		static final Map<String, class_306> KEYS = new HashMap<>();
		private final String translationKey;
		private final class_307 type;
		private final int code;

		class_306(String translationKey, class_307 type, int code) {
			this.translationKey = translationKey;
			this.type = type;
			this.code = code;
			KEYS.put(translationKey, this);
		}

		/** getCategory */
		public class_307 method_1442() {
			return type;
		}

		/** getCode */
		public int method_1444() {
			return code;
		}

		/** getTranslationKey */
		public String method_1441() {
			return translationKey;
		}

		/** getLocalizedText: the translated key name, else the character for a key, else the key name. */
		public class_2561 method_27445() {
			if (class_1074.method_4663(translationKey)) return class_2561.method_43471(translationKey);
			if (type == class_307.field_1668 && code >= 32 && code < 127) return class_2561.method_43470(String.valueOf((char) code));
			return class_2561.method_43471(translationKey);
		}

		@Override
		public boolean equals(Object o) {
			return this == o || o instanceof class_306 k && k.type == type && k.code == code;
		}

		@Override
		public int hashCode() {
			return type.hashCode() * 31 + code;
		}

		@Override
		public String toString() {
			return translationKey;
		}
	}

	/** Type */
	public enum class_307 {
		/** KEYSYM */
		field_1668("key.keyboard"),
		/** SCANCODE */
		field_1671("scancode"),
		/** MOUSE */
		field_1672("key.mouse");

		final String name;
		private final Map<Integer, class_306> map = new HashMap<>();

		class_307(String name) {
			this.name = name;
		}

		/** createFromCode */
		public class_306 method_1447(int code) {
			synchronized (map) {
				return map.computeIfAbsent(code, c -> new class_306(c == -1 ? "key.keyboard.unknown" : name + "." + keyName(c), this, c));
			}
		}

		private String keyName(int code) {
			if (this == field_1672) return code == 0 ? "left" : code == 1 ? "right" : code == 2 ? "middle" : String.valueOf(code + 1);
			if (this == field_1668) {
				if (code >= 65 && code <= 90) return String.valueOf((char) (code + 32));
				if (code >= 48 && code <= 57) return String.valueOf((char) code);
				return switch (code) {
					case 32 -> "space";
					case 256 -> "escape";
					case 257 -> "enter";
					case 258 -> "tab";
					case 259 -> "backspace";
					case 340 -> "left.shift";
					case 341 -> "left.control";
					case 342 -> "left.alt";
					case 344 -> "right.shift";
					case 345 -> "right.control";
					case 346 -> "right.alt";
					default -> (code >= 290 && code <= 314) ? "f" + (code - 289) : String.valueOf(code);
				};
			}
			return String.valueOf(code);
		}
	}
	private static final Set<Integer> PRESSED = new HashSet<>();

	/** isKeyPressed(window, keyCode): the keys the host holds down. */
	public static boolean method_15987(long handle, int code) {
		// Ignores the window handle and answers only from codes set by setKeyDown, where Minecraft
		// asks GLFW for that window's key state.
		synchronized (PRESSED) {
			return PRESSED.contains(code);
		}
	}

	/** The host's key state (what GLFW would answer). */
	public static void setKeyDown(int code, boolean down) {
		synchronized (PRESSED) {
			if (down) PRESSED.add(code);
			else PRESSED.remove(code);
		}
	}

	/** UNKNOWN_KEY */
	public static final class_306 field_16237 = class_307.field_1668.method_1447(-1);

	/** fromKeyCode(keyCode, scanCode) */
	public static class_306 method_15985(int keyCode, int scanCode) {
		return keyCode == -1 ? class_307.field_1671.method_1447(scanCode) : class_307.field_1668.method_1447(keyCode);
	}

	/** fromTranslationKey */
	public static class_306 method_15981(String translationKey) {
		class_306 key = class_306.KEYS.get(translationKey);
		if (key != null) return key;
		for (class_307 type : class_307.values()) {
			String prefix = type.name + ".";
			if (translationKey.startsWith(prefix)) {
				try {
					// Minecraft subtracts one from a parsed mouse number to get the code; here the
					// number is the code, so an uncreated key.mouse.4 gives code 4, not 3.
					return type.method_1447(Integer.parseInt(translationKey.substring(prefix.length())));
				} catch (NumberFormatException e) {
					break;
				}
			}
		}
		throw new IllegalArgumentException("Unknown key name: " + translationKey);
	}
}
