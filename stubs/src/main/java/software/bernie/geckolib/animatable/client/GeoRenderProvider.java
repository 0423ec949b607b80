// Stand-in for GeckoLib: software.bernie.geckolib.animatable.client.GeoRenderProvider.
package software.bernie.geckolib.animatable.client;

/** What renders a GeckoLib item or armor piece; DEFAULT supplies no custom renderer. */
public interface GeoRenderProvider {
	GeoRenderProvider DEFAULT = new GeoRenderProvider() {
	};
}
