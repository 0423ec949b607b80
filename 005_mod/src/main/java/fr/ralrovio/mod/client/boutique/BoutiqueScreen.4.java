/*
 * Draws the detail modal of a shop article: renderArticleModal picks a showcase layout or a
 * per-modal-type layout and draws panels, struck and final prices, stock, timers, a scrollable
 * description and, for some articles, selectable variant rows. Item stacks are built lazily per
 * article id and cached in articleItemStacks. A Pokémon preview uses one cached ModelWidget that
 * is rebuilt only when the stack, position or size changes, and it is dropped whenever a
 * non-Pokémon modal is shown. Each frame resets descriptionMaxScroll before the modal body draws,
 * and a hovered variant row leaves its tooltip in pendingTooltip. Gift targets are shown with
 * drawPlayerHead.
 */
package fr.ralrovio.mod.client.boutique;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.common.packet.server.BoutiqueScreenPayload;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1068;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

public final class BoutiqueScreen extends class_437 implements TrainerMenuGuide.Host {
    private static final class_2960 KIT_CONTENT_PANEL = texture("trainer/quests/detail/quest_slot_description.png");
    private static final class_2960 NATIVE_ITEM_PANEL = texture("forgeron/popup/pp_forgeron_slot_item.png");
    private static final class_2960 PRODUCT_VARIANT_ROW = texture("trainer/profile/profil_stats.png");
    private static final class_2960 POPUP_ITEM = boutique("popup/popup_boutique_slot_item.png");

    private static final class_2960 POPUP_TITLE = boutique("popup/popup_boutique_slot_title.png");
    private static final class_2960 POPUP_INFO = boutique("popup/popup_boutique_slot_infos.png");
    private static final class_2960 POPUP_DESCRIPTION = boutique("popup/popup_boutique_slot_description.png");
    /**
     * Set to zero in renderArticleModal before any modal body draws, so the value only ever
     * reflects the modal drawn in the current frame.
     */
    private int descriptionMaxScroll;

    /**
     * While true, variant rows report no hover, so they show no hover tint, no hover label colour
     * and no tooltip.
     */
    private boolean waiting;
    /**
     * Filled by a hovered variant row during rendering. When several rows are hovered, the last
     * one drawn wins.
     */
    private List<class_2561> pendingTooltip = List.of();
    /**
     * Keyed by article id and filled with computeIfAbsent, so each article's stack is built once
     * and articles sharing an id share a stack.
     */
    private final Map<String, class_1799> articleItemStacks = new HashMap<>();
    /**
     * Together with the three position fields and the size field, this is the cache key that
     * modalPokemonWidget checks. clearModalPokemonWidget resets all of them at once.
     */
    private class_1799 modalPokemonStack = class_1799.field_8037;
    private ModelWidget modalPokemonWidget;
    private int modalPokemonWidgetX;
    private int modalPokemonWidgetY;
    private int modalPokemonWidgetSize;
    /**
     * Heading and body handed to renderProductInformationSection in the showcase layout.
     */
    private record ProductDetails(class_2561 heading, class_2561 body) {}

    /**
     * One clickable variant row: the article it selects, its label and its bounds in layout
     * coordinates.
     */
    private record ProductVariantButton(
        BoutiqueScreenPayload.ArticleEntry article,
        class_2561 label,
        int x,
        int y,
        int width,
        int height
    ) {}

    /**
     * Geometry shared by the preview panel and the variant selector, so both read the same heights
     * and offsets.
     */
    private record ProductVariantLayout(
        int previewHeight,
        int optionsY,
        int optionsHeight,
        int rowX,
        int rowY,
        int rowWidth,
        int rowHeight
    ) {}


