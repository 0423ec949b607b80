/*
 * Renders and drives a paged player-warp directory inside a larger trainer screen. It offers a
 * browse grid with filters, search and sort, an owner's list with a create quota, a detail view
 * with an inline editor, and two modal overlays. All shown data comes from the last
 * PlayerWarpDirectoryPayload passed to apply. Each user action goes back as a
 * PlayerWarpActionPayload through request, and the page waits for the next payload instead of
 * changing the shown list itself. Each render rebuilds the hits list of clickable rectangles that
 * mouseClicked searches, so a render must come before clicks. Cover bytes in each entry are
 * decoded into textures cached per warp and revision, and close releases them.
 */
package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.client.PlayerWarpActionPayload;
import fr.ralrovio.mod.common.packet.server.PlayerWarpDirectoryPayload;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5253;
import net.minecraft.class_5481;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds two kinds of state: the last server snapshot in state, and local UI state such as
 * overlays, focus and typed text. The snapshot changes only through apply, and the local state
 * changes only through the input handlers and tab methods.
 */
public final class PlayerWarpHubPage {

    /**
     * Used only to report preview decode failures in updateTextures.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerWarpHubPage.class);
    /**
     * The page background covers x 88 to 702 and y 50 to 414. The coordinates in the render
     * methods are absolute screen values chosen to sit inside this box.
     */
    private static final int LEFT = 88;
    private static final int TOP = 50;
    private static final int CONTENT_WIDTH = 614;
    private static final int CONTENT_HEIGHT = 364;
    /**
     * Shared colour values, passed unchanged to text, pill and fill calls.
     */
    private static final int TEXT = -789517;
    private static final int MUTED = -4671304;
    private static final int GOLD = -994197;

    private static final int GREEN = -7610068;
    private static final int CYAN = -10298891;
    private static final int RED = -38037;
    /**
     * Fill and question-mark colours of a preview with no usable texture; drawPreview also uses
     * the question-mark colour for the border around every preview.
     */
    private static final int EMPTY_PREVIEW_BACKGROUND = -11711155;
    private static final int EMPTY_PREVIEW_QUESTION = -8947849;
    /**
     * Texture identifiers resolved under the trainer GUI folder by texture(). The source
     * dimensions for each one are passed separately at every draw site, so resizing an image file
     * means updating those numbers too.
     */
    private static final class_2960 PAGE_PANEL = texture("quests/detail/quest_backround_slot.png");
    private static final class_2960 SUB_PANEL = texture("quests/detail/quest_slot_description.png");
    private static final class_2960 FIELD_SLOT = texture("tags/popup/pp_tags_slot.png");
    private static final class_2960 FIELD_SLOT_HOVER = texture("tags/popup/pp_tags_slot_hover.png");
    private static final class_2960 POPUP_PANEL = texture("ranks/popup/popup_forgeron_background.png");
    private static final class_2960 QUEST_CARD = texture("quests/category/quest_slot_quest_unactive.png");
    private static final class_2960 QUEST_CARD_HOVER = texture("quests/category/quest_slot_quest_hover.png");
    private static final class_2960 BUTTON_BLUE = texture("profile/profil_buton_xp.png");
    private static final class_2960 BUTTON_BLUE_HOVER = texture("profile/profil_buton_xp_hover.png");
    private static final class_2960 BUTTON_GREEN = texture("profile/profil_buton_quest.png");
    private static final class_2960 BUTTON_GREEN_HOVER = texture("profile/profil_buton_quest_hover.png");
    private static final class_2960 BACK = texture("global/back/menu_button_back.png");
    private static final class_2960 BACK_HOVER = texture("global/back/menu_button_back_hover.png");
    /**
     * Pagination art lives under the general GUI folder, so these use guiTexture instead of
     * texture.
     */
    private static final class_2960 PAGE_BUTTON_LEFT =
            guiTexture("forgeron/pagination/button_s_left.png");
    private static final class_2960 PAGE_BUTTON_RIGHT =
            guiTexture("forgeron/pagination/button_s_right.png");
    private static final class_2960 PAGE_ARROW_LEFT =
            guiTexture("forgeron/pagination/arrow.png");
    private static final class_2960 PAGE_ARROW_RIGHT =
            guiTexture("forgeron/pagination/arrow_hover.png");

    /**
     * Each value becomes a filter pill and is sent as the category of a list request; renderBrowse
     * gives "decoration" a wider pill.
     */
    private static final String[] FILTERS = {"all", "new", "popular", "shop", "care", "decoration"};
    /**
     * The order here is the cycle nextSort walks, and each value also forms the translation key
     * suffix of the sort pill label.
     */
    private static final String[] SORTS = {"popular", "newest", "visits", "name"};
    /**
     * Feeds both the editor and the create-modal category pickers; "other" is the default for new
     * warps and for edits.
     */
    private static final String[] CATEGORIES = {"shop", "care", "decoration", "adventure", "farm", "other"};

    /**
     * Decoded cover textures keyed by warp id. Insertion order decides which entry updateTextures
     * evicts once more than 64 are held.
     */
    private final Map<UUID, PreviewTexture> previewTextures = new LinkedHashMap<>();
    /**
     * Clickable rectangles from the last render, in draw order; mouseClicked scans from the end so
     * later-drawn overlays take priority.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Tooltip chosen during the current render; whichever hovered element assigns it last wins.
     */
    private List<class_2561> pendingTooltip = List.of();
    /**
     * Starts as a local empty snapshot so render and the tab queries work before any payload
     * arrives.
     */
    private PlayerWarpDirectoryPayload state = emptyState();
    /**
     * Guards open so the default list request goes out only once per open/close cycle.
     */
    private boolean opened;
    /**
     * Set by request for list, mine and detail actions and cleared by apply; while it is true,
     * renderCards shows only the loading text.
     */
    private boolean loading;
    /**
     * createModal and deleteConfirmation block other hits and tooltips; editing swaps the detail
     * panel for the editor.
     */
    private boolean createModal;
    private boolean editing;
    private boolean deleteConfirmation;
    /**
     * Selects which text field receives typed, pasted and deleted characters; NONE sends typing
     * nowhere.
     */
    private Focus focus = Focus.NONE;
    /**
     * Overwritten by the query of every applied payload, so typing that was never sent is lost
     * when a reply arrives.
     */
    private String search = "";
    /**
     * Create-modal inputs, reset each time the create button opens the modal.
     */
    private String createName = "";
    private String createCategory = "other";
    private boolean createPublished = true;
    /**
     * Editor inputs, seeded from the selected entry by apply only while not editing, so typed
     * changes survive refreshes during an edit.
     */
    private String editDescription = "";
    private String editCategory = "other";
    private boolean editPublished = true;

    /**
     * Calls open(null): on the first open it requests the default list, and on later calls it does
     * nothing.
     */
    public void open() {
        open(null);
    }

    /**
     * The first call after construction or close either applies the given snapshot or requests all
     * warps sorted by popularity at page 0. Later calls only apply a non-null snapshot and never
     * send a request.
     */
    public void open(PlayerWarpDirectoryPayload initialState) {
        if (!opened) {
            opened = true;
            if (initialState != null) {
                apply(initialState);
            } else {
                request("list", PlayerWarpActionPayload.NO_WARP,
                        "all",
                        "popular",
                        "",
                        0,
                        new byte[0]);
            }
        } else if (initialState != null) {
            apply(initialState);
        }
    }

    /**
     * Releases every cached preview texture, drops overlays and focus, and rearms open. The
     * snapshot in state is kept, so it stays in place until a new one is applied.
     */
    public void close() {
        class_310 client = class_310.method_1551();
        // Each texture is released by its identifier before the map is cleared; clearing first
        // would lose the ids.
        previewTextures.values().forEach(texture -> client.method_1531().method_4615(texture.id()));
        previewTextures.clear();
        resetTransientState();
        opened = false;
    }

    /**
     * Replaces the snapshot and clears loading. For a detail view it leaves edit mode when the
     * selection changed, when the selected entry is missing, or when the player is not its owner.
     * For example, a refresh of the same owned warp while editing keeps edit mode and the typed
     * description. Textures are refreshed last, from the new entries.
     */
    public void apply(PlayerWarpDirectoryPayload payload) {
        if (payload == null) {
            return;
        }
        // Captured before state is replaced, because selected() and selectedWarpId() read the new
        // snapshot afterwards.
        UUID previousSelectedId = state.selectedWarpId();
        state = payload;
        search = payload.query();
        loading = false;
        if ("detail".equals(payload.view())) {
            PlayerWarpDirectoryPayload.WarpEntry selected = selected();
            if (!payload.selectedWarpId().equals(previousSelectedId) || selected == null || !selected.owner()) {
                editing = false;
            }
            // Seeds the editor only outside edit mode, so an edit in progress is never overwritten
            // with server values.
            if (selected != null && !editing) {
                editDescription = selected.description();
                editCategory = selected.category();
                editPublished = selected.published();
            }
        }
        updateTextures(payload);
    }

