package fr.ralrovio.mod.client.gts;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerHubScreen;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.common.packet.client.GtsActionPayload;
import fr.ralrovio.mod.common.packet.client.TrainerPublicProfileRequestPayload;
import fr.ralrovio.mod.common.packet.server.GtsScreenPayload;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Client screen for the GTS market. All list, filter and page data comes from the last
 * GtsScreenPayload; local flags only gate requests so that at most one navigation, load-more or
 * mutation is in flight at a time.
 */
public final class GtsScreen extends class_437 implements TrainerMenuGuide.Host {
    private GtsScreenPayload payload;
    private TrainerMenuGuide menuGuide;

    // ===== Interaction state =====
    private String searchInput;
    private Modal modal = Modal.NONE;
    private Input input = Input.NONE;
    private GtsScreenPayload.ListingEntry selectedListing;
    private GtsScreenPayload.SellableEntry selectedSellable;
    private String priceInput = "";
    private boolean loading;
    private boolean loadingMore;
    private String pendingNavigationView = "";
    private String pendingNavigationFilter = "";
    private String pendingNavigationSort = "";
    private Boolean pendingOwnHistoryOnly;
    private ToolbarDropdown toolbarDropdown = ToolbarDropdown.NONE;
    private boolean mutationPending;
    private boolean resetPending;
    private boolean draggingScrollbar;
    private double scrollbarDragOffset;
    private double targetScrollOffset;
    private int loadedThroughPage;
    private long nextLoadMoreAtMillis;
    private long searchDeadlineMillis = -1L;
    private float modalPokemonRotation = 25f;
    private float modalPokemonZoom = 1f;
    private boolean draggingModalPokemon;
    private boolean pokemonSummaryPending;
    private UUID pendingProfileId;
    private long profileRequestedAt;
    private long pokemonSummaryRequestedAt;

    private final List<GtsScreenPayload.ListingEntry> loadedListings = new ArrayList<>();
    private final List<GtsScreenPayload.SellableEntry> loadedSellables = new ArrayList<>();

    /**
     * Handles a click while a modal is open. It always returns true, so clicks never fall through
     * to the cards behind the modal, even when nothing inside was hit.
     */
    private boolean handleModalClick(int mx, int my) {
        if (isInside(mx, my, 595, 75, 19, 19)) {
            closeModal();
            return true;
        }
        if (selectedListing != null && modalSellerProfileId(selectedListing) != null) {
            class_2561 sellerText = modalSellerLabelText();
            SellerLinkLayout sellerLink = modalSellerLinkLayout(selectedListing, 329, sellerText);
            if (sellerLink.contains(mx, my)) {
                // With the platform's control-style modifier held, clicking the seller name
                // searches that seller's listings instead of opening their profile.
                if (class_437.method_25441()) requestShortcut("SELLER_SEARCH", selectedListing);
                else openModalSellerProfile(selectedListing);
                return true;
            }
        }
        if (selectedListing != null && selectedListing.history() && buyerProfileId(selectedListing) != null) {
            class_2561 buyerText = modalBuyerLabelText();
            SellerLinkLayout buyerLink = modalBuyerLinkLayout(selectedListing, 329, buyerText);
            if (buyerLink.contains(mx, my)) {
                openBuyerProfile(selectedListing);
                return true;
            }
        }
        if (isPokemonPreview(activeModalPreview())) {
            if (isInside(mx, my, 256, 258, 20, 20)) {
                adjustModalPokemonZoom(-0.15f);
                return true;
            }
            if (isInside(mx, my, 281, 258, 20, 20)) {
                adjustModalPokemonZoom(0.15f);
                return true;
            }
            // A press anywhere in the preview area starts a rotation drag. It is checked after the
            // zoom buttons so those keep their own clicks.
            if (isInside(mx, my, 132, 105, 176, 180)) {
                draggingModalPokemon = true;
                return true;
            }
        }
        if (modal == Modal.CREATE && isInside(mx, my, 330, 188, 266, 27)) {
            input = Input.PRICE;
            return true;
        }
        // Any click that did not land on the price field drops text focus, so typed keys stop
        // editing the price.
        input = Input.NONE;
        boolean hasPreview = selectedListing != null && isPokemonPreview(selectedListing.preview());
        if (hasPreview && isInside(mx, my, 132, 323, 176, 31)) {
            requestPokemonSummary();
            return true;
        }
        // With a Pokémon preview, the summary button takes the left part of the footer and the
        // submit button shifts right and narrows. Keep these numbers in step with the render
        // layout.
        int submitX = hasPreview ? 318 : 245;
        int submitWidth = hasPreview ? 290 : 250;
        if (isInside(mx, my, submitX, 323, submitWidth, 31)) {
            submitModal();
        }
        return true;
    }

