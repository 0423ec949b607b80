/*
 * Runs a scaled editor for battle tower entry lists, drawn in a fixed local layout that guiScale,
 * guiX and guiY map onto the real screen. Server payloads arrive through receive: an open payload
 * creates or resets the screen, and later payloads with the same token update it in place. Each
 * frame rebuilds the clickable regions and the tooltip from what it draws, so mouse handlers
 * convert screen coordinates to local ones and run the topmost region from the last frame. User
 * actions go out through send, which holds further actions until the server answers or
 * PENDING_TIMEOUT_MS passes. The picked entry is tracked by index plus its properties string, so
 * it can follow reorders and drop out when the entry changes.
 */
package fr.ralrovio.mod.client.battletower;

import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.client.gui.TrainerActionConfirmation;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerMenuButtonRenderer;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.client.trainer.TrainerMenuPanelRenderer;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.client.BattleTowerEditorActionPayload;
import fr.ralrovio.mod.common.packet.server.BattleTowerEditorPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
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

/**
 * Editor for battle tower entry lists. The sidebar lists the towers' lists or every pool;
 * the main panel shows the selected list's entries and the player's party, from which
 * entries are added, replaced, removed and reordered.
 */
public final class BattleTowerEditorScreen extends class_437 {
    /**
     * Local layout size; guiX centres BASE_WIDTH plus 50 extra units, and both guiScale and guiY
     * take BASE_HEIGHT.
     */
    private static final int BASE_WIDTH = 740;
    private static final int BASE_HEIGHT = 440;
    /**
     * Shared by the sidebar and main panels, which span local y 79 to 413.
     */
    private static final int PANEL_Y = 79;
    private static final int PANEL_HEIGHT = 334;

    /**
     * Colours are ARGB; the high byte is alpha, so SLOT_HOVER below is a mostly transparent white
     * wash.
     */
    private static final int TEXT = 0xFFFFFFFF;
    private static final int MUTED = 0xFFAAAAAA;
    private static final int SOFT = 0xFFDDDDDD;
    private static final int GOLD = 0xFFF4EC97;
    private static final int GREEN = 0xFF64DE7C;
    private static final int RED = 0xFFFF6666;
    private static final int WARNING = 0xFFF8B259;
    private static final int ACCENT = 0xFFFFD74B;
    private static final int PANEL_FILL = 0xFF676767;
    private static final int SLOT_HOVER = 0x1FFFFFFF;
    private static final int DIVIDER = 0xFF4B4B4B;
    /**
     * Texture behind sidebar rows and party chips, drawn through slot().
     */
    private static final class_2960 SLOT =
            RalrovioCommon.getIdentifier("textures/gui/trainer/ranked/ranked_slot_infos.png");

    private static final int FRAME_LEFT = 50;
    /**
     * The confirmation popup is drawn shifted right by this many local units, and clicks and hover
     * positions passed to it are shifted back by the same amount.
     */
    private static final int POPUP_OFFSET = 25;
    /**
     * Sidebar geometry: the list viewport runs from x 96 to 250 and y 87 to 405, with its
     * scrollbar at x 254 to 260, still inside the 88 to 266 panel.
     */
    private static final int SIDE_X = 88;
    private static final int SIDE_W = 178;
    private static final int LIST_X = 96;
    private static final int LIST_Y = 87;
    private static final int LIST_W = 154;
    private static final int LIST_H = 318;
    private static final int SIDE_SCROLL_X = 254;

    /**
     * Sidebar content height is summed from these: a tower group with two lists takes 23 + 2 * 33
     * + 6 = 95 units, where the 33 stride is a 30 unit row plus a 3 unit gap.
     */
    private static final int HEADER_H = 23;
    private static final int ROW_H = 30;
    private static final int ROW_STRIDE = ROW_H + 3;
    private static final int GROUP_GAP = 6;

    private static final int MAIN_X = 272;
    private static final int MAIN_W = 430;
    /**
     * Inner content area of the main panel, x 282 to 692, used by the header, divider, party row
     * and action buttons.
     */
    private static final int IN_X = MAIN_X + 10;
    private static final int IN_W = MAIN_W - 20;

    /**
     * The entry grid clip runs from x 280 to 686 and y 120 to 308; its scrollbar at x 690 lies
     * outside that clip.
     */
    private static final int GRID_X = 280;
    private static final int GRID_Y = 120;
    private static final int GRID_W = 406;
    private static final int GRID_H = 188;
    private static final int GRID_SCROLL_X = 690;
    /**
     * Base card size in card units; boss lists draw cards at 1.4 scale, so 92 x 54 becomes 129 x
     * 76 after rounding.
     */
    private static final int CARD_W = 92;
    private static final int CARD_H = 54;
    private static final int CARD_GAP = 8;

    private static final int DIVIDER_Y = 314;
    private static final int PARTY_LABEL_Y = 320;
    private static final int PARTY_Y = 331;
    /**
     * Six chips of 65 with five gaps of 4 fill exactly 410 units, the full inner width IN_W.
     */
    private static final int CHIP_W = 65;
    private static final int CHIP_H = 30;
    private static final int CHIP_GAP = 4;

    private static final int ACTIONS_Y = 369;
    private static final int ACTIONS_H = 36;
    private static final int ARROW_SIZE = 26;

    /**
     * Action row from left to right: add 282 to 410, replace 414 to 534, remove 538 to 634, then
     * the two 26 unit arrows ending at 692, the right edge of the inner area.
     */
    private static final int ADD_X = 282;
    private static final int ADD_W = 128;
    private static final int REPLACE_X = 414;
    private static final int REPLACE_W = 120;
    private static final int REMOVE_X = 538;
    private static final int REMOVE_W = 96;
    private static final int LEFT_X = 640;
    private static final int RIGHT_X = 666;

    /** Yaw of the card model previews. */
    private static final float POKEMON_ROTATION_Y = 325.0f;
    // Actions are held until the server answers, or at most this long if no answer arrives.
    private static final long PENDING_TIMEOUT_MS = 2000L;
    /**
     * The header shows a notice only while at most this many milliseconds have passed since
     * noticeAt.
     */
    private static final long NOTICE_MS = 6000L;

    /**
     * The index in this array is the value of tab; tab 0 lists towers and any other value lists
     * pools. Each name also forms the "tab." translation key.
     */
    private static final String[] TABS = {"towers", "pools"};

    /**
     * Latest payload from the server; every render and action reads it, and receive replaces it as
     * a whole rather than merging.
     */
    private BattleTowerEditorPayload state;
    private int tab;
    /** Key of the list highlighted in the sidebar; follows the server's selection on each payload. */
    private String viewing;
    /** Index of the picked entry in the selected list. */
    private int pickedIndex = -1;
    /** Properties of the picked entry, used to follow it when the list is reordered. */
    private String pickedSet = "";
    /**
     * Id of the party Pokémon chosen as the source for add and replace; update clears it once that
     * Pokémon is no longer in the party.
     */
    private UUID partyPick;
    /** Time the last action was sent; see {@link #PENDING_TIMEOUT_MS}. */
    private long pendingSince;
    /**
     * An empty notice shows nothing; update only overwrites it with a non-empty one.
     */
    private class_2561 notice = class_2561.method_43473();
    private boolean noticeError;
    private long noticeAt;
    private final Scroll sideScroll = new Scroll(SIDE_SCROLL_X, LIST_Y, LIST_H);
    /** Tall rosters scroll; the panel keeps its fixed height. */
    private final Scroll gridScroll = new Scroll(GRID_SCROLL_X, GRID_Y + 4, GRID_H - 8);
    /**
     * Rebuilt every frame; whichever hovered element assigns it last wins, and it is drawn after
     * the scaled layout is popped.
     */
    private List<class_5481> tooltip = List.of();
    /**
     * Clickable regions in local coordinates, cleared and refilled each frame in draw order;
     * clicks search it from the end, so later-drawn regions take precedence over earlier ones.
     */
    private final List<Hit> hits = new ArrayList<>();
    private final TrainerActionConfirmation confirmation = new TrainerActionConfirmation();
    /**
     * Keyed by Pokémon id; update drops keys of Pokémon that are no longer in the entries or
     * party.
     */
    private final Map<Object, ModelPreview> models = new HashMap<>();
    /**
     * Saved at the start of each frame because model() passes it to the widget it draws.
     */
    private float frameDelta;

