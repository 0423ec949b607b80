/*
 * Resolves the GeckoLib model, texture and animation for armor items. The model and texture ids
 * come from the item's armor set, but a skin id read from the stack replaces both when it names a
 * known set. Model locations are cached per model id and slot, and textures per id, in static maps
 * shared by all instances. The overloads that take a renderer get the stack through
 * stackFromRenderer; the ones without a renderer use only the set's own ids.
 */
package fr.ralrovio.mod.client.armor;

import fr.ralrovio.mod.common.armor.RalrovioArmorData;
import fr.ralrovio.mod.common.armor.RalrovioArmorSet;
import fr.ralrovio.mod.common.armor.RalrovioArmorSlot;
import fr.ralrovio.mod.common.item.RalrovioArmorItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1799;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;

public class RalrovioArmorGeoModel extends GeoModel<RalrovioArmorItem> {

    /**
     * Keyed by model id; each array has one entry per RalrovioArmorSlot value, indexed by
     * ordinal and filled on first request for that slot.
     */
    private static final Map<String, class_2960[]> MODELS = new ConcurrentHashMap<>();
    private static final Map<String, class_2960> TEXTURES = new ConcurrentHashMap<>();
    /**
     * Every armor item uses this one animation file, whatever its set, skin or slot.
     */
    private static final class_2960 ANIMATION = class_2960.method_60655("ralrovio", "animations/armor/empty.animation.json");

    @Override
    public class_2960 getModelResource(RalrovioArmorItem animatable) {
        // No stack is available here, so any skin on the item is ignored.
        return modelResource(animatable, animatable.getArmorSet().getModelId());
    }

    @Override
    public class_2960 getModelResource(RalrovioArmorItem animatable, GeoRenderer<RalrovioArmorItem> renderer) {
        return modelResource(animatable, stackFromRenderer(renderer));
    }

    /**
     * Package-private so RalrovioArmorRenderer can key its renderer cache on exactly the
     * location used for drawing. Example: set model id "a" with skin "b" gives "b" when
     * RalrovioArmorSet.byId("b") finds a set; if it finds none, "a" is kept.
     */
    static class_2960 modelResource(RalrovioArmorItem animatable, class_1799 stack) {
        String modelId = animatable.getArmorSet().getModelId();
        String skinId = RalrovioArmorData.getSkinId(stack);
        if (skinId != null && RalrovioArmorSet.byId(skinId) != null) {
            modelId = skinId;
        }
        return modelResource(animatable, modelId);
    }

    private static class_2960 modelResource(RalrovioArmorItem animatable, String modelId) {
        RalrovioArmorSlot slot = animatable.getArmorSlot();
        // The array is created empty the first time a model id appears, then filled slot by slot
        // below.
        class_2960[] bySlot = MODELS.computeIfAbsent(
            modelId,
            ignored -> new class_2960[RalrovioArmorSlot.values().length]
        );
        class_2960 model = bySlot[slot.ordinal()];
        if (model == null) {
            // Example: model id "a" and slot id "s" give the path "geo/armor/a_s.geo.json".
            model = class_2960.method_60655(
                "ralrovio",
                "geo/armor/" + modelId + "_" + slot.getId() + ".geo.json"
            );
            bySlot[slot.ordinal()] = model;
        }
        return model;
    }

    /**
     * Textures are cached per id only, so every slot of a set shares one texture file.
     */
    private static class_2960 textureResource(String textureId) {
        return TEXTURES.computeIfAbsent(
            textureId,
            id -> class_2960.method_60655(
                "ralrovio",
                "textures/armor/" + id + ".png"
            )
        );
    }

    @Override
    public class_2960 getTextureResource(RalrovioArmorItem animatable) {
        return textureResource(animatable.getArmorSet().getId());
    }

    @Override
    public class_2960 getTextureResource(RalrovioArmorItem animatable, GeoRenderer<RalrovioArmorItem> renderer) {
        // The default texture uses getId, while the model uses getModelId. A valid skin id
        // replaces both, so a skin supplies its own model and texture.
        String textureId = animatable.getArmorSet().getId();
        String skinId = RalrovioArmorData.getSkinId(stackFromRenderer(renderer));
        if (skinId != null && RalrovioArmorSet.byId(skinId) != null) {
            textureId = skinId;
        }
        return textureResource(textureId);
    }

    /**
     * Only armor and item renderers carry a current stack; any other renderer gets
     * class_1799.field_8037, which is passed on to the skin lookup.
     */
    private class_1799 stackFromRenderer(GeoRenderer<RalrovioArmorItem> renderer) {
        if (renderer instanceof GeoArmorRenderer<?> armorRenderer) {
            return armorRenderer.getCurrentStack();
        } else if (renderer instanceof GeoItemRenderer<?> itemRenderer) {
            return itemRenderer.getCurrentItemStack();
        }
        return class_1799.field_8037;
    }

    @Override
    public class_2960 getAnimationResource(RalrovioArmorItem animatable) {
        return ANIMATION;
    }
}
