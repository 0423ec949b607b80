/*
 * Draws cosmetics in GUI screens in three ways: a single cosmetic's GeckoLib model at a point, a
 * framed panel beside the hovered tooltip holding that model, and the player entity posed with a
 * chosen cosmetic and animation. Aura cosmetics go to PlayerAuraPreviewRenderer. Every other
 * cosmetic has one PreviewAnimatable built at class load, and all of them are drawn through the
 * single shared PreviewGeoRenderer. Each draw pushes the pose stack and moves forward in depth by
 * an amount that grows with size. A finally block then pops the stack and clears the depth buffer,
 * so later GUI elements are not depth-tested against the model.
 */
package fr.ralrovio.mod.client.cosmetic;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.armor.RalrovioGeoRenderUtil;
import fr.ralrovio.mod.client.gui.PokemonInventoryPreviewRenderer;
import fr.ralrovio.mod.client.gui.PokemonTooltipBoundsTracker;
import fr.ralrovio.mod.client.trainer.TrainerProfileEntityRenderContext;
import fr.ralrovio.mod.common.cosmetic.PlayerCosmetic;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_490;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtil;

public final class PlayerCosmeticPreviewRenderer {
    /**
     * Together with PREVIEW_DEPTH_MARGIN this sets the forward translation in previewDepthOffset.
     * With size 20 the offset is 32 + 20 * 4.5 = 122, so larger previews are pushed further
     * forward.
     */
    private static final float MAX_PREVIEW_RADIUS_BLOCKS = 4.5f;
    private static final float PREVIEW_DEPTH_MARGIN = 32.0f;
    /**
     * Holds only non-aura cosmetics, so PREVIEWS.get returns null for auras and for a null
     * cosmetic, since EnumMap.get accepts null.
     */
    private static final Map<PlayerCosmetic, PreviewAnimatable> PREVIEWS = createPreviews();
    /**
     * Shared by every preview; its model resolves assets from whichever animatable is passed in.
     */
    private static final PreviewGeoRenderer PREVIEW_RENDERER = new PreviewGeoRenderer();

    private PlayerCosmeticPreviewRenderer() {
    }

    /**
     * Returns true only when a model was submitted. It returns false for an unknown id, missing
     * display data or a non-positive size; for auras it returns the aura renderer's result.
     */
    public static boolean renderCosmetic(
            class_332 context,
            String cosmeticId,
            float centerX,
            float centerY,
            float size,
            float tickDelta) {
        PlayerCosmetic cosmetic = PlayerCosmetic.byId(cosmeticId);
        if (cosmetic != null && cosmetic.isAura()) {
            return PlayerAuraPreviewRenderer.renderCatalogue(context, cosmetic, centerX, centerY, size);
        }
        PreviewAnimatable animatable = PREVIEWS.get(cosmetic);
        PlayerCosmeticDisplayData.Preview preview = PlayerCosmeticDisplayData.get(cosmetic);

        if (animatable == null || preview == null || size <= 0.0f) {
            return false;
        }

        // The display scale is applied before the depth offset is computed. Size 20 with scale 1.5
        // becomes 30, giving a depth of 32 + 30 * 4.5 = 167.
        size *= preview.scale();
        context.method_51452();

        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        try {
            matrices.method_46416(centerX, centerY, previewDepthOffset(size));
            // Negating Y and Z together equals a uniform scale plus a half turn about X, so the
            // model stands upright in the downward-growing GUI Y axis while faces keep their
            // winding.
            matrices.method_22905(size, -size, -size);
            // The view pitch and yaw are applied before the model's own scale, yaw and roll.
            // Because the matrix calls act in reverse on vertices, the model is first shifted by
            // its display center, so that center lands on centerX, centerY.
            matrices.method_22907(class_7833.field_40714.rotationDegrees(preview.pitch()));
            matrices.method_22907(class_7833.field_40716.rotationDegrees(preview.yaw()));
            matrices.method_22905(preview.modelScale(), preview.modelScale(), preview.modelScale());
            matrices.method_22907(class_7833.field_40716.rotationDegrees(preview.modelYaw()));
            matrices.method_22907(class_7833.field_40718.rotationDegrees(preview.modelRoll()));
            matrices.method_46416(-preview.centerX(), -preview.centerY(), -preview.centerZ());

            // Paired with class_308.method_24211 in the finally block, which runs even if the
            // model render throws.
            class_308.method_24210();
            PREVIEW_RENDERER.renderPreview(matrices, context.method_51450(), animatable, tickDelta);
            context.method_51452();
        } finally {
            // Popping here keeps the caller's pose stack balanced on failure, and the depth clear
            // stops this model's depth values from hiding later GUI content.
            class_308.method_24211();
            matrices.method_22909();
            clearPreviewDepth();
        }
        return true;
    }