    /**
     * Hit area in local coordinates, with left and top edges inclusive and right and bottom edges
     * exclusive, paired with the action a left click runs.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(int mx, int my) {
            return mx >= x && my >= y && mx < x + w && my < y + h;
        }
    }

    /** Cached model widget, rebuilt when the stack or the size changes. */
    private record ModelPreview(class_1799 stack, int size, ModelWidget widget) {}

    /**
     * Vertical scrollbar working in local coordinates; offset always stays in 0..max after layout
     * or scroll, and max is 0 whenever the content fits.
     */
    private static final class Scroll {
        private final int x;
        private final int trackY;
        private final int trackH;
        private int offset;
        private int max;
        private int thumb;
        /** Grab offset inside the thumb while dragging; negative when idle. */
        private int drag = -1;

        Scroll(int x, int trackY, int trackH) {
            this.x = x;
            this.trackY = trackY;
            this.trackH = trackH;
        }

        /**
         * Called every frame before drawing. For content 500 and view 318, max is 182 and the
         * thumb is 318 * 318 / 500 = 202; the thumb never gets shorter than 18, and the offset is
         * clamped again when the content shrinks.
         */
        void layout(int content, int view) {
            this.max = Math.max(0, content - view);
            this.offset = Math.max(0, Math.min(this.offset, this.max));
            // Math.max(1, content) avoids dividing by zero when there is no content.
            this.thumb = Math.max(18, this.trackH * view / Math.max(1, content));
        }

        boolean active() {
            return this.max > 0;
        }

        void reset() {
            this.offset = 0;
        }

        boolean dragging() {
            return this.drag >= 0;
        }

        void release() {
            this.drag = -1;
        }

        /**
         * A positive vertical amount lowers the offset, and the result is clamped; one step of 1.0
         * with step 33 moves the view by one sidebar row.
         */
        void scroll(double vertical, int step) {
            this.offset = Math.max(0, Math.min(this.max, this.offset - (int) Math.round(vertical * step)));
        }

        /**
         * Draws a 6 unit wide dark track and the light thumb, and nothing when the content fits.
         */
        void render(class_332 context) {
            if (this.max <= 0) {
                return;
            }
            context.method_25294(this.x, this.trackY, this.x + 6, this.trackY + this.trackH, 0xFF303030);
            int top = this.thumbY();
            context.method_25294(this.x, top, this.x + 6, top + this.thumb, 0xFFEEEEEE);
        }

        /** Grabs the bar: on the knob keeps the grab offset, in the channel jumps the
         *  knob centre under the cursor. */
        boolean grab(int mx, int my) {
            // The grab zone starts 3 units left of the bar and is 12 units wide, which is easier
            // to hit than the 6 unit bar.
            if (this.max <= 0 || !inside(mx, my, this.x - 3, this.trackY, 12, this.trackH)) {
                return false;
            }
            int top = this.thumbY();
            // A press on the thumb keeps its position inside the thumb; a press elsewhere on the
            // track uses half the thumb height, so dragTo centres the thumb under the cursor at
            // once.
            this.drag = my >= top && my < top + this.thumb ? my - top : this.thumb / 2;
            dragTo(my);
            return true;
        }

        void dragTo(int my) {
            // Maps the thumb top onto the free track length. With trackH 318 and thumb 202 the
            // free length is 116; a thumb top at trackY + 58 gives ratio 0.5 and offset 91 of max
            // 182. Ratios outside 0..1 are clamped.
            double ratio = (double) (my - this.drag - this.trackY) / Math.max(1, this.trackH - this.thumb);
            this.offset = (int) Math.round(Math.max(0.0, Math.min(1.0, ratio)) * this.max);
        }

        private int thumbY() {
            // Inverse of dragTo: the offset share of max is spread over the free track length
            // below the thumb.
            return this.trackY + (int) Math.round((double) ((this.trackH - this.thumb) * this.offset) / Math.max(1, this.max));
        }
    }

    private BattleTowerEditorScreen(BattleTowerEditorPayload state) {
        super(state("title"));
        // The payload used to build the screen is kept as state; its selected list becomes the
        // highlighted one.
        this.state = state;
        this.viewing = state.selected();
    }

    /**
     * Entry point for every editor payload. Open payloads either reset the open editor or create
     * one; any other payload is an update.
     */
    public static void receive(BattleTowerEditorPayload payload) {
        class_310 client = class_310.method_1551();
        BattleTowerEditorScreen current =
                client.field_1755 instanceof BattleTowerEditorScreen open ? open : null;
        if (payload.open()) {
            if (current != null) {
                current.replace(payload);
            } else {
                client.method_1507(new BattleTowerEditorScreen(payload));
                // The opening sound is played after method_1507, with the screen field read back
                // from the client.
                TrainerGuiSounds.playOpening("gui.open", client.field_1755);
            }
            return;
        }
        // An update only applies to the editor session it was issued for.
        if (current != null && current.state.token().equals(payload.token())) {
            // Updates for another token, or arriving with no editor open, are dropped.
            current.update(payload);
        }
    }

    /** An open payload starts over: picks, scroll, cached models and the popup of the
     *  previous state are dropped. */
    private void replace(BattleTowerEditorPayload payload) {
        this.state = payload;
        this.viewing = payload.selected();
        // Clearing the pending time lets the next action go out at once.
        this.pendingSince = 0L;
        clearPick();
        this.partyPick = null;
        this.gridScroll.reset();
        this.models.clear();
        this.confirmation.close();
    }

    private void update(BattleTowerEditorPayload payload) {
        // Computed before state is overwritten, since it compares the old selection with the new
        // one.
        boolean otherList = !payload.selected().equals(this.state.selected());
        this.state = payload;
        // The grid follows the list the server now shows.
        this.viewing = payload.selected();
        // Any payload for this session counts as the answer to the pending action, so buttons come
        // back immediately instead of after the timeout.
        this.pendingSince = 0L;
        // On the same list the pick follows its set to its new index; another list drops it.
        if (otherList) {
            clearPick();
            this.gridScroll.reset();
        } else {
            repick();
        }
        // The party pick only survives while a Pokémon with that id is still in the party.
        if (this.partyPick != null && this.state.party().stream().noneMatch(mon -> mon.id().equals(this.partyPick))) {
            this.partyPick = null;
        }
        // Payloads without notice text keep the previous notice, which then fades out on its own
        // timer; each new notice also plays a success or error sound based on its error flag.
        if (!payload.notice().getString().isEmpty()) {
            this.notice = payload.notice();
            this.noticeError = payload.error();
            this.noticeAt = System.currentTimeMillis();
            TrainerGuiSounds.play(this.noticeError ? "shop.error" : "shop.buy");
        }
        // Drop cached model widgets of Pokémon that are no longer shown.
        Set<Object> shown = new HashSet<>();
        for (BattleTowerEditorPayload.Mon mon : this.state.entries()) {
            shown.add(mon.id());
        }
        for (BattleTowerEditorPayload.Mon mon : this.state.party()) {
            shown.add(mon.id());
        }
        // retainAll on the key set removes the matching cache entries from the map itself.
        this.models.keySet().retainAll(shown);
    }

