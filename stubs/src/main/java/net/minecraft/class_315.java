// Stand-in for Minecraft: net.minecraft.class_315.
package net.minecraft;

/**
 * Options start at their defaults and nothing is loaded or saved, while the real class reads its
 * options file when built.
 */
public class class_315 {
	/** keyForward */
	public final class_304 field_1894 = new class_304("key.forward", 87, "key.categories.movement");
	/** keyLeft */
	public final class_304 field_1913 = new class_304("key.left", 65, "key.categories.movement");
	/** keyBack */
	public final class_304 field_1881 = new class_304("key.back", 83, "key.categories.movement");
	/** keyRight */
	public final class_304 field_1849 = new class_304("key.right", 68, "key.categories.movement");
	/** keyJump */
	public final class_304 field_1903 = new class_304("key.jump", 32, "key.categories.movement");
	/** keySneak */
	public final class_304 field_1832 = new class_304("key.sneak", 340, "key.categories.movement");
	/** keySprint */
	public final class_304 field_1867 = new class_304("key.sprint", 341, "key.categories.movement");
	/** keyInventory */
	public final class_304 field_1822 = new class_304("key.inventory", 69, "key.categories.inventory");
	/** keySwapHands */
	public final class_304 field_1831 = new class_304("key.swapOffhand", 70, "key.categories.inventory");
	/** keyDrop */
	public final class_304 field_1869 = new class_304("key.drop", 81, "key.categories.inventory");
	/** keyUse */
	public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, "key.categories.gameplay");
	/** keyAttack */
	public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, 0, "key.categories.gameplay");
	/** keyPickItem */
	public final class_304 field_1871 = new class_304("key.pickItem", class_3675.class_307.field_1672, 2, "key.categories.gameplay");
	/** keyChat */
	public final class_304 field_1890 = new class_304("key.chat", 84, "key.categories.multiplayer");
	/** keyPlayerList */
	public final class_304 field_1907 = new class_304("key.playerlist", 258, "key.categories.multiplayer");
	/** keyCommand */
	public final class_304 field_1845 = new class_304("key.command", 47, "key.categories.multiplayer");
	/** advancedItemTooltips */
	public boolean field_1827;
	/** hudHidden */
	public boolean field_1842;
	private class_5498 perspective = class_5498.field_26664;
	private final class_7172<Double> mouseWheelSensitivity = new class_7172<>("options.mouseWheelSensitivity", 1.0);
	private final class_7172<Boolean> autoJump = new class_7172<>("options.autoJump", false);
	private final class_7172<Boolean> bobView = new class_7172<>("options.viewBobbing", true);
	private final class_7172<Boolean> discreteMouseScroll = new class_7172<>("options.discrete_mouse_scroll", false);
	private final class_7172<Double> distortionEffectScale = new class_7172<>("options.screenEffectScale", 1.0);
	private final class_7172<Integer> maxFps = new class_7172<>("options.framerateLimit", 120);

	/** getPerspective */
	public class_5498 method_31044() {
		return perspective;
	}

	/** setPerspective */
	public void method_31043(class_5498 perspective) {
		this.perspective = perspective;
	}

	/** getMouseWheelSensitivity */
	public class_7172<Double> method_41806() {
		return mouseWheelSensitivity;
	}

	/** a boolean option */
	public class_7172<Boolean> method_42429() {
		return autoJump;
	}

	/** a boolean option */
	public class_7172<Boolean> method_42433() {
		return bobView;
	}

	/** getDiscreteMouseScroll */
	public class_7172<Boolean> method_42439() {
		return discreteMouseScroll;
	}

	/** getDistortionEffectScale */
	public class_7172<Double> method_42453() {
		return distortionEffectScale;
	}

	/** an int option (a limit) */
	public class_7172<Integer> method_42524() {
		return maxFps;
	}
}
