// Stand-in for Cobblemon: com.cobblemon.mod.common.api.pokemon.aspect.ParticleData.
package com.cobblemon.mod.common.api.pokemon.aspect;

public class ParticleData {
	/** A snowstorm effect shown around a Pokémon with the aspect, now and then. */
	public static class SnowstormParticle extends ParticleData {
		private final net.minecraft.class_2960 effect;
		private final double chance;
		private final int amount;
		private final java.util.List<String> locators;

		public SnowstormParticle(net.minecraft.class_2960 effect, double chance, int amount, java.util.List<String> locators) {
			this.effect = effect;
			this.chance = chance;
			this.amount = amount;
			this.locators = locators;
		}
		public net.minecraft.class_2960 getEffect() { return effect; }
		/** The chance per tick that the effect is shown. */
		public double getChance() { return chance; }
		public int getAmount() { return amount; }
		/** The model locators the effect is attached to. */
		public java.util.List<String> getLocators() { return locators; }
	}
}
