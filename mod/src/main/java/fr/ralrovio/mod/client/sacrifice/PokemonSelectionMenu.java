/*
 * Runs a scrollable, searchable four-column picker of Pokémon cards that an owning screen drives
 * by forwarding mouse, keyboard and render calls to it. Layout uses fixed menu coordinates, and
 * screenX and screenY convert them only for the viewport clip. Cards come either from a full list
 * supplier, which is filtered here by source and query, or from a PagedSource that is asked each
 * frame for the window of rows in view. Each render rebuilds the hits list of clickable
 * rectangles, and clicks walk that list, so every state or layout change clears it until the next
 * frame. The source dropdown is modal: while it is open it captures clicks and keys, blocks wheel
 * scrolling and hides hover on everything beneath it.
 */
package fr.ralrovio.mod.client.sacrifice;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.gui.MenuTextInputRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.IntUnaryOperator;
import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_7833;

public final class PokemonSelectionMenu {
    /**
     * The search field, source button and count box share TOOLBAR_Y as their top edge and
     * CONTROL_HEIGHT as their height.
     */
    private static final int SEARCH_X = 190;
    private static final int TOOLBAR_Y = 174;
    private static final int SEARCH_WIDTH = 524;
    private static final int SOURCE_X = 730;
    private static final int SOURCE_WIDTH = 208;
    private static final int CONTROL_HEIGHT = 46;

    /**
     * Cards are placed every COLUMN_STRIDE and ROW_STRIDE, which leaves gaps of 16 pixels between
     * columns and 6 between rows.
     */
    private static final int GRID_X = 190;
    private static final int GRID_Y = 234;
    public static final int COLUMNS = 4;
    private static final int CARD_WIDTH = 280;
    private static final int CARD_HEIGHT = 152;
    private static final int COLUMN_STRIDE = 296;
    private static final int ROW_STRIDE = 158;
    /**
     * The 580-pixel height covers about 3.7 rows, so a scroll that is not aligned to a row can
     * expose parts of five rows. This matches the five-row window that render requests from a
     * PagedSource.
     */
    private static final int VIEWPORT_WIDTH = 1176;
    private static final int VIEWPORT_HEIGHT = 580;
    private static final int SCROLLBAR_X = 1374;
    private static final int SCROLLBAR_WIDTH = 14;

    @FunctionalInterface
    public interface Preview {
        /**
         * Render calls this with a point 50 pixels right of and 26 below the card's top-left
         * corner, at scale 64.
         */
        void draw(class_332 ctx, int centreX, int centreY, int scale);
    }

    /**
     * searchTerms are appended to the name for query matching, and source is compared to the
     * selected source without regard to case. An entry with selectable false is drawn greyed and
     * gets no click hit.
     */
    public record Entry(UUID id, class_2561 name, int level, String source, String searchTerms, Preview preview, boolean selectable) {
        /**
         * Builds an entry that can be chosen.
         */
        public Entry(UUID id, class_2561 name, int level, String source, String searchTerms, Preview preview) {
            this(id, name, level, source, searchTerms, preview, true);
        }
    }

    /**
     * When this is present, the menu does no filtering itself: render passes source, query, offset
     * and count to browse, then reads back count and entry.
     */
    public interface PagedSource {
        /**
         * offset is the first index of the top visible row, and render always passes count as five
         * rows of COLUMNS.
         */
        void browse(String source, String query, int offset, int count);

        /**
         * This total sets the scroll range and decides whether the empty message is shown.
         */
        int count();

        /**
         * A null result is drawn as an empty slot that cannot be clicked.
         */
        Entry entry(int index);

        class_2561 emptyText();

        /**
         * Called during render on each frame in which the pointer rests on a non-null card.
         */
        default void hovered(Entry entry) {
        }
    }

