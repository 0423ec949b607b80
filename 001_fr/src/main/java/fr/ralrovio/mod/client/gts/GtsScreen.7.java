package fr.ralrovio.mod.client.gts;

import fr.ralrovio.mod.client.trainer.TrainerHubScreen;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.client.utils.ClientMiniMessageUtils;
import fr.ralrovio.mod.common.packet.client.GtsActionPayload;
import fr.ralrovio.mod.common.packet.server.GtsScreenPayload;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1074;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2480;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_5632;
import net.minecraft.class_7923;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

public final class GtsScreen extends class_437 implements TrainerMenuGuide.Host {
    private static GtsScreen suspendedForPokemonSummary;
    private static boolean pokemonSummaryRemoved;

    private GtsScreenPayload payload;
    private String searchInput;
    private Modal modal = Modal.NONE;
    private Input input = Input.NONE;
    private GtsScreenPayload.ListingEntry selectedListing;
    private GtsScreenPayload.SellableEntry selectedSellable;
    private String priceInput = "";
    private ToolbarDropdown toolbarDropdown = ToolbarDropdown.NONE;
    private long searchDeadlineMillis = -1L;
    private float modalPokemonZoom = 1.0F;
    private boolean draggingModalPokemon;
    private boolean pokemonSummaryPending;
    private boolean openingPokemonSummary;
    private boolean openingPublicProfile;
    private List<class_2561> pendingTooltip = List.of();
    private Optional<class_5632> pendingTooltipData = Optional.empty();

    /**
     * Null lines become an empty immutable list and null data becomes an empty Optional, so
     * renderers never null-check either.
     */
    private record TooltipView(List<class_2561> lines, Optional<class_5632> data) {
        private TooltipView {
            lines = List.copyOf(lines == null ? List.of() : lines);
            data = data == null ? Optional.empty() : data;
        }
    }

    /**
     * Stacks are copied, nulls become the empty stack, the list is capped at 54 slots (six rows of
     * nine) and columns are clamped to 1..9, so a malformed payload cannot grow the tooltip past a
     * double chest.
     */
    private record GtsContainerTooltipData(List<class_1799> stacks, int columns) implements class_5632 {
        private static final int MAX_SLOTS = 54;

        private GtsContainerTooltipData {
            stacks = List.copyOf((stacks == null ? List.<class_1799>of() : stacks).stream()
                    .limit(MAX_SLOTS)
                    .map(stack -> stack == null ? class_1799.field_8037 : stack.method_7972())
                    .toList());
            columns = Math.max(1, Math.min(9, columns));
        }
    }

    private enum ToolbarDropdown { NONE, FILTER, SORT }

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

