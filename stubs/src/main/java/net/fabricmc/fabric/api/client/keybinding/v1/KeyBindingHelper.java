// Stand-in for Fabric API: net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
	/** The bindings the mods registered, in order (added to the options' key list in the game). */
	public static final List<class_304> MOD_KEY_BINDINGS = Collections.synchronizedList(new ArrayList<>());

	private KeyBindingHelper() {
	}

	/** registerKeyBinding: refuses one registered before, or one with the same translation key. */
	public static class_304 registerKeyBinding(class_304 keyBinding) {
		synchronized (MOD_KEY_BINDINGS) {
			for (class_304 existing : MOD_KEY_BINDINGS) {
				if (existing == keyBinding) throw new IllegalArgumentException("Attempted to register a key binding twice: " + keyBinding.method_1431());
				else if (existing.method_1431().equals(keyBinding.method_1431())) throw new IllegalArgumentException("Attempted to register two key bindings with equal ID: " + keyBinding.method_1431() + "!");
			}
			MOD_KEY_BINDINGS.add(keyBinding);
		}
		return keyBinding;
	}

	/** getBoundKeyOf */
	public static class_3675.class_306 getBoundKeyOf(class_304 keyBinding) {
		return class_3675.method_15981(keyBinding.method_1428());
	}
}
