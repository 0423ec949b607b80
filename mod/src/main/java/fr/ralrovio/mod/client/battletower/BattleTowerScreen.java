/*
 * Client-side battle tower menu that shows the last BattleTowerStatePayload sent by the server and
 * turns clicks into BattleTowerActionPayload messages stamped with that state's token. The static
 * receive and receiveRanking entry points open, replace, update or close the screen and store
 * ranking tables. update only accepts a reply whose replyTo equals the current token, so answers
 * to older actions are dropped. Each frame redraws one of four tabs in a fixed local space that is
 * scaled and centred by guiScale, guiX and guiY, and records clickable Hit rectangles as it draws;
 * the mouse handler then tests those rectangles newest first. Client-only choices (picks, new team
 * order, swap pair, chosen supply and target) live across frames and are pruned against every
 * accepted state, while rankings, 3D model widgets and player skins are cached and fetched on
 * demand.
 */
package fr.ralrovio.mod.client.battletower;

import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.cosmetic.PlayerCosmeticPreviewRenderer;
import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.client.gui.MenuLoadingWheelRenderer;
import fr.ralrovio.mod.client.gui.TrainerActionConfirmation;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerMenuButtonRenderer;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.client.trainer.TrainerMenuPanelRenderer;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.client.BattleTowerActionPayload;
import fr.ralrovio.mod.common.packet.server.BattleTowerRankingPayload;
import fr.ralrovio.mod.common.packet.server.BattleTowerStatePayload;

import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1068;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import net.minecraft.class_7923;
import net.minecraft.class_8685;

/**
 * Ecran de la tour de combat : liste des tours et run en cours, boutique,
 * statistiques et classements. L'etat vient du serveur dans
 * {@link BattleTowerStatePayload} ; l'ecran l'affiche et n'envoie que des actions.
 */
public final class BattleTowerScreen extends class_437 {
    /**
     * Size of the local coordinate space every layout constant below is expressed in; guiScale
     * maps it to screen pixels, and only BASE_HEIGHT feeds that scale.
     */
    private static final int BASE_WIDTH = 740;
    private static final int BASE_HEIGHT = 440;
    /**
     * Main content rectangle shared by every tab: it spans x 88 to 702 and y 79 to 413 in local
     * units.
     */
    private static final int PANEL_X = 88;
    private static final int PANEL_Y = 79;
    private static final int PANEL_WIDTH = 614;
    private static final int PANEL_HEIGHT = 334;
    /**
     * Colours are ARGB ints with the alpha byte on top, so 0xFF means fully opaque; SLOT_HOVER
     * keeps a low alpha because it is laid over a slot texture.
     */
    private static final int TEXT = 0xFFFFFFFF;
    private static final int MUTED = 0xFFAAAAAA;
    private static final int SOFT = 0xFFDDDDDD;
    private static final int GOLD = 0xFFF4EC97;
    private static final int GREEN = 0xFF64DE7C;
    private static final int RED = 0xFFFF6666;
    private static final int PANEL_FILL = 0xFF676767;
    private static final int PANEL_HOVER = 0xFF717171;
    private static final int SLOT_FILL = 0xFF2B2B2B;
    private static final int SLOT_HOVER = 0x1FFFFFFF;
    private static final int DIVIDER = 0xFF4B4B4B;
    /**
     * Nine-slice texture used by slot(); the 177 by 49 size and 8 pixel borders passed there must
     * match this image.
     */
    private static final class_2960 SLOT = RalrovioCommon.getIdentifier("textures/gui/trainer/ranked/ranked_slot_infos.png");
    private static final int FRAME_LEFT = 50;
    /** Decalage horizontal des popups. */
    private static final int POPUP_OFFSET = 25;
    /**
     * Unscaled size of a Pokemon card as drawn by monCard; cardW and cardH multiply it by the
     * scale from cardScale, and CARD_GAP separates cards in both directions.
     */
    private static final int CARD_W = 92;
    private static final int CARD_H = 54;
    private static final int CARD_GAP = 8;
    /**
     * Tower detail layout: the sidebar runs from 88 to 266 and the action panel starts at 272, so
     * ACTION_X plus ACTION_W ends exactly at PANEL_X plus PANEL_WIDTH, 702.
     */
    private static final int SIDE_W = 178;
    private static final int ACTION_X = 272;
    private static final int ACTION_W = 430;
    /**
     * Offset of the bottom button row inside the action panel: 79 + 282 = 361, and a 44 high
     * button ends at 405, inside the panel bottom at 413.
     */
    private static final int ACTIONS_Y = 282;
    /**
     * Width of the right-hand button in every action row; the primary button takes w - 26 -
     * SECONDARY_W, which is 254 for the 430 wide panel, leaving a 6 unit gap between them.
     */
    private static final int SECONDARY_W = 150;
    private static final int ACCENT = 0xFFFFD74B;
    /**
     * Yaw applied when a ModelWidget is created and again every frame in model(), so cached
     * widgets keep the same facing.
     */
    private static final float POKEMON_ROTATION_Y = 325.0F;
    /**
     * Shop grid: five cards per row at a 116 unit stride, so the last card of a row starts at 98 +
     * 4 * 116 = 562 and ends at 673, left of the scrollbar at 689.
     */
    private static final int SHOP_COLUMNS = 5;
    private static final int SHOP_CARD_W = 111;
    private static final int SHOP_CARD_H = 105;
    private static final int SHOP_STRIDE_X = 116;
    private static final int SHOP_STRIDE_Y = 109;
    private static final int SHOP_TABS_X = 98;
    private static final int SHOP_TABS_Y = 87;
    private static final int SHOP_TABS_W = 588;
    private static final int SHOP_TAB_H = 26;
    private static final int SHOP_TAB_GAP = 4;
    /**
     * Clip band of the scrolling shop grid, y 117 to 410; the scroll track is inset by 4 on each
     * side, 121 to 406.
     */
    private static final int SHOP_VIEW_Y = 117;
    private static final int SHOP_VIEW_H = 293;
    private static final int SHOP_SCROLL_X = 689;
    private static final int SHOP_TRACK_Y = 121;
    private static final int SHOP_TRACK_H = 285;
    /** Colonnes des stats de classement : la case de position, la case joueur (tete), puis les scores. */
    private static final int[] RANKING_COLUMNS = {2, 52, 258, 364, 470};
    /**
     * Widths paired index by index with RANKING_COLUMNS, which are offsets from the row's x; the
     * last column ends at 470 + 100 = 570, inside the 578 wide row.
     */
    private static final int[] RANKING_WIDTHS = {44, 200, 100, 100, 100};
    /**
     * Translation key suffixes of the ranking headers, in the same column order as RANKING_COLUMNS
     * and RANKING_WIDTHS.
     */
    private static final String[] RANKING_HEADERS = {"rankings.position", "rankings.trainer", "record", "wins", "runs"};
    /**
     * Ranking periods in button order; each value is sent as the target of a "ranking" request and
     * is part of the cache key in rankings.
     */
    private static final String[] PERIODS = {"month", "all"};
    /** Cases de stats, de position et de joueur du classement (ranked_classement). */
    private static final class_2960 RANKING_CELL = RalrovioCommon.getIdentifier("textures/gui/trainer/ranked_classement/ranked_classement_background_rank_small_slot.png");
    /**
     * The wider name cell uses a 269 wide texture, while RANKING_CELL is passed as 88 wide in
     * rankingCell calls.
     */
    private static final class_2960 RANKING_NAME_CELL = RalrovioCommon.getIdentifier("textures/gui/trainer/ranked_classement/ranked_classement_background_rank_big_slot.png");
    /**
     * Colour of the viewer's own name in ranking rows, chosen when the row's player equals
     * data.self().player().
     */
    private static final int OWN_NAME = 0xFF66DDED;
    /** Le classement est une vue partagee entre tous les joueurs : rafraichie cadence, jamais a chaque paquet d'etat. */
    private static final long RANKING_REFRESH_MS = 30_000L;
    /** Intervalle de relance d'une requete qui ne revient pas. */
    private static final long RANKING_RETRY_MS = 2_000L;
    /** Delai avant de retenter un skin qui n'a pas pu etre resolu. */
    private static final long SKIN_RETRY_MS = 60_000L;
    /** Anti double-clic : passe tout seul si le serveur ne repond pas. */
    private static final long PENDING_TIMEOUT_MS = 2_000L;
    /**
     * Supply cards are at most 128 wide; renderConsumables narrows them when four cards with their
     * 9 unit gaps would not fit the panel.
     */
    private static final int SUPPLY_CARD_W = 128;
    private static final int SUPPLY_CARD_H = 132;
    private static final int SUPPLY_CARD_GAP = 9;
    private static final int SUPPLY_CARDS_Y = 47;
    /**
     * Team chips in the consumable phase: six chips need 6 * 64 + 5 * 5 = 409 units, which fits
     * the 430 wide action panel.
     */
    private static final int CHIP_W = 64;
    private static final int CHIP_H = 64;
    private static final int CHIP_GAP = 5;
    private static final int CHIPS_Y = 198;
    /**
     * Size of the reroll button drawn at the top right of the consumable view.
     */
    private static final int REROLL_W = 116;
    private static final int REROLL_H = 20;
    /** Ecart entre deux cartes distribuees. */
    private static final long DEAL_MS = 160;
    /** Marge avant le premier retournement (le temps de voir le dos d'abord). */
    private static final long FLIP_DELAY_MS = 600;
    /** Decalage entre deux retournements de la meme revelation. */
    private static final long FLIP_STAGGER_MS = 330;
    /**
     * Duration of one card flip; the face changes at its midpoint, when the horizontal scale
     * reaches its minimum.
     */
    private static final long FLIP_MS = 360;
    /** Debut de revelation de chaque tirage deja servi : etat client purement visuel, vide au-dela de 64 entrees. */
    private static final Map<String, Long> REVEALED = new HashMap<>();
    /**
     * Tab keys in tab index order: tab 0 towers, 1 shop, 2 stats, 3 rankings; the tab field and
     * every branch on it rely on this order.
     */
    private static final String[] TABS = {"towers", "shop", "stats", "rankings"};
    /**
     * Static so resolved skins outlive a single screen instance and are reused the next time the
     * menu opens.
     */
    private static final Map<UUID, class_8685> SKINS = new HashMap<>();
    /**
     * Earliest time, in milliseconds, at which a failed skin lookup for a player may be tried
     * again.
     */
    private static final Map<UUID, Long> SKIN_RETRY_AT = new HashMap<>();
    /**
     * Players whose profile lookup is in flight; add returning false is what stops a second
     * request for the same player.
     */
    private static final Set<UUID> PENDING_SKINS = new HashSet<>();

    /**
     * Clickable rectangle recorded while drawing, in local units, together with the action to run
     * when it is hit.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(final int mx, final int my) {
            // Half-open test: the right and bottom edges are outside, so two adjacent rectangles
            // never both match one point.
            return mx >= x && my >= y && mx < x + w && my < y + h;
        }
    }

    /** Widget 3D mis en cache, recree si le stack ou sa taille changent. */
    private record ModelPreview(class_1799 stack, int size, ModelWidget widget) {}

    /** Classement recu, avec son heure de reception. */
    private record Ranking(BattleTowerRankingPayload payload, long receivedAt) {}

    /** Barre de defilement verticale (boutique et classement). */
    private static final class Scroll {
        /**
         * offset is the scrolled distance in local units that renderers subtract from row
         * positions; drag is the grab point inside the thumb, or -1 when no drag is active.
         */
        private final int x;
        private final int trackY;
        private final int trackH;
        int offset;
        private int max;
        private int thumb;
        private int drag = -1;

        /**
         * Coordinates are local units: x is the track's left edge, and trackY and trackH its
         * vertical extent.
         */
        Scroll(final int x, final int trackY, final int trackH) {
            this.x = x;
            this.trackY = trackY;
            this.trackH = trackH;
        }

        void layout(final int content, final int view) {
            // Clamps the current offset into the new range, so shrinking content never leaves the
            // view past its end; with content 331 and view 293 the maximum is 38.
            this.max = Math.max(0, content - view);
            this.offset = Math.max(0, Math.min(this.offset, this.max));
            // Thumb length is proportional to the visible share of the content with a floor of 18:
            // for the shop example, 285 * 293 / 331 = 252.
            this.thumb = Math.max(18, this.trackH * view / Math.max(1, content));
        }

        /** Aucune entree : pas de scroll, peu importe l'etat precedent. */
        void clear() {
            // Only max is zeroed; the offset survives, and the next layout call clamps it again
            // once there is content.
            this.max = 0;
        }

        void reset() {
            // Used when the tower, period or shop category changes, so the new list starts at the
            // top.
            this.offset = 0;
        }

        boolean dragging() {
            return this.drag >= 0;
        }

        void release() {
            this.drag = -1;
        }

        void scroll(final double vertical, final int step) {
            // A positive wheel amount scrolls up: one notch with step 36 moves the shop view 36
            // units toward the top, clamped to 0 and max.
            this.offset = Math.max(0, Math.min(this.max, this.offset - (int) Math.round(vertical * step)));
        }

        void render(final class_332 context) {
            // Nothing is drawn when the content fits the view.
            if (this.max <= 0) {
                return;
            }
            context.method_25294(this.x, this.trackY, this.x + 6, this.trackY + this.trackH, 0xFF303030);
            final int top = this.thumbY();
            context.method_25294(this.x, top, this.x + 6, top + this.thumb, 0xFFEEEEEE);
        }

        boolean grab(final int mx, final int my) {
            // The grab area is 12 wide starting 3 to the left of the 6 wide track, which makes the
            // thin bar easier to catch; nothing grabs when there is nothing to scroll.
            if (this.max <= 0 || !inside(mx, my, this.x - 3, this.trackY, 12, this.trackH)) {
                return false;
            }
            final int top = this.thumbY();
            // Pressing on the thumb keeps the point under the cursor fixed; pressing elsewhere on
            // the track centres the thumb on the cursor and jumps there at once through dragTo.
            this.drag = my >= top && my < top + this.thumb ? my - top : this.thumb / 2;
            this.dragTo(my);
            return true;
        }

        void dragTo(final int my) {
            // Converts the thumb top into a 0 to 1 position along the free track length, clamped,
            // then scales it to offset; Math.max guards against a thumb as long as the track.
            final double ratio = (my - this.drag - this.trackY) / (double) Math.max(1, this.trackH - this.thumb);
            this.offset = (int) Math.round(Math.max(0.0D, Math.min(1.0D, ratio)) * this.max);
        }

        private int thumbY() {
            // Inverse of dragTo: the offset's share of max places the thumb along trackH - thumb;
            // with trackH 285, thumb 252, offset 19 and max 38 the thumb sits 17 below trackY.
            return this.trackY + (int) Math.round((double) ((this.trackH - this.thumb) * this.offset) / Math.max(1, this.max));
        }
    }

    /**
     * Fixed icons for the four tower rule tiles, resolved from Cobblemon item ids once per screen
     * instance.
     */
    private final class_1799 teamIcon = cobblemonItem("poke_ball");
    private final class_1799 levelIcon = cobblemonItem("rare_candy");
    private final class_1799 healIcon = cobblemonItem("potion");
    private final class_1799 changeIcon = cobblemonItem("link_cable");

    /**
     * Last accepted server state; its token is stamped on every outgoing action and compared with
     * replyTo in receive and update.
     */
    private BattleTowerStatePayload state;
    /**
     * Index into TABS; 0 also covers the tower detail view whenever tower is not empty.
     */
    private int tab;
    /** Tour deployee dans l'onglet Tours, "" = liste des tours. */
    private String tower = "";
    /** Choix en cours, dans l'ordre de clic. */
    private final List<UUID> selection = new ArrayList<>();
    /** Nouvel ordre d'equipe en cours de saisie. */
    private final List<UUID> ordering = new ArrayList<>();
    /** L'ordre a ete envoye au serveur, en attente de la reponse d'etat. */
    private boolean orderSent;
    /**
     * Own team member and opponent picked for a swap; both must be set before the swap button is
     * enabled, and update clears them outside the "swap" phase.
     */
    private UUID swapGive;
    private UUID swapTake;
    /** Provision choisie, "" = aucune. */
    private String supply = "";
    /**
     * Team member chosen as the target of the selected supply; null when none is picked or when
     * the supply affects the whole team.
     */
    private UUID supplyTarget;
    /**
     * Time of the last non-close action sent, or 0; pending() reads it to block further actions
     * for at most PENDING_TIMEOUT_MS.
     */
    private long pendingSince;
    /**
     * Set only when the server closes the screen for a battle, so method_25432 does not send its
     * own "close" action.
     */
    private boolean leavingForBattle;
    /**
     * Track positions here equal SHOP_SCROLL_X, SHOP_TRACK_Y and SHOP_TRACK_H, and for the ranking
     * bar RANKING_SCROLL_X, RANKING_LIST_Y and RANKING_LIST_H.
     */
    private final Scroll shopScroll = new Scroll(689, 121, 285);
    private final Scroll rankingScroll = new Scroll(695, 145, 216);
    /**
     * Ranking tables keyed by "tower|period", as built by receiveRanking and rankingKey; an entry
     * is replaced only when a newer payload for that key arrives.
     */
    private final Map<String, Ranking> rankings = new HashMap<>();
    /** Tour affichee par l'onglet Classements. */
    private String rankingTower = "";
    /**
     * Defaults to the first entry of PERIODS; only selectRanking changes it.
     */
    private String rankingPeriod = "month";
    /**
     * Key and time of the last ranking request, used to throttle retries while no answer has
     * arrived.
     */
    private String rankingRequested = "";
    private long rankingRequestedAt;

    /**
     * Frame delta of the current drawing pass, stored so model widgets and cosmetic previews
     * animate with the same value.
     */
    private float frameDelta;
    /**
     * Tooltip chosen during drawing; it is reset every frame and the last hovered element to set
     * it wins.
     */
    private List<class_2561> tooltip = List.of();
    /**
     * Rebuilt from scratch every frame; the mouse handler only sees rectangles drawn in the most
     * recent frame.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Modal popups; while either is open it takes keyboard, mouse and wheel input before the rest
     * of the screen.
     */
    private final TrainerActionConfirmation confirmation = new TrainerActionConfirmation();
    private final BattleTowerPurchasePopup purchase = new BattleTowerPurchasePopup();
    /**
     * Selected shop category id; "" shows every offer and is also the id of the "all" button.
     */
    private String shopCategory = "";
    /**
     * 3D widgets keyed by Pokemon id or offer id; pruneModels drops keys no longer present in the
     * state.
     */
    private final Map<Object, ModelPreview> models = new HashMap<>();

    /**
     * Instances are created only by receive, which also plays the opening sound.
     */
    private BattleTowerScreen(final BattleTowerStatePayload payload) {
        super(t("title"));
        this.state = payload;
        this.tower = payload.focusTower();
    }

    /**
     * Entry point for state packets: a "close" tab closes the screen, an open payload replaces or
     * creates it, and any other payload is an answer applied through update.
     */
    public static void receive(final BattleTowerStatePayload payload) {
        final class_310 client = class_310.method_1551();
        final BattleTowerScreen current = client.field_1755 instanceof BattleTowerScreen screen ? screen : null;
        // A close request is honoured only when it answers the state this screen shows; otherwise
        // it is ignored.
        if ("close".equals(payload.tab())) {
            // Le serveur ferme l'ecran pour lancer le combat.
            if (current != null && current.state.token().equals(payload.replyTo())) {
                // Set before the screen is dismissed so method_25432, reached during the close,
                // skips sending a "close" action back.
                current.leavingForBattle = true;
                client.method_1507(null);
            }
        } else if (payload.open()) {
            // An already open screen is reset with replace instead of being recreated, so its
            // caches survive.
            if (current != null) {
                current.replace(payload);
            } else {
                // The new screen is installed first so that field_1755 already refers to it when
                // the opening sound is played.
                client.method_1507(new BattleTowerScreen(payload));
                TrainerGuiSounds.playOpening("gui.open", client.field_1755);
            }
        } else if (current != null) {
            // Non-open payloads without an open screen are dropped.
            current.update(payload);
        }
    }