    /**
     * Tries Pokémon properties first, then the display item id. Decorations are applied only if
     * one of them produced a stack.
     */
    private class_1799 modalContentItemStack(BoutiqueScreenPayload.ModalContentEntry content) {
        class_1799 stack = class_1799.field_8037;
        if (!content.pokemonProperties().isBlank()) {
            try {
                // A malformed property string throws here and is caught, so bad data falls back to
                // the display item instead of breaking the render.
                PokemonProperties properties = PokemonProperties.Companion.parse(content.pokemonProperties());
                // Properties without a species would describe no Pokémon, so they also fall
                // through to the display item.
                if (properties.hasSpecies()) {
                    stack = PokemonItem.from(properties, 1);
                }
            } catch (RuntimeException ignored) {
                // Falls back to the display item below.
            }
        }
        // Reached when the properties were blank, unparsable or had no species.
        if (stack.method_7960()) {
            class_2960 itemId = class_2960.method_12829(content.displayItem());
            // A null id skips the registry lookup, leaving the stack as class_1799.field_8037.
            if (itemId != null) {
                class_1792 item = class_7923.field_41178.method_10223(itemId);
                // A lookup that yields class_1802.field_8162 counts as no item, so the stack stays
                // unset.
                if (item != class_1802.field_8162) stack = new class_1799(item);
            }
        }
        // Returning early keeps the custom model data and glint from ever being set on
        // class_1799.field_8037.
        if (stack.method_7960()) return class_1799.field_8037;
        // Only positive values are applied. Zero or negative customModelData leaves the stack
        // undecorated.
        if (content.customModelData() > 0) stack.method_57379(class_9334.field_49637, new class_9280(content.customModelData()));
        if (content.glint()) stack.method_57379(class_9334.field_49641, true);
        return stack;
    }

    private boolean renderModalPokemonPreview(
        class_332 context,
        BoutiqueScreenPayload.ArticleEntry article,
        int mouseX,
        int mouseY,
        float delta,
        int x,
        int y,
        int width,
        int height
    ) {
        // Reuses the per-article cached stack instead of rebuilding it every frame.
        class_1799 stack = articleItemStacks.computeIfAbsent(article.id(), key -> articleItemStack(article));
        // For a non-Pokémon article the cached widget is dropped so it cannot be reused later, and
        // false tells the caller no preview was drawn.
        if (!(stack.method_7909() instanceof PokemonItem)) {
            clearModalPokemonWidget();
            return false;
        }

        // Centres a square in the box. For example, width 200 and height 140 give localSize 140, a
        // horizontal offset of (200-140)/2 = 30, and a vertical offset of 0 plus the fixed 14 px
        // shift down.
        int localSize = Math.min(width, height);
        int modelSize = screenW(localSize);
        int modelX = screenX(x + (width - localSize) / 2);
        int modelY = screenY(y + (height - localSize) / 2 + 14);
        ModelWidget widget = modalPokemonWidget(stack, modelX, modelY, modelSize);
        if (widget == null) return false;

        int scissorX = screenX(x);
        int scissorY = screenY(y);
        // The scissor uses the same screenX/screenY conversion as the widget, so the model is
        // clipped to the preview box.
        context.method_44379(scissorX, scissorY, screenX(x + width), screenY(y + height));
        try {
            context.method_51448().method_22903();
            // The widget sits in screenX/screenY/screenW coordinates. Scaling by 1/guiScale and
            // translating by -guiX and -guiY maps those coordinates back onto this layout.
            float inverseScale = (float) (1.0D / guiScale());
            context.method_51448().method_22905(inverseScale, inverseScale, 1.0F);
            context.method_51448().method_46416(-guiX(), -guiY(), 260.0F);
            // The integer division runs before the conversion to float, so the angle steps one
            // degree every 55 ms. A full turn takes 360 × 55 = 19800 ms.
            float rotation = (System.currentTimeMillis() / 55L) % 360L;
            widget.getRotationVector().set(12.0F, rotation, 0.0F);
            widget.method_25394(context, screenX(mouseX), screenY(mouseY), delta);
            return true;
        } catch (RuntimeException ignored) {
            clearModalPokemonWidget();
            return false;
        } finally {
            context.method_51448().method_22909();
            context.method_44380();
        }
    }

