// Stand-in for GeckoLib: software.bernie.geckolib.animatable.GeoAnimatable.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

public interface GeoAnimatable {
	/** Adds the animatable's controllers. */
	void registerControllers(AnimatableManager.ControllerRegistrar controllers);

	AnimatableInstanceCache getAnimatableInstanceCache();

	/** The tick the animations run on. */
	default double getTick(Object object) {
		return software.bernie.geckolib.util.RenderUtil.getCurrentTick();
	}
}
