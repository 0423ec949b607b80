/*
 * Renders the bingo tab of the trainer hub at half scale from the last BingoStatePayload the
 * server sent, and turns mouse positions into clicks and reward tooltips over the same layout.
 * State arrives through the static accept and is shared by every page instance; render asks for a
 * fresh copy every five seconds. Each frame wraps the payload in a View that counts completed
 * cells and lines, then draws the header, grid, ranking, rewards and hover tooltips from it. A
 * missing payload shows a loading line, and an unavailable one or one with fewer than 25 cells
 * shows an empty layout under a veil with a button that runs the openPlanning callback. All
 * positions are design coordinates, twice the local ones, and player heads come from the tab list
 * or from a cached asynchronous profile lookup.
 */
package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.bingo.BingoGrid;
import fr.ralrovio.mod.common.packet.client.BingoRequestPayload;
import fr.ralrovio.mod.common.packet.server.BingoStatePayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_156;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

/**
 * Onglet « À l'affiche » — grille de Bingo du Trainer's Hub.
 *
 * <p>La grille, la progression, les récompenses et le podium viennent de {@link BingoStatePayload}.
 */
public final class BingoHubPage {

    /**
     * Public texture identifier for the tab background; like almost every texture here it is
     * resolved through texture(), which prefixes the bingo folder and appends .png.
     */
    public static final net.minecraft.class_2960 BACKGROUND = texture("bingo_background");

    /**
     * Vertical offset, in local units, applied before the half-scale transform; designY subtracts
     * it back so mouse hits line up with what is drawn.
     */
    private static final int FRAME_Y = 4;
    /**
     * Minimum gap between two state requests made by render; request stamps the time even when the
     * packet cannot be sent, so a closed channel is retried no more often than this.
     */
    private static final long REFRESH_INTERVAL_MS = 5_000L;
    /**
     * How long a player whose profile lookup failed waits before skinTexturesFor tries again;
     * until then drawHead shows the default head.
     */
    private static final long SKIN_RETRY_INTERVAL_MS = 60_000L;
    private static final float TEXT_SCALE = 2.0F;
    private static final int TOOLTIP_Z = 400;

    /**
     * Colours are full ARGB values, but colored() keeps only the low 24 bits when styling text, so
     * their alpha byte only matters where a colour is passed straight to a draw call.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int GRAY = 0xFF8F8F8F;
    private static final int TITLE = 0xFFD9D9D9;
    private static final int GREEN = 0xFF6DFF10;
    private static final int LIGHT_GREEN = 0xFFC0FFC1;
    private static final int GOLD = 0xFFFECB18;
    private static final int PALE_GOLD = 0xFFFFEE58;
    private static final int SOFT_WHITE = 0xFFD1D1D1;
    private static final int DARK_GRAY = 0xFF5B5B5B;
    private static final int LIME = 0xFFC5F665;
    private static final int TOOLTIP_BODY = 0xFFBFBFBF;
    private static final int INFO = 0xFF7BF4FF;

    // ---- Grille --------------------------------------------------------------------------------------------

    private static final int GRID_X = 196;
    /**
     * The top-left cell sits at (GRID_X, GRID_Y) in design coordinates and cellX and cellY step by
     * CELL_STEP, so cell 7 (row 1, column 2) starts at (196 + 232, 192 + 116) = (428, 308).
     */
    private static final int GRID_Y = 192;
    /**
     * CELL_STEP is CELL_SIZE plus an 8-unit gap, which is also the room the hover sprite needs
     * when it grows by 4 units on each side.
     */
    private static final int CELL_STEP = 116;
    private static final int CELL_SIZE = 108;

    /**
     * The ranking column starts at ROW_X with one 500-by-68 row every ROW_STEP, so rank 3 is drawn
     * at y = 192 + 2 * 76 = 344; tooltip() rebuilds these same positions for hit testing.
     */
    private static final int ROW_X = 884;
    private static final int ROW_Y = 192;
    private static final int ROW_STEP = 76;

    /**
     * Cell backgrounds come in three states (plain, completed, part of a finished line), each with
     * a hover variant that renderGrid draws 8 units larger; SLOT_XP is the small square repeated
     * to form the progress bar.
     */
    private static final net.minecraft.class_2960 SLOT = texture("bingo_slot_quest");
    private static final net.minecraft.class_2960 SLOT_HOVER = texture("bingo_slot_quest_hover");
    private static final net.minecraft.class_2960 SLOT_COMPLETE = texture("bingo_slot_quest_complete");
    private static final net.minecraft.class_2960 SLOT_COMPLETE_HOVER = texture("bingo_slot_quest_complete_hover");
    private static final net.minecraft.class_2960 SLOT_LINE = texture("bingo_slot_quest_line");
    private static final net.minecraft.class_2960 SLOT_LINE_HOVER = texture("bingo_slot_quest_line_hover");
    private static final net.minecraft.class_2960 SLOT_XP = texture("bingo_slot_quest_xp");
    private static final net.minecraft.class_2960 CHECK = texture("icon_check");

    private static final net.minecraft.class_2960 LINE_ROW = texture("bingo_line_row");
    private static final net.minecraft.class_2960 LINE_ROW_BEST = texture("bingo_line_row_best");
    private static final net.minecraft.class_2960 LINE_COLUMN = texture("bingo_line_column");
    private static final net.minecraft.class_2960 LINE_COLUMN_BEST = texture("bingo_line_column_best");
    private static final net.minecraft.class_2960 LINE_DIAGONAL = texture("bingo_line_diagonal");
    private static final net.minecraft.class_2960 LINE_DIAGONAL_BEST = texture("bingo_line_diagonal_best");
    private static final net.minecraft.class_2960 DIAGONAL_DOWN = texture("bingo_icon_diagonal_1");
    private static final net.minecraft.class_2960 DIAGONAL_DOWN_BEST = texture("bingo_icon_diagonal_1_best");
    private static final net.minecraft.class_2960 DIAGONAL_UP = texture("bingo_icon_diagonal_2");
    private static final net.minecraft.class_2960 DIAGONAL_UP_BEST = texture("bingo_icon_diagonal_2_best");

    /**
     * Ranking row sprites: the first three ranks get their own backgrounds from RANK_PODIUM by
     * rank - 1, later ones get RANK_PLAYER, empty ranks use the *_EMPTY set, and RANK_ME is drawn
     * over the local player's row.
     */
    private static final net.minecraft.class_2960 RANK_EMPTY = texture("bingo_classement_slot");
    private static final net.minecraft.class_2960 RANK_PLAYER = texture("bingo_classement_slot_player");
    private static final net.minecraft.class_2960 RANK_ME = texture("bingo_classement_slot_me");
    private static final net.minecraft.class_2960[] RANK_PODIUM = {
            texture("bingo_classement_slot_1"), texture("bingo_classement_slot_2"), texture("bingo_classement_slot_3")
    };
    private static final net.minecraft.class_2960 RANK_NUMBER = texture("bingo_classement_number");
    private static final net.minecraft.class_2960 RANK_NUMBER_EMPTY = texture("bingo_classement_number_empty");
    private static final net.minecraft.class_2960 RANK_HEAD = texture("bingo_classement_head");
    private static final net.minecraft.class_2960 RANK_HEAD_EMPTY = texture("bingo_classement_head_empty");
    private static final net.minecraft.class_2960 CROWN = texture("guild_member_chef");

    private static final net.minecraft.class_2960 REWARD_SLOT = texture("bingo_reward_slot");
    private static final net.minecraft.class_2960 REWARD_SLOT_LARGE = texture("bingo_reward_slot_large");
    private static final net.minecraft.class_2960 PARTICIPATION_FILL = texture("bingo_participation_bar_fill");

    private static final net.minecraft.class_2960 TOOLTIP_QUEST = texture("bingo_tooltip_quest");
    private static final net.minecraft.class_2960 TOOLTIP_RULES = texture("bingo_tooltip_regles");
    private static final net.minecraft.class_2960 TOOLTIP_INFO = texture("quest_icon_infos_tootltip");

    /**
     * The planning button textures live outside the bingo folder, so they are built from the full
     * path instead of through texture().
     */
    private static final net.minecraft.class_2960 PLANNING_BUTTON =
            RalrovioCommon.getIdentifier("textures/gui/trainer/ranks/popup/popup_button_blue.png");
    private static final net.minecraft.class_2960 PLANNING_BUTTON_HOVER =
            RalrovioCommon.getIdentifier("textures/gui/trainer/ranks/popup/popup_button_blue_hover.png");