    /**
     * Keeps the pick attached to the same entry after a payload arrives. If the old index still
     * holds the same properties nothing changes; otherwise the first entry with equal properties
     * takes the pick, and if none matches the pick is cleared.
     */
    private void repick() {
        if (this.pickedIndex < 0) { return; }
        List<BattleTowerEditorPayload.Mon> entries = this.state.entries();
        if (this.pickedIndex < entries.size() && entries.get(this.pickedIndex).properties().equals(this.pickedSet)) {
            return;
        }
        for (BattleTowerEditorPayload.Mon mon : entries) {
            if (mon.properties().equals(this.pickedSet)) {
                // The entry's own index() is taken, not the loop position. With duplicated
                // properties the first match wins: if the picked set moved from index 2 to index
                // 1, the pick becomes 1.
                this.pickedIndex = mon.index();
                return;
            }
        }
        clearPick();
    }

    private void clearPick() {
        this.pickedIndex = -1;
        this.pickedSet = "";
    }

    /**
     * Returns the picked entry only when both index and properties still agree with the current
     * entries. After move() shifts pickedIndex ahead of the server, this gives null until a
     * payload whose entries match arrives, unless the neighbour has the same properties.
     */
    private BattleTowerEditorPayload.Mon picked() {
        return this.pickedIndex >= 0 && this.pickedIndex < this.state.entries().size()
                && this.state.entries().get(this.pickedIndex).properties().equals(this.pickedSet)
                ? this.state.entries().get(this.pickedIndex) : null;
    }

    /**
     * Linear lookup by id; a null id or an id no longer in the party gives null.
     */
    private BattleTowerEditorPayload.Mon partyMon(UUID id) {
        return id == null ? null
                : this.state.party().stream().filter(mon -> mon.id().equals(id)).findFirst().orElse(null);
    }

    /**
     * A pendingSince of 0 means nothing is pending. Otherwise actions are held for 2000 ms: an
     * action sent at t=1000 still blocks at t=2999 and no longer blocks at t=3000.
     */
    private boolean pending() {
        return this.pendingSince > 0L && System.currentTimeMillis() - this.pendingSince < PENDING_TIMEOUT_MS;
    }

    /**
     * Sends one action tagged with the session token. Apart from close, actions are dropped
     * silently while another is pending or when the channel cannot send, and only an action that
     * was really sent starts the pending timer.
     */
    private void send(String action, String list, int index, String expected, UUID pokemon, int value) {
        // Close is never held back by a pending action.
        if (pending() && !"close".equals(action)) return;
        if (!ClientPlayNetworking.canSend(BattleTowerEditorActionPayload.ID)) return;
        ClientPlayNetworking.send(new BattleTowerEditorActionPayload(
                this.state.token(), action, list, index, expected, pokemon, value));
        // Close never starts the pending timer.
        if (!"close".equals(action)) {
            this.pendingSince = System.currentTimeMillis();
        }
    }

    public boolean method_25421() {
        return false;
    }

    /**
     * Left empty; the dim backdrop is drawn at the start of method_25394 instead.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25432() {
        // A close action is sent only while field_22787 and its method_1562() are non-null; it
        // carries an empty list, index -1 and class_156.field_25140 as the Pokémon id.
        if (this.field_22787 != null && this.field_22787.method_1562() != null) {
            this.send("close", "", -1, "", class_156.field_25140, 0);
        }
    }

    @Override
    public void method_25419() {
        // While the confirmation popup is open, this first call only closes the popup; a second
        // call reaches the superclass.
        if (this.confirmation.isOpen()) {
            this.confirmation.close();
        } else {
            super.method_25419();
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Pointer position in local layout units, needed by every hit test below.
        int mx = localX(mouseX);
        int my = localY(mouseY);
        this.frameDelta = delta;
        // While the popup is open or a scrollbar is being dragged, hover is disabled by moving the
        // hover point far outside the layout, so nothing highlights or sets a tooltip.
        boolean blocked = this.confirmation.isOpen() || this.sideScroll.dragging() || this.gridScroll.dragging();
        int hx = blocked ? -10000 : mx;
        int hy = blocked ? -10000 : my;
        this.hits.clear();
        this.tooltip = List.of();
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);
        context.method_51448().method_22903();
        // Translate then scale, so local coordinates map to screen as guiX + local * scale, the
        // same formula as screenX and screenY.
        context.method_51448().method_46416((float) this.guiX(), (float) this.guiY(), 0.0f);
        float scale = (float) this.guiScale();
        context.method_51448().method_22905(scale, scale, 1.0f);
        // Draw order matters for clicks: frame tabs, sidebar and content append to hits in this
        // order, so content regions win where they overlap with earlier ones.
        renderFrame(context, hx, hy);
        renderHeader(context);
        renderSidebar(context, hx, hy);
        renderContent(context, hx, hy);
        // The confirmation popup is drawn shifted right by the popup offset.
        context.method_51448().method_46416((float) POPUP_OFFSET, 0.0f, 0.0f);
        if (this.confirmation.isOpen()) {
            this.confirmation.render(context, this.field_22793, mx - POPUP_OFFSET, my, -2000, -2000, 3000, 3000);
        }
        // Popped before the superclass draw and the tooltip, which both work in raw screen
        // coordinates.
        context.method_51448().method_22909();
        super.method_25394(context, mouseX, mouseY, delta);
        // The tooltip is placed at the raw mouse position and is not affected by the layout scale.
        if (!blocked && !this.tooltip.isEmpty()) {
            context.method_51447(this.field_22793, this.tooltip, mouseX, mouseY);
        }
    }

    /**
     * Draws the background and the top tabs, and registers one click region per tab.
     */
    private void renderFrame(class_332 context, int mx, int my) {
        gui(context, "trainer/global/background_menu_no_side.png", 0, 4, 740, 436, 1480, 872);
        // Tabs are drawn right to left, then the active one again on top.
        for (int i = TABS.length - 1; i >= 0; i--) {
            int x = TrainerMenuLayout.topTabX(i);
            // A tab is highlighted when it is active or hovered.
            boolean highlighted = this.tab == i || inside(mx, my, x, 0, 104, 26);
            gui(context, highlighted
                            ? "trainer/global/menu_button_top_hover.png"
                            : "trainer/global/menu_button_top.png",
                    x, 0, 104, 26, 208, 52);
        }
        // The active tab is drawn again after the loop, so its texture is the last tab texture
        // drawn.
        gui(context, "trainer/global/menu_button_top_hover.png",
                TrainerMenuLayout.topTabX(this.tab), 0, 104, 26, 208, 52);
        for (int i = 0; i < TABS.length; i++) {
            int x = TrainerMenuLayout.topTabX(i);
            center(context, state("tab." + TABS[i]),
                    x + 6, 8, 92, 1.25f, this.tab == i ? 0xFF333333 : 0xFF555555);
            int index = i;
            // The index is copied into a final local so the lambda captures the value of this
            // iteration.
            this.hits.add(new Hit(x, 0, 104, 26, () -> selectTab(index)));
        }
    }

    /**
     * Switching tabs resets only the sidebar scroll; it sends nothing, so the list shown in the
     * grid stays as it is.
     */
    private void selectTab(int index) {
        if (this.tab == index) { return; }
        this.tab = index;
        this.sideScroll.reset();
        TrainerGuiSounds.play("navigation.top");
    }

    private void renderHeader(class_332 context) {
        class_2561 title = state("title");
        fit(context, title, 98, 57, 300, 1.28f, TEXT);
        if (!this.notice.getString().isEmpty() && System.currentTimeMillis() - this.noticeAt <= NOTICE_MS) {
            // The notice fills the space between the title end plus 10 and x 697. For a title 200
            // units wide, left is 98 + 10 + 256 = 364, leaving 333 units; a notice 400 units wide
            // then draws at scale 0.8325, never above 0.9.
            int left = 98 + 10 + Math.round(Math.min(300, this.field_22793.method_27525(title) * 1.28f));
            float scale = Math.min(0.9f, (float) (697 - left) / Math.max(1, this.field_22793.method_27525(this.notice)));
            right(context, this.notice, 697, 60, scale, this.noticeError ? RED : GREEN);
        }
    }

