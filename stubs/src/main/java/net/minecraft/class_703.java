// Stand-in for Minecraft: net.minecraft.class_703 (Particle).
package net.minecraft;

/** Particle */
public abstract class class_703 {
	protected final class_638 field_3851;
	protected double field_3858, field_3838, field_3856;
	protected double field_3874, field_3854, field_3871;
	protected int field_3866;
	protected boolean field_3843;

	protected class_703(class_638 world, double x, double y, double z) {
		this.field_3851 = world;
		this.field_3874 = this.field_3858 = x;
		this.field_3854 = this.field_3838 = y;
		this.field_3871 = this.field_3856 = z;
	}

	/** tick: remembers the previous position and ages. */
	public void method_3070() {
		field_3858 = field_3874;
		field_3838 = field_3854;
		field_3856 = field_3871;
		// The game's tick also moves the particle and kills it past its max age; this one only
		// ages.
		field_3866++;
	}

	/** markDead */
	public void method_3085() {
		field_3843 = true;
	}

	/** isAlive */
	public boolean method_3086() {
		return !field_3843;
	}
}
