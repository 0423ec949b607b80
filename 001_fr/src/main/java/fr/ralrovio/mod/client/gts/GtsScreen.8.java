package fr.ralrovio.mod.client.gts;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.client.utils.ClientMiniMessageUtils;
import fr.ralrovio.mod.common.gts.GtsSearchAlias;
import fr.ralrovio.mod.common.packet.server.GtsScreenPayload;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.class_1074;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7923;

public final class GtsScreen extends class_437 implements TrainerMenuGuide.Host {
    private static final class_2960 SCROLLBAR_TRACK;
    private static final class_2960 SCROLLBAR_THUMB;
    private static final String[] LISTING_FILTERS;
    private static final String[] SELL_FILTERS;
    private static final String[] SORTS;

    private GtsScreenPayload payload;
    private Input input = Input.NONE;
    private boolean loading;
    private boolean loadingMore;
    private String pendingNavigationView = "";
    private String pendingNavigationFilter = "";
    private String pendingNavigationSort = "";
    private Boolean pendingOwnHistoryOnly;
    private ToolbarDropdown toolbarDropdown = ToolbarDropdown.NONE;
    private boolean mutationPending;
    private boolean draggingScrollbar;
    private double scrollbarDragOffset;
    private double scrollOffset;
    private double targetScrollOffset;
    private final List<GtsScreenPayload.ListingEntry> loadedListings = new ArrayList<>();
    private final List<GtsScreenPayload.SellableEntry> loadedSellables = new ArrayList<>();
    private boolean historyPriceGraphVisible;
    private List<SearchIndexEntry> searchIndex;
    private String cachedSearchAliasQuery = "";
    private List<String> cachedSearchAliases = List.of();

    private enum Input {
        NONE, SEARCH, PRICE
    }

    private record SearchAliasTarget(GtsSearchAlias.Kind kind, String value) {
        private SearchAliasTarget {
            value = value == null ? "" : value.trim();
        }
    }

    private record SearchIndexEntry(String label, String searchable, List<SearchAliasTarget> aliases) {
        private SearchIndexEntry {
            aliases = List.copyOf(aliases == null ? List.of() : aliases);
        }
    }

    private record RankedSearchAlias(int score, String label, String alias, GtsSearchAlias.Kind kind, String value) {
    }

    /**
     * Looks the key up lowercased in the server-sent formats; with no payload, no formats or no
     * template it returns the fallback unchanged. The fallback is always available to the template
     * as the "text" placeholder.
     */
    private class_2561 displayText(String key, class_2561 fallback, Object... replacements) {
        class_2561 safeFallback = fallback == null ? class_2561.method_43473() : fallback;
        if (payload == null || payload.displayFormats() == null) {
            return safeFallback;
        }
        String template = payload.displayFormats().get(key == null ? "" : key.toLowerCase(Locale.ROOT));
        if (template == null) {
            return safeFallback;
        }
        Map<String, class_2561> placeholders = new HashMap<>();
        placeholders.put("text", safeFallback);
        if (replacements != null) {
            // Replacements are read as name/value pairs; a trailing unpaired element is ignored.
            // Values that are not already text become literal text, with null as empty.
            for (int index = 0; index + 1 < replacements.length; index += 2) {
                String placeholder = String.valueOf(replacements[index]);
                Object replacement = replacements[index + 1];
                placeholders.put(
                        placeholder,
                        replacement instanceof class_2561 text
                                ? text
                                : class_2561.method_43470(replacement == null ? "" : String.valueOf(replacement)));
            }
        }
        return ClientMiniMessageUtils.toNative(template, placeholders);
    }

    /**
     * Uses the translation when the client has one, otherwise a humanized form of the key.
     */
    private static class_2561 detailLabel(String key) {
        String normalized = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        String translationKey = "screen.ralrovio.gts.label." + normalized;
        return class_1074.method_4663(translationKey)
                ? class_2561.method_43471(translationKey)
                : class_2561.method_43470(humanizeIdentifier(normalized));
    }

    private static class_2561 localizedProductName(class_1799 preview, String fallback) {
        if (preview != null && !preview.method_7960()) {
            class_2561 localized = preview.method_7964();
            if (localized != null && !localized.getString().isBlank()) {
                return localized;
            }
        }
        return class_2561.method_43470(fallback == null ? "" : fallback);
    }

