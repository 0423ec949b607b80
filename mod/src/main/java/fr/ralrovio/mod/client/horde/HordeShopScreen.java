/*
 * Draws the horde shop over a dimmed world and turns clicks and keys into server actions. Each
 * frame reads the shop and purse from HordeClientState.current(), scales a 640×360 design canvas
 * to the window, and draws either the buy shelf (kind 5) or the tutor grid (any other kind). The
 * layout helpers (shelfX, cardsY, shelfButtonsY, entries, tutorButtonsY) serve both drawing and
 * click hit tests, so the two always agree; the hit tests use the scale, canvasW and cardH stored
 * by the latest draw. Every request goes through send, which sets the waiting lock; refresh() or a
 * 2.5 s timeout releases it.
 */
package fr.ralrovio.mod.client.horde;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/** The in-run shop: Kecleon's shelf (buy / refresh) and Gulpin's tutor. */
final class HordeShopScreen extends class_437 {

    /**
     * Size of the virtual design canvas; the draw scales it uniformly so it fits the window, and
     * the longer window axis gets extra canvas width or height.
     */
    private static final float CANVAS_W = 640f;
    private static final float CANVAS_H = 360f;
    private static final float CARD_W = 136f;
    /** Default shelf-card height; taller when an offer shows combo links. */
    private static final float CARD_H = 186f;
    private static final float GAP = 10f;
    private static final float CARDS_Y = 72f;
    /** Top of the description text on an offer card. */
    private static final float OFFER_TEXT_TOP = 98f;
    private static final float OFFER_TEXT_W = 118f;
    private static final float OFFER_TEXT_LINE = 9f;
    /** From the text bottom to the card bottom: buy-button room. */
    private static final float OFFER_FOOTER = 34f;
    /**
     * Cap for the grown card: 30 more than CARD_H. cardsY and shelfButtonsY lift the row by at
     * most 12 and 6 of that growth, so the buttons move down by at most 12.
     */
    private static final float MAX_CARD_H = 216f;
    /**
     * Space between the end of the description and the separator line above the combo links; used
     * both when sizing the card and when drawing it.
     */
    private static final float OFFER_COMBO_MARGIN = 4f;

    private static final float ENTRY_W = 92f;
    private static final float ENTRY_H = 96f;
    private static final float ENTRY_GAP = 8f;
    private static final float TUTOR_Y = 62f;
    /**
     * Tutor entries per grid row; a group of 8 moves fills one row of 6 and one of 2.
     */
    private static final int ENTRY_COLUMNS = 6;
    private static final float BUTTON_W = 150f;
    private static final float BUTTON_H = 26f;

    /**
     * Colours indexed by the clamped offer rarity; one value is used for the card's top band, its
     * rarity label and its hover ring when the player can afford it.
     */
    private static final int[] RARITY = {0xFFDDDDDD, 0xFF8AD22A, 0xFF5AB0FF, 0xFFC890F0, 0xFFFFB64E};

    /**
     * Set by send and cleared by refresh() or after 2500 ms in the draw; while set, buys,
     * refreshes, forget clicks and card hover are ignored, so one click can't send twice before
     * the server answers.
     */
    private boolean waiting;
    /** The server closed the shop; don't tell the server it closed. */
    private boolean closedByServer;
    /**
     * Time send set the lock, measured with System.currentTimeMillis; the draw compares against it
     * to release a lock the server never answered.
     */
    private long waitingSince;
    /** Tutor entry armed for forgetting; -1 when none. */
    private int armed = -1;
    /**
     * Set on every draw and used by mx/my to turn window mouse coordinates into canvas units;
     * clicks use the value from the last frame drawn.
     */
    private float scale;
    /**
     * Canvas size in canvas units after scaling. For a 1000×360 window the scale is min(1.5625, 1)
     * = 1, so canvasW is 1000 and the rows re-centre in the extra width.
     */
    private float canvasW, canvasH;
    /** Current shelf-card height; the row sizes around it. */
    private float cardH = CARD_H;
    /**
     * Rebuilt each frame: reset to null at the start of the draw, then set by a hovered tutor
     * entry or by the loadout strip, and drawn last, outside the canvas scaling.
     */
    private java.util.List<class_2561> tooltip;

    HordeShopScreen() {
        super(class_2561.method_43471("screen.ralrovio.horde.npc_shop.screen"));
    }

    /** The server answered: leave the waiting lock. */
    void refresh() {
        // Clearing armed as well means a forget confirmation never carries over to the new offer
        // list, where the same index may be a different entry.
        waiting = false;
        armed = -1;
    }

