/*
 * Fieldless request for the battle tower team. The record carries no data, so one shared INSTANCE
 * is used and the codec is built from it alone; the ID returned by method_56479 is the whole
 * message.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BattleTowerTeamRequestPayload() implements class_8710 {
    public static final BattleTowerTeamRequestPayload INSTANCE = new BattleTowerTeamRequestPayload();
    public static final class_8710.class_9154<BattleTowerTeamRequestPayload> ID = new class_8710.class_9154(RalrovioCommon.getIdentifier("battle_tower_team_request"));
    public static final class_9139<class_9129, BattleTowerTeamRequestPayload> CODEC = class_9139.method_56431(INSTANCE);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
