/*
 * Draws the item shop screen: a header with a back button and a context-dependent title, a
 * scrollable grid of product cards grouped under section titles, a side banner, and item, artwork
 * or rotating Pokemon previews for articles. Each frame renderProducts rebuilds the layout, clamps
 * the scroll offset, collects the bounds of the cards it drew into renderedCards, and leaves the
 * hover text in pendingTooltip; a hover that comes later in the frame replaces an earlier one.
 * Item stacks built from article data are cached in two maps by article id, and the Pokemon
 * preview widget is cached in the modalPokemon fields until the stack, position or size changes.
 */
package fr.ralrovio.mod.client.boutique;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.mojang.blaze3d.systems.RenderSystem;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.common.packet.server.BoutiqueScreenPayload;
import java.util.ArrayList;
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
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

public final class BoutiqueScreen extends class_437 implements TrainerMenuGuide.Host {
	private static final class_2960 SUBMENU_BACK = texture("trainer/global/back/menu_button_back_icon.png");
	private static final class_2960 SUBMENU_BACK_HOVER = texture("trainer/global/back/menu_button_back_icon_hover.png");
	private static final class_2960 PRODUCTS_BACKGROUND = boutique("boutique_background_products.png");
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

	/**
	 * Which overlay is open; every hover check in renderProducts needs NONE, so an open overlay
	 * stops the catalogue underneath from reacting to the mouse.
	 */
	private enum Modal {
		NONE,
		ARTICLE,
		GIFT,
		GIFT_CONFIRM
	}

	/**
	 * nextRefreshAt is a deadline passed to duration; a value of 0 or less hides the category
	 * timer.
	 */
	private record SectionTitle(int x, int y, int width, String name, List<String> infoTooltip, long nextRefreshAt) {}

	private record CardPosition(BoutiqueScreenPayload.ArticleEntry article, int x, int y) {}

	/**
	 * Bounds of a card as drawn this frame, with the scroll offset already applied.
	 */
	private record CardBounds(String articleId, int x, int y, int width, int height) {}

	private record Layout(List<SectionTitle> titles, List<CardPosition> cards, int height) {}

	/**
	 * When equal to "all", each section title also gets an info icon with its own tooltip.
	 */
	private String selectedCategory;
	private int scroll;
	/**
	 * Recomputed every frame from the layout height; scroll is clamped to 0..maxScroll right
	 * after.
	 */
	private int maxScroll;
	private boolean waiting;
	private Modal modal = Modal.NONE;
	/**
	 * Replaced with a fresh immutable list every frame, so it only ever holds cards that were
	 * visible in the last drawn frame.
	 */
	private List<CardBounds> renderedCards = List.of();
	private List<class_2561> pendingTooltip = List.of();
	/**
	 * Keyed by article id; empty stacks are stored too, so an article with no usable item keeps
	 * using its image fallback without parsing again.
	 */
	private final Map<String, class_1799> articleItemStacks = new HashMap<>();
	/**
	 * Keyed by "articleId#index", so the same content index under two articles doesn't share a
	 * stack.
	 */
	private final Map<String, class_1799> modalContentItemStacks = new HashMap<>();
	/**
	 * The stack and geometry the cached widget was built for; clearModalPokemonWidget resets them
	 * so the next preview rebuilds the widget.
	 */
	private class_1799 modalPokemonStack = class_1799.field_8037;
	private ModelWidget modalPokemonWidget;
	private int modalPokemonWidgetX;
	private int modalPokemonWidgetY;
	private int modalPokemonWidgetSize;

