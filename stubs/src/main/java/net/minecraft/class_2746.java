// Stand-in for Minecraft: net.minecraft.class_2746 (BooleanProperty).
package net.minecraft;

import java.util.List;

/**
 * Unlike the game's, equals is identity here, so same-named instances differ.
 */
public class class_2746 extends class_2769<Boolean> {
	private static final List<Boolean> VALUES = List.of(true, false);

	protected class_2746(String name) { super(name, Boolean.class); }

	/** of */
	public static class_2746 method_11825(String name) { return new class_2746(name); }

	@Override
	public List<Boolean> method_11898() { return VALUES; }

	@Override
	public String method_11901(Boolean value) { return value.toString(); }
}
