package fr.ralrovio.mod.common.spawnzone;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's JSON document: a format version and the zones. A new document has the current
 * version (4), so SpawnZoneJson never migrates it.
 */
public class SpawnZoneDocument {
    private int formatVersion = 4;
    private List<SpawnZone> zones = new ArrayList<>();

    public int getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(int formatVersion) {
        this.formatVersion = formatVersion;
    }

    /**
     * Never null, even when the JSON has no zones.
     */
    public List<SpawnZone> getZones() {
        if (zones == null) {
            zones = new ArrayList<>();
        }
        return zones;
    }
}