    /** The server closed the shop. */
    void closedByServer() {
        // Set before the screen is taken down so the close hook (method_25432) does not send
        // npc_close back to the server that closed it.
        closedByServer = true;
        class_310 client = class_310.method_1551();
        // Only close if this screen is still the one shown.
        if (client.field_1755 == this) client.method_1507(null);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25432() {
        // A close the player starts tells the server through npc_close; a close the server ordered
        // skips it (see closedByServer).
        if (!closedByServer) HordeClient.send("npc_close", 0);
        super.method_25432();
    }

    /** Dims the world behind the shop. */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Fills the whole window, not just the canvas, with translucent black.
        context.method_25294(0, 0, field_22789, field_22790, 0x99000000);
    }

    /**
     * Null when no client state exists or it carries no shop; the draw and both input handlers
     * treat that as nothing to show or do.
     */
    private static fr.ralrovio.mod.common.packet.server.HordeRunPayload.Shop shop() {
        fr.ralrovio.mod.client.horde.HordeClientState state = fr.ralrovio.mod.client.horde.HordeClientState.current();
        return state == null ? null : state.shop;
    }

    /** Whether the shop on screen is the Kecleon shelf (carries a loadout). */
    boolean showsLoadout() {
        fr.ralrovio.mod.common.packet.server.HordeRunPayload.Shop shop = shop();
        return shop != null && shop.kind() == 5;
    }

    private static int purse() {
        fr.ralrovio.mod.client.horde.HordeClientState state = fr.ralrovio.mod.client.horde.HordeClientState.current();
        // Coins the player holds; 0 with no state, so every priced button shows as unaffordable.
        return state == null ? 0 : state.sites.purse;
    }

    private float mx(double mouseX) {
        // Window-to-canvas conversion: at scale 2 a mouse at x = 300 is canvas x = 150. Needs a
        // prior draw to have set scale.
        return (float) (mouseX / scale);
    }

    private float my(double mouseY) {
        return (float) (mouseY / scale);
    }

    // === Rendering ===

    @Override
    public void method_25394(class_332 c, int mouseX, int mouseY, float delta) {
        method_25420(c, mouseX, mouseY, delta);
        // The waiting lock self-heals if the server stays silent.
        if (waiting && System.currentTimeMillis() - waitingSince > 2500) waiting = false;
        fr.ralrovio.mod.common.packet.server.HordeRunPayload.Shop shop = shop();
        fr.ralrovio.mod.client.horde.HordeClientState state = fr.ralrovio.mod.client.horde.HordeClientState.current();
        // Nothing at all is drawn past the dimming when the shop or state is missing.
        if (shop == null || state == null) return;
        // The smaller of the two ratios keeps the whole canvas visible: a 1280×720 window gives
        // scale 2 and a 640×360 canvas, a 1920×1080 one gives scale 3.
        this.scale = Math.min(field_22789 / CANVAS_W, field_22790 / CANVAS_H);
        this.canvasW = field_22789 / scale;
        this.canvasH = field_22790 / scale;
        float mx = mx(mouseX), my = my(mouseY);
        // Clear before drawing so a tooltip from the last frame does not remain once the mouse
        // leaves its item.
        tooltip = null;

        // Everything between this push and the pop is drawn in canvas units scaled by scale.
        c.method_51448().method_22903();
        c.method_51448().method_22905(scale, scale, 1f);
        boolean store = shop.kind() == 5;
        class_2561 keeper = class_2561.method_43471(
                store ? "cobblemon.species.kecleon.name" : "cobblemon.species.gulpin.name");
        fr.ralrovio.mod.client.horde.HordeGui.centerOutlined(c,
                fr.ralrovio.mod.client.horde.HordeGui.t(store ? "npc_shop.title" : "tutor.title", keeper),
                canvasW / 2f, 22f, 2f, store ? 0xFF8AD22A : 0xFFC890F0);
        fr.ralrovio.mod.client.horde.HordeSitesView.drawPurse(c, state, canvasW - 74f, 20f, 1.2f);

        if (store) shelf(c, shop, mx, my);
        else tutor(c, shop, mx, my);

        // The pop comes first so the tooltip is drawn at the raw window mouse position and
        // unscaled size.
        c.method_51448().method_22909();
        if (tooltip != null && !tooltip.isEmpty()) fr.ralrovio.mod.client.horde.HordeGui.wrappedTooltip(c, tooltip, mouseX, mouseY);
    }

    private float shelfX(int count) {
        // Width of the card row. With 4 offers: 4×136 + 3×10 = 574, so on a 640-wide canvas the
        // row starts at (640 − 574) / 2 = 33.
        float total = count * CARD_W + (count - 1) * GAP;
        return (canvasW - total) / 2f;
    }

    /** The shelf's top: cards taller than CARD_H move the row up, by at most 12. */
    private float cardsY() {
        // CARD_H gives 72; the 216 cap gives 72 − 12 = 60.
        return CARDS_Y - Math.min(12f, cardH - CARD_H);
    }

