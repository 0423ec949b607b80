/*
 * Renders a shop screen from a BoutiqueScreenPayload: a header with the global promotion and the
 * credit balance, a submenu title bar, and a scrollable catalogue of article cards grouped under
 * section titles. Each products pass recomputes the layout, clamps scroll against the layout
 * height, draws only the titles and cards inside the clipped viewport, and records the drawn cards
 * in renderedCards. Hover checks assign pendingTooltip while drawing, so the last hovered element
 * drawn in a frame decides the tooltip. Item stacks, default names and Pokémon model widgets are
 * built lazily and cached by article id, by "articleId#index", or by "articleId#index@size", so
 * later frames reuse them.
 */
package fr.ralrovio.mod.client.boutique;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.cosmetic.PlayerCosmeticPreviewRenderer;
import fr.ralrovio.mod.client.trainer.TrackerSelectionScreen;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.common.cosmetic.PlayerCosmetic;
import fr.ralrovio.mod.common.packet.server.BoutiqueScreenPayload;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

public final class BoutiqueScreen extends class_437 implements TrainerMenuGuide.Host {
    private static final class_2960 SUBMENU_BACK = texture("trainer/global/back/menu_button_back_icon.png");
    private static final class_2960 SUBMENU_BACK_HOVER = texture("trainer/global/back/menu_button_back_icon_hover.png");
    private static final class_2960 PRODUCTS_BACKGROUND = boutique("boutique_background_products.png");
    private static final class_2960 PROMO_BACKGROUND = boutique("boutique_promo_background.png");
    private static final class_2960 PROMO_CODE = boutique("boutique_promo_code.png");
    private static final class_2960 BALANCE_SLOT = boutique("boutique_slot_credit.png");
    private static final class_2960 CREDIT_ADD = boutique("boutique_credit_add.png");
    private static final class_2960 CREDIT_ADD_HOVER = boutique("boutique_credit_add_hover.png");
    private static final class_2960 BANNER = boutique("banner.png");
    private static final class_2960 BANNER_HOVER = boutique("banner_hover.png");
    private static final class_2960 PRODUCT = boutique("boutique_slot_product.png");
    private static final class_2960 PRODUCT_HOVER = boutique("boutique_slot_product_hover.png");
    private static final class_2960 PRODUCT_PRICE = boutique("boutique_slot_product_price.png");
    private static final class_2960 PRODUCT_PROMO = boutique("boutique_slot_product_promo.png");
    private static final class_2960 PRODUCT_TIMER = boutique("boutique_slot_product_timer.png");
    private static final class_2960 CATEGORY_TIMER = boutique("boutique_timer_category.png");
    private static final class_2960 PRODUCT_DISABLED = boutique("slot_boutique_product_disabled.png");
    private static final class_2960 INFO_ICON = boutique("icon_infos.png");

    private BoutiqueScreenPayload payload;
    private String selectedCategory;
    /**
     * Clamped to 0..maxScroll on every products render, so a layout that shrinks never leaves the
     * view past its end.
     */
    private int scroll;
    /**
     * Recomputed from the layout height on every products render, never stored across layouts.
     */
    private int maxScroll;
    private boolean waiting;
    private Modal modal = Modal.NONE;
    /**
     * Screen-space bounds, after scroll, of the cards drawn in the last products pass; replaced by
     * an immutable copy each time.
     */
    private List<CardBounds> renderedCards = List.of();
    /**
     * Overwritten rather than appended by each hover check, so only one tooltip survives a frame.
     */
    private List<class_2561> pendingTooltip = List.of();
    /**
     * Keyed by article id; computeIfAbsent keeps the first stack built for an id and reuses it on
     * later frames.
     */
    private final Map<String, class_1799> articleItemStacks = new HashMap<>();
    /**
     * Keyed by "articleId#index" and shared by the content visual and the default content name, so
     * both see the same stack.
     */
    private final Map<String, class_1799> modalContentItemStacks = new HashMap<>();
    private final Map<String, class_2561> modalContentNames = new HashMap<>();
    /**
     * Keyed by "articleId#index@size", so one content entry drawn at two sizes gets two separate
     * widgets.
     */
    private final Map<String, ModelWidget> modalContentPokemonWidgets = new HashMap<>();
    /**
     * Passed to the cosmetic preview and the Pokémon model widget when they render.
     */
    private float renderTickDelta;

