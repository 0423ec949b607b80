// Stand-in for GeckoLib: software.bernie.geckolib.animation.AnimationController.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** A named controller: its handler picks the animation each time it runs. */
public class AnimationController<T extends GeoAnimatable> {
	protected final T animatable;
	protected final String name;
	protected final int transitionLength;
	protected final AnimationStateHandler<T> stateHandler;
	protected final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
	protected RawAnimation currentRawAnimation;
	protected RawAnimation triggeredAnimation;

	public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
		this.animatable = animatable;
		this.name = name;
		this.transitionLength = transitionTickTime;
		this.stateHandler = animationHandler;
	}

	public String getName() {
		return name;
	}

	public RawAnimation getCurrentRawAnimation() {
		return currentRawAnimation;
	}

	/** Registers an animation that triggerAnim can start by name. */
	public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
		triggerableAnimations.put(name, animation);
		return this;
	}

	public boolean tryTriggerAnimation(String animName) {
		RawAnimation animation = triggerableAnimations.get(animName);
		if (animation == null) return false;
		triggeredAnimation = animation;
		currentRawAnimation = animation;
		return true;
	}

	/** Runs the handler once with a fresh state and keeps the animation it chose. */
	public PlayState process(AnimationState<T> state) {
		if (triggeredAnimation != null) return PlayState.CONTINUE;
		PlayState result = stateHandler.handle(state);
		currentRawAnimation = result == PlayState.CONTINUE ? state.getAnimation() : null;
		return result;
	}

	@FunctionalInterface
	public interface AnimationStateHandler<A extends GeoAnimatable> {
		PlayState handle(AnimationState<A> event);
	}
}
