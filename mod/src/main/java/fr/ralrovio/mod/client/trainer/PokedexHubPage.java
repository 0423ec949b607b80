/*
 * Drives a Pokédex rewards page inside a trainer screen: it asks the server for a category's
 * state, then draws a filtered, searchable grid of species cards and a scrolling rail of reward
 * tiers with a claim button. Server answers arrive through the static accept method into shared
 * static state, so every instance draws whatever payload arrived last. The host screen is expected
 * to call open, then render each frame, route mouse and keyboard events to the matching methods,
 * and call close when leaving. The grid and the hover tooltip both go through listed(), which
 * caches the filtered entries, and through the same visible-window helpers.
 */
package fr.ralrovio.mod.client.trainer;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.client.PokedexRewardsActionPayload;
import fr.ralrovio.mod.common.packet.server.PokedexRewardsStatePayload;

import java.text.Normalizer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1074;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_5250;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * Positions below are in GUI units relative to the hub screen; the grid, filter and rail constants
 * must stay consistent with each other because hit tests and drawing reuse the same numbers.
 */
public final class PokedexHubPage {
    // Palette
    private static final int WHITE = 0xFFFFFFFF, LABEL = 0xFF8A8A8A, LIGHT = 0xFFBBBBBB, GREEN = 0xFF8AD22A, GOLD = 0xFFFFC72C, RED = 0xFFEB6262, CHECK = 0xFF3FDD43, DARK = 0xFF333333;
    /**
     * Interval, in the units of class_156.method_658(), after which render sends a fresh "view"
     * request for the selected category.
     */
    private static final long REFRESH_MS = 15000;
    private static final int COLUMNS = 5;
    /**
     * Grid layout: COLUMNS cards per row, each STEP_X apart horizontally and STEP_Y apart
     * vertically, drawn inside the band from VIEW_Y to VIEW_BOTTOM, which is 302 units tall.
     */
    private static final float GRID_X = 92, VIEW_Y = 108, VIEW_BOTTOM = 410, GRID_PAD = 9, STEP_X = 90, STEP_Y = 86;
    private static final float CARD_W = 84, CARD_H = 80, CARD_BAND = 14, FACE_X = 3, FACE_Y = 3, FACE_W = 77, FACE_H = 61;
    private static final float MODEL_INSET = 3;
    private static final float GRID_BAR_X = 543, GRID_BAR_W = 5, GRID_W = 447;
    private static final float CHIPS_X = 92, CHIPS_RIGHT = 446, ROW2_Y = 82, ROW2_H = 22;
    /**
     * Filter buttons are FILTER_STEP apart and 2 units narrower than the step, which leaves a
     * 2-unit gap between them.
     */
    private static final float FILTER_X = 452, FILTER_STEP = 84, FILTER_W = FILTER_STEP - 2;
    private static final float SEARCH_X = 450, SEARCH_Y = 51, SEARCH_W = 250, SEARCH_H = 26;
    /**
     * Tier rows start at ROWS_TOP and are ROW_STEP apart while only ROW_H tall, so a 2-unit gap
     * separates rows and tierAt returns null when the pointer sits in that gap.
     */
    private static final float RAIL_X = 556, RAIL_Y = 112, RAIL_W = 146, RAIL_H = 298, ROWS_TOP = 140, ROW_STEP = 23, ROW_H = 21, ROWS_BOTTOM = 376;
    private static final float CLAIM_X = 561, CLAIM_Y = 381, CLAIM_W = 136, CLAIM_H = 24;
    private static final float REQ_SCALE = 1.15f, COUNT_SCALE = 0.95f;
    /**
     * Search text never grows beyond this many characters; charTyped drops further input.
     */
    private static final int SEARCH_MAX = 32;
    // {width, height} de chaque PNG
    private static final Map<String, int[]> SIZES = Map.ofEntries(
        Map.entry("trainer/ranked_classement/ranked_search_slot.png", new int[] {503, 52}),
        Map.entry("trainer/ranked_recompenses/ranked_nav.png", new int[] {130, 52}),
        Map.entry("trainer/ranked_recompenses/ranked_nav_active.png", new int[] {130, 52}),
        Map.entry("trainer/bingo/bingo_slot_quest.png", new int[] {108, 108}),
        Map.entry("trainer/bingo/bingo_slot_quest_hover.png", new int[] {116, 116}),
        Map.entry("trainer/bingo/bingo_slot_quest_complete.png", new int[] {108, 108}),
        Map.entry("trainer/bingo/bingo_slot_quest_complete_hover.png", new int[] {116, 116}),
        Map.entry("trainer/ranked/ranked_background_infos.png", new int[] {612, 407}),
        Map.entry("trainer/pokepass/pokepass_slot_large.png", new int[] {372, 49}),
        Map.entry("trainer/talents/category/talent_lock_icon.png", new int[] {16, 20}),
        Map.entry("forgeron/popup/popup_button_blue.png", new int[] {604, 101}),
        Map.entry("forgeron/popup/popup_button_blue_hover.png", new int[] {604, 101}),
        Map.entry("trainer/ranked_recompenses/popup/popup_button_disabled.png", new int[] {198, 52}),
        Map.entry("trainer/global/pagination/menu_scroll_bar_background.png", new int[] {13, 595}),
        Map.entry("trainer/global/pagination/menu_scroll_bar.png", new int[] {13, 160}),
        Map.entry("wondertrade/commun/progression/pool_track.png", new int[] {558, 16}),
        Map.entry("wondertrade/commun/progression/pool_fill.png", new int[] {4, 16})
    );

    /**
     * Last payload from the server; static so it outlives a single page instance, and read into a
     * local at the top of each method so one call works on one consistent payload.
     */
    private static PokedexRewardsStatePayload state;
    /**
     * Category chosen on the client; it can run ahead of state.selected() after a chip click, and
     * that mismatch is what render and the input handlers treat as still loading.
     */
    private static String selected = "";
    /**
     * Claim buttons stay inert until this clock value; claim pushes it 3000 ahead and accept
     * resets it to 0 as soon as any answer arrives.
     */
    private static long pendingUntil;
    /**
     * Grid filter: 0 shows every entry, 1 only caught entries, 2 only missing ones, as applied in
     * listed().
     */
    private int filter;
    private float gridScroll;
    private boolean draggingGrid;
    private String search = "";
    private boolean searchFocused;
    private float railScroll;
    private long lastRequest;
    /**
     * Card previews are prepared, queued, laid out and drawn live through this object, and
     * released in close().
     */
    private final PokedexPortraits previews = new PokedexPortraits();

    /**
     * Holds null for identifiers that did not resolve, so an unknown species is looked up only
     * once.
     */
    private final Map<String, Species> speciesCache = new HashMap<>();
    /**
     * Normalized display names keyed by species id, built lazily for search matching.
     */
    private final Map<String, String> searchNames = new HashMap<>();
    private PokedexRewardsStatePayload listedState;
    private String listedSearch = "";
    /**
     * Starts at -1, which no real filter uses, so the first listed() call always builds the list.
     */
    private int listedFilter = -1;
    private List<PokedexRewardsStatePayload.Entry> listed = List.of();

    /**
     * Stores a server answer and re-enables claiming; the local selection only follows the server
     * when the feature is enabled and the payload names a category, so an empty selection keeps
     * the client's choice.
     */
    public static void accept(PokedexRewardsStatePayload payload) {
        state = payload;
        pendingUntil = 0;
        if (payload.enabled() && !payload.selected().isEmpty()) selected = payload.selected();
    }