	private void renderSubmenuHeader(class_332 context, int mouseX, int mouseY) {
		// The back button is drawn larger when hovered, using the same rectangle for the hit test
		// and the drawing.
		boolean backHovered = isInside(mouseX, mouseY, 88, 51, 99, 26);
		drawTexture(context, backHovered ? SUBMENU_BACK_HOVER : SUBMENU_BACK, 88, 51, 99, 26, 198, 52);
		drawFitted(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_back"), 126, 59, 56, -1);
		BoutiqueScreenPayload.ArticleEntry article = selectedArticle();
		// The title follows the selected article: the screen title by default, its category when
		// one is selected, the article name for RANK articles, and "gift > name" while either gift
		// overlay is open, each later rule overriding the one before.
		class_2561 title = article == null ? method_25440() : categoryTitle(article.categoryId());
		if (article != null && "RANK".equals(article.modalType())) {
			title = mini(article.name());
		}
		if (article != null && (modal == Modal.GIFT || modal == Modal.GIFT_CONFIRM)) {
			title = class_2561.method_43473().method_10852(label("gift")).method_10852(class_2561.method_43470(" > "))
					.method_10852(mini(article.name()));
		}
		int titleX = 197;
		// The title may run up to 8 pixels short of the balance display but never narrower than
		// 80; with balanceX() at 500 it gets 500 - 197 - 8 = 295.
		drawLeftScaledFitted(context, title, titleX, 58, Math.max(80, balanceX() - titleX - 8), -1, 1.28F, 0.72F);
	}

	private void renderProducts(class_332 context, int mouseX, int mouseY) {
		boolean all = "all".equals(selectedCategory);
		Layout layout = layout();
		// The viewport is 348 tall and 8 pixels of bottom padding are added; a layout 600 tall
		// gives maxScroll 600 - 348 + 8 = 260, a short one gives 0.
		maxScroll = Math.max(0, layout.height - 348 + 8);
		scroll = Math.max(0, Math.min(scroll, maxScroll));
		drawTexture(context, PRODUCTS_BACKGROUND, 88, 50, 476, 362, 952, 724);
		boolean bannerHovered = modal == Modal.NONE && isInside(mouseX, mouseY, 563, 78, 143, 335);
		if (bannerHovered) {
			drawTextureRegion(context, BANNER_HOVER, 565, 76, 140, 339, 3, 0, 280, 677, 285, 677);
		} else {
			drawTextureRegion(context, BANNER, 567, 78, 136, 335, 7, 0, 272, 669, 285, 669);
		}
		// The banner tooltip only appears while a "pass" category exists.
		if (bannerHovered && hasCategory("pass")) {
			pendingTooltip = List.of(label("banner_tooltip"));
		}
		int viewportWidth = 464;
		// The viewport runs from y 58 to 406; drawing is clipped to it until the clip is closed
		// after the card loop.
		enableLocalScissor(context, 93, 58, viewportWidth, 348);
		List<CardBounds> cards = new ArrayList<>();
		for (SectionTitle title : layout.titles) {
			int y = title.y - scroll;
			// Titles are skipped unless their scrolled y lies strictly between 38 and 406, a
			// little above the viewport top, so a partly visible title is still drawn and clipped.
			if (y > 38 && y < 406) {
				class_2561 titleText = mini(title.name);
				int titleTextWidth = Math.max(1, field_22793.method_27525(titleText));
				// 140 pixels on the right are kept free for the timer badge, and the scale is
				// capped at 1.2; a 464-wide section with text 200 wide gives min(1.2, 324 / 200) =
				// 1.2.
				float titleScale = Math.min(1.2F, (title.width - 140.0F) / titleTextWidth);
				drawLeftScaled(context, titleText, title.x, y + 4, -1, titleScale);
				if (title.nextRefreshAt > 0L) {
					drawTexture(context, CATEGORY_TIMER, title.x + title.width - 130, y + 1, 65, 21, 130, 41);
					drawCenteredFitted(context, class_2561.method_43470(duration(title.nextRefreshAt)),
							title.x + title.width - 98, y + 7, 58, 12, -1, 0.58F);
				}
				if (all) {
					// Info icon placed right after the title text, kept inside the section width
					int infoX = title.x
							+ Math.min(title.width - 11 - 8, Math.max(100, Math.round(titleTextWidth * titleScale) + 8));
					int infoY = y + 6;
					drawTexture(context, INFO_ICON, infoX, infoY, 11, 11, 16, 16);
					if (modal == Modal.NONE && isInside(mouseX, mouseY, infoX, infoY, 11, 11)) {
						pendingTooltip = title.infoTooltip.stream().map(BoutiqueScreen::mini).toList();
					}
				}
			}
		}
		for (CardPosition position : layout.cards) {
			int y = position.y - scroll;
			// A card (105 tall) is drawn when any part of it reaches the viewport, so a card whose
			// scrolled y is 0 is still drawn and clipped to the rows from 58 down.
			if (y + 105 >= 58 && y <= 406) {
				boolean hovered = modal == Modal.NONE && isInside(mouseX, mouseY, position.x, y, 111, 105);
				renderCard(context, position.article, position.x, y, hovered);
				// Bounds are only recorded for cards that were drawn, so cards scrolled out of
				// view never appear in renderedCards.
				cards.add(new CardBounds(position.article.id(), position.x, y, 111, 105));
				if (hovered) {
					pendingTooltip = cardTooltip(position.article);
				}
			}
		}
		// Closes the clip before the scrollbar and messages, which are drawn outside the viewport.
		context.method_44380();
		renderedCards = List.copyOf(cards);
		renderCatalogueScrollbar(context);
		if (layout.cards.isEmpty()) {
			drawCenteredFitted(context, label("no_articles"), 326, 220, 360, 22, -4868683, 0.75F);
		}
		if (waiting && modal == Modal.NONE) {
			drawCenteredFitted(context, label("processing"), 326, 370, 260, 18, -725865, 0.7F);
		}
	}

	private void renderCard(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int x, int y,
			boolean hovered) {
		// The hovered texture is 4 pixels larger and shifted up-left by 2, so it grows evenly
		// around the 111×105 card.
		drawTexture(context, hovered ? PRODUCT_HOVER : PRODUCT, x + (hovered ? -2 : 0), y + (hovered ? -2 : 0),
				hovered ? 115 : 111, hovered ? 109 : 105, hovered ? 230 : 222, hovered ? 218 : 210);
		renderCardVisual(context, article, x, y);
		if (article.promotionPercent() > 0.0) {
			drawTexture(context, PRODUCT_PROMO, x + 2, y + 2, 38, 19, 76, 37);
			drawCenteredFitted(context, class_2561.method_43470("-" + percent(article.promotionPercent()) + "%"),
					x + 21, y + 7, 34, 11, -12829636, 0.55F);
		}
		// The timer badge shows only when nearestDeadline returns a positive value.
		long timer = nearestDeadline(article);
		if (timer > 0L) {
			drawTexture(context, PRODUCT_TIMER, x + 111 - 50, y + 2, 49, 19, 97, 37);
			drawCenteredFitted(context, class_2561.method_43470(duration(timer)), x + 111 - 26, y + 7, 44, 11, -1, 0.5F);
		}
		drawCenteredFitted(context, catalogueArticleName(article), x + 55, y + 69, 99, 15, -1, 0.42F);
		// Price area has three states: a blocked article shows its reason (or a generic label when
		// the reason is blank), a discounted one shows the struck base price left of the final
		// price, and any other shows the final price centred.
		if (!article.canBuy()) {
			drawTexture(context, PRODUCT_DISABLED, x + 15, y + 83, 80, 19, 160, 37);
			drawCenteredFitted(context,
					article.blockedReason().isBlank() ? label("unavailable") : mini(article.blockedReason()), x + 55,
					y + 88, 74, 12, -30060, 0.6F);
		} else if (discounted(article)) {
			drawTexture(context, PRODUCT_PRICE, x + 111 - 50, y + 81, 49, 19, 97, 37);
			class_2561 original = struckPrice(article.basePriceText());
			drawLeftFitted(context, original, x + 7, y + 86, 49, 13, -8026747, 0.5F);
			drawRightFitted(context, mini(article.finalPriceText()), x + 111 - 7, y + 86, 52, 13, -725865, 0.5F);
		} else {
			drawTexture(context, PRODUCT_PRICE, x + 111 - 50, y + 81, 49, 19, 97, 37);
			drawCenteredFitted(context, mini(article.finalPriceText()), x + 111 - 26, y + 86, 45, 12, -725865, 0.48F);
		}
		// Remaining stock is shown only for buyable limited articles, in a different colour once
		// it reaches 0.
		if (article.canBuy() && article.limited()) {
			drawLeftFitted(context, class_2561.method_43470("\u00d7" + article.remainingStock()), x + 6, y + 84, 35, 12,
					article.remainingStock() > 0 ? -1 : -30060, 0.55F);
		}
	}

	private void renderCardVisual(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int x, int y) {
		// The same "show visual" and ARTWORK checks are made again in renderArticleVisual, which
		// can also be called directly with its own size.
		if (!article.showVisual()) {
			return;
		}
		if ("ARTWORK".equals(article.imageLayout())) {
			renderArtwork(context, article, x + 55, y + 2, 107, 65);
			return;
		}
		renderArticleVisual(context, article, x + 55, y + 5, 55);
	}

	private void renderArticleVisual(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int centerX, int y,
			int size) {
		if (!article.showVisual()) {
			return;
		}
		if ("ARTWORK".equals(article.imageLayout())) {
			renderArtwork(context, article, centerX, y, size, size);
			return;
		}
		// The stack is built once per article id, then reused on later frames.
		class_1799 stack = articleItemStacks.computeIfAbsent(article.id(), ignored -> articleItemStack(article));
		if (!stack.method_7960()) {
			// The item is drawn at the origin and scaled as if it were 16 units wide, so size 55
			// gives a scale of 3.4375 with the item's top-left at (centerX - 27.5, y).
			float scale = size / 16.0F;
			context.method_51448().method_22903();
			context.method_51448().method_46416(centerX - size / 2.0F, y, 20.0F);
			context.method_51448().method_22905(scale, scale, 1.0F);
			drawFullbrightItem(context, stack);
			context.method_51448().method_22909();
			return;
		}
		// No item available: fall back to the article's image
		drawTexture(context, article.image(), centerX - size / 2, y, size, size, size, size);
	}

	private static void drawFullbrightItem(class_332 context, class_1799 stack) {
		// Shader colour is reset to opaque white before the item and again in finally, so tints
		// from earlier drawing don't carry in and the paired static calls are always undone, even
		// when drawing the item throws.
		context.method_51452();
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		class_308.method_24210();
		try {
			context.method_51427(stack, 0, 0);
			context.method_51452();
		} finally {
			class_308.method_24211();
			RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
	}

	private void renderArtwork(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int centerX, int y,
			int maximumWidth, int maximumHeight) {
		// Zero or negative image sizes are raised to 1 so the scale division below can't divide by
		// zero.
		int sourceWidth = Math.max(1, article.imageWidth());
		int sourceHeight = Math.max(1, article.imageHeight());
		// Fit the artwork inside the box while keeping its aspect ratio
		float scale = Math.min((float) maximumWidth / sourceWidth, (float) maximumHeight / sourceHeight);
		// For a 200×100 image in a 107×65 box the scale is min(0.535, 0.65) = 0.535, giving
		// 107×54, drawn 5 pixels down so it is centred vertically.
		int width = Math.max(1, Math.round(sourceWidth * scale));
		int height = Math.max(1, Math.round(sourceHeight * scale));
		drawTexture(context, article.image(), centerX - width / 2, y + (maximumHeight - height) / 2, width, height,
				sourceWidth, sourceHeight);
	}

	private class_1799 articleItemStack(BoutiqueScreenPayload.ArticleEntry article) {
		// A Pokemon item built from the properties takes priority; any parse failure, missing
		// species or empty result falls through to the display item.
		if (!article.pokemonProperties().isBlank()) {
			try {
				PokemonProperties properties = PokemonProperties.Companion.parse(article.pokemonProperties());
				if (properties.hasSpecies()) {
					class_1799 pokemon = PokemonItem.from(properties, 1);
					if (!pokemon.method_7960()) {
						return pokemon;
					}
				}
			} catch (RuntimeException e) {
				// Invalid properties: fall back to the display item
			}
		}
		class_2960 itemId = class_2960.method_12829(article.displayItem());
		if (itemId == null) {
			return class_1799.field_8037;
		}
		class_1792 item = (class_1792) class_7923.field_41178.method_10223(itemId);
		// A lookup that lands on the item compared here is treated as no item, leaving the caller
		// to draw the article image.
		if (item == class_1802.field_8162) {
			return class_1799.field_8037;
		}
		class_1799 stack = new class_1799(item);
		// Custom model data is only attached to the display item; a Pokemon item returns earlier
		// without it.
		if (article.customModelData() > 0) {
			stack.method_57379(class_9334.field_49637, new class_9280(article.customModelData()));
		}
		return stack;
	}

	private void renderModalContentVisual(class_332 context, String articleId, int index,
			BoutiqueScreenPayload.ModalContentEntry content, int centerX, int y, int size) {
		String cacheKey = articleId + "#" + index;
		class_1799 stack = modalContentItemStacks.computeIfAbsent(cacheKey, ignored -> modalContentItemStack(content));
		if (!stack.method_7960()) {
			float scale = size / 16.0F;
			context.method_51448().method_22903();
			context.method_51448().method_46416(centerX - size / 2.0F, y, 24.0F);
			context.method_51448().method_22905(scale, scale, 1.0F);
			drawFullbrightItem(context, stack);
			context.method_51448().method_22909();
			return;
		}
		drawTexture(context, content.image(), centerX - size / 2, y, size, size, size, size);
	}

	private class_1799 modalContentItemStack(BoutiqueScreenPayload.ModalContentEntry content) {
		class_1799 stack = class_1799.field_8037;
		// Unlike articleItemStack, the Pokemon stack is kept and then also gets custom model data
		// and glint applied below.
		if (!content.pokemonProperties().isBlank()) {
			try {
				PokemonProperties properties = PokemonProperties.Companion.parse(content.pokemonProperties());
				if (properties.hasSpecies()) {
					stack = PokemonItem.from(properties, 1);
				}
			} catch (RuntimeException e) {
				// Invalid properties: fall back to the display item
			}
		}
		if (stack.method_7960()) {
			class_2960 itemId = class_2960.method_12829(content.displayItem());
			if (itemId != null) {
				class_1792 item = (class_1792) class_7923.field_41178.method_10223(itemId);
				if (item != class_1802.field_8162) {
					stack = new class_1799(item);
				}
			}
		}
		// An empty result is returned before any component is set, so an empty stack never gets
		// model data or glint.
		if (stack.method_7960()) {
			return class_1799.field_8037;
		}
		if (content.customModelData() > 0) {
			stack.method_57379(class_9334.field_49637, new class_9280(content.customModelData()));
		}
		if (content.glint()) {
			stack.method_57379(class_9334.field_49641, true);
		}
		return stack;
	}

	private boolean renderModalPokemonPreview(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int mouseX,
			int mouseY, float delta, int x, int y, int width, int height) {
		class_1799 stack = articleItemStacks.computeIfAbsent(article.id(), ignored -> articleItemStack(article));
		// false tells the caller no model was drawn; the cached widget is dropped so a later
		// Pokemon article starts fresh.
		if (!(stack.method_7909() instanceof PokemonItem)) {
			clearModalPokemonWidget();
			return false;
		}
		// The model uses the largest square that fits, centred horizontally and pushed 14 pixels
		// down, converted to screen coordinates because the widget works in them.
		int localSize = Math.min(width, height);
		int modelSize = screenW(localSize);
		int modelX = screenX(x + (width - localSize) / 2);
		int modelY = screenY(y + (height - localSize) / 2 + 14);
		ModelWidget widget = modalPokemonWidget(stack, modelX, modelY, modelSize);
		if (widget == null) {
			return false;
		}
		// Clips to the preview box in screen coordinates; finally always closes this clip and pops
		// the transform pushed inside try.
		context.method_44379(screenX(x), screenY(y), screenX(x + width), screenY(y + height));
		try {
			// The model widget works in screen coordinates, so undo the GUI scaling
			context.method_51448().method_22903();
			float inverseScale = (float) (1.0 / guiScale());
			context.method_51448().method_22905(inverseScale, inverseScale, 1.0F);
			context.method_51448().method_46416(-guiX(), -guiY(), 260.0F);
			// One degree per 55 ms, so a full turn takes 19.8 seconds, with a fixed 12 degree
			// tilt.
			float rotation = System.currentTimeMillis() / 55L % 360L;
			widget.getRotationVector().set(12.0F, rotation, 0.0F);
			widget.method_25394(context, screenX(mouseX), screenY(mouseY), delta);
			return true;
		} catch (RuntimeException ignored) {
			// A widget that fails to render is discarded so the next frame builds a new one
			// instead of failing again.
			clearModalPokemonWidget();
			return false;
		} finally {
			context.method_51448().method_22909();
			context.method_44380();
		}
	}

	private ModelWidget modalPokemonWidget(class_1799 stack, int x, int y, int size) {
		// The widget is reused only while the stack matches the stored one and the position and
		// size are unchanged; a resize or a different article rebuilds it.
		if (modalPokemonWidget != null && class_1799.method_31577(stack, modalPokemonStack) && x == modalPokemonWidgetX
				&& y == modalPokemonWidgetY && size == modalPokemonWidgetSize) {
			return modalPokemonWidget;
		}
		if (stack.method_7909() instanceof PokemonItem pokemonItem) {
			try {
				RenderablePokemon pokemon = pokemonItem.asRenderablePokemon(stack);
				ModelWidget widget = new ModelWidget(x, y, size, size, pokemon, modalPokemonScale(pokemon, size), 25.0F,
						-size * 0.15, false, false);
				widget.setPokemon(pokemon);
				// The widget's stack is kept separately from the caller's, and the stored geometry
				// is what the reuse check compares against.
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
		clearModalPokemonWidget();
		return null;
	}

	private static float modalPokemonScale(RenderablePokemon pokemon, int size) {
		// The base scale grows with the box: a 156-pixel box gives 4.0.
		float scale = size / 39.0F;
		try {
			// Shrink tall Pokemon a little so they fit the preview
			float heightMetres = pokemon.getForm().getHeight() / 10.0F;
			if (Float.isFinite(heightMetres) && heightMetres > 1.6F) {
				// A form height of 20 gives 2.0 m and a factor of sqrt(0.8) ≈ 0.894; a height of
				// 32 gives 3.2 m, sqrt(0.5) ≈ 0.707, clamped to 0.72; 1.6 m or less keeps the base
				// scale.
				float sizeAdjustment = (float) Math.sqrt(1.6F / heightMetres);
				scale *= Math.max(0.72F, Math.min(1.0F, sizeAdjustment));
			}
		} catch (RuntimeException e) {
			// Keep the default scale
		}
		return scale;
	}

	private void clearModalPokemonWidget() {
		modalPokemonStack = class_1799.field_8037;
		modalPokemonWidget = null;
		modalPokemonWidgetX = 0;
		modalPokemonWidgetY = 0;
		modalPokemonWidgetSize = 0;
	}

	private void drawPlayerHead(class_332 context, BoutiqueScreenPayload.GiftTarget target, int x, int y, int size) {
		class_310 client = class_310.method_1551();
		// With no client handler (null) both player-list lookups are skipped and the head comes
		// from the UUID.
		class_640 entry = client.method_1562() == null ? null : client.method_1562().method_2874(target.name());
		if (entry == null && client.method_1562() != null) {
			// Fall back to a case-insensitive lookup among listed players
			for (class_640 candidate : client.method_1562().method_45732()) {
				if (candidate.method_2966() != null
						&& target.name().equalsIgnoreCase(candidate.method_2966().getName())) {
					entry = candidate;
					break;
				}
			}
		}
		if (entry != null) {
			// A listed player is drawn with that entry's own skin.
			class_7532.method_52722(context, entry.method_52810(), x, y, size);
			return;
		}
		try {
			// An unlisted player gets the skin chosen from their UUID; a UUID that doesn't parse
			// falls back to the generic skin.
			UUID uuid = UUID.fromString(target.uuid());
			class_7532.method_44443(context, class_1068.method_4648(uuid).comp_1626(), x, y, size);
		} catch (IllegalArgumentException ignored) {
			class_7532.method_44443(context, class_1068.method_4649(), x, y, size);
		}
	}
}
