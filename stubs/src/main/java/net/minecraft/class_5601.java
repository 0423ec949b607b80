// Stand-in for Minecraft: net.minecraft.class_5601 (EntityModelLayer).
package net.minecraft;

public record class_5601(class_2960 comp_2838, String comp_2839) {
	/** id() */
	public class_2960 method_35743() {
		return comp_2838;
	}

	@Override
	public String toString() {
		return comp_2838 + "#" + comp_2839;
	}
}