    /**
     * True when the last payload is enabled and at least one category has a ready count above
     * zero; false before any payload arrives.
     */
    public static boolean hasReady() {
        PokedexRewardsStatePayload current = state;
        if (current == null || !current.enabled()) return false;
        for (PokedexRewardsStatePayload.Category category : current.categories()) {
            if (category.ready() > 0) return true;
        }
        return false;
    }

    // Lifecycle

    public void open() {
        searchFocused = false;
        // Asks the server again for whatever category was selected last, since selected survives
        // across openings.
        request(selected);
    }

    public void close() { previews.release(); }

    /**
     * Stamps lastRequest before checking whether the channel can send, so a refused send still
     * waits a full REFRESH_MS before render retries; a null category goes out as an empty string.
     */
    private void request(String category) {
        lastRequest = class_156.method_658();
        if (ClientPlayNetworking.canSend(PokedexRewardsActionPayload.ID)) {
            ClientPlayNetworking.send(new PokedexRewardsActionPayload("view", category == null ? "" : category, ""));
        }
    }

    private void claim(String tier) {
        PokedexRewardsStatePayload current = state;
        // Ignored with no payload, while a previous claim is still pending, or when the action
        // channel cannot send.
        if (current == null || class_156.method_658() < pendingUntil || !ClientPlayNetworking.canSend(PokedexRewardsActionPayload.ID)) return;
        // Opening the pending window also blocks claim buttons in renderRail, which show "..."
        // until accept clears it or 3000 clock units pass.
        pendingUntil = class_156.method_658() + 3000;
        lastRequest = class_156.method_658();
        TrainerGuiSounds.play("shop.buy");
        // L'action porte la catégorie sélectionnée par le serveur.
        ClientPlayNetworking.send(new PokedexRewardsActionPayload("claim", current.selected(), tier));
    }

    // Rendu

    public void render(class_332 graphics, int mx, int my) {
        long now = class_156.method_658();
        // Periodic refresh keeps counts current while the page stays open; the request is sent for
        // the client's selection, not the server's.
        if (now - lastRequest >= REFRESH_MS) request(selected);
        // beginFrame runs every frame, before the early returns below, so the preview object sees
        // each frame even when nothing is drawn.
        previews.beginFrame();
        PokedexRewardsStatePayload current = state;
        if (current == null) { center(graphics, t("loading"), 88, 226, 614, 1.2f, LIGHT); return; }
        if (!current.enabled()) { center(graphics, t("disabled"), 88, 226, 614, 1.2f, LIGHT); return; }
        if (current.categories().isEmpty()) { center(graphics, t("empty"), 88, 226, 614, 1.2f, LIGHT); return; }

        PokedexRewardsStatePayload.Category category = selectedCategory(current);
        // A chip click changes selected immediately while the payload still describes the old
        // category, so the grid and rail are replaced by a loading label until the matching answer
        // arrives.
        boolean loading = !current.selected().equals(selected);
        // Titre : le "Pokédex" vient en tête si le nom de la catégorie ne l'inclut pas déjà.
        fit(graphics, category == null ? t("title") : title(category), GRID_X + 2, 57, 346, 1.4f, WHITE);
        renderSearch(graphics, mx, my);
        renderChips(graphics, current, mx, my);
        renderFilters(graphics, mx, my);
        // Search, chips and filters stay drawn and usable while loading; only the grid and rail
        // wait.
        if (loading) { center(graphics, t("loading"), GRID_X, 240, GRID_W, 1.1f, LIGHT); return; }

        renderGrid(graphics, listed(current), mx, my);
        if (category != null) renderRail(graphics, current, category, mx, my);
    }

    private void renderSearch(class_332 graphics, int mx, int my) {
        art(graphics,"trainer/ranked_classement/ranked_search_slot.png", SEARCH_X, SEARCH_Y, SEARCH_W, SEARCH_H);
        // The cursor underscore toggles every 500 clock units: the quotient's parity picks blink
        // on or off.
        boolean blink = searchFocused && (class_156.method_658() / 500) % 2 == 0;
        // The hint shows only when the field is empty and unfocused; a focused empty field shows
        // just the blinking cursor.
        class_2561 shown = search.isEmpty() && !searchFocused ? t("search_hint") : class_2561.method_43470(search + (blink ? "_" : ""));
        fit(graphics, shown, SEARCH_X + 8, 60, SEARCH_W - 16, 1, search.isEmpty() && !searchFocused ? 0xFF8F8F8F : WHITE);
    }

    private void renderChips(class_332 graphics, PokedexRewardsStatePayload current, int mx, int my) {
        List<PokedexRewardsStatePayload.Category> categories = current.categories();
        // All chips share one width computed from the category count, and click() recomputes the
        // same width so hit areas match what is drawn.
        float w = chipWidth(categories.size());
        for (int i = 0; i < categories.size(); i++) {
            PokedexRewardsStatePayload.Category category = categories.get(i);
            float x = CHIPS_X + i * (w + 2);
            boolean active = category.id().equals(selected);
            boolean hover = !active && inside(mx, my, x, ROW2_Y, w, ROW2_H);
            // Chaque puce embarque ses bordures arrondies.
            nine(graphics, active ? "trainer/ranked_recompenses/ranked_nav_active.png" : "trainer/ranked_recompenses/ranked_nav.png", x, ROW2_Y, w, ROW2_H, 8, 8, 8, 8);
            if (hover) fill(graphics, x + 2, ROW2_Y + 2, x + w - 2, ROW2_Y + ROW2_H - 3, 0x22FFFFFF);
            // La pastille signale les récompenses en attente de la catégorie.
            boolean ready = category.ready() > 0;
            // When the pip is shown the label loses 12 units on the right so the centered text
            // does not run under it.
            float labelW = w - 6 - (ready ? 12 : 0);
            center(graphics, chipLabel(category), x + 3, ROW2_Y + 7, labelW, 1, active ? 0xFF333333 : WHITE);
            if (ready) pip(graphics, x + w - 15, ROW2_Y + 5);
        }
    }

    private void renderFilters(class_332 graphics, int mx, int my) {
        for (int i = 0; i < 3; i++) {
            float x = FILTER_X + i * FILTER_STEP;
            boolean active = filter == i;
            nine(graphics, active ? "trainer/ranked_recompenses/ranked_nav_active.png" : "trainer/ranked_recompenses/ranked_nav.png", x, ROW2_Y, FILTER_W, ROW2_H, 8, 8, 8, 8);
            if (!active && inside(mx, my, x, ROW2_Y, FILTER_W, ROW2_H)) fill(graphics, x + 2, ROW2_Y + 2, x + FILTER_W - 2, ROW2_Y + ROW2_H - 3, 0x22FFFFFF);
            // Button index doubles as the filter value, so the order here must match the filter
            // tests in listed().
            String key = switch (i) { case 1 -> "caught"; case 2 -> "missing"; default -> "all"; };
            center(graphics, t("filter." + key), x + 3, ROW2_Y + 7, FILTER_W - 6, 1, active ? DARK : WHITE);
        }
    }

