/*
 * Pins or unpins a quest for the player, identified by quest id and cadence. The cadence is sent
 * as its enum name and parsed back with TrainerQuestCadence.from. The constructor trims the id and
 * fills a null cadence, so both the encoder and the decoded result hold non-null values.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.trainer.TrainerQuestCadence;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerQuestFavoritePayload(String questId, TrainerQuestCadence cadence, boolean pinned)
        implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_quest_favorite");
    public static final class_8710.class_9154<TrainerQuestFavoritePayload> ID = new class_8710.class_9154<>(PACKET_ID);
    /**
     * The quest id is written first, then the cadence name, then pinned. The decoder reads them in
     * the same order.
     */
    public static final class_9139<class_9129, TrainerQuestFavoritePayload> CODEC =
            class_9139.method_56438(
                    (payload, buf) -> {
                        buf.method_10814(payload.questId);
                        buf.method_10814(payload.cadence.name());
                        buf.method_52964(payload.pinned);
                    },
                    buf -> new TrainerQuestFavoritePayload(
                            buf.method_19772(), TrainerQuestCadence.from(buf.method_19772()), buf.readBoolean()));

    public TrainerQuestFavoritePayload {
        // Null becomes "", and " daily_1 " becomes "daily_1". Only the whitespace is trimmed;
        // letter case is kept.
        questId = questId == null ? "" : questId.trim();
        cadence = cadence == null ? TrainerQuestCadence.STANDARD : cadence;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
