/*
 * Draws a hover card for the player-shop block under the crosshair, on top of either the HUD or
 * the open chat screen. The two render callbacks registered by registerChatOverlay both lead to
 * render, which bails out unless the pass matches the current screen state and the targeted block
 * entity is a PlayerShopBlockEntity. render then works out the card position so it avoids visible
 * chat, draws the product row, and chooses between a red status line and a row of control hints.
 * Price text depends on the static currency settings that configure replaces.
 */
package fr.ralrovio.mod.client.shop;

import fr.ralrovio.mod.client.utils.ClientMiniMessageUtils;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.block.entity.PlayerShopBlockEntity;
import fr.ralrovio.mod.common.block.entity.PlayerShopMode;
import fr.ralrovio.mod.common.packet.server.PlayerShopHudConfigPayload;
import fr.ralrovio.mod.mixins.client.ChatHudAccessor;

import java.math.BigDecimal;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_3965;
import net.minecraft.class_408;

/**
 * Renders the player-shop hover card shown while the player looks at a shop block.
 */
public final class PlayerShopHudRenderer {
    private static final class_2960 PRODUCT_CARD =
            RalrovioCommon.getIdentifier("textures/gui/trainer/talents/category/talent_category_talent.png");
    private static final class_2960 LEFT_CLICK_ICON =
            RalrovioCommon.getIdentifier("textures/gui/player_shop/controls/left_click.png");
    private static final class_2960 RIGHT_CLICK_ICON =
            RalrovioCommon.getIdentifier("textures/gui/player_shop/controls/right_click.png");
    private static final class_2960 SHIFT_ICON =
            RalrovioCommon.getIdentifier("textures/gui/player_shop/controls/shift.png");
    /**
     * Card size and spacing in GUI pixels; actionWidth and controlRowWidth use the same gaps and
     * scales as the drawing code, so the centring sums match what is actually drawn.
     */
    private static final int WIDTH = 218;
    private static final int PRODUCT_HEIGHT = 42;
    private static final int ACTION_GAP = 12;
    private static final int ACTION_SEPARATOR_GAP = 1;
    private static final int ACTION_TEXT_GAP = 3;
    private static final int ACTION_HEIGHT = 16;
    /**
     * The bottom of the card sits this far above the bottom of the screen; with a screen height of
     * 240 and a card height of 62, top = 240 - 72 - 62 = 106.
     */
    private static final int ACTION_BAR_SAFE_OFFSET = 72;
    private static final float ACTION_SEPARATOR_SCALE = 0.65F;
    private static final float ACTION_LABEL_SCALE = 0.75F;
    /**
     * Colours are ARGB with full alpha.
     */
    private static final int TEXT = 0xFFFFFFFF;
    private static final int MUTED = 0xFFB9B9B9;
    private static final int RED = 0xFFFF6B6B;

    /**
     * Shared by every render through formatPrice and replaced only by configure; until then,
     * prices show as "$" followed by the value.
     */
    private static String currency = "";
    private static String currencySymbol = "$";
    private static String priceFormat = "%symbol%%price%";

    /**
     * A null payload leaves the previous settings in place.
     */
    public static void configure(PlayerShopHudConfigPayload payload) {
        if (payload == null) {
            return;
        }
        currency = payload.currency();
        currencySymbol = payload.currencySymbol();
        priceFormat = payload.priceFormat();
    }

