/*
 * Runs a client screen where the player picks Pokémon to sacrifice, confirms, and then watches a
 * reel land on the outcome the server sent back. State arrives as a ShinyRerollStatePayload, first
 * through the constructor and then through receive, which only accepts replies tagged with the
 * current token. Every user action goes back as a ShinyRerollActionPayload carrying that same
 * token. Everything is drawn in a fixed menu space that is shifted by left/top and multiplied by
 * scale, and each frame rebuilds the hits list that the mouse handlers test in that space. Input
 * is layered in this order: a running roll, then a pending request, then the picker, then the
 * confirmation popup.
 */
package fr.ralrovio.mod.client.shinyreroll;

import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.client.sacrifice.PokemonSelectionMenu;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerMenuButtonRenderer;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.client.trainer.TrainerMenuPanelRenderer;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.client.ShinyRerollActionPayload;
import fr.ralrovio.mod.common.packet.server.ShinyRerollStatePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.joml.Vector4f;
import org.lwjgl.glfw.GLFW;

public final class ShinyRerollScreen extends class_437 {
    /**
     * w and h are the image's pixel size, and the drawing helpers use them both as the source
     * region and as the texture size, so borders and sub-regions are measured in these pixels.
     */
    private record Tex(class_2960 id, int w, int h) {
        /**
         * Prefixes the path with textures/gui/ and resolves it through
         * RalrovioCommon.getIdentifier.
         */
        Tex(String path, int w, int h) { this(RalrovioCommon.getIdentifier("textures/gui/" + path), w, h); }
    }

    /**
     * Only the 1376×828 region starting at (104,44) is drawn, at those same menu coordinates, so
     * menu coordinates line up with this image's pixels.
     */
    private static final Tex FRAME = new Tex("trainer/talents/category/background_menu.png", 1480, 872);
    private static final Tex SECTION = new Tex("trainer/profile/profil_party_background.png", 424, 407);
    private static final Tex POPUP = new Tex("trainer/guilds/guild_members/popup/rang/popup_background_guild.png", 1228, 668);
    private static final Tex SLOT = new Tex("trainer/profile/profil_party_pokemon.png", 184, 108);
    private static final Tex SLOT_SHADOW = new Tex("trainer/profile/profil_party_pokemon_background.png", 168, 100);
    private static final Tex GREY = new Tex("trainer/global/back/menu_button_back.png", 198, 52);
    private static final Tex GREY_HOVER = new Tex("trainer/global/back/menu_button_back_hover.png", 198, 52);
    private static final Tex MAIN = new Tex("trainer/guilds/guild/guild_small_button.png", 403, 51);
    private static final Tex MAIN_HOVER = new Tex("trainer/guilds/guild/guild_small_button_hover.png", 403, 51);
    private static final Tex RED = new Tex("trainer/guilds/guild/guild_button_negative.png", 403, 101);
    private static final Tex RED_HOVER = new Tex("trainer/guilds/guild/guild_button_negative_hover.png", 403, 101);
    private static final Tex CLOSE = new Tex("trainer/ranks/popup/popup_icon_close.png", 25, 25);
    private static final Tex REMOVE = new Tex("trainer/guilds/guild_members/guild_button_moins.png", 52, 52);
    /**
     * tex draws the whole image into a given rectangle, so drawSelection shows this at 30×30 and
     * REMOVE at 26×26, whatever their file sizes are.
     */
    private static final Tex REMOVE_HOVER = new Tex("trainer/guilds/guild_members/guild_button_moins_hover.png", 60, 60);
    private static final Tex PILL = new Tex("trainer/talents/category/talent_category_lvl_background.png", 319, 49);
    private static final Tex REEL = new Tex("wondertrade/reserve/panel_grid.png", 1228, 410);
    private static final Tex BLUE = new Tex("wondertrade/commun/boutons/primary_normal.png", 600, 52);
    private static final Tex BLUE_HOVER = new Tex("wondertrade/commun/boutons/primary_hover.png", 600, 52);
    private static final Tex BLUE_OFF = new Tex("wondertrade/commun/boutons/primary_disabled.png", 600, 52);

    /**
     * Colours are ARGB ints, all fully opaque.
     */
    private static final int MENU_BACKGROUND = 0xFF3B3B3B;
    private static final int SECTION_BACKGROUND = 0xFF646464;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int TEXT = 0xFFEEEEEE;
    private static final int SOFT = 0xFFCCCCCC;
    private static final int FAINT = 0xFFAAAAAA;
    private static final int LABEL = 0xFF8A8A8A;
    private static final int GOLD = 0xFFFFD43F;
    private static final int CYAN = 0xFF66DDED;
    private static final int GREEN = 0xFFB3F1A3;
    private static final int WARNING = 0xFFFF8888;
    /**
     * Popup rectangle in menu space; its horizontal centre is 382 + 410 = 792.
     */
    private static final int POPUP_X = 382;
    private static final int POPUP_Y = 258;
    private static final int POPUP_W = 820;
    private static final int POPUP_H = 400;
    /**
     * Top edge of the reel strip in drawRoll; the arrows, clip area and result text are all placed
     * relative to it.
     */
    private static final int REEL_Y = 236;

    /**
     * Latest accepted payload; its token is sent with every action and compared with replyTo in
     * receive.
     */
    private ShinyRerollStatePayload state;
    /**
     * Local time at which state arrived; untilReset counts resetMillis down from this moment.
     */
    private long receivedAt = System.currentTimeMillis();
    /**
     * Ordered UUIDs of the chosen candidates; the order sets slot positions, and trimming drops
     * entries from the end.
     */
    private final List<UUID> selected = new ArrayList<>();
    /**
     * Clickable rectangles in menu space, cleared and refilled during each render; later entries
     * lie on top and are tested first.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Set during render by pills or by a hovered remove button, and drawn after the menu transform
     * is popped.
     */
    private List<class_2561> tooltip;
    private boolean picker;
    private boolean confirmation;
    /**
     * True from confirm until the next accepted payload; while set, most input is swallowed and
     * send passes only "close".
     */
    private boolean pending;
    /**
     * Keeps the tick handler from sending a refresh every tick once the countdown reaches zero;
     * receive clears it.
     */
    private boolean refreshAsked;
    private String status = "";
    /**
     * Wall-clock deadline for showing status, six seconds after it was set; 0 when there is no
     * status.
     */
    private long statusUntil;
    /**
     * Non-null while the reel animation is shown; confirm creates it, and finishReveal or a reply
     * without a result clears it.
     */
    private ShinyRerollRoll roll;
    /**
     * Candidates snapshotted at confirm, so the row under the reel stays filled while the roll
     * runs.
     */
    private List<ShinyRerollStatePayload.Candidate> rolled = List.of();
    private List<ShinyRerollStatePayload.Reel> reel;
    /**
     * Dark silhouettes built by reel(), cycled by mystery.
     */
    private List<class_1799> shapes = List.of();
    /**
     * -1 means no card position has been seen yet, so the first tick of a roll plays no tick
     * sound.
     */
    private long lastRollCard = -1;
    /**
     * System.nanoTime of the last tick sound, used to space tick sounds at least 45 ms apart.
     */
    private long lastTickSoundAt;
    private boolean landingSoundPlayed;
    private boolean revealSent;
    /**
     * Set in method_25426 together with left and top; the mouse conversions and all drawing depend
     * on them.
     */
    private double scale = 1;
    private int left;
    private int top;
    /**
     * Read lazily through the supplier given to the selection menu, so assigning a new list is
     * enough for the menu to see it.
     */
    private List<PokemonSelectionMenu.Entry> pickerEntries = List.of();
    /**
     * Selecting calls choosePokemon, closing calls closePicker, and the menu's refresh request is
     * sent as the "refresh" action.
     */
    private final PokemonSelectionMenu pokemonPicker =
            new PokemonSelectionMenu(() -> pickerEntries, this::choosePokemon,
                    this::closePicker, () -> send("refresh")).emptyText(t("picker_empty"));

