/*
 * Runs a client-side trade screen with three views: a server-paged pool shown in a five-column
 * grid with search and filter controls, a paged picker of the player's own candidates, and a reel
 * that spins until the server names the entry received. request and method_25432 send each action
 * as a WonderTradeActionPayload stamped with the current state token, and receive accepts only
 * replies whose replyTo equals that token. updateWindows maps the rows the server returns onto
 * absolute indices, and method_25393 sends the delayed refresh and browse requests once their
 * deadlines pass. Drawing uses a 1376-by-828 design space mapped to the window by scale, left and
 * top, and each frame rebuilds the hits list that click handling searches.
 */
package fr.ralrovio.mod.client.wondertrade;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.client.gui.MenuTextInputRenderer;
import fr.ralrovio.mod.client.gui.TrainerActionConfirmation;
import fr.ralrovio.mod.client.sacrifice.PokemonSelectionMenu;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.common.packet.client.WonderTradeActionPayload;
import fr.ralrovio.mod.common.packet.server.WonderTradeReelPayload;
import fr.ralrovio.mod.common.packet.server.WonderTradeStatePayload;
import fr.ralrovio.mod.common.wondertrade.WonderTradeBrowseOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7833;

public final class WonderTradeScreen extends class_437 {
    /**
     * Latest accepted server payload, replaced whole by receive; its token is sent with every
     * action so the server can match replies to it.
     */
    private WonderTradeStatePayload state;
    /**
     * Id sent with each action; request sends the all-zero UUID in its place when nothing is
     * selected.
     */
    private UUID selected;
    private WonderTradeStatePayload.Entry selectedEntry;
    private boolean picker;
    /**
     * True from sending "confirm" until an acknowledging reply arrives; while set, request sends
     * nothing and most input handlers return early.
     */
    private boolean pending;
    /**
     * Non-null from "confirm" until finishReveal; while set, the reveal view is drawn instead of
     * the grid or the picker.
     */
    private WonderTradeRoll roll;
    /**
     * Token that was current when "confirm" was sent; receive uses it to spot the acknowledgement
     * and receiveReel uses it to accept reel rosters.
     */
    private UUID submittedToken;
    /**
     * Reel card index seen on the previous tick; -1 means none yet, so the first tick after a
     * confirm plays no tick sound.
     */
    private long lastRollCard = -1;
    /**
     * System.nanoTime of the last reel tick sound, used to space tick sounds at least 45 ms apart.
     */
    private long lastTickSoundAt;
    private boolean landingSoundPlayed;
    private WonderTradeStatePayload.Entry hoveredPokemon;
    private boolean hoveredRenewalHelp;
    /**
     * Grid geometry in design units: five columns of 116-unit rows between x 220 and 1352, with
     * the scrollbar track at x 1380.
     */
    private static final int COLUMNS = 5, ROW_HEIGHT = 116, GRID_X = 220, GRID_RIGHT = 1352, SCROLL_X = 1380, SCROLL_WIDTH = 13;
    /**
     * Paging tuning: five rows fit on screen, up to 8 rows of margin are checked for missing
     * entries, and up to 12 loaded rows sit above the viewport.
     */
    private static final int VISIBLE_ROWS = 5, PREFETCH_ROWS = 8, BUFFER_LEADING_ROWS = 12, CARD_TOP_INSET = 14, CARD_BOTTOM_OVERLAP = 6;
    private static final int POOL_TOP = 250, POOL_HEIGHT = 470;
    private static final int TOOLBAR_Y = 208, CONTROL_HEIGHT = 36, DROPDOWN_Z = 1600;
    /**
     * Options of the level dropdown, where 0 shows the "all levels" label instead of a minimum.
     */
    private static final int[] MIN_LEVELS = {0, 25, 50, 75, 100};

