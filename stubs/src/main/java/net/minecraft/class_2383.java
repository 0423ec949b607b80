// Stand-in for Minecraft: net.minecraft.class_2383.
package net.minecraft;

/** HorizontalFacingBlock */
public abstract class class_2383 extends class_2248 {
	public class_2383(class_4970.class_2251 settings) { super(settings); }
	/** FACING */
	public static final class_2753 field_11177 = class_2741.field_12481;
	@Override protected abstract com.mojang.serialization.MapCodec<? extends class_2383> method_53969();
}
