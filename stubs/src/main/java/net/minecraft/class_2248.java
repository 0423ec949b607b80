// Stand-in for Minecraft: net.minecraft.class_2248.
package net.minecraft;

public class class_2248 extends class_4970 implements class_1935 {
	/** asItem: the block item made for this block, or air */
	public class_1792 method_8389() { return class_1792.method_7867(this); }
	/** stateManager */
	protected final class_2689<class_2248, class_2680> field_10647;
	private class_2680 defaultState;
	public class_2248(class_4970.class_2251 settings) {
		super(settings);
		class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
		method_9515(builder);
		this.field_10647 = builder.method_11668(class_2680::new);
		method_9590(field_10647.method_11664());
	}
	/** appendProperties */
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { }
	/** getStateManager */
	public class_2689<class_2248, class_2680> method_9595() { return field_10647; }
	/** getDefaultState */
	public final class_2680 method_9564() { return defaultState; }
	/** setDefaultState */
	protected final void method_9590(class_2680 state) { this.defaultState = state; }
	/** getPlacementState */
	public class_2680 method_9605(class_1750 context) { return method_9564(); }
	/** onPlaced */
	public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 itemStack) { }
	/** onBreak */
	public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) { return state; }
	/** getPickStack */
	public class_1799 method_9574(class_4538 world, class_2338 pos, class_2680 state) { return new class_1799(this); }
	/**
	 * Returns null where the game returns the block's codec.
	 */
	@Override protected com.mojang.serialization.MapCodec<? extends class_2248> method_53969() { return null; }
	/** createCodec */
	protected static <B extends class_2248> com.mojang.serialization.MapCodec<B> method_54094(java.util.function.Function<class_4970.class_2251, B> factory) { return com.mojang.serialization.MapCodec.unit(() -> factory.apply(class_4970.class_2251.method_9637())); }
	/** createCuboidShape */
	public static class_265 method_9541(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) { return class_259.method_1081(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0); }
	/** dropStacks: on a server world, what the block drops with these parameters falls at pos */
	public static void method_9511(class_2680 state, class_1937 world, class_2338 pos, class_2586 blockEntity, class_1297 entity, class_1799 tool) {
		if (!(world instanceof class_3218 serverWorld)) return;
		class_8567.class_8568 builder = new class_8567.class_8568(serverWorld)
			.method_51874(class_181.field_24424, new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5))
			.method_51874(class_181.field_1229, tool)
			.method_51877(class_181.field_1226, entity)
			.method_51877(class_181.field_1228, blockEntity);
		builder.method_51874(class_181.field_1224, state);
		// Unlike the game, the state's stacks-dropped hook never runs afterwards, so no experience
		// drops.
		for (class_1799 stack : state.method_26204().method_9560(state, builder)) method_9577(world, pos, stack);
	}
	/** dropStack: the stack falls in the world at pos */
	public static void method_9577(class_1937 world, class_2338 pos, class_1799 stack) {
		// Only records the stack; the game spawns an item entity and also checks the tile-drops
		// game rule.
		if (!world.field_9236 && !stack.method_7960()) world.droppedStacks.add(stack);
	}
}
