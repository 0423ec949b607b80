/*
 * Modal quantity picker for buying a battle tower offer. open stores the offer, the currency
 * balances and a callback, and a non-null callback is what marks the popup as open. The quantity
 * stays within a cap from max(), which takes the lowest of stock, each price's affordability and
 * 64. Clicks, scrolling, keys and typed digits change the quantity; confirm closes the popup, then
 * passes the quantity to the callback. refresh applies new state and closes the popup if the offer
 * is gone or can no longer be bought. render draws at fixed coordinates every frame.
 */
package fr.ralrovio.mod.client.battletower;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.gui.MenuTextInputRenderer;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerMenuButtonRenderer;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.server.BattleTowerStatePayload;

import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

final class BattleTowerPurchasePopup {

    /**
     * All positions are absolute GUI coordinates, not scaled: the panel spans x 175–565 and y
     * 105–317, so CENTER is 370.
     */
    private static final int X = 175; private static final int Y = 105;
    private static final int WIDTH = 390; private static final int HEIGHT = 212;
    private static final int CENTER = X + WIDTH / 2;
    private static final int CLOSE_X = X + WIDTH - 19; private static final int CLOSE_Y = Y + 8; private static final int CLOSE_SIZE = 13;
    private static final int ROW_Y = Y + 67; private static final int ROW_H = 22;
    private static final int STEP_W = 24; private static final int FIELD_W = 72; private static final int MAX_W = 44;
    /**
     * Quantity row from left to right: minus 280–304, field 308–380, plus 384–408, max 416–460,
     * with 4 px gaps.
     */
    private static final int MINUS_X = 280;
    private static final int FIELD_X = 308;
    private static final int PLUS_X = 384;
    private static final int MAX_X = 416;
    /**
     * The cancel button covers x 207–363 and confirm covers x 377–533, both at y 267–297.
     */
    private static final int CANCEL_X = X + 32; private static final int CONFIRM_X = 377;
    private static final int BUTTON_Y = 267; private static final int BUTTON_W = 156; private static final int BUTTON_H = 30;
    private static final int GOLD = 0xFFEFCF5E; private static final int TEXT = 0xFFF3F3F3; private static final int MUTED = 0xFFBDBDBD; private static final int RED = 0xFFFF6666;

    private static final class_2960 BACKGROUND = trainer("guilds/guild_members/popup/rang/popup_background_guild.png");
    private static final class_2960 CLOSE = trainer("ranks/popup/popup_icon_close.png");
    private static final class_2960 BUTTON = trainer("ranks/popup/popup_button_blue.png");
    private static final class_2960 BUTTON_HOVER = trainer("ranks/popup/popup_button_blue_hover.png");

    private BattleTowerStatePayload.Offer offer;
    private List<BattleTowerStatePayload.Currency> currencies = List.of();
    /**
     * Doubles as the open flag: null means closed, and close clears it.
     */
    private IntConsumer action;
    private int quantity;
    /**
     * When true, the next digit replaces the quantity instead of being appended. Buttons, steps
     * and scrolling set it; typing and backspace clear it, and a cleared flag also shows the caret
     * and the active field.
     */
    private boolean replaceOnType;

    void open(BattleTowerStatePayload.Offer offer, List<BattleTowerStatePayload.Currency> currencies, IntConsumer action) {
        // Every open starts again at quantity 1 in replace mode, whatever an earlier session left.
        this.offer = offer; this.currencies = currencies; this.action = action; quantity = 1; replaceOnType = true;
    }
    boolean isOpen() { return action != null; }
    /**
     * Leaves quantity and currencies as they are; only open resets them.
     */
    void close() { action = null; offer = null; }

    void refresh(List<BattleTowerStatePayload.Offer> offers, List<BattleTowerStatePayload.Currency> currencies) {
        if (!isOpen()) return;
        // The offer is matched by id. If it is missing or cannot be bought the popup closes;
        // otherwise the new data is taken and the quantity is lowered to the new cap.
        BattleTowerStatePayload.Offer updated = offers.stream().filter(entry -> entry.id().equals(offer.id())).findFirst().orElse(null);
        if (updated == null || !updated.canBuy()) close();
        else { offer = updated; this.currencies = currencies; quantity = Math.min(quantity, cap()); }
    }

