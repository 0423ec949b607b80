// Stand-in for GeckoLib: software.bernie.geckolib.animatable.GeoBlockEntity.
package software.bernie.geckolib.animatable;

public interface GeoBlockEntity extends GeoAnimatable {
	/** Starts a triggerable animation of the named controller (any controller when null). */
	default void triggerAnim(String controllerName, String animName) {
		getAnimatableInstanceCache().getManagerForId(0).tryTriggerAnimation(controllerName, animName);
	}
}
