// Stand-in for Minecraft: net.minecraft.class_4604.
package net.minecraft;

public class class_4604 {
	private final org.joml.FrustumIntersection intersection;
	private double x, y, z;
	public class_4604(org.joml.Matrix4f positionMatrix, org.joml.Matrix4f projectionMatrix) { this.intersection = new org.joml.FrustumIntersection(new org.joml.Matrix4f(projectionMatrix).mul(positionMatrix)); }
	/** setPosition */
	public void method_23088(double cameraX, double cameraY, double cameraZ) { this.x = cameraX; this.y = cameraY; this.z = cameraZ; }
	/** isVisible */
	public boolean method_23093(class_238 box) { return intersection.testAab((float) (box.field_1323 - x), (float) (box.field_1322 - y), (float) (box.field_1321 - z), (float) (box.field_1320 - x), (float) (box.field_1325 - y), (float) (box.field_1324 - z)); }
}
