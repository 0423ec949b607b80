/*
 * Plays a queue of Halloween candy results one at a time as a full-screen client overlay. tick
 * advances the single playing result by one age step each client tick, fires sounds and spawns
 * sprites at fixed ages, and moves the shared sprite list. render reads that state and draws it,
 * adding the frame delta so motion stays smooth between ticks. The static queue, the current
 * result and the sprite list are the only shared state. enqueue adds results, clear drops
 * everything, and the next result starts only on the tick after the current one ends.
 */
package fr.ralrovio.mod.client.halloweencandy;

import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.RalrovioClient;
import fr.ralrovio.mod.client.shake.CameraShake;
import fr.ralrovio.mod.common.item.HalloweenCandyItem;
import fr.ralrovio.mod.common.packet.server.HalloweenCandyResultPayload;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1109;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_7833;
import net.minecraft.class_9779;

/**
 * The Halloween candy reveal, drawn client-side as a full-screen overlay: the candy rises in and
 * shakes harder and harder while the Pokémon waits, then a flash reveals the verdict — a golden
 * "treat" with glitter, or a purple "trick" with smoke and souls — along with the Pokémon's name,
 * level and a detail line.
 *
 * <p>Everything is driven by a per-tick simulation; rendering interpolates with the tick delta.
 * {@link #enqueue} queues results, {@link #tick} advances the current one (and plays its sounds),
 * {@link #render} draws it.
 */
public final class HalloweenCandyAnimation {

    /** Total length of one animation, in ticks. */
    private static final int TOTAL_TICKS = 116;
    /**
     * Used for the candy's rise, which eases in over ticks 0 to 12, and for the start of the
     * pre-reveal glitter, which first spawns at age 7.
     */
    private static final int INTRO_TICKS = 12;
    /**
     * Every verdict-dependent step is keyed from this age: the model swap, the bursts, the reveal
     * sounds and the texts. The last drumroll beat, at 43, lands one tick before it.
     */
    private static final int REVEAL_TICK = 44;
    /**
     * With TOTAL_TICKS at 116, the overlay starts fading at tick 102 and reaches zero at 116.
     */
    private static final int FADE_OUT_TICKS = 14;
    /** The drumroll: ticks that come quicker and climb in pitch towards the reveal. */
    private static final int[] DRUMROLL = {14, 20, 25, 29, 32, 35, 37, 39, 40, 41, 42, 43};

    /** Square model widget size, and the candy item's rendered scale on top of its 16 px. */
    private static final int MODEL_SIZE = 120;
    /**
     * The candy's 16 px item becomes 16 × 3.4 = 54.4 px, and about 73 px at its swell just before
     * the reveal (3.4 × 1.35).
     */
    private static final float CANDY_SCALE = 3.4f;

    /**
     * Prefix for the translation keys suspense, treat, trick and level built below.
     */
    private static final String KEY = "screen.ralrovio.halloween_candy.";

    /** Verdict colours. */
    private static final int TREAT_GOLD = 0xFFC84A;
    private static final int TREAT_WHITE = 0xFFF3D0;
    private static final int TREAT_ORANGE = 0xFF8C1A;
    private static final int TRICK_PURPLE = 0xB06CFF;
    private static final int TRICK_SMOKE = 0x3B1E55;
    private static final int TRICK_DARK = 0x1A0F24;
    private static final int LEVEL_UP = 0x7CFF6B;
    private static final int LEVEL_DOWN = 0xFF5555;

    /**
     * One texture serves the glow, the treat rays and the reveal bloom; only the tint, size and
     * transform differ.
     */
    private static final class_2960 FLASH = class_2960.method_60656("textures/particle/flash.png");
    /**
     * Paths run from glitter_0.png to glitter_7.png; the count must match the texture files, or
     * missing frames get drawn.
     */
    private static final class_2960[] GLITTER = frames("glitter_", 8);
    private static final class_2960[] SMOKE = frames("big_smoke_", 12);
    private static final class_2960[] SOUL = frames("soul_", 11);

    /**
     * FIFO of results waiting to play; tick takes the head only when nothing is playing.
     */
    private static final ArrayDeque<HalloweenCandyResultPayload> PENDING = new ArrayDeque<>();
    /**
     * Holds every live sprite of the current animation, with positions relative to the Pokémon
     * centre. It is emptied whenever an animation ends or clear runs.
     */
    private static final List<Sprite> SPRITES = new ArrayList<>();
    /**
     * Null while idle. It is set only in tick and read by render, which copies it to a local
     * first.
     */
    private static Playing current;

    private HalloweenCandyAnimation() {
    }

    // -- Lifecycle -------------------------------------------------------

    public static void enqueue(HalloweenCandyResultPayload payload) {
        // Null payloads are dropped silently, so the queue never holds null, and a null poll in
        // tick therefore always means the queue is empty.
        if (payload != null) {
            PENDING.addLast(payload);
        }
    }

    /**
     * Drops the queue, the sprites and the playing result at once, without any closing frames;
     * nothing plays again until enqueue is called.
     */
    public static void clear() {
        PENDING.clear();
        SPRITES.clear();
        current = null;
    }

    public static void tick(class_310 client) {
        // Without a player or a world the animation freezes, and queued results wait instead of
        // being discarded.
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        if (current == null) {
            // A new result starts only here, so after one ends at age 116 the next begins on the
            // following tick.
            HalloweenCandyResultPayload next = PENDING.pollFirst();
            if (next == null) {
                return;
            }
            current = new Playing(next);
        }
        Playing playing = current;
        // Age is raised before the sounds and spawns, so the first tick sees age 1, which is why
        // the opening sounds check age == 1.
        playing.age++;
        playSounds(client, playing);
        spawnSprites(playing);
        tickSprites();
        // At age 116 the fade is already 0, so clearing here removes nothing visible.
        if (playing.age >= TOTAL_TICKS) {
            current = null;
            SPRITES.clear();
        }
    }

