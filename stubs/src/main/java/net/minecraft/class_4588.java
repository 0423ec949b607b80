// Stand-in for Minecraft: net.minecraft.class_4588.
package net.minecraft;

public interface class_4588 {
	/** vertex */
	class_4588 method_22912(float x, float y, float z);
	/** color */
	class_4588 method_1336(int red, int green, int blue, int alpha);
	/** texture */
	class_4588 method_22913(float u, float v);
	/** overlay */
	class_4588 method_60796(int u, int v);
	/** light */
	class_4588 method_22921(int u, int v);
	/** normal */
	class_4588 method_22914(float x, float y, float z);
	/** vertex */
	default class_4588 method_22918(org.joml.Matrix4f matrix, float x, float y, float z) { org.joml.Vector3f v = matrix.transformPosition(x, y, z, new org.joml.Vector3f()); return method_22912(v.x(), v.y(), v.z()); }
	/** color */
	default class_4588 method_39415(int argb) { return method_1336(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24); }
	/** overlay */
	default class_4588 method_22922(int uv) { return method_60796(uv & 0xFFFF, uv >> 16 & 0xFFFF); }
	/** light */
	default class_4588 method_60803(int uv) { return method_22921(uv & 0xFFFF, uv >> 16 & 0xFFFF); }

	/** color(float red, green, blue, alpha) */
	default class_4588 method_22915(float red, float green, float blue, float alpha) { return method_1336((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F)); }
	/** vertex(matrices entry, position) */
	default class_4588 method_61032(class_4587.class_4665 entry, org.joml.Vector3f position) { return method_22918(entry.method_23761(), position.x(), position.y(), position.z()); }

	/** normal(matrices entry, x, y, z): the normal turned by the entry's normal matrix. */
	default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) { org.joml.Vector3f n = entry.method_23762().transform(new org.joml.Vector3f(x, y, z)); return method_22914(n.x(), n.y(), n.z()); }
}
