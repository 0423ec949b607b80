// Stand-in for Minecraft: net.minecraft.class_2586 (BlockEntity).
package net.minecraft;

public class class_2586 {
	private final class_2591<?> type;
	/** world */
	protected class_1937 field_11863;
	/** pos */
	protected final class_2338 field_11867;
	/** removed */
	protected boolean field_11865;
	private class_2680 cachedState;

	public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
		this.type = type;
		this.field_11867 = pos.method_10062();
		this.cachedState = state;
	}

	/** getType */
	public class_2591<?> method_11017() { return type; }

	/** getPos */
	public class_2338 method_11016() { return field_11867; }

	/** getCachedState */
	public class_2680 method_11010() { return cachedState; }

	/** setCachedState */
	public void method_31664(class_2680 state) { this.cachedState = state; }

	/** getWorld */
	public class_1937 method_10997() { return field_11863; }

	/** setWorld */
	public void method_31662(class_1937 world) { this.field_11863 = world; }

	/** hasWorld */
	public boolean method_11002() { return field_11863 != null; }

	/** isRemoved */
	public boolean method_11015() { return field_11865; }

	/** markRemoved */
	public void method_11012() { this.field_11865 = true; }

	/** cancelRemoval */
	public void method_10996() { this.field_11865 = false; }

	/** markDirty: tells the world the block entity changed so it gets saved */
	public void method_5431() {
		if (field_11863 != null) field_11863.method_8524(field_11867);
	}

	/** readNbt */
	protected void method_11014(class_2487 nbt, class_7225.class_7874 registryLookup) { }

	/** writeNbt */
	protected void method_11007(class_2487 nbt, class_7225.class_7874 registryLookup) { }

	/** read: loads what writeNbt wrote */
	public final void method_58690(class_2487 nbt, class_7225.class_7874 registryLookup) { method_11014(nbt, registryLookup); }

	/** createNbt: what writeNbt writes */
	public final class_2487 method_38244(class_7225.class_7874 registryLookup) {
		class_2487 nbt = new class_2487();
		method_11007(nbt, registryLookup);
		return nbt;
	}

	/** toInitialChunkDataNbt: what a client gets with the chunk; nothing unless overridden */
	public class_2487 method_16887(class_7225.class_7874 registryLookup) { return new class_2487(); }

	/** toUpdatePacket: none unless overridden */
	public class_2596<class_2602> method_38235() { return null; }

	/** createComponentMap: the components this block entity puts on its item; none here */
	public final class_9323 method_57590() { return class_9323.field_49584; }
}
