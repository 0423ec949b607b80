// Stand-in for Minecraft: net.minecraft.class_2622 (BlockEntityUpdateS2CPacket): a block entity's position, type and sync data.
package net.minecraft;

import java.util.function.BiFunction;

public class class_2622 implements class_2596<class_2602> {
	private final class_2338 pos;
	private final class_2591<?> blockEntityType;
	private final class_2487 nbt;

	private class_2622(class_2338 pos, class_2591<?> blockEntityType, class_2487 nbt) {
		this.pos = pos;
		this.blockEntityType = blockEntityType;
		this.nbt = nbt;
	}

	/** create(blockEntity, nbtGetter); the stand-in has no registry manager to pass */
	public static class_2622 method_39026(class_2586 blockEntity, BiFunction<class_2586, class_7225.class_7874, class_2487> nbtGetter) {
		return new class_2622(blockEntity.method_11016(), blockEntity.method_11017(), nbtGetter.apply(blockEntity, null));
	}

	/** create(blockEntity): with its initial chunk data */
	public static class_2622 method_38585(class_2586 blockEntity) {
		return method_39026(blockEntity, class_2586::method_16887);
	}

	/** getPos */
	public class_2338 method_11293() { return pos; }

	/** getBlockEntityType */
	public class_2591<?> method_11291() { return blockEntityType; }

	/** getNbt */
	public class_2487 method_11290() { return nbt; }
}
