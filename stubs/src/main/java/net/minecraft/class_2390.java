// Stand-in for Minecraft: net.minecraft.class_2390.
package net.minecraft;

/** DustParticleEffect */
public class class_2390 implements class_2394 {
	private final org.joml.Vector3f color;
	private final float scale;

	/**
	 * Keeps the scale as given. Minecraft clamps it to between 0.01 and 4.
	 */
	public class_2390(org.joml.Vector3f color, float scale) { this.color = color; this.scale = scale; }
	/** getColor */
	public org.joml.Vector3f method_33112() { return color; }
	/** getScale */
	public float method_59846() { return scale; }
	@Override
	public class_2396<?> method_10295() { return class_2398.field_11212; }
}
