// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.MatrixWrapper.
package com.cobblemon.mod.common.client.render;

import net.minecraft.class_243;

import org.joml.Matrix4f;

/** A matrix and the world position it was taken at. */
public class MatrixWrapper {
	private Matrix4f matrix = new Matrix4f();
	private class_243 position = class_243.field_1353;

	public Matrix4f getMatrix() { return matrix; }
	public void setMatrix(Matrix4f matrix) { this.matrix = matrix; }
	public class_243 getPosition() { return position; }
	public void updatePosition(class_243 position) { this.position = position; }
}