    /**
     * Example: balance 250, price 100 and 5 remaining give min(64, 5, 250/100) = 2. Negative
     * remaining counts as unlimited, a zero price amount divides as 1, and an unaffordable price
     * makes the result 0.
     */
    private int max() {
        int max = 64;
        if (offer.limit() > 0 && offer.remaining() >= 0) max = Math.min(max, offer.remaining());
        for (BattleTowerStatePayload.Price price : offer.prices()) max = Math.min(max, balance(price.currency()) / Math.max(1, price.amount()));
        return max;
    }
    /**
     * At least 1, so steps and typing never push the quantity below 1 even when max() is 0.
     * canConfirm checks against the real max(), so confirming stays blocked in that case.
     */
    private int cap() { return Math.max(1, max()); }
    private boolean canConfirm() { return quantity >= 1 && quantity <= max(); }

    /**
     * Math.max(1, quantity) treats a 0 left by backspace as 1: quantity 0 plus 1 gives 2 if the
     * cap allows it. The result is clamped to [1, cap].
     */
    private void step(int delta) { quantity = Math.max(1, Math.min(cap(), Math.max(1, quantity) + delta)); replaceOnType = true; }

    private void confirm() {
        if (!canConfirm()) { TrainerGuiSounds.play("shop.error"); return; }
        // Both values are copied first because close() clears action, and the callback runs only
        // after the popup is closed.
        IntConsumer confirmed = action; int amount = quantity;
        close(); confirmed.accept(amount);
    }

    boolean mouseClicked(int mx, int my, int button, boolean shift) {
        // While open, clicks other than the left button are swallowed; false is returned only when
        // the popup is closed.
        if (!isOpen() || button != 0) return isOpen();
        int stepSize = shift ? 10 : 1;
        // Checks run in order: minus, plus, max, field, confirm, then cancel, the close icon, or
        // any click outside the panel, all of which close it. Shift makes the steps 10.
        if (inside(mx, my, MINUS_X, ROW_Y, STEP_W, ROW_H)) { step(-stepSize); TrainerGuiSounds.play("shop.select"); }
        else if (inside(mx, my, PLUS_X, ROW_Y, STEP_W, ROW_H)) { step(stepSize); TrainerGuiSounds.play("shop.select"); }
        else if (inside(mx, my, MAX_X, ROW_Y, MAX_W, ROW_H)) { quantity = cap(); replaceOnType = true; TrainerGuiSounds.play("shop.select"); }
        else if (inside(mx, my, FIELD_X, ROW_Y, FIELD_W, ROW_H)) { replaceOnType = true; }
        else if (inside(mx, my, CONFIRM_X, BUTTON_Y, BUTTON_W, BUTTON_H)) confirm();
        else if (inside(mx, my, CANCEL_X, BUTTON_Y, BUTTON_W, BUTTON_H) || inside(mx, my, CLOSE_X, CLOSE_Y, CLOSE_SIZE, CLOSE_SIZE)
                || !inside(mx, my, X, Y, WIDTH, HEIGHT)) { close(); TrainerGuiSounds.play("navigation.back"); }
        // Every click is consumed while the popup is open, including those that close it, so none
        // reaches the screen behind.
        return true;
    }
    /**
     * Scrolling up adds and scrolling down subtracts; shift makes the step 10.
     */
    void mouseScrolled(double vertical, boolean shift) { if (vertical != 0) step((vertical > 0 ? 1 : -1) * (shift ? 10 : 1)); }
    void keyPressed(int keyCode, boolean shift) {
        switch (keyCode) {
            // Escape closes without the navigation sound that a cancel click plays.
            case GLFW.GLFW_KEY_ESCAPE -> close();
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> confirm();
            case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_KP_SUBTRACT -> step(shift ? -10 : -1);
            case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_KP_ADD -> step(shift ? 10 : 1);
            // Drops the last digit: 35 becomes 3, and 7 becomes 0, which shows an empty field and
            // blocks confirming until a digit is typed.
            case GLFW.GLFW_KEY_BACKSPACE -> { quantity /= 10; replaceOnType = false; }
            default -> { }
        }
    }
    void charTyped(char chr) {
        // Only ASCII digits count; every other character is ignored.
        if (chr < '0' || chr > '9') return; int digit = chr - '0';
        // Example: quantity 3 in append mode, typing 5 gives 35, clamped to 20 if the cap is 20.
        // In replace mode typing 0 sets the quantity to 0.
        quantity = Math.min(cap(), replaceOnType ? digit : quantity * 10 + digit); replaceOnType = false;
    }

