// Stand-in for MoLang: com.bedrockk.molang.runtime.value.MoValue.
package com.bedrockk.molang.runtime.value;

/** A MoLang value. */
public interface MoValue {
	Object value();

	default double asDouble() {
		return value() instanceof Number number ? number.doubleValue() : 0.0;
	}

	default String asString() {
		return String.valueOf(value());
	}
}
