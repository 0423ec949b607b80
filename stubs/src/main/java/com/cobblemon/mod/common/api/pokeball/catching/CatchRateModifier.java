// Stand-in for Cobblemon: com.cobblemon.mod.common.api.pokeball.catching.CatchRateModifier.
package com.cobblemon.mod.common.api.pokeball.catching;

/** How a ball changes the catch rate. */
public interface CatchRateModifier {
	/** modifyCatchRate */
	float modifyCatchRate(float currentCatchRate);
}
