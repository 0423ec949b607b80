/*
 * Draws and drives a modal skin picker for one horde partner, laid over the hub page: a large
 * preview on the left, a scrolling grid of skin cards, an optional pack offer strip, and an info
 * bar with wear, buy and gift buttons. Every method takes the partner state fresh from the caller,
 * and the window keeps only its own view state: the selected skin id, the previewed evolution
 * stage, the scroll row and the last card click. Rendering runs in two passes, models first and
 * then text and overlays after a depth clear. Clicks, keys and scrolls go to an open purchase
 * confirmation before anything else. Actions such as wear, buy, gift and opening the pack are
 * passed back to the owning HordeHubPage.
 */
package fr.ralrovio.mod.client.horde;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.gui.TrainerActionConfirmation;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.common.horde.HordeMenuState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5250;

import org.lwjgl.glfw.GLFW;

final class HordeSkinWindow {
    private static final float WINDOW_X = 88f;
    private static final float WINDOW_Y = 79f;
    private static final float WINDOW_W = 614f;
    private static final float WINDOW_H = 334f;
    private static final float LEFT = 98f;
    private static final float RIGHT = 686f;
    private static final float TITLE_Y = 91f;
    private static final float CLOSE_X = 674f;
    private static final float CLOSE_Y = 82f;

    private static final float SHOW_X = 98f;
    private static final float SHOW_Y = 120f;
    private static final float SHOW_W = 226f;
    private static final float SHOW_H = 284f;
    private static final int SHOW_MODEL = 226;
    private static final float ARROW_Y = 220f;
    private static final float ARROW_LEFT = 102f;
    private static final float ARROW_RIGHT = 294f;

    /**
     * Cards sit 72 px apart across and 70 px apart down. cardAt treats only the top-left 60 by 64
     * px of each step as the card, so the gaps between cards hit nothing.
     */
    private static final float GRID_X = 338f;
    private static final float GRID_Y = 122f;
    private static final int COLUMNS = 5;
    private static final int ROWS = 3;
    private static final int STEP_X = 72;
    private static final int STEP_Y = 70;
    private static final int CARD_MODEL = 48;

    /**
     * The strip starts at 266, just below the second grid row, which ends at GRID_Y + 2 * STEP_Y =
     * 262. It takes over the space of the third row whenever rows() drops to two.
     */
    private static final float STRIP_X = 334f;
    private static final float STRIP_Y = 266f;
    private static final float STRIP_W = 352f;
    private static final float STRIP_H = 66f;
    private static final float STRIP_TEXT_X = 434f;
    private static final float STRIP_TEXT_W = 152f;
    private static final float PACK_BUTTON_X = 594f;
    private static final float PACK_BUTTON_Y = 286f;
    private static final float PACK_BUTTON_W = 86f;
    private static final float PACK_BUTTON_H = 26f;

    private static final float INFO_X = 334f;
    private static final float INFO_Y = 356f;
    private static final float INFO_W = 352f;
    private static final float INFO_H = 48f;
    private static final float TEXT_W = 226f;
    private static final float BUTTON_X = 581f;
    private static final float BUTTON_Y = 367f;
    private static final float BUTTON_W = 99f;
    private static final float BUTTON_H = 26f;
    private static final float GIFT_W = 80f;
    private static final float GIFT_X = 495f;

    private static final String PLATE = "ranked_recompenses/popup/popup_rewards_saison.png";
    private static final String LOCK = "talents/category/talent_lock_icon.png";

    private final HordeHubPage page;
    /**
     * Model previews are shared by the large preview, the cards and the strip. beginFrame is
     * called at the start of each render.
     */
    private final HordeModelPreviews models = new HordeModelPreviews(64);
    private final TrainerActionConfirmation confirmation = new TrainerActionConfirmation();
    private boolean open;
    /**
     * Selection is stored as a skin id rather than an index, so it holds up when the partner's
     * skin list changes. An empty id stands for the species' own look.
     */
    private String selected = "";
    /**
     * Only one stage index is kept, and it is shared by every skin. species() clamps it against
     * each skin's own line, so switching to a skin with a shorter line shows that line's last form
     * instead of failing.
     */
    private int stage;
    private int firstRow;
    /**
     * Together with lastClickedAt, this records the previous card click so that a second click on
     * the same skin within 400 ms counts as a double click.
     */
    private String lastClicked;
    private long lastClickedAt;

    HordeSkinWindow(HordeHubPage page) {
        this.page = page;
    }

    boolean isOpen() {
        return this.open;
    }

