/*
 * Plays configurable sounds for widget clicks and for screens opening and closing, driven by a
 * key-to-settings table sent in a payload. play looks up a key by dropping dotted suffixes until
 * an entry matches, ending at "default". A widget gets its key from bind, or playWidget derives
 * one from the widget's label text and a group. screenChanging marks transitions between two menu
 * screens so that playOpening and playClosing stay silent for them. clear resets the table and
 * every map.
 */
package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.client.boutique.BoutiqueScreen;
import fr.ralrovio.mod.client.gts.GtsScreen;
import fr.ralrovio.mod.client.kit.KitScreen;
import fr.ralrovio.mod.client.wondertrade.WonderTradeScreen;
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
import net.minecraft.class_437;

public final class TrainerGuiSounds {

    /**
     * Used when no payload has arrived, and stored under "default" unless the payload supplies its
     * own "default".
     */
    private static final SoundSettings FALLBACK = new SoundSettings(
            true, "minecraft:ui.button.click", 1.0F, 1.0F);
    /**
     * Weak keys let an entry disappear once its widget or screen is no longer referenced anywhere
     * else.
     */
    private static final Map<class_339, String> BOUND_KEYS = new WeakHashMap<>();
    private static final Map<class_437, Boolean> INTERNAL_OPEN = new WeakHashMap<>();
    private static final Map<class_437, Boolean> INTERNAL_CLOSE = new WeakHashMap<>();

    /**
     * Always replaced as a whole, never changed in place.
     */
    private static Map<String, SoundSettings> sounds = Map.of("default", FALLBACK);

    private TrainerGuiSounds() {
    }

    /**
     * A null payload resets to the fallback table. Entries with blank keys are skipped, and a
     * repeated key keeps the last entry.
     */
    public static void configure(TrainerGuiSoundsPayload payload) {
        if (payload == null) {
            sounds = Map.of("default", FALLBACK);
            return;
        }

        LinkedHashMap<String, SoundSettings> next = new LinkedHashMap<>();
        for (TrainerGuiSoundsPayload.Entry entry : payload.sounds()) {
            if (entry != null && !entry.key().isBlank()) {
                next.put(entry.key(), new SoundSettings(
                        entry.enabled(), entry.sound(), entry.volume(), entry.pitch()));
            }
        }
        // Ensures that resolve's final lookup of "default" finds an entry.
        next.putIfAbsent("default", FALLBACK);
        sounds = Map.copyOf(next);
    }

    /**
     * Returns the widget so calls can be chained. Blank keys are ignored, and binding again
     * replaces the earlier key.
     */
    public static <T extends class_339> T bind(T widget, String key) {
        if (widget != null && key != null && !key.isBlank()) {
            BOUND_KEYS.put(widget, key.trim());
        }
        return widget;
    }

    /**
     * A bound key takes priority over a derived one. The key "gui.close", bound or derived, plays
     * nothing here.
     */
    public static void playWidget(class_339 widget, String fallbackKey) {
        String key = BOUND_KEYS.get(widget);
        if (key == null || key.isBlank()) {
            String group = fallbackKey == null || fallbackKey.isBlank() ? "default" : fallbackKey.trim();
            key = dynamicWidgetKey(widget, group);
        }
        if (!"gui.close".equals(key)) {
            play(key);
        }
    }

    public static void play(String key) {
        SoundSettings settings = resolve(key);
        // Volume is clamped to at least 0, so this check only catches a volume of exactly 0.
        if (!settings.enabled() || settings.volume() <= 0.0F) {
            return;
        }

        class_2960 id = class_2960.method_12829(settings.sound());
        class_310 client = class_310.method_1551();
        if (id != null && client != null && client.method_1483() != null) {
            client.method_1483().method_4873(class_1109.method_4757(
                    class_3414.method_47908(id), settings.pitch(), settings.volume()));
        }
    }

    public static void screenChanging(class_437 previous, class_437 next) {
        // Counts as internal only when both sides are menu screens: TrainerHubScreen to KitScreen
        // is internal, while TrainerHubScreen to null is not.
        boolean internal = isMenuScreen(previous) && isMenuScreen(next);
        if (previous != null) {
            INTERNAL_CLOSE.put(previous, internal);
        }
        if (next != null) {
            INTERNAL_OPEN.put(next, internal);
        }
    }

