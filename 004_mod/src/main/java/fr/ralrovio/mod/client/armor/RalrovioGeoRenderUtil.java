/*
 * Emits a GeckoLib cube's quads with the usual pivot, rotation and normal transforms, but leaves
 * out the side faces of flat cubes. A cube counts as flat only when exactly one of its three size
 * components is within 0.006 of zero. For such a cube, only the quads facing along that thin axis
 * are kept, so the near-zero-width edge strips are not drawn. Cubes that are flat in no axis, or
 * in two or more, keep every quad.
 */
package fr.ralrovio.mod.client.armor;

import net.minecraft.class_2350;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.util.RenderUtil;

final class RalrovioGeoRenderUtil {

    /**
     * Compared against the absolute size, so a component of 0.005 or -0.004 counts as flat, while
     * 0.01 does not.
     */
    private static final double FLAT_CUBE_AXIS_MAX = 0.006D;

    private RalrovioGeoRenderUtil() {
    }

    static void renderCubeWithoutFlatCubeEdges(
            GeoRenderer<?> renderer,
            class_4587 matrices,
            GeoCube cube,
            class_4588 buffer,
            int light,
            int overlay,
            int colour
    ) {
        // Depends only on the cube's size, so it is worked out before the pose stack is
        // transformed.
        class_2350.class_2351 flatAxis = getFlatAxis(cube);

        // Translating to the pivot, rotating and translating back makes the rotation turn around
        // the cube's pivot rather than the origin.
        RenderUtil.translateToPivotPoint(matrices, cube);
        RenderUtil.rotateMatrixAroundCube(matrices, cube);
        RenderUtil.translateAwayFromPivotPoint(matrices, cube);

        Matrix3f normalMatrix = matrices.method_23760().method_23762();
        // The position matrix is copied, while the normal matrix is read directly from the current
        // pose.
        Matrix4f positionMatrix = new Matrix4f(matrices.method_23760().method_23761());

        for (GeoQuad quad : cube.quads()) {
            // Null quads are passed over, as are the side quads of a flat cube.
            if (quad == null || shouldSkipFlatCubeEdge(flatAxis, quad)) {
                continue;
            }

            Vector3f normal = normalMatrix.transform(new Vector3f(quad.normal()));
            // GeckoLib gets the transformed normal of a flat cube to correct before any vertices
            // are emitted.
            RenderUtil.fixInvertedFlatCube(cube, normal);

            renderer.createVerticesOfQuad(quad, positionMatrix, normal, buffer, light, overlay, colour);
        }
    }

    private static boolean shouldSkipFlatCubeEdge(class_2350.class_2351 flatAxis, GeoQuad quad) {
        // With no flat axis every quad is kept. Otherwise a quad survives only if its direction
        // lies on the flat axis. For example, if only the second size component is near zero, the
        // two quads facing along that axis stay, while the four around the rim and any quad
        // without a direction are dropped.
        return flatAxis != null && (quad.direction() == null || quad.direction().method_10166() != flatAxis);
    }

    /**
     * Checks the three size components in turn, counting each that is near zero. For a size of (4,
     * 0, 2), one component is flat and that axis is returned. For (0, 0, 3), two are flat, so null
     * is returned and the cube is drawn whole.
     */
    private static class_2350.class_2351 getFlatAxis(GeoCube cube) {
        class_2350.class_2351 axis = null;
        int flatAxes = 0;

        if (Math.abs(cube.size().field_1352) <= FLAT_CUBE_AXIS_MAX) {
            axis = class_2350.class_2351.field_11048;
            flatAxes++;
        }

        if (Math.abs(cube.size().field_1351) <= FLAT_CUBE_AXIS_MAX) {
            axis = class_2350.class_2351.field_11052;
            flatAxes++;
        }

        if (Math.abs(cube.size().field_1350) <= FLAT_CUBE_AXIS_MAX) {
            axis = class_2350.class_2351.field_11051;
            flatAxes++;
        }

        return flatAxes == 1 ? axis : null;
    }
}
