/*
 * Draws a raid boss HUD each frame: a health bar with a trailing damage segment, screen-edge
 * vignettes, optional letterbox bands with a centred title, and a full-screen flash. The hit,
 * flash and pulseRed methods only raise effect strengths, and render decays them with the real
 * time measured between its own calls. All effect state lives on the instance, so one instance
 * should serve one HUD, with reset called between raids.
 */
package fr.ralrovio.mod.client.raid;

import fr.ralrovio.mod.client.RalrovioClient;
import fr.ralrovio.mod.client.event.BossBarRenderEvent;

import java.util.Random;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_7833;

import org.jetbrains.annotations.Nullable;

final class RaidHud {
    private static final int[] THRESHOLDS = {75, 50, 25, 10};
    private static final int BAR_HEIGHT = 9;
    private static final int NAME_MARGIN = 9;
    private static final int NAME_HEIGHT = 11;
    private static final int MAX_BAR_WIDTH = 380;
    private static final float FLIGHT_TITLE_SCALE = 2.0f;
    private static final int FLIGHT_TITLE_HEIGHT = 18;
    private static final int FLIGHT_SUBTITLE_HEIGHT = 10;
    private static final float GHOST_SPEED = 0.35f;

    private static final Random RANDOM = new Random();

    /**
     * Eased fraction from 0 to 1 that the bar draws; ghostHealth never sits below it while it
     * falls and jumps straight to it when health rises.
     */
    private float displayedHealth = 1.0f;
    private float ghostHealth = 1.0f;
    private float shake;
    private float redEdge;
    private int flashColor;
    private float flash;
    private float flashSpeed = 1.0f;
    private float pulseTime;
    private long lastTime = System.nanoTime();

    void reset() {
        this.displayedHealth = 1.0f;
        this.ghostHealth = 1.0f;
        this.shake = 0.0f;
        this.redEdge = 0.0f;
        this.flash = 0.0f;
    }

    void hit(float intensity) {
        // Keeps the stronger of the pending and new shakes, capped at 4; at the decay of 12 per
        // second in render, a shake of 4 is gone in a third of a second.
        this.shake = Math.max(this.shake, Math.min(4.0f, intensity));
    }

    void flash(int color, float alpha, float speed) {
        this.flashColor = color;
        this.flash = Math.max(this.flash, alpha);
        this.flashSpeed = speed;
    }

    void pulseRed(float alpha) {
        this.redEdge = Math.max(this.redEdge, alpha);
    }

    void render(class_332 context, class_2561 name, float health, int current, int max, int phase, float letterbox, float barAlpha, @Nullable class_2561 flightTitle, @Nullable class_2561 flightSubtitle) {
        var now = System.nanoTime();
        // Seconds since the previous render, capped at 0.25 so a long pause between frames cannot
        // jump every effect to its end in one step.
        var delta = Math.min(0.25f, (now - this.lastTime) / 1_000_000_000f);
        this.lastTime = now;

        // The ghost bar trails behind the displayed health to show recent damage
        this.displayedHealth += (health - this.displayedHealth) * Math.min(1f, delta * 14f);
        // The ghost drains at 0.35 per second, so a fall from 1.0 to 0.5 stays visible for about
        // 1.4 seconds.
        this.ghostHealth = this.ghostHealth > this.displayedHealth
                ? Math.max(this.displayedHealth, this.ghostHealth - GHOST_SPEED * delta)
                : this.displayedHealth;
        this.shake = Math.max(0f, this.shake - delta * 12f);
        this.redEdge = Math.max(0f, this.redEdge - delta * 0.8f);
        this.flash = Math.max(0f, this.flash - delta * this.flashSpeed);
        this.pulseTime += delta;

        var width = context.method_51421();
        var height = context.method_51443();

        // Phase raises a steady base and adds a sine pulse that speeds up with phase: phase 3
        // gives 0.27 plus or minus 0.03, and the sum with redEdge is clamped to 0.75.
        var danger = phase * 0.09f + (phase > 0 ? 0.03f * class_3532.method_15374(this.pulseTime * (2 + phase)) : 0f);
        edges(context, width, height, class_3532.method_15363(danger + this.redEdge, 0f, 0.75f));

        if (letterbox > 0f) {
            // Each band is 11% of screen height times letterbox: 52 pixels on a 480-pixel screen
            // at letterbox 1; the title is centred in the bottom band.
            var bar = (int) (height * 0.11f * letterbox);
            context.method_25294(0, 0, width, bar, 0xFF000000);
            context.method_25294(0, height - bar, width, height, 0xFF000000);
            drawFlightTitle(context, flightTitle, flightSubtitle, width, height - bar / 2, letterbox);
        }

        // The bar fades out as the letterbox fades in and is skipped entirely below 0.02 to avoid
        // near-invisible draws.
        var show = barAlpha * (1f - letterbox);
        if (show > 0.02f) {
            drawBar(context, name, current, max, phase, width, (int) (height * 0.11f * letterbox), show);
        }

        // Drawn last so the flash covers the vignette, bands and bar.
        if (this.flash > 0f) {
            context.method_25294(0, 0, width, height, alpha(this.flashColor, Math.min(1f, this.flash)));
        }
    }

