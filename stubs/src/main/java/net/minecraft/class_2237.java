// Stand-in for Minecraft: net.minecraft.class_2237.
package net.minecraft;

/** BlockWithEntity */
public abstract class class_2237 extends class_2248 implements class_2343 {
	public class_2237(class_4970.class_2251 settings) { super(settings); }
	@Override protected abstract com.mojang.serialization.MapCodec<? extends class_2237> method_53969();
	/** getRenderType: a block with an entity draws through its renderer unless it says otherwise */
	@Override protected class_2464 method_9604(class_2680 state) { return class_2464.field_11455; }
}
