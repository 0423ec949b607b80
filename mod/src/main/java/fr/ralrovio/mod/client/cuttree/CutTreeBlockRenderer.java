/*
 * Renders a cut-tree block entity as its block model, scaled 2.75 times around the block's
 * horizontal centre, or as a separate stump model, and plays a tipping animation while a cut is in
 * progress. Each frame it requests the position's state from CutTreeClientState, then reads a cut
 * progress, where a negative value means no animation, and whether to show the stump. The stump is
 * never drawn during the animation. registerModels must run during model loading so the stump id
 * can be found here.
 */
package fr.ralrovio.mod.client.cuttree;

import fr.ralrovio.mod.common.block.entity.CutTreeBlockEntity;

import net.fabricmc.fabric.api.client.model.loading.v1.FabricBakedModelManager;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.minecraft.class_1087;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4696;
import net.minecraft.class_5614;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.minecraft.class_827;

public final class CutTreeBlockRenderer implements class_827<CutTreeBlockEntity> {
    /**
     * Lowers the whole model slightly; it is applied before the animation's pivot, so the fall
     * turns about the lowered base.
     */
    private static final double MODEL_GROUND_OFFSET = -0.065;
    private static final class_2960 STUMP_MODEL_ID =
            class_2960.method_60655("ralrovio", "block/cut_tree_stump");

    public CutTreeBlockRenderer(class_5614.class_5615 context) {
    }

    public static void registerModels() {
        ModelLoadingPlugin.register(context -> context.addModels(STUMP_MODEL_ID));
    }

    @Override
    public void method_3569(CutTreeBlockEntity tree, float tickDelta, class_4587 matrices,
                       class_4597 vertexConsumers, int light, int overlay) {
        // Nothing is drawn until method_10997 returns a value, because every CutTreeClientState
        // call below is keyed by it.
        if (tree.method_10997() == null) {
            return;
        }

        CutTreeClientState.requestState(tree.method_10997(), tree.method_11016(), false);
        float cutAnimationProgress = CutTreeClientState.getCutAnimationProgress(tree.method_10997(), tree.method_11016());
        boolean animatingCut = cutAnimationProgress >= 0.0F;
        boolean renderStump = !animatingCut && CutTreeClientState.shouldRenderStump(tree.method_10997(), tree.method_11016());

        matrices.method_22903();
        matrices.method_22904(0.0, MODEL_GROUND_OFFSET, 0.0);
        if (animatingCut) {
            applyCutAnimation(matrices, tree, cutAnimationProgress);
        }
        // Scale the block model up around the horizontal centre of the block.
        matrices.method_22904(0.5, 0.0, 0.5);
        matrices.method_22905(2.75f, 2.75f, 2.75f);
        matrices.method_22904(-0.5, 0.0, -0.5);

        class_776 blockRenderManager = class_310.method_1551().method_1541();
        // The stump model is found by STUMP_MODEL_ID, which the model manager knows only because
        // registerModels added it.
        class_1087 model = renderStump
                ? ((FabricBakedModelManager) class_310.method_1551().method_1554()).getModel(STUMP_MODEL_ID)
                : blockRenderManager.method_3349(tree.method_11010());

        class_4588 vertices = vertexConsumers.getBuffer(class_4696.method_23683(tree.method_11010(), false));
        blockRenderManager.method_3350().method_3367(matrices.method_23760(), vertices, tree.method_11010(), model,
                1.0f, 1.0f, 1.0f, light, overlay);
        matrices.method_22909();
    }

    private static void applyCutAnimation(class_4587 matrices, CutTreeBlockEntity tree, float progress) {
        final float angle;
        // The first 28% of progress is a wobble of 1.5 sine cycles, whose amplitude shrinks from
        // 3.5 to 2.25 degrees. The rest is a fall that eases in quadratically to 82 degrees, while
        // a fading sine adds up to 1.5 degrees. Both phases give 0 at the 0.28 boundary, so the
        // motion stays continuous; progress 0.64 gives fallProgress 0.5 and an angle of 0.25 * 82
        // = 20.5 degrees.
        if (progress < 0.28f) {
            float wobbleProgress = progress / 0.28f;
            angle = class_3532.method_15374(wobbleProgress * (float) Math.PI * 3.0f)
                    * (3.5f - wobbleProgress * 1.25f);
        } else {
            float fallProgress = (progress - 0.28f) / 0.72f;
            float easedFall = fallProgress * fallProgress;
            float settlingWobble = class_3532.method_15374(fallProgress * (float) Math.PI * 4.0f)
                    * (1.0f - fallProgress) * 1.5f;
            angle = easedFall * 82.0f + settlingWobble;
        }

        // The block position picks the fall axis and direction.
        long positionSeed = tree.method_11016().method_10063();
        // Bit 1 of the position's method_10063 value flips the direction and bit 0 picks one of
        // two axes, so each position always falls in the same one of four ways.
        float signedAngle = (positionSeed & 2L) == 0L ? angle : -angle;
        // The rotation is about the block's bottom centre, so the trunk pivots at its base.
        matrices.method_22904(0.5, 0.0, 0.5);
        if ((positionSeed & 1L) == 0L) {
            matrices.method_22907(class_7833.field_40714.rotationDegrees(signedAngle));
        } else {
            matrices.method_22907(class_7833.field_40718.rotationDegrees(signedAngle));
        }
        matrices.method_22904(-0.5, 0.0, -0.5);
    }

    @Override
    public boolean method_3563(CutTreeBlockEntity tree) {
        return true;
    }
}
