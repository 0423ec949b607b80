/*
 * An inactive payload is sent as a single false boolean and always decodes to the shared INACTIVE
 * constant. An active payload sends every field in a fixed order, and the reader rebuilds it in
 * that order. Both directions run through the compact constructor, which normalizes strings,
 * position and npcUuid.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Tells the client which trainer tutorial step to point the player to: the quest, the world and
 * position, and optionally the NPC.
 */
public record TrainerTutorialGuidancePayload(boolean active, String questId, String worldId, class_2338 position,
    boolean exactPosition, int npcEntityId, UUID npcUuid) implements class_8710 {

    /**
     * Replaces a null npcUuid so that the encoder always has a UUID to write.
     */
    public static final UUID NO_NPC = new UUID(0L, 0L);
    /**
     * This is what every inactive packet decodes to. npcEntityId is -1 and the strings are empty.
     */
    public static final TrainerTutorialGuidancePayload INACTIVE = new TrainerTutorialGuidancePayload(
        false,
        "",
        "",
        class_2338.field_10980,
        false,
        -1,
        NO_NPC
    );

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_tutorial_guidance");
    public static final class_8710.class_9154<TrainerTutorialGuidancePayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, TrainerTutorialGuidancePayload> CODEC = class_9139.method_56438(
        (payload, buf) -> {
            buf.method_52964(payload.active());
            // When active is false nothing else is written, so any other field values of an
            // inactive payload are lost in transit.
            if (payload.active()) {
                buf.method_10814(payload.questId());
                buf.method_10814(payload.worldId());
                buf.method_10807(payload.position());
                buf.method_52964(payload.exactPosition());
                buf.method_10804(payload.npcEntityId());
                buf.method_10797(payload.npcUuid());
            }
        },
        buf -> buf.readBoolean()
            ? new TrainerTutorialGuidancePayload(
                true,
                buf.method_19772(),
                buf.method_19772(),
                buf.method_10811(),
                buf.readBoolean(),
                buf.method_10816(),
                buf.method_10790()
            )
            : INACTIVE
    );

    public TrainerTutorialGuidancePayload {
        // Null becomes an empty string and whitespace is trimmed, so " q1 " becomes "q1".
        questId = questId == null ? "" : questId.trim();
        worldId = worldId == null ? "" : worldId.trim();
        // A null position becomes class_2338.field_10980; otherwise it goes through method_10062.
        position = position == null ? class_2338.field_10980 : position.method_10062();
        npcUuid = npcUuid == null ? NO_NPC : npcUuid;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