    /**
     * The partner's worn skin becomes the selection, and the scroll, the stage and the
     * double-click memory are reset, so nothing carries over from an earlier opening.
     */
    void open(HordeMenuState.Partner partner) {
        this.open = true;
        this.selected = partner.skin; // Start on the skin in use
        this.firstRow = 0;
        this.stage = 0;
        this.lastClicked = null;
        sound();
    }

    /**
     * Any pending purchase confirmation is closed too, so it cannot show up again the next time
     * the window opens.
     */
    void close() {
        this.open = false;
        this.confirmation.close();
    }

    /** Display name of a skin id; empty is the species itself, under translatable keys so it follows the client language. */
    static class_2561 name(String id, String fallback) {
        // When the translation key is missing, a blank fallback is replaced by the raw id.
        return id.isEmpty() ? HordeGui.t("skin.normal")
                : class_2561.method_48321("screen.ralrovio.horde.skin." + id, fallback.isBlank() ? id : fallback);
    }

    /** Same, for a known skin. */
    private static class_2561 name(HordeMenuState.Skin skin) {
        return name(skin.id, skin.name);
    }

    /** The selected skin when the partner still has it, otherwise the first offered. */
    private HordeMenuState.Skin selected(HordeMenuState.Partner partner) {
        // The match is on id. Because the result is an element of partner.skins itself, card() can
        // compare it by identity.
        for (HordeMenuState.Skin skin : partner.skins) {
            if (skin.id.equals(this.selected)) {
                return skin;
            }
        }
        // If the stored id is gone, the first skin is used. partner.skins must not be empty,
        // because getFirst on an empty list throws.
        return partner.skins.getFirst();
    }

    /** The index into {@code partner.skins} of the card under the cursor, or -1. */
    private int cardAt(HordeMenuState.Partner partner, double mx, double my) {
        // The hit area is as tall as the visible rows only: two rows when the pack strip is shown,
        // so a click on the strip never picks a card.
        if (!HordeGui.inside(mx, my, GRID_X, HordeSkinWindow.GRID_Y, COLUMNS * STEP_X, rows(partner) * STEP_Y)) {
            return -1;
        }
        double x = mx - GRID_X;
        double y = my - HordeSkinWindow.GRID_Y;
        if (x % STEP_X >= 60 || y % STEP_Y >= 64) return -1;
        // Worked example: with firstRow 1 and the cursor at (420, 200), x = 82 and y = 78. Both
        // remainders fall inside a card (10 < 60, 8 < 64). The row is (int)(78 / 70 + 1) = 2 and
        // the column is 1, so the index is 2 * 5 + 1 = 11.
        int index = (int) (y / STEP_Y + this.firstRow) * COLUMNS + (int) (x / STEP_X);
        // The last row may be only partly filled, so an index past the end of the list returns -1.
        return index < partner.skins.size() ? index : -1;
    }

    /** The evolution line a skin is shown on: its own when it belongs to a branch, the species' evolution line otherwise. */
    private static List<String> stages(HordeMenuState.Partner partner, HordeMenuState.Skin skin) {
        return skin.on.isEmpty() ? partner.stages : skin.on;
    }

    /** The form a skin is currently shown at, the last of its branch when the preview reached the end. */
    private String species(HordeMenuState.Partner partner, HordeMenuState.Skin skin) {
        List<String> stages = stages(partner, skin);
        // The stage is clamped to the last form, and a skin whose line is empty falls back to the
        // partner's species. For example, stage 2 on a two-form line shows form index 1.
        return stages.isEmpty() ? partner.species : stages.get(Math.min(this.stage, stages.size() - 1));
    }

    /** When a skin belongs to a branch ({@code on} filled in), says on which forms it is seen; null otherwise. */
    private static class_2561 shownOn(HordeMenuState.Partner partner, HordeMenuState.Skin skin) {
        // Nothing is returned when the skin has no branch of its own, or when its branch already
        // covers every stage of the partner, since the note would add nothing.
        if (skin.on.isEmpty() || skin.on.containsAll(partner.stages)) return null;
        class_5250 names = class_2561.method_43473();
        for (int i = 0; i < skin.on.size(); i++) {
            if (i > 0) names.method_27693(", ");
            names.method_10852(HordeGui.species(skin.on.get(i)));
        }
        return HordeGui.t("skins.shown_on", names);
    }

    private int maxRow(HordeMenuState.Partner partner) {
        // This is the number of rows that can be scrolled past, from the rows needed rounded up
        // minus the visible rows. For example, 12 skins need (12 + 4) / 5 = 3 rows: that gives 0
        // with three visible rows and 1 with two.
        return Math.max(0, (partner.skins.size() + COLUMNS - 1) / COLUMNS - rows(partner));
    }

    /** Two rows when the pack is on sale, the banner taking its place, three otherwise. */
    private int rows(HordeMenuState.Partner partner) {
        return strip(partner) != null ? ROWS - 1 : ROWS;
    }

