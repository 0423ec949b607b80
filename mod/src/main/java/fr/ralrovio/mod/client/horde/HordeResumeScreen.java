/*
 * Shows a prompt offering to resume or abandon a horde run and drives the exchange with the
 * server. Payloads arrive through accept(), which either refreshes an open prompt or queues the
 * offer in the static pending slot. The queued offer is opened by tryOpen() once a player and
 * world exist, and clientTick() retries it each tick until its wait runs out. While open, the
 * screen counts the wait down from receivedAt, locks both buttons during a resume request or after
 * expiry, and sends chat commands for either choice. Abandon needs a second press within a short
 * window to take effect.
 */
package fr.ralrovio.mod.client.horde;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.common.packet.server.HordeResumePayload;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_424;
import net.minecraft.class_434;
import net.minecraft.class_435;
import net.minecraft.class_437;
import net.minecraft.class_746;

/**
 * The prompt offering to resume a horde run: the partner Pokémon framed on a plate, the run summary
 * beside it, the wait clock, and the two actions. Abandoning needs a second press to confirm. A remote
 * run replaces the partner plate with a line naming the other server.
 */
final class HordeResumeScreen extends class_437 {
    private static final float CANVAS_W = 740f;
    private static final float CANVAS_H = 440f;
    private static final float W = 440f;
    private static final float H = 238f;
    private static final float REMOTE_W = 400f;
    private static final float REMOTE_H = 176f;
    private static final String BACKGROUND = "ranked_recompenses/popup/popup_background.png";
    private static final String PLATE = "ranked_recompenses/popup/popup_rewards_saison.png";
    private static final String SLAB = "ranked/ranked_slot_infos.png";
    private static final float PLATE_W = 136f;
    private static final float PLATE_H = 166f;
    private static final float MODEL = 124f;
    private static final float BUTTON_H = 30f;
    /**
     * Window in which a second abandon press confirms; abandonArmed() clears the arm lazily once
     * it passes.
     */
    private static final long CONFIRM_MS = 4000L;
    /** How long a resume request keeps the buttons locked. */
    private static final long RESUME_WAIT_MS = 10_000L;

    /** Queued offer, opened by {@link #tryOpen} once the client can show it. */
    private static HordeResumePayload pending;
    /**
     * When the queued offer arrived; it becomes the screen's receivedAt, so time spent queued
     * still counts against the wait.
     */
    private static long pendingAt;

    /**
     * Screen restored by back(); null when there was none, or when the prompt replaced a screen of
     * type class_408.
     */
    private final class_437 parent;
    private final HordeModelPreviews models = new HordeModelPreviews(4);
    private HordeResumePayload offer;
    private long receivedAt;
    /**
     * These three timestamps use -1 to mean unset, and update() resets all of them.
     */
    private long resumingSince = -1L;
    private long abandonArmedAt = -1L;
    private long expiredAt = -1L;
    /**
     * The layout fields are recomputed by layout() before every render and every click, so hit
     * tests always match what is drawn at the current window size.
     */
    private float scale = 1f;
    private float left;
    private float top;
    private float w;
    private float h;

    private HordeResumeScreen(HordeResumePayload offer, long receivedAt, class_437 parent) {
        super(HordeGui.t("resume.title"));
        this.offer = offer;
        this.receivedAt = receivedAt;
        this.parent = parent;
    }

    // --- entry points ---

    /**
     * An open signal either opens the popup or — while one is already on screen — refreshes the wait
     * timer. A close signal drops any queued offer and dismisses the popup.
     */
    static void accept(HordeResumePayload payload) {
        class_310 mc = class_310.method_1551();
        if (payload.open()) {
            if (mc.field_1755 instanceof HordeResumeScreen screen) {
                // The refreshed clock starts from now, not from the time the first offer was
                // queued.
                screen.update(payload);
            } else {
                pending = payload;
                pendingAt = System.currentTimeMillis();
                tryOpen(mc);
            }
        } else {
            // A close signal clears the queue first, so a prompt that has not opened yet never
            // opens.
            pending = null;
            if (mc.field_1755 instanceof HordeResumeScreen screen) {
                screen.back();
            }
        }
    }

