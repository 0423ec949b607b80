// Stand-in for Cobblemon: com.cobblemon.mod.common.util.math.QuaternionUtilsKt.
package com.cobblemon.mod.common.util.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class QuaternionUtilsKt {
	/** Sets the quaternion to the X, then Y, then Z rotation given in degrees, and returns it. */
	public static Quaternionf fromEulerXYZDegrees(Quaternionf quaternion, Vector3f degrees) {
		return quaternion.rotationXYZ((float) Math.toRadians(degrees.x()), (float) Math.toRadians(degrees.y()), (float) Math.toRadians(degrees.z()));
	}
}
