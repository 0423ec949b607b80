/*
 * Lays out, draws and hit-tests an emote UI above a chat text field: a square button, a tabbed
 * grid browser that scrolls, and a list of matches for a colon token typed before the cursor.
 * Callers keep all UI state and pass it into each static call: whether the browser is open, the
 * scroll row, the selected tab, the current Autocomplete and its selected row. render and the hit
 * tests only agree when given the same values. Each element gets a UiPlacement built from the
 * input and the screen width; the browser and the autocomplete list sit above the button, which
 * sits above the input. Drawing shifts and scales into that placement, so layout constants are in
 * unscaled local units, and hit tests map the mouse back into those units.
 */
package fr.ralrovio.mod.client.chat;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.chat.ChatEmote;
import fr.ralrovio.mod.common.packet.server.ChatEmotePermissionsPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;

/**
 * Client-side emote button, emote browser and emote autocomplete popup shown above a text field.
 */
public final class ChatEmotePicker {

    /**
     * Result of autocomplete. tokenStart is the index of the colon, cursor is the end of the typed
     * query, and matches holds at most AUTOCOMPLETE_MAX_RESULTS emotes. autocomplete only builds
     * one with a non-empty immutable copy.
     */
    public record Autocomplete(int tokenStart, int cursor, String query, List<ChatEmote> matches) {
        /**
         * Joins both positions, the query and each match's serializedName with '|', so results
         * with equal fields and the same match order give equal strings. E.g. tokenStart 3, cursor
         * 7, query "smi" and one match named n give "3|7|smi|n".
         */
        public String key() {
            StringBuilder key = new StringBuilder()
                .append(this.tokenStart).append('|')
                .append(this.cursor).append('|')
                .append(this.query);
            for (ChatEmote emote : this.matches) {
                key.append('|').append(emote.serializedName());
            }
            return key.toString();
        }
    }

    /**
     * Rectangle for one element: x and y are screen coordinates, width and height are in local
     * units, and scale converts local units to screen units.
     */
    private record UiPlacement(double x, double y, double scale, int width, int height) {
        /**
         * Half-open on both axes, in screen units: with x 10, width 20 and scale 1.5 the right
         * edge is 40, so mouseX 40 is outside.
         */
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= this.x && mouseX < this.x + this.width * this.scale
                && mouseY >= this.y && mouseY < this.y + this.height * this.scale;
        }

        /**
         * Inverse of the drawing transform. It is floored, so points left of x give negative
         * values. E.g. x 10, scale 1.5 and mouseX 40 give local 20.
         */
        private int localMouseX(double mouseX) {
            return (int) Math.floor((mouseX - this.x) / this.scale);
        }

