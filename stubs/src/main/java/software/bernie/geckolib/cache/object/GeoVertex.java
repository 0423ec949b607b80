// Stand-in for GeckoLib: software.bernie.geckolib.cache.object.GeoVertex.
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

public record GeoVertex(Vector3f position, float texU, float texV) {
}