    /**
     * Zoom is clamped to 0.40..1.80. A step that hits a bound and changes nothing returns early,
     * so no widget rebuild and no sound happen. For example, 1.75 + 0.15 clamps to 1.80 and is
     * applied, and a further +0.15 is ignored.
     */
    private void adjustModalPokemonZoom(float delta) {
        float next = Math.max(0.40f, Math.min(1.80f, modalPokemonZoom + delta));
        if (Math.abs(next - modalPokemonZoom) < 0.001f) return;
        modalPokemonZoom = next;
        // The cached model widget is built for one zoom level, so it has to be rebuilt after a
        // change.
        clearModalPokemonWidget();
        TrainerGuiSounds.play("shop.select");
    }

    /**
     * Opens a modal for a card index in the loaded list of the current view. Out-of-range indexes
     * are ignored, and so are clicks while any request is in flight, because the lists may be
     * about to be replaced.
     */
    private void openCard(int listingIndex) {
        if (loading || loadingMore || mutationPending) return;
        pokemonSummaryPending = false;
        draggingModalPokemon = false;
        modalPokemonRotation = 25f;
        modalPokemonZoom = 1f;
        clearModalPokemonWidget();
        if (isSellView()) {
            if (listingLimitReached() || listingIndex >= loadedSellables.size()) return;
            selectedSellable = loadedSellables.get(listingIndex);
            selectedListing = null;
            modal = Modal.CREATE;
            // A create dialog starts with the server's minimum price and the price field focused.
            priceInput = payload.minimumPrice();
            input = Input.PRICE;
        } else {
            if (listingIndex >= loadedListings.size()) return;
            selectedListing = loadedListings.get(listingIndex);
            selectedSellable = null;
            modal = switch (View.from(payload.view())) {
                case MARKET -> Modal.BUY;
                case MY_LISTINGS -> Modal.CANCEL;
                case HISTORY -> Modal.INFO;
                // The sell view is handled in the branch above, so this case only exists to keep
                // the switch exhaustive.
                case SELL -> Modal.NONE;
            };
            input = Input.NONE;
        }
        TrainerGuiSounds.play("shop.select");
    }

    private boolean listingSellerHovered(
        GtsScreenPayload.ListingEntry listing,
        int x,
        int y,
        int mouseX,
        int mouseY
    ) {
        return sellerProfileId(listing) != null && listingSellerTextHovered(listing, x, y, mouseX, mouseY);
    }

    private static boolean listingSellerTextHovered(
        GtsScreenPayload.ListingEntry listing,
        int x,
        int y,
        int mouseX,
        int mouseY
    ) {
        // The seller-name hit box is a fixed 95x17 area at offset (12, 61) inside the card, and it
        // only counts when a name is present.
        return listing != null && !listing.sellerName().isBlank() && isInside(mouseX, mouseY, x + 12, y + 61, 95, 17);
    }

    /**
     * Treats the timer as a circle of radius 10 around (x+125, y+71). Comparing squared distances
     * avoids a square root.
     */
    private static boolean listingTimerHovered(int x, int y, int mouseX, int mouseY) {
        int timerCenterX = x + 147 - 22;
        int timerCenterY = y + 80 - 9;
        int dx = mouseX - timerCenterX;
        int dy = mouseY - timerCenterY;
        return dx * dx + dy * dy <= 10 * 10;
    }

    private static UUID sellerProfileId(GtsScreenPayload.ListingEntry listing) {
        // Own listings get no profile link. A blank or unparsable id also yields null, which hides
        // the link.
        if (listing == null || listing.ownListing() || listing.sellerId().isBlank()) return null;
        return profileId(listing.sellerId());
    }