    /**
     * Draws a square panel of at most 96 px with the model inside it, placed next to the tooltip
     * near the mouse. Nothing is drawn for an unknown id or when the smaller screen dimension is 8
     * px or less.
     */
    public static void renderTooltipPreview(
            class_332 context,
            String cosmeticId,
            int imageWidth,
            int imageHeight,
            int mouseX,
            int mouseY,
            float zOffset,
            float tickDelta) {
        if (PlayerCosmetic.byId(cosmeticId) == null) {
            return;
        }

        // A 4 px margin on each side: a 300x200 screen gives min(96, 192) = 96, and 60x50 gives
        // 42.
        int size = Math.min(96, Math.min(imageWidth, imageHeight) - 8);
        if (size <= 0) {
            return;
        }

        PokemonInventoryPreviewRenderer.TooltipBounds tooltip = PokemonTooltipBoundsTracker.getRecent(mouseX, mouseY);
        // Without tracked bounds the tooltip is a zero-size point. Every overlap is then 0, so the
        // first candidate, clamped to the screen, is used.
        int tooltipX = tooltip == null ? mouseX + 12 : tooltip.x();
        int tooltipY = tooltip == null ? mouseY - 12 : tooltip.y();
        int tooltipWidth = tooltip == null ? 0 : tooltip.width();
        int tooltipHeight = tooltip == null ? 0 : tooltip.height();

        // Try right, left, below and above the tooltip; keep the spot that covers it the least
        int[][] candidates = {
                {tooltipX + tooltipWidth + 8, tooltipY},
                {tooltipX - size - 8, tooltipY},
                {tooltipX, tooltipY + tooltipHeight + 8},
                {tooltipX, tooltipY - size - 8}
        };
        // Always replaced by the first candidate, because any overlap is below Integer.MAX_VALUE.
        int left = 4;
        int top = 4;
        int bestOverlap = Integer.MAX_VALUE;
        for (int[] candidate : candidates) {
            // The clamp can push a candidate back onto the tooltip, which is why overlap is
            // measured after clamping. On a 320 px wide screen with size 96 and a tooltip at x
            // 250, width 60, the right spot 318 clamps to 220 and overlaps 60 columns.
            int candidateLeft = Math.max(4, Math.min(candidate[0], imageWidth - size - 4));
            int candidateTop = Math.max(4, Math.min(candidate[1], imageHeight - size - 4));
            int overlap = 0;
            int overlapWidth = Math.min(candidateLeft + size, tooltipX + tooltipWidth) - Math.max(candidateLeft, tooltipX);
            int overlapHeight = Math.min(candidateTop + size, tooltipY + tooltipHeight) - Math.max(candidateTop, tooltipY);
            if (overlapWidth > 0 && overlapHeight > 0) {
                overlap = overlapWidth * overlapHeight;
            }
            // The strict comparison keeps the earlier candidate on ties, so the order right, left,
            // below, above is also the order of preference.
            if (overlap < bestOverlap) {
                bestOverlap = overlap;
                left = candidateLeft;
                top = candidateTop;
            }
            // No later candidate can beat zero overlap.
            if (overlap == 0) {
                break;
            }
        }

        context.method_51448().method_22903();
        // The caller's zOffset applies to the fill, border and model alike; the pop in the outer
        // finally undoes it.
        context.method_51448().method_46416(0, 0, zOffset);
        try {
            context.method_25294(left, top, left + size, top + size, 0xF0100010);
            context.method_49601(left, top, size, size, 0xFF8050C0);
            // Clips drawing to the panel inset by 2 px inside the border. The inner finally always
            // ends the clip, even if the model throws.
            context.method_44379(left + 2, top + 2, left + size - 2, top + size - 2);
            try {
                // The model size is a third of the inner panel, so 96 gives (96 - 8) / 3 ≈ 29.3.
                // The boolean result is ignored, so an unrenderable cosmetic leaves an empty
                // framed panel.
                renderCosmetic(context, cosmeticId, left + size * 0.5f, top + size * 0.5f, (size - 8) / 3.0f, tickDelta);
            } finally {
                context.method_44380();
            }
        } finally {
            context.method_51448().method_22909();
        }
    }