    public static void render(class_332 context, class_9779 tickCounter) {
        Playing playing = current;
        class_310 client = class_310.method_1551();
        // Rendering needs both a playing result and a player; with no player, the world is not
        // checked here.
        if (playing == null || client.field_1724 == null) {
            return;
        }
        float delta = tickCounter.method_60637(false);
        // Fractional time, for example age 30 with delta 0.5 gives t = 30.5; all render-side
        // curves use t, never age directly.
        float t = playing.age + delta;
        // Example: at t = 3 the fade-in gives 0.5; at t = 109 the fade-out gives (116 − 109) / 14
        // = 0.5. Past 116 it is 0 and nothing is drawn.
        float fade = fade(t);
        if (fade <= 0f) {
            return;
        }

        int width = context.method_51421();
        int height = context.method_51443();
        float cx = width / 2f;
        boolean revealed = t >= REVEAL_TICK;
        // Negative before the reveal; drawFlash relies on this to stay hidden until then.
        float sinceReveal = t - REVEAL_TICK;
        // Sprite coordinates below are relative to the screen centre; the whole overlay is pushed forward in z.
        context.method_51448().method_22903();
        context.method_51448().method_46416(0f, 0f, 400f);

        drawBackdrop(context, width, height, playing, fade, revealed, sinceReveal);
        // This shake translation stays inside the outer push, so it moves the glow, the model, the
        // particles and the texts, but not the backdrop drawn before it. Its amplitude falls from
        // 5 px to 0 over 12 ticks, for example 2.5 px at sinceReveal 6.
        if (revealed && !playing.payload.positive() && sinceReveal < 12f) {
            // A trick shakes the scene for a moment after the reveal.
            float strength = 5f * (1f - sinceReveal / 12f);
            context.method_51448().method_46416(
                    class_3532.method_15374(t * 31f) * strength, class_3532.method_15362(t * 27f) * strength, 0f);
        }
        float cy = height / 2f + 6f;
        // The model centre sits at cy + 4 and the candy at cy − 74, which puts the candy 78 px
        // above the model centre, matching the cloudY used when spawning sprites.
        float modelCy = cy + 4f;
        drawGlow(context, playing, cx, modelCy, t, fade, revealed, sinceReveal);
        drawPokemon(context, playing, cx, modelCy, t, delta, revealed, sinceReveal);

        // The second push lifts the particles, candy, flash and texts above the model drawn at z
        // 100.
        context.method_51448().method_22903();
        context.method_51448().method_46416(0f, 0f, 600f); // particles above the model
        drawSprites(context, cx, modelCy, delta, fade);
        // The candy vanishes on the reveal frame, at the moment the flash and the burst appear.
        if (!revealed) {
            drawCandy(context, playing, cx, cy - 74f, t);
        }
        drawFlash(context, playing, width, height, cx, modelCy, sinceReveal);
        drawTexts(context, client.field_1772, playing, cx, cy, t, fade, revealed, sinceReveal);
        // Two pops match the two pushes, which also discards the trick shake translation.
        context.method_51448().method_22909();
        context.method_51448().method_22909();
    }

    // -- Layers ----------------------------------------------------------

    /** A dark veil with letterbox gradients, tinted by the verdict once revealed. */
    private static void drawBackdrop(class_332 context, int width, int height, Playing playing,
                                     float fade, boolean revealed, float sinceReveal) {
        // A veil alpha of 0.62 × fade gives 158 of 255 at full fade.
        context.method_25294(0, 0, width, height, argb(0.62f * fade, 0x0B0614));
        int edge = argb(0.5f * fade, 0);
        // Letterbox bands each cover a quarter of the height, darkest at the screen edge; for
        // example, a 240 px screen gets 60 px bands.
        context.method_25296(0, 0, width, height / 4, edge, 0);
        context.method_25296(0, height - height / 4, width, height, 0, edge);
        if (revealed) {
            // The verdict tint fades in over the 6 ticks after the reveal, and a trick's tint is
            // twice as strong as a treat's.
            float tint = 1f * Math.min(1f, sinceReveal / 6f) * fade;
            context.method_25294(0, 0, width, height, playing.payload.positive()
                    ? argb(0.10f * tint, TREAT_ORANGE) : argb(0.20f * tint, 0x5A1F8A));
        }
        context.method_51452();
    }

    /** A breathing glow behind the Pokémon, plus golden rays on a treat. */
    private static void drawGlow(class_332 context, Playing playing, float cx, float cy, float t,
                                 float fade, boolean revealed, float sinceReveal) {
        // The glow breathes ±6 % with a period of about 21 ticks (2π / 0.3), so its size swings
        // between about 216 and 244 px.
        float breathe = 1f + 0.06f * class_3532.method_15374(t * 0.3f);
        // Before the reveal, the glow uses the candy effect's accent colour, so it gives no hint
        // of the verdict.
        int glowColor = !revealed
                ? playing.accent
                : playing.payload.positive() ? TREAT_GOLD : TRICK_PURPLE;
        sprite(context, FLASH, cx, cy, 230f * breathe, 0f, glowColor, 0.55f * fade, true);
        if (revealed && playing.payload.positive()) {
            // The rays grow from zero to full length over the first 10 ticks after the reveal.
            float lift = easeOut(Math.min(1f, sinceReveal / 10f));
            class_4587 matrices = context.method_51448();
            // Each quad is centred on the pivot, so six quads 30° apart form twelve spokes. They
            // turn at 1.5° per tick.
            for (int i = 0; i < 6; i++) {
                matrices.method_22903();
                matrices.method_46416(cx, cy, 0f);
                matrices.method_22907(class_7833.field_40718.rotationDegrees(i * 30f + t * 1.5f));
                // At full lift each ray quad is 16 × 0.875 = 14 px wide and 16 × 20 = 320 px long.
                matrices.method_22905(0.875f, 320f * lift / 16f, 1f);
                texture(context, FLASH, TREAT_GOLD, 0.32f * fade, true);
                matrices.method_22909();
            }
        }
    }

