// Stand-in for Minecraft: net.minecraft.class_1297.
package net.minecraft;

public abstract class class_1297 {
	/** MoveEffect */
	public enum class_5799 {
		/** NONE */
		field_28632(false),
		/** ALL */
		field_28635(true);

		private final boolean sounds;

		class_5799(boolean sounds) {
			this.sounds = sounds;
		}

		/** playsSounds */
		public boolean method_33578() {
			return sounds;
		}
	}
	private double x, y, z;
	/** prevX */
	public double field_6014;
	/** prevY */
	public double field_6036;
	/** prevZ */
	public double field_5969;
	private class_243 velocity = class_243.field_1353;
	private float yaw;
	private float pitch;
	private boolean onGround;
	private boolean sprinting;
	private class_1297 vehicle;
	private java.util.UUID uuid = java.util.UUID.randomUUID();
	private class_1937 world;
	/** getX */
	public final double method_23317() { return x; }
	/** getY */
	public final double method_23318() { return y; }
	/** getZ */
	public final double method_23321() { return z; }
	/** setPosition */
	public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
	/** getPos */
	public final class_243 method_19538() { return new class_243(x, y, z); }
	/** getLerpedPos */
	public final class_243 method_30950(float tickDelta) { return new class_243(field_6014 + (x - field_6014) * tickDelta, field_6036 + (y - field_6036) * tickDelta, field_5969 + (z - field_5969) * tickDelta); }
	/** getVelocity */
	public class_243 method_18798() { return velocity; }
	/** setVelocity */
	public void method_18799(class_243 velocity) { this.velocity = velocity; }
	/** getYaw */
	public float method_36454() { return yaw; }
	/** setYaw */
	public void method_36456(float yaw) { this.yaw = yaw; }
	/** getPitch */
	public float method_36455() { return pitch; }
	/** setPitch */
	public void method_36457(float pitch) { this.pitch = pitch; }
	/** isOnGround */
	public boolean method_24828() { return onGround; }
	/** setOnGround */
	public void method_24830(boolean onGround) { this.onGround = onGround; }
	/** isSprinting */
	public boolean method_5624() { return sprinting; }
	/** setSprinting */
	public void method_5728(boolean sprinting) { this.sprinting = sprinting; }
	/** hasVehicle */
	public boolean method_5765() { return vehicle != null; }
	/** getVehicle */
	public class_1297 method_5854() { return vehicle; }
	/** getUuid */
	public java.util.UUID method_5667() { return uuid; }
	/** setUuid */
	public void method_5826(java.util.UUID uuid) { this.uuid = uuid; }
	/** getWorld */
	public class_1937 method_37908() { return world; }
	/** setWorld */
	public void method_51502(class_1937 world) { this.world = world; }

	private static final java.util.concurrent.atomic.AtomicInteger CURRENT_ID = new java.util.concurrent.atomic.AtomicInteger();
	private int id = CURRENT_ID.incrementAndGet();

	/** getId */
	public int method_5628() { return id; }
	/** setId */
	public void method_5838(int id) { this.id = id; }
	/** The entity's size in blocks (its type's dimensions). */
	private float width = 0.6F, height = 1.8F;

	/** getWidth */
	public float method_17681() { return width; }
	/** getHeight */
	public float method_17682() { return height; }
	/** Sets the size, as the entity's type and pose give it. */
	public void setDimensions(float width, float height) { this.width = width; this.height = height; }
	private boolean removed;

	/** isAlive */
	public boolean method_5805() { return !removed; }
	/** discard */
	public void method_31472() { this.removed = true; }
	/** getHorizontalFacing: the horizontal direction of the yaw */
	public class_2350 method_5735() {
		int quarter = (int) Math.floor(yaw / 90.0 + 0.5) & 3;
		return switch (quarter) { case 0 -> class_2350.field_11035; case 1 -> class_2350.field_11039; case 2 -> class_2350.field_11043; default -> class_2350.field_11034; };
	}
}