    /**
     * Bounds are half-open, so a point on the right or bottom edge is outside. For example, a hit
     * at x 10 with w 5 contains 14.9 but not 15.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            return mx >= x && my >= y && mx < x + w && my < y + h;
        }
    }

    /**
     * This supplier is read again on each use and is only consulted when pagedSource is null.
     */
    private final Supplier<List<Entry>> entries;
    private final Consumer<UUID> choose;
    private final Runnable back;
    private final Runnable refresh;
    private final PagedSource pagedSource;
    /**
     * Filled in draw order during render, and cleared whenever state changes so that a click
     * cannot run an action laid out for an outdated frame.
     */
    private final List<Hit> hits = new ArrayList<>();

    /**
     * Holds "party" or "pc"; toggleSource treats any value other than "party" as option 1.
     */
    private String source = "party";
    private String search = "";
    private boolean sourceDropdown;
    private boolean searchFocused;
    private boolean draggingScrollbar;
    /**
     * The keyboard highlight in the open dropdown: 0 for party, 1 for pc.
     */
    private int sourceFocus;
    /**
     * The number of pixels the grid is shifted up. Render clamps it each frame because the choice
     * count can shrink.
     */
    private double scroll;
    /**
     * The distance from the thumb's top to the pointer when a drag starts, which keeps the thumb
     * from jumping under the cursor.
     */
    private double dragOffset;
    /**
     * Used only without a PagedSource, which supplies its own empty text.
     */
    private class_2561 emptyText;

    public PokemonSelectionMenu(Supplier<List<Entry>> entries, Consumer<UUID> choose, Runnable back, Runnable refresh) {
        this(entries, choose, back, refresh, null);
    }

