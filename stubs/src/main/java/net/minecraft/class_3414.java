// Stand-in for Minecraft: net.minecraft.class_3414.
package net.minecraft;

public class class_3414 {
	private final class_2960 id;
	/**
	 * Kept but never read in this stub; Minecraft's SoundEvent uses it to set how far the sound
	 * carries.
	 */
	private final java.util.Optional<Float> fixedRange;
	private class_3414(class_2960 id, java.util.Optional<Float> fixedRange) { this.id = id; this.fixedRange = fixedRange; }
	/** of */
	public static class_3414 method_47908(class_2960 id) { return new class_3414(id, java.util.Optional.empty()); }
	/** getId */
	public class_2960 method_14833() { return id; }
}
