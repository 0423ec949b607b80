/*
 * Pairs a request id with loot JSON and an error text, each sent as a length-limited string under
 * the spawn_zone_loot_defaults identifier.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SpawnZoneLootDefaultsPayload(
    String requestId,
    String lootJson,
    String error
) implements class_8710 {
    private static final int MAX_JSON_LENGTH = 262_144;
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("spawn_zone_loot_defaults");
    public static final class_9154<SpawnZoneLootDefaultsPayload> ID = new class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, SpawnZoneLootDefaultsPayload> CODEC = class_9139.method_56438(
        (payload, buffer) -> {
            // Each field has its own cap: 64, MAX_JSON_LENGTH and 256. The reader passes the same
            // cap for the same field, so any limit must be changed on both sides together.
            buffer.method_10788(payload.requestId, 64);
            buffer.method_10788(payload.lootJson, MAX_JSON_LENGTH);
            buffer.method_10788(payload.error, 256);
        },
        buffer -> new SpawnZoneLootDefaultsPayload(buffer.method_10800(64), buffer.method_10800(MAX_JSON_LENGTH), buffer.method_10800(256))
    );

    /**
     * Null fields become empty strings so the writer never receives null.
     */
    public SpawnZoneLootDefaultsPayload {
        requestId = requestId == null ? "" : requestId;
        lootJson = lootJson == null ? "" : lootJson;
        error = error == null ? "" : error;
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