    /**
     * Indexes 0, 1 and 2 give the discover, mine and favorites labels; any other index gets an
     * empty text.
     */
    public class_2561 topTabLabel(int index) {
        return switch (index) {
            case 0 -> class_2561.method_43471("screen.ralrovio.player_warps.discover");
            case 1 -> class_2561.method_43471("screen.ralrovio.player_warps.mine");
            case 2 -> class_2561.method_43471("screen.ralrovio.player_warps.favorites");
            default -> class_2561.method_43473();
        };
    }

    /**
     * Derives the highlighted tab from the snapshot instead of stored tab state. Tab 0 needs a
     * browse or detail view whose category is neither favorites nor mine. Because && binds tighter
     * than ||, tab 1 reads as view "mine", or view "detail" with category "mine". Tab 2 looks only
     * at the category.
     */
    public boolean isTopTabSelected(int index) {
        return switch (index) {
            case 0 -> ("browse".equals(state.view())
                    || "detail".equals(state.view()))
                    && !"favorites".equals(state.category())
                    && !"mine".equals(state.category());
            case 1 -> "mine".equals(state.view()) ||
                    "detail".equals(state.view())
                            && "mine".equals(state.category());
            case 2 -> "favorites".equals(state.category());
            default -> false;
        };
    }

    /**
     * Closes the editor, both overlays and focus before requesting, so a tab switch never leaves a
     * modal over the new list. Index 1 asks for the owner's warps newest first, index 2 for
     * favorites by popularity, and any other index for all warps by popularity. The search is
     * empty and the page is 0 in each of these requests.
     */
    public void selectTopTab(int index) {
        TrainerGuiSounds.play("warps.navigation");
        editing = false;
        createModal = false;
        deleteConfirmation = false;
        focus = Focus.NONE;
        switch (index) {
            case 1 -> request("mine", PlayerWarpActionPayload.NO_WARP, "mine",
                    "newest", "", 0, new byte[0]);
            case 2 -> request("list", PlayerWarpActionPayload.NO_WARP, "favorites",
                    "popular", "", 0, new byte[0]);
            default -> request("list", PlayerWarpActionPayload.NO_WARP, "all",
                    "popular", "", 0, new byte[0]);
        }
    }

    /**
     * Draw order matters: page content comes first, then the create modal, then the delete
     * confirmation. Overlay hits are therefore appended last, and mouseClicked, which scans
     * backwards, reaches them first.
     */
    public void render(class_332 context, int mouseX, int mouseY) {
        // Cleared here so no hit area or tooltip from an earlier frame or view carries into this
        // one.
        hits.clear();
        pendingTooltip = List.of();
        drawTexture(context, PAGE_PANEL, LEFT, TOP, CONTENT_WIDTH, CONTENT_HEIGHT, 1228, 668);
        // A detail view whose selected warp is not among the entries falls back to the browse
        // layout.
        if ("detail".equals(state.view()) && selected() != null) {
            renderDetail(context, mouseX, mouseY);
        } else if ("mine".equals(state.view())) {
            renderMine(context, mouseX, mouseY);
        } else {
            renderBrowse(context, mouseX, mouseY);
        }
        if (createModal) {
            renderCreateModal(context, mouseX, mouseY);
        }
        if (deleteConfirmation) {
            renderDeleteConfirmation(context, mouseX, mouseY);
        }
        // Tooltips are hidden under a modal, because the element they describe may be covered by
        // it.
        if (!hasBlockingOverlay() && !pendingTooltip.isEmpty()) {
            context.method_51434(renderer(), pendingTooltip, mouseX, mouseY);
        }
    }

    public boolean hasBlockingOverlay() {
        return createModal || deleteConfirmation;
    }

    /**
     * Filter pills run left to right with a 4-pixel gap. With width 68, or 82 for decoration, they
     * start at x 102, 174, 246, 318, 390 and 462. A pill is highlighted when active or hovered,
     * but only the active pill uses the gold accent.
     */
    private void renderBrowse(class_332 context, int mouseX, int mouseY) {
        drawSearchAndSort(context, mouseX, mouseY, 59);
        int filterY = 92;
        int filterX = 102;
        for (String filter : FILTERS) {
            int width = filter.equals("decoration") ? 82 : 68;
            boolean active = filter.equals(state.category());
            boolean hovered = inside(mouseX, mouseY, filterX, filterY, width, 22);
            pill(context, filterX, filterY, width, 22, filterLabel(filter),
                    active || hovered,
                    active ? GOLD : TEXT);
            hits.add(new Hit("filter", PlayerWarpActionPayload.NO_WARP, filter,
                    filterX, filterY, width, 22));
            filterX += width + 4;
        }
        renderCards(context, mouseX, mouseY, 120);
        renderFooter(context, mouseX, mouseY);
    }

    private void renderMine(class_332 context, int mouseX, int mouseY) {
        text(context, class_2561.method_43471("screen.ralrovio.player_warps.mine_title"), 102, 62, GOLD, 1.35F);
        text(context, class_2561.method_43469("screen.ralrovio.player_warps.quota",
                state.ownedCount(), state.ownedLimit()), 102, 81, MUTED);
        // The create button and its hit exist only under quota. For example, 3 owned of a limit of
        // 3 shows the quota-reached pill with no hit, and handleHit checks the same comparison
        // again.
        boolean canCreate = state.ownedCount() < state.ownedLimit();
        if (canCreate) {
            buttonTexture(context, 480, 59, 208, 28,
                    class_2561.method_43471("screen.ralrovio.player_warps.create_here"),
                    inside(mouseX, mouseY, 480, 59, 208, 28),
                    true);
            hits.add(new Hit("create", PlayerWarpActionPayload.NO_WARP, "", 480, 59, 208, 28));
        } else {
            pill(context, 480, 59, 208, 28,
                    class_2561.method_43471("screen.ralrovio.player_warps.quota_reached"), false, MUTED);
        }
        renderCards(context, mouseX, mouseY, 98);
        renderFooter(context, mouseX, mouseY);
        // The mine view has its own empty message; renderCards skips its no-results text for this
        // view, so only one message appears.
        if (state.entries().isEmpty() && !loading) {
            text(context, class_2561.method_43471("screen.ralrovio.player_warps.no_owned"), 278, 214, MUTED);
        }
    }

    /**
     * Lays out at most 8 entries in two columns 297 pixels apart and rows 57 pixels apart from
     * startY. For example, index 5 is column 1, row 2, so x is 399 and y is startY + 114. Each
     * card gets a preview, name, owner, an optional private tag and a favorites/visits stats
     * column, then one open hit over the whole card.
     */
    private void renderCards(class_332 context, int mouseX, int mouseY, int startY) {
        // While loading, the previous snapshot's cards are hidden and no card hits are added, so
        // clicks where stale cards were do nothing.
        if (loading) {
            text(context, class_2561.method_43471("screen.ralrovio.player_warps.loading"),
                    366, startY + 74, MUTED);
            return;

        }
        for (int index = 0; index < state.entries().size() && index < 8; index++) {
            PlayerWarpDirectoryPayload.WarpEntry entry = state.entries().get(index);
            int column = index % 2;
            int row = index / 2;
            int x = 102 + column * 297;
            int y = startY + row * 57;
            int width = 289;
            int height = 53;
            boolean hovered = inside(mouseX, mouseY, x, y, width, height);
            drawQuestCard(context, x, y, width, height, hovered);
            drawPreview(context, entry, x + 5, y + 4, 75, 45);
            // The text column runs from x + 88 to 9 pixels before the stats column at x + 225,
            // which leaves 128 pixels for the name and owner.
            int infoX = x + 88;
            int statsX = x + 225;
            int infoWidth = statsX - infoX - 9;
            fitted(context, class_2561.method_43470(entry.name()), infoX, y + 10,
                    infoWidth, TEXT);
            class_2561 privateLabel = class_2561.method_43471("screen.ralrovio.player_warps.private_short");
            // For unpublished entries the owner name is narrowed by the label width plus 7. This
            // keeps the red tag, right-aligned 9 pixels before the stats column, clear of the
            // name.
            int privateWidth = entry.published() ? 0 : renderer().method_27525(privateLabel);
            fitted(context, class_2561.method_43470(entry.ownerName()), infoX, y + 31,
                    infoWidth - (privateWidth == 0 ? 0 : privateWidth + 7), CYAN);
            if (!entry.published()) {
                text(context, privateLabel, statsX - 9 - privateWidth, y + 31, RED);
            }
            // The stats column splits at y + 25: the upper 21 pixels hold favorites and the rest
            // holds visits, each with its own hover test and tooltip.
            context.method_25294(statsX - 5, y + 4, x + width - 5, y + height - 4, 0x26000000);
            context.method_25294(statsX - 6, y + 5, statsX - 5, y + height - 5, 0x55FFFFFF);
            // The hover boxes use the full stats width of 64 (289 minus 225), the same value as
            // statsWidth below.
            boolean favoriteHovered = inside(mouseX, mouseY, statsX - 5, y + 4, width - (statsX - x), 21);
            boolean visitsHovered = inside(mouseX, mouseY, statsX - 5, y + 25, width - (statsX - x), 24);
            if (favoriteHovered) {
                context.method_25294(statsX - 5, y + 4, x + width - 5, y + 25, 0x30FFFFFF);
                pendingTooltip = List.of(
                        class_2561.method_43469("screen.ralrovio.player_warps.favorite_count",
                                number(entry.favoriteCount())).method_27692(class_124.field_1061),
                        class_2561.method_43471("screen.ralrovio.player_warps.favorite_tooltip")
                                .method_27692(class_124.field_1080));
            } else if (visitsHovered) {
                context.method_25294(statsX - 5, y + 25, x + width - 5, y + height - 4, 0x30FFFFFF);
                pendingTooltip = List.of(
                        class_2561.method_43469("screen.ralrovio.player_warps.visits",
                                number(entry.visits())).method_27692(class_124.field_1075),
                        class_2561.method_43471("screen.ralrovio.player_warps.visits_tooltip")
                                .method_27692(class_124.field_1080));
            }
            // The favorite icon is active when the player has favorited the warp or hovers it; the
            // visits icon reacts only to hover.
            int statsWidth = width - (statsX - x);
            renderCardStat(context, statsX - 5, y + 4, statsWidth, 21, number(entry.favoriteCount()),
                    true, entry.favorited() || favoriteHovered, favoriteHovered ? TEXT : MUTED);
            renderCardStat(context, statsX - 5, y + 25, statsWidth, height - 29, number(entry.visits()),
                    false, visitsHovered, visitsHovered ? TEXT : MUTED);
            // The open hit also covers the stats column, so clicking a stat still opens the detail
            // view.
            hits.add(new Hit("open", entry.id(), "", x, y, width, height));
        }
        if (state.entries().isEmpty() && !loading
                && !"mine".equals(state.view())) {
            text(context, class_2561.method_43471("screen.ralrovio.player_warps.no_results"),
                    333, startY + 72, MUTED);
        }
    }

