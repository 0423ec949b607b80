// Stand-in for GeckoLib: software.bernie.geckolib.cache.object.GeoCube.
package software.bernie.geckolib.cache.object;

import net.minecraft.class_243;

public record GeoCube(GeoQuad[] quads, class_243 pivot, class_243 rotation, class_243 size, double inflate, boolean mirror) {
}