    /**
     * Returns the cached widget only when it exists, method_31577 matches the stack against the
     * stored modalPokemonStack, and x, y and size are all unchanged. Any difference triggers a
     * rebuild.
     */
    private ModelWidget modalPokemonWidget(class_1799 stack, int x, int y, int size) {
        if (
            modalPokemonWidget != null
                && class_1799.method_31577(stack, modalPokemonStack)
                && x == modalPokemonWidgetX
                && y == modalPokemonWidgetY
                && size == modalPokemonWidgetSize
        ) {
            return modalPokemonWidget;
        }

        if (!(stack.method_7909() instanceof PokemonItem pokemonItem)) {
            clearModalPokemonWidget();
            return null;
        }
        try {
            RenderablePokemon pokemon = pokemonItem.asRenderablePokemon(stack);
            ModelWidget widget = new ModelWidget(
                x,
                y,
                size,
                size,
                pokemon,
                modalPokemonScale(pokemon, size),
                25.0F,
                -size * 0.15D,
                false,
                false
            );
            widget.setPokemon(pokemon);
            // The stack is stored through method_46651(1), and later frames compare against that
            // stored value.
            modalPokemonStack = stack.method_46651(1);
            modalPokemonWidget = widget;
            modalPokemonWidgetX = x;
            modalPokemonWidgetY = y;
            modalPokemonWidgetSize = size;
            return widget;
        } catch (RuntimeException ignored) {
            clearModalPokemonWidget();
            return null;
        }
    }

    private static float modalPokemonScale(RenderablePokemon pokemon, int size) {
        // Species taller than 1.6 m are scaled down, to no less than 72%.
        float scale = size / 39.0F;
        try {
            float heightMetres = pokemon.getForm().getHeight() / 10.0F;
            if (Float.isFinite(heightMetres) && heightMetres > 1.6F) {
                float sizeAdjustment = (float) Math.sqrt(1.6F / heightMetres);
                scale *= Math.max(0.72F, Math.min(1.0F, sizeAdjustment));
            }
        } catch (RuntimeException ignored) {
            // Keeps the unadjusted scale.
        }
        return scale;
    }

    /**
     * Puts the cache back into its "no widget" state, so the next modalPokemonWidget call always
     * builds a new widget.
     */
    private void clearModalPokemonWidget() {
        modalPokemonStack = class_1799.field_8037;
        modalPokemonWidget = null;
        modalPokemonWidgetX = 0;
        modalPokemonWidgetY = 0;
        modalPokemonWidgetSize = 0;
    }


    /**
     * Looks the player up with method_2874 by name, then scans method_45732 comparing profile
     * names without case. A found entry supplies its own head texture. Otherwise the skin is
     * derived from the target's UUID string.
     */
    private void drawPlayerHead(class_332 context, BoutiqueScreenPayload.GiftTarget target, int x, int y, int size) {
        class_310 client = class_310.method_1551();
        class_640 entry = client.method_1562() == null ? null : client.method_1562().method_2874(target.name());
        if (entry == null && client.method_1562() != null) {
            for (class_640 candidate : client.method_1562().method_45732()) {
                if (candidate.method_2966() != null && target.name().equalsIgnoreCase(candidate.method_2966().getName())) {
                    entry = candidate;
                    break;
                }
            }
        }
        if (entry != null) {
            class_7532.method_52722(context, entry.method_52810(), x, y, size);
            return;
        }

        try {
            class_2960 skin = class_1068.method_4648(UUID.fromString(target.uuid())).comp_1626();
            class_7532.method_44443(context, skin, x, y, size);
        } catch (IllegalArgumentException ignored) {
            class_7532.method_44443(context, class_1068.method_4649(), x, y, size);
        }
    }

    private void renderArticleModal(class_332 context, int mouseX, int mouseY, float delta) {
        BoutiqueScreenPayload.ArticleEntry article = selectedArticle();
        // An article that can no longer be resolved closes the modal instead of drawing an empty
        // one.
        if (article == null) { closeModal(); return; }
        boolean showcaseLayout = usesProductShowcase(article);
        // The background flag is true only for a DEFAULT modal outside the showcase layout. A
        // showcase article of type DEFAULT gets false.
        renderArticleModalBackground(context, "DEFAULT".equals(article.modalType()) && !showcaseLayout);
        descriptionMaxScroll = 0;
        if (showcaseLayout) {
            renderPassOrKeyArticleModal(context, article, mouseX, mouseY);
        } else {
            // Any modalType not listed here, including unknown values, uses the default layout.
            switch (article.modalType()) {
                case "KIT" -> renderKitArticleModal(context, article, mouseX, mouseY);
                case "POKEMON" -> renderPokemonArticleModal(context, article, mouseX, mouseY, delta);
                case "RANK" -> renderRankArticleModal(context, article, mouseX, mouseY);
                case "BUNDLE" -> renderBundleArticleModal(context, article, mouseX, mouseY);
                default -> renderDefaultArticleModal(context, article);
            }
        }
        // Every non-Pokémon modal releases the cached widget, so reopening a Pokémon modal
        // rebuilds it against current data.
        if (!"POKEMON".equals(article.modalType())) clearModalPokemonWidget();
        // Action buttons are drawn last so they appear over the modal body.
        renderArticleModalActions(context, article, mouseX, mouseY);
    }

