// Stand-in for Minecraft: net.minecraft.class_238.
package net.minecraft;

public class class_238 {
	/** minX */
	public final double field_1323;
	/** minY */
	public final double field_1322;
	/** minZ */
	public final double field_1321;
	/** maxX */
	public final double field_1320;
	/** maxY */
	public final double field_1325;
	/** maxZ */
	public final double field_1324;
	public class_238(double x1, double y1, double z1, double x2, double y2, double z2) { this.field_1323 = Math.min(x1, x2); this.field_1322 = Math.min(y1, y2); this.field_1321 = Math.min(z1, z2); this.field_1320 = Math.max(x1, x2); this.field_1325 = Math.max(y1, y2); this.field_1324 = Math.max(z1, z2); }
	/** offset */
	public class_238 method_989(double x, double y, double z) { return new class_238(field_1323 + x, field_1322 + y, field_1321 + z, field_1320 + x, field_1325 + y, field_1324 + z); }

	/** expand(value): grows every side by the value. */
	public class_238 method_1014(double value) { return new class_238(field_1323 - value, field_1322 - value, field_1321 - value, field_1320 + value, field_1325 + value, field_1324 + value); }
	/** expand(value) on every side */
	public class_238 method_1011(double value) { return method_1014(value); }
	/** intersects */
	public boolean method_994(class_238 box) {
		return field_1323 < box.field_1320 && field_1320 > box.field_1323 && field_1322 < box.field_1325 && field_1325 > box.field_1322 && field_1321 < box.field_1324 && field_1324 > box.field_1321;
	}
	/** squaredMagnitude(pos): squared distance from the point to the box, 0 inside. */
	public double method_49271(class_243 pos) { double dx = Math.max(Math.max(field_1323 - pos.field_1352, pos.field_1352 - field_1320), 0.0); double dy = Math.max(Math.max(field_1322 - pos.field_1351, pos.field_1351 - field_1325), 0.0); double dz = Math.max(Math.max(field_1321 - pos.field_1350, pos.field_1350 - field_1324), 0.0); return dx * dx + dy * dy + dz * dz; }
	/** raycast(from, to): the first point of the segment inside the box, if any. */
	public java.util.Optional<class_243> method_992(class_243 from, class_243 to) {
		// A segment that starts inside the box gives its start point here, since the near bound
		// stays at 0. Minecraft's Box.raycast looks only for a face entered from outside and gives
		// empty then.
		double[] t = {0.0, 1.0};
		double[] start = {from.field_1352, from.field_1351, from.field_1350};
		double[] delta = {to.field_1352 - from.field_1352, to.field_1351 - from.field_1351, to.field_1350 - from.field_1350};
		double[] min = {field_1323, field_1322, field_1321};
		double[] max = {field_1320, field_1325, field_1324};
		for (int axis = 0; axis < 3; axis++) {
			if (delta[axis] == 0.0) { if (start[axis] < min[axis] || start[axis] > max[axis]) return java.util.Optional.empty(); continue; }
			double t1 = (min[axis] - start[axis]) / delta[axis], t2 = (max[axis] - start[axis]) / delta[axis];
			t[0] = Math.max(t[0], Math.min(t1, t2));
			t[1] = Math.min(t[1], Math.max(t1, t2));
			if (t[0] > t[1]) return java.util.Optional.empty();
		}
		return java.util.Optional.of(new class_243(start[0] + delta[0] * t[0], start[1] + delta[1] * t[0], start[2] + delta[2] * t[0]));
	}
}
