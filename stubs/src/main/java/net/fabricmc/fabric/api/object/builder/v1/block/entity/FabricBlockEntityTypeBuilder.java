// Stand-in for Fabric API: net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder.
package net.fabricmc.fabric.api.object.builder.v1.block.entity;

public class FabricBlockEntityTypeBuilder {
}