    /** The pack to sell in place of the third row, when it is on offer and its skins are on this partner. */
    private HordeMenuState.Pack strip(HordeMenuState.Partner partner) {
        HordeMenuState.Pack pack = this.page.skinPack();
        // An offer is shown only when the pack exists, is not bought yet, and has a positive price
        // and a positive skin count.
        if (pack == null || pack.bought || pack.price <= 0 || pack.count <= 0) return null;
        for (HordeMenuState.Skin skin : partner.skins) {
            if (skin.pack) return pack;
        }
        return null;
    }

    private static int unlocked(HordeMenuState.Partner partner) {
        int n = 0;
        for (HordeMenuState.Skin skin : partner.skins) {
            if (skin.unlocked) n++;
        }
        return n;
    }

    private static boolean anyForSale(HordeMenuState.Partner partner) {
        for (HordeMenuState.Skin skin : partner.skins) {
            if (skin.forSale()) return true;
        }
        return false;
    }

    /** The shop currency, the part of its id that follows the colon. */
    private String currencyName() {
        String currency = this.page.skinCurrency();
        // When there is no colon, indexOf returns -1, so the substring starts at 0 and the whole
        // id is kept.
        return currency.substring(currency.indexOf(':') + 1);
    }

    /** An amount of the skin shop currency, lunes through the lang file. */
    private class_2561 amount(long value) {
        String name = currencyName();
        // The lunes key is used for the names lune and lunes and for an empty name. Any other
        // currency is written as the number followed by its name.
        return "lune".equals(name) || "lunes".equals(name) || name.isEmpty()
                ? HordeGui.t("skins.lunes", value) : class_2561.method_43470(value + " " + name);
    }

    /** The shop currency before its amount, its icon where the client knows one, its name otherwise;
     *  returns the x where the amount ends. */
    private float price(class_332 graphics, long value, float x, float y, float scale, int color) {
        String icon = HordeGui.currencyIcon(currencyName());
        // The icon is 10 px wide at scale 1 and is followed by a 3 px gap. render() relies on this
        // 13 px when it right-aligns the balance.
        float size = 10f * scale;
        if (!icon.isEmpty()) {
            HordeGui.art(graphics, icon, x, y - 1, size, size);
            x += size + 3;
        }
        class_2561 text = icon.isEmpty() ? amount(value) : class_2561.method_43470(Long.toString(value));
        HordeGui.label(graphics, text, x, y, scale, color);
        // The returned end x lets callers place text straight after the price, as the sale hint
        // and the struck-through value do.
        return x + HordeGui.font().method_27525(text) * scale;
    }