    /** Keeps a queued prompt alive until it can be opened or its wait runs out. */
    static void clientTick(class_310 mc) {
        if (pending == null) {
            return;
        }
        // Drop an offer whose wait already ran out.
        if (pending.seconds() >= 0 && System.currentTimeMillis() - pendingAt > pending.seconds() * 1000L) {
            pending = null;
        } else {
            tryOpen(mc);
        }
    }

    static void reset() {
        pending = null;
    }

    private static void tryOpen(class_310 mc) {
        // Without a player and world the offer stays queued, and clientTick() retries it.
        if (pending == null || mc.field_1724 == null || mc.field_1687 == null) {
            return;
        }
        // A run already under way needs no prompt.
        if (HordeClientState.active()) {
            pending = null;
            return;
        }
        class_437 current = mc.field_1755;
        // These screens are never replaced: the queued offer waits its turn.
        if (current instanceof class_434 || current instanceof class_435 || current instanceof class_424) {
            return;
        }
        HordeResumePayload offer = pending;
        // The slot is cleared before opening, so a later tick cannot open the same offer again.
        pending = null;
        mc.method_1507(new HordeResumeScreen(offer, pendingAt, current instanceof class_408 ? null : current));
        TrainerGuiSounds.play("navigation.top");
    }

    // --- state ---

    private void update(HordeResumePayload payload) {
        this.offer = payload;
        this.receivedAt = System.currentTimeMillis();
        // A fresh answer settles the request that was in flight.
        this.resumingSince = -1L;
        this.abandonArmedAt = -1L;
        this.expiredAt = -1L;
    }

    private void back() {
        // Only the prompt's own screen is replaced, so a late close signal never pulls the player
        // away from a screen they moved to.
        if (field_22787 != null && field_22787.field_1755 == this) {
            field_22787.method_1507(parent);
        }
    }

    private int secondsLeft() {
        if (offer.seconds() < 0) {
            return -1;
        }
        // Elapsed milliseconds are integer-divided before the subtraction. Example: 90 seconds
        // with 25,400 ms elapsed gives 90 − 25 = 65, and the result is clamped at 0, which
        // expired() treats as the end.
        return (int) Math.max(0L, offer.seconds() - (System.currentTimeMillis() - receivedAt) / 1000L);
    }

    private boolean expired() {
        return secondsLeft() == 0;
    }

    private boolean resuming() {
        // A resume request that gets no answer within the wait unlocks the buttons again, so the
        // player can retry.
        if (resumingSince >= 0L && System.currentTimeMillis() - resumingSince > RESUME_WAIT_MS) {
            resumingSince = -1L;
        }
        return resumingSince >= 0L;
    }

    private boolean abandonArmed() {
        if (abandonArmedAt >= 0L && System.currentTimeMillis() - abandonArmedAt > CONFIRM_MS) {
            abandonArmedAt = -1L;
        }
        return abandonArmedAt >= 0L;
    }

    // --- rendering ---

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25393() {
        // After the clock reaches zero the prompt stays up for three more seconds, showing the
        // expired line, then closes. A refresh through update() restarts this.
        if (expired()) {
            if (expiredAt < 0L) {
                expiredAt = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - expiredAt > 3000L) {
                back();
            }
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xB0000000);
    }

    private void layout() {
        scale = (float) TrainerMenuLayout.guiScale(field_22789, field_22790, 440,
                class_310.method_1551().method_22683().method_4495());
        w = offer.remote() ? REMOTE_W : W;
        h = offer.remote() ? REMOTE_H : H;
        // Positions are in scaled units, because rendering scales by the same factor. Example: a
        // width of 1280 at scale 2 gives 640, so a 440-wide panel starts at left 100.
        left = (this.field_22789 / scale - w) / 2f;
        top = (this.field_22790 / scale - h) / 2f;
    }