    /**
     * Item stack drawn as the icon in front of the header timer.
     */
    private static final net.minecraft.class_1799 CLOCK = new net.minecraft.class_1799(net.minecraft.class_1802.field_8557);

    // ---- Notice « aucun bingo » (surcouche sur l'espace de contenu) ----------------------------------------

    private static final int CONTENT_X = 176;
    /**
     * Rectangle, in design coordinates, covered by the veil on an inactive bingo; click() also
     * reports any click inside it as handled once a payload exists.
     */
    private static final int CONTENT_Y = 95;
    private static final int CONTENT_WIDTH = 1228;
    private static final int CONTENT_HEIGHT = 721;
    /**
     * Depth of the veil: above the grid and ranking drawn at depth 0, and below the notice panel,
     * which is translated to depth 400.
     */
    private static final int VEIL_Z = 300;
    private static final int VEIL = 0xB4141414;
    /**
     * The notice panel is centred on this point; notice() derives its top from its height, which
     * grows with the number of wrapped description lines.
     */
    private static final int NOTICE_CENTER_X = 790;
    private static final int NOTICE_CENTER_Y = 480;
    private static final int NOTICE_WIDTH = 700;
    /**
     * Wrap width in design units; notice() passes half of it to the wrapper because the text is
     * drawn at scale 2.
     */
    private static final int NOTICE_TEXT_WIDTH = 620;
    private static final int PLANNING_BUTTON_WIDTH = 320;
    private static final int PLANNING_BUTTON_HEIGHT = 64;

    // ---- Réception serveur ---------------------------------------------------------------------------------

    private static BingoStatePayload received;
    /**
     * Clock reading taken when the last payload arrived; remainingMillis subtracts the time
     * elapsed since then so the countdown moves between server updates.
     */
    private static long receivedAt;

    /** Enregistre la réponse serveur. */
    public static void accept(BingoStatePayload payload) {
        // Stored statically, so the latest state outlives any page instance and the next render or
        // click sees it immediately; the arrival time is stored with it for the countdown.
        received = payload;
        receivedAt = class_156.method_658();
    }

    public static void clear() {
        // Only the payload is dropped; render then shows the loading text until accept is called
        // again, and that call also refreshes receivedAt.
        received = null;
    }

    /** Vrai si l'onglet « À l'affiche » contient quelque chose à montrer. */
    public static boolean isAvailable() {
        // Read once into a local so the null check and the call see the same payload.
        BingoStatePayload state = received;
        return state != null && state.available();
    }

    /** Un bingo indisponible ou dont la grille est incomplète est traité comme inactif. */
    private static boolean isInactive(BingoStatePayload state) {
        // A null state is not inactive here: render treats null as loading, and click skips the
        // notice test for it. Anything under 25 cells is treated as inactive because renderGrid
        // and View index cells 0 to 24 with no further check.
        return state != null && (!state.available() || state.cells().size() < 25);
    }

    // ---- État de la page -----------------------------------------------------------------------------------

    private final Runnable openPlanning;
    /**
     * Heads resolved by the asynchronous profile lookup, keyed by player id; written only on the
     * client thread, from the completion callback in skinTexturesFor.
     */
    private final Map<UUID, class_8685> resolvedSkins = new HashMap<>();
    /**
     * Ids with a lookup in flight; Set.add returning false stops a second lookup from starting
     * while render calls this every frame.
     */
    private final Set<UUID> pendingSkins = new HashSet<>();
    /**
     * Per-player time before which a failed lookup is not retried; the entry is removed when a
     * lookup succeeds.
     */
    private final Map<UUID, Long> skinRetryAt = new HashMap<>();

    /**
     * Time of the last request, read from the same clock as receivedAt; render requests again as
     * soon as five seconds have passed since it.
     */
    private long lastRequestAt;

    public BingoHubPage(Runnable openPlanning) {
        this.openPlanning = openPlanning;
    }

    public void open() {
        // Asks the server for fresh state as soon as the tab opens, instead of waiting for
        // render's five-second timer.
        request();
    }

    private void request() {
        // Stamped before the send check, so render's refresh timer also throttles attempts made
        // while the payload type cannot be sent.
        lastRequestAt = class_156.method_658();
        if (net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.canSend(BingoRequestPayload.ID)) {
            net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(BingoRequestPayload.INSTANCE);
        }
    }

    // ---- Rendu ---------------------------------------------------------------------------------------------

    public void render(net.minecraft.class_332 context, int mouseX, int mouseY) {
        // Requests a refresh once five seconds have passed since the last one; the answer arrives
        // later through accept, so this frame still draws the previous state.
        if (class_156.method_658() - lastRequestAt >= REFRESH_INTERVAL_MS) {
            request();
        }

        // Mouse positions become design coordinates before anything is hit-tested, because every
        // position below is expressed at twice the local scale.
        int mx = designX(mouseX);
        int my = designY(mouseY);

        // Every draw in this page runs inside this one transform: shifted down by FRAME_Y, then
        // halved, so a design x of 1400 lands at local 700. The pop at the end of the method must
        // stay paired with this push.
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, FRAME_Y, 0.0F);
        context.method_51448().method_22905(0.5F, 0.5F, 1.0F);

        // Read once so every branch and the View work on one payload, even if accept replaces it
        // during the frame.
        BingoStatePayload state = received;
        if (state == null) {
            centered(context, net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.loading"),
                    740, 420, 2.0F, GRAY);
        } else if (isInactive(state)) {
            renderInactive(context, mx, my);
        } else {
            // View is rebuilt every frame from the payload, so its counts always match the state
            // being drawn; the tooltips are drawn last so they cover the grid and ranking.
            View view = new View(state);
            renderHeader(context, view);
            renderGrid(context, view, mx, my);
            renderRanking(context, view);
            renderRewards(context, view);
            renderTooltips(context, view, mx, my);
        }

