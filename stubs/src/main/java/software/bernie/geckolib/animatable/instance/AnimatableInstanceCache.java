// Stand-in for GeckoLib: software.bernie.geckolib.animatable.instance.AnimatableInstanceCache.
package software.bernie.geckolib.animatable.instance;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;

/** Keeps one AnimatableManager an instance id. */
public class AnimatableInstanceCache {
	protected final GeoAnimatable animatable;
	private final Map<Long, AnimatableManager<?>> managers = new HashMap<>();

	public AnimatableInstanceCache(GeoAnimatable animatable) {
		this.animatable = animatable;
	}

	/**
	 * Makes a manager for each new id; GeckoLib's base cache leaves this to subclasses.
	 */
	public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) {
		@SuppressWarnings("unchecked")
		AnimatableManager<T> manager = (AnimatableManager<T>) managers.computeIfAbsent(uniqueId, id -> new AnimatableManager<>(animatable));
		return manager;
	}
}