    void render(class_332 c, class_327 font, int mx, int my) {
        c.method_51452();
        c.method_51448().method_22903(); c.method_51448().method_46416(0, 0, 1800); c.method_25294(-2000, -2000, 3000, 3000, 0x99000000);
        texture(c, BACKGROUND, X, Y, WIDTH, HEIGHT, 1228, 668); texture(c, CLOSE, CLOSE_X, CLOSE_Y, CLOSE_SIZE, CLOSE_SIZE, 25, 25);
        centered(c, font, class_2561.method_43471("screen.ralrovio.battle_tower.buy.title"), CENTER, Y + 17, WIDTH - 48, 1.36F, GOLD);
        // The name is drawn at up to 1.24× and shrunk to fit 310 px: a 400 px name gets scale
        // 0.775.
        class_2561 name = offer.name(); float nameScale = Math.min(1.24F, 310.0F / Math.max(1, font.method_27525(name)));
        int iconSpace = offer.icon().method_7960() ? 0 : 20;
        // The icon and the name are centred as one block; 20 allows for the 16 px icon and a gap,
        // and it drops to 0 when there is no icon.
        int nameLeft = CENTER - (iconSpace + Math.round(font.method_27525(name) * nameScale)) / 2;
        item(c, offer.icon(), nameLeft, Y + 40, 16);
        label(c, font, name, nameLeft + iconSpace, Y + 44, nameScale, TEXT, true);
        int cap = cap();
        stepButton(c, font, MINUS_X, STEP_W, class_2561.method_43470("-"), quantity > 1, mx, my);
        MenuTextInputRenderer.draw(c, FIELD_X, ROW_Y, FIELD_W, ROW_H, !replaceOnType);
        // A quantity of 0 shows an empty field. The caret blinks on 500 ms halves, and only while
        // digits are being typed.
        String digits = quantity == 0 ? "" : Integer.toString(quantity); boolean caret = !replaceOnType && (System.currentTimeMillis() / 500L) % 2L == 0L;
        centered(c, font, class_2561.method_43470(digits + (caret ? "_" : "")), FIELD_X + FIELD_W / 2, MenuTextInputRenderer.textY(font, ROW_Y, ROW_H) + 1, FIELD_W - 8, 1.0F, TEXT);
        stepButton(c, font, PLUS_X, STEP_W, class_2561.method_43470("+"), quantity < cap, mx, my);
        // Plus and Max are both shown as disabled once the quantity reaches the cap.
        stepButton(c, font, MAX_X, MAX_W, class_2561.method_43471("screen.ralrovio.battle_tower.buy.max"), quantity < cap, mx, my);
        renderTotal(c, font, Y + 102);
        // The hint never shows a negative maximum and turns red when not even one unit is
        // affordable.
        centered(c, font, class_2561.method_43469("screen.ralrovio.battle_tower.buy.max_hint", Math.max(0, max())), CENTER, Y + 124, WIDTH - 60, 0.85F, max() >= 1 ? MUTED : RED);
        centered(c, font, class_2561.method_43471("screen.ralrovio.battle_tower.buy.controls"), CENTER, Y + 136, WIDTH - 60, 0.75F, MUTED);
        boolean cancelHovered = inside(mx, my, CANCEL_X, BUTTON_Y, BUTTON_W, BUTTON_H);
        boolean confirmHovered = canConfirm() && inside(mx, my, CONFIRM_X, BUTTON_Y, BUTTON_W, BUTTON_H);
        texture(c, cancelHovered ? BUTTON_HOVER : BUTTON, CANCEL_X, BUTTON_Y, BUTTON_W, BUTTON_H, 604, 101);
        texture(c, confirmHovered ? BUTTON_HOVER : BUTTON, CONFIRM_X, BUTTON_Y, BUTTON_W, BUTTON_H, 604, 101);
        // Greys out confirm whenever the quantity is 0 or above the real maximum.
        if (!canConfirm()) c.method_25294(CONFIRM_X + 1, BUTTON_Y + 1, CONFIRM_X + BUTTON_W - 1, BUTTON_Y + BUTTON_H - 1, 0x88000000);
        centered(c, font, class_2561.method_43471("screen.ralrovio.confirmation.cancel"), CANCEL_X + BUTTON_W / 2, BUTTON_Y + 9, BUTTON_W - 20, 1.16F, TEXT);
        // The label shows at least 1, so a quantity of 0 left by backspace still reads as buying
        // 1.
        centered(c, font, class_2561.method_43469("screen.ralrovio.battle_tower.buy.confirm", Math.max(1, quantity)), CONFIRM_X + BUTTON_W / 2, BUTTON_Y + 9, BUTTON_W - 20, 1.16F, canConfirm() ? TEXT : MUTED);
        c.method_51452();
        c.method_51448().method_22909();
    }

