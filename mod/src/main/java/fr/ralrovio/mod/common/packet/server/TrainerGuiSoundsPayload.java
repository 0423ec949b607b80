/*
 * Carries a list of GUI sound settings, each made of a key, an enabled flag, a sound string, a
 * volume and a pitch. encode writes the count and then five fields per entry, and decode reads
 * them back in that order. Every Entry passes through its compact constructor, so the trimmed
 * strings and clamped numbers hold on both ends.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerGuiSoundsPayload(List<Entry> sounds) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_gui_sounds");
    public static final class_8710.class_9154<TrainerGuiSoundsPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, TrainerGuiSoundsPayload> CODEC = class_9139.method_56438(
            TrainerGuiSoundsPayload::encode,
            TrainerGuiSoundsPayload::decode
    );
    public TrainerGuiSoundsPayload {
        // Null becomes an empty list; List.copyOf makes it unmodifiable and rejects null entries.
        sounds = List.copyOf(sounds == null ? List.of() : sounds);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static TrainerGuiSoundsPayload decode(class_9129 buf) {
        int count = buf.method_10816();
        List<Entry> sounds = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            sounds.add(new Entry(
                    buf.method_19772(),
                    buf.readBoolean(),
                    buf.method_19772(),
                    buf.readFloat(),
                    buf.readFloat()
            ));
        }
        return new TrainerGuiSoundsPayload(sounds);
    }

    private static void encode(TrainerGuiSoundsPayload payload, class_9129 buf) {
        buf.method_10804(payload.sounds().size());
        for (Entry sound : payload.sounds()) {
            buf.method_10814(sound.key());
            buf.method_52964(sound.enabled());
            buf.method_10814(sound.sound());
            // Volume and pitch are written as floats here and read back with readFloat in decode,
            // volume first.
            buf.method_52941(sound.volume());
            buf.method_52941(sound.pitch());
        }
    }

    public record Entry(String key, boolean enabled, String sound, float volume, float pitch) {
        public Entry {
            key = key == null ? "" : key.trim();
            sound = sound == null ? "" : sound.trim();
            // Finite volumes are clamped to 0..4, and NaN or infinite ones become 1: 5.5 gives 4
            // and -0.2 gives 0.
            volume = Float.isFinite(volume) ? Math.max(0f, Math.min(4f, volume)) : 1f;
            // Pitch has a floor of 0.01 rather than 0, so 0 becomes 0.01, 9 becomes 4 and NaN
            // becomes 1.
            pitch = Float.isFinite(pitch) ? Math.max(0.01f, Math.min(4f, pitch)) : 1f;
        }
    }
}
