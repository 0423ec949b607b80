// Stand-in for Minecraft: com.mojang.blaze3d.systems.RenderSystem.
package com.mojang.blaze3d.systems;

/**
 * Keeps render state in static fields and makes no OpenGL calls. The enable, disable, depth and
 * scissor setters only record their values. defaultBlendFunc, blendFunc, blendFuncSeparate,
 * viewport, clear, clearColor, clearDepth and applyModelViewMatrix do nothing in this stub,
 * whereas Minecraft's RenderSystem hands each of these to OpenGL.
 */
public class RenderSystem {
	private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
	private static final int[] shaderTextures = new int[12];
	private static final org.joml.Matrix4fStack modelViewStack = new org.joml.Matrix4fStack(16);
	private static org.joml.Matrix4f projectionMatrix = new org.joml.Matrix4f();
	private static org.joml.Matrix4f savedProjectionMatrix = new org.joml.Matrix4f();
	private static java.util.function.Supplier<net.minecraft.class_5944> shader;
	private static float shaderFogStart;
	private static float shaderFogEnd = 1.0F;
	private static boolean blend;
	private static boolean depthTest;
	private static boolean cull = true;
	private static boolean depthMask = true;
	private static int depthFunc = 515;
	private static int[] scissor;
	public static void setShaderColor(float red, float green, float blue, float alpha) { shaderColor[0] = red; shaderColor[1] = green; shaderColor[2] = blue; shaderColor[3] = alpha; }
	public static float[] getShaderColor() { return shaderColor; }
	/** setShaderTexture: binds the GL id of the texture registered under the id (0 when none is) */
	public static void setShaderTexture(int unit, net.minecraft.class_2960 id) { net.minecraft.class_310 client = net.minecraft.class_310.method_1551(); net.minecraft.class_1044 texture = client == null ? null : client.method_1531().method_4619(id); shaderTextures[unit] = texture == null ? 0 : texture.method_4624(); }
	public static void setShaderTexture(int unit, int glId) { shaderTextures[unit] = glId; }
	public static int getShaderTexture(int unit) { return shaderTextures[unit]; }
	public static void setShader(java.util.function.Supplier<net.minecraft.class_5944> program) { shader = program; }
	public static net.minecraft.class_5944 getShader() { return shader == null ? null : shader.get(); }
	public static void enableBlend() { blend = true; }
	public static void disableBlend() { blend = false; }
	public static void defaultBlendFunc() { }
	public static void blendFunc(com.mojang.blaze3d.platform.GlStateManager.class_4535 srcFactor, com.mojang.blaze3d.platform.GlStateManager.class_4534 dstFactor) { }
	public static void blendFuncSeparate(com.mojang.blaze3d.platform.GlStateManager.class_4535 srcFactor, com.mojang.blaze3d.platform.GlStateManager.class_4534 dstFactor, com.mojang.blaze3d.platform.GlStateManager.class_4535 srcAlpha, com.mojang.blaze3d.platform.GlStateManager.class_4534 dstAlpha) { }
	public static void enableDepthTest() { depthTest = true; }
	public static void disableDepthTest() { depthTest = false; }
	public static void depthMask(boolean mask) { depthMask = mask; }
	public static void depthFunc(int func) { depthFunc = func; }
	public static void enableCull() { cull = true; }
	public static void disableCull() { cull = false; }
	public static void enableScissor(int x, int y, int width, int height) { scissor = new int[] {x, y, width, height}; }
	public static void disableScissor() { scissor = null; }
	public static void viewport(int x, int y, int width, int height) { }
	public static void clear(int mask, boolean getError) { }
	public static void clearColor(float red, float green, float blue, float alpha) { }
	public static void clearDepth(double depth) { }
	public static org.joml.Matrix4fStack getModelViewStack() { return modelViewStack; }
	public static void applyModelViewMatrix() { }
	public static org.joml.Matrix4f getProjectionMatrix() { return projectionMatrix; }
	/**
	 * This stub drops the vertex sorter, while Minecraft's RenderSystem stores it along with the
	 * copied matrix.
	 */
	public static void setProjectionMatrix(org.joml.Matrix4f matrix, net.minecraft.class_8251 vertexSorter) { projectionMatrix = new org.joml.Matrix4f(matrix); }
	public static void backupProjectionMatrix() { savedProjectionMatrix = projectionMatrix; }
	public static void restoreProjectionMatrix() { projectionMatrix = savedProjectionMatrix; }
	public static float getShaderFogStart() { return shaderFogStart; }
	public static void setShaderFogStart(float start) { shaderFogStart = start; }
	public static float getShaderFogEnd() { return shaderFogEnd; }
	public static void setShaderFogEnd(float end) { shaderFogEnd = end; }
}
