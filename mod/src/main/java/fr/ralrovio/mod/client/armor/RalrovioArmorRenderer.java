/*
 * Draws every mod armor item through GeckoLib as a Fabric ArmorRenderer. register collects the
 * item for each set and slot pair and binds them all to one shared instance. render returns early
 * for stacks that are not RalrovioArmorItem, for hidden armor, for slots covered by accessories
 * and for Iceberg tooltip preview stands. It then takes a GeoArmorRenderer cached by model
 * location, primes it with the entity and stack, and draws it with the caller's light and a white
 * colour.
 */
package fr.ralrovio.mod.client.armor;

import fr.ralrovio.mod.common.RalrovioItems;
import fr.ralrovio.mod.common.armor.RalrovioArmorData;
import fr.ralrovio.mod.common.armor.RalrovioArmorSet;
import fr.ralrovio.mod.common.armor.RalrovioArmorSlot;
import fr.ralrovio.mod.common.item.RalrovioArmorItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class RalrovioArmorRenderer implements ArmorRenderer {

    /**
     * Renderers are created the first time a model location is seen and never removed, so skins
     * that share a location share a renderer.
     */
    private final Map<class_2960, RalrovioGeoArmorRenderer> renderers = new HashMap<>();

    public static void register() {
        RalrovioArmorRenderer renderer = new RalrovioArmorRenderer();
        List<class_1935> items = new ArrayList<>();
        for (RalrovioArmorSet set : RalrovioArmorSet.values()) {
            for (RalrovioArmorSlot slot : RalrovioArmorSlot.values()) {
                RalrovioArmorItem item = RalrovioItems.getArmor(set, slot);
                // getArmor can return null for a set and slot pair; those pairs are skipped so
                // only real items are registered.
                if (item != null) items.add(item);
            }
        }
        ArmorRenderer.register(renderer, items.toArray(class_1935[]::new));
    }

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
        if (!(stack.method_7909() instanceof RalrovioArmorItem armorItem)) return;

        if (RalrovioArmorData.isHidden(stack)) return;

        if (RalrovioArmorVisibility.isHiddenByAccessories(entity, slot)) return;

        // Skip armor stands drawn outside the world by Iceberg tooltip previews.
        if (entity instanceof class_1531 && !isInWorld(entity) && isIcebergTooltipPreview()) return;

        // Uses the same skin-aware lookup as RalrovioArmorGeoModel, so each distinct skin model
        // gets its own cached renderer.
        class_2960 modelLocation = RalrovioArmorGeoModel.modelResource(armorItem, stack);
        RalrovioGeoArmorRenderer geoRenderer = renderers.computeIfAbsent(
            modelLocation,
            ignored -> new RalrovioGeoArmorRenderer()
        );
        // Must come before drawing: it sets the current stack that RalrovioArmorGeoModel reads
        // through getCurrentStack to choose the skin model and texture.
        geoRenderer.prepForRender(entity, stack, slot, contextModel, vertexConsumers, 0, 0, 0, 0, 0);
        contextModel.method_2818(geoRenderer);
        // Color.WHITE is passed as the colour, so the armor is drawn untinted.
        geoRenderer.method_2828(matrices, null, light, class_4608.field_21444, Color.WHITE.argbInt());
    }

    private static boolean isInWorld(class_1309 entity) {
        // Requires a world and that looking up the entity's own id there returns this same
        // instance. An entity that was never added to its world, or whose id maps to a different
        // entity, fails the test.
        return entity.method_37908() != null && entity.method_37908().method_8469(entity.method_5628()) == entity;
    }

    /**
     * Walks the whole current stack trace and matches the class name exactly, so a match anywhere
     * in the call chain counts.
     */
    private static boolean isIcebergTooltipPreview() {
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            if ("com.anthonyhilyard.iceberg.renderer.CustomItemRenderer".equals(element.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static final class RalrovioGeoArmorRenderer extends GeoArmorRenderer<RalrovioArmorItem> {

        private RalrovioGeoArmorRenderer() {
            super(new RalrovioArmorGeoModel());
        }

        @Override
        public class_1921 getRenderType(RalrovioArmorItem animatable, class_2960 texture, class_4597 vertexConsumers, float partialTick) {
            // The render type depends only on the texture; the item, buffers and partial tick are
            // not used.
            return class_1921.method_23578(texture);
        }

        /**
         * Sends every cube through RalrovioGeoRenderUtil.renderCubeWithoutFlatCubeEdges, passing
         * this renderer along with the drawing arguments.
         */
        public void renderCube(class_4587 matrices, GeoCube cube, class_4588 buffer, int light, int overlay, int colour) {
            RalrovioGeoRenderUtil.renderCubeWithoutFlatCubeEdges(this, matrices, cube, buffer, light, overlay, colour);
        }
    }
}