    /**
     * Builds up to 32 encoded search aliases for the query, each tagged with its token position.
     * Results are cached by normalized query, so repeated calls while typing the same text do no
     * rescanning.
     */
    private List<String> searchAliases(String rawQuery) {
        String query = normalizeSearchText(rawQuery);
        if (query.equals(cachedSearchAliasQuery)) {
            return cachedSearchAliases;
        }
        // Queries shorter than two characters after normalization yield no aliases, and that empty
        // result is cached too.
        if (query.length() < 2) {
            cachedSearchAliasQuery = query;
            cachedSearchAliases = List.of();
            return cachedSearchAliases;
        }

        // At most the first 8 non-blank tokens are considered.
        List<String> queryTokens = List.of(query.split(" ")).stream()
                .filter(token -> !token.isBlank())
                .limit(8)
                .toList();
        List<List<RankedSearchAlias>> matchesByToken = new ArrayList<>(queryTokens.size());
        int activeTokenGroups = 0;
        for (int tokenIndex = 0; tokenIndex < queryTokens.size(); tokenIndex++) {
            String token = queryTokens.get(tokenIndex);
            List<RankedSearchAlias> matches = new ArrayList<>();
            for (SearchIndexEntry entry : searchIndex()) {
                // For multi-word queries, entries matching the whole phrase are also added under
                // every token's group at a score 10 lower, so a full-name hit ranks ahead of any
                // single-token hit (exact phrase scores -10, single-token exact scores 0).
                if (queryTokens.size() > 1) {
                    int phraseScore = searchScore(entry, query);
                    if (phraseScore >= 0) {
                        for (SearchAliasTarget target : entry.aliases()) {
                            String alias = GtsSearchAlias.encode(tokenIndex, target.kind(), target.value());
                            if (!alias.isBlank()) {
                                matches.add(new RankedSearchAlias(
                                        phraseScore - 10,
                                        entry.label(),
                                        alias,
                                        target.kind(),
                                        target.value()));
                            }
                        }
                    }
                }
                // One-letter tokens contribute only through the phrase match above, never on their
                // own.
                if (token.length() < 2) {
                    continue;
                }
                int score = searchScore(entry, token);
                if (score < 0) {
                    continue;
                }
                for (SearchAliasTarget target : entry.aliases()) {
                    String alias = GtsSearchAlias.encode(tokenIndex, target.kind(), target.value());
                    if (!alias.isBlank()) {
                        matches.add(new RankedSearchAlias(score, entry.label(), alias, target.kind(), target.value()));
                    }
                }
            }
            // Lower score ranks first; label then alias make the order stable for equal scores, so
            // the cached result does not shift between identical queries.
            matches.sort(Comparator.comparingInt(RankedSearchAlias::score)
                    .thenComparing(RankedSearchAlias::label)
                    .thenComparing(RankedSearchAlias::alias));
            // The same alias can be produced by both the phrase and token passes; keep only its
            // first, best-ranked occurrence.
            LinkedHashSet<String> uniqueAliases = new LinkedHashSet<>();
            List<RankedSearchAlias> uniqueMatches = new ArrayList<>();
            for (RankedSearchAlias match : matches) {
                if (uniqueAliases.add(match.alias())) {
                    uniqueMatches.add(match);
                }
            }
            if (!uniqueMatches.isEmpty()) {
                activeTokenGroups++;
            }
            matchesByToken.add(List.copyOf(uniqueMatches));
        }

        LinkedHashSet<String> aliases = new LinkedHashSet<>();
        // Split a budget of 32 aliases evenly across tokens that produced any match, so one broad
        // token cannot crowd out the others. With 3 active groups each first takes up to 10; with
        // more than 32 groups each still gets at least 1.
        int perTokenLimit = activeTokenGroups == 0 ? 0 : Math.max(1, 32 / activeTokenGroups);
        int[] cursors = new int[matchesByToken.size()];
        for (int tokenIndex = 0; tokenIndex < matchesByToken.size(); tokenIndex++) {
            List<RankedSearchAlias> matches = matchesByToken.get(tokenIndex);
            int limit = Math.min(matches.size(), perTokenLimit);
            while (cursors[tokenIndex] < limit && aliases.size() < 32) {
                aliases.add(matches.get(cursors[tokenIndex]++).alias());
            }
        }

        // Fill the remaining slots round-robin across the token groups.
        boolean added = true;
        // Stops once 32 aliases are collected or a full pass adds nothing new, which happens when
        // every cursor is exhausted or the remaining aliases are duplicates already in the set.
        while (aliases.size() < 32 && added) {
            added = false;
            for (int tokenIndex = 0; tokenIndex < matchesByToken.size(); tokenIndex++) {
                List<RankedSearchAlias> matches = matchesByToken.get(tokenIndex);
                if (cursors[tokenIndex] < matches.size()) {
                    added |= aliases.add(matches.get(cursors[tokenIndex]++).alias());
                    if (aliases.size() >= 32) {
                        break;
                    }
                }
            }
        }
        cachedSearchAliasQuery = query;
        cachedSearchAliases = List.copyOf(aliases);
        return cachedSearchAliases;
    }