    /**
     * Catalogue hover, banner hover and the info tooltip only react in NONE; GIFT and GIFT_CONFIRM
     * also change the submenu title.
     */
    private enum Modal { NONE, ARTICLE, GIFT, GIFT_CONFIRM }

    /**
     * A positive nextRefreshAt draws a timer at the right end of the title; infoTooltip is only
     * used when the "all" category is selected.
     */
    private record SectionTitle(int x, int y, int width, String name, List<String> infoTooltip, long nextRefreshAt) {}

    private record CardPosition(BoutiqueScreenPayload.ArticleEntry article, int x, int y) {}

    private record CardBounds(String articleId, int x, int y, int width, int height) {}

    /**
     * height is the full scrollable content height that maxScroll is derived from.
     */
    private record Layout(List<SectionTitle> titles, List<CardPosition> cards, int height) {}

    private void renderHeader(class_332 context, int mouseX, int mouseY) {
        // The promotion band is drawn only for a positive percent; inside it the code badge needs
        // a non-blank code, and the end timer needs a positive end time.
        if (payload.globalPromotionPercent() > 0.0d) {
            drawTexture(context, PROMO_BACKGROUND, 135, -37, 476, 25, 952, 49);
            if (!payload.globalPromotionCode().isBlank()) {
                drawTexture(context, PROMO_CODE, 136, -35, 65, 21, 130, 41);
                drawCenteredFitted(context, label(
                        "promotion_code",
                        Map.of("code", class_2561.method_43470(payload.globalPromotionCode()))
                ), 168, -30, 58, 12, -12829636, 0.58f);
            }
            drawFitted(context, label(
                    "global_promotion",
                    Map.of("percent", class_2561.method_43470(percent(payload.globalPromotionPercent())))
            ), 207, -29, 300, -8395124);
            if (payload.globalPromotionEndsAt() > 0L) {
                drawRightFitted(
                        context,
                        class_2561.method_43470(duration(payload.globalPromotionEndsAt())),
                        603,
                        -30,
                        82,
                        13,
                        -1,
                        0.60f
                );
            }
        }

        int balanceX = balanceX();
        int creditButtonX = creditButtonX();
        drawTexture(context, BALANCE_SLOT, balanceX, 50, 136, 25, 272, 49);
        drawRightFitted(context, label("balance", Map.of("balance", mini(payload.balanceText()))), creditButtonX - 5, 56, 104, 14, -725865, 0.58f);

        // The hit box starts 2 units left of the button and is 24 by 24, matching the enlarged
        // hover sprite that is drawn 2 units up and left.
        boolean creditHovered = isInside(mouseX, mouseY, creditButtonX - 2, 50, 24, 24);
        drawTexture(context, creditHovered ? CREDIT_ADD_HOVER : CREDIT_ADD, creditButtonX + (creditHovered ? -2 : 0), 52 + (creditHovered ? -2 : 0), creditHovered ? 24 : 20, creditHovered ? 25 : 21, creditHovered ? 48 : 40, creditHovered ? 49 : 41);
        // The tooltip is only offered when a credit purchase URL is present.
        if (creditHovered && !payload.creditPurchaseUrl().isBlank()) pendingTooltip = List.of(label("credit_tooltip"));
    }

