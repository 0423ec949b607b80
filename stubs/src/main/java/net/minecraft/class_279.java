// Stand-in for Minecraft: net.minecraft.class_279.
package net.minecraft;

public class class_279 {
	/** how many times the chain was rendered */
	private int renders;
	/** render */
	public void method_1258(float tickDelta) { renders++; }
}
