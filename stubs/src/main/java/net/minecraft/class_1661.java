// Stand-in for Minecraft: net.minecraft.class_1661 (PlayerInventory).
package net.minecraft;

public class class_1661 {
	/** main: the 36 main slots */
	public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037);
	/** armor: feet, legs, chest, head */
	public final class_2371<class_1799> field_7548 = class_2371.method_10213(4, class_1799.field_8037);
	/** player */
	public final class_1657 field_7546;

	public class_1661(class_1657 player) { this.field_7546 = player; }
	/** offHand */
	public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037);
	/** size: main, then armor, then the off hand */
	public int method_5439() { return field_7547.size() + field_7548.size() + field_7544.size(); }
	/** getStack: by index over main, armor and the off hand */
	public class_1799 method_5438(int slot) {
		if (slot < field_7547.size()) return field_7547.get(slot);
		slot -= field_7547.size();
		if (slot < field_7548.size()) return field_7548.get(slot);
		slot -= field_7548.size();
		return slot < field_7544.size() ? field_7544.get(slot) : class_1799.field_8037;
	}
}
