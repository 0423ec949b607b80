/*
 * Draws a player's equipped cosmetics as an extra layer on the player renderer, or a single
 * preview cosmetic while a preview is active. Aura cosmetics go to separate aura renderers under a
 * shared matrix setup. Every other cosmetic is a GeckoLib model driven by a per-cosmetic
 * animatable, whose movement flags are refreshed from the player before each draw. World and
 * preview drawing use separate renderer and animatable sets, so neither overwrites the other's
 * animation state. During a render call the GeckoLib renderer holds the current player and its
 * model, which lets the overrides pin the Body and Head bones to the player's model parts and give
 * each wearer its own animation instance; the cleanup step clears both.
 */
package fr.ralrovio.mod.client.cosmetic;

import fr.ralrovio.mod.client.armor.RalrovioGeoRenderUtil;
import fr.ralrovio.mod.client.trainer.TrainerProfileEntityRenderContext;
import fr.ralrovio.mod.common.cosmetic.PlayerCosmetic;
import fr.ralrovio.mod.common.cosmetic.PlayerCosmeticSlot;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.class_1007;
import net.minecraft.class_1299;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_922;

import org.joml.Matrix4f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Builtin cosmetic renderer with a cosmetic-specific animatable context.
 */
public final class PlayerCosmeticFeatureRenderer extends class_3887<class_742, class_591<class_742>> {
    /**
     * Used for players drawn in the world. previewRenderer and previewAnimatables below serve only
     * the preview path, and renderCosmetic picks between the sets with one flag.
     */
    private final CosmeticRenderer renderer = new CosmeticRenderer();
    private final CosmeticRenderer previewRenderer = new CosmeticRenderer();
    /**
     * The constructor fills this once with one animatable per non-aura cosmetic. The same
     * animatable is shared by every player this renderer draws, so its movement flags are
     * overwritten before each draw.
     */
    private final Map<PlayerCosmetic, CosmeticAnimatable> animatables = new EnumMap<>(PlayerCosmetic.class);
    private final Map<PlayerCosmetic, CosmeticAnimatable> previewAnimatables = new EnumMap<>(PlayerCosmetic.class);

    private PlayerCosmeticFeatureRenderer(class_3883<class_742, class_591<class_742>> context) {
        super(context);
        // Aura cosmetics get no entry, so looking one up would return null. They never reach that
        // lookup, because renderCosmetic handles auras first.
        for (PlayerCosmetic cosmetic : PlayerCosmetic.values()) {
            if (!cosmetic.isAura()) {
                this.animatables.put(cosmetic, new CosmeticAnimatable(cosmetic));
                this.previewAnimatables.put(cosmetic, new CosmeticAnimatable(cosmetic));
            }
        }
    }

    /**
     * Adds the feature when living entity renderers are created, but only for entity type
     * field_6097 with a class_1007 renderer. Each call registers another listener, so calling this
     * twice would attach the feature twice.
     */
    public static void register() {
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((entityType, entityRenderer, helper, context) -> {
            if (entityType == class_1299.field_6097 && entityRenderer instanceof class_1007 playerRenderer) {
                helper.register(new PlayerCosmeticFeatureRenderer(playerRenderer));
            }
        });
    }