    @Override
    public void method_25394(class_332 c, int mouseX, int mouseY, float delta) {
        method_25420(c, mouseX, mouseY, delta);
        layout();
        final float mx = mouseX / scale;
        final float my = mouseY / scale;
        // Starts the frame for the model previews, before anything is drawn in it.
        models.beginFrame();
        // Pushes a matrix so the scale applies only to this screen's drawing and is popped at the
        // end.
        c.method_51448().method_22903();
        c.method_51448().method_22905(scale, scale, 1f);
        HordeGui.nine(c, HordeGui.texture(BACKGROUND), left, top, w, h, 1228, 668, 80, 0.5f, 0xFFFFFFFF);
        HordeGui.label(c, offer.remote() ? HordeGui.t("resume.title_elsewhere") : HordeGui.t("resume.title"),
                left + 12f, top + 12f, 1.35f, 0xFFDDDDDD);
        if (offer.remote()) {
            remote(c);
        } else {
            here(c);
        }
        buttons(c, mx, my);
        hint(c);
        c.method_51448().method_22909();
    }

    private void here(class_332 c) {
        if (!offer.zone().isEmpty()) {
            // The zone label is a translation key built from the zone id; an empty zone draws no
            // label.
            HordeGui.right(c, class_2561.method_43471("screen.ralrovio.horde.zone." + offer.zone()),
                    left + w - 12f, top + 14f, 1.0f, 0xFFAAAAAA);
        }
        float px = left + 10f;
        float py = top + 44f;
        HordeGui.nine(c, HordeGui.texture(PLATE), px, py, PLATE_W, PLATE_H, 1190, 73, 8, 0.5f, 0xFFFFFFFF);
        models.draw(c, offer.partnerSpecies(), offer.partnerAspects(),
                px + 6f, py + 6f, Math.round(MODEL), 325f);
        // Clear the depth the model previews left so the text and slabs drawn next stay visible.
        c.method_51452();
        RenderSystem.clear(256, class_310.field_1703);
        HordeGui.center(c, HordeGui.species(offer.partnerSpecies()), px + 6f, py + PLATE_H - 22f,
                MODEL, 1.15f, 0xFFFFFFFF);
        // The stats column starts 10 units right of the plate and fills the panel up to its
        // 10-unit right margin.
        float sx = px + PLATE_W + 10f;
        float sw = (left + w - 10f) - sx;
        HordeGui.fit(c, HordeGui.t("resume.intro"), sx, py + 2f, sw, 0.9f, 0xFFAAAAAA);
        stat(c, HordeGui.t("result.time"), class_2561.method_43470(HordeGui.time(offer.ticks())),
                sx, py + 16f, sw, 0xFFF4EC97);
        stat(c, HordeGui.t("result.level"), class_2561.method_43470(Integer.toString(offer.level())),
                sx, py + 44f, sw, 0xFF66DDED);
        stat(c, HordeGui.t("result.kills"), class_2561.method_43470(count(offer.kills())),
                sx, py + 72f, sw, 0xFFFFFFFF);
        waitLine(c, sx, py + 106f, sw);
    }

    private void remote(class_332 c) {
        float x = left + 16f;
        float cw = w - 32f;
        HordeGui.center(c, HordeGui.t("resume.elsewhere",
                class_2561.method_43470(offer.server()).method_54663(0xFFB64E)), x, top + 52f, cw, 1.1f, 0xFFFFFFFF);
        HordeGui.center(c, HordeGui.t("resume.elsewhere_hint"), x, top + 68f, cw, 0.9f, 0xFFAAAAAA);
        waitLine(c, x, top + 88f, cw);
    }