    /**
     * Seeds the reel silhouettes and the timed status from the first payload.
     */
    public ShinyRerollScreen(final ShinyRerollStatePayload state) {
        super(t("title"));
        this.state = state;
        reel(state.reel());
        status(state.status());
    }

    /**
     * Builds a text component from the key prefixed with "shinyreroll.ralrovio." plus the given
     * arguments.
     */
    private static class_2561 t(final String key, final Object... args) {
        return class_2561.method_43469("shinyreroll.ralrovio." + key, args);
    }

    /**
     * Whole numbers print with no decimals and others with one: 25.0 gives "25", 12.5 gives
     * "12.5", 12.34 gives "12.3". Locale.ROOT keeps the dot as the separator.
     */
    private static String percent(final double value) {
        return String.format(Locale.ROOT, value == Math.rint(value) ? "%.0f" : "%.1f", value);
    }

    public void receive(final ShinyRerollStatePayload update) {
        // Any payload whose replyTo is not the current token is ignored; once one is accepted, its
        // own token becomes the one used from then on.
        if (!this.state.token().equals(update.replyTo())) return;
        final ShinyRerollStatePayload previous = this.state;
        this.state = update;
        this.receivedAt = System.currentTimeMillis();
        this.refreshAsked = false;
        // An empty reel list keeps the previous entries and silhouettes.
        if (!update.reel().isEmpty()) reel(update.reel());
        status(update.status());
        // A won result becomes a card built from the result's name, preview and rare flag, and a
        // lost one becomes FAIL. The roll keeps animating until it lands on that card.
        if (update.result() != null && this.roll != null) {
            final ShinyRerollStatePayload.Result result = update.result();
            this.roll.award(result.won()
                    ? new ShinyRerollRoll.Card(new ShinyRerollStatePayload.Reel(
                    result.name(), result.preview(), result.rare()))
                    : ShinyRerollRoll.FAIL);
            this.pending = false;
        } else if (this.pending) {
            this.pending = false;
            // No result came back for the pending sacrifice: drop the roll.
            this.roll = null;
            this.rolled = List.of();
        }
        // Any accepted update closes the confirmation popup.
        this.confirmation = false;
        if (update.resetSelection()) this.selected.clear();
        // Drop selections that are no longer candidates and trim to the current maximum.
        this.selected.removeIf(id -> candidate(id) == null);
        while (this.selected.size() > this.state.maxPokemon()) this.selected.removeLast();
        // This is a reference comparison: a new list object always triggers a rebuild, even with
        // equal contents, and the same instance skips it.
        if (previous.candidates() != update.candidates()) rebuildPicker();
        this.pokemonPicker.receive();
    }

    /** Stores the reel entries and builds dark silhouettes of up to eight common ones. */
    private void reel(final List<ShinyRerollStatePayload.Reel> entries) {
        this.reel = entries;
        final List<class_1799> result = new ArrayList<>();
        for (final ShinyRerollStatePayload.Reel entry : entries) {
            // Rare entries and non-PokemonItem previews are skipped. The loop goes on past eight
            // results but adds no more.
            if (entry.rare() || result.size() >= 8 || !(entry.preview().method_7909() instanceof PokemonItem item)) continue;
            final RenderablePokemon pokemon = item.asRenderablePokemon(entry.preview());
            // Previews that give no renderable Pokémon add nothing.
            if (pokemon != null) result.add(PokemonItem.from(pokemon.getSpecies(),
                    Set.copyOf(pokemon.getAspects()), 1, new Vector4f(0.1f, 0.1f, 0.1f, 1)));
        }
        this.shapes = result;
    }

    private void status(final String code) {
        // A null code is treated as empty, and an empty status gets deadline 0, so it is never
        // shown as a timed status.
        this.status = code == null ? "" : code;
        this.statusUntil = this.status.isEmpty() ? 0 : System.currentTimeMillis() + 6_000;
    }

    @Override
    protected void method_25426() {
        // The scale is half of what TrainerMenuLayout.guiScale returns for the screen size, the
        // value 440 and method_4495 of the window.
        this.scale = TrainerMenuLayout.guiScale(this.field_22789, this.field_22790, 440,
                this.field_22787.method_22683().method_4495()) / 2.0;
        // Centres the 1376×828 frame region and then shifts back by its (104,44) offset. For a
        // 1920-wide screen at scale 1, left = (1920 − 1376) / 2 − 104 = 168.
        this.left = (int) Math.round((this.field_22789 - 1376 * this.scale) / 2.0 - 104 * this.scale);
        this.top = (int) Math.round((this.field_22790 - 828 * this.scale) / 2.0 - 44 * this.scale);
        // Rebuilds the picker entries from the current state before the picker can be shown.
        rebuildPicker();
        TrainerGuiSounds.playOpening("default", this);
    }

    /** Converts a screen-space mouse coordinate into the menu's logical pixels. */
    private double localX(final double x) { return (x - this.left) / this.scale; }

    /**
     * Same as localX, using top for the vertical axis.
     */
    private double localY(final double y) { return (y - this.top) / this.scale; }

    /** Converts a menu-space coordinate back to screen space. */
    private int screenX(final int x) { return (int) Math.round(this.left + x * this.scale); }

    private int screenY(final int y) { return (int) Math.round(this.top + y * this.scale); }

    /**
     * Linear search over the current candidates; null means the id is no longer offered, and
     * receive and choosePokemon rely on that.
     */
    private ShinyRerollStatePayload.Candidate candidate(final UUID id) {
        return this.state.candidates().stream()
                .filter(c -> c.id().equals(id))
                .findFirst()
                .orElse(null);
    }