    /**
     * With a null pagedSource, the menu filters the entries supplier itself.
     */
    public PokemonSelectionMenu(Supplier<List<Entry>> entries, Consumer<UUID> choose, Runnable back, Runnable refresh, PagedSource pagedSource) {
        this.entries = entries;
        this.choose = choose;
        this.back = back;
        this.refresh = refresh;
        this.pagedSource = pagedSource;
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public PokemonSelectionMenu emptyText(class_2561 text) {
        emptyText = text;
        return this;
    }

    private static class_2561 t(String key, Object... args) {
        return class_2561.method_43469("sacrifice.ralrovio." + key, args);
    }

    /**
     * Resets transient state but keeps source from earlier openings. With a local list, if the
     * current source has no entries and the other source has some, it switches: a menu on party
     * with no party entries and two pc entries opens on pc.
     */
    public void open() {
        draggingScrollbar = false;
        searchFocused = sourceDropdown = false;
        search = "";
        scroll = 0.0D;
        hits.clear();
        if (pagedSource == null && entries.get().stream().noneMatch(c -> c.source().equalsIgnoreCase(source))) {
            final var other = source.equals("party") ? "pc" : "party";
            if (entries.get().stream().anyMatch(c -> c.source().equalsIgnoreCase(other))) {
                source = other;
            }
        }
    }

    /**
     * Sets the query from outside, focuses the field and restarts at the top.
     */
    public void search(String query) {
        search = query;
        searchFocused = true;
        scroll = 0.0D;
        hits.clear();
    }

    /**
     * Carries source, query, focus and scroll into this menu, then receive clamps the scroll
     * against this menu's own data and closes any dropdown or drag.
     */
    public void copyStateFrom(PokemonSelectionMenu previous) {
        source = previous.source;
        search = previous.search;
        searchFocused = previous.searchFocused;
        scroll = previous.scroll;
        receive();
    }

    /**
     * Clamps the scroll to the current choice count, so a list that has shrunk cannot leave the
     * view past its end.
     */
    public void receive() {
        draggingScrollbar = sourceDropdown = false;
        scroll = Math.clamp(scroll, 0.0D, maximumScroll(choiceCount()));
        hits.clear();
    }

    /**
     * Returns true only when a dropdown was actually open and has now been closed.
     */
    public boolean closeDropdown() {
        if (!sourceDropdown) {
            return false;
        }

        sourceDropdown = false;
        hits.clear();
        return true;
    }

    /**
     * Keeps source, query and scroll; only interactive state is dropped.
     */
    public void close() {
        draggingScrollbar = searchFocused = sourceDropdown = false;
        hits.clear();
    }

    /**
     * The query is a case-insensitive substring of the name, a space and the searchTerms, so one
     * query can span both parts; for example, name Pikachu with terms electric matches "chu ele".
     * An empty query matches every entry of the source. Locale.ROOT keeps lowercasing independent
     * of the user's locale.
     */
    private List<Entry> filtered() {
        final var query = search.toLowerCase(Locale.ROOT);
        return entries.get().stream().filter(c -> c.source().equalsIgnoreCase(source))
                .filter(c -> (c.name().getString() + " " + c.searchTerms()).toLowerCase(Locale.ROOT)
                        .contains(query))
                .toList();
    }

    private int choiceCount() {
        return pagedSource == null ? filtered().size() : pagedSource.count();
    }

    /**
     * Opening or closing resets the keyboard highlight to the current source and drops search
     * focus and any drag.
     */
    private void toggleSource() {
        sourceDropdown = !sourceDropdown;
        sourceFocus = source.equals("party") ? 0 : 1;
        draggingScrollbar = searchFocused = false;
    }

    private Hit sourceHit() {
        return new Hit(SOURCE_X, TOOLBAR_Y, SOURCE_WIDTH, CONTROL_HEIGHT, this::toggleSource);
    }

    /**
     * Rows are 42 pixels high and sit directly under the source button, inset 8 pixels on each
     * side. Option 0 spans y 220 to 262 and option 1 spans 262 to 304. The action does not clear
     * hits, so callers do that.
     */
    private Hit sourceOption(int index) {
        return new Hit(SOURCE_X + 8, TOOLBAR_Y + CONTROL_HEIGHT + index * 42, SOURCE_WIDTH - 16, 42, () -> {
            source = index == 0 ? "party" : "pc";
            scroll = 0.0D;
            sourceDropdown = false;
        });
    }

    /**
     * The no-op action is never run; only the rectangle is used, as the wheel area and the clip
     * bounds.
     */
    private Hit viewport() {
        return new Hit(GRID_X - 4, GRID_Y - 4, VIEWPORT_WIDTH, VIEWPORT_HEIGHT, () -> {
        });
    }

    /**
     * Row count times ROW_STRIDE, minus the trailing 6-pixel gap. For example, 9 entries make 3
     * rows and 3*158-6 = 468.
     */
    private static int contentHeight(int count) {
        return count == 0 ? 0 : ((count + COLUMNS - 1) / COLUMNS) * ROW_STRIDE - 6;
    }

    /**
     * The +4 accounts for the viewport starting 4 pixels above the grid. For example, 20 entries
     * give 784-580+4 = 208, while 12 entries (468) fit and give 0.
     */
    private static double maximumScroll(int count) {
        return Math.max(0, contentHeight(count) - VIEWPORT_HEIGHT + 4);
    }

    /**
     * The thumb is proportional to the visible fraction, with a minimum of 60. For example, 20
     * entries give 580*580/788, which rounds to 427.
     */
    private int thumbHeight(int count) {
        return Math.max(60, (int) Math.round(VIEWPORT_HEIGHT * ((double) VIEWPORT_HEIGHT / Math.max(VIEWPORT_HEIGHT, contentHeight(count) + 4))));
    }

    /**
     * Maps the scroll fraction onto the thumb's free travel, and returns the top of the track when
     * nothing scrolls. For example, scroll 104 of 208 with travel 153 gives round(76.5) = 77, so y
     * is 307.
     */
    private int thumbY(int count) {
        final var maximum = maximumScroll(count);
        return GRID_Y - 4 + (int) Math.round(maximum == 0.0D ? 0.0D : (scroll / maximum) * (VIEWPORT_HEIGHT - thumbHeight(count)));
    }

    /**
     * The inverse of thumbY, where y is the desired thumb top. Math.max(1, travel) avoids a
     * division by zero when the thumb fills the track.
     */
    private void scrollThumb(double y) {
        final var count = choiceCount();
        final var travel = VIEWPORT_HEIGHT - thumbHeight(count);
        scroll = Math.clamp(((y - (GRID_Y - 4)) / Math.max(1, travel)), 0.0D, 1.0D) * maximumScroll(count);
        hits.clear();
    }

    /**
     * Always returns true, so every click counts as handled; while pending, or for any button
     * except 0, the click has no effect.
     */
    public boolean mouseClicked(double mx, double my, int button, boolean pending) {
        if (pending || button != 0) {
            return true;
        }

        // Clicking the source button closes the open dropdown, clicking an option selects it, and
        // clicking anywhere else only closes it.
        if (sourceDropdown) {
            if (sourceHit().contains(mx, my)) {
                toggleSource();
            } else {
                for (int i = 0; i < 2; i++) {
                    final var option = sourceOption(i);
                    if (option.contains(mx, my)) {
                        option.action.run();
                        hits.clear();
                        return true;
                    }
                }

                sourceDropdown = false;
            }

            hits.clear();
            return true;
        }

        // Any click outside the search field unfocuses it, even a click that then runs another
        // hit.
        searchFocused = new Hit(SEARCH_X, TOOLBAR_Y, SEARCH_WIDTH, CONTROL_HEIGHT, () -> {
        }).contains(mx, my);
        final var count = choiceCount();
        // The scrollbar target is the track widened by 6 pixels on each side, and it exists only
        // when the content overflows.
        if (maximumScroll(count) > 0.0D && new Hit(SCROLLBAR_X - 6, GRID_Y - 4, SCROLLBAR_WIDTH + 12, VIEWPORT_HEIGHT, () -> {
        }).contains(mx, my)) {
            final var y = thumbY(count);
            final var height = thumbHeight(count);
            draggingScrollbar = true;
            // Grabbing the thumb keeps the grab point, while clicking elsewhere on the track
            // centres the thumb on the pointer. For example, with a 427-pixel thumb the offset
            // becomes 213.5.
            dragOffset = my >= y && my < y + height ? my - y : height / 2.0D;
            scrollThumb(my - dragOffset);
            return true;
        }

        // Hits are walked from the end so that the control added last wins where rectangles
        // overlap; the list comes from the previous render.
        for (int i = hits.size() - 1; i >= 0; i--) {
            final var hit = hits.get(i);
            if (hit.contains(mx, my)) {
                hit.action.run();
                hits.clear();
                return true;
            }
        }

        return true;
    }

    /**
     * Each unit of vertical moves the view 108 pixels, and a positive value lowers scroll. The
     * method returns true even when the scroll is ignored.
     */
    public boolean mouseScrolled(double mx, double my, double vertical, boolean pending) {
        if (!pending && !sourceDropdown && viewport().contains(mx, my)) {
            scroll = Math.clamp(scroll - vertical * 108.0D, 0.0D, maximumScroll(choiceCount()));
            hits.clear();
        }
        return true;
    }

    /**
     * Follows only drags that began on the scrollbar, so only the y position is needed.
     */
    public boolean mouseDragged(double my, int button, boolean pending) {
        if (pending || !draggingScrollbar || button != 0) {
            return false;
        }

        scrollThumb(my - dragOffset);
        return true;
    }

    public boolean mouseReleased(int button) {
        if (!draggingScrollbar || button != 0) {
            return false;
        }

        draggingScrollbar = false;
        return true;
    }

    /**
     * While the dropdown is open, typed characters are swallowed. Otherwise the method returns
     * false, leaving the character to the caller, when the field is unfocused, the character is a
     * control character, or the query already holds 80 UTF-16 units.
     */
    public boolean charTyped(char chr, boolean pending) {
        if (pending || sourceDropdown) {
            return true;
        }

        if (!searchFocused || Character.isISOControl(chr) || search.length() >= 80) {
            return false;
        }

        search += chr;
        scroll = 0.0D;
        hits.clear();
        return true;
    }

    public boolean keyPressed(int key, boolean pending) {
        if (pending) {
            return true;
        }

        // Every key is consumed here. Two keys flip the highlight between the two options, and
        // three others pick the highlighted option, which also closes the dropdown.
        if (sourceDropdown) {
            if (key == 256) {
                sourceDropdown = false;
            } else if (key == 265 || key == 264) {
                sourceFocus = 1 - sourceFocus;
            } else if (key == 257 || key == 335 || key == 32) {
                sourceOption(sourceFocus).action.run();
            }

            hits.clear();
            return true;
        }

        // Removes the last code point rather than the last char, so a surrogate pair is deleted
        // whole.
        if (searchFocused && key == 259) {
            if (!search.isEmpty()) {
                search = search.substring(0, search.offsetByCodePoints(search.length(), -1));
            }
            scroll = 0.0D;
            hits.clear();
            return true;
        }

        // A focused field leaves all other keys to the caller, so the scroll keys below act only
        // when the field is unfocused.
        if (searchFocused) {
            return false;
        }

        final var maximum = maximumScroll(choiceCount());
        // Steps by one row or one viewport height, or jumps to either end, always within 0 and
        // maximum.
        switch (key) {
            case 265 -> scroll = Math.max(0.0D, scroll - ROW_STRIDE);
            case 264 -> scroll = Math.min(maximum, scroll + ROW_STRIDE);
            case 266 -> scroll = Math.max(0.0D, scroll - VIEWPORT_HEIGHT);
            case 267 -> scroll = Math.min(maximum, scroll + VIEWPORT_HEIGHT);
            case 268 -> scroll = 0.0D;
            case 269 -> scroll = maximum;
            default -> {
                return false;
            }
        }

        hits.clear();
        return true;
    }

    /**
     * The count box is still drawn but cannot be clicked and never lights up.
     */
    public void render(class_332 ctx, class_327 font, int mx, int my, class_2561 title, class_2561 count,
                       class_2561 selectText, boolean pending, IntUnaryOperator screenX, IntUnaryOperator screenY) {
        render(ctx, font, mx, my, title, count, selectText, pending, screenX, screenY, null);
    }

    /**
     * Hits are cleared first and re-added in draw order, so clicks act on what this frame showed.
     */
    public void render(class_332 ctx, class_327 font, int mx, int my, class_2561 title, class_2561 count,
                       class_2561 selectText, boolean pending, IntUnaryOperator screenX,
                       IntUnaryOperator screenY, Runnable countAction) {
        hits.clear();
        // Integer.MIN_VALUE lies outside every rectangle, which turns off hover while the dropdown
        // is open or an action is pending.
        final int activeMx = sourceDropdown || pending ? Integer.MIN_VALUE : mx;
        final int activeMy = sourceDropdown || pending ? Integer.MIN_VALUE : my;

        final var backImage = SacrificeTextures.ALL.get("sacrifice_clear_normal");
        final var backHit = new Hit(190, 104, backImage.width(), backImage.height(), back);
        texture(ctx, backHit.contains(activeMx, activeMy) ? "sacrifice_clear_hover" : "sacrifice_clear_normal", backHit.x, backHit.y, backHit.w, backHit.h);
        label(ctx, font, t("picker_back"), backHit.x + backHit.w / 2,
                backHit.y + (backHit.h - Math.round(9.0f * 2.2f)) / 2, 2.2f,
                0xFFFFFF, true, backHit.w - 24);
        hits.add(backHit);

        label(ctx, font, title, 414, 119, 2.6f, 0xFFFFFF, false, 972);

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(SEARCH_X, TOOLBAR_Y, 0);
        ctx.method_51448().method_22905(2.0f, 2.0f, 1.0f);
        MenuTextInputRenderer.draw(ctx, 0, 0, 262, 23, searchFocused);
        ctx.method_51448().method_22909();

        var shown = search;
        // Leading code points are dropped until the text, plus the cursor while focused, fits 232
        // unscaled pixels. This is the
        // 464-pixel field at scale 2, and it keeps the end of the query, where typing happens,
        // visible.
        while (font.method_1727(searchFocused ? shown + "_" : shown) > 232 && !shown.isEmpty()) {
            shown = shown.substring(shown.offsetByCodePoints(0, 1));
        }
        // The cursor blinks with a one-second period and is shown during even half-seconds.
        if (searchFocused && System.currentTimeMillis() / 500 % 2 == 0) {
            shown += "_";
        }
        // The grey placeholder appears only when the query is empty and the field is unfocused; a
        // focused empty field shows the cursor instead.
        label(ctx, font, search.isEmpty() && !searchFocused ? t("search") : class_2561.method_43470(shown),
                204, 188, 2.0f, search.isEmpty() && !searchFocused ? 0xAAAAAA : 0xFFFFFF,
                false, 464);
        if (!search.isEmpty()) {
            // The clear button exists only for a non-empty query, and it refocuses the field.
            final var clear = new Hit(672, 180, 34, 34, () -> {
                search = "";
                scroll = 0.0D;
                searchFocused = true;
            });
            label(ctx, font, class_2561.method_43470("×"), clear.x + 17, clear.y + 8, 2.0f,
                    clear.contains(activeMx, activeMy) ? 0xFFD43F : 0xCCCCCC, true, 30);
            hits.add(clear);
        }

        final var sourceHit = sourceHit();
        control(ctx, sourceHit.x, sourceHit.y, sourceHit.w, sourceHit.h,
                sourceDropdown || sourceHit.contains(activeMx, activeMy));
        label(ctx, font, t("picker_source", class_2561.method_43471("screen.ralrovio.gts.filter." + source)),
                sourceHit.x + (sourceHit.w - 26) / 2, sourceHit.y + 14, 2.0f,
                0xFFFFFF, true, sourceHit.w - 50);
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(sourceHit.x + sourceHit.w - 24, sourceHit.y + sourceHit.h / 2, 0);
        // The arrow texture turns about the point set just above, pointing one way when the
        // dropdown is open and the opposite way when it is closed.
        ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(sourceDropdown ? -90.0f : 90.0f));
        texture(ctx, "picker_dropdown_arrow", -6, -9, 12, 18);
        ctx.method_51448().method_22909();
        hits.add(sourceHit);

        // The count box is always drawn, but it lights up and gets a hit only when countAction is
        // present.
        final var countHit = new Hit(950, TOOLBAR_Y, 338, CONTROL_HEIGHT, countAction);
        control(ctx, countHit.x, countHit.y, countHit.w, countHit.h, countAction != null && countHit.contains(activeMx, activeMy));
        label(ctx, font, count, 1119, 188, 2.0f, 0xFFFFFF, true, 310);
        if (countAction != null) {
            hits.add(countHit);
        }

        // The hover icon is drawn 54 pixels square, 4 pixels further up and left than the 46-pixel
        // idle icon.
        final var refreshHit = new Hit(1306, 170, 54, 54, refresh);
        final var refreshHover = refreshHit.contains(activeMx, activeMy);
        texture(ctx, refreshHover ? "picker_refresh_hover" : "picker_refresh",
                refreshHover ? 1306 : 1310, refreshHover ? 170 : TOOLBAR_Y, refreshHover ? 54 : CONTROL_HEIGHT,
                refreshHover ? 54 : CONTROL_HEIGHT);
        hits.add(refreshHit);

        // The source is asked for its window before count and entries are read, using the scroll
        // from before this frame's clamp. For example, scroll 400 gives row 2, which is offset 8
        // with count 20.
        if (pagedSource != null) {
            pagedSource.browse(source, search, (int) (scroll / ROW_STRIDE) * COLUMNS, 5 * COLUMNS);
        }

        // With a PagedSource there is no local list; entries are read by index below.
        final var choices = pagedSource == null ? filtered() : List.<Entry>of();
        final var choiceCount = pagedSource == null ? choices.size() : pagedSource.count();
        scroll = Math.clamp(scroll, 0.0D, maximumScroll(choiceCount));
        final var viewport = viewport();
        // screenX and screenY convert the viewport corners into the units method_44379 takes, and
        // the finally block runs method_44380 even if a card's drawing throws.
        ctx.method_44379(screenX.applyAsInt(viewport.x), screenY.applyAsInt(viewport.y),
                screenX.applyAsInt(viewport.x + viewport.w), screenY.applyAsInt(viewport.y + viewport.h));
        try {
            // A local list walks every index and skips rows outside the viewport, while a
            // PagedSource is walked only over its fetched window.
            final var first = pagedSource == null ? 0 : (int) (scroll / ROW_STRIDE) * COLUMNS;
            final var last = pagedSource == null ? choiceCount : Math.min(choiceCount, first + 5 * COLUMNS);
            for (int index = first; index < last; index++) {
                final var c = pagedSource == null ? choices.get(index) : pagedSource.entry(index);
                final var x = GRID_X + (index % COLUMNS) * COLUMN_STRIDE;
                // For example, index 5 falls in column 1 of row 1, at x 486 and y 392 minus the
                // scroll.
                final var cardY = GRID_Y + (index / COLUMNS) * ROW_STRIDE - (int) Math.round(scroll);
                if (cardY + CARD_HEIGHT <= viewport.y || cardY >= viewport.y + viewport.h) {
                    continue;
                }

                // A null entry from a PagedSource is drawn as an empty slot, with no text and no
                // hit.
                if (c == null) {
                    texture(ctx, "pokemon_slot", x, cardY, CARD_WIDTH, CARD_HEIGHT);
                    continue;
                }

                // The hit is cropped to the part of the card inside the viewport, so the
                // clipped-off part of a card is not clickable.
                final var visibleY = Math.max(cardY, viewport.y);
                final var visibleBottom = Math.min(cardY + CARD_HEIGHT, viewport.y + viewport.h);
                final var hit = new Hit(x, visibleY, CARD_WIDTH, visibleBottom - visibleY, () -> choose.accept(c.id()));
                final var hover = hit.contains(activeMx, activeMy);
                if (hover && pagedSource != null) {
                    pagedSource.hovered(c);
                }
                // A hovered selectable card grows by 4 pixels on each side; an unselectable card
                // stays the same size and greys its select text.
                final int expansion = hover && c.selectable() ? 4 : 0;
                texture(ctx, "pokemon_slot", x - expansion, cardY - expansion,
                        CARD_WIDTH + expansion * 2, CARD_HEIGHT + expansion * 2);
                c.preview().draw(ctx, x + 50, cardY + 26, 64);
                cardLabel(ctx, font, c.name(), x + 176, cardY + 10, 176, 46, 2.0f, 0xFFFFFF);
                cardLabel(ctx, font, t("source." + c.source().toLowerCase(Locale.ROOT), c.level()),
                        x + 176, cardY + 66, 176, 34, 1.8f, 0x55FFFF);
                cardLabel(ctx, font, selectText, x + 140, cardY + 108, 248, 34, 1.8f,
                        !c.selectable() ? 0x777777 : hover ? 0xFFFFFF : 0xB8B8B8);
                if (c.selectable()) {
                    hits.add(hit);
                }
            }
        } finally {
            ctx.method_44380();
        }

        // With a PagedSource its own text is used; otherwise emptyText is used when set, falling
        // back to the "empty" key.
        if (choiceCount == 0) {
            label(ctx, font, pagedSource == null ? (emptyText == null ? t("empty") : emptyText) : pagedSource.emptyText(), 776, 500, 2.4f,
                    0xEEEEEE, true, 1100);
        }

        // The track and thumb are drawn only when the content overflows, the same condition under
        // which mouseClicked accepts scrollbar clicks.
        if (maximumScroll(choiceCount) > 0.0D) {
            texture(ctx, "picker_scroll_track", SCROLLBAR_X, viewport.y, SCROLLBAR_WIDTH, viewport.h);
            texture(ctx, "picker_scroll_thumb", SCROLLBAR_X, thumbY(choiceCount), SCROLLBAR_WIDTH,
                    thumbHeight(choiceCount));
        }

        // The dropdown is drawn last and raised in depth, and hits are cleared so that only the
        // dropdown branch of mouseClicked handles clicks while it is open.
        if (sourceDropdown) {
            if (pagedSource != null) {
                ctx.method_51452();
            }
            hits.clear();
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(0, 0, pagedSource == null ? 400 : 1600);

            for (int i = 0; i < 2; i++) {
                final var option = sourceOption(i);
                final var value = i == 0 ? "party" : "pc";
                // Uses the raw pointer, because activeMx and activeMy are set outside every
                // rectangle while the dropdown is open.
                control(ctx, option.x, option.y, option.w, option.h, option.contains(mx, my) || i == sourceFocus);
                label(ctx, font, class_2561.method_43471("screen.ralrovio.gts.filter." + value),
                        option.x + option.w / 2, option.y + 12, 2.0f,
                        value.equals(source) ? 0xFFD43F : 0xFFFFFF, true, option.w - 24);
            }

            if (pagedSource != null) {
                ctx.method_51452();
            }
            ctx.method_51448().method_22909();
        }
    }