    /**
     * Centers an icon and a number as one unit in the given box. The text gets what remains after
     * 4 pixels of padding per side, the icon and a 5-pixel gap, with a floor of 1. For example, a
     * 64-wide favorites box leaves 64 - 8 - 12 - 5 = 39 pixels, and fitted cuts longer numbers to
     * that. The icon sizes 12x11 and 13x8 match the extents the two icon methods draw.
     */
    private void renderCardStat(class_332 context, int x, int y, int width, int height,
                                String value, boolean favorite, boolean active, int color) {
        class_2561 label = class_2561.method_43470(value);
        int iconWidth = favorite ? 12 : 13;
        int iconHeight = favorite ? 11 : 8;
        int gap = 5;
        int horizontalPadding = 4;
        int maximumTextWidth = Math.max(1, width - horizontalPadding * 2 - iconWidth - gap);
        int textWidth = Math.min(renderer().method_27525(label), maximumTextWidth);
        int contentWidth = iconWidth + gap + textWidth;
        int contentX = x + (width - contentWidth) / 2;
        int iconY = y + (height - iconHeight) / 2;
        // Vertical centering uses the renderer's line height field instead of a fixed 8, so the
        // number lines up with the icon.
        int textY = y + (height - renderer().field_2000) / 2;
        if (favorite) {
            drawFavoriteIcon(context, contentX, iconY, active);
        } else {
            drawVisitsIcon(context, contentX, iconY, active);
        }
        fitted(context, label, contentX + iconWidth + gap, textY, textWidth, color);
    }

    /**
     * Footer row at y 377 with the mine and favorites shortcuts and pagination. The page label is
     * centered at (491 + 27 + 628) / 2 = 573, midway between the previous button's right edge and
     * the next button's left edge. The label shows the page one-based, while state.page() is
     * zero-based.
     */
    private void renderFooter(class_332 context, int mouseX, int mouseY) {
        int y = 377;
        buttonTexture(context, 102, y, 138, 27,
                class_2561.method_43471("screen.ralrovio.player_warps.mine"),
                inside(mouseX, mouseY, 102, y, 138, 27),
                true);
        hits.add(new Hit("mine", PlayerWarpActionPayload.NO_WARP, "", 102, y, 138, 27));
        buttonTexture(context, 248, y, 138, 27,
                class_2561.method_43471("screen.ralrovio.player_warps.favorites"),
                inside(mouseX, mouseY, 248, y, 138, 27),
                true);
        hits.add(new Hit("favorites", PlayerWarpActionPayload.NO_WARP, "", 248, y, 138, 27));
        int previousX = 491;
        int nextX = 628;
        int labelCenter = (previousX + 27 + nextX) / 2;
        // An arrow shows hover only when a move in its direction is possible.
        paginationButton(context, previousX, y, true,
                state.page() > 0 && inside(mouseX, mouseY, previousX, y, 27, 27));
        center(context, class_2561.method_43469("screen.ralrovio.player_warps.page",
                state.page() + 1, state.totalPages()), labelCenter, y + 9, TEXT);
        paginationButton(context, nextX, y, false,
                state.page() + 1 < state.totalPages()
                        && inside(mouseX, mouseY, nextX, y, 27, 27));
        // Both arrow hits are always added. handleHit checks the page bounds, so a click on the
        // first or last page is consumed without a request.
        hits.add(new Hit("previous", PlayerWarpActionPayload.NO_WARP, "", previousX, y, 27, 27));
        hits.add(new Hit("next", PlayerWarpActionPayload.NO_WARP, "", nextX, y, 27, 27));
    }

    /**
     * The search field and sort pill share row y; the sort pill starts 7 pixels after the 240-wide
     * field, at x 571. The field shows a trailing underscore only while focus is SEARCH.
     */
    private void drawSearchAndSort(class_332 context, int mouseX, int mouseY, int y) {
        int searchX = 324;
        field(context, searchX, y, 240, 22, search,
                class_2561.method_43471("screen.ralrovio.player_warps.search"),
                focus == Focus.SEARCH);
        hits.add(new Hit("search", PlayerWarpActionPayload.NO_WARP, "", searchX, y, 240, 22));
        int sortX = searchX + 247;
        pill(context, sortX, y, 117, 22,
                class_2561.method_43471("screen.ralrovio.player_warps.sort." + state.sort()),
                inside(mouseX, mouseY, sortX, y, 117, 22), GOLD);
        hits.add(new Hit("sort", PlayerWarpActionPayload.NO_WARP, "", sortX, y, 117, 22));
    }

