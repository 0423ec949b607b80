// Stand-in for Cobblemon: com.cobblemon.mod.common.api.snowstorm.ParticleEvent.
package com.cobblemon.mod.common.api.snowstorm;

public class ParticleEvent {
	private EventParticleEffect particleEffect;
	private EventSoundEffect soundEffect;
	private com.bedrockk.molang.Expression expression;

	public ParticleEvent(EventParticleEffect particleEffect, EventSoundEffect soundEffect, com.bedrockk.molang.Expression expression) {
		this.particleEffect = particleEffect;
		this.soundEffect = soundEffect;
		this.expression = expression;
	}
	/** The child emitter the event starts, or null. */
	public EventParticleEffect getParticleEffect() { return particleEffect; }
	/** The sound the event plays, or null. */
	public EventSoundEffect getSoundEffect() { return soundEffect; }
	/** The expression the event runs, or null. */
	public com.bedrockk.molang.Expression getExpression() { return expression; }
}
