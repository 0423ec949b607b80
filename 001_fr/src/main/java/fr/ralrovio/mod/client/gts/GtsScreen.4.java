package fr.ralrovio.mod.client.gts;

import fr.ralrovio.mod.client.gui.MenuLoadingWheelRenderer;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.client.utils.ClientMiniMessageUtils;
import fr.ralrovio.mod.common.packet.server.GtsScreenPayload;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5632;

public final class GtsScreen extends class_437 implements TrainerMenuGuide.Host {
    private static final class_2960 CARD;
    private static final class_2960 MODAL_BACKGROUND;
    private static final class_2960 MODAL_BUTTON;
    private static final class_2960 MODAL_BUTTON_HOVER;
    private static final class_2960 CLOSE_ICON;
    private static final class_2960 ZOOM_OUT_ICON;
    private static final class_2960 ZOOM_IN_ICON;

    private GtsScreenPayload payload;
    private Modal modal = Modal.NONE;
    private GtsScreenPayload.ListingEntry selectedListing;
    private boolean loading;
    private boolean loadingMore;
    private boolean pokemonSummaryPending;

    private final List<GtsScreenPayload.ListingEntry> loadedListings = new ArrayList<>();
    private final List<GtsScreenPayload.SellableEntry> loadedSellables = new ArrayList<>();

    private List<class_2561> pendingTooltip = List.of();
    private Optional<class_5632> pendingTooltipData = Optional.empty();

    private enum Modal {
        NONE("", ""),
        BUY("screen.ralrovio.gts.modal.buy", "screen.ralrovio.gts.action.buy"),
        CANCEL("screen.ralrovio.gts.modal.cancel", "screen.ralrovio.gts.action.cancel"),
        CREATE("screen.ralrovio.gts.modal.create", "screen.ralrovio.gts.create.confirm"),
        INFO("screen.ralrovio.gts.modal.details", "screen.ralrovio.gts.action.close");

        private final String titleKey;
        private final String actionKey;

        Modal(String titleKey, String actionKey) {
            this.titleKey = titleKey;
            this.actionKey = actionKey;
        }
    }

    private static int historyGraphPointX(int dayOffset) {
        // The graph spans 30 days, offsets 0 to 29, mapped onto x 435..658. Offset 0 lands at 435,
        // offset 29 at 658, and offset 15 at 435 + round(15/29 * 223) = 550.
        double progress = dayOffset / 29.0;
        return 435 + (int) Math.round(progress * 223.0);
    }

    private static int historyGraphPointY(double value, double minimum, double maximum) {
        // When every point has the same value, the range is near zero, so the division is skipped
        // and the point sits at y 164, the middle of the 131..197 band.
        if (maximum - minimum < 0.000001) {
            return 164;
        }
        // The progress is clamped to 0..1 so values outside min/max stay in the band. A higher
        // value gives a smaller y: the minimum maps to 197, the maximum to 131.
        double progress = Math.max(0.0, Math.min(1.0, (value - minimum) / (maximum - minimum)));
        return 197 - (int) Math.round(progress * 66.0);
    }