    /** Refresh/close button row: sits just under the cards. */
    private float shelfButtonsY() {
        // For 186-high cards: 72 + 186 + 12 = 270; for 216-high cards: 60 + 216 + 12 − 6 = 282.
        return cardsY() + cardH + 12f - Math.min(6f, cardH - CARD_H);
    }

    /** The shelf card's height: room for the text and combo links of offers that have links, capped at MAX_CARD_H. */
    private float cardHeight(java.util.List<fr.ralrovio.mod.common.packet.server.HordeRunPayload.Offer> offers) {
        // Only offers with combo links can grow the card; the height is the largest need among
        // them, starting from CARD_H.
        float max = CARD_H;
        for (fr.ralrovio.mod.common.packet.server.HordeRunPayload.Offer offer : offers) {
            if (offer.links().isEmpty()) continue;
            float lines = 0f;
            // Wraps at width 138 with 9 per line, the same as the draw loop in offerCard, so the
            // estimate matches the text drawn. Five wrapped lines add 45.
            for (class_2561 line : offer.lines())
                lines += fr.ralrovio.mod.client.horde.HordeGui.font()
                        .method_1728(line, 138).size() * OFFER_TEXT_LINE;
            // Text top 98, plus 4 margin, plus links height, plus 34 footer: five text lines need
            // 181 + linksHeight, and anything over 216 is cut to 216 by the return.
            float height = OFFER_TEXT_TOP + lines + OFFER_COMBO_MARGIN
                    + fr.ralrovio.mod.client.horde.HordeGui.linksHeight(shownLinks(offer), OFFER_TEXT_W) + OFFER_FOOTER;
            max = Math.max(max, height);
        }
        return Math.min(max, MAX_CARD_H);
    }

    /** The links a card may show: as many as fit. */
    private static java.util.List<fr.ralrovio.mod.common.packet.server.HordeRunPayload.ComboLink> shownLinks(
            fr.ralrovio.mod.common.packet.server.HordeRunPayload.Offer offer) {
        // Fitting is checked against the 118-wide text column and a height of 80, so both
        // cardHeight and offerCard work with the same trimmed list.
        return fr.ralrovio.mod.client.horde.HordeGui.linksThatFit(
                offer.links(), OFFER_TEXT_W, 80f);
    }

    // --- Kecleon's shelf ---

    private void shelf(class_332 c, fr.ralrovio.mod.common.packet.server.HordeRunPayload.Shop shop,
                       float mx, float my) {
        fr.ralrovio.mod.client.horde.HordeGui.center(c, fr.ralrovio.mod.client.horde.HordeGui.t("npc_shop.hint"),
                0f, 48f, canvasW, 1f, 0xFFAAAAAA);
        java.util.List<fr.ralrovio.mod.common.packet.server.HordeRunPayload.Offer> offers = shop.offers();
        // The height must be fixed before cardsY, the cards and the button row are placed, since
        // all three derive from it.
        cardH = cardHeight(offers);
        boolean any = false;
        // An offer with an empty id is a sold slot; if every slot is sold the empty message
        // replaces the whole row.
        for (fr.ralrovio.mod.common.packet.server.HordeRunPayload.Offer offer : offers) any |= !offer.id().isEmpty();
        if (!any) {
            fr.ralrovio.mod.client.horde.HordeGui.center(c, fr.ralrovio.mod.client.horde.HordeGui.t("npc_shop.empty"),
                    0f, cardsY() + cardH / 2f - 6f, canvasW, 1.2f, 0xFF8A8A8A);
        }
        float x0 = shelfX(offers.size());
        // Positions follow shelfX and cardsY, the same rule the click handler uses to decide which
        // card was hit.
        for (int i = 0; i < offers.size() && any; i++)
            offerCard(c, offers.get(i), i, x0 + i * (CARD_W + GAP), cardsY(), mx, my);

        float total = BUTTON_W * 2 + 12f;
        float bx = (canvasW - total) / 2f, by = shelfButtonsY();
        button(c, fr.ralrovio.mod.client.horde.HordeGui.t("npc_shop.refresh", shop.refresh()),
                bx, by, BUTTON_W, BUTTON_H, purse() >= shop.refresh() && !waiting, mx, my);
        button(c, fr.ralrovio.mod.client.horde.HordeGui.t("npc_shop.close"),
                bx + BUTTON_W + 12f, by, BUTTON_W, BUTTON_H, true, mx, my);

        fr.ralrovio.mod.client.horde.HordeClientState state = fr.ralrovio.mod.client.horde.HordeClientState.current();
        if (state != null && state.loadout != null)
            tooltip = fr.ralrovio.mod.client.horde.HordeGui.drawLoadout(c, state.loadout, canvasW, by + BUTTON_H + 10f - Math.min(6f, cardH - CARD_H), mx, my);
    }