    void render(class_332 graphics, HordeMenuState.Partner partner, int mx, int my, boolean acting) {
        this.models.beginFrame();
        // dims the whole screen behind the window
        graphics.method_25294(-2000, -2000, 3000, 3000, 0xAA000000);
        HordeGui.art(graphics, "ranked_recompenses/popup/popup_background.png", WINDOW_X, WINDOW_Y, WINDOW_W, WINDOW_H);

        class_2561 title = HordeGui.t("skins.title", HordeGui.species(partner.species));
        HordeGui.label(graphics, title, LEFT, HordeSkinWindow.TITLE_Y, 1.35f, 0xFFDDDDDD);
        HordeGui.label(graphics, HordeGui.t("picker.count",
                        unlocked(partner), partner.skins.size()),
                LEFT + HordeGui.font().method_27525(title) * 1.35f + 8, HordeSkinWindow.TITLE_Y + 2.5f, 1f, 0xFF8AD22A);
        HordeGui.label(graphics, class_2561.method_43470("×"), RIGHT - 7, HordeSkinWindow.CLOSE_Y + 6, 2f,
                HordeGui.inside(mx, my, CLOSE_X, CLOSE_Y, 24, 27) ? 0xFFFFFFFF : 0xFFDDDDDD);

        // keeps the scroll within the rows the current menu has
        this.firstRow = Math.min(this.firstRow, maxRow(partner));
        int hovered = cardAt(partner, mx, my);
        // Hovering a card previews that skin, but only until the cursor leaves it. The selection
        // itself changes only on click.
        HordeMenuState.Skin shown = hovered >= 0 ? partner.skins.get(hovered) : selected(partner);

        HordeGui.nine(graphics, HordeGui.texture(PLATE), SHOW_X, SHOW_Y, SHOW_W, SHOW_H, 1190, 73, 8, 0.5f, 0xFFFFFFFF);
        String model = species(partner, shown);
        this.models.draw(graphics, model, shown.aspects, SHOW_X, 142f, SHOW_MODEL, 325f);
        int first = this.firstRow * COLUMNS;
        int shownCards = COLUMNS * rows(partner);
        // Only the cards in the visible window are drawn, from firstRow * 5 up to five times the
        // visible row count, and never past the end of the list.
        for (int i = first; i < Math.min(partner.skins.size(), first + shownCards); i++) card(graphics, partner, i, hovered);
        HordeMenuState.Pack pack = strip(partner);
        if (pack != null) stripModels(graphics, partner);
        // flush and clear depth so the nametags and the offer plate draw over the models
        graphics.method_51452();
        RenderSystem.clear(256, class_310.field_1703);
        // This second pass draws names, lock marks and check marks on the same cards as the first
        // pass, now on top of their models.
        for (int i = first; i < Math.min(partner.skins.size(), first + shownCards); i++) cardOver(graphics, partner, i);
        // Hover effects in the strip and the info bar are turned off while a card is hovered,
        // while an action is in progress, and while the confirmation is open.
        if (pack != null) stripOver(graphics, pack, mx, my, hovered < 0 && !acting && !this.confirmation.isOpen());

        // one centered column over the preview: the stage the model is shown at, the selected name, then the form it is seen on
        HordeGui.center(graphics, HordeGui.species(model), SHOW_X + 8, SHOW_Y + 10, SHOW_W - 16, 1.15f, 0xFFFFFFFF);
        HordeGui.center(graphics, name(shown), SHOW_X + 8, SHOW_Y + 254, SHOW_W - 16, 1.3f,
                shown.id.isEmpty() ? 0xFFFFFFFF : 0xFFFFB64E);
        class_2561 shownOn = shownOn(partner, shown);
        if (shownOn != null) {
            HordeGui.center(graphics, shownOn, SHOW_X + 8, SHOW_Y + 269, SHOW_W - 16, 0.8f, 0xFFAAAAAA);
        }
        // The arrows follow the shown skin. Clicks check the selected skin instead, but the two
        // are the same while the cursor is on an arrow, because no card is hovered then.
        if (stages(partner, shown).size() > 1) {
            arrow(graphics, ARROW_LEFT, false, HordeGui.inside(mx, my, ARROW_LEFT, ARROW_Y, 26, 34));
            arrow(graphics, ARROW_RIGHT, true, HordeGui.inside(mx, my, ARROW_RIGHT, ARROW_Y, 26, 34));
        }

        HordeGui.center(graphics, HordeGui.t("skins.cosmetic"),
                INFO_X, 343f, INFO_W, 0.8f, 0xFFAAAAAA);
        // A negative balance means the balance is unknown, so it is not shown.
        if (anyForSale(partner) && this.page.skinBalance() >= 0) {
            boolean icon = !HordeGui.currencyIcon(currencyName()).isEmpty();
            // The width matches what price() will draw at scale 1: 13 px of icon and gap plus the
            // digits, or the full text without an icon. This lets the balance end at x 664 with
            // its label to the left.
            float width = icon ? 13 + HordeGui.font().method_1727(Long.toString(this.page.skinBalance()))
                    : HordeGui.font().method_27525(amount(this.page.skinBalance()));
            float from = 664f - width;
            price(graphics, this.page.skinBalance(), from, 94f, 1f, 0xFFFFB64E);
            HordeGui.right(graphics, HordeGui.t("skins.balance"), from - 4, 94f, 1f, 0xFFAAAAAA);
        }
        info(graphics, partner, shown, mx, my, hovered < 0 && !acting && !this.confirmation.isOpen());
        if (this.confirmation.isOpen()) {
            this.confirmation.render(graphics, HordeGui.font(), mx, my, -2000, -2000, 3000, 3000);
        }
    }

    /** The same arrows as the coop page. */
    private static void arrow(class_332 graphics, float x, boolean right, boolean hover) {
        HordeCoopPage.arrow(graphics, x, ARROW_Y, 26, 34, right, hover);
    }

    private static float cardX(int index) {
        // The column comes from the index modulo 5. cardY takes the row from the index divided by
        // 5, less the scroll.
        return GRID_X + (index % COLUMNS) * STEP_X;
    }

    private float cardY(int index) {
        return GRID_Y + (index / COLUMNS - this.firstRow) * STEP_Y;
    }

    /** The card frame and its model. */
    private void card(class_332 graphics, HordeMenuState.Partner partner, int index, int hovered) {
        HordeMenuState.Skin skin = partner.skins.get(index);
        float x = cardX(index), y = cardY(index);
        // The selected card gets a cyan border, which wins over the white hover border. Any other
        // card gets 0.
        int border = skin == selected(partner) ? 0xFF66DDED : index == hovered ? 0xFFFFFFFF : 0;
        // Locked skins are drawn with a grey tint.
        HordeHubPage.partnerCard(graphics, x, y, skin.unlocked ? 0xFFFFFFFF : 0xFF9C9C9C, border);
        this.models.draw(graphics, species(partner, skin), skin.aspects, x + 6, y + 2, CARD_MODEL, 325f);
    }

