// Stand-in for Minecraft: net.minecraft.class_9779.
package net.minecraft;

public interface class_9779 {
	/** getLastFrameDuration */
	float method_60636();

	/** getTickDelta(ignoreFreeze) */
	float method_60637(boolean ignoreFreeze);

	/** Constant: a counter that always answers the same tick delta (RenderTickCounter.Constant). */
	record class_9780(float tickDelta) implements class_9779 {
		public float method_60636() {
			return tickDelta;
		}

		public float method_60637(boolean ignoreFreeze) {
			return tickDelta;
		}
	}
}
