/*
 * Carries spawn zone editor state: all zones as one JSON text, the selected zone id, a dimension,
 * a first position with its presence flag, authorisation and open flags, and a status line. The
 * codec writes the JSON as raw UTF-8 bytes rather than a string field. The reader caps those bytes
 * at MAX_JSON_BYTES before turning them back into text. The position is always written, and
 * hasFirstPosition tells the receiver whether it counts.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.nio.charset.StandardCharsets;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SpawnZoneEditorPayload(
    String zonesJson,
    String selectedZoneId,
    String dimension,
    boolean hasFirstPosition,
    class_2338 firstPosition,
    boolean authorized,
    boolean openEditor,
    String status
) implements class_8710 {
    private static final int MAX_JSON_BYTES = 2_000_000;
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("spawn_zone_editor");
    public static final class_9154<SpawnZoneEditorPayload> ID = new class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, SpawnZoneEditorPayload> CODEC = class_9139.method_56438(
        (payload, buffer) -> {
            // Encoding to UTF-8 here and decoding with the same charset on read keeps non-ASCII
            // text in the zone JSON unchanged.
            buffer.method_10813(payload.zonesJson.getBytes(StandardCharsets.UTF_8));
            buffer.method_10814(payload.selectedZoneId);
            buffer.method_10814(payload.dimension);
            buffer.method_52964(payload.hasFirstPosition);
            // The position travels as one long and is rebuilt from it on read. The constructor
            // makes it non-null, so this line never sees null.
            buffer.method_52974(payload.firstPosition.method_10063());
            buffer.method_52964(payload.authorized);
            buffer.method_52964(payload.openEditor);
            buffer.method_10814(payload.status);
        },
        buffer -> new SpawnZoneEditorPayload(
            new String(buffer.method_10803(MAX_JSON_BYTES), StandardCharsets.UTF_8),
            buffer.method_19772(),
            buffer.method_19772(),
            buffer.readBoolean(),
            class_2338.method_10092(buffer.readLong()),
            buffer.readBoolean(),
            buffer.readBoolean(),
            buffer.method_19772()
        )
    );

    public SpawnZoneEditorPayload {
        // On null, zonesJson becomes {} so the receiver still gets a JSON object, dimension
        // becomes minecraft:overworld, the position becomes class_2338.field_10980, and the other
        // strings become empty. Unlike the ranked payloads, nothing here is trimmed.
        zonesJson = zonesJson == null ? "{}" : zonesJson;
        selectedZoneId = selectedZoneId == null ? "" : selectedZoneId;
        dimension = dimension == null ? "minecraft:overworld" : dimension;
        firstPosition = firstPosition == null ? class_2338.field_10980 : firstPosition.method_10062();
        status = status == null ? "" : status;
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