    private void waitLine(class_332 c, float x, float y, float width) {
        int remaining = secondsLeft();
        // A negative value means there is no limit, so no wait line is drawn.
        if (remaining < 0) {
            return;
        }
        if (remaining == 0) {
            HordeGui.center(c, HordeGui.t("resume.expired"), x, y, width, 1.0f, 0xFFEB6262);
            return;
        }
        // The clock shows minutes and zero-padded seconds. Example: 65 remaining gives "1:05".
        String clock = String.format(Locale.ROOT, "%d:%02d", remaining / 60, remaining % 60);
        boolean late = remaining <= 30;
        // The value flips every 400 ms, so once 30 seconds or fewer remain the clock alternates
        // between two reds.
        boolean blink = System.currentTimeMillis() / 400L % 2L == 0L;
        // The alpha byte is masked off, so only the 24-bit RGB part reaches the style.
        int clockColor = (late ? (blink ? 0xFFEB6262 : 0xFFFF9C9C) : 0xFFFFB64E) & 0xFFFFFF;
        HordeGui.center(c, HordeGui.t("resume.waits", class_2561.method_43470(clock)
                        .method_27694(style -> style.method_36139(clockColor).method_10982(late))),
                x, y, width, 1.0f, 0xFFAAAAAA);
    }

    private void stat(class_332 c, class_2561 label, class_2561 value, float x, float y, float width, int color) {
        HordeGui.panel(c, SLAB, Math.round(x), Math.round(y), Math.round(width), 24, 8, 0.5f);
        HordeGui.fit(c, label, x + 8f, y + 8.5f, width * 0.6f - 8f, 1.0f, 0xFFAAAAAA);
        HordeGui.right(c, value, x + width - 8f, y + 8.1f, 1.1f, color);
    }

    /**
     * Returns {x, y, width} for resume and then abandon. On the local layout they share the stats
     * column: x0 = left + 156 and each is (430 − 156 − 8) / 2 = 133 wide, at top + 180, flush with
     * the plate bottom. On the remote layout two 150-wide buttons are centred at left + 46, at top
     * + 114.
     */
    private float[][] buttonRects() {
        float gap = 8f;
        float width;
        float x0;
        if (offer.remote()) {
            width = 150f;
            x0 = left + (w - 2f * width - gap) / 2f;
        } else {
            x0 = left + 10f + PLATE_W + 10f;
            width = ((left + w - 10f) - x0 - gap) / 2f;
        }
        float y = offer.remote() ? top + h - 62f : top + 44f + PLATE_H - BUTTON_H;
        return new float[][]{{x0, y, width}, {x0 + width + gap, y, width}};
    }

    private void buttons(class_332 c, float mx, float my) {
        float[][] at = buttonRects();
        boolean canResume = !expired() && !resuming();
        boolean canAbandon = !expired() && !resuming();
        // While a request is in flight the resume label changes so the locked buttons show why.
        class_2561 resume = resuming() ? HordeGui.t("resume.resuming") : HordeGui.t("resume.resume");
        greenButton(c, at[0][0], at[0][1], at[0][2], resume, canResume, mx, my);
        class_2561 abandon = abandonArmed() ? HordeGui.t("resume.abandon_confirm") : HordeGui.t("resume.abandon");
        plainButton(c, at[1][0], at[1][1], at[1][2], abandon, canAbandon, abandonArmed(), mx, my);
    }

    /** The green call-to-action, faded when disabled. */
    private static void greenButton(class_332 c, float x, float y, float width, class_2561 text,
                                    boolean enabled, float mx, float my) {
        boolean hover = enabled && HordeGui.inside(mx, my, x, y, width, BUTTON_H);
        String path = !enabled ? "ranked_recompenses/popup/popup_button_disabled.png"
                : "ranked/button_ranked_play" + (hover ? "_hover" : "") + ".png";
        HordeGui.panel(c, path, Math.round(x), Math.round(y), Math.round(width), Math.round(BUTTON_H),
                enabled ? 14 : 10, 0.5f);
        HordeGui.center(c, text, x + 4f, y + 9.8f + 0.50f, width - 8f, 1.3f, enabled ? 0xFFFFFFFF : 0xFF999999);
    }

