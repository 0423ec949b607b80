// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.models.blockbench.FloatingState.
package com.cobblemon.mod.common.client.render.models.blockbench;

public class FloatingState extends PosableState {
	/** Back to no model, no pose and no animation time. */
	public void reset() {
		setCurrentModel(null);
		setCurrentPose(null);
		age = 0;
		currentPartialTicks = 0;
	}
}