    /**
     * Built lazily on first search and then kept for the screen's lifetime, since it walks the
     * whole item registry and every species.
     */
    private List<SearchIndexEntry> searchIndex() {
        if (searchIndex != null) {
            return searchIndex;
        }
        List<SearchIndexEntry> entries = new ArrayList<>();
        for (class_2960 id : class_7923.field_41178.method_10235()) {
            try {
                class_1799 stack = class_7923.field_41178.method_10223(id).method_7854();
                if (!stack.method_7960()) {
                    entries.add(searchIndexEntry(
                            stack.method_7964().getString(),
                            List.of(searchAlias(GtsSearchAlias.Kind.ITEM, id.toString()))));
                }
            } catch (RuntimeException ignored) {
                // Items that fail to build a stack are left out of the index.
            }
        }
        for (Species species : PokemonSpecies.getSpecies()) {
            // Species without a resource identifier cannot be encoded as an alias, so they are
            // skipped.
            if (species == null || species.getResourceIdentifier() == null) {
                continue;
            }
            String translated = species.getTranslatedName() == null
                    ? species.getName()
                    : species.getTranslatedName().getString();
            entries.add(searchIndexEntry(
                    translated,
                    List.of(searchAlias(GtsSearchAlias.Kind.SPECIES, species.getResourceIdentifier().toString()))));
        }
        searchIndex = List.copyOf(entries);
        return searchIndex;
    }

    /**
     * The searchable text joins the label with each normalized alias value, so a query can match a
     * raw identifier such as a namespace or path as well as the display name.
     */
    private static SearchIndexEntry searchIndexEntry(String label, List<SearchAliasTarget> aliases) {
        String normalizedLabel = normalizeSearchText(label);
        StringBuilder searchable = new StringBuilder(normalizedLabel);
        for (SearchAliasTarget alias : aliases) {
            searchable.append(' ').append(normalizeSearchText(alias.value()));
        }
        return new SearchIndexEntry(normalizedLabel, searchable.toString(), List.copyOf(aliases));
    }

    private static SearchAliasTarget searchAlias(GtsSearchAlias.Kind kind, String value) {
        return new SearchAliasTarget(kind, value);
    }

    /**
     * Ranks a match from 0 (best) to 3, or -1 for no match: 0 exact label or alias value, 1 every
     * query token equals a label word, 2 every token prefixes a label word, 3 every token appears
     * anywhere in label or alias text.
     */
    private static int searchScore(SearchIndexEntry entry, String query) {
        if (entry.label().equals(query)
                || entry.aliases().stream()
                        .map(SearchAliasTarget::value)
                        .map(GtsScreen::normalizeSearchText)
                        .anyMatch(query::equals)) {
            return 0;
        }
        List<String> queryTokens = List.of(query.split(" "));
        List<String> labelTokens = List.of(entry.label().split(" "));
        if (tokensMatch(queryTokens, labelTokens, false)) {
            return 1;
        }
        if (tokensMatch(queryTokens, labelTokens, true)) {
            return 2;
        }
        for (String token : queryTokens) {
            if (!token.isBlank() && !entry.searchable().contains(token)) {
                return -1;
            }
        }
        return 3;
    }

    private static boolean tokensMatch(List<String> queryTokens, List<String> candidateTokens, boolean prefix) {
        for (String queryToken : queryTokens) {
            if (queryToken.isBlank()) {
                continue;
            }
            boolean matched = candidateTokens.stream().anyMatch(candidate -> prefix
                    ? candidate.startsWith(queryToken)
                    : candidate.equals(queryToken));
            if (!matched) {
                return false;
            }
        }
        return true;
    }

