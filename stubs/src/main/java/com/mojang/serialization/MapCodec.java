// Stand-in for Minecraft: com.mojang.serialization.MapCodec.
package com.mojang.serialization;

public class MapCodec<A> {
	private final java.util.function.Supplier<A> unitValue;
	protected MapCodec() { this.unitValue = null; }
	private MapCodec(java.util.function.Supplier<A> unitValue) { this.unitValue = unitValue; }
	/** unit: decodes to the value the supplier gives */
	public static <A> MapCodec<A> unit(java.util.function.Supplier<A> value) { return new MapCodec<>(value); }
}