    /** The Pokémon: pops in, swaps to the after model on the reveal, and shrinks away at the end. */
    private static void drawPokemon(class_332 context, Playing playing, float cx, float cy, float t,
                                    float delta, boolean revealed, float sinceReveal) {
        // True when the before and after stacks differ, and it picks the shrink-and-replace path
        // for a trick. The same test appears in afterChangesModel.
        boolean levelingCandy = !class_1799.method_31577(playing.payload.before(), playing.payload.after());
        // The pop-in spans t = 2 to 12, overshooting slightly. The closing shrink spans t = 104 to
        // 113, so the model is gone before the overlay finishes fading at 116.
        float intro = easeOutBack(class_3532.method_15363((t - 2f) / 10f, 0f, 1f));
        float scale = intro * (1f - easeIn(class_3532.method_15363((t - 104f) / 9f, 0f, 1f)));

        // When a trick replaces the Pokémon, the old one shrinks away just before the reveal.
        if (!revealed && levelingCandy && !playing.payload.positive()) {
            // The old model shrinks to zero between t = 38 and 44, so it is invisible at the
            // moment of the swap.
            scale *= 1f - easeIn(class_3532.method_15363((t - REVEAL_TICK + 6f) / 6f, 0f, 1f));
        }
        if (revealed) {
            // Burst runs 0 to 1 over 8 ticks for a treat and 10 for a trick. Sin(π × burst) peaks
            // halfway, so a treat reaches 1.15 × scale at sinceReveal 4 and returns to 1.
            float burst = class_3532.method_15363(sinceReveal / (playing.payload.positive() ? 8f : 10f), 0f, 1f);
            if (levelingCandy && !playing.payload.positive()) {
                // The replacement stays at scale 0 until sinceReveal 4, then springs to full size
                // by 14.
                scale *= easeOutBack(class_3532.method_15363((sinceReveal - 4f) / 10f, 0f, 1f)); // new one springing in
            } else if (playing.payload.positive()) {
                scale *= 1f + 0.15f * class_3532.method_15374(3.1415927f * burst); // a happy pop
            } else {
                scale *= 1f - 0.18f * class_3532.method_15374(3.1415927f * burst); // blasted small
            }
        }
        // Returning before the widget is fetched means no model is built while it would be
        // invisible, for example at t < 2, where easeOutBack(0) is 0.
        if (scale <= 0.01f) {
            return;
        }
        // The after model is first requested on the reveal frame, and by then the before model has
        // normally been built, which the state carry-over in afterModel needs.
        ModelWidget widget = revealed ? playing.afterModel() : playing.beforeModel();
        if (widget == null) {
            return; // model unavailable — the backdrop and texts carry the moment alone
        }
        // Integer coordinates keep the widget's own bounds aligned with the pixel grid.
        widget.method_46421(Math.round(cx - MODEL_SIZE / 2f));
        widget.method_46419(Math.round(cy - MODEL_SIZE / 2f));
        // The yaw swings 325° ± 12° with a period of about 105 ticks (2π / 0.06).
        widget.getRotationVector().set(13f, 325f + 12f * class_3532.method_15374(t * 0.06f), 0f);
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        // Translating to the centre, scaling, then translating back scales the model about its
        // centre rather than the screen origin.
        matrices.method_46416(cx, cy, 100f); // the model scales around its own centre
        matrices.method_22905(scale, scale, scale);
        matrices.method_46416(-cx, -cy, 0f);
        try {
            // The finally pop keeps the matrix stack balanced even if the model widget throws
            // while rendering.
            widget.method_25394(context, -1, -1, delta);
        } finally {
            matrices.method_22909();
        }
    }