    private void offerCard(class_332 c,
                           fr.ralrovio.mod.common.packet.server.HordeRunPayload.Offer offer,
                           int index, float x, float y, float mx, float my) {
        fr.ralrovio.mod.common.horde.HordeCatalog.Upgrade upgrade =
                fr.ralrovio.mod.common.horde.HordeCatalog.get(offer.id());
        fr.ralrovio.mod.client.horde.HordeGui.panel(c, "ranked_recompenses/tooltip_background.png",
                (int) x, (int) y, (int) CARD_W, (int) cardH, 10, 0.5f);
        // Sold slots and ids HordeCatalog doesn't know share one dark "sold" look and stop here,
        // with no buy button or number key.
        if (offer.id().isEmpty() || upgrade == null) {
            // Sold or unknown: the slot goes dark.
            c.method_25294((int) x + 2, (int) y + 2, (int) (x + CARD_W - 2), (int) (y + cardH - 2), 0x66000000);
            fr.ralrovio.mod.client.horde.HordeGui.center(c, fr.ralrovio.mod.client.horde.HordeGui.t("npc_shop.sold"),
                    x + 6, y + cardH / 2f - 6, CARD_W - 12f, 1.4f, 0xFF8A8A8A);
            return;
        }
        // Clamped into the table: a rarity of 7 uses index 4, and −1 uses index 0.
        int rarity = Math.max(0, Math.min(RARITY.length - 1, offer.rarity()));
        int color = RARITY[rarity];
        boolean affordable = purse() >= offer.price();
        // No hover highlight while a request is pending, matching buy(), which ignores clicks
        // then.
        boolean hover = !waiting && fr.ralrovio.mod.client.horde.HordeGui.inside(mx, my, x, y, CARD_W, cardH);
        if (hover) {
            // Four 2-wide bars around the card: top, bottom, left, right. Red when the purse is
            // short, the rarity colour otherwise.
            int ring = affordable ? color : 0xFFEB6262;
            c.method_25294((int) x - 2, (int) y - 2, (int) (x + CARD_W + 2), (int) y, ring);
            c.method_25294((int) x - 2, (int) (y + cardH), (int) (x + CARD_W + 2), (int) (y + cardH + 2), ring);
            c.method_25294((int) x - 2, (int) y, (int) x, (int) (y + cardH), ring);
            c.method_25294((int) (x + CARD_W), (int) y, (int) (x + CARD_W + 2), (int) (y + cardH), ring);
        }
        // Rarity color band across the card's top.
        c.method_25294((int) x + 3, (int) y + 3, (int) (x + CARD_W - 3), (int) y + 5, color);

        // The ranked slot hosts the picture.
        float size = 40f;
        fr.ralrovio.mod.client.horde.HordeGui.art(c, "ranked_recompenses/tooltip_slot.png",
                x + (CARD_W - size) / 2f, y + 12f, size, size);
        fr.ralrovio.mod.client.horde.HordeGui.upgradeIcon(c, offer.id(), x + (CARD_W - 32f) / 2f, y + 16f, 32f);
        fr.ralrovio.mod.client.horde.HordeGui.center(c, fr.ralrovio.mod.client.horde.HordeGui.upgradeName(offer.id()), x + 6, y + 57, CARD_W - 12f, 1.2f, 0xFFFFFFFF);
        fr.ralrovio.mod.client.horde.HordeGui.center(c, fr.ralrovio.mod.client.horde.HordeGui.t("rarity." + rarity), x + 6, y + 69, CARD_W - 12f, 0.9f, color);
        // A from of 0 or below shows the "new" label in green; otherwise the card shows the from →
        // to level pair.
        class_2561 level = offer.from() <= 0
                ? fr.ralrovio.mod.client.horde.HordeGui.t("card.new")
                : fr.ralrovio.mod.client.horde.HordeGui.t("card.level", offer.from(), offer.to());
        fr.ralrovio.mod.client.horde.HordeGui.center(c, level, x + 6, y + 80, CARD_W - 12f, 0.9f, offer.from() <= 0 ? 0xFF8AD22A : 0xFF66DDED);
        // Separator above the description.
        fr.ralrovio.mod.client.horde.HordeGui.art(c, "ranked_recompenses/ranked_infos_rank_separation.png",
                x + 12f, y + 92f, CARD_W - 24f, 1f);

        // Effect text, wrapped and cut off above the combo links.
        java.util.List<fr.ralrovio.mod.common.packet.server.HordeRunPayload.ComboLink> links = shownLinks(offer);
        // Links are stacked upward from the buy-button footer, so comboY is the top of the links
        // block.
        float comboY = y + cardH - OFFER_FOOTER - fr.ralrovio.mod.client.horde.HordeGui.linksHeight(links, OFFER_TEXT_W);
        // Without links the text may run to 6 above the footer; with links it stops 12 above
        // comboY (margin 4 plus 8), leaving room for the separator.
        float textEnd = links.isEmpty() ? y + cardH - OFFER_FOOTER - 6f : comboY - OFFER_COMBO_MARGIN - 8f;
        float ly = y + OFFER_TEXT_TOP;
        for (class_2561 line : offer.lines()) {
            for (class_5481 wrapped : fr.ralrovio.mod.client.horde.HordeGui.font().method_1728(line, 138)) {
                // Once past textEnd, every later source line also stops at its first wrapped row,
                // since ly no longer moves.
                if (ly > textEnd) break;
                c.method_51448().method_22903();
                c.method_51448().method_46416(x + 9f, ly, 0);
                // Drawn at 0.85 scale, so the 138-wide wrap takes about 117 canvas units, just
                // inside OFFER_TEXT_W.
                c.method_51448().method_22905(0.85f, 0.85f, 1f);
                c.method_51430(fr.ralrovio.mod.client.horde.HordeGui.font(), wrapped, 0, 0, 0xFFDDDDDD, false);
                c.method_51448().method_22909();
                ly += OFFER_TEXT_LINE;
            }
        }
        if (!links.isEmpty()) {
            fr.ralrovio.mod.client.horde.HordeGui.art(c, "ranked_recompenses/ranked_infos_rank_separation.png",
                    x + 12f, comboY - OFFER_COMBO_MARGIN + 1f, CARD_W - 24f, 1f);
            fr.ralrovio.mod.client.horde.HordeGui.drawLinks(c, links, x + 9f, comboY, OFFER_TEXT_W);
        }

        // Buy button with price and coin inside.
        float bx = x + 12f, by = y + cardH - 30f, bw = CARD_W - 24f, bh = 20f;
        fr.ralrovio.mod.client.horde.HordeGui.art(c, affordable && !waiting
                        ? "ranked_recompenses/popup/popup_button.png" : "ranked_recompenses/popup/popup_button_disabled.png",
                bx, by, bw, bh);
        class_2561 price = class_2561.method_43470(Integer.toString(offer.price()));
        // The price is drawn at 1.1 scale, so its width is scaled the same; the 15 added below is
        // the 12-wide coin plus a 3 gap.
        float pw = fr.ralrovio.mod.client.horde.HordeGui.font().method_27525(price) * 1.1f;
        // Centres coin and price as one block within the button: a price 22 wide gives pw 24.2, so
        // px = bx + (112 − 39.2) / 2 = bx + 36.4.
        float px = bx + (bw - (pw + 15f)) / 2f;
        fr.ralrovio.mod.client.horde.HordeGui.item(c, fr.ralrovio.mod.client.horde.HordeSitesView.coinItem(1), px, by + 4f, 12f);
        fr.ralrovio.mod.client.horde.HordeGui.label(c, price, px + 15f, by + 6f, 1.1f, affordable ? 0xFFF4EC97 : 0xFFEB6262);
        // Which number key buys this card.
        fr.ralrovio.mod.client.horde.HordeGui.art(c, "ranked_recompenses/tooltip_keyboard_small.png",
                x + 6f, y + 8f, 20f, 15f, 0xFFBFBFBF);
        // Shows index + 1, the same key that method_25404 maps back to index for this slot.
        fr.ralrovio.mod.client.horde.HordeGui.center(c, class_2561.method_43470(Integer.toString(index + 1)), x + 7f, y + 12f, 18f, 0.9f, 0xFF333333);
    }

