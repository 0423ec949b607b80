// Stand-in for Fabric API: net.fabricmc.fabric.api.event.player.AttackBlockCallback.
package net.fabricmc.fabric.api.event.player;

public class AttackBlockCallback {
}