    private void renderPassOrKeyArticleModal(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int mouseX, int mouseY) {
        // The centres follow from the panels: the left panel spans 98..392, centre 98+294/2 = 245.
        // The right panel spans 399..693, centre 546. The inner text area 417..675 keeps an 18 px
        // margin on each side.
        int leftCenterX = 245;
        int rightCenterX = 546;
        int rightInnerX = 417;
        int rightInnerWidth = 258;
        int panelBottom = 344;
        boolean hasVariants = hasProductVariants(article);
        ProductVariantLayout variantLayout = productVariantLayout(article);
        drawNineSlicedTexture(context, NATIVE_ITEM_PANEL, 98, 92, 294, hasVariants ? variantLayout.previewHeight() : 252, 168, 168, 16, 8);
        drawNineSlicedTexture(context, KIT_CONTENT_PANEL, 399, 92, 294, 252, 1190, 222, 16, 8);
        drawCenteredScaledFitted(context, label("pokemon_preview"), leftCenterX, 105, 264, 0xFFF4EC97, 1.15F, 0.78F);

        if (hasVariants) {
            // The visual fills the preview panel less 43 px, clamped to 24..116. For example, a
            // previewHeight of 120 gives 77.
            int visualSize = Math.max(24, Math.min(116, variantLayout.previewHeight() - 43));
            renderArticleVisual(context, article, leftCenterX, 126, visualSize);
            renderProductVariantSelector(context, article, mouseX, mouseY);
        } else {
            renderArticleVisual(context, article, leftCenterX, 147, 140);
        }

        drawCenteredScaledFitted(context, mini(article.name()), rightCenterX, 109, rightInnerWidth, 0xFFFFFFFF, 1.35F, 0.80F);
        if (!article.modalSubtitle().isBlank()) drawCenteredScaledFitted(context, mini(article.modalSubtitle()), rightCenterX, 131, rightInnerWidth, 0xFF949494, 1.0F, 0.7F);
        // The price label sits at y 147, or at 157 when a subtitle takes room above it.
        int priceLabelY = 92 + (article.modalSubtitle().isBlank() ? 55 : 65);
        drawCenteredScaledFitted(context, label("price"), rightCenterX, priceLabelY, rightInnerWidth, 0xFF949494, 1.0F, 0.74F);
        int priceY = priceLabelY + 17;
        // A struck base price pushes the final price down by 15 px, which also moves the
        // availability block below it.
        if (discounted(article)) {
            drawCenteredScaledFitted(context, struckPrice(article.basePriceText()), rightCenterX, priceY, rightInnerWidth, 0xFF888888, 0.86F, 0.66F);
            priceY += 15;
        }
        drawCenteredScaledFitted(context, mini(article.finalPriceText()), rightCenterX, priceY, rightInnerWidth, 0xFFF4EC97, 1.28F, 0.76F);
        int availabilityY = renderCenteredModalAvailability(context, article, rightCenterX, priceY + 19, rightInnerWidth);

        // Details start at y 229 at the earliest, or 9 px below the availability block when that
        // ends lower.
        int detailsY = Math.max(229, availabilityY + 9);
        ProductDetails details = productDetails(article);
        renderProductInformationSection(context, details.heading(), details.body(), rightInnerX, detailsY, rightInnerWidth, panelBottom);
    }

    /**
     * Draws the options panel and its heading at layout.optionsY, then the rows. The heading
     * switches to "pass_options" for pass categories.
     */
    private void renderProductVariantSelector(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int mouseX, int mouseY) {
        ProductVariantLayout layout = productVariantLayout(article);
        drawNineSlicedTexture(context, NATIVE_ITEM_PANEL, 98, layout.optionsY(), 294, layout.optionsHeight(), 168, 168, 16, 8);
        drawCenteredScaledFitted(
            context,
            isPassCategory(article.categoryId()) ? label("pass_options") : label("product_quantity"),
            245,
            layout.optionsY() + 10,
            270,
            0xFFF4EC97,
            1.0F,
            0.72F
        );
        renderProductVariantRows(context, article, mouseX, mouseY);
    }