    /**
     * Draws only the rows that intersect the view, with card frames batched first, then numbers,
     * then previews, then the live hovered model, then the scroll bar.
     */
    private void renderGrid(class_332 graphics, List<PokedexRewardsStatePayload.Entry> entries, int mx, int my) {
        if (entries.isEmpty()) {
            center(graphics, t(search.isBlank() ? "no_entries" : "no_results"), GRID_X, 240, GRID_W, 1.1f, LIGHT);
            return;
        }
        float maxScroll = maxGridScroll(entries.size());
        // Clamps here because the entry count can shrink between frames after a search or a new
        // payload, which lowers the maximum scroll.
        gridScroll = Math.max(0, Math.min(gridScroll, maxScroll));
        // Cards that scroll above VIEW_Y or below VIEW_BOTTOM are clipped, so hover is only
        // accepted while the pointer is inside the visible band.
        boolean inView = my >= VIEW_Y && my < VIEW_BOTTOM;
        int last = lastVisible(entries.size());
        // first ne dépasse jamais last
        int first = Math.min(firstVisible(), last);
        // Détection au survol sur le rectangle de la carte AVANT le scissor
        int hovered = -1;
        // If cards overlapped, the later index would win, since each match overwrites hovered.
        for (int i = first; i < last; i++) {
            if (inside(mx, my, cubeX(i), cubeY(i), CARD_W, CARD_H) && inView) hovered = i;
        }
        // Prépare les aperçus des entrées visibles
        previews.prepare(graphics, entries.subList(first, last), FACE_W, FACE_H, MODEL_INSET);
        // Clip rectangle covers the grid columns and the scroll bar strip, so cards partly
        // scrolled out of view are cut at the band edges.
        scissor(graphics, 88, VIEW_Y, 541, VIEW_BOTTOM);
        // Frames go first so the dex numbers and previews drawn after them land on top.
        cards(graphics, entries, first, last, hovered);
        for (int i = first; i < last; i++) {
            PokedexRewardsStatePayload.Entry entry = entries.get(i);
            float x = cubeX(i);
            float y = cubeY(i);
            // Le numéro se place dans la bande du bas de la carte
            center(graphics, class_2561.method_43470(dexNumber(entry.dex())),
                x + 4, y + CARD_H - CARD_BAND + 2.2f, CARD_W - 8, 0.76f, entry.caught() ? 0xFFB9E3A2 : 0xFFAAAAAA);
            // The hovered card is not queued, so it is not drawn from the queue and only the live
            // model below appears on it.
            if (i == hovered) continue; // vu de face, géré plus bas
            previews.queue(entry, x + FACE_X, y + FACE_Y, !entry.caught());
        }
        previews.lay(graphics);
        if (hovered >= 0) {
            // La carte survolée est rendue en direct
            PokedexRewardsStatePayload.Entry entry = entries.get(hovered);
            // Live model placement uses the card face offset, the same spot a queued preview would
            // use.
            float x = FACE_X + cubeX(hovered);
            float y = FACE_Y + cubeY(hovered);
            // A second, smaller clip keeps the live model inside the card face; the following
            // method_44380 call closes it before the grid clip is closed.
            scissor(graphics, x, y, x + FACE_W, y + FACE_H);
            previews.live(graphics, entry, x, y, FACE_W, FACE_H, MODEL_INSET, !entry.caught());
            graphics.method_44380();
        }
        // Flushes pending drawing before the grid clip is closed so batched content is still
        // clipped.
        graphics.method_51452();
        graphics.method_44380();
        // Vide le tampon de profondeur après le rendu des modèles.
        RenderSystem.clear(256, class_310.field_1703);
        // The bar is drawn only when content exceeds the view; with at most 15 entries the three
        // rows need 265 units, under the 302 view, so no bar appears.
        if (maxScroll > 0) {
            float trackY = VIEW_Y + 2, trackH = VIEW_BOTTOM - VIEW_Y - 4;
            // Même skin et même épaisseur que la barre latérale, recentré sur la grille
            float thumb = gridThumb(entries.size());
            nine(graphics, "trainer/global/pagination/menu_scroll_bar_background.png", GRID_BAR_X, trackY, GRID_BAR_W, trackH, 0, 8, 0, 8);
            // Thumb offset is proportional to scroll: at maxScroll it sits at the bottom of the
            // track, trackH - thumb below trackY.
            nine(graphics, "trainer/global/pagination/menu_scroll_bar.png", GRID_BAR_X, trackY + (trackH - thumb) * gridScroll / maxScroll, GRID_BAR_W, thumb, 0, 8, 0, 8);
        }
    }

    /**
     * Height of the scrolled content: padding, one STEP_Y per extra row, the last card's full
     * height and 4 units of margin; for 20 entries, 4 rows give 9 + 344 - 86 + 80 + 4 = 351.
     */
    private static float gridContent(int count) {
        int rows = (count + COLUMNS - 1) / COLUMNS;
        // Zero entries yield zero content rather than the padding and card height.
        return rows == 0 ? 0 : GRID_PAD + rows * STEP_Y - STEP_Y + CARD_H + 4;
    }

    /**
     * With 20 entries the content of 351 exceeds the 302-unit view, so the grid can scroll by 49.
     */
    private static float maxGridScroll(int count) {
        return Math.max(0, gridContent(count) - (VIEW_BOTTOM - VIEW_Y));
    }

    /**
     * Thumb length is the track scaled by the visible share of the content, never below 16; for 20
     * entries that is 298 * 302 / 351, about 256.4, and with no overflow it fills the 298-unit
     * track.
     */
    private static float gridThumb(int count) {
        float view = VIEW_BOTTOM - VIEW_Y, track = view - 4;
        return Math.max(16, track * view / Math.max(view, gridContent(count)));
    }

    // Fenêtre visible de la grille: cubes au moins en partie dans la vue,
    // arrondis à la ligne. Le modèle n'est donc mis à jour que pour ces cubes.
    private int firstVisible() {
        // Index of the first row whose bottom edge is still below the view top; at gridScroll 0
        // the raw row is -1 and clamps to 0, while at 100 row 0 ends at 89 and the result is row
        // 1, index 5.
        int row = (int) Math.floor((gridScroll - GRID_PAD - CARD_H) / STEP_Y) + 1;
        return Math.max(0, row) * COLUMNS;
    }

    private int lastVisible(int count) {
        // Counts the rows whose top edge starts before the view bottom; at gridScroll 0 that is
        // ceil(293 / 86) = 4 rows, so 20 entries, capped at the entry count.
        int row = (int) Math.ceil((gridScroll + (VIEW_BOTTOM - VIEW_Y) - GRID_PAD) / STEP_Y);
        return Math.min(count, Math.max(0, row) * COLUMNS);
    }

    /**
     * Maps the pointer so the thumb's center follows it, turning the free track length into a
     * scroll value clamped to [0, maxScroll].
     */
    private void dragGrid(int my) {
        PokedexRewardsStatePayload current = state;
        if (current == null) return;
        int count = listed(current).size();
        float maxScroll = maxGridScroll(count);
        float trackY = VIEW_Y + 2, trackH = VIEW_BOTTOM - VIEW_Y - 4, thumb = gridThumb(count);
        // Nothing to drag when the list fits or when the thumb fills the whole track, which would
        // divide by zero below.
        if (maxScroll <= 0 || trackH <= thumb) return;
        gridScroll = Math.max(0, Math.min(maxScroll, (my - trackY - thumb / 2f) / (trackH - thumb) * maxScroll));
    }

