// Stand-in for Minecraft: net.minecraft.class_7833.
package net.minecraft;

/** RotationAxis */
@FunctionalInterface
public interface class_7833 {
	/** NEGATIVE_X */
	class_7833 field_40713 = rad -> new org.joml.Quaternionf().rotationX(-rad);
	/** POSITIVE_X */
	class_7833 field_40714 = rad -> new org.joml.Quaternionf().rotationX(rad);
	/** NEGATIVE_Y */
	class_7833 field_40715 = rad -> new org.joml.Quaternionf().rotationY(-rad);
	/** POSITIVE_Y */
	class_7833 field_40716 = rad -> new org.joml.Quaternionf().rotationY(rad);
	/** NEGATIVE_Z */
	class_7833 field_40717 = rad -> new org.joml.Quaternionf().rotationZ(-rad);
	/** POSITIVE_Z */
	class_7833 field_40718 = rad -> new org.joml.Quaternionf().rotationZ(rad);

	org.joml.Quaternionf rotation(float rad);

	default org.joml.Quaternionf rotationDegrees(float deg) {
		return rotation((float) Math.toRadians(deg));
	}
}