    private List<class_2561> historyGraphPointTooltip(GtsScreenPayload.PriceGraphPoint point) {
        // Offset 29 is today, so daysAgo = 29 - offset. Offset 28 gives "yesterday" and offset 0
        // gives 29 days ago. Offsets above 29 also fall under "today", because the test is <= 0.
        int daysAgo = 29 - point.dayOffset();
        class_2561 period = daysAgo <= 0
                ? class_2561.method_43471("screen.ralrovio.gts.history.graph.today")
                : daysAgo == 1
                        ? class_2561.method_43471("screen.ralrovio.gts.history.graph.yesterday")
                        : class_2561.method_43469(
                                "screen.ralrovio.gts.history.graph.days_ago",
                                daysAgo);
        class_2561 price = ClientMiniMessageUtils.toNative(point.averagePrice());
        class_2561 averageLabel = class_2561.method_43471("screen.ralrovio.gts.history.stats.average");
        // This is the plain "label: price" text. displayText shows it when the tooltip key gives
        // no custom format; the label and price are passed as separate arguments as well.
        class_2561 averageFallback = class_2561.method_43473()
                .method_10852(averageLabel)
                .method_27693(": ")
                .method_10852(price);
        class_2561 samples = class_2561.method_43469(
                "screen.ralrovio.gts.history.stats.samples",
                point.sales(), point.units());
        return List.of(
                displayText("history.graph.tooltip.title", period,
                        "text", period, "period", period),
                displayText("history.graph.tooltip.average", averageFallback,
                        "text", averageFallback, "label", averageLabel,
                        "price", price, "value", price),
                displayText("history.graph.tooltip.samples", samples,
                        "text", samples, "sales", point.sales(), "units", point.units()));
    }

    private void renderCards(class_332 context, int mouseX, int mouseY) {
        int count = loadedEntryCount();
        int viewportY = cardViewportY();
        int viewportHeight = cardViewportHeight();
        // Once the player's listing count reaches the maximum, every sell card is greyed out,
        // stops growing on hover, and its tooltip explains the limit instead of offering the item.
        boolean sellSelectionDisabled = isSellView() && listingLimitReached();
        if (count == 0) {
            // The empty message is shown only after loading has finished. During a load the list
            // is also empty, and the message would flash before entries arrive.
            if (!loading && !loadingMore) {
                drawCentered(context, class_2561.method_43471(isSellView()
                        ? "screen.ralrovio.gts.empty.sell"
                        : "screen.ralrovio.gts.empty." + payload.view().toLowerCase(Locale.ROOT)), 391, viewportY + viewportHeight / 2, 0xFFB9B9B9);
            }
            return;
        }
        enableCardScissor(context);
        for (int index = 0; index < count; index++) {
            int x = cardX(index);
            int y = cardY(index);
            // Skip cards entirely outside the visible viewport
            if (y + 80 < viewportY || y > viewportY + viewportHeight) {
                continue;
            }
            // Hover is blocked while loading or while a modal is open. The mouse must be inside
            // both the card viewport (so clipped parts of a card don't count) and the card itself.
            boolean hovered = !loading && !loadingMore && modal == Modal.NONE
                    && isInside(mouseX, mouseY, 84, viewportY, 614, viewportHeight)
                    && isInside(mouseX, mouseY, x, y, 147, 80);
            // A hovered card is drawn 2 px larger on each side, from 147x80 to 151x84, centred on
            // the same spot.
            int hoverExpansion = hovered && !sellSelectionDisabled ? 2 : 0;
            drawTexture(context, CARD, x - hoverExpansion, y - hoverExpansion, 147 + hoverExpansion * 2,
                    80 + hoverExpansion * 2, 184, 108);
            if (isSellView()) {
                GtsScreenPayload.SellableEntry sellable = loadedSellables.get(index);
                renderSellableCard(context, sellable, x, y);
                if (sellSelectionDisabled) {
                    context.method_25294(x, y, x + 147, y + 80, 0x66585858);
                }
                if (hovered) {
                    if (sellSelectionDisabled) {
                        class_2561 limit = class_2561.method_43469(
                                "screen.ralrovio.gts.listing_capacity.full",
                                payload.activeListings(), payload.maximumListings());
                        pendingTooltip = List.of(displayText(
                                "tooltip.listing_limit",
                                limit,
                                "text", limit,
                                "current", payload.activeListings(),
                                "maximum", payload.maximumListings(),
                                "max", payload.maximumListings()));
                        pendingTooltipData = Optional.empty();
                    } else {
                        applyTooltip(sellableTooltip(sellable));
                    }
                }
            } else {
                GtsScreenPayload.ListingEntry listing = loadedListings.get(index);
                boolean sellerTextHovered = hovered && listingSellerTextHovered(listing, x, y, mouseX, mouseY);
                // The seller name acts as a link only when a profile id exists or Ctrl is held;
                // otherwise it keeps its normal look while its tooltip still shows.
                boolean sellerHovered = sellerTextHovered
                        && (sellerProfileId(listing) != null || class_437.method_25441());
                boolean timerHovered = hovered && listingTimerHovered(x, y, mouseX, mouseY);
                renderListingCard(context, listing, x, y, sellerHovered, timerHovered);
                if (hovered) {
                    // Tooltip priority is timer first, then seller text, then the whole card. Only
                    // one tooltip is set for each hovered card.
                    if (timerHovered) {
                        pendingTooltip = List.of(expirationTooltip(listing));
                        pendingTooltipData = Optional.empty();
                    } else if (sellerTextHovered) {
                        pendingTooltip = sellerShortcutTooltip(listing);
                        pendingTooltipData = Optional.empty();
                    } else {
                        applyTooltip(listingTooltip(listing));
                    }
                }
            }
        }
        // This ends the scissor from enableCardScissor. It must come before the scrollbar and
        // loading wheel, which are drawn outside the card viewport.
        context.method_44380();
        renderScrollbar(context);
        // Runs every frame the list is shown, so more entries are requested as the user scrolls
        // near the end.
        requestMoreIfNeeded();
        if (loadingMore) {
            MenuLoadingWheelRenderer.drawCompact(context, 391, viewportY + viewportHeight - 10);
        }
    }