    /**
     * Stretches the whole image, looked up by key, into the given rectangle with blending enabled.
     */
    private static void texture(class_332 ctx, String key, int x, int y, int w, int h) {
        final var image = SacrificeTextures.ALL.get(key);
        RenderSystem.enableBlend();
        ctx.method_25293(image.id(), x, y, w, h, 0, 0, image.width(), image.height(), image.width(), image.height());
    }

    /**
     * Limits the text to maxWidth/scale unscaled units, because it is drawn scaled from x,y at
     * depth 300; for example, 464 at scale 2 gives 232. Centred text is shifted left by half its
     * unscaled width.
     */
    private static void label(class_332 ctx, class_327 font, class_2561 text, int x, int y,
                              float scale, int color, boolean centered, int maxWidth) {
        final var value = font.method_27523(text.getString(), (int) (maxWidth / scale));
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 300.0f);
        ctx.method_51448().method_22905(scale, scale, 1.0f);
        ctx.method_25303(font, value, centered ? -font.method_1727(value) / 2 : 0, 0, color);
        ctx.method_51448().method_22909();
    }

    /**
     * Shrinks the scale so the text fits width minus 2, capped at maxScale, and centres it
     * vertically, taking 9 times the scale as its height. For example, text 100 units wide in a
     * width of 176 gets min(2, 1.74) = 1.74.
     */
    private static void cardLabel(class_332 ctx, class_327 font, class_2561 text, int centerX, int y,
                                  int width, int height, float maxScale, int color) {
        final var scale = Math.min(maxScale, (width - 2.0f) / Math.max(1, font.method_27525(text)));
        label(ctx, font, text, centerX, y + (height - Math.round(9.0f * scale)) / 2,
                scale, color, true, width);
    }

    /**
     * Draws three slices: the 18-column left and 22-column right ends of the image are scaled to
     * h, and the middle stretches to fill w. For example, an image 23 high drawn at h 46 gets ends
     * of 36 and 44 pixels.
     */
    private static void control(class_332 ctx, int x, int y, int w, int h, boolean hover) {
        final var image = SacrificeTextures.ALL.get(hover ? "picker_control_hover" : "picker_control");
        final int left = Math.round(h * 18.0f / image.height());
        final int right = Math.round(h * 22.0f / image.height());
        RenderSystem.enableBlend();
        ctx.method_25293(image.id(), x, y, left, h, 0, 0, 18, image.height(), image.width(), image.height());
        ctx.method_25293(image.id(), x + left, y, w - left - right, h, 18, 0,
                image.width() - 40, image.height(), image.width(), image.height());
        ctx.method_25293(image.id(), x + w - right, y, right, h, image.width() - 22, 0, 22,
                image.height(), image.width(), image.height());
    }
}
