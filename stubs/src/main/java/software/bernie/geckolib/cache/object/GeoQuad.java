// Stand-in for GeckoLib: software.bernie.geckolib.cache.object.GeoQuad.
package software.bernie.geckolib.cache.object;

import net.minecraft.class_2350;

import org.joml.Vector3f;

public record GeoQuad(GeoVertex[] vertices, Vector3f normal, class_2350 direction) {
}