    /**
     * Shows the selected warp with a large preview, description, teleport and favorite actions,
     * and a stats panel. Owners get an owner tag in place of the favorite button, plus edit,
     * capture, relocate and delete. In edit mode only the back button and title stay, and the
     * editor replaces the rest.
     */
    private void renderDetail(class_332 context, int mouseX, int mouseY) {
        PlayerWarpDirectoryPayload.WarpEntry entry = selected();
        if (entry == null) {
            return;
        }
        boolean backHovered = inside(mouseX, mouseY, 102, 59, 99, 25);
        drawTexture(context, backHovered ? BACK_HOVER : BACK, 102, 59, 99, 25, 198, 52);
        text(context, class_2561.method_43471("screen.ralrovio.player_warps.back"), 134, 67, TEXT);
        // The back hit carries the warp id, but goBack does not read it; it returns using the
        // current category, sort, search and page.
        hits.add(new Hit("back", entry.id(), "", 102, 59, 99, 25));
        // Cut to 280 screen pixels at 1.35 scale, which fitted turns into a logical width of 207.
        fitted(context, class_2561.method_43470(entry.name()), 213, 64, 280, TEXT, 1.35F);
        if (editing) {
            renderEditor(context, mouseX, mouseY, entry);
            return;
        }

        panel(context, 102, 92, 360, 204, 0);
        drawPreview(context, entry, 108, 98, 348, 192);
        panel(context, 102, 303, 360, 98, 0);
        text(context, class_2561.method_43471("screen.ralrovio.player_warps.description"), 114, 314, GOLD);
        // A blank description shows a translated placeholder, and at most 5 wrapped lines of 336
        // pixels are drawn.
        wrapped(context, entry.description().isBlank()
                        ? class_2561.method_43471("screen.ralrovio.player_warps.no_description").getString()
                        : entry.description(),
                114, 330, 336, MUTED, 5);

        int actionX = 472;
        int actionWidth = 216;
        buttonTexture(context, actionX, 92, actionWidth, 34,
                class_2561.method_43471("screen.ralrovio.player_warps.teleport"),
                inside(mouseX, mouseY, actionX, 92, actionWidth, 34),
                false);
        hits.add(new Hit("teleport", entry.id(), "", actionX, 92, actionWidth, 34));
        // An owner sees a passive pill with no hit here, so they cannot favorite their own warp.
        if (entry.owner()) {
            pill(context, actionX, 132, actionWidth, 30,
                    class_2561.method_43471("screen.ralrovio.player_warps.owner_warp"),
                    false, MUTED);
        } else {
            class_2561 favoriteLabel = class_2561.method_43471(entry.favorited()
                    ? "screen.ralrovio.player_warps.unfavorite"
                    : "screen.ralrovio.player_warps.favorite");
            favoriteButton(context, actionX, 132, actionWidth, 30, favoriteLabel,
                    inside(mouseX, mouseY, actionX, 132, actionWidth, 30),
                    entry.favorited());
            hits.add(new Hit("favorite", entry.id(), "", actionX, 132, actionWidth, 30));
        }

        panel(context, actionX, 168, actionWidth, 108, 0);
        text(context, class_2561.method_43469("screen.ralrovio.player_warps.owner", entry.ownerName()),
                actionX + 11, 178, CYAN);
        text(context, class_2561.method_43469("screen.ralrovio.player_warps.visits", number(entry.visits())),
                actionX + 11, 197, TEXT);
        text(context, class_2561.method_43469("screen.ralrovio.player_warps.favorite_count",
                        number(entry.favoriteCount())),
                actionX + 11, 213, TEXT);
        fitted(context, class_2561.method_43469("screen.ralrovio.player_warps.server", entry.serverName()),
                actionX + 11, 231, actionWidth - 22, MUTED);
        fitted(context, class_2561.method_43469("screen.ralrovio.player_warps.world", entry.worldName()),
                actionX + 11, 245, actionWidth - 22, MUTED);
        if (entry.owner()) {
            // Computed before drawing so the same value drives both the button state and the
            // tooltip.
            boolean captureHovered = inside(mouseX, mouseY, actionX + 112, 283, 104, 29);
            buttonTexture(context, actionX, 283, 104, 29,
                    class_2561.method_43471("screen.ralrovio.player_warps.edit"),
                    inside(mouseX, mouseY, actionX, 283, 104, 29),
                    true);
            buttonTexture(context, actionX + 112, 283, 104, 29,
                    class_2561.method_43471("screen.ralrovio.player_warps.capture"),
                    captureHovered,
                    true);
            if (captureHovered) {
                pendingTooltip = List.of(class_2561.method_43471("screen.ralrovio.player_warps.capture_tooltip"));
            }
            hits.add(new Hit("edit", entry.id(), "", actionX, 283, 104, 29));
            hits.add(new Hit("capture", entry.id(), "", actionX + 112, 283, 104, 29));

            int relocateY = 319;
            buttonTexture(context, actionX, relocateY, actionWidth, 31,
                    class_2561.method_43471("screen.ralrovio.player_warps.relocate"),
                    inside(mouseX, mouseY, actionX, relocateY, actionWidth, 31),
                    false);
            hits.add(new Hit("relocate", entry.id(), "", actionX, relocateY, actionWidth, 31));
            int deleteY = 357;
            pill(context, actionX, deleteY, actionWidth, 29,
                    class_2561.method_43471("screen.ralrovio.player_warps.delete"),
                    inside(mouseX, mouseY, actionX, deleteY, actionWidth, 29), RED);
            hits.add(new Hit("delete", entry.id(), "", actionX, deleteY, actionWidth, 29));
        }
    }

    /**
     * Edits the three values that save sends: description, category and published flag, all held
     * locally until save. The counter shows the same 320 limit that charTyped and paste enforce.
     * Category pills are 78 wide, or 92 for decoration and adventure, with a 5-pixel gap, so they
     * start at x 118, 201, 284, 381, 478 and 561.
     */
    private void renderEditor(class_332 context, int mouseX, int mouseY, PlayerWarpDirectoryPayload.WarpEntry entry) {
        panel(context, 102, 92, 586, 309, 0);
        text(context, class_2561.method_43471("screen.ralrovio.player_warps.edit_title"),
                118, 106, GOLD, 1.35F);
        text(context, class_2561.method_43471("screen.ralrovio.player_warps.description"), 118, 136, MUTED);
        // The height of 65 is over the 35-pixel threshold in field, so the description uses the
        // sub-panel texture and wraps over up to 4 lines.
        field(context, 118, 152, 554, 65, editDescription,
                class_2561.method_43471("screen.ralrovio.player_warps.description_placeholder"),
                focus == Focus.DESCRIPTION);
        hits.add(new Hit("description", entry.id(), "", 118, 152, 554, 65));
        text(context, class_2561.method_43470(editDescription.length() + "/320"), 628, 204, MUTED);

        text(context, class_2561.method_43471("screen.ralrovio.player_warps.category"), 118, 233, MUTED);
        int x = 118;
        for (String category : CATEGORIES) {
            int width = category.equals("decoration")
                    || category.equals("adventure") ? 92 : 78;
            boolean selected = category.equals(editCategory);
            pill(context, x, 250, width, 24, categoryLabel(category),
                    selected || inside(mouseX, mouseY, x, 250, width, 24),
                    selected ? GOLD : TEXT);
            hits.add(new Hit("edit_category", entry.id(), category, x, 250, width, 24));
            x += width + 5;
        }

        // Always drawn highlighted; a click toggles editPublished, and the accent is GREEN for
        // public and RED for private.
        pill(context, 118, 291, 210, 28,
                class_2561.method_43471(editPublished
                        ? "screen.ralrovio.player_warps.public"
                        : "screen.ralrovio.player_warps.private"), true, editPublished ? GREEN : RED);
        hits.add(new Hit("edit_visibility", entry.id(), "", 118, 291, 210, 28));
        buttonTexture(context, 378, 334, 140, 34,
                class_2561.method_43471("screen.ralrovio.player_warps.cancel"),
                inside(mouseX, mouseY, 378, 334, 140, 34),
                true);
        buttonTexture(context, 526, 334, 140, 34,
                class_2561.method_43471("screen.ralrovio.player_warps.save"),
                inside(mouseX, mouseY, 526, 334, 140, 34),
                false);
        hits.add(new Hit("edit_cancel", entry.id(), "", 378, 334, 140, 34));
        hits.add(new Hit("save", entry.id(), "", 526, 334, 140, 34));
    }

    /**
     * Draws the modal at 145,82, 496 by 285. Categories form a 3-column grid with 150-pixel
     * columns and 34-pixel rows, so the six entries fill two rows; index 4, for example, is at
     * column 1, row 1. Every hit added here starts with "create_", which is the prefix
     * mouseClicked lets through while the modal is open.
     */
    private void renderCreateModal(class_332 context, int mouseX, int mouseY) {
        int x = 145;
        int y = 82;
        int width = 496;
        int height = 285;
        drawTexture(context, POPUP_PANEL, x, y, width, height, 1228, 668);
        text(context, class_2561.method_43471("screen.ralrovio.player_warps.create_title"),
                x + 20, y + 17, GOLD, 1.5F);
        text(context, class_2561.method_43471("screen.ralrovio.player_warps.name"), x + 20, y + 52, MUTED);
        field(context, x + 20, y + 68, width - 40, 28, createName,
                class_2561.method_43471("screen.ralrovio.player_warps.name_placeholder"),
                focus == Focus.CREATE_NAME);
        hits.add(new Hit("create_name", PlayerWarpActionPayload.NO_WARP, "",
                x + 20, y + 68, width - 40, 28));
        text(context, class_2561.method_43471("screen.ralrovio.player_warps.category"), x + 20, y + 111, MUTED);
        int categoryX = x + 20;
        for (int index = 0; index < CATEGORIES.length; index++) {
            String category = CATEGORIES[index];
            int column = index % 3;
            int row = index / 3;
            int buttonX = categoryX + column * 150;
            int buttonY = y + 128 + row * 34;
            boolean selected = category.equals(createCategory);
            pill(context, buttonX, buttonY, 140, 27, categoryLabel(category),
                    selected || inside(mouseX, mouseY, buttonX, buttonY, 140, 27),
                    selected ? GOLD : TEXT);
            hits.add(new Hit("create_category", PlayerWarpActionPayload.NO_WARP, category,
                    buttonX, buttonY, 140, 27));
        }
        pill(context, x + 20, y + 204, 220, 28,
                class_2561.method_43471(createPublished
                        ? "screen.ralrovio.player_warps.public"
                        : "screen.ralrovio.player_warps.private"), true,
                createPublished ? GREEN : RED);
        hits.add(new Hit("create_visibility", PlayerWarpActionPayload.NO_WARP, "",
                x + 20, y + 204, 220, 28));
        buttonTexture(context, x + 20, y + 244, 216, 31,
                class_2561.method_43471("screen.ralrovio.player_warps.cancel"),
                inside(mouseX, mouseY, x + 20, y + 244, 216, 31),
                true);
        buttonTexture(context, x + 260, y + 244, 216, 31,
                class_2561.method_43471("screen.ralrovio.player_warps.create"),
                inside(mouseX, mouseY, x + 260, y + 244, 216, 31),
                false);
        hits.add(new Hit("create_cancel", PlayerWarpActionPayload.NO_WARP, "", x + 20, y + 244, 216, 31));
        hits.add(new Hit("create_submit", PlayerWarpActionPayload.NO_WARP, "",
                x + 260, y + 244, 216, 31));
    }

