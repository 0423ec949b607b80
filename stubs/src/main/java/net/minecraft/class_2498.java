// Stand-in for Minecraft: net.minecraft.class_2498.
package net.minecraft;

public class class_2498 {
	/** SAND */
	public static final class_2498 field_11526 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** WOOL */
	public static final class_2498 field_11528 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** GRAVEL */
	public static final class_2498 field_11529 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** METAL */
	public static final class_2498 field_11533 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** GRASS */
	public static final class_2498 field_11535 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** GLASS */
	public static final class_2498 field_11537 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** SNOW */
	public static final class_2498 field_11543 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** STONE */
	public static final class_2498 field_11544 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** LADDER */
	public static final class_2498 field_11545 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** WOOD */
	public static final class_2498 field_11547 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** SLIME */
	public static final class_2498 field_11548 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** sound group */
	public static final class_2498 field_21214 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** sound group */
	public static final class_2498 field_22143 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** sound group */
	public static final class_2498 field_22149 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** sound group */
	public static final class_2498 field_22154 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** sound group */
	public static final class_2498 field_24119 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** sound group */
	public static final class_2498 field_27197 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** sound group */
	public static final class_2498 field_27198 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** sound group */
	public static final class_2498 field_27203 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** sound group */
	public static final class_2498 field_28697 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** ROOTED_DIRT */
	public static final class_2498 field_28700 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** MOSS */
	public static final class_2498 field_28702 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** DEEPSLATE */
	public static final class_2498 field_29033 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** sound group */
	public static final class_2498 field_37640 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** sound group */
	public static final class_2498 field_37641 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** sound group */
	public static final class_2498 field_40314 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** sound group */
	public static final class_2498 field_42768 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
	/** volume */
	public final float field_11542;
	/** pitch */
	public final float field_11540;
	/**
	 * Every group in this stub holds null for all five sounds, so each sound getter returns null,
	 * while the game's groups hold real sound events.
	 */
	private final class_3414 breakSound, stepSound, placeSound, hitSound, fallSound;
	public class_2498(float volume, float pitch, class_3414 breakSound, class_3414 stepSound, class_3414 placeSound, class_3414 hitSound, class_3414 fallSound) { this.field_11542 = volume; this.field_11540 = pitch; this.breakSound = breakSound; this.stepSound = stepSound; this.placeSound = placeSound; this.hitSound = hitSound; this.fallSound = fallSound; }
	/** getVolume */
	public float method_10597() { return field_11542; }
	/** getPitch */
	public float method_10599() { return field_11540; }
	/** getBreakSound */
	public class_3414 method_10595() { return breakSound; }
	/** getStepSound */
	public class_3414 method_10594() { return stepSound; }
	/** getPlaceSound */
	public class_3414 method_10598() { return placeSound; }
	/** LANTERN */
	public static final class_2498 field_17734 = new class_2498(1.0F, 1.0F, null, null, null, null, null);
}
