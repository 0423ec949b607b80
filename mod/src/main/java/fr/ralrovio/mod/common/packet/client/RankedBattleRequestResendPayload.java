/*
 * Asks the server to resend the action request of a ranked battle, answering a
 * RankedBattleRequestCheckPayload when the client has no request pending. The battle id is the
 * whole body.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RankedBattleRequestResendPayload(UUID battleId) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("ranked_battle_request_resend");
    public static final class_8710.class_9154<RankedBattleRequestResendPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, RankedBattleRequestResendPayload> CODEC = class_9139.method_56438(
            (value, buf) -> buf.method_10797(value.battleId()),
            buf -> new RankedBattleRequestResendPayload(buf.method_10790()));
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
