/*
 * Hooks both ends of class_897.renderLabelIfPresent. At the head, the label render is cancelled
 * while TrainerProfileEntityRenderContext reports labels as suppressed. At the tail, class_1657
 * entities get a badge from TrainerNametagLevelRenderer.renderBadge. A call cancelled at the head
 * never reaches its tail, so no badge is drawn while labels are suppressed.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.trainer.TrainerNametagLevelRenderer;
import fr.ralrovio.mod.client.trainer.TrainerProfileEntityRenderContext;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_897;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_897.class)
public abstract class EntityRendererTrainerLevelBadgeMixin {
    /**
     * Shadowed from the target only so it can be passed on to renderBadge, together with the
     * result of method_3932().
     */
    @Shadow
    @Final
    protected class_898 field_4676;

    @Shadow
    public abstract class_327 method_3932();

    @Inject(method = "renderLabelIfPresent", at = @At("HEAD"), cancellable = true)
    private void ralrovio$hideTrainerProfileEntityLabel(
        class_1297 entity,
        class_2561 text,
        class_4587 matrices,
        class_4597 vertexConsumers,
        int light,
        float tickDelta,
        CallbackInfo ci
    ) {
        // The flag is read with no entity argument, so it applies to every entity drawn while it
        // reports true.
        if (TrainerProfileEntityRenderContext.isLabelSuppressed()) {
            ci.cancel();
        }
    }

    @Inject(method = "renderLabelIfPresent", at = @At("TAIL"))
    private void ralrovio$renderTrainerLevelBadge(
        class_1297 entity,
        class_2561 text,
        class_4587 matrices,
        class_4597 vertexConsumers,
        int light,
        float tickDelta,
        CallbackInfo ci
    ) {
        // Entities that are not class_1657 keep only the label drawn by the original method.
        if (entity instanceof class_1657 player) {
            TrainerNametagLevelRenderer.renderBadge(
                player,
                text,
                matrices,
                vertexConsumers,
                light,
                tickDelta,
                field_4676,
                method_3932()
            );
        }
    }
}
