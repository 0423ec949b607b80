// Stand-in for Minecraft: net.minecraft.class_2470 (BlockRotation).
package net.minecraft;

public enum class_2470 {
	/** NONE */
	field_11467,
	/** CLOCKWISE_90 */
	field_11463,
	/** CLOCKWISE_180 */
	field_11464,
	/** COUNTERCLOCKWISE_90 */
	field_11465;

	/** rotate(direction): horizontal directions turn clockwise by this many quarters */
	public class_2350 method_10503(class_2350 direction) {
		if (direction.method_10166() == class_2350.class_2351.field_11052) return direction;
		java.util.List<class_2350> clockwise = java.util.List.of(class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039);
		return clockwise.get((clockwise.indexOf(direction) + ordinal()) % 4);
	}

	/** rotate(other): both turns one after the other */
	public class_2470 method_10501(class_2470 other) { return values()[(ordinal() + other.ordinal()) % 4]; }
}
