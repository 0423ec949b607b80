// Stand-in for Minecraft: net.minecraft.class_1043.
package net.minecraft;

/**
 * Upload here only assigns an id; nothing reaches the GPU.
 */
public class class_1043 extends class_1044 {
	private class_1011 image;
	public class_1043(class_1011 image) { this.image = image; }
	public class_1043(int width, int height, boolean useStb) { this(new class_1011(width, height, useStb)); }
	/** getImage */
	public class_1011 method_4525() { return image; }
	/** upload */
	public void method_4524() { method_4624(); }
}
