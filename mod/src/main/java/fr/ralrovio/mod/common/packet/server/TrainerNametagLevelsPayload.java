/*
 * Maps UUIDs to a level, a tag and a rank tag. encode writes the map size and then, for each pair,
 * the UUID, level, tag and rankTag. decode reads them in that order into a HashMap and hands it to
 * the constructor, which stores an unmodifiable copy.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerNametagLevelsPayload(Map<UUID, Entry> entries) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_nametag_levels");
    public static final class_8710.class_9154<TrainerNametagLevelsPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, TrainerNametagLevelsPayload> CODEC = class_9139.method_56438(
            TrainerNametagLevelsPayload::encode,
            TrainerNametagLevelsPayload::decode
    );
    public TrainerNametagLevelsPayload {
        // Map.copyOf rejects null keys and values, and its iteration order is unspecified, so
        // pairs may go on the wire in a different order than in the source map.
        entries = Map.copyOf(entries == null ? Map.of() : entries);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static TrainerNametagLevelsPayload decode(class_9129 buf) {
        int count = buf.method_10816();
        Map<UUID, Entry> entries = new HashMap<>(count);
        for (int index = 0; index < count; index++) {
            // Arguments are read left to right: the UUID key first, then level, tag and rankTag. A
            // repeated UUID would overwrite the earlier value, but encode sends map keys, which
            // are distinct.
            entries.put(buf.method_10790(), new Entry(buf.method_10816(), buf.method_19772(), buf.method_19772()));
        }
        return new TrainerNametagLevelsPayload(entries);
    }

    private static void encode(TrainerNametagLevelsPayload payload, class_9129 buf) {
        buf.method_10804(payload.entries.size());
        for (Map.Entry<UUID, Entry> entry : payload.entries.entrySet()) {
            buf.method_10797(entry.getKey());
            buf.method_10804(entry.getValue().level());
            buf.method_10814(entry.getValue().tag());
            buf.method_10814(entry.getValue().rankTag());
        }
    }

    public record Entry(int level, String tag, String rankTag) {
        public Entry {
            // A negative level becomes 0, so -5 is stored as 0; both tags are trimmed, and null
            // becomes "".
            level = Math.max(0, level);
            tag = tag == null ? "" : tag.trim();
            rankTag = rankTag == null ? "" : rankTag.trim();
        }
    }
}