    /** The card's name and state, drawn over the models. */
    private void cardOver(class_332 graphics, HordeMenuState.Partner partner, int index) {
        HordeMenuState.Skin skin = partner.skins.get(index);
        float x = cardX(index), y = cardY(index);
        float cardRight = x + 60;
        HordeGui.center(graphics, name(skin), x + 3, y + 64 - 13 + 3, 54, 0.85f,
                skin.unlocked ? 0xFFFFFFFF : 0xFFAAAAAA);
        // A locked card shows the currency icon when it is for sale and an icon exists, a lock
        // when it needs the shop, and otherwise its minutes goal. An unlocked card shows a check
        // mark only when it is the one worn.
        if (!skin.unlocked) {
            String icon = HordeGui.currencyIcon(currencyName());
            if (skin.forSale() && !icon.isEmpty()) HordeGui.art(graphics, icon, cardRight - 12, y + 3, 9, 9);
            else if (skin.shop) HordeGui.art(graphics, LOCK, cardRight - 11, y + 3, 8, 10);
            else HordeGui.right(graphics, class_2561.method_43470(skin.minutes + "m"), cardRight - 4, y + 4, 0.85f, 0xFFF4EC97);
        } else if (skin.id.equals(partner.skin)) {
            graphics.method_25294((int) x + 4, (int) y + 4, (int) x + 15, (int) y + 15, 0xC0101018);
            HordeGui.label(graphics, class_2561.method_43470("✔"), x + 6, y + 6, 1f, 0xFF8AD22A);
        }
    }

    /** The info bar: the shown skin's name and state, then the wear or buy button and the gift button. */
    private void info(class_332 graphics, HordeMenuState.Partner partner, HordeMenuState.Skin shown, int mx, int my, boolean canHover) {
        HordeGui.nine(graphics, HordeGui.texture(PLATE), INFO_X, INFO_Y, INFO_W, INFO_H, 1190, 73, 8, 0.5f, 0xFFFFFFFF);
        float x = INFO_X + 10;
        // The name column is narrower when the gift button is shown, so text does not run under
        // it.
        float textW = selected(partner).giftable() ? BUTTON_X - 92 - x : TEXT_W;
        HordeGui.fit(graphics, name(shown), x, 363f, textW, 1.15f, 0xFFFFFFFF);
        // Only a locked skin that is not from the shop and has a positive minutes goal gets a
        // progress bar.
        boolean goal = !shown.unlocked && !shown.shop && shown.minutes > 0;
        if (shown.forSale()) {
            // When the balance is unknown (negative), the price is never shown as too dear.
            boolean tooDear = this.page.skinBalance() >= 0 && this.page.skinBalance() < shown.price;
            float end = price(graphics, shown.price, x, 381f, 1f, tooDear ? 0xFFEB6262 : 0xFFFFB64E);
            HordeGui.fit(graphics, HordeGui.t(tooDear ? "skins.need_funds" : "skins.for_sale"), end + 8, 382f,
                    x + textW - end - 8, 0.8f, tooDear ? 0xFFEB6262 : 0xFF66DDED);
        } else {
            // With a goal, the status line moves up to 376 to leave room for the bar at 389.
            // Otherwise it sits at 381.
            HordeGui.fit(graphics, status(partner, shown), x,
                    356f + (goal ? 13 + 7 : 25f), textW, 0.85f,
                    !shown.unlocked ? (shown.shop ? 0xFF66DDED : 0xFFF4EC97) : 0xFF8AD22A);
        }
        if (goal) {
            // Minutes are turned into the same unit as partner.skinTicks, at 1200 per minute.
            long needed = shown.minutes * 1200L;
            float bar = textW - 66;
            graphics.method_25294((int) x, 389, (int) (x + bar), 396, 0xFF2F2F2F);
            graphics.method_25294((int) x + 1, 390, (int) (x + bar) - 1, 395, 0xFF676767);
            // For example, with textW 226 the bar is 160 px and its inside is 158 px. Then 6000 of
            // 12000 needed ticks fills 79 px, and the fill stops at full once the goal is passed.
            float filled = Math.round((bar - 2) * Math.min(1f, partner.skinTicks / (float) needed));
            if (filled > 0) HordeGui.art(graphics, "ranked/xp.png", x + 1, 390, filled, 5);
            // Elapsed time is capped at the goal, so the label never reads more than the total.
            HordeGui.right(graphics, class_2561.method_43470(HordeGui.time(Math.min(partner.skinTicks, needed))
                    + " / " + HordeGui.time(needed)), x + textW, 389f, 0.8f, 0xFFAAAAAA);
        }

        // The buttons always act on the selected skin, even while another card is hovered for
        // preview.
        HordeMenuState.Skin picked = selected(partner);
        boolean worn = picked.id.equals(partner.skin);
        // The main button is enabled for an unlocked skin that is not worn, or for a skin on sale.
        boolean can = (picked.unlocked && !worn) || picked.forSale();
        boolean hover = can && canHover && HordeGui.inside(mx, my, BUTTON_X, BUTTON_Y, BUTTON_W, BUTTON_H);
        HordeGui.art(graphics, "ranked_recompenses/popup/popup_button" + (!can ? "_disabled" : hover ? "_hover" : "")
                        + ".png", BUTTON_X - (hover ? 2 : 0), BUTTON_Y - (hover ? 2 : 0),
                BUTTON_W + (hover ? 4 : 0), BUTTON_H + (hover ? 4 : 0));
        // Label priority goes worn, then wear, then buy, then locked, the same order the click
        // handler follows.
        String label = worn ? "skins.worn" : picked.unlocked ? "skins.wear" : picked.forSale() ? "skins.buy" : "skins.locked";
        HordeGui.center(graphics, HordeGui.t(label),
                BUTTON_X + 4, 375f, BUTTON_W - 8, 1.2f, 0xFFFFFFFF);

        // gift button, when the selected skin can be gifted
        if (picked.giftable()) {
            boolean giftHover = canHover && HordeGui.inside(mx, my, GIFT_X, BUTTON_Y, GIFT_W, BUTTON_H);
            HordeGui.art(graphics, "ranked_recompenses/popup/popup_button" + (giftHover ? "_hover" : "") + ".png",
                    GIFT_X - (giftHover ? 2 : 0), BUTTON_Y - (giftHover ? 2 : 0),
                    GIFT_W + (giftHover ? 4 : 0), BUTTON_H + (giftHover ? 4 : 0));
            HordeGui.center(graphics, HordeGui.t("skins.gift"),
                    GIFT_X + 4, 375f, GIFT_W - 8, 1.2f, 0xFFFFFFFF);
        }
    }

