// Stand-in for GeckoLib: software.bernie.geckolib.util.RenderUtil.
package software.bernie.geckolib.util;

import net.minecraft.class_4587;
import net.minecraft.class_630;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;

public final class RenderUtil {
	/** The render clock, in ticks; a host advances it. */
	private static double currentTick;

	private RenderUtil() {
	}

	public static double getCurrentTick() {
		return currentTick;
	}

	public static void setCurrentTick(double tick) {
		currentTick = tick;
	}

	/** Moves to the cube's pivot (model units are 1/16 block). */
	public static void translateToPivotPoint(class_4587 poseStack, GeoCube cube) {
		poseStack.method_22904(cube.pivot().field_1352 / 16f, cube.pivot().field_1351 / 16f, cube.pivot().field_1350 / 16f);
	}

	public static void translateAwayFromPivotPoint(class_4587 poseStack, GeoCube cube) {
		poseStack.method_22904(-cube.pivot().field_1352 / 16f, -cube.pivot().field_1351 / 16f, -cube.pivot().field_1350 / 16f);
	}

	/** Rotates by the cube's rotation, z then y then x. */
	public static void rotateMatrixAroundCube(class_4587 poseStack, GeoCube cube) {
		poseStack.method_22907(new Quaternionf().rotationZYX((float) cube.rotation().field_1350, (float) cube.rotation().field_1351, (float) cube.rotation().field_1352));
	}

	/** Flips the normal of a flat cube whose size is negative on the normal's axis. */
	public static void fixInvertedFlatCube(GeoCube cube, Vector3f normal) {
		if (normal.x() < 0 && (cube.size().field_1351 == 0 || cube.size().field_1350 == 0)) normal.mul(-1, 1, 1);
		if (normal.y() < 0 && (cube.size().field_1352 == 0 || cube.size().field_1350 == 0)) normal.mul(1, -1, 1);
		if (normal.z() < 0 && (cube.size().field_1352 == 0 || cube.size().field_1351 == 0)) normal.mul(1, 1, -1);
	}

	/** Copies a vanilla model part's rotation onto a bone (GeckoLib's x and y are mirrored). */
	public static void matchModelPartRot(class_630 from, GeoBone to) {
		to.updateRotation(-from.field_3654, -from.field_3675, from.field_3674);
	}
}
