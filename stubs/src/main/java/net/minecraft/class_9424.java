// Stand-in for Minecraft: net.minecraft.class_9424 (ToolComponent): mining rules by block tag.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public class class_9424 {
	private final List<class_9425> rules;
	private final float defaultMiningSpeed;
	private final int damagePerBlock;

	public class_9424(List<class_9425> rules, float defaultMiningSpeed, int damagePerBlock) {
		this.rules = List.copyOf(rules);
		this.defaultMiningSpeed = defaultMiningSpeed;
		this.damagePerBlock = damagePerBlock;
	}

	/** rules */
	public List<class_9425> comp_2498() { return rules; }

	/** damagePerBlock */
	public int comp_2500() { return damagePerBlock; }

	/** getSpeed: the first matching rule that sets a speed, else the default */
	public float method_58425(class_2680 state) {
		for (class_9425 rule : rules) if (rule.speed.isPresent() && state.method_26164(rule.blocks)) return rule.speed.get();
		return defaultMiningSpeed;
	}

	/** isCorrectForDrops: the first matching rule that decides */
	public boolean method_58424(class_2680 state) {
		for (class_9425 rule : rules) if (rule.correctForDrops.isPresent() && state.method_26164(rule.blocks)) return rule.correctForDrops.get();
		return false;
	}

	/** Rule: blocks of a tag, a speed and whether they drop, each optional */
	public static class class_9425 {
		private final class_6862<class_2248> blocks;
		private final Optional<Float> speed;
		private final Optional<Boolean> correctForDrops;

		public class_9425(class_6862<class_2248> blocks, Optional<Float> speed, Optional<Boolean> correctForDrops) {
			this.blocks = blocks;
			this.speed = speed;
			this.correctForDrops = correctForDrops;
		}

		/** ofNeverDropping */
		public static class_9425 method_58427(class_6862<class_2248> tag) { return new class_9425(tag, Optional.empty(), Optional.of(false)); }

		/** ofAlwaysDropping */
		public static class_9425 method_58428(class_6862<class_2248> tag, float speed) { return new class_9425(tag, Optional.of(speed), Optional.of(true)); }
	}
}