    /**
     * Uses the entry for the number selected minus one, clamped to the last entry. With chances
     * [5, 10, 20], two selected gives 10 and five selected gives 20. No selection or an empty list
     * gives 0.
     */
    private double chance() {
        return this.selected.isEmpty() || this.state.chances().isEmpty()
                ? 0
                : this.state.chances().get(Math.min(this.selected.size(), this.state.chances().size()) - 1);
    }

    /**
     * Denominator for the chance gauge; it falls back to 100 when there are no chances.
     */
    private double maxChance() {
        return this.state.chances().isEmpty() ? 100 : this.state.chances().getLast();
    }

    /**
     * resetMillis is relative to when the payload arrived, so elapsed time is subtracted and the
     * result clamped at 0. For example, 60 000 ms received 15 s ago gives 45 000.
     */
    private long untilReset() {
        return Math.max(0, this.state.resetMillis()
                - (System.currentTimeMillis() - this.receivedAt));
    }

    /**
     * A limit of zero or less never counts as capped; drawSelection and pills treat it as no
     * access instead.
     */
    private boolean capped() {
        return this.state.limit() > 0 && this.state.used() >= this.state.limit();
    }

    /**
     * Rolling needs no request in flight, no roll on screen, a non-empty selection, a positive
     * limit that is not yet used up, and a status other than "disabled".
     */
    private boolean canRoll() {
        return !this.pending
                && this.roll == null
                && !this.selected.isEmpty()
                && this.state.limit() > 0
                && !capped()
                && !this.state.status().equals("disabled");
    }