    /**
     * Builds the sidebar from the towers on tab 0 or the pools otherwise, sums their heights to
     * lay out the scrollbar, then draws rows under a clip starting at the scrolled offset.
     */
    private void renderSidebar(class_332 context, int mx, int my) {
        panel(context, SIDE_X, PANEL_Y, SIDE_W, PANEL_HEIGHT, PANEL_FILL);
        List<BattleTowerEditorPayload.TowerNode> groups =
                this.tab == 0 ? this.state.towers() : List.of();
        List<BattleTowerEditorPayload.ListRef> pools =
                this.tab == 0 ? List.of() : this.state.pools();
        int content = 0;
        for (BattleTowerEditorPayload.TowerNode group : groups) {
            content += HEADER_H + group.lists().size() * ROW_STRIDE + GROUP_GAP;
        }
        content += pools.size() * ROW_STRIDE;
        // With nothing to list, the placeholder is drawn and the method returns before layout, so
        // no rows or scrollbar are drawn and no click regions are added.
        if (content == 0) {
            center(context, state("empty"), LIST_X, 239, LIST_W + 8, 1.00f, SOFT);
            return;
        }
        this.sideScroll.layout(content, LIST_H);
        // Hover is limited to the viewport, so rows scrolled past its edges do not highlight or
        // react.
        boolean inView = inside(mx, my, LIST_X, LIST_Y, LIST_W, LIST_H);
        int hx = inView ? mx : -10000;
        int hy = inView ? my : -10000;
        scissor(context, LIST_X - 2, LIST_Y, LIST_W + 4, LIST_H);
        // y starts above the viewport by the scroll offset and advances for every header and row,
        // visible or not, so positions stay consistent.
        int y = LIST_Y - this.sideScroll.offset;
        for (BattleTowerEditorPayload.TowerNode group : groups) {
            if (visible(y, HEADER_H)) {
                item(context, group.icon(), LIST_X, y + 3, 14);
                fit(context, group.name(), LIST_X + 18, y + 6, LIST_W - 18, 1.00f, TEXT);
                context.method_25294(LIST_X, y + HEADER_H - 4, LIST_X + LIST_W, y + HEADER_H - 3, DIVIDER);
            }
            y += HEADER_H;
            for (BattleTowerEditorPayload.ListRef list : group.lists()) {
                listRow(context, list, y, hx, hy);
                y += ROW_STRIDE;
            }
            y += GROUP_GAP;
        }
        for (BattleTowerEditorPayload.ListRef list : pools) {
            listRow(context, list, y, hx, hy);
            y += ROW_STRIDE;
        }
        // The clip is released before the scrollbar is drawn, since the bar at x 254 lies outside
        // the clip rectangle, which ends at x 252.
        context.method_44380();
        this.sideScroll.render(context);
    }

    /**
     * Draws one list row and registers its click region; off-screen rows are skipped.
     */
    private void listRow(class_332 context, BattleTowerEditorPayload.ListRef list, int y,
                         int mx, int my) {
        if (!visible(y, ROW_H)) { return; }
        boolean selected = list.key().equals(this.viewing);
        boolean hovered = inside(mx, my, LIST_X, y, LIST_W, ROW_H);
        slot(context, LIST_X, y, LIST_W, ROW_H, hovered || selected);
        if (selected) {
            context.method_25294(LIST_X + 2, y + 5, LIST_X + 4, y + ROW_H - 5, ACCENT);
        }
        // The count is fitted first and the title into whatever remains, so a long title
        // scales down instead of crossing the digits.
        boolean boss = list.capacity() > 0;
        class_2561 count = class_2561.method_43470(boss ? list.size() + "/" + list.capacity() : Integer.toString(list.size()));
        right(context, count, LIST_X + LIST_W - 7, y + 7, 0.85f,
                boss && list.size() < list.capacity() ? WARNING : boss ? GOLD : SOFT);
        // Width of the scaled count plus a 10 unit margin, subtracted from the title's room.
        int countWidth = Math.round(this.field_22793.method_27525(count) * 0.85f) + 10;
        fit(context, list.title(), LIST_X + 8, y + 6, LIST_W - 14 - countWidth, 0.85f, selected ? ACCENT : TEXT);
        fit(context, list.subtitle(), LIST_X + 8, y + 18, LIST_W - 14, 0.7f, MUTED);
        // Only the visible part stays clickable under the clip.
        int top = Math.max(y, LIST_Y);
        int bottom = Math.min(y + ROW_H, LIST_Y + LIST_H);
        String key = list.key();
        this.hits.add(new Hit(LIST_X, top, LIST_W, bottom - top, () -> view(key)));
    }

    /**
     * True when any part of the span from y to y + h overlaps the list viewport.
     */
    private static boolean visible(int y, int h) {
        return y + h > LIST_Y && y < LIST_Y + LIST_H;
    }

    /** Asks the server to show another list; the grid follows its answer. */
    private void view(String key) {
        // Re-selecting the highlighted list does nothing; another list is refused with an error
        // sound while an action is pending.
        if (key.equals(this.viewing)) { return; }
        if (pending()) {
            TrainerGuiSounds.play("shop.error");
            return;
        }
        // The highlight, the cleared pick and the reset scroll are applied before the server
        // answers; update then sets viewing to whatever the answer selects.
        this.viewing = key;
        clearPick();
        this.gridScroll.reset();
        send("view", key, -1, "", class_156.field_25140, 0);
        TrainerGuiSounds.play("navigation.side");
    }

    /**
     * With no selected list only a placeholder is drawn, so the grid, party row and actions, along
     * with their click regions, are all absent.
     */
    private void renderContent(class_332 context, int mx, int my) {
        panel(context, MAIN_X, PANEL_Y, MAIN_W, PANEL_HEIGHT, PANEL_FILL);
        if (this.state.selected().isEmpty()) {
            center(context, state("empty"), MAIN_X, 239, MAIN_W, 1.20f, SOFT);
            return;
        }
        boolean boss = this.state.capacity() > 0;
        int size = this.state.entries().size();
        class_2561 count = class_2561.method_43470(
                boss ? size + "/" + this.state.capacity() : Integer.toString(size));
        // The list counter is gold when full or for lists without capacity, and shows the warning
        // colour while a boss list is below capacity.
        right(context, count, IN_X + IN_W, 89, 1.30f,
                boss && size < this.state.capacity() ? WARNING : GOLD);
        right(context, state("count"), IN_X + IN_W, 105, 0.7f, MUTED);
        // The title is fitted into the space left beside the counter.
        int countWidth = Math.round(this.field_22793.method_27525(count) * 1.30f) + 12;
        fit(context, this.state.title(), IN_X, 89, IN_W - countWidth, 1.30f, TEXT);
        fit(context, this.state.subtitle(), IN_X, 105, 360, 0.8f, MUTED);

        renderGrid(context, mx, my, boss);
        context.method_25294(IN_X, DIVIDER_Y, IN_X + IN_W, DIVIDER_Y + 1, DIVIDER);
        renderParty(context, mx, my, boss);
        renderActions(context, mx, my, boss);
    }

