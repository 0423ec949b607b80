/*
 * Points GeckoLib at the altar's geometry, texture and animation files in the ralrovio namespace.
 * Each method ignores its argument, so every altar block entity shares the same three resources.
 */
package fr.ralrovio.mod.client.arceus;

import fr.ralrovio.mod.common.block.entity.ArceusAltarBlockEntity;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

public class ArceusAltarGeoModel extends GeoModel<ArceusAltarBlockEntity> {

    @Override
    public class_2960 getModelResource(ArceusAltarBlockEntity animatable) {
        return class_2960.method_60655("ralrovio", "geo/block/arceus_altar.geo.json");
    }

    @Override
    public class_2960 getTextureResource(ArceusAltarBlockEntity animatable) {
        return class_2960.method_60655("ralrovio", "textures/block/arceus_autel2.png");
    }

    @Override
    public class_2960 getAnimationResource(ArceusAltarBlockEntity animatable) {
        return class_2960.method_60655("ralrovio", "animations/block/arceus_altar.animation.json");
    }
}