    // --- Gulpin's tutor ---
    // Entries flow in a grid, moves then vitamins, up to six per row, each row centered.

    private float[][] entries(java.util.List<fr.ralrovio.mod.common.packet.server.HordeRunPayload.Offer> offers) {
        // One position (x, y) per offer, indexed like the offer list; every offer lands in one of
        // the two groups, so no slot stays null.
        float[][] at = new float[offers.size()][];
        java.util.List<Integer> moves = new java.util.ArrayList<>(), vitamins = new java.util.ArrayList<>();
        for (int i = 0; i < offers.size(); i++) {
            fr.ralrovio.mod.common.horde.HordeCatalog.Upgrade upgrade =
                    fr.ralrovio.mod.common.horde.HordeCatalog.get(offers.get(i).id());
            (upgrade != null && upgrade.vitamin() ? vitamins : moves).add(i);
        }
        float y = TUTOR_Y;
        for (java.util.List<Integer> group : java.util.List.of(moves, vitamins)) {
            if (group.isEmpty()) continue;
            // Each non-empty group reserves 14 above its first row; tutor() draws the section
            // title 12 above that row.
            y += 14f; // section header
            for (int k = 0; k < group.size(); k += ENTRY_COLUMNS) {
                int n = Math.min(ENTRY_COLUMNS, group.size() - k);
                // Each row is centred on its own count. Three moves: 3×92 + 2×8 = 292, x0 = (640 −
                // 292) / 2 = 174, at y = 62 + 14 = 76; one vitamin after them lands at y = 76 +
                // 104 + 14 = 194, x0 = 274.
                float x0 = (canvasW - (n * ENTRY_W + (n - 1) * ENTRY_GAP)) / 2f;
                for (int j = 0; j < n; j++)
                    at[group.get(k + j)] = new float[]{x0 + j * (ENTRY_W + ENTRY_GAP), y};
                // Row pitch is the entry height 96 plus 8.
                y += ENTRY_H + 8f;
            }
        }
        return at;
    }