    private static void plainButton(class_332 c, float x, float y, float width, class_2561 text,
                                    boolean enabled, boolean armed, float mx, float my) {
        boolean hover = enabled && HordeGui.inside(mx, my, x, y, width, BUTTON_H);
        String path = !enabled ? "ranked_recompenses/popup/popup_button_disabled.png"
                : hover ? "ranked_recompenses/popup/popup_button_hover.png"
                : "ranked_recompenses/popup/popup_button.png";
        HordeGui.panel(c, path, Math.round(x), Math.round(y), Math.round(width), Math.round(BUTTON_H), 10, 0.5f);
        int color = !enabled ? 0xFF999999 : armed ? 0xFFF4EC97 : 0xFFFFFFFF;
        HordeGui.center(c, text, x + 4f, y + 10.2f + 0.50f, width - 8f, 1.2f, color);
    }

    private void hint(class_332 c) {
        float[][] at = buttonRects();
        // The hint sits 10 units below the button row, and it switches to the confirm warning
        // while abandon is armed.
        float y = at[0][1] + BUTTON_H + 10f;
        float x = left + 16f;
        float width = w - 32f;
        if (abandonArmed()) {
            HordeGui.center(c, HordeGui.t("resume.abandon_hint"), x, y, width, 0.85f, 0xFFEB6262);
        } else {
            HordeGui.center(c, HordeGui.t("resume.later"), x, y, width, 0.80f, 0xFF8A8A8A);
        }
    }

    // --- input ---

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }
        layout();
        float mx = (float) (mouseX / scale);
        float my = (float) (mouseY / scale);
        float[][] at = buttonRects();
        if (HordeGui.inside(mx, my, at[0][0], at[0][1], at[0][2], BUTTON_H)) {
            resume();
            return true;
        }
        if (HordeGui.inside(mx, my, at[1][0], at[1][1], at[1][2], BUTTON_H)) {
            abandon();
            return true;
        }
        // A left click anywhere outside the buttons disarms a pending abandon.
        abandonArmedAt = -1L;
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Either of these keys resumes, through the same checks as a click.
        if (keyCode == 257 || keyCode == 335) {
            resume();
            return true;
        }
        if (keyCode == 256 && abandonArmed()) {
            // Escape while armed only disarms the abandon; a second press closes.
            abandonArmedAt = -1L;
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        back();
    }

    private void resume() {
        // Does nothing once expired or while a request is pending, which stops repeated presses
        // from sending duplicate commands.
        if (expired() || resuming()) {
            return;
        }
        TrainerGuiSounds.play("navigation.top");
        // Resuming also cancels any armed abandon.
        abandonArmedAt = -1L;
        resumingSince = System.currentTimeMillis();
        command("bonk resume");
    }

    private void abandon() {
        if (expired() || resuming()) {
            return;
        }
        TrainerGuiSounds.play("navigation.top");
        // The first press only arms and returns; a press within CONFIRM_MS sends the command and
        // closes the prompt.
        if (!abandonArmed()) {
            abandonArmedAt = System.currentTimeMillis();
            return;
        }
        abandonArmedAt = -1L;
        command("bonk abandon");
        back();
    }

    /** Sends the command unsigned. */
    private void command(String command) {
        class_746 player = class_310.method_1551().field_1724;
        if (player != null) {
            player.field_3944.method_45730(command);
        }
    }

    private static String count(long value) {
        // Groups digits with spaces. Example: 1234567 gives "1 234 567".
        return String.format(Locale.ROOT, "%,d", value).replace(',', ' ');
    }
}