    private static void drawFlightTitle(class_332 context, @Nullable class_2561 title, @Nullable class_2561 subtitle, int width, int centerY, float fade) {
        if (fade < 0.05f) return;
        var client = class_310.method_1551();
        class_327 renderer = client.field_1772;

        // Centres the text block on centerY: with a subtitle the block is 28 tall so top is
        // centerY minus 14, without it 18 tall so minus 9.
        var top = centerY - (subtitle != null ? FLIGHT_TITLE_HEIGHT + FLIGHT_SUBTITLE_HEIGHT : FLIGHT_TITLE_HEIGHT) / 2;
        if (title != null) {
            context.method_51448().method_22903();
            // The title is drawn at the origin after translating to the screen centre and scaling,
            // so it comes out centred at twice normal size; the pose is pushed and popped so the
            // scale does not reach the subtitle.
            context.method_51448().method_46416(width / 2f, top, 0f);
            context.method_51448().method_22905(FLIGHT_TITLE_SCALE, FLIGHT_TITLE_SCALE, 1f);
            context.method_27534(renderer, title, 0, 0, alpha(0xFFFFFF, fade));
            context.method_51448().method_22909();
        }
        if (subtitle != null) {
            context.method_27534(renderer, subtitle, width / 2, top + FLIGHT_TITLE_HEIGHT, alpha(0xE8DCDC, fade));
        }
    }

    private void drawBar(class_332 context, class_2561 name, int current, int max, int phase, int width, int letterboxOffset, float fade) {
        var client = class_310.method_1551();
        class_327 renderer = client.field_1772;

        // Capped at 380: a 854-wide screen gives 469 from the 55% rule, so 380 is used.
        var barWidth = Math.min(MAX_BAR_WIDTH, (int) (width * 0.55f));
        // Jitter of up to 2 pixels horizontally and 1 vertically, multiplied by the rounded shake,
        // so the bar only moves while shake is at least 0.5.
        var x = (width - barWidth) / 2 + (this.shake > 0f ? RANDOM.nextInt(5) - 2 : 0) * Math.round(Math.min(1f, this.shake));
        var y = barTop(letterboxOffset) + (this.shake > 0f ? RANDOM.nextInt(3) - 1 : 0) * Math.round(Math.min(1f, this.shake));

        context.method_27534(renderer, name, width / 2, y - NAME_HEIGHT, alpha(0xFFFFFF, fade));

        // Three nested rectangles give a 2-pixel outer outline, a 1-pixel border whose tint
        // changes once phase is above 0, and the inner background.
        context.method_25294(x - 2, y - 2, x + barWidth + 2, y + BAR_HEIGHT + 2, alpha(0x000000, 0.85f * fade));
        context.method_25294(x - 1, y - 1, x + barWidth + 1, y + BAR_HEIGHT + 1, alpha(phase > 0 ? 0x5A1410 : 0x3A3A44, fade));
        context.method_25294(x, y, x + barWidth, y + BAR_HEIGHT, alpha(0x14080A, fade));

        var ghostWidth = x + (int) (barWidth * class_3532.method_15363(this.ghostHealth, 0f, 1f));
        var hpWidth = x + (int) (barWidth * class_3532.method_15363(this.displayedHealth, 0f, 1f));
        // The ghost is drawn first and health over it, so only the strip between the two values
        // shows the ghost colour.
        context.method_25294(x, y, ghostWidth, y + BAR_HEIGHT, alpha(0xFFF0C8, fade));

        var color = healthColor(phase);
        context.method_25294(x, y, hpWidth, y + BAR_HEIGHT, alpha(color, fade));
        // A lighter 3-pixel strip on top and a darker 2-pixel strip at the bottom shade the health
        // fill.
        context.method_25294(x, y, hpWidth, y + 3, alpha(lighten(color), fade));
        context.method_25294(x, y + BAR_HEIGHT - 2, hpWidth, y + BAR_HEIGHT, alpha(darken(color), fade));

        for (var threshold : THRESHOLDS) {
            // Multiplies before dividing to keep integer precision: a 380-wide bar puts the 75%
            // mark 285 pixels in.
            var tx = x + barWidth * threshold / 100;
            context.method_25294(tx, y - 1, tx + 1, y + BAR_HEIGHT + 1, alpha(0x000000, 0.8f * fade));
        }

        var label = current + " / " + max;
        context.method_25300(renderer, label, width / 2, y + BAR_HEIGHT + 4, alpha(0xE8DCDC, fade));
    }

