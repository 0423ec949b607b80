// Stand-in for Minecraft: net.minecraft.class_8251.
package net.minecraft;

public class class_8251 {
	/** BY_Z */
	public static final class_8251 field_43361 = new class_8251();
}