    private enum Input { NONE, SEARCH, PRICE }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // While the menu guide is shown it takes every key, including Escape.
        if (hasMenuGuide()) return true;
        // Escape closes the open dropdown first, then the modal, then the screen
        if (keyCode == 256) {
            if (toolbarDropdownOpen()) {
                toolbarDropdown = ToolbarDropdown.NONE;
            } else if (modal != Modal.NONE) {
                closeModal();
            } else {
                method_25419();
            }
            return true;
        }
        if (input != Input.NONE) {
            if (keyCode == 259) {
                setInputValue(removeLast(inputValue()));
                return true;
            }
            // Delete, or Ctrl+A, empties the active field; a select-all shortcut here clears the
            // text rather than selecting it.
            if (keyCode == 261 || method_25441() && keyCode == 65) {
                setInputValue("");
                return true;
            }
            if (method_25441() && keyCode == 86 && field_22787 != null) {
                appendInput(field_22787.field_1774.method_1460());
                return true;
            }
            if (keyCode == 258) {
                cycleInput();
                return true;
            }
            if (keyCode == 257 || keyCode == 335) {
                // A deadline of zero makes the pending search due at once, so Enter submits the
                // query without waiting for the typing delay.
                if (input == Input.SEARCH) { searchDeadlineMillis = 0L; submitPendingSearch(); }
                else submitModal();
                return true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Tab cannot leave the price field while the create modal is open; every other modal moves
     * focus to search.
     */
    private void cycleInput() {
        if (modal == Modal.CREATE) input = Input.PRICE;
        else { input = Input.SEARCH; }
    }

    private void appendInput(String addition) {
        if (addition == null || addition.isEmpty()) return;
        StringBuilder accepted = new StringBuilder();
        // Any input other than SEARCH is treated as numeric, so the price field accepts only
        // digits and a single decimal point.
        boolean numeric = input != Input.SEARCH;
        String existing = inputValue();
        for (int index = 0; index < addition.length(); index++) {
            char value = addition.charAt(index);
            if (!numeric) {
                // Control characters below 32 and DEL are dropped from search text, which keeps
                // pasted tabs and newlines out of the query.
                if (value >= 32 && value != 127) accepted.append(value);
            } else if (Character.isDigit(value)) {
                accepted.append(value);
            } else if ((value == '.' || value == ',') && existing.indexOf('.') < 0 && accepted.indexOf(".") < 0) {
                accepted.append('.');
            }
        }
        // The combined text is cut to 80 characters for search and 48 for price; the cut falls
        // after filtering, so a long paste keeps its leading characters.
        int limit = input == Input.SEARCH ? 80 : 48;
        String combined = existing + accepted;
        setInputValue(combined.length() <= limit ? combined : combined.substring(0, limit));
    }

    private String inputValue() {
        return switch (input) {
            case NONE -> "";
            case SEARCH -> searchInput;
            case PRICE -> priceInput;
        };
    }

    private void setInputValue(String value) {
        String safe = value == null ? "" : value;
        switch (input) {
            // A new search is scheduled only when the text actually changes, so a backspace on an
            // empty field sends nothing.
            case SEARCH -> { if (!safe.equals(searchInput)) { searchInput = safe; scheduleSearch(); } }
            case PRICE -> priceInput = safe;
            case NONE -> {}
        }
    }

    private void closeModal() {
        modal = Modal.NONE;
        input = Input.NONE;
        selectedListing = null;
        selectedSellable = null;
        pokemonSummaryPending = false;
        draggingModalPokemon = false;
        modalPokemonZoom = 1.0F;
        clearModalPokemonWidget();
    }

    @Override
    public void method_25432() {
        draggingModalPokemon = false;
        clearModalPokemonWidget();
        TrainerHubScreen.clearPendingGtsProfileReturn(this);
        // Opening the Pokémon summary or a public profile also removes this screen, but the GTS
        // session must survive it, so the close action and the summary reset are skipped while
        // either flag is set.
        if (!openingPokemonSummary && !openingPublicProfile) {
            pokemonSummaryPending = false;
            // The static suspended reference is dropped only when it points at this instance, so
            // closing another GTS screen leaves it alone.
            if (suspendedForPokemonSummary == this) {
                suspendedForPokemonSummary = null;
                pokemonSummaryRemoved = false;
            }
            sendClose();
        }
        super.method_25432();
    }

    private void sendClose() {
        // With no connection, for example while disconnecting, sending would fail, so the close
        // action is sent only while a network handler exists.
        if (class_310.method_1551().method_1562() != null)
            ClientPlayNetworking.send(GtsActionPayload.navigation("CLOSE", payload.view(), payload.page(), payload.query(), payload.filter(), payload.sort()));
    }

    private void applyTooltip(TooltipView tooltip) {
        pendingTooltip = tooltip.lines();
        pendingTooltipData = tooltip.data();
    }

    private TooltipView listingTooltip(GtsScreenPayload.ListingEntry listing) {
        List<class_2561> metadata = new ArrayList<>(detailTooltip(listing.details()));
        class_2561 price = formattedPrice(listing);
        class_2561 priceFallback = class_2561.method_43469("screen.ralrovio.gts.price", new Object[]{price});
        metadata.add(displayText("tooltip.price", priceFallback, "label", detailLabel("price"),
                "price", price, "value", price));
        addListingShortcutHelp(metadata);
        if ("item".equalsIgnoreCase(listing.productType()) && !listing.preview().method_7960())
            return itemTooltip(listing.preview(), metadata);
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(productText("tooltip", listing.productType(), listing.preview(), listing.name()));
        tooltip.addAll(metadata);
        return new TooltipView(tooltip, Optional.empty());
    }

    private void addListingShortcutHelp(List<class_2561> tooltip) {
        tooltip.add(class_2561.method_43473());
        class_2561 similarHint = class_2561.method_43471("screen.ralrovio.gts.shortcut.similar");
        tooltip.add(displayText("tooltip.shortcut.similar", similarHint, "text", similarHint));
        class_2561 historyHint = class_2561.method_43471("screen.ralrovio.gts.shortcut.price_history");
        tooltip.add(displayText("tooltip.shortcut.price_history", historyHint, "text", historyHint));
    }

    private List<class_2561> sellerShortcutTooltip(GtsScreenPayload.ListingEntry listing) {
        List<class_2561> tooltip = new ArrayList<>();
        UUID profileId = sellerProfileId(listing);
        class_2561 seller = class_2561.method_43470(listing.sellerName());
        if (profileId != null) {
            class_2561 profileHint = class_2561.method_43469("screen.ralrovio.gts.view_profile", new Object[]{listing.sellerName()});
            tooltip.add(displayText("tooltip.view_profile", profileHint, "text", profileHint, "seller", seller));
        }
        tooltip.add(sellerSearchHint(listing));
        return List.copyOf(tooltip);
    }

    private class_2561 sellerSearchHint(GtsScreenPayload.ListingEntry listing) {
        class_2561 seller = class_2561.method_43470(listing.sellerName());
        class_2561 fallback = class_2561.method_43469("screen.ralrovio.gts.shortcut.seller", new Object[]{listing.sellerName()});
        return displayText("tooltip.shortcut.seller", fallback, "text", fallback, "seller", seller);
    }

    private class_2561 expirationTooltip(GtsScreenPayload.ListingEntry listing) {
        class_2561 value = class_2561.method_43470(timeLabel(listing));
        // History, a server expired flag or a local time past expiresAt each count as elapsed, so
        // a listing shows as expired even before the next payload arrives.
        boolean elapsed = listing.history() || listing.expired() || listing.expiresAt() <= System.currentTimeMillis();
        class_2561 fallback = elapsed
                ? class_2561.method_43471("screen.ralrovio.gts.expiration.expired")
                : class_2561.method_43469("screen.ralrovio.gts.expiration.remaining", new Object[]{value});
        return displayText("tooltip.expiration", fallback, "text", fallback, "value", value,
                "label", detailLabel("ends"));
    }

    private TooltipView sellableTooltip(GtsScreenPayload.SellableEntry sellable) {
        return sellableTooltip(sellable, true);
    }

    private TooltipView sellableTooltip(GtsScreenPayload.SellableEntry sellable, boolean includeListingShortcuts) {
        List<class_2561> metadata = new ArrayList<>(detailTooltip(sellable.details()));
        if (includeListingShortcuts) {
            addListingShortcutHelp(metadata);
        }
        if ("item".equalsIgnoreCase(sellable.sourceType()) && !sellable.preview().method_7960())
            return itemTooltip(sellable.preview(), metadata);
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(productText("tooltip", sellable.sourceType(), sellable.preview(), sellable.name()));
        tooltip.addAll(metadata);
        return new TooltipView(tooltip, Optional.empty());
    }

    private TooltipView itemTooltip(class_1799 source, List<class_2561> metadata) {
        // The preview is copied so that building a tooltip cannot change the stack held in the
        // payload.
        class_1799 stack = source.method_7972();
        boolean inspectableContainer = hasInspectableContainer(stack);
        List<class_2561> fallback = new ArrayList<>();
        fallback.add(productText("tooltip", "item", stack, stack.method_7964().getString()));
        fallback.addAll(metadata);
        // Container contents are only expanded while shift is held
        if (inspectableContainer && !class_437.method_25442()) {
            List<class_2561> compact = new ArrayList<>(fallback);
            class_2561 inspectHint = class_2561.method_43471("screen.ralrovio.gts.tooltip.inspect_item");
            compact.add(displayText("tooltip.inspect_contents", inspectHint, "text", inspectHint));
            return new TooltipView(compact, Optional.empty());
        }
        class_310 client = class_310.method_1551();
        try {
            // With no world loaded the default tooltip context is used instead of one built from
            // the world.
            class_1792.class_9635 context = client.field_1687 == null
                    ? class_1792.class_9635.field_51353
                    : class_1792.class_9635.method_59528(client.field_1687);
            // The advanced-tooltips option picks the advanced flag, matching what the player sees
            // in vanilla inventories.
            class_1836.class_1837 tooltipFlag = client.field_1690.field_1827
                    ? class_1836.field_41071
                    : class_1836.field_41070;
            List<class_2561> nativeLines = stack.method_7950(context, client.field_1724, tooltipFlag);
            List<class_2561> expanded = new ArrayList<>(nativeLines.size() + metadata.size() + 1);
            for (int index = 0; index < nativeLines.size(); index++) {
                class_2561 line = nativeLines.get(index);
                expanded.add(displayText(index == 0 ? "tooltip.vanilla.name" : "tooltip.vanilla.line", line,
                        "line", line, "plain", class_2561.method_43470(line.getString())));
            }
            // An item whose vanilla tooltip has no lines still gets its name line, so the tooltip
            // is never empty.
            if (expanded.isEmpty()) expanded.add(productText("tooltip", "item", stack, stack.method_7964().getString()));
            if (!metadata.isEmpty()) {
                expanded.add(class_2561.method_43473());
                expanded.addAll(metadata);
            }
            Optional<class_5632> data = stack.method_32347();
            // The item's own tooltip data wins; the container grid is built only when the item
            // supplies none.
            if (data.isEmpty()) data = standardContainerTooltip(stack);
            return new TooltipView(expanded, data);
        } catch (RuntimeException ignored) {
            return new TooltipView(fallback, Optional.empty());
        }
    }

    private static boolean hasInspectableContainer(class_1799 stack) {
        // An item counts as a container when it carries the container component, or when it is a
        // shulker box block item even with no contents.
        if (stack.method_57824(class_9334.field_49622) != null) return true;
        return stack.method_7909() instanceof class_1747 blockItem
                && blockItem.method_7711() instanceof class_2480;
    }

    private static Optional<class_5632> standardContainerTooltip(class_1799 stack) {
        class_9288 container = stack.method_57824(class_9334.field_49622);
        if (container == null) return Optional.empty();
        List<class_1799> slots = new ArrayList<>(container.method_57489()
                .limit(GtsContainerTooltipData.MAX_SLOTS)
                .map(class_1799::method_7972)
                .toList());
        boolean shulker = stack.method_7909() instanceof class_1747 blockItem
                && blockItem.method_7711() instanceof class_2480;
        // Pad with empty stacks to whole rows of nine, at least three rows for shulker boxes
        int minimumSlots = shulker ? 27 : 9;
        // The slot count rounds up to whole rows of nine, with 27 as the floor for shulker boxes
        // and 9 otherwise: 10 items give 18 slots, or 27 for a shulker, and an empty shulker still
        // shows three rows.
        int slotCount = Math.max(minimumSlots, ((slots.size() + 8) / 9) * 9);
        // The cap of 54 is applied after rounding, so the padding loop never exceeds the limit the
        // record enforces.
        slotCount = Math.min(GtsContainerTooltipData.MAX_SLOTS, slotCount);
        while (slots.size() < slotCount) slots.add(class_1799.field_8037);
        // Fewer than nine slots cannot occur after padding, so this always yields nine columns.
        return Optional.of(new GtsContainerTooltipData(slots, Math.min(9, slotCount)));
    }

    private List<class_2561> detailTooltip(List<String> details) {
        return details.stream().map(detail -> detailText(detail, "tooltip")).toList();
    }

    private class_2561 detailText(String rawDetail) {
        return detailText(rawDetail, "tooltip");
    }

    private class_2561 detailText(String rawDetail, String context) {
        String raw = rawDetail == null ? "" : rawDetail.trim();
        int separator = raw.indexOf(':');
        // A colon at index 0 or no colon means there is no label, and the whole trimmed string is
        // shown as a plain value.
        if (separator <= 0) {
            class_2561 value = class_2561.method_43470(raw);
            return displayText(context + ".detail.default", value,
                    "label", class_2561.method_43473(), "value", value, "raw", value);
        }
        String label = raw.substring(0, separator).trim().toLowerCase(Locale.ROOT);
        String value = raw.substring(separator + 1).trim();
        // Only labels matched here get a translated label and value; any other label is humanized
        // and shown as "Label: value".
        String key = switch (label) {
            case "level" -> "level";
            case "shiny" -> "shiny";
            case "gender" -> "gender";
            case "breedable" -> "breedable";
            case "form" -> "form";
            case "nature" -> "nature";
            case "ability" -> "ability";
            // "ivs" maps to the iv_total key, so the key does not always match the label.
            case "ivs" -> "iv_total";
            case "iv hp/atk/def" -> "iv_primary";
            case "iv spa/spd/spe" -> "iv_special";
            case "ball" -> "ball";
            case "held item" -> "held_item";
            case "aspects" -> "aspects";
            case "quantity" -> "quantity";
            case "item" -> "item";
            case "seller" -> "seller";
            case "buyer" -> "buyer";
            case "result" -> "result";
            default -> "";
        };
        if (key.isEmpty()) {
            class_2561 labelText = class_2561.method_43470(humanizeIdentifier(label));
            class_2561 valueText = class_2561.method_43470(value);
            class_2561 fallback = class_2561.method_43473().method_10852(labelText)
                    .method_27693(": ").method_10852(valueText);
            return displayText(context + ".detail.default", fallback,
                    "label", labelText, "value", valueText, "raw", class_2561.method_43470(raw));
        }
        class_2561 labelText = detailLabel(key);
        class_2561 valueText = localizedDetailValue(key, value);
        class_2561 fallback = class_2561.method_43469("screen.ralrovio.gts.detail." + key,
                new Object[]{valueText});
        return displayText(context + ".detail." + key, fallback,
                "label", labelText, "value", valueText, "raw", class_2561.method_43470(raw));
    }

    private static class_2561 localizedDetailValue(String key, String value) {
        // "unknown" is translated for every key before any key-specific rule runs.
        if ("unknown".equalsIgnoreCase(value)) return class_2561.method_43471("screen.ralrovio.gts.detail.unknown");
        if (("shiny".equals(key) || "held_item".equals(key) || "aspects".equals(key))
                && "none".equalsIgnoreCase(value)) {
            return class_2561.method_43471("screen.ralrovio.gts.detail.none");
        }
        // "none" was already handled for shiny, so only yes and no are translated here.
        if (("shiny".equals(key) || "breedable".equals(key))) {
            if ("yes".equalsIgnoreCase(value)) return class_2561.method_43471("screen.ralrovio.gts.detail.yes");
            if ("no".equalsIgnoreCase(value)) return class_2561.method_43471("screen.ralrovio.gts.detail.no");
        }
        if ("nature".equals(key)) return localizedCobblemonIdentifier(value, "cobblemon.nature.", false);
        if ("ability".equals(key)) return localizedCobblemonIdentifier(value, "cobblemon.ability.", true);
        if ("ball".equals(key) || "held_item".equals(key) || "item".equals(key)) {
            // An id that fails to parse as a resource location yields null and falls through to
            // the humanized raw value.
            class_2960 itemId = class_2960.method_12829(value.trim().toLowerCase(Locale.ROOT));
            if (itemId != null && class_7923.field_41178.method_10250(itemId)) {
                class_1799 stack = class_7923.field_41178.method_10223(itemId).method_7854();
                // The registry stack's name is preferred; the translation key check covers ids
                // that parse but are not registered.
                if (!stack.method_7960()) return stack.method_7964();
            }
            if (itemId != null) {
                String translationKey = "item." + itemId.method_12836() + "." + itemId.method_12832();
                if (class_1074.method_4663(translationKey)) return class_2561.method_43471(translationKey);
            }
            return class_2561.method_43470(humanizeIdentifier(value));
        }
        if ("gender".equals(key)) {
            String genderKey = "screen.ralrovio.gts.detail.gender."
                    + value.trim().toLowerCase(Locale.ROOT);
            return class_1074.method_4663(genderKey)
                    ? class_2561.method_43471(genderKey)
                    : class_2561.method_43470(value);
        }
        if ("form".equals(key) && ("standard".equalsIgnoreCase(value) || "normal".equalsIgnoreCase(value)))
            return class_2561.method_43471("screen.ralrovio.gts.detail.standard");
        if ("result".equals(key)) {
            String statusKey = "screen.ralrovio.gts.status." + value.trim().toLowerCase(Locale.ROOT);
            return class_1074.method_4663(statusKey)
                    ? class_2561.method_43471(statusKey)
                    : class_2561.method_43470(humanizeIdentifier(value));
        }
        // Gender reaches this point never, since it always returns above; only comma-separated
        // form and aspects values are humanized here.
        if ("gender".equals(key) || "form".equals(key) || "aspects".equals(key)) {
            String[] values = value.split(",");
            List<String> readable = new ArrayList<>(values.length);
            for (String entry : values) readable.add(humanizeIdentifier(entry));
            return class_2561.method_43470(String.join(", ", readable));
        }
        return class_2561.method_43470(value);
    }

    private static class_2561 localizedCobblemonIdentifier(String raw, String prefix, boolean compactFirst) {
        String value = raw == null ? "" : raw.trim();
        // The "[HA]" marker is removed before the lookup and put back after translation, so
        // "Levitate [HA]" looks up the key for "levitate".
        boolean hiddenAbility = value.endsWith("[HA]");
        if (hiddenAbility) value = value.substring(0, value.length() - 4).trim();
        int namespace = value.lastIndexOf(':');
        // Only text after the last colon is kept, unless the colon is the final character, in
        // which case the id is kept as is.
        if (namespace >= 0 && namespace < value.length() - 1) value = value.substring(namespace + 1);
        String underscored = value.toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        String compact = underscored.replace("_", "");
        // Abilities try the key without underscores first and natures try the underscored key
        // first; "Swift Swim" gives "swiftswim", then "swift_swim".
        String primaryKey = prefix + (compactFirst ? compact : underscored);
        String fallbackKey = prefix + (compactFirst ? underscored : compact);
        class_2561 translated;
        if (class_1074.method_4663(primaryKey)) translated = class_2561.method_43471(primaryKey);
        else if (!primaryKey.equals(fallbackKey) && class_1074.method_4663(fallbackKey)) translated = class_2561.method_43471(fallbackKey);
        else translated = class_2561.method_43470(humanizeIdentifier(value));
        return hiddenAbility ? class_2561.method_43473().method_10852(translated).method_27693(" [HA]") : translated;
    }

    private static String humanizeIdentifier(String raw) {
        String value = raw == null ? "" : raw.trim();
        String suffix = "";
        if (value.endsWith("[HA]")) {
            value = value.substring(0, value.length() - 4).trim();
            suffix = " [HA]";
        }
        int namespace = value.lastIndexOf(':');
        if (namespace >= 0 && namespace < value.length() - 1) value = value.substring(namespace + 1);
        value = value.replace('_', ' ').replace('-', ' ').trim();
        // An input that is only "[HA]" returns "[HA]" with no leading space.
        if (value.isEmpty()) return suffix.trim();
        StringBuilder result = new StringBuilder(value.length());
        boolean capitalize = true;
        for (int index = 0; index < value.length(); index++) {
            char character = value.charAt(index);
            result.append(capitalize ? Character.toUpperCase(character) : character);
            // A letter is upper-cased only after whitespace or at the start, and the rest keep
            // their case: "water_stone" becomes "Water Stone".
            capitalize = Character.isWhitespace(character);
        }
        return result + suffix;
    }

    private static class_2561 formattedPrice(GtsScreenPayload.ListingEntry listing) {
        return ClientMiniMessageUtils.toNative(listing.priceText());
    }

    private class_2561 productText(String context, String rawProductType, class_1799 preview, String fallback) {
        class_2561 name = localizedProductName(preview, fallback);
        return displayText(context + ".name." + productType(rawProductType, preview), name,
                "name", name, "value", name);
    }

    private static String productType(String rawProductType, class_1799 preview) {
        // A product is a Pokémon when the server says so or when its preview looks like one;
        // anything else is shown as an item.
        return "pokemon".equalsIgnoreCase(rawProductType) || isPokemonPreview(preview) ? "pokemon" : "item";
    }

}