    /**
     * Rounds up to whole seconds, so 1 ms shows 00:00:01 and 0 shows 00:00:00. Hours do not wrap:
     * 90 061 000 ms gives 25:01:01.
     */
    private static String clock(final long millis) {
        final long seconds = (millis + 999) / 1_000;
        return String.format(Locale.ROOT, "%02d:%02d:%02d",
                seconds / 3_600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Offers only candidates not already selected, each drawing its preview through item.
     */
    private void rebuildPicker() {
        this.pickerEntries = this.state.candidates().stream()
                .filter(candidate -> !this.selected.contains(candidate.id()))
                .map(candidate -> new PokemonSelectionMenu.Entry(candidate.id(),
                        candidate.name(), candidate.level(), candidate.source(), candidate.source(),
                        (ctx, x, y, size) -> item(ctx, candidate.preview(), x, y, size)))
                .toList();
    }

    private void choosePokemon(final UUID id) {
        // Ignores picks while pending, picks of unknown or already selected ids, and picks once
        // the selection is full.
        if (this.pending || candidate(id) == null || this.selected.contains(id)
                || this.selected.size() >= this.state.maxPokemon()) return;
        this.selected.add(id);
        TrainerGuiSounds.play("default");
        rebuildPicker();
        // Closes the picker by itself once the selection is full or nothing is left to pick.
        if (this.selected.size() >= this.state.maxPokemon() || this.pickerEntries.isEmpty())
            closePicker();
    }

    private void openPicker() {
        this.picker = true;
        // Opening the picker also closes the confirmation popup.
        this.confirmation = false;
        rebuildPicker();
        this.pokemonPicker.open();
    }

    private void closePicker() {
        this.picker = false;
        this.pokemonPicker.close();
        // Clearing hits means a click before the next frame finds no stale rectangle from the
        // picker.
        this.hits.clear();
    }

    private void send(final String action) {
        // Does nothing without field_22787 or its method_1562(); while pending, only "close" gets
        // through.
        if (this.field_22787 == null || this.field_22787.method_1562() == null
                || this.pending && !action.equals("close")) return;
        // Only "confirm" carries the selection, as an unmodifiable copy; every other action sends
        // an empty list.
        ClientPlayNetworking.send(new ShinyRerollActionPayload(
                this.state.token(), action, action.equals("confirm")
                ? List.copyOf(this.selected) : List.of()));
    }

    private void confirm() {
        // Both checks are repeated because both the Enter key and the popup button reach this
        // method.
        if (!this.confirmation || !canRoll()) return;
        // Snapshots the selected candidates before the request goes out, dropping any id that no
        // longer resolves.
        this.rolled = this.selected.stream().map(this::candidate)
                .filter(candidate -> candidate != null).toList();
        // pending must be set after this call, because send drops everything but "close" while
        // pending.
        send("confirm");
        this.pending = true;
        this.confirmation = false;
        this.picker = false;
        this.pokemonPicker.close();
        // The roll is built from the reel known at this moment; the outcome card is added later by
        // receive through award.
        this.roll = new ShinyRerollRoll(this.reel);
        // Resets the sound and reveal flags so this roll gets its own tick, landing sound and
        // reveal message.
        this.lastRollCard = -1;
        this.lastTickSoundAt = 0;
        this.landingSoundPlayed = false;
        this.revealSent = false;
    }

    private void finishReveal() {
        // Does nothing until the reel has landed. reveal sends "revealed" at most once, even if
        // the tick handler already sent it.
        if (this.roll == null || !this.roll.landed()) return;
        reveal();
        this.roll = null;
        this.rolled = List.of();
        // The sacrificed Pokémon are gone, so the selection is cleared.
        this.selected.clear();
        rebuildPicker();
    }

    /** Tells the server, once, that the outcome has been shown. */
    private void reveal() {
        if (this.revealSent) return;
        this.revealSent = true;
        // The flag is set before the connection check, so a reveal with no connection is never
        // retried.
        if (this.field_22787 == null || this.field_22787.method_1562() == null) return;
        ClientPlayNetworking.send(new ShinyRerollActionPayload(this.state.token(), "revealed", List.of()));
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void method_25420(final class_332 context, final int mouseX,
                             final int mouseY, final float partialTick) {
        // The screen dim is drawn in the render pass instead.
    }

    @Override
    public void method_25432() {
        // Sends "close" directly instead of through send, so it goes out even while pending.
        if (this.field_22787 != null && this.field_22787.method_1562() != null)
            ClientPlayNetworking.send(new ShinyRerollActionPayload(
                    this.state.token(), "close", List.of()));
        TrainerGuiSounds.playClosing("default", this);
        super.method_25432();
    }

    @Override
    public void method_25419() {
        // While a roll is shown, this only finishes it once it has landed; otherwise the screen
        // stays open.
        if (this.roll != null) {
            if (this.roll.landed()) finishReveal();
            return;
        }
        if (this.pending) return;
        // An open dropdown in the picker closes first, then the picker itself, then the popup, and
        // only then the screen.
        if (this.picker && this.pokemonPicker.closeDropdown()) return;
        if (this.picker) {
            closePicker();
            return;
        }
        if (this.confirmation) {
            this.confirmation = false;
            this.hits.clear();
            return;
        }
        super.method_25419();
    }

    @Override
    public boolean method_25404(final int key, final int scanCode, final int modifiers) {
        // While a roll is shown, every key is consumed; Enter, keypad Enter or Escape finish it
        // once it has landed.
        if (this.roll != null) {
            if (this.roll.landed()
                    && (key == GLFW.GLFW_KEY_ENTER
                        || key == GLFW.GLFW_KEY_KP_ENTER
                        || key == GLFW.GLFW_KEY_ESCAPE))
                finishReveal();
            return true;
        }
        if (this.pending) return true;
        if (this.picker) {
            if (this.pokemonPicker.keyPressed(key, this.pending)) return true;
            return super.method_25404(key, scanCode, modifiers);
        }
        // Enter confirms from the popup; confirm checks canRoll again.
        if (this.confirmation && (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER)) {
            confirm();
            return true;
        }
        return super.method_25404(key, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(final char chr, final int modifiers) {
        // Typed characters reach the picker only while it is open and no roll is shown.
        return this.picker && this.roll == null
                && this.pokemonPicker.charTyped(chr, this.pending)
                || super.method_25400(chr, modifiers);
    }

    @Override
    public void method_25393() {
        if (this.roll != null) {
            final long now = System.nanoTime();
            // Rounds the reel position to the nearest card: 3.4 gives card 3 and 3.6 gives card 4.
            final long card = (long) Math.floor(this.roll.position(now) + 0.5);
            if (this.roll.landed()) {
                if (!this.landingSoundPlayed) {
                    // The outcome came from the server; landing only plays the sound and reports the reveal.
                    TrainerGuiSounds.play("wondertrade.roll.landed");
                    this.landingSoundPlayed = true;
                    reveal();
                }
            } else if (card != this.lastRollCard && this.lastRollCard >= 0
                    && now - this.lastTickSoundAt >= 45_000_000L) {
                TrainerGuiSounds.play("wondertrade.roll.tick");
                this.lastTickSoundAt = now;
            }
            this.lastRollCard = card;
        } else if (!this.pending && !this.refreshAsked && untilReset() == 0) {
            this.refreshAsked = true;
            send("refresh");
        }
    }

    @Override
    public boolean method_25402(final double x, final double y, final int button) {
        // Converts the click into menu space, where every Hit is stored.
        final double mx = localX(x);
        final double my = localY(y);
        if (this.roll != null) {
            // While rolling, clicks only reach the buttons once the reel has landed.
            if (button == 0 && this.roll.landed())
                for (final Hit hit : List.copyOf(this.hits).reversed())
                    if (hit.contains(mx, my)) {
                        TrainerGuiSounds.play("default");
                        hit.action().run();
                        break;
                    }
            return true;
        }
        if (this.pending) return true;
        // The picker gets every button, converted into menu coordinates.
        if (this.picker) return this.pokemonPicker.mouseClicked(mx, my, button, this.pending);
        if (button != 0) return false;
        for (int i = this.hits.size() - 1; i >= 0; i--)
            if (this.hits.get(i).contains(mx, my)) {
                TrainerGuiSounds.play("default");
                this.hits.get(i).action().run();
                // Clears hits so a second click before the next render cannot trigger a rectangle
                // from the old frame.
                this.hits.clear();
                return true;
            }
        // With the popup open, clicks that miss its buttons are still consumed.
        return this.confirmation;
    }

    @Override
    public boolean method_25401(final double mouseX, final double mouseY,
                                final double scrollX, final double scrollY) {
        // Scrolling reaches the picker only while it is open and no roll is shown; otherwise it is
        // not handled.
        return this.picker && this.roll == null
                && this.pokemonPicker.mouseScrolled(localX(mouseX), localY(mouseY),
                scrollY, this.pending);
    }

    @Override
    public boolean method_25403(final double x, final double y, final int button, final double dx, final double dy) {
        // Only the vertical position, in menu space, is passed to the picker's drag handling.
        if (this.picker && this.roll == null
                && this.pokemonPicker.mouseDragged(localY(y), button, this.pending))
            return true;
        return super.method_25403(x, y, button, dx, dy);
    }

    @Override
    public boolean method_25406(final double x, final double y, final int button) {
        // Releases go to the picker whenever it is open, even during a roll.
        return this.picker && this.pokemonPicker.mouseReleased(button)
                || super.method_25406(x, y, button);
    }

    private void tex(final class_332 context, final Tex t, final int x,
                     final int y, final int w, final int h) {
        RenderSystem.enableBlend();
        // Stretches the whole texture into w×h, because the source region equals the full texture
        // size.
        context.method_25293(t.id(), x, y, w, h, 0, 0, t.w(), t.h(), t.w(), t.h());
    }

    private void tex(final class_332 context, final Tex t, final int x, final int y) {
        tex(context, t, x, y, t.w(), t.h());
    }

    /** Draws a nine-slice of the texture, keeping its borders at a fixed size. */
    private void nine(final class_332 context, final Tex t, final int x,
                      final int y, final int w, final int h, final int border) {
        // With border 8, PILL (319×49) drawn at 306×46 keeps 8-pixel corners, stretches the
        // 303-pixel middle column to 290 and the 33-pixel middle row to 30.
        final int[] dx = {x, x + border, x + w - border, x + w};
        final int[] dy = {y, y + border, y + h - border, y + h};
        final int[] sx = {0, border, t.w() - border, t.w()};
        final int[] sy = {0, border, t.h() - border, t.h()};
        RenderSystem.enableBlend();
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 3; column++)
                context.method_25293(t.id(), dx[column], dy[row], dx[column + 1] - dx[column],
                        dy[row + 1] - dy[row], sx[column], sy[row], sx[column + 1] - sx[column],
                        sy[row + 1] - sy[row], t.w(), t.h());
    }

    /** Draws a framed panel at half size, scaled up by two. */
    private void framed(final class_332 context, final Tex frame, final int x,
                        final int y, final int w, final int h) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        // w and h are halved with integer division, so an odd size ends one pixel short after the
        // doubling.
        context.method_51448().method_22905(2f, 2f, 1f);
        RenderSystem.enableBlend();
        TrainerMenuPanelRenderer.draw(context, frame.id(), frame.w(), frame.h(),
                0, 0, w / 2, h / 2, SECTION_BACKGROUND);
        context.method_51448().method_22909();
    }

    private void section(final class_332 context, final int x, final int y,
                         final int w, final int h) {
        // Every section uses the same SECTION texture and fill colour.
        framed(context, SECTION, x, y, w, h);
    }

    /** Draws a beveled button texture at half size, scaled up by two. */
    private void bevel(final class_332 context, final Tex t, final int x, final int y,
                       final int w, final int h, final int topEdge, final int bottomEdge) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        context.method_51448().method_22905(2f, 2f, 1f);
        RenderSystem.enableBlend();
        TrainerMenuButtonRenderer.draw(context, t.id(), 0, 0, w / 2, h / 2, t.w(), t.h(),
                topEdge, bottomEdge);
        context.method_51448().method_22909();
    }

    /** Picks the bevel edges from the texture height. */
    private void bevel(final class_332 context, final Tex t, final int x, final int y,
                       final int w, final int h) {
        // Textures 101 pixels tall (RED and RED_HOVER) use edges of 20 and 12; all others use 16
        // and 8.
        bevel(context, t, x, y, w, h, t.h() == 101 ? 20 : 16, t.h() == 101 ? 12 : 8);
    }

    private void line(final class_332 context, final int x, final int y, final int w) {
        // Draws a 3-pixel-tall grey rule.
        context.method_25294(x, y, x + w, y + 3, 0xFF777777);
    }

    private void gauge(final class_332 context, final int x, final int y,
                       final int w, final int h, final double share, final int color) {
        context.method_25294(x, y, x + w, y + h, 0xFF242424);
        // The share is clamped to 0..1; a 364-wide gauge at 0.25 fills 91 pixels, and a zero fill
        // draws only the dark track.
        final int filled = (int) Math.round(w * Math.clamp(share, 0.0, 1.0));
        if (filled > 0) context.method_25294(x, y, x + filled, y + h, color);
    }

    private void text(final class_332 context, final class_2561 t, final int x,
                      final int y, final float preferredScale, final int color,
                      final int align, final int maxWidth, final float z, final boolean shadow) {
        // The width is at least 1, so empty text cannot divide by zero below.
        final int w = Math.max(1, this.field_22793.method_27525(t));
        // Shrinks the text until its scaled width fits: a 200-pixel label with preferred scale 3
        // and maxWidth 300 is drawn at 1.5.
        final float size = Math.min(preferredScale, maxWidth / (float) w);
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, z);
        context.method_51448().method_22905(size, size, 1f);
        // Alignment 0 is left, 1 is centred, 2 is right. The offset is applied before scaling, so
        // the anchor stays at (x, y) at any size.
        context.method_51439(this.field_22793, t, align == 1 ? -w / 2 : align == 2 ? -w : 0, 0, color, shadow);
        context.method_51448().method_22909();
    }

    private void text(final class_332 context, final class_2561 t, final int x,
                      final int y, final float preferredScale, final int color,
                      final int align, final int maxWidth) {
        // Plain text sits at layer 200 without a shadow; shadowed uses 220.
        text(context, t, x, y, preferredScale, color, align, maxWidth, 200, false);
    }

    private void shadowed(final class_332 context, final class_2561 t, final int x,
                          final int y, final float preferredScale, final int color,
                          final int align, final int maxWidth) {
        // Drawn with a shadow on a slightly raised layer.
        text(context, t, x, y, preferredScale, color, align, maxWidth, 220, true);
    }

    private void item(final class_332 context, final class_1799 stack, final int x,
                      final int y, final int size) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        // Item rendering is 16 pixels across, so size 104 scales it by 6.5.
        context.method_51448().method_22905(size / 16f, size / 16f, 1f);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
    }