    /**
     * Rankings are stored only while this screen is shown; a table arriving after it closed is
     * discarded and requested again next time.
     */
    public static void receiveRanking(final BattleTowerRankingPayload payload) {
        if (class_310.method_1551().field_1755 instanceof BattleTowerScreen screen) {
            // The key must match rankingKey(), which joins tower and period with the same "|"
            // separator.
            screen.rankings.put(payload.tower() + "|" + payload.period(), new Ranking(payload, System.currentTimeMillis()));
        }
    }

    /** Etat complet renvoye a l'ouverture : on repart de zero. */
    private void replace(final BattleTowerStatePayload payload) {
        // Unlike update, no token check: a full opening state always wins, and pending is cleared
        // so the buttons work again immediately.
        this.state = payload;
        this.pendingSince = 0L;
        this.tab = 0;
        this.tower = payload.focusTower();
        this.clearSelection();
        // Runs after state is replaced so models for Pokemon and offers missing from the new state
        // are dropped.
        this.pruneModels();
        this.purchase.close();
    }

    /** Reponse a une action : on garde les choix encore valides. */
    private void update(final BattleTowerStatePayload payload) {
        // The answer must reply to the token of the state currently shown; a late answer to an
        // earlier action would otherwise overwrite newer data.
        if (!this.state.token().equals(payload.replyTo())) {
            return; // reponse a une autre action, perimee
        }
        this.state = payload;
        this.pendingSince = 0L;
        // Tour disparue : retour a la liste.
        if (!this.tower.isEmpty() && this.towerById(this.tower) == null) {
            // The detail view closes when the open tower is no longer in the list.
            this.tower = "";
        }
        final BattleTowerStatePayload.Run run = this.currentRun();
        // During selection, picks that are no longer eligible choices are removed while the order
        // of the remaining picks is kept; outside that phase all picks are dropped.
        if (run != null && "select".equals(run.phase())) {
            this.selection.removeIf(id -> run.choices().stream().noneMatch(mon -> mon.id().equals(id) && mon.eligible()));
        } else {
            this.selection.clear();
        }
        // The swap pair only means something while the run is in the "swap" phase.
        if (run == null || !"swap".equals(run.phase())) {
            this.swapGive = null;
            this.swapTake = null;
        }
        // A partial order is kept, minus Pokemon that left the team, until it has been sent; once
        // orderSent is set the next accepted answer clears the order and the flag.
        if (run != null && run.canReorder() && !this.orderSent) {
            this.ordering.removeIf(id -> run.team().stream().noneMatch(mon -> mon.id().equals(id)));
        } else {
            this.ordering.clear();
            this.orderSent = false;
        }
        // The chosen supply is looked up again in the new offers; it is cleared if it vanished or
        // the phase moved on, and the target is cleared if it is no longer a valid target.
        final BattleTowerStatePayload.Consumable chosen = run != null && "consumable".equals(run.phase())
                ? supplyById(run, this.supply) : null;
        if (chosen == null) {
            this.supply = "";
            this.supplyTarget = null;
        } else if (targetOf(chosen, this.supplyTarget) == null) {
            this.supplyTarget = null;
        }
        this.pruneModels();
        // The purchase popup gets the new offers and balances so its totals track server-side
        // changes.
        this.purchase.refresh(this.state.offers(), this.state.currencies());
        // A category missing from the new state falls back to "", the "all" view.
        if (this.state.categories().stream().noneMatch(category -> category.id().equals(this.shopCategory))) {
            this.shopCategory = "";
        }
    }

    private void clearSelection() {
        // Resets every in-progress choice; used when switching tab, opening or leaving a tower and
        // on a full replace.
        this.selection.clear();
        this.ordering.clear();
        this.orderSent = false;
        this.swapGive = null;
        this.swapTake = null;
        this.supply = "";
        this.supplyTarget = null;
    }

    /** Oublie les modeles 3D des Pokemon et des offres qui ne sont plus affiches. */
    private void pruneModels() {
        // Collects every id still visible: Pokemon in any run's team, choices or opponent, plus
        // every offer id.
        final Set<Object> shown = new HashSet<>();
        for (final BattleTowerStatePayload.Tower entry : this.state.towers()) {
            final BattleTowerStatePayload.Run run = entry.run();
            if (run == null) {
                continue;
            }
            for (final List<BattleTowerStatePayload.Mon> group : List.of(run.team(), run.choices(), run.opponent())) {
                for (final BattleTowerStatePayload.Mon mon : group) {
                    shown.add(mon.id());
                }
            }
        }
        for (final BattleTowerStatePayload.Offer offer : this.state.offers()) {
            shown.add(offer.id());
        }
        // Removing the other keys from the key set also removes their cached widgets from the map.
        this.models.keySet().retainAll(shown);
    }

    private boolean pending() {
        // True for two seconds after an action is sent unless an answer clears pendingSince first;
        // the timeout re-enables the buttons if no answer arrives.
        return this.pendingSince > 0L && System.currentTimeMillis() - this.pendingSince < PENDING_TIMEOUT_MS;
    }

    private void send(final String action, final String towerId, final String target, final List<UUID> pokemon) {
        // Every action except "buy" goes through this overload with quantity 1.
        this.send(action, towerId, target, pokemon, 1);
    }

