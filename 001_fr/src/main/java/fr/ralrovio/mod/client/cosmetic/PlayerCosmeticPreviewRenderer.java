/*
 * Draws cosmetic and player previews into a GUI draw context, offsetting each in depth and
 * clearing the depth buffer afterwards. renderCosmetic sends aura cosmetics to
 * PlayerAuraPreviewRenderer. It draws every other cosmetic as a standalone GeckoLib model, using a
 * per-cosmetic PreviewAnimatable, one shared PreviewGeoRenderer and pose values from
 * PlayerCosmeticDisplayData. The renderPlayer overloads temporarily overwrite a player's body,
 * head and pitch angles, open TrainerProfileEntityRenderContext scopes and call
 * class_490.method_48472. Finally blocks then undo every change, so the begin/end calls stay
 * nested and the live player keeps its real angles.
 */
package fr.ralrovio.mod.client.cosmetic;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.armor.RalrovioGeoRenderUtil;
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
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtil;

public final class PlayerCosmeticPreviewRenderer {
    /**
     * Used only by previewDepthOffset, together with PREVIEW_DEPTH_MARGIN.
     */
    private static final float MAX_PREVIEW_RADIUS_BLOCKS = 4.5F;
    private static final float PREVIEW_DEPTH_MARGIN = 32.0F;
    /**
     * Built once at class initialisation and holds only non-aura cosmetics, because auras never
     * reach the map lookup.
     */
    private static final Map<PlayerCosmetic, PreviewAnimatable> PREVIEWS = createPreviews();
    /**
     * A single renderer instance is shared by every cosmetic preview, and the animatable passed in
     * each call selects the model.
     */
    private static final PreviewGeoRenderer PREVIEW_RENDERER = new PreviewGeoRenderer();

    private PlayerCosmeticPreviewRenderer() {
    }

    public static boolean renderCosmetic(
        class_332 context,
        String cosmeticId,
        float centerX,
        float centerY,
        float scale,
        float tickDelta
    ) {
        // byId may return null, and EnumMap.get(null) returns null, so an unknown id falls through
        // to the false return below.
        PlayerCosmetic cosmetic = PlayerCosmetic.byId(cosmeticId);
        if (cosmetic != null && cosmetic.isAura()) {
            return PlayerAuraPreviewRenderer.renderCatalogue(context, cosmetic, centerX, centerY, scale);
        }

        PreviewAnimatable animatable = PREVIEWS.get(cosmetic);
        PlayerCosmeticDisplayData.Preview preview = PlayerCosmeticDisplayData.get(cosmetic);
        // A cosmetic without display data, or a non-positive scale, draws nothing and reports
        // false so the caller can react.
        if (animatable == null || preview == null || scale <= 0.0F) {
            return false;
        }

        // For example, a caller scale of 2 and a preview scale of 30 give a fittedScale of 60,
        // which also sets the depth offset of 32 + 60 × 4.5 = 302.
        float fittedScale = scale * preview.scale();
        context.method_51452();
        class_4587 matrices = context.method_51448();
        // Paired with method_22909 in the finally block, so the transforms below never leak into
        // later GUI drawing, even if rendering throws.
        matrices.method_22903();
        try {
            matrices.method_46416(centerX, centerY, previewDepthOffset(fittedScale));
            // The second and third components are negated, while the first stays positive.
            matrices.method_22905(fittedScale, -fittedScale, -fittedScale);
            matrices.method_22907(class_7833.field_40714.rotationDegrees(preview.pitch()));
            matrices.method_22907(class_7833.field_40716.rotationDegrees(preview.yaw()));
            matrices.method_22905(preview.modelScale(), preview.modelScale(), preview.modelScale());
            matrices.method_22907(class_7833.field_40716.rotationDegrees(preview.modelYaw()));
            matrices.method_22907(class_7833.field_40718.rotationDegrees(preview.modelRoll()));
            // The preview's stored center is subtracted last in the sequence, placing that point
            // at the origin that the earlier translate moves to centerX, centerY.
            matrices.method_46416(-preview.centerX(), -preview.centerY(), -preview.centerZ());
            class_308.method_24210();
            PREVIEW_RENDERER.renderPreview(matrices, context.method_51450(), animatable, tickDelta);
            context.method_51452();
            // The finally block still runs after this return, restoring state and clearing depth.
            return true;
        } finally {
            class_308.method_24211();
            matrices.method_22909();
            clearPreviewDepth();
        }
    }

