// Stand-in for GeckoLib: software.bernie.geckolib.model.DefaultedGeoModel (a model named after one asset path).
package software.bernie.geckolib.model;

import net.minecraft.class_2960;

import software.bernie.geckolib.animatable.GeoAnimatable;

public abstract class DefaultedGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
	/**
	 * The three paths are final and fixed in this stub, while GeckoLib's DefaultedGeoModel can
	 * replace them later through its withAlt methods.
	 */
	private final class_2960 modelPath;
	private final class_2960 texturePath;
	private final class_2960 animationsPath;

	/** ns:path gives ns:geo/<subtype>/path.geo.json, ns:textures/<subtype>/path.png and ns:animations/<subtype>/path.animation.json. */
	public DefaultedGeoModel(class_2960 assetSubpath) {
		this.modelPath = class_2960.method_60655(assetSubpath.method_12836(), "geo/" + subtype() + "/" + assetSubpath.method_12832() + ".geo.json");
		this.texturePath = class_2960.method_60655(assetSubpath.method_12836(), "textures/" + subtype() + "/" + assetSubpath.method_12832() + ".png");
		this.animationsPath = class_2960.method_60655(assetSubpath.method_12836(), "animations/" + subtype() + "/" + assetSubpath.method_12832() + ".animation.json");
	}

	/** The asset folder: "block", "item", "entity". */
	protected abstract String subtype();

	@Override
	public class_2960 getModelResource(T animatable) { return modelPath; }

	@Override
	public class_2960 getTextureResource(T animatable) { return texturePath; }

	@Override
	public class_2960 getAnimationResource(T animatable) { return animationsPath; }
}
