/*
 * Sends a single player name under the trainer_quest_editor_player_request identifier, written and
 * read as one string.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerQuestEditorPlayerRequestPayload(String playerName) implements class_8710 {

    public static final class_2960 PACKET_ID =
            RalrovioCommon.getIdentifier("trainer_quest_editor_player_request");

    public static final class_8710.class_9154<TrainerQuestEditorPlayerRequestPayload> ID =
            new class_8710.class_9154<>(PACKET_ID);

    public static final class_9139<class_9129, TrainerQuestEditorPlayerRequestPayload> CODEC =
            class_9139.method_56438(
                    (packet, buf) -> buf.method_10814(packet.playerName()),
                    buf -> new TrainerQuestEditorPlayerRequestPayload(buf.method_19772())
            );

    public TrainerQuestEditorPlayerRequestPayload {
        // Null becomes an empty string and other names are trimmed, so the encoder never receives
        // null and "  name " is sent as "name"; decoded values pass through here again.
        playerName = playerName == null ? "" : playerName.trim();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
