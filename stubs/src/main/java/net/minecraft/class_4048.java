// Stand-in for Minecraft: net.minecraft.class_4048.
package net.minecraft;

public class class_4048 {
	/** width */
	private final float width;
	/** height */
	private final float height;
	public class_4048(float width, float height) { this.width = width; this.height = height; }
	/** width */
	public float comp_2185() { return width; }
	/** height */
	public float comp_2186() { return height; }
}
