/*
 * Keeps the client's copy of the spawn zone editor state from the latest server payload in static
 * fields, which the editor screens read through static accessors. accept replaces every field from
 * a payload. It then hands the snapshot to an open SpawnZoneManagerScreen, or opens a new one when
 * the payload asks for it. clear restores the initial defaults.
 */
package fr.ralrovio.mod.client.spawnzone;

import fr.ralrovio.mod.common.packet.server.SpawnZoneEditorPayload;
import fr.ralrovio.mod.common.spawnzone.SpawnZone;
import fr.ralrovio.mod.common.spawnzone.SpawnZoneDocument;
import fr.ralrovio.mod.common.spawnzone.SpawnZoneJson;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_310;

public final class SpawnZoneClientState {
    private static SpawnZoneDocument document = new SpawnZoneDocument();
    private static String selectedZoneId = "";
    private static String dimension = "minecraft:overworld";
    private static class_2338 firstPosition;
    private static boolean authorized;
    private static String status = "";

    private SpawnZoneClientState() {
    }

    /**
     * JSON that fails with a RuntimeException leaves an empty document, not the previous one,
     * while the other fields are still taken from the payload.
     */
    public static void accept(SpawnZoneEditorPayload payload) {
        try {
            document = SpawnZoneJson.read(payload.zonesJson());
        } catch (RuntimeException ignored) {
            document = new SpawnZoneDocument();
        }
        selectedZoneId = payload.selectedZoneId();
        dimension = payload.dimension();
        // Null whenever the payload flags no first position.
        firstPosition = payload.hasFirstPosition() ? payload.firstPosition() : null;
        authorized = payload.authorized();
        status = payload.status();

        class_310 client = class_310.method_1551();
        // An open manager screen is updated in place. Otherwise a new one opens only when
        // openEditor is set, so other snapshots just update this state.
        if (client.field_1755 instanceof SpawnZoneManagerScreen screen) {
            screen.applyServerSnapshot(payload);
        } else if (payload.openEditor()) {
            client.method_1507(new SpawnZoneManagerScreen(payload));
        }
    }

    public static SpawnZoneDocument document() {
        return document;
    }

    public static List<SpawnZone> zones() {
        return document.getZones();
    }

    public static String selectedZoneId() {
        return selectedZoneId;
    }

    /**
     * Linear scan that skips null entries and returns null when no zone id equals selectedZoneId.
     */
    public static SpawnZone selectedZone() {
        for (SpawnZone zone : zones()) {
            if (zone != null && selectedZoneId.equals(zone.getId())) {
                return zone;
            }
        }
        return null;
    }

    public static String dimension() {
        return dimension;
    }

    public static class_2338 firstPosition() {
        return firstPosition;
    }

    public static boolean authorized() {
        return authorized;
    }

    public static String status() {
        return status;
    }

    /**
     * Resets to the same values as the field initializers.
     */
    public static void clear() {
        document = new SpawnZoneDocument();
        selectedZoneId = "";
        dimension = "minecraft:overworld";
        firstPosition = null;
        authorized = false;
        status = "";
    }
}