    private void renderListingCard(class_332 context, GtsScreenPayload.ListingEntry listing, int x, int y, boolean sellerHovered, boolean timerHovered) {
        // The item preview is drawn only without a modal, so it cannot show through the modal
        // panel drawn on top.
        if (modal == Modal.NONE) {
            drawItemScaled(context, listing.preview(), x + 23, y + 15, 30);
        }
        int upperTextX = x + 37;
        int upperTextWidth = 102;
        int upperTextCenter = upperTextX + upperTextWidth / 2;
        drawCenteredWrappedFitted(context, productText("card", listing.productType(), listing.preview(), listing.name()),
                upperTextCenter, y + 5, upperTextWidth, 24, 2, 0xFFFFFFFF, 0.55f);
        class_2561 price = formattedPrice(listing);
        drawCenteredFitted(context, displayText("card.price", price, "price", price, "value", price),
                upperTextCenter, y + 35, upperTextWidth, 18, 0xFF95E55D);
        class_2561 markerBase = listing.ownListing()
                ? class_2561.method_43471("screen.ralrovio.gts.yours")
                : class_2561.method_43470(listing.sellerName());
        class_2561 marker = listing.ownListing()
                ? displayText("card.own_listing", markerBase, "text", markerBase)
                : displayText(sellerHovered ? "card.seller_hovered" : "card.seller", markerBase,
                        "seller", markerBase, "value", markerBase);
        drawLeftFitted(context, marker, x + 12, y + 64, 95, 14, sellerHovered ? 0xFFFFFFFF : 0xFFB9B9B9, 0.55f);
        // The timer ring is centred 22 px from the card's right edge and 9 px above its bottom
        // edge.
        renderListingTimer(context, listing, x + 147 - 22, y + 80 - 9, timerHovered);
    }

    private void renderListingTimer(class_332 context, GtsScreenPayload.ListingEntry listing, int centerX, int centerY, boolean hovered) {
        double remainingFraction = listingRemainingFraction(listing);
        // History and expired listings, and listings with no time left, use the red track so the
        // ring reads as elapsed even with no progress segments.
        boolean elapsed = listing.history() || listing.expired() || remainingFraction <= 0.0;
        int trackColor = elapsed ? hovered ? 0xFFB45151 : 0xFF813E3E : hovered ? 0xFF707070 : 0xFF486848;
        for (int segment = 0; segment < 48; segment++) {
            drawTimerSegment(context, centerX, centerY, segment, trackColor);
        }
        // The ring has 48 segments; ceil keeps at least one lit while any time is left. For
        // example, a fraction of 0.01 gives ceil(0.48) = 1 segment.
        int activeSegments = (int) Math.ceil(remainingFraction * 48.0);
        int progressColor = timerColor(remainingFraction);
        for (int segment = 0; segment < activeSegments; segment++) {
            drawTimerSegment(context, centerX, centerY, segment, progressColor);
        }
    }