    /** The close button sits just under the grid. */
    private float tutorButtonsY(float[][] at) {
        // At least 40 below TUTOR_Y even with no entries: an empty list puts the button at 102 +
        // 12 = 114. With the three-move, one-vitamin example the lowest entry ends at 194 + 96 =
        // 290, giving 302.
        float bottom = TUTOR_Y + 40f;
        for (float[] p : at) bottom = Math.max(bottom, p[1] + ENTRY_H);
        return bottom + 12f;
    }

    private void tutor(class_332 c, fr.ralrovio.mod.common.packet.server.HordeRunPayload.Shop shop,
                       float mx, float my) {
        java.util.List<fr.ralrovio.mod.common.packet.server.HordeRunPayload.Offer> offers = shop.offers();
        fr.ralrovio.mod.client.horde.HordeGui.center(c, fr.ralrovio.mod.client.horde.HordeGui.t("tutor.hint"),
                0f, TUTOR_Y - 16f, canvasW, 1f, 0xFFAAAAAA);
        float[][] at = entries(offers);
        // The positions are still computed on an empty list (an empty array), so the close button
        // placement below still works.
        if (offers.isEmpty())
            fr.ralrovio.mod.client.horde.HordeGui.center(c, fr.ralrovio.mod.client.horde.HordeGui.t("tutor.nothing"),
                    0f, TUTOR_Y + 30f, canvasW, 1.2f, 0xFF8A8A8A);
        boolean movesTitled = false, vitaminsTitled = false;
        for (int i = 0; i < offers.size(); i++) {
            fr.ralrovio.mod.common.packet.server.HordeRunPayload.Offer offer = offers.get(i);
            fr.ralrovio.mod.common.horde.HordeCatalog.Upgrade upgrade =
                    fr.ralrovio.mod.common.horde.HordeCatalog.get(offer.id());
            boolean vitamin = upgrade != null && upgrade.vitamin();
            // Each group's title is drawn once, above the first entry of that group in list order;
            // that entry sits on the group's first row, so at[i][1] − 12 falls in the 14 space
            // reserved by entries.
            if (vitamin ? !vitaminsTitled : !movesTitled) {
                fr.ralrovio.mod.client.horde.HordeGui.center(c,
                        fr.ralrovio.mod.client.horde.HordeGui.t(vitamin ? "tutor.vitamins" : "tutor.moves"),
                        0f, at[i][1] - 12f, canvasW, 0.9f, 0xFF8A8A8A);
                if (vitamin) vitaminsTitled = true; else movesTitled = true;
            }
            entry(c, offer, i, at[i][0], at[i][1], mx, my);
        }
        float bx = (canvasW - BUTTON_W) / 2f, by = tutorButtonsY(at);
        button(c, fr.ralrovio.mod.client.horde.HordeGui.t("npc_shop.close"), bx, by, BUTTON_W, BUTTON_H, true, mx, my);
    }

