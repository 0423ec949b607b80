// Stand-in for Minecraft: net.minecraft.class_6862 (TagKey): a named tag of a registry and the entries bound to it.
package net.minecraft;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public record class_6862<T>(class_5321<? extends class_2378<T>> comp_326, class_2960 comp_327) {
	/** The entries of each tag; data packs bind them in the game, the host here. */
	private static final Map<class_6862<?>, Set<Object>> BOUND = new ConcurrentHashMap<>();

	/** of */
	public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
		return new class_6862<>(registry, id);
	}

	/** Binds the entries of a tag (the host's data packs). */
	@SafeVarargs
	public static <T> void bind(class_6862<T> tag, T... entries) {
		BOUND.computeIfAbsent(tag, t -> ConcurrentHashMap.newKeySet()).addAll(java.util.Arrays.asList(entries));
	}

	/** Whether the entry is bound to this tag. */
	public boolean contains(Object entry) {
		Set<Object> entries = BOUND.get(this);
		return entries != null && entries.contains(entry);
	}
}
