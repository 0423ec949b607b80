// Stand-in for Minecraft: net.minecraft.class_778 (BlockModelRenderer).
package net.minecraft;

public class class_778 {
	/** render(entry, consumer, state, model, red, green, blue, light, overlay): a block model drawn as an entity part; the stand-in writes nothing. */
	public void method_3367(class_4587.class_4665 entry, class_4588 vertexConsumer, class_2680 state, class_1087 bakedModel, float red, float green, float blue, int light, int overlay) {
	}
}
