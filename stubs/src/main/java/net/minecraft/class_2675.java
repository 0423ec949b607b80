// Stand-in for Minecraft: net.minecraft.class_2675.
package net.minecraft;

/** ParticleS2CPacket */
public class class_2675 {
	/**
	 * This stub only holds the values, while Minecraft's packet also implements Packet and is
	 * written to and read from a network buffer.
	 */
	private final class_2394 parameters;
	private final boolean longDistance;
	private final double x, y, z;
	private final float offsetX, offsetY, offsetZ, speed;
	private final int count;

	public class_2675(class_2394 parameters, boolean longDistance, double x, double y, double z, float offsetX, float offsetY, float offsetZ, float speed, int count) {
		this.parameters = parameters;
		this.longDistance = longDistance;
		this.x = x;
		this.y = y;
		this.z = z;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.offsetZ = offsetZ;
		this.speed = speed;
		this.count = count;
	}
	/** getParameters */
	public class_2394 method_11551() { return parameters; }
	/** isLongDistance */
	public boolean method_11552() { return longDistance; }
	/** getX */
	public double method_11544() { return x; }
	/** getY */
	public double method_11547() { return y; }
	/** getZ */
	public double method_11546() { return z; }
	/** getOffsetX */
	public float method_11548() { return offsetX; }
	/** getOffsetY */
	public float method_11549() { return offsetY; }
	/** getOffsetZ */
	public float method_11550() { return offsetZ; }
	/** getSpeed */
	public float method_11543() { return speed; }
	/** getCount */
	public int method_11545() { return count; }
}
