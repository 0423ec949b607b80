// Stand-in for Fabric API: net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;

public final class FabricItemGroup {
	private FabricItemGroup() {
	}

	/** builder: an ItemGroup builder (register the built group in Registries.ITEM_GROUP). */
	public static class_1761.class_7913 builder() {
		return new class_1761.class_7913();
	}
}
