// Stand-in for Minecraft: net.minecraft.class_1792 (Item).
package net.minecraft;

public class class_1792 implements class_1935 {
	/** Stand-in: an item with default settings. */
	public class_1792() {
		this(new class_1793());
	}

	private final class_1793 settings;

	public class_1792(class_1793 settings) {
		this.settings = settings;
	}

	/** getMaxCount: 1 for an item that takes damage, else its settings' count (64 unless set) */
	public int method_7882() { return settings.maxDamage > 0 ? 1 : settings.maxCount; }

	/** getComponents: the components its settings give every stack */
	public class_9323 method_57347() { return class_9323.of(settings.components); }

	/** The rarity its settings give (COMMON unless set). */
	public class_1814 rarity() { return settings.rarity; }

	/** The durability its settings give (0: takes no damage). */
	public int maxDamage() { return settings.maxDamage; }

	/** Whether its settings make it fireproof. */
	public boolean fireproof() { return settings.fireproof; }

	/** BLOCK_ITEMS */
	public static final java.util.Map<class_2248, class_1792> field_8003 = new java.util.HashMap<>();
	/** fromBlock */
	public static class_1792 method_7867(class_2248 block) { return field_8003.getOrDefault(block, class_1802.field_8162); }
	/** getDefaultStack */
	public class_1799 method_7854() { return new class_1799(this); }
	/** asItem */
	public class_1792 method_8389() { return this; }
	/** getTranslationKey: item.namespace.path of its registry id */
	public String method_7876() {
		class_2960 id = class_7923.field_41178.method_10221(this);
		return id == null ? "item.unregistered" : "item." + id.method_12836() + "." + id.method_12832();
	}
	/** getName */
	public class_2561 method_7848() { return class_2561.method_43471(method_7876()); }
	/** getName(stack) */
	public class_2561 method_7864(class_1799 stack) { return method_7848(); }
	/** getTooltipData */
	public java.util.Optional<class_5632> method_32346(class_1799 stack) { return java.util.Optional.empty(); }
	/** appendTooltip */
	public void method_7851(class_1799 stack, class_9635 context, java.util.List<class_2561> tooltip, class_1836 type) {
	}
	public static class class_1793 {
		private int maxCount = 64;
		private int maxDamage;
		private class_1814 rarity = class_1814.field_8906;
		private boolean fireproof;
		private final java.util.Map<class_9331<?>, Object> components = new java.util.LinkedHashMap<>();
		/** maxCount */
		public class_1793 method_7889(int maxCount) { this.maxCount = maxCount; return this; }
		/** maxDamage */
		public class_1793 method_7895(int maxDamage) { this.maxDamage = maxDamage; this.maxCount = 1; return this; }
		/** maxDamageIfAbsent */
		public class_1793 maxDamageIfAbsent(int maxDamage) { return this.maxDamage > 0 ? this : method_7895(maxDamage); }
		/** rarity */
		public class_1793 method_7894(class_1814 rarity) { this.rarity = rarity; return this; }
		/** fireproof */
		public class_1793 method_24359() { this.fireproof = true; return this; }
		/** component */
		public <T> class_1793 method_57349(class_9331<T> type, T value) { components.put(type, value); return this; }
		/** attributeModifiers */
		public class_1793 method_57348(class_9285 modifiers) { return method_57349(class_9334.field_49636, modifiers); }
	}
	/** TooltipContext: the world a tooltip is built in, if any */
	public static class class_9635 {
		/** DEFAULT */
		public static final class_9635 field_51353 = new class_9635(null);
		private final class_1937 world;
		private class_9635(class_1937 world) { this.world = world; }
		/** create(world) */
		public static class_9635 method_59528(class_1937 world) { return new class_9635(world); }
	}
	/** use: nothing happens unless an item says otherwise */
	public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) { return class_1271.method_22430(user.method_5998(hand)); }
	/** useOnBlock */
	public class_1269 method_7884(class_1838 context) { return class_1269.field_5811; }
	/** getUseAction */
	public class_1839 method_7853(class_1799 stack) { return class_1839.field_8952; }
	/** getMaxUseTime */
	public int method_7881(class_1799 stack, class_1309 user) { return 0; }
	/** onStoppedUsing */
	public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) { }
	/** hasGlint: when the stack's glint override says so */
	public boolean method_7886(class_1799 stack) { return Boolean.TRUE.equals(stack.method_57824(class_9334.field_49641)); }
	/** canMine */
	public boolean method_7885(class_2680 state, class_1937 world, class_2338 pos, class_1657 miner) { return true; }
	/** getMiningSpeed: the tool component's speed for the block, else 1 */
	public float method_58404(class_1799 stack, class_2680 state) {
		class_9424 tool = stack.method_57824(class_9334.field_50077);
		if (tool == null) tool = method_57347().method_58694(class_9334.field_50077);
		return tool == null ? 1.0F : tool.method_58425(state);
	}
}
