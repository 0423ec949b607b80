// Stand-in for Minecraft: net.minecraft.class_243.
package net.minecraft;

/**
 * There is no equals or hashCode here, so two vectors with the same coordinates are unequal and
 * act as different map keys. Minecraft's Vec3d compares by coordinates.
 */
public class class_243 {
	/** ZERO */
	public static final class_243 field_1353 = new class_243(0.0, 0.0, 0.0);
	/** x */
	public final double field_1352;
	/** y */
	public final double field_1351;
	/** z */
	public final double field_1350;
	public class_243(double x, double y, double z) { this.field_1352 = x; this.field_1351 = y; this.field_1350 = z; }
	/** ofCenter */
	public static class_243 method_24953(class_2382 pos) { return new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5); }
	/** crossProduct */
	public class_243 method_1036(class_243 o) { return new class_243(field_1351 * o.field_1350 - field_1350 * o.field_1351, field_1350 * o.field_1352 - field_1352 * o.field_1350, field_1352 * o.field_1351 - field_1351 * o.field_1352); }
	/** add */
	public class_243 method_1019(class_243 other) { return method_1031(other.field_1352, other.field_1351, other.field_1350); }
	/** add */
	public class_243 method_1031(double x, double y, double z) { return new class_243(field_1352 + x, field_1351 + y, field_1350 + z); }
	/** subtract */
	public class_243 method_1020(class_243 other) { return method_1031(-other.field_1352, -other.field_1351, -other.field_1350); }
	/** multiply */
	public class_243 method_1021(double factor) { return new class_243(field_1352 * factor, field_1351 * factor, field_1350 * factor); }
	/** squaredDistanceTo */
	public double method_1028(double x, double y, double z) { double dx = x - field_1352, dy = y - field_1351, dz = z - field_1350; return dx * dx + dy * dy + dz * dz; }
	/** squaredDistanceTo */
	public double method_1025(class_243 other) { return method_1028(other.field_1352, other.field_1351, other.field_1350); }
	/** distanceTo */
	public double method_1022(class_243 other) { return Math.sqrt(method_1025(other)); }
	/** lerp */
	public class_243 method_35590(class_243 to, double delta) { return new class_243(field_1352 + (to.field_1352 - field_1352) * delta, field_1351 + (to.field_1351 - field_1351) * delta, field_1350 + (to.field_1350 - field_1350) * delta); }

	/** normalize: the unit vector (zero stays zero). */
	public class_243 method_1029() { double length = Math.sqrt(field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350); return length < 1.0E-5 ? field_1353 : new class_243(field_1352 / length, field_1351 / length, field_1350 / length); }
	/** unpackRgb: the 0xRRGGBB colour as components from 0 to 1 */
	public static class_243 method_24457(int rgb) { return new class_243((rgb >> 16 & 0xFF) / 255.0, (rgb >> 8 & 0xFF) / 255.0, (rgb & 0xFF) / 255.0); }
	/** toVector3f */
	public org.joml.Vector3f method_46409() { return new org.joml.Vector3f((float) field_1352, (float) field_1351, (float) field_1350); }
}
