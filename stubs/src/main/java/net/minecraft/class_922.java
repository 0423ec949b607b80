// Stand-in for Minecraft: net.minecraft.class_922.
package net.minecraft;

public abstract class class_922<T, M> extends class_897<T> implements class_3883<T, M> {
	/** model */
	protected M field_4737;
	/** getModel */
	@Override
	public M method_4038() { return field_4737; }
	/** getOverlay: red flash while hurt or dying, white flash by the given amount. */
	public static int method_23622(class_1309 entity, float whiteOverlayProgress) { return class_4608.method_23625(class_4608.method_23210(whiteOverlayProgress), entity.field_6235 > 0 || entity.field_6213 > 0 ? 3 : 10); }
}
