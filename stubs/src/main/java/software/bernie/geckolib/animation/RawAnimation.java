// Stand-in for GeckoLib: software.bernie.geckolib.animation.RawAnimation.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

/** A list of animation stages, each an animation name and how it plays. */
public final class RawAnimation {
	private final List<Stage> animationList = new ArrayList<>();

	private RawAnimation() {
	}

	public static RawAnimation begin() {
		return new RawAnimation();
	}

	public RawAnimation thenPlay(String animationName) {
		animationList.add(new Stage(animationName, "PLAY_ONCE"));
		return this;
	}

	public RawAnimation thenLoop(String animationName) {
		animationList.add(new Stage(animationName, "LOOP"));
		return this;
	}

	public RawAnimation thenPlayAndHold(String animationName) {
		animationList.add(new Stage(animationName, "HOLD_ON_LAST_FRAME"));
		return this;
	}

	public List<Stage> getAnimationStages() {
		return animationList;
	}

	/**
	 * The loop type is a plain string here, not GeckoLib's LoopType.
	 */
	public record Stage(String animationName, String loopType) {
	}
}
