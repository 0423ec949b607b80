// Stand-in for Minecraft: net.minecraft.class_9290.
package net.minecraft;

public class class_9290 {

	/** DEFAULT: no lines. */
	public static final class_9290 field_49340 = new class_9290(java.util.List.of(), java.util.List.of());

	private final java.util.List<class_2561> lines;
	private final java.util.List<class_2561> styledLines;

	public class_9290(java.util.List<class_2561> lines) {
		// Styled lines here equal lines; Minecraft gives each one the lore style.
		this(lines, lines);
	}

	public class_9290(java.util.List<class_2561> lines, java.util.List<class_2561> styledLines) {
		this.lines = java.util.List.copyOf(lines);
		this.styledLines = java.util.List.copyOf(styledLines);
	}

	/** lines */
	public java.util.List<class_2561> comp_2400() {
		return lines;
	}

	/** styledLines */
	public java.util.List<class_2561> comp_2401() {
		return styledLines;
	}
}