    /**
     * Lays out entry cards plus empty slots in a centred grid, scrolls it when taller than the
     * clip, and registers pick and add regions for visible cells.
     */
    private void renderGrid(class_332 context, int mx, int my, boolean boss) {
        List<BattleTowerEditorPayload.Mon> entries = this.state.entries();
        float scale = boss ? 1.40f : 1.00f;
        int columns = boss ? 3 : 4;
        int cw = Math.round(CARD_W * scale);
        int ch = Math.round(CARD_H * scale);
        // Boss lists show every free slot up to their capacity; other lists a single add slot.
        int free = boss ? Math.max(0, this.state.capacity() - entries.size()) : 1;
        int cells = entries.size() + free;
        int rows = (cells + columns - 1) / columns;
        // For a list without capacity and 10 entries, the 11 cells form 3 rows of 4, with content
        // 162 + 16 + 8 = 186 and top 120 + 5 = 125; the extra 8 units are the 4 unit margins top
        // and bottom.
        int content = rows * ch + Math.max(0, rows - 1) * CARD_GAP + 8;
        this.gridScroll.layout(content, GRID_H);
        // With the scrollbar shown, 10 units are kept clear on the right so cards are centred left
        // of the bar.
        int width = GRID_W - (this.gridScroll.active() ? 10 : 0);
        int rowWidth = columns * cw + (columns - 1) * CARD_GAP;
        int left = GRID_X + Math.max(0, (width - rowWidth) / 2);
        int top = this.gridScroll.active()
                ? GRID_Y + 4 - this.gridScroll.offset
                : GRID_Y + Math.max(4, (GRID_H - content + CARD_GAP) / 2);
        boolean inView = inside(mx, my, GRID_X, GRID_Y, GRID_W, GRID_H);
        int hx = inView ? mx : -10000;
        int hy = inView ? my : -10000;
        BattleTowerEditorPayload.Mon party = partyMon(this.partyPick);
        scissor(context, GRID_X, GRID_Y, GRID_W, GRID_H);
        for (int i = 0; i < cells; i++) {
            int x = left + (i % columns) * (cw + CARD_GAP);
            int y = top + (i / columns) * (ch + CARD_GAP);
            // Cells lying wholly outside the clip are skipped, so they neither draw nor register a
            // hit.
            if (y + ch < GRID_Y || y > GRID_Y + GRID_H) { continue; }
            boolean hovered = inside(hx, hy, x, y, cw, ch);
            int hitTop = Math.max(y, GRID_Y);
            int hitBottom = Math.min(y + ch, GRID_Y + GRID_H);
            if (i < entries.size()) {
                BattleTowerEditorPayload.Mon mon = entries.get(i);
                // A card shows as picked only when both the index and the properties match, like
                // picked().
                boolean picked = mon.index() == this.pickedIndex && mon.properties().equals(this.pickedSet);
                card(context, mon, x, y, scale, hovered, picked, boss ? i + 1 : 0);
                if (hovered) { this.tooltip = entryTooltip(mon, boss ? i + 1 : 0); }
                this.hits.add(new Hit(x, hitTop, cw, hitBottom - hitTop, () -> pick(mon)));
            } else {
                // Only the first empty cell is the add slot; the others are labelled with their
                // 1-based position and have no click region.
                boolean adds = i == entries.size();
                // The add slot looks active only with a party pick and no pending action, but its
                // click region is registered regardless, so add() repeats the checks.
                boolean active = adds && party != null && !pending();
                emptySlot(context, x, y, scale, class_2561.method_43470(adds ? "+" : "#" + (i + 1)),
                        hovered && adds, active);
                if (hovered && adds) {
                    this.tooltip = lines(List.of(state(party == null ? "hint.pick" : "add.slot",
                            party == null ? "" : party.name())));
                }
                if (adds) {
                    this.hits.add(new Hit(x, hitTop, cw, hitBottom - hitTop, this::add));
                }
            }
        }
        // The clip ends before the scrollbar is drawn, since the bar at x 690 lies right of the
        // grid clip, which ends at x 686.
        context.method_44380();
        context.method_51452();
        RenderSystem.clear(256, class_310.field_1703);
        this.gridScroll.render(context);
        if (entries.isEmpty()) {
            center(context, state("list_empty"), GRID_X, GRID_Y + GRID_H / 2 - 4, GRID_W, 1.00f, SOFT);
        }
    }

    /**
     * Clicking the picked card again clears the pick; any other card becomes the pick.
     */
    private void pick(BattleTowerEditorPayload.Mon mon) {
        if (mon.index() == this.pickedIndex && mon.properties().equals(this.pickedSet)) {
            clearPick();
            TrainerGuiSounds.play("navigation.back");
        } else {
            this.pickedIndex = mon.index();
            this.pickedSet = mon.properties();
            TrainerGuiSounds.play("shop.select");
        }
    }

    /** Draws one entry card: background, model, level, name, order badge and state marks. */
    private void card(class_332 context, BattleTowerEditorPayload.Mon mon, int x, int y, float scale,
                      boolean hovered, boolean picked, int order) {
        // The card transform lets the card body use fixed card units from 0..92 by 0..54, scaled
        // for boss lists.
        pushCard(context, x, y, scale);
        gui(context, "trainer/profile/profil_party_pokemon_background.png", 4, 4, 84, 50, 168, 100);
        gui(context, "trainer/profile/profil_party_pokemon.png", 0, 0, 92, 54, 184, 108);
        if (hovered) { cardOverlay(context, 0x22FFFFFF); }
        // Popped so the model is drawn in layout units; its offsets and size are scaled by hand to
        // match the card.
        context.method_51448().method_22909();
        // The model is drawn outside the card transform, between the background and the text.
        if (mon.usable()) {
            model(context, mon, x + Math.round(8 * scale), y + Math.round(4 * scale), Math.round(31 * scale));
        }
        pushCard(context, x, y, scale);
        // The level is right-aligned to card x 78 and omitted when not positive.
        if (mon.level() > 0) {
            class_2561 level = state("level", mon.level());
            context.method_27535(this.field_22793, level, 78 - this.field_22793.method_27525(level), 25, TEXT);
        }
        // The name is trimmed to leave room for the gender symbol.
        class_2561 gender = genderSymbol(mon.gender());
        int genderWidth = gender.getString().isEmpty() ? 0 : this.field_22793.method_27525(gender) + 2;
        // The name is cut to 75 units less the gender width, but never below 25.
        class_5481 name =
                class_2477.method_10517().method_30934(
                        this.field_22793.method_1714(mon.name(), Math.max(25, 75 - genderWidth)));
        context.method_35720(this.field_22793, name, 8, 42, picked ? ACCENT : TEXT);
        if (genderWidth > 0) {
            // The symbol follows the trimmed name with a 2 unit gap and is kept at or left of x
            // 80.
            context.method_27535(this.field_22793, gender, Math.min(80, 10 + this.field_22793.method_30880(name)), 42,
                    genderColor(mon.gender()));
        }
        // Only boss lists pass a positive order; the first one uses the accent colour.
        if (order > 0) {
            class_2561 badge = class_2561.method_43470("#" + order);
            context.method_27535(this.field_22793, badge, 78 - this.field_22793.method_27525(badge), 6,
                    order == 1 ? ACCENT : SOFT);
        }
        context.method_51448().method_22903();
        // Raised in depth above the model, which draws at depth 180, so the invalid overlay, the
        // warning mark and the outline cover it.
        context.method_51448().method_46416(0.0f, 0.0f, 300.0f);
        // Unusable entries get a dark overlay and the invalid label; usable ones with problem text
        // only show a warning mark.
        if (!mon.usable()) {
            cardOverlay(context, 0xAA000000);
            center(context, state("invalid"), 0, 18, CARD_W, 1.00f, RED);
        } else if (!mon.problem().getString().isEmpty()) {
            context.method_27535(this.field_22793, class_2561.method_43470("!").method_27692(class_124.field_1067),
                    78 - this.field_22793.method_1727("!"), 15, WARNING);
        }
        if (picked) { outline(context, 0, 0, CARD_W, CARD_H, ACCENT); }
        // Two pops: one for the depth raise and one for the second card transform.
        context.method_51448().method_22909();
        context.method_51448().method_22909();
    }

    /**
     * Draws a darkened card with a centred label; the white wash appears only when the slot is
     * both hovered and active.
     */
    private void emptySlot(class_332 context, int x, int y, float scale, class_2561 label,
                           boolean hovered, boolean active) {
        pushCard(context, x, y, scale);
        gui(context, "trainer/profile/profil_party_pokemon_background.png", 4, 4, 84, 50, 168, 100);
        gui(context, "trainer/profile/profil_party_pokemon.png", 0, 0, 92, 54, 184, 108);
        cardOverlay(context, 0x88000000);
        if (hovered && active) { cardOverlay(context, 0x22FFFFFF); }
        center(context, label, 0, 20, CARD_W, 1.40f, active ? GREEN : MUTED);
        context.method_51448().method_22909();
    }

