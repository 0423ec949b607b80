// Stand-in for Minecraft: net.minecraft.class_9331 (ComponentType).
package net.minecraft;

/** A data component type: the key of a value held by an item stack. */
public final class class_9331<T> {
	private final String name;

	public class_9331(String name) { this.name = name; }

	@Override
	public String toString() { return name; }
}
