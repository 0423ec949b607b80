// Stand-in for Minecraft: net.minecraft.class_757.
package net.minecraft;

public class class_757 {
	private static final class_5944 POSITION_PROGRAM = new class_5944("position");
	private static final class_5944 POSITION_TEX_PROGRAM = new class_5944("position_tex");
	private static final class_5944 POSITION_TEX_COLOR_PROGRAM = new class_5944("position_tex_color");
	/** getPositionProgram */
	public static class_5944 method_34539() { return POSITION_PROGRAM; }
	/** getPositionColorProgram */
	public static class_5944 method_34540() { return new class_5944("position_color"); }
	/** getPositionTexProgram */
	public static class_5944 method_34542() { return POSITION_TEX_PROGRAM; }
	/** getPositionTexColorProgram */
	public static class_5944 method_34543() { return POSITION_TEX_COLOR_PROGRAM; }

	/** The camera the world is drawn from. */
	private final class_4184 camera = new class_4184();

	/** getCamera */
	public class_4184 method_19418() { return camera; }
	/** The item shown floating up the screen (totem style), or null. */
	public class_1799 floatingItem;
	/** showFloatingItem */
	public void method_3189(class_1799 floatingItem) { this.floatingItem = floatingItem; }
}
