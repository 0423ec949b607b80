// Stand-in for Minecraft: net.minecraft.class_3448 (StatType): one statistic per value of a registry.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_3448<T> {
	private final Map<T, class_3445<T>> stats = new ConcurrentHashMap<>();
	private final String name;

	public class_3448(String name) { this.name = name; }

	/** getOrCreateStat */
	public class_3445<T> method_14956(T key) { return stats.computeIfAbsent(key, k -> new class_3445<>(this, k)); }

	@Override
	public String toString() { return name; }
}