    private void entry(class_332 c, fr.ralrovio.mod.common.packet.server.HordeRunPayload.Offer offer,
                       int index, float x, float y, float mx, float my) {
        // A negative price marks an entry that can't be forgotten; it shows the "last" label and
        // clicks on it are ignored.
        boolean locked = offer.price() < 0;
        boolean affordable = !locked && purse() >= offer.price();
        boolean hover = !waiting && fr.ralrovio.mod.client.horde.HordeGui.inside(mx, my, x, y, ENTRY_W, ENTRY_H);
        // The armed entry keeps a red ring even when the mouse is elsewhere, so the pending
        // confirmation stays visible.
        if (hover || armed == index) {
            int ring = armed == index ? 0xFFEB6262 : affordable ? 0xFFC890F0 : 0xFF8A8A8A;
            c.method_25294((int) x - 2, (int) y - 2, (int) (x + ENTRY_W + 2), (int) y, ring);
            c.method_25294((int) x - 2, (int) (y + ENTRY_H), (int) (x + ENTRY_W + 2), (int) (y + ENTRY_H + 2), ring);
            c.method_25294((int) x - 2, (int) y, (int) x, (int) (y + ENTRY_H), ring);
            c.method_25294((int) (x + ENTRY_W), (int) y, (int) (x + ENTRY_W + 2), (int) (y + ENTRY_H), ring);
        }
        fr.ralrovio.mod.client.horde.HordeGui.panel(c, "ranked_recompenses/tooltip_background.png",
                (int) x, (int) y, (int) ENTRY_W, (int) ENTRY_H, 10, 0.5f);
        float slot = 30f;
        fr.ralrovio.mod.client.horde.HordeGui.art(c, "ranked_recompenses/tooltip_slot.png",
                x + (ENTRY_W - slot) / 2f, y + 8f, slot, slot);
        fr.ralrovio.mod.client.horde.HordeGui.upgradeIcon(c, offer.id(), x + (ENTRY_W - 24f) / 2f, y + 11f, 24f);
        fr.ralrovio.mod.client.horde.HordeGui.center(c, fr.ralrovio.mod.client.horde.HordeGui.upgradeName(offer.id()), x + 4, y + 42, ENTRY_W - 8f, 1f, 0xFFFFFFFF);
        fr.ralrovio.mod.client.horde.HordeGui.center(c, fr.ralrovio.mod.client.horde.HordeGui.t("tutor.level", offer.from()), x + 4, y + 53, ENTRY_W - 8f, 0.85f, 0xFF66DDED);
        // The forget button across the entry's foot.
        float bx = x + 8f, by = y + ENTRY_H - 26f, bw = ENTRY_W - 16f, bh = 18f;
        String texture = affordable && !waiting
                ? "ranked_recompenses/popup/popup_button.png" : "ranked_recompenses/popup/popup_button_disabled.png";
        fr.ralrovio.mod.client.horde.HordeGui.art(c, texture, bx, by, bw, bh);
        // Label order: locked wins, then the armed confirm prompt, then the forget price.
        class_2561 label = locked ? fr.ralrovio.mod.client.horde.HordeGui.t("tutor.last")
                : armed == index ? fr.ralrovio.mod.client.horde.HordeGui.t("tutor.confirm")
                : fr.ralrovio.mod.client.horde.HordeGui.t("tutor.forget", offer.price());
        fr.ralrovio.mod.client.horde.HordeGui.center(c, label, bx + 3, by + 5, bw - 6f, 0.85f,
                locked ? 0xFF8A8A8A : armed == index ? 0xFFEB6262 : affordable ? 0xFFFFFFFF : 0xFFEB6262);
        fr.ralrovio.mod.client.horde.HordeClientState state = fr.ralrovio.mod.client.horde.HordeClientState.current();
        // The hover tooltip comes from a Slot built from the offer's id and level, shown against
        // the current loadout when there is one.
        if (hover) tooltip = fr.ralrovio.mod.client.horde.HordeGui.heldTooltip(
                new fr.ralrovio.mod.common.packet.server.HordeRunPayload.Slot(offer.id(), offer.from(), 0),
                state == null ? null : state.loadout);
    }

    private static void button(class_332 c, class_2561 label,
                               float x, float y, float w, float h, boolean enabled, float mx, float my) {
        // A disabled button never counts as hovered, so it never grows or uses the hover texture.
        boolean hover = enabled && fr.ralrovio.mod.client.horde.HordeGui.inside(mx, my, x, y, w, h);
        String texture = !enabled ? "ranked_recompenses/popup/popup_button_disabled.png"
                : hover ? "ranked_recompenses/popup/popup_button_hover.png" : "ranked_recompenses/popup/popup_button.png";
        // The hover look grows the button by 2 on every side.
        if (hover) fr.ralrovio.mod.client.horde.HordeGui.art(c, texture, x - 2, y - 2, w + 4, h + 4);
        else fr.ralrovio.mod.client.horde.HordeGui.art(c, texture, x, y, w, h);
        fr.ralrovio.mod.client.horde.HordeGui.center(c, label, x + 4, y + h / 2f - 4, w - 8f, 1.05f,
                enabled ? 0xFFFFFFFF : 0xFF999999);
    }