    private void pill(final class_332 context, final int x, final int y, final int w,
                      final class_2561 label, final class_2561 value, final int color) {
        // Label on the left and value right-aligned at the right edge, each shrunk into its own
        // width budget.
        nine(context, PILL, x, y, w, 46, 8);
        text(context, label, x + 16, y + 14, 2f, LABEL, 0, w - 120);
        text(context, value, x + w - 16, y + 14, 2f, color, 2, 110);
    }

    /** Draws a button at its texture's natural size, dimmed when disabled. */
    private void naturalButton(final class_332 context, final Tex normal,
                               final Tex hover, final class_2561 label, final int x,
                               final int y, final int mx, final int my, final boolean enabled,
                               final Runnable action) {
        // The clickable area is the texture's natural size. A disabled button gets no hover, is
        // dimmed to 0.7, uses a grey label and is never added to hits.
        final Hit hit = new Hit(x, y, normal.w(), normal.h(), action);
        final boolean hovered = enabled && hit.contains(mx, my);
        context.method_51452();
        final float brightness = enabled ? 1 : 0.7f;
        RenderSystem.setShaderColor(brightness, brightness, brightness, 1);
        try {
            tex(context, hovered ? hover : normal, x, y);
            context.method_51452();
        } finally {
            // Restored in finally so a failure while drawing cannot leave later draws dimmed.
            RenderSystem.setShaderColor(1, 1, 1, 1);
        }
        final float fontScale = 2.2f;
        // The label is centred vertically using a 9-pixel line at scale 2.2 (about 20 pixels), so
        // a 51-tall MAIN button puts it 15 pixels down.
        shadowed(context, label, x + hit.w() / 2,
                y + (hit.h() - Math.round(9f * fontScale)) / 2,
                fontScale, enabled ? WHITE : 0xFFB8B8B8, 1, hit.w() - 24);
        if (enabled) this.hits.add(hit);
    }

    /** Draws a beveled button stretched to the given size. */
    private void bevelButton(final class_332 context, final Tex normal, final Tex hover,
                             final class_2561 label, final int x, final int y, final int w,
                             final int h, final int mx, final int my, final Runnable action) {
        // Always clickable; the hover texture is picked by testing the rectangle directly.
        final Hit hit = new Hit(x, y, w, h, action);
        bevel(context, hit.contains(mx, my) ? hover : normal, x, y, w, h);
        shadowed(context, label, x + w / 2, y + (h - 22) / 2,
                2.4f, WHITE, 1, w - 16);
        this.hits.add(hit);
    }

    /** Draws a slot with its drop shadow. */
    private void slotBackground(final class_332 context, final int x, final int y,
                                final int w, final int h) {
        // The shadow is inset by 8 pixels and 8 pixels shorter, so it peeks out below and to the
        // right of the slot.
        bevel(context, SLOT_SHADOW, x + 8, y + 8, w - 16, h - 8, 8, 8);
        bevel(context, SLOT, x, y, w, h, 16, 44);
    }

    private void slot(final class_332 context, final ShinyRerollStatePayload.Candidate c,
                      final int x, final int y, final int w, final int h, final boolean hover) {
        slotBackground(context, x, y, w, h);
        if (hover) {
            // Additive second pass to brighten the hovered slot.
            context.method_51452();
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
            RenderSystem.setShaderColor(1, 1, 1, 0.28f);
            try {
                slotBackground(context, x, y, w, h);
                context.method_51452();
            } finally {
                RenderSystem.defaultBlendFunc();
                RenderSystem.setShaderColor(1, 1, 1, 1);
            }
        }
        // The lower 30 pixels of the slot hold the name.
        final int face = h - 30;
        // An empty slot shows only a "+".
        if (c == null) {
            text(context, class_2561.method_43470("+"), x + w / 2 - 6, y + face / 2 - 12,
                    3, hover ? WHITE : 0xFFB8B8B8, 1, w);
            return;
        }
        final int size = Math.min(w - 44, face - 22);
        item(context, c.preview(), x + (w - size) / 2 - 4, y + (face - size) / 2 + 2, size);
        shadowed(context, c.name(), x + w / 2, y + h - 28, 2.1f, WHITE, 1, w - 14);
    }