    /**
     * Strips accents, lowercases, and turns underscores, hyphens and any run of characters other
     * than letters, digits and ':' into single spaces. Colons are kept so namespaced identifiers
     * still compare equal after normalization.
     */
    private static String normalizeSearchText(String value) {
        return Normalizer.normalize(value == null ? "" : value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")
                .toLowerCase(Locale.ROOT)
                .replace('_', ' ')
                .replace('-', ' ')
                .replaceAll("[^\\p{L}\\p{N}:]+", " ")
                .trim()
                .replaceAll("\\s+", " ");
    }

    private static String timeLabel(GtsScreenPayload.ListingEntry listing) {
        if (listing.history()) {
            return class_2561.method_43471("screen.ralrovio.gts.ended").getString();
        }
        // Counts down against the local clock, so the label is only as accurate as the client
        // clock matches the expiry time.
        long remaining = listing.expiresAt() - System.currentTimeMillis();
        if (remaining <= 0) {
            return class_2561.method_43471("screen.ralrovio.gts.ended").getString();
        }
        // Rounds up at each unit and never shows less than one minute: 90 minutes left shows as 2
        // hours, 1441 minutes as 2 days.
        long minutes = Math.max(1, remaining / 60_000L);
        if (minutes >= 1_440) {
            return class_2561.method_43469("screen.ralrovio.gts.days", (minutes + 1_439) / 1_440).getString();
        }
        if (minutes >= 60) {
            return class_2561.method_43469("screen.ralrovio.gts.hours", (minutes + 59) / 60).getString();
        }
        return class_2561.method_43469("screen.ralrovio.gts.minutes", minutes).getString();
    }

    /**
     * Picks the largest unit that divides the duration exactly: 2880 is 2 days, 90 stays 90
     * minutes.
     */
    private static String durationLabel(int minutes) {
        if (minutes % 1_440 == 0) {
            return class_2561.method_43469("screen.ralrovio.gts.days", minutes / 1_440).getString();
        }
        if (minutes % 60 == 0) {
            return class_2561.method_43469("screen.ralrovio.gts.hours", minutes / 60).getString();
        }
        return class_2561.method_43469("screen.ralrovio.gts.minutes", minutes).getString();
    }

    /**
     * While a navigation request is in flight, the pending choice is shown instead of the
     * payload's, so tabs and toolbar reflect the click at once.
     */
    private View displayedView() {
        if (loading && !pendingNavigationView.isBlank()) {
            return View.from(pendingNavigationView);
        }
        return View.from(payload.view());
    }

    private String displayedFilter() {
        if (loading && !pendingNavigationFilter.isBlank()) {
            return pendingNavigationFilter;
        }
        return payload.filter();
    }

    private String displayedSort() {
        if (loading && !pendingNavigationSort.isBlank()) {
            return pendingNavigationSort;
        }
        return payload.sort();
    }

    private boolean displayedOwnHistoryOnly() {
        if (loading && pendingOwnHistoryOnly != null) {
            return pendingOwnHistoryOnly;
        }
        return payload.ownHistoryOnly();
    }

    private boolean isSellView() {
        return displayedView() == View.SELL;
    }

    private boolean listingLimitReached() {
        return isSellView() && payload.activeListings() >= payload.maximumListings();
    }

    private boolean isHistoryView() {
        return displayedView() == View.HISTORY;
    }

    /**
     * The history view reserves an extra 24 pixels at the top; the viewport, scrollbar and card
     * rows all shift by the same amount and must stay in step.
     */
    private int cardViewportY() {
        return 76 + (isHistoryView() ? 24 : 0);
    }

    private int cardViewportHeight() {
        return 333 - (isHistoryView() ? 24 : 0);
    }

    private int scrollbarY() {
        return 78 + (isHistoryView() ? 24 : 0);
    }

    private int scrollbarHeight() {
        return 329 - (isHistoryView() ? 24 : 0);
    }

    private int cardAt(int mouseX, int mouseY) {
        if (!isInside(mouseX, mouseY, 84, cardViewportY(), 614, cardViewportHeight())) {
            return -1;
        }
        int count = loadedEntryCount();
        for (int index = 0; index < count; index++) {
            if (isInside(mouseX, mouseY, cardX(index), cardY(index), 147, 80)) {
                return index;
            }
        }
        return -1;
    }

    private static int cardX(int index) {
        // Cards sit four to a row, 147 wide on a 154 pitch and 80 tall on an 83 pitch;
        // cardContentHeight uses the same numbers.
        return 88 + index % 4 * 154;
    }

    private int cardY(int index) {
        int contentY = 78 + (isHistoryView() ? 24 : 0);
        return contentY + index / 4 * 83 - (int) Math.round(scrollOffset);
    }

    private int loadedEntryCount() {
        return isSellView() ? loadedSellables.size() : loadedListings.size();
    }

    private int cardContentHeight() {
        int count = loadedEntryCount();
        if (count <= 0) {
            return 0;
        }
        int rows = (count + 4 - 1) / 4;
        // Rows times card height plus a 3-pixel gap between rows: 9 entries make 3 rows, 3*80 +
        // 2*3 = 246.
        return rows * 80 + Math.max(0, rows - 1) * 3;
    }

    private double maximumScroll() {
        return Math.max(0.0D, cardContentHeight() - cardViewportHeight());
    }

    /**
     * Moves a third of the remaining distance each frame and snaps once within 0.1 pixel, giving
     * an eased scroll that finishes.
     */
    private void animateScroll() {
        clampScroll();
        double difference = targetScrollOffset - scrollOffset;
        if (Math.abs(difference) < 0.1D) {
            scrollOffset = targetScrollOffset;
        } else {
            scrollOffset += difference * 0.34D;
        }
    }

    private void clampScroll() {
        double maximum = maximumScroll();
        targetScrollOffset = clamp(targetScrollOffset, 0.0D, maximum);
        scrollOffset = clamp(scrollOffset, 0.0D, maximum);
    }

    private void requestMoreIfNeeded() {
        // Asks for the next page when the target is within one card row of the bottom.
        if (maximumScroll() - targetScrollOffset <= 83.0D) {
            requestMore();
        }
    }

    private void renderScrollbar(class_332 context) {
        double maximum = maximumScroll();
        if (maximum <= 0.0D) {
            return;
        }
        drawTexture(context, SCROLLBAR_TRACK, 701, scrollbarY(), 7, scrollbarHeight(), 13, 595);
        int thumbHeight = scrollbarThumbHeight();
        int thumbY = scrollbarThumbY(thumbHeight);
        drawTexture(context, SCROLLBAR_THUMB, 701, thumbY, 7, thumbHeight, 13, 160);
    }

    private boolean handleScrollbarClick(int mouseX, int mouseY) {
        if (maximumScroll() <= 0.0D
                || !isInside(mouseX, mouseY, 698, scrollbarY(), 13, scrollbarHeight())) {
            return false;
        }
        int thumbHeight = scrollbarThumbHeight();
        int thumbY = scrollbarThumbY(thumbHeight);
        if (isInside(mouseX, mouseY, 701, thumbY, 7, thumbHeight)) {
            draggingScrollbar = true;
            scrollbarDragOffset = mouseY - thumbY;
        } else {
            setScrollFromThumb(mouseY - thumbHeight / 2.0D);
        }
        return true;
    }

    private int scrollbarThumbHeight() {
        int trackHeight = scrollbarHeight();
        int viewportHeight = cardViewportHeight();
        // Thumb size follows the visible share of content but stays between 30 pixels and the full
        // track.
        return Math.max(30, Math.min(trackHeight, (int) Math.round(trackHeight * ((double) viewportHeight / Math.max(viewportHeight, cardContentHeight())))));
    }

    private int scrollbarThumbY(int thumbHeight) {
        int travel = Math.max(0, scrollbarHeight() - thumbHeight);
        double ratio = maximumScroll() <= 0.0D ? 0.0D : scrollOffset / maximumScroll();
        return scrollbarY() + (int) Math.round(travel * ratio);
    }

    private void setScrollFromThumb(double thumbY) {
        int thumbHeight = scrollbarThumbHeight();
        // Travel of at least 1 avoids dividing by zero when the thumb fills the track.
        int travel = Math.max(1, scrollbarHeight() - thumbHeight);
        double ratio = clamp((thumbY - scrollbarY()) / travel, 0.0D, 1.0D);
        targetScrollOffset = maximumScroll() * ratio;
        // Dragging the thumb jumps directly, skipping the eased animation.
        scrollOffset = targetScrollOffset;
        requestMoreIfNeeded();
    }

    private void enableCardScissor(class_332 context) {
        int viewportY = cardViewportY();
        context.method_44379(screenX(84), screenY(viewportY), screenX(698), screenY(viewportY + cardViewportHeight()));
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static int tabX(int index) {
        return 80 + index * 82;
    }

    /**
     * Matches the current filter case-insensitively against the view's list and falls back to that
     * list's first filter.
     */
    private static String filterForView(String view, String current) {
        String[] filters = "SELL".equalsIgnoreCase(view) ? SELL_FILTERS : LISTING_FILTERS;
        for (String filter : filters) {
            if (filter.equalsIgnoreCase(current)) {
                return filter;
            }
        }
        return filters[0];
    }

    private void openToolbarDropdown(ToolbarDropdown dropdown) {
        // Sort does not apply to the sell view, and no dropdown opens while a request or mutation
        // is outstanding.
        if (dropdown == null || dropdown == ToolbarDropdown.NONE
                || dropdown == ToolbarDropdown.SORT && isSellView()
                || loading || loadingMore || mutationPending) {
            return;
        }
        toolbarDropdown = dropdown;
        historyPriceGraphVisible = false;
        input = Input.NONE;
        TrainerGuiSounds.play("shop.select");
    }

    private boolean toolbarDropdownOpen() {
        return toolbarDropdown != ToolbarDropdown.NONE;
    }

    private String[] toolbarDropdownValues() {
        return switch (toolbarDropdown) {
            case NONE -> new String[0];
            case FILTER -> isSellView() ? SELL_FILTERS : LISTING_FILTERS;
            case SORT -> SORTS;
        };
    }

    private int toolbarDropdownX() {
        int buttonX = toolbarDropdown == ToolbarDropdown.SORT ? 470 : 359;
        return buttonX + 4;
    }

    private int toolbarDropdownWidth() {
        int buttonWidth = toolbarDropdown == ToolbarDropdown.SORT ? 145 : 104;
        return buttonWidth - 8;
    }

    private static int toolbarDropdownOptionY(int index) {
        return 75 + index * 21;
    }

    private int toolbarDropdownOptionAt(int mouseX, int mouseY) {
        String[] values = toolbarDropdownValues();
        int dropdownX = toolbarDropdownX();
        int dropdownWidth = toolbarDropdownWidth();
        for (int index = 0; index < values.length; index++) {
            if (isInside(mouseX, mouseY, dropdownX, toolbarDropdownOptionY(index), dropdownWidth, 21)) {
                return index;
            }
        }
        return -1;
    }

    private static String removeLast(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        // Steps back by a whole code point so a surrogate pair is never split.
        int end = value.offsetByCodePoints(value.length(), -1);
        return value.substring(0, end);
    }

    private void drawInput(
            class_332 context,
            int x,
            int y,
            int width,
            int height,
            String value,
            String placeholder,
            boolean focused
    ) {
        drawInput(context, x, y, width, height, value, placeholder, focused, 0);
    }

    private void drawInput(
            class_332 context,
            int x,
            int y,
            int width,
            int height,
            String value,
            String placeholder,
            boolean focused,
            int trailingPadding
    ) {
        drawInset(context, x, y, width, height, focused ? 0xFF686868 : 0xFF494949);
        if (focused) {
            drawBorder(context, x, y, width, height, 0xFFF2CF50);
        }
        String shown = value == null || value.isBlank()
                ? class_2561.method_43471(placeholder).getString()
                : trimFromLeft(value, width - 12 - trailingPadding);
        int color = value == null || value.isBlank() ? 0xFFB8B8B8 : 0xFFFFFFFF;
        drawText(context, class_2561.method_43470(
                shown + (focused && System.currentTimeMillis() / 500L % 2L == 0 ? "_" : "")),
                x + 6, y + 7, color);
    }

    private enum View {
        MARKET("screen.ralrovio.gts.tab.market"),
        MY_LISTINGS("screen.ralrovio.gts.tab.listings"),
        HISTORY("screen.ralrovio.gts.tab.history"),
        SELL("screen.ralrovio.gts.tab.sell");

        private final String translationKey;

        View(String translationKey) {
            this.translationKey = translationKey;
        }

        /**
         * Null or unknown values fall back to MARKET rather than failing.
         */
        private static View from(String value) {
            try {
                return valueOf(value == null ? "MARKET" : value.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return MARKET;
            }
        }
    }

    private enum ToolbarDropdown {
        NONE, FILTER, SORT
    }
}
