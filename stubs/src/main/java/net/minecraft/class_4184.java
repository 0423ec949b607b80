// Stand-in for Minecraft: net.minecraft.class_4184.
package net.minecraft;

public class class_4184 {
	private class_243 pos = class_243.field_1353;
	private float yaw;
	private float pitch;
	private final org.joml.Quaternionf rotation = new org.joml.Quaternionf();
	/**
	 * Fixed here; Minecraft works this out from the fluid or powder snow around the camera.
	 */
	private class_5636 submersionType = class_5636.field_27888;
	/** getPos */
	public class_243 method_19326() { return pos; }
	/** setPos */
	protected void method_19322(class_243 pos) { this.pos = pos; }
	/** setRotation */
	protected void method_19325(float yaw, float pitch) { this.yaw = yaw; this.pitch = pitch; rotation.rotationYXZ((float) Math.PI - yaw * (float) (Math.PI / 180.0), -pitch * (float) (Math.PI / 180.0), 0.0F); }
	/** getYaw */
	public float method_19330() { return yaw; }
	/** getPitch */
	public float method_19329() { return pitch; }
	/** getRotation */
	public org.joml.Quaternionf method_23767() { return rotation; }
	/** getSubmersionType */
	public class_5636 method_19334() { return submersionType; }
}