    public static void renderPlayer(
            class_332 context,
            class_1657 player,
            float x,
            float y,
            float size,
            float bodyYawDegrees,
            float headYawDegrees,
            float pitchDegrees
    ) {
        // Passes false for overrideCosmetic, so whatever cosmetic state the player already has is
        // drawn unchanged.
        renderPlayerInternal(context, player, x, y, size, bodyYawDegrees, headYawDegrees, pitchDegrees, null, false,
                CosmeticPreviewAnimation.IDLE);
    }

    public static void renderPlayer(
            class_332 context,
            class_1657 player,
            float x,
            float y,
            float size,
            float bodyYawDegrees,
            float headYawDegrees,
            float pitchDegrees,
            String cosmeticId
    ) {
        // Unlike the first overload, this one always takes the override path, even when cosmeticId
        // is null.
        renderPlayer(context, player, x, y, size, bodyYawDegrees, headYawDegrees, pitchDegrees, cosmeticId,
                CosmeticPreviewAnimation.IDLE);
    }

    public static void renderPlayer(
            class_332 context,
            class_1657 player,
            float x,
            float y,
            float size,
            float bodyYawDegrees,
            float headYawDegrees,
            float pitchDegrees,
            String cosmeticId,
            CosmeticPreviewAnimation animation) {
        renderPlayerInternal(context, player, x, y, size, bodyYawDegrees, headYawDegrees, pitchDegrees, cosmeticId, true, animation);
    }