    private static boolean isMenuScreen(class_437 screen) {
        return screen instanceof TrainerHubScreen
                || screen instanceof BoutiqueScreen
                || screen instanceof KitScreen
                || screen instanceof GtsScreen
                || screen instanceof WonderTradeScreen;
    }

    public static void playOpening(String key, class_437 screen) {
        // Uses get, so the opening flag stays set until clear or until the screen is collected.
        if (!Boolean.TRUE.equals(INTERNAL_OPEN.get(screen))) {
            play(key);
        }
    }

    public static void playClosing(String key, class_437 screen) {
        // Uses remove, so each closing flag is consumed by its first lookup.
        if (!Boolean.TRUE.equals(INTERNAL_CLOSE.remove(screen))) {
            play(key);
        }
    }

    public static void clear() {
        sounds = Map.of("default", FALLBACK);
        BOUND_KEYS.clear();
        INTERNAL_OPEN.clear();
        INTERNAL_CLOSE.clear();
    }

    private static SoundSettings resolve(String key) {
        String cursor = key == null ? "" : key.trim();
        // Tries the key, then shorter prefixes: "editor.button.save" tries "editor.button.save",
        // then "editor.button", then "editor", and finally "default".
        while (!cursor.isBlank()) {
            SoundSettings exact = sounds.get(cursor);
            if (exact != null) {
                return exact;
            }
            int separator = cursor.lastIndexOf('.');
            cursor = separator < 0 ? "" : cursor.substring(0, separator);
        }
        return sounds.getOrDefault("default", FALLBACK);
    }

    private static String normalizeKey(String value) {
        String raw = value == null ? "" : value;
        // NFD splits accented letters so that the marks can be removed: "Précédent!" becomes
        // "precedent!". Then each run of other characters becomes "_" and underscores at the ends
        // are trimmed, giving "precedent".
        String normalized = Normalizer.normalize(raw, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")
                .toLowerCase(Locale.ROOT);
        return normalized.replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
    }

    private static String dynamicWidgetKey(class_339 widget, String group) {
        String rawLabel = widget == null ? "" : widget.method_25369().getString().trim();
        String label = normalizeKey(rawLabel);
        if (label.equals("fermer") || label.equals("close")) {
            return "gui.close";
        }
        // "<" and ">" normalize to an empty string, so they are checked on the raw label.
        if (label.equals("prec") || label.equals("previous") || rawLabel.equals("<")) {
            return "pagination.previous";
        }
        if (label.equals("suiv") || label.equals("next") || rawLabel.equals(">")) {
            return "pagination.next";
        }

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
            if (label.equals("supprimer") || label.equals("delete")
                    || label.equals("retirer") || label.equals("remove")
                    || label.equals("reset") || rawLabel.equals("X")) {
                return "editor.delete";
            }
            if (label.equals("retour") || label.equals("back")) {
                return "editor.back";
            }
            if (label.equals("terminer") || label.equals("finish") || label.equals("confirm")) {
                return "editor.confirm";
            }
            // "-" normalizes to an empty string, so it is matched on the raw label.
            if (rawLabel.equals("-")) {
                return "editor.decrease";
            }
            if (rawLabel.startsWith("+") || label.equals("ajouter") || label.equals("add")) {
                // A label of exactly "+" means increase; "+ Something", "ajouter" or "add" means
                // add.
                return rawLabel.equals("+") ? "editor.increase" : "editor.add";
            }
        }
        // Otherwise the key is the group plus the label, e.g. group "trainer" with "Valider" gives
        // "trainer.valider", which resolve shortens to "trainer" when that exact key is absent.
        return label.isBlank() ? group : group + "." + label;
    }

    private record SoundSettings(boolean enabled, String sound, float volume, float pitch) {
        private SoundSettings {
            // Clamps inputs: volume to 0–4 and pitch to 0.01–4, and NaN or infinite values become
            // 1. For example, volume 7 gives 4.
            sound = sound == null || sound.isBlank() ? "minecraft:ui.button.click" : sound.trim();
            volume = Float.isFinite(volume) ? Math.max(0.0F, Math.min(4.0F, volume)) : 1.0F;
            pitch = Float.isFinite(pitch) ? Math.max(0.01F, Math.min(4.0F, pitch)) : 1.0F;
        }
    }
}