    /** The pack strip in place of the third row, with enlarged models of a pack skin; its text is drawn over them
     *  once the frame is settled. */
    private void stripModels(class_332 graphics, HordeMenuState.Partner partner) {
        HordeGui.nine(graphics, HordeGui.texture(PLATE), STRIP_X, STRIP_Y, STRIP_W, STRIP_H, 1190, 73, 8, 0.5f, 0xFFFFFFFF);
        // The strip shows the first pack skin in list order.
        HordeMenuState.Skin skin = null;
        for (HordeMenuState.Skin candidate : partner.skins) {
            if (candidate.pack) {
                skin = candidate;
                break;
            }
        }
        if (skin == null) return; // strip() already checked that a pack skin exists

        // up to three stages of the line the skin is shown on
        List<String> line = stages(partner, skin);
        if (line.isEmpty()) line = List.of(partner.species);
        // A single form is drawn alone in the middle at size 52.
        if (line.size() == 1) {
            this.models.draw(graphics, line.getFirst(), skin.aspects, 357f, 266f, 52, 325f);
            return;
        }
        // With two forms, the first sits on the left at size 46 and the second on the right at
        // size 52. With three or more, the first and last flank the second form, which is drawn
        // last so it sits on top in the middle. Any forms between the second and the last are left
        // out.
        this.models.draw(graphics, line.getFirst(), skin.aspects, 336f, 272f, 46, 325f);
        if (line.size() >= 3) this.models.draw(graphics, line.getLast(), skin.aspects, 382f, 272f, 46, 325f);
        this.models.draw(graphics, line.get(1), skin.aspects, line.size() >= 3 ? 357f : 376f, 266f, 52, 325f);
    }

