/*
 * Hides chat lines that match two fixed patterns and mutes server sounds that play around them,
 * according to the CLEAR_LAG_MESSAGES and CLEAR_LAG_SOUND settings read from PlayerSettingsClient.
 * allowGameMessage records when a matching non-overlay line arrived. muteServerSound mutes every
 * sound within WINDOW_MS after that moment. Otherwise it queues the sound, so that a line arriving
 * while sound is disabled can stop the sounds of the 400 ms before it. lastLineAt and
 * RECENT_SOUNDS are static state shared by both entry points.
 */
package fr.ralrovio.mod.client.settings;

import fr.ralrovio.mod.common.settings.PlayerSetting;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3419;

public final class ClearLagFilter {

    /**
     * Each pattern must match the whole stripped line, and the leading part allows up to three
     * non-space characters before the text.
     */
    private static final Pattern[] LINES = {
            Pattern.compile("^\\S{0,3}\\s*Les entités seront supprimées dans .{1,40}$"),
            Pattern.compile("^\\S{0,3}\\s*Suppression de \\d+ \\S+\\.?$")
    };
    private static final long WINDOW_MS = 400L;
    private static final int MAX_RECENT_SOUNDS = 16;
    private static final ArrayDeque<RecentSound> RECENT_SOUNDS = new ArrayDeque<>();
    /**
     * Starting at half of Long.MIN_VALUE keeps now - lastLineAt from overflowing. Starting at
     * MIN_VALUE would wrap to a negative difference, which is <= WINDOW_MS, so every sound would
     * be muted before any line arrives.
     */
    private static long lastLineAt = Long.MIN_VALUE / 2L;

    private ClearLagFilter() {
    }

    /**
     * Returns true to keep the message; overlay messages, null and non-matching text always pass.
     */
    public static boolean allowGameMessage(class_2561 message, boolean overlay) {
        if (overlay || message == null || !isClearLagLine(message.getString())) {
            return true;
        }

        // The timestamp is set before the settings are checked, so the mute window opens even when
        // the message itself stays visible.
        lastLineAt = System.currentTimeMillis();
        if (!PlayerSettingsClient.isEnabled(PlayerSetting.CLEAR_LAG_SOUND)) {
            stopRecentSounds();
        }
        return PlayerSettingsClient.isEnabled(PlayerSetting.CLEAR_LAG_MESSAGES);
    }

    /**
     * Returns true when the sound should be muted. With sound enabled, the queue is emptied so no
     * stale entries survive a later switch to disabled.
     */
    public static boolean muteServerSound(class_2960 sound, class_3419 category) {
        if (PlayerSettingsClient.isEnabled(PlayerSetting.CLEAR_LAG_SOUND)) {
            RECENT_SOUNDS.clear();
            return false;
        }

        long now = System.currentTimeMillis();
        // Example: a line at 1000 ms mutes a sound at 1350 (350 <= 400), while a sound at 1401 is
        // queued instead.
        if (now - lastLineAt <= WINDOW_MS) {
            return true;
        }

        // Remember sounds played just before a clear-lag line so they can be stopped once it arrives.
        pruneRecentSounds(now);
        // The cap of 16 drops the oldest entry first.
        if (RECENT_SOUNDS.size() >= MAX_RECENT_SOUNDS) {
            RECENT_SOUNDS.removeFirst();
        }
        RECENT_SOUNDS.addLast(new RecentSound(sound, category, now));
        return false;
    }

    static boolean isClearLagLine(String text) {
        // Text longer than 120 characters is rejected before any regex runs.
        if (text == null || text.length() > 120) {
            return false;
        }
        String line = text.strip();
        for (Pattern pattern : LINES) {
            if (pattern.matcher(line).matches()) {
                return true;
            }
        }
        return false;
    }

    private static void stopRecentSounds() {
        long now = System.currentTimeMillis();
        pruneRecentSounds(now);
        class_310 client = class_310.method_1551();
        for (RecentSound recent : RECENT_SOUNDS) {
            client.method_1483().method_4875(recent.sound(), recent.category());
        }
        RECENT_SOUNDS.clear();
    }

    private static void pruneRecentSounds(long now) {
        Iterator<RecentSound> iterator = RECENT_SOUNDS.iterator();
        while (iterator.hasNext()) {
            // Only sounds started within the last 400 ms remain, so stopRecentSounds never stops
            // older ones.
            if (now - iterator.next().at() > WINDOW_MS) {
                iterator.remove();
            }
        }
    }

    private record RecentSound(class_2960 sound, class_3419 category, long at) {
    }
}
