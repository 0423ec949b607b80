/*
 * Sends a spawn zone editor command: an action name from the string constants, a target and an
 * optional JSON document. The compact constructor maps null fields to empty strings, and the one-
 * and two-argument constructors fill in the rest with empty strings. The JSON travels as UTF-8
 * bytes, and the reader caps that byte array at MAX_JSON_BYTES.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.nio.charset.StandardCharsets;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SpawnZoneEditorActionPayload(String action, String target, String documentJson) implements class_8710 {
    public static final String OPEN = "open";
    public static final String REFRESH = "refresh";
    public static final String SELECT = "select";
    public static final String SAVE = "save";
    public static final String UNDO_CUBOID = "undo_cuboid";
    public static final String CLEAR_FIRST_POSITION = "clear_first_position";
    public static final String LOOT_DEFAULTS = "loot_defaults";
    /**
     * This is a byte limit, not a character limit: JSON with non-ASCII letters needs more bytes
     * than characters, since "é" takes 2 bytes in UTF-8.
     */
    private static final int MAX_JSON_BYTES = 2_000_000;

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("spawn_zone_editor_action");

    public static final class_8710.class_9154<SpawnZoneEditorActionPayload> ID = new class_8710.class_9154<>(
        PACKET_ID
    );

    public static final class_9139<class_9129, SpawnZoneEditorActionPayload> CODEC = class_9139.method_56438(
        (value, buf) -> {
            buf.method_10814(value.action());
            buf.method_10814(value.target());
            // Encoding to UTF-8 here and decoding with the same charset on read keeps every
            // character intact across the round trip.
            buf.method_10813(value.documentJson().getBytes(StandardCharsets.UTF_8));
        },
        buf -> new SpawnZoneEditorActionPayload(
            buf.method_19772(),
            buf.method_19772(),
            new String(buf.method_10803(MAX_JSON_BYTES), StandardCharsets.UTF_8)
        )
    );

    public SpawnZoneEditorActionPayload {
        // Replacing nulls here keeps the writer from dereferencing null when it writes each string
        // or calls getBytes.
        action = action == null ? "" : action;
        target = target == null ? "" : target;
        documentJson = documentJson == null ? "" : documentJson;
    }

    public SpawnZoneEditorActionPayload(String action) {
        this(action, "", "");
    }

    public SpawnZoneEditorActionPayload(String action, String target) {
        this(action, target, "");
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