    /** The pack's outline, text and button, over the strip models. */
    private void stripOver(class_332 graphics, HordeMenuState.Pack pack, int mx, int my, boolean canHover) {
        // a gold outline inside the strip
        int x0 = Math.round(STRIP_X + 1);
        int y0 = Math.round(STRIP_Y + 1);
        int x1 = Math.round(STRIP_X + STRIP_W - 1);
        int y1 = Math.round(STRIP_Y + STRIP_H - 1);
        graphics.method_25294(x0, y0, x1, y0 + 1, 0xFFFFB64E);
        graphics.method_25294(x0, y1 - 1, x1, y1, 0xFFFFB64E);
        graphics.method_25294(x0, y0, x0 + 1, y1, 0xFFFFB64E);
        graphics.method_25294(x1 - 1, y0, x1, y1, 0xFFFFB64E);

        class_2561 packName = class_2561.method_48321("screen.ralrovio.horde.pack." + pack.id,
                pack.name.isBlank() ? pack.id : pack.name);
        HordeGui.fit(graphics, packName, STRIP_TEXT_X, STRIP_Y + 9, STRIP_TEXT_W, 1.1f, 0xFFFFB64E);
        class_2561 count = pack.owned > 0
                ? HordeGui.t("pack.count_owned", pack.count, pack.owned) : HordeGui.t("pack.count", pack.count);
        HordeGui.fit(graphics, count, STRIP_TEXT_X, STRIP_Y + 23, STRIP_TEXT_W, 0.8f, 0xFFAAAAAA);
        float end = price(graphics, pack.price, STRIP_TEXT_X, STRIP_Y + 41, 1.05f, 0xFFFFB64E);
        // The former value is shown struck through only when it is above the price.
        if (pack.value > pack.price) {
            class_2561 was = class_2561.method_43470(Long.toString(pack.value)).method_27692(class_124.field_1055);
            HordeGui.label(graphics, was, end + 6, STRIP_Y + 42, 0.85f, 0xFF8A8A8A);
            end += 6 + HordeGui.font().method_27525(was) * 0.85f;
            // The saving is rounded down. For example, price 750 on value 1000 gives 25, shown as
            // -25 %, while price 995 gives floor(0.5) = 0, which is hidden.
            long saving = (long) Math.floor(100 - pack.price * 100.0 / pack.value);
            if (saving > 0) HordeGui.label(graphics, class_2561.method_43470("-" + saving + " %"), end + 6, STRIP_Y + 42, 0.85f, 0xFF8AD22A);
        }
        boolean hover = canHover && HordeGui.inside(mx, my, PACK_BUTTON_X, PACK_BUTTON_Y, PACK_BUTTON_W, PACK_BUTTON_H);
        HordeGui.art(graphics, "ranked_recompenses/popup/popup_button" + (hover ? "_hover" : "") + ".png",
                PACK_BUTTON_X - (hover ? 2 : 0), PACK_BUTTON_Y - (hover ? 2 : 0),
                PACK_BUTTON_W + (hover ? 4 : 0), PACK_BUTTON_H + (hover ? 4 : 0));
        HordeGui.center(graphics, HordeGui.t("pack.see"), PACK_BUTTON_X + 4, PACK_BUTTON_Y + 9, PACK_BUTTON_W - 8, 1f, 0xFFFFFFFF);
    }

    private class_2561 status(HordeMenuState.Partner partner, HordeMenuState.Skin skin) {
        // Order: unlocked skins report worn or unlocked, then skins on sale show their price, then
        // the shop or minutes requirement.
        if (skin.unlocked) return HordeGui.t(skin.id.equals(partner.skin) ? "skins.status_worn" : "skins.status_unlocked");
        if (skin.forSale()) return HordeGui.t("skins.buy_for", amount(skin.price));
        return skin.shop ? HordeGui.t("skins.need_shop") : HordeGui.t("skins.need_minutes", skin.minutes);
    }

    /** The name and status of the skin under the cursor. */
    List<class_2561> tooltip(HordeMenuState.Partner partner, int mx, int my) {
        // An open confirmation hides card tooltips.
        if (this.confirmation.isOpen()) return List.of();
        int index = cardAt(partner, mx, my);
        if (index < 0) return List.of();
        HordeMenuState.Skin skin = partner.skins.get(index);
        List<class_2561> lines = new ArrayList<>();
        lines.add(name(skin));
        lines.add(status(partner, skin));
        return lines;
    }

