// Stand-in for Fabric API: net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents.
package net.fabricmc.fabric.api.itemgroup.v1;

public class ItemGroupEvents {
}