    /** The candy: rises in, then shakes and spins ever harder until the reveal. */
    private static void drawCandy(class_332 context, Playing playing, float cx, float baseY, float t) {
        // The candy rises from y = −30 to baseY over the intro with a small overshoot.
        float rise = easeOutBack(class_3532.method_15363(t / INTRO_TICKS, 0f, 1f));
        // Shake ramps linearly from tick 12 to 44. For example, at t = 28, shake = 16 / 32 = 0.5
        // and amplitude = 0.4 + 6 × 0.25 = 1.9 px.
        float shake = class_3532.method_15363((t - INTRO_TICKS) / (REVEAL_TICK - INTRO_TICKS), 0f, 1f);
        float amplitude = 0.4f + 6f * shake * shake;
        float wobbleX = cx + class_3532.method_15374(t * 41.3f) * amplitude;
        // The vertical position combines the rise, a slow 3 px bob and the shake, the shake at 60
        // % of its horizontal strength.
        float wobbleY = class_3532.method_16439(rise, -30f, baseY) + class_3532.method_15374(t * 0.25f) * 3f
                + class_3532.method_15362(t * 37.7f) * amplitude * 0.6f;
        // Swells just before the reveal.
        float anticipation = smoothStep(class_3532.method_15363((t - (REVEAL_TICK - 5f)) / 5f, 0f, 1f));
        // Anticipation runs from t = 39 to 44 through smoothStep, lifting the scale from 3.4 to
        // 4.59.
        float scale = CANDY_SCALE * (1f + 0.35f * anticipation);
        // A slow spin that winds up hard towards the reveal.
        float spin = 6f * t + 700f * shake * shake * shake;
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(wobbleX, wobbleY, 150f); // over the model
        matrices.method_22905(scale, scale, scale);
        // The tilt reaches ±2 × amplitude degrees, so at most about ±12.8° right before the
        // reveal.
        matrices.method_22907(class_7833.field_40718.rotationDegrees(class_3532.method_15374(t * 29f) * amplitude * 2f));
        // Spin combines a steady 6° per tick with a cubic wind-up. At t = 44 that is 264 + 700 =
        // 964°; at t = 28 it is 168 + 87.5 = 255.5°.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(spin));
        // Drawing at −8, −8 centres the 16 px item on the transformed origin, so the scale and
        // rotations act about its middle.
        context.method_51427(playing.payload.candy(), -8, -8);
        matrices.method_22909();
    }

    /** The reveal flash: the screen blinks in the verdict's colour, and a bloom expands and fades. */
    private static void drawFlash(class_332 context, Playing playing, int width, int height, float cx, float cy,
                                  float sinceReveal) {
        // The flash lives only for the first 10 ticks after the reveal.
        if (sinceReveal < 0f || sinceReveal > 10f) {
            return;
        }
        float fall = 1f - sinceReveal / 10f;
        boolean positive = playing.payload.positive();
        // The screen blink fades quadratically: alpha is 0.55 at the reveal and 0.1375 at
        // sinceReveal 5.
        context.method_25294(0, 0, width, height, argb(0.55f * fall * fall, positive ? TREAT_WHITE : 0x7A2BBF));
        context.method_51452();
        // The bloom grows from 120 px to 520 px over its 10 ticks while its alpha falls linearly
        // to 0.
        sprite(context, FLASH, cx, cy, 120f + sinceReveal * 40f, 0f,
                positive ? TREAT_WHITE : TRICK_PURPLE, fall, true);
    }

    /** Suspense text before the reveal; the verdict, the name line and the detail lines after it. */
    private static void drawTexts(class_332 context, class_327 font, Playing playing, float cx,
                                  float cy, float t, float fade, boolean revealed, float sinceReveal) {
        HalloweenCandyResultPayload p = playing.payload;
        if (!revealed) {
            // The suspense line and the name line fade in between t = 6 and 14.
            float appear = class_3532.method_15363((t - 6f) / 8f, 0f, 1f);
            // The suspense text pulses between scale 1.52 and 1.68.
            float jitter = 1.6f + 0.08f * class_3532.method_15374(t * 0.5f);
            drawScaledCentered(context, font, class_2561.method_43471(KEY + "suspense"),
                    cx, cy - 118f, jitter, 0f, playing.accent, appear * fade);
            drawNameLine(context, font, p.beforeName(), p.beforeLevel(), 0xDDDDDD,
                    cx, cy + 66f, appear * fade);
            return;
        }
        boolean positive = p.positive();
        // The title pops to 2.6 × scale over 8 ticks, briefly overshooting.
        float pop = easeOutBack(class_3532.method_15363(sinceReveal / 8f, 0f, 1f));
        // The trick shudder is a tilt in degrees. Its amplitude of 4° decays, but the 0.25 floor,
        // reached at sinceReveal 22.5, keeps a ±1° wobble until the end.
        float shudder = positive ? 0f
                : 4f * class_3532.method_15374(t * 0.4f) * Math.max(0.25f, 1f - sinceReveal / 30f);
        class_2561 title = class_2561.method_43471(KEY + (positive ? "treat" : "trick"));
        drawScaledCentered(context, font, title, cx, cy - 118f,
                2.6f * pop, shudder, positive ? TREAT_GOLD : TRICK_PURPLE, fade);
        // The name and detail lines fade in between sinceReveal 6 and 14, after the title's pop
        // has settled.
        float lineIn = class_3532.method_15363((sinceReveal - 6f) / 8f, 0f, 1f) * fade;
        // The level colour compares levels: for example, 20 → 21 is green, 20 → 18 is red, and an
        // equal level stays grey.
        int levelColor = p.afterLevel() > p.beforeLevel() ? LEVEL_UP : p.afterLevel() < p.beforeLevel()
                ? LEVEL_DOWN : 0xDDDDDD;
        drawNameLine(context, font, p.afterName(), p.afterLevel(), levelColor, cx, cy + 66f, lineIn);
        // Below about 5/255 alpha, the detail lines are skipped, the same cut-off the text helpers
        // use.
        if (lineIn * 255f < 5f) {
            return;
        }
        int textY = Math.round(cy + 82f);
        int lineColor = argb(lineIn, positive ? TREAT_WHITE : 0xE6D6FF);
        // The detail is split into lines with a width of 280, each centred, and each line is
        // spaced the font height plus 2 px below the last.
        for (class_5481 line : font.method_1728(p.detail(), 280)) {
            context.method_35719(font, line, Math.round(cx), textY, lineColor);
            textY += font.field_2000 + 2;
        }
    }

