// Stand-in for GeckoLib: software.bernie.geckolib.animatable.GeoItem.
package software.bernie.geckolib.animatable;

public interface GeoItem extends GeoAnimatable {
	/** The render provider of this item (a GeoRenderProvider). */
	default Object getRenderProvider() {
		return software.bernie.geckolib.animatable.client.GeoRenderProvider.DEFAULT;
	}
}