    /**
     * Returns without drawing when method_7325 holds, or when method_5767 (if field_1724 is null)
     * or method_5756 against field_1724 returns true. In preview mode only the preview cosmetic is
     * drawn and the equipped slots are skipped. Otherwise each slot's equipped cosmetic is drawn
     * in PlayerCosmeticSlot order, with limbDistance passed on as the movement speed.
     */
    @Override
    @SuppressWarnings({"unchecked","rawtypes"})
    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, class_742 player, float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        class_310 client = class_310.method_1551();
        if (player.method_7325() || (client.field_1724 == null ? player.method_5767() : player.method_5756(client.field_1724))) return;
        if (TrainerProfileEntityRenderContext.isCosmeticPreviewActive()) {
            renderCosmetic(
                PlayerCosmetic.byId(TrainerProfileEntityRenderContext.previewCosmeticId()),
                matrices, vertexConsumers, light, limbDistance, tickDelta, player
            );
            return;
        }
        for (PlayerCosmeticSlot slot : PlayerCosmeticSlot.values()) {
            renderCosmetic(
                PlayerCosmeticClientState.equipped(player.method_5667(), slot),
                matrices, vertexConsumers, light, limbDistance, tickDelta, player
            );
        }
    }

    /**
     * Dispatches one cosmetic. Auras return inside the first branch; other cosmetics go through
     * the GeckoLib renderer. A null cosmetic skips the aura branch and finds no EnumMap entry, so
     * nothing is drawn.
     */
    private void renderCosmetic(
        PlayerCosmetic cosmetic, class_4587 matrices, class_4597 vertexConsumers,
        int light, float movementSpeed, float tickDelta, class_742 player
    ) {
        if (cosmetic != null && cosmetic.isAura()) {
            if (cosmetic == PlayerCosmetic.THUNDER_AURA) {
                boolean preview = TrainerProfileEntityRenderContext.isLabelSuppressed();
                // The thunder aura is handled before the matrix setup below, so it receives the
                // caller's matrices unchanged. Outside preview it draws only when the method_1025
                // result between camera and player positions is at most 2304.0. The flame,
                // Halloween and elemental branches use the same test.
                if (preview || class_310.method_1551().field_1773.method_19418().method_19326().method_1025(player.method_19538()) <= 2304.0D) {
                    PlayerLightningAuraRenderer.renderPlayer(matrices, vertexConsumers, this.method_17165(), player, tickDelta, preview);
                }
                return;
            }
            // Every remaining aura runs under this offset of 1.5 and factors of (-1, -1, 1), the
            // same pair actuallyRender applies to models. The finally block restores the stack
            // even on the early returns inside the try.
            matrices.method_22903();
            try {
                matrices.method_46416(0.0f, 1.5f, 0.0f);
                matrices.method_22905(-1f, -1f, 1f);
                // The three specialised renderers are tried in this order, and the first whose
                // supports accepts the cosmetic wins. A cosmetic that none accepts falls through
                // to the preview or particle fallback, which has no distance test.
                if (PlayerFlameAuraRenderer.supports(cosmetic)) {
                    boolean preview = TrainerProfileEntityRenderContext.isLabelSuppressed();
                    if (!preview && !(class_310.method_1551().field_1773.method_19418().method_19326().method_1025(player.method_19538()) <= 2304.0D)) return;
                    // In preview the animation clock is previewTicks() and the last flag is forced
                    // true. In the world the clock is field_6012 plus tickDelta (200 and 0.25 give
                    // 200.25), and the flag is method_24828.
                    PlayerFlameAuraRenderer.render(matrices, vertexConsumers, cosmetic,
                        preview ? PlayerElementalAuraRenderer.previewTicks() : player.field_6012 + tickDelta,
                        preview || player.method_24828());
                    return;
                }
                if (PlayerHalloweenAuraRenderer.supports(cosmetic)) {
                    boolean preview = TrainerProfileEntityRenderContext.isLabelSuppressed();
                    if (!preview && !(class_310.method_1551().field_1773.method_19418().method_19326().method_1025(player.method_19538()) <= 2304.0D)) return;
                    PlayerHalloweenAuraRenderer.render(matrices, vertexConsumers,
                        preview ? PlayerElementalAuraRenderer.previewTicks() : player.field_6012 + tickDelta,
                        preview || player.method_24828(), PlayerHalloweenAuraRenderer.facing(matrices, preview), light);
                    return;
                }
                if (PlayerElementalAuraRenderer.supports(cosmetic)) {
                    boolean preview = TrainerProfileEntityRenderContext.isLabelSuppressed();
                    if (!preview && !(class_310.method_1551().field_1773.method_19418().method_19326().method_1025(player.method_19538()) <= 2304.0D)) return;
                    PlayerElementalAuraRenderer.render(matrices, vertexConsumers, cosmetic,
                        preview ? PlayerElementalAuraRenderer.previewTicks() : player.field_6012 + tickDelta,
                        preview || player.method_24828());
                    return;
                }
                // isLabelSuppressed serves as the preview flag in every aura branch, while the
                // model path below uses isCosmeticPreviewActive.
                if (TrainerProfileEntityRenderContext.isLabelSuppressed()) {
                    PlayerAuraPreviewRenderer.render(matrices, vertexConsumers, cosmetic);
                } else {
                    PlayerAuraParticles.render(matrices, vertexConsumers, cosmetic, player, tickDelta);
                }
            } finally {
                matrices.method_22909();
            }
            return;
        }
        // This one flag selects both the animatable map and the renderer, so a preview draw never
        // touches the world animatables.
        boolean preview = TrainerProfileEntityRenderContext.isCosmeticPreviewActive();
        CosmeticAnimatable animatable = (preview ? this.previewAnimatables : this.animatables).get(cosmetic);
        if (animatable == null) return;
        // In preview the movement flags follow the chosen preview animation rather than the
        // player. running is never assigned on this path, so preview animatables keep it false and
        // never play RUN.
        if (preview) {
            CosmeticPreviewAnimation animation = TrainerProfileEntityRenderContext.previewAnimation();
            animatable.setMovement(
                animation == CosmeticPreviewAnimation.WALK,
                animation == CosmeticPreviewAnimation.FLY
            );
        } else {
            // The wearer counts as moving when limbDistance exceeds 0.01, so 0.005 keeps the idle
            // pose. It counts as flying when field_7479 of method_31549 or method_6128 holds.
            animatable.setMovement(
                movementSpeed > 0.01f,
                player.method_31549().field_7479 || player.method_6128()
            );
            // running only matters when moving is set and the cosmetic has a run animation; see
            // registerControllers.
            animatable.running = player.method_5624();
        }
        (preview ? this.previewRenderer : this.renderer).renderForPlayer(
            matrices, vertexConsumers, light, tickDelta, player,
            this.method_17165(), animatable
        );
    }

    /**
     * A per-cosmetic GeckoLib animatable. setMovement writes its flags just before each render,
     * and the controller and the model's custom animations read them.
     */
    private static final class CosmeticAnimatable implements GeoAnimatable {
        private final PlayerCosmetic cosmetic;
        private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
        private CosmeticAnimatable(PlayerCosmetic cosmetic) {
            this.cosmetic = cosmetic;
        }

        private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
        private static final RawAnimation MOVE = RawAnimation.begin().thenLoop("move");
        private static final RawAnimation FLY = RawAnimation.begin().thenLoop("fly");
        private static final RawAnimation RUN = RawAnimation.begin().thenLoop("run");
        private boolean moving;
        private boolean flying;
        /** The wearer's own movement, which speeds up the spinning bones whatever animations the cosmetic has. */
        private boolean walking;
        private boolean running;

        /**
         * walking keeps the raw flag for the spin logic. moving and flying are also gated on
         * whether the cosmetic has that animation, so a cosmetic without a flight animation stays
         * on MOVE or IDLE while its wearer flies.
         */
        private void setMovement(boolean moving, boolean flying) {
            this.walking = moving;
            this.moving = moving && this.cosmetic.hasMovementAnimation();
            this.flying = flying && this.cosmetic.hasFlightAnimation();
        }

        @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
            // The listed cosmetics blend animation changes over 10 ticks. Others blend over 2 when
            // they have a movement animation and switch at once (0) otherwise.
            int transitionLength = switch (this.cosmetic) {
                case RAYQUAZA_TAIL, YVELTAL_WINGS_AND_TAIL, BLASTOISE_CANNONS, CHARIZARD_TAIL,
                    HOOPA_ARMS, METAGROSS_BACKPACK, ZEKROM_RESHIRAM_WINGS,
                    DRAGONITE_HEAD_WINGS -> 10;
                default -> this.cosmetic.hasMovementAnimation() ? 2 : 0;
            };
            // One controller per animatable. Flying wins over moving, and running only upgrades
            // MOVE to RUN when the cosmetic has a run animation. For example, moving and running
            // with no run animation gives MOVE, and no flags set gives IDLE.
            controllers.add(new AnimationController<>(this, this.cosmetic.hasMovementAnimation() ? "movement" : "idle", transitionLength,
                state -> state.setAndContinue(this.flying ? FLY : this.moving ? this.running && this.cosmetic.hasRunAnimation() ? RUN : MOVE : IDLE)));
        }
        @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return this.animationCache; }
        /**
         * The tick comes from GeckoLib's global render clock rather than from the player, so all
         * wearers share one time base.
         */
        @Override public double getTick(Object object) { return RenderUtil.getCurrentTick(); }
    }

    /**
     * Builds model, texture and animation paths from the cosmetic's asset names, and layers the
     * spin logic over the animated pose.
     */
    private static final class CosmeticGeoModel extends GeoModel<CosmeticAnimatable> {
        @Override public class_2960 getModelResource(CosmeticAnimatable animatable) { return resource("geo", animatable.cosmetic.getModelAsset(), ".geo.json"); }
        @Override public class_2960 getTextureResource(CosmeticAnimatable animatable) { return resource("textures", animatable.cosmetic.getTextureAsset(), ".png"); }
        @Override public class_2960 getAnimationResource(CosmeticAnimatable animatable) { return resource("animations", animatable.cosmetic.getAnimationAsset(), ".animation.json"); }
        /**
         * The manager is fetched by instanceId, which getInstanceId derives from the player and
         * the cosmetic, so spin state is kept per wearer and per cosmetic.
         */
        @Override public void setCustomAnimations(CosmeticAnimatable animatable, long instanceId, AnimationState<CosmeticAnimatable> animationState) {
            PlayerCosmeticSpins.apply(this, animatable.cosmetic, animatable.getAnimatableInstanceCache().getManagerForId(instanceId), animatable.walking, animatable.running);
        }
        /**
         * For example, asset "wings" with folder "geo" resolves to
         * ralrovio:geo/cosmetic/wings.geo.json.
         */
        private static class_2960 resource(String folder, String asset, String suffix) { return class_2960.method_60655("ralrovio", folder + "/cosmetic/" + asset + suffix); }
    }

    /**
     * One renderer serves every player. renderForPlayer must set player and contextModel before
     * render so the overrides can read them.
     */
    private static final class CosmeticRenderer extends GeoObjectRenderer<CosmeticAnimatable> {
        private class_591<class_742> contextModel;
        private class_742 player;

        private CosmeticRenderer() {
            super(new CosmeticGeoModel());
        }

        /**
         * The texture and render layer are resolved first because render here takes the layer and
         * its buffer as arguments.
         */
        private void renderForPlayer(
            class_4587 matrices, class_4597 vertexConsumers, int light, float tickDelta,
            class_742 player, class_591<class_742> contextModel,
            CosmeticAnimatable animatable
        ) {
            // These fields hold only for this call. doPostRenderCleanup resets them to null, after
            // which the overrides fall back to GeckoLib defaults.
            this.player = player;
            this.contextModel = contextModel;
            class_2960 texture = getTextureLocation(animatable);
            var renderLayer = getRenderType(animatable, texture, vertexConsumers, tickDelta);
            var buffer = vertexConsumers.getBuffer(renderLayer);
            render(matrices, animatable, vertexConsumers, renderLayer, buffer, light, tickDelta);
        }

        @Override public class_1921 getRenderType(
            CosmeticAnimatable animatable, class_2960 texture, class_4597 vertexConsumers,
            float partialTick
        ) {
            // CHARIZARD_WINGS is the only cosmetic drawn with the method_23576 layer; all others
            // use method_23578.
            return animatable.cosmetic == PlayerCosmetic.CHARIZARD_WINGS
                ? class_1921.method_23576(texture)
                : class_1921.method_23578(texture);
        }
        /**
         * When a player is set, the overlay comes from class_922.method_23622 for that player, so
         * the cosmetic shares the wearer's overlay.
         */
        @Override public int getPackedOverlay(CosmeticAnimatable animatable, float u, float partialTick) {
            return this.player == null ? super.getPackedOverlay(animatable, u, partialTick)
                : class_922.method_23622(this.player, u);
        }
        /**
         * Combines the wearer's UUID halves with a per-cosmetic salt, so each player and cosmetic
         * pair gets its own animation instance in the shared cache.
         */
        @Override public long getInstanceId(CosmeticAnimatable animatable) {
            if (this.player == null) return super.getInstanceId(animatable);
            UUID uuid = this.player.method_5667();
            // The salt is the constant times (ordinal + 1): ordinal 0 uses the constant itself and
            // ordinal 1 uses twice it. The long product wraps on overflow, but because the
            // constant is odd, the wrapped products for different ordinals never collide.
            var cosmeticSalt = 0x9E3779B97F4A7C15L * (animatable.cosmetic.ordinal() + 1L);
            return uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits() ^ cosmeticSalt;
        }

        /**
         * The pose copy is taken before scaling. Bone anchoring runs only when a context model is
         * set; without one, the bones keep their animated positions.
         */
        @Override public void preRender(class_4587 matrices, CosmeticAnimatable animatable, BakedGeoModel model,
            class_4597 vertexConsumers, class_4588 buffer, boolean isReRender, float partialTick,
            int light, int overlay, int colour
        ) {
            // new Matrix4f copies the matrix, so later changes to the stack do not alter the
            // stored translation.
            this.objectRenderTranslations = new Matrix4f(matrices.method_23760().method_23761());
            scaleModelForRender(this.scaleWidth, this.scaleHeight, matrices, animatable, model,
                isReRender, partialTick, light, overlay);
            if (this.contextModel == null) return;
            GeoBone body = this.getGeoModel().getBone("Body").orElse(null);
            if (body != null) {
                RenderUtil.matchModelPartRot(this.contextModel.field_3391, body);
                // Rotation is copied as is; for position, X and Z are copied while Y is negated.
                body.updatePosition(
                    this.contextModel.field_3391.field_3657,
                    -this.contextModel.field_3391.field_3656,
                    this.contextModel.field_3391.field_3655
                );
                applyCosmeticTransform(body, animatable.cosmetic);
            }
            GeoBone head = this.getGeoModel().getBone("Head").orElse(null);
            if (head != null) {
                RenderUtil.matchModelPartRot(this.contextModel.field_3398, head);
                head.updatePosition(
                    this.contextModel.field_3398.field_3657,
                    -this.contextModel.field_3398.field_3656,
                    this.contextModel.field_3398.field_3655
                );
                applyCosmeticTransform(head, animatable.cosmetic);
            }
        }

        /**
         * Applies the per-cosmetic display offset, scale and local yaw and roll to one bone at or
         * under the anchor. A cosmetic without display data keeps the anchor pose set in
         * preRender.
         */
        private static void applyCosmeticTransform(GeoBone anchor, PlayerCosmetic cosmetic) {
            PlayerCosmeticDisplayData.Preview display = PlayerCosmeticDisplayData.get(cosmetic);
            if (display == null) return;
            float localYaw = (float) Math.toRadians(display.modelYaw());
            float localRoll = (float) Math.toRadians(display.modelRoll());
            // After conversion the angles are in radians, and anything within 0.0001 of zero
            // counts as no rotation.
            boolean hasLocalRotation = Math.abs(localYaw) > 0.0001f || Math.abs(localRoll) > 0.0001f;
            GeoBone wrappedTransform = anchor.getChildBones().stream()
                .filter(child -> "CosmeticRoot".equals(child.getName()))
                .findFirst()
                .orElse(null);
            // A direct child named CosmeticRoot wins. Failing that, the first child is used when a
            // local rotation is needed and children exist; otherwise the anchor itself is used.
            GeoBone transformBone = wrappedTransform != null ? wrappedTransform
                : hasLocalRotation && !anchor.getChildBones().isEmpty() ? anchor.getChildBones().getFirst() : anchor;
            BoneSnapshot initial = transformBone.getInitialSnapshot();
            // preRender has just reset the anchor's position from the player model, so adding the
            // offset to its current position does not build up across frames. Other bones start
            // from their initial snapshot: an initial Y offset of 2 plus an attachment offset of
            // 0.5 gives 2.5 every frame.
            if (transformBone == anchor) {
                anchor.updatePosition(
                    anchor.getPosX() + display.attachmentOffsetX(),
                    anchor.getPosY() + display.attachmentOffsetY(),
                    anchor.getPosZ() + display.attachmentOffsetZ()
                );
            } else {
                transformBone.updatePosition(
                    initial.getOffsetX() + display.attachmentOffsetX(),
                    initial.getOffsetY() + display.attachmentOffsetY(),
                    initial.getOffsetZ() + display.attachmentOffsetZ()
                );
            }
            // The scale multiplies the initial scale rather than the current one, so 1.2 applied
            // to an initial 1 stays 1.2 on every frame.
            float scale = display.modelScale();
            transformBone.updateScale(
                initial.getScaleX() * scale,
                initial.getScaleY() * scale,
                initial.getScaleZ() * scale
            );
            // Each axis is overwritten only when its angle passes the threshold, which leaves the
            // animated rotation on the other axis.
            if (Math.abs(localYaw) > 0.0001f) transformBone.setRotY(initial.getRotY() + localYaw);
            if (Math.abs(localRoll) > 0.0001f) transformBone.setRotZ(initial.getRotZ() + localRoll);
        }

        /**
         * Wraps GeckoLib's drawing in the same offset and flip used for auras, pushed before and
         * popped after the super call.
         */
        @Override public void actuallyRender(class_4587 matrices, CosmeticAnimatable animatable, BakedGeoModel model,
            class_1921 renderLayer, class_4597 vertexConsumers, class_4588 buffer,
            boolean isReRender, float partialTick, int light, int overlay, int colour
        ) {
            matrices.method_22903();
            matrices.method_46416(0.0f, 1.5f, 0.0f);
            matrices.method_22905(-1f, -1f, 1f);
            super.actuallyRender(
                matrices, animatable, model, renderLayer, vertexConsumers, buffer,
                isReRender, partialTick, light, overlay, colour
            );
            matrices.method_22909();
        }

        /**
         * Every cube is drawn through RalrovioGeoRenderUtil.renderCubeWithoutFlatCubeEdges instead
         * of GeckoLib's default cube drawing.
         */
        @Override public void renderCube(class_4587 matrices, GeoCube cube, class_4588 buffer,
            int light, int overlay, int colour) {
            RalrovioGeoRenderUtil.renderCubeWithoutFlatCubeEdges(
                this, matrices, cube, buffer, light, overlay, colour);
        }

        /**
         * The per-call fields are cleared before the super cleanup. A later render that skips
         * renderForPlayer therefore does no bone anchoring and uses the default overlay and
         * instance id.
         */
        @Override public void doPostRenderCleanup() {
            this.contextModel = null;
            this.player = null;
            super.doPostRenderCleanup();
        }
    }
}