    boolean clicked(HordeMenuState.Partner partner, int mx, int my, boolean acting) {
        // an open confirmation takes the click
        if (this.confirmation.isOpen()) return this.confirmation.mouseClicked(mx, my, 0);
        // A click on the close cross, or anywhere outside the window, closes it.
        if (HordeGui.inside(mx, my, CLOSE_X, CLOSE_Y, 24, 27) || !HordeGui.inside(mx, my, WINDOW_X, WINDOW_Y, WINDOW_W, WINDOW_H)) {
            close();
            sound();
            return true;
        }
        int index = cardAt(partner, mx, my);
        if (index >= 0) {
            HordeMenuState.Skin skin = partner.skins.get(index);
            // a double click wears the skin, a single one only selects it
            long now = System.currentTimeMillis();
            // Click time and id are recorded on every card click, so a third quick click counts as
            // another double click with the second.
            boolean twice = skin.id.equals(this.lastClicked) && now - this.lastClickedAt < 400;
            this.lastClicked = skin.id;
            this.lastClickedAt = now;
            this.selected = skin.id;
            sound();
            // While an action is in progress, a click still selects the skin but does not wear it.
            if (twice && !acting) wear(partner, skin);
            return true;
        }
        // The arrows only respond when the selected skin has more than one form, matching when
        // they are drawn.
        if (stages(partner, selected(partner)).size() > 1) {
            if (HordeGui.inside(mx, my, ARROW_LEFT, ARROW_Y, 26, 34)) {
                step(partner, -1);
                return true;
            }
            if (HordeGui.inside(mx, my, ARROW_RIGHT, ARROW_Y, 26, 34)) {
                step(partner, 1);
                return true;
            }
        }
        // The pack button is only live while the strip is shown, that is, while strip() returns a
        // pack.
        if (strip(partner) != null && HordeGui.inside(mx, my, PACK_BUTTON_X, PACK_BUTTON_Y, PACK_BUTTON_W, PACK_BUTTON_H)) {
            TrainerGuiSounds.play("shop.select");
            this.page.openPack();
            return true;
        }
        if (!acting && selected(partner).giftable() && HordeGui.inside(mx, my, GIFT_X, BUTTON_Y, GIFT_W, BUTTON_H)) {
            TrainerGuiSounds.play("shop.select");
            this.page.giftSkin(selected(partner).id);
            return true;
        }
        if (!acting && HordeGui.inside(mx, my, BUTTON_X, BUTTON_Y, BUTTON_W, BUTTON_H)) {
            HordeMenuState.Skin picked = selected(partner);
            // A disabled button still reaches here. wear() then does nothing for a locked or worn
            // skin.
            if (picked.forSale()) buy(partner, picked);
            else wear(partner, picked);
        }
        // Every click inside the window is consumed, even one that hits nothing.
        return true;
    }

    private void wear(HordeMenuState.Partner partner, HordeMenuState.Skin skin) {
        // Wearing is only requested for an unlocked skin that is not already worn.
        if (skin.unlocked && !skin.id.equals(partner.skin)) this.page.wearSkin(skin.id);
    }

    /** Asks for confirmation before buying a skin. */
    private void buy(HordeMenuState.Partner partner, HordeMenuState.Skin skin) {
        TrainerGuiSounds.play("shop.select");
        long balance = this.page.skinBalance();
        // The wording depends on the balance: a plain question when it is unknown (negative), the
        // balance alone when it is short, and otherwise the balance and what would remain after
        // paying.
        class_2561 question = balance < 0 ? HordeGui.t("skins.buy_question")
                : balance < skin.price ? HordeGui.t("skins.buy_question_short", amount(balance))
                : HordeGui.t("skins.buy_question_balance", amount(balance), amount(balance - skin.price));
        // The id is captured now, so confirming buys this skin even if the selection changes while
        // the dialog is open.
        String id = skin.id;
        this.confirmation.open(HordeGui.t("skins.buy_title"),
                HordeGui.t("skins.buy_subject", name(skin), HordeGui.species(partner.species)),
                amount(skin.price), question, () -> this.page.buySkin(id));
    }

    private void step(HordeMenuState.Partner partner, int direction) {
        int count = stages(partner, selected(partner)).size();
        // The stage is clamped to the current line first, then wraps around. For example, stage 0
        // stepping -1 on a three-form line gives floorMod(-1, 3) = 2. step is only called when the
        // line has more than one form, so the count is never zero.
        this.stage = Math.floorMod(Math.min(this.stage, count - 1) + direction, count);
        sound();
    }

    boolean scrolled(HordeMenuState.Partner partner, double amount) {
        if (this.confirmation.isOpen()) return true;
        // A positive amount (scrolling up) moves one row back. The result stays between 0 and
        // maxRow.
        this.firstRow = Math.max(0, Math.min(maxRow(partner), this.firstRow + (amount > 0 ? -1 : amount < 0 ? 1 : 0)));
        return true;
    }

    boolean keyPressed(HordeMenuState.Partner partner, int key) {
        if (this.confirmation.isOpen()) return this.confirmation.keyPressed(key);
        // Unlike a close by click, Escape closes without a sound. Every key is consumed, so keys
        // never reach the page behind.
        if (key == GLFW.GLFW_KEY_ESCAPE) close();
        else if (stages(partner, selected(partner)).size() > 1 && key == GLFW.GLFW_KEY_LEFT) step(partner, -1);
        else if (stages(partner, selected(partner)).size() > 1 && key == GLFW.GLFW_KEY_RIGHT) step(partner, 1);
        return true;
    }

    private static void sound() {
        TrainerGuiSounds.play("navigation.top");
    }
}