    /**
     * Draws the category's progress header, the scrolling list of tiers and the claim button whose
     * label depends on how many tiers are ready.
     */
    private void renderRail(class_332 graphics, PokedexRewardsStatePayload current, PokedexRewardsStatePayload.Category category, int mx, int my) {
        nine(graphics,"trainer/ranked/ranked_background_infos.png", RAIL_X, RAIL_Y, RAIL_W, RAIL_H, 16, 16, 16, 16);
        label(graphics, t("tiers"), RAIL_X + 7, RAIL_Y + 6, 1.1f, WHITE);
        right(graphics, class_2561.method_43470(percent(category.caught(), category.total())), RAIL_X + RAIL_W - 7, RAIL_Y + 6.5f, 1, GREEN);
        // A total of zero gives an empty bar instead of dividing by zero.
        bar(graphics, RAIL_X + 7, RAIL_Y + 18, RAIL_W - 14, 5, category.total() == 0 ? 0 : (float) category.caught() / category.total());

        List<PokedexRewardsStatePayload.Tier> tiers = current.tiers();
        // Rows need n * ROW_STEP minus the trailing gap; 11 tiers need 251 units against the
        // 236-unit view, so the rail scrolls by 15, while 10 tiers need 228 and do not scroll.
        float content = tiers.size() * ROW_STEP - (ROW_STEP - ROW_H);
        float view = ROWS_BOTTOM - ROWS_TOP;
        float maxScroll = Math.max(0, content - view);
        // mouseScrolled changes railScroll without bounds, so this clamp each frame is what keeps
        // it in range.
        railScroll = Math.max(0, Math.min(railScroll, maxScroll));
        boolean scrollable = maxScroll > 0;
        // La rangée rétrécit pour laisser la place à la barre de défilement
        float rowW = CLAIM_W - (scrollable ? 6 : 0);

        // Text runs from after the 16-unit icon to 19 units before the row's right edge, leaving
        // room for the state marker.
        float textX = RAIL_X + 27, textRight = RAIL_X + 5 + rowW - 19, countScale = COUNT_SCALE;
        for (PokedexRewardsStatePayload.Tier tier : tiers) {
            float reqW = font().method_1727(requirement(tier.requirement())) * REQ_SCALE;
            // One shared scale for every count label, the smallest that lets any row fit its
            // requirement text, a 5-unit gap and its count, so counts line up across rows.
            countScale = Math.min(countScale, (textRight - textX - reqW - 5) / Math.max(1, font().method_27525(tierCount(tier))));
        }
        // Never shrinks below 0.6, even when a row cannot fit at that size.
        countScale = Math.max(0.6f, countScale);

        // Clip spans the rail's inner width and one unit past the row band, so rows partly
        // scrolled out are cut at the band edges.
        scissor(graphics, 560, ROWS_TOP - 1, 698, ROWS_BOTTOM + 1);
        for (int i = 0; i < tiers.size(); i++) {
            PokedexRewardsStatePayload.Tier tier = tiers.get(i);
            float ry = ROWS_TOP + i * ROW_STEP - railScroll;
            // Rows entirely above or below the band are skipped.
            if (ry + ROW_H < ROWS_TOP || ry > ROWS_BOTTOM) continue;
            // The extra vertical test stops a row clipped outside the band from reacting to the
            // pointer.
            boolean hover = inside(mx, my, RAIL_X + 5, ry, rowW, ROW_H) && my >= ROWS_TOP && my <= ROWS_BOTTOM;
            art(graphics,"trainer/pokepass/pokepass_slot_large.png", RAIL_X + 5, ry, rowW, ROW_H);
            // State 1 rows, the ones click() claims, get a solid outline that turns gold on hover;
            // other rows only get a faint outline on hover.
            if (tier.state() == 1) outline(graphics, RAIL_X + 5, ry, rowW, ROW_H, hover ? GOLD : WHITE);
            else if (hover) outline(graphics, RAIL_X + 5, ry, rowW, ROW_H, 0x80FFFFFF);

            item(graphics, tier.icon(), RAIL_X + 8, ry + 2.5f, 16);
            // State 2 rows dim their item icon with a translucent overlay.
            if (tier.state() == 2) fill(graphics, RAIL_X + 8, ry + 2.5f, RAIL_X + 24, ry + 18.5f, 0x80303030);

            // State 1 text is gold, state 0 white and every other state grey.
            int color = tier.state() == 1 ? GOLD : tier.state() == 0 ? WHITE : LABEL;
            float sx = RAIL_X + 5 + rowW - 15;
            class_2561 count = tierCount(tier);
            float countW = font().method_27525(count) * countScale;
            fit(graphics, class_2561.method_43470(requirement(tier.requirement())),
                textX, ry + ROW_H / 2.0f - 3.5f * REQ_SCALE, textRight - countW - 5 - textX, REQ_SCALE, color);
            label(graphics, count, textRight - countW, ry + ROW_H / 2f - 3.5f * countScale, countScale, tier.state() == 2 ? LABEL : LIGHT);

            switch (tier.state()) {
                case 0 -> check(graphics, sx, ry + 6);
                case 1 -> pip(graphics, sx - 1, ry + 4.5f);
                default -> art(graphics,"trainer/talents/category/talent_lock_icon.png", sx + 1.5f, ry + 5.5f, 8, 10);
            }
        }
        graphics.method_44380();

        if (scrollable) {
            // Barre de défilement des paliers
            float trackX = RAIL_X + 136;
            nine(graphics, "trainer/global/pagination/menu_scroll_bar_background.png", trackX, ROWS_TOP, 5, view, 0, 8, 0, 8);
            // Thumb length is the view scaled by the visible share of the content, at least 16;
            // for 11 tiers that is 236 * 236 / 251, about 221.9.
            float thumb = Math.max(16, view * view / content);
            nine(graphics, "trainer/global/pagination/menu_scroll_bar.png", trackX, ROWS_TOP + (view - thumb) * railScroll / maxScroll, 5, thumb, 0, 8, 0, 8);
        }

        int ready = category.ready();
        // While a claim is pending the button ignores hover and shows "..." instead of its label.
        boolean pending = class_156.method_658() < pendingUntil;
        if (ready > 0) {
            boolean hover = !pending && inside(mx, my, CLAIM_X, CLAIM_Y, CLAIM_W, CLAIM_H);
            nine(graphics, hover ? "forgeron/popup/popup_button_blue_hover.png" : "forgeron/popup/popup_button_blue.png", CLAIM_X, CLAIM_Y, CLAIM_W, CLAIM_H, 16, 16, 16, 16);
            // With a single ready tier the label names that tier's requirement; firstReady can
            // still return null if no tier has state 1, and the plural label is used then.
            PokedexRewardsStatePayload.Tier first = firstReady(current);
            class_2561 label = pending ? class_2561.method_43470("...") : ready == 1 && first != null
                ? t("claim_one", requirement(first.requirement())) : t("claim_all", ready);
            center(graphics, label, CLAIM_X + 4, CLAIM_Y + 8.5f, CLAIM_W - 8, 1, WHITE);
        } else {
            nine(graphics, "trainer/ranked_recompenses/popup/popup_button_disabled.png", CLAIM_X, CLAIM_Y, CLAIM_W, CLAIM_H, 8, 8, 8, 8);
            PokedexRewardsStatePayload.Tier next = nextLocked(current);
            // Shows how many more catches the cheapest locked tier needs, never negative; with no
            // locked tier left the label reports everything claimed.
            int missing = next == null ? 0 : Math.max(0, next.need() - category.caught());
            class_2561 label = next == null ? t("all_claimed") : missing == 1 ? t("next_one") : t("next", number(missing));
            center(graphics, label, CLAIM_X + 4, CLAIM_Y + 8.5f, CLAIM_W - 8, 1, LABEL);
        }
    }

    /**
     * need == 1 uses a separate singular key; every other count is formatted with the player's
     * locale.
     */
    private static class_2561 tierCount(PokedexRewardsStatePayload.Tier tier) {
        return tier.need() == 1 ? t("tier.count_one") : t("tier.count", number(tier.need()));
    }

    // Interactions

