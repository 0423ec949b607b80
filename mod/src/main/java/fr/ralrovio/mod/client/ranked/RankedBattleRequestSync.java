/*
 * Answers a server check for a ranked battle by asking the server to resend the battle's action
 * request when the client has none pending.
 */
package fr.ralrovio.mod.client.ranked;

import com.cobblemon.mod.common.client.CobblemonClient;

import fr.ralrovio.mod.common.packet.client.RankedBattleRequestResendPayload;
import fr.ralrovio.mod.common.packet.server.RankedBattleRequestCheckPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class RankedBattleRequestSync {
    private RankedBattleRequestSync() {}

    public static void check(RankedBattleRequestCheckPayload payload) {
        var battle = CobblemonClient.INSTANCE.getBattle();
        // Sends nothing unless the payload names the battle currently open on the client, that
        // battle has no pending requests, and the server accepts the resend payload.
        if (payload == null || battle == null || !battle.getBattleId().equals(payload.battleId())
                || !battle.getPendingActionRequests().isEmpty()
                || !ClientPlayNetworking.canSend(RankedBattleRequestResendPayload.ID)) {
            return;
        }
        ClientPlayNetworking.send(new RankedBattleRequestResendPayload(payload.battleId()));
    }
}