    private void renderTotal(class_332 c, class_327 font, int y) {
        // With units at least 1, totals for quantity 0 still show the single-unit price.
        float scale = 1.2F; class_2561 title = class_2561.method_43471("screen.ralrovio.battle_tower.buy.total"); int units = Math.max(1, quantity);
        // The row width is measured first so the whole row can be centred. It must use the same
        // spacing as the drawing loop: title plus 6, then for each price 18 for the icon plus its
        // text, and 10 between prices.
        int width = Math.round(font.method_27525(title) * scale) + 6;
        for (int i = 0; i < offer.prices().size(); i++)
            width += (i > 0 ? 10 : 0) + 18 + Math.round(font.method_1727(Integer.toString(offer.prices().get(i).amount() * units)) * scale);
        int cursor = CENTER - width / 2;
        label(c, font, title, cursor, y + 4, scale, MUTED, true); cursor += Math.round(font.method_27525(title) * scale) + 6;
        for (BattleTowerStatePayload.Price price : offer.prices()) {
            int total = price.amount() * units; String amount = Integer.toString(total);
            item(c, icon(price.currency()), cursor, y, 16);
            // Each total is gold when that currency's balance covers it and red otherwise.
            label(c, font, class_2561.method_43470(amount), cursor + 18, y + 4, scale, balance(price.currency()) >= total ? GOLD : RED, true);
            cursor += 18 + Math.round(font.method_1727(amount) * scale) + 10;
        }
    }

    private void stepButton(class_332 c, class_327 font, int x, int w, class_2561 text, boolean enabled, int mx, int my) {
        // A disabled button never shows the hover texture.
        boolean hovered = enabled && inside(mx, my, x, ROW_Y, w, ROW_H);
        RenderSystem.enableBlend();
        TrainerMenuButtonRenderer.draw(c, hovered ? BUTTON_HOVER : BUTTON, x, ROW_Y, w, ROW_H, 604, 101, 16, 16);
        if (!enabled) c.method_25294(x + 1, ROW_Y + 1, x + w - 1, ROW_Y + ROW_H - 1, 0x88000000);
        centered(c, font, text, x + w / 2, ROW_Y + 7, w - 6, 1.0F, enabled ? TEXT : MUTED);
    }

    /**
     * An unknown currency counts as balance 0, so any price in it drives max() to 0.
     */
    private int balance(String currency) { return currencies.stream().filter(entry -> entry.id().equals(currency)).mapToInt(BattleTowerStatePayload.Currency::balance).findFirst().orElse(0); }
    private class_1799 icon(String currency) { return currencies.stream().filter(entry -> entry.id().equals(currency)).map(BattleTowerStatePayload.Currency::icon).findFirst().orElse(class_1799.field_8037); }
    /**
     * size/16 scales the 16 px item drawing; every caller here passes 16.
     */
    private static void item(class_332 c, class_1799 stack, int x, int y, int size) {
        if (stack == null || stack.method_7960()) return; c.method_51448().method_22903(); c.method_51448().method_46416(x, y, 0);
        c.method_51448().method_22905(size / 16.0F, size / 16.0F, 1); c.method_51427(stack, 0, 0); c.method_51448().method_22909();
    }
    private static void label(class_332 c, class_327 font, class_2561 text, int x, int y, float scale, int color, boolean shadow) {
        c.method_51448().method_22903(); c.method_51448().method_46416(x, y, 0); c.method_51448().method_22905(scale, scale, 1); c.method_51439(font, text, 0, 0, color, shadow); c.method_51448().method_22909();
    }
    private static void centered(class_332 c, class_327 font, class_2561 text, int centerX, int y, int maxWidth, float scale, int color) {
        // The scale shrinks until the text fits maxWidth. Math.max(1, …) avoids dividing by zero
        // for empty text. Example: width 200, maxWidth 150, scale 1.16 gives 0.75.
        float fitted = Math.min(scale, (float) maxWidth / Math.max(1, font.method_27525(text)));
        label(c, font, text, centerX - Math.round(font.method_27525(text) * fitted / 2.0F), y, fitted, color, true);
    }
    private static void texture(class_332 c, class_2960 id, int x, int y, int w, int h, int tw, int th) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The whole tw×th image is stretched into the w×h box.
        c.method_25293(id, x, y, w, h, 0, 0, tw, th, tw, th);
    }
    /**
     * Bounds are half-open: a point at x + w or y + h lies outside.
     */
    private static boolean inside(int mx, int my, int x, int y, int w, int h) { return mx >= x && my >= y && mx < x + w && my < y + h; }
    private static class_2960 trainer(String path) { return RalrovioCommon.getIdentifier("textures/gui/trainer/" + path); }
}
