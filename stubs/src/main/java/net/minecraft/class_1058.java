// Stand-in for Minecraft: net.minecraft.class_1058.
package net.minecraft;

public class class_1058 {
	private float minU, maxU = 1.0F, minV, maxV = 1.0F;
	/** getMinU */
	public float method_4594() { return minU; }
	/** getMaxU */
	public float method_4577() { return maxU; }
	/** getMinV */
	public float method_4593() { return minV; }
	/** getMaxV */
	public float method_4575() { return maxV; }
	private final class_2960 atlasId;
	private final class_7764 contents;
	/**
	 * Unlike Minecraft, which has no such constructor, this sprite has null contents and UVs
	 * spanning 0 to 1.
	 */
	public class_1058() { this(null, null, 0.0F, 1.0F, 0.0F, 1.0F); }
	public class_1058(class_2960 atlasId, class_7764 contents, float minU, float maxU, float minV, float maxV) { this.atlasId = atlasId; this.contents = contents; this.minU = minU; this.maxU = maxU; this.minV = minV; this.maxV = maxV; }
	/** getContents */
	public class_7764 method_45851() { return contents; }
}
