// Stand-in for Minecraft: net.minecraft.class_1923.
package net.minecraft;

public class class_1923 {
	/** x */
	public final int field_9181;
	/** z */
	public final int field_9180;

	public class_1923(int x, int z) { this.field_9181 = x; this.field_9180 = z; }

	/** toLong */
	public static long method_8331(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
	/** toLong */
	public long method_8324() { return method_8331(field_9181, field_9180); }
}