    /**
     * Tooltip lines: name with order, a lead line for order 1, details, then problem text coloured
     * by usability, a separator line and the properties string in its own lines via method_1728 at
     * width 260.
     */
    private List<class_5481> entryTooltip(BattleTowerEditorPayload.Mon mon, int order) {
        List<class_2561> lines = new ArrayList<>();
        // Boss entries show their fight order next to the name.
        lines.add(order > 0 ? class_2561.method_43473().method_10852(mon.name()).method_10852(class_2561.method_43470("  #" + order)
                .method_27692(class_124.field_1065)) : mon.name());
        if (order == 1) {
            lines.add(state("lead").method_27692(class_124.field_1065));
        }
        lines.addAll(mon.details());
        if (!mon.problem().getString().isEmpty()) {
            lines.add(mon.problem().method_27661().method_27692(mon.usable() ? class_124.field_1065 : class_124.field_1061));
        }
        List<class_5481> result = lines(lines);
        result.add(class_5481.field_26385);
        result.add(state("properties").method_27692(class_124.field_1080)
                .method_30937());
        result.addAll(this.field_22793.method_1728(class_2561.method_43470(mon.properties()).method_27692(class_124.field_1063), 260));
        return result;
    }

    /**
     * Turns each component into exactly one tooltip line without wrapping.
     */
    private static List<class_5481> lines(List<class_2561> lines) {
        List<class_5481> result =
                new ArrayList<>();
        for (class_2561 line : lines) {
            result.add(line.method_30937());
        }
        return result;
    }

    /**
     * Draws the party label and a hint, then six chips; party members beyond the sixth are not
     * shown.
     */
    private void renderParty(class_332 context, int mx, int my, boolean boss) {
        label(context, state("party"), IN_X, PARTY_LABEL_Y, 0.8f, MUTED);
        boolean full = boss && this.state.entries().size() >= this.state.capacity();
        // Hint precedence: no party pick asks for one; a picked entry means replace; a full boss
        // list means full; otherwise add.
        class_2561 hint = state(this.partyPick == null ? "hint.pick"
                : picked() != null ? "hint.replace" : full ? "hint.full" : "hint.add");
        int labelWidth = Math.round(this.field_22793.method_27525(state("party")) * 0.8f) + 12;
        // The hint scale stays at or below 0.7 and shrinks until it fits beside the label plus a
        // 12 unit margin.
        float scale = Math.min(0.7f, (float) (IN_W - labelWidth) / Math.max(1, this.field_22793.method_27525(hint)));
        right(context, hint, IN_X + IN_W, PARTY_LABEL_Y + 1, scale, MUTED);

        List<BattleTowerEditorPayload.Mon> party = this.state.party();
        for (int i = 0; i < 6; i++) {
            int x = IN_X + i * (CHIP_W + CHIP_GAP);
            // Slots past the end of the party draw as dimmed empty chips without a click region.
            if (i >= party.size()) {
                slot(context, x, PARTY_Y, CHIP_W, CHIP_H, false);
                context.method_25294(x + 2, PARTY_Y + 2, x + CHIP_W - 2, PARTY_Y + CHIP_H - 2, 0x44000000);
                continue;
            }
            BattleTowerEditorPayload.Mon mon = party.get(i);
            boolean picked = mon.id().equals(this.partyPick);
            boolean hovered = inside(mx, my, x, PARTY_Y, CHIP_W, CHIP_H);
            slot(context, x, PARTY_Y, CHIP_W, CHIP_H, hovered || picked);
            item(context, mon.icon(), x + 3, PARTY_Y + 5, 20);
            fit(context, mon.name(), x + 25, PARTY_Y + 7, CHIP_W - 29, 0.8f, picked ? ACCENT : TEXT);
            label(context, state("level", mon.level()), x + 25, PARTY_Y + 18, 0.65f, MUTED);
            if (picked) { outline(context, x, PARTY_Y, CHIP_W, CHIP_H, ACCENT); }
            if (hovered) {
                List<class_2561> lines = new ArrayList<>();
                lines.add(class_2561.method_43473().method_10852(mon.name()).method_10852(class_2561.method_43470("  ").method_10852(
                        state("level", mon.level())).method_27692(class_124.field_1080)));
                lines.addAll(mon.details());
                this.tooltip = lines(lines);
            }
            UUID id = mon.id();
            this.hits.add(new Hit(x, PARTY_Y, CHIP_W, CHIP_H, () -> pickParty(id)));
        }
        if (party.isEmpty()) {
            center(context, state("party.empty"), IN_X, PARTY_Y + 11, IN_W, 0.9f, SOFT);
        }
    }

    /**
     * Clicking the chosen party Pokémon again clears the choice; any other becomes the choice.
     */
    private void pickParty(UUID id) {
        if (id.equals(this.partyPick)) {
            this.partyPick = null;
            TrainerGuiSounds.play("navigation.back");
        } else {
            this.partyPick = id;
            TrainerGuiSounds.play("shop.select");
        }
    }

    /**
     * Works out which actions are possible and draws the buttons; disabled buttons register no
     * click region, so clicks on them fall through.
     */
    private void renderActions(class_332 context, int mx, int my, boolean boss) {
        BattleTowerEditorPayload.Mon picked = picked();
        BattleTowerEditorPayload.Mon party = partyMon(this.partyPick);
        int size = this.state.entries().size();
        boolean idle = !pending();
        // Lists without capacity always have room; a boss list at 6 of 6 disables add.
        boolean canAdd = idle && party != null && (!boss || size < this.state.capacity());
        boolean canReplace = idle && party != null && picked != null;
        // The last entry of a list cannot be removed.
        boolean canRemove = idle && picked != null && size > 1;
        // The arrows move the pick one place and stop at both ends of the list.
        boolean canLeft = idle && picked != null && picked.index() > 0;
        boolean canRight = idle && picked != null && picked.index() < size - 1;

        actionButton(context, "play", ADD_X, ADD_W, state("add"), canAdd, mx, my, this::add);
        actionButton(context, "blue", REPLACE_X, REPLACE_W, state("replace"), canReplace, mx, my, this::confirmReplace);
        actionButton(context, "cancel", REMOVE_X, REMOVE_W, state("remove"), canRemove, mx, my, this::confirmRemove);

        int arrowY = ACTIONS_Y + 5;
        arrowButton(context, true, LEFT_X, arrowY, canLeft, mx, my);
        arrowButton(context, false, RIGHT_X, arrowY, canRight, mx, my);
        // Explain why the add and remove buttons are disabled.
        if (boss && size >= this.state.capacity() && party != null
                && inside(mx, my, ADD_X, ACTIONS_Y, ADD_W, ACTIONS_H)) {
            this.tooltip = lines(List.of(state("hint.full")));
        }
        if (picked != null && size <= 1 && inside(mx, my, REMOVE_X, ACTIONS_Y, REMOVE_W, ACTIONS_H)) {
            this.tooltip = lines(List.of(state("last_entry")));
        }
    }

    private void actionButton(class_332 context, String style, int x, int w, class_2561 label,
                              boolean enabled, int mx, int my, Runnable action) {
        boolean hovered = enabled && inside(mx, my, x, ACTIONS_Y, w, ACTIONS_H);
        button(context, style, x, ACTIONS_Y, w, ACTIONS_H, hovered, label, enabled);
        if (enabled) { this.hits.add(new Hit(x, ACTIONS_Y, w, ACTIONS_H, action)); }
    }

