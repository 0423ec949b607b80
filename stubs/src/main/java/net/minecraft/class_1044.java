// Stand-in for Minecraft: net.minecraft.class_1044.
package net.minecraft;

public class class_1044 {
	/** glId */
	protected int field_5204 = -1;
	/**
	 * Ids count up from here; Minecraft asks OpenGL instead.
	 */
	private static int nextGlId = 1;
	protected boolean bilinear, mipmap;
	/** setFilter */
	public void method_4527(boolean bilinear, boolean mipmap) { this.bilinear = bilinear; this.mipmap = mipmap; }
	/** getGlId */
	public int method_4624() { if (field_5204 == -1) field_5204 = nextGlId++; return field_5204; }
}
