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

/**
 * Variante du rendu de cube GeckoLib pour les cuboïdes presque plats.
 *
 * Lorsqu'un seul axe du cube est ≈ 0, seules les deux faces perpendiculaires à cet axe sont émises ;
 * les faces latérales (les « bords ») sont ignorées. Les autres cubes sont rendus avec toutes leurs faces.
 */
public final class RalrovioGeoRenderUtil {
    /** En dessous, on considère le cube plat sur cet axe. */
    private static final double FLAT_CUBE_AXIS_MAX = 0.006D;

    private RalrovioGeoRenderUtil() {}

    public static void renderCubeWithoutFlatCubeEdges(
        final GeoRenderer<?> renderer,
        final class_4587 poseStack,
        final GeoCube cube,
        final class_4588 buffer,
        final int packedLight,
        final int packedOverlay,
        final int colour
    ) {
        // Null unless exactly one axis is flat; then only the two faces facing along that axis are
        // drawn.
        final class_2350.class_2351 flatAxis = getFlatAxis(cube);

        // Pivot, rotate, then move back, so the cube rotates about its pivot and not the origin; a
        // different order places it wrong.
        RenderUtil.translateToPivotPoint(poseStack, cube);
        RenderUtil.rotateMatrixAroundCube(poseStack, cube);
        RenderUtil.translateAwayFromPivotPoint(poseStack, cube);

        final Matrix3f normalMatrix = poseStack.method_23760().method_23762();
        // Copied so the vertex writer works on its own matrix and not the live pose entry.
        final Matrix4f positionMatrix = new Matrix4f(poseStack.method_23760().method_23761());

        for (GeoQuad quad : cube.quads()) {
            if (quad == null) {
                continue;
            }

            if (shouldSkipFlatCubeEdge(flatAxis, quad)) {
                continue;
            }

            final var normal = normalMatrix.transform(new Vector3f(quad.normal()));
            // A flat cube whose size is negative on an axis needs its normal flipped so the face
            // lights from the correct side.
            RenderUtil.fixInvertedFlatCube(cube, normal);
            renderer.createVerticesOfQuad(quad, positionMatrix, normal, buffer, packedLight, packedOverlay, colour);
        }
    }

    private static boolean shouldSkipFlatCubeEdge(final class_2350.class_2351 flatAxis, final GeoQuad quad) {
        // With no flat axis nothing is skipped. Otherwise a quad with no direction is skipped too,
        // because only quads along the flat axis are kept.
        return flatAxis != null && (quad.direction() == null || quad.direction().method_10166() != flatAxis);
    }

    /** Renvoie l'axe plat du cube, ou null si aucun ou plusieurs axes sont plats. */
    private static class_2350.class_2351 getFlatAxis(final GeoCube cube) {
        class_2350.class_2351 axis = null;
        int flatAxes = 0;

        // Absolute value, so a slightly negative size (an inverted flat cube) also counts as flat.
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

        // With two or three flat axes there is no single face pair to keep, so the cube is drawn
        // with all its faces.
        return flatAxes == 1 ? axis : null;
    }
}