    /**
     * Draws an arrow button dimmed by shader tint when disabled. Its tooltip shows on hover even
     * when disabled, but only an enabled arrow can be clicked.
     */
    private void arrowButton(class_332 context, boolean left, int x, int y,
                             boolean enabled, int mx, int my) {
        boolean hovered = enabled && inside(mx, my, x, y, ARROW_SIZE, ARROW_SIZE);
        gui(context, left
                        ? "forgeron/pagination/button_s_left.png"
                        : "forgeron/pagination/button_s_right.png",
                x, y, 26, 26, 52, 52);
        float tint = !enabled ? 0.45f : hovered ? 1.0f : 0.85f;
        RenderSystem.setShaderColor(tint, tint, tint, 1.0f);
        gui(context, left
                        ? "forgeron/pagination/arrow.png"
                        : "forgeron/pagination/arrow_hover.png",
                x + 9, y + 7, 8, 12, 16, 24);
        // The tint is reset, or everything drawn after it would be darkened too.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        if (inside(mx, my, x, y, ARROW_SIZE, ARROW_SIZE)) {
            this.tooltip = lines(List.of(state(left ? "move.left" : "move.right")));
        }
        if (enabled) { this.hits.add(new Hit(x, y, ARROW_SIZE, ARROW_SIZE, () -> move(left ? -1 : 1))); }
    }

    /**
     * Asks the server to add the party pick to the selected list at index -1. The add slot is
     * clickable even when inactive, so both conditions are checked again here and failure plays an
     * error sound.
     */
    private void add() {
        BattleTowerEditorPayload.Mon party = partyMon(this.partyPick);
        if (party == null) {
            TrainerGuiSounds.play("shop.error");
            return;
        }
        // A full boss list cannot take another entry.
        if (this.state.capacity() > 0 && this.state.entries().size() >= this.state.capacity()) {
            TrainerGuiSounds.play("shop.error");
            return;
        }
        send("add", this.state.selected(), -1, "", party.id(), 0);
        TrainerGuiSounds.play("shop.select");
    }

    /**
     * Opens the popup for replacing the picked entry with the party pick. The list, index,
     * properties and party id are captured now, so confirming sends what the popup named even if
     * state changes while it is open.
     */
    private void confirmReplace() {
        BattleTowerEditorPayload.Mon picked = picked();
        BattleTowerEditorPayload.Mon party = partyMon(this.partyPick);
        if (picked == null || party == null) { return; }
        String list = this.state.selected();
        this.confirmation.open(
                state("confirm.replace.title"),
                state("confirm.replace.subject", picked.name(), party.name()),
                this.state.title(),
                state("confirm.replace.question"),
                () -> send("replace", list, picked.index(), picked.properties(), party.id(), 0));
    }

    /**
     * Like confirmReplace, with the entry captured when the popup opens; confirming sends the
     * remove and then drops the pick.
     */
    private void confirmRemove() {
        BattleTowerEditorPayload.Mon picked = picked();
        if (picked == null) { return; }
        String list = this.state.selected();
        this.confirmation.open(
                state("confirm.remove.title"),
                picked.name(),
                this.state.title(),
                state("confirm.remove.question"),
                () -> {
                    send("remove", list, picked.index(), picked.properties(), class_156.field_25140, 0);
                    clearPick();
                });
    }

    /**
     * Sends a move of the picked entry by direction, -1 for left and 1 for right, with its
     * properties.
     */
    private void move(int direction) {
        BattleTowerEditorPayload.Mon picked = picked();
        if (picked == null) { return; }
        send("move", this.state.selected(), picked.index(), picked.properties(), class_156.field_25140, direction);
        // The pick follows the moved entry to its new slot.
        this.pickedIndex = picked.index() + direction;
        TrainerGuiSounds.play("shop.select");
    }

    /**
     * Draws the model preview, or the icon slightly smaller and lower when no widget exists.
     */
    private void model(class_332 context, BattleTowerEditorPayload.Mon mon, int x, int y, int size) {
        // Falls back to the item icon when no model widget can be built.
        if (!model(context, mon.id(), mon.icon(), x, y, size)) {
            item(context, mon.icon(), x, y + 2, size - 3);
        }
    }

    /** Renders the cached model widget of a Pokémon item; returns {@code false} when the
     *  stack has no renderable Pokémon so the caller can draw a fallback. */
    private boolean model(class_332 context, Object key, class_1799 stack, int x, int y, int size) {
        // The widget size is in screen pixels, at least 1: a 31 unit model at scale 1.5 becomes 47
        // pixels after rounding 46.5.
        ModelWidget widget = modelWidget(key, stack, Math.max(1, (int) Math.round(size * guiScale())));
        if (widget == null) { return false; }
        // The widget works in screen coordinates, so the screen's scale and offset are undone.
        widget.method_46421(this.screenX(x));
        widget.method_46419(this.screenY(y));
        // The rotation is set every frame on the cached widget.
        widget.getRotationVector().set(12.0f, POKEMON_ROTATION_Y, 0.0f);
        context.method_51448().method_22903();
        double scale = this.guiScale();
        float inverse = (float) (1.0 / scale);
        // Undoes the layout scale and offset so the widget's screen coordinates land where the
        // card expects, and lifts it to depth 180.
        context.method_51448().method_22905(inverse, inverse, 1.0f);
        context.method_51448().method_46416((float) (-this.guiX()), (float) (-this.guiY()), 180.0f);
        try {
            // A pointer position of -1, -1 is passed rather than the real mouse.
            widget.method_25394(context, -1, -1, this.frameDelta);
        } catch (RuntimeException ignored) {
            // A failing render still reports true, so the icon fallback is not drawn over it; the
            // finally block keeps the matrix stack balanced.
            return true;
        } finally {
            context.method_51448().method_22909();
        }
        return true;
    }

    /**
     * Returns the cached widget when both the size and the stack still match by method_31577;
     * otherwise it rebuilds and stores the result.
     */
    private ModelWidget modelWidget(Object key, class_1799 stack, int size) {
        ModelPreview cached = this.models.get(key);
        if (cached != null && cached.size() == size && class_1799.method_31577(cached.stack(), stack)) {
            return cached.widget();
        }
        ModelWidget widget = null;
        if (stack.method_7909() instanceof PokemonItem item) {
            try {
                RenderablePokemon pokemon = item.asRenderablePokemon(stack);
                if (pokemon != null) {
                    widget = new ModelWidget(0, 0, size, size, pokemon,
                            size / 32.0f, POKEMON_ROTATION_Y, -size * 0.1, false, false);
                    widget.setPokemon(pokemon);
                }
            } catch (RuntimeException ignored) {
            }
        }
        // Stacks without a renderable Pokémon are cached too, with no widget.
        this.models.put(key, new ModelPreview(stack, size, widget));
        return widget;
    }

    /** Unknown genders show no symbol. */
    private static class_2561 genderSymbol(String gender) {
        return switch (gender) {
            case "male" -> class_2561.method_43470(String.valueOf('\u2642'));
            case "female" -> class_2561.method_43470(String.valueOf('\u2640'));
            default -> class_2561.method_43473();
        };
    }

    private static int genderColor(String gender) {
        // Any value other than "female" gets the blue colour, but genders without a symbol never
        // draw one.
        return "female".equals(gender) ? 0xFFFF4D6A : 0xFF55A7FF;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Clicks are converted to local units to match the stored regions from the last frame.
        int mx = localX(mouseX);
        int my = localY(mouseY);
        // An open popup takes every click, with the pointer shifted back by the popup offset.
        if (this.confirmation.isOpen()) {
            return this.confirmation.mouseClicked(mx - POPUP_OFFSET, my, button);
        }
        // Only the left button reaches scrollbars and hit regions.
        if (button != 0) { return super.method_25402(mouseX, mouseY, button); }
        // Scrollbars are tried before hit regions, so a press on a bar never picks anything under
        // it.
        if (this.sideScroll.grab(mx, my) || this.gridScroll.grab(mx, my)) {
            return true;
        }
        // Searched from the last drawn region backwards, so the topmost region wins and only one
        // action runs per click.
        for (int i = this.hits.size() - 1; i >= 0; i--) {
            Hit hit = this.hits.get(i);
            if (hit.contains(mx, my)) {
                hit.action().run();
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // The sidebar bar is checked first; only one bar can be dragging at a time, since a grab
        // returns before the other is tried.
        Scroll dragged = this.sideScroll.dragging() ? this.sideScroll
                : this.gridScroll.dragging() ? this.gridScroll : null;
        if (button == 0 && dragged != null) {
            dragged.dragTo(localY(mouseY));
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Releasing the left button ends any drag on both bars.
        if (button == 0 && (this.sideScroll.dragging() || this.gridScroll.dragging())) {
            this.sideScroll.release();
            this.gridScroll.release();
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Scrolling does nothing while the popup is open but is still reported as handled.
        if (this.confirmation.isOpen()) { return true; }
        int mx = localX(mouseX);
        // The wheel target is chosen by x alone: left of the main panel scrolls the sidebar by one
        // row stride, anywhere else scrolls the grid by 31 units per step.
        if (mx < MAIN_X) {
            this.sideScroll.scroll(vertical, ROW_STRIDE);
        } else {
            this.gridScroll.scroll(vertical, CARD_H - 23);
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Keys go to the popup first and reach the superclass only when the popup is closed or
        // does not handle them.
        if (this.confirmation.isOpen() && this.confirmation.keyPressed(keyCode)) {
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Draws a textured button in one of three styles, with a dark overlay and muted label when
     * disabled; action buttons are 36 high, so their labels use the 1.35 scale.
     */
    private void button(class_332 context, String style, int x, int y, int w, int h,
                        boolean hovered, class_2561 label, boolean enabled) {
        String path = switch (style) {
            case "cancel" -> "trainer/ranked/button_ranked_cancel";
            case "blue" -> "trainer/ranks/popup/popup_button_blue";
            default -> "trainer/ranked/button_ranked_play";
        };
        gui(context, path + (hovered ? "_hover" : "") + ".png", x, y, w, h, 604, 101);
        if (!enabled) { context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0x88000000); }
        float scale = h >= 36 ? 1.35f : 0.85f;
        center(context, label, x + 6, y + (h - Math.round(this.field_22793.field_2000 * scale)) / 2 + 1, w - 12,
                scale, enabled ? TEXT : MUTED);
    }

    private static void panel(class_332 context, int x, int y, int w, int h, int fill) {
        RenderSystem.enableBlend();
        TrainerMenuPanelRenderer.draw(context, x, y, w, h, fill);
    }

    private static void slot(class_332 context, int x, int y, int w, int h, boolean hovered) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Rows and chips get an extra white wash when hovered or selected.
        TrainerMenuButtonRenderer.draw(context, SLOT, x, y, w, h, 177, 49, 8, 8);
        if (hovered) { context.method_25294(x + 2, y + 2, x + w - 2, y + h - 2, SLOT_HOVER); }
    }

    /**
     * Pushes a card transform that the caller must pop.
     */
    private static void pushCard(class_332 context, int x, int y, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416((float) x, (float) y, 0.0f);
        context.method_51448().method_22905(scale, scale, 1.0f);
    }

    /**
     * Covers the card in two rectangles, leaving a 9 unit strip at the top right above CARD_H - 16
     * uncovered.
     */
    private static void cardOverlay(class_332 context, int color) {
        context.method_25294(1, 1, CARD_W - 10, CARD_H - 16, color);
        context.method_25294(1, CARD_H - 16, CARD_W - 1, CARD_H - 1, color);
    }

    /**
     * One unit border inside the rectangle; the side strips skip the corners already drawn by the
     * top and bottom lines.
     */
    private static void outline(class_332 context, int x, int y, int w, int h, int color) {
        context.method_25294(x, y, x + w, y + 1, color);
        context.method_25294(x, y + h - 1, x + w, y + h, color);
        context.method_25294(x, y + 1, x + 1, y + h - 1, color);
        context.method_25294(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * Draws an item icon scaled from its 16 unit base to size, and skips null stacks and stacks
     * for which method_7960() is true.
     */
    private void item(class_332 context, class_1799 stack, int x, int y, int size) {
        if (stack == null || stack.method_7960()) { return; }
        context.method_51448().method_22903();
        context.method_51448().method_46416((float) x, (float) y, 0.0f);
        context.method_51448().method_22905(size / 16.0f, size / 16.0f, 1.0f);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
    }

    private void label(class_332 context, class_2561 text, int x, int y, float scale, int color) {
        context.method_51448().method_22903();
        context.method_51448().method_46416((float) x, (float) y, 0.0f);
        context.method_51448().method_22905(scale, scale, 1.0f);
        context.method_51439(this.field_22793, text, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    /**
     * Shrinks text to fit the width without ever enlarging it: text 200 wide in a width of 150 at
     * scale 1.0 draws at 0.75.
     */
    private void fit(class_332 context, class_2561 text, int x, int y, int width, float scale, int color) {
        label(context, text, x, y, Math.min(scale, (float) width / Math.max(1, this.field_22793.method_27525(text))), color);
    }

    /**
     * Uses the same shrink rule as fit, then offsets the text by half of the unused width.
     */
    private void center(class_332 context, class_2561 text, int x, int y, int width,
                        float scale, int color) {
        int textWidth = this.field_22793.method_27525(text);
        scale = Math.min(scale, (float) width / Math.max(1, textWidth));
        label(context, text, x + Math.round((width - textWidth * scale) / 2.0f), y, scale, color);
    }

    /**
     * The scaled text ends at the right coordinate.
     */
    private void right(class_332 context, class_2561 text, int right, int y, float scale, int color) {
        label(context, text, right - Math.round(this.field_22793.method_27525(text) * scale), y, scale, color);
    }

    /**
     * All screen texts share this translation key prefix.
     */
    private static class_5250 state(String key, Object... args) {
        return class_2561.method_43469("screen.ralrovio.battle_tower_editor." + key, args);
    }

    /**
     * Draws the whole texture into w by h, with tw by th as both the sampled region and the
     * texture size; for example a 208 by 52 texture fills a 104 by 26 tab.
     */
    private static void gui(class_332 context, String path, int x, int y, int w, int h, int tw, int th) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        context.method_25293(RalrovioCommon.getIdentifier("textures/gui/" + path),
                x, y, w, h, 0.0f, 0.0f, tw, th, tw, th);
    }

    /**
     * The clip needs screen coordinates, so both corners are converted from local units.
     */
    private void scissor(class_332 context, int x, int y, int w, int h) {
        context.method_44379(this.screenX(x), this.screenY(y), this.screenX(x + w), this.screenY(y + h));
    }

    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    private double guiScale() {
        return TrainerMenuLayout.guiScale(this.field_22789, this.field_22790,
                BASE_HEIGHT, class_310.method_1551().method_22683().method_4495());
    }

    private int guiX() {
        // Centres a layout BASE_WIDTH plus 50 units wide, scaled by guiScale, horizontally.
        return (int) Math.round((this.field_22789 - (BASE_WIDTH + 50) * guiScale()) / 2.0);
    }

    private int guiY() {
        return (int) Math.round((this.field_22790 - BASE_HEIGHT * guiScale()) / 2.0);
    }

    /**
     * Local to screen: guiX plus the rounded scaled offset.
     */
    private int screenX(int local) {
        return guiX() + (int) Math.round(local * guiScale());
    }

    private int screenY(int local) {
        return guiY() + (int) Math.round(local * guiScale());
    }

    /**
     * Screen to local, the inverse of screenX, rounded down: with guiX 100 and scale 2, screen x
     * 151 gives local 25.
     */
    private int localX(double screen) {
        return (int) Math.floor((screen - guiX()) / guiScale());
    }

    private int localY(double screen) {
        return (int) Math.floor((screen - guiY()) / guiScale());
    }
}
