// Stand-in for Cobblemon: com.cobblemon.mod.common.api.snowstorm.EventSoundEffect.
package com.cobblemon.mod.common.api.snowstorm;

/** The sound a particle event plays: a sound id. */
public class EventSoundEffect {
	private final net.minecraft.class_2960 sound;

	public EventSoundEffect(net.minecraft.class_2960 sound) { this.sound = sound; }
	public net.minecraft.class_2960 getSound() { return sound; }
}