    // === Input ===

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        fr.ralrovio.mod.common.packet.server.HordeRunPayload.Shop shop = shop();
        // Any click is consumed, even with no shop or with a button other than the left one, so
        // clicks never fall through.
        if (shop == null || button != 0) return true;
        float mx = mx(mouseX), my = my(mouseY);
        if (shop.kind() == 5) {
            java.util.List<fr.ralrovio.mod.common.packet.server.HordeRunPayload.Offer> offers = shop.offers();
            float x0 = shelfX(offers.size());
            for (int i = 0; i < offers.size(); i++) {
                // Same geometry as the draw, using the cardH from the last frame. Sold slots still
                // hit here; buy() is what rejects them.
                if (fr.ralrovio.mod.client.horde.HordeGui.inside(mx, my, x0 + i * (CARD_W + GAP), cardsY(), CARD_W, cardH)) {
                    buy(i);
                    return true;
                }
            }
            float total = BUTTON_W * 2 + 12f;
            float bx = (canvasW - total) / 2f, by = shelfButtonsY();
            if (fr.ralrovio.mod.client.horde.HordeGui.inside(mx, my, bx, by, BUTTON_W, BUTTON_H)) {
                // The click on refresh is consumed even when refresh can't be afforded or a
                // request is pending; it just sends nothing.
                if (!waiting && purse() >= shop.refresh()) send("shop_refresh", 0);
                return true;
            }
            if (fr.ralrovio.mod.client.horde.HordeGui.inside(mx, my, bx + BUTTON_W + 12f, by, BUTTON_W, BUTTON_H)) method_25419();
            return true;
        }
        java.util.List<fr.ralrovio.mod.common.packet.server.HordeRunPayload.Offer> offers = shop.offers();
        float[][] at = entries(offers);
        for (int i = 0; i < offers.size(); i++) {
            if (!fr.ralrovio.mod.client.horde.HordeGui.inside(mx, my, at[i][0], at[i][1], ENTRY_W, ENTRY_H)) continue;
            fr.ralrovio.mod.common.packet.server.HordeRunPayload.Offer offer = offers.get(i);
            // A click on a locked, unaffordable or pending entry is consumed without changing
            // armed.
            if (waiting || offer.price() < 0 || purse() < offer.price()) return true;
            // Forgetting takes two clicks on the same entry: the first arms it with a sound, the
            // second sends forget. Clicking another entry re-arms that one instead.
            if (armed == i) {
                armed = -1;
                send("forget", i);
            } else {
                armed = i;
                fr.ralrovio.mod.client.trainer.TrainerGuiSounds.play("navigation.top");
            }
            return true;
        }
        // A click outside every entry cancels a pending confirmation before the close button is
        // tested.
        armed = -1;
        if (fr.ralrovio.mod.client.horde.HordeGui.inside(mx, my, (canvasW - BUTTON_W) / 2f, tutorButtonsY(at), BUTTON_W, BUTTON_H)) method_25419();
        return true;
    }

    private void buy(int index) {
        fr.ralrovio.mod.common.packet.server.HordeRunPayload.Shop shop = shop();
        // Guards repeat the click checks because number keys reach here directly: index 3 with
        // only two offers, a pending request or a sold slot all do nothing.
        if (shop == null || waiting || index < 0 || index >= shop.offers().size()) return;
        fr.ralrovio.mod.common.packet.server.HordeRunPayload.Offer offer = shop.offers().get(index);
        if (offer.id().isEmpty() || purse() < offer.price()) return;
        send("shop_buy", index);
    }

    private void send(String action, int value) {
        // The lock is set before the packet goes out, so a second click or key in the same frame
        // is already blocked.
        waiting = true;
        waitingSince = System.currentTimeMillis();
        fr.ralrovio.mod.client.trainer.TrainerGuiSounds.play("navigation.top");
        fr.ralrovio.mod.client.horde.HordeClient.send(action, value);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Number keys 1-4 buy from the shelf.
        fr.ralrovio.mod.common.packet.server.HordeRunPayload.Shop shop = shop();
        // Number keys only act on the shelf; on the tutor screen they fall through to the checks
        // below.
        if (shop != null && shop.kind() == 5) {
            if (keyCode >= org.lwjgl.glfw.GLFW.GLFW_KEY_1 && keyCode <= org.lwjgl.glfw.GLFW.GLFW_KEY_4) {
                // GLFW gives 1–4 consecutive codes, so key 1 maps to offer 0 and key 4 to offer 3;
                // the keypad block below maps the same way.
                buy(keyCode - org.lwjgl.glfw.GLFW.GLFW_KEY_1);
                return true;
            }
            if (keyCode >= org.lwjgl.glfw.GLFW.GLFW_KEY_KP_1 && keyCode <= org.lwjgl.glfw.GLFW.GLFW_KEY_KP_4) {
                buy(keyCode - org.lwjgl.glfw.GLFW.GLFW_KEY_KP_1);
                return true;
            }
        }
        // With an entry armed, Escape only disarms it; a second Escape then reaches the default
        // handling.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE && armed >= 0) {
            armed = -1;
            return true;
        }
        // A key matching the client options binding field_1822 also closes the shop.
        if (field_22787 != null && field_22787.field_1690.field_1822.method_1417(keyCode, scanCode)) {
            method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
