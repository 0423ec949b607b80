// Stand-in for Cobblemon: com.cobblemon.mod.common.api.gui.GuiUtilsKt.
package com.cobblemon.mod.common.api.gui;

public class GuiUtilsKt {
	/**
	 * Draws a species' model as a portrait: the model and texture from VaryingModelRepository, posed for
	 * PORTRAIT (else its first pose), tinted and scaled, into the client's entity vertex consumers.
	 */
	public static void drawPosablePortrait(net.minecraft.class_2960 identifier, net.minecraft.class_4587 matrixStack, float scale, float contextScale, boolean reversed, com.cobblemon.mod.common.client.render.models.blockbench.PosableState state, float partialTicks, float limbSwing, float limbSwingAmount, float ageInTicks, float headYaw, float headPitch, boolean applyProfileTransform, float r, float g, float b, float a) {
		com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository repository = com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository.INSTANCE;
		com.cobblemon.mod.common.client.render.models.blockbench.PosableModel model = repository.getPoser(identifier, state);
		net.minecraft.class_2960 texture = repository.getTexture(identifier, state);
		com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext context = new com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext();
		context.put(com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext.Companion.getSCALE(), contextScale);
		context.put(com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext.Companion.getSPECIES(), identifier);
		context.put(com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext.Companion.getTEXTURE(), texture);
		context.put(com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext.Companion.getPOSABLE_STATE(), state);
		context.put(com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext.Companion.getRENDER_STATE(), com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext.RenderState.PROFILE);
		model.setContext(context);
		state.setCurrentModel(model);
		if (state.getCurrentPose() == null) state.setPoseToFirstSuitable(com.cobblemon.mod.common.entity.PoseType.PORTRAIT);
		state.updatePartialTicks(partialTicks);
		matrixStack.method_22903();
		matrixStack.method_22905(scale, scale, -scale);
		if (reversed) matrixStack.method_22907(new org.joml.Quaternionf().rotationY((float) Math.PI));
		model.applyAnimations(null, state, limbSwing, limbSwingAmount, ageInTicks, headYaw, headPitch);
		net.minecraft.class_4597.class_4598 buffers = net.minecraft.class_310.method_1551().method_22940().method_23000();
		int color = Math.round(a * 255) << 24 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
		model.render(context, matrixStack, buffers.getBuffer(net.minecraft.class_1921.method_23580(texture)), 0xF000F0, net.minecraft.class_4608.field_21444, color);
		buffers.method_22993();
		model.setDefault();
		matrixStack.method_22909();
		}
}