    private static void drawTimerSegment(class_332 context, int centerX, int centerY, int segment, int color) {
        // Segment 0 sits at the top (-pi/2) and the segments run clockwise, each 7.5 degrees
        // apart, on a circle of radius 5 px.
        double angle = -Math.PI / 2 + (Math.PI * 2 * segment / 48.0);
        int x = centerX + (int) Math.round(Math.cos(angle) * 5.0);
        int y = centerY + (int) Math.round(Math.sin(angle) * 5.0);
        context.method_25294(x, y, x + 2, y + 2, color);
    }

    private double listingRemainingFraction(GtsScreenPayload.ListingEntry listing) {
        // An expiry of zero or less means there is no deadline, so the ring shows as empty.
        if (listing.history() || listing.expired() || listing.expiresAt() <= 0) {
            return 0.0;
        }
        long totalDuration = listing.expiresAt() - listing.createdAt();
        // If the creation time is missing or does not come before the expiry, the duration falls
        // back to the server's default minutes, at least one minute. For example, 30 minutes gives
        // 1,800,000 ms.
        if (listing.createdAt() <= 0 || totalDuration <= 0) {
            totalDuration = Math.max(60_000L, payload.defaultDurationMinutes() * 60_000L);
        }
        // The fraction is clamped to 0..1, so a clock ahead of or behind the server cannot
        // overfill or underfill the ring.
        double remaining = (double) (listing.expiresAt() - System.currentTimeMillis()) / totalDuration;
        return Math.max(0.0, Math.min(1.0, remaining));
    }

    private static int timerColor(double remainingFraction) {
        // Red at 15% or less, amber at 35% or less, green above that.
        if (remainingFraction <= 0.15) {
            return 0xFFFF5A5A;
        }
        if (remainingFraction <= 0.35) {
            return 0xFFFFC94A;
        }
        return 0xFF95E55D;
    }

    private void renderSellableCard(class_332 context, GtsScreenPayload.SellableEntry sellable, int x, int y) {
        if (modal == Modal.NONE) {
            drawItemScaled(context, sellable.preview(), x + 26, y + 14, 34);
        }
        int upperTextX = x + 42;
        int upperTextWidth = 97;
        int upperTextCenter = upperTextX + upperTextWidth / 2;
        drawCenteredWrappedFitted(context, productText("card", sellable.sourceType(), sellable.preview(), sellable.name()),
                upperTextCenter, y + 5, upperTextWidth, 24, 2, 0xFFFFFFFF, 0.55f);
        String sourceLocation = sellable.sourceLocation().toLowerCase(Locale.ROOT);
        // The source line is drawn only for the "party" and "pc" locations, since only those have
        // translation keys here. Other values show no source.
        if ("party".equals(sourceLocation) || "pc".equals(sourceLocation)) {
            class_2561 source = class_2561.method_43471("screen.ralrovio.gts.source." + sourceLocation);
            drawCenteredFitted(context, displayText("card.sell_source." + sourceLocation, source, "text", source, "value", source),
                    upperTextCenter, y + 35, upperTextWidth, 18, 0xFF72C8FF);
        }
        class_2561 hint = class_2561.method_43471("screen.ralrovio.gts.select_to_list");
        drawCenteredFitted(context, displayText("card.sell_hint", hint, "text", hint),
                x + 73, y + 57, 127, 18, 0xFFB9B9B9);
    }

