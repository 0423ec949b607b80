/*
 * Sends a single ranked-battle id as a UUID, with a matching encoder and decoder and no other
 * data.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RankedBattleRequestCheckPayload(UUID battleId) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("ranked_battle_request_check");
    public static final class_8710.class_9154<RankedBattleRequestCheckPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    /**
     * The UUID is the whole body: the encoder writes battleId and the decoder reads one UUID back
     * into a new payload.
     */
    public static final class_9139<class_9129, RankedBattleRequestCheckPayload> CODEC = class_9139.method_56438(
            (value, buf) -> buf.method_10797(value.battleId()),
            buf -> new RankedBattleRequestCheckPayload(buf.method_10790()));
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
