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

	private boolean touchingWater;

	/** isTouchingWater */
	public boolean method_5799() { return touchingWater; }
	public void setTouchingWater(boolean touchingWater) { this.touchingWater = touchingWater; }
	private final java.util.List<class_1297> passengers = new java.util.ArrayList<>();
	private boolean sneaking;
	/** getPassengerList */
	public java.util.List<class_1297> method_5736() { return passengers; }
	/** isSneaking */
	public boolean method_5715() { return sneaking; }
	/** setSneaking */
	public void method_5660(boolean sneaking) { this.sneaking = sneaking; }
	/** getBoundingBox: the entity's size around its position */
	public final class_238 method_5829() {
		double half = method_17681() / 2;
		return new class_238(x - half, y, z - half, x + half, y + method_17682(), z + half);
	}
	/** squaredDistanceTo(x, y, z) */
	public double method_5649(double x, double y, double z) {
		double dx = this.x - x, dy = this.y - y, dz = this.z - z;
		return dx * dx + dy * dy + dz * dz;
	}
	/** squaredDistanceTo(pos) */
	public double method_5707(class_243 pos) { return method_5649(pos.field_1352, pos.field_1351, pos.field_1350); }
	/** squaredDistanceTo(entity) */
	public double method_5858(class_1297 entity) { return method_5649(entity.x, entity.y, entity.z); }
	/** setVelocity */
	public void method_18800(double x, double y, double z) { method_18799(new class_243(x, y, z)); }
	/** getChunkPos */
	public class_1923 method_31476() { return new class_1923((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4); }
	/** getBlockPos */
	public class_2338 method_24515() { return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
	private class_2561 customName;
	/** getName: the custom name, else the entity's default name */
	public class_2561 method_5477() { return customName != null ? customName : method_23315(); }
	/** getDefaultName */
	protected class_2561 method_23315() { return class_2561.method_43471("entity.minecraft." + getClass().getSimpleName().toLowerCase(java.util.Locale.ROOT)); }
	/** setCustomName */
	public void method_5665(class_2561 name) { this.customName = name; }
	/** getCustomName */
	public class_2561 method_5797() { return customName; }
	/** age: ticks lived */
	public int field_6012;
	private boolean invisible;
	/** isRemoved */
	public boolean method_31481() { return removed; }
	/** isInvisible */
	public boolean method_5767() { return invisible; }
	/** setInvisible */
	public void method_5648(boolean invisible) { this.invisible = invisible; }
	/** isInvisibleTo(player): spectators see everything; others don't see an invisible entity. */
	public boolean method_5756(class_1657 player) { return !player.method_7325() && method_5767(); }
	/** getRotationVec(tickDelta): unit vector of the look direction (pitch and yaw). */
	public class_243 method_5828(float tickDelta) { float f = method_36455() * 0.017453292F, g = -method_36454() * 0.017453292F; float h = (float) Math.cos(g), i = (float) Math.sin(g), j = (float) Math.cos(f), k = (float) Math.sin(f); return new class_243(i * j, -k, h * j); }
	/** getCameraPosVec(tickDelta): the eyes' position, interpolated (eyes at 0.85 of the height). */
	public class_243 method_5836(float tickDelta) { class_243 pos = method_30950(tickDelta); return new class_243(pos.field_1352, pos.field_1351 + method_17682() * 0.85F, pos.field_1350); }
	/** raycast(maxDistance, tickDelta, includeFluids): the block hit along the look direction from the eyes. */
	public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) { class_243 start = method_5836(tickDelta); class_243 look = method_5828(tickDelta); class_243 end = new class_243(start.field_1352 + look.field_1352 * maxDistance, start.field_1351 + look.field_1351 * maxDistance, start.field_1350 + look.field_1350 * maxDistance); return method_37908().method_17742(new class_3959(start, end, class_3959.class_3960.field_17559, includeFluids ? class_3959.class_242.field_1347 : class_3959.class_242.field_1348, this)); }
	private class_1299<?> type;
	/** getType (null until the host sets it) */
	public class_1299<?> method_5864() { return type; }
	public void setType(class_1299<?> type) { this.type = type; }
	/** getAttachments: the points of this entity's size (the name tag sits on its top) */
	public class_9066 method_56072() { return new class_9066(width, height); }
	/** getYaw(tickDelta) */
	public float method_5705(float tickDelta) { return method_36454(); }
	/** isSneaky */
	public boolean method_21751() { return method_5715(); }
}