        private int localMouseY(double mouseY) {
            return (int) Math.floor((mouseY - this.y) / this.scale);
        }
    }

    /**
     * Texture ids built by texture() under textures/gui/; each *_HOVER_ variant is drawn while its
     * element is hovered or active.
     */
    private static final class_2960 PANEL_TEXTURE = texture("trainer/tags/popup/popup_tags_background.png");
    private static final class_2960 SQUARE_BUTTON_TEXTURE = texture("trainer/global/menu_button_left.png");
    private static final class_2960 SQUARE_BUTTON_HOVER_TEXTURE = texture("trainer/global/menu_button_left_hover.png");
    private static final class_2960 TAB_TEXTURE = texture("trainer/global/menu_button_top.png");
    private static final class_2960 TAB_HOVER_TEXTURE = texture("trainer/global/menu_button_top_hover.png");
    private static final class_2960 ROW_TEXTURE = texture("trainer/tags/popup/pp_tags_slot.png");
    private static final class_2960 ROW_HOVER_TEXTURE = texture("trainer/tags/popup/pp_tags_slot_hover.png");
    private static final class_2960 SCROLL_TRACK_TEXTURE = texture("trainer/global/pagination/menu_scroll_bar_background.png");
    private static final class_2960 SCROLL_THUMB_TEXTURE = texture("trainer/global/pagination/menu_scroll_bar.png");
    /**
     * Pixel sizes of the source images, used as the texture and source-region sizes when the
     * helpers below sample sub-rectangles.
     */
    private static final int PANEL_TEXTURE_WIDTH = 1228;
    private static final int PANEL_TEXTURE_HEIGHT = 668;
    /**
     * Nine-slice borders: SOURCE is the edge thickness sampled from the image, and TARGET is the
     * thickness drawn in local units, so edges stay thin while the middle stretches.
     */
    private static final int PANEL_SOURCE_BORDER = 16;
    private static final int PANEL_TARGET_BORDER = 3;
    private static final int SQUARE_BUTTON_TEXTURE_SIZE = 80;
    private static final int TAB_TEXTURE_WIDTH = 208;
    private static final int TAB_TEXTURE_HEIGHT = 52;
    private static final int TAB_SOURCE_EDGE = 28;
    private static final int TAB_TARGET_EDGE = 7;
    private static final int ROW_TEXTURE_WIDTH = 262;
    private static final int ROW_TEXTURE_HEIGHT = 80;
    private static final int ROW_HOVER_TEXTURE_WIDTH = 270;
    private static final int ROW_HOVER_TEXTURE_HEIGHT = 89;
    private static final int ROW_SOURCE_BORDER = 16;
    private static final int ROW_TARGET_BORDER = 4;
    private static final int SCROLL_TEXTURE_WIDTH = 13;
    private static final int SCROLL_TRACK_TEXTURE_HEIGHT = 595;
    private static final int SCROLL_THUMB_TEXTURE_HEIGHT = 160;
    /**
     * The glyph is treated as a 12-unit square, offset 3 units up from the box centre; the margin
     * shrinks it inside a cell and indents it in autocomplete rows.
     */
    private static final float EMOTE_GLYPH_SIZE = 12.0F;
    private static final float EMOTE_GLYPH_CENTER_Y = 3.0F;
    private static final int EMOTE_GLYPH_MARGIN = 4;

    /**
     * The x offset is added to the input's method_46426 value without scaling, while the button's
     * width and height are scaled.
     */
    private static final int BROWSER_BUTTON_X_OFFSET = 54;
    private static final int BROWSER_BUTTON_WIDTH = 20;
    private static final int BROWSER_BUTTON_HEIGHT = 20;

    /**
     * The grid has 8 columns and at most 5 visible rows of 22-unit cells; the tab area adds 3
     * units of spacing below the 13-unit tabs.
     */
    private static final int BROWSER_COLUMNS = 8;
    private static final int BROWSER_VISIBLE_ROWS = 5;
    private static final int BROWSER_CELL_SIZE = 22;
    private static final int BROWSER_PADDING = 5;
    private static final int BROWSER_TAB_HEIGHT = 13;
    private static final int BROWSER_TAB_GAP = 1;
    private static final int BROWSER_TAB_AREA_HEIGHT = BROWSER_TAB_HEIGHT + 3;
    /**
     * 8 columns of 22 plus 5 units of padding per side gives 186 units; fixedUiScale also uses
     * this width to cap the scale.
     */
    private static final int BROWSER_WIDTH = BROWSER_COLUMNS * BROWSER_CELL_SIZE + BROWSER_PADDING * 2;
    /**
     * The autocomplete list shows at most 6 rows, each 25 units tall, in a 174-unit panel with 4
     * units of padding.
     */
    private static final int AUTOCOMPLETE_MAX_RESULTS = 6;
    private static final int AUTOCOMPLETE_WIDTH = 174;
    private static final int AUTOCOMPLETE_ROW_HEIGHT = 25;
    private static final int AUTOCOMPLETE_PADDING = 4;
    private static final int PANEL_GAP = 3;
    /**
     * fixedUiScale divides this by the value read through method_4495, so the drawn size stays
     * fixed while that value changes.
     */
    private static final double FIXED_VISUAL_GUI_SCALE = 3.0D;
    /**
     * Screen-unit gap kept between any element and the left, right and top screen edges.
     */
    private static final double SCREEN_MARGIN = 2.0D;

    private ChatEmotePicker() {
    }

    /**
     * Finds the token being typed: the last ':' before the cursor that is not preceded by a name
     * character and is followed only by up to 24 name characters. E.g. "hi :smi" with cursor 7
     * gives colon 3 and query "smi"; "a:b" returns null because 'a' precedes the colon. Null
     * input, cursor 0, no valid token or no matches all return null.
     */
    public static Autocomplete autocomplete(class_342 input) {
        if (input == null) return null;
        String value = input.method_1882();
        // Clamping the cursor to the text length keeps the substring call below from throwing.
        int cursor = Math.max(0, Math.min(input.method_1881(), value.length()));
        if (cursor == 0) return null;

        // The search starts at cursor - 1, so a colon typed just now still counts. The empty query
        // then prefix-matches every name.
        int colon = value.lastIndexOf(':', cursor - 1);
        if (colon < 0 || (colon > 0 && isNameCharacter(value.charAt(colon - 1)))) return null;

        String query = value.substring(colon + 1, cursor).toLowerCase(Locale.ROOT);
        // A space or punctuation mark between the colon and the cursor rejects the token, so the
        // popup closes once the token is broken.
        if (query.length() > 24 || !query.chars().allMatch(c -> isNameCharacter((char) c))) return null;

        ChatEmote[] available = ChatEmoteAccess.available();
        List<ChatEmote> matches = new ArrayList<>(AUTOCOMPLETE_MAX_RESULTS);
        // Prefix matches fill the list first, then names that only contain the query, sharing one
        // cap of AUTOCOMPLETE_MAX_RESULTS.
        appendMatches(matches, available, query, true);
        appendMatches(matches, available, query, false);
        if (matches.isEmpty()) return null;
        return new Autocomplete(colon, cursor, query, List.copyOf(matches));
    }

    /**
     * Replaces the text from the colon up to the stored cursor with the chosen emote's token, adds
     * a space unless whitespace already follows, and moves the cursor past both. E.g. "hi :smi
     * there" with tokenStart 3, cursor 7 and a 7-character token keeps " there" unchanged and puts
     * the cursor at 10. With nothing after the token, a space is added and the cursor goes to 11.
     */
    public static void applyAutocomplete(class_342 input,
                                         Autocomplete autocomplete,
                                         int selectedIndex) {
        if (input == null || autocomplete == null || autocomplete.matches().isEmpty()) return;

        // floorMod wraps any index into range, including negatives: -1 with 4 matches picks index
        // 3.
        int index = Math.floorMod(selectedIndex, autocomplete.matches().size());
        String original = input.method_1882();
        // The text may have changed since the result was built, so both bounds are clamped to its
        // current length, with cursor kept at or after start.
        int start = Math.max(0, Math.min(autocomplete.tokenStart(), original.length()));
        int cursor = Math.max(start, Math.min(autocomplete.cursor(), original.length()));
        String token = autocomplete.matches().get(index).token();
        String tail = original.substring(cursor);
        String separator = tail.isEmpty() || !Character.isWhitespace(tail.charAt(0)) ? " " : "";
        String replacement = original.substring(0, start) + token + separator + tail;
        int newCursor = start + token.length() + separator.length();
        input.method_1852(replacement);
        // The length is read back from the input rather than taken from replacement, so the cursor
        // never exceeds what the field reports.
        input.method_1883(Math.min(newCursor, input.method_1882().length()), false);
    }

    public static boolean isBrowserButton(double mouseX, double mouseY,
                                          class_342 input,
                                          int screenWidth) {
        return browserButtonPlacement(input, screenWidth).contains(mouseX, mouseY);
    }

    /**
     * Uses the panel height for this tab's emote count, so the tested area is sized by the same
     * rule renderBrowser uses.
     */
    public static boolean isInsideBrowser(double mouseX, double mouseY,
                                          class_342 input,
                                          int screenWidth,
                                          int selectedTab) {
        ChatEmote[] emotes = ChatEmoteAccess.availableInTab(selectedTab);
        int height = browserHeight(emotes.length);
        return browserPlacement(input, screenWidth, height).contains(mouseX, mouseY);
    }

    /**
     * Converts the mouse to a grid cell below the padding and the tab strip, then to an index with
     * the clamped scroll row. E.g. scroll row 1 and local point (30, 10) past padding and tabs
     * give column 1, row 0 and index (1 + 0) * 8 + 1 = 9. Padding, rows past the visible ones and
     * empty trailing slots return null.
     */
    public static ChatEmote browserEmoteAt(double mouseX, double mouseY,
                                           class_342 input,
                                           int screenWidth,
                                           int scrollRow,
                                           int selectedTab) {
        ChatEmote[] emotes = ChatEmoteAccess.availableInTab(selectedTab);
        int height = browserHeight(emotes.length);
        UiPlacement placement = browserPlacement(input, screenWidth, height);
        int localMouseX = placement.localMouseX(mouseX) - BROWSER_PADDING;
        int localMouseY = placement.localMouseY(mouseY) - BROWSER_PADDING - browserTabAreaHeight();
        // A negative value means the point is in the left padding, the top padding or the tab
        // strip.
        if (localMouseX < 0 || localMouseY < 0) return null;

        int column = localMouseX / BROWSER_CELL_SIZE;
        int row = localMouseY / BROWSER_CELL_SIZE;
        int visibleRows = browserVisibleRows(emotes.length);
        // Column 8 is the right padding strip; a row at or past visibleRows is the bottom padding.
        if (column >= BROWSER_COLUMNS || row >= visibleRows) return null;

        int index = (clampBrowserScrollRow(scrollRow, emotes.length) + row) * BROWSER_COLUMNS + column;
        return index < emotes.length ? emotes[index] : null;
    }

    /**
     * Tests each tab rectangle in local units, using the same x and width formulas as
     * renderBrowserTabs. Returns -1 with no tabs or when the mouse is outside every tab. The
     * normalized tab only chooses the panel height, which decides where the panel and its tab row
     * are placed.
     */
    public static int browserTabAt(double mouseX, double mouseY,
                                   class_342 input,
                                   int screenWidth,
                                   int selectedTab) {
        List<ChatEmotePermissionsPayload.Tab> tabs = ChatEmoteAccess.tabs();
        if (tabs.isEmpty()) return -1;

        int safeTab = ChatEmoteAccess.normalizeTabIndex(selectedTab);
        int height = browserHeight(ChatEmoteAccess.availableInTab(safeTab).length);
        UiPlacement placement = browserPlacement(input, screenWidth, height);
        int localMouseX = placement.localMouseX(mouseX);
        int localMouseY = placement.localMouseY(mouseY);
        int tabY = BROWSER_PADDING;
        for (int i = 0; i < tabs.size(); i++) {
            int x = browserTabX(0, i, tabs.size());
            int width = browserTabWidth(i, tabs.size());
            if (inside(localMouseX, localMouseY, x, tabY, width, BROWSER_TAB_HEIGHT)) return i;
        }
        return -1;
    }

    /**
     * Moves one row per event whatever the magnitude: a positive amount moves up (row - 1) and a
     * negative one moves down. The result is clamped to 0 through rows - visibleRows. A zero
     * amount still clamps, which pulls back a row that no longer fits the tab.
     */
    public static int scrollBrowser(int currentScrollRow, double verticalAmount, int selectedTab) {
        int emoteCount = ChatEmoteAccess.availableInTab(selectedTab).length;
        if (verticalAmount == 0.0D) return clampBrowserScrollRow(currentScrollRow, emoteCount);
        int step = verticalAmount > 0.0D ? -1 : 1;
        return clampBrowserScrollRow(currentScrollRow + step, emoteCount);
    }

    /**
     * Returns the row under the mouse, or -1. The top padding gives a negative localY. The bottom
     * padding gives an index equal to the match count, which is rejected: 3 matches span local y 4
     * to 78, and y 80 gives index 3.
     */
    public static int autocompleteIndexAt(double mouseX, double mouseY,
                                          class_342 input,
                                          int screenWidth,
                                          Autocomplete autocomplete) {
        if (autocomplete == null) return -1;
        UiPlacement placement = autocompletePlacement(input, screenWidth, autocomplete);
        if (!placement.contains(mouseX, mouseY)) return -1;

        int localY = placement.localMouseY(mouseY) - AUTOCOMPLETE_PADDING;
        if (localY < 0) return -1;
        int index = localY / AUTOCOMPLETE_ROW_HEIGHT;
        return index < autocomplete.matches().size() ? index : -1;
    }

    public static boolean isInsideAutocomplete(double mouseX, double mouseY,
                                               class_342 input,
                                               int screenWidth,
                                               Autocomplete autocomplete) {
        if (autocomplete == null) return false;
        return autocompletePlacement(input, screenWidth, autocomplete).contains(mouseX, mouseY);
    }

    /**
     * Follows render: the button always counts, and the autocomplete area counts only while the
     * browser is closed, since render draws either the browser or the list.
     */
    public static boolean isMouseOverUi(double mouseX, double mouseY,
                                        class_342 input,
                                        int screenWidth,
                                        boolean browserOpen,
                                        int selectedTab,
                                        Autocomplete autocomplete) {
        if (isBrowserButton(mouseX, mouseY, input, screenWidth)) return true;
        return browserOpen
            ? isInsideBrowser(mouseX, mouseY, input, screenWidth, selectedTab)
            : isInsideAutocomplete(mouseX, mouseY, input, screenWidth, autocomplete);
    }

    /**
     * Draws the button, then the browser if it is open, otherwise the autocomplete list when a
     * result is given. Nothing is drawn when ChatEmoteAccess.isSupported() is false.
     */
    public static void render(class_332 graphics, class_327 font,
                              class_342 input,
                              int mouseX, int mouseY,
                              int screenWidth,
                              boolean browserOpen,
                              int browserScrollRow,
                              int selectedTab,
                              Autocomplete autocomplete,
                              int selectedAutocomplete) {
        if (!ChatEmoteAccess.isSupported()) return;

        renderBrowserButton(graphics, font, input, mouseX, mouseY, screenWidth, browserOpen);
        if (browserOpen) {
            renderBrowser(graphics, font, input, mouseX, mouseY, screenWidth, browserScrollRow, selectedTab);
        } else if (autocomplete != null) {
            renderAutocomplete(graphics, font, input, mouseX, mouseY, screenWidth, autocomplete, selectedAutocomplete);
        }
    }

    /**
     * The button uses its hover texture while hovered and also while the browser is open.
     */
    private static void renderBrowserButton(class_332 graphics, class_327 font,
                                            class_342 input,
                                            int mouseX, int mouseY,
                                            int screenWidth,
                                            boolean active) {
        UiPlacement placement = browserButtonPlacement(input, screenWidth);
        boolean hovered = placement.contains(mouseX, mouseY);
        // Drawing inside the try uses the placement's local units. The finally calls method_22909
        // to match the method_22903 call in beginPlacement, even if drawing throws.
        beginPlacement(graphics, placement);
        try {
            drawTexture(graphics, active || hovered ? SQUARE_BUTTON_HOVER_TEXTURE : SQUARE_BUTTON_TEXTURE,
                0, 0, BROWSER_BUTTON_WIDTH, BROWSER_BUTTON_HEIGHT,
                SQUARE_BUTTON_TEXTURE_SIZE, SQUARE_BUTTON_TEXTURE_SIZE);
            graphics.method_25300(font, ":)", BROWSER_BUTTON_WIDTH / 2,
                (BROWSER_BUTTON_HEIGHT - font.field_2000) / 2, 0xFFF2F3F5);
        } finally {
            graphics.method_51448().method_22909();
        }

        // The tooltip is drawn after the finally, so it takes the raw screen mouse position, not
        // local units.
        if (hovered) {
            graphics.method_51438(font,
                class_2561.method_43471("screen.ralrovio.chat.emotes"), mouseX, mouseY);
        }
    }

    /**
     * Draws the visible slice of the chosen tab's grid: from scroll row r it shows indices r * 8
     * up to (r + visibleRows) * 8, capped at the emote count. E.g. 50 emotes give 7 rows with 5
     * visible and the scroll clamped to 0..2; at row 2 it shows 16 through 49.
     */
    private static void renderBrowser(class_332 graphics, class_327 font,
                                      class_342 input,
                                      int mouseX, int mouseY,
                                      int screenWidth,
                                      int scrollRow,
                                      int selectedTab) {
        // The normalized tab is used both for the emote lookup and for the highlighted tab, so the
        // grid and the highlight agree.
        int safeTab = ChatEmoteAccess.normalizeTabIndex(selectedTab);
        ChatEmote[] emotes = ChatEmoteAccess.availableInTab(safeTab);
        int visibleRows = browserVisibleRows(emotes.length);
        int safeScrollRow = clampBrowserScrollRow(scrollRow, emotes.length);
        int firstIndex = safeScrollRow * BROWSER_COLUMNS;
        int endIndex = Math.min(emotes.length, firstIndex + visibleRows * BROWSER_COLUMNS);
        int height = browserHeight(emotes.length);
        UiPlacement placement = browserPlacement(input, screenWidth, height);
        int localMouseX = placement.localMouseX(mouseX);
        int localMouseY = placement.localMouseY(mouseY);
        // The hovered emote and tab are recorded while drawing and used for tooltips after
        // method_22909, outside the scaled placement.
        ChatEmote hovered = null;

        beginPlacement(graphics, placement);
        int hoveredTab;
        try {
            drawPanel(graphics, 0, 0, BROWSER_WIDTH, height);
            // renderBrowserTabs does its own hit testing and returns the hovered index, or -1.
            hoveredTab = renderBrowserTabs(graphics, font, 0, 0, localMouseX, localMouseY, safeTab);
            int gridY = BROWSER_PADDING + browserTabAreaHeight();

            // An empty tab still keeps one grid row, because browserRows is at least 1; that row
            // holds the centred empty-tab message.
            if (emotes.length == 0) {
                class_2561 empty = class_2561.method_43471("screen.ralrovio.chat.no_emotes");
                graphics.method_27534(font, empty,
                    BROWSER_WIDTH / 2,
                    gridY + (BROWSER_CELL_SIZE - font.field_2000) / 2,
                    0xFFDBDEE1);
            } else {
                for (int index = firstIndex; index < endIndex; index++) {
                    // Position within the visible slice: visibleIndex 9 lands in column 1 of the
                    // second visible row.
                    int visibleIndex = index - firstIndex;
                    int slotX = BROWSER_PADDING + (visibleIndex % BROWSER_COLUMNS) * BROWSER_CELL_SIZE;
                    int slotY = gridY + (visibleIndex / BROWSER_COLUMNS) * BROWSER_CELL_SIZE;
                    boolean slotHovered = inside(localMouseX, localMouseY, slotX, slotY,
                        BROWSER_CELL_SIZE, BROWSER_CELL_SIZE);
                    drawTexture(graphics, slotHovered ? SQUARE_BUTTON_HOVER_TEXTURE : SQUARE_BUTTON_TEXTURE,
                        slotX, slotY, BROWSER_CELL_SIZE, BROWSER_CELL_SIZE,
                        SQUARE_BUTTON_TEXTURE_SIZE, SQUARE_BUTTON_TEXTURE_SIZE);
                    if (slotHovered) hovered = emotes[index];
                    drawEmote(graphics, font, emotes[index], slotX, slotY, BROWSER_CELL_SIZE, BROWSER_CELL_SIZE);
                }
                // The raw scroll row is passed because renderBrowserScrollbar clamps it itself.
                renderBrowserScrollbar(graphics, 0, 0, emotes.length, scrollRow);
            }
        } finally {
            graphics.method_51448().method_22909();
        }

        // An emote tooltip takes priority over the locked-tab tooltip. The tab row (y 5 to 18) and
        // the grid (from y 21) do not overlap.
        if (hovered != null) {
            graphics.method_51438(font, class_2561.method_43470(hovered.token()), mouseX, mouseY);
        } else {
            renderLockedTabTooltip(graphics, font, hoveredTab, mouseX, mouseY);
        }
    }

    /**
     * Draws one three-slice tab for each entry in ChatEmoteAccess.tabs(). The selected tab always
     * uses the hover texture, and an unlocked tab also uses it while hovered. A locked tab gets a
     * translucent dark fill over its inner area and grey text. Locked tabs still count as hovered,
     * so the caller can show the locked tooltip.
     */
    private static int renderBrowserTabs(class_332 graphics, class_327 font,
                                         int panelX, int panelY,
                                         int mouseX, int mouseY,
                                         int selectedTab) {
        List<ChatEmotePermissionsPayload.Tab> tabs = ChatEmoteAccess.tabs();
        if (tabs.isEmpty()) return -1;

        int tabY = panelY + BROWSER_PADDING;
        int hoveredTab = -1;
        for (int i = 0; i < tabs.size(); i++) {
            ChatEmotePermissionsPayload.Tab tab = tabs.get(i);
            int x = browserTabX(panelX, i, tabs.size());
            int width = browserTabWidth(i, tabs.size());
            boolean hovered = inside(mouseX, mouseY, x, tabY, width, BROWSER_TAB_HEIGHT);
            boolean selected = i == selectedTab;
            if (hovered) hoveredTab = i;
            drawTabTexture(graphics, selected || (hovered && tab.unlocked()) ? TAB_HOVER_TEXTURE : TAB_TEXTURE,
                x, tabY, width, BROWSER_TAB_HEIGHT);
            if (!tab.unlocked()) {
                graphics.method_25294(x + 2, tabY + 2, x + width - 2, tabY + BROWSER_TAB_HEIGHT - 1, 0x66000000);
            }

            // The name goes through method_27523 with the tab width minus 10 units, never below 1,
            // and is then centred in the tab.
            String fitted = font.method_27523(tab.name(), Math.max(1, width - 10));
            graphics.method_25300(font, fitted,
                x + width / 2,
                tabY + (BROWSER_TAB_HEIGHT - font.field_2000) / 2,
                tab.unlocked() ? 0xFFF2F3F5 : 0xFF8A8D91);
        }
        return hoveredTab;
    }

    /**
     * Shows a tooltip naming the tab only when the index is valid and that tab is locked; -1 or an
     * unlocked tab shows nothing.
     */
    private static void renderLockedTabTooltip(class_332 graphics, class_327 font,
                                               int hoveredTab,
                                               int mouseX, int mouseY) {
        List<ChatEmotePermissionsPayload.Tab> tabs = ChatEmoteAccess.tabs();
        if (hoveredTab < 0 || hoveredTab >= tabs.size() || tabs.get(hoveredTab).unlocked()) return;

        graphics.method_51438(font,
            class_2561.method_43469("screen.ralrovio.chat.emote_tab_locked", tabs.get(hoveredTab).name()),
            mouseX, mouseY);
    }

    /**
     * Draws one 25-unit row per match below 4 units of padding. A row is highlighted when it is
     * selected or under the mouse, so two rows can be lit at once. The highlight image has a
     * different pixel size, so its dimensions are passed to drawRowTexture with it.
     */
    private static void renderAutocomplete(class_332 graphics, class_327 font,
                                           class_342 input,
                                           int mouseX, int mouseY,
                                           int screenWidth,
                                           Autocomplete autocomplete,
                                           int selectedAutocomplete) {
        int width = AUTOCOMPLETE_WIDTH;
        int height = autocompleteHeight(autocomplete);
        UiPlacement placement = autocompletePlacement(input, screenWidth, autocomplete);
        int localMouseX = placement.localMouseX(mouseX);
        int localMouseY = placement.localMouseY(mouseY);
        // Wraps the selection the same way applyAutocomplete does, so the highlighted row is the
        // one that would be inserted.
        int selected = Math.floorMod(selectedAutocomplete, autocomplete.matches().size());

        beginPlacement(graphics, placement);
        try {
            drawPanel(graphics, 0, 0, width, height);
            for (int i = 0; i < autocomplete.matches().size(); i++) {
                int rowX = AUTOCOMPLETE_PADDING;
                int rowY = AUTOCOMPLETE_PADDING + i * AUTOCOMPLETE_ROW_HEIGHT;
                int rowWidth = width - AUTOCOMPLETE_PADDING * 2;
                boolean hovered = inside(localMouseX, localMouseY, rowX, rowY,
                    rowWidth, AUTOCOMPLETE_ROW_HEIGHT);
                boolean active = i == selected || hovered;
                drawRowTexture(graphics, active ? ROW_HOVER_TEXTURE : ROW_TEXTURE, rowX, rowY,
                    rowWidth, AUTOCOMPLETE_ROW_HEIGHT, active ? ROW_HOVER_TEXTURE_WIDTH : ROW_TEXTURE_WIDTH,
                    active ? ROW_HOVER_TEXTURE_HEIGHT : ROW_TEXTURE_HEIGHT);

                ChatEmote emote = autocomplete.matches().get(i);
                // The glyph box is 21 by 21, starting 4 units into the row and 2 units down; the
                // token text starts at 31, just past that box.
                drawEmote(graphics, font, emote, rowX + EMOTE_GLYPH_MARGIN, rowY + 2, 21, 21);
                graphics.method_25303(font, emote.token(), rowX + 31,
                    rowY + (AUTOCOMPLETE_ROW_HEIGHT - font.field_2000) / 2,
                    0xFFF2F3F5);
            }
        } finally {
            graphics.method_51448().method_22909();
        }
    }

    /**
     * Draws the glyph in ChatEmote.FONT_ID, centred in the box. It is laid out at EMOTE_GLYPH_SIZE
     * and scaled to the box's smaller side minus the margin, never below 1x. A 22-unit cell gives
     * size 18 and scale 1.5; a 21-unit box gives 17 and about 1.42.
     */
    private static void drawEmote(class_332 graphics, class_327 font, ChatEmote emote,
                                  int x, int y, int width, int height) {
        class_2561 glyph = class_2561.method_43470(emote.glyph())
            .method_27694(style -> style.method_27704(ChatEmote.FONT_ID));
        float size = Math.max(EMOTE_GLYPH_SIZE, Math.min(width, height) - EMOTE_GLYPH_MARGIN);
        float scale = size / EMOTE_GLYPH_SIZE;
        // This method makes its own method_22903 and method_22909 calls, so the offset and scale
        // used here do not carry over to the next glyph.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x + width / 2.0F, y + height / 2.0F, 0.0F);
        graphics.method_51448().method_22905(scale, scale, 1.0F);
        // Offsets of -6 and -3 place the glyph's nominal 12-unit box around the centre point set
        // above.
        graphics.method_51439(font, glyph,
            -Math.round(EMOTE_GLYPH_SIZE / 2.0F),
            -Math.round(EMOTE_GLYPH_CENTER_Y),
            0xFFFFFFFF, false);
        graphics.method_51448().method_22909();
    }

    /**
     * One pass over available in array order. The prefix pass takes names that start with the
     * query; the other pass takes names that contain it but do not start with it, so no emote
     * qualifies in both passes. Stops once the list holds AUTOCOMPLETE_MAX_RESULTS entries.
     * contains() skips an emote already in the list, which only matters if available repeats one.
     */
    private static void appendMatches(List<ChatEmote> matches, ChatEmote[] available,
                                      String query, boolean prefixMatches) {
        for (ChatEmote emote : available) {
            if (matches.size() >= AUTOCOMPLETE_MAX_RESULTS) return;
            // Names are compared without case folding; only the query was lowercased.
            String name = emote.serializedName();
            boolean prefix = name.startsWith(query);
            boolean matchesThisPass = prefixMatches
                ? prefix
                : !prefix && name.contains(query);
            if (matchesThisPass && !matches.contains(emote)) {
                matches.add(emote);
            }
        }
    }

    /**
     * Only ASCII letters, digits and underscore count; any other character, accented letters
     * included, ends a token.
     */
    private static boolean isNameCharacter(char character) {
        return (character >= 'a' && character <= 'z')
            || (character >= 'A' && character <= 'Z')
            || (character >= '0' && character <= '9')
            || character == '_';
    }

    /**
     * Places the button above the input. x is the input's method_46426 value plus 54, kept within
     * the side margins. y is the input's method_46427 value minus the scaled height and gap, never
     * above SCREEN_MARGIN.
     */
    private static UiPlacement browserButtonPlacement(class_342 input, int screenWidth) {
        double scale = fixedUiScale(screenWidth);
        double width = BROWSER_BUTTON_WIDTH * scale;
        double height = BROWSER_BUTTON_HEIGHT * scale;
        double x = clamp(input.method_46426() + BROWSER_BUTTON_X_OFFSET, SCREEN_MARGIN, screenWidth - width - SCREEN_MARGIN);
        double y = Math.max(SCREEN_MARGIN, input.method_46427() - height - PANEL_GAP * scale);
        return new UiPlacement(x, y, scale, BROWSER_BUTTON_WIDTH, BROWSER_BUTTON_HEIGHT);
    }

    /**
     * Uses the button's scale, lines up with the input's left edge and sits one scaled gap above
     * the button. E.g. scale 1.5, button y 100 and height 92 give 100 - 138 - 4.5 = -42.5, which
     * is raised to 2.
     */
    private static UiPlacement browserPlacement(class_342 input, int screenWidth, int browserHeight) {
        UiPlacement button = browserButtonPlacement(input, screenWidth);
        double scale = button.scale();
        double width = BROWSER_WIDTH * scale;
        double x = clamp(input.method_46426(), SCREEN_MARGIN, screenWidth - width - SCREEN_MARGIN);
        double y = Math.max(SCREEN_MARGIN, button.y() - browserHeight * scale - PANEL_GAP * scale);
        return new UiPlacement(x, y, scale, BROWSER_WIDTH, browserHeight);
    }

    /**
     * Uses the browser's vertical rule, but x follows the token: the value method_1889 returns for
     * tokenStart, moved left by BROWSER_PADDING scaled, then clamped so the 174-unit width fits on
     * screen.
     */
    private static UiPlacement autocompletePlacement(class_342 input,
                                                     int screenWidth,
                                                     Autocomplete autocomplete) {
        UiPlacement button = browserButtonPlacement(input, screenWidth);
        double scale = button.scale();
        int height = autocompleteHeight(autocomplete);
        double width = AUTOCOMPLETE_WIDTH * scale;
        double desiredX = input.method_1889(autocomplete.tokenStart()) - BROWSER_PADDING * scale;
        double x = clamp(desiredX, SCREEN_MARGIN, screenWidth - width - SCREEN_MARGIN);
        double y = Math.max(SCREEN_MARGIN, button.y() - height * scale - PANEL_GAP * scale);
        return new UiPlacement(x, y, scale, AUTOCOMPLETE_WIDTH, height);
    }

    /**
     * Returns FIXED_VISUAL_GUI_SCALE divided by the method_4495 value (taken as at least 1),
     * capped so the browser width fits the screen. E.g. a value of 2 gives 1.5; with screenWidth
     * 200 the cap is (200 - 4) / 186 ≈ 1.05, so 1.05 is used. The cap never goes below 0.1.
     */
    private static double fixedUiScale(int screenWidth) {
        double currentGuiScale = Math.max(1.0D, class_310.method_1551().method_22683().method_4495());
        double fixedScale = FIXED_VISUAL_GUI_SCALE / currentGuiScale;
        double maxWidthScale = Math.max(0.1D, (screenWidth - SCREEN_MARGIN * 2.0D) / BROWSER_WIDTH);
        return Math.min(fixedScale, maxWidthScale);
    }

    /**
     * Calls method_22903, offsets by the placement's x and y, then scales evenly. Each caller ends
     * with method_22909 in a finally.
     */
    private static void beginPlacement(class_332 graphics, UiPlacement placement) {
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416((float) placement.x(), (float) placement.y(), 0.0F);
        float scale = (float) placement.scale();
        graphics.method_51448().method_22905(scale, scale, 1.0F);
    }

    /**
     * When max is not above min, as when the screen is narrower than the element plus margins, the
     * element is pinned to min.
     */
    private static double clamp(double value, double min, double max) {
        if (max <= min) return min;
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Visible rows times 22, plus the tab strip and the padding above and below. E.g. 20 emotes
     * with tabs give 3 rows: 66 + 16 + 10 = 92. Any count above 40 stops at 5 rows, 136.
     */
    private static int browserHeight(int emoteCount) {
        return browserVisibleRows(emoteCount) * BROWSER_CELL_SIZE
            + browserTabAreaHeight()
            + BROWSER_PADDING * 2;
    }

    /**
     * The tab strip takes 16 units and shrinks to 0 when there are no tabs, which moves the grid
     * up.
     */
    private static int browserTabAreaHeight() {
        return ChatEmoteAccess.tabs().isEmpty() ? 0 : BROWSER_TAB_AREA_HEIGHT;
    }

    /**
     * Adds up the widths of the earlier tabs plus a 1-unit gap after each, starting after the left
     * padding.
     */
    private static int browserTabX(int panelX, int tabIndex, int tabCount) {
        int x = panelX + BROWSER_PADDING;
        for (int i = 0; i < tabIndex; i++) {
            x += browserTabWidth(i, tabCount) + BROWSER_TAB_GAP;
        }
        return x;
    }

    /**
     * Splits the 176 inner units, minus the gaps, evenly; the last tab takes the remainder. E.g. 4
     * tabs leave 173 units, 43 each, with 44 for the last.
     */
    private static int browserTabWidth(int tabIndex, int tabCount) {
        int count = Math.max(1, tabCount);
        int totalWidth = BROWSER_WIDTH - BROWSER_PADDING * 2 - BROWSER_TAB_GAP * (count - 1);
        int base = totalWidth / count;
        return tabIndex == count - 1 ? totalWidth - base * (count - 1) : base;
    }

    /**
     * Ceiling of the count over 8, but at least 1, so an empty tab keeps one row.
     */
    private static int browserRows(int emoteCount) {
        return Math.max(1, (emoteCount + BROWSER_COLUMNS - 1) / BROWSER_COLUMNS);
    }

    private static int browserVisibleRows(int emoteCount) {
        return Math.min(BROWSER_VISIBLE_ROWS, browserRows(emoteCount));
    }

    /**
     * Range is 0 to rows minus visible rows. E.g. 50 emotes allow 0..2, while 30 emotes (4 rows)
     * allow only 0.
     */
    private static int clampBrowserScrollRow(int scrollRow, int emoteCount) {
        return Math.max(0, Math.min(scrollRow, browserRows(emoteCount) - browserVisibleRows(emoteCount)));
    }

    /**
     * 8 units of padding plus 25 per match: 3 matches give 83.
     */
    private static int autocompleteHeight(Autocomplete autocomplete) {
        return AUTOCOMPLETE_PADDING * 2 + autocomplete.matches().size() * AUTOCOMPLETE_ROW_HEIGHT;
    }

    /**
     * Half-open test on local coordinates, consistent with UiPlacement.contains.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Adds the textures/gui/ prefix and resolves the result through RalrovioCommon.getIdentifier.
     */
    private static class_2960 texture(String path) {
        return RalrovioCommon.getIdentifier("textures/gui/" + path);
    }

    /**
     * Drawn only when rows exceed visible rows, which also keeps scrollable above 0 for the
     * division below. The track spans the visible grid height, and the thumb gets a proportional
     * height of at least 8. E.g. 7 rows with 5 visible: height 110, thumb 110 * 5 / 7 = 78,
     * scrollable 2; row 1 puts the thumb 32 * 1 / 2 = 16 below the top.
     */
    private static void renderBrowserScrollbar(class_332 graphics,
                                               int panelX, int panelY,
                                               int emoteCount, int scrollRow) {
        int rows = browserRows(emoteCount);
        int visibleRows = browserVisibleRows(emoteCount);
        if (rows <= visibleRows) return;

        // The bar runs from 182 to 185, inside the right padding, because the grid ends at 181.
        int x = panelX + BROWSER_WIDTH - 4;
        int y = panelY + BROWSER_PADDING + browserTabAreaHeight();
        int height = visibleRows * BROWSER_CELL_SIZE;
        int thumbHeight = Math.max(8, height * visibleRows / rows);
        int scrollable = rows - visibleRows;
        int safeScrollRow = clampBrowserScrollRow(scrollRow, emoteCount);
        int thumbY = y + (height - thumbHeight) * safeScrollRow / scrollable;
        drawTexture(graphics, SCROLL_TRACK_TEXTURE, x, y, PANEL_TARGET_BORDER, height,
            SCROLL_TEXTURE_WIDTH, SCROLL_TRACK_TEXTURE_HEIGHT);
        drawTexture(graphics, SCROLL_THUMB_TEXTURE, x, thumbY, PANEL_TARGET_BORDER, thumbHeight,
            SCROLL_TEXTURE_WIDTH, SCROLL_THUMB_TEXTURE_HEIGHT);
    }

    /**
     * Nine-slice: the image's 16-pixel corners become 3-unit corners (smaller if a side is under 6
     * units). The edges stretch along one axis and the centre along both, so any panel size keeps
     * thin borders.
     */
    private static void drawPanel(class_332 graphics, int x, int y, int width, int height) {
        int source = PANEL_SOURCE_BORDER;
        // Halving the smaller side keeps the two borders from overlapping on a tiny panel.
        int target = Math.min(PANEL_TARGET_BORDER, Math.min(width, height) / 2);
        int sourceCenterWidth = PANEL_TEXTURE_WIDTH - source * 2;
        int sourceCenterHeight = PANEL_TEXTURE_HEIGHT - source * 2;
        int targetCenterWidth = Math.max(0, width - target * 2);
        int targetCenterHeight = Math.max(0, height - target * 2);

        drawTextureRegion(graphics, PANEL_TEXTURE, x, y, target, target, 0, 0, source, source,
            PANEL_TEXTURE_WIDTH, PANEL_TEXTURE_HEIGHT);
        drawTextureRegion(graphics, PANEL_TEXTURE, x + target, y, targetCenterWidth, target, source, 0,
            sourceCenterWidth, source, PANEL_TEXTURE_WIDTH, PANEL_TEXTURE_HEIGHT);
        drawTextureRegion(graphics, PANEL_TEXTURE, x + width - target, y, target, target,
            PANEL_TEXTURE_WIDTH - source, 0, source, source, PANEL_TEXTURE_WIDTH, PANEL_TEXTURE_HEIGHT);

        drawTextureRegion(graphics, PANEL_TEXTURE, x, y + target, target, targetCenterHeight, 0, source,
            source, sourceCenterHeight, PANEL_TEXTURE_WIDTH, PANEL_TEXTURE_HEIGHT);
        drawTextureRegion(graphics, PANEL_TEXTURE, x + target, y + target, targetCenterWidth, targetCenterHeight,
            source, source, sourceCenterWidth, sourceCenterHeight, PANEL_TEXTURE_WIDTH, PANEL_TEXTURE_HEIGHT);
        drawTextureRegion(graphics, PANEL_TEXTURE, x + width - target, y + target, target, targetCenterHeight,
            PANEL_TEXTURE_WIDTH - source, source, source, sourceCenterHeight,
            PANEL_TEXTURE_WIDTH, PANEL_TEXTURE_HEIGHT);

        drawTextureRegion(graphics, PANEL_TEXTURE, x, y + height - target, target, target, 0,
            PANEL_TEXTURE_HEIGHT - source, source, source, PANEL_TEXTURE_WIDTH, PANEL_TEXTURE_HEIGHT);
        drawTextureRegion(graphics, PANEL_TEXTURE, x + target, y + height - target, targetCenterWidth, target,
            source, PANEL_TEXTURE_HEIGHT - source, sourceCenterWidth, source,
            PANEL_TEXTURE_WIDTH, PANEL_TEXTURE_HEIGHT);
        drawTextureRegion(graphics, PANEL_TEXTURE, x + width - target, y + height - target, target, target,
            PANEL_TEXTURE_WIDTH - source, PANEL_TEXTURE_HEIGHT - source, source, source,
            PANEL_TEXTURE_WIDTH, PANEL_TEXTURE_HEIGHT);
    }

    /**
     * Three-slice across the width only: the 28-pixel image ends become 7-unit ends (at most half
     * the width) and the middle stretches. The full image height maps to the given height.
     */
    private static void drawTabTexture(class_332 graphics, class_2960 texture,
                                       int x, int y, int width, int height) {
        int source = TAB_SOURCE_EDGE;
        int target = Math.min(TAB_TARGET_EDGE, width / 2);
        int sourceCenterWidth = TAB_TEXTURE_WIDTH - source * 2;
        int targetCenterWidth = Math.max(0, width - target * 2);
        drawTextureRegion(graphics, texture, x, y, target, height, 0, 0, source, TAB_TEXTURE_HEIGHT,
            TAB_TEXTURE_WIDTH, TAB_TEXTURE_HEIGHT);
        drawTextureRegion(graphics, texture, x + target, y, targetCenterWidth, height, source, 0,
            sourceCenterWidth, TAB_TEXTURE_HEIGHT, TAB_TEXTURE_WIDTH, TAB_TEXTURE_HEIGHT);
        drawTextureRegion(graphics, texture, x + width - target, y, target, height,
            TAB_TEXTURE_WIDTH - source, 0, source, TAB_TEXTURE_HEIGHT,
            TAB_TEXTURE_WIDTH, TAB_TEXTURE_HEIGHT);
    }

    /**
     * Nine-slice like drawPanel, but the image size comes in as parameters because the normal and
     * hover row images differ. The source border is capped at half the image's smaller side, and
     * the target border at half the row's smaller side.
     */
    private static void drawRowTexture(class_332 graphics, class_2960 texture,
                                       int x, int y, int width, int height,
                                       int textureWidth, int textureHeight) {
        int source = Math.min(ROW_SOURCE_BORDER, Math.min(textureWidth, textureHeight) / 2);
        int target = Math.min(ROW_TARGET_BORDER, Math.min(width, height) / 2);
        int sourceCenterWidth = textureWidth - source * 2;
        int sourceCenterHeight = textureHeight - source * 2;
        int targetCenterWidth = Math.max(0, width - target * 2);
        int targetCenterHeight = Math.max(0, height - target * 2);

        drawTextureRegion(graphics, texture, x, y, target, target, 0, 0, source, source, textureWidth, textureHeight);
        drawTextureRegion(graphics, texture, x + target, y, targetCenterWidth, target, source, 0,
            sourceCenterWidth, source, textureWidth, textureHeight);
        drawTextureRegion(graphics, texture, x + width - target, y, target, target,
            textureWidth - source, 0, source, source, textureWidth, textureHeight);
        drawTextureRegion(graphics, texture, x, y + target, target, targetCenterHeight, 0, source,
            source, sourceCenterHeight, textureWidth, textureHeight);
        drawTextureRegion(graphics, texture, x + target, y + target, targetCenterWidth, targetCenterHeight,
            source, source, sourceCenterWidth, sourceCenterHeight, textureWidth, textureHeight);
        drawTextureRegion(graphics, texture, x + width - target, y + target, target, targetCenterHeight,
            textureWidth - source, source, source, sourceCenterHeight, textureWidth, textureHeight);
        drawTextureRegion(graphics, texture, x, y + height - target, target, target, 0,
            textureHeight - source, source, source, textureWidth, textureHeight);
        drawTextureRegion(graphics, texture, x + target, y + height - target, targetCenterWidth, target,
            source, textureHeight - source, sourceCenterWidth, source, textureWidth, textureHeight);
        drawTextureRegion(graphics, texture, x + width - target, y + height - target, target, target,
            textureWidth - source, textureHeight - source, source, source, textureWidth, textureHeight);
    }

    /**
     * Draws the whole image into the rectangle: source origin 0,0 and source size equal to the
     * image size, through the same method_25293 call drawTextureRegion makes.
     */
    private static void drawTexture(class_332 graphics, class_2960 texture,
                                    int x, int y, int width, int height,
                                    int textureWidth, int textureHeight) {
        graphics.method_25293(texture, x, y, width, height, 0.0F, 0.0F,
            textureWidth, textureHeight, textureWidth, textureHeight);
    }

    private static void drawTextureRegion(class_332 graphics, class_2960 texture,
                                          int x, int y, int width, int height,
                                          int sourceX, int sourceY,
                                          int sourceWidth, int sourceHeight,
                                          int textureWidth, int textureHeight) {
        // Skips slices with no area, such as a zero-width centre when the element is no wider than
        // its two borders.
        if (width <= 0 || height <= 0 || sourceWidth <= 0 || sourceHeight <= 0) return;
        graphics.method_25293(texture, x, y, width, height, sourceX, sourceY,
            sourceWidth, sourceHeight, textureWidth, textureHeight);
    }
}