    private void renderModal(class_332 context, int mouseX, int mouseY, float delta) {
        drawTexture(context, MODAL_BACKGROUND, 113, 62, 514, 318, 1228, 668);
        drawTexture(context, CLOSE_ICON, 598, 78, 13, 13, 25, 25);
        drawCentered(context, class_2561.method_43471(modal.titleKey), 370, 82, 0xFFF2CF50);
        if (modal == Modal.CREATE) {
            renderCreateModal(context, mouseX, mouseY, delta);
        } else {
            renderListingModal(context, mouseX, mouseY, delta);
        }
    }

    private void renderLoadingState(class_332 context) {
        // The pending tooltip is cleared here so a tooltip left from before the load is not drawn
        // over the loading wheel.
        pendingTooltip = List.of();
        pendingTooltipData = Optional.empty();
        int viewportY = cardViewportY();
        int viewportHeight = cardViewportHeight();
        int right = 707;
        // The wheel is centred between x 84 and 707, which puts it at x 395.
        int centerX = 84 + (right - 84) / 2;
        int centerY = viewportY + viewportHeight / 2;
        MenuLoadingWheelRenderer.draw(context, centerX, centerY);
    }

    private void renderModalPanels(class_332 context) {
        drawInset(context, 132, 105, 176, 180, 0xFF494949);
        drawInset(context, 318, 105, 290, 180, 0xFF565656);
    }

