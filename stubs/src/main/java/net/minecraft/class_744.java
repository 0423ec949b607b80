// Stand-in for Minecraft: net.minecraft.class_744.
package net.minecraft;

public class class_744 {
	/** movementSideways */
	public float field_3907;
	/** movementForward */
	public float field_3905;
	/** jumping */
	public boolean field_3904;
	/** sneaking */
	public boolean field_3903;
}
