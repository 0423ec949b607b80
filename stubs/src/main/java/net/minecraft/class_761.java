// Stand-in for Minecraft: net.minecraft.class_761.
package net.minecraft;

public class class_761 {

	/** drawBox: the twelve edges of the box as lines, in the colour. */
	public static void method_22982(class_4587 matrices, class_4588 vertexConsumer, class_238 box, float red, float green, float blue, float alpha) {
		double[][] corners = new double[8][];
		for (int i = 0; i < 8; i++) {
			corners[i] = new double[] {(i & 1) == 0 ? box.field_1323 : box.field_1320, (i & 2) == 0 ? box.field_1322 : box.field_1325, (i & 4) == 0 ? box.field_1321 : box.field_1324};
		}
		int[][] edges = {{0, 1}, {2, 3}, {4, 5}, {6, 7}, {0, 2}, {1, 3}, {4, 6}, {5, 7}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
		org.joml.Matrix4f matrix = matrices.method_23760().method_23761();
		for (int[] edge : edges) {
			for (int end : edge) {
				// Every vertex gets the normal (0, 1, 0), while the game gives each edge a normal
				// along its own axis.
				vertexConsumer.method_22918(matrix, (float) corners[end][0], (float) corners[end][1], (float) corners[end][2]).method_22915(red, green, blue, alpha).method_22914(0.0F, 1.0F, 0.0F);
			}
		}
	}
}
