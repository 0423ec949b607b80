// Stand-in for Fabric API: net.fabricmc.fabric.api.event.player.UseItemCallback.
package net.fabricmc.fabric.api.event.player;

public class UseItemCallback {
}
