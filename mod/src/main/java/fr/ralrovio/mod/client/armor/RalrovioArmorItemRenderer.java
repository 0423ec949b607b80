/*
 * Draws every armor item as a GeckoLib model when it is shown as an item. register attaches one
 * shared instance to each armor item that exists. Each render call goes to an inner GeckoLib item
 * renderer that is created on first use, and that renderer uses RalrovioArmorGeoModel for its
 * resources. In two display modes, preRender scales and centers the model using the piece's stored
 * bounds, so pieces of different sizes fill a similar space.
 */
package fr.ralrovio.mod.client.armor;

import fr.ralrovio.mod.common.RalrovioItems;
import fr.ralrovio.mod.common.armor.RalrovioArmorSet;
import fr.ralrovio.mod.common.armor.RalrovioArmorSlot;
import fr.ralrovio.mod.common.item.RalrovioArmorItem;

import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_811;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class RalrovioArmorItemRenderer implements BuiltinItemRendererRegistry.DynamicItemRenderer {
    /**
     * Created on the first render call, not at registration, and shared by all registered armor
     * items.
     */
    private RalrovioGeoItemRenderer renderer;

    public static void register() {
        RalrovioArmorItemRenderer renderer = new RalrovioArmorItemRenderer();
        for (RalrovioArmorSet set : RalrovioArmorSet.values()) {
            for (RalrovioArmorSlot slot : RalrovioArmorSlot.values()) {
                // A set and slot pair with no registered item returns null and is skipped, so it
                // keeps the default item rendering.
                RalrovioArmorItem item = RalrovioItems.getArmor(set, slot);
                if (item != null) {
                    BuiltinItemRendererRegistry.INSTANCE.register(item, renderer);
                }
            }
        }
    }

    public void render(
            class_1799 stack,
            class_811 mode,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            int overlay
    ) {
        // Any stack whose item is not an armor item is ignored, even though only armor items are
        // registered.
        if (!(stack.method_7909() instanceof RalrovioArmorItem)) {
            return;
        }
        getRenderer().method_3166(stack, mode, matrices, vertexConsumers, light, overlay);
    }

    private RalrovioGeoItemRenderer getRenderer() {
        if (this.renderer == null) {
            this.renderer = new RalrovioGeoItemRenderer();
        }
        return this.renderer;
    }

    private static final class RalrovioGeoItemRenderer extends GeoItemRenderer<RalrovioArmorItem> {
        private RalrovioGeoItemRenderer() {
            // Each inner renderer owns its own geo model instance, which resolves model and
            // texture per stack through the renderer.
            super(new RalrovioArmorGeoModel());
            this.useAlternateGuiLighting();
        }

        @Override
        public class_1921 getRenderType(
                RalrovioArmorItem animatable,
                class_2960 texture,
                class_4597 vertexConsumers,
                float partialTick
        ) {
            return class_1921.method_23578(texture);
        }

        /**
         * Every cube is handed to the shared helper instead of being drawn by GeckoLib's default
         * cube code.
         */
        public void renderCube(
                class_4587 matrices,
                GeoCube cube,
                class_4588 buffer,
                int light,
                int overlay,
                int colour
        ) {
            RalrovioGeoRenderUtil.renderCubeWithoutFlatCubeEdges(
                    this,
                    matrices,
                    cube,
                    buffer,
                    light,
                    overlay,
                    colour
            );
        }

        @Override
        public void preRender(
                class_4587 matrices,
                RalrovioArmorItem animatable,
                BakedGeoModel model,
                class_4597 vertexConsumers,
                class_4588 buffer,
                boolean isReRender,
                float partialTick,
                int light,
                int overlay,
                int colour
        ) {
            super.preRender(matrices, animatable, model, vertexConsumers, buffer, isReRender, partialTick, light, overlay, colour);

            // Re-renders skip this step, so the transform is applied once per draw. Only the two
            // modes named here are resized; every other mode draws at the model's native size and
            // position.
            if (isReRender || (this.renderPerspective != class_811.field_4317 && this.renderPerspective != class_811.field_4319)) {
                return;
            }

            // Scale and center the model so each armor piece fits its slot
            RalrovioArmorDisplayData.Bounds bounds = RalrovioArmorDisplayData.get(
                    animatable.getArmorSet(),
                    animatable.getArmorSlot()
            );

            // The target size each slot's largest edge should reach, in render units.
            float targetSize = switch (animatable.getArmorSlot()) {
                case HELMET -> 0.82f;
                case CHESTPLATE -> 0.78f;
                case LEGGINGS -> 0.76f;
                case BOOTS -> 0.68f;
            };
            // For AQUALI's helmet: 0.82 / 1.9006 ≈ 0.431, which is inside the range. For the
            // shared leggings box (longest edge 9, so 0.5625 units): 0.76 / 0.5625 ≈ 1.35, which
            // is clamped to 1.25.
            float scale = clamp(targetSize / bounds.maxSizeInRenderUnits(), 0.25f, 1.25f);

            // The scale is pushed before the translation, so the box center is moved to the origin
            // first and then scaled. Swapping the two calls would scale the offset as well and
            // move the piece off center.
            matrices.method_22905(scale, scale, scale);
            matrices.method_46416(
                    -bounds.centerXInRenderUnits(),
                    -bounds.centerYInRenderUnits(),
                    -bounds.centerZInRenderUnits()
            );
        }

        /**
         * Keeps the scale within [0.25, 1.25] so that very large or very small bounds still stay
         * visible and in frame.
         */
        private static float clamp(float value, float min, float max) {
            return Math.max(min, Math.min(max, value));
        }
    }
}