    /**
     * The confirm hit takes the warp id from state.selectedWarpId() instead of from an entry, so
     * it targets whichever warp the current snapshot selects. Both hits start with "delete", the
     * prefix mouseClicked accepts while this overlay is open.
     */
    private void renderDeleteConfirmation(class_332 context, int mouseX, int mouseY) {
        int x = 182;
        int y = 145;
        panel(context, x, y, 376, 145, 0xFF353535);
        text(context, class_2561.method_43471("screen.ralrovio.player_warps.delete_title"),
                x + 22, y + 20, RED, 1.35F);
        wrapped(context, class_2561.method_43471("screen.ralrovio.player_warps.delete_confirm").getString(),
                x + 22, y + 48, 332, MUTED, 3);
        buttonTexture(context, x + 22, y + 101, 158, 28,
                class_2561.method_43471("screen.ralrovio.player_warps.cancel"),
                inside(mouseX, mouseY, x + 22, y + 101, 158, 28),
                true);
        buttonTexture(context, x + 196, y + 101, 158, 28,
                class_2561.method_43471("screen.ralrovio.player_warps.delete"),
                inside(mouseX, mouseY, x + 196, y + 101, 158, 28),
                false);
        hits.add(new Hit("delete_cancel", PlayerWarpActionPayload.NO_WARP, "", x + 22, y + 101, 158, 28));
        hits.add(new Hit("delete_confirm", state.selectedWarpId(), "", x + 196, y + 101, 158, 28));
    }