    private void send(final String action, final String towerId, final String target, final List<UUID> pokemon, final int quantity) {
        // "close" is always let through, even while another action is pending.
        if (this.pending() && !"close".equals(action)) {
            return;
        }
        // Nothing is sent, and pending is not started, when the channel cannot send this payload
        // type.
        if (!ClientPlayNetworking.canSend(BattleTowerActionPayload.ID)) {
            return;
        }
        // The action carries the token of the shown state; the server's answer echoes it back as
        // replyTo, which update checks.
        ClientPlayNetworking.send(new BattleTowerActionPayload(this.state.token(), action, towerId, target, pokemon, quantity));
        // Closing does not start a pending window.
        if (!"close".equals(action)) {
            this.pendingSince = System.currentTimeMillis();
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Overridden with an empty body, so the superclass implementation never runs for this screen.
     */
    @Override
    public void method_25420(final class_332 context, final int mouseX, final int mouseY, final float delta) {
    }

    /**
     * Sends "close" only while a connection object exists, and never when the server itself closed
     * the screen for a battle.
     */
    @Override
    public void method_25432() {
        // Signale la fermeture au serveur, sauf quand c'est lui qui a ferme l'ecran pour un combat.
        if (!this.leavingForBattle && this.field_22787 != null && this.field_22787.method_1562() != null) {
            this.send("close", "", "", List.of());
        }
    }

    /**
     * Unwinds one layer per call: confirmation popup, then purchase popup, then the tower detail
     * view, and only then the superclass behaviour.
     */
    @Override
    public void method_25419() {
        if (this.confirmation.isOpen()) {
            this.confirmation.close();
            return;
        }
        if (this.purchase.isOpen()) {
            this.purchase.close();
            return;
        }
        if (this.tab == 0 && !this.tower.isEmpty()) {
            this.back();
            return;
        }
        super.method_25419();
    }

    private void back() {
        this.tower = "";
        this.clearSelection();
        TrainerGuiSounds.play("navigation.back");
    }

    /**
     * A key the confirmation does not handle falls through; with the purchase popup open every key
     * is consumed, together with the result of method_25442.
     */
    @Override
    public boolean method_25404(final int keyCode, final int scanCode, final int modifiers) {
        if (this.confirmation.isOpen() && this.confirmation.keyPressed(keyCode)) {
            return true;
        }
        if (this.purchase.isOpen()) {
            this.purchase.keyPressed(keyCode, method_25442());
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Typed characters go only to the purchase popup while it is open.
     */
    @Override
    public boolean method_25400(final char chr, final int modifiers) {
        if (this.purchase.isOpen()) {
            this.purchase.charTyped(chr);
            return true;
        }
        return super.method_25400(chr, modifiers);
    }

    /**
     * Mouse coordinates are converted to local units first so they can be compared with the Hit
     * rectangles; popups receive them shifted left by POPUP_OFFSET to match their drawing offset.
     */
    @Override
    public boolean method_25402(final double mouseX, final double mouseY, final int button) {
        final int mx = this.localX(mouseX);
        final int my = this.localY(mouseY);
        if (this.confirmation.isOpen()) {
            return this.confirmation.mouseClicked(mx - POPUP_OFFSET, my, button);
        }
        if (this.purchase.isOpen()) {
            return this.purchase.mouseClicked(mx - POPUP_OFFSET, my, button, method_25442());
        }
        // Only button 0 reaches the scrollbars and Hit rectangles.
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }
        // Barres de scroll avant les cartes : la piste longe le bord droit des panneaux.
        if ((this.tab == 1 && this.shopScroll.grab(mx, my)) || (this.tab == 3 && this.rankingScroll.grab(mx, my))) {
            return true;
        }
        // Hits are tested newest first: rectangles recorded later were drawn on top, so a button
        // inside a tower card wins over the card's own rectangle.
        for (int i = this.hits.size() - 1; i >= 0; i--) {
            final Hit hit = this.hits.get(i);
            if (hit.contains(mx, my)) {
                hit.action().run();
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(final double mouseX, final double mouseY, final int button, final double deltaX, final double deltaY) {
        // At most one bar drags at a time; the shop bar is checked first.
        final Scroll scroll = this.shopScroll.dragging() ? this.shopScroll : this.rankingScroll.dragging() ? this.rankingScroll : null;
        if (button == 0 && scroll != null) {
            scroll.dragTo(this.localY(mouseY));
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(final double mouseX, final double mouseY, final int button) {
        // Releasing button 0 ends any drag, and both bars are reset since only one can be active.
        if (button == 0 && (this.shopScroll.dragging() || this.rankingScroll.dragging())) {
            this.shopScroll.release();
            this.rankingScroll.release();
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(final double mouseX, final double mouseY, final double horizontalAmount, final double verticalAmount) {
        // The wheel adjusts the purchase popup when it is open; otherwise, on the shop or ranking
        // tab and with no confirmation open, it scrolls that tab's list.
        if (this.purchase.isOpen()) {
            this.purchase.mouseScrolled(verticalAmount, method_25442());
            return true;
        }
        // The shop scrolls 36 units per notch, the rankings 27, which is one RANKING_ROW_H.
        if (this.tab == 1 && !this.confirmation.isOpen()) {
            this.shopScroll.scroll(verticalAmount, 36);
            return true;
        }
        if (this.tab == 3 && !this.confirmation.isOpen()) {
            this.rankingScroll.scroll(verticalAmount, 27);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void method_25394(final class_332 context, final int mouseX, final int mouseY, final float delta) {
        // Local mouse position for layout; the raw screen position is still used for the
        // superclass call and the tooltip.
        final int mx = this.localX(mouseX);
        final int my = this.localY(mouseY);
        this.frameDelta = delta;
        // While a popup is open or a bar is being dragged, hover is disabled by moving the pointer
        // far off the layout, so nothing under it highlights, sets a tooltip or adds hover
        // effects.
        final boolean overlay = this.confirmation.isOpen() || this.purchase.isOpen() || this.shopScroll.dragging() || this.rankingScroll.dragging();
        final int hx = overlay ? -10000 : mx;
        final int hy = overlay ? -10000 : my;
        // Hits and tooltip are rebuilt during this pass; the mouse handler acts on what this frame
        // recorded.
        this.hits.clear();
        this.tooltip = List.of();
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);
        // Everything until the pop is drawn in local units: translate to the centred origin, then
        // scale by guiScale.
        context.method_51448().method_22903();
        context.method_51448().method_46416(this.guiX(), this.guiY(), 0.0F);
        final float scale = (float) this.guiScale();
        context.method_51448().method_22905(scale, scale, 1.0F);
        this.renderFrame(context, hx, hy);
        this.renderHeader(context, hx, hy);
        // Tab 0 shows either the tower list or, when tower is set, that tower's detail view.
        if (this.tab == 1) {
            this.renderShop(context, hx, hy);
        } else if (this.tab == 2) {
            this.renderStats(context, hx, hy);
        } else if (this.tab == 3) {
            this.renderRankings(context, hx, hy);
        } else if (this.tower.isEmpty()) {
            this.renderTowers(context, hx, hy);
        } else {
            this.renderTower(context, hx, hy);
        }
        // Les popups vivent dans un repere decale de POPUP_OFFSET.
        context.method_51448().method_46416(POPUP_OFFSET, 0.0F, 0.0F);
        // The confirmation receives the true local mouse position, not the hidden one, so its own
        // buttons still highlight.
        if (this.confirmation.isOpen()) {
            this.confirmation.render(context, this.field_22793, mx - POPUP_OFFSET, my, -2000, -2000, 3000, 3000);
        }
        if (this.purchase.isOpen()) {
            this.purchase.render(context, this.field_22793, mx - POPUP_OFFSET, my);
        }
        // Pops the menu transform before the superclass drawing and tooltip, which use screen
        // coordinates.
        context.method_51448().method_22909();
        super.method_25394(context, mouseX, mouseY, delta);
        // The tooltip is drawn last, at the raw mouse position, and never while an overlay is
        // active.
        if (!overlay && !this.tooltip.isEmpty()) {
            context.method_51434(this.field_22793, this.tooltip, mouseX, mouseY);
        }
    }

    /**
     * Background, then the top tab buttons, each tab registering a Hit that calls selectTab.
     */
    private void renderFrame(final class_332 context, final int mx, final int my) {
        gui(context, "trainer/global/background_menu_no_side.png", 0, 4, 740, 436, 1480, 872);
        // Tabs are drawn right to left so each tab overlaps the one to its right; the selected tab
        // is drawn again afterwards so it sits above its neighbours.
        for (int i = TABS.length - 1; i >= 0; i--) {
            final int x = TrainerMenuLayout.topTabX(i);
            final boolean highlighted = this.tab == i || inside(mx, my, x, 0, 104, 26);
            gui(context, highlighted ? "trainer/global/menu_button_top_hover.png" : "trainer/global/menu_button_top.png", x, 0, 104, 26, 208, 52);
        }
        gui(context, "trainer/global/menu_button_top_hover.png", TrainerMenuLayout.topTabX(this.tab), 0, 104, 26, 208, 52);
        for (int i = 0; i < TABS.length; i++) {
            final int x = TrainerMenuLayout.topTabX(i);
            final int index = i;
            center(context, t("tab." + TABS[i]), x + 6, 8, 92, 1.25F,
                    this.tab == i ? 0xFF333333 : 0xFF555555);
            // index is copied into a final local because the lambda cannot capture the loop
            // counter.
            this.hits.add(new Hit(x, 0, 104, 26, () -> this.selectTab(index)));
        }
    }

    private void selectTab(final int index) {
        // Clicking the current tab does nothing, except the Towers tab while a tower is open,
        // which returns to the list.
        if (this.tab == index && (index != 0 || this.tower.isEmpty())) {
            return;
        }
        this.tab = index;
        // Opening Rankings from a tower's detail view switches the table to that tower and scrolls
        // it back to the top.
        if (index == 3 && !this.tower.isEmpty() && !this.tower.equals(this.rankingTower)) {
            this.rankingTower = this.tower;
            this.rankingScroll.reset();
        }
        // Entering tab 0 always shows the list, even if a tower was open before.
        if (index == 0) {
            this.tower = "";
        }
        this.clearSelection();
        TrainerGuiSounds.play("navigation.top");
    }

    /**
     * Top row: a back button in the tower detail view, otherwise the tab title, plus up to three
     * currency balances on the right.
     */
    private void renderHeader(final class_332 context, final int mx, final int my) {
        final boolean detail = this.tab == 0 && !this.tower.isEmpty();
        if (detail) {
            final boolean hovered = inside(mx, my, 88, 51, 99, 26);
            gui(context, hovered ? "trainer/global/back/menu_button_back_icon_hover.png" : "trainer/global/back/menu_button_back_icon.png", 88, 51, 99, 26, 198, 52);
            fit(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_back"), 126, 59, 56, 1.0F, TEXT);
            this.hits.add(new Hit(88, 51, 99, 26, this::back));
        } else {
            final class_2561 title = t(this.tab == 1 ? "shop.title" : this.tab == 2 ? "stats.title" : this.tab == 3 ? "rankings.title" : "title");
            fit(context, title, 98, 57, 300, 1.28F, TEXT);
            if (this.tab == 3) {
                // The ranking subtitle starts 10 units after the title's drawn width, capped at
                // 300 like the title, and ends where the currency slots begin.
                final int left = 108 + Math.round(Math.min(300.0F, this.field_22793.method_27525(title) * 1.28F));
                // Each currency slot takes 92 units leftward from 697, so with two currencies the
                // subtitle may run to 697 - 184 = 513.
                final int right = 697 - Math.min(3, this.state.currencies().size()) * 92;
                fit(context, this.rankingSubtitle(), left, 59, right - left, 0.9F, MUTED);
            }
        }
        final List<BattleTowerStatePayload.Currency> currencies = this.state.currencies();
        // At most three currencies are shown, right-aligned in 92 unit steps.
        for (int i = 0; i < currencies.size() && i < 3; i++) {
            final BattleTowerStatePayload.Currency currency = currencies.get(i);
            // Right-aligned layout: with two currencies the first slot starts at 701 - 2 * 92 + 4
            // = 521 and the second at 613.
            final int x = 701 - (Math.min(3, currencies.size()) - i) * 92 + 4;
            final int y = 51;
            gui(context, "trainer/ranked/ranked_slot_infos.png", x, y, 88, 25, 177, 49);
            item(context, currency.icon(), x + 5, y + 4, 16);
            fit(context, class_2561.method_43470(Integer.toString(currency.balance())), x + 26, y + 9, 56, 1.0F, GOLD);
            if (inside(mx, my, x, y, 88, 25)) {
                this.tooltip = List.of(currency.name(), t("balance", currency.balance()));
            }
        }
    }

    /**
     * Tower list: one full-height card per tower in a single row, or an empty-state panel.
     */
    private void renderTowers(final class_332 context, final int mx, final int my) {
        final List<BattleTowerStatePayload.Tower> towers = this.state.towers();
        if (towers.isEmpty()) {
            panel(context, PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT, PANEL_FILL);
            center(context, t("empty"), PANEL_X, PANEL_Y + 160, PANEL_WIDTH, 1.2F, SOFT);
            return;
        }
        final int count = towers.size();
        final int gap = 6;
        // Width left after the gaps, shared equally: three towers give (614 - 2 * 6) / 3 = 200
        // units each.
        final int columnWidth = (PANEL_WIDTH - gap * (count - 1)) / count;
        for (int i = 0; i < count; i++) {
            this.renderTowerCard(context, towers.get(i), PANEL_X + i * (columnWidth + gap), PANEL_Y,
                    columnWidth, PANEL_HEIGHT, mx, my);
        }
    }

    /**
     * One tower card: icon, name and difficulty, four rule tiles, a three-part summary and the
     * enter or continue button; the whole card opens the tower.
     */
    private void renderTowerCard(final class_332 context, final BattleTowerStatePayload.Tower entry,
            final int x, final int y, final int w, final int h, final int mx, final int my) {
        final boolean hovered = inside(mx, my, x, y, w, h);
        panel(context, x, y, w, h, hovered ? PANEL_HOVER : PANEL_FILL);
        item(context, entry.icon(), x + (w - 48) / 2, y + 18, 48);
        center(context, entry.name(), x + 8, y + 74, w - 16, 1.4F, TEXT);
        center(context, entry.difficulty(), x + 8, y + 91, w - 16, 0.95F, TEXT);
        // The supply line only appears when supplyEvery is positive.
        if (entry.supplyEvery() > 0) {
            center(context, t("supply.every", entry.supplyEvery()), x + 8, y + 104, w - 16, 0.8F, GREEN);
        }
        // Two rule tiles per row with a 4 unit gap: for a 200 wide card, (200 - 20) / 2 = 90 each.
        final int tileW = (w - 20) / 2;
        final int tileH = 36;
        final int left = x + 8;
        final int right = left + tileW + 4;
        final int top = y + 116;
        final int bottom = top + tileH + 4;
        final boolean locked = "locked".equals(entry.teamMode());
        fact(context, this.teamIcon, t("fact.team", entry.teamSize()),
                t(entry.rental() ? "fact.team.rental" : "fact.team.party"), left, top, tileW, tileH, GOLD);
        fact(context, this.levelIcon, t("fact.level"), class_2561.method_43470(Integer.toString(entry.level())), right, top, tileW, tileH, GOLD);
        fact(context, this.healIcon, t("fact.heal"), t(entry.heal() ? "fact.yes" : "fact.no"), left, bottom, tileW, tileH,
                entry.heal() ? GREEN : RED);
        fact(context, this.changeIcon, t("fact.changes"), t("fact.changes." + entry.teamMode()), right, bottom, tileW, tileH,
                locked ? RED : GREEN);
        // Bilan de la tour : record, runs et gains, sur trois cases egales.
        final int statsY = y + 216;
        final int statsW = w - 16;
        // Three summary columns: with statsW 184 each gets 61 and the last takes the remainder,
        // 184 - 122 = 62, so the row ends flush.
        final int column = statsW / 3;
        slot(context, left, statsY, statsW, 44, false);
        stat(context, t("record"), entry.bestStreak(), left, statsY, column, GOLD);
        stat(context, t("runs"), entry.runs(), left + column, statsY, column, TEXT);
        stat(context, t("earned"), entry.earned(), left + 2 * column, statsY, statsW - 2 * column, GREEN);
        context.method_25294(left + column, statsY + 8, left + column + 1, statsY + 36, DIVIDER);
        context.method_25294(left + 2 * column, statsY + 8, left + 2 * column + 1, statsY + 36, DIVIDER);

        // A tower with a run in progress offers to continue at its current streak instead of
        // entering.
        final BattleTowerStatePayload.Run run = entry.run();
        final class_2561 label = run != null ? t("continue", run.streak()) : t("enter");
        final int buttonY = y + h - 48;
        final boolean buttonHovered = inside(mx, my, left, buttonY, w - 16, 36);
        button(context, "play", left, buttonY, w - 16, 36, buttonHovered, label, true);

        // A locked tower without a run gets a dark veil and its lockedReason over the button; the
        // card's Hit is still recorded below.
        if (!entry.available() && run == null) {
            context.method_25294(left + 1, buttonY + 1, x + w - 9, buttonY + 35, 0xAA000000);
            center(context, entry.lockedReason(), x + 10, buttonY + 14, w - 20, 0.9F, RED);
        }
        final String id = entry.id();
        // Recorded after the button is drawn; the click opens the detail view, where the start
        // button itself honours available().
        this.hits.add(new Hit(x, y, w, h, () -> this.openTower(id)));
        // Tooltips only apply while the card itself is hovered.
        if (!hovered) {
            return;
        }
        // The top 108 units show the description followed by the rewards; the rule tiles area
        // shows the rules.
        if (inside(mx, my, x, y, w, 108)) {
            final List<class_2561> lines = new ArrayList<>(entry.description());
            if (!entry.rewards().isEmpty()) {
                if (!lines.isEmpty()) {
                    lines.add(class_2561.method_43473());
                }
                lines.add(t("rewards").method_27692(class_124.field_1065));
                lines.addAll(entry.rewards());
            }
            this.tooltip = lines;
        } else if (inside(mx, my, left, top, w - 16, tileH * 2 + 4) && !entry.rules().isEmpty()) {
            this.tooltip = titled(t("rules"), entry.rules());
        }
    }

    /**
     * Rule tile: slot background, icon centred vertically, small muted label above a coloured
     * value, both fitted to the width left of the icon.
     */
    private void fact(final class_332 context, final class_1799 icon, final class_2561 label, final class_2561 value,
            final int x, final int y, final int w, final int h, final int color) {
        slot(context, x, y, w, h, false);
        item(context, icon, x + 6, y + (h - 16) / 2, 16);
        fit(context, label, x + 27, y + 8, w - 32, 0.72F, MUTED);
        fit(context, value, x + 27, y + 19, w - 32, 0.95F, color);
    }

    /**
     * Large centred number with a small muted label underneath, inside a column of width w.
     */
    private void stat(final class_332 context, final class_2561 label, final int value, final int x, final int y, final int w, final int color) {
        center(context, class_2561.method_43470(Integer.toString(value)), x + 4, y + 9, w - 8, 1.5F, color);
        center(context, label, x + 4, y + 29, w - 8, 0.72F, MUTED);
    }

    /** Icone a partir d'un id item de Cobblemon, teamIcon & co. */
    private static class_1799 cobblemonItem(final String path) {
        // The stack is built from the item registry entry for cobblemon:path.
        return new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", path)));
    }

    /**
     * Opens a tower's detail view with no leftover selections.
     */
    private void openTower(final String id) {
        this.tower = id;
        this.clearSelection();
        TrainerGuiSounds.play("navigation.side");
    }

    /**
     * Tower detail: sidebar on the left, and in the action panel either the start screen or the
     * view for the run's phase.
     */
    private void renderTower(final class_332 context, final int mx, final int my) {
        final BattleTowerStatePayload.Tower entry = this.towerById(this.tower);
        // The tower may vanish between frames; the list is shown again from the next frame on.
        if (entry == null) { // liste relancee entre-temps
            this.tower = "";
            return;
        }
        this.renderSidebar(context, entry, PANEL_X, PANEL_Y, SIDE_W, PANEL_HEIGHT, mx, my);
        final int x = ACTION_X;
        final int y = PANEL_Y;
        final int w = ACTION_W;
        panel(context, x, y, w, PANEL_HEIGHT, PANEL_FILL);
        final BattleTowerStatePayload.Run run = entry.run();
        if (run == null) {
            this.renderNoRun(context, entry, x, y, w, mx, my);
        } else {
            // Any phase not listed, including unknown ones, falls back to the ready view with
            // fight, change team and abandon.
            switch (run.phase()) {
                case "select" -> this.renderSelect(context, entry, run, x, y, w, mx, my);
                case "swap" -> this.renderSwap(context, entry, run, x, y, w, mx, my);
                case "consumable" -> this.renderConsumables(context, entry, run, x, y, w, mx, my);
                case "battle" -> {
                    center(context, t("in_battle"), x, y + 140, w, 1.3F, TEXT);
                    MenuLoadingWheelRenderer.draw(context, x + w / 2, y + 185);
                }
                default -> this.renderReady(context, entry, run, x, y, w, mx, my);
            }
        }
    }

    /** Colonne de definition de la tour : identite, regles, bilan, recompenses. */
    private void renderSidebar(final class_332 context, final BattleTowerStatePayload.Tower entry,
            final int x, final int y, final int w, final int h, final int mx, final int my) {
        // Same rules as the tower card, laid out as full-width rows, plus four stat tiles and a
        // rewards slot at the bottom.
        panel(context, x, y, w, h, PANEL_FILL);
        item(context, entry.icon(), x + (w - 40) / 2, y + 12, 40);
        center(context, entry.name(), x + 8, y + 58, w - 16, 1.3F, TEXT);
        center(context, entry.difficulty(), x + 8, y + 73, w - 16, 0.95F, TEXT);
        final int left = x + 8;
        final int inner = w - 16;
        // Regles de la tour, en icone + valeur coloree.
        final int rulesY = y + 92;
        final boolean locked = "locked".equals(entry.teamMode());
        // Rows are 28 apart from rulesY, so four rows occupy rulesY to rulesY + 108, the band used
        // for the rules tooltip below.
        factRow(context, this.teamIcon, t("fact.team", entry.teamSize()),
                t(entry.rental() ? "fact.team.rental" : "fact.team.party"), left, rulesY, inner, GOLD);
        factRow(context, this.levelIcon, t("fact.level"), class_2561.method_43470(Integer.toString(entry.level())), left, rulesY + 28, inner, GOLD);
        factRow(context, this.healIcon, t("fact.heal"), t(entry.heal() ? "fact.yes" : "fact.no"), left, rulesY + 56, inner, entry.heal() ? GREEN : RED);
        factRow(context, this.changeIcon, t("fact.changes"), t("fact.changes." + entry.teamMode()), left, rulesY + 84, inner, locked ? RED : GREEN);
        // Bilan de la tour.
        final int half = (inner - 4) / 2;
        // Four stat tiles in a 2 by 2 grid, 42 units apart vertically; the right column takes what
        // the left half and the 4 unit gap leave.
        final int statsY = y + 210;
        statTile(context, t("record"), entry.bestStreak(), left, statsY, half, GOLD);
        statTile(context, t("wins"), entry.wins(), left + half + 4, statsY, inner - half - 4, GREEN);
        statTile(context, t("runs"), entry.runs(), left, statsY + 42, half, TEXT);
        statTile(context, t("earned"), entry.earned(), left + half + 4, statsY + 42, inner - half - 4, GOLD);
        // Rewards slot pinned 34 units above the sidebar bottom; it shows the first currency's
        // icon, or the tower icon when there is no currency.
        final int rewardsY = y + h - 34;
        boolean rewardsHovered = false;
        if (!entry.rewards().isEmpty()) {
            rewardsHovered = inside(mx, my, left, rewardsY, inner, 24);
            slot(context, left, rewardsY, inner, 24, rewardsHovered);
            final List<BattleTowerStatePayload.Currency> currencies = this.state.currencies();
            item(context, currencies.isEmpty() ? entry.icon() : currencies.get(0).icon(), left + 4, rewardsY + 4, 16);
            fit(context, t("rewards"), left + 24, rewardsY + 8, inner - 30, 0.9F, GOLD);
        }
        // Tooltip priority: description over the header area, rules over the rule rows, then the
        // rewards slot.
        if (inside(mx, my, x, y, w, 88) && !entry.description().isEmpty()) {
            this.tooltip = entry.description();
        } else if (inside(mx, my, left, rulesY, inner, 108) && !entry.rules().isEmpty()) {
            this.tooltip = titled(t("rules"), entry.rules());
        } else if (rewardsHovered) {
            this.tooltip = titled(t("rewards"), entry.rewards());
        }
    }

    /**
     * Full-width rule row: label in the left half, coloured value in the right half.
     */
    private void factRow(final class_332 context, final class_1799 icon, final class_2561 label, final class_2561 value,
            final int x, final int y, final int w, final int color) {
        gui(context, "trainer/ranked/ranked_slot_infos_stats.png", x, y, w, 24, 542, 44);
        item(context, icon, x + 4, y + 4, 16);
        fit(context, label, x + 24, y + 9, w / 2 - 28, 0.8F, MUTED);
        fit(context, value, x + w / 2 + 6, y + 8, w / 2 - 12, 0.9F, color);
    }

    /**
     * Tile version of stat with its own 38 high slot background.
     */
    private void statTile(final class_332 context, final class_2561 label, final int value, final int x, final int y, final int w, final int color) {
        slot(context, x, y, w, 38, false);
        center(context, class_2561.method_43470(Integer.toString(value)), x + 4, y + 7, w - 8, 1.3F, color);
        center(context, label, x + 4, y + 25, w - 8, 0.7F, MUTED);
    }

    /**
     * The title gets the formatting from field_1065 and the lines are appended unchanged; the
     * result is a new mutable list, so callers may add to it.
     */
    private static List<class_2561> titled(final class_5250 title, final List<class_2561> lines) {
        final List<class_2561> result = new ArrayList<>();
        result.add(title.method_27692(class_124.field_1065));
        result.addAll(lines);
        return result;
    }

    /**
     * Start screen for a tower without a run: title, wrapped intro, one empty numbered slot per
     * team member, and the start button.
     */
    private void renderNoRun(final class_332 context, final BattleTowerStatePayload.Tower entry,
            final int x, final int y, final int w, final int mx, final int my) {
        // Wraps to (w - 60) / 0.9 because each line is later drawn at 0.9 scale, so the drawn
        // width is w - 60.
        final List<class_5481> intro = this.field_22793.method_1728(
                t(entry.rental() ? "intro.rental" : "intro.party"), (int) ((w - 60) / 0.9F));
        final int count = entry.teamSize();
        final float scale = cardScale(count);
        final int gridH = gridHeight(count, scale);
        // Centres the block in the 272 units above the buttons: three slots at 1.4 scale make
        // gridH 76, and with two intro lines (272 - (40 + 22 + 76)) / 2 = 67, so top is y + 67;
        // the result never goes below 12.
        final int top = y + Math.max(12, (272 - (40 + intro.size() * 11 + gridH)) / 2);
        center(context, t("challenge"), x + 12, top, w - 24, 1.4F, TEXT);
        int lineY = top + 22;
        for (final class_5481 line : intro) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(x + (w - this.field_22793.method_30880(line) * 0.9F) / 2.0F, lineY, 0.0F);
            context.method_51448().method_22905(0.9F, 0.9F, 1.0F);
            context.method_51430(this.field_22793, line, 0, 0, SOFT, false);
            context.method_51448().method_22909();
            lineY += 11;
        }
        // Slot labels are 1-based.
        for (int i = 0; i < count; i++) {
            emptySlot(context, cardX(x, w, i, count, scale), cardY(lineY + 18, i, scale), scale, i + 1);
        }
        // The locked reason sits just above the button row.
        final int by = y + ACTIONS_Y;
        if (!entry.available()) {
            center(context, entry.lockedReason(), x + 12, by - 18, w - 24, 1.0F, RED);
        }
        // The button is drawn disabled and gets no Hit while the tower is unavailable or an action
        // is pending.
        final boolean enabled = entry.available() && !this.pending();
        final boolean hovered = enabled && inside(mx, my, x + 10, by, w - 20, 44);
        button(context, "play", x + 10, by, w - 20, 44, hovered, t("start"), enabled);
        if (enabled) {
            this.hits.add(new Hit(x + 10, by, w - 20, 44, () -> {
                this.send("start", entry.id(), "", List.of());
                TrainerGuiSounds.play("shop.select");
            }));
        }
    }

    /**
     * Selection phase: grid of choices, a row of numbered pick slots, and confirm and cancel
     * buttons.
     */
    private void renderSelect(final class_332 context, final BattleTowerStatePayload.Tower entry,
            final BattleTowerStatePayload.Run run, final int x, final int y, final int w, final int mx, final int my) {
        final int picks = run.pickCount();
        label(context, t(entry.rental() ? "select.rental" : "select.party", picks), x + 12, y + 12, 1.1F, TEXT);
        right(context, class_2561.method_43470(this.selection.size() + "/" + picks), x + w - 12, y + 13, 1.1F,
                this.selection.size() == picks ? GREEN : GOLD);
        // At most twelve choices are shown.
        final List<BattleTowerStatePayload.Mon> choices = first(run.choices(), 12);
        // Once full, unpicked cards are dimmed; clicking one plays the error sound from toggle.
        final boolean full = this.selection.size() >= picks;
        final float scale = cardScale(choices.size());
        final int cw = cardW(scale);
        final int ch = cardH(scale);
        final int picksY = y + ACTIONS_Y - 38;
        // Centres the grid between y + 32 and 8 units above the pick row, never starting above y +
        // 32.
        final int gridY = (y + 32) + Math.max(0, (picksY - 8 - (y + 32) - gridHeight(choices.size(), scale)) / 2);
        for (int i = 0; i < choices.size(); i++) {
            final BattleTowerStatePayload.Mon mon = choices.get(i);
            final int cx = cardX(x, w, i, choices.size(), scale);
            final int cy = cardY(gridY, i, scale);
            // 1-based position in click order, 0 when not picked; monCard shows it as a "#n"
            // badge.
            final int order = this.selection.indexOf(mon.id()) + 1;
            final boolean hovered = inside(mx, my, cx, cy, cw, ch);
            // Highlight only for eligible cards; the last argument false hides the health bar in
            // this view.
            monCard(context, mon, cx, cy, scale, hovered && mon.eligible(), order > 0, order, full && order == 0, false);
            if (hovered) {
                this.tooltip = monTooltip(mon);
            }
            if (mon.eligible()) {
                // Ineligible cards get no Hit, so they cannot be picked.
                this.hits.add(new Hit(cx, cy, cw, ch, () -> this.toggle(mon.id(), picks)));
            }
        }
        if (choices.isEmpty()) {
            center(context, t("select.empty"), x, y + 120, w, 1.0F, SOFT);
        }
        // Vue compacte de la selection au-dessus des boutons.
        this.renderPicks(context, run, x + 12, picksY, w - 24, mx, my);
        final int by = y + ACTIONS_Y;
        // Primary button width: 430 - 26 - 150 = 254.
        final int primaryW = w - 26 - SECONDARY_W;
        // Confirm needs exactly pickCount picks, not merely at least that many.
        final boolean ready = this.selection.size() == picks && !this.pending();
        final boolean confirmHovered = ready && inside(mx, my, x + 10, by, primaryW, 44);
        button(context, "play", x + 10, by, primaryW, 44, confirmHovered, t("confirm_team", this.selection.size(), picks), ready);
        if (ready) {
            this.hits.add(new Hit(x + 10, by, primaryW, 44, () -> {
                // The ids are copied into an immutable list so later edits to selection cannot
                // change what is sent.
                this.send("select", entry.id(), "", List.copyOf(this.selection));
                TrainerGuiSounds.play("shop.buy");
            }));
        }
        // Cancel is enabled whenever nothing is pending, even with no picks.
        final int cancelX = x + w - 10 - SECONDARY_W;
        final boolean cancelHovered = !this.pending() && inside(mx, my, cancelX, by, SECONDARY_W, 44);
        button(context, "cancel", cancelX, by, SECONDARY_W, 44, cancelHovered, t("cancel"), !this.pending());
        if (!this.pending()) {
            this.hits.add(new Hit(cancelX, by, SECONDARY_W, 44, () -> {
                this.send("cancel", entry.id(), "", List.of());
                TrainerGuiSounds.play("navigation.back");
            }));
        }
    }

    /** Les cases "#1 ... #N" : les choix, dans l'ordre de clic. */
    private void renderPicks(final class_332 context, final BattleTowerStatePayload.Run run,
            final int x, final int y, final int w, final int mx, final int my) {
        // One slot per pick: for a 406 wide row and three picks each slot is (406 - 2 * 6) / 3 =
        // 131 wide.
        final int count = run.pickCount();
        final int slotW = (w - (count - 1) * 6) / count;
        for (int i = 0; i < count; i++) {
            final int sx = x + i * (slotW + 6);
            // Slot i shows the i-th picked id looked up among the choices, or stays empty.
            final BattleTowerStatePayload.Mon mon = i < this.selection.size()
                    ? choiceById(run, this.selection.get(i)) : null;
            final boolean hovered = mon != null && inside(mx, my, sx, y, slotW, 28);
            slot(context, sx, y, slotW, 28, hovered);
            label(context, class_2561.method_43470("#" + (i + 1)), sx + 6, y + 10, 0.9F, mon == null ? MUTED : ACCENT);
            if (mon != null) {
                item(context, mon.icon(), sx + 22, y + 4, 20);
                fit(context, mon.name(), sx + 46, y + 10, slotW - 52, 0.9F, TEXT);
                final UUID id = mon.id();
                // Clicking a filled slot goes through toggle, which removes that pick and moves
                // later picks up one place.
                this.hits.add(new Hit(sx, y, slotW, 28, () -> this.toggle(id, count)));
            }
        }
    }

    /**
     * Linear search by id; null when the id is not among the run's choices.
     */
    private static BattleTowerStatePayload.Mon choiceById(final BattleTowerStatePayload.Run run, final UUID id) {
        return run.choices().stream().filter(mon -> mon.id().equals(id)).findFirst().orElse(null);
    }

    /**
     * Removes the id if present, otherwise adds it when there is room, so the list keeps click
     * order and never exceeds max.
     */
    private void toggle(final UUID id, final int max) {
        if (this.selection.remove(id)) {
            TrainerGuiSounds.play("navigation.back");
        } else if (this.selection.size() < max) {
            this.selection.add(id);
            TrainerGuiSounds.play("shop.select");
        } else {
            TrainerGuiSounds.play("shop.error");
        }
    }

    /**
     * Ready phase: battle number, series progress, next opponent, the team (clickable to reorder
     * when allowed), next rewards and the action buttons.
     */
    private void renderReady(final class_332 context, final BattleTowerStatePayload.Tower entry,
            final BattleTowerStatePayload.Run run, final int x, final int y, final int w, final int mx, final int my) {
        label(context, t("battle_number", run.battle()), x + 12, y + 12, 1.4F, TEXT);
        right(context, t("series_progress", run.series(), run.battleInSeries(), run.seriesLength()), x + w - 12, y + 15, 0.9F, SOFT);
        seriesBar(context, run, x + 12, y + 31, w - 24);
        // "next_trainer", a space and the trainer name appended to an empty component.
        final class_2561 opponent = class_2561.method_43473().method_10852(t("next_trainer")).method_10852(class_2561.method_43470(" ")).method_10852(run.nextTrainer());
        fit(context, opponent, x + 12, y + 42, w - 24, 0.9F, SOFT);

        // At most six team members are shown.
        final List<BattleTowerStatePayload.Mon> team = first(run.team(), 6);
        // Mode reordre : l'equipe devient cliquable, chaque carte recoit son rang.
        final boolean reordering = !this.ordering.isEmpty();
        // Six or fewer cards use the 1.4 scale and three columns.
        final float scale = cardScale(team.size());
        final int cw = cardW(scale);
        final int ch = cardH(scale);
        final int teamY = y + 60;
        for (int i = 0; i < team.size(); i++) {
            final BattleTowerStatePayload.Mon mon = team.get(i);
            final int cx = cardX(x, w, i, team.size(), scale);
            final int cy = cardY(teamY, i, scale);
            final boolean hovered = inside(mx, my, cx, cy, cw, ch);
            // Rank in the new order while reordering, otherwise 0.
            final int order = reordering ? this.ordering.indexOf(mon.id()) + 1 : 0;
            monCard(context, mon, cx, cy, scale, hovered && run.canReorder(), order > 0, order, false, true);
            if (hovered) this.tooltip = monTooltip(mon);
            // Team cards are clickable only when reordering is allowed and no action is pending;
            // the first click starts reorder mode because ordering becomes non-empty.
            if (run.canReorder() && !this.pending()) this.hits.add(new Hit(cx, cy, cw, ch, () -> this.toggleOrder(mon.id(), team.size())));
        }

        // Zone basse : consigne de reordre, puis recompenses, sans jamais descendre sur les boutons.
        int lineY = teamY + gridHeight(team.size(), scale) + 14;
        // Everything drawn below the team stops 6 units above the button row.
        final int limit = y + ACTIONS_Y - 6;
        // The hint reads as a progress count once reordering has started.
        if (run.canReorder()) {
            final class_2561 hint = reordering
                    ? t("reorder.progress", this.ordering.size(), team.size())
                    : t("reorder.hint");
            fit(context, hint, x + 12, lineY, w - 24, 0.8F, reordering ? ACCENT : MUTED);
            lineY += 14;
        }
        // En reordre, seuls les boutons de validation de l'ordre restent.
        if (reordering) {
            // Reorder mode replaces the rewards and the normal action buttons.
            this.renderOrderButtons(context, entry, team.size(), x, y, w, mx, my);
            return;
        }
        // The rewards heading needs room for itself plus one line; reward lines then stop as soon
        // as the next one would cross the limit.
        if (!run.nextRewards().isEmpty() && lineY + 22 <= limit) {
            label(context, t("next_rewards"), x + 12, lineY, 0.85F, GOLD);
            lineY += 12;
            for (final class_2561 reward : run.nextRewards()) {
                if (lineY + 9 > limit) {
                    break;
                }
                fit(context, reward, x + 12, lineY, w - 24, 0.8F, TEXT);
                lineY += 10;
            }
        }

        // Actions : combat, changer d'equipe, abandonner.
        final boolean enabled = !this.pending();
        // Button row shared by fight, change team and abandon.
        final int by = y + ACTIONS_Y;
        // Primary and side widths follow renderSelect: 254 and SECONDARY_W.
        final int primaryW = w - 26 - SECONDARY_W;
        final int sideX = x + w - 10 - SECONDARY_W;
        final boolean fightHovered = enabled && inside(mx, my, x + 10, by, primaryW, 44);
        button(context, "play", x + 10, by, primaryW, 44, fightHovered, t("fight"), enabled);
        if (enabled) {
            this.hits.add(new Hit(x + 10, by, primaryW, 44, () -> {
                this.send("fight", entry.id(), "", List.of());
                TrainerGuiSounds.play("shop.buy");
            }));
        }
        // With team changes allowed, the 44 unit side column splits into a 21 unit change button
        // and a 21 unit abandon button with a 2 unit gap; otherwise abandon fills it.
        if (run.canChangeTeam()) {
            final boolean changeHovered = enabled && inside(mx, my, sideX, by, SECONDARY_W, 21);
            button(context, "blue", sideX, by, SECONDARY_W, 21, changeHovered, t("change_team"), enabled);
            if (enabled) {
                this.hits.add(new Hit(sideX, by, SECONDARY_W, 21, () -> {
                    this.send("change", entry.id(), "", List.of());
                    TrainerGuiSounds.play("navigation.side");
                }));
            }
            // Abandon sits 23 units below, under the change button.
            this.abandonButton(context, entry, run, sideX, by + 23, SECONDARY_W, 21, mx, my, enabled);
        } else {
            this.abandonButton(context, entry, run, sideX, by, SECONDARY_W, 44, mx, my, enabled);
        }
    }

    /** Boutons du reordre : valider l'ordre complet, ou l'annuler. */
    private void renderOrderButtons(final class_332 context, final BattleTowerStatePayload.Tower entry,
            final int count, final int x, final int y, final int w, final int mx, final int my) {
        // Confirm stays disabled until every team member has a rank; cancel is always enabled,
        // even while pending, since it only discards the local order.
        final int by = y + ACTIONS_Y;
        final int primaryW = w - 26 - SECONDARY_W;
        final int sideX = x + w - 10 - SECONDARY_W;
        // count is the shown team size, at most six.
        final boolean complete = this.ordering.size() == count && !this.pending();
        final boolean confirmHovered = complete && inside(mx, my, x + 10, by, primaryW, 44);
        button(context, "play", x + 10, by, primaryW, 44, confirmHovered,
                t("reorder.confirm", this.ordering.size(), count), complete);
        if (complete) {
            this.hits.add(new Hit(x + 10, by, primaryW, 44, () -> {
                this.send("order", entry.id(), "", List.copyOf(this.ordering));
                // Marks the order as sent so update clears it on the answer instead of filtering
                // it.
                this.orderSent = true;
                TrainerGuiSounds.play("shop.buy");
            }));
        }
        final boolean cancelHovered = inside(mx, my, sideX, by, SECONDARY_W, 44);
        button(context, "cancel", sideX, by, SECONDARY_W, 44, cancelHovered, t("cancel"), true);
        // Cancel only clears the local order and sends nothing.
        this.hits.add(new Hit(sideX, by, SECONDARY_W, 44, () -> {
            this.ordering.clear();
            TrainerGuiSounds.play("navigation.back");
        }));
    }

    /**
     * Removing a member lets it be placed again; a click when all are placed does nothing.
     */
    private void toggleOrder(final UUID id, final int count) {
        if (this.ordering.remove(id)) {
            TrainerGuiSounds.play("navigation.back");
        } else if (this.ordering.size() < count) {
            this.ordering.add(id);
            TrainerGuiSounds.play("shop.select");
        }
    }

    /** Cartouches de la serie : passees vert, en cours or, a venir gris. */
    private static void seriesBar(final class_332 context, final BattleTowerStatePayload.Run run, final int x, final int y, final int w) {
        // Caps the segments at 50; a length of zero or less draws nothing.
        final int count = Math.min(run.seriesLength(), 50);
        if (count <= 0) {
            return;
        }
        // Segment width after 3 unit gaps: seriesLength 7 in 406 units gives (406 - 18) / 7 = 55.
        final int segment = (w - (count - 1) * 3) / count;
        for (int i = 0; i < count; i++) {
            // battleInSeries is 1-based: with 3, segments 0 and 1 are green, 2 is gold and the
            // rest are dark.
            final int color = i < run.battleInSeries() - 1 ? GREEN : i == run.battleInSeries() - 1 ? GOLD : SLOT_FILL;
            final int sx = x + i * (segment + 3);
            context.method_25294(sx, y, sx + segment, y + 4, color);
        }
    }

    /**
     * Abandoning goes through the confirmation popup; the action is sent only from its confirm
     * callback.
     */
    private void abandonButton(final class_332 context, final BattleTowerStatePayload.Tower entry,
            final BattleTowerStatePayload.Run run, final int x, final int y, final int w, final int h,
            final int mx, final int my, final boolean enabled) {
        final boolean hovered = enabled && inside(mx, my, x, y, w, h);
        button(context, "cancel", x, y, w, h, hovered, t("abandon"), enabled);
        if (!enabled) {
            return;
        }
        // No Hit while disabled, so a pending action cannot queue a second confirmation.
        this.hits.add(new Hit(x, y, w, h, () -> {
            TrainerGuiSounds.play("shop.select");
            this.confirmation.open(t("abandon.title"), entry.name(), t("abandon.streak", run.streak()),
                    t("abandon.question"), () -> this.send("abandon", entry.id(), "", List.of()));
        }));
    }

    /**
     * Swap phase: pick one of your team and one opponent Pokemon, then confirm the swap or skip
     * it.
     */
    private void renderSwap(final class_332 context, final BattleTowerStatePayload.Tower entry,
            final BattleTowerStatePayload.Run run, final int x, final int y, final int w, final int mx, final int my) {
        label(context, t("swap.title"), x + 12, y + 12, 1.2F, TEXT);
        fit(context, t("swap.hint"), x + 12, y + 28, w - 24, 0.8F, SOFT);

        // Cartes agrandies tant qu'aucun des deux groupes ne depasse 3 Pokemon.
        final List<BattleTowerStatePayload.Mon> team = first(run.team(), 6);
        final List<BattleTowerStatePayload.Mon> foe = first(run.opponent(), 6);
        // Both groups share one scale so the cards line up: 1.4 only when neither side has more
        // than three Pokemon.
        final float scale = Math.max(team.size(), foe.size()) <= 3 ? 1.4F : 1.0F;
        final int cw = cardW(scale);
        final int ch = cardH(scale);
        // Zone utile jusqu'aux boutons : les deux groupes y sont centres verticalement.
        final int limit = y + ACTIONS_Y - 6;
        // Total height of the two labelled groups: 24 for the labels and 14 between groups, plus
        // both grids.
        final int blockH = 24 + gridHeight(team.size(), scale) + 14 + gridHeight(foe.size(), scale);
        // The block is centred between y + 42 and the limit, never starting above y + 42.
        final int teamLabelY = y + 42 + Math.max(0, (limit - (y + 42) - blockH) / 2);
        label(context, t("swap.yours"), x + 12, teamLabelY, 0.9F, GOLD);
        for (int i = 0; i < team.size(); i++) {
            final BattleTowerStatePayload.Mon mon = team.get(i);
            final int cx = cardX(x, w, i, team.size(), scale);
            final int cy = cardY(teamLabelY + 12, i, scale);
            final boolean hovered = inside(mx, my, cx, cy, cw, ch);
            final boolean picked = mon.id().equals(this.swapGive);
            // Once one of your Pokemon is picked the others dim; the last argument shows health
            // bars on your side only.
            monCard(context, mon, cx, cy, scale, hovered, picked, 0, this.swapGive != null && !picked, true);
            if (hovered) {
                this.tooltip = monTooltip(mon);
            }
            this.hits.add(new Hit(cx, cy, cw, ch, () -> {
                // Clicking the picked card again clears it; clicking another replaces the pick.
                this.swapGive = mon.id().equals(this.swapGive) ? null : mon.id();
                TrainerGuiSounds.play("shop.select");
            }));
        }
        final int theirsLabelY = teamLabelY + 12 + gridHeight(team.size(), scale) + 14;
        label(context, t("swap.theirs"), x + 12, theirsLabelY, 0.9F, RED);
        for (int i = 0; i < foe.size(); i++) {
            final BattleTowerStatePayload.Mon mon = foe.get(i);
            final int cx = cardX(x, w, i, foe.size(), scale);
            final int cy = cardY(theirsLabelY + 12, i, scale);
            // Opponent cards that would cross the button area are neither drawn nor clickable.
            if (cy + ch > limit) {
                break;
            }
            final boolean hovered = inside(mx, my, cx, cy, cw, ch);
            final boolean picked = mon.id().equals(this.swapTake);
            monCard(context, mon, cx, cy, scale, hovered, picked, 0, this.swapTake != null && !picked, false);
            if (hovered) {
                this.tooltip = monTooltip(mon);
            }
            this.hits.add(new Hit(cx, cy, cw, ch, () -> {
                this.swapTake = mon.id().equals(this.swapTake) ? null : mon.id();
                TrainerGuiSounds.play("shop.select");
            }));
        }

        final int by = y + ACTIONS_Y;
        final int primaryW = w - 26 - SECONDARY_W;
        final int skipX = x + w - 10 - SECONDARY_W;
        // Confirm needs both halves of the pair and no pending action.
        final boolean ready = this.swapGive != null && this.swapTake != null && !this.pending();
        final boolean swapHovered = ready && inside(mx, my, x + 10, by, primaryW, 44);
        button(context, "play", x + 10, by, primaryW, 44, swapHovered, t("swap.confirm"), ready);
        if (ready) {
            this.hits.add(new Hit(x + 10, by, primaryW, 44, () -> {
                // The order matters: your Pokemon first, then the opponent's.
                this.send("swap", entry.id(), "", List.of(this.swapGive, this.swapTake));
                TrainerGuiSounds.play("shop.buy");
            }));
        }
        final boolean skipHovered = !this.pending() && inside(mx, my, skipX, by, SECONDARY_W, 44);
        // Skip needs no selection, only no pending action.
        button(context, "blue", skipX, by, SECONDARY_W, 44, skipHovered, t("swap.skip"), !this.pending());
        if (!this.pending()) {
            this.hits.add(new Hit(skipX, by, SECONDARY_W, 44, () -> {
                this.send("skip", entry.id(), "", List.of());
                TrainerGuiSounds.play("navigation.back");
            }));
        }
    }

    // ─── Provisions : cartes distribuees face cachee, puis retournees ───

    private void renderConsumables(final class_332 context, final BattleTowerStatePayload.Tower entry,
            final BattleTowerStatePayload.Run run, final int x, final int y, final int w, final int mx, final int my) {
        // Animation clock for this frame; every time comparison below uses this single value.
        final long now = class_156.method_658();
        // Memes offres de ce combat : l'animation ne se rejoue pas.
        final List<BattleTowerStatePayload.Consumable> offers = first(run.consumables(), 4);
        // Key of this deal: tower, battle number and the shown offer ids, so a reroll producing
        // other offers starts a new animation while ordinary redraws do not.
        final String key = entry.id() + "|" + run.battle() + "|"
                + String.join(",", offers.stream().map(BattleTowerStatePayload.Consumable::id).toList());
        // Once the map holds more than 64 keys it is emptied; any deal still on screen restarts
        // its animation once.
        if (REVEALED.size() > 64) {
            REVEALED.clear();
        }
        // The first frame that sees a key records the start time; later frames and later screens
        // reuse it.
        final long start = REVEALED.computeIfAbsent(key, ignored -> now);
        // The last card starts flipping at this time: with four offers, 600 + 3 * 330 = 1590 ms
        // after the deal.
        final long flipStart = FLIP_DELAY_MS + Math.max(0, offers.size() - 1) * FLIP_STAGGER_MS;
        // Dealing lasts until the last flip ends, 1950 ms with four offers; meanwhile cards and
        // chips are not clickable and reroll and use are disabled.
        final boolean first = now - start < flipStart + FLIP_MS;
        // The run's battle number is shown beside the title.
        final int streak = run.battle();

        final class_2561 title = t("supply.title");
        label(context, title, x + 12, y + 12, 1.2F, TEXT);
        label(context, t("battle_number", streak), x + 20 + Math.round(this.field_22793.method_27525(title) * 1.2F), y + 14, 1.0F, MUTED);
        // The reroll button is drawn disabled while cards are still being dealt.
        this.renderReroll(context, entry, run, x + w - 12 - REROLL_W, y + 8, mx, my, first);
        fit(context, t("supply.subtitle", offers.size()), x + 12, y + 32, w - 24, 1.0F, SOFT);

        // Looked up among all the run's consumables, not only the four shown.
        final BattleTowerStatePayload.Consumable chosen = supplyById(run, this.supply);
        // Cartes centrees, larges d'au plus SUPPLY_CARD_W.
        final int count = Math.max(1, offers.size());
        // Cards share the width left after margins and gaps, capped at 128: four offers give (430
        // - 28 - 27) / 4 = 93, three give 128.
        final int cardW = Math.min(SUPPLY_CARD_W, (w - 28 - SUPPLY_CARD_GAP * (count - 1)) / count);
        final int rowW = count * cardW + (count - 1) * SUPPLY_CARD_GAP;
        // The row is centred: four cards of 93 make 399 units, so cardsX is x + 15.
        final int cardsX = x + (w - rowW) / 2;
        final int cardsY = y + SUPPLY_CARDS_Y;
        for (int i = 0; i < offers.size(); i++) {
            final BattleTowerStatePayload.Consumable offer = offers.get(i);
            final int cx = cardsX + i * (cardW + SUPPLY_CARD_GAP);
            // Card i starts 160 ms after the previous one and slides in over 220 ms; dealt goes 0
            // to 1.
            final float dealt = Math.min(1.0F, Math.max(0.0F, (now - start - i * DEAL_MS) / 220.0F));
            // Card i starts flipping 600 + i * 330 ms after the deal and takes 360 ms; flip goes 0
            // to 1.
            final float flip = Math.min(1.0F, Math.max(0.0F, (now - start - FLIP_DELAY_MS - i * FLIP_STAGGER_MS) / (float) FLIP_MS));
            // Cards not yet dealt are neither drawn nor clickable.
            if (dealt <= 0.0F) {
                continue; // pas encore distribuee
            }
            // Cards become interactive only once the whole deal has finished.
            final boolean open = !first;
            final boolean usable = !offer.targets().isEmpty();
            final boolean picked = offer.id().equals(this.supply);
            // The hover zone reaches 6 units above the card so a lifted card stays hovered.
            final boolean pointed = open && inside(mx, my, cx, cardsY - 6, cardW, SUPPLY_CARD_H + 6);
            final boolean hovered = pointed && usable;
            // La carte choisie s'eleve au-dessus de la main.
            final int cy = cardsY - (picked ? 6 : hovered ? 3 : 0) - Math.round((1.0F - dealt) * 14.0F);
            // Retournement autour de l'axe vertical, sur place.
            context.method_51448().method_22903();
            // The horizontal scale is applied around the card's centre line so the card flips in
            // place.
            context.method_51448().method_46416(cx + cardW / 2.0F, 0.0F, 0.0F);
            // |cos(flip * pi)| goes from 1 to 0 at flip 0.5 and back to 1; the 0.02 floor keeps
            // the card from vanishing at the turn.
            context.method_51448().method_22905(Math.max(0.02F, Math.abs((float) Math.cos(flip * Math.PI))), 1.0F, 1.0F);
            context.method_51448().method_46416(-(cx + cardW / 2.0F), 0.0F, 0.0F);
            // The back is shown in the first half of the flip, the front in the second.
            if (flip < 0.5F) {
                this.cardBack(context, entry, cx, cy, cardW, SUPPLY_CARD_H);
            } else {
                // A card is dimmed when unusable, or when another card is the chosen one.
                this.cardFront(context, offer, cx, cy, cardW, SUPPLY_CARD_H, hovered, picked, !usable || (chosen != null && !picked), usable, now);
            }
            context.method_51448().method_22909();
            // Hovering an open card shows its name and description, plus a red hint when it has no
            // target.
            if (pointed) {
                final List<class_2561> lines = titled(offer.name().method_27661(), offer.description());
                if (!usable) {
                    lines.add(t("supply.unusable.hint").method_27692(class_124.field_1061));
                }
                this.tooltip = lines;
            }
            // Clicking an unusable card only plays the error sound.
            if (open) {
                this.hits.add(new Hit(cx, cy, cardW, SUPPLY_CARD_H,
                        usable ? () -> pickSupply(offer) : () -> TrainerGuiSounds.play("shop.error")));
            }
        }

        // Puces de l'equipe, cibles possibles de la provision.
        final List<BattleTowerStatePayload.Mon> team = first(run.team(), 6);
        // Chip row width with gaps, centred in the panel; six chips make 409 units.
        final int chipsW = team.size() * CHIP_W + Math.max(0, team.size() - 1) * CHIP_GAP;
        final int chipsX = x + (w - chipsW) / 2;
        final int chipsY = y + CHIPS_Y;
        // The prompt text depends on whether nothing is chosen, the effect covers the whole team,
        // or a single target is needed.
        final class_2561 prompt = chosen == null ? t("supply.your_team")
                : chosen.wholeTeam() ? t("supply.team_target") : t("supply.target");
        // Accent colour while a single-target supply waits for its target.
        final boolean guiding = chosen != null && !chosen.wholeTeam() && supplyTarget == null;
        label(context, prompt, x + 12, chipsY - 11, 1.0F, guiding ? ACCENT : GOLD);

        // Contour pulse qui invite a choisir une cible.
        final int invite = (0x80 + (int) (0x7F * (0.5 + 0.5 * Math.sin(now / 220.0)))) << 24 | 0x64DE7C;
        // First pass draws only the chip backgrounds and 3D models; labels come after the depth
        // clear.
        for (int i = 0; i < team.size(); i++) {
            final BattleTowerStatePayload.Mon mon = team.get(i);
            final int cx = chipsX + i * (CHIP_W + CHIP_GAP);
            // A chip highlights on hover only when it is a valid single target and the deal is
            // over.
            final boolean choosable = chosen != null && !chosen.wholeTeam() && targetOf(chosen, mon.id()) != null && !first;
            final boolean hovered = inside(mx, my, cx, chipsY, CHIP_W, CHIP_H);
            slot(context, cx, chipsY, CHIP_W, CHIP_H, choosable && hovered);
            // Models are placed 17 in and 3 down and are 30 units tall.
            this.model(context, mon, cx + 17, chipsY + 3, 30);
        }
        // Modeles d'abord, puis la profondeur est videe pour que les libelles passent devant.
        context.method_51452();
        RenderSystem.clear(256, class_310.field_1703);
        // Second pass uses the same chip positions as the first, so labels, rings and Hits line up
        // with the models.
        for (int i = 0; i < team.size(); i++) {
            final BattleTowerStatePayload.Mon mon = team.get(i);
            final int cx = chipsX + i * (CHIP_W + CHIP_GAP);
            // The chip's entry in the chosen supply's target list, or null when the supply does
            // not affect this Pokemon.
            final BattleTowerStatePayload.Target target = chosen == null ? null : targetOf(chosen, mon.id());
            final boolean choosable = target != null && !chosen.wholeTeam() && !first;
            final boolean hovered = inside(mx, my, cx, chipsY, CHIP_W, CHIP_H);
            // An effect preview is shown on every target of a whole-team supply, or only on the
            // picked single target.
            final boolean shown = target != null && (chosen.wholeTeam() || mon.id().equals(this.supplyTarget));
            // Effet d'equipe : anneau vert sur chaque cible ; sinon la cible choisie, ou l'invitation.
            final int ring = shown ? (chosen.wholeTeam() ? GREEN : ACCENT)
                    : choosable && this.supplyTarget == null ? invite : 0;
            // Chips with no effect under the chosen supply get the no-effect veil; preview is
            // passed only for shown targets.
            this.teamChipLabels(context, mon, cx, chipsY, ring, chosen != null && target == null, shown ? target : null, chosen);
            if (hovered) {
                this.tooltip = monTooltip(mon);
            }
            // Only valid single targets are clickable; clicking the picked chip again clears it.
            if (choosable) {
                this.hits.add(new Hit(cx, chipsY, CHIP_W, CHIP_H, () -> {
                    this.supplyTarget = mon.id().equals(this.supplyTarget) ? null : mon.id();
                    TrainerGuiSounds.play("shop.select");
                }));
            }
        }
        // Apercu de l'effet de la provision choisie.
        fit(context, this.supplyPreview(run, chosen), x + 12, y + 269, w - 24, 1.0F, SOFT);

        // Button row: use the supply on the left, skip on the right.
        final int by = y + ACTIONS_Y;
        final int primaryW = w - 26 - SECONDARY_W;
        final int skipX = x + w - 10 - SECONDARY_W;
        // Use needs a chosen supply, no pending action and a finished deal, plus either at least
        // one target for a whole-team effect or a picked target.
        final boolean ready = chosen != null && !this.pending() && !first
                && (chosen.wholeTeam() ? !chosen.targets().isEmpty() : this.supplyTarget != null);
        final boolean useHovered = ready && inside(mx, my, x + 10, by, primaryW, 44);
        button(context, "play", x + 10, by, primaryW, 44, useHovered, t("supply.use"), ready);
        if (ready) {
            final String id = chosen.id();
            // A whole-team supply is sent with no Pokemon; otherwise the single target's id.
            final List<UUID> target = chosen.wholeTeam() ? List.of() : List.of(this.supplyTarget);
            this.hits.add(new Hit(x + 10, by, primaryW, 44, () -> {
                this.send("consume", entry.id(), id, target);
                TrainerGuiSounds.play("shop.buy");
            }));
        }
        // Passer les provisions demande une confirmation.
        final boolean skipHovered = !this.pending() && inside(mx, my, skipX, by, SECONDARY_W, 44);
        // Skip is not sent directly but through the confirmation popup.
        button(context, "blue", skipX, by, SECONDARY_W, 44, skipHovered, t("supply.skip"), !this.pending());
        if (!this.pending()) {
            this.hits.add(new Hit(skipX, by, SECONDARY_W, 44, () -> {
                TrainerGuiSounds.play("shop.select");
                // The callback sends "skip" only if the player confirms.
                this.confirmation.open(t("supply.skip.title"), entry.name(), t("supply.skip.detail"),
                        t("supply.skip.question"), () -> this.send("skip", entry.id(), "", List.of()));
            }));
        }
    }

    /** Face visible : cadre aux couleurs de sa rarete, reflet, portrait et lore. */
    private void cardFront(final class_332 context, final BattleTowerStatePayload.Consumable offer,
            final int x, final int y, final int w, final int h, final boolean hovered,
            final boolean picked, final boolean dimmed, final boolean usable, final long now) {
        // Rarity colour frames the card; tint is the same colour without alpha, combined with
        // chosen alphas below.
        final int rarity = rarityColor(offer.rarity());
        final int tint = rarity & 0x00FFFFFF;
        context.method_25294(x, y, x + w, y + h, 0xFF232323);
        // The top half goes from a faint tint to the fully transparent tint.
        context.method_25296(x, y, x + w, y + h / 2, 0x48000000 | tint, tint);
        context.method_25294(x, y, x + w, y + 3, rarity);
        // A picked or hovered card gets the full rarity colour, others a semi-transparent one.
        outline(context, x, y, w, h, picked ? rarity : hovered ? rarity : (0xB0000000 | tint));
        final int iconX = x + (w - 32) / 2;
        final int iconY = y + 10;
        // Halo de la couleur de rarete, qui pulse pour les epiques.
        final float glow = "epic".equals(offer.rarity()) ? 0.7F + 0.3F * (float) Math.sin(now / 280.0) : 1.0F;
        // Three overlapping rectangles, each 5 units wider and 3 taller than the next, so the halo
        // stacks alpha toward the icon; epic cards scale the alpha between 0.7 and 1.0 over time.
        for (int ring = 3; ring >= 1; ring--) {
            context.method_25294(iconX - ring * 5, iconY - ring * 3 + 4, iconX + 32 + ring * 5, iconY + 32 + ring * 3 - 4,
                    Math.round(28.0F * glow) << 24 | tint);
        }
        item(context, offer.icon(), iconX, iconY, 32);
        center(context, offer.name(), x + 4, y + 48, w - 8, 1.15F, picked ? ACCENT : TEXT);
        // The second description line, when present, is a subtitle under the name.
        if (offer.description().size() > 1) {
            center(context, offer.description().get(1), x + 4, y + 61, w - 8, 0.85F, MUTED);
        }
        context.method_25294(x + 12, y + 73, x + w - 12, y + 74, 0x14FFFFFF);
        // The first description line is wrapped and at most three lines are shown.
        if (!offer.description().isEmpty()) {
            int lineY = y + 79;
            // Wrapped to (w - 12) / 0.95 because lines are drawn at 0.95 scale, so each ends up at
            // most w - 12 wide.
            for (final class_5481 line
                    : first(this.field_22793.method_1728(offer.description().getFirst(), (int) ((w - 12) / 0.95F)), 3)) {
                context.method_51448().method_22903();
                context.method_51448().method_46416(x + (w - this.field_22793.method_30880(line) * 0.95F) / 2.0F, lineY, 0.0F);
                context.method_51448().method_22905(0.95F, 0.95F, 1.0F);
                context.method_51430(this.field_22793, line, 0, 0, SOFT, false);
                context.method_51448().method_22909();
                lineY += 10;
            }
        }
        // The footer tells which state the card is in: unusable, chosen, whole-team effect, or
        // choose a target.
        final class_2561 foot = t(!usable ? "supply.unusable" : picked ? "supply.chosen"
                : offer.wholeTeam() ? "supply.team_effect" : "supply.choose");
        // Le pied d'une carte inutilisable passe au-dessus du voile.
        context.method_51448().method_22903();
        // An unusable card's footer is raised to depth 260, above the veil drawn at 250, so the
        // red reason stays readable.
        context.method_51448().method_46416(0.0F, 0.0F, usable ? 0.0F : 260.0F);
        center(context, foot, x + 4, y + h - 14, w - 8, 0.85F,
                !usable ? RED : picked ? ACCENT : 0xFF8D8D8D);
        context.method_51448().method_22909();
        // Reflet qui balaie les cartes epiques, puis voile des cartes grisees.
        context.method_51448().method_22903();
        // Sheen and veil are drawn at depth 250, in front of the icon and text.
        context.method_51448().method_46416(0.0F, 0.0F, 250.0F);
        if ("epic".equals(offer.rarity())) {
            // The sheen sweeps every 2600 ms from 20 left of the card to 19 past its right edge;
            // for a 93 wide card at 1300 ms it sits at 1300 * 133 / 2600 - 20 = 46; the 12 unit
            // strip is clipped to the card's inside.
            final int offset = (int) (now % 2600L * (w + 40) / 2600L) - 20;
            final int left = Math.max(x + 1, x + offset);
            final int right = Math.min(x + w - 1, x + offset + 12);
            if (right > left) {
                context.method_25294(left, y + 1, right, y + h - 1, 0x1AFFFFFF);
            }
        }
        // The veil dims unusable cards and the cards not chosen.
        if (dimmed) {
            context.method_25294(x, y, x + w, y + h, 0x88000000);
        }
        context.method_51448().method_22909();
    }

    /** Dos de la carte, aux couleurs de la tour. */
    private void cardBack(final class_332 context, final BattleTowerStatePayload.Tower entry,
            final int x, final int y, final int w, final int h) {
        // The back uses the tower's colour: a gradient from 32% to 15% brightness, thin diagonal
        // stripes, two outlines, icon, a question mark and the tower name.
        final int color = entry.color();
        // shade drops alpha, so full opacity is added back here.
        context.method_25296(x, y, x + w, y + h, 0xFF000000 | shade(color, 0.32F), 0xFF000000 | shade(color, 0.15F));
        // Each stripe steps 3 right for every 3 down, giving a 45 degree line; stripes start at -h
        // so lines entering from the left edge cover the lower left corner.
        for (int stripe = -h; stripe < w; stripe += 9) {
            for (int step = 0; step < h; step += 3) {
                final int sx = x + stripe + step;
                // Only segments entirely inside the card are drawn, which clips the stripes to its
                // edges.
                if (sx >= x && sx + 2 <= x + w) {
                    context.method_25294(sx, y + step, sx + 2, y + step + 3, 0x14FFFFFF);
                }
            }
        }
        // Outer outline at about 65% alpha, inner outline 3 units in at 25%.
        outline(context, x, y, w, h, 0xA6000000 | color);
        outline(context, x + 3, y + 3, w - 6, h - 6, 0x40000000 | color);
        item(context, entry.icon(), x + (w - 36) / 2, y + 30, 36);
        center(context, class_2561.method_43470("?"), x, y + 78, w, 2.0F, GOLD);
        center(context, entry.name(), x + 6, y + h - 15, w - 12, 0.6F, TEXT);
    }

    /** Libelles d'une puce : niveau, statut, nom, PV, effet prevu et anneau. */
    private void teamChipLabels(final class_332 context, final BattleTowerStatePayload.Mon mon,
            final int x, final int y, final int ring, final boolean noEffect,
            final BattleTowerStatePayload.Target preview, final BattleTowerStatePayload.Consumable chosen) {
        // Only a Pokemon with a known maximum HP can count as fainted.
        final boolean fainted = mon.maxHp() > 0 && mon.hp() <= 0;
        // The no-effect veil is darker than the fainted veil; a fainted chip with a preview, such
        // as a revive, stays undimmed.
        if (noEffect) {
            context.method_25294(x + 1, y + 1, x + CHIP_W - 1, y + CHIP_H - 1, 0x99000000);
        } else if (fainted && preview == null) {
            context.method_25294(x + 1, y + 1, x + CHIP_W - 1, y + CHIP_H - 1, 0x73000000);
        }
        // Niveau en haut a droite, statut en haut a gauche, nom sous le modele.
        right(context, t("level", mon.level()), x + CHIP_W - 5, y + 4, 0.7F, SOFT);
        // The status label appears only when the status is not empty; its key is built from the
        // status string.
        if (!mon.status().isEmpty()) {
            label(context, class_2561.method_43471("screen.ralrovio.battle_tower.status." + mon.status()), x + 5, y + 4, 0.7F, 0xFFF8B259);
        }
        center(context, mon.name(), x + 2, y + 36, CHIP_W - 4, 0.85F, TEXT);

        // HP bar 52 units wide under the name.
        final int barX = x + 6;
        final int barW = CHIP_W - 12;
        final int barY = y + 47;
        // A maximum HP of 0 is treated as 1 to avoid dividing by zero.
        final int max = Math.max(1, mon.maxHp());
        final double ratio = Math.max(0.0, Math.min(1.0, (double) mon.hp() / (double) max));
        context.method_25294(barX, barY, barX + barW, barY + 3, 0xFF292929);
        // Green above half, orange above 20%, red below: 30/100 is orange and fills round(52 *
        // 0.3) = 16 units.
        context.method_25294(barX, barY, barX + (int) Math.round(barW * ratio), barY + 3,
                ratio > 0.5 ? GREEN : ratio > 0.2 ? 0xFFF8B259 : 0xFFEB1E1E);
        // PV rendus : rayures sur la portion gagnee.
        if (preview != null && preview.hpAfter() > mon.hp()) {
            // Healing preview: the span from current HP to hpAfter is striped; at 30 to 80 out of
            // 100 that is units 16 to 42.
            final int from = barX + (int) Math.round(barW * ratio);
            final int to = barX + (int) Math.round(barW * Math.min(1.0, (double) preview.hpAfter() / (double) max));
            for (int px = from; px < to; px++) {
                // Stripes alternate every two units between light green and GREEN.
                context.method_25294(px, barY, px + 1, barY + 3, ((px - from) / 2) % 2 == 0 ? 0xFF9FF5B0 : GREEN);
            }
        }
        right(context, class_2561.method_43470(mon.hp() + "/" + mon.maxHp()), x + CHIP_W - 6, y + 53, 0.7F, TEXT);

        // The no-effect text wins over the fainted label.
        if (noEffect) {
            center(context, t("supply.no_effect"), x, y + 24, CHIP_W, 0.75F, RED);
        } else if (fainted && preview == null) {
            center(context, t("fainted"), x, y + 16, CHIP_W, 1.0F, RED);
        }
        // A preview that raises HP shows "revived" for a fainted Pokemon or the HP gained;
        // otherwise it shows the supply's tag.
        if (preview != null) {
            final class_2561 gain = preview.hpAfter() > mon.hp()
                    ? (fainted ? t("supply.revived") : t("supply.gain", preview.hpAfter() - mon.hp()))
                    : chosen.tag();
            center(context, gain, x, y + 24, CHIP_W, 0.95F, GREEN);
        }
        // Anneau de cible ou d'invitation.
        if (ring != 0) {
            outline(context, x, y, CHIP_W, CHIP_H, ring);
        }
    }

    /** Apercu sous les puces : nom et effet, ou les PV avant/apres. */
    private class_2561 supplyPreview(final BattleTowerStatePayload.Run run, final BattleTowerStatePayload.Consumable chosen) {
        // Text under the chips: a default line, a whole-team count, a prompt to pick, the effect
        // tag, or HP before and after.
        if (chosen == null) {
            return t("supply.preview.none");
        }
        if (chosen.wholeTeam()) {
            return t("supply.preview.team", chosen.name(), chosen.targets().size());
        }
        // The target must still be in the team and a valid target of the chosen supply, or the
        // preview asks for a pick.
        final BattleTowerStatePayload.Mon mon = this.supplyTarget == null ? null
                : run.team().stream().filter(member -> member.id().equals(this.supplyTarget)).findFirst().orElse(null);
        final BattleTowerStatePayload.Target target = mon == null ? null : targetOf(chosen, mon.id());
        if (target == null) {
            return t("supply.preview.pick", chosen.name());
        }
        // Supplies that do not raise HP show their tag instead of numbers.
        if (target.hpAfter() <= mon.hp()) {
            return t("supply.preview.effect", chosen.name(), mon.name(), chosen.tag());
        }
        // A fainted Pokemon shows the red fainted label as its "before" value; the "after" value
        // is green.
        final class_2561 before = mon.hp() <= 0 ? t("fainted").method_54663(0xFF6666) : class_2561.method_43470(mon.hp() + "/" + mon.maxHp());
        return t("supply.preview.hp", chosen.name(), mon.name(), before, class_2561.method_43470(target.hpAfter() + "/" + mon.maxHp()).method_54663(0x64DE7C));
    }

    private void renderReroll(final class_332 context, final BattleTowerStatePayload.Tower entry,
            final BattleTowerStatePayload.Run run, final int x, final int y, final int mx, final int my, final boolean dealing) {
        // No reroll data means no button at all.
        final BattleTowerStatePayload.Reroll reroll = run.reroll();
        if (reroll == null) {
            return;
        }
        final boolean affordable = reroll.balance() >= reroll.cost();
        final boolean depleted = reroll.remaining() == 0;
        // Clickable only when the cost is affordable, the server allows it, rerolls remain,
        // nothing is pending and no deal is animating.
        final boolean enabled = affordable && reroll.possible() && !depleted && !this.pending() && !dealing;
        final boolean hovered = inside(mx, my, x, y, REROLL_W, REROLL_H);
        gui(context, (hovered && enabled) ? "trainer/ranks/popup/popup_button_blue_hover.png"
                : "trainer/ranks/popup/popup_button_blue.png", x, y, REROLL_W, REROLL_H, 604, 101);
        // A disabled button is drawn with a dark veil.
        if (!enabled) {
            context.method_25294(x + 1, y + 1, x + REROLL_W - 1, y + REROLL_H - 1, 0x77000000);
        }
        final int textY = y + 6 + 1;
        if (depleted) {
            center(context, t("supply.rerolled"), x + 4, textY, REROLL_W - 8, 1.0F, MUTED);
        } else {
            // Libelle, icone et cout, centres ensemble.
            final class_2561 label = t("supply.reroll");
            final String cost = Integer.toString(reroll.cost());
            final int labelW = this.field_22793.method_27525(label);
            final int costW = this.field_22793.method_1727(cost);
            // Label, 6 unit gap, 12 unit icon, 2 unit gap and cost are centred as one group.
            final int left = x + (REROLL_W - (labelW + 6 + 12 + 2 + costW)) / 2;
            label(context, label, left, textY, 1.0F, enabled ? TEXT : MUTED);
            item(context, reroll.icon(), left + labelW + 6, y + 4, 12);
            label(context, class_2561.method_43470(cost), left + labelW + 6 + 12 + 2, textY, 1.0F, affordable ? GOLD : RED);
        }
        if (hovered) {
            final List<class_2561> lines = new ArrayList<>();
            lines.add(t("supply.reroll.title").method_27692(class_124.field_1065));
            lines.add(t("supply.reroll.hint"));
            // The tooltip always states the cost, then the remaining count when positive, then the
            // first reason the reroll is blocked.
            lines.add(t("supply.reroll.cost", reroll.cost(), reroll.icon().method_7964()).method_27692(class_124.field_1080));
            if (reroll.remaining() > 0) {
                lines.add(t("supply.reroll.remaining", reroll.remaining()).method_27692(class_124.field_1080));
            }
            if (depleted) {
                lines.add(t("supply.reroll.used").method_27692(class_124.field_1061));
            } else if (!affordable) {
                lines.add(t("supply.reroll.funds", reroll.balance()).method_27692(class_124.field_1061));
            } else if (!reroll.possible()) {
                lines.add(t("supply.reroll.none").method_27692(class_124.field_1061));
            }
            this.tooltip = lines;
        }
        // No Hit while disabled.
        if (enabled) {
            this.hits.add(new Hit(x, y, REROLL_W, REROLL_H, () -> {
                this.send("reroll", entry.id(), "", List.of());
                TrainerGuiSounds.play("shop.buy");
            }));
        }
    }

    /**
     * Clicking the chosen supply again unselects it and clears its target.
     */
    private void pickSupply(final BattleTowerStatePayload.Consumable offer) {
        if (offer.id().equals(this.supply)) {
            this.supply = "";
            this.supplyTarget = null;
            TrainerGuiSounds.play("navigation.back");
            return;
        }
        this.supply = offer.id();
        // A previous target is kept only if it is also a target of the new supply.
        if (this.supplyTarget != null && targetOf(offer, this.supplyTarget) == null) {
            this.supplyTarget = null;
        }
        // A single-target supply with exactly one possible target gets that target picked at once.
        if (this.supplyTarget == null && !offer.wholeTeam() && offer.targets().size() == 1) {
            this.supplyTarget = offer.targets().getFirst().id(); // seule cible possible : choisie d'office
        }
        TrainerGuiSounds.play("shop.select");
    }

    /**
     * null for "" as well as null, so "no supply" never matches an offer.
     */
    private static BattleTowerStatePayload.Consumable supplyById(final BattleTowerStatePayload.Run run, final String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        return run.consumables().stream().filter(offer -> offer.id().equals(id)).findFirst().orElse(null);
    }

    /**
     * null when no id is given or the id is not among the offer's targets.
     */
    private static BattleTowerStatePayload.Target targetOf(final BattleTowerStatePayload.Consumable offer, final UUID id) {
        if (id == null) {
            return null;
        }
        return offer.targets().stream().filter(target -> target.id().equals(id)).findFirst().orElse(null);
    }

    /** Couleur du cadre et des halos d'une rarete d'offre. */
    private static int rarityColor(final String rarity) {
        // Any rarity not listed falls back to a grey-blue.
        return switch (rarity) {
            case "uncommon" -> GREEN;
            case "rare" -> 0xFF62C6FF;
            case "epic" -> 0xFFC27CFF;
            default -> 0xFFB9C2CF;
        };
    }

    /**
     * Scales each RGB channel and drops alpha: 0xFF8040 at 0.5 gives 0x804020, since 127.5 rounds
     * up to 128.
     */
    private static int shade(final int rgb, final float factor) {
        final int r = Math.round(((rgb >> 16) & 0xFF) * factor);
        final int g = Math.round(((rgb >> 8) & 0xFF) * factor);
        final int b = Math.round((rgb & 0xFF) * factor);
        // Callers must OR an alpha back in before drawing.
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Four 1 unit lines drawn inside the rectangle's bounds.
     */
    private static void outline(final class_332 context, final int x, final int y,
            final int w, final int h, final int color) {
        context.method_25294(x, y, x + w, y + 1, color);
        context.method_25294(x, y + h - 1, x + w, y + h, color);
        context.method_25294(x, y, x + 1, y + h, color);
        context.method_25294(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * Draws one Pokemon card; highlight, selected, order, dimmed and health control hover tint,
     * name colour, the "#n" badge, the veil and the HP bar.
     */
    private void monCard(final class_332 context, final BattleTowerStatePayload.Mon mon,
            final int x, final int y, final float scale, final boolean highlight,
            final boolean selected, final int order, final boolean dimmed, final boolean health) {
        // Carte 92x54 en coordonnees locales : fond, modele 3D, puis textes par-dessus.
        pushCard(context, x, y, scale);

        // Background texture inset 4 units under the frame texture.
        gui(context, "trainer/profile/profil_party_pokemon_background.png", 4, 4, 84, 50, 168, 100);
        gui(context, "trainer/profile/profil_party_pokemon.png", 0, 0, 92, 54, 184, 108);
        if (highlight) {
            cardOverlay(context, 0x22FFFFFF);
        }
        // The card transform is popped before the model, because model() undoes only the menu
        // transform and expects it to be the current matrix.
        context.method_51448().method_22909();

        // Le modele se dessine hors du repere de la carte, en pixels d'ecran.
        this.model(context, mon, x + Math.round(8.0F * scale), y + Math.round(4.0F * scale), Math.round(31.0F * scale));

        // Textes : retour dans le repere de la carte.
        pushCard(context, x, y, scale);
        final class_2561 level = t("level", mon.level());
        // Level is right-aligned against x 78 at y 25 in card units.
        context.method_27535(this.field_22793, level, 78 - this.field_22793.method_27525(level), 25, TEXT);
        final class_2561 gender = genderSymbol(mon.gender());
        // Gender symbol width plus a 2 unit gap, or 0 when there is no symbol.
        final int genderWidth = gender.getString().isEmpty() ? 0 : this.field_22793.method_27525(gender) + 2;
        // The name is cut to leave room for the symbol, but never below 25 units.
        final class_5481 name = class_2477.method_10517().method_30934(
                this.field_22793.method_1714(mon.name(), Math.max(25, 75 - genderWidth)));
        context.method_35720(this.field_22793, name, 8, 42, selected ? ACCENT : TEXT);
        if (genderWidth > 0) {
            // The symbol follows the drawn name, capped at x 80 so it stays on the card.
            context.method_27535(this.field_22793, gender, Math.min(80, 10 + this.field_22793.method_30880(name)), 42, genderColor(mon.gender()));
        }
        // In the team view the rank badge goes top left at depth 300, in front of the model;
        // elsewhere it is drawn top right.
        if (order > 0 && health) { // reordre : badge #n en haut a gauche, devant le modele 3D
            final class_2561 badge = class_2561.method_43470("#" + order);
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 300.0F);
            context.method_25294(4, 4, 10 + this.field_22793.method_27525(badge), 15, 0xCC000000);
            context.method_27535(this.field_22793, badge, 7, 6, ACCENT);
            context.method_51448().method_22909();
        } else if (order > 0) {
            final class_2561 badge = class_2561.method_43470("#" + order);
            context.method_27535(this.field_22793, badge, 78 - this.field_22793.method_27525(badge), 6, ACCENT);
        }
        // The status moves down to 16 when there is no HP bar.
        if (!mon.status().isEmpty()) {
            right(context, class_2561.method_43471("screen.ralrovio.battle_tower.status." + mon.status()),
                    78, health ? 5 : 16, 0.72F, 0xFFF8B259);
        }
        // Barre de PV seulement quand health est demande.
        final boolean fainted = health && mon.maxHp() > 0 && mon.hp() <= 0;
        // The bar is skipped when maximum HP is unknown.
        if (health && mon.maxHp() > 0) {
            final int barX = 42;
            final int barY = 13;
            final int barW = 36;
            context.method_25294(barX, barY, barX + barW, barY + 3, 0xFF292929);
            // Same colour thresholds as the chips: above 0.5 green, above 0.2 orange, otherwise
            // red.
            final double ratio = Math.max(0.0D, Math.min(1.0D, (double) mon.hp() / (double) mon.maxHp()));
            final int color = ratio > 0.5D ? GREEN : ratio > 0.2D ? 0xFFF8B259 : 0xFFEB1E1E;
            context.method_25294(barX, barY, barX + (int) Math.round(barW * ratio), barY + 3, color);
            right(context, class_2561.method_43470(mon.hp() + "/" + mon.maxHp()), 78, barY + 5, 0.6F, TEXT);
        }
        // The veil is drawn at depth 300 so it covers the model; ineligible or fainted cards get
        // the darker one.
        if (dimmed || fainted || !mon.eligible()) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 300.0F);
            // Voile plus sombre pour les Pokemon inelegibles ou K.O., avec la raison.
            cardOverlay(context, mon.eligible() && !fainted ? 0x77000000 : 0xAA000000);
            // An ineligible Pokemon shows its reason; that wins over the fainted label.
            if (!mon.eligible()) {
                center(context, mon.reason(), 4, 19, 84, 0.7F, RED);
            } else if (fainted) {
                center(context, t("fainted"), 0, 18, 92, 1.0F, RED);
            }
            context.method_51448().method_22909();
        }
        // Pops the transform pushed by the second pushCard.
        context.method_51448().method_22909();
    }

    /**
     * Placeholder card with a dark veil and its 1-based number.
     */
    private void emptySlot(final class_332 context, final int x, final int y, final float scale, final int index) {
        pushCard(context, x, y, scale);
        gui(context, "trainer/profile/profil_party_pokemon_background.png", 4, 4, 84, 50, 168, 100);
        gui(context, "trainer/profile/profil_party_pokemon.png", 0, 0, 92, 54, 184, 108);
        cardOverlay(context, 0x88000000);
        center(context, class_2561.method_43470("#" + index), 0, 22, 92, 1.2F, MUTED);
        context.method_51448().method_22909();
    }

    /** Repositionnement d'une carte 92x54 dans son contenant (x, y), a l'echelle voulue. */
    private static void pushCard(final class_332 context, final int x, final int y, final float scale) {
        // Every call must be matched by a pop of the matrix stack by the caller.
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
    }

    /** Voile translucide sur la zone fond-et-contour du slot. */
    private static void cardOverlay(final class_332 context, final int color) {
        // Two rectangles cover the card's background shape: 1 to 82 wide for the top 37 units,
        // then full width 1 to 91 for the lower band.
        context.method_25294(1, 1, 82, 38, color);
        context.method_25294(1, 38, 91, 53, color);
    }

    /** Jusqu'a 6 Pokemon, les cartes sont agrandies. */
    private static float cardScale(final int count) {
        // Six or fewer cards use the large scale, which columns() pairs with three columns.
        return count <= 6 ? 1.4F : 1.0F;
    }

    private static int columns(final float scale) {
        // Three columns at the large scale, four otherwise.
        return scale > 1.0F ? 3 : 4;
    }

    /**
     * Rounded card size: round(92 * 1.4) = 129 wide and round(54 * 1.4) = 76 high.
     */
    private static int cardW(final float scale) {
        return Math.round(CARD_W * scale);
    }

    private static int cardH(final float scale) {
        return Math.round(CARD_H * scale);
    }

    private static int gridHeight(final int count, final float scale) {
        // Rows rounded up: six cards at 1.4 make two rows, 2 * 76 + 8 = 160; zero cards give 0.
        final int rows = (count + columns(scale) - 1) / columns(scale);
        return rows <= 0 ? 0 : rows * cardH(scale) + (rows - 1) * CARD_GAP;
    }

    /** x d'une carte du quadrillage, chaque ligne centree dans le contenant. */
    private static int cardX(final int x, final int w, final int index, final int count, final float scale) {
        // Centres each row on its own, so a short last row stays centred: card 4 of 5 at 1.4 is in
        // a row of two 266 units wide, giving x + 82 + 137 = x + 219 in a 430 wide panel.
        final int c = columns(scale);
        final int rowStart = (index / c) * c;
        final int inRow = Math.min(c, count - rowStart);
        final int rowWidth = inRow * cardW(scale) + (inRow - 1) * CARD_GAP;
        return x + (w - rowWidth) / 2 + (index - rowStart) * (cardW(scale) + CARD_GAP);
    }

    private static int cardY(final int y, final int index, final float scale) {
        // Row index times the row stride, 84 units at the large scale.
        return y + (index / columns(scale)) * (cardH(scale) + CARD_GAP);
    }

    /** Modele 3D du Pokemon, ou son icone a defaut. */
    private void model(final class_332 context, final BattleTowerStatePayload.Mon mon, final int x, final int y, final int size) {
        // Falls back to the item icon, shifted down 2 and shrunk by 3, when no 3D widget exists.
        if (!this.model(context, mon.id(), mon.icon(), x, y, size)) {
            item(context, mon.icon(), x, y + 2, size - 3);
        }
    }

    /**
     * Draws the cached widget for key at a local position and size; returns false when the stack
     * has no model.
     */
    private boolean model(final class_332 context, final Object key, final class_1799 stack,
            final int x, final int y, final int size) {
        // Le widget travaille en pixels d'ecran : on annule l'echelle et le decalage du menu.
        final ModelWidget widget = this.modelWidget(key, stack, Math.max(1, (int) Math.round(size * this.guiScale())));
        // The widget size is in screen pixels, so the local size is multiplied by guiScale.
        if (widget == null) {
            return false;
        }
        // The widget is placed at screen coordinates matching the local position.
        widget.method_46421(this.screenX(x));
        widget.method_46419(this.screenY(y));
        // Rotation is set every frame so every model faces the same way.
        widget.getRotationVector().set(12.0F, POKEMON_ROTATION_Y, 0.0F);
        context.method_51448().method_22903();
        // Scaling by 1 / guiScale and translating by -guiX and -guiY cancels the menu transform;
        // the 180 depth pushes the model forward.
        final float inv = (float) (1.0D / this.guiScale());
        context.method_51448().method_22905(inv, inv, 1.0F);
        context.method_51448().method_46416(-this.guiX(), -this.guiY(), 180.0F);
        // Mouse coordinates of -1 are passed so the widget never reacts to the pointer.
        try {
            widget.method_25394(context, -1, -1, this.frameDelta);
        } catch (final RuntimeException ignored) {
            // un echec de rendu ne doit pas casser l'ecran
        } finally {
            // The pop happens even when drawing throws, which keeps the matrix stack balanced.
            context.method_51448().method_22909();
        }
        return true;
    }

    /** Modele 3D d'un item stack, du cache ou fraichement cree, null si l'item n'en porte pas. */
    private ModelWidget modelWidget(final Object key, final class_1799 stack, final int size) {
        // Reused only for the same key, the same size and a stack method_31577 considers equal;
        // otherwise rebuilt, for example after a window resize changes guiScale.
        final ModelPreview cached = this.models.get(key);
        // A cached null is returned as is, so non-Pokemon stacks are not probed again every frame.
        if (cached != null && cached.size() == size && class_1799.method_31577(cached.stack(), stack)) {
            return cached.widget(); // y compris null, deja tranche
        }
        ModelWidget widget = null;
        // Only PokemonItem stacks can produce a model; any failure while building leaves widget
        // null.
        if (stack.method_7909() instanceof PokemonItem item) {
            try {
                final RenderablePokemon pokemon = item.asRenderablePokemon(stack);
                if (pokemon != null) {
                    // Scale size / 32, the standard yaw, and a vertical offset of a tenth of the
                    // size downward.
                    widget = new ModelWidget(0, 0, size, size,
                            pokemon, size / 32.0F, POKEMON_ROTATION_Y, -size * 0.1D, false, false);
                    widget.setPokemon(pokemon);
                }
            } catch (final RuntimeException ignored) {
            }
        }
        // Stored even when null, so the failure is remembered until the key or size changes.
        this.models.put(key, new ModelPreview(stack, size, widget));
        return widget;
    }

    /**
     * Any gender other than male or female gives an empty component, which monCard treats as no
     * symbol.
     */
    private static class_2561 genderSymbol(final String gender) {
        return switch (gender) {
            case "male" -> class_2561.method_43470(String.valueOf('\u2642'));
            case "female" -> class_2561.method_43470(String.valueOf('\u2640'));
            default -> class_2561.method_43473();
        };
    }

    private static int genderColor(final String gender) {
        // Anything that is not "female" gets the blue colour; monCard only calls this when a
        // symbol is shown.
        return "female".equals(gender) ? 0xFFFF4D6A : 0xFF55A7FF;
    }

    /**
     * Name, level and details, plus the ineligibility reason when it has text.
     */
    private List<class_2561> monTooltip(final BattleTowerStatePayload.Mon mon) {
        final List<class_2561> lines = new ArrayList<>();
        lines.add(mon.name());
        lines.add(t("level", mon.level()));
        lines.addAll(mon.details());
        // An empty reason text is left out.
        if (!mon.eligible() && !mon.reason().getString().isEmpty()) {
            lines.add(mon.reason());
        }
        return lines;
    }

    /**
     * Shop tab: category buttons, then a scrolling grid of offers clipped to the view band.
     */
    private void renderShop(final class_332 context, final int mx, final int my) {
        gui(context, "trainer/rewards/rewards_panel.png", PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT, 1228, 668);
        // Cleared first so an empty shop or category never shows a stale scrollbar.
        this.shopScroll.clear();
        if (this.state.offers().isEmpty()) {
            center(context, t("shop.empty"), PANEL_X, PANEL_Y + 160, PANEL_WIDTH, 1.2F, SOFT);
            return;
        }
        this.renderCategories(context, mx, my);
        // "" shows all offers; otherwise only offers whose category equals the selected id.
        final List<BattleTowerStatePayload.Offer> offers = this.shopCategory.isEmpty()
                ? this.state.offers() : this.state.offers().stream()
                .filter(offer -> offer.category().equals(this.shopCategory)).toList();
        if (offers.isEmpty()) {
            center(context, t("shop.category_empty"), PANEL_X, PANEL_Y + 158, PANEL_WIDTH, 1.1F, SOFT);
            return;
        }
        final int gridY = SHOP_VIEW_Y;
        final int gridH = SHOP_VIEW_H;
        // Rows rounded up: twelve offers make three rows.
        final int rows = (offers.size() + SHOP_COLUMNS - 1) / SHOP_COLUMNS;
        // Content height is the last row's top plus one card and 8 units of margin: three rows
        // give 2 * 109 + 105 + 8 = 331 for a 293 unit view.
        this.shopScroll.layout((rows - 1) * SHOP_STRIDE_Y + SHOP_CARD_H + 8, gridH);
        // Clip band slightly narrower than the panel so cards never draw over the scrollbar.
        scissor(context, PANEL_X + 7, gridY, PANEL_WIDTH - 22, gridH);
        // Hover is passed on only when the pointer is inside the clipped view, so parts of cards
        // scrolled out of sight do not react.
        final boolean inView = inside(mx, my, PANEL_X + 7, gridY, PANEL_WIDTH - 22, gridH);
        for (int i = 0; i < offers.size(); i++) {
            // Column from i % 5 and row from i / 5; the row's y is shifted by the scroll offset.
            final int x = PANEL_X + 10 + (i % SHOP_COLUMNS) * SHOP_STRIDE_X;
            final int y = SHOP_TRACK_Y + (i / SHOP_COLUMNS) * SHOP_STRIDE_Y - this.shopScroll.offset;
            // Rows fully outside the view are skipped.
            if (y + SHOP_CARD_H < gridY || y > gridY + gridH) {
                continue;
            }
            // The buy button is clickable only when its whole band is inside the view, so a
            // half-hidden button cannot be pressed.
            final boolean clickable = y + SHOP_CARD_H - 20 >= gridY && y + SHOP_CARD_H - 2 <= gridY + gridH;
            this.renderOffer(context, offers.get(i), x, y, inView ? mx : -10000, inView ? my : -10000, clickable);
        }
        // The clip is ended before the scrollbar, which is drawn outside the band.
        context.method_44380();
        context.method_51452();
        RenderSystem.clear(256, class_310.field_1703);
        this.shopScroll.render(context);
    }

    /** Barre de categories : "Tout" puis une entree par categorie, filtre la grille. */
    private void renderCategories(final class_332 context, final int mx, final int my) {
        // One button per category after an extra "all" button with id "", sized equally.
        final List<BattleTowerStatePayload.Category> categories = this.state.categories();
        final int count = categories.size() + 1;
        // Button width is capped at 130: three categories make four buttons, (588 - 12) / 4 = 144,
        // so 130 is used.
        final int width = Math.min(130, (PANEL_WIDTH - 26 - 4 * (count - 1)) / count);
        for (int i = 0; i < count; i++) {
            final BattleTowerStatePayload.Category category = i == 0 ? null : categories.get(i - 1);
            final String id = category == null ? "" : category.id();
            final class_2561 name = category == null ? t("shop.category.all") : category.name();
            // The "all" button has an empty icon, which navButton treats as having no icon.
            final class_1799 icon = category == null ? class_1799.field_8037 : category.icon();
            final int x = PANEL_X + 10 + i * (width + 4);
            this.navButton(context, x, width, name, icon, id.equals(this.shopCategory), inside(mx, my, x, PANEL_Y + 8, width, 26));
            this.hits.add(new Hit(x, PANEL_Y + 8, width, 26, () -> this.selectCategory(id)));
        }
    }

    /** Bouton de navigation : fond, icone et libelle centre. */
    private void navButton(final class_332 context, final int x, final int width, final class_2561 name,
            final class_1799 icon, final boolean selected, final boolean hovered) {
        // Shared by shop categories and ranking scopes: the active texture shows for selected or
        // hovered buttons, and the label shrinks to fit.
        RenderSystem.enableBlend();
        final class_2960 texture = RalrovioCommon.getIdentifier("textures/gui/trainer/ranked_classement/"
                + (selected || hovered ? "ranked_nav_active.png" : "ranked_nav.png"));
        TrainerMenuButtonRenderer.draw(context, texture, x, PANEL_Y + 8, width, 26, 130, 52, 16, 16);
        // An icon takes 15 units: 12 for the icon and 3 of spacing.
        final int iconSpace = icon.method_7960() ? 0 : 15;
        // Scale never exceeds 1 and shrinks until the label fits width - 12 minus the icon space.
        final float scale = Math.min(1.0F, (float) (width - 12 - iconSpace) / Math.max(1, this.field_22793.method_27525(name)));
        final int left = x + (width - iconSpace - Math.round(this.field_22793.method_27525(name) * scale)) / 2;
        item(context, icon, left, PANEL_Y + 15, 12);
        context.method_51448().method_22903();
        // Vertically centred using field_22760 times the scale, plus 1 unit.
        context.method_51448().method_46416(left + iconSpace, PANEL_Y + 8 + (26 - this.field_22793.field_22760 * scale) / 2.0F + 1.0F, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51439(this.field_22793, name, 0, 0, selected ? 0xFFFFFFFF : 0xFFCFCFCF, true);
        context.method_51448().method_22909();
    }

    /**
     * Reselecting the current category does nothing; a change scrolls the grid back to the top.
     */
    private void selectCategory(final String id) {
        if (id.equals(this.shopCategory)) {
            return;
        }
        this.shopCategory = id;
        this.shopScroll.reset();
        TrainerGuiSounds.play("navigation.side");
    }

    /** Taille de la boite du visuel d'une offre. */
    private static final int OFFER_VISUAL = 44;

    /**
     * Offer card: visual, remaining stock, name, prices, and a buy button or the blocked reason;
     * hovering shows lore and full price text.
     */
    private void renderOffer(final class_332 context, final BattleTowerStatePayload.Offer offer,
            final int x, final int y, final int mx, final int my, final boolean clickable) {
        final boolean hovered = inside(mx, my, x, y, SHOP_CARD_W, SHOP_CARD_H);
        // The hover texture is drawn 2 units up and left and 4 units larger, so the card looks
        // raised around the same spot.
        gui(context, hovered ? "boutique/boutique_slot_product_hover.png" : "boutique/boutique_slot_product.png",
                x + (hovered ? -2 : 0), y + (hovered ? -2 : 0), hovered ? 115 : SHOP_CARD_W, hovered ? 109 : SHOP_CARD_H, hovered ? 230 : 222, hovered ? 218 : 210);
        this.renderOfferVisual(context, offer, x, y);
        // The stock counter appears only for limited offers and turns red when sold out.
        if (offer.limit() > 0) {
            right(context, class_2561.method_43470(offer.remaining() + "/" + offer.limit()), x + SHOP_CARD_W - 6, y + 6, 0.75F,
                    offer.remaining() > 0 ? MUTED : RED);
        }
        center(context, offer.name(), x + 4, y + 50, SHOP_CARD_W - 8, 0.95F, TEXT);
        this.renderPrices(context, offer, x, y + 70);
        final int bx = x + 16;
        final int by = y + SHOP_CARD_H - 20;
        // Purchasable offers get a buy button that opens the purchase popup; it stays inert while
        // pending or partly clipped.
        if (offer.canBuy()) {
            final boolean buttonHovered = !this.pending() && inside(mx, my, bx, by, 78, 18);
            gui(context, buttonHovered ? "trainer/ranks/popup/popup_button_blue_hover.png"
                    : "trainer/ranks/popup/popup_button_blue.png", bx, by, 78, 18, 604, 101);
            center(context, t("buy"), bx + 4, by + 5, 70, 0.8F, this.pending() ? MUTED : TEXT);
            if (!this.pending() && clickable) {
                this.hits.add(new Hit(bx, by, 78, 18, () -> this.confirmPurchase(offer)));
            }
        } else {
            // Unpurchasable offers show a disabled plate with the server's reason.
            gui(context, "boutique/slot_boutique_product_disabled.png", bx, by, 78, 18, 160, 37);
            center(context, offer.blockedReason(), bx + 3, by + 5, 72, 0.72F, RED);
        }
        if (hovered) {
            final List<class_2561> lines = new ArrayList<>();
            lines.add(offer.name());
            lines.addAll(offer.lore());
            lines.add(class_2561.method_43473().method_10852(t("price")).method_10852(class_2561.method_43470(" ")).method_10852(priceText(offer)));
            if (!offer.canBuy()) {
                lines.add(offer.blockedReason());
            }
            this.tooltip = lines;
        }
    }

    /** Visuel de l'offre : cosmetique, tag textuel, modele 3D, ou item agrandi. */
    private void renderOfferVisual(final class_332 context, final BattleTowerStatePayload.Offer offer, final int x, final int y) {
        // First successful visual wins: cosmetic preview, text tag, 3D model, then the icon drawn
        // at twice its size.
        final int boxX = x + (SHOP_CARD_W - OFFER_VISUAL) / 2;
        // A cosmetic that fails to render falls through to the next kind of visual.
        if (!offer.cosmetic().isBlank() && cosmetic(context, offer.cosmetic(), boxX, y + 4, OFFER_VISUAL)) {
            return;
        }
        if (!offer.tag().getString().isEmpty()) {
            this.tag(context, offer.tag(), x + 8, y + 4, SHOP_CARD_W - 16, OFFER_VISUAL);
            return;
        }
        // The model is keyed by the offer id, so pruneModels keeps it while the offer exists.
        if (this.model(context, offer.id(), offer.icon(), boxX, y + 4, OFFER_VISUAL)) {
            return;
        }
        // Fallback: the icon at 2x scale centred in the card, with the stack's decorations drawn
        // by method_51431.
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + SHOP_CARD_W / 2.0F - 16.0F, y + 12, 0.0F);
        context.method_51448().method_22905(2.0F, 2.0F, 1.0F);
        context.method_51427(offer.icon(), 0, 0);
        context.method_51431(this.field_22793, offer.icon(), 0, 0);
        context.method_51448().method_22909();
    }

    /**
     * The preview is clipped to its box and the clip is always ended in finally; an exception
     * counts as nothing drawn.
     */
    private boolean cosmetic(final class_332 context, final String id, final int x, final int y, final int size) {
        scissor(context, x, y, size, size);
        try {
            return PlayerCosmeticPreviewRenderer.renderCosmetic(context, id,
                    x + size * 0.5F, y + size * 0.5F, size / 3.0F, this.frameDelta);
        } catch (final RuntimeException ignored) {
            return false;
        } finally {
            // Runs after both normal returns and caught failures.
            context.method_44380();
        }
    }

    private void tag(final class_332 context, final class_2561 tag,
            final int x, final int y, final int w, final int h) {
        // The tag is scaled to fill the width but never beyond 2x.
        final int textWidth = this.field_22793.method_27525(tag);
        final float scale = Math.min(2.0F, w / (float) Math.max(1, textWidth));
        context.method_51448().method_22903();
        // Centred horizontally with its scaled width and vertically with 7 units as the text
        // height.
        context.method_51448().method_46416(x + (w - textWidth * scale) / 2.0F, y + (h - 7.0F * scale) / 2.0F, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51439(this.field_22793, tag, 0, 0, TEXT, true);
        context.method_51448().method_22909();
    }

    /** Rangee d'icones monnaie + cout, centree dans la largeur de la carte. */
    private void renderPrices(final class_332 context, final BattleTowerStatePayload.Offer offer, final int x, final int y) {
        // Two passes: the first measures the whole row, the second draws it from the centred
        // start.
        final float scale = 0.9F;
        int width = 0;
        // Each price takes 14 units (12 icon and 2 gap) plus its amount's width at 0.9 scale, with
        // 8 units between prices.
        for (int i = 0; i < offer.prices().size(); i++) {
            width += (i > 0 ? 8 : 0) + 14
                    + Math.round(this.field_22793.method_1727(Integer.toString(offer.prices().get(i).amount())) * scale);
        }
        int cursor = x + (SHOP_CARD_W - width) / 2;
        for (final BattleTowerStatePayload.Price price : offer.prices()) {
            final String amount = Integer.toString(price.amount());
            // A currency the state does not list gets an empty icon, which item() skips.
            item(context, currencyIcon(price.currency()), cursor, y, 12);
            label(context, class_2561.method_43470(amount), cursor + 14, y + 3, scale,
                    currencyBalance(price.currency()) >= price.amount() ? GOLD : RED);
            // Advances by exactly the width measured in the first pass, so the row stays centred.
            cursor += 14 + Math.round(this.field_22793.method_1727(amount) * scale) + 8;
        }
    }

    /**
     * Opens the quantity popup; the callback sends "buy" with the chosen quantity.
     */
    private void confirmPurchase(final BattleTowerStatePayload.Offer offer) {
        TrainerGuiSounds.play("shop.select");
        this.purchase.open(offer, this.state.currencies(), quantity -> {
            // Purchases carry no tower id and pass the offer id as the target.
            this.send("buy", "", offer.id(), List.of(), quantity);
            TrainerGuiSounds.play("shop.buy");
        });
    }

    /**
     * Comma-separated "amount currency" pairs built by appending to one empty component.
     */
    private class_2561 priceText(final BattleTowerStatePayload.Offer offer) {
        final class_5250 text = class_2561.method_43473();
        for (int i = 0; i < offer.prices().size(); i++) {
            final BattleTowerStatePayload.Price price = offer.prices().get(i);
            if (i > 0) {
                text.method_10852(class_2561.method_43470(", "));
            }
            text.method_10852(class_2561.method_43470(price.amount() + " ")).method_10852(this.currencyName(price.currency()));
        }
        return text;
    }

    /**
     * Unknown currency ids give an empty stack.
     */
    private class_1799 currencyIcon(final String id) {
        return this.state.currencies().stream().filter(currency -> currency.id().equals(id))
                .map(BattleTowerStatePayload.Currency::icon).findFirst().orElse(class_1799.field_8037);
    }

    /**
     * Unknown currency ids count as a balance of 0, so their prices show in red.
     */
    private int currencyBalance(final String id) {
        return this.state.currencies().stream().filter(currency -> currency.id().equals(id))
                .mapToInt(BattleTowerStatePayload.Currency::balance).findFirst().orElse(0);
    }

    /**
     * Unknown currency ids fall back to the raw id as text.
     */
    private class_2561 currencyName(final String id) {
        return this.state.currencies().stream().filter(currency -> currency.id().equals(id))
                .map(BattleTowerStatePayload.Currency::name).findFirst().orElse(class_2561.method_43470(id));
    }

    /**
     * Stats tab: profile totals on the left, one block per tower on the right.
     */
    private void renderStats(final class_332 context, final int mx, final int my) {
        final BattleTowerStatePayload.Profile profile = this.state.profile();
        panel(context, PANEL_X, PANEL_Y, 296, PANEL_HEIGHT, PANEL_FILL);
        label(context, t("stats.profile"), PANEL_X + 10, PANEL_Y + 10, 1.2F, TEXT);
        // Keys, values and colours are parallel arrays; all three must keep the same order and
        // length.
        final String[] keys = {"stats.runs", "stats.wins", "stats.best", "stats.earned", "stats.spent", "stats.purchases"};
        final int[] values = {profile.runs(), profile.wins(), profile.bestStreak(), profile.earned(), profile.spent(), profile.purchases()};
        final int[] colors = {TEXT, GREEN, GOLD, GREEN, RED, TEXT};
        for (int i = 0; i < keys.length; i++) {
            this.infoRow(context, t(keys[i]), class_2561.method_43470(Integer.toString(values[i])), PANEL_X + 8, PANEL_Y + 34 + i * 26, 280, colors[i]);
        }
        fit(context, t("stats.hint"), PANEL_X + 10, PANEL_Y + 34 + keys.length * 26 + 8, 276, 0.8F, SOFT);

        final int x = PANEL_X + 300;
        final int w = PANEL_WIDTH - 300;
        panel(context, x, PANEL_Y, w, PANEL_HEIGHT, PANEL_FILL);
        label(context, t("stats.towers"), x + 10, PANEL_Y + 10, 1.2F, TEXT);
        final List<BattleTowerStatePayload.Tower> towers = this.state.towers();
        // Blocks share the panel height up to 96 each: three towers get 294 / 3 = 98, capped to
        // 96; five get 58, which uses the compact layout.
        final int blockHeight = Math.min(96, (PANEL_HEIGHT - 40) / Math.max(1, towers.size()));
        for (int i = 0; i < towers.size(); i++) {
            final BattleTowerStatePayload.Tower entry = towers.get(i);
            final int y = PANEL_Y + 32 + i * blockHeight;
            // A colour bar in the tower's colour, made opaque, marks each block.
            context.method_25294(x + 8, y, x + 11, y + blockHeight - 8, 0xFF000000 | entry.color());
            item(context, entry.icon(), x + 16, y + 2, 16);
            fit(context, entry.name(), x + 36, y + 5, w - 140, 1.05F, TEXT);
            right(context, entry.difficulty(), x + w - 10, y + 6, 0.9F, TEXT);
            // Blocks 60 units high or more show four info rows; smaller ones show one compact
            // line.
            if (blockHeight >= 60) {
                infoRow(context, t("record"), class_2561.method_43470(Integer.toString(entry.bestStreak())), x + 16, y + 22, (w - 36) / 2, GOLD);
                infoRow(context, t("runs"), class_2561.method_43470(Integer.toString(entry.runs())), x + 20 + (w - 36) / 2, y + 22, (w - 36) / 2, TEXT);
                infoRow(context, t("wins"), class_2561.method_43470(Integer.toString(entry.wins())), x + 16, y + 46, (w - 36) / 2, GREEN);
                infoRow(context, t("earned"), class_2561.method_43470(Integer.toString(entry.earned())), x + 20 + (w - 36) / 2, y + 46, (w - 36) / 2, GOLD);
            } else {
                fit(context, t("stats.compact", entry.bestStreak(), entry.runs(), entry.wins(), entry.earned()), x + 36, y + 20, w - 46, 0.8F, SOFT);
            }
        }
    }

    /** Onglet Classements : une table par tour et par periode, fournie par le serveur. */
    private static final int RANKING_PERIOD_W = 96;
    /**
     * Ranking layout: period buttons from x 490, rows 578 wide and 27 high, the scrolling list
     * from y 145 for 216 units, and the viewer's own row fixed at y 381.
     */
    private static final int RANKING_PERIOD_X = 490;
    private static final int RANKING_ROW_X = 100;
    private static final int RANKING_ROW_W = 578;
    private static final int RANKING_ROW_H = 27;
    private static final int RANKING_HEAD_Y = 132;
    private static final int RANKING_LIST_Y = 145;
    private static final int RANKING_LIST_H = 216;
    private static final int RANKING_OWN_Y = 381;
    private static final int RANKING_SCROLL_X = 695;

    /**
     * Rankings tab: tower and period selectors, headers, the scrolling table for the selected pair
     * and the viewer's own row pinned below.
     */
    private void renderRankings(final class_332 context, final int mx, final int my) {
        gui(context, "trainer/ranked_classement/ranked_background.png", PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT, 1228, 668);
        // Cleared first so nothing scrolls while a table is missing.
        this.rankingScroll.clear();
        final List<BattleTowerStatePayload.Tower> towers = this.state.towers();
        if (towers.isEmpty()) {
            center(context, t("empty"), PANEL_X, PANEL_Y + 160, PANEL_WIDTH, 1.2F, SOFT);
            return;
        }
        // An unknown or empty rankingTower falls back to the first tower.
        if (this.towerById(this.rankingTower) == null) {
            this.rankingTower = towers.get(0).id();
        }
        this.renderRankingScopes(context, towers, mx, my);
        for (int i = 0; i < RANKING_HEADERS.length; i++) {
            center(context, t(RANKING_HEADERS[i]), RANKING_ROW_X + RANKING_COLUMNS[i], RANKING_HEAD_Y, RANKING_WIDTHS[i], 0.9F, MUTED);
        }
        // The table for the current tower and period, if one has arrived.
        final Ranking ranking = this.rankings.get(this.rankingKey());
        // Called every frame; requestRanking throttles itself, so this only sends when the table
        // is missing, stale or a retry is due.
        this.requestRanking(ranking);
        if (ranking == null) {
            MenuLoadingWheelRenderer.draw(context, 395, RANKING_LIST_Y + 108);
            return;
        }
        final BattleTowerRankingPayload data = ranking.payload();
        final List<BattleTowerRankingPayload.Entry> entries = data.entries();
        BattleTowerRankingPayload.Entry hovered = null;
        if (entries.isEmpty()) {
            center(context, t("rankings.empty." + data.period()), RANKING_ROW_X, RANKING_LIST_Y + 94, RANKING_ROW_W, 1.1F, SOFT);
        }
        // Content height: entries times 27 minus 2; twenty entries give 538 units, a maximum
        // offset of 322 and a thumb of 86.
        this.rankingScroll.layout(entries.size() * RANKING_ROW_H - 2, RANKING_LIST_H);
        final boolean inList = inside(mx, my, RANKING_ROW_X, RANKING_LIST_Y, RANKING_ROW_W, RANKING_LIST_H);
        scissor(context, RANKING_ROW_X - 2, RANKING_LIST_Y, RANKING_ROW_W + 4, RANKING_LIST_H);
        // Only rows that can be visible are drawn: from offset / 27 up to 216 / 27 + 2 = 10 rows.
        final int first = this.rankingScroll.offset / RANKING_ROW_H;
        for (int i = first; i < Math.min(entries.size(), first + RANKING_LIST_H / RANKING_ROW_H + 2); i++) {
            final BattleTowerRankingPayload.Entry entry = entries.get(i);
            final int y = RANKING_LIST_Y + i * RANKING_ROW_H - this.rankingScroll.offset;
            // The rank value doubles as the podium index, so ranks 1 to 3 get their own
            // background; the viewer's row is found by player id.
            this.rankingRow(context, entry, RANKING_ROW_X, y, entry.rank(), entry.player().equals(data.self().player()));
            if (inList && inside(mx, my, RANKING_ROW_X, y, RANKING_ROW_W, RANKING_ROW_H - 2)) {
                hovered = entry;
            }
        }
        // The clip ends before the own row, which sits outside the list band.
        context.method_44380();
        // Ton score en bas, sous une ombre qui le detache de la liste.
        gui(context, "trainer/ranked_classement/ranked_shadow.png", RANKING_ROW_X - 1, RANKING_OWN_Y - 22, RANKING_ROW_W + 8, 12, 1195, 24);
        // The own row passes podium 0, so it always uses the plain background.
        this.rankingRow(context, data.self(), RANKING_ROW_X + 2, RANKING_OWN_Y, 0, true);
        if (inside(mx, my, RANKING_ROW_X + 2, RANKING_OWN_Y, RANKING_ROW_W, RANKING_ROW_H - 2)) {
            hovered = data.self();
        }
        this.rankingScroll.render(context);
        // Hovering any row, including the own row, shows the name and the record date, but only
        // when bestAt is set.
        if (hovered != null && hovered.bestAt() > 0L) {
            this.tooltip = List.of(class_2561.method_43470(hovered.name()), recordDate(hovered.bestAt()));
        }
    }

    /** Barre des tours (gauche) et choix de periode (droite). */
    private void renderRankingScopes(final class_332 context, final List<BattleTowerStatePayload.Tower> towers, final int mx, final int my) {
        // Tower buttons share 380 units from PANEL_X + 10; period buttons are placed from
        // RANKING_PERIOD_X.
        final int count = towers.size();
        final int area = 380;
        // Width capped at 130: two towers get min(130, 188) = 130, four get (380 - 12) / 4 = 92.
        final int width = Math.min(130, (area - 4 * (count - 1)) / count);
        for (int i = 0; i < count; i++) {
            final BattleTowerStatePayload.Tower entry = towers.get(i);
            final int x = PANEL_X + 10 + i * (width + 4);
            this.navButton(context, x, width, entry.name(), entry.icon(), entry.id().equals(this.rankingTower), inside(mx, my, x, PANEL_Y + 8, width, 26));
            final String id = entry.id();
            // A tower button keeps the current period; a period button keeps the current tower.
            this.hits.add(new Hit(x, PANEL_Y + 8, width, 26, () -> this.selectRanking(id, this.rankingPeriod)));
        }
        for (int i = 0; i < PERIODS.length; i++) {
            final String period = PERIODS[i];
            // Period buttons are 96 wide with a 4 unit gap, at x 490 and 586.
            final int x = RANKING_PERIOD_X + i * (RANKING_PERIOD_W + 4);
            final boolean hovered = inside(mx, my, x, PANEL_Y + 8, RANKING_PERIOD_W, 26);
            this.navButton(context, x, RANKING_PERIOD_W, t("rankings." + period), class_1799.field_8037, period.equals(this.rankingPeriod), hovered);
            // Hovering a period explains it and adds a grey note on ties.
            this.hits.add(new Hit(x, PANEL_Y + 8, RANKING_PERIOD_W, 26, () -> this.selectRanking(this.rankingTower, period)));
            if (hovered) {
                this.tooltip = List.of(t("rankings." + period + ".hint"), t("rankings.ties").method_27692(class_124.field_1080));
            }
        }
    }

    /** Ligne de la table : case de rang, case joueur, puis les scores. */
    private void rankingRow(final class_332 context, final BattleTowerRankingPayload.Entry entry, final int x, final int y, final int podium, final boolean self) {
        // Fond de ligne, aux couleurs du podium pour les trois premiers.
        gui(context, "trainer/ranked_classement/ranked_slot_background" + (podium >= 1 && podium <= 3 ? "_" + podium : "") + ".png", x, y, RANKING_ROW_W, RANKING_ROW_H - 2, 1155, 49);
        // Cells sit 2 units below the row top.
        final int cy = y + 2;
        // Case 1 : rang #n, ou un tiret si non classe.
        rankingCell(context, RANKING_CELL, x + RANKING_COLUMNS[0], cy, RANKING_WIDTHS[0], 88);
        // A rank of 0 or less shows a dash instead of "#n".
        center(context, class_2561.method_43470(entry.rank() > 0 ? "#" + entry.rank() : "\u2014"), x + RANKING_COLUMNS[0] + 3, cy + 6, RANKING_WIDTHS[0] - 6, 1.0F, TEXT);
        // Case 2 : la tete du joueur et son nom.
        final int nameX = x + RANKING_COLUMNS[1];
        // The player's head is drawn 6 units into the name cell, and the name is fitted after it.
        rankingCell(context, RANKING_NAME_CELL, nameX, cy, RANKING_WIDTHS[1], 269);
        head(context, entry.player(), nameX + 6, cy + 3, 15);
        fit(context, class_2561.method_43470(entry.name()), nameX + 27, cy + 6, RANKING_WIDTHS[1] - 33, 1.0F, self ? OWN_NAME : TEXT);
        // Cases 3-5 : meilleur, victoires, runs.
        final int[] values = {entry.best(), entry.wins(), entry.runs()};
        // Best, wins and runs in the order of the last three headers.
        final int[] colors = {GOLD, GREEN, TEXT};
        for (int i = 0; i < values.length; i++) {
            final int cx = x + RANKING_COLUMNS[i + 2];
            final int cw = RANKING_WIDTHS[i + 2];
            rankingCell(context, RANKING_CELL, cx, cy, cw, 88);
            center(context, class_2561.method_43470(Integer.toString(values[i])), cx + 3, cy + 6, cw - 6, 1.0F, colors[i]);
        }
    }

    /** Case de la table : 21px de haut, bords de 16. */
    private static void rankingCell(final class_332 context, final class_2960 texture, final int x, final int y, final int w, final int textureWidth) {
        // Cell height is RANKING_ROW_H - 6 = 21 with 16 unit borders; the texture is 41 high.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        TrainerMenuButtonRenderer.draw(context, texture, x, y, w, RANKING_ROW_H - 6, textureWidth, 41, 16, 16);
    }

    /**
     * Ignores a click on the current pair; otherwise switches and scrolls to the top, and the next
     * frame requests the table if it is not cached.
     */
    private void selectRanking(final String tower, final String period) {
        if (tower.equals(this.rankingTower) && period.equals(this.rankingPeriod)) {
            return;
        }
        this.rankingTower = tower;
        this.rankingPeriod = period;
        // The old table of the new key, if cached, is shown at once while a refresh may follow.
        this.rankingScroll.reset();
        TrainerGuiSounds.play("navigation.side");
    }

    /**
     * Same "|" key format as receiveRanking.
     */
    private String rankingKey() {
        return this.rankingTower + "|" + this.rankingPeriod;
    }

    /** Demande le classement tant qu'il manque ou qu'il est perime ; relance si le serveur ne repond pas. */
    private void requestRanking(final Ranking shown) {
        // Bypasses send(): ranking requests neither wait for nor start the pending window.
        final long now = System.currentTimeMillis();
        final String key = this.rankingKey();
        // A table younger than 30 seconds is kept without asking again.
        if (shown != null && now - shown.receivedAt() < RANKING_REFRESH_MS) {
            return;
        }
        // The same key is not requested again within 2 seconds; after that a missing answer is
        // requested again.
        if (key.equals(this.rankingRequested) && now - this.rankingRequestedAt < RANKING_RETRY_MS) {
            return;
        }
        if (!ClientPlayNetworking.canSend(BattleTowerActionPayload.ID)) {
            return;
        }
        // The request is recorded before sending, so the next frame sees the throttle.
        this.rankingRequested = key;
        this.rankingRequestedAt = now;
        // The tower id goes in the tower field and the period in the target field.
        ClientPlayNetworking.send(new BattleTowerActionPayload(this.state.token(), "ranking", this.rankingTower, this.rankingPeriod, List.of()));
    }

    /** Sous-titre : mois, nombre de joueurs et temps avant la remise a zero. */
    private class_2561 rankingSubtitle() {
        // Empty until a table arrives; for "all" only the player count is shown.
        final Ranking ranking = this.rankings.get(this.rankingKey());
        if (ranking == null) {
            return class_2561.method_43473();
        }
        final BattleTowerRankingPayload data = ranking.payload();
        // A total of exactly 1 uses the singular key.
        final class_2561 value = t(data.total() == 1 ? "rankings.players.one" : "rankings.players", data.total());
        // Only the monthly period has a month name and a reset countdown.
        if (!"month".equals(data.period())) {
            return value;
        }
        // Le temps restant avance en continu cote client, entre deux rafraichissements serveur.
        final long elapsed = System.currentTimeMillis() - ranking.receivedAt();
        // Works from the server's own time difference, so a wrong client clock does not matter;
        // 90,061,000 ms left with 1000 ms elapsed gives 90,060 seconds, shown as 1 day, 1 hour and
        // 1 minute.
        final long remaining = Math.max(0L, (data.resetsAt() - data.serverTime() - elapsed) / 1000L);
        return class_2561.method_43473().method_10852(monthName(data.month())).method_10852(class_2561.method_43470(" \u2022 "))
                .method_10852(value).method_10852(class_2561.method_43470(" \u2022 "))
                .method_10852(t("rankings.resets", remaining / 86400L, remaining / 3600L % 24L, remaining / 60L % 60L));
    }

    /** "yyyy-MM" -> nom du mois dans la langue du joueur, suivi de l'annee. */
    private static class_2561 monthName(final String month) {
        // A value that fails to parse as "yyyy-MM" is shown unchanged.
        try {
            final YearMonth parsed = YearMonth.parse(month);
            final Locale locale = clientLocale();
            String name = parsed.getMonth().getDisplayName(TextStyle.FULL_STANDALONE, locale);
            // Some locales give a standalone month name made only of digits; the regular full form
            // is used then.
            if (name.chars().allMatch(Character::isDigit)) {
                name = parsed.getMonth().getDisplayName(TextStyle.FULL, locale);
            }
            // The first letter is capitalised in the client locale before the year is appended.
            return class_2561.method_43470(name.substring(0, 1).toUpperCase(locale) + name.substring(1) + " " + parsed.getYear());
        } catch (final DateTimeParseException invalid) {
            // The raw string is shown on parse failure.
            return class_2561.method_43470(month);
        }
    }

    /**
     * Long localized date in the client language, in the system time zone.
     */
    private static class_2561 recordDate(final long bestAt) {
        final String date = DateTimeFormatter
                .ofLocalizedDate(FormatStyle.LONG)
                .withLocale(clientLocale())
                .format(Instant.ofEpochMilli(bestAt).atZone(ZoneId.systemDefault()));
        return t("rankings.record_date", date).method_27692(class_124.field_1080);
    }

    private static Locale clientLocale() {
        // The language code's underscore is turned into a hyphen so Locale.forLanguageTag can read
        // it.
        return Locale.forLanguageTag(class_310.method_1551().method_1526().method_4669().replace('_', '-'));
    }

    /** Tete d'un joueur : son skin une fois charge, sinon le skin par defaut. */
    private static void head(final class_332 context, final UUID player, final int x, final int y, final int size) {
        // The default skin derived from the player's UUID is drawn until the real skin is known.
        final class_8685 skin = skin(player);
        RenderSystem.enableBlend();
        if (skin != null) {
            class_7532.method_52722(context, skin, x, y, size);
        } else {
            // comp_1626 of the default skin for this UUID is drawn as the head.
            class_7532.method_44443(context, class_1068.method_4648(player).comp_1626(), x, y, size);
        }
    }

    /**
     * Le skin du joueur s'il est dans la liste des joueurs connectes, sinon resolu en arriere-plan
     * depuis son profil et garde en cache ; un echec n'est retente qu'apres SKIN_RETRY_MS.
     */
    private static class_8685 skin(final UUID player) {
        // Players in the current list give their skin directly, without a lookup.
        final class_310 client = class_310.method_1551();
        final class_640 entry = client.method_1562() == null
                ? null : client.method_1562().method_2871(player);
        // A present entry is always used, even if SKINS has an older value.
        if (entry != null) {
            return entry.method_52810();
        }
        final class_8685 resolved = SKINS.get(player);
        // A lookup starts only when nothing is cached, the retry time has passed, and no lookup
        // for this player is already pending.
        if (resolved == null && SKIN_RETRY_AT.getOrDefault(player, 0L) <= System.currentTimeMillis() && PENDING_SKINS.add(player)) {
            // The profile is fetched on the worker executor, then its textures are loaded; a
            // missing profile completes with null.
            CompletableFuture
                    .supplyAsync(() -> client.method_1495().fetchProfile(player, true), class_156.method_18349())
                    .thenCompose(result -> result == null || result.profile() == null ? CompletableFuture.<class_8685>completedFuture(null)
                            : client.method_1582().method_52863(result.profile()))
                    .whenComplete((textures, failure) -> client.execute(() -> {
                        // Results are applied on the client thread, so the static maps are only
                        // changed there.
                        PENDING_SKINS.remove(player);
                        // A failure or missing textures delays the next attempt by SKIN_RETRY_MS;
                        // success fills the cache.
                        if (failure != null || textures == null) {
                            SKIN_RETRY_AT.put(player, System.currentTimeMillis() + SKIN_RETRY_MS);
                        } else {
                            SKINS.put(player, textures);
                        }
                    }));
            // Returns null while the lookup runs, so head() draws the default meanwhile.
            return null;
        }
        return resolved;
    }

    /**
     * Linear search by id; null when no tower matches, including for "".
     */
    private BattleTowerStatePayload.Tower towerById(final String id) {
        return this.state.towers().stream().filter(entry -> entry.id().equals(id)).findFirst().orElse(null);
    }

    /**
     * Run of the tower open in the Towers tab, or null when none is open or it has no run.
     */
    private BattleTowerStatePayload.Run currentRun() {
        final BattleTowerStatePayload.Tower entry = this.towerById(this.tower);
        return entry == null ? null : entry.run();
    }

    /** Debut d'une liste bornee par la place disponible. */
    private static <T> List<T> first(final List<T> list, final int max) {
        // A view of the list's first max elements, not a copy.
        return list.subList(0, Math.min(max, list.size()));
    }

    /**
     * Key on the left half, value on the right half, both fitted.
     */
    private void infoRow(final class_332 context, final class_2561 key, final class_2561 value, final int x, final int y, final int w,
            final int color) {
        gui(context, "trainer/ranked/ranked_slot_infos_stats.png", x, y, w, 22, 542, 44);
        fit(context, key, x + 8, y + 7, w / 2 - 12, 0.85F, MUTED);
        fit(context, value, x + w / 2 + 7, y + 7, w / 2 - 14, 0.9F, color);
    }

    /**
     * Texture chosen by style with a "_hover" variant; a disabled button gets a dark veil and
     * muted text.
     */
    private void button(final class_332 context, final String style, final int x, final int y, final int w, final int h,
            final boolean hovered, final class_2561 label, final boolean enabled) {
        // Texture par style, avec une variante "_hover" separee.
        final String path = switch (style) {
            case "cancel" -> "trainer/ranked/button_ranked_cancel";
            case "blue" -> "trainer/ranks/popup/popup_button_blue";
            default -> "trainer/ranked/button_ranked_play";
        };
        // Any style not listed uses the play texture.
        gui(context, path + (hovered ? "_hover" : "") + ".png", x, y, w, h, 604, 101);
        if (!enabled) {
            context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0x88000000);
        }
        // Grand texte pour les gros boutons d'action, petit pour les boutons lateraux.
        final float scale = h >= 36 ? 1.35F : 0.85F;
        // Large label for buttons 36 or more high, small otherwise, centred vertically using the
        // scaled font height.
        center(context, label, x + 6, y + (h - Math.round(this.field_22793.field_22760 * scale)) / 2 + 1, w - 12, scale, enabled ? TEXT : MUTED);
    }

    /**
     * Panels are drawn with blending on so their fill can be translucent.
     */
    private static void panel(final class_332 context, final int x, final int y, final int w, final int h, final int fill) {
        RenderSystem.enableBlend();
        TrainerMenuPanelRenderer.draw(context, x, y, w, h, fill);
    }

    /**
     * Nine-slice slot background with an optional light hover overlay inset by 2.
     */
    private static void slot(final class_332 context, final int x, final int y, final int w, final int h, final boolean hovered) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        TrainerMenuButtonRenderer.draw(context, SLOT, x, y, w, h, 177, 49, 8, 8);
        if (hovered) {
            context.method_25294(x + 2, y + 2, x + w - 2, y + h - 2, SLOT_HOVER);
        }
    }

    /**
     * Scales a 16 unit item to size; null or empty stacks are skipped.
     */
    private void item(final class_332 context, final class_1799 stack, final int x, final int y, final int size) {
        if (stack == null || stack.method_7960()) {
            return;
        }
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(size / 16.0F, size / 16.0F, 1.0F);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
    }

    /**
     * Draws text at (x, y) scaled about that point, without shadow.
     */
    private void label(final class_332 context, final class_2561 text, final int x, final int y, final float scale, final int color) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51439(this.field_22793, text, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    /** Reduit l'echelle si le texte depasse la largeur disponible. */
    private void fit(final class_332 context, final class_2561 text, final int x, final int y, final int width, final float scale,
            final int color) {
        // Shrinks below the requested scale only when the text is too wide: text 120 wide in 90
        // units at scale 1 is drawn at 0.75.
        this.label(context, text, x, y, Math.min(scale, width / (float) Math.max(1, this.field_22793.method_27525(text))), color);
    }

    private void center(final class_332 context, final class_2561 text, final int x, final int y, final int width, final float scale,
            final int color) {
        // Uses the same fitted scale as fit and centres with the scaled width.
        final int textWidth = this.field_22793.method_27525(text);
        final float fitted = Math.min(scale, width / (float) Math.max(1, textWidth));
        this.label(context, text, x + Math.round((width - textWidth * fitted) / 2.0F), y, fitted, color);
    }

    private void right(final class_332 context, final class_2561 text, final int right, final int y, final float scale,
            final int color) {
        // Right-aligns at the given scale without shrinking to fit.
        this.label(context, text, right - Math.round(this.field_22793.method_27525(text) * scale), y, scale, color);
    }

    /**
     * Paths are relative to textures/gui/ in this mod's namespace.
     */
    private static void gui(final class_332 context, final String path, final int x, final int y, final int width, final int height, final int textureWidth, final int textureHeight) {
        texture(context, RalrovioCommon.getIdentifier("textures/gui/" + path), x, y, width, height, textureWidth, textureHeight);
    }

    private static void texture(final class_332 context, final class_2960 texture, final int x, final int y,
            final int width, final int height, final int textureWidth, final int textureHeight) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The whole texture is passed as the source region, so textureWidth and textureHeight must
        // be the image's real size; most callers pass twice the drawn size.
        context.method_25293(texture, x, y, width, height, 0.0F, 0.0F, textureWidth, textureHeight, textureWidth, textureHeight);
    }

    /**
     * Local rectangle converted to screen pixels before clipping.
     */
    private void scissor(final class_332 context, final int x, final int y, final int width, final int height) {
        context.method_44379(this.screenX(x), this.screenY(y), this.screenX(x + width), this.screenY(y + height));
    }

    /**
     * Same half-open test as Hit.contains.
     */
    private static boolean inside(final int mx, final int my, final int x, final int y, final int w, final int h) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    /**
     * All keys live under screen.ralrovio.battle_tower.; args fill the translation's
     * placeholders.
     */
    private static class_5250 t(final String key, final Object... args) {
        return class_2561.method_43469("screen.ralrovio.battle_tower." + key, args);
    }

    /**
     * Scale from local units to screen pixels, computed from the screen size, BASE_HEIGHT and
     * method_4495 of the window.
     */
    private double guiScale() {
        return TrainerMenuLayout.guiScale(this.field_22789, this.field_22790, BASE_HEIGHT, class_310.method_1551().method_22683().method_4495());
    }

    private int guiX() {
        // Centres a 790 unit wide area horizontally on the screen.
        return (int) Math.round((this.field_22789 - 790.0D * this.guiScale()) / 2.0D);
    }

    private int guiY() {
        // Centres the BASE_HEIGHT tall area vertically.
        return (int) Math.round((this.field_22790 - BASE_HEIGHT * this.guiScale()) / 2.0D);
    }

    private int screenX(final int local) {
        // Local to screen: origin plus scaled offset, rounded.
        return this.guiX() + (int) Math.round(local * this.guiScale());
    }

    private int screenY(final int local) {
        return this.guiY() + (int) Math.round(local * this.guiScale());
    }

    private int localX(final double screen) {
        // Screen to local, with floor so a pixel maps to the local unit that contains it.
        return (int) Math.floor((screen - this.guiX()) / this.guiScale());
    }

    private int localY(final double screen) {
        return (int) Math.floor((screen - this.guiY()) / this.guiScale());
    }
}
