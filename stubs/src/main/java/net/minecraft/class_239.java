// Stand-in for Minecraft: net.minecraft.class_239.
package net.minecraft;

public abstract class class_239 {
	public enum class_240 {
		/** MISS */
		field_1333,
		/** BLOCK */
		field_1332,
		/** ENTITY */
		field_1331
	}

	/** pos */
	protected class_243 field_1329;

	protected class_239() {
	}

	protected class_239(class_243 pos) {
		this.field_1329 = pos;
	}

	/** getPos */
	public class_243 method_17784() {
		return field_1329;
	}

	/** getType */
	public class_240 method_17783() {
		return class_240.field_1333;
	}
}
