/*
 * Builds the GeckoLib resource locations for armor items, all in the "ralrovio" namespace. The
 * overloads that take a renderer read the item stack currently being drawn and look for a skin id
 * on it. When that id names a known armor set, it replaces the set's model id or texture id. Model
 * paths join the id with the slot id, texture paths use the id alone, and every item shares one
 * fixed animation file.
 */
package fr.ralrovio.mod.client.armor;

import fr.ralrovio.mod.common.armor.RalrovioArmorData;
import fr.ralrovio.mod.common.armor.RalrovioArmorSet;
import fr.ralrovio.mod.common.item.RalrovioArmorItem;

import net.minecraft.class_1799;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;

public class RalrovioArmorGeoModel extends GeoModel<RalrovioArmorItem> {
    @Override
    public class_2960 getModelResource(RalrovioArmorItem animatable) {
        // Without a renderer there is no stack to read, so this overload always uses the set's own
        // model id and ignores any skin.
        return modelResource(animatable, animatable.getArmorSet().getModelId());
    }

    @Override
    public class_2960 getModelResource(RalrovioArmorItem animatable, GeoRenderer<RalrovioArmorItem> renderer) {
        String modelId = animatable.getArmorSet().getModelId();
        // The skin is read from whichever stack the active renderer is drawing, so the same item
        // can resolve to different models per stack.
        String skinId = RalrovioArmorData.getSkinId(stackFromRenderer(renderer));
        // A skin is applied only if it resolves to an existing set, so an unknown id falls back to
        // the base model instead of pointing at a path with no file behind it.
        if (skinId != null && RalrovioArmorSet.byId(skinId) != null) {
            modelId = skinId;
        }
        return modelResource(animatable, modelId);
    }

    private class_2960 modelResource(RalrovioArmorItem animatable, String modelId) {
        // Produces geo/armor/<modelId>_<slotId>.geo.json, so each set needs one geometry file per
        // slot.
        return class_2960.method_60655(
                "ralrovio",
                "geo/armor/" + modelId + "_" + animatable.getArmorSlot().getId() + ".geo.json"
        );
    }

    @Override
    public class_2960 getTextureResource(RalrovioArmorItem animatable) {
        // Textures are keyed by getId(), not getModelId() as models are, so one texture is shared
        // by all four slots of a set.
        return class_2960.method_60655(
                "ralrovio",
                "textures/armor/" + animatable.getArmorSet().getId() + ".png"
        );
    }

    @Override
    public class_2960 getTextureResource(RalrovioArmorItem animatable, GeoRenderer<RalrovioArmorItem> renderer) {
        String textureId = animatable.getArmorSet().getId();
        String skinId = RalrovioArmorData.getSkinId(stackFromRenderer(renderer));
        if (skinId != null && RalrovioArmorSet.byId(skinId) != null) {
            textureId = skinId;
        }
        return class_2960.method_60655(
                "ralrovio",
                "textures/armor/" + textureId + ".png"
        );
    }

    /**
     * Armor and item renderers expose the current stack through differently named getters; any
     * other renderer gets the empty stack.
     */
    private class_1799 stackFromRenderer(GeoRenderer<RalrovioArmorItem> renderer) {
        if (renderer instanceof GeoArmorRenderer<?> armorRenderer) {
            return armorRenderer.getCurrentStack();
        }
        if (renderer instanceof GeoItemRenderer<?> itemRenderer) {
            return itemRenderer.getCurrentItemStack();
        }
        return class_1799.field_8037;
    }

    @Override
    public class_2960 getAnimationResource(RalrovioArmorItem animatable) {
        // Every armor item points at the same animation file regardless of set or slot.
        return class_2960.method_60655(
                "ralrovio",
                "animations/armor/empty.animation.json"
        );
    }
}