    public static void renderPlayer(
        class_332 context,
        class_1657 player,
        float centerX,
        float centerY,
        float scale,
        float bodyYawDegrees,
        float headYawDegrees,
        float pitchDegrees
    ) {
        // Passes overrideCosmetic false, so no cosmetic preview scope is opened and the player
        // renders with whatever it normally shows.
        renderPlayerInternal(context, player, centerX, centerY, scale, bodyYawDegrees, headYawDegrees, pitchDegrees,
            null, false, CosmeticPreviewAnimation.IDLE);
    }

    public static void renderPlayer(
        class_332 context,
        class_1657 player,
        float centerX,
        float centerY,
        float scale,
        float bodyYawDegrees,
        float headYawDegrees,
        float pitchDegrees,
        String cosmeticId
    ) {
        // Defaults the animation to IDLE.
        renderPlayer(context, player, centerX, centerY, scale, bodyYawDegrees, headYawDegrees, pitchDegrees,
            cosmeticId, CosmeticPreviewAnimation.IDLE);
    }

    public static void renderPlayer(
        class_332 context,
        class_1657 player,
        float centerX,
        float centerY,
        float scale,
        float bodyYawDegrees,
        float headYawDegrees,
        float pitchDegrees,
        String cosmeticId,
        CosmeticPreviewAnimation animation
    ) {
        // Always opens a cosmetic preview scope, even when cosmeticId is null.
        renderPlayerInternal(context, player, centerX, centerY, scale, bodyYawDegrees, headYawDegrees, pitchDegrees,
            cosmeticId, true, animation);
    }

    private static void renderPlayerInternal(
        class_332 context,
        class_1657 player,
        float centerX,
        float centerY,
        float scale,
        float bodyYawDegrees,
        float headYawDegrees,
        float pitchDegrees,
        String cosmeticId,
        boolean overrideCosmetic,
        CosmeticPreviewAnimation animation
    ) {
        if (player == null || scale <= 0.0F) {
            return;
        }

        // All five angle values are captured before being overwritten, so the finally block can
        // put the shared player object back exactly.
        float previousBodyYaw = player.field_6283;
        float previousYaw = player.method_36454();
        float previousPitch = player.method_36455();
        float previousPrevHeadYaw = player.field_6259;
        float previousHeadYaw = player.field_6241;
        class_4587 matrices = context.method_51448();

        context.method_51452();
        matrices.method_22903();
        try {
            // Only depth is translated here, and the screen position goes to method_48472 as
            // centerX and centerY instead.
            matrices.method_46416(0.0F, 0.0F, previewDepthOffset(scale));
            player.field_6283 = bodyYawDegrees;
            player.method_36456(headYawDegrees);
            player.method_36457(pitchDegrees);
            // field_6259 and field_6241 both receive headYawDegrees, so they agree with each
            // other.
            player.field_6259 = headYawDegrees;
            player.field_6241 = headYawDegrees;

            float entityScale = player.method_55693();
            // The pivot sits at half the entity height plus 0.0625 per unit of entity scale, for
            // example 1.8 / 2 + 0.0625 × 1 = 0.9625.
            Vector3f position = new Vector3f(0.0F, player.method_17682() / 2.0F + 0.0625F * entityScale, 0.0F);
            Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
            // Converts degrees to radians with a negated sign, for example a pitch of 15 gives
            // −0.2618 radians about X.
            Quaternionf cameraRotation = new Quaternionf().rotateX(-pitchDegrees * ((float) Math.PI / 180.0F));
            rotation.mul(cameraRotation);

            // Opened first and closed last, so the cosmetic preview scope is nested inside label
            // suppression and both end calls run even if rendering throws.
            TrainerProfileEntityRenderContext.beginLabelSuppression();
            if (overrideCosmetic) {
                TrainerProfileEntityRenderContext.beginCosmeticPreview(cosmeticId, animation);
            }
            try {
                class_490.method_48472(context, centerX, centerY, scale, position, rotation, cameraRotation, player);
            } finally {
                if (overrideCosmetic) {
                    TrainerProfileEntityRenderContext.endCosmeticPreview();
                }
                TrainerProfileEntityRenderContext.endLabelSuppression();
            }
        } finally {
            // Restoring in finally means an exception during rendering cannot leave the player
            // posed at the preview angles.
            player.field_6283 = previousBodyYaw;
            player.method_36456(previousYaw);
            player.method_36457(previousPitch);
            player.field_6259 = previousPrevHeadYaw;
            player.field_6241 = previousHeadYaw;
            matrices.method_22909();
            clearPreviewDepth();
        }
    }