    /**
     * The HUD pass returns whenever any screen is open, and the chat pass returns unless the chat
     * screen is open, so at most one of the two draws the card in a frame.
     */
    public static void registerChatOverlay() {
        // With no screen open, the card is drawn after the HUD.
        HudRenderCallback.EVENT.register((context, tickCounter) -> renderAfterHud(context));
        // The hook is added to each chat screen instance as it initialises, because the
        // after-render event belongs to that screen.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof class_408)) {
                return;
            }
            // While the chat screen is open, the card is drawn after the screen renders.
            ScreenEvents.afterRender(screen).register((renderedScreen, context, mouseX, mouseY, tickDelta) ->
                    renderOnTop(context, true));
        });
    }

    public static void renderAfterHud(class_332 context) {
        renderOnTop(context, false);
    }

    private static void renderOnTop(class_332 context, boolean chatScreenPass) {
        context.method_51741(() -> render(context, chatScreenPass));
    }

    /**
     * Control moves in order through the guards, the targeted shop lookup, the permission flags,
     * the placement, and finally the drawing.
     */
    private static void render(class_332 context, boolean chatScreenPass) {
        class_310 minecraft = class_310.method_1551();
        boolean chatScreenOpen = minecraft.field_1755 instanceof class_408;
        // Besides a missing player or world, a set client option flag also suppresses the card, as
        // does a pass that does not match the current screen.
        if (minecraft.field_1724 == null || minecraft.field_1687 == null ||
            minecraft.field_1690.field_1842 ||
            (chatScreenPass ? !chatScreenOpen : minecraft.field_1755 != null)) {
            return;
        }
        if (!(minecraft.field_1765 instanceof class_3965 hit) ||
            hit.method_17783() != class_239.class_240.field_1332 ||
            !(minecraft.field_1687.method_8321(hit.method_17777()) instanceof PlayerShopBlockEntity shop)) {
            return;
        }

        class_1799 listing = shop.getListing();
        // The owner, or a player for whom method_7337 is true, gets only the manage hint
        // (ownerHint in actionList); managers also skip the three blocked states.
        boolean owner = shop.isOwner(minecraft.field_1724) || minecraft.field_1724.method_7337();
        boolean manager = owner || shop.canManage(minecraft.field_1724);
        boolean configured = shop.isConfigured();
        // The blocked states apply only to configured shops viewed by non-managers, and they are
        // checked in this order: no stock in SELL mode, no affordable trades in BUY mode, then too
        // few matching items in the inventory for one trade.
        boolean buyerCannotUse = configured && !manager &&
                shop.getMode() == PlayerShopMode.SELL && shop.getAvailableTrades() <= 0;
        boolean ownerCannotUse = configured && !manager &&
                shop.getMode() == PlayerShopMode.BUY && shop.getAffordableTrades() <= 0;
        // A listing count of 0 still needs at least one item in the inventory.
        boolean cannotBuyRequiredItem = configured && !manager &&
                shop.getMode() == PlayerShopMode.BUY &&
                matchingItemCount(minecraft.field_1724, listing) < Math.max(1, listing.method_7947());
        class_327 textRenderer = minecraft.field_1772;
        int screenWidth = minecraft.method_22683().method_4486();
        int left = screenWidth / 2 - WIDTH / 2;
        int height = 62;
        int top = Math.max(8, minecraft.method_22683().method_4502() - ACTION_BAR_SAFE_OFFSET - height);
        class_338 chat = minecraft.field_1705.method_1743();
        // Example: chat width 320 at scale 1.0 gives chatRight 324 and safeLeft 330. On a 480-wide
        // screen, 330 + 218 = 548 is past the limit of 472, so the card is lifted instead. If the
        // screen height is 240 and the chat height is 90, chatTop = 110 and top = max(8, min(106,
        // 110 - 62 - 6)) = 42.
        if (hasVisibleChat(minecraft, chatScreenOpen)) {
            double scale = chat.method_1814();
            int chatRight = 4 + (int) Math.ceil(chat.method_1811() * scale);
            int safeLeft = chatRight + 6;
            int rightLimit = screenWidth - 8;
            if (safeLeft + WIDTH <= rightLimit) {
                left = Math.max(left, safeLeft);
            } else {
                // If the card cannot sit to the right of chat, lift it above
                // the chat instead; the chat itself is left unchanged.
                int chatTop = minecraft.method_22683().method_4502() - 40 - (int) Math.ceil(chat.method_1810() * scale);
                top = Math.max(8, Math.min(top, chatTop - height - 6));
            }
        }

        // The background is drawn first so the product, owner and stat text render over it.
        drawProductCard(context, left, top);
        drawProduct(context, textRenderer, shop, listing, configured, buyerCannotUse || ownerCannotUse,
                left, top);
        if (buyerCannotUse) {
            drawActionStatus(context, textRenderer,
                    class_2561.method_43471("hud.ralrovio.player_shop.out_of_stock_short"),
                    left, top + PRODUCT_HEIGHT + ACTION_SEPARATOR_GAP);
        } else if (ownerCannotUse) {
            drawActionStatus(context, textRenderer,
                    class_2561.method_43471("hud.ralrovio.player_shop.out_of_funds_short"),
                    left, top + PRODUCT_HEIGHT + ACTION_SEPARATOR_GAP);
        } else if (cannotBuyRequiredItem) {
            drawActionStatus(context, textRenderer,
                    class_2561.method_43471("hud.ralrovio.player_shop.missing_required_item"),
                    left, top + PRODUCT_HEIGHT + ACTION_SEPARATOR_GAP);
        } else {
            drawActions(context, textRenderer, actionList(minecraft.field_1724, shop, manager, owner),
                    left, top + PRODUCT_HEIGHT + ACTION_SEPARATOR_GAP);
        }
    }

    /**
     * If the chat HUD does not expose the accessor, the result falls back to whether the chat
     * screen is open. With the chat closed, only messages added fewer than 200 ticks ago count as
     * visible.
     */
    private static boolean hasVisibleChat(class_310 minecraft, boolean chatOpen) {
        if (!(minecraft.field_1705.method_1743() instanceof ChatHudAccessor chatHud)) {
            return chatOpen;
        }
        List<?> visible = chatHud.ralrovio$getVisibleMessages();
        if (visible.isEmpty()) {
            return false;
        }
        if (chatOpen) {
            return true;
        }

        int elapsedTicks = minecraft.field_1705.method_1738();
        return visible.stream()
                .map(message -> ((class_303.class_7590) message).comp_895())
                .anyMatch(addedAt -> elapsedTicks - addedAt < 200);
    }

    private static void drawProductCard(class_332 context, int left, int top) {
        context.method_25293(PRODUCT_CARD, left, top, WIDTH, PRODUCT_HEIGHT, 0.0F, 0.0F, 573, 108, 573, 108);
    }

    /**
     * When outOfStockInActionRow is set, the stock line is left empty because the red status row
     * below already says so.
     */
    private static void drawProduct(class_332 context, class_327 textRenderer, PlayerShopBlockEntity shop,
            class_1799 listing, boolean configured, boolean outOfStockInActionRow, int left, int top) {
        class_2561 price = class_2561.method_43473();
        class_2561 stock = class_2561.method_43473();
        // Used only when the shop is configured; otherwise the product area spans the whole card
        // width.
        int statWidth = 53;
        if (configured) {
            int itemCount = Math.max(1, listing.method_7947());
            price = formatted(itemCount > 1
                    ? class_2561.method_43469("hud.ralrovio.player_shop.bundle_short",
                    formatPrice(shop.getPrice()), itemCount)
                    : class_2561.method_43469("hud.ralrovio.player_shop.unit_short",
                    formatPrice(shop.getPrice())));
            int available = shop.getAvailableTrades();
            stock = outOfStockInActionRow ? class_2561.method_43473() : formatted(shop.getMode() == PlayerShopMode.BUY
                    ? class_2561.method_43469("hud.ralrovio.player_shop.wanted_short", available)
                    : available > 0
                    ? class_2561.method_43469("hud.ralrovio.player_shop.stock_short", available) :
                    class_2561.method_43471("hud.ralrovio.player_shop.out_of_stock_short"));
            // The stat column is clamped to 58..90 pixels; price width 40 and stock width 70 give
            // 70.
            statWidth = Math.min(90, Math.max(58, Math.max(textRenderer.method_27525(price), textRenderer.method_27525(stock))));
        }

        int statRight = left + WIDTH - 12;
        int statLeft = statRight - statWidth;
        int productLeft = left + 8;
        int productRight = configured ? statLeft - 8 : left + WIDTH - 8;
        int productWidth = productRight - productLeft;
        // Empty listings reserve no icon space, so the unconfigured label is centred on its own.
        int itemSize = listing.method_7960() ? 0 : 22;
        class_2561 product = listing.method_7960()
                ? class_2561.method_43471("hud.ralrovio.player_shop.unconfigured")
                : listing.method_7947() > 1
                ? class_2561.method_43469("hud.ralrovio.player_shop.product_bundle", listing.method_7964(), listing.method_7947())
                : listing.method_7964();
        product = formatted(product);
        int productTextWidth = Math.max(1, textRenderer.method_27525(product));
        int availableTextWidth = Math.max(1, productWidth - itemSize);
        // Text is only shrunk, never enlarged. Example with left 0 and statWidth 70: productWidth
        // is 120, leaving 98 beside the 22-pixel item; text 140 wide gets scale 0.7 and ends up 98
        // wide, so contentLeft = 8 + (120 - 120) / 2 = 8.
        float productTextScale = Math.min(1.0F, (float) availableTextWidth / productTextWidth);
        int scaledTextWidth = Math.round(productTextWidth * productTextScale);
        int contentWidth = itemSize + scaledTextWidth;
        int contentLeft = productLeft + (productWidth - contentWidth) / 2;
        if (!listing.method_7960()) {
            context.method_51427(listing, contentLeft, top + 7);
        }
        int scaledTextHeight = Math.max(1, Math.round(textRenderer.field_2000 * productTextScale));
        drawScaledText(context, textRenderer, product, contentLeft + itemSize,
                top + 15 - scaledTextHeight / 2, listing.method_7960() ? MUTED : TEXT, productTextScale);

        // 198 is the card width minus a 10-pixel margin on each side.
        class_2561 owner = trim(textRenderer,
                class_2561.method_43469("hud.ralrovio.player_shop.owner_short", shop.getOwnerName()), 198);
        context.method_51439(textRenderer, owner, left + (WIDTH - textRenderer.method_27525(owner)) / 2,
                top + 32, MUTED, false);

        if (!configured) {
            return;
        }
        // Price and stock are right-aligned to statRight and cut to the stat column width.
        price = trim(textRenderer, price, statWidth);
        context.method_51439(textRenderer, price, statRight - textRenderer.method_27525(price), top + 5, TEXT, false);

        stock = trim(textRenderer, stock, statWidth);
        int stockWidth = textRenderer.method_27525(stock);
        int stockLeft = statRight - stockWidth;
        context.method_51439(textRenderer, stock, stockLeft, top + 19, MUTED, false);
    }

    /**
     * Example: a message 280 pixels wide is scaled by 210 / 280 = 0.75 and then centred both ways
     * inside the action row.
     */
    private static void drawActionStatus(class_332 context, class_327 textRenderer,
            class_2561 message, int left, int top) {
        message = formatted(message);
        int messageWidth = Math.max(1, textRenderer.method_27525(message));
        float messageScale = Math.min(1.0F, (float) (WIDTH - 8) / messageWidth);
        int scaledMessageWidth = Math.round(messageWidth * messageScale);
        int scaledMessageHeight = Math.max(1, Math.round(textRenderer.field_2000 * messageScale));
        drawScaledTextShadow(context, textRenderer, message, left + (WIDTH - scaledMessageWidth) / 2,
                top + (ACTION_HEIGHT - scaledMessageHeight) / 2, RED, messageScale);
    }

    /**
     * Example: two actions 60 and 80 wide need 60 + 80 + 12 = 152 pixels, so the first one starts
     * at left + (218 - 152) / 2 = left + 33.
     */
    private static void drawActions(class_332 context, class_327 textRenderer,
            List<HudAction> actions, int left, int top) {
        int totalWidth = actions.stream().mapToInt(action -> actionWidth(textRenderer, action)).sum() +
                ACTION_GAP * Math.max(0, actions.size() - 1);
        int x = left + (WIDTH - totalWidth) / 2;
        for (HudAction action : actions) {
            drawActionHint(context, textRenderer, action, x, top + 3);
            x += actionWidth(textRenderer, action) + ACTION_GAP;
        }
    }

    /**
     * This must use the same icon, separator and label widths as drawActionHint, or the centring
     * in drawActions drifts.
     */
    private static int actionWidth(class_327 textRenderer, HudAction action) {
        return controlRowWidth(textRenderer, action.icons()) + ACTION_TEXT_GAP +
                Math.round(textRenderer.method_27525(action.label()) * ACTION_LABEL_SCALE);
    }

    /**
     * Icons and separators are vertically centred in the 16-pixel row. Each separator adds a gap
     * on both sides, mirroring the loop in controlRowWidth.
     */
    private static void drawActionHint(class_332 context, class_327 textRenderer,
            HudAction action, int x, int top) {
        int controlX = x;
        for (int index = 0; index < action.icons().size(); index++) {
            ControlIcon icon = action.icons().get(index);
            if (index > 0) {
                ControlIcon previous = action.icons().get(index - 1);
                class_2561 separator = class_2561.method_43470(controlSeparator(previous));
                int separatorWidth = Math.round(
                        textRenderer.method_27525(separator) * ACTION_SEPARATOR_SCALE);
                int separatorHeight = Math.max(1,
                        Math.round(textRenderer.field_2000 * ACTION_SEPARATOR_SCALE));
                controlX += ACTION_SEPARATOR_GAP;
                drawScaledTextShadow(context, textRenderer, separator, controlX,
                        top + (ACTION_HEIGHT - separatorHeight) / 2, 0xFFD0D0D0, ACTION_SEPARATOR_SCALE);
                controlX += separatorWidth + ACTION_SEPARATOR_GAP;
            }
            context.method_25293(icon.texture(), controlX, top + (ACTION_HEIGHT - icon.height()) / 2,
                    icon.width(), icon.height(), 0, 0, icon.width(), icon.height(), icon.width(), icon.height());
            controlX += icon.width();
        }
        int labelHeight = Math.max(1, Math.round(textRenderer.field_2000 * ACTION_LABEL_SCALE));
        drawScaledTextShadow(context, textRenderer, action.label(),
                x + controlRowWidth(textRenderer, action.icons()) + ACTION_TEXT_GAP,
                top + (ACTION_HEIGHT - labelHeight) / 2, 0xFF9A9A9A, ACTION_LABEL_SCALE);
    }

    /**
     * Example: SHIFT, LEFT_CLICK, RIGHT_CLICK is 16 + 12 + 12 = 40, plus two gaps and the scaled
     * width of "+" after SHIFT and of "/" after LEFT_CLICK.
     */
    private static int controlRowWidth(class_327 textRenderer, List<ControlIcon> icons) {
        int width = icons.stream().mapToInt(ControlIcon::width).sum();
        for (int index = 1; index < icons.size(); index++) {
            String separator = controlSeparator(icons.get(index - 1));
            width += ACTION_SEPARATOR_GAP * 2 + Math.round(
                    textRenderer.method_1727(separator) * ACTION_SEPARATOR_SCALE);
        }
        return width;
    }

    /**
     * Shift combines with the following click ("+"); any other pair is an alternative ("/").
     */
    private static String controlSeparator(ControlIcon previous) {
        return previous == ControlIcon.SHIFT ? "+" : "/";
    }

    /**
     * The text is drawn at the origin after translate and scale, so scaling doesn't shift it away
     * from (x, y); the pop restores the matrix for later drawing.
     */
    private static void drawScaledTextShadow(class_332 context, class_327 textRenderer,
            class_2561 text, int x, int y, int color, float textScale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        context.method_51448().method_22905(textScale, textScale, 1.0F);
        context.method_51439(textRenderer, text, 0, 0, color, true);
        context.method_51448().method_22909();
    }

    /**
     * Same as drawScaledTextShadow, but without a shadow.
     */
    private static void drawScaledText(class_332 context, class_327 textRenderer,
            class_2561 text, int x, int y, int color, float textScale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        context.method_51448().method_22905(textScale, textScale, 1.0F);
        context.method_51439(textRenderer, text, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    /**
     * In BUY mode the player is selling to the shop, so the labels use "sell"; otherwise they use
     * "buy". Non-managers get a single-trade hint and a Shift bulk hint sized by
     * maximumTradeItems.
     */
    private static List<HudAction> actionList(class_1657 player, PlayerShopBlockEntity shop,
            boolean manager, boolean ownerHint) {
        if (ownerHint) {
            return List.of(action(List.of(ControlIcon.RIGHT_CLICK), "manage"));
        }
        boolean buy = shop.getMode() == PlayerShopMode.BUY;
        int unitItems = shop.hasListing() ? shop.getListing().method_7947() : 1;
        int bulkItems = maximumTradeItems(player, shop, buy);
        if (manager) {
            return List.of(action(List.of(ControlIcon.RIGHT_CLICK), "manage"),
                    amountAction(List.of(ControlIcon.LEFT_CLICK), buy ? "sell" : "buy", unitItems));
        }
        return List.of(amountAction(List.of(ControlIcon.LEFT_CLICK, ControlIcon.RIGHT_CLICK),
                buy ? "sell" : "buy", unitItems),
                amountAction(List.of(ControlIcon.SHIFT, ControlIcon.LEFT_CLICK,
                        ControlIcon.RIGHT_CLICK), buy ? "sell" : "buy", bulkItems));
    }

    /**
     * The key suffix picks the translation under hud.ralrovio.player_shop.action.
     */
    private static HudAction action(List<ControlIcon> icons, String key) {
        return new HudAction(icons,
                formatted(class_2561.method_43471("hud.ralrovio.player_shop.action." + key)));
    }

    /**
     * Negative amounts are shown as 0.
     */
    private static HudAction amountAction(List<ControlIcon> icons, String key, int amount) {
        return new HudAction(icons, formatted(class_2561.method_43469(
                "hud.ralrovio.player_shop.action." + key + "_amount", Math.max(0, amount))));
    }

    /**
     * Trades are capped at one full stack of the listed item, then at what both the shop and the
     * player can handle. Example: 4 items per trade and a stack size of 64 give 16 trades. In BUY
     * mode, 10 affordable trades, a stock capacity of 30 (30 / 4 = 7) and 9 held items (9 / 4 = 2)
     * leave 2 trades, so the result is 8 items.
     */
    private static int maximumTradeItems(class_1657 player, PlayerShopBlockEntity shop, boolean buy) {
        class_1799 listing = shop.getListing();
        if (listing.method_7960() || listing.method_7947() <= 0) {
            return 0;
        }
        int itemsPerTrade = listing.method_7947();
        int trades = listing.method_7914() / itemsPerTrade;
        if (buy) {
            trades = Math.min(trades, shop.getAffordableTrades());
            trades = Math.min(trades, shop.getStockCapacity() / itemsPerTrade);
            trades = Math.min(trades, matchingItemCount(player, listing) / itemsPerTrade);
        } else {
            trades = Math.min(trades, shop.getAvailableSales());
            trades = Math.min(trades, inventoryCapacity(player, listing) / itemsPerTrade);
        }
        return Math.max(0, trades) * itemsPerTrade;
    }

    /**
     * Only slots 0..35 are counted, and only stacks that class_1799.method_31577 matches against
     * the listing.
     */
    private static int matchingItemCount(class_1657 player, class_1799 listing) {
        if (player == null || listing.method_7960()) {
            return 0;
        }
        int total = 0;
        for (int slot = 0; slot < 36; slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (class_1799.method_31577(listing, stack)) {
                total += stack.method_7947();
            }
        }
        return total;
    }

    /**
     * An empty slot counts as a full stack of the listing's item; a matching stack counts only its
     * remaining room.
     */
    private static int inventoryCapacity(class_1657 player, class_1799 listing) {
        if (player == null || listing.method_7960()) {
            return 0;
        }
        int total = 0;
        for (int slot = 0; slot < 36; slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (stack.method_7960()) {
                total += listing.method_7914();
            } else if (class_1799.method_31577(stack, listing)) {
                total += Math.max(0, stack.method_7914() - stack.method_7947());
            }
        }
        return total;
    }

    /**
     * Trimmed text is rebuilt from the plain string, so styling is lost only when the text
     * overflows. The ellipsis width is reserved first, so the result still fits maxWidth.
     */
    private static class_2561 trim(class_327 textRenderer, class_2561 text, int maxWidth) {
        text = formatted(text);
        if (textRenderer.method_27525(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "…";
        return class_2561.method_43470(textRenderer.method_27523(
                text.getString(), Math.max(1, maxWidth - textRenderer.method_1727(ellipsis))) + ellipsis);
    }

    private static class_2561 formatted(class_2561 text) {
        return ClientMiniMessageUtils.toNative(text);
    }

    /**
     * Example: 12.50 becomes 12.5, and the default format gives "$12.5". %price% and %amount% are
     * both replaced with the value before the currency placeholders, and zero prints as "0" at any
     * scale.
     */
    private static String formatPrice(BigDecimal price) {
        BigDecimal displayed = price == null ? BigDecimal.ZERO : price.stripTrailingZeros();
        String value = displayed.compareTo(BigDecimal.ZERO) == 0 ? "0" : displayed.toPlainString();
        return priceFormat.replace("%price%", value).replace("%amount%", value)
                .replace("%currency%", currency).replace("%symbol%", currencySymbol);
    }

    /**
     * Width and height serve as both the on-screen size and the full texture size, so each icon is
     * drawn whole at 1:1.
     */
    private enum ControlIcon {
        LEFT_CLICK(LEFT_CLICK_ICON, 12, 14),
        RIGHT_CLICK(RIGHT_CLICK_ICON, 12, 14),
        SHIFT(SHIFT_ICON, 16, 16);

        private final class_2960 texture;
        private final int width;
        private final int height;

        ControlIcon(class_2960 texture, int width, int height) {
            this.texture = texture;
            this.width = width;
            this.height = height;
        }

        private class_2960 texture() { return texture; }

        private int width() { return width; }

        private int height() { return height; }
    }

    /**
     * Pairs one or more control icons with the formatted label drawn after them.
     */
    private record HudAction(List<ControlIcon> icons, class_2561 label) {
    }
}
