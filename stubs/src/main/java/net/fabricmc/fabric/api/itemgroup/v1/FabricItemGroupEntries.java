// Stand-in for Fabric API: net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;
import net.minecraft.class_1799;

/**
 * Fabric's class also inserts before or after given items; this only forwards.
 */
public class FabricItemGroupEntries implements class_1761.class_7704 {
	private final class_1761.class_7704 parent;

	public FabricItemGroupEntries(class_1761.class_7704 parent) {
		this.parent = parent;
	}

	@Override
	public void method_45420(class_1799 stack) {
		parent.method_45420(stack);
	}
}
