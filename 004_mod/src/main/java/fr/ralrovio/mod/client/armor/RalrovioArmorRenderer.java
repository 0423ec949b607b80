/*
 * Registers one shared renderer for every Ralrovio armor item that exists across all sets and
 * slots, and draws each piece through a GeckoLib armor model. Each render call first drops stacks
 * that must not show: foreign items, stacks flagged hidden, slots switched off in Accessories, and
 * Iceberg tooltip previews. It then prepares the single GeckoLib renderer with the current entity,
 * stack, slot and context model, hands it to the context model and draws. That renderer is built
 * lazily on the first draw and reused for every later piece, so it is re-prepared on each call.
 */
package fr.ralrovio.mod.client.armor;

import fr.ralrovio.mod.common.RalrovioItems;
import fr.ralrovio.mod.common.armor.RalrovioArmorData;
import fr.ralrovio.mod.common.armor.RalrovioArmorSet;
import fr.ralrovio.mod.common.armor.RalrovioArmorSlot;
import fr.ralrovio.mod.common.item.RalrovioArmorItem;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_1935;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_572;

import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.util.Color;

/**
 * Draws Ralrovio armor pieces through a GeckoLib armor model in place of the vanilla armor
 * layer.
 */
public class RalrovioArmorRenderer implements ArmorRenderer {

    /**
     * Single GeckoLib renderer shared by every armor item registered below; stays null until the
     * first piece is actually drawn.
     */
    private RalrovioGeoArmorRenderer renderer;

    /**
     * Walks every set against every slot, so a set that lacks a piece for some slot simply
     * contributes fewer items; all items found share the one renderer instance created here.
     */
    public static void register() {
        RalrovioArmorRenderer renderer = new RalrovioArmorRenderer();
        List<class_1935> items = new ArrayList<>();

        for (RalrovioArmorSet set : RalrovioArmorSet.values()) {
            for (RalrovioArmorSlot slot : RalrovioArmorSlot.values()) {
                RalrovioArmorItem item = RalrovioItems.getArmor(set, slot);
                // A null result means the set has no item for that slot, and it is left out of the
                // registration.
                if (item != null) {
                    items.add(item);
                }
            }
        }

        ArmorRenderer.register(renderer, items.toArray(class_1935[]::new));
    }

    /**
     * Each piece is drawn with the light passed in, the fixed overlay value class_4608.field_21444
     * and an opaque white tint, so the texture colours are not altered.
     */
    @Override
    public void render(
            class_4587 matrices,
            class_4597 vertexConsumers,
            class_1799 stack,
            class_1309 entity,
            class_1304 slot,
            int light,
            class_572<class_1309> contextModel
    ) {
        // Skips the non-Ralrovio stacks, the stacks hidden by their own data and the slots whose
        // Accessories cosmetic toggle is off, drawing nothing for each.
        if (!(stack.method_7909() instanceof RalrovioArmorItem)) return;
        if (RalrovioArmorData.isHidden(stack)) return;
        if (RalrovioArmorVisibility.isHiddenByAccessories(entity, slot)) return;
        // Skip Iceberg's tooltip item previews, which are drawn through an armor stand.
        if (entity instanceof class_1531 && isIcebergTooltipPreview()) return;

        RalrovioGeoArmorRenderer geoRenderer = getRenderer();
        // Must run before the two calls below, because the renderer is shared and still holds the
        // state from the previous piece until it is prepared again; the trailing zeros are passed
        // as they stand.
        geoRenderer.prepForRender(entity, stack, slot, contextModel, vertexConsumers, 0, 0, 0, 0, 0);
        contextModel.method_2818(geoRenderer);
        geoRenderer.method_2828(matrices, null, light, class_4608.field_21444, Color.WHITE.argbInt());
    }

    /**
     * Captures and scans the whole current stack trace, which is costly, so the render method only
     * calls it once the entity is already known to be an armor stand.
     */
    private static boolean isIcebergTooltipPreview() {
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            if ("com.anthonyhilyard.iceberg.renderer.CustomItemRenderer".equals(element.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the GeckoLib renderer and its model on the first call; every later call returns that
     * same instance.
     */
    private RalrovioGeoArmorRenderer getRenderer() {
        if (renderer == null) {
            renderer = new RalrovioGeoArmorRenderer();
        }
        return renderer;
    }

    /**
     * GeckoLib armor renderer that differs from the default only in its render type and in how it
     * emits cubes.
     */
    private static final class RalrovioGeoArmorRenderer extends GeoArmorRenderer<RalrovioArmorItem> {

        private RalrovioGeoArmorRenderer() {
            super(new RalrovioArmorGeoModel());
        }

        @Override
        public class_1921 getRenderType(
                RalrovioArmorItem animatable,
                class_2960 texture,
                class_4597 bufferSource,
                float partialTick
        ) {
            // The animatable, buffer source and partial tick are ignored; the layer depends only
            // on the texture.
            return class_1921.method_23578(texture);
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
            // Every cube goes through the helper that drops the thin side faces of flat cubes;
            // non-flat cubes are drawn with all their quads.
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
    }
}
