// Stand-in for Minecraft: net.minecraft.class_2480.
package net.minecraft;

/** ShulkerBoxBlock */
public class class_2480 extends class_2237 {
	public class_2480(class_4970.class_2251 settings) { super(settings); }
	@Override protected com.mojang.serialization.MapCodec<? extends class_2480> method_53969() { return null; }
	/** createBlockEntity: the stand-in has no shulker box block entity */
	@Override public class_2586 method_10123(class_2338 pos, class_2680 state) { return null; }
}
