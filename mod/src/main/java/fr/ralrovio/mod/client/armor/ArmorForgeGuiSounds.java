/*
 * Plays the armor forge screen's sounds by key, using settings the server sends as payload
 * entries. configure swaps in a whole new immutable map in one assignment, and play reads from it.
 * A key with no entry, including every key before configure is first called, plays the default
 * button click. Settings are clamped when they are built, so play only has to check whether a
 * sound is enabled, has volume, and has a usable id.
 */
package fr.ralrovio.mod.client.armor;

import fr.ralrovio.mod.common.packet.server.ArmorForgePayload;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;

final class ArmorForgeGuiSounds {
    private static final SoundSettings FALLBACK = new SoundSettings(
            true,
            "minecraft:ui.button.click",
            1.0F,
            1.0F
    );

    /**
     * Starts empty, so every key uses FALLBACK until configure is called.
     */
    private static Map<String, SoundSettings> sounds = Map.of();

    private ArmorForgeGuiSounds() {
    }

    static void configure(List<ArmorForgePayload.Sound> entries) {
        Map<String, SoundSettings> configured = new LinkedHashMap<>();
        if (entries != null) {
            for (ArmorForgePayload.Sound entry : entries) {
                // Entries that are null or have blank keys are dropped. A repeated key overwrites
                // the earlier entry because put replaces it.
                if (entry == null || entry.key().isBlank()) {
                    continue;
                }
                configured.put(entry.key(), new SoundSettings(entry.enabled(), entry.sound(), entry.volume(), entry.pitch()));
            }
        }
        // The old map is replaced, not merged, so keys missing from the new list go back to
        // FALLBACK.
        sounds = Map.copyOf(configured);
    }

    static void play(String key) {
        SoundSettings settings = sounds.getOrDefault(key, FALLBACK);
        // A volume clamped to 0 counts as muted, the same as a disabled sound.
        if (!settings.enabled() || settings.volume() <= 0.0F) {
            return;
        }

        class_2960 soundId = class_2960.method_12829(settings.sound());
        class_310 client = class_310.method_1551();
        // Returns without playing if the id string can't be parsed or the client or its sound
        // manager is not available.
        if (soundId == null || client == null || client.method_1483() == null) {
            return;
        }

        // The sound event is created directly from the id, so a key can name any sound id, not
        // only registered constants. Pitch is passed before volume here.
        client.method_1483().method_4873(class_1109.method_4757(
                class_3414.method_47908(soundId),
                settings.pitch(),
                settings.volume()
        ));
    }

    private record SoundSettings(boolean enabled, String sound, float volume, float pitch) {
        private SoundSettings {
            // Blank or null sound ids become the click sound. Volume is clamped to [0, 4] and
            // pitch to [0.01, 4], and non-finite values become 1. For example, volume 5 becomes 4,
            // pitch 0 becomes 0.01, and a NaN volume becomes 1.
            sound = sound == null || sound.isBlank() ? "minecraft:ui.button.click" : sound.trim();
            volume = Float.isFinite(volume) ? Math.max(0.0F, Math.min(4.0F, volume)) : 1.0F;
            pitch = Float.isFinite(pitch) ? Math.max(0.01F, Math.min(4.0F, pitch)) : 1.0F;
        }
    }
}
