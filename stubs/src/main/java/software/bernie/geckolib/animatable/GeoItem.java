// Stand-in for GeckoLib: software.bernie.geckolib.animatable.GeoItem.
package software.bernie.geckolib.animatable;

public interface GeoItem extends GeoAnimatable {
}
