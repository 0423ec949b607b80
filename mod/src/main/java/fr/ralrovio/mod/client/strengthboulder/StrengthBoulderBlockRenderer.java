/*
 * Draws a multi-block boulder as one scaled block model, rendered from its root block entity and
 * moved and rolled by animation data from StrengthBoulderClientState. Block entities that are not
 * the current root return early, so each boulder is drawn once. For the root, the renderer shifts
 * to the boulder's current position and slides back toward its previous position by the remaining
 * progress. It then rotates about the boulder's centre, scales by its size and draws the block's
 * baked model.
 */
package fr.ralrovio.mod.client.strengthboulder;

import fr.ralrovio.mod.common.block.StrengthBoulderBlock;
import fr.ralrovio.mod.common.block.entity.StrengthBoulderBlockEntity;

import net.minecraft.class_1087;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4696;
import net.minecraft.class_5614;
import net.minecraft.class_776;
import net.minecraft.class_7833;
import net.minecraft.class_827;

public final class StrengthBoulderBlockRenderer implements class_827<StrengthBoulderBlockEntity> {

    public StrengthBoulderBlockRenderer(class_5614.class_5615 ctx) {
    }

    @Override
    public void method_3569(StrengthBoulderBlockEntity entity, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        // The other parts of a boulder return here, which prevents the model from being drawn
        // several times.
        if (!isCurrentRoot(entity)) {
            return;
        }

        int size = entity.getSize();
        StrengthBoulderClientState.RenderState renderState = StrengthBoulderClientState.getRenderState(
                entity.method_10997(),
                entity.method_11016(),
                entity.getBoulderId(),
                entity.getOrigin(),
                size
        );

        matrices.method_22903();
        // The matrices start at this block entity, so this moves them to the client-side current
        // position.
        matrices.method_46416(
                renderState.currentPos().method_10263() - entity.method_11016().method_10263(),
                renderState.currentPos().method_10264() - entity.method_11016().method_10264(),
                renderState.currentPos().method_10260() - entity.method_11016().method_10260()
        );
        applyMovementAndRoll(matrices, renderState, size);
        // Scaling comes after the roll setup in the call order, so vertices are scaled first and
        // then rotated about the centre; a 0..1 model therefore becomes 0..size and turns about
        // size / 2.
        matrices.method_22905(size, size, size);

        renderBakedBoulder(entity, matrices, vertexConsumers, light, overlay);

        matrices.method_22909();
    }

    private static boolean isCurrentRoot(StrengthBoulderBlockEntity entity) {
        // Rejects removed entities, entities with no world, and stale entities that are no longer
        // the one stored at their position.
        if (entity.method_11015() || entity.method_10997() == null || entity.method_10997().method_8321(entity.method_11016()) != entity) {
            return false;
        }

        class_2680 state = entity.method_10997().method_8320(entity.method_11016());
        return state.method_26204() instanceof StrengthBoulderBlock
                && StrengthBoulderBlock.getRootPos(state, entity.method_11016()).equals(entity.method_11016());
    }

    private static void renderBakedBoulder(
            StrengthBoulderBlockEntity entity,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            int overlay
    ) {
        class_310 client = class_310.method_1551();
        class_776 blockRenderManager = client.method_1541();
        class_2680 state = entity.method_11010();
        class_1087 model = blockRenderManager.method_3349(state);
        class_4588 buffer = vertexConsumers.getBuffer(class_4696.method_23683(state, false));

        // Colour multipliers of 1.0 keep the model's own colours.
        blockRenderManager.method_3350().method_3367(
                matrices.method_23760(),
                buffer,
                state,
                model,
                1.0F,
                1.0F,
                1.0F,
                light,
                overlay
        );
    }

    private static void applyMovementAndRoll(class_4587 matrices, StrengthBoulderClientState.RenderState renderState, int size) {
        if (renderState.animating()) {
            // Remaining fraction of the move; for example, progress 0.25 shifts the model 75% of
            // the way back toward previousPos, so it slides forward as progress rises.
            double invertedProgress = 1.0D - renderState.progress();
            matrices.method_22904(
                    (renderState.previousPos().method_10263() - renderState.currentPos().method_10263()) * invertedProgress,
                    (renderState.previousPos().method_10264() - renderState.currentPos().method_10264()) * invertedProgress,
                    (renderState.previousPos().method_10260() - renderState.currentPos().method_10260()) * invertedProgress
            );
        }

        class_2350 direction = renderState.direction();
        // While animating, this counts the finished steps before the current one plus its
        // progress; for example, step 3 at progress 0.5 gives 2.5.
        float totalSteps = renderState.animating()
                ? Math.max(0, renderState.stepIndex() - 1) + renderState.progress()
                : renderState.stepIndex();
        // Each step rolls 90/size degrees, so bigger boulders turn more slowly; step 2.5 at size 2
        // gives 112.5 degrees.
        float visualSteps = totalSteps * (90.0F / size);
        if (!renderState.animating() && !renderState.moving()) {
            // Snap to a whole quarter turn once the boulder is at rest
            visualSteps = Math.round(visualSteps / 90.0F) * 90.0F;
        }
        // The centre is in block units because scaling is applied to vertices before this
        // rotation.
        double center = (size / 2.0D);
        matrices.method_22904(center, center, center);

        // Movement along X rolls about one axis using the negated X offset; every other direction
        // rolls about the other axis by the Z offset, which is zero for up and down, so vertical
        // moves do not roll.
        if (direction.method_10166() == class_2350.class_2351.field_11048) {
            matrices.method_22907(class_7833.field_40718.rotationDegrees(-direction.method_10148() * visualSteps));
        } else {
            matrices.method_22907(class_7833.field_40714.rotationDegrees(direction.method_10165() * visualSteps));
        }

        matrices.method_22904(-center, -center, -center);
    }

    @Override
    public boolean method_3563(StrengthBoulderBlockEntity blockEntity) {
        // Returning true lets drawing extend beyond the root's own block, which a multi-block
        // boulder that is scaled and shifted reaches.
        return true;
    }
}
