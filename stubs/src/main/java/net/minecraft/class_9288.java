// Stand-in for Minecraft: net.minecraft.class_9288.
package net.minecraft;

import java.util.List;
import java.util.stream.Stream;

/** ContainerComponent: the stacks a container item holds. */
public final class class_9288 {
	private final List<class_1799> stacks;

	private class_9288(List<class_1799> stacks) { this.stacks = List.copyOf(stacks); }

	/** fromStacks */
	public static class_9288 method_57493(List<class_1799> stacks) { return new class_9288(stacks); }
	/** stream: the non-empty stacks */
	public Stream<class_1799> method_57489() { return stacks.stream().filter(stack -> !stack.method_7960()); }
}
