// Stand-in for Cobblemon: com.cobblemon.mod.common.pokeball.PokeBall.
package com.cobblemon.mod.common.pokeball;

import net.minecraft.class_2960;

/** A kind of Poké Ball, named by its id. */
public class PokeBall {
	private final class_2960 name;

	public PokeBall(class_2960 name) {
		this(name, rate -> rate, java.util.List.of(), 0.8F, name, name, 1.25F, false);
	}

	private final com.cobblemon.mod.common.api.pokeball.catching.CatchRateModifier catchRateModifier;
	private final java.util.List<com.cobblemon.mod.common.api.pokeball.catching.CaptureEffect> effects;
	private final float waterDragValue;
	private final class_2960 model2d;
	private final class_2960 model3d;
	private final float throwPower;
	private final boolean ancient;

	public PokeBall(class_2960 name, com.cobblemon.mod.common.api.pokeball.catching.CatchRateModifier catchRateModifier,
			java.util.List<com.cobblemon.mod.common.api.pokeball.catching.CaptureEffect> effects, float waterDragValue,
			class_2960 model2d, class_2960 model3d, float throwPower, boolean ancient) {
		this.name = name;
		this.catchRateModifier = catchRateModifier;
		this.effects = effects;
		this.waterDragValue = waterDragValue;
		this.model2d = model2d;
		this.model3d = model3d;
		this.throwPower = throwPower;
		this.ancient = ancient;
	}

	public com.cobblemon.mod.common.api.pokeball.catching.CatchRateModifier getCatchRateModifier() { return catchRateModifier; }
	public java.util.List<com.cobblemon.mod.common.api.pokeball.catching.CaptureEffect> getEffects() { return effects; }
	public float getWaterDragValue() { return waterDragValue; }
	public class_2960 getModel2d() { return model2d; }
	public class_2960 getModel3d() { return model3d; }
	public float getThrowPower() { return throwPower; }
	public boolean getAncient() { return ancient; }

	public class_2960 getName() { return name; }
}
