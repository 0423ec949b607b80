// Stand-in for Minecraft: net.minecraft.class_1922 (BlockView).
package net.minecraft;

public interface class_1922 {
	/** getBlockEntity */
	class_2586 method_8321(class_2338 pos);

	/** getBlockState */
	class_2680 method_8320(class_2338 pos);
}
