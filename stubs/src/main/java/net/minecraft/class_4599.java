// Stand-in for Minecraft: net.minecraft.class_4599 (BufferBuilderStorage).
package net.minecraft;

public class class_4599 {
	private final class_4597.class_4598 entityVertexConsumers = new class_4597.class_4598();
	private final class_4618 outlineVertexConsumers = new class_4618(entityVertexConsumers);

	/** getEntityVertexConsumers */
	public class_4597.class_4598 method_23000() {
		return entityVertexConsumers;
	}

	/** getOutlineVertexConsumers */
	public class_4618 method_23003() {
		return outlineVertexConsumers;
	}
}
