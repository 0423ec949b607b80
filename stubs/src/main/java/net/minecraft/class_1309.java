// Stand-in for Minecraft: net.minecraft.class_1309.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
	/** limbAnimator */
	public final class_8080 field_42108 = new class_8080();
	/** bodyYaw */
	public float field_6283;
	/** getBodyYaw */
	public float method_43078() { return field_6283; }

	/** headYaw */
	public float field_6241;
	/** prevHeadYaw */
	public float field_6259;
	/** getScale */
	public float method_55693() { return 1.0F; }
	private class_1799 mainHandStack = class_1799.field_8037;
	private class_1799 offHandStack = class_1799.field_8037;
	/** getStackInHand */
	public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5810 ? offHandStack : mainHandStack; }
	/** setStackInHand */
	public void method_6122(class_1268 hand, class_1799 stack) { if (hand == class_1268.field_5810) offHandStack = stack; else mainHandStack = stack; }
	/** getMainHandStack */
	public class_1799 method_6047() { return mainHandStack; }
	/** getOffHandStack */
	public class_1799 method_6079() { return offHandStack; }
}
