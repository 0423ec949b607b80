/*
 * Keeps, for each player id, the cosmetic equipped in each slot as last received in an equipment
 * payload. accept replaces a player's whole entry, equipped looks up one slot, and clear empties
 * this state together with PlayerAuraParticles.
 */
package fr.ralrovio.mod.client.cosmetic;

import fr.ralrovio.mod.common.cosmetic.PlayerCosmetic;
import fr.ralrovio.mod.common.cosmetic.PlayerCosmeticEquipment;
import fr.ralrovio.mod.common.cosmetic.PlayerCosmeticSlot;
import fr.ralrovio.mod.common.packet.server.PlayerCosmeticEquipmentPayload;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PlayerCosmeticClientState {

  private static final Map<UUID, EnumMap<PlayerCosmeticSlot, PlayerCosmetic>> EQUIPPED =
    new HashMap<>();

  private PlayerCosmeticClientState() {}

  /**
   * Rebuilds the player's slots from scratch. A repeated slot keeps its last entry, the map is
   * passed through normalize, and an empty result removes the player.
   */
  public static void accept(final PlayerCosmeticEquipmentPayload payload) {
    if (payload == null) return;
    final var next = new EnumMap<PlayerCosmeticSlot, PlayerCosmetic>(PlayerCosmeticSlot.class);
    final var saved = new HashMap<String, String>();
    for (final var entry : payload.equipped())
      saved.put(entry.slot(), entry.cosmeticId());
    PlayerCosmeticEquipment.normalize(saved)
      .forEach((slot, id) ->
        next.put(PlayerCosmeticSlot.byId(slot), PlayerCosmetic.byId(id)));
    if (next.isEmpty()) EQUIPPED.remove(payload.playerId());
    else EQUIPPED.put(payload.playerId(), next);
  }

  /**
   * Returns null for an unknown player or an empty slot.
   */
  public static PlayerCosmetic equipped(final UUID playerId, final PlayerCosmeticSlot slot) {
    final var cosmetics = EQUIPPED.get(playerId);
    return cosmetics == null ? null : cosmetics.get(slot);
  }

  public static void clear() {
    PlayerAuraParticles.clear();
    EQUIPPED.clear();
  }
}