    public boolean click(int mx, int my) {
        // Handles a click in priority order: search field, category chips, filters, grid scroll
        // bar, tier rows, claim button; a true result means the click was consumed.
        PokedexRewardsStatePayload current = state;
        boolean searchHit = inside(mx, my, SEARCH_X, SEARCH_Y, SEARCH_W, SEARCH_H);

        // Any click outside the field drops focus, so clicking elsewhere ends typing.
        if (searchHit != searchFocused) searchFocused = searchHit;
        if (searchHit) return true; // la barre absorbe le clic, même pendant le chargement
        if (current == null || !current.enabled()) return false;

        List<PokedexRewardsStatePayload.Category> categories = current.categories();
        float w = chipWidth(categories.size());
        for (int i = 0; i < categories.size(); i++) {
            // Uses the same x formula and chip width as renderChips so hit areas match the drawn
            // chips.
            if (inside(mx, my, CHIPS_X + i * (w + 2), ROW2_Y, w, ROW2_H)) {
                String id = categories.get(i).id();
                // Clicking the chip that is already selected does nothing but still consumes the
                // click.
                if (!id.equals(selected)) {
                    TrainerGuiSounds.play("shop.select");
                    selected = id;
                    // Both scrolls reset because the new category has a different entry and tier
                    // list, and the request triggers the loading state until the server answers.
                    gridScroll = 0;
                    railScroll = 0;
                    request(id);
                }
                return true;
            }
        }
        for (int i = 0; i < 3; i++) {
            if (inside(mx, my, FILTER_X + i * FILTER_STEP, ROW2_Y, FILTER_W, ROW2_H)) {
                // Changing filter resets only the grid scroll; the rail does not depend on the
                // filter.
                if (filter != i) { TrainerGuiSounds.play("shop.select"); filter = i; gridScroll = 0; }
                return true;
            }
        }
        // Tant que la vue appartient encore à l'ancienne catégorie, les autres clics sont ignorés
        if (!current.selected().equals(selected)) return false;
        // The bar's hit area is 3 units wider on each side than the drawn bar, and it only exists
        // when the grid can scroll.
        if (maxGridScroll(listed(current).size()) > 0 && inside(mx, my, GRID_BAR_X - 3, VIEW_Y, GRID_BAR_W + 6, VIEW_BOTTOM - VIEW_Y)) {
            // draggingGrid stays set until mouseReleased with button 0, so mouseDragged can keep
            // moving the thumb.
            draggingGrid = true;
            dragGrid(my);
            return true;
        }
        PokedexRewardsStatePayload.Tier row = tierAt(current, mx, my);
        if (row != null) {
            // Only a state 1 tier is claimed; clicks on other rows are consumed without effect.
            if (row.state() == 1) claim(row.id());
            return true;
        }
        if (inside(mx, my, CLAIM_X, CLAIM_Y, CLAIM_W, CLAIM_H)) {
            PokedexRewardsStatePayload.Category category = selectedCategory(current);
            // An empty tier id is sent for the button; with nothing ready the click only plays an
            // error sound.
            if (category != null && category.ready() > 0) claim("");
            else TrainerGuiSounds.play("shop.error");
            return true;
        }
        return false;
    }

    public boolean mouseScrolled(int mx, int my, double amount) {
        // Scrolling is ignored without a payload, when disabled or while the view still shows
        // another category.
        PokedexRewardsStatePayload current = state;
        if (current == null || !current.enabled() || !current.selected().equals(selected)) return false;
        if (inside(mx, my, RAIL_X, ROWS_TOP, RAIL_W, ROWS_BOTTOM - ROWS_TOP)) {
            // One notch moves one row; the value is clamped on the next renderRail.
            railScroll -= (float) amount * ROW_STEP;
            return true;
        }
        if (inside(mx, my, GRID_X, VIEW_Y, 459, VIEW_BOTTOM - VIEW_Y)) {
            // One notch moves one grid row, clamped immediately to the current maximum.
            gridScroll = Math.max(0, Math.min(maxGridScroll(listed(current).size()), gridScroll - (float) amount * STEP_Y));
            return true;
        }
        return false;
    }

    public boolean mouseDragged(int my, int button) {
        // Drag events only matter for the left button and only after a click started on the grid
        // bar.
        if (button == 0 && draggingGrid) { dragGrid(my); return true; }
        return false;
    }

    public boolean mouseReleased(int button) {
        if (button == 0 && draggingGrid) { draggingGrid = false; return true; }
        return false;
    }

    /**
     * Typed characters go to the search field only while focused; control characters below 32 and
     * DEL are dropped, and any change sends the grid back to the top.
     */
    public boolean charTyped(char chr) {
        if (!searchFocused) return false;
        // Once the field is focused every character is consumed, even the ones that are dropped.
        if (chr >= 32 && chr != 127 && search.length() < SEARCH_MAX) { search += chr; gridScroll = 0; }
        return true;
    }

