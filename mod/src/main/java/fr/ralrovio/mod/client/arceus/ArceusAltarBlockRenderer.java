/*
 * Renders the altar block entity through GeckoLib with ArceusAltarGeoModel. It scales the model
 * uniformly so that its intrinsic height of 50.89 units draws as 64.
 */
package fr.ralrovio.mod.client.arceus;

import fr.ralrovio.mod.common.block.entity.ArceusAltarBlockEntity;

import net.minecraft.class_5614;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class ArceusAltarBlockRenderer extends GeoBlockRenderer<ArceusAltarBlockEntity> {

    /** Intrinsic Y extent of arceus_altar.geo.json. */
    private static final float MODEL_HEIGHT = 50.89f;
    private static final float TARGET_HEIGHT = 64f;

    public ArceusAltarBlockRenderer(class_5614.class_5615 context) {
        super(new ArceusAltarGeoModel());
        // 64 / 50.89 gives a uniform scale factor of about 1.258.
        withScale(TARGET_HEIGHT / MODEL_HEIGHT);
    }
}
