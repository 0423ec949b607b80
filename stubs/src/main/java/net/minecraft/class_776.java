// Stand-in for Minecraft: net.minecraft.class_776.
package net.minecraft;

public class class_776 {
	private final class_778 blockModelRenderer = new class_778();
	private final java.util.Map<class_2680, class_1087> models = new java.util.HashMap<>();
	/** getModel: the baked model of the state (as the model loading put it). */
	public class_1087 method_3349(class_2680 state) { return models.get(state); }
	/** Keeps the baked model of a state, as the model loading does. */
	public void putModel(class_2680 state, class_1087 model) { models.put(state, model); }
	/** getModelRenderer */
	public class_778 method_3350() { return blockModelRenderer; }
}
