// Stand-in for Minecraft: net.minecraft.class_304.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_304 implements Comparable<class_304> {
	private static final Map<String, class_304> KEYS_BY_ID = new HashMap<>();
	private static final List<class_304> ALL = new ArrayList<>();
	/** CATEGORY_ORDER_MAP: the sort position of each category (vanilla's, then each new one after them). */
	public static final Map<String, Integer> CATEGORY_ORDER_MAP = new HashMap<>(Map.of("key.categories.movement", 1, "key.categories.gameplay", 2,
			"key.categories.inventory", 3, "key.categories.creative", 4, "key.categories.multiplayer", 5, "key.categories.ui", 6, "key.categories.misc", 7));
	private final String translationKey;
	private final class_3675.class_306 defaultKey;
	private final String category;
	private class_3675.class_306 boundKey;
	private boolean pressed;
	private int timesPressed;

	public class_304(String translationKey, int code, String category) {
		this(translationKey, class_3675.class_307.field_1668, code, category);
	}

	public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
		this.translationKey = translationKey;
		this.boundKey = type.method_1447(code);
		this.defaultKey = this.boundKey;
		this.category = category;
		// Vanilla's constructor leaves this map alone; this stub puts a new category one past the
		// highest position.
		CATEGORY_ORDER_MAP.computeIfAbsent(category, ignored -> CATEGORY_ORDER_MAP.values().stream().max(Integer::compare).orElse(0) + 1);
		synchronized (ALL) {
			KEYS_BY_ID.put(translationKey, this);
			ALL.add(this);
		}
	}

	/** onKeyPressed(key): each binding on the key counts one press. */
	public static void method_1420(class_3675.class_306 key) {
		// Every binding on the key counts a press here, and the next method sets each; vanilla
		// maps a key to one binding and touches only that one.
		for (class_304 binding : bindingsOn(key)) binding.timesPressed++;
	}

	/** setKeyPressed(key, pressed) */
	public static void method_1416(class_3675.class_306 key, boolean pressed) {
		for (class_304 binding : bindingsOn(key)) binding.method_23481(pressed);
	}

	/** unpressAll */
	public static void method_1437() {
		synchronized (ALL) {
			// Only the pressed flag is cleared; vanilla's unpressAll also zeroes the press count.
			for (class_304 binding : ALL) binding.method_23481(false);
		}
	}

	private static List<class_304> bindingsOn(class_3675.class_306 key) {
		List<class_304> result = new ArrayList<>();
		synchronized (ALL) {
			// The live bound key is scanned, so a rebind counts at once; vanilla waits until its
			// key map is rebuilt.
			for (class_304 binding : ALL) if (binding.boundKey.equals(key)) result.add(binding);
		}
		return result;
	}

	/** byId (stand-in helper): the binding with the translation key. */
	public static class_304 byId(String translationKey) {
		synchronized (ALL) {
			return KEYS_BY_ID.get(translationKey);
		}
	}

	/** wasPressed: counts down one press. */
	public boolean method_1436() {
		if (timesPressed == 0) return false;
		timesPressed--;
		return true;
	}

	/** isPressed */
	public boolean method_1434() {
		return pressed;
	}

	/** setPressed */
	public void method_23481(boolean pressed) {
		this.pressed = pressed;
	}

	/** getTranslationKey */
	public String method_1431() {
		return translationKey;
	}

	/** getCategory */
	public String method_1423() {
		return category;
	}

	/** getDefaultKey */
	public class_3675.class_306 method_1429() {
		return defaultKey;
	}

	/** setBoundKey */
	public void method_1422(class_3675.class_306 key) {
		this.boundKey = key;
	}

	/** getBoundKeyTranslationKey */
	public String method_1428() {
		return boundKey.method_1441();
	}

	/** getBoundKeyLocalizedText */
	public class_2561 method_16007() {
		return boundKey.method_27445();
	}

	/** isUnbound */
	public boolean method_1415() {
		return boundKey.equals(class_3675.field_16237);
	}

	/** isDefault */
	public boolean method_1427() {
		return boundKey.equals(defaultKey);
	}

	/** matchesKey(keyCode, scanCode) */
	public boolean method_1417(int keyCode, int scanCode) {
		return keyCode == -1 ? boundKey.method_1442() == class_3675.class_307.field_1671 && boundKey.method_1444() == scanCode
				: boundKey.method_1442() == class_3675.class_307.field_1668 && boundKey.method_1444() == keyCode;
	}

	/** matchesMouse(button) */
	public boolean method_1433(int button) {
		return boundKey.method_1442() == class_3675.class_307.field_1672 && boundKey.method_1444() == button;
	}

	@Override
	public int compareTo(class_304 other) {
		return category.equals(other.category) ? translationKey.compareTo(other.translationKey) : CATEGORY_ORDER_MAP.get(category).compareTo(CATEGORY_ORDER_MAP.get(other.category));
	}

	@Override
	public String toString() {
		return translationKey + "=" + boundKey;
	}
}
