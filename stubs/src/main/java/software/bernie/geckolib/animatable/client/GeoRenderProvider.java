// Stand-in for GeckoLib: software.bernie.geckolib.animatable.client.GeoRenderProvider.
package software.bernie.geckolib.animatable.client;

public class GeoRenderProvider {
}