    private enum Dropdown { NONE, LEVEL, CATEGORY, SORT }
    private Dropdown dropdown = Dropdown.NONE;
    /**
     * Current pool filters; their revision goes up on each change and the pool is ready only once
     * the server echoes the same revision.
     */
    private WonderTradeBrowseOptions poolOptions = WonderTradeBrowseOptions.DEFAULT;
    private String poolSearch = "";
    private boolean poolSearchFocused, poolSearchSelectAll;
    /**
     * Wall-clock time at which a typed pool search is sent; 0 means none is waiting.
     */
    private long poolSearchDeadline;
    /**
     * Pool scroll offset in design units, kept between 0 and maxScroll.
     */
    private double poolScroll;
    private boolean draggingScrollbar;
    private double dragOffset;
    /**
     * Time at which method_25393 may ask for a new pool or candidate window; 0 means no request is
     * waiting.
     */
    private long scrollDeadline;
    /**
     * Last pool buffer row sent to the server; comparing it with bufferRow stops the same window
     * from being requested again while the reply is on its way.
     */
    private int requestedPoolRow;
    private int requestedCandidateRow;
    /**
     * Loaded pool entries keyed by absolute index (row times COLUMNS plus column); missing keys
     * are drawn as empty card frames.
     */
    private final Map<Integer, WonderTradeStatePayload.Entry> poolWindow = new HashMap<>();
    /**
     * Loaded candidate entries keyed by absolute index in the picker's four-column layout.
     */
    private final Map<Integer, WonderTradeStatePayload.Entry> candidateWindow = new HashMap<>();
    private String search = "";
    private List<UUID> candidateSpecies = List.of();
    private String candidateSource = "party";
    private int candidateFirstIndex;
    /**
     * Number of candidates the picker reported as visible at its last browse call; 20 before the
     * first call.
     */
    private int candidateVisibleCount = 20;
    private float pickerDelta;
    private long searchDeadline;
    /**
     * When state arrived; cooldown counts down from this moment instead of from the server's
     * clock.
     */
    private long receivedAt;
    /**
     * Factor from design units to window pixels, set in method_25426; left and top hold the design
     * origin in window pixels.
     */
    private double scale;
    private int left;
    private int top;
    private record ModelKey(UUID id, int size) {}
    private record ModelPreview(class_1799 stack, ModelWidget widget) {}
    /**
     * Access-ordered cache of model widgets that drops the least recently used entry past 256. The
     * key includes the pixel size because the same entry is drawn at grid size and at reel size.
     */
    private final Map<ModelKey, ModelPreview> models = new LinkedHashMap<>(256, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<ModelKey, ModelPreview> eldest) { return size() > 256; }
    };
    private final TrainerActionConfirmation confirmation = new TrainerActionConfirmation();
    /**
     * Picker wired to this screen: choosing an entry opens the confirmation, closing returns to
     * the grid, the refresh callback clears the search delay and sends "browse", and the
     * PagedSource below serves the candidate window.
     */
    private final fr.ralrovio.mod.client.sacrifice.PokemonSelectionMenu pokemonPicker = new fr.ralrovio.mod.client.sacrifice.PokemonSelectionMenu(List::of, this::choosePokemon, this::closePicker, () -> { searchDeadline = 0; request("browse"); }, new fr.ralrovio.mod.client.sacrifice.PokemonSelectionMenu.PagedSource() {
        @Override
        public void browse(String source, String query, int firstVisibleIndex, int visibleCount) { browseCandidates(source, query, firstVisibleIndex, visibleCount); }
        @Override
        public int count() { return candidateViewReady() ? state.candidateCount() : 0; }
        @Override
        public fr.ralrovio.mod.client.sacrifice.PokemonSelectionMenu.Entry entry(int index) {
            var entry = candidateWindow.get(index);
            // Converts a loaded candidate; it can be chosen only while a trade is available and
            // its copies are below state.maxCopies.
            return entry == null ? null : new fr.ralrovio.mod.client.sacrifice.PokemonSelectionMenu.Entry(entry.id(), pokemonName(entry), entry.level(), entry.source(), entry.species(), (ctx, x, y, size) -> renderModel(ctx, entry, x, y, size, pickerDelta), tradeAvailable() && entry.copies() < state.maxCopies());
        }
        @Override
        public class_2561 emptyText() { return t(candidateViewReady() ? "no_candidates" : "pending"); }
        @Override
        public void hovered(fr.ralrovio.mod.client.sacrifice.PokemonSelectionMenu.Entry entry) { hoveredPokemon = candidateWindow.values().stream().filter(p -> p.id().equals(entry.id())).findFirst().orElse(null); }
    });
    /**
     * Starts the scroll at the server's pool row and records both rows as already requested, so
     * updateWindows does not ask again for the window that just arrived.
     */
    public WonderTradeScreen(WonderTradeStatePayload state) {
        super(t("title"));
        this.state = state;
        this.receivedAt = System.currentTimeMillis();
        poolScroll = rowOffset(state.poolRow());
        requestedPoolRow = state.poolRow();
        requestedCandidateRow = state.candidateRow();
        updateWindows();
    }
    /**
     * Passes the string "wondertrade" to method_45730 of the client's network handler, and does
     * nothing when there is no handler.
     */
    public static void requestOpen() { var client = class_310.method_1551(); if (client.method_1562() != null) client.method_1562().method_45730("wondertrade"); }
    public void receive(WonderTradeStatePayload update) {
        // Replies to any token other than the current one are stale and are ignored.
        if (!this.state.token().equals(update.replyTo())) return;
        // A reply counts as the answer to a confirm when it answers the submitted token and either
        // carries a new token or a message. A plain refresh that keeps the token with an empty
        // message is not an acknowledgement.
        boolean acknowledgement = this.submittedToken != null && this.submittedToken.equals(update.replyTo()) && (!this.submittedToken.equals(update.token()) || !update.message().isEmpty());
        this.state = update;
        this.receivedAt = System.currentTimeMillis();
        // The server's selection is adopted only when no confirmation, send or reel is in
        // progress, so it cannot replace the entry the player is confirming.
        if (!this.confirmation.isOpen() && !this.pending && this.roll == null) { this.selectedEntry = update.selected(); this.selected = this.selectedEntry == null ? null : this.selectedEntry.id(); }
        updateWindows();
        if (acknowledgement) {
            this.pending = false; this.confirmation.close();
            // Any message other than "success" or "recovered", or a reply with no received entry,
            // cancels the reel and reopens the picker; otherwise the reel is told which entry to
            // land on.
            if (!update.message().equals("success") && !update.message().equals("recovered") || update.received() == null) {
                this.roll = null; this.submittedToken = null; this.picker = true; pokemonPicker.receive();
            } else { this.selected = null; this.selectedEntry = null; this.picker = false; if (this.roll != null) this.roll.award(update.received()); }
        }
        // Drops cached models whose ids no longer appear in the pool, the candidates, the
        // selection or the received entry.
        Set<UUID> visible = new HashSet<>();
        this.state.pool().forEach(e -> visible.add(e.id())); this.state.candidates().forEach(e -> visible.add(e.id())); if (this.selectedEntry != null) visible.add(this.selectedEntry.id()); if (this.state.received() != null) visible.add(this.state.received().id());
        this.models.keySet().removeIf(key -> !visible.contains(key.id()));
    }
    public void receiveReel(WonderTradeReelPayload update) {
        // Rosters are used only while a reel is running for the same submitted token; others are
        // dropped.
        if (this.roll != null && update.replyTo().equals(this.submittedToken)) this.roll.roster(update.pool());
    }
    @Override protected void method_25426() {
        // Scale is half the layout helper's GUI scale for a 440 reference size.
        this.scale = TrainerMenuLayout.guiScale(this.field_22789, this.field_22790, 440, this.field_22787.method_22683().method_4495()) / 2.0;
        // The background is drawn at design (104, 44), so subtracting 104*scale and 44*scale
        // centres the 1376-by-828 panel. For example, left plus 104*scale equals (width minus
        // 1376*scale) / 2.
        this.left = (int) Math.round((this.field_22789 - 1376.0 * this.scale) / 2.0 - 104.0 * this.scale);
        this.top = (int) Math.round((this.field_22790 - 828.0 * this.scale) / 2.0 - 44.0 * this.scale);
        // Cached model widgets hold window positions and sizes from the old scale, so they are
        // cleared here.
        models.clear(); TrainerGuiSounds.playOpening("default", this);
    }
    /**
     * Turns window coordinates into design coordinates; the division truncates.
     */
    private int mx(double x) { return (int) ((x - left) / scale); }
    private int my(double y) { return (int) ((y - top) / scale); }
    private WonderTradeStatePayload.Entry candidate() { return selectedEntry; }
    /**
     * Example: cooldownMillis 5000 with 1200 ms passed since receipt gives 3800; it never goes
     * below 0.
     */
    private long cooldown() { return Math.max(0, state.cooldownMillis() - (System.currentTimeMillis() - receivedAt)); }
    private static String cooldownTime(long remainingMillis) {
        // Rounds up to whole seconds: 61001 ms becomes 62 s and shows "01:02", while 3600000 ms
        // shows "01:00:00".
        long seconds = (remainingMillis + 999) / 1000;
        return seconds >= 3600 ? String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60) : String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }
    /**
     * A trade needs no send in progress, no reel, a finished local cooldown and no blocking server
     * message. A "cooldown" message with cooldownMillis 0 also blocks, since the server still
     * reports a cooldown that the local timer shows as over.
     */
    private boolean tradeAvailable() { return !this.pending && this.roll == null && this.cooldown() == 0 && (!this.state.message().equals("cooldown") || this.state.cooldownMillis() != 0) && !Set.of("disabled", "config_mismatch", "unavailable", "storage_error", "changed", "unsupported_storage", "storage_bridge_error", "exchange_integrity_error").contains(this.state.message()); }
    /**
     * The remaining cooldown is checked first, then the send or reel state, then the server
     * message; the default case shows unavailable when the reserve total is 0.
     */
    private class_2561 tradeButtonLabel(long remaining) {
        if (remaining > 0) return t("button_cooldown", cooldownTime(remaining));
        if (this.pending || this.roll != null) return t("pending");
        return switch (this.state.message()) {
            case "cooldown" -> this.state.cooldownMillis() == 0 ? t("pending") : t("open_trade");
            case "config_mismatch" -> t("button_config_mismatch");
            case "storage_error", "storage_bridge_error", "exchange_integrity_error" -> t("button_recovering");
            case "disabled", "unavailable", "changed", "unsupported_storage" -> t("button_unavailable");
            default -> t(this.state.total() == 0 ? "button_unavailable" : "open_trade");
        };
    }
    private void request(String action) {
        // Nothing is sent during a send, a reel, or without a connection, so input at those times
        // has no effect on the server.
        if (this.pending || this.roll != null || this.field_22787.method_1562() == null) return;
        // Buffer rows are recomputed on every send so the server returns the window around the
        // current scroll and picker position.
        requestedPoolRow = bufferRow(); requestedCandidateRow = candidateBufferRow();
        ClientPlayNetworking.send(new WonderTradeActionPayload(state.token(), action, selected == null ? new UUID(0, 0) : selected, requestedPoolRow, requestedCandidateRow, search, candidateSource, poolOptions, candidateSpecies));
        if (action.equals("confirm")) {
            // Confirming moves to the reveal view at once: the reel is built from the chosen
            // candidate and the current pool, the picker closes, all delays are cleared, and the
            // reel sound state is reset.
            this.pending = true; this.submittedToken = state.token(); this.roll = new WonderTradeRoll(candidate(), state.pool()); this.picker = false; pokemonPicker.close(); this.draggingScrollbar = false; searchDeadline = 0; scrollDeadline = 0; lastRollCard = -1; lastTickSoundAt = 0; landingSoundPlayed = false; this.confirmation.close();
        }
    }
    @Override public boolean method_25421() { return false; }
    @Override public void method_25420(class_332 context, int mx, int my, float delta) {}
    /**
     * Sends "close" with the all-zero id, the pool row under the current scroll and an empty
     * search, then plays the closing sound before handing on to the superclass.
     */
    @Override public void method_25432() { if (this.field_22787 != null && this.field_22787.method_1562() != null) ClientPlayNetworking.send(new WonderTradeActionPayload(state.token(), "close", new UUID(0, 0), row(poolScroll), candidateBufferRow(), "", candidateSource, poolOptions)); TrainerGuiSounds.playClosing("default", this); super.method_25432(); }
    @Override public void method_25419() {
        // Dismissal goes through layers in order: the reel can only be dismissed after it lands, a
        // pending send cannot be dismissed, then the confirmation, then the picker's dropdown or
        // the picker itself, and only then the screen.
        if (this.roll != null) { if (this.roll.landed()) this.finishReveal(); return; }
        if (this.pending) return;
        if (this.confirmation.isOpen()) { this.confirmation.close(); return; }
        if (this.picker) { if (!pokemonPicker.closeDropdown()) closePicker(); return; }
        super.method_25419();
    }
    @Override public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // hits is rebuilt while drawing, so clicks use the buttons of the last frame drawn.
        int mx = mx(mouseX), my = my(mouseY); hits.clear(); hoveredPokemon = null; hoveredRenewalHelp = false;
        RalrovioMenuBackground.drawScreenDim(ctx, this.field_22789, this.field_22790);
        // From here every drawing call works in design units, until the matching pop near the end.
        ctx.method_51448().method_22903(); ctx.method_51448().method_46416(left, top, 0); ctx.method_51448().method_22905((float) scale, (float) scale, 1);
        // Draws the 1376-by-828 region at (104, 44) of a 1480-by-872 texture.
        var background = WonderTradeTextures.ALL.get(picker ? "picker_background" : "commun/background_menu.png"); RenderSystem.enableBlend(); ctx.method_25293(background.id(), 104, 44, 1376, 828, 104, 44, 1376, 828, 1480, 872);
        if (picker) picker(ctx, mx, my, delta); else if (roll != null) reveal(ctx, mx, my, delta); else reserve(ctx, mx, my, delta);
        if (!picker && roll == null) globalObjective(ctx, mx, my);
        // The confirmation is drawn at double size in half-size coordinates; clearing hits first
        // leaves nothing under it clickable.
        if (this.confirmation.isOpen()) { hits.clear(); ctx.method_51448().method_22903(); ctx.method_51448().method_22905(2, 2, 1); this.confirmation.render(ctx, this.field_22793, mx / 2, my / 2, 52, 22, 740, 436); ctx.method_51448().method_22909(); }
        ctx.method_51448().method_22909();
        // Tooltips are drawn after the design transform is popped, so they use raw window
        // coordinates and are not scaled.
        if (!this.confirmation.isOpen()) {
            if (hoveredRenewalHelp) loreTooltip(ctx, List.of(t("renewal").method_27661().method_27692(class_124.field_1065), t("renewal_help", state.serverGoal()).method_27661().method_27692(class_124.field_1080)), mouseX, mouseY);
            else if (hoveredPokemon != null && !pending && roll == null && dropdown == Dropdown.NONE) loreTooltip(ctx, WonderTradePokemonTooltip.lines(hoveredPokemon, pokemonName(hoveredPokemon)), mouseX, mouseY);
        }
    }
    private void loreTooltip(class_332 ctx, List<class_2561> lines, int mouseX, int mouseY) {
        // Each line is wrapped to the window width minus 24, kept between 40 and 300, and drawn at
        // z 2000 above the cards.
        var wrapped = lines.stream().flatMap(line -> this.field_22793.method_1728(line, Math.max(40, Math.min(300, this.field_22789 - 24))).stream()).toList(); ctx.method_51452(); ctx.method_51448().method_22903(); ctx.method_51448().method_46416(0, 0, 2000); ctx.method_51447(this.field_22793, wrapped, mouseX, mouseY); ctx.method_51452(); ctx.method_51448().method_22909();
    }
    private void reserve(class_332 ctx, int mx, int my, float delta) {
        text(ctx, t("reserve_title"), 194, 92, 2.5F, 0xffffff, false, 650);
        reserveControls(ctx, mx, my);
        framedTexture(ctx, "reserve/panel_grid.png", 176, 254, 1228, 474);
        // With no rows shown, the text tells apart a reply still being awaited, an empty reserve
        // and filters that match nothing.
        renderGrid(ctx, mx, my, delta); if (count() == 0) text(ctx, !poolViewReady() ? t("pending") : t(state.total() == 0 ? "empty" : "browse.empty"), 790, 462, 3.0F, 0xffffff, true, 1050); scrollbar(ctx);
        // The trade button is enabled only when the cooldown is over, a trade is available and the
        // reserve total is above 0.
        var remaining = cooldown(); var tradeLabel = tradeButtonLabel(remaining); button(ctx, "primary", tradeLabel, 984, 754, 420, 52, mx, my, remaining == 0 && tradeAvailable() && state.total() > 0, this::openPicker); dailyQuestPanel(ctx); reserveDropdown(ctx, mx, my);
    }
    /**
     * True only when the last reply was built for the current filter revision.
     */
    private boolean poolViewReady() { return state.poolRevision() == poolOptions.revision(); }
    private void changePoolOptions(int minimumLevel, boolean shiny, WonderTradeBrowseOptions.Category category, WonderTradeBrowseOptions.Sort sort, boolean immediate) {
        // The species list is rebuilt only when the normalized query changes; other filter changes
        // reuse it.
        var query = WonderTradeBrowseOptions.normalize(poolSearch);
        var species = query.equals(poolOptions.query()) ?
                poolOptions.species() : localizedSpecies(query);
        // A new revision makes the current pool data stale, so the scroll, the loaded window and
        // any open dropdown are reset.
        poolOptions = new WonderTradeBrowseOptions(poolOptions.revision() + 1, query, species, minimumLevel,
                shiny, category, sort); poolScroll = 0; poolWindow.clear(); draggingScrollbar = false; dropdown = Dropdown.NONE;
        // Toggles and dropdown choices send at once; typing waits 350 ms so fast typing sends one
        // request.
        if (immediate) { poolSearchDeadline = 0; request("refresh"); } else poolSearchDeadline = System.currentTimeMillis() + 350;
    }
    private void poolSearchChanged() {
        changePoolOptions(poolOptions.minimumLevel(), poolOptions.shinyOnly(), poolOptions.category(), poolOptions.sort(), false);
    }
    private class_2561 levelFilterLabel(int minimum) {
        return minimum == 0 ? t("browse.level.all") : t("browse.level.min", minimum);
    }
    private class_2561 categoryLabel(WonderTradeBrowseOptions.Category category) {
        return t("browse.category." + category.name().toLowerCase(Locale.ROOT));
    }
    private class_2561 sortLabel(WonderTradeBrowseOptions.Sort sort) {
        return t("browse.sort." + sort.name().toLowerCase(Locale.ROOT));
    }
    private void reserveControls(class_332 ctx, int mx, int my) {
        MenuTextInputRenderer.draw(ctx, 176, 208, 374, 36, poolSearchFocused);
        String shown = poolSearch;
        while (this.field_22793.method_1727(shown) * 1.9F > 294 && !shown.isEmpty()) shown = shown.substring(shown.offsetByCodePoints(0, 1));
        // The select-all highlight covers only the visible part of the query.
        if (poolSearchFocused && poolSearchSelectAll) ctx.method_25294(186, 215, 186 + Math.round(this.field_22793.method_1727(shown) * 1.9F), 237, 0x884a719c);
        // The caret blinks every 500 ms.
        boolean caret = poolSearchFocused && System.currentTimeMillis() / 500 % 2 == 0;
        text(ctx, shown.isEmpty() && !poolSearchFocused ? t("browse.search") : class_2561.method_43470(shown + (caret ? "_" : "")), 186, 217, 1.9F, poolSearch.isEmpty() && !poolSearchFocused ? 0xbbbbbb : 0xffffff, false, 298);
        hits.add(new Hit(176, 208, 374, 36, () -> { poolSearchFocused = true; dropdown = Dropdown.NONE; }));
        // The clear button, which is added after the field's own hit, empties the query and keeps
        // the field focused.
        if (!poolSearch.isEmpty()) { texture(ctx, "search_clear", 520, 212, 28, 28); hits.add(new Hit(516, 208, 34, 36, () -> { poolSearch = ""; poolSearchFocused = true; poolSearchChanged(); })); }
        browseControl(ctx, levelFilterLabel(poolOptions.minimumLevel()), 562, 174, mx, my, dropdown == Dropdown.LEVEL, true, () -> dropdown = dropdown == Dropdown.LEVEL ? Dropdown.NONE : Dropdown.LEVEL);
        browseControl(ctx, t(poolOptions.shinyOnly() ? "browse.shiny.only" : "browse.shiny.all"), 748, 144, mx, my, poolOptions.shinyOnly(), false, () -> changePoolOptions(poolOptions.minimumLevel(), !poolOptions.shinyOnly(), poolOptions.category(), poolOptions.sort(), true));
        browseControl(ctx, categoryLabel(poolOptions.category()), 904, 244, mx, my, dropdown == Dropdown.CATEGORY, true, () -> dropdown = dropdown == Dropdown.CATEGORY ? Dropdown.NONE : Dropdown.CATEGORY);
        browseControl(ctx, sortLabel(poolOptions.sort()), 1160, 224, mx, my, dropdown == Dropdown.SORT, true, () -> dropdown = dropdown == Dropdown.SORT ? Dropdown.NONE : Dropdown.SORT);
    }
    private void browseControl(class_332 ctx, class_2561 label, int x, int width, int mx, int my, boolean active, boolean expandable, Runnable action) {
        var hit = new Hit(x, TOOLBAR_Y, width, CONTROL_HEIGHT, action); browseButtonTexture(ctx, x, TOOLBAR_Y, width, active || hit.contains(mx, my));
        // For expandable controls the label is centred in the area left of the arrow and gets 50
        // units less width.
        text(ctx, label, x + (width - (expandable ? 26 : 0)) / 2, 217, 1.95F, 0xffffff, true, width - (expandable ? 50 : 20));
        // The arrow is rotated -90 degrees while its dropdown is open and 90 degrees while closed.
        if (expandable) { ctx.method_51448().method_22903(); ctx.method_51448().method_46416(x + width - 24, 226, 0); ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(active ? -90 : 90)); texture(ctx, "dropdown_arrow", -6, -9, 12, 18); ctx.method_51448().method_22909(); }
        hits.add(hit);
    }
    private void browseButtonTexture(class_332 ctx, int x, int y, int width, boolean highlighted) {
        // Three-slice button: the end caps keep the shape as the height changes. Example: a
        // texture 36 high gives cap 18 and cap2 22, matching the 18- and 22-pixel source ends at
        // 1:1.
        var texture = WonderTradeTextures.ALL.get(highlighted ? "browse_hover" : "browse_button"); int cap = Math.round(648F / texture.height()), cap2 = Math.round(792F / texture.height());
        RenderSystem.enableBlend(); ctx.method_25293(texture.id(), x, y, cap, CONTROL_HEIGHT, 0, 0, 18, texture.height(), texture.width(), texture.height());
        ctx.method_25293(texture.id(), x + cap, y, width - cap - cap2, CONTROL_HEIGHT, 18, 0, texture.width() - 40, texture.height(), texture.width(), texture.height());
        ctx.method_25293(texture.id(), x + width - cap2, y, cap2, CONTROL_HEIGHT, texture.width() - 22, 0, 22, texture.height(), texture.width(), texture.height());
    }
    /**
     * Dropdown positions and widths match the opener controls drawn in reserveControls; SORT is
     * the fallback case.
     */
    private int dropdownX() { return dropdown == Dropdown.LEVEL ? 562 : dropdown == Dropdown.CATEGORY ? 904 : 1160; }
    private int dropdownWidth() { return dropdown == Dropdown.LEVEL ? 174 : dropdown == Dropdown.CATEGORY ? 244 : 224; }
    private int dropdownOptionX() { return dropdownX() + 8; }
    private int dropdownOptionWidth() { return dropdownWidth() - 16; }
    private int dropdownSize() { return dropdown == Dropdown.LEVEL ? MIN_LEVELS.length : dropdown == Dropdown.CATEGORY ? WonderTradeBrowseOptions.Category.values().length : WonderTradeBrowseOptions.Sort.values().length; }
    private void reserveDropdown(class_332 ctx, int mx, int my) {
        if (dropdown == Dropdown.NONE) return;
        // Drawn at z 1600 so the options cover the grid and the cards below the toolbar.
        ctx.method_51452(); ctx.method_51448().method_22903(); ctx.method_51448().method_46416(0, 0, DROPDOWN_Z);
        int x = dropdownOptionX(), width = dropdownOptionWidth();
        for (int index = 0; index < dropdownSize(); index++) {
            // Options are stacked one control height apart, starting just below the toolbar.
            int option = index, y = TOOLBAR_Y + CONTROL_HEIGHT + index * CONTROL_HEIGHT;
            class_2561 label = dropdown == Dropdown.LEVEL ? levelFilterLabel(MIN_LEVELS[index]) : dropdown == Dropdown.CATEGORY ? categoryLabel(WonderTradeBrowseOptions.Category.values()[index]) : sortLabel(WonderTradeBrowseOptions.Sort.values()[index]);
            // Each option replaces only the setting of the open dropdown and keeps the others, and
            // is applied at once.
            var hit = new Hit(x, y, width, CONTROL_HEIGHT, () -> changePoolOptions(dropdown == Dropdown.LEVEL ? MIN_LEVELS[option] : poolOptions.minimumLevel(), poolOptions.shinyOnly(), dropdown == Dropdown.CATEGORY ? WonderTradeBrowseOptions.Category.values()[option] : poolOptions.category(), dropdown == Dropdown.SORT ? WonderTradeBrowseOptions.Sort.values()[option] : poolOptions.sort(), true));
            // The current choice is drawn in yellow.
            boolean selected = dropdown == Dropdown.LEVEL ? MIN_LEVELS[index] == poolOptions.minimumLevel() : dropdown == Dropdown.CATEGORY ? WonderTradeBrowseOptions.Category.values()[index] == poolOptions.category() : WonderTradeBrowseOptions.Sort.values()[index] == poolOptions.sort();
            browseButtonTexture(ctx, x, y, width, hit.contains(mx, my));
            text(ctx, label, x + width / 2, y + 9, 1.95F, selected ? 0xffd43f : 0xffffff, true, width - 20);
            hits.add(hit);
        }
        ctx.method_51452(); ctx.method_51448().method_22909();
    }
    private void globalObjective(class_332 ctx, int mx, int my) {
        // The goal is raised to at least 1 to avoid dividing by zero, and the progress is clamped
        // to it. The panel sits higher when the reel or the picker is shown.
        int goal = Math.max(1, state.serverGoal()), value = Math.clamp(state.serverProgress(), 0, goal); boolean reserveView = roll == null && !picker; int panelY = reserveView ? 116 : 84; framedTexture(ctx, "network_panel", 176, panelY, 1228, 82);
        int barX = 196, barY = panelY + 9, barWidth = 972, barHeight = 82 - 9 * 2;
        texture(ctx, "network_bar", barX, barY, barWidth, barHeight);
        // Example: goal 200 and progress 50 fill 972*50/200 = 243 units.
        int progressWidth = (int) Math.round((double) barWidth * value / goal);
        if (progressWidth > 0) {
            // The fill uses a 2-unit start piece, a middle piece and a 2-unit end piece, and
            // narrower fills skip the pieces they have no room for.
            texture(ctx, "network_start", barX, barY, Math.min(2, progressWidth), barHeight);
            if (progressWidth > 4) texture(ctx, "network_middle", barX + 2, barY, progressWidth - 4, barHeight);
            if (progressWidth > 2) texture(ctx, "network_end", barX + progressWidth - 2, barY, 2, barHeight);
        }
        text(ctx, t("renewal"), barX + barWidth / 2, barY + (barHeight - Math.round(this.field_22793.field_2000 * 2.3f)) / 2, 2.3F, 0xffffff, true, barWidth - 32);
        text(ctx, class_2561.method_43470(value + " / " + goal), 1256, barY + (barHeight - Math.round(this.field_22793.field_2000 * 2.5f)) / 2, 2.5F, 0xffffff, true, 144);
        int helpX = 1348, helpSize = 32, helpY = barY + (barHeight - helpSize) / 2;
        // This hit is used only for the hover test and is never added to hits, so clicking it does
        // nothing.
        var help = new Hit(helpX - 4, helpY - 4, helpSize + 8, helpSize + 8, () -> {});
        hoveredRenewalHelp = help.contains(mx, my); renewalInfoIcon(ctx, helpX, helpY, helpSize);
    }
    private void renewalInfoIcon(class_332 ctx, int x, int y, int size) {
        int radius = size / 2, innerRadius = radius - 2, outline = hoveredRenewalHelp ? 0xffefcf5e : 0xff858585, background = hoveredRenewalHelp ? 0xff454545 : 0xff303030;
        for (int row = 0; row < size; row += 2) {
            // The disc is drawn in rows 2 units tall, with even half-widths. Example with size 32:
            // row 0 has offset -15, sqrt(256-225) is about 5.57, and it rounds to a half-width of
            // 6.
            int offset = row + 1 - radius, halfWidth = (int) Math.round(Math.sqrt(radius * radius - offset * offset) / 2.0) * 2;
            ctx.method_25294(x + radius - halfWidth, y + row, x + radius + halfWidth, y + row + 2, outline);
            // The inner fill is drawn only on rows inside the inner radius, which leaves a 2-unit
            // outline.
            if (Math.abs(offset) < innerRadius) {
                int innerWidth = (int) Math.round(Math.sqrt(innerRadius * innerRadius - offset * offset) / 2.0) * 2;
                ctx.method_25294(x + radius - innerWidth, y + row, x + radius + innerWidth, y + row + 2, background);
            }
        }
        text(ctx, class_2561.method_43470("i").method_27692(class_124.field_1067), x + radius, y + (size - Math.round(this.field_22793.field_2000 * 2f)) / 2, 2F, hoveredRenewalHelp ? 0xefcf5e : 0xeaeaea, true, size - 12);
    }
    private void dailyQuestPanel(class_332 ctx) {
        // The value is taken modulo the goal so the bar restarts each cycle. A daily goal of zero
        // gives a value of zero.
        int x = 176, y = 730; int value = state.dailyGoal() == 0 ? 0 : state.dailyProgress() % state.dailyGoal(), goal = state.dailyGoal(); texture(ctx, "daily_row", x, y, 788, 96);
        var rewardText = state.dailyRewardText(); text(ctx, rewardText.title(), x + 28, y + 14, 2.7F, 0xffffff, false, 728);
        // The progress text is measured at scale 2, and the description starts 12 units after it.
        var progress = rewardText.progress(); int progressWidth = Math.round(this.field_22793.method_27525(progress) * 2F);
        text(ctx, progress, x + 18, y + 61, 2F, 0xc5f665, false, progressWidth);
        int descriptionX = x + 18 + progressWidth + 12; text(ctx, rewardText.description(), descriptionX, y + 61, 2F, 0xb8b8b8, false, x + 756 - descriptionX); fill(ctx, "commun/progression/quest_fill.png", x + 18, y + 91, 752, 4, value, goal);
    }
    /**
     * Does nothing until the reel has landed; then it clears the reel and selection and asks for
     * fresh state.
     */
    private void finishReveal() { if (roll != null && roll.landed()) { roll = null; submittedToken = null; selected = null; selectedEntry = null; request("refresh"); } }
    private void reveal(class_332 ctx, int mx, int my, float delta) {
        // The reel position is a fractional card index that the roll computes from the current
        // time.
        long now = System.nanoTime(); double position = roll.position(now); boolean landed = roll.landed();
        texture(ctx, "reserve/panel_grid.png", 176, 294, 1228, 214);
        // The clip rectangle takes window pixels, so the design edges are converted with screenX
        // and screenY.
        ctx.method_25294(190, 306, 1390, 494, 0xff2c2c2c); ctx.method_44379(screenX(194), screenY(306), screenX(1386), screenY(306 + 174));
        try {
            long center = (long) Math.floor(position);
            for (long i = center - 3; i <= center + 3; i++) {
                // Cards are 292 units apart and centred at 790. Example: position 10.25 puts card
                // 10 at 790 - 0.25*292 - 138 = 579, where 138 is half the 276-unit card.
                int x = (int) Math.round(790 + (i - position) * 292 - 138);
                if (x + 276 > 194 && x < 1386) reelCard(ctx, roll.entry(i), x, 312, delta);
            }
            ctx.method_51448().method_22903(); ctx.method_51448().method_46416(0, 0, 600);
            // Twelve 8-unit strips on each side, with alpha falling from 220, fade the reel into
            // the background.
            for (int i = 0; i < 12; i++) {
                int alpha = (int) (220 * (1 - i / 12.0)), color = alpha << 24 | 0x2c2c2c;
                ctx.method_25294(194 + i * 8, 306, 202 + i * 8, 306 + 174, color); ctx.method_25294(1378 - i * 8, 306, 1386 - i * 8, 306 + 174, color);
            }
            ctx.method_51448().method_22909();
        } finally { ctx.method_44380(); }
        // A faint centre line plus yellow triangles above and below mark the winning slot, drawn
        // at z 620 above the cards.
        ctx.method_51448().method_22903(); ctx.method_51448().method_46416(0, 0, 620); ctx.method_25294(789, 310, 791, 480, 0x35ffd43f);
        for (int i = 0; i < 18; i++) { int half = 18 - i; ctx.method_25294(790 - half, 292 + i, 790 + half, 292 + i + 1, 0xffffd43f); ctx.method_25294(790 - half, 292 + 210 - i, 790 + half, 292 + 211 - i, 0xffffd43f); }
        if (landed) {
            double age = roll.landedSeconds(now);
            // For 0.9 s after landing, 24 dots spread along a flattened ellipse and fade out.
            if (age < 0.9) for (int i = 0; i < 24; i++) {
                double angle = i * Math.PI / 12, radius = 80 + age * 260; int x = (int) Math.round(790 + Math.cos(angle) * radius), y = (int) Math.round(393 + Math.sin(angle) * radius * .48); int alpha = (int) (255 * (1 - age / 0.9)); ctx.method_25294(x - 2, y - 2, x + 3, y + 3, alpha << 24 | 0xffd43f);
            }
        }
        ctx.method_51448().method_22909();
        text(ctx, landed ? t("opening.winner", pokemonName(roll.awarded())) : t(pending ? "opening.waiting" : "opening.rolling"), 790, 513, 2.5F, landed ? 0xb3f1a3 : 0xc5c5c5, true, 1120);
        // The continue button is enabled only after landing, and it runs the same finishReveal as
        // the keys and dismissal.
        button(ctx, "primary", t(landed ? "opening.continue" : "opening.rolling"), 580, 754, 420, 52, mx, my, landed, this::finishReveal);
    }
    private void reelCard(class_332 ctx, WonderTradeStatePayload.Entry entry, int x, int y, float delta) { card(ctx, entry, x, y, true, delta); }
    private void picker(class_332 ctx, int mx, int my, float delta) {
        pickerDelta = delta; ctx.method_25294(176, 156, 1404, 824, 0xff3b3b3b); var remaining = cooldown();
        // The summary shows the cooldown while one is running, and otherwise a 0-or-1 of 1
        // selection count.
        var summary = remaining > 0 ? t("cooldown").method_27661().method_27693(" " + cooldownTime(remaining)) : class_2561.method_43469("sacrifice.ralrovio.picker_count", selectedEntry == null ? 0 : 1, 1);
        pokemonPicker.render(ctx, this.field_22793, mx, my, t("picker"), summary, t("picker_select"), pending, this::screenX, this::screenY);
    }
    private void openPicker() {
        // Same conditions as the trade button, so only an enabled button opens the picker.
        if (!tradeAvailable() || state.total() <= 0) return;
        picker = true; poolSearchFocused = false; dropdown = Dropdown.NONE; draggingScrollbar = false;
        candidateFirstIndex = 0; selected = null; selectedEntry = null; pokemonPicker.open(); hits.clear();
        // The picker starts at index 0 with an empty query, and the browse request is sent at once
        // instead of after the search delay.
        browseCandidates(candidateSource, "", 0, 20); searchDeadline = 0; scrollDeadline = 0; request("browse");
    }
    /**
     * Leaving the picker also drops the selection, so the grid does not keep an unconfirmed
     * choice.
     */
    private void closePicker() { picker = false; pokemonPicker.close(); draggingScrollbar = false; searchDeadline = 0; hits.clear(); selected = null; selectedEntry = null; TrainerGuiSounds.play("default"); }
    private void choosePokemon(UUID id) {
        var entry = candidateWindow.values().stream().filter(p -> p.id().equals(id)).findFirst().orElse(null);
        // Availability and the copy limit are checked again at click time, since the state may
        // have changed since the frame was drawn.
        if (!tradeAvailable() || entry == null || entry.copies() >= state.maxCopies()) return;
        selected = id; selectedEntry = entry; TrainerGuiSounds.play("default");
        // Accepting the confirmation sends "confirm", which starts the reel.
        confirmation.open(t("confirm"), pokemonName(entry), t("level", entry.level()), t("confirm_question"), () -> request("confirm"));
    }
    /**
     * True when the last reply answers the current query and source, which makes its candidate
     * rows usable.
     */
    private boolean candidateViewReady() { return state.query().equals(normalizedSearch()) && state.candidateSource().equals(candidateSource); }
    private void browseCandidates(String source, String query, int firstIndex, int visibleCount) {
        // A change of query or source discards the window and waits 350 ms before browsing.
        // Scrolling alone asks for a new window right away when rows are missing and the wanted
        // row differs from the one last asked for.
        String normalized = query.strip().toLowerCase(Locale.ROOT); boolean changed = !source.equals(candidateSource) || !normalized.equals(search);
        candidateFirstIndex = firstIndex; candidateVisibleCount = visibleCount;
        if (changed) { candidateSource = source; search = normalized; candidateSpecies = localizedSpecies(normalized); candidateWindow.clear(); requestedCandidateRow = -1; searchDeadline = System.currentTimeMillis() + 350; }
        else if (searchDeadline == 0 && needsCandidateWindow() && requestedCandidateRow != candidateBufferRow()) scrollDeadline = System.currentTimeMillis();
    }
    private int candidateBufferRow() {
        // Uses four columns, the picker's layout. Example: 200 candidates are 50 rows; 80 loaded
        // give 20 rows and min(12, 15/2) = 7 leading rows; first index 100 gives row 25 - 7 = 18,
        // within 0 to 30.
        int columns = 4, totalRows = (this.state.candidateCount() + columns - 1) / columns;
        int rows = Math.max(VISIBLE_ROWS, this.state.candidates().size() / columns);
        int leading = Math.min(BUFFER_LEADING_ROWS, Math.max(0, rows - VISIBLE_ROWS) / 2);
        return Math.clamp(candidateFirstIndex / columns - leading, 0, Math.max(0, totalRows - rows));
    }
    private boolean needsCandidateWindow() {
        if (!candidateViewReady() || state.candidateCount() == 0) return false;
        // The prefetch margin is a quarter of the loaded candidates beyond the visible ones, at
        // most 32.
        int margin = Math.min(32, Math.max(0, this.state.candidates().size() - candidateVisibleCount) / 4);
        int first = Math.max(0, candidateFirstIndex - margin), last = Math.min(this.state.candidateCount(), candidateFirstIndex + candidateVisibleCount + margin);
        for (int i = first; i < last; i++) if (!candidateWindow.containsKey(i)) return true;
        return false;
    }
    private String normalizedSearch() { return search.strip().toLowerCase(Locale.ROOT); }
    /**
     * row and rowOffset are inverses on row starts. Example: rowOffset(2) = 232 + 6 = 238, and
     * row(238) = 232 / 116 = 2.
     */
    private static int row(double offset) { return (int) (Math.max(0, offset - CARD_BOTTOM_OVERLAP) / (double) ROW_HEIGHT); }
    private static int rowOffset(int row) { return row * ROW_HEIGHT + (row > 0 ? CARD_BOTTOM_OVERLAP : 0); }
    private int scrollbarTop() { return 264; }
    private int scrollbarHeight() { return 456; }
    private int count() { return poolViewReady() ? state.poolCount() : 0; }
    /**
     * Example: 23 entries make 5 rows, so maxScroll is 14 + 580 - 470 = 124.
     */
    private double maxScroll() { return Math.max(0, CARD_TOP_INSET + ((count() + COLUMNS - 1) / COLUMNS) * ROW_HEIGHT - POOL_HEIGHT); }
    /**
     * Counts the rows in the window the server last sent, never fewer than VISIBLE_ROWS.
     */
    private int bufferRows() { int loaded = state.pool().size(); return Math.max(VISIBLE_ROWS, loaded / COLUMNS); }
    private int bufferRow() {
        int totalRows = (count() + COLUMNS - 1) / COLUMNS, rows = bufferRows();
        int leading = Math.min(BUFFER_LEADING_ROWS, Math.max(0, rows - VISIBLE_ROWS) / 2);
        // Puts the window start a few rows above the top visible row, clamped so the window never
        // runs past the last row.
        return Math.clamp(row(poolScroll) - leading, 0, Math.max(0, totalRows - rows));
    }
    private boolean needsWindow() {
        int total = count(); if (total == 0) return false;
        int margin = Math.min(PREFETCH_ROWS, Math.max(0, bufferRows() - VISIBLE_ROWS) / 4);
        // Checks the visible rows plus the margin for indices that are not loaded yet.
        int first = Math.max(0, row(poolScroll) - margin) * COLUMNS, last = Math.min(total, (int) Math.ceil((poolScroll + POOL_HEIGHT - CARD_TOP_INSET) / (double) ROW_HEIGHT + margin) * COLUMNS);
        for (int index = first; index < last; index++) if (!poolWindow.containsKey(index)) return true;
        return false;
    }
    private void updateWindows() {
        // Stale pool data, whose revision does not match, leaves the window empty; the scroll is
        // clamped because the row count may have shrunk.
        poolWindow.clear(); if (poolViewReady()) for (int i = 0; i < state.pool().size(); i++) poolWindow.put(state.poolRow() * COLUMNS + i, state.pool().get(i)); poolScroll = Math.clamp(poolScroll, 0, maxScroll());
        candidateWindow.clear(); if (candidateViewReady()) for (int i = 0; i < state.candidates().size(); i++) candidateWindow.put(state.candidateRow() * 4 + i, state.candidates().get(i));
        // Sets a request for a new window on the next tick when rows are missing and a different
        // buffer row is wanted.
        if ((needsWindow() && requestedPoolRow != bufferRow()) || (picker && needsCandidateWindow() && requestedCandidateRow != candidateBufferRow())) scrollDeadline = System.currentTimeMillis();
    }
    /**
     * The grid area includes the scrollbar, so the wheel also works over the track.
     */
    private boolean inGrid(int x, int y) { return x >= GRID_X && x < SCROLL_X + SCROLL_WIDTH && y >= POOL_TOP && y < POOL_TOP + POOL_HEIGHT; }
    /**
     * An unchanged value does nothing; an already waiting deadline is kept, so continuous
     * scrolling sends one request on the next tick.
     */
    private void setScroll(double value) { double clamped = Math.clamp(value, 0, maxScroll()); if (clamped == poolScroll) return; poolScroll = clamped; if (needsWindow() && scrollDeadline == 0) scrollDeadline = System.currentTimeMillis(); }
    /**
     * The thumb is sized to the visible share of the content and is at least 32 units tall.
     * Example: 23 entries give content 594, so 456*470/594 rounds to 361.
     */
    private int thumbHeight() { int height = scrollbarHeight(), viewport = POOL_HEIGHT; double contentHeight = Math.max(viewport, CARD_TOP_INSET + ((count() + COLUMNS - 1) / COLUMNS) * ROW_HEIGHT); return Math.clamp((int) Math.round((double) height * viewport / contentHeight), 32, height); }
    private double thumbTop() { double max = maxScroll(); return scrollbarTop() + (max == 0 ? 0 : poolScroll / max * (scrollbarHeight() - thumbHeight())); }
    /**
     * A travel of zero or less means the thumb fills the track and nothing can scroll.
     */
    private void dragScrollbar(int mouseY) { double travel = scrollbarHeight() - thumbHeight(); if (travel <= 0) return; setScroll((mouseY - scrollbarTop() - dragOffset) / travel * maxScroll()); }
    private void scrollbar(class_332 ctx) { texture(ctx, "scroll_track", SCROLL_X, scrollbarTop(), SCROLL_WIDTH, scrollbarHeight()); texture(ctx, "scroll_thumb", SCROLL_X, (int) Math.round(thumbTop()), SCROLL_WIDTH, thumbHeight()); }
    private int screenX(int x) { return (int) Math.round(left + x * scale); }
    private int screenY(int y) { return (int) Math.round(top + y * scale); }
    private void renderGrid(class_332 ctx, int mx, int my, float delta) {
        int gridTop = POOL_TOP, gridBottom = gridTop + POOL_HEIGHT;
        double offset = poolScroll;
        // Clips drawing to the grid area, and the finally block removes the clip even if a card
        // fails to draw.
        ctx.method_44379(screenX(GRID_X), screenY(gridTop), screenX(GRID_RIGHT), screenY(gridBottom));
        try {
            int firstRow = row(offset), lastRow = (int) Math.ceil((offset + POOL_HEIGHT - CARD_TOP_INSET) / (double) ROW_HEIGHT);
            for (int r = firstRow; r < lastRow; r++) for (int c = 0; c < COLUMNS; c++) {
                int index = r * COLUMNS + c;
                // Indices past the pool count end the row; this matters only in the last row.
                if (index >= count()) break;
                int x = GRID_X + 14 + c * 232, y = gridTop + CARD_TOP_INSET + (int) Math.round(r * ROW_HEIGHT - offset);
                // Skips rows that lie fully outside the grid.
                if (y + 108 <= gridTop || y >= gridBottom) continue;
                var entry = poolWindow.get(index);
                // Entries that are not loaded yet show an empty card frame.
                if (entry == null) {
                    pokemonCardBackground(ctx, x, y, false);
                } else {
                    card(ctx, entry, x, y, false, delta);
                    // Hover is checked against the card's visible part, so a half-hidden card does
                    // not trigger a tooltip from under the grid edge.
                    if (mx >= x && mx < x + 184 && my >= Math.max(y, gridTop) && my < Math.min(y + 108, gridBottom)) hoveredPokemon = entry;
                }
            }
        } finally { ctx.method_44380(); }
    }
    private void renderModel(class_332 ctx, WonderTradeStatePayload.Entry entry, int x, int y, int rawSize, float delta) {
        // Entries whose preview stack is not a PokemonItem have no model and are skipped.
        if (!(entry.preview().method_7909() instanceof PokemonItem item)) return;
        // The size is converted to window pixels because the widget draws outside the design
        // transform.
        int size = Math.max(1, (int) Math.round(rawSize * scale)); var key = new ModelKey(entry.id(), size); var preview = models.get(key);
        // The widget is rebuilt when missing or when the preview stack no longer matches the
        // stored one, so a changed entry with the same id still updates.
        if (preview == null || !class_1799.method_31577(preview.stack(), entry.preview())) {
            RenderablePokemon pokemon = item.asRenderablePokemon(entry.preview()); var widget = new ModelWidget(screenX(x), screenY(y), size, size, pokemon, size / 32F, 325, -size * .1, false, false); widget.setPokemon(pokemon); preview = new ModelPreview(entry.preview().method_46651(1), widget); models.put(key, preview);
        }
        var widget = preview.widget();
        widget.method_46421(screenX(x)); widget.method_46419(screenY(y)); widget.getRotationVector().set(12, 325, 0);
        // Undoes the design scale and offset so the widget's window-pixel position lands in the
        // right place, at z 260 above the card frame.
        ctx.method_51448().method_22903(); ctx.method_51448().method_22905((float) (1 / scale), (float) (1 / scale), 1); ctx.method_51448().method_46416(-left, -top, 260);
        try { widget.method_25394(ctx, -1, -1, delta); } finally { ctx.method_51448().method_22909(); }
    }
    private void card(class_332 ctx, WonderTradeStatePayload.Entry entry, int x, int y, boolean large, float delta) {
        pokemonCardBackground(ctx, x, y, large);
        // Reel cards use 3 units per card pixel and grid cards 2.
        int unit = large ? 3 : 2;
        // A null reel slot shows a question mark, and on large cards a random-entry label and an
        // unknown level.
        if (entry == null) {
            text(ctx, class_2561.method_43470("?"), x + (large ? 126 : 84), y + (large ? 40 : 24), 4F, 0xffffff, true, 120);
            if (large) {
                pokemonCardText(ctx, class_2561.method_43470(this.field_22793.method_27523(t("random_pokemon").getString(), 66)), x + 8 * unit, y + 42 * unit, 1.12F * unit, 0xffffff);
                var level = t("level", "?");
                pokemonCardText(ctx, level, x + 79 * unit - Math.round(this.field_22793.method_27525(level) * 1.12F * unit), y + 25 * unit, 1.12F * unit, 0xffffff);
            }
        } else {
            renderModel(ctx, entry, x + 8 * unit, y + 4 * unit, 31 * unit, delta);
            float fontScale = 1.12F * unit;
            var level = t("level", entry.level());
            pokemonCardText(ctx, level, x + 79 * unit - Math.round(this.field_22793.method_27525(level) * fontScale), y + 25 * unit, fontScale, 0xffffff);
            // Missing details or an unknown gender give no symbol and no space set aside for it.
            var genderText = entry.details() == null ? "" : entry.details().gender().toLowerCase(Locale.ROOT);
            var genderSymbol = class_2561.method_43470(switch (genderText) { case "male" -> "\u2642"; case "female" -> "\u2640"; default -> ""; });
            int genderWidth = genderSymbol.getString().isEmpty() ? 0 : Math.round(this.field_22793.method_27525(genderSymbol) * fontScale) + 2 * unit;
            var nameX = x + 8 * unit;
            var nameY = y + 42 * unit;
            var nameWidth = 74 * unit - genderWidth;
            // The name is cut to the width left after the gender symbol, measured at the unscaled
            // font size.
            var name = class_2561.method_43470(this.field_22793.method_27523(pokemonName(entry).getString(), (int) (nameWidth / fontScale)));
            pokemonCardText(ctx, name, nameX, nameY, fontScale, 0xffffff);
            if (genderWidth > 0) pokemonCardText(ctx, genderSymbol, nameX + Math.round(this.field_22793.method_27525(name) * fontScale) + 2 * unit, nameY, fontScale, genderText.equals("female") ? 0xff4d6a : 0x55a7ff);
        }
    }
    private void pokemonCardBackground(class_332 ctx, int x, int y, boolean large) {
        int unit = large ? 3 : 2;
        texture(ctx, "pokemon_slot_background", x + 4 * unit, y + 4 * unit, 84 * unit, 50 * unit);
        texture(ctx, "pokemon_slot", x, y, 92 * unit, 54 * unit);
    }
    private void pokemonCardText(class_332 ctx, class_2561 label, int x, int y, float fontScale, int color) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 1000);
        ctx.method_51448().method_22905(fontScale, fontScale, 1);
        ctx.method_27535(this.field_22793, label, 0, 0, color);
        ctx.method_51448().method_22909();
    }
    private void button(class_332 ctx, String name, class_2561 label, int x, int y, int w, int h, int mx, int my, boolean enabled, Runnable action) {
        // Only primary buttons have a disabled texture; others keep the normal one. The hit is
        // added only when enabled and no send is in progress.
        var hit = new Hit(x, y, w, h, action); String variant = !enabled && name.equals("primary") ? "disabled" : enabled && hit.contains(mx, my) ? "hover" : "normal"; texture(ctx, "commun/boutons/" + name + "_" + variant + ".png", x, y, w, h); text(ctx, label, x + w / 2, y + (h - 24) / 2, 3F, enabled ? 0xffffff : 0xaaaaaa, true, w - 28); if (enabled && !pending) hits.add(hit);
    }
    private void fill(class_332 ctx, String key, int x, int y, int w, int h, int value, int goal) {
        // A goal of 0 or less draws nothing. Example: width 752, value 3, goal 4 gives 564.
        int fill = goal <= 0 ? 0 : (int) Math.round(w * Math.clamp(value / (double) goal, 0, 1)); if (fill > 0) texture(ctx, key, x, y, fill, h);
    }
    /**
     * Draws the texture at its own pixel size.
     */
    private void texture(class_332 ctx, String key, int x, int y) { var t = WonderTradeTextures.ALL.get(key); texture(ctx, key, x, y, t.width(), t.height()); }
    /**
     * Nine-slice drawing: 8-unit corners stay fixed while the edges and the centre stretch to the
     * target size.
     */
    private void framedTexture(class_332 ctx, String key, int x, int y, int w, int h) {
        var t = WonderTradeTextures.ALL.get(key);
        int border = 8;
        int[] widths = {border, w - border * 2, border};
        int[] heights = {border, h - border * 2, border};
        int[] sourceWidths = {border, t.width() - border * 2, border};
        int[] sourceHeights = {border, t.height() - border * 2, border};
        RenderSystem.enableBlend();
        int drawY = y;
        int sourceY = 0;
        for (int row = 0; row < 3; row++) {
            int drawX = x;
            int sourceX = 0;
            for (int column = 0; column < 3; column++) {
                ctx.method_25293(t.id(), drawX, drawY, widths[column], heights[row], sourceX, sourceY, sourceWidths[column], sourceHeights[row], t.width(), t.height());
                drawX += widths[column];
                sourceX += sourceWidths[column];
            }
            drawY += heights[row];
            sourceY += sourceHeights[row];
        }
    }
    private void texture(class_332 ctx, String key, int x, int y, int w, int h) { var t = WonderTradeTextures.ALL.get(key); RenderSystem.enableBlend(); ctx.method_25293(t.id(), x, y, w, h, 0, 0, t.width(), t.height(), t.width(), t.height()); }
    private void text(class_332 ctx, class_2561 label, int x, int y, float preferred, int color, boolean centered, int maxWidth) {
        // Shrinks the text to fit maxWidth but never grows it past preferred. Example: a 200-wide
        // label with preferred 3 and maxWidth 300 is drawn at 1.5. Drawn at z 200.
        float size = Math.min(preferred, (float) maxWidth / Math.max(1, this.field_22793.method_27525(label))); ctx.method_51448().method_22903(); ctx.method_51448().method_46416(x, y, 200); ctx.method_51448().method_22905(size, size, 1); ctx.method_51439(this.field_22793, label, centered ? -this.field_22793.method_27525(label) / 2 : 0, 0, color, false); ctx.method_51448().method_22909();
    }
    /**
     * Builds a class_2561 from a key under the "wondertrade.ralrovio." prefix with the given
     * arguments.
     */
    private static class_2561 t(String key, Object... args) { return class_2561.method_43469("wondertrade.ralrovio." + key, args); }
    private static class_2561 pokemonName(WonderTradeStatePayload.Entry entry) { return entry.name(); }
    /**
     * Matches the query against each species' translated name joined with its identifier, and
     * returns at most 1536 species keys; an empty query returns no filter.
     */
    private static List<UUID> localizedSpecies(String query) {
        var normalized = WonderTradeBrowseOptions.normalize(query);
        if (normalized.isEmpty()) return List.of();
        return PokemonSpecies.getSpecies().stream()
                .filter(p -> WonderTradeBrowseOptions.normalize(p.getTranslatedName().getString() + " " + p.getResourceIdentifier()).contains(normalized))
                .map(p -> WonderTradeBrowseOptions.speciesKey(p.getResourceIdentifier().toString())).limit(1536).toList();
    }
    /**
     * Clickable rectangle in design units, with the left and top edges inside and the right and
     * bottom edges outside.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) { boolean contains(double mx, double my) { return mx >= x && my >= y && mx < x + w && my < y + h; } }
    private final List<Hit> hits = new ArrayList<>();
    @Override public boolean method_25402(double x, double y, int button) {
        // Clicks are swallowed during a send or a spinning reel; the confirmation gets half-scale
        // coordinates, and the picker gets every click while open.
        if (this.pending || this.roll != null && !this.roll.landed()) return true; int mx = mx(x), my = my(y); if (confirmation.isOpen()) return confirmation.mouseClicked(mx / 2, my / 2, button); if (picker) return pokemonPicker.mouseClicked(mx, my, button, pending);
        if (button == 0 && !picker && roll == null) {
            poolSearchFocused = false; poolSearchSelectAll = false;
            if (dropdown != Dropdown.NONE) {
                int popupX = dropdownOptionX(), popupWidth = dropdownOptionWidth(), popupY = TOOLBAR_Y + CONTROL_HEIGHT;
                if (mx >= popupX && mx < popupX + popupWidth && my >= popupY && my < popupY + dropdownSize() * CONTROL_HEIGHT) {
                    // Only option hits count here, told apart by their x equal to the popup x and
                    // a y below the toolbar. A click inside the popup but between options is still
                    // swallowed.
                    for (var hit : List.copyOf(hits).reversed()) if (hit.x == popupX && hit.y >= popupY && hit.contains(mx, my)) {
                        TrainerGuiSounds.play("default"); hit.action.run(); return true;
                    }
                    return true;
                }
                dropdown = Dropdown.NONE;
                // Clicks elsewhere on the toolbar row fall through to the other controls.
                var opener = new Hit(popupX - 8, TOOLBAR_Y, popupWidth + 16, CONTROL_HEIGHT, () -> {});
                // Clicking the opener of the open dropdown only closes it, and clicks above or
                // below the toolbar row are used up by closing.
                if (opener.contains(mx, my) || my < TOOLBAR_Y || my >= TOOLBAR_Y + CONTROL_HEIGHT) return true;
            }
        }
        // The track has 4 units of slack on each side. Grabbing the thumb keeps the grab offset;
        // clicking elsewhere centres the thumb on the pointer.
        if (button == 0 && !confirmation.isOpen() && mx >= SCROLL_X - 4 && mx < SCROLL_X + SCROLL_WIDTH + 4 && my >= scrollbarTop() && my < scrollbarTop() + scrollbarHeight() && maxScroll() > 0) {
            double thumbTop = thumbTop(); int thumbHeight = thumbHeight(); dragOffset = my >= thumbTop && my < thumbTop + thumbHeight ? my - thumbTop : thumbHeight / 2.0; draggingScrollbar = true; dragScrollbar(my); return true;
        }
        // Searched in reverse so controls added later, which are drawn on top, win. The copy is
        // needed because actions such as openPicker clear hits.
        if (button == 0) for (var hit : List.copyOf(hits).reversed()) if (hit.contains(mx, my)) { TrainerGuiSounds.play("default"); hit.action.run(); return true; }
        return super.method_25402(x, y, button);
    }
    /**
     * Pool search typing is limited to 80 chars; with select-all on, the first char replaces the
     * whole query.
     */
    @Override public boolean method_25400(char c, int modifiers) { if (roll != null || confirmation.isOpen()) return true; if (picker) return pokemonPicker.charTyped(c, pending) || super.method_25400(c, modifiers); if (!picker && poolSearchFocused && !pending && !Character.isISOControl(c)) { if (poolSearchSelectAll) { poolSearch = ""; poolSearchSelectAll = false; } if (poolSearch.length() < 80) { poolSearch += c; poolSearchChanged(); } return true; } return super.method_25400(c, modifiers); }
    @Override public boolean method_25404(int key, int scanCode, int modifiers) {
        // While the reel runs every key is swallowed, and keys 257, 335 and 256 end it only after
        // it lands.
        if (roll != null) { if (roll.landed() && (key == 257 || key == 335 || key == 256)) finishReveal(); return true; } if (pending) return true; if (confirmation.isOpen()) return confirmation.keyPressed(key); if (picker && pokemonPicker.keyPressed(key, pending)) return true;
        // Outside the picker, key 256 first closes an open dropdown, and key 70 with method_25441
        // focuses the search.
        if (!picker) { if (key == 256 && dropdown != Dropdown.NONE) { dropdown = Dropdown.NONE; return true; } if (method_25441() && key == 70) { poolSearchFocused = true; dropdown = Dropdown.NONE; return true; } if (poolSearchFocused) {
            if (key == 256) { poolSearchFocused = false; poolSearchSelectAll = false; return true; }
            if (method_25441() && key == 65) { poolSearchSelectAll = true; return true; }
            if (method_25441() && key == 86) {
                // Pasted text has control chars removed and is cut to the room left under 80
                // chars.
                String pasted = this.field_22787.field_1774.method_1460().replaceAll("\\p{Cntrl}", "");
                if (poolSearchSelectAll) poolSearch = ""; poolSearchSelectAll = false; poolSearch += pasted.substring(0, Math.min(pasted.length(), 80 - poolSearch.length())); poolSearchChanged(); return true;
            }
            // Removes the last whole code point, so a surrogate pair is never split; with
            // select-all on it clears the query.
            if (key == 259) { if (poolSearchSelectAll) poolSearch = ""; else if (!poolSearch.isEmpty()) poolSearch = poolSearch.substring(0, poolSearch.offsetByCodePoints(poolSearch.length(), -1)); poolSearchSelectAll = false; poolSearchChanged(); return true; }
            // Sends the typed query at once instead of waiting for the delay.
            if (key == 257 || key == 335) { poolSearchDeadline = 0; request("refresh"); return true; }
        } } if (key == 294) { request(picker ? "browse" : "refresh"); return true; } return super.method_25404(key, scanCode, modifiers);
    }
    /**
     * The wheel scrolls half a row per step, and only over the grid.
     */
    @Override public boolean method_25401(double x, double y, double horizontal, double vertical) { if (pending || roll != null || confirmation.isOpen()) return true; int mx = mx(x), my = my(y); if (picker) return pokemonPicker.mouseScrolled(mx, my, vertical, pending); if (!inGrid(mx, my)) return super.method_25401(x, y, horizontal, vertical); setScroll(poolScroll - vertical * ROW_HEIGHT / 2.0); return true; }
    /**
     * During a send the drag is still consumed but the scroll does not move.
     */
    @Override public boolean method_25403(double x, double y, int button, double deltaX, double deltaY) { if (roll != null || confirmation.isOpen()) return true; if (picker) return pokemonPicker.mouseDragged(my(y), button, pending); if (!draggingScrollbar || button != 0) return super.method_25403(x, y, button, deltaX, deltaY); if (!pending) dragScrollbar(my(y)); return true; }
    @Override public boolean method_25406(double x, double y, int button) { if (confirmation.isOpen()) return true; if (picker) return pokemonPicker.mouseReleased(button) || super.method_25406(x, y, button); if (button == 0 && draggingScrollbar) { draggingScrollbar = false; return true; } return super.method_25406(x, y, button); }
    @Override public void method_25393() {
        if (roll != null) {
            // The card index is the reel position rounded to the nearest card, so the tick sound
            // plays as each card passes the centre.
            long now = System.nanoTime(), card = (long) Math.floor(roll.position(now) + .5);
            // The landing sound plays once per reel; tick sounds are spaced at least 45 ms apart.
            if (roll.landed()) { if (!landingSoundPlayed) { TrainerGuiSounds.play("wondertrade.roll.landed"); landingSoundPlayed = true; } }
            else if (card != lastRollCard && lastRollCard >= 0 && now - lastTickSoundAt >= 45_000_000) { TrainerGuiSounds.play("wondertrade.roll.tick"); lastTickSoundAt = now; }
            lastRollCard = card; return;
        }
        // A waiting confirmation holds back all delayed requests; a due pool search also cancels
        // any window request, since the refresh already carries the current rows.
        long now = System.currentTimeMillis(); if (confirmation.isOpen()) return; if (!picker && !pending && poolSearchDeadline > 0 && now >= poolSearchDeadline) { poolSearchDeadline = 0; scrollDeadline = 0; request("refresh"); }
        // A due picker search sends "browse" with the new query and source.
        if (picker && !pending && searchDeadline > 0 && now >= searchDeadline) { searchDeadline = 0; scrollDeadline = 0; request("browse"); }
        // A due window request is sent only if rows are still missing and the wanted row still
        // differs from the one last sent, which avoids repeating the same request.
        if (!pending && scrollDeadline > 0 && now >= scrollDeadline) { scrollDeadline = 0; if (picker && searchDeadline == 0 && needsCandidateWindow() && requestedCandidateRow != candidateBufferRow()) request("browse"); else if (!picker && poolSearchDeadline == 0 && needsWindow() && requestedPoolRow != bufferRow()) request("refresh"); }
    }
}