    /**
     * Enter, keypad Enter and Escape drop focus, Backspace removes the last character, and every
     * key is consumed while the field is focused.
     */
    public boolean keyPressed(int keyCode) {
        if (!searchFocused) return false;
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_KP_ENTER) searchFocused = false;
        else if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !search.isEmpty()) { search = search.substring(0, search.length() - 1); gridScroll = 0; }
        return true;
    }

    /**
     * Returns tooltip lines for whatever lies under the pointer, tier rows first and grid cards
     * second, or an empty list.
     */
    public List<class_2561> tooltip(int mx, int my) {
        PokedexRewardsStatePayload current = state;
        if (current == null || !current.enabled() || !current.selected().equals(selected)) return List.of();
        PokedexRewardsStatePayload.Tier tier = tierAt(current, mx, my);
        if (tier != null) return tierTooltip(current, tier);
        // Pendant le glissement de la barre, aucune infobulle de carte
        if (draggingGrid || my < VIEW_Y || my >= VIEW_BOTTOM) return List.of();
        List<PokedexRewardsStatePayload.Entry> entries = listed(current);
        // Scans only the visible window, with the same bounds renderGrid uses.
        for (int i = firstVisible(), last = lastVisible(entries.size()); i < last; i++) {
            if (inside(mx, my, cubeX(i), cubeY(i), CARD_W, CARD_H)) return entryTooltip(current, entries.get(i));
        }
        return List.of();
    }

    /**
     * Lines are the name with its dex number, the types when the species is known, then a caught
     * or missing line that uses the shiny-only wording when the payload asks for it.
     */
    private List<class_2561> entryTooltip(PokedexRewardsStatePayload current, PokedexRewardsStatePayload.Entry entry) {
        List<class_2561> lines = new ArrayList<>();
        Species species = species(entry.species());
        class_5250 title = name(entry).method_27661().method_27692(class_124.field_1068);
        lines.add(title.method_10852(class_2561.method_43470("  " + dexNumber(entry.dex())).method_27692(class_124.field_1080)));
        if (species != null) {
            // The form is chosen from the entry's aspects, so the types shown match that form
            // rather than the base species.
            FormData form = species.getForm(Set.copyOf(entry.aspects()));
            class_5250 types = form.getPrimaryType().getDisplayName().method_27661();
            if (form.getSecondaryType() != null) types.method_27693(" / ").method_10852(form.getSecondaryType().getDisplayName());
            lines.add(types.method_27692(class_124.field_1080));
        }
        String key = entry.caught() ? (current.shinyOnly() ? "caught_shiny" : "caught") : (current.shinyOnly() ? "missing_shiny" : "missing");
        // "Capturé" en vert, "Manquant" en rouge
        lines.add(t(key).method_54663(entry.caught() ? 0x8AD22A : 0xEB6262));
        return lines;
    }

    /**
     * Lines are the tier name, its lore, a blank separator, the requirement with its needed count,
     * then a status line colored by state.
     */
    private List<class_2561> tierTooltip(PokedexRewardsStatePayload current, PokedexRewardsStatePayload.Tier tier) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(tier.name());
        lines.addAll(tier.lore());
        PokedexRewardsStatePayload.Category category = selectedCategory(current);
        int caught = category == null ? 0 : category.caught();
        lines.add(class_2561.method_43473());
        lines.add(t("tier.requirement", requirement(tier.requirement()), number(tier.need())).method_27692(class_124.field_1080));
        class_5250 status = switch (tier.state()) {
            case 0 -> t("tier.claimed").method_54663(0x8AD22A);
            case 1 -> t("tier.ready").method_54663(0xFFC72C);
            // Locked tiers show how many are still missing, never below zero, followed by the
            // caught and needed counts.
            default -> t("tier.locked", number(Math.max(0, tier.need() - caught)), number(caught), number(tier.need())).method_54663(0xEB6262);
        };
        lines.add(status);
        return lines;
    }

    /**
     * Finds the tier row under the pointer, starting at the claim button's left edge, which lines
     * up with the rows at RAIL_X + 5, and spanning the drawn row width.
     */
    private PokedexRewardsStatePayload.Tier tierAt(PokedexRewardsStatePayload current, int mx, int my) {
        List<PokedexRewardsStatePayload.Tier> tiers = current.tiers();
        // Rows narrow by 6 units when the rail scrolls, as in renderRail.
        float rowW = CLAIM_W - (tiers.size() * ROW_STEP - (ROW_STEP - ROW_H) > ROWS_BOTTOM - ROWS_TOP ? 6 : 0);
        // Pointers outside the visible row band return null, so rows scrolled out of view cannot
        // be hit.
        if (my < ROWS_TOP || my > ROWS_BOTTOM || mx < CLAIM_X || mx >= CLAIM_X + rowW) return null;
        for (int i = 0; i < tiers.size(); i++) {
            float ry = ROWS_TOP + i * ROW_STEP - railScroll;
            if (my >= ry && my < ry + ROW_H) return tiers.get(i);
        }
        return null;
    }

    // La liste filtrée change rarement: inutile de la reconstruire à chaque frame.
    private List<PokedexRewardsStatePayload.Entry> listed(PokedexRewardsStatePayload current) {
        // The query is stripped and normalized, so "Évoli " and "evoli" produce the same cache key
        // and the same matches.
        String query = normalize(search.strip());
        // Returns the cached list only for the very same payload object, filter and query; any new
        // payload from accept rebuilds it.
        if (current == listedState && filter == listedFilter && query.equals(listedSearch)) return listed;
        // A leading "#" is dropped, and a query made only of digits switches to dex-number
        // matching.
        String digits = query.startsWith("#") ? query.substring(1) : query;
        boolean number = !digits.isEmpty() && digits.chars().allMatch(Character::isDigit);
        List<PokedexRewardsStatePayload.Entry> out = new ArrayList<>();
        for (PokedexRewardsStatePayload.Entry entry : current.entries()) {
            if (filter == 1 && !entry.caught()) continue;
            if (filter == 2 && entry.caught()) continue;
            if (!query.isEmpty()) {
                // Leading zeros are removed while keeping at least one digit, then matched as a
                // prefix: "#025" becomes "25" and matches 25, 250 to 259 and so on, while "#000"
                // becomes "0"; other queries match anywhere in the normalized name.
                boolean match = number ? String.valueOf(entry.dex()).startsWith(digits.replaceFirst("^0+(?=.)", "")) : searchName(entry).contains(query);
                if (!match) continue;
            }
            out.add(entry);
        }
        // Stores the inputs with the result so the next identical call returns it without
        // rebuilding.
        listedState = current; listedFilter = filter; listedSearch = query; listed = out;
        return out;
    }

    private String searchName(PokedexRewardsStatePayload.Entry entry) {
        // The cached value is the normalized display name, computed on first use for each species
        // id.
        return searchNames.computeIfAbsent(entry.species(), id -> normalize(name(entry).getString()));
    }

    /**
     * Uses the species' translated name; unknown species fall back to the raw id, and a
     * translation key rejected by class_1074.method_4663 falls back to the species name with its
     * first letter capitalized.
     */
    private class_2561 name(PokedexRewardsStatePayload.Entry entry) {
        Species species = species(entry.species());
        if (species == null) return class_2561.method_43470(entry.species());
        class_2561 translated = species.getTranslatedName();
        if (translated.method_10851() instanceof class_2588 content && !class_1074.method_4663(content.method_11022())) {
            String raw = species.getName();
            return class_2561.method_43470(raw.isEmpty() ? raw : Character.toUpperCase(raw.charAt(0)) + raw.substring(1));
        }
        return translated;
    }

    private Species species(String id) {
        // containsKey is used instead of a null check so cached nulls count as hits.
        if (speciesCache.containsKey(id)) return speciesCache.get(id);
        // An id that does not parse yields null without looking up the species registry.
        class_2960 key = class_2960.method_12829(id);
        Species species = key == null ? null : PokemonSpecies.getByIdentifier(key);
        speciesCache.put(id, species);
        return species;
    }

    /**
     * Splits accented letters into base letter plus combining mark, drops the marks and
     * lower-cases, so "Pokédex" becomes "pokedex".
     */
    private static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /**
     * Finds the category named by the server's selection; if it is missing, the first category is
     * used, and null is returned only when there are none.
     */
    private static PokedexRewardsStatePayload.Category selectedCategory(PokedexRewardsStatePayload current) {
        for (PokedexRewardsStatePayload.Category category : current.categories()) {
            if (category.id().equals(current.selected())) return category;
        }
        return current.categories().isEmpty() ? null : current.categories().get(0);
    }

    /**
     * First tier with state 1 in list order, or null.
     */
    private static PokedexRewardsStatePayload.Tier firstReady(PokedexRewardsStatePayload current) {
        for (PokedexRewardsStatePayload.Tier tier : current.tiers()) {
            if (tier.state() == 1) return tier;
        }
        return null;
    }

    /**
     * Among state 2 tiers, the one with the smallest need; ties keep the earlier tier.
     */
    private static PokedexRewardsStatePayload.Tier nextLocked(PokedexRewardsStatePayload current) {
        PokedexRewardsStatePayload.Tier next = null;
        for (PokedexRewardsStatePayload.Tier tier : current.tiers()) {
            if (tier.state() == 2 && (next == null || tier.need() < next.need())) next = tier;
        }
        return next;
    }

    private static class_2561 title(PokedexRewardsStatePayload.Category category) {
        class_2561 name = categoryName(category);
        // A name already containing "pokedex", accents ignored, is used as is; otherwise it is
        // wrapped in the title_of key.
        return normalize(name.getString()).contains("pokedex") ? name : t("title_of", name);
    }

    /**
     * Shortens category names on chips: "Pokédex de Kanto" loses its first 7 characters, then the
     * leading "de ", leaving "Kanto" in the original style.
     */
    private static class_2561 chipLabel(PokedexRewardsStatePayload.Category category) {
        class_2561 name = categoryName(category);
        String plain = name.getString().strip();
        // Names that do not start with "pokedex" once normalized are shown whole.
        if (!normalize(plain).startsWith("pokedex")) return name;
        // The literal word is 7 characters long, the same as "pokedex", so the cut works whether
        // or not the name carries the accent.
        String rest = plain.substring("pok\u00e9dex".length()).strip()
            .replaceFirst("(?i)^(des |du |de la |de l'|de l\u2019|de |d'|d\u2019)", "").strip();
        // If nothing is left after the cut, the full name is kept.
        return rest.isEmpty() ? name : class_2561.method_43470(rest).method_10862(name.method_10866());
    }

    // La clé lang n'est qu'un repli quand le nom reçu se réduit à l'identifiant.
    private static class_2561 categoryName(PokedexRewardsStatePayload.Category category) {
        String id = category.id();
        // A server name that differs from the id, ignoring case, is always used directly.
        if (!category.name().getString().strip().equalsIgnoreCase(id)) return category.name();
        // Fallback key is built from the lower-cased id; when class_1074.method_4663 rejects it,
        // the server name is kept after all.
        String key = "screen.ralrovio.pokedex.category." + id.toLowerCase(Locale.ROOT);
        return class_1074.method_4663(key) ? class_2561.method_43471(key) : category.name();
    }

    private static float chipWidth(int count) {
        // Splits the chip row evenly after 2-unit gaps: 4 categories give (354 - 6) / 4 = 87 each;
        // a result below 40 is raised to 40, and a count of 0 is treated as 1 to avoid dividing by
        // zero.
        return Math.max(40, (CHIPS_RIGHT - CHIPS_X - (count - 1) * 2f) / Math.max(1, count));
    }

    /**
     * Column comes from index % COLUMNS: index 7 is column 2, at 92 + 1.5 + 180 = 273.5.
     */
    private static float cubeX(int index) { return GRID_X + 1.5f + index % COLUMNS * STEP_X; }

    /**
     * Row comes from integer division and moves up with the scroll: index 7 is row 1, at 108 + 9 +
     * 86 - gridScroll.
     */
    private float cubeY(int index) { return VIEW_Y + GRID_PAD + index / COLUMNS * STEP_Y - gridScroll; }

    /**
     * Pads to three digits: 7 becomes "#007", while 1025 stays "#1025".
     */
    private static String dexNumber(int dex) { return String.format(Locale.ROOT, "#%03d", dex); }

    private static Locale locale() {
        String code = class_310.method_1551().method_1526().method_4669();
        // Underscores become hyphens so a code such as "fr_fr" parses as a language tag; a null
        // code falls back to en-US.
        return Locale.forLanguageTag(code == null ? "en-US" : code.replace('_', '-'));
    }

    /**
     * Groups digits by locale, then swaps the no-break space characters some locales use for a
     * plain space, so French 12345 reads "12 345".
     */
    private static String number(int value) {
        return NumberFormat.getIntegerInstance(locale()).format(value)
            .replace('\u202f', ' ')
            .replace('\u00a0', ' ');
    }

    /**
     * Whole values print with no decimals, 50.0 as "50"; others are rounded to one decimal and
     * formatted by locale, 12.34 as "12.3"; the result goes through the percent key.
     */
    private static String requirement(double value) {
        String shown = value == Math.rint(value)
            ? String.valueOf((long) value)
            : NumberFormat.getNumberInstance(locale()).format(Math.round(value * 10) / 10.0);
        return class_2561.method_43469("screen.ralrovio.pokedex.percent", new Object[] {shown}).getString();
    }

    /**
     * Caught share as a percentage truncated to one decimal: 2 of 3 gives 66.666..., floor(666.66)
     * / 10 = 66.6; a total of zero gives 0.
     */
    private static String percent(int caught, int total) {
        double value = total == 0 ? 0 : caught * 100.0 / total;
        NumberFormat format = NumberFormat.getNumberInstance(locale());
        format.setMaximumFractionDigits(1); // tronqué (jamais arrondi)
        String numeral = format.format(Math.floor(value * 10) / 10.0)
            .replace('\u202f', ' ')
            .replace('\u00a0', ' ');
        return class_2561.method_43469("screen.ralrovio.pokedex.percent", new Object[] {numeral}).getString();
    }

    /**
     * Every key used by the page sits under the screen.ralrovio.pokedex. prefix.
     */
    private static class_5250 t(String key, Object... args) {
        return class_2561.method_43469("screen.ralrovio.pokedex." + key, args);
    }

    // Rendu PNG

    private static class_2960 texture(String path) {
        // Paths are relative to textures/gui/ and handed to RalrovioCommon.getIdentifier.
        return RalrovioCommon.getIdentifier("textures/gui/" + path);
    }

    /**
     * Stretches the whole PNG over the rectangle; the path must be a key of SIZES, otherwise size
     * is null and the call fails.
     */
    private static void art(class_332 graphics, String path, float x, float y, float w, float h) {
        int[] size = SIZES.get(path);
        region(graphics, path, x, y, w, h, 0, 0, size[0], size[1]);
    }

    // Portion (u,v,uw,vh) d'un PNG stretchée sur (x,y,w,h)
    private static void region(class_332 graphics, String path, float x, float y, float w, float h, int u, int v, int uw, int vh) {
        // Empty target or source rectangles draw nothing, which also skips the zero-width slices
        // nine() produces when a margin is 0.
        if (w <= 0 || h <= 0 || uw <= 0 || vh <= 0) return;
        int[] size = SIZES.get(path);
        // Flushes earlier drawing before blend and shader color are set for this texture.
        graphics.method_51452();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        class_4587 matrices = graphics.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0);
        // Scale maps uw by vh source pixels onto w by h units, so the draw call can work in whole
        // source pixels at the origin.
        matrices.method_22905(w / uw, h / vh, 1);
        // The PNG size from SIZES is passed as the texture size, so each SIZES entry must match
        // the real image for the UVs to be right.
        graphics.method_25290(texture(path), 0, 0, u, v, uw, vh, size[0], size[1]);
        matrices.method_22909();
    }

    // Nine-slice simple: 4 coins fixes + bords/centre étirés.
    private static void nine(class_332 graphics, String path, float x, float y, float w, float h, int left, int top, int right, int bottom) {
        // Corners keep their aspect but are drawn at half their source size: an 8-pixel margin
        // becomes 4 units, so a chip 87 by 22 gets 4-unit corners and stretched edges.
        int[] size = SIZES.get(path);
        float[] dx = {x, x + left / 2.0f, x + w - right / 2.0f, x + w};
        float[] dy = {y, y + top / 2.0f, y + h - bottom / 2.0f, y + h};
        // Source cuts sit at the margins measured from each edge of the PNG, taken from SIZES.
        int[] sx = {0, left, size[0] - right, size[0]};
        int[] sy = {0, top, size[1] - bottom, size[1]};
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                region(graphics, path, dx[col], dy[row], dx[col + 1] - dx[col], dy[row + 1] - dy[row],
                    sx[col], sy[row], sx[col + 1] - sx[col], sy[row + 1] - sy[row]);
            }
        }
    }

    // Cartes regroupées par texture: une passe de dessin par variante (capturée / survolée).
    private void cards(class_332 graphics, List<PokedexRewardsStatePayload.Entry> entries, int first, int last, int hovered) {
        // Flushes pending drawing, then sets shader, blend and color once for all the card quads
        // that follow.
        graphics.method_51452();
        RenderSystem.setShader(class_757::method_34542);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        Matrix4f pose = graphics.method_51448().method_23760().method_23761();

        // Two bits pick the variant: bit 0 caught, bit 1 hovered, giving one texture and one draw
        // per combination.
        for (int variant = 0; variant < 4; variant++) {
            boolean caught = (variant & 1) != 0;
            boolean hover = (variant & 2) != 0;
            class_287 buffer = null;
            for (int i = first; i < last; i++)
                if (entries.get(i).caught() == caught && (i == hovered) == hover) {
                    // A buffer is started only when a card of this variant exists, so variants
                    // with no card issue no draw.
                    if (buffer == null)
                        buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1585);
                    card(buffer, pose, hover, cubeX(i), cubeY(i));
                }
            // The texture name is built from the same two flags, so the PNG names must follow this
            // suffix pattern.
            if (buffer != null) {
                RenderSystem.setShaderTexture(0, texture("trainer/bingo/bingo_slot_quest"
                    + (caught ? "_complete" : "") + (hover ? "_hover" : "") + ".png"));
                class_286.method_43433(buffer.method_60800());
            }
        }
    }

    // Découpe la texture d'une carte: coins fixes, bords et centre étirés; la texture survolée
    // déborde de m/2 de chaque côté.
    private static void card(class_287 buffer, Matrix4f pose, boolean hover, float x, float y) {
        // Hover textures are 116 pixels instead of 108, so m = 4 widens each source cut and o = 2
        // makes the drawn card overflow by 2 units on every side.
        int m = hover ? 4 : 0;
        float size = 108 + 2 * m, o = m / 2.0f, w = CARD_W + 2 * o;
        // Columns split the texture at 16 + m and 92 + m; the 16-pixel corners are drawn 8 units
        // wide for normal cards and 10 for hovered ones.
        int[] us = {0, 16 + m, 92 + m, 108 + 2 * m};
        float[] dx = {x - o, x - o + (16 + m) / 2.0f, x - o + w - (16 + m) / 2.0f, x - o + w};
        float faceTop = y + 8;
        float faceBottom = y + CARD_H - CARD_BAND - 8;
        // Rows cut the face, a band edge, the number band and the hover margin; for a normal card
        // the last row has zero height and is skipped.
        int[] vs = {0, 16 + m, 56 + m, 72 + m, 108 + m, 108 + 2 * m};
        float[] dy = {y - o, faceTop, faceBottom, faceBottom + 8, y + CARD_H, y + CARD_H + o};

        for (int row = 0; row < vs.length - 1; row++) {
            // Zero-height source rows produce no quad.
            if (vs[row + 1] <= vs[row]) continue;
            for (int col = 0; col < 3; col++) {
                float x1 = dx[col], x2 = dx[col + 1], y1 = dy[row], y2 = dy[row + 1];
                float u1 = us[col] / size, u2 = us[col + 1] / size, v1 = vs[row] / size, v2 = vs[row + 1] / size;
                // Each cell adds four corner vertices, going down the left edge then up the right,
                // with UVs as fractions of the texture size.
                buffer.method_22918(pose, x1, y1, 0).method_22913(u1, v1);
                buffer.method_22918(pose, x1, y2, 0).method_22913(u1, v2);
                buffer.method_22918(pose, x2, y2, 0).method_22913(u2, v2);
                buffer.method_22918(pose, x2, y1, 0).method_22913(u2, v1);
            }
        }
    }

    private static void bar(class_332 graphics, float x, float y, float w, float h, float fraction) {
        // Piste + remplissage.
        nine(graphics, "wondertrade/commun/progression/pool_track.png", x, y, w, h, 4, 4, 4, 4);
        // Fill is inset 1 unit inside the track and its width is clamped so fractions above 1 do
        // not overflow.
        if (fraction > 0) art(graphics, "wondertrade/commun/progression/pool_fill.png", x + 1, y + 1, (w - 2) * Math.min(1f, fraction), h - 2);
    }

    /**
     * Draws an item scaled from its 16-unit size to the requested size; null stacks, and stacks
     * rejected by method_7960, draw nothing.
     */
    private static void item(class_332 graphics, class_1799 stack, float x, float y, float size) {
        if (stack == null || stack.method_7960()) return;
        graphics.method_51452();
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0);
        graphics.method_51448().method_22905(size / 16.0f, size / 16.0f, 1);
        graphics.method_51427(stack, 0, 0);
        graphics.method_51431(font(), stack, 0, 0);
        graphics.method_51448().method_22909();
    }

    // Coche verte 10x10 (palier réclamé).
    private static void check(class_332 graphics, float x, float y) {
        // Five 2-unit-wide segments stepping across the 10x10 box draw the tick shape.
        fill(graphics, x, y + 4, x + 2, y + 7, CHECK);
        fill(graphics, x + 2, y + 6, x + 4, y + 9, CHECK);
        fill(graphics, x + 4, y + 4, x + 6, y + 7, CHECK);
        fill(graphics, x + 6, y + 2, x + 8, y + 5, CHECK);
        fill(graphics, x + 8, y, x + 10, y + 3, CHECK);
    }

    // Pastille de nouveauté, dessinée au-dessus du reste.
    private static void pip(class_332 graphics, float x, float y) {
        graphics.method_51452();
        graphics.method_51448().method_22903();
        // A z offset of 300 lifts the pip above items and cards drawn earlier; the flushes around
        // it keep it out of neighbouring batches.
        graphics.method_51448().method_46416(0.0F, 0.0F, 300.0F);
        TrainerHubScreen.drawNewFeatureIndicator(graphics, Math.round(x), Math.round(y));
        graphics.method_51448().method_22909();
        graphics.method_51452();
    }

    /**
     * The border is drawn 1 unit outside the rectangle, so it never covers the slot art.
     */
    private static void outline(class_332 graphics, float x, float y, float w, float h, int color) {
        fill(graphics, x - 1, y - 1, x + w + 1, y, color);
        fill(graphics, x - 1, y + h, x + w + 1, y + h + 1, color);
        fill(graphics, x - 1, y, x, y + h, color);
        fill(graphics, x + w, y, x + w + 1, y + h, color);
    }

    /**
     * Fills a unit square under a translate and scale so fractional coordinates keep their exact
     * size; empty or inverted rectangles are skipped.
     */
    private static void fill(class_332 graphics, float x1, float y1, float x2, float y2, int color) {
        if (x2 <= x1 || y2 <= y1) return;
        class_4587 matrices = graphics.method_51448();
        matrices.method_22903();
        matrices.method_46416(x1, y1, 0);
        matrices.method_22905(x2 - x1, y2 - y1, 1);
        graphics.method_25294(0, 0, 1, 1, color);
        matrices.method_22909();
    }

    // Scissor en coordonnées GUI
    private static void scissor(class_332 graphics, float x1, float y1, float x2, float y2) {
        // Converts GUI corners through the current pose's scale and translation, rounding outwards
        // so partly covered pixels stay inside the clip.
        Matrix4f m = graphics.method_51448().method_23760().method_23761();
        graphics.method_44379(
            (int) Math.floor(m.m30() + x1 * m.m00()), (int) Math.floor(m.m31() + y1 * m.m11()),
            (int) Math.ceil(m.m30() + x2 * m.m00()), (int) Math.ceil(m.m31() + y2 * m.m11()));
    }

    private static class_327 font() { return class_310.method_1551().field_1772; }

    /**
     * Scales text around its top-left corner, so x and y stay the text's position at any scale.
     */
    private static void label(class_332 graphics, class_2561 text, float x, float y, float scale, int color) {
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0);
        graphics.method_51448().method_22905(scale, scale, 1);
        graphics.method_51439(font(), text, 0, 0, color, false);
        graphics.method_51448().method_22909();
    }

    /**
     * Shrinks the text to fit the width but never enlarges it beyond scale; an empty text width is
     * treated as 1.
     */
    private static void fit(class_332 graphics, class_2561 text, float x, float y, float width, float scale, int color) {
        label(graphics, text, x, y, Math.min(scale, width / Math.max(1, font().method_27525(text))), color);
    }

    private static void center(class_332 graphics, class_2561 text, float x, float y, float width, float scale, int color) {
        // For example, with scale 1.2 and a text that must shrink to 0.8, the label moves down 4 *
        // 0.4 = 1.6 units.
        float size = Math.min(scale, width / Math.max(1, font().method_27525(text)));
        // Un texte réduit descend d'autant pour rester centré verticalement.
        label(graphics, text, x + (width - font().method_27525(text) * size) / 2, y + 4 * (scale - size), size, color);
    }

    /**
     * Right-aligns by starting the text its scaled width before the given edge.
     */
    private static void right(class_332 graphics, class_2561 text, float right, float y, float scale, int color) {
        label(graphics, text, right - font().method_27525(text) * scale, y, scale, color);
    }

    /**
     * Half-open test: the left and top edges are inside, the right and bottom edges are not.
     */
    private static boolean inside(double mx, double my, float x, float y, float w, float h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
