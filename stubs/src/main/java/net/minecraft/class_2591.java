// Stand-in for Minecraft: net.minecraft.class_2591 (BlockEntityType): a factory and the blocks that may hold it.
package net.minecraft;

import java.util.Set;

public class class_2591<T extends class_2586> {
	private final class_5559<? extends T> factory;
	private final Set<class_2248> blocks;

	public class_2591(class_5559<? extends T> factory, Set<class_2248> blocks) {
		this.factory = factory;
		this.blocks = Set.copyOf(blocks);
	}

	/** instantiate */
	public T method_11032(class_2338 pos, class_2680 state) { return factory.create(pos, state); }

	/** supports */
	public boolean method_20526(class_2680 state) { return blocks.contains(state.method_26204()); }

	/** get: the block entity at pos when it is of this type */
	@SuppressWarnings("unchecked")
	public T method_24182(class_1922 world, class_2338 pos) {
		class_2586 blockEntity = world.method_8321(pos);
		return blockEntity != null && blockEntity.method_11017() == this ? (T) blockEntity : null;
	}

	/** BlockEntityFactory */
	@FunctionalInterface
	public interface class_5559<T extends class_2586> {
		T create(class_2338 pos, class_2680 state);
	}
}
