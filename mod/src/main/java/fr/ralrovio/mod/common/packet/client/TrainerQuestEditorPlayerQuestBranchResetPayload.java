/*
 * Sends a player name plus a category and a subcategory under the
 * trainer_quest_editor_player_quest_branch_reset identifier. The codec writes the three strings in
 * order. The decoder passes them back through the compact constructor, which replaces nulls.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerQuestEditorPlayerQuestBranchResetPayload(
        String playerName,
        String category,
        String subcategory
) implements class_8710 {

    public static final class_2960 PACKET_ID =
            RalrovioCommon.getIdentifier("trainer_quest_editor_player_quest_branch_reset");

    public static final class_8710.class_9154<TrainerQuestEditorPlayerQuestBranchResetPayload> ID =
            new class_8710.class_9154<>(PACKET_ID);

    /**
     * All three fields use the same string read call, so the decode order must match name,
     * category, subcategory exactly, or the values land in the wrong fields.
     */
    public static final class_9139<class_9129, TrainerQuestEditorPlayerQuestBranchResetPayload> CODEC =
            class_9139.method_56438(
                    (packet, buf) -> {
                        buf.method_10814(packet.playerName());
                        buf.method_10814(packet.category());
                        buf.method_10814(packet.subcategory());
                    },
                    buf -> new TrainerQuestEditorPlayerQuestBranchResetPayload(
                            buf.method_19772(),
                            buf.method_19772(),
                            buf.method_19772()
                    )
            );

    public TrainerQuestEditorPlayerQuestBranchResetPayload {
        playerName = playerName == null ? "" : playerName.trim();
        // Unlike playerName, category and subcategory are not trimmed: null becomes empty, but " x
        // " keeps its spaces on the wire.
        category = category == null ? "" : category;
        subcategory = subcategory == null ? "" : subcategory;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