    private void mystery(final class_332 context, final int x, final int y,
                         final int size) {
        if (!this.shapes.isEmpty()) {
            // Cycles to the next silhouette every 1.8 s of wall-clock time; with no silhouettes,
            // only the "?" is drawn.
            item(context, this.shapes.get((int) (System.currentTimeMillis() / 1_800 % this.shapes.size())), x, y, size);
        }
        // The "?" scales with the icon: size 120 gives scale 4. It sits at layer 2000, above the
        // item.
        text(context, class_2561.method_43470("?"), x + size / 2 + 2, y + (int) (size * 0.46f),
                size / 30f, GOLD, 1, size, 2_000, false);
    }

    @Override
    public void method_25394(final class_332 context, final int mouseX,
                             final int mouseY, final float partialTick) {
        final int overlayMx = (int) localX(mouseX);
        final int overlayMy = (int) localY(mouseY);
        final boolean overlay = this.picker || this.confirmation;
        // While an overlay is open, the page underneath gets an impossible mouse position so none
        // of its buttons show hover; the overlay uses the real one.
        final int mx = overlay ? Integer.MIN_VALUE : overlayMx;
        final int my = overlay ? Integer.MIN_VALUE : overlayMy;
        // hits is rebuilt from scratch every frame, so only what is drawn now can be clicked.
        this.hits.clear();
        this.tooltip = null;
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);
        context.method_51448().method_22903();
        context.method_51448().method_46416(this.left, this.top, 0);
        context.method_51448().method_22905((float) this.scale, (float) this.scale, 1f);
        RenderSystem.enableBlend();
        context.method_25293(FRAME.id(), 104, 44, 1376, 828, 104, 44, 1376, 828, FRAME.w(), FRAME.h());
        context.method_25294(176, 156, 1404, 824, MENU_BACKGROUND);

        // The picker replaces the whole body; the matrix is popped before returning to keep the
        // stack balanced.
        if (this.picker && this.roll == null) {
            this.pokemonPicker.render(context, this.field_22793, overlayMx, overlayMy, t("picker"),
                    t("picker_count", this.selected.size(), this.state.maxPokemon()),
                    t("picker_select"), this.pending, this::screenX, this::screenY);
            context.method_51448().method_22909();
            return;
        }