    private static UUID modalSellerProfileId(GtsScreenPayload.ListingEntry listing) {
        if (listing == null) return null;
        // In history the seller link is shown even on the player's own sales, because they may
        // differ from the buyer shown alongside.
        return listing.history() ? profileId(listing.sellerId()) : sellerProfileId(listing);
    }

    private static UUID buyerProfileId(GtsScreenPayload.ListingEntry listing) {
        return listing == null ? null : profileId(listing.buyerId());
    }

    /**
     * Turns a missing, blank or malformed id into null instead of throwing, so callers only need a
     * null check.
     */
    private static UUID profileId(String raw) {
        if (raw == null || raw.isBlank()) return null;
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private void openSellerProfile(GtsScreenPayload.ListingEntry listing) {
        openProfile(sellerProfileId(listing), listing == null ? "" : listing.sellerName());
    }

    private void openModalSellerProfile(GtsScreenPayload.ListingEntry listing) {
        openProfile(modalSellerProfileId(listing), listing == null ? "" : listing.sellerName());
    }

    private void openBuyerProfile(GtsScreenPayload.ListingEntry listing) {
        openProfile(buyerProfileId(listing), listing == null ? "" : listing.buyerName());
    }

    /**
     * The same profile is requested again only after 5 seconds, so repeated clicks while the reply
     * is pending send one packet. A different profile is sent immediately. Nothing is sent without
     * a network connection.
     */
    private void openProfile(UUID accountId, String accountName) {
        if (accountId == null || class_310.method_1551().method_1562() == null) return;
        long now = System.currentTimeMillis();
        if (accountId.equals(pendingProfileId) && now - profileRequestedAt < 5_000L) return;
        pendingProfileId = accountId;
        profileRequestedAt = now;
        // The return target is registered before the request goes out, so the profile screen can
        // come back to this screen when it opens.
        TrainerHubScreen.prepareGtsProfileReturn(accountId, this);
        ClientPlayNetworking.send(new TrainerPublicProfileRequestPayload(
            accountId, accountName == null ? "" : accountName, "GTS"
        ));
        TrainerGuiSounds.play("navigation.side");
    }

    private void requestShortcut(String action, GtsScreenPayload.ListingEntry listing) {
        // The search text is capped at 80 characters. It falls back to the listing name when the
        // localized name is blank.
        if (listing == null || loading || loadingMore || mutationPending
            || class_310.method_1551().method_1562() == null) return;
        String query = "SELLER_SEARCH".equals(action)
            ? listing.sellerName() : localizedProductName(listing.preview(), listing.name()).getString();
        if (query == null || query.isBlank()) query = listing.name();
        query = query == null ? "" : query.trim();
        if (query.length() > 80) query = query.substring(0, 80);
        closeModal();
        searchInput = query;
        searchDeadlineMillis = -1L;
        String targetView = switch (action) {
            case "PRICE_HISTORY" -> "HISTORY";
            case "SELLER_SEARCH" -> listing.ownListing() ? "MY_LISTINGS" : "MARKET";
            default -> "MARKET";
        };
        String targetFilter = "SELLER_SEARCH".equals(action) ? "ALL"
            : "pokemon".equalsIgnoreCase(listing.productType()) ? "POKEMON" : "ITEM";
        String targetSort = "PRICE_HISTORY".equals(action) ? "NEWEST" : payload.sort();
        beginPendingNavigationFeedback(targetView, targetFilter, targetSort, false);
        loading = true;
        loadingMore = false;
        // resetPending tells the next reply to replace the loaded lists instead of appending to
        // them.
        resetPending = true;
        draggingScrollbar = false;
        // The packet still carries the current view, filter and sort. The target values set above
        // are only used for the pending-navigation feedback, and the server chooses the
        // destination from the action name.
        ClientPlayNetworking.send(new GtsActionPayload(
            action, payload.view(), 1, query, payload.filter(), payload.sort(),
            listing.id(), "", "", 0, "", List.of(), payload.ownHistoryOnly()
        ));
        TrainerGuiSounds.play("shop.select");
    }

    private void requestSellableShortcut(String action, GtsScreenPayload.SellableEntry sellable) {
        if (sellable == null || loading || loadingMore || mutationPending
            || class_310.method_1551().method_1562() == null) return;
        String query = localizedProductName(sellable.preview(), sellable.name()).getString();
        if (query == null || query.isBlank()) query = sellable.name();
        query = query == null ? "" : query.trim();
        if (query.length() > 80) query = query.substring(0, 80);
        searchInput = query;
        searchDeadlineMillis = -1L;
        boolean priceHistory = "SELLABLE_PRICE_HISTORY".equals(action);
        String targetFilter = "POKEMON".equalsIgnoreCase(sellable.sourceType()) ? "POKEMON" : "ITEM";
        String targetView = priceHistory ? "HISTORY" : "MARKET";
        String targetSort = priceHistory ? "NEWEST" : payload.sort();
        beginPendingNavigationFeedback(targetView, targetFilter, targetSort, false);
        loading = true;
        loadingMore = false;
        resetPending = true;
        draggingScrollbar = false;
        ClientPlayNetworking.send(new GtsActionPayload(
            action, payload.view(), 1, query, payload.filter(), payload.sort(),
            "", sellable.sourceType(), sellable.sourceId(), 0, "",
            List.of(), payload.ownHistoryOnly()
        ));
        TrainerGuiSounds.play("shop.select");
    }

    private void submitModal() {
        // A pending summary also blocks submission, so a buy cannot race an inspect reply for the
        // same listing.
        if (mutationPending || pokemonSummaryPending || loading || loadingMore) return;
        GtsActionPayload payload = switch (modal) {
            // A modal without an action, or a create that cannot be built, just closes the dialog.
            case NONE, INFO -> null;
            case BUY -> mutation("BUY", selectedListing == null ? "" : selectedListing.id(), selectedListing == null ? "" : selectedListing.price());
            case CANCEL -> mutation("CANCEL", selectedListing == null ? "" : selectedListing.id(), "");
            case CREATE -> createPayload();
        };
        if (payload == null) {
            closeModal();
            return;
        }
        // The modal closes as soon as the packet is sent. mutationPending then blocks further
        // input until the server replies.
        mutationPending = true;
        modal = Modal.NONE;
        input = Input.NONE;
        draggingModalPokemon = false;
        clearModalPokemonWidget();
        ClientPlayNetworking.send(payload);
        TrainerGuiSounds.play("editor.confirm");
    }

    /**
     * Only one summary request may be outstanding. The tick handler clears the flag after 5
     * seconds if no reply arrives.
     */
    private void requestPokemonSummary() {
        if (pokemonSummaryPending || mutationPending || loading || loadingMore
            || selectedListing == null || !isPokemonPreview(selectedListing.preview())
            || class_310.method_1551().method_1562() == null) return;
        pokemonSummaryPending = true;
        pokemonSummaryRequestedAt = System.currentTimeMillis();
        ClientPlayNetworking.send(mutation("INSPECT", selectedListing.id(), ""));
        TrainerGuiSounds.play("shop.select");
    }

    private GtsActionPayload createPayload() {
        // Returns null when no sellable is chosen or the listing limit is reached. submitModal
        // then just closes the dialog.
        if (selectedSellable == null || listingLimitReached()) return null;
        return new GtsActionPayload(
            "CREATE", payload.view(), payload.page(), searchInput, payload.filter(), payload.sort(), "",
            selectedSellable.sourceType(), selectedSellable.sourceId(), payload.maximumDurationMinutes(),
            priceInput, List.of(), payload.ownHistoryOnly()
        );
    }

    private GtsActionPayload mutation(String action, String listingId, String price) {
        return new GtsActionPayload(
            action, payload.view(), payload.page(), searchInput, payload.filter(), payload.sort(),
            listingId, "", "", 0, price, List.of(), payload.ownHistoryOnly()
        );
    }

    private void navigate(String targetView, String query, String filter, String sort) {
        navigate(targetView, query, filter, sort, false);
    }

    private void navigate(String forcedAction, String targetView, String query, String filter, String sort) {
        navigate(forcedAction, targetView, query, filter, sort, false);
    }

    private void navigate(String targetView, String query, String filter, String sort, boolean preserveInput) {
        navigate("NAVIGATE", targetView, query, filter, sort, preserveInput);
    }

    private void navigate(
        String forcedAction,
        String targetView,
        String query,
        String filter,
        String sort,
        boolean preserveInput
    ) {
        navigate(forcedAction, targetView, query, filter, sort, preserveInput, historyScopeForNavigation(targetView));
    }

    /**
     * Navigation always starts again at page 1 and marks the lists for reset. It is dropped while
     * any request is in flight.
     */
    private void navigate(
        String forcedAction,
        String targetView,
        String query,
        String filter,
        String sort,
        boolean preserveInput,
        boolean targetOwnHistoryOnly
    ) {
        if (loading || loadingMore || mutationPending) return;
        // When the query is the pending search text, the debounce deadline is cleared so the same
        // search is not sent a second time from the tick handler.
        boolean scheduledSearch = query.equals(searchInput);
        if (scheduledSearch) searchDeadlineMillis = -1L;
        toolbarDropdown = ToolbarDropdown.NONE;
        beginPendingNavigationFeedback(targetView, filter, sort, targetOwnHistoryOnly);
        loading = true;
        loadingMore = false;
        resetPending = true;
        draggingScrollbar = false;
        if (!preserveInput) input = Input.NONE;
        ClientPlayNetworking.send(GtsActionPayload.navigation(
                forcedAction, targetView, 1, query, filter, sort,
                searchAliases(query), targetOwnHistoryOnly));
    }

    /**
     * Leaving history or opening it fresh defaults to own-only history. Switching within history
     * keeps the current scope.
     */
    private boolean historyScopeForNavigation(String targetView) {
        if (!"HISTORY".equalsIgnoreCase(targetView)) return true;
        return isHistoryView() ? payload.ownHistoryOnly() : true;
    }

    private void beginPendingNavigationFeedback(
        String targetView,
        String filter,
        String sort,
        boolean targetOwnHistoryOnly
    ) {
        // Target values are trimmed and upper-cased so they compare directly with the server's
        // enum-style names. The scope only applies to history, so it is null elsewhere.
        pendingNavigationView = targetView == null ? "" : targetView.trim().toUpperCase(Locale.ROOT);
        pendingNavigationFilter = filter == null ? "" : filter.trim().toUpperCase(Locale.ROOT);
        pendingNavigationSort = sort == null ? "" : sort.trim().toUpperCase(Locale.ROOT);
        pendingOwnHistoryOnly = "HISTORY".equals(pendingNavigationView) ? targetOwnHistoryOnly : null;
    }

    private void clearPendingNavigationFeedback() {
        pendingNavigationView = "";
        pendingNavigationFilter = "";
        pendingNavigationSort = "";
        pendingOwnHistoryOnly = null;
    }

    /**
     * Nothing runs while the menu guide is shown. Otherwise this expires a stale summary request
     * and fires any due debounced search.
     */
    @Override public void method_25393() {
        super.method_25393();
        if (hasMenuGuide()) return;
        if (pokemonSummaryPending && System.currentTimeMillis() - pokemonSummaryRequestedAt >= 5_000L) {
            pokemonSummaryPending = false;
        }
        submitPendingSearch();
    }

    /**
     * Search is debounced: each edit pushes the send 350 ms further into the future.
     */
    private void scheduleSearch() {
        searchDeadlineMillis = System.currentTimeMillis() + 350L;
    }

    /**
     * Waits while a modal is open or a request is in flight, and keeps the deadline so the search
     * goes out once the screen is free. A query equal to the one already shown is dropped.
     */
    private void submitPendingSearch() {
        if (searchDeadlineMillis < 0L
                || System.currentTimeMillis() < searchDeadlineMillis
                || modal != Modal.NONE || loading || loadingMore || mutationPending) return;
        if (searchInput.equals(payload.query())) {
            searchDeadlineMillis = -1L;
            return;
        }
        navigate(payload.view(), searchInput, payload.filter(), payload.sort(), true);
    }

    /**
     * Fetches the next page after the highest one loaded. It stops at totalPages and is
     * rate-limited to one request per 150 ms.
     */
    private void requestMore() {
        long now = System.currentTimeMillis();
        if (loading || loadingMore || mutationPending || modal != Modal.NONE) return;
        if (loadedThroughPage >= payload.totalPages()) return;
        if (now < nextLoadMoreAtMillis) return;
        loadingMore = true;
        nextLoadMoreAtMillis = now + 150L;
        ClientPlayNetworking.send(GtsActionPayload.navigation(
                "LOAD_MORE", payload.view(), loadedThroughPage + 1, payload.query(),
                payload.filter(), payload.sort(), searchAliases(payload.query()),
                payload.ownHistoryOnly()));
    }

    @Override public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (hasMenuGuide()) { menuGuide.mouseScrolled(localX(mouseX), localY(mouseY), vertical); return true; }
        int lx = localX(mouseX), ly = localY(mouseY);
        // An open toolbar dropdown swallows the wheel.
        if (toolbarDropdownOpen()) return true;
        // The history price graph may take the wheel for itself.
        if (historyPriceGraphConsumes(lx, ly)) return true;
        if (modal == Modal.NONE && vertical != 0.0 && isInside(lx, ly, 84, cardViewportY(), 627, cardViewportHeight())) {
            // Each wheel notch scrolls 54 px, clamped to the scrollable range. The offset is a
            // target value, so the actual scroll eases toward it.
            targetScrollOffset = clamp(targetScrollOffset - vertical * 54.0, 0.0, maximumScroll());
            requestMoreIfNeeded();
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    @Override public boolean method_25403(double mouseX, double mouseY, int button, double diffX, double diffY) {
        if (hasMenuGuide()) { menuGuide.mouseDragged(localY(mouseY), button); return true; }
        if (button == 0 && draggingModalPokemon) {
            // Horizontal drag is divided by the GUI scale, so rotation speed is the same at any
            // scale. At 2.5 degrees per scaled pixel, a 20 px drag at scale 2 turns the model 25
            // degrees.
            modalPokemonRotation = (modalPokemonRotation - (float)(diffX / guiScale() * 2.5)) % 360.0f;
            return true;
        }
        if (button == 0 && draggingScrollbar) { setScrollFromThumb(localY(mouseY) - scrollbarDragOffset); return true; }
        return super.method_25403(mouseX, mouseY, button, diffX, diffY);
    }

    @Override public boolean method_25406(double mouseX, double mouseY, int button) {
        if (hasMenuGuide()) { menuGuide.mouseReleased(button); return true; }
        if (button == 0 && draggingModalPokemon) {
            draggingModalPokemon = false;
            return true;
        }
        if (button == 0 && draggingScrollbar) { draggingScrollbar = false; return true; }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override public boolean method_25400(char typed, int modifiers) {
        if (hasMenuGuide()) return true;
        // Control characters and DEL are not appended to the text. Without a focused field, keys
        // go to the default handling.
        if (input == Input.NONE || typed < ' ' || typed == 127) return super.method_25400(typed, modifiers);
        appendInput(Character.toString(typed));
        return true;
    }

    // ===== Small enums and rectangles =====
    private record SellerLinkLayout(int x, int y, int width, int height) {
        boolean contains(double mouseX, double mouseY) {
            return isInside(mouseX, mouseY, x, y, width, height);
        }
    }

    private enum ToolbarDropdown { NONE, FILTER, SORT }

    private enum View {
        MARKET("screen.ralrovio.gts.tab.market"), MY_LISTINGS("screen.ralrovio.gts.tab.listings"),
        HISTORY("screen.ralrovio.gts.tab.history"), SELL("screen.ralrovio.gts.tab.sell");
        private final String translationKey;
        View(String key) { translationKey = key; }
        /**
         * Null or unknown view names fall back to MARKET instead of throwing.
         */
        private static View from(String value) {
            try {
                return valueOf(value == null ? "MARKET" : value.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return MARKET;
            }
        }
    }

    private enum Modal {
        NONE("", ""), BUY("screen.ralrovio.gts.modal.buy", "screen.ralrovio.gts.action.buy"),
        CANCEL("screen.ralrovio.gts.modal.cancel", "screen.ralrovio.gts.action.cancel"),
        CREATE("screen.ralrovio.gts.modal.create", "screen.ralrovio.gts.create.confirm"),
        INFO("screen.ralrovio.gts.modal.details", "screen.ralrovio.gts.action.close");
        private final String titleKey;
        private final String actionKey;
        Modal(String title, String action) {
            titleKey = title;
            actionKey = action;
        }
    }

    private enum Input { NONE, SEARCH, PRICE }

}
