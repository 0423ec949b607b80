// Stand-in for Minecraft: net.minecraft.class_4618.
package net.minecraft;

/** OutlineVertexConsumerProvider */
public class class_4618 implements class_4597 {
	private final class_4597.class_4598 parent;
	private int red = 255, green = 255, blue = 255, alpha = 255;
	public class_4618(class_4597.class_4598 parent) { this.parent = parent; }
	/**
	 * Gives the parent's buffer and ignores the set colour, unlike Minecraft, which adds an
	 * outline copy in that colour.
	 */
	@Override public class_4588 getBuffer(class_1921 layer) { return parent.getBuffer(layer); }
	/** setColor */
	public void method_23286(int red, int green, int blue, int alpha) { this.red = red; this.green = green; this.blue = blue; this.alpha = alpha; }
	/** draw */
	public void method_23285() { parent.method_22993(); }
}