        context.method_51448().method_22909();
    }

    private void renderHeader(net.minecraft.class_332 context, View view) {
        // The header has three text columns centred at x 326, 649 and 972, plus the timer column;
        // the first column shows the player's place when myRank is positive and the event title
        // otherwise.
        int centerY = 112;
        net.minecraft.class_2561 event = view.state.myRank() > 0
                ? colored(net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.header.bingo"), GOLD)
                        .method_10852(colored(net.minecraft.class_2561.method_43470(" "), WHITE))
                        .method_10852(colored(placeText(view.state.myRank()), WHITE))
                : colored(net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.header.event"), GRAY)
                        .method_10852(colored(net.minecraft.class_2561.method_43470(" ").method_10852(view.state.title()), WHITE));
        centeredFit(context, event, 326, centerY, 280, WHITE);

        // completedCount is zero-padded by twoDigits, so 7 completed quests read as 07 / 25.
        net.minecraft.class_2561 quests = colored(net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.header.quests"), GRAY)
                .method_10852(colored(net.minecraft.class_2561.method_43470(" " + twoDigits(view.completedCount)), GREEN))
                .method_10852(colored(net.minecraft.class_2561.method_43470(" / 25"), WHITE));
        centeredFit(context, quests, 649, centerY, 310, WHITE);

        // bestCount is the highest count of any single line, so a best row with 3 completed cells
        // reads 3 / 5, whatever the other lines hold.
        net.minecraft.class_2561 line = colored(net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.header.line"), GRAY)
                .method_10852(colored(net.minecraft.class_2561.method_43470(" " + view.bestCount), GOLD))
                .method_10852(colored(net.minecraft.class_2561.method_43470(" / 5"), WHITE));
        centeredFit(context, line, 972, centerY, 280, WHITE);

        // When the bingo is not active the countdown is replaced by a finished label;
        // remainingMillis would return 0 in that case anyway.
        net.minecraft.class_2561 timer = view.state.active()
                ? colored(net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.header.timer"), GRAY)
                        .method_10852(colored(net.minecraft.class_2561.method_43470(" " + formatTimer(remainingMillis(view.state))), WHITE))
                : colored(net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.header.finished"), GRAY);
        renderTimer(context, timer);
    }

    /** Chrono centré dans sa colonne de l'en-tête, icône comprise. */
    private static void renderTimer(net.minecraft.class_332 context, net.minecraft.class_2561 timer) {
        // The icon and the text are centred as one block inside the 274-unit column starting at
        // 1130. A 120-unit-wide label gives a 162-unit block starting at 1130 + (274 - 162) / 2 =
        // 1186, with the text 42 units further right.
        int iconSize = 42;
        int start = 1130;
        int end = start + 274;
        int contentWidth = iconSize + width(timer, 2.0F);
        int contentX = start + (end - start - contentWidth) / 2;
        item(context, CLOCK, contentX, 103, 2.0F);
        text(context, timer, contentX + iconSize, 112, 2.0F, WHITE);
    }

    private void renderGrid(net.minecraft.class_332 context, View view, int mx, int my) {
        text(context, net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.grid_title"),
                GRID_X, GRID_Y - 24, 2.0F, TITLE);

        // Each cell picks its sprite by line membership first, then by completion, so a cell in a
        // finished line always shows the line sprite even though it is also completed.
        for (int cell = 0; cell < 25; cell++) {
            BingoStatePayload.Cell data = view.state.cells().get(cell);
            int x = cellX(cell);
            int y = cellY(cell);
            boolean hovered = inside(mx, my, x, y, CELL_SIZE, CELL_SIZE);

            if (hovered) {
                net.minecraft.class_2960 hover = view.inCompletedLine[cell] ? SLOT_LINE_HOVER
                        : data.completed() ? SLOT_COMPLETE_HOVER : SLOT_HOVER;
                // The hover sprite is drawn 4 units outside the cell on every side, which the
                // 8-unit gap between cells leaves room for.
                draw(context, hover, x - 4, y - 4, CELL_SIZE + 8, CELL_SIZE + 8);
            } else {
                draw(context, view.inCompletedLine[cell] ? SLOT_LINE
                        : data.completed() ? SLOT_COMPLETE : SLOT, x, y, CELL_SIZE, CELL_SIZE);
            }

            // A null or empty icon stack draws nothing, since item() returns early for both.
            item(context, data.icon(), x + 30, y + 14, 3.0F);

            if (data.completed()) {
                draw(context, CHECK, x + 41, y + 72, 25, 24);
            } else {
                // Le compteur s'élargit avec le nombre de chiffres : on ajuste l'échelle
                // au lieu de laisser déborder de la case.
                net.minecraft.class_2561 counter = data.progress() > 0
                        ? colored(net.minecraft.class_2561.method_43470(String.valueOf(data.progress())), LIGHT_GREEN)
                                .method_10852(colored(net.minecraft.class_2561.method_43470("/" + data.required()), GRAY))
                        : colored(net.minecraft.class_2561.method_43470("0/" + data.required()), GRAY);
                // The counter is shrunk to fit 96 units: a raw width of 60 gives a scale of min(2,
                // 96 / 60) = 1.6. Math.max(1, …) keeps an empty text from dividing by zero.
                float scale = Math.min(2.0F, 96.0F / Math.max(1, textRenderer().method_27525(counter)));
                centered(context, counter, x + 54, y + 76, scale, WHITE);
                if (data.progress() > 0) {
                    // The bar is made of 4-unit segments starting 12 units into the cell, 22 of
                    // them at full progress: 12 of 24 required gives round(22 * 12 / 24) = 11
                    // segments.
                    int filled = Math.round((float) (87 - 65) * data.progress() / data.required());
                    for (int segment = 0; segment < filled; segment++) {
                        draw(context, SLOT_XP, x + 12 + segment * 4, y + 96, 4, 4);
                    }
                }
            }
        }

        // All 12 line counters are drawn, but a line is highlighted only when bestCount is
        // positive, so an empty grid does not mark every line as best.
        for (int line = 0; line < 12; line++) {
            int count = view.lineCounts[line];
            renderLineCounter(context, line, count, view.bestCount > 0 && count == view.bestCount);
        }
    }

    private static void renderLineCounter(net.minecraft.class_332 context, int line, int count, boolean best) {
        // lineBox gives the rectangle, and the background is chosen by line kind; anything that is
        // neither a row nor a column is treated as a diagonal.
        int[] box = lineBox(line);
        net.minecraft.class_2960 background = BingoGrid.isRow(line)
                ? (best ? LINE_ROW_BEST : LINE_ROW)
                : BingoGrid.isColumn(line) ? (best ? LINE_COLUMN_BEST : LINE_COLUMN)
                        : (best ? LINE_DIAGONAL_BEST : LINE_DIAGONAL);
        draw(context, background, box[0], box[1], box[2], box[3]);

        // The count is white on a best line, light green when it has progress and gray at zero,
        // followed by a "/5" suffix.
        net.minecraft.class_2561 label = colored(net.minecraft.class_2561.method_43470(String.valueOf(count)),
                best ? WHITE : count > 0 ? LIGHT_GREEN : GRAY)
                .method_10852(colored(net.minecraft.class_2561.method_43470("/5"),
                        best ? PALE_GOLD : GRAY));

        // Vertical centring for a label 14 units tall at scale 2: a row box 108 high puts it at
        // box y + 47, and a 28-high box at box y + 7.
        int textY = box[1] + (box[3] - 14) / 2;
        if (!BingoGrid.isDiagonal(line)) {
            centered(context, label, box[0] + box[2] / 2, textY, 2.0F, WHITE);
            return;
        }

        // Diagonal boxes are only 60 units wide, so the icon, a 2-unit gap and the label are
        // centred together as one block.
        net.minecraft.class_2960 icon = line == 10 ? (best ? DIAGONAL_DOWN_BEST : DIAGONAL_DOWN)
                : (best ? DIAGONAL_UP_BEST : DIAGONAL_UP);
        int iconSize = 12;
        int labelWidth = width(label, 2.0F);
        int start = box[0] + (box[2] - (iconSize + 2 + labelWidth)) / 2;
        draw(context, icon, start, box[1] + 8, iconSize, iconSize);
        text(context, label, start + iconSize + 2, textY, 2.0F, WHITE);
    }

    private void renderRanking(net.minecraft.class_332 context, View view) {
        text(context, net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.ranking_title"),
                ROW_X, ROW_Y - 24, 2.0F, TITLE);

        // Shows how many podium places are filled out of podiumSize, counting the entries the
        // server sent.
        net.minecraft.class_2561 podium = colored(net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.podium"), GRAY)
                .method_10852(colored(net.minecraft.class_2561.method_43470(" " + view.state.podium().size()), GOLD))
                .method_10852(colored(net.minecraft.class_2561.method_43470(" / " + view.state.podiumSize()), WHITE));
        centered(context, podium, 1315, ROW_Y - 25, 2.0F, WHITE);

        // The local player's id, or null when there is no player; equals(null) is then false and
        // no row is marked.
        java.util.UUID me = net.minecraft.class_310.method_1551().field_1724 == null
                ? null : net.minecraft.class_310.method_1551().field_1724.method_5667();

        // At most five rows are shown even if podiumSize is larger, since the rewards block starts
        // just below the fifth row.
        for (int rank = 1; rank <= view.state.podiumSize() && rank <= 5; rank++) {
            // Entries are matched by their rank field rather than their list position, so a
            // missing rank leaves a gap that renderEmptyRank fills.
            BingoStatePayload.PodiumEntry entry = view.podiumEntry(rank);
            int x = ROW_X;
            int y = ROW_Y + ROW_STEP * (rank - 1);

            if (entry == null) {
                renderEmptyRank(context, rank);
            } else {
                draw(context, rank <= 3 ? RANK_PODIUM[rank - 1] : RANK_PLAYER, x, y, 500, 68);
                draw(context, RANK_NUMBER, x + 14, y + 16, 36, 36);
                centered(context, net.minecraft.class_2561.method_43470(String.valueOf(rank)), x + 32, y + 27, 2.0F, WHITE);
                draw(context, RANK_HEAD, x + 64, y + 14, 40, 40);
                drawHead(context, entry.playerId(), entry.name(), x + 68, y + 18, 32);

                net.minecraft.class_2561 name = net.minecraft.class_2561.method_43470(entry.name());
                text(context, name, x + 118, y + 16, 2.0F, WHITE);
                if (rank == 1) {
                    // The crown follows the name, placed 8 units after its scaled width.
                    draw(context, CROWN, x + 118 + width(name, 2.0F) + 8, y + 17, 14, 11);
                }

                // The second line of a filled row names the line that finished the entry and its
                // time as HH:MM:SS from formatClock.
                net.minecraft.class_2561 details = colored(lineName(entry.line()), rank == 1 ? PALE_GOLD : SOFT_WHITE)
                        .method_10852(colored(net.minecraft.class_2561.method_43470(" | "), GRAY))
                        .method_10852(colored(net.minecraft.class_2561.method_43470(formatClock(entry.timeMillis())), WHITE));
                text(context, details, x + 118, y + 38, 2.0F, WHITE);
            }

            // Les lots s'affichent aussi sur un rang libre, assombris par un voile.
            List<net.minecraft.class_1799> rewards = view.podiumRewards(rank);
            for (int i = 0; i < rewards.size(); i++) {
                int slot = rewardSlotX(x, rewards.size(), i);
                draw(context, REWARD_SLOT, slot, y + 12, 44, 44);
                item(context, rewards.get(i), slot + 6, y + 18, 2.0F);
                if (entry == null) {
                    context.method_51448().method_22903();
                    // The dimming rectangle is lifted to depth 250 so it covers the item just
                    // drawn into the slot.
                    context.method_51448().method_46416(0.0F, 0.0F, 250.0F);
                    context.method_25294(slot, y + 12, slot + 44, y + 56, 0x8C262626);
                    context.method_51448().method_22909();
                }
            }

            if (entry != null && entry.playerId().equals(me)) {
                // Drawn last and 4 units larger than the row, so the outline sits over everything
                // else in it.
                draw(context, RANK_ME, x - 4, y - 4, 508, 76);
            }
        }
    }

    /**
     * Used for the unfilled ranks of an active bingo and for all five rows of an inactive one; it
     * computes the row position from the rank, the same way renderRanking does.
     */
    private static void renderEmptyRank(net.minecraft.class_332 context, int rank) {
        int x = ROW_X;
        int y = ROW_Y + ROW_STEP * (rank - 1);
        draw(context, RANK_EMPTY, x, y, 500, 68);
        draw(context, RANK_NUMBER_EMPTY, x + 14, y + 16, 36, 36);
        centered(context, net.minecraft.class_2561.method_43470(String.valueOf(rank)), x + 32, y + 27, 2.0F, GRAY);
        draw(context, RANK_HEAD_EMPTY, x + 64, y + 14, 40, 40);
        text(context, net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.free_slot"), x + 118, y + 16, 2.0F, GRAY);
        text(context, net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.waiting"), x + 118, y + 38, 2.0F, DARK_GRAY);
    }

    private void renderRewards(net.minecraft.class_332 context, View view) {
        int participationX = 884;
        int lineX = 1138;
        int top = 580;
        text(context, net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.participation.title"),
                participationX, top, 2.0F, TITLE);
        text(context, net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.lines.title"),
                lineX, top, 2.0F, TITLE);

        // Clamped to at least 1 so the bar division cannot divide by zero, and count is capped so
        // the bar and counter never pass full. With 10 required and 4 completed, the fill is
        // round(124 * 4 / 10) = 50 units.
        int required = Math.max(1, view.state.participationRequired());
        int count = Math.min(required, view.completedCount);
        text(context, net.minecraft.class_2561.method_43469(
                "screen.ralrovio.bingo.participation.requirement", required), participationX + 16, top + 40,
                2.0F, WHITE);

        int barWidth = 124;
        int barHeight = 12;
        int barLeft = participationX + 20;
        int barTop = top + 70;
        int fill = Math.round(barWidth * (float) count / required);
        if (fill > 0) {
            // The source region has the same width as the drawn one, so the fill texture is
            // cropped to the progress rather than squeezed.
            context.method_25293(PARTICIPATION_FILL, barLeft, barTop, fill, barHeight,
                    0, 0, fill, barHeight, barWidth, barHeight);
        }

        net.minecraft.class_2561 counter = colored(net.minecraft.class_2561.method_43470(twoDigits(count)), LIME)
                .method_10852(colored(net.minecraft.class_2561.method_43470(" / " + twoDigits(required)), WHITE));
        // Right-aligned to end 24 units before the lines column, whatever the number of digits.
        right(context, counter, lineX - 24, top + 69, 2.0F, WHITE);

        // The unlocked label is shifted right by 31 units to leave room for the check mark.
        if (count >= required) {
            draw(context, CHECK, participationX + 16, top + 94, 25, 24);
            text(context, net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.participation.unlocked"),
                    participationX + 47, top + 99, 2.0F, GREEN);
        } else {
            text(context, net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.participation.locked"),
                    participationX + 16, top + 99, 2.0F, GRAY);
        }

        renderLargeRewards(context, view.state.participationRewards(), participationX + 16);

        text(context, net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.lines.description_1"),
                lineX + 16, top + 40, 2.0F, WHITE);
        text(context, net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.lines.description_2"),
                lineX + 16, top + 66, 2.0F, WHITE);
        // completedLines counts lines with five completed cells, out of the 12 the grid has.
        net.minecraft.class_2561 obtained = colored(net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.lines.obtained"), GRAY)
                .method_10852(colored(net.minecraft.class_2561.method_43470(" " + view.completedLines),
                        view.completedLines > 0 ? LIGHT_GREEN : GRAY))
                .method_10852(colored(net.minecraft.class_2561.method_43470(" / 12"), WHITE));
        text(context, obtained, lineX + 16, top + 99, 2.0F, WHITE);
        renderLargeRewards(context, view.state.lineRewards(), lineX + 16);
    }

    /** Affiche au plus 3 lots, alignés à partir de {@code startX}. */
    private void renderLargeRewards(net.minecraft.class_332 context, List<net.minecraft.class_1799> rewards, int startX) {
        // Only the first three rewards fit; extra ones are not drawn here, and largeRewardTooltip
        // does not reach them either, since it applies the same limit and the same 64-unit step at
        // y 720.
        int shown = Math.min(3, rewards.size());
        for (int i = 0; i < shown; i++) {
            int x = startX + 64 * i;
            draw(context, REWARD_SLOT_LARGE, x, 720, 56, 56);
            item(context, rewards.get(i), x + 4, 724, 3.0F);
            // The count is anchored on the slot's bottom-right corner, at x + 56 and 720 + 56.
            itemCount(context, rewards.get(i), x + 56, 776);
        }
    }

    private void renderTooltips(net.minecraft.class_332 context, View view, int mx, int my) {
        // Survol du titre de la grille : règles du bingo.
        if (inside(mx, my, GRID_X - 4, GRID_Y - 32, 172, 28)) {
            renderRulesTooltip(context, view);
            return;
        }
        // Uses the same cell rectangles as renderGrid without the hover enlargement, so the 4-unit
        // halo of a hovered sprite opens no tooltip.
        for (int cell = 0; cell < 25; cell++) {
            if (inside(mx, my, cellX(cell), cellY(cell), CELL_SIZE, CELL_SIZE)) {
                renderQuestTooltip(context, view, cell);
                return;
            }
        }
    }

    private void renderQuestTooltip(net.minecraft.class_332 context, View view, int cell) {
        BingoStatePayload.Cell data = view.state.cells().get(cell);
        // A blank description adds no lines; otherwise it is wrapped at 196 local units, which is
        // 392 design units at scale 2.
        List<net.minecraft.class_5481> description = data.description().getString().isBlank()
                ? List.of()
                : textRenderer().method_1728(colored(data.description().method_27661(), TOOLTIP_BODY), 196);
        net.minecraft.class_2561 progress = colored(net.minecraft.class_2561.method_43471(
                "screen.ralrovio.bingo.tooltip.progress"), TOOLTIP_BODY)
                .method_10852(colored(net.minecraft.class_2561.method_43470(" " + twoDigits(data.progress())), LIGHT_GREEN))
                .method_10852(colored(net.minecraft.class_2561.method_43470(" / " + twoDigits(data.required())), WHITE));
        net.minecraft.class_2561 info = questInfo(view, cell);

        // The width is the widest of the title, the progress line, every description line and the
        // info line with its 24-unit icon, plus 40 units of padding, and never less than the
        // 432-unit texture width.
        int width = Math.max(width(data.title(), 2.0F), width(progress, 2.0F));
        for (net.minecraft.class_5481 line : description) {
            width = Math.max(width, Math.round(textRenderer().method_30880(line) * 2.0F));
        }
        width = Math.max(width, 24 + width(info, 2.0F));
        width = Math.max(432, width + 40);
        // 122 units hold the title, progress and info rows, and each description line adds 24.
        int height = 122 + description.size() * 24;

        int x = cellX(cell) + CELL_SIZE + 4;
        int y = cellY(cell) + 20;
        // If the tooltip would pass x 1480, it flips to the left side of the cell, 4 units away
        // from it.
        if (x + width > 1480) {
            x = cellX(cell) - 4 - width;
        }
        // Pulled up so the bottom stays at or above 872: cell 20 gives y 676, and with four
        // description lines the height is 218, so y becomes 872 - 218 = 654.
        y = Math.min(y, 872 - height);

        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 400.0F);
        // Depth 400 puts the tooltip above the grid items and above the ranking dimming at 250;
        // the 432-by-146 texture is stretched by nineSlice with 8-unit corners.
        nineSlice(context, TOOLTIP_QUEST, x, y, width, height, 432, 146, 8);

        int cursor = y + 20;
        text(context, data.title(), x + 20, cursor, 2.0F, WHITE);
        cursor += 34;
        for (net.minecraft.class_5481 line : description) {
            orderedText(context, line, x + 20, cursor);
            cursor += 24;
        }
        text(context, progress, x + 20, cursor, 2.0F, WHITE);
        cursor += 34;
        draw(context, TOOLTIP_INFO, x + 20, cursor - 1, 16, 16);
        text(context, info, x + 44, cursor, 2.0F, INFO);
        context.method_51448().method_22909();
    }

    private void renderRulesTooltip(net.minecraft.class_332 context, View view) {
        // Chaque règle à mot-clé : le libellé dans sa couleur, suivi du texte de la règle.
        java.util.ArrayList<net.minecraft.class_2561> lines = new java.util.ArrayList<>();
        // Two plain goal lines come first, then three keyword lines, then the duration, which must
        // fit the fixed 228-unit panel height used below.
        lines.add(net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.rules.goal_1"));
        lines.add(net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.rules.goal_2"));

        // podiumSize and participationRequired are passed as translation arguments, so the rule
        // texts match the current event.
        List<net.minecraft.class_2561> keywords = List.of(
                colored(net.minecraft.class_2561.method_43469("screen.ralrovio.bingo.rules.top_label",
                        view.state.podiumSize()), PALE_GOLD)
                        .method_10852(colored(net.minecraft.class_2561.method_43469("screen.ralrovio.bingo.rules.top",
                                view.state.podiumSize()), TOOLTIP_BODY)),
                colored(net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.rules.bonus_label"), LIGHT_GREEN)
                        .method_10852(colored(net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.rules.bonus"),
                                TOOLTIP_BODY)),
                colored(net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.rules.participation_label"), LIME)
                        .method_10852(colored(net.minecraft.class_2561.method_43469(
                                "screen.ralrovio.bingo.rules.participation", view.state.participationRequired()),
                                TOOLTIP_BODY)));

        net.minecraft.class_2561 duration = net.minecraft.class_2561.method_43469(
                "screen.ralrovio.bingo.rules.duration", durationText(view.state.durationMillis()));

        // Same width rule as the quest tooltip, with a 620-unit minimum matching the rules
        // texture; the height stays 228 whatever the text.
        int width = width(view.state.title(), 2.0F);
        for (net.minecraft.class_2561 line : lines) {
            width = Math.max(width, width(line, 2.0F));
        }
        for (net.minecraft.class_2561 line : keywords) {
            width = Math.max(width, width(line, 2.0F));
        }
        width = Math.max(width, 24 + width(duration, 2.0F));
        width = Math.max(620, width + 40);

        int x = 362;
        int y = 182;
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 400.0F);
        nineSlice(context, TOOLTIP_RULES, x, y, width, 228, 620, 228, 8);

        text(context, view.state.title(), x + 20, y + 20, 2.0F, WHITE);
        int cursor = y + 54;
        for (net.minecraft.class_2561 line : lines) {
            text(context, line, x + 20, cursor, 2.0F, TOOLTIP_BODY);
            cursor += 24;
        }
        cursor += 10;
        for (net.minecraft.class_2561 line : keywords) {
            text(context, line, x + 20, cursor, 2.0F, WHITE);
            cursor += 24;
        }
        cursor += 10;
        draw(context, TOOLTIP_INFO, x + 20, cursor - 1, 16, 16);
        text(context, duration, x + 44, cursor, 2.0F, INFO);
        context.method_51448().method_22909();
    }

    private void renderInactive(net.minecraft.class_332 context, int mx, int my) {
        // The header repeats the active layout with zero values, so the page keeps its shape
        // behind the veil.
        centeredFit(context, colored(net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.header.event"), GRAY)
                .method_10852(colored(net.minecraft.class_2561.method_43470(" ")
                        .method_10852(net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.tab")), WHITE)), 326, 112, 280, WHITE);
        centeredFit(context, colored(net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.header.quests"), GRAY)
                .method_10852(colored(net.minecraft.class_2561.method_43470(" 00 / 25"), WHITE)), 649, 112, 310, WHITE);
        centeredFit(context, colored(net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.header.line"), GRAY)
                .method_10852(colored(net.minecraft.class_2561.method_43470(" 0 / 5"), WHITE)), 972, 112, 280, WHITE);
        renderTimer(context, colored(net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.header.inactive"), GRAY));

        text(context, net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.grid_title"),
                GRID_X, GRID_Y - 24, 2.0F, TITLE);
        // Empty slots and zero line counters with no highlight, drawn exactly where an active grid
        // would be.
        for (int cell = 0; cell < 25; cell++) {
            draw(context, SLOT, cellX(cell), cellY(cell), CELL_SIZE, CELL_SIZE);
        }
        for (int line = 0; line < 12; line++) {
            renderLineCounter(context, line, 0, false);
        }

        text(context, net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.ranking_title"),
                ROW_X, ROW_Y - 24, 2.0F, TITLE);
        for (int rank = 1; rank <= 5; rank++) {
            renderEmptyRank(context, rank);
        }

        int participationX = 884;
        int lineX = 1138;
        int top = 580;
        text(context, net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.participation.title"),
                participationX, top, 2.0F, TITLE);
        text(context, net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.lines.title"),
                lineX, top, 2.0F, TITLE);
        for (int i = 0; i < 3; i++) {
            draw(context, REWARD_SLOT_LARGE, participationX + 16 + 64 * i, 720, 56, 56);
            draw(context, REWARD_SLOT_LARGE, lineX + 16 + 64 * i, 720, 56, 56);
        }

        // The veil comes after the whole placeholder layout and is lifted to VEIL_Z over the
        // content area, so it covers all of it; method_51452 is called just before.
        context.method_51452();
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, VEIL_Z);
        context.method_25294(CONTENT_X, CONTENT_Y, CONTENT_X + CONTENT_WIDTH, CONTENT_Y + CONTENT_HEIGHT, VEIL);
        context.method_51448().method_22909();

        // Panneau central, au-dessus du voile.
        Notice notice = notice();
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 400.0F);
        nineSlice(context, TOOLTIP_RULES, NOTICE_CENTER_X - NOTICE_WIDTH / 2, notice.y(),
                NOTICE_WIDTH, notice.height(), 620, 228, 8);
        centered(context, net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.none"),
                NOTICE_CENTER_X, notice.y() + 28, 2.0F, GOLD);
        int lineY = notice.y() + 68;
        for (net.minecraft.class_5481 line : notice.description()) {
            // Each wrapped line is centred on NOTICE_CENTER_X using its width doubled for the
            // scale-2 drawing.
            orderedText(context, line, NOTICE_CENTER_X - Math.round(textRenderer().method_30880(line) * 2.0F) / 2, lineY);
            lineY += 24;
        }
        // Hover is tested in design coordinates, before the transform below changes the drawing
        // scale.
        boolean hovered = inside(mx, my, notice.buttonX(), notice.buttonY(),
                PLANNING_BUTTON_WIDTH, PLANNING_BUTTON_HEIGHT);
        // Le bouton se dessine à l'échelle 1 : coordonnées et taille divisées par deux.
        context.method_51448().method_22903();
        // Scaling by 2 inside the page's 0.5 scale gives scale 1, so the button's position and
        // size are halved: a 320-by-64 button at (630, 502) is drawn at (315, 251) with size 160
        // by 32.
        context.method_51448().method_22905(2.0F, 2.0F, 1.0F);
        TrainerMenuButtonRenderer.draw(context, hovered ? PLANNING_BUTTON_HOVER : PLANNING_BUTTON,
                notice.buttonX() / 2, notice.buttonY() / 2,
                PLANNING_BUTTON_WIDTH / 2, PLANNING_BUTTON_HEIGHT / 2, 604, 101, 20, 12);
        context.method_51448().method_22909();
        // The label is drawn back in the half-scale space, centred 25 units below the button top.
        centered(context, net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.inactive.planning"),
                NOTICE_CENTER_X, notice.buttonY() + 25, 2.0F, WHITE);
        // Pops the depth-400 transform pushed for the panel.
        context.method_51448().method_22909();
    }

    /** Géométrie de la notice, partagée entre l'affichage et le clic. */
    private static Notice notice() {
        // Wraps at half of NOTICE_TEXT_WIDTH because the lines are drawn at scale 2. Two lines
        // give a height of 180 + 48 = 228, a top of 480 - 114 = 366 and a button at (630, 366 + 88
        // + 48 = 502).
        List<net.minecraft.class_5481> description = textRenderer().method_1728(
                colored(net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.inactive.description"),
                        TOOLTIP_BODY), NOTICE_TEXT_WIDTH / 2);
        int height = 180 + description.size() * 24;
        int y = NOTICE_CENTER_Y - height / 2;
        int buttonX = NOTICE_CENTER_X - PLANNING_BUTTON_WIDTH / 2;
        return new Notice(description, y, height, buttonX, y + 88 + description.size() * 24);
    }

    /**
     * One computed notice layout; renderInactive and click each rebuild it from the same text, so
     * it is never kept between frames.
     */
    private record Notice(List<net.minecraft.class_5481> description, int y, int height, int buttonX, int buttonY) {
    }

    // ---- Interactions --------------------------------------------------------------------------------------

    public boolean click(int mouseX, int mouseY) {
        // Converted exactly as in render, so hits match the drawing.
        int mx = designX(mouseX);
        int my = designY(mouseY);

        // The planning button reacts only on an inactive bingo; a click on it plays the side
        // navigation sound and runs the callback given to the constructor.
        if (isInactive(received)) {
            Notice notice = notice();
            if (inside(mx, my, notice.buttonX(), notice.buttonY(),
                    PLANNING_BUTTON_WIDTH, PLANNING_BUTTON_HEIGHT)) {
                TrainerGuiSounds.play("navigation.side");
                openPlanning.run();
                return true;
            }
        }
        // Any other click inside the content rectangle returns true once a payload exists, even
        // when it hits nothing; outside it, or with no payload, false is returned.
        return received != null
                && inside(mx, my, CONTENT_X, CONTENT_Y, CONTENT_WIDTH, CONTENT_HEIGHT);
    }

    public List<net.minecraft.class_2561> tooltip(int mouseX, int mouseY) {
        // Returns nothing while there is no payload or while it is marked unavailable.
        BingoStatePayload state = received;
        if (state == null || !state.available()) {
            return List.of();
        }
        int mx = designX(mouseX);
        int my = designY(mouseY);

        // Mirrors renderRanking's row loop and reward positions, with slots starting 12 units into
        // each row, so the first slot under the mouse wins.
        for (int rank = 1; rank <= state.podiumSize() && rank <= 5; rank++) {
            List<net.minecraft.class_1799> rewards = rank - 1 < state.podiumRewards().size()
                    ? state.podiumRewards().get(rank - 1) : List.of();
            int y = ROW_Y + ROW_STEP * (rank - 1) + 12;
            for (int i = 0; i < rewards.size(); i++) {
                if (inside(mx, my, rewardSlotX(ROW_X, rewards.size(), i), y, 44, 44)) {
                    return rewardTooltip(rewards.get(i));
                }
            }
        }
        // Lots de participation, puis lots de lignes.
        List<net.minecraft.class_2561> tooltip = largeRewardTooltip(state.participationRewards(), 884 + 16, mx, my);
        return tooltip.isEmpty() ? largeRewardTooltip(state.lineRewards(), 1138 + 16, mx, my) : tooltip;
    }

    private static List<net.minecraft.class_2561> largeRewardTooltip(List<net.minecraft.class_1799> rewards, int startX, int mx, int my) {
        // Same three-slot limit and 64-unit step as renderLargeRewards, at y 720 with 56-unit
        // squares.
        for (int i = 0; i < Math.min(3, rewards.size()); i++) {
            if (inside(mx, my, startX + 64 * i, 720, 56, 56)) {
                return rewardTooltip(rewards.get(i));
            }
        }
        return List.of();
    }

    /** Nom du lot + ses infobulles (lore). Le nom porte l'éventuelle quantité. */
    private static List<net.minecraft.class_2561> rewardTooltip(net.minecraft.class_1799 stack) {
        // An empty stack gives no tooltip, so hovering an empty reward shows nothing.
        if (stack.method_7960()) {
            return List.of();
        }
        net.minecraft.class_5250 name = stack.method_7964().method_27661();
        // The quantity is appended to the name only above 1, so a stack of 5 reads "<name> x5".
        if (stack.method_7947() > 1) {
            name.method_10852(net.minecraft.class_2561.method_43470(" x" + stack.method_7947()));
        }
        // Falls back to the empty lore constant when the stack has none, so the result is never
        // null; without lore, only the name line is returned.
        net.minecraft.class_9290 lore = stack.method_57825(net.minecraft.class_9334.field_49632,
                net.minecraft.class_9290.field_49340);
        if (lore.comp_2400().isEmpty()) {
            return List.of(name);
        }
        java.util.ArrayList<net.minecraft.class_2561> lines = new java.util.ArrayList<>(1 + lore.comp_2401().size());
        lines.add(name);
        lines.addAll(lore.comp_2401());
        return lines;
    }

    // ---- Textes --------------------------------------------------------------------------------------------

    private net.minecraft.class_2561 questInfo(View view, int cell) {
        // A completed cell just says so; otherwise the lines are scanned in index order.
        if (view.state.cells().get(cell).completed()) {
            return net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.tooltip.completed");
        }
        // Première ligne de la case à laquelle il ne manque plus que cette case.
        for (int line = 0; line < 12; line++) {
            // A line at 4 that contains this uncompleted cell is missing exactly this cell, so the
            // tooltip names the row, column or diagonal it would finish; when several lines
            // qualify, the lowest index wins.
            if (BingoGrid.contains(line, cell) && view.lineCounts[line] == 4) {
                if (BingoGrid.isRow(line)) {
                    return net.minecraft.class_2561.method_43469(
                            "screen.ralrovio.bingo.tooltip.finish_row", BingoGrid.displayNumber(line));
                }
                if (BingoGrid.isColumn(line)) {
                    return net.minecraft.class_2561.method_43469(
                            "screen.ralrovio.bingo.tooltip.finish_column", BingoGrid.displayNumber(line));
                }
                return net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.tooltip.finish_diagonal");
            }
        }
        // With no nearly finished line, the tooltip gives the cell's position, row then column,
        // counted from 1: cell 12 is row 3, column 3.
        return net.minecraft.class_2561.method_43469("screen.ralrovio.bingo.tooltip.position", cell / 5 + 1, cell % 5 + 1);
    }

    /**
     * Used for the podium details: BingoGrid.displayNumber supplies the number shown for rows and
     * columns, and any other line is named as a diagonal with no number.
     */
    private static net.minecraft.class_5250 lineName(int line) {
        if (BingoGrid.isRow(line)) {
            return net.minecraft.class_2561.method_43469("screen.ralrovio.bingo.line.row", BingoGrid.displayNumber(line));
        }
        if (BingoGrid.isColumn(line)) {
            return net.minecraft.class_2561.method_43469("screen.ralrovio.bingo.line.column", BingoGrid.displayNumber(line));
        }
        return net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.line.diagonal");
    }

    private static net.minecraft.class_5250 placeText(int rank) {
        // Places 1 to 3 have their own keys; from 4 on, a generic key takes the number as its
        // argument.
        return rank <= 3 ? net.minecraft.class_2561.method_43471("screen.ralrovio.bingo.place." + rank)
                : net.minecraft.class_2561.method_43469("screen.ralrovio.bingo.place.n", rank);
    }

    private static net.minecraft.class_2561 durationText(long millis) {
        // Rounded to the nearest minute with a floor of one, so 30,000 ms rounds to 1 minute and 0
        // also shows 1.
        long totalMinutes = Math.max(1L, Math.round(millis / 60_000.0));
        long hours = totalMinutes / 60L;
        long minutes = totalMinutes % 60L;
        // 45 minutes uses the minutes key; 60 uses the singular hour key, 120 the plural key with
        // 2, and 90 the mixed key with 1 and "30". Minutes are zero-padded only in the mixed form.
        if (hours == 0L) {
            return net.minecraft.class_2561.method_43469("screen.ralrovio.bingo.duration.minutes", minutes);
        }
        if (minutes == 0L) {
            return net.minecraft.class_2561.method_43469(hours == 1L
                    ? "screen.ralrovio.bingo.duration.hour" : "screen.ralrovio.bingo.duration.hours", hours);
        }
        return net.minecraft.class_2561.method_43469("screen.ralrovio.bingo.duration.mixed", hours, String.format("%02d", minutes));
    }

    private static long remainingMillis(BingoStatePayload state) {
        if (!state.active()) {
            return 0L;
        }
        // Clamped at zero: 10,000 ms remaining at receipt and read 3,000 ms later shows 7,000;
        // read 12,000 ms later, it shows 0.
        return Math.max(0L, state.remainingMillis() - (class_156.method_658() - receivedAt));
    }

    private static String formatTimer(long millis) {
        // Seconds are rounded up, so 1,001 ms shows 00:02 and the display reaches 00:00 only at
        // zero; minutes are not folded into hours, so one hour shows 60:00.
        long totalSeconds = (millis + 999L) / 1000L;
        return String.format("%02d:%02d", totalSeconds / 60L, totalSeconds % 60L);
    }

    private static String formatClock(long millis) {
        // Negative times count as zero and seconds are truncated: 3,725,000 ms gives 3,725 s,
        // shown as 01:02:05.
        long totalSeconds = Math.max(0L, millis) / 1000L;
        return String.format("%02d:%02d:%02d", totalSeconds / 3600L, totalSeconds / 60L % 60L, totalSeconds % 60L);
    }

    private static String twoDigits(int value) {
        // Pads single digits, so 7 becomes "07" and 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    // ---- Géométrie -----------------------------------------------------------------------------------------

    private static int cellX(int cell) {
        // Cells are numbered row by row, five per row: cell 13 is in column 13 % 5 = 3 of row 13 /
        // 5 = 2.
        return GRID_X + CELL_STEP * (cell % 5);
    }

    private static int cellY(int cell) {
        return GRID_Y + CELL_STEP * (cell / 5);
    }

    /** {@code x, y, width, height} d'un compteur de ligne. */
    private static int[] lineBox(int line) {
        if (BingoGrid.isRow(line)) {
            return new int[] {884 - 108, GRID_Y + 116 * line, 60, 108};
        }
        if (BingoGrid.isColumn(line)) {
            return new int[] {GRID_X + 116 * (line - 5), 784 - 12, 108, 28};
        }
        return line == 10 ? new int[] {884 - 108, 784 - 12, 60, 28} : new int[] {884 - 108, 192 - 36, 60, 28};
    }

    /** Le groupe de récompenses mesure {@code count * 44 + (count - 1) * 6} : il s'ancre à droite. */
    private static int rewardSlotX(int rowX, int count, int index) {
        // For ROW_X the group ends at 1370: three slots take 3 * 44 + 2 * 6 = 144 units and start
        // at 1226, 1276 and 1326, while a single slot starts at 1326.
        int rowWidth = rowX + 40 + 410 + 36;
        return rowWidth - (count * 44 + (count - 1) * 6) + 50 * index;
    }

    // ---- Utilitaires ---------------------------------------------------------------------------------------

    /** Position locale vers coordonnées de maquette (échelle 0,5) ; {@code Integer.MIN_VALUE} place la souris hors de tout. */
    private static int designX(int localX) {
        // The page is drawn at half scale, so design coordinates are twice the local ones;
        // Integer.MIN_VALUE maps to -100000 so that no hit test can match.
        return localX == Integer.MIN_VALUE ? -100_000 : localX * 2;
    }

    private static int designY(int localY) {
        // FRAME_Y is removed before doubling because render shifts by it before scaling: local y
        // 54 becomes (54 - 4) * 2 = 100.
        return localY == Integer.MIN_VALUE ? -100_000 : (localY - FRAME_Y) * 2;
    }

    private static boolean inside(int mx, int my, int x, int y, int width, int height) {
        // The right and bottom edges are exclusive, so a 108-wide cell at x 196 covers 196 to 303.
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    private static net.minecraft.class_327 textRenderer() {
        return net.minecraft.class_310.method_1551().field_1772;
    }

    private static net.minecraft.class_5250 colored(net.minecraft.class_5250 text, int color) {
        // The alpha byte is masked off, so only the RGB part reaches the style.
        return text.method_54663(color & 0xFFFFFF);
    }

    /** Réduit l'échelle en deçà de 2 si le texte dépasserait la colonne qui lui est réservée. */
    private static void centeredFit(net.minecraft.class_332 context, net.minecraft.class_2561 text, int centerX, int y,
                                     int maxWidth, int color) {
        // Shrinks below scale 2 to fit maxWidth and moves the text down by 3.5 units per unit of
        // scale lost, so it stays near the same middle. A raw width of 175 in 280 units gives
        // scale 1.6 and a shift of round(1.4) = 1.
        float scale = Math.min(2.0F, (float) maxWidth / Math.max(1, textRenderer().method_27525(text)));
        centered(context, text, centerX, y + Math.round((2.0F - scale) * 3.5F), scale, color);
    }

    private static void draw(net.minecraft.class_332 context, net.minecraft.class_2960 texture,
                             int x, int y, int width, int height) {
        // Passes the drawn size as the sheet size too, so the whole texture is mapped onto the
        // rectangle.
        context.method_25290(texture, x, y, 0.0F, 0.0F, width, height, width, height);
    }

    /**
     * Dessine une texture 9-slice : les coins gardent leur taille native, les bords s'étirent et le
     * milieu couvre la différence — au lieu d'écraser les angles comme le dessin simple.
     */
    private static void nineSlice(net.minecraft.class_332 context, net.minecraft.class_2960 texture,
                                  int x, int y, int width, int height, int textureWidth, int textureHeight, int n) {
        // The middle spans are what remains after two corners: the 700-wide notice on the 620-wide
        // rules texture with n = 8 gives a midW of 684, drawn from a 604-wide texture strip.
        int midW = width - 2 * n;
        int midH = height - 2 * n;
        int midTexW = textureWidth - 2 * n;
        int midTexH = textureHeight - 2 * n;
        int right = textureWidth - n;
        int bottom = textureHeight - n;
        // Texture, Pos, Taille de la ZONE A DESSINER, UVs, Taille de la feuille PNG
        // 1. LIGNE DU HAUT
        context.method_25293(texture, x,           y,            n,      n,      0,     0,      n,      n,      textureWidth, textureHeight); // Haut Gauche
        context.method_25293(texture, x + n,       y,            midW,   n,      n,     0,      midTexW, n,      textureWidth, textureHeight); // Haut Milieu
        context.method_25293(texture, x + width - n, y,            n,      n,      right, 0,      n,      n,      textureWidth, textureHeight); // Haut Droit

        // 2. COLONNE DU MILIEU (gauche -> centre -> droite)
        context.method_25293(texture, x,           y + n,        n,      midH,   0,     n,      n,      midTexH, textureWidth, textureHeight); // Mur Gauche
        context.method_25293(texture, x + n,       y + n,        midW,   midH,   n,     n,      midTexW, midTexH, textureWidth, textureHeight); // Fond (Milieu)
        context.method_25293(texture, x + width - n, y + n,        n,      midH,   right, n,      n,      midTexH, textureWidth, textureHeight); // Mur Droit

        // 3. LIGNE DU BAS
        context.method_25293(texture, x,           y + height - n, n,      n,      0,     bottom, n,      n,      textureWidth, textureHeight); // Bas Gauche
        context.method_25293(texture, x + n,       y + height - n, midW,   n,      n,     bottom, midTexW, n,      textureWidth, textureHeight); // Bas Milieu
        context.method_25293(texture, x + width - n, y + height - n, n,      n,      right, bottom, n,      n,      textureWidth, textureHeight); // Bas Droit
    }

    private static void text(net.minecraft.class_332 context, net.minecraft.class_2561 text,
                             int x, int y, float scale, int color) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        // Draws at the origin of a transform translated to (x, y) and then scaled, so x and y stay
        // in the caller's design units while only the glyphs are scaled; the false argument turns
        // off the shadow.
        context.method_51439(textRenderer(), text, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    private static void orderedText(net.minecraft.class_332 context, net.minecraft.class_5481 text, int x, int y) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(2.0F, 2.0F, 1.0F);
        // Wrapped lines are always drawn at scale 2 in the tooltip body colour.
        context.method_51430(textRenderer(), text, 0, 0, TOOLTIP_BODY, false);
        context.method_51448().method_22909();
    }

    private static void centered(net.minecraft.class_332 context, net.minecraft.class_2561 text,
                                 int centerX, int y, float scale, int color) {
        // Centring uses the already scaled width, so centerX is in design units.
        text(context, text, centerX - width(text, scale) / 2, y, scale, color);
    }

    private static void right(net.minecraft.class_332 context, net.minecraft.class_2561 text,
                              int rightX, int y, float scale, int color) {
        text(context, text, rightX - width(text, scale), y, scale, color);
    }

    private static int width(net.minecraft.class_2561 text, float scale) {
        // Rounds the raw width times the scale, so a 61-unit text at scale 2 measures 122.
        return Math.round(textRenderer().method_27525(text) * scale);
    }

    private static void item(net.minecraft.class_332 context, net.minecraft.class_1799 stack,
                             int x, int y, float scale) {
        // Null or empty stacks draw nothing, which lets callers pass a cell icon or a reward
        // without checking it first.
        if (stack == null || stack.method_7960()) {
            return;
        }
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        // The item is drawn at its normal 16-unit size inside the scaled transform, so scale 3
        // fills 48 units.
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
    }

    /**
     * Quantité d'un lot, dans son angle bas-droit. Seulement au-dessus de 1 : une quantité s'annonce, « 1 »
     * n'apporte rien.
     */
    private static void itemCount(net.minecraft.class_332 context, net.minecraft.class_1799 stack,
                                  int slotRight, int slotBottom) {
        // A null stack, or a count of one or less, shows nothing.
        if (stack == null || stack.method_7947() <= 1) {
            return;
        }
        net.minecraft.class_2561 count = net.minecraft.class_2561.method_43470(String.valueOf(stack.method_7947()));
        float scale = 2.0F;
        context.method_51448().method_22903();
        // Lifted to depth 260 so the number sits over the item; the text ends 4 units inside the
        // slot's right edge and starts 20 units above its bottom.
        context.method_51448().method_46416(slotRight - 4 - width(count, scale), slotBottom - 4 - 16, 260.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51439(textRenderer(), count, 0, 0, WHITE, true);
        context.method_51448().method_22909();
    }

    private void drawHead(net.minecraft.class_332 context, java.util.UUID playerId, String playerName, int x, int y, int size) {
        // When no texture is known yet, the default skin for this id is drawn instead, so a head
        // always appears.
        class_8685 skinTextures = skinTexturesFor(playerId, playerName);

        if (skinTextures != null) {
            class_7532.method_52722(context, skinTextures, x, y, size);
        } else {
            class_7532.method_44443(context, net.minecraft.class_1068.method_4648(playerId).comp_1626(), x, y, size);
        }
    }

    private class_8685 skinTexturesFor(java.util.UUID playerId, String playerName) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        // The tab list is tried by id first, then by name when a non-blank name exists; a hit
        // there is returned directly and bypasses the cache.
        if (client.method_1562() != null) {
            net.minecraft.class_640 entry = client.method_1562().method_2871(playerId);
            if (entry == null && playerName != null && !playerName.isBlank()) {
                entry = client.method_1562().method_2874(playerName);
            }
            if (entry != null) {
                return entry.method_52810();
            }
        }

        class_8685 resolved = resolvedSkins.get(playerId);
        // A cached head is returned at once; without one, a player still waiting out a failed
        // lookup gets null until the time in skinRetryAt passes.
        if (resolved != null || skinRetryAt.getOrDefault(playerId, 0L) > System.currentTimeMillis()) {
            return resolved;
        }

        // Only one lookup per player runs at a time. The profile is fetched on the executor from
        // class_156.method_18349, its textures are then loaded, and the result is handled through
        // client.execute, so the maps are only changed on the client thread.
        if (pendingSkins.add(playerId)) {
            java.util.concurrent.CompletableFuture
                    .supplyAsync(() -> client.method_1495().fetchProfile(playerId, true), class_156.method_18349())
                    .thenCompose(result -> result != null && result.profile() != null
                            ? client.method_1582().method_52863(result.profile())
                            : java.util.concurrent.CompletableFuture.completedFuture(null))
                    .whenComplete((textures, error) -> client.execute(() -> {
                        // Success caches the textures and clears any retry time; an error, or a
                        // missing profile or texture, sets a retry 60 seconds later.
                        pendingSkins.remove(playerId);
                        if (error == null && textures != null) {
                            resolvedSkins.put(playerId, textures);
                            skinRetryAt.remove(playerId);
                        } else {
                            skinRetryAt.put(playerId, System.currentTimeMillis() + SKIN_RETRY_INTERVAL_MS);
                        }
                    }));
        }
        // Null while the lookup runs, so drawHead shows the default head until a later frame finds
        // the cached result.
        return null;
    }

    private static net.minecraft.class_2960 texture(String name) {
        // Every bingo texture lives under textures/gui/trainer/bingo/ as a PNG named after the
        // argument.
        return RalrovioCommon.getIdentifier("textures/gui/trainer/bingo/" + name + ".png");
    }

    /** Comptes dérivés de l'état reçu : cases et lignes complétées, meilleure ligne. */
    private static final class View {

        /**
         * View is built once per frame by render and read by the render methods; it needs at least
         * 25 cells, which isInactive ensures before any View is made.
         */
        private final BingoStatePayload state;
        private final int[] lineCounts;
        private final boolean[] inCompletedLine = new boolean[25];
        private final int completedCount;
        private final int completedLines;
        private final int bestCount;

        private View(BingoStatePayload state) {
            this.state = state;
            boolean[] completed = new boolean[25];
            int count = 0;
            for (int cell = 0; cell < 25; cell++) {
                completed[cell] = state.cells().get(cell).completed();
                count += completed[cell] ? 1 : 0;
            }
            this.completedCount = count;
            // BingoGrid.lineCounts turns the 25 completion flags into one count per line;
            // renderGrid, questInfo and this constructor read the 12 entries.
            this.lineCounts = BingoGrid.lineCounts(completed);

            int best = 0;
            int lines = 0;
            for (int line = 0; line < 12; line++) {
                best = Math.max(best, lineCounts[line]);
                // A line counts as finished at 5, and its cells are flagged so renderGrid gives
                // them the line sprite; a cell shared by two finished lines is simply flagged
                // twice.
                if (lineCounts[line] >= 5) {
                    lines++;
                    for (int cell : BingoGrid.cells(line)) {
                        inCompletedLine[cell] = true;
                    }
                }
            }
            // bestCount is the largest line count even when no line is finished, so 3 cells in one
            // row and 2 in another give 3.
            this.bestCount = best;
            this.completedLines = lines;
        }

        private BingoStatePayload.PodiumEntry podiumEntry(int rank) {
            // Linear search on each entry's own rank field: with duplicates the first one in the
            // list wins, and null means the place is free.
            for (BingoStatePayload.PodiumEntry entry : state.podium()) {
                if (entry.rank() == rank) {
                    return entry;
                }
            }
            return null;
        }

        private List<net.minecraft.class_1799> podiumRewards(int rank) {
            // Reward lists are indexed by rank - 1, and a rank beyond the list gets an empty list,
            // so the caller draws no slots for it.
            return rank - 1 < state.podiumRewards().size() ? state.podiumRewards().get(rank - 1) : List.of();
        }
    }
}
