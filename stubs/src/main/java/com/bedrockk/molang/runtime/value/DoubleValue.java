// Stand-in for MoLang: com.bedrockk.molang.runtime.value.DoubleValue.
package com.bedrockk.molang.runtime.value;

/** A number. */
public class DoubleValue implements MoValue {
	public static final DoubleValue ZERO = new DoubleValue(0.0);
	public static final DoubleValue ONE = new DoubleValue(1.0);
	private final double value;

	public DoubleValue(double value) {
		this.value = value;
	}

	public DoubleValue(boolean value) {
		this(value ? 1.0 : 0.0);
	}

	@Override
	public Double value() {
		return value;
	}

	@Override
	public double asDouble() {
		return value;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof DoubleValue that && that.value == value;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(value);
	}
}
