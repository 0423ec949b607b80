// Stand-in for Minecraft: net.minecraft.class_1102 (AbstractSoundInstance).
package net.minecraft;

public abstract class class_1102 implements class_1113 {
	/** sound */
	protected final class_3414 field_38800;
	/** category */
	protected final class_3419 field_5447;
	/** random */
	protected final class_5819 field_38799;
	/** id */
	protected final class_2960 field_5448;
	/** volume */
	protected float field_5442 = 1.0F;
	/** pitch */
	protected float field_5441 = 1.0F;
	/** repeat */
	protected boolean field_5446;
	/** attenuationType */
	protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5476;
	/** relative */
	protected boolean field_18936;

	protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
		this.field_38800 = sound;
		this.field_5447 = category;
		this.field_38799 = random;
		this.field_5448 = sound.method_14833();
	}

	@Override
	public class_2960 method_4775() {
		return field_5448;
	}

	/** getVolume */
	public float method_4781() {
		// Volume and pitch come back unscaled here; Minecraft multiplies each by the chosen
		// sound's own value.
		return field_5442;
	}

	/** getPitch */
	public float method_4782() {
		return field_5441;
	}
}