    /** The name followed by the level, the level coloured by the verdict. */
    private static void drawNameLine(class_332 context, class_327 font, class_2561 name, int level,
                                     int levelColor, float cx, float y, float alpha) {
        // Alpha under 5/255 is treated as invisible and skips building the component.
        if (alpha * 255f < 5f) {
            return;
        }
        // The name is drawn in white, followed by two spaces and the level from the level
        // translation key in levelColor; the per-call colour argument carries the alpha.
        class_5250 line = class_2561.method_43473()
                .method_10852(name.method_27661().method_27694(style -> style.method_36139(0xFFFFFF)))
                .method_10852(class_2561.method_43470("  "))
                .method_10852(class_2561.method_43469(KEY + "level", new Object[]{level})
                        .method_27694(style -> style.method_36139(levelColor)));
        context.method_27534(font, line, Math.round(cx), Math.round(y), argb(alpha, 0xFFFFFF));
    }

    /** Text scaled (and optionally tilted) around a centre point. */
    private static void drawScaledCentered(class_332 context, class_327 font, class_2561 text, float cx,
                                           float cy, float scale, float angleDegrees, int rgb, float alpha) {
        // Near-zero scale or alpha skips all matrix work.
        if (scale <= 0.01f || alpha * 255f < 5f) {
            return;
        }
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(cx, cy, 0f);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(angleDegrees));
        matrices.method_22905(scale, scale, 1f);
        int width = font.method_27525(text);
        // Offsetting by half the width and height centres the text on the translated origin, so
        // the scale and tilt act about its middle.
        context.method_51439(font, text, -width / 2, -font.field_2000 / 2, argb(alpha, rgb), true);
        matrices.method_22909();
    }

    // -- Particle sprites -------------------------------------------------

    private static void drawSprites(class_332 context, float cx, float cy, float delta, float fade) {
        for (Sprite sprite : SPRITES) {
            // Life is the sprite's age as a fraction of its maxAge. It can reach 1 within the last
            // tick because of the delta, and such sprites are skipped.
            float life = (sprite.age + delta) / sprite.maxAge;
            if (life >= 1f) {
                continue;
            }
            // For example, at life 0.5 with 8 frames the index is 4, or 3 when reversed. The min
            // guards against an index equal to the length.
            int frameIndex = Math.min(sprite.frames.length - 1, (int) (life * sprite.frames.length));
            class_2960 frame = sprite.frames[sprite.reverse ? sprite.frames.length - 1 - frameIndex : frameIndex];
            // Positions are interpolated from the previous tick and offset by the model centre
            // passed in, not the screen centre.
            float x = cx + class_3532.method_16439(delta, sprite.prevX, sprite.x);
            float y = cy + class_3532.method_16439(delta, sprite.prevY, sprite.y);
            float size = class_3532.method_16439(delta, sprite.prevSize, sprite.size);
            // Fades faster towards the end of life.
            float alpha = (1f - life * life) * sprite.alpha * fade;
            // Rotation is the start angle plus spin in degrees per tick, advanced by the
            // fractional age.
            sprite(context, frame, x, y, size, sprite.angle + sprite.spin * (sprite.age + delta),
                    sprite.color, alpha, sprite.additive);
        }
    }

    /**
     * Draws the 16 px FLASH-style quad centred at x, y, scaled so that size is its width in screen
     * pixels, optionally rotated.
     */
    private static void sprite(class_332 context, class_2960 texture, float x, float y, float size,
                               float angleDegrees, int rgb, float alpha, boolean additive) {
        // A zero-size or near-transparent sprite skips the draw and its state changes.
        if (size <= 0f || alpha <= 0.004f) {
            return;
        }
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0f);
        if (angleDegrees != 0f) {
            matrices.method_22907(class_7833.field_40718.rotationDegrees(angleDegrees));
        }
        matrices.method_22905(size / 16f, size / 16f, 1f); // the quad is 16×16; size is in screen px
        texture(context, texture, rgb, alpha, additive);
        matrices.method_22909();
    }

    /**
     * Sets blending, tint and depth-write state for one quad, then restores every setting it
     * changed, so later GUI drawing is unaffected.
     */
    private static void texture(class_332 context, class_2960 texture, int rgb, float alpha, boolean additive) {
        RenderSystem.enableBlend();
        if (additive) {
            // Additive blending brightens whatever lies beneath, which makes glitter and glows
            // pile up into light; smoke and souls use normal blending.
            RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
        } else {
            RenderSystem.defaultBlendFunc();
        }
        // With depth writes off, overlapping translucent quads don't hide one another.
        RenderSystem.depthMask(false);
        context.method_51422((rgb >> 16 & 255) / 255f, (rgb >> 8 & 255) / 255f,
                (rgb & 255) / 255f, class_3532.method_15363(alpha, 0f, 1f));
        context.method_25293(texture, -8, -8, 16, 16, 0f, 0f, 1, 1, 1, 1);
        // The tint is reset to white so later draws aren't coloured by it.
        context.method_51422(1f, 1f, 1f, 1f);
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    // -- Sound ----------------------------------------------------------------

    private static void playSounds(class_310 client, Playing playing) {
        // Each sound fires on an exact age, and age rises by one per tick, so each plays once per
        // animation.
        int age = playing.age;
        boolean positive = playing.payload.positive();
        if (age == 1) {
            // Two opening sounds play on the first tick of each result.
            sound(client, class_3417.field_14561, 1f, 0.9f);
            sound(client, class_3417.field_34375, 1.1f, 0.8f);
        }
        for (int i = 0; i < DRUMROLL.length; i++) {
            if (age == DRUMROLL[i]) {
                // The drumroll pitch climbs 0.08 per beat, from 0.7 on the first beat at age 14 to
                // 1.58 on the twelfth at age 43.
                sound(client, class_3417.field_14708.comp_349(), 0.7f + i * 0.08f, 0.55f);
            }
        }
        if (age == REVEAL_TICK) {
            if (positive) {
                sound(client, class_3417.field_14917, 1f, 0.9f);
                sound(client, class_3417.field_15195, 1f, 0.7f);
                sound(client, class_3417.field_14709, 1.4f, 0.6f);
            } else {
                sound(client, class_3417.field_19153, 1f, 1f);
                sound(client, class_3417.field_15203, 1f, 0.35f);
                sound(client, class_3417.field_15222, 0.7f, 0.6f);
                // Only a trick adds a camera shake; its three arguments pass through as they
                // stand.
                RalrovioClient.getInstance().getShakeService().add(new CameraShake(14.0, 0.035, 1.1));
            }
        }
        // After a treat: a rising chime, three times.
        if (positive && (age == 47 || age == 51 || age == 55)) {
            // The chime pitch rises with age: 1.41 at age 47, 1.69 at 51 and 1.97 at 55.
            sound(client, class_3417.field_26980, 1.2f + (age - REVEAL_TICK) * 0.07f, 0.9f);
        }
        // An extra sound after a sacrifice.
        if (!positive && playing.sacrifice && age == 50) {
            // This sound plays 6 ticks after the reveal, only for a trick from the sacrifice
            // effect.
            sound(client, class_3417.field_23060.comp_349(), 0.8f, 1f);
        }
    }

    private static void sound(class_310 client, class_3414 sound, float pitch, float volume) {
        // The helper's argument order is pitch, then volume.
        client.method_1483().method_4873(class_1109.method_4757(sound, pitch, volume));
    }

    // -- Particle emitters ------------------------------------------------

    private static void spawnSprites(Playing playing) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        int age = playing.age;
        float cloudY = -78f; // relative to the Pokémon centre, where the candy floats

        // Before the reveal: glitter drawn into the candy, more and more of it.
        if (age > INTRO_TICKS - 6 && age < REVEAL_TICK) {
            // Progress runs from 1/38 at age 7 to 37/38 at age 43, so the glitter count per tick
            // grows from 1 to 3.
            float progress = (age - (INTRO_TICKS - 6f)) / (REVEAL_TICK - (INTRO_TICKS - 6f));
            for (int i = 0; i < 1 + (int) (progress * 3f); i++) {
                float angle = random.nextFloat() * 6.2831855f;
                float radius = 34f + random.nextFloat() * 14f;
                Sprite glitter = add(GLITTER, true, random.nextBoolean() ? playing.accent : playing.secondary,
                        class_3532.method_15362(angle) * radius, cloudY + class_3532.method_15374(angle) * radius,
                        4f + random.nextFloat() * 3f, 14);
                // An initial speed of radius / 12 with drag 0.94 covers about 0.81 × radius over
                // the 14-tick life (0.94^14 ≈ 0.42), so the glitter ends close to the candy
                // without quite reaching it.
                glitter.vx = -class_3532.method_15362(angle) * radius / 12f; // pulled inward, towards the candy
                glitter.vy = -class_3532.method_15374(angle) * radius / 12f;
                glitter.drag = 0.94f;
                // Reversed frames play the glitter animation backwards as it gathers inward.
                glitter.reverse = true;
            }
        }

        if (age == REVEAL_TICK) {
            if (playing.payload.positive()) {
                int[] confetti = {TREAT_GOLD, TREAT_WHITE, TREAT_ORANGE};
                // The reveal: a burst of glitter from the Pokémon, falling and tumbling.
                for (int i = 0; i < 46; i++) {
                    float angle = random.nextFloat() * 6.2831855f;
                    // The speed is 3 to 9 px per tick before drag; drag 0.9 below shrinks it by 10
                    // % each tick.
                    float speed = 3f + random.nextFloat() * 6f;
                    Sprite piece = add(GLITTER, true, confetti[random.nextInt(confetti.length)],
                            0f, 0f, 6f + random.nextFloat() * 6f, 20 + random.nextInt(15));
                    piece.vx = class_3532.method_15362(angle) * speed;
                    // Screen y grows downward, so the −1.5 bias throws the confetti upward first,
                    // and gravity 0.12 then pulls it down.
                    piece.vy = class_3532.method_15374(angle) * speed - 1.5f;
                    piece.gravity = 0.12f;
                    piece.drag = 0.9f;
                    piece.reverse = true;
                    // Each piece tumbles at a random −6° to 6° per tick.
                    piece.spin = random.nextFloat() * 12f - 6f;
                }
            } else {
                // Smoke bursts from the Pokémon, drifting up and growing.
                int puffs = playing.sacrifice ? 40 : 26;
                // A sacrifice trick spawns 40 puffs instead of 26, and twice the souls.
                for (int i = 0; i < puffs; i++) {
                    float angle = random.nextFloat() * 6.2831855f;
                    float speed = 1f + random.nextFloat() * 3.5f;
                    Sprite puff = add(SMOKE, false, random.nextInt(3) == 0 ? TRICK_DARK : TRICK_SMOKE,
                            class_3532.method_15362(angle) * 6f, class_3532.method_15374(angle) * 6f,
                            18f + random.nextFloat() * 14f, 22 + random.nextInt(15));
                    puff.vx = class_3532.method_15362(angle) * speed;
                    puff.vy = class_3532.method_15374(angle) * speed;
                    // Negative gravity makes the smoke accelerate upward as its outward speed
                    // decays.
                    puff.gravity = -0.05f;
                    puff.drag = 0.9f;
                    // Each puff grows 0.6 px per tick, so a 37-tick puff ends about 22 px larger.
                    puff.growth = 0.6f;
                    puff.alpha = 0.85f;
                    puff.angle = random.nextFloat() * 360f;
                }
                // The first wave of souls rises with the smoke; a second, half-size wave follows
                // 10 ticks later.
                spawnSouls(random, playing.sacrifice ? 12 : 6);
            }
        }

        // The aftermath: treat sparkles drifting up, or trick smoke rising.
        if (age > REVEAL_TICK && age < REVEAL_TICK + 40) {
            // Runs for ages 45 to 83: a treat spawns a twinkle on each even age (20 in all); a
            // trick spawns a wisp on each multiple of 3 (45 to 81, 13 in all).
            if (playing.payload.positive() && age % 2 == 0) {
                Sprite twinkle = add(GLITTER, true, random.nextBoolean() ? TREAT_GOLD : TREAT_WHITE,
                        random.nextFloat() * 90f - 45f, 30f - random.nextFloat() * 50f,
                        5f + random.nextFloat() * 4f, 24);
                twinkle.vy = -0.8f - random.nextFloat() * 0.6f;
                twinkle.reverse = true;
            } else if (!playing.payload.positive() && age % 3 == 0) {
                // Wisps start below the model centre and drift up, growing slowly at 60 % alpha.
                Sprite wisp = add(SMOKE, false, TRICK_SMOKE, random.nextFloat() * 80f - 40f,
                        40f - random.nextFloat() * 30f, 14f + random.nextFloat() * 8f, 26);
                wisp.vy = -0.7f;
                wisp.growth = 0.3f;
                wisp.alpha = 0.6f;
            }
        }
        // A second wave of souls a beat after a trick lands.
        if (!playing.payload.positive() && age == REVEAL_TICK + 10) {
            // Fires at age 54: 6 souls after a sacrifice, otherwise 3.
            spawnSouls(random, playing.sacrifice ? 6 : 3);
        }
    }

    private static void spawnSouls(ThreadLocalRandom random, int count) {
        for (int i = 0; i < count; i++) {
            // Souls keep the white untinted texture and rise 1 to 1.8 px per tick with a slight
            // sideways drift.
            Sprite soul = add(SOUL, false, 0xFFFFFF, random.nextFloat() * 100f - 50f, 20f - random.nextFloat() * 40f,
                    12f + random.nextFloat() * 4f, 26 + random.nextInt(10));
            soul.vx = random.nextFloat() * 0.6f - 0.3f;
            soul.vy = -1f - random.nextFloat() * 0.8f;
        }
    }

    private static Sprite add(class_2960[] frames, boolean additive, int color, float x, float y,
                              float size, int maxAge) {
        // New sprites join the shared list right away, so the same tick's tickSprites moves them
        // once before they are first drawn.
        Sprite sprite = new Sprite(frames, additive, color, x, y, size, maxAge);
        SPRITES.add(sprite);
        return sprite;
    }

    private static void tickSprites() {
        // The iterator's remove lets expired sprites be dropped during the loop without a
        // concurrent-modification failure.
        var iterator = SPRITES.iterator();
        while (iterator.hasNext()) {
            Sprite sprite = iterator.next();
            // The previous values are saved before moving, so render can interpolate between the
            // last two ticks.
            sprite.prevX = sprite.x;
            sprite.prevY = sprite.y;
            sprite.prevSize = sprite.size;
            sprite.x += sprite.vx;
            sprite.y += sprite.vy;
            sprite.vx *= sprite.drag;
            // Gravity is added after drag, so it is not damped in the tick it is applied; a puff
            // at rest with gravity −0.05 and drag 0.9 tends toward −0.5 px per tick.
            sprite.vy = sprite.vy * sprite.drag + sprite.gravity;
            sprite.size += sprite.growth;
            // A sprite is removed when its age reaches maxAge, so each one is drawn for at most
            // maxAge ticks.
            if (++sprite.age >= sprite.maxAge) {
                iterator.remove();
            }
        }
    }

    /** Ramp in over the first ticks, ramp out over the last ones. */
    private static float fade(float tick) {
        // The fade-in lasts 6 ticks, shorter than the 14-tick fade-out.
        float in = class_3532.method_15363(tick / 6f, 0f, 1f);
        float out = class_3532.method_15363((TOTAL_TICKS - tick) / FADE_OUT_TICKS, 0f, 1f);
        // The minimum means whichever ramp is lower wins; the two never overlap within 116 ticks,
        // so the result is 1 from tick 6 to 102.
        return Math.min(in, out);
    }

    // -- Helpers ------------------------------------------------------------

    private static int argb(float alpha, int rgb) {
        // Alpha is clamped to 0–255 and the colour masked to 24 bits; for example, alpha 0.5
        // rounds to 128, giving 0x80 in the top byte.
        int a = class_3532.method_15340(Math.round(alpha * 255f), 0, 255);
        return a << 24 | (rgb & 0xFFFFFF);
    }

    /**
     * Builds paths textures/particle/<prefix><index>.png for indices 0 to count − 1.
     */
    private static class_2960[] frames(String prefix, int count) {
        class_2960[] frames = new class_2960[count];
        for (int i = 0; i < count; i++) {
            frames[i] = class_2960.method_60656("textures/particle/" + prefix + i + ".png");
        }
        return frames;
    }

    private static float easeOut(float x) {
        // Quadratic ease-out, for example 0.5 → 0.75.
        return 1f - (1f - x) * (1f - x);
    }

    private static float easeIn(float x) {
        // Quadratic ease-in, for example 0.5 → 0.25; used for the shrink-aways.
        return x * x;
    }

    /** Ease-out with a slight overshoot. */
    private static float easeOutBack(float x) {
        // Maps 0 to 0 and 1 to 1, peaking near 1.1 around x ≈ 0.6; callers clamp x to 0..1 first.
        float c1 = 1.70158f;
        float c3 = c1 + 1f;
        return 1f + c3 * (float) Math.pow(x - 1f, 3) + c1 * (float) Math.pow(x - 1f, 2);
    }

    private static float smoothStep(float x) {
        // Cubic smoothstep, flat at both ends; for example, 0.5 → 0.5 and 0.25 → 0.15625.
        return x * x * (3f - 2f * x);
    }

    /** One live sprite. Position and velocity are relative to the overlay centre; movement advances per tick
     *  and is interpolated with the frame delta. */
    private static final class Sprite {
        /**
         * The frame arrays are the shared static tables, so sprites must never modify them.
         */
        private final class_2960[] frames;
        private final boolean additive;
        private final int color;
        private final int maxAge;
        private float x;
        private float y;
        /**
         * The previous-tick values are used only for interpolation in drawSprites.
         */
        private float prevX;
        private float prevY;
        private float vx;
        private float vy;
        private float gravity;
        /**
         * A drag of 1 leaves velocity undamped; the emitters lower it where needed.
         */
        private float drag = 1f;
        private float size;
        private float prevSize;
        private float growth;
        private float angle;
        private float spin;
        /**
         * A per-sprite alpha multiplier, applied together with the life fade and the overlay fade.
         */
        private float alpha = 1f;
        /**
         * When true, frames play from last to first over the sprite's life.
         */
        private boolean reverse;
        private int age;

        /**
         * The previous position and size start equal to the current ones, so the first drawn frame
         * doesn't slide in from the origin.
         */
        private Sprite(class_2960[] frames, boolean additive, int color, float x, float y, float size, int maxAge) {
            this.frames = frames;
            this.additive = additive;
            this.color = color;
            this.x = x;
            this.y = y;
            this.prevX = x;
            this.prevY = y;
            this.size = size;
            this.prevSize = size;
            this.maxAge = maxAge;
        }
    }

    /** One result on screen: the data to show and the lazily built models. */
    private static final class Playing {
        private final HalloweenCandyResultPayload payload;
        /**
         * The pre-reveal colours come from the candy's effect, not the verdict, so the glow and
         * suspense text give nothing away.
         */
        private final int accent;
        private final int secondary;
        private final boolean sacrifice;
        /**
         * The models are built on first use from render and cached for the whole animation.
         */
        private ModelWidget before;
        private ModelWidget after;
        /**
         * The failure flags stop a model that could not be built from being retried on every
         * frame.
         */
        private boolean beforeFailed;
        private boolean afterFailed;
        /**
         * Counts ticks since this result started; it is raised only by tick.
         */
        private int age;

        private Playing(HalloweenCandyResultPayload payload) {
            this.payload = payload;
            // Any candy item that is not a HalloweenCandyItem falls back to the LEVEL colours.
            HalloweenCandyItem.Effect effect = payload.candy().method_7909() instanceof HalloweenCandyItem halloween
                    ? halloween.getEffect() : HalloweenCandyItem.Effect.LEVEL;
            this.accent = switch (effect) {
                case LEVEL -> 0xF7983A;
                case SHINY -> 0x8560CF;
                case IVS -> 0xE8892E;
                case SACRIFICE -> 0xF0E8D4;
            };
            this.secondary = switch (effect) {
                case LEVEL, SHINY -> 0x6748A6;
                case IVS -> 0x7BA23F;
                case SACRIFICE -> 0x8E7FB0;
            };
            // Sacrifice adds more smoke and souls and an extra sound after a trick.
            this.sacrifice = effect == HalloweenCandyItem.Effect.SACRIFICE;
        }

        private ModelWidget beforeModel() {
            // Built once; a null result sets the flag, so later frames return null without trying
            // again.
            if (before == null && !beforeFailed) {
                before = model(payload.before());
                beforeFailed = before == null;
            }
            return before;
        }

        private ModelWidget afterModel() {
            // Before copying state, the carry-over checks that the before model exists; if
            // building it failed, the after model starts its own pose.
            if (after == null && !afterFailed) {
                after = model(payload.after());
                afterFailed = after == null;
                // Same Pokémon before and after: keep the animation state so the pose doesn't restart.
                if (after != null && before != null && !afterChangesModel()) {
                    after.setState(before.getState());
                }
            }
            return after;
        }

        private boolean afterChangesModel() {
            // The same stack comparison as in drawPokemon, so the state carry-over happens exactly
            // when the model is not replaced.
            return !class_1799.method_31577(payload.before(), payload.after());
        }

        /** A summary-style model widget for the Pokémon held in the given stack. */
        private static ModelWidget model(class_1799 stack) {
            // A stack that holds no PokemonItem yields no model, and drawPokemon then draws
            // nothing for that phase.
            if (!(stack.method_7909() instanceof PokemonItem item)) {
                return null;
            }
            try {
                RenderablePokemon pokemon = item.asRenderablePokemon(stack);
                if (pokemon == null) {
                    return null;
                }
                ModelWidget widget = new ModelWidget(0, 0, MODEL_SIZE, MODEL_SIZE, pokemon,
                        3.5294118f, 325f, -14.399999999999999, false, false);
                widget.setPokemon(pokemon);
                return widget;
            } catch (RuntimeException ignored) {
                return null; // the model could not be built on this client
            }
        }
    }
}