    private void renderProductVariantRows(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int mouseX, int mouseY) {
        for (ProductVariantButton button : productVariantButtons(article)) {
            // A row counts as selected when its article id equals the id of the article the modal
            // shows.
            boolean selected = button.article().id().equals(article.id());
            boolean hovered = !waiting && isInside(mouseX, mouseY, button.x(), button.y(), button.width(), button.height());
            drawTexture(context, PRODUCT_VARIANT_ROW, button.x(), button.y(), button.width(), button.height(), 451, 44);

            if (selected) {
                context.method_25294(button.x() + 2, button.y() + 1, button.x() + button.width() - 2, button.y() + button.height() - 1, 0x2439B5EF);
                drawProductVariantSelectionOutline(context, button);
            } else if (hovered) {
                context.method_25294(button.x() + 2, button.y() + 1, button.x() + button.width() - 2, button.y() + button.height() - 1, 0x18FFFFFF);
            }

            // The checkbox is the row height minus 6, clamped to 7..9. For example, a 14 px row
            // gives 8.
            int checkboxSize = Math.max(7, Math.min(9, button.height() - 6));
            int checkboxX = button.x() + 8;
            int checkboxY = button.y() + (button.height() - checkboxSize) / 2;
            drawProductVariantCheckbox(context, checkboxX, checkboxY, checkboxSize, selected);

            // The promotion text is a mini tag coloured green, added only for a positive promotion
            // percent.
            String promotion = button.article().promotionPercent() > 0D ? " <#64DE7C>-" + percent(button.article().promotionPercent()) + "%" : "";
            class_2561 option = class_2561.method_43473().method_10852(button.label()).method_10852(mini(promotion));
            // The label takes about 39.9% of the row. For example, a 260 px row gives 104 px, and
            // the label's width limit is x + 104 - 8 - labelX. The price gets the remaining 156 px
            // minus 18.
            int labelPaneWidth = Math.round(button.width() * 0.3991131F);
            int labelX = checkboxX + checkboxSize + 6;
            // The label is grey when the variant cannot be bought, yellow while hovered and not
            // selected, and white otherwise.
            drawLeftFitted(
                context,
                option,
                labelX,
                button.y(),
                button.x() + labelPaneWidth - 8 - labelX,
                button.height(),
                !button.article().canBuy() ? 0xFF949494 : hovered && !selected ? 0xFFF4EC97 : 0xFFFFFFFF,
                0.50F
            );

            // A discounted variant shows its struck base price and the final price on one line,
            // separated by a space.
            class_2561 price = discounted(button.article())
                ? class_2561.method_43473().method_10852(struckPrice(button.article().basePriceText())).method_10852(class_2561.method_43470(" ")).method_10852(mini(button.article().finalPriceText()))
                : mini(button.article().finalPriceText());
            drawRightFitted(context, price, button.x() + button.width() - 10, button.y(), button.width() - labelPaneWidth - 18, button.height(), 0xFFF4EC97, 0.46F);
            if (hovered) pendingTooltip = productVariantTooltip(button.article(), button.label());
        }
    }

    /**
     * The edges stop 2 px short of each corner, and a single pixel sits diagonally inside each
     * corner, giving the outline rounded corners.
     */
    private void drawProductVariantSelectionOutline(class_332 context, ProductVariantButton button) {
        int x = button.x();
        int y = button.y();
        int right = x + button.width();
        int bottom = y + button.height();
        int color = 0xFF39B5EF;
        context.method_25294(x + 2, y, right - 2, y + 1, color);
        context.method_25294(x + 2, bottom - 1, right - 2, bottom, color);
        context.method_25294(x, y + 2, x + 1, bottom - 2, color);
        context.method_25294(right - 1, y + 2, right, bottom - 2, color);
        context.method_25294(x + 1, y + 1, x + 2, y + 2, color);
        context.method_25294(right - 2, y + 1, right - 1, y + 2, color);
        context.method_25294(x + 1, bottom - 2, x + 2, bottom - 1, color);
        context.method_25294(right - 2, bottom - 2, right - 1, bottom - 1, color);
    }

