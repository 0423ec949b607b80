// Stand-in for Minecraft: net.minecraft.class_2415 (BlockMirror).
package net.minecraft;

public enum class_2415 {
	/** NONE */
	field_11302,
	/** LEFT_RIGHT: north and south swap */
	field_11300,
	/** FRONT_BACK: east and west swap */
	field_11301;

	/** apply(direction) */
	public class_2350 method_10343(class_2350 direction) {
		if (this == field_11300 && direction.method_10166() == class_2350.class_2351.field_11051) return direction.method_10153();
		if (this == field_11301 && direction.method_10166() == class_2350.class_2351.field_11048) return direction.method_10153();
		return direction;
	}

	/** getRotation(direction): the turn that mirrors a block facing that way */
	public class_2470 method_10345(class_2350 direction) {
		class_2350.class_2351 axis = direction.method_10166();
		return this == field_11300 && axis == class_2350.class_2351.field_11051 || this == field_11301 && axis == class_2350.class_2351.field_11048 ? class_2470.field_11464 : class_2470.field_11467;
	}
}
