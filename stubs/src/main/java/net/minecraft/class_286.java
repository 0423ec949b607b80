// Stand-in for Minecraft: net.minecraft.class_286.
package net.minecraft;

public class class_286 {
	/** the buffers drawn, for a run to look at */
	public static final java.util.List<class_9801> DRAWN = new java.util.ArrayList<>();
	/** drawWithGlobalProgram */
	public static void method_43433(class_9801 buffer) { DRAWN.add(buffer); }
}
