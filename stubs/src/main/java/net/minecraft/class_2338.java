// Stand-in for Minecraft: net.minecraft.class_2338 (BlockPos).
package net.minecraft;

public class class_2338 extends class_2382 {
	/** ORIGIN */
	public static final class_2338 field_10980 = new class_2338(0, 0, 0);

	public class_2338(int x, int y, int z) {
		super(x, y, z);
	}

	/** asLong(x, y, z): 26 bits of x, 26 of z, 12 of y */
	public static long method_10064(int x, int y, int z) {
		return ((long) x & 0x3FFFFFFL) << 38 | (long) y & 0xFFFL | ((long) z & 0x3FFFFFFL) << 12;
	}

	/** fromLong */
	public static class_2338 method_10092(long packed) {
		return new class_2338((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
	}

	/** ofFloored */
	public static class_2338 method_49638(class_243 pos) {
		return new class_2338((int) Math.floor(pos.field_1352), (int) Math.floor(pos.field_1351), (int) Math.floor(pos.field_1350));
	}

	/** asLong */
	public long method_10063() { return method_10064(method_10263(), method_10264(), method_10260()); }

	/** toImmutable */
	public class_2338 method_10062() { return this; }

	/** add */
	public class_2338 method_10069(int x, int y, int z) {
		return x == 0 && y == 0 && z == 0 ? this : new class_2338(method_10263() + x, method_10264() + y, method_10260() + z);
	}

	/** add(Vec3i) */
	public class_2338 method_10081(class_2382 offset) {
		return method_10069(offset.method_10263(), offset.method_10264(), offset.method_10260());
	}

	/** up(distance) */
	public class_2338 method_10086(int distance) { return method_10069(0, distance, 0); }

	/** down(distance) */
	public class_2338 method_10087(int distance) { return method_10069(0, -distance, 0); }

	/** up */
	public class_2338 method_10084() { return method_10069(0, 1, 0); }

	/** down */
	public class_2338 method_10074() { return method_10069(0, -1, 0); }

	/** toShortString */
	public String method_23854() { return method_10263() + ", " + method_10264() + ", " + method_10260(); }

	/** offset(direction) */
	public class_2338 method_10093(class_2350 direction) { return method_10069(direction.method_10148(), direction.method_10164(), direction.method_10165()); }

	/** offset(direction, distance) */
	public class_2338 method_10079(class_2350 direction, int distance) { return method_10069(direction.method_10148() * distance, direction.method_10164() * distance, direction.method_10165() * distance); }

	/** subtract(Vec3i) */
	public class_2338 method_10059(class_2382 vec) { return method_10069(-vec.method_10263(), -vec.method_10264(), -vec.method_10260()); }

	/** iterate(minX, minY, minZ, maxX, maxY, maxZ): every position of the box, inclusive */
	public static Iterable<class_2338> method_10094(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
		// Builds every position up front as a new object, with x changing fastest, then z, then y.
		// Minecraft's BlockPos.iterate instead hands out one reused mutable position lazily, with
		// x fastest, then y, then z, so callers there must copy it.
		java.util.List<class_2338> positions = new java.util.ArrayList<>();
		for (int y = minY; y <= maxY; y++) for (int z = minZ; z <= maxZ; z++) for (int x = minX; x <= maxX; x++) positions.add(new class_2338(x, y, z));
		return positions;
	}
}
