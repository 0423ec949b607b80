/*
 * Shows the remaining legend timer as a single line at the bottom of the screen, just right of the
 * hotbar, whenever the client reports it visible. The remaining seconds are formatted into a
 * compact string of at most three units.
 */
package fr.ralrovio.mod.client.event;

import fr.ralrovio.mod.client.RalrovioClient;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public class TimedSpawnerLegendHudRenderEvent {

    private static final int HOTBAR_WIDTH = 182;
    private static final int MARGIN = 4;
    private static final int LABEL_COLOR = 0xEFCF5E;
    private static final int TIMER_COLOR = 0xF4EC97;

    private final RalrovioClient client;

    public TimedSpawnerLegendHudRenderEvent(RalrovioClient client) {
        this.client = client;
    }

    public void onRender(class_332 drawContext, class_9779 renderTickCounter) {
        class_310 minecraftClient = class_310.method_1551();
        if (minecraftClient.field_1724 == null || minecraftClient.field_1690.field_1842 || !client.isLegendTimerHudVisible()) {
            return;
        }

        class_327 textRenderer = minecraftClient.field_1772;
        long remainingSeconds = client.getLegendTimerHudRemainingSeconds();
        class_2561 text = class_2561.method_43470("Lég: ").method_54663(LABEL_COLOR)
                .method_10852(class_2561.method_43470(formatDuration(remainingSeconds)).method_54663(TIMER_COLOR));

        int textWidth = textRenderer.method_27525(text);
        int screenWidth = minecraftClient.method_22683().method_4486();
        int screenHeight = minecraftClient.method_22683().method_4502();
        // Right edge of the centred 182-pixel hotbar. The text starts 4 pixels past it unless that
        // would push it off the right side; on a 320-wide screen x is 255 for text up to 61 wide.
        // It never goes left of 4.
        int hotbarRight = screenWidth / 2 + HOTBAR_WIDTH / 2;
        int x = Math.min(hotbarRight + MARGIN, screenWidth - textWidth - MARGIN);
        x = Math.max(MARGIN, x);
        // Bottom line with a 4-pixel margin, clamped so that in a very short window the text still
        // stays on screen.
        int y = Math.max(MARGIN, screenHeight - textRenderer.field_2000 - MARGIN);

        drawContext.method_27535(textRenderer, text, x, y, 0xFFFFFF);
    }

    /**
     * Negative input counts as 0 and prints "0s". Only the three largest units are shown: 90061 s
     * becomes "1j 1h 1m", dropping the final second, and 125 s becomes "2m 5s".
     */
    private static String formatDuration(long secondsInput) {
        long seconds = Math.max(0L, secondsInput);
        long days = seconds / 86_400L;
        seconds %= 86_400L;
        long hours = seconds / 3_600L;
        seconds %= 3_600L;
        long minutes = seconds / 60L;
        long secs = seconds % 60L;
        if (days > 0L) {
            return String.format(Locale.ROOT, "%dj %dh %dm", days, hours, minutes);
        }
        if (hours > 0L) {
            return String.format(Locale.ROOT, "%dh %dm %ds", hours, minutes, secs);
        }
        if (minutes > 0L) {
            return String.format(Locale.ROOT, "%dm %ds", minutes, secs);
        }
        return secs + "s";
    }

}