    /**
     * Handles button 0 only and relies on the hits from the previous render. While the create
     * modal is open, only hits starting with "create" pass, except the plain "create" button
     * underneath. While the delete overlay is open, only "delete" hits pass. A click that misses
     * clears focus and returns false on the plain page, but returns true under an overlay, which
     * swallows the click.
     */
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        if (button != 0) {
            return false;
        }
        for (int index = hits.size() - 1; index >= 0; index--) {
            Hit hit = hits.get(index);
            if ((createModal && (!hit.action().startsWith("create") || "create".equals(hit.action())))
                    || (deleteConfirmation && !hit.action().startsWith("delete"))) {
                continue;
            }
            if (inside(mouseX, mouseY, hit.x(), hit.y(), hit.width(), hit.height())) {
                TrainerGuiSounds.play("warps.click");
                return handleHit(hit);
            }
        }
        if (!createModal && !deleteConfirmation) {
            focus = Focus.NONE;
            return false;
        }
        return true;
    }

    /**
     * Maps each action string to a local change or a request, and returns false only for an
     * unknown action. Most requests carry the current category, sort, search and page so the
     * request keeps the list context. The cover bytes are always empty here.
     */
    private boolean handleHit(Hit hit) {
        switch (hit.action()) {
            case "open" -> request("detail", hit.warpId(), state.category(), state.sort(),
                    search, state.page(), new byte[0]);
            // The popular filter forces the popular sort, and new forces newest; other filters
            // keep the current sort. For example, with sort name, clicking shop requests category
            // shop, sort name, page 0.
            case "filter" -> request("list", PlayerWarpActionPayload.NO_WARP, hit.value(),
                    "popular".equals(hit.value())
                            ? "popular"
                            : "new".equals(hit.value())
                            ? "newest" : state.sort(),
                    search, 0, new byte[0]);
            // Moves one step along SORTS and restarts at page 0.
            case "sort" -> request("list", PlayerWarpActionPayload.NO_WARP, state.category(),
                    nextSort(), search, 0, new byte[0]);
            case "search" -> focus = Focus.SEARCH;
            case "previous" -> {
                if (state.page() > 0) {
                    request(currentListAction(), PlayerWarpActionPayload.NO_WARP,
                            state.category(), state.sort(), search, state.page() - 1, new byte[0]);
                }
            }
            case "next" -> {
                if (state.page() + 1 < state.totalPages()) {
                    request(currentListAction(), PlayerWarpActionPayload.NO_WARP,
                            state.category(), state.sort(), search, state.page() + 1, new byte[0]);
                }
            }
            case "mine" -> selectTopTab(1);
            case "favorites" -> selectTopTab(2);
            case "back" -> goBack();
            case "teleport" -> {
                request("teleport", hit.warpId(), state.category(), state.sort(),
                        search, state.page(), new byte[0]);
                class_310.method_1551().method_1507(null);
            }
            case "favorite" -> request("favorite", hit.warpId(), state.category(), state.sort(),
                    search, state.page(), new byte[0]);
            case "edit" -> {
                editing = true;
                focus = Focus.NONE;
            }
            case "edit_cancel" -> {
                editing = false;
                focus = Focus.NONE;
            }
            case "description" -> focus = Focus.DESCRIPTION;
            case "edit_category" -> editCategory = hit.value();
            case "edit_visibility" -> editPublished = !editPublished;
            // Save reuses the request slots: category carries the chosen category, sort carries
            // "public" or "private", and query carries the description. Edit mode ends at once,
            // and the saved values appear only after the reply is applied.
            case "save" -> {
                editing = false;
                focus = Focus.NONE;
                request("save", hit.warpId(), editCategory,
                        editPublished ? "public"
                                : "private",
                        editDescription, state.page(), new byte[0]);
            }
            // Passes the warp id and the current list context to PlayerWarpPreviewCapture.begin;
            // nothing is sent from here.
            case "capture" -> PlayerWarpPreviewCapture.begin(hit.warpId(),
                    state.category(), state.sort(), search, state.page());
            case "relocate" -> request("relocate", hit.warpId(), state.category(), state.sort(),
                    search, state.page(), new byte[0]);
            case "delete" -> deleteConfirmation = true;
            case "delete_cancel" -> deleteConfirmation = false;
            // Requests the owner's list, newest first, page 0 and with no search, instead of
            // returning to the deleted warp's detail view.
            case "delete_confirm" -> {
                deleteConfirmation = false;
                request("delete", hit.warpId(), "mine",
                        "newest", "", 0, new byte[0]);
            }
            // Checks the quota again and resets every create input; focus goes straight to the
            // name field.
            case "create" -> {
                if (state.ownedCount() < state.ownedLimit()) {
                    createModal = true;
                    createName = "";
                    createCategory = "other";
                    createPublished = true;
                    focus = Focus.CREATE_NAME;
                }
            }
            case "create_name" -> focus = Focus.CREATE_NAME;
            case "create_category" -> createCategory = hit.value();
            case "create_visibility" -> createPublished = !createPublished;
            case "create_cancel" -> {
                createModal = false;
                focus = Focus.NONE;
            }
            // A name needs at least 3 characters after strip; a shorter one keeps the modal open
            // and sends nothing. The name travels in the query slot, visibility in the sort slot,
            // and the page is 0.
            case "create_submit" -> {
                if (createName.strip().length() >= 3) {
                    createModal = false;
                    focus = Focus.NONE;
                    request("create", PlayerWarpActionPayload.NO_WARP, createCategory,
                            createPublished ? "public"
                                    : "private",
                            createName, 0, new byte[0]);
                }
            }
            default -> { return false; }
        }
        return true;
    }

    /**
     * Control characters are rejected before the focus switch. When a field has focus the
     * character is consumed (true) even if the field is full. The limits are 64 for search, 32 for
     * the create name and 320 for the description, counted in UTF-16 units.
     */
    public boolean charTyped(char chr, int modifiers) {
        if (Character.isISOControl(chr)) {
            return false;
        }
        return switch (focus) {
            case SEARCH -> {
                if (search.length() < 64) {
                    search += chr;
                }
                yield true;
            }
            case CREATE_NAME -> {
                if (createName.length() < 32 && chr != '\n' && chr != '\r') {
                    createName += chr;
                }
                yield true;
            }
            case DESCRIPTION -> {
                if (editDescription.length() < 320 && chr != '\n' && chr != '\r') {
                    editDescription += chr;
                }
                yield true;
            }
            default -> false;
        };
    }

    /**
     * Key code 256 unwinds one layer per press: the delete confirmation first, then the create
     * modal, then the editor, then the detail view back to its list. With none of these open it
     * falls through to the checks below.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            if (deleteConfirmation) {
                deleteConfirmation = false;
                return true;
            }
            if (createModal) {
                createModal = false;
                focus = Focus.NONE;
                return true;
            }
            if (editing) {
                editing = false;
                focus = Focus.NONE;
                return true;
            }
            if ("detail".equals(state.view())) {
                goBack();
                return true;
            }
        }
        // Removes one code point from the focused field, and reports the key as handled only when
        // a field had focus.
        if (keyCode == 259) {
            switch (focus) {
                case SEARCH -> search = removeLast(search);
                case CREATE_NAME -> createName = removeLast(createName);
                case DESCRIPTION -> editDescription = removeLast(editDescription);
                default -> { /* Ignore backspace outside text fields. */ }
            }
            return focus != Focus.NONE;
        }
        // Key codes 257 and 335 submit. In search they send the query as a list or mine request at
        // page 0. In the create name they apply the same 3-character rule as the submit button.
        // Any other case falls through to the paste check.
        if (keyCode == 257 || keyCode == 335) {
            if (focus == Focus.SEARCH) {
                focus = Focus.NONE;
                request(currentListAction(), PlayerWarpActionPayload.NO_WARP, state.category(),
                        state.sort(), search, 0, new byte[0]);
                return true;
            }
            if (focus == Focus.CREATE_NAME && createName.strip().length() >= 3) {
                createModal = false;
                focus = Focus.NONE;
                request("create", PlayerWarpActionPayload.NO_WARP, createCategory,
                        createPublished ? "public"
                                : "private",
                        createName, 0, new byte[0]);
                return true;
            }
        }
        // Appends the clipboard text to the focused field, and returns true even when no field has
        // focus.
        if (ScreenKey.isPaste(keyCode)) {
            String clipboard = class_310.method_1551().field_1774.method_1460();
            paste(clipboard);
            return true;
        }
        return false;
    }

    /**
     * Turns line breaks into spaces, then cuts the joined text to the limits charTyped uses. For
     * example, pasting 50 characters into a 30-character search keeps only the first 34 pasted.
     */
    private void paste(String value) {
        if (value == null) {
            return;
        }
        String cleaned = value.replace('\n', ' ').replace('\r', ' ');
        switch (focus) {
            case SEARCH -> search = limit(search + cleaned, 64);
            case CREATE_NAME -> createName = limit(createName + cleaned, 32);
            case DESCRIPTION -> editDescription = limit(editDescription + cleaned, 320);
            default -> { }
        }
    }

    /**
     * Sends nothing and leaves loading unchanged when ClientPlayNetworking reports that the
     * channel cannot be sent to. Otherwise loading is set only for the actions SetLike.listAction
     * names, and apply clears it when the next payload arrives.
     */
    private void request(String action, UUID warpId, String category, String sort, String query,
                         int page, byte[] cover) {
        if (!ClientPlayNetworking.canSend(PlayerWarpActionPayload.ID)) {
            return;
        }
        loading = SetLike.listAction(action);
        ClientPlayNetworking.send(new PlayerWarpActionPayload(
                action, warpId, category, sort, query, page, cover));
    }

    /**
     * Chooses from the view, while goBack chooses from the category, because in the detail view
     * the view is "detail".
     */
    private String currentListAction() {
        return "mine".equals(state.view())
                ? "mine" : "list";
    }

    /**
     * Clears edit mode, the delete overlay and focus. Then it requests the list the detail view
     * belongs to, keeping category, sort, search and page. Category "mine" maps to the mine action
     * and any other category to list.
     */
    private void goBack() {
        editing = false;
        deleteConfirmation = false;
        focus = Focus.NONE;
        request("mine".equals(state.category()) ? "mine" : "list",
                PlayerWarpActionPayload.NO_WARP, state.category(), state.sort(), search, state.page(), new byte[0]);
    }

    /**
     * Finds the current sort's index and returns the next value, wrapping around. For example,
     * popular goes to newest and name wraps to popular. An unknown sort leaves the index at 0, so
     * the result is newest.
     */
    private String nextSort() {
        int index = 0;
        for (int current = 0; current < SORTS.length; current++) {
            if (SORTS[current].equals(state.sort())) {
                index = current;
            }
        }
        return SORTS[(index + 1) % SORTS.length];
    }

    /**
     * Linear search of the current entries for the selected id; returns null when no entry
     * matches, as with NO_WARP.
     */
    private PlayerWarpDirectoryPayload.WarpEntry selected() {
        UUID selectedId = state.selectedWarpId();
        return state.entries().stream()
                .filter(entry -> entry.id().equals(selectedId))
                .findFirst()
                .orElse(null);
    }

    /**
     * Decodes a cover only when no texture is cached for the warp or the cached revision differs,
     * so reapplying the same revisions decodes nothing. Entries with an empty cover or a revision
     * of 0 or less are skipped and keep any texture they already have. A failure is logged for
     * that entry and does not stop the loop.
     */
    private void updateTextures(PlayerWarpDirectoryPayload payload) {
        List<PlayerWarpDirectoryPayload.WarpEntry> entries = new ArrayList<>(payload.entries());
        for (PlayerWarpDirectoryPayload.WarpEntry entry : entries) {
            if (entry.cover().length == 0 || entry.coverRevision() <= 0) {
                continue;
            }
            PreviewTexture current = previewTextures.get(entry.id());
            if (current == null || current.revision() != entry.coverRevision()) {
                if (current != null) {
                    // The outdated texture is released before the new revision is decoded and
                    // registered.
                    class_310.method_1551().method_1531().method_4615(current.id());
                }

                class_1011 image = null;
                try {
                    image = decodePreview(entry.cover());
                    class_1043 texture = new class_1043(image);
                    // Once the image belongs to the texture the local is set to null, so the catch
                    // block closes the image only while it has not been handed over.
                    image = null;
                    texture.method_4527(true, false);
                    class_2960 id = RalrovioCommon.getIdentifier(
                            "player_warp_preview/" + entry.id() + "/" + entry.coverRevision());
                    class_310.method_1551().method_1531().method_4616(id, texture);
                    texture.method_4524();
                    previewTextures.put(entry.id(), new PreviewTexture(entry.coverRevision(), id));
                    // Evict the oldest previews once the cache grows past its cap.
                    while (previewTextures.size() > 64) {
                        // The map's insertion order decides the eldest entry, and putting an
                        // existing key again, as a new revision does, keeps its original position.
                        // The texture is released after its entry leaves the map.
                        var eldest = previewTextures.entrySet().iterator().next();
                        previewTextures.remove(eldest.getKey());
                        class_310.method_1551().method_1531().method_4615(eldest.getValue().id());
                    }
                } catch (Throwable failure) {
                    if (image != null) {
                        image.close();
                    }
                    LOGGER.warn("Unable to decode player warp preview {} revision {} ({} bytes)",
                            entry.id(), entry.coverRevision(), entry.cover().length, failure);
                }
            }
        }
    }

    /**
     * PNG bytes go straight to the image loader; anything else goes through ImageIO and must
     * decode to exactly 320 by 180. Input under 4 bytes is rejected first. PNG detection checks
     * the first four signature bytes and needs at least 8 bytes.
     */
    private static class_1011 decodePreview(byte[] data) throws Exception {
        if (data == null || data.length < 4) {
            throw new IllegalArgumentException("Empty player warp preview");
        }
        boolean png = data.length >= 8
                && Byte.toUnsignedInt(data[0]) == 0x89
                && data[1] == 'P'
                && data[2] == 'N'
                && data[3] == 'G';
        if (png) {
            return class_1011.method_49277(data);
        }

        // ImageIO.read returns null when no reader recognises the data, and that case raises the
        // same dimension error.
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(data));
        if (decoded == null || decoded.getWidth() != 320 || decoded.getHeight() != 180) {
            throw new IllegalArgumentException("Invalid player warp JPEG dimensions");
        }
        // Copies pixel by pixel from getRGB through class_5253.class_8045.method_60675, and closes
        // the image before rethrowing if copying fails.
        class_1011 image = new class_1011(decoded.getWidth(), decoded.getHeight(), false);
        try {
            for (int y = 0; y < decoded.getHeight(); y++) {
                for (int x = 0; x < decoded.getWidth(); x++) {
                    image.method_4305(x, y, class_5253.class_8045.method_60675(decoded.getRGB(x, y)));
                }
            }
            return image;
        } catch (Throwable failure) {
            image.close();
            throw failure;
        }
    }

    /**
     * Uses the cached texture only when its revision equals the entry's; a missing or mismatched
     * one shows the question-mark placeholder. The source region is always 320 by 180. The
     * question mark scale is height / 32 clamped to 1.5 to 3: a 45-high card preview gives 1.41,
     * raised to 1.5, and the 192-high detail preview gives 6, capped at 3.
     */
    private void drawPreview(class_332 context, PlayerWarpDirectoryPayload.WarpEntry entry,
                             int x, int y, int width, int height) {
        PreviewTexture texture = previewTextures.get(entry.id());
        if (texture != null && texture.revision() == entry.coverRevision()) {
            context.method_25293(texture.id(), x, y, width, height,
                    0.0F, 0.0F, 320, 180, 320, 180);
        } else {
            context.method_25294(x, y, x + width, y + height, EMPTY_PREVIEW_BACKGROUND);
            class_2561 questionMark = class_2561.method_43470("?");
            float scale = Math.min(3.0F, Math.max(1.5F, height / 32.0F));
            // Scaled width and height are used for centering, because the scaled text() overload
            // keeps x and y as the top-left corner.
            int questionWidth = Math.round(renderer().method_27525(questionMark) * scale);
            int questionHeight = Math.round(
                    renderer().field_2000 * scale);
            text(context, questionMark,
                    x + (width - questionWidth) / 2,
                    y + (height - questionHeight) / 2,
                    EMPTY_PREVIEW_QUESTION,
                    scale);
        }
        // The border is drawn in both cases, over the texture or the placeholder.
        context.method_49601(x, y, width, height, EMPTY_PREVIEW_QUESTION);
    }

    /**
     * Prefixes textures/gui/trainer/ and resolves the path through RalrovioCommon.getIdentifier.
     */
    private static class_2960 texture(String path) {
        return RalrovioCommon.getIdentifier("textures/gui/trainer/" + path);
    }

    private static class_2960 guiTexture(String path) {
        return RalrovioCommon.getIdentifier("textures/gui/" + path);
    }

    /**
     * Placeholder snapshot shown before the first payload. It uses the same "browse", "all" and
     * "popular" strings as the default request, an empty entry list and NO_WARP as the selection.
     */
    private static PlayerWarpDirectoryPayload emptyState() {
        return new PlayerWarpDirectoryPayload("browse",
                "all",
                "popular", "", 0, 1, 0, 0,
                PlayerWarpDirectoryPayload.NO_WARP, null, List.of(), false,
                "", "", "", "", "", false);
    }

    private class_327 renderer() {
        return class_310.method_1551().field_1772;
    }

    /**
     * Every panel reuses the page background texture, stretched to the requested size.
     */
    private void panel(class_332 context, int x, int y, int width, int height, int color) {
        drawTexture(context, PAGE_PANEL, x, y, width, height, 1228, 668);
    }

    /**
     * Fields taller than 35 pixels are multi-line, with the sub-panel texture and up to 4 wrapped
     * lines. Shorter fields use the pill texture, one fitted line and a trailing underscore while
     * focused. The placeholder shows only for a blank, unfocused value, so a focused empty field
     * shows just the underscore.
     */
    private void field(class_332 context, int x, int y, int width, int height, String value,
                       class_2561 placeholder, boolean focused) {
        if (height > 35) {
            drawTexture(context, SUB_PANEL, x, y, width, height, 1190, 222);
        } else {
            drawPillTexture(context, x, y, width, height, focused);
        }
        boolean showPlaceholder = value.isBlank() && !focused;
        String shown = showPlaceholder ? placeholder.getString() : value;
        int color = showPlaceholder ? MUTED : TEXT;
        if (height > 35) {
            wrapped(context, shown, x + 7, y + 7, width - 14, color,
                    4);
        } else {
            fitted(context, class_2561.method_43470(shown + (focused ? "_" : "")), x + 7, y + 7, width - 14, color);
        }
    }

    /**
     * The label is centered assuming 8-pixel text height, and the accent colour applies only when
     * active; otherwise the label is TEXT.
     */
    private void pill(class_332 context, int x, int y, int width, int height, class_2561 label,
                      boolean active, int accent) {
        drawPillTexture(context, x, y, width, height, active);
        center(context, label, x + width / 2, y + (height - 8) / 2, active ? accent : TEXT);
    }

    /**
     * The hover texture is 270 by 89 with a 13-pixel border, and the normal one is 262 by 80 with
     * 12, so the border is chosen with the texture. Target corners are 6 pixels, or half the size
     * when that is smaller. A 68 by 22 pill gets 6-pixel corners and a 56 by 10 stretched center,
     * while a 10-high one gets 5-pixel corners and no center.
     */
    private void drawPillTexture(class_332 context, int x, int y, int width, int height,
                                 boolean highlighted) {
        class_2960 texture = highlighted ? FIELD_SLOT_HOVER : FIELD_SLOT;
        int textureWidth = highlighted ? 270 : 262;
        int textureHeight = highlighted ? 89 : 80;
        int sourceBorder = highlighted ? 13 : 12;
        int targetBorderX = Math.min(6, width / 2);
        int targetBorderY = Math.min(6, height / 2);
        int sourceCenterWidth = textureWidth - sourceBorder * 2;
        int sourceCenterHeight = textureHeight - sourceBorder * 2;
        int targetCenterWidth = Math.max(0, width - targetBorderX * 2);
        int targetCenterHeight = Math.max(0, height - targetBorderY * 2);

        // Nine-slice: keep the corners unscaled and stretch only the edges and interior.
        drawTextureRegion(context, texture, x, y, targetBorderX, targetBorderY,
                0, 0, sourceBorder, sourceBorder, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + targetBorderX, y, targetCenterWidth, targetBorderY,
                sourceBorder, 0, sourceCenterWidth, sourceBorder, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + width - targetBorderX, y, targetBorderX, targetBorderY,
                textureWidth - sourceBorder, 0, sourceBorder, sourceBorder, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x, y + targetBorderY, targetBorderX, targetCenterHeight,
                0, sourceBorder, sourceBorder, sourceCenterHeight, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + targetBorderX, y + targetBorderY,
                targetCenterWidth, targetCenterHeight,
                sourceBorder, sourceBorder, sourceCenterWidth, sourceCenterHeight,
                textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + width - targetBorderX, y + targetBorderY, targetBorderX, targetCenterHeight,
                textureWidth - sourceBorder, sourceBorder, sourceBorder, sourceCenterHeight,
                textureWidth, textureHeight);
        drawTextureRegion(context, texture, x, y + height - targetBorderY, targetBorderX, targetBorderY,
                0, textureHeight - sourceBorder, sourceBorder, sourceBorder, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + targetBorderX, y + height - targetBorderY,
                targetCenterWidth, targetBorderY,
                sourceBorder, textureHeight - sourceBorder, sourceCenterWidth, sourceBorder,
                textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + width - targetBorderX, y + height - targetBorderY,
                targetBorderX, targetBorderY,
                textureWidth - sourceBorder, textureHeight - sourceBorder,
                sourceBorder, sourceBorder, textureWidth, textureHeight);
    }

    /**
     * Scales the 52 by 52 button art to 27 by 27 and draws an 8 by 12 arrow from a 16 by 24 image,
     * offset 9,7 inside it.
     */
    private void paginationButton(class_332 context, int x, int y, boolean left, boolean hovered) {
        drawTexture(context, left ? PAGE_BUTTON_LEFT : PAGE_BUTTON_RIGHT, x, y, 27, 27, 52, 52);
        class_2960 arrow = left ? PAGE_ARROW_LEFT : PAGE_ARROW_RIGHT;
        drawTexture(context, arrow, x + 9, y + 7, 8, 12, 16, 24);
    }

    /**
     * The hover variant is drawn 2 pixels larger on every side, so it grows around the card while
     * the hit area stays the same.
     */
    private void drawQuestCard(class_332 context, int x, int y, int width, int height, boolean hovered) {
        if (hovered) {
            drawTexture(context, QUEST_CARD_HOVER, x - 2, y - 2, width + 4, height + 4, 797, 118);
        } else {
            drawTexture(context, QUEST_CARD, x, y, width, height, 789, 110);
        }
    }

    /**
     * Builds the icon from spans inside a 12 by 11 box: outline first, then the fill on top, then
     * one highlight span. Active mode switches to a second fill and highlight pair; the active
     * fill equals RED.
     */
    private void drawFavoriteIcon(class_332 context, int x, int y, boolean active) {
        int outline = -12237499;
        int fill = active ? -38037 : -3092272;
        int highlight = active ? -20304 : -723724;
        context.method_25294(x + 2, y, x + 5, y + 1, outline);
        context.method_25294(x + 7, y, x + 10, y + 1, outline);
        context.method_25294(x + 1, y + 1, x + 11, y + 2, outline);
        context.method_25294(x, y + 2, x + 12, y + 6, outline);
        context.method_25294(x + 1, y + 6, x + 11, y + 8, outline);
        context.method_25294(x + 3, y + 8, x + 9, y + 10, outline);
        context.method_25294(x + 5, y + 10, x + 7, y + 11, outline);
        context.method_25294(x + 2, y + 2, x + 5, y + 3, fill);
        context.method_25294(x + 7, y + 2, x + 10, y + 3, fill);
        context.method_25294(x + 1, y + 3, x + 11, y + 6, fill);
        context.method_25294(x + 2, y + 6, x + 10, y + 7, fill);
        context.method_25294(x + 3, y + 7, x + 9, y + 8, fill);
        context.method_25294(x + 4, y + 8, x + 8, y + 9, fill);
        context.method_25294(x + 5, y + 9, x + 7, y + 10, fill);
        context.method_25294(x + 2, y + 3, x + 4, y + 4, highlight);
    }

    /**
     * Uses the same technique in a 13 by 8 box: outline, then three sclera spans, then the iris,
     * then a 2 by 2 inner span and one single-pixel span. Only the iris value changes with hover,
     * and its hovered value equals CYAN.
     */
    private void drawVisitsIcon(class_332 context, int x, int y, boolean hovered) {
        int outline = -12237499;
        int sclera = -1907998;
        int iris = hovered ? -10298891 : -6305583;
        context.method_25294(x + 4, y, x + 9, y + 1, outline);
        context.method_25294(x + 2, y + 1, x + 11, y + 2, outline);
        context.method_25294(x + 1, y + 2, x + 12, y + 3, outline);
        context.method_25294(x, y + 3, x + 13, y + 5, outline);
        context.method_25294(x + 1, y + 5, x + 12, y + 6, outline);
        context.method_25294(x + 2, y + 6, x + 11, y + 7, outline);
        context.method_25294(x + 4, y + 7, x + 9, y + 8, outline);
        context.method_25294(x + 3, y + 2, x + 10, y + 3, sclera);
        context.method_25294(x + 2, y + 3, x + 11, y + 5, sclera);
        context.method_25294(x + 3, y + 5, x + 10, y + 6, sclera);
        context.method_25294(x + 5, y + 2, x + 8, y + 6, iris);
        context.method_25294(x + 6, y + 3, x + 8, y + 5, -14273992);
        context.method_25294(x + 6, y + 3, x + 7, y + 4, -1);
    }

    /**
     * Draws an unlabeled blue button, then centers the icon, a 7-pixel gap and the label together.
     * For example, a 60-wide label in a 216-wide button gives content 79 and puts the icon at x +
     * 68. The icon is active when already favorited or hovered.
     */
    private void favoriteButton(class_332 context, int x, int y, int width, int height, class_2561 label,
            boolean hovered, boolean favorited) {
        buttonTexture(context, x, y, width, height, class_2561.method_43473(), hovered, true);
        int iconWidth = 12;
        int gap = 7;
        int contentWidth = iconWidth + gap + renderer().method_27525(label);
        int contentX = x + (width - contentWidth) / 2;
        drawFavoriteIcon(context, contentX, y + (height - 11) / 2, favorited || hovered);
        text(context, label, contentX + iconWidth + gap, y + (height - 8) / 2, TEXT);
    }

    /**
     * Three-slice stretch of a 403 by 101 image. The 16 left and 20 right source pixels scale with
     * the target height, with minimums of 4 and 5, and the middle stretches. For example, height
     * 28 gives round(4.44) = 4 and round(5.54) = 6, so a 208-wide button has a 198-pixel middle.
     * The caps are limited to the width, and a zero-width middle is skipped.
     */
    private void buttonTexture(class_332 context, int x, int y, int width, int height, class_2561 label,
                               boolean hovered, boolean blue) {
        class_2960 texture = blue
                ? (hovered ? BUTTON_BLUE_HOVER : BUTTON_BLUE)
                : (hovered ? BUTTON_GREEN_HOVER : BUTTON_GREEN);
        int leftSourceWidth = 16;
        int rightSourceWidth = 20;
        int leftWidth = Math.min(width / 2, Math.max(4, Math.round(height * leftSourceWidth / 101.0F)));
        int rightWidth = Math.min(width - leftWidth, Math.max(5, Math.round(height * rightSourceWidth / 101.0F)));
        int middleWidth = width - leftWidth - rightWidth;

        drawTextureRegion(context, texture, x, y,
                leftWidth, height, 0, 0, leftSourceWidth, 101, 403, 101);
        if (middleWidth > 0) {
            drawTextureRegion(context, texture, x + leftWidth, y,
                    middleWidth, height, leftSourceWidth, 0, 403 - leftSourceWidth - rightSourceWidth, 101,
                    403, 101);
        }
        drawTextureRegion(context, texture, x + width - rightWidth, y,
                rightWidth, height, 403 - rightSourceWidth, 0, rightSourceWidth, 101, 403, 101);
        center(context, label, x + width / 2, y + (height - 8) / 2, TEXT);
    }

    /**
     * Draws the whole image: the given size serves as both source region and texture size, scaled
     * to width by height.
     */
    private void drawTexture(class_332 context, class_2960 texture,
                             int x, int y, int width, int height,
                             int textureWidth, int textureHeight) {
        context.method_25293(texture, x, y, width, height,
                0.0F, 0.0F, textureWidth, textureHeight, textureWidth, textureHeight);
    }

    /**
     * Same call with an explicit source region, used by the slice drawers.
     */
    private void drawTextureRegion(class_332 context, class_2960 texture,
                                  int x, int y, int width, int height, int u, int v,
                                  int regionWidth, int regionHeight,
                                  int textureWidth, int textureHeight) {
        context.method_25293(texture, x, y, width, height,
                u, v, regionWidth, regionHeight, textureWidth, textureHeight);
    }

    private void text(class_332 context, class_2561 text, int x, int y, int color) {
        context.method_51439(renderer(), text, x, y, color, false);
    }

    /**
     * The position is applied before the scale and the text is drawn at 0,0, so x and y stay in
     * screen pixels and only the glyphs scale. The paired calls at the start and end keep the
     * scale from carrying into later draws.
     */
    private void text(class_332 context, class_2561 text, int x, int y, int color, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51439(renderer(), text, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    /**
     * Integer halving of the text width places odd-width text half a pixel left of true center.
     */
    private void center(class_332 context, class_2561 text, int centerX, int y, int color) {
        context.method_51439(renderer(), text, centerX - renderer().method_27525(text) / 2, y, color, false);
    }

    private void fitted(class_332 context, class_2561 text, int x, int y, int maxWidth, int color) {
        fitted(context, text, x, y, maxWidth, color, 1.0F);
    }

    /**
     * Divides the width by the scale so the cut is measured in unscaled units; 280 pixels at 1.35
     * becomes 207. The shortened string is rebuilt as a literal that carries the incoming text's
     * style.
     */
    private void fitted(class_332 context, class_2561 text, int x, int y, int maxWidth, int color,
                        float scale) {
        int logicalWidth = Math.max(1, (int) (maxWidth / scale));
        String value = renderer().method_27523(text.getString(), logicalWidth);
        text(
                context,
                class_2561.method_43470(value).method_10862(text.method_10866()),
                x,
                y,
                color,
                scale);
    }

    /**
     * A null string becomes an empty literal before wrapping.
     */
    private void wrapped(class_332 context, String value, int x, int y, int maxWidth,
            int color, int maxLines) {
        wrapped(context, class_2561.method_43470(value == null ? "" : value),
                x, y, maxWidth, color, maxLines);
    }

    /**
     * Lines are 10 pixels apart, and only the first maxLines are drawn; further lines are dropped
     * with no marker.
     */
    private void wrapped(class_332 context, class_2561 value, int x, int y, int maxWidth, int color,
                         int maxLines) {
        List<class_5481> lines = renderer().method_1728(
                value == null ? class_2561.method_43473() : value,
                maxWidth);
        for (int index = 0; index < Math.min(maxLines, lines.size()); index++) {
            context.method_51430(renderer(), lines.get(index), x, y + index * 10, color, false);
        }
    }

    /**
     * Builds the translation key from the filter value, so every FILTERS entry needs a matching
     * key.
     */
    private static class_2561 filterLabel(String filter) {
        return class_2561.method_43471("screen.ralrovio.player_warps.filter." + filter);
    }

    /**
     * Builds the translation key from the category value, as used by both pickers.
     */
    private static class_2561 categoryLabel(String category) {
        return class_2561.method_43471("screen.ralrovio.player_warps.category." + category);
    }

    private static int categoryColor(String category) {
        return switch (category) {
            case "shop" -> -3502862;
            case "care" -> -8921100;
            case "decoration" -> -7153298;
            case "adventure" -> -1001378;
            case "farm" -> -5970582;
            default -> MUTED;
        };
    }

    /**
     * Negative values are shown as 0, and the rest use the default locale's integer grouping;
     * 12345 becomes 12,345 in an English locale.
     */
    private static String number(long value) {
        return NumberFormat.getIntegerInstance(Locale.getDefault()).format(Math.max(0L, value));
    }

    /**
     * Half-open test: a 10-wide box at x 100 contains 100 through 109 but not 110, so boxes that
     * touch never both match.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Removes the last code point instead of the last char, so a surrogate pair goes away in one
     * press.
     */
    private static String removeLast(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return value.substring(0, value.offsetByCodePoints(value.length(), -1));
    }

    /**
     * Cuts by UTF-16 length, the same unit charTyped counts.
     */
    private static String limit(String value, int maximum) {
        return value.length() <= maximum ? value : value.substring(0, maximum);
    }

    /**
     * Clears the overlays, edit mode and focus, but leaves the typed text and the snapshot alone.
     */
    private void resetTransientState() {
        createModal = false;
        editing = false;
        deleteConfirmation = false;
        focus = Focus.NONE;
    }

    /**
     * SEARCH, CREATE_NAME and DESCRIPTION each map to one string field in charTyped, keyPressed
     * and paste.
     */
    private enum Focus {
        NONE,
        SEARCH,
        CREATE_NAME,
        DESCRIPTION
    }

    /**
     * One clickable rectangle from the last render. action selects the handleHit case, warpId
     * holds the target warp or NO_WARP, and value holds a filter or category for pills.
     */
    private record Hit(String action, UUID warpId, String value, int x, int y, int width, int height) {
    }

    /**
     * Key code 86 counts as paste only together with the check in class_437.method_25441.
     */
    private static final class ScreenKey {
        private static boolean isPaste(int keyCode) {
            return keyCode == 86 && class_437.method_25441();
        }
    }

    /**
     * A cached texture id together with the cover revision it was decoded from, compared against
     * entries to detect new covers.
     */
    private record PreviewTexture(long revision, class_2960 id) {
    }

    /**
     * Names the actions that set loading in request: list, mine and detail.
     */
    private static final class SetLike {
        private static boolean listAction(String action) {
            return "list".equals(action) || "mine".equals(action) || "detail".equals(action);
        }
    }
}
