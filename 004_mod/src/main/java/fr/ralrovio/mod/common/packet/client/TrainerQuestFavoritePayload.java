/*
 * Carries a quest id, a daily flag and a pinned flag under the trainer_quest_favorite identifier;
 * the codec writes the id and then both booleans, and reads them back in that order.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerQuestFavoritePayload(String questId, boolean daily, boolean pinned) implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_quest_favorite");
    public static final class_8710.class_9154<TrainerQuestFavoritePayload> ID = new class_8710.class_9154<>(PACKET_ID);

    public static final class_9139<class_9129, TrainerQuestFavoritePayload> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                buf.method_10814(packet.questId);
                buf.method_52964(packet.daily);
                buf.method_52964(packet.pinned);
            },
            buf -> new TrainerQuestFavoritePayload(buf.method_19772(), buf.readBoolean(), buf.readBoolean())
    );

    public TrainerQuestFavoritePayload {
        // A null quest id becomes empty and surrounding whitespace is trimmed; this also applies
        // to decoded packets, because the decoder calls this constructor.
        questId = questId == null ? "" : questId.trim();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
