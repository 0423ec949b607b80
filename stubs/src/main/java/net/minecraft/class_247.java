// Stand-in for Minecraft: net.minecraft.class_247 (BooleanBiFunction).
package net.minecraft;

@FunctionalInterface
public interface class_247 {
	/** apply */
	boolean apply(boolean a, boolean b);

	/** AND */
	class_247 field_16896 = (a, b) -> a && b;
	/** OR */
	class_247 field_1366 = (a, b) -> a || b;
	/** ONLY_FIRST */
	class_247 field_16886 = (a, b) -> a && !b;
}
