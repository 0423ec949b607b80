// Stand-in for Accessories: io.wispforest.accessories.networking.server.SyncCosmeticToggle.
package io.wispforest.accessories.networking.server;

/** C2S: flips the render flag of one slot entry (entityId null for the player). */
public record SyncCosmeticToggle(Integer entityId, String slotName, int slotIndex) {
}