    private void renderSubmenuHeader(class_332 context, int mouseX, int mouseY) {
        boolean backHovered = isInside(mouseX, mouseY, 88, 51, 99, 26);
        drawTexture(context, backHovered ? SUBMENU_BACK_HOVER : SUBMENU_BACK, 88, 51, 99, 26, 198, 52);
        drawFitted(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_back"), 126, 59, 56, -1);

        BoutiqueScreenPayload.ArticleEntry article = selectedArticle();
        // With no selected article the title falls back to method_25440(); a rank layout article
        // shows its own name instead of its category title.
        class_2561 title = article == null ? method_25440() : categoryTitle(article.categoryId());
        if (article != null && usesRankLayout(article)) title = mini(article.name());
        // The gift modals override both earlier choices with a "gift > article name" breadcrumb.
        if (article != null && (modal == Modal.GIFT || modal == Modal.GIFT_CONFIRM)) {
            title = class_2561.method_43473().method_10852(label("gift")).method_10852(class_2561.method_43470(" > ")).method_10852(mini(article.name()));
        }
        int titleX = 197;
        // The width runs up to 8 units before the balance slot but never below 80; for example
        // balanceX 600 gives 600 - 197 - 8 = 395.
        drawLeftScaledFitted(context, title, titleX, 58, Math.max(80, balanceX() - titleX - 8), -1, 1.28f, 0.72f);
    }

    private void renderProducts(class_332 context, int mouseX, int mouseY) {
        boolean all = "all".equals(selectedCategory);
        Layout layout = layout();
        // The visible height is 348, less 8 of padding; a layout 500 high gives maxScroll 500 -
        // 340 = 160, and any layout up to 340 high gives 0.
        maxScroll = Math.max(0, layout.height - 348 + 8);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        drawTexture(context, PRODUCTS_BACKGROUND, 88, 50, 476, 362, 952, 724);
        boolean bannerHovered = modal == Modal.NONE && isInside(mouseX, mouseY, 563, 78, 143, 335);
        if (bannerHovered) {
            // The hover banner is drawn 2 units wider on each side and taller, from a wider source
            // region, so it looks enlarged in place.
            drawTextureRegion(context, BANNER_HOVER, 565, 76, 140, 339, 3, 0, 280, 677, 285, 677);
        } else {
            drawTextureRegion(context, BANNER, 567, 78, 136, 335, 7, 0, 272, 669, 285, 669);
        }
        // The banner tooltip only appears when the payload has a "pass" category.
        if (bannerHovered && hasCategory("pass")) pendingTooltip = List.of(label("banner_tooltip"));

        int viewportWidth = 464;
        // Everything up to the call below is clipped to the 464 by 348 viewport at (93, 58);
        // partly visible titles and cards are still drawn and cut at the edges.
        enableLocalScissor(context, 93, 58, viewportWidth, 348);
        List<CardBounds> cards = new ArrayList<>();
        for (SectionTitle title : layout.titles) {
            int y = title.y - scroll;
            // Titles are skipped once their top is at or above 38 or at or below 406, outside the
            // band that can show through the clip.
            if (y <= 38 || y >= 406) continue;
            class_2561 titleText = mini(title.name);
            int titleTextWidth = Math.max(1, field_22793.method_27525(titleText));
            // The scale is capped at 1.20 and shrinks the title to fit its width minus 140
            // reserved for the timer; width 460 with text 400 wide gives 320 / 400 = 0.8.
            float titleScale = Math.min(1.20f, (title.width - 140f) / titleTextWidth);
            drawLeftScaled(context, titleText, title.x, y + 4, -1, titleScale);
            if (title.nextRefreshAt > 0L) {
                drawTexture(context, CATEGORY_TIMER, title.x + title.width - 130, y + 1, 65, 21, 130, 41);
                drawCenteredFitted(context, class_2561.method_43470(duration(title.nextRefreshAt)), title.x + title.width - 98, y + 7, 58, 12, -1, 0.58f);
            }
            if (all) {
                // The icon sits 8 past the scaled title text, at least 100 in and at most width -
                // 19 so it stays inside the section; text 200 wide at scale 0.8 puts it at 168.
                int infoX = title.x + Math.min(title.width - 11 - 8, Math.max(100, Math.round(titleTextWidth * titleScale) + 8));
                int infoY = y + 6;
                drawTexture(context, INFO_ICON, infoX, infoY, 11, 11, 16, 16);
                if (modal == Modal.NONE && isInside(mouseX, mouseY, infoX, infoY, 11, 11)) {
                    pendingTooltip = title.infoTooltip.stream().map(BoutiqueScreen::mini).toList();
                }
            }
        }

        for (CardPosition position : layout.cards) {
            int y = position.y - scroll;
            // A card is skipped only when its 105-high body lies fully above 58 or starts below
            // 406.
            if (y + 105 < 58 || y > 406) continue;
            boolean hovered = modal == Modal.NONE && isInside(mouseX, mouseY, position.x, y, 111, 105);
            renderCard(context, position.article, position.x, y, hovered);
            // Only cards that were actually drawn are recorded, with their scrolled y.
            cards.add(new CardBounds(position.article.id(), position.x, y, 111, 105));
            if (hovered) pendingTooltip = cardTooltip(position.article);
        }
        // Paired with enableLocalScissor above, as in renderCosmeticContentVisual, so the
        // scrollbar and messages below are drawn after the clipped section.
        context.method_44380();
        renderedCards = List.copyOf(cards);
        renderCatalogueScrollbar(context);
        if (layout.cards.isEmpty()) drawCenteredFitted(context, label("no_articles"), 326, 220, 360, 22, -4868683, 0.75f);
        // The processing message is hidden while a modal is open.
        if (waiting && modal == Modal.NONE) drawCenteredFitted(context, label("processing"), 326, 370, 260, 18, -725865, 0.70f);
    }

    private void renderCard(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int x, int y, boolean hovered) {
        // The hover sprite is 4 larger and shifted 2 up and left, so it grows around the same
        // center.
        drawTexture(context, hovered ? PRODUCT_HOVER : PRODUCT, x + (hovered ? -2 : 0), y + (hovered ? -2 : 0), hovered ? 115 : 111, hovered ? 109 : 105, hovered ? 230 : 222, hovered ? 218 : 210);
        renderCardVisual(context, article, x, y);
        if (article.promotionPercent() > 0.0d) {
            drawTexture(context, PRODUCT_PROMO, x + 2, y + 2, 38, 19, 76, 37);
            drawCenteredFitted(context, class_2561.method_43470("-" + percent(article.promotionPercent()) + "%"), x + 21, y + 7, 34, 11, -12829636, 0.55f);
        }
        long timer = nearestDeadline(article);
        if (timer > 0L) {
            drawTexture(context, PRODUCT_TIMER, x + 111 - 50, y + 2, 49, 19, 97, 37);
            drawCenteredFitted(context, class_2561.method_43470(duration(timer)), x + 111 - 26, y + 7, 44, 11, -1, 0.50f);
        }
        drawCenteredFitted(context, catalogueArticleName(article), x + 55, y + 69, 99, 15, -1, 0.42f);
        // An article that cannot be bought shows its blocked reason, or the generic unavailable
        // label when the reason is blank, and returns before any price or stock is drawn.
        if (!article.canBuy()) {
            drawTexture(context, PRODUCT_DISABLED, x + 15, y + 83, 80, 19, 160, 37);
            drawCenteredFitted(context, article.blockedReason().isBlank() ? label("unavailable") : mini(article.blockedReason()), x + 55, y + 88, 74, 12, -30060, 0.60f);
            return;
        }
        // A discounted article shows the struck base price on the left and the final price on the
        // right; otherwise only the final price is centered in the price tag.
        if (discounted(article)) {
            drawTexture(context, PRODUCT_PRICE, x + 111 - 50, y + 81, 49, 19, 97, 37);
            class_2561 original = struckPrice(article.basePriceText());
            drawLeftFitted(context, original, x + 7, y + 86, 49, 13, -8026747, 0.50f);
            drawRightFitted(context, mini(article.finalPriceText()), x + 111 - 7, y + 86, 52, 13, -725865, 0.50f);
        } else {
            drawTexture(context, PRODUCT_PRICE, x + 111 - 50, y + 81, 49, 19, 97, 37);
            drawCenteredFitted(context, mini(article.finalPriceText()), x + 111 - 26, y + 86, 45, 12, -725865, 0.48f);
        }
        if (article.canBuy() && article.limited()) {
            // Remaining stock turns the warning color once it reaches zero.
            drawLeftFitted(context, class_2561.method_43470("\u00d7" + article.remainingStock()), x + 6, y + 84, 35, 12, article.remainingStock() > 0 ? -1 : -30060, 0.55f);
        }
    }

    private void renderCardVisual(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int x, int y) {
        if (!article.showVisual()) return;
        // Artwork fills a 107 by 65 box from the card top; every other visual is a 55 square
        // centered on the card.
        if ("ARTWORK".equals(article.imageLayout())) {
            renderArtwork(context, article, x + 55, y + 2, 107, 65);
            return;
        }
        renderArticleVisual(context, article, x + 55, y + 5, 55);
    }

    private void renderArticleVisual(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int centerX, int y, int size) {
        if (!article.showVisual()) return;
        if ("ARTWORK".equals(article.imageLayout())) {
            renderArtwork(context, article, centerX, y, size, size);
            return;
        }
        // When the stack is empty the article image is drawn as a plain square instead.
        class_1799 stack = articleItemStacks.computeIfAbsent(article.id(), ignored -> articleItemStack(article));
        if (!stack.method_7960()) {
            // Stacks are scaled by size / 16, so size 55 gives 3.4375.
            float scale = size / 16f;
            context.method_51448().method_22903();
            context.method_51448().method_46416(centerX - size / 2f, y, 20f);
            context.method_51448().method_22905(scale, scale, 1f);
            drawFullbrightItem(context, stack);
            context.method_51448().method_22909();
            return;
        }
        drawTexture(context, article.image(), centerX - size / 2, y, size, size, size, size);
    }

    private static void drawFullbrightItem(class_332 context, class_1799 stack) {
        context.method_51452();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        class_308.method_24210();
        // The try/finally restores the lighting and shader color even if drawing the item throws.
        try {
            context.method_51427(stack, 0, 0);
            context.method_51452();
        } finally {
            class_308.method_24211();
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }

    private void renderArtwork(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int centerX, int y, int maximumWidth, int maximumHeight) {
        // Dimensions are floored at 1 so the scale division below never divides by zero.
        int sourceWidth = Math.max(1, article.imageWidth());
        int sourceHeight = Math.max(1, article.imageHeight());
        // The smaller ratio keeps the aspect; a 200 by 100 image in 107 by 65 uses 0.535, drawing
        // 107 by 54, moved down (65 - 54) / 2 = 5.
        float scale = Math.min(maximumWidth / (float) sourceWidth, maximumHeight / (float) sourceHeight);
        int width = Math.max(1, Math.round(sourceWidth * scale));
        int height = Math.max(1, Math.round(sourceHeight * scale));
        drawTexture(context, article.image(), centerX - width / 2, y + (maximumHeight - height) / 2, width, height, sourceWidth, sourceHeight);
    }

    private class_1799 articleItemStack(BoutiqueScreenPayload.ArticleEntry article) {
        // Pokémon properties win when they parse, name a species and yield a non-empty stack; a
        // parse failure falls through to the display item.
        if (!article.pokemonProperties().isBlank()) {
            try {
                PokemonProperties properties = PokemonProperties.Companion.parse(article.pokemonProperties());
                if (properties.hasSpecies()) {
                    class_1799 pokemon = PokemonItem.from(properties, 1);
                    if (!pokemon.method_7960()) return pokemon;
                }
            } catch (RuntimeException ignored) {
                // Falls back to the display item below.
            }
        }
        class_2960 itemId = class_2960.method_12829(article.displayItem());
        // An unparsable id, or a lookup that yields class_1802.field_8162, gives the empty stack,
        // which makes callers fall back to the image.
        if (itemId == null) return class_1799.field_8037;
        class_1792 item = class_7923.field_41178.method_10223(itemId);
        if (item == class_1802.field_8162) return class_1799.field_8037;
        class_1799 stack = new class_1799(item);
        // Custom model data is only attached when positive.
        if (article.customModelData() > 0) {
            stack.method_57379(class_9334.field_49637, new class_9280(article.customModelData()));
        }
        return stack;
    }

    private void renderModalContentVisual(
            class_332 context,
            String articleId,
            int index,
            BoutiqueScreenPayload.ModalContentEntry content,
            int centerX,
            int y,
            int size
    ) {
        // The visual tries, in order, a cosmetic preview, a Pokémon model, an item stack, then the
        // plain image, stopping at the first that draws.
        String cacheKey = articleId + "#" + index;
        if (!content.cosmetic().isBlank() && renderCosmeticContentVisual(context, content.cosmetic(), centerX - size / 2, y, size)) return;

        class_1799 stack = modalContentItemStacks.computeIfAbsent(cacheKey, ignored -> modalContentItemStack(content));
        if (stack.method_7909() instanceof PokemonItem
                && renderPokemonContentVisual(context, cacheKey, stack, centerX - size / 2, y, size)) {
            return;
        }
        if (!stack.method_7960()) {
            float scale = size / 16f;
            context.method_51448().method_22903();
            // The z offset of 24 is higher than the 20 used for article visuals.
            context.method_51448().method_46416(centerX - size / 2f, y, 24f);
            context.method_51448().method_22905(scale, scale, 1f);
            drawFullbrightItem(context, stack);
            context.method_51448().method_22909();
            return;
        }
        drawTexture(context, content.image(), centerX - size / 2, y, size, size, size, size);
    }

    private boolean renderCosmeticContentVisual(class_332 context, String cosmeticId, int x, int y, int size) {
        // The preview is clipped to its square and centered in it at a third of its size.
        enableLocalScissor(context, x, y, size, size);
        try {
            return PlayerCosmeticPreviewRenderer.renderCosmetic(
                    context,
                    cosmeticId,
                    x + size * 0.5f,
                    y + size * 0.5f,
                    size / 3f,
                    renderTickDelta
            );
        } catch (RuntimeException ignored) {
            // A failed preview returns false so the caller falls back to the stack or image.
            return false;
        } finally {
            context.method_44380();
        }
    }

    private boolean renderPokemonContentVisual(
            class_332 context,
            String cacheKey,
            class_1799 stack,
            int x,
            int y,
            int size
    ) {
        // The widget is positioned in converted coordinates from screenX, screenY and screenW,
        // which is why the transform below divides out guiScale and subtracts guiX and guiY.
        ModelWidget widget = modalContentPokemonWidget(cacheKey, stack, screenX(x), screenY(y), screenW(size));
        if (widget == null) return false;
        context.method_51448().method_22903();
        try {
            // The widget works in raw screen coordinates: undo the GUI scale and offset.
            float inverseScale = (float) (1d / guiScale());
            context.method_51448().method_22905(inverseScale, inverseScale, 1f);
            context.method_51448().method_46416(-guiX(), -guiY(), 180f);
            // The rotation is reset every frame, so the model keeps one fixed pose.
            widget.getRotationVector().set(12f, 325f, 0f);
            widget.method_25394(context, 0, 0, renderTickDelta);
            return true;
        } catch (RuntimeException ignored) {
            // On failure every widget built for this entry, at any size, is dropped, so the next
            // frame builds a fresh one.
            modalContentPokemonWidgets.keySet().removeIf(key -> key.startsWith(cacheKey + "@"));
            return false;
        } finally {
            context.method_51448().method_22909();
        }
    }

    private ModelWidget modalContentPokemonWidget(String cacheKey, class_1799 stack, int x, int y, int size) {
        String widgetKey = cacheKey + "@" + size;
        ModelWidget cached = modalContentPokemonWidgets.get(widgetKey);
        // A cached widget is only moved to the new position; its size is fixed by the key.
        if (cached != null) {
            cached.method_46421(x);
            cached.method_46419(y);
            return cached;
        }
        if (!(stack.method_7909() instanceof PokemonItem pokemonItem)) return null;
        try {
            RenderablePokemon pokemon = pokemonItem.asRenderablePokemon(stack);
            // The model scale is size / 33, so size 66 gives 2, with a downward offset of a tenth
            // of the size.
            ModelWidget widget = new ModelWidget(
                    x,
                    y,
                    size,
                    size,
                    pokemon,
                    size / 33f,
                    325f,
                    -size * 0.1d,
                    false,
                    false
            );
            widget.setPokemon(pokemon);
            modalContentPokemonWidgets.put(widgetKey, widget);
            return widget;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private class_2561 modalContentName(String articleId, int index, BoutiqueScreenPayload.ModalContentEntry content) {
        // An explicit name always wins; otherwise a default is computed once per entry from the
        // shared stack cache.
        if (!content.name().isBlank()) return mini(content.name());
        String cacheKey = articleId + "#" + index;
        return modalContentNames.computeIfAbsent(cacheKey, ignored -> defaultModalContentName(
                content,
                modalContentItemStacks.computeIfAbsent(cacheKey, unused -> modalContentItemStack(content))
        ));
    }

    private static class_2561 defaultModalContentName(
            BoutiqueScreenPayload.ModalContentEntry content,
            class_1799 stack
    ) {
        // A cosmetic uses its translated name with formatting, or its raw id when
        // PlayerCosmetic.byId finds nothing.
        if (!content.cosmetic().isBlank()) {
            PlayerCosmetic cosmetic = PlayerCosmetic.byId(content.cosmetic());
            return cosmetic == null
                    ? class_2561.method_43470(content.cosmetic())
                    : class_2561.method_43471(cosmetic.getTranslationKey()).method_27692(class_124.field_1076);
        }
        // A Pokémon stack is named by its localized species; if resolving the species throws, the
        // stack's own name is used.
        if (stack.method_7909() instanceof PokemonItem pokemonItem) {
            try {
                String speciesId = pokemonItem.asRenderablePokemon(stack).getSpecies().getResourceIdentifier().toString();
                return class_2561.method_43470(TrackerSelectionScreen.localizedPokemonName(speciesId, ""));
            } catch (RuntimeException ignored) {
                return stack.method_7964();
            }
        }
        if (!stack.method_7960()) return stack.method_7964();
        // With nothing else usable the raw properties string is shown, or the display item id when
        // the properties are blank.
        return class_2561.method_43470(content.pokemonProperties().isBlank() ? content.displayItem() : content.pokemonProperties());
    }

}
