/*
 * Carries an edit to one player's quest state: player name, quest id, daily flag, progress count
 * and completed flag. The compact constructor normalizes these values before the codec sees them.
 * The decoder rebuilds the record through that same constructor, so decoded packets are normalized
 * too.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerQuestEditorPlayerQuestUpdatePayload(
        String playerName,
        String questId,
        boolean daily,
        int progress,
        boolean completed
) implements class_8710 {

    public static final class_2960 PACKET_ID =
            RalrovioCommon.getIdentifier("trainer_quest_editor_player_quest_update");

    public static final class_8710.class_9154<TrainerQuestEditorPlayerQuestUpdatePayload> ID =
            new class_8710.class_9154<>(PACKET_ID);

    /**
     * Field order on the wire is name, quest id, daily, progress, completed, and the reader must
     * consume them in exactly that order.
     */
    public static final class_9139<class_9129, TrainerQuestEditorPlayerQuestUpdatePayload> CODEC =
            class_9139.method_56438(
                    (packet, buf) -> {
                        buf.method_10814(packet.playerName());
                        buf.method_10814(packet.questId());
                        buf.method_52964(packet.daily());
                        buf.method_10804(packet.progress());
                        buf.method_52964(packet.completed());
                    },
                    buf -> new TrainerQuestEditorPlayerQuestUpdatePayload(
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.readBoolean(),
                            buf.method_10816(),
                            buf.readBoolean()
                    )
            );

    public TrainerQuestEditorPlayerQuestUpdatePayload {
        // Null text becomes empty and other text loses its surrounding whitespace, so "  name  "
        // is sent as "name".
        playerName = playerName == null ? "" : playerName.trim();
        questId = questId == null ? "" : questId.trim();
        // Negative progress becomes 0, so -3 is stored and sent as 0, while 7 stays 7.
        progress = Math.max(0, progress);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
