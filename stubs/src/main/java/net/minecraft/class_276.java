// Stand-in for Minecraft: net.minecraft.class_276.
package net.minecraft;

public class class_276 {
	/** textureWidth */
	public int field_1482;
	/** textureHeight */
	public int field_1481;
	/** viewportWidth */
	public int field_1480;
	/** viewportHeight */
	public int field_1477;
	/** useDepthAttachment */
	public final boolean field_1478;
	private final float[] clearColor = new float[4];
	/**
	 * This value stands in for the texture id. resize takes the next number from a counter rather
	 * than creating an OpenGL texture, and clear, beginWrite and endWrite do nothing.
	 */
	private int colorAttachment = -1;
	private int texFilter;
	private static int nextId = 1;
	public class_276(boolean useDepth) { this.field_1478 = useDepth; }
	/** resize */
	public void method_1234(int width, int height, boolean getError) { this.field_1482 = width; this.field_1481 = height; this.field_1480 = width; this.field_1477 = height; if (colorAttachment == -1) colorAttachment = nextId++; }
	/** setTexFilter */
	public void method_58226(int filter) { this.texFilter = filter; }
	/** setClearColor */
	public void method_1236(float r, float g, float b, float a) { clearColor[0] = r; clearColor[1] = g; clearColor[2] = b; clearColor[3] = a; }
	/** clear */
	public void method_1230(boolean getError) { }
	/** beginWrite */
	public void method_1235(boolean setViewport) { }
	/** endWrite */
	public void method_1240() { }
	/** delete */
	public void method_1238() { colorAttachment = -1; }
	/** getColorAttachment */
	public int method_30277() { return colorAttachment; }
}
