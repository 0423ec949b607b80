/*
 * Describes a resume or waiting banner: CLOSED hides it, here() fills in the local game's ticks,
 * level, kills, partner and zone, and elsewhere() names another server and keeps only the
 * countdown. remote() tells the two open cases apart by whether server is empty. write and read
 * mirror each other, capping partner aspects at 32 and shifting seconds by one on the wire.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Banniere de reprise/attente. Un {@code server} non vide designe une partie sur un autre serveur. */
public record HordeResumePayload(boolean open, String server, long ticks, int level, int kills,
                                 String partnerSpecies, List<String> partnerAspects,
                                 String zone, int seconds) implements class_8710 {

    public static final class_8710.class_9154<HordeResumePayload> ID = new class_8710.class_9154<>(RalrovioCommon.getIdentifier("horde_resume"));
    public static final class_9139<class_9129, HordeResumePayload> CODEC =
            class_9139.method_56438((v, b) -> v.write(b), HordeResumePayload::read);
    /**
     * seconds is -1 here, which write sends as 0 and read turns back into -1.
     */
    public static final HordeResumePayload CLOSED = new HordeResumePayload(false, "", 0, 0, 0, "", List.of(), "", -1);

    public static HordeResumePayload here(long ticks, int level, int kills, String partnerSpecies,
                                          List<String> partnerAspects, String zone, int seconds) {
        return new HordeResumePayload(true, "", ticks, level, kills, partnerSpecies, partnerAspects, zone, seconds);
    }

    /**
     * Leaves ticks, level, kills, partner and zone empty; passing an empty server string would
     * make remote() report false.
     */
    public static HordeResumePayload elsewhere(String server, int seconds) {
        return new HordeResumePayload(true, server, 0, 0, 0, "", List.of(), "", seconds);
    }

    public boolean remote() {
        return !server.isEmpty();
    }

    private void write(class_9129 buffer) {
        buffer.method_52964(open);
        buffer.method_10788(server, 64);
        buffer.method_10791(ticks);
        buffer.method_10804(level);
        buffer.method_10804(kills);
        buffer.method_10788(partnerSpecies, 128);
        // The count and the loop use the same cap, so a list of 40 aspects sends 32 followed by
        // its first 32 entries.
        buffer.method_10804(Math.min(partnerAspects.size(), 32));
        for (int index = 0; index < Math.min(partnerAspects.size(), 32); index++) {
            buffer.method_10788(partnerAspects.get(index), 64);
        }
        buffer.method_10788(zone, 64);
        // shifted by one so that -1 is sent as 0
        buffer.method_10804(seconds + 1);
    }

    private static HordeResumePayload read(class_9129 buffer) {
        boolean open = buffer.readBoolean();
        String server = buffer.method_10800(64);
        long ticks = buffer.method_10792();
        int level = buffer.method_10816();
        int kills = buffer.method_10816();
        String partner = buffer.method_10800(128);
        // Caps the count at 32 again on the receiving side before sizing the list.
        int size = Math.min(buffer.method_10816(), 32);
        List<String> aspects = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            aspects.add(buffer.method_10800(64));
        }
        String zone = buffer.method_10800(64);
        // The final read subtracts one to undo the shift in write: a wire value of 0 gives -1, and
        // 31 gives 30.
        return new HordeResumePayload(open, server, ticks, level, kills, partner, List.copyOf(aspects), zone, buffer.method_10816() - 1);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
