// Stand-in for GeckoLib: software.bernie.geckolib.model.GeoModel.
package software.bernie.geckolib.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1921;
import net.minecraft.class_2960;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/** Names the model, texture and animation files of an animatable, and holds the baked models. */
public abstract class GeoModel<T extends GeoAnimatable> {
	private final Map<class_2960, BakedGeoModel> bakedModels = new HashMap<>();
	private final Map<String, GeoBone> bones = new HashMap<>();

	public abstract class_2960 getModelResource(T animatable);

	public abstract class_2960 getTextureResource(T animatable);

	public abstract class_2960 getAnimationResource(T animatable);

	/** The model file for the renderer at hand; the one-argument form by default. */
	public class_2960 getModelResource(T animatable, software.bernie.geckolib.renderer.GeoRenderer<T> renderer) {
		return getModelResource(animatable);
	}

	/** The texture for the renderer at hand; the one-argument form by default. */
	public class_2960 getTextureResource(T animatable, software.bernie.geckolib.renderer.GeoRenderer<T> renderer) {
		return getTextureResource(animatable);
	}

	/** Called after the animations are applied to the bones, to pose them further. */
	public void setCustomAnimations(T animatable, long instanceId, software.bernie.geckolib.animation.AnimationState<T> animationState) {
	}

	/** The layer to draw with; entity cutout by default. */
	public class_1921 getRenderType(T animatable, class_2960 texture) {
		return class_1921.method_23576(texture);
	}

	/** The model baked from the named file; a host that loaded it puts it here or in GeckoLibCache. */
	public BakedGeoModel getBakedModel(class_2960 location) {
		BakedGeoModel cached = software.bernie.geckolib.cache.GeckoLibCache.getBakedModels().get(location);
		if (!bakedModels.containsKey(location) && cached != null) putBakedModel(location, cached);
		return bakedModels.get(location);
	}

	/** Before a draw: runs the instance's controllers, then setCustomAnimations. */
	public void handleAnimations(T animatable, long instanceId, software.bernie.geckolib.animation.AnimationState<T> animationState, float partialTick) {
		animatable.getAnimatableInstanceCache().<T>getManagerForId(instanceId).getAnimationControllers().values().forEach(controller -> controller.process(animationState));
		setCustomAnimations(animatable, instanceId, animationState);
	}

	/** Keeps a baked model and indexes its bones by name. */
	public void putBakedModel(class_2960 location, BakedGeoModel model) {
		bakedModels.put(location, model);
		for (GeoBone bone : model.topLevelBones()) indexBone(bone);
	}

	private void indexBone(GeoBone bone) {
		bones.put(bone.getName(), bone);
		for (GeoBone child : bone.getChildBones()) indexBone(child);
	}

	public Optional<GeoBone> getBone(String name) {
		return Optional.ofNullable(bones.get(name));
	}
}