    private static Map<PlayerCosmetic, PreviewAnimatable> createPreviews() {
        Map<PlayerCosmetic, PreviewAnimatable> previews = new EnumMap<>(PlayerCosmetic.class);
        for (PlayerCosmetic cosmetic : PlayerCosmetic.values()) {
            // Auras are skipped because renderCosmetic hands them to PlayerAuraPreviewRenderer
            // before any map lookup.
            if (!cosmetic.isAura()) {
                previews.put(cosmetic, new PreviewAnimatable(cosmetic));
            }
        }
        return previews;
    }

    private static float previewDepthOffset(float scale) {
        // Grows linearly with scale, for example scale 10 gives 32 + 10 × 4.5 = 77.
        return PREVIEW_DEPTH_MARGIN + (scale * MAX_PREVIEW_RADIUS_BLOCKS);
    }

    private static void clearPreviewDepth() {
        // The depth mask must be enabled, or the following clear would leave depth values
        // untouched, as glClear obeys the depth write mask.
        RenderSystem.depthMask(true);
        // 256 is the depth buffer bit
        RenderSystem.clear(256, class_310.field_1703);
    }

    private static final class PreviewAnimatable implements GeoAnimatable {
        /**
         * One looping idle clip, shared by every preview animatable.
         */
        private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");

        private final PlayerCosmetic cosmetic;
        /**
         * Each cosmetic has its own cache, so animation state is never shared between cosmetics.
         */
        private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

        private PreviewAnimatable(PlayerCosmetic cosmetic) {
            this.cosmetic = cosmetic;
        }

        @Override
        public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
            // A transition length of 0 and a handler that always sets IDLE, so every preview loops
            // its "idle" animation.
            controllers.add(new AnimationController<>(this, "preview_idle", 0, state -> state.setAndContinue(IDLE)));
        }

        @Override
        public AnimatableInstanceCache getAnimatableInstanceCache() {
            return animationCache;
        }

        @Override
        public double getTick(Object object) {
            // Every preview reads the same global tick, so all previews advance on one clock.
            return RenderUtil.getCurrentTick();
        }
    }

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

        private static class_2960 resource(String folder, String asset, String suffix) {
            // For an asset value A, the model resolves to namespace ralrovio, path
            // geo/cosmetic/A.geo.json, with textures and animations following the same pattern.
            return class_2960.method_60655("ralrovio", folder + "/cosmetic/" + asset + suffix);
        }
    }

    private static final class PreviewGeoRenderer extends GeoObjectRenderer<PreviewAnimatable> {
        private PreviewGeoRenderer() {
            super(new PreviewGeoModel());
        }

        private void renderPreview(class_4587 matrices, class_4597 vertexConsumers, PreviewAnimatable animatable, float tickDelta) {
            class_2960 texture = getTextureLocation(animatable);
            class_1921 renderLayer = getRenderType(animatable, texture, vertexConsumers, tickDelta);
            class_4588 buffer = vertexConsumers.getBuffer(renderLayer);
            // Fetches the texture, then the render type, then a buffer for it, and passes the
            // constant 0xF000F0 as the light argument for every preview.
            render(matrices, animatable, vertexConsumers, renderLayer, buffer, 0xF000F0, tickDelta);
        }

        @Override
        public class_1921 getRenderType(PreviewAnimatable animatable, class_2960 texture, class_4597 vertexConsumers, float partialTick) {
            // Only CHARIZARD_WINGS uses method_23576, and every other cosmetic uses method_23578.
            if (animatable.cosmetic == PlayerCosmetic.CHARIZARD_WINGS) {
                return class_1921.method_23576(texture);
            }
            return class_1921.method_23578(texture);
        }

        @Override
        public long getInstanceId(PreviewAnimatable animatable) {
            // Adding one gives each cosmetic a distinct id of at least 1, for example ordinal 0
            // maps to 1.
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
            int light,
            int overlay,
            int colour
        ) {
            // Stores a new Matrix4f built from the current top entry of matrices, then scales the
            // model with this renderer's scaleWidth and scaleHeight.
            this.objectRenderTranslations = new Matrix4f(matrices.method_23760().method_23761());
            scaleModelForRender(this.scaleWidth, this.scaleHeight, matrices, animatable, model, isReRender, partialTick, light, overlay);
        }

        @Override
        public void renderCube(
            class_4587 matrices,
            GeoCube cube,
            class_4588 buffer,
            int light,
            int overlay,
            int colour
        ) {
            // Each cube is drawn by the shared RalrovioGeoRenderUtil helper instead of the
            // superclass routine.
            RalrovioGeoRenderUtil.renderCubeWithoutFlatCubeEdges(this, matrices, cube, buffer, light, overlay, colour);
        }
    }

}
