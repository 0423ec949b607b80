/*
 * Sends a quest-editor update for one player's quest entry: the player name, quest id, cadence,
 * progress and completed flag. The cadence travels as its enum name and is turned back into a
 * value by TrainerQuestCadence.from. Every instance, decoded or local, goes through the compact
 * constructor. That constructor fills nulls, trims the strings and clamps progress, so the encoder
 * always has non-null values to write.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.trainer.TrainerQuestCadence;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Client-to-server request from the quest editor to update one player's quest entry.
 */
public record TrainerQuestEditorPlayerQuestUpdatePayload(
        String playerName,
        String questId,
        TrainerQuestCadence cadence,
        int progress,
        boolean completed
) implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_quest_editor_player_quest_update");

    public static final class_8710.class_9154<TrainerQuestEditorPlayerQuestUpdatePayload> ID =
            new class_8710.class_9154<>(PACKET_ID);

    /**
     * The five fields are written and read in declaration order. Changing the order on one side
     * without the other would put the cadence text into questId, for example.
     */
    public static final class_9139<class_9129, TrainerQuestEditorPlayerQuestUpdatePayload> CODEC =
            class_9139.method_56438(
                    (payload, buf) -> {
                        buf.method_10814(payload.playerName());
                        buf.method_10814(payload.questId());
                        // name() can be called safely here because the constructor has already
                        // replaced a null cadence with STANDARD.
                        buf.method_10814(payload.cadence().name());
                        buf.method_10804(payload.progress());
                        buf.method_52964(payload.completed());
                    },
                    buf -> new TrainerQuestEditorPlayerQuestUpdatePayload(
                            buf.method_19772(),
                            buf.method_19772(),
                            TrainerQuestCadence.from(buf.method_19772()),
                            buf.method_10816(),
                            buf.readBoolean()
                    )
            );

    public TrainerQuestEditorPlayerQuestUpdatePayload {
        playerName = playerName == null ? "" : playerName.trim();
        questId = questId == null ? "" : questId.trim();
        // Whatever TrainerQuestCadence.from returns for the decoded text is used directly unless
        // it is null, in which case STANDARD is stored instead.
        cadence = cadence == null ? TrainerQuestCadence.STANDARD : cadence;
        // Negative progress is clamped to zero, so -5 becomes 0, while 3 stays 3. There is no
        // upper bound.
        progress = Math.max(0, progress);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

}
