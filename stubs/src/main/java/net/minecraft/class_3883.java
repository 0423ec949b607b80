// Stand-in for Minecraft: net.minecraft.class_3883.
package net.minecraft;

public interface class_3883<T, M> {
	/** getModel */
	M method_4038();
}
