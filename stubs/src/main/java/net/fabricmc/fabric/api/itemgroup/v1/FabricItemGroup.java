// Stand-in for Fabric API: net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup.
package net.fabricmc.fabric.api.itemgroup.v1;

public class FabricItemGroup {
}
