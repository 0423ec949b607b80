// Stand-in for Minecraft: net.minecraft.class_169 (LootContextParameter).
package net.minecraft;

public class class_169<T> {
	private final class_2960 id;

	public class_169(class_2960 id) { this.id = id; }

	/** getId */
	public class_2960 method_717() { return id; }

	@Override
	public String toString() { return "<parameter " + id + ">"; }
}
