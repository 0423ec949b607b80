/*
 * Maps GUI widgets to configurable click sounds on the client. configure replaces the
 * key-to-settings table from a server payload, and bind tags a widget with an explicit key.
 * playWidget uses that key, or else builds one from the widget's normalized label and a group
 * name. play resolves the key by dropping dot-separated segments from the end until a configured
 * entry matches, falling back to "default". It then plays that sound unless it is disabled, silent
 * or cannot be built. clear restores the single default entry and forgets all bindings.
 */
package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.common.packet.server.TrainerGuiSoundsPayload;

import java.text.Normalizer;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_3414;

public final class TrainerGuiSounds {
    /**
     * Baseline settings kept under "default" after every configure and clear, and returned by
     * resolve if that entry is absent; the record constructor still normalizes it.
     */
    private static final SoundSettings FALLBACK = new SoundSettings(
            true,
            "minecraft:ui.button.click",
            1.0F,
            1.0F);
    /**
     * Weak keys let widgets that nothing else references drop out without an explicit unbind.
     */
    private static final Map<class_339, String> BOUND_KEYS = new WeakHashMap<>();

    /**
     * Replaced wholesale by an immutable map rather than mutated, so resolve reads either the old
     * table or the new one, never a half-built one.
     */
    private static Map<String, SoundSettings> sounds = Map.of("default", FALLBACK);

    private TrainerGuiSounds() {
    }

    public static void configure(TrainerGuiSoundsPayload payload) {
        Map<String, SoundSettings> configured = new LinkedHashMap<>();
        if (payload != null) {
            for (TrainerGuiSoundsPayload.Entry entry : payload.sounds()) {
                // Null entries and blank keys are skipped; a later entry with the same key
                // overwrites an earlier one.
                if (entry == null || entry.key().isBlank()) {
                    continue;
                }
                configured.put(entry.key(), new SoundSettings(
                        entry.enabled(),
                        entry.sound(),
                        entry.volume(),
                        entry.pitch()));
            }
        }
        // Guarantees a "default" entry even when the payload is null, empty or omits it; a
        // payload-supplied default wins over FALLBACK.
        configured.putIfAbsent("default", FALLBACK);
        sounds = Map.copyOf(configured);
    }

    /**
     * Returns the same widget so the call can wrap a widget's creation inline; a null widget or
     * blank key leaves any existing binding untouched, and keys are stored trimmed.
     */
    public static <T extends class_339> T bind(T widget, String key) {
        if (widget != null && key != null && !key.isBlank()) {
            BOUND_KEYS.put(widget, key.trim());
        }
        return widget;
    }

    public static void playWidget(class_339 widget, String group) {
        // An explicit binding takes priority; otherwise group "editor.button" with label
        // "Sauvegarder" gives "editor.save", and group "menu" with label "Open Map" gives
        // "menu.open_map".
        String key = BOUND_KEYS.get(widget);
        if (key == null || key.isBlank()) {
            String safeGroup = group == null || group.isBlank() ? "default" : group.trim();
            key = dynamicWidgetKey(widget, safeGroup);
        }

        // Close buttons play no local click sound.
        if ("gui.close".equals(key)) {
            return;
        }

        play(key);
    }

    public static void play(String key) {
        SoundSettings settings = resolve(key);
        // Disabled settings and zero volume stop here, before any identifier parsing or client
        // lookup.
        if (!settings.enabled() || settings.volume() <= 0.0F) {
            return;
        }

        class_2960 soundId = class_2960.method_12829(settings.sound());
        class_310 client = class_310.method_1551();
        // A null id is handled like a missing client: nothing plays and no error is raised.
        if (soundId == null || client == null || client.method_1483() == null) {
            return;
        }

        client.method_1483().method_4873(class_1109.method_4757(
                class_3414.method_47908(soundId),
                settings.pitch(),
                settings.volume()));
    }

    public static void clear() {
        sounds = Map.of("default", FALLBACK);
        BOUND_KEYS.clear();
    }

