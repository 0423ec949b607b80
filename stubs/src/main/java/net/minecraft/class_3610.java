// Stand-in for Minecraft: net.minecraft.class_3610 (FluidState).
package net.minecraft;

public class class_3610 {
	private final class_3611 fluid;

	public class_3610(class_3611 fluid) { this.fluid = fluid; }

	/** getFluid */
	public class_3611 method_15772() { return fluid; }
	/** isEmpty */
	public boolean method_15769() { return fluid == class_3612.field_15906; }
	/** isIn(tag) */
	public boolean method_15767(class_6862<class_3611> tag) { return tag.contains(fluid); }
}
