// Stand-in for Minecraft: net.minecraft.class_4696.
package net.minecraft;

public class class_4696 {
	/** The blocks drawn translucent. */
	private static final java.util.Set<class_2248> TRANSLUCENT = new java.util.HashSet<>();
	/** getEntityBlockLayer: the block atlas as entity translucent or entity cutout. */
	public static class_1921 method_23683(class_2680 state, boolean direct) { return TRANSLUCENT.contains(state.method_26204()) ? class_1921.method_23580(class_1059.field_17898) : class_1921.method_23576(class_1059.field_17898); }
}
