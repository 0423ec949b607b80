// Stand-in for Minecraft: net.minecraft.class_1747.
package net.minecraft;

public class class_1747 extends class_1792 {
	private final class_2248 block;

	public class_1747(class_2248 block, class_1792.class_1793 settings) {
		super(settings);
		this.block = block;
		field_8003.put(block, this);
	}

	/** getBlock */
	public class_2248 method_7711() { return block; }

	/** setBlockEntityData: an empty compound removes the data, else the stack keeps a copy */
	public static void method_57338(class_1799 stack, class_2591<?> type, class_2487 nbt) {
		if (nbt.method_33133()) {
			stack.method_57379(class_9334.field_49611, null);
		} else {
			stack.method_57379(class_9334.field_49611, class_9279.method_57456(nbt));
		}
	}
}
