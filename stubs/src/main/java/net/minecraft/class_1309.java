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

	/** The status effects on the entity, by type. */
	private final java.util.Map<class_6880<class_1291>, class_1293> activeStatusEffects = new java.util.HashMap<>();

	/** getStatusEffect */
	public class_1293 method_6112(class_6880<class_1291> effect) { return activeStatusEffects.get(effect); }
	/** addStatusEffect */
	public boolean method_6092(class_1293 effect) { activeStatusEffects.put(effect.method_5579(), effect); return true; }
	/** removeStatusEffect */
	public boolean method_6016(class_6880<class_1291> effect) { return activeStatusEffects.remove(effect) != null; }
	/**
	 * Only what the host set through setClimbing; Minecraft works climbing out from the block at
	 * the entity's position, and never for spectators.
	 */
	private boolean climbing;

	/** isClimbing */
	public boolean method_6101() { return climbing; }
	public void setClimbing(boolean climbing) { this.climbing = climbing; }
	/** hurtTime */
	public int field_6235;
	/** deathTime */
	public int field_6213;
	private final java.util.Map<class_1304, class_1799> armor = new java.util.EnumMap<>(class_1304.class);
	private class_1268 activeHand;
	/** getEquippedStack: the hands' stacks, or the armor worn in the slot */
	public class_1799 method_6118(class_1304 slot) {
		if (slot == class_1304.field_6173) return method_6047();
		if (slot == class_1304.field_6171) return method_6079();
		return armor.getOrDefault(slot, class_1799.field_8037);
	}
	/** equipStack */
	public void method_5673(class_1304 slot, class_1799 stack) {
		if (slot == class_1304.field_6173) method_6122(class_1268.field_5808, stack);
		else if (slot == class_1304.field_6171) method_6122(class_1268.field_5810, stack);
		else armor.put(slot, stack);
	}
	/** isHolding(predicate): either hand */
	public boolean method_24520(java.util.function.Predicate<class_1799> predicate) { return predicate.test(method_6047()) || predicate.test(method_6079()); }
	/** setCurrentHand: starts using the item in that hand */
	public void method_6019(class_1268 hand) { this.activeHand = hand; }
	/** getActiveHand */
	public class_1268 method_6058() { return activeHand == null ? class_1268.field_5808 : activeHand; }
	/** isUsingItem */
	public boolean method_6115() { return activeHand != null; }
	/** clearActiveItem */
	public void method_6021() { this.activeHand = null; }
	private boolean fallFlying;
	/** isFallFlying: gliding with an elytra */
	public boolean method_6128() { return fallFlying; }
	public void setFallFlying(boolean fallFlying) { this.fallFlying = fallFlying; }
}