    /**
     * The outer square is the border and the inner square the fill. When selected, both use the
     * same colour, so the box is solid. A tick is then drawn on it as five 1 px columns, stepping
     * down and then up.
     */
    private void drawProductVariantCheckbox(class_332 context, int x, int y, int size, boolean selected) {
        context.method_25294(x, y, x + size, y + size, selected ? 0xFF39B5EF : 0xFF8D8D8D);
        context.method_25294(x + 1, y + 1, x + size - 1, y + size - 1, selected ? 0xFF39B5EF : 0xFF303030);
        if (!selected) return;

        int checkY = y + size / 2;
        context.method_25294(x + 2, checkY, x + 3, checkY + 2, 0xFF3C3C3C);
        context.method_25294(x + 3, checkY + 1, x + 4, checkY + 3, 0xFF3C3C3C);
        context.method_25294(x + 4, checkY, x + 5, checkY + 2, 0xFF3C3C3C);
        context.method_25294(x + 5, checkY - 1, x + 6, checkY + 1, 0xFF3C3C3C);
        context.method_25294(x + 6, checkY - 2, x + 7, checkY, 0xFF3C3C3C);
    }

    /**
     * A 1 px divider runs 10 px above the heading. The description starts 20 px below the heading
     * and stops 13 px above panelBottom, with at least 24 px of height. For example, y 229 and
     * panelBottom 344 give 344 - 13 - 249 = 82.
     */
    private void renderProductInformationSection(class_332 context, class_2561 heading, class_2561 body, int x, int y, int width, int panelBottom) {
        context.method_25294(x, y - 10, x + width, y - 9, 0xFF8D8D8D);
        drawLeftScaledFitted(context, heading, x, y, width, 0xFFF4EC97, 1.10F, 0.74F);
        int descriptionY = y + 20;
        int descriptionHeight = Math.max(24, panelBottom - 13 - descriptionY);
        renderScrollableDescription(context, body, x, descriptionY, width, descriptionHeight);
    }

    /**
     * Fixed layout: an item tile, a title tile, an info tile and a description tile, with the
     * price, stock and timers placed at absolute coordinates in the info tile.
     */
    private void renderDefaultArticleModal(class_332 context, BoutiqueScreenPayload.ArticleEntry article) {
        drawTexture(context, POPUP_ITEM, 98, 108, 84, 84, 168, 168);
        drawTexture(context, POPUP_TITLE, 187, 108, 207, 84, 414, 168);
        drawTexture(context, POPUP_INFO, 400, 108, 266, 84, 531, 168);
        drawTexture(context, POPUP_DESCRIPTION, 98, 228, 595, 117, 1190, 234);
        renderArticleVisual(context, article, 140, 116, 68);
        drawCenteredWrapped(context, mini(article.name()), 291, 129, 185, 43, 3, 0xFFFFFFFF);
        drawFitted(context, label("price"), 415, 121, 70, 0xFF949494);
        if (discounted(article)) { class_2561 old = struckPrice(article.basePriceText()); drawFitted(context, old, 480, 121, 70, 0xFF888888); }
        drawRightFitted(context, mini(article.finalPriceText()), 651, 121, 100, 14, 0xFFF4EC97, 0.65F);
        // The stock line appears only for limited articles, and it turns red once the remaining
        // stock is zero or below.
        if (article.limited()) drawFitted(context, label("stock", Map.of("stock", class_2561.method_43470(Integer.toString(article.remainingStock())))), 415, 143, 222, article.remainingStock() > 0 ? 0xFFFFFFFF : 0xFFFF8A94);
        // With both timers the first one is drawn at y 159 and the second at 174. With only one
        // timer it is drawn at y 165.
        boolean twoTimers = article.promotionEndsAt() > 0L && article.visibilityEndsAt() > 0L;
        int timerY = (twoTimers ? 143 : 149) + 16;
        if (article.promotionEndsAt() > 0L) { drawLeftFitted(context, label("ends_in", Map.of("time", class_2561.method_43470(duration(article.promotionEndsAt())))), 415, timerY, 244, 13, 0xFFB5B5B5, 0.58F); timerY += 15; }
        if (article.visibilityEndsAt() > 0L) drawLeftFitted(context, label("visibility_ends_in", Map.of("time", class_2561.method_43470(duration(article.visibilityEndsAt())))), 415, timerY, 244, 13, 0xFFB5B5B5, 0.58F);
        renderScrollableDescription(context, popupMini(article.description()), 113, 238, 558, 99);
    }

}