    private static int barTop(int letterboxOffset) {
        var ralrovioClient = RalrovioClient.getInstance();
        var pokemonBossBar = ralrovioClient == null ? null : ralrovioClient.getBossBarMessages();
        var pokemonBossBarRows = (pokemonBossBar == null) ? 0 : pokemonBossBar.size();

        // Places the bar below whichever is lower, the letterbox band plus margin or the bottom of
        // the boss bar rows, then adds the name height so the name drawn above y fits.
        return Math.max(letterboxOffset + NAME_MARGIN, BossBarRenderEvent.bottom(pokemonBossBarRows)) + NAME_HEIGHT;
    }

    private static int healthColor(int phase) {
        return switch (phase) {
            case 1 -> 0xF0562A;
            case 2 -> 0xF47A1C;
            case 3 -> 0xF2341E;
            case 0 -> 0xE8483A;
            // Any phase outside 0 to 3, including negatives, uses this colour.
            default -> 0xFF1414;
        };
    }

    private static void edges(class_332 context, int width, int height, float strength) {
        if (strength <= 0.005f) return;
        var color = alpha(0xA00808, strength);
        var clear = alpha(0xA00808, 0f);

        // Top and bottom gradients each cover a third of the height and fade toward the centre.
        var depth = height / 3;
        context.method_25296(0,0, width, depth, color, clear);
        context.method_25296(0, height - depth, width, height, clear, color);

        // The side gradients reuse the top-to-bottom gradient call inside a pose rotated 90
        // degrees one way or the other, so it runs inward from the left and right edges across a
        // fifth of the width; push and pop keep the rotation from reaching later draws.
        var side = width / 5;
        context.method_51448().method_22903();
        context.method_51448().method_46416(0f, height, 0f);
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-90));
        context.method_25296(0, 0, height, side, color, clear);
        context.method_51448().method_22909();

        context.method_51448().method_22903();
        context.method_51448().method_46416(width, 0f, 0f);
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(90));
        context.method_25296(0, 0, height, side, color, clear);
        context.method_51448().method_22909();
    }

    private static int alpha(int rgb, float alpha) {
        // Puts the clamped alpha into the top byte over the low 24 colour bits: 0.85 gives 216,
        // and values outside 0 to 1 clamp to 0 or 255.
        return class_3532.method_15340((int) (alpha * 255), 0, 255) << 24 | (rgb & 0x00FFFFFF);
    }

    private static int lighten(int rgb) {
        final var r = (rgb >> 16 & 0xFF);
        final var g = (rgb >> 8 & 0xFF);
        final var b = (rgb & 0xFF);

        // Moves each channel a third of the way to 255, so 48 becomes 117; addition binds tighter
        // than the shifts, so each channel is computed before it is shifted.
        return r + (0xFF - r) / 3 << 16 | g + (0xFF - g) / 3 << 8 | b + (0xFF - b) / 3;
    }

    private static int darken(int rgb) {
        // Scales each channel to two thirds, so 240 becomes 160.
        return (rgb >> 16 & 0xFF) * 2 / 3 << 16 | (rgb >> 8 & 0xFF) * 2 / 3 << 8 | (rgb & 0xFF) * 2 / 3;
    }
}
