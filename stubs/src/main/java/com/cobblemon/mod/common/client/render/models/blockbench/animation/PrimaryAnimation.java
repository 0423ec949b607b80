// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.models.blockbench.animation.PrimaryAnimation.
package com.cobblemon.mod.common.client.render.models.blockbench.animation;

public class PrimaryAnimation implements ActiveAnimation {
	private final ActiveAnimation animation;
	/** seconds the animation lasts */
	private final float duration;
	/** seconds of the state's animation clock when it started */
	private float started;
	private java.util.function.Consumer<kotlin.Unit> afterAction = unit -> { };
	public PrimaryAnimation(ActiveAnimation animation, float duration) { this.animation = animation; this.duration = duration; }
	public ActiveAnimation getAnimation() { return animation; }
	public float getStarted() { return started; }
	public void setStarted(float started) { this.started = started; }
	public float getDuration() { return duration; }
	public java.util.function.Consumer<kotlin.Unit> getAfterAction() { return afterAction; }
	public void setAfterAction(java.util.function.Consumer<kotlin.Unit> afterAction) { this.afterAction = afterAction; }
}