    /**
     * Writes the requested angles straight onto the passed entity, draws it through
     * class_490.method_48472, and restores the five saved values in finally, even if drawing
     * throws. Label suppression always wraps the draw, and the cosmetic preview wraps it only when
     * overriding. Both are ended in reverse order of beginning.
     */
    private static void renderPlayerInternal(
            class_332 context,
            class_1657 player,
            float x,
            float y,
            float size,
            float bodyYawDegrees,
            float headYawDegrees,
            float pitchDegrees,
            String cosmeticId,
            boolean overrideCosmetic,
            CosmeticPreviewAnimation animation
    ) {
        if (player == null || size <= 0.0f) {
            return;
        }

        float previousBodyYaw = player.field_6283;
        float previousYaw = player.method_36454();
        float previousPitch = player.method_36455();
        float previousPrevHeadYaw = player.field_6259;
        float previousHeadYaw = player.field_6241;

        class_4587 matrices = context.method_51448();
        context.method_51452();
        matrices.method_22903();
        try {
            // Only depth is shifted here; x, y and size go to the entity draw call.
            matrices.method_46416(0.0f, 0.0f, previewDepthOffset(size));
            player.field_6283 = bodyYawDegrees;
            player.method_36456(headYawDegrees);
            player.method_36457(pitchDegrees);
            // Both head yaw fields get the same value, so any blend between them yields
            // headYawDegrees.
            player.field_6259 = headYawDegrees;
            player.field_6241 = headYawDegrees;

            float scale = player.method_55693();

            // Half the entity height plus a sixteenth scaled by player scale. A 1.8-high player at
            // scale 1 gives 0.9 + 0.0625 = 0.9625.
            Vector3f translation = new Vector3f(0.0f, player.method_17682() / 2.0f + 0.0625f * scale, 0.0f);
            // A half turn about Z, then the pitch about X in radians (0.017453292 per degree). A
            // pitch of 30 gives about -0.524 rad.
            Quaternionf poseOrientation = new Quaternionf().rotateZ(3.1415927f);
            Quaternionf headOrientation = new Quaternionf().rotateX(-pitchDegrees * 0.017453292f);
            poseOrientation.mul(headOrientation);

            TrainerProfileEntityRenderContext.beginLabelSuppression();
            if (overrideCosmetic) {
                TrainerProfileEntityRenderContext.beginCosmeticPreview(cosmeticId, animation);
            }
            try {
                class_490.method_48472(context, x, y, size, translation, poseOrientation, headOrientation, player);
            } finally {
                if (overrideCosmetic) {
                    TrainerProfileEntityRenderContext.endCosmeticPreview();
                }
                TrainerProfileEntityRenderContext.endLabelSuppression();
            }
        } finally {
            player.field_6283 = previousBodyYaw;
            player.method_36456(previousYaw);
            player.method_36457(previousPitch);
            player.field_6259 = previousPrevHeadYaw;
            player.field_6241 = previousHeadYaw;
            matrices.method_22909();
            clearPreviewDepth();
        }
    }

    /**
     * Auras are left out because renderCosmetic sends them to PlayerAuraPreviewRenderer before any
     * map lookup.
     */
    private static Map<PlayerCosmetic, PreviewAnimatable> createPreviews() {
        Map<PlayerCosmetic, PreviewAnimatable> previews = new EnumMap<>(PlayerCosmetic.class);
        for (PlayerCosmetic cosmetic : PlayerCosmetic.values()) {
            if (!cosmetic.isAura()) {
                previews.put(cosmetic, new PreviewAnimatable(cosmetic));
            }
        }
        return previews;
    }

    private static float previewDepthOffset(float size) {
        return PREVIEW_DEPTH_MARGIN + size * MAX_PREVIEW_RADIUS_BLOCKS;
    }

    private static void clearPreviewDepth() {
        // The depth clear only affects the depth buffer while depth writes are enabled, so the
        // mask is turned on first.
        RenderSystem.depthMask(true);
        // 256 = GL_DEPTH_BUFFER_BIT
        RenderSystem.clear(256, class_310.field_1703);
    }

    /**
     * One instance per non-aura cosmetic that loops the "idle" animation. getTick reads the global
     * render tick, so every preview shares one clock whether or not it is on screen.
     */
    private static final class PreviewAnimatable implements GeoAnimatable {
        private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");

        private final PlayerCosmetic cosmetic;
        private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

        private PreviewAnimatable(PlayerCosmetic cosmetic) {
            this.cosmetic = cosmetic;
        }

        @Override
        public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
            // A transition length of 0 starts the idle loop at once, and setAndContinue keeps it
            // playing on every frame.
            controllers.add(new AnimationController(this, "preview_idle", 0, state -> state.setAndContinue(IDLE)));
        }

        @Override
        public AnimatableInstanceCache getAnimatableInstanceCache() {
            return this.animationCache;
        }

