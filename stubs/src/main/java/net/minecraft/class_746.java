// Stand-in for Minecraft: net.minecraft.class_746.
package net.minecraft;

public class class_746 extends class_742 {
	/** input */
	public class_744 field_3913 = new class_744();
	/** networkHandler */
	public class_634 field_3944;
}
