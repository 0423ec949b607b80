// Stand-in for Minecraft: net.minecraft.class_293.
package net.minecraft;

public class class_293 {
	/** DrawMode */
	public enum class_5596 {
		/** QUADS */
		field_27382;
	}
	private final String name;
	public class_293(String name) { this.name = name; }
	@Override public String toString() { return name; }
}
