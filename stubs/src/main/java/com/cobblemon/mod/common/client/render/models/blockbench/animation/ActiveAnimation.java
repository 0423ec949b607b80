// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation.
package com.cobblemon.mod.common.client.render.models.blockbench.animation;

public interface ActiveAnimation {
	/** Runs the animation's effects (sounds, particles) keyed between the two times; the stand-in's animations carry none. */
	default void applyEffects(net.minecraft.class_1297 entity, com.cobblemon.mod.common.client.render.models.blockbench.PosableState state, float previousSeconds, float newSeconds) { }
}
