// Stand-in for Minecraft: net.minecraft.class_2514 (AbstractNbtNumber).
package net.minecraft;

public abstract class class_2514 implements class_2520 {
	/** numberValue */
	public abstract Number method_10702();

	/** longValue */
	public long method_10699() { return method_10702().longValue(); }

	/** intValue */
	public int method_10701() { return method_10702().intValue(); }

	/** shortValue */
	public short method_10696() { return method_10702().shortValue(); }

	/** byteValue */
	public byte method_10698() { return method_10702().byteValue(); }

	/** doubleValue */
	public double method_10697() { return method_10702().doubleValue(); }

	/** floatValue */
	public float method_10700() { return method_10702().floatValue(); }

	@Override
	public boolean equals(Object o) {
		// Boxed equals makes NaN equal NaN and makes 0.0 differ from -0.0, while the game's
		// NbtDouble and NbtFloat compare with ==.
		return o != null && o.getClass() == getClass() && method_10702().equals(((class_2514) o).method_10702());
	}

	@Override
	public int hashCode() { return method_10702().hashCode(); }
}