        text(context, this.field_22785, 190, 111, 3, WHITE, 0, 560);
        pills(context, overlayMx, overlayMy);
        // During a roll, the selection page and popup are not drawn, so only roll hits exist.
        if (this.roll != null) drawRoll(context, overlayMx, overlayMy);
        else {
            drawSelection(context, mx, my);
            if (this.confirmation) drawConfirmation(context, overlayMx, overlayMy);
        }
        context.method_51448().method_22909();
        // The tooltip is drawn outside the menu transform at screen mouse coordinates and layer
        // 3200, and is hidden while the popup is open.
        if (this.tooltip != null && !this.confirmation) {
            context.method_51452();
            context.method_51448().method_22903();
            context.method_51448().method_46416(0, 0, 3200);
            context.method_51434(this.field_22793, this.tooltip, mouseX, mouseY);
            context.method_51452();
            context.method_51448().method_22909();
        }
    }

    private void pills(final class_332 context, final int mx, final int my) {
        // The usage pill is grey with "-" without access, warning-coloured when capped, and gold
        // otherwise.
        final boolean access = this.state.limit() > 0;
        pill(context, 1086, 96, 306, t("today"),
                class_2561.method_43470(access ? this.state.used() + " / " + this.state.limit() : "-"),
                !access ? LABEL : capped() ? WARNING : GOLD);
        pill(context, 770, 96, 306, t("reset"), class_2561.method_43470(clock(untilReset())), WHITE);
        // Used only for hover; it is never added to hits, so the pill is not clickable.
        final Hit info = new Hit(1086, 96, 306, 46, () -> {});
        if (info.contains(mx, my) && !this.state.tiers().isEmpty()) {
            final List<class_2561> lines = new ArrayList<>();
            lines.add(t("tiers.title").method_27661().method_27692(class_124.field_1065));
            for (final ShinyRerollStatePayload.Tier tier : this.state.tiers())
                lines.add(t("tiers.line", tier.name(), tier.uses()).method_27661().method_27692(
                        tier.name().equals(this.state.tier()) ? class_124.field_1060 : class_124.field_1080));
            lines.add(t("tiers.note").method_27661().method_27692(class_124.field_1063));
            this.tooltip = lines;
        }
    }

    private void drawSelection(final class_332 context, final int mx, final int my) {
        text(context, t("subtitle", this.state.maxPokemon()), 190, 170, 2.2f, TEXT, 0, 1190);

        section(context, 184, 202, 780, 510);
        section(context, 976, 202, 416, 510);
        section(context, 184, 716, 1208, 100);

        text(context, t("selected"), 206, 222, 2.4f, TEXT, 0, 600);
        text(context, class_2561.method_43470(this.selected.size() + " / " + this.state.maxPokemon()), 882, 220, 2.6f, GOLD, 1, 140);
        line(context, 196, 254, 754);

        // Ten slots in two rows of five, with 148 pixels between columns and 152 between rows;
        // slot 7 sits at (496, 428).
        for (int i = 0; i < 10; i++) {
            final int x = 200 + (i % 5) * 148;
            final int y = 276 + (i / 5) * 152;
            final ShinyRerollStatePayload.Candidate c = i < this.selected.size()
                    ? candidate(this.selected.get(i)) : null;
            // Slots beyond maxPokemon are darkened and not clickable, empty allowed slots open the
            // picker, and filled slots get a remove button.
            final boolean allowed = i < this.state.maxPokemon();
            final Hit hit = new Hit(x, y, 140, 144, this::openPicker);
            slot(context, c, x, y, 140, 144, allowed && !this.pending && c == null && hit.contains(mx, my));
            if (!allowed)
                context.method_25294(x, y, x + 140, y + 144, 0xAA222222);
            else if (c == null)
                this.hits.add(hit);
            else {
                final UUID id = c.id();
                // The remove button sits at the slot's top right. On hover it grows to 30 pixels
                // and moves up and left by 2 to stay centred.
                final Hit remove = new Hit(x + 90, y + 10, 26, 26,
                        () -> {
                            this.selected.remove(id);
                            rebuildPicker();
                        });
                final boolean removeHover = !this.pending && remove.contains(mx, my);
                tex(context, removeHover ? REMOVE_HOVER : REMOVE,
                        remove.x() - (removeHover ? 2 : 0), remove.y() - (removeHover ? 2 : 0),
                        removeHover ? 30 : 26, removeHover ? 30 : 26);
                if (removeHover) this.tooltip = List.of(t("remove", c.name()));
                if (!this.pending) this.hits.add(remove);
            }
        }
        // The hint shows the one-Pokémon chance, the first entry of chances.
        text(context, t("hint.chance", percent(this.state.chances().isEmpty() ? 0 : this.state.chances().getFirst())), 206, 600, 2.1f, SOFT, 0, 520);
        text(context, t("hint.any"), 206, 628, 2.1f, SOFT, 0, 520);
        naturalButton(context, GREY, GREY_HOVER, t("clear"), 750, 650, mx, my,
            !this.pending && !this.selected.isEmpty(), () -> {
                    this.selected.clear();
                    this.rebuildPicker();
                });

        text(context, t("reward"), 1184, 220, 2.4f, TEXT, 1, 392);
        line(context, 990, 249, 390);
        mystery(context, 1124, 258, 120);
        text(context, t("reward.random"), 1184, 388, 2.2f, WHITE, 1, 390);
        line(context, 990, 420, 390);
        text(context, t("chance"), 1184, 434, 2.2f, TEXT, 1, 390);
        text(context, class_2561.method_43470(percent(chance()) + " %"), 1184, 462, 3.5f, GOLD, 1, 380);
        // The gauge is relative to the best possible chance; the 0.0001 floor avoids dividing by
        // zero when that maximum is 0.
        gauge(context, 1000, 502, 364, 18, chance() / Math.max(0.0001, maxChance()), GOLD);
        text(context, t("chance.line", this.selected.size(), percent(maxChance())), 1184, 528, 1.9f, SOFT, 1, 390);
        line(context, 990, 556, 390);
        text(context, t("pity"), 1184, 570, 2.2f, TEXT, 1, 390);
        text(context, class_2561.method_43470(percent(this.state.pity()) + " %"), 1184, 598, 3.0f, CYAN, 1, 380);
        // Pity is a percentage, so it is divided by 100 for the gauge.
        gauge(context, 1000, 632, 364, 14, this.state.pity() / 100.0, CYAN);
        text(context, t("pity.kinds"), 1184, 656, 1.8f, SOFT, 1, 390);
        text(context, t("pity.rule", percent(this.state.pityStep())), 1184, 680, 1.7f, FAINT, 1, 390);

        final boolean timedStatus = !this.status.isEmpty()
                && System.currentTimeMillis() < this.statusUntil;
        // A fresh status replaces the standing warning for its six seconds.
        final class_2561 top = timedStatus ? t("status." + this.status) : t("warning");
        text(context, top, 788, 730, 2.2f, WARNING, 1, 1170);
        final boolean access = this.state.limit() > 0;
        // The label priority is no access, then capped, then an empty selection, then the
        // sacrifice count.
        final class_2561 label = !access ? t("button.no_access")
                : capped() ? t("button.capped")
                : this.selected.isEmpty() ? t("button.empty")
                : t("sacrifice", this.selected.size());
        // The main button only opens the popup; the request is sent from confirm.
        naturalButton(context, MAIN, MAIN_HOVER, label, 587, 754, mx, my, canRoll(),
                () -> this.confirmation = true);
        if (!access) {
            text(context, t("no_access"), 206, 770, 1.9f, SOFT, 0, 370);
        } else {
            text(context, t("tier", this.state.tier(), this.state.limit()), 206, 770, 2.0f, SOFT, 0, 370);
            text(context, capped() ? t("back_in", clock(untilReset()))
                                   : t("remaining", this.state.limit() - this.state.used()),
                    1370, 770, 2.0f, capped() ? WARNING : SOFT, 2, 370);
        }
    }

    private void drawConfirmation(final class_332 context, final int mx, final int my) {
        // Clears the page's hits so only the popup's buttons can be clicked.
        this.hits.clear();
        context.method_51452();
        context.method_51448().method_22903();
        context.method_51448().method_46416(0, 0, 3000);

        final int x = POPUP_X;
        final int y = POPUP_Y;
        final int w = POPUP_W;
        final int mid = x + w / 2;
        context.method_25294(176, 84, 1404, 824, 0x99000000);
        framed(context, POPUP, x, y, w, POPUP_H);
        tex(context, CLOSE, x + w - 46, y + 18);
        // The close area is 37×37, a 6-pixel margin around the 25-pixel icon.
        this.hits.add(new Hit(x + w - 52, y + 12, 37, 37, () -> this.confirmation = false));

        text(context, t("confirm.title"), mid, y + 30, 2.6f, 0xFFEFCF5E, 1, w - 120);
        line(context, x + 24, y + 68, w - 48);
        text(context, t("confirm.count", this.selected.size()), mid, y + 88, 2.4f, TEXT, 1, w - 48);
        text(context, t("confirm.chance", percent(chance()), percent(this.state.pity())), mid, y + 134, 2.4f, 0xFFEFCF5E, 1, w - 48);
        text(context, t("warning"), mid, y + 190, 1.9f, WARNING, 1, w - 48);
        // Uses still left after this one, floored at zero: with limit 5 and 4 used, it shows 0.
        text(context, t("confirm.remaining", Math.max(0, this.state.limit() - this.state.used() - 1)), mid, y + 234, 2.4f, TEXT, 1, w - 48);
        bevelButton(context, GREY, GREY_HOVER, t("cancel"), mid - 326, y + 306,
                312, 60, mx, my, () -> this.confirmation = false);
        bevelButton(context, RED, RED_HOVER, t("confirm"), mid + 14, y + 306,
                312, 60, mx, my, this::confirm);
        context.method_51452();
        context.method_51448().method_22909();
    }

    private void reelCard(final class_332 context,
                          final ShinyRerollRoll.Card card, final int x, final int y, final boolean winner) {
        tex(context, SLOT_SHADOW, x + 12, y + 12, 252, 150);
        tex(context, SLOT, x, y, 276, 162);
        // A null card draws only an empty frame.
        if (card == null) return;
        if (card.fail()) {
            // A large cross glyph marks a failed card.
            text(context, class_2561.method_43470("\u2715"), x + 126, y + 26, 7f, 0xFF4A4A4A, 1, 200);
            shadowed(context, t("reel.fail"), x + 24, y + 126, 3.2f,
                    winner ? WARNING : 0xFFB8B8B8, 0, 228);
        } else {
            item(context, card.entry().preview(), x + 78, y + 6, 104);
            shadowed(context, card.entry().name(), x + 24, y + 126, 3.2f,
                    winner ? GOLD : card.entry().rare() ? CYAN : WHITE, 0, 228);
        }
    }

    private void drawRoll(final class_332 context, final int mx, final int my) {
        final long now = System.nanoTime();
        final double position = this.roll.position(now);
        final boolean landed = this.roll.landed();
        final ShinyRerollRoll.Card won = this.roll.awarded();
        final int ry = REEL_Y;
        final int cardW = 276;
        text(context, t(landed ? "roll.done" : "roll.subtitle"), 190, 170, 2.2f, TEXT, 0, 1190);
        // Reel panel nine-sliced around a dark inner recess.
        nine(context, REEL, 176, ry, 1228, 214, 8);
        context.method_25294(190, ry + 12, 1390, ry + 200, 0xFF2C2C2C);

        final int left = 190 + 4;
        final int right = 1390 - 4;
        // The clip rectangle is given in screen coordinates through screenX and screenY; finally
        // always undoes it.
        context.method_44379(screenX(left), screenY(ry + 12), screenX(right), screenY(ry + 186));
        try {
            final double focus = 790;
            final double spacing = 292;
            final long center = (long) Math.floor(position);
            // Only the seven cards around the current position are considered, and those fully
            // outside the strip are skipped.
            for (long i = center - 3; i <= center + 3; i++) {
                // The centre of card i sits at 790 + (i − position) × 292. At position 10.25, card
                // 10 has its left edge at round(790 − 73 − 138) = 579.
                final int x = (int) Math.round(focus + (i - position) * spacing - cardW / 2);
                if (x + cardW <= left || x >= right) continue;
                final ShinyRerollRoll.Card card = this.roll.card(i);
                // The winner highlight needs a landed reel, the awarded card object itself and a
                // position within 0.01 of that card.
                reelCard(context, card, x, ry + 18, landed && card == won && Math.abs(i - position) < 0.01);
            }

            // Fade the cards out towards both edges of the strip.
            context.method_51452();
            context.method_51448().method_22903();
            context.method_51448().method_46416(0, 0, 600);
            for (int i = 0; i < 12; i++) {
                // Twelve 8-pixel bands per side: alpha is 220 at the edge and drops by one twelfth
                // per band (band 6 has 110), covering 96 pixels.
                final int color = (int) (220 * (1 - i / 12.0)) << 24 | 0x2C2C2C;
                context.method_25294(left + i * 8, ry + 12, left + 8 + i * 8, ry + 186, color);
                context.method_25294(right - i * 8, ry + 12, right - 8 - i * 8, ry + 186, color);
            }
            context.method_51452();
            context.method_51448().method_22909();
        } finally {
            context.method_44380();
        }
        // Centre marker line with gold arrows above and below the strip.
        context.method_51448().method_22903();
        context.method_51448().method_46416(0, 0, 620);
        context.method_25294(789, ry + 16, 791, ry + 186, 0x35FFD43F);
        // Each arrow has 18 rows whose half-width shrinks from 18 to 1, so both triangles point at
        // the strip.
        for (int i = 0; i < 18; i++) {
            final int half = 18 - i;
            context.method_25294(790 - half, ry - 2 + i, 790 + half, ry - 1 + i, GOLD);
            context.method_25294(790 - half, ry + 208 - i, 790 + half, ry + 209 - i, GOLD);
        }
        if (landed && won != null && !won.fail()) {
            // Short particle burst after a win.
            final double age = this.roll.landedSeconds(now);
            // 24 particles at 15° steps on an ellipse flattened to 0.48. The radius grows from 80
            // by 260 per second, and they fade out over 0.9 s.
            if (age < 0.9) for (int i = 0; i < 24; i++) {
                final double angle = i * Math.PI / 12;
                final double radius = 80 + age * 260;
                final int x = (int) Math.round(790 + Math.cos(angle) * radius);
                final int y = (int) Math.round(ry + 99 + Math.sin(angle) * radius * 0.48);
                final int alpha = (int) (255 * (1 - age / 0.9));
                context.method_25294(x - 2, y - 2, x + 3, y + 3, alpha << 24 | 0xFFD43F);
            }
        }
        context.method_51448().method_22909();

        // Before landing, the text says "waiting" while the server has not answered and "rolling"
        // after; once landed, it names the outcome.
        final class_2561 result = !landed ? t(this.pending ? "roll.waiting" : "roll.rolling")
                : won.fail() ? t("roll.fail", this.rolled.size())
                : t(won.entry().rare() ? "roll.rare" : "roll.success", won.entry().name());
        text(context, result, 790, ry + 228, 2.6f,
                !landed ? 0xFFC5C5C5 : won.fail() ? WARNING : won.entry().rare() ? GOLD : GREEN,
                1, 1120);

        section(context, 184, 512, 1212, 198);
        text(context, t(landed ? "roll.sacrificed" : "roll.sacrificing"), 206, 528, 2.2f, TEXT, 0, 700);
        text(context, class_2561.method_43470(Integer.toString(this.rolled.size())), 1374, 526, 2.6f, GOLD, 2, 140);
        final int count = Math.max(1, this.rolled.size());
        final int step = 118;
        // Centres the sacrificed row: three cards give 3 × 118 − 6 = 348 pixels, starting at 790 −
        // 174 = 616.
        final int start = 790 - ((count * step - 6) / 2);
        for (int i = 0; i < this.rolled.size(); i++)
            slot(context, this.rolled.get(i), start + i * step, 562, 112, 132, false);

        // Dim the sacrificed Pokémon once the reel has landed.
        if (landed) {
            context.method_51452();
            context.method_51448().method_22903();
            context.method_51448().method_46416(0, 0, 2400);
            context.method_25294(192, 556, 1388, 702, 0x99404040);
            context.method_51452();
            context.method_51448().method_22909();
        }
        if (landed && !won.fail())
            text(context, t("roll.sent", won.entry().name()), 790, 724, 2.1f, SOFT, 1, 1170);
        else if (landed)
            text(context, t("roll.pity_kept", percent(this.state.pity())), 790, 724, 2.1f, SOFT, 1, 1170);
        // The continue button is drawn disabled until the reel lands and only then becomes
        // clickable.
        final Hit click = new Hit(580, 754, 420, 52, this::finishReveal);
        tex(context, !landed ? BLUE_OFF : click.contains(
                mx, my) ? BLUE_HOVER : BLUE, click.x(), click.y(), click.w(), click.h());
        text(context, t(landed ? "roll.continue" : "roll.rolling"), 790, 768, 3.0f,
                landed ? WHITE : FAINT, 1, 392, 220, landed);
        if (landed) this.hits.add(click);
    }

    private record Hit(int x, int y, int w, int h, Runnable action) {
        /**
         * Half-open rectangle: x = 200 with w = 140 contains 200 up to, but not including, 340.
         */
        boolean contains(double mx, double my) { return mx >= this.x && my >= this.y && mx < this.x + this.w && my < this.y + this.h; }
    }
}