    private void renderListingModal(class_332 context, int mouseX, int mouseY, float delta) {
        if (selectedListing == null) {
            return;
        }
        GtsScreenPayload.ListingEntry listing = selectedListing;
        // The buyer row is shown only for sold (history) listings with a non-blank buyer name. It
        // moves the divider down by 15 px, from y 179 to 194.
        boolean showBuyer = listing.history() && !listing.buyerName().isBlank();
        int dividerY = 105 + (showBuyer ? 89 : 74);
        int detailsY = 105 + (showBuyer ? 98 : 83);
        renderModalPanels(context);
        boolean pokemonPreview = renderModalPokemonPreview(context, listing.preview(), mouseX, mouseY, delta);
        if (!pokemonPreview) {
            drawItemScaled(context, listing.preview(), 220, 153, 80);
        } else {
            class_2561 rotateHint = class_2561.method_43471("screen.ralrovio.gts.preview.rotate");
            drawCenteredFitted(context, displayText("modal.pokemon.rotate", rotateHint, "text", rotateHint), 220, 292, 168, 12, 0xFFB9B9B9);
            renderModalPokemonZoomControls(context, mouseX, mouseY);
        }
        int infoX = 329;
        drawFitted(context, productText("modal", listing.productType(), listing.preview(), listing.name()), infoX, 114, 268, 0xFFFFFFFF);
        class_2561 sellerLabel = modalSellerLabelText();
        SellerLinkLayout sellerLink = modalSellerLinkLayout(listing, infoX, sellerLabel);
        // The seller name counts as hovered only when a profile can be opened, so names without a
        // profile never light up or show the profile tooltip.
        boolean sellerHovered = modalSellerProfileId(listing) != null && sellerLink.contains(mouseX, mouseY);
        class_2561 sellerValue = class_2561.method_43470(listing.sellerName());
        drawFitted(context, sellerLabel, infoX, 132, 268, 0xFFB9B9B9);
        drawFitted(context, modalSellerNameText(listing, sellerHovered), sellerLink.x(), 132, sellerLink.width(), sellerHovered ? 0xFFFFFFFF : 0xFFB9B9B9);
        if (sellerHovered) {
            class_2561 profileHint = class_2561.method_43469("screen.ralrovio.gts.view_profile", listing.sellerName());
            List<class_2561> sellerTooltip = new ArrayList<>();
            sellerTooltip.add(displayText("tooltip.view_profile", profileHint,
                    "text", profileHint, "seller", sellerValue));
            sellerTooltip.add(sellerSearchHint(listing));
            // The list is copied so pendingTooltip holds an unmodifiable list, like the List.of
            // values set elsewhere.
            pendingTooltip = List.copyOf(sellerTooltip);
            pendingTooltipData = Optional.empty();
        }
        class_2561 price = formattedPrice(listing);
        class_2561 priceFallback = class_2561.method_43469("screen.ralrovio.gts.price", price);
        drawFitted(context, displayText("modal.price", priceFallback, "label", detailLabel("price"), "price", price, "value", price), infoX, 147, 268, 0xFF95E55D);
        class_2561 endsValue = class_2561.method_43470(timeLabel(listing));
        class_2561 endsFallback = class_2561.method_43469("screen.ralrovio.gts.ends", endsValue);
        drawFitted(context, displayText("modal.ends", endsFallback, "label", detailLabel("ends"), "value", endsValue), infoX, 162, 268, 0xFFB9B9B9);
        if (showBuyer) {
            class_2561 buyerLabel = modalBuyerLabelText();
            SellerLinkLayout buyerLink = modalBuyerLinkLayout(listing, infoX, buyerLabel);
            boolean buyerHovered = buyerProfileId(listing) != null && buyerLink.contains(mouseX, mouseY);
            class_2561 buyerValue = class_2561.method_43470(listing.buyerName());
            drawFitted(context, buyerLabel, infoX, 177, 268, 0xFFB9B9B9);
            drawFitted(context, modalBuyerNameText(listing, buyerHovered), buyerLink.x(), 177, buyerLink.width(), buyerHovered ? 0xFFFFFFFF : 0xFFB9B9B9);
            if (buyerHovered) {
                class_2561 profileHint = class_2561.method_43469("screen.ralrovio.gts.view_profile", listing.buyerName());
                pendingTooltip = List.of(displayText("tooltip.view_profile", profileHint,
                        "text", profileHint, "buyer", buyerValue));
                pendingTooltipData = Optional.empty();
            }
        }
        context.method_25294(infoX, dividerY, 598, dividerY + 1, 0xFF9A9A9A);
        if (pokemonPreview) {
            renderPokemonQuickDetails(context, listing.details(), infoX, detailsY, mouseX, mouseY);
        } else {
            renderGenericQuickDetails(context, listing.details(), infoX, detailsY, mouseX, mouseY);
            // For non-Pokemon items, hovering the left preview panel shows the full listing
            // tooltip, since there is no 3D model to inspect.
            if (isInside(mouseX, mouseY, 132, 105, 176, 180)) {
                applyTooltip(listingTooltip(listing));
            }
        }
        boolean pokemonListing = isPokemonPreview(listing.preview());
        if (pokemonListing) {
            // The summary button takes no hover while a request is pending, so it cannot be
            // clicked twice.
            boolean summaryHovered = !pokemonSummaryPending && isInside(mouseX, mouseY, 132, 323, 176, 31);
            drawPill(context, 132, 323, 176, 31, summaryHovered);
            class_2561 summaryLabel = class_2561.method_43471(pokemonSummaryPending
                    ? "screen.ralrovio.gts.summary.loading"
                    : "screen.ralrovio.gts.summary.open");
            drawCenteredFitted(context, summaryLabel, 220, 327, 162, 23, 0xFFFFFFFF);
        }
        // Pokemon listings share the bottom row with the summary button, so the action button
        // moves right. Other listings get a wider button centred at x 370.
        int actionX = pokemonListing ? 318 : 245;
        int actionWidth = pokemonListing ? 290 : 250;
        boolean hovered = isInside(mouseX, mouseY, actionX, 323, actionWidth, 31);
        drawTexture(context, hovered ? MODAL_BUTTON_HOVER : MODAL_BUTTON, actionX, 323, actionWidth, 31, 604, 101);
        drawCenteredFitted(context, class_2561.method_43471(modal.actionKey), actionX + actionWidth / 2, 327, actionWidth - 20, 23, 0xFFFFFFFF);
    }

