// Stand-in for Fabric API: net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap.
package net.fabricmc.fabric.api.blockrenderlayer.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1921;
import net.minecraft.class_2248;

/** Keeps the render layer each block is drawn in (solid when none is put). */
public class BlockRenderLayerMap {
	public static final BlockRenderLayerMap INSTANCE = new BlockRenderLayerMap();

	private final Map<class_2248, class_1921> blockLayers = new HashMap<>();

	public void putBlock(class_2248 block, class_1921 layer) {
		blockLayers.put(block, layer);
	}

	public void putBlocks(class_1921 layer, class_2248... blocks) {
		for (class_2248 block : blocks) putBlock(block, layer);
	}

	/** The layer put for the block, or null. */
	public class_1921 get(class_2248 block) {
		return blockLayers.get(block);
	}
}