    private static SoundSettings resolve(String key) {
        // Walks from the most to the least specific key: "editor.button.save" tries itself, then
        // "editor.button", then "editor", and only then "default"; a null or blank key goes
        // straight to default.
        String candidate = key == null ? "" : key.trim();
        while (!candidate.isBlank()) {
            SoundSettings settings = sounds.get(candidate);
            if (settings != null) {
                return settings;
            }
            int separator = candidate.lastIndexOf('.');
            candidate = separator < 0 ? "" : candidate.substring(0, separator);
        }
        return sounds.getOrDefault("default", FALLBACK);
    }

    private static String normalizeKey(String value) {
        // Decomposes accented letters and strips the marks, lowercases, turns each run of other
        // characters into one underscore and trims edge underscores: "Rafraîchir" becomes
        // "rafraichir" and "Moyens XP" becomes "moyens_xp".
        String normalized = Normalizer.normalize(value == null ? "" : value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", "_")
                .replaceAll("^_+|_+$", "");
        return normalized;
    }

    private static String dynamicWidgetKey(class_339 widget, String group) {
        // A null widget gives an empty label, which makes the method return the group itself.
        String rawLabel = widget == null ? "" : widget.method_25369().getString().trim();
        String label = normalizeKey(rawLabel);

        // Close, previous and next are matched in every group; "<" and ">" are compared on the raw
        // label because normalization reduces them to an empty string.
        if ("fermer".equals(label) || "close".equals(label)) {
            return "gui.close";
        }
        if (label.equals("prec") || label.equals("previous") || rawLabel.equals("<")) {
            return "pagination.previous";
        }
        if (label.equals("suiv") || label.equals("next") || rawLabel.equals(">")) {
            return "pagination.next";
        }

        // Editor-specific keys come only from the "editor.button" group; other groups fall through
        // to the generic group.label key.
        if ("editor.button".equals(group)) {
            if (label.equals("quetes") || label.equals("joueurs") || label.equals("moyens_xp")) {
                return "editor.tab";
            }
            if (label.equals("sauvegarder") || label.equals("save")) {
                return "editor.save";
            }
            if (label.equals("charger") || label.equals("load")) {
                return "editor.load";
            }
            if (label.equals("rafraichir") || label.equals("refresh")) {
                return "editor.refresh";
            }
            if (label.equals("dupliquer") || label.equals("duplicate")) {
                return "editor.duplicate";
            }
            // "X" is compared raw and case-sensitively, so a lowercase "x" becomes
            // "editor.button.x" instead.
            if (label.equals("supprimer") || label.equals("delete")
                    || label.equals("retirer") || label.equals("remove")
                    || label.equals("reset") || rawLabel.equals("X")) {
                return "editor.delete";
            }
            if (label.equals("retour") || label.equals("back")) {
                return "editor.back";
            }
            if (label.equals("terminer") || label.equals("finish")
                    || label.equals("confirm")) {
                return "editor.confirm";
            }
            if (rawLabel.equals("-")) {
                return "editor.decrease";
            }
            // Any raw label starting with "+" counts: exactly "+" is an increase, while "+
            // Ajouter" or plain "Add" maps to editor.add.
            if (rawLabel.startsWith("+") || label.equals("ajouter") || label.equals("add")) {
                return rawLabel.equals("+") ? "editor.increase" : "editor.add";
            }
        }

        // Labels that normalize to nothing, such as punctuation-only text, fall back to the bare
        // group key.
        return label.isBlank() ? group : group + "." + label;
    }

    private record SoundSettings(boolean enabled, String sound, float volume, float pitch) {
        /**
         * Runs for every instance, FALLBACK included: a blank sound reverts to the button click,
         * volume is clamped to 0–4, pitch to 0.01–4, and NaN or infinite values become 1.0.
         */
        private SoundSettings {
            sound = sound == null || sound.isBlank() ? "minecraft:ui.button.click" : sound.trim();
            volume = Float.isFinite(volume) ? Math.max(0.0F, Math.min(4.0F, volume)) : 1.0F;
            pitch = Float.isFinite(pitch) ? Math.max(0.01F, Math.min(4.0F, pitch)) : 1.0F;
        }
    }
}