    private class_2561 modalSellerLabelText() {
        class_2561 label = detailLabel("seller");
        class_2561 fallback = class_2561.method_43473().method_10852(label).method_10852(class_2561.method_43470(":"));
        return displayText("modal.seller_label", fallback, "label", label, "text", label, "value", label);
    }

    private class_2561 modalSellerNameText(GtsScreenPayload.ListingEntry listing, boolean hovered) {
        class_2561 seller = class_2561.method_43470(listing == null ? "" : listing.sellerName());
        return displayText(hovered ? "modal.seller_hovered" : "modal.seller", seller,
                "seller", seller, "text", seller, "value", seller);
    }

    private class_2561 modalBuyerLabelText() {
        class_2561 label = detailLabel("buyer");
        class_2561 fallback = class_2561.method_43473().method_10852(label).method_10852(class_2561.method_43470(":"));
        return displayText("modal.buyer_label", fallback, "label", label, "text", label, "value", label);
    }

    private class_2561 modalBuyerNameText(GtsScreenPayload.ListingEntry listing, boolean hovered) {
        class_2561 buyer = class_2561.method_43470(listing == null ? "" : listing.buyerName());
        return displayText(hovered ? "modal.buyer_hovered" : "modal.buyer", buyer,
                "buyer", buyer, "text", buyer, "value", buyer);
    }

    private SellerLinkLayout modalSellerLinkLayout(GtsScreenPayload.ListingEntry listing, int infoX, class_2561 label) {
        // The name starts 4 px after the label and may extend to x 597. Its width is the larger of
        // its normal and hovered forms, so the hit box stays the same when the hover style changes
        // it.
        int labelWidth = field_22793.method_27525(formatted(label));
        int nameX = infoX + labelWidth + 4;
        int availableWidth = Math.max(1, 597 - nameX);
        int normalWidth = field_22793.method_27525(formatted(modalSellerNameText(listing, false)));
        int hoveredWidth = field_22793.method_27525(formatted(modalSellerNameText(listing, true)));
        // Both bounds are held at least 1, so a long label that leaves no room still gives a valid
        // layout.
        int nameWidth = Math.max(1, Math.min(availableWidth, Math.max(normalWidth, hoveredWidth)));
        // The hit box starts 4 px above the y 132 text line and is 17 px tall. The buyer layout
        // below uses the same offsets around y 177.
        return new SellerLinkLayout(nameX, 128, nameWidth, 17);
    }

    private SellerLinkLayout modalBuyerLinkLayout(GtsScreenPayload.ListingEntry listing, int infoX, class_2561 label) {
        int labelWidth = field_22793.method_27525(formatted(label));
        int nameX = infoX + labelWidth + 4;
        int availableWidth = Math.max(1, 597 - nameX);
        int normalWidth = field_22793.method_27525(formatted(modalBuyerNameText(listing, false)));
        int hoveredWidth = field_22793.method_27525(formatted(modalBuyerNameText(listing, true)));
        int nameWidth = Math.max(1, Math.min(availableWidth, Math.max(normalWidth, hoveredWidth)));
        return new SellerLinkLayout(nameX, 173, nameWidth, 17);
    }

    private void renderModalPokemonZoomControls(class_332 context, int mouseX, int mouseY) {
        renderModalPokemonZoomIcon(context, mouseX, mouseY, 256, ZOOM_OUT_ICON, "screen.ralrovio.gts.preview.zoom_out");
        renderModalPokemonZoomIcon(context, mouseX, mouseY, 281, ZOOM_IN_ICON, "screen.ralrovio.gts.preview.zoom_in");
    }

    /**
     * Screen-space hit box for a seller or buyer name link in the modal. The buyer name also uses
     * it.
     */
    private record SellerLinkLayout(int x, int y, int width, int height) {
        boolean contains(double mouseX, double mouseY) {
            return isInside(mouseX, mouseY, x, y, width, height);
        }
    }
}
