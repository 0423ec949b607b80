// Stand-in for Fabric API: net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap.
package net.fabricmc.fabric.api.blockrenderlayer.v1;

public class BlockRenderLayerMap {
}