        @Override
        public double getTick(Object object) {
            return RenderUtil.getCurrentTick();
        }
    }

    /**
     * Builds every asset path as ralrovio:<folder>/cosmetic/<asset><suffix>. An asset named
     * "example" gives geo/cosmetic/example.geo.json, textures/cosmetic/example.png and
     * animations/cosmetic/example.animation.json.
     */
    private static final class PreviewGeoModel extends GeoModel<PreviewAnimatable> {
        @Override
        public class_2960 getModelResource(PreviewAnimatable animatable) {
            return resource("geo", animatable.cosmetic.getModelAsset(), ".geo.json");
        }

        @Override
        public class_2960 getTextureResource(PreviewAnimatable animatable) {
            return resource("textures", animatable.cosmetic.getTextureAsset(), ".png");
        }

        @Override
        public class_2960 getAnimationResource(PreviewAnimatable animatable) {
            return resource("animations", animatable.cosmetic.getAnimationAsset(), ".animation.json");
        }

        @Override
        public void setCustomAnimations(PreviewAnimatable animatable, long instanceId, AnimationState<PreviewAnimatable> animationState) {
            PlayerCosmeticSpins.apply(this, animatable.cosmetic, animatable.getAnimatableInstanceCache().getManagerForId(instanceId), false, false);
        }

        private static class_2960 resource(String folder, String asset, String suffix) {
            return class_2960.method_60655("ralrovio", folder + "/cosmetic/" + asset + suffix);
        }
    }

    private static final class PreviewGeoRenderer extends GeoObjectRenderer<PreviewAnimatable> {
        private PreviewGeoRenderer() {
            super(new PreviewGeoModel());
        }

        /**
         * Resolves the texture, the render layer and its buffer from the given consumers, then
         * renders with no other transform than the matrices renderCosmetic built.
         */
        private void renderPreview(
                class_4587 matrices,
                class_4597 vertexConsumers,
                PreviewAnimatable animatable,
                float tickDelta
        ) {
            class_2960 texture = getTextureLocation(animatable);
            class_1921 renderLayer = getRenderType(animatable, texture, vertexConsumers, tickDelta);
            class_4588 buffer = vertexConsumers.getBuffer(renderLayer);
            // 15728880 = full-bright packed light
            render(matrices, animatable, vertexConsumers, renderLayer, buffer, 15728880, tickDelta);
        }

        @Override
        public class_1921 getRenderType(PreviewAnimatable animatable, class_2960 texture, class_4597 vertexConsumers, float partialTick) {
            // CHARIZARD_WINGS is the only cosmetic given a different render layer from the rest.
            if (animatable.cosmetic == PlayerCosmetic.CHARIZARD_WINGS) {
                return class_1921.method_23576(texture);
            }
            return class_1921.method_23578(texture);
        }

        @Override
        public long getInstanceId(PreviewAnimatable animatable) {
            // Gives each cosmetic its own nonzero id, ordinal plus one, so GeckoLib keeps separate
            // animation state per cosmetic.
            return animatable.cosmetic.ordinal() + 1L;
        }

        @Override
        public void preRender(
                class_4587 matrices,
                PreviewAnimatable animatable,
                BakedGeoModel model,
                class_4597 vertexConsumers,
                class_4588 buffer,
                boolean isReRender,
                float partialTick,
                int packedLight,
                int packedOverlay,
                int color
        ) {
            // Copies the current pose matrix into objectRenderTranslations and applies only
            // scaleWidth and scaleHeight, leaving the placement renderCosmetic set up unchanged.
            this.objectRenderTranslations = new Matrix4f(matrices.method_23760().method_23761());
            scaleModelForRender(this.scaleWidth, this.scaleHeight, matrices, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
        }

        @Override
        public void renderCube(class_4587 matrices, GeoCube cube, class_4588 buffer, int packedLight, int packedOverlay, int color) {
            // Every cube is drawn through RalrovioGeoRenderUtil.renderCubeWithoutFlatCubeEdges
            // instead of the inherited cube path.
            RalrovioGeoRenderUtil.renderCubeWithoutFlatCubeEdges(this, matrices, cube, buffer, packedLight, packedOverlay, color);
        }
    }
}
