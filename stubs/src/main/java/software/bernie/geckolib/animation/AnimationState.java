// Stand-in for GeckoLib: software.bernie.geckolib.animation.AnimationState.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** What a controller's handler sees, and the animation it sets. */
public class AnimationState<T extends GeoAnimatable> {
	private final T animatable;
	private final float partialTick;
	private final boolean isMoving;
	private RawAnimation animation;

	public AnimationState(T animatable, float partialTick, boolean isMoving) {
		this.animatable = animatable;
		this.partialTick = partialTick;
		this.isMoving = isMoving;
	}

	public T getAnimatable() {
		return animatable;
	}

	public float getPartialTick() {
		return partialTick;
	}

	public boolean isMoving() {
		return isMoving;
	}

	public RawAnimation getAnimation() {
		return animation;
	}

	public void setAnimation(RawAnimation animation) {
		this.animation = animation;
	}

	/** Sets the animation and answers CONTINUE. */
	public PlayState setAndContinue(RawAnimation animation) {
		setAnimation(animation);
		return PlayState.CONTINUE;
	}
}
