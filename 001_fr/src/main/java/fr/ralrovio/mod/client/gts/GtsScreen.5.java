package fr.ralrovio.mod.client.gts;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.mojang.blaze3d.systems.RenderSystem;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.common.packet.client.TrainerHubOpenPayload;
import fr.ralrovio.mod.common.packet.server.GtsScreenPayload;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5632;

public final class GtsScreen extends class_437 implements TrainerMenuGuide.Host {
    private static final class_2960 MODAL_BUTTON;
    private static final class_2960 MODAL_BUTTON_HOVER;

    private GtsScreenPayload payload;
    private TrainerMenuGuide menuGuide;
    private String searchInput;
    private Modal modal = Modal.NONE;
    private Input input = Input.NONE;
    private GtsScreenPayload.ListingEntry selectedListing;
    private GtsScreenPayload.SellableEntry selectedSellable;
    private String priceInput = "";
    private ToolbarDropdown toolbarDropdown = ToolbarDropdown.NONE;
    private long searchDeadlineMillis = -1L;
    private class_1799 modalPokemonStack = class_1799.field_8037;
    private ModelWidget modalPokemonWidget;
    private int modalPokemonWidgetX;
    private int modalPokemonWidgetY;
    private int modalPokemonWidgetSize;
    private float modalPokemonRotation = 25.0f;
    private float modalPokemonZoom = 1.0f;

    private final List<GtsScreenPayload.ListingEntry> loadedListings = new ArrayList<>();
    private final List<GtsScreenPayload.SellableEntry> loadedSellables = new ArrayList<>();

    private List<class_2561> pendingTooltip = List.of();
    private Optional<class_5632> pendingTooltipData = Optional.empty();

    private enum ToolbarDropdown {
        NONE,
        FILTER,
        SORT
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

        private static View from(String value) {
            try {
                return valueOf(value == null ? "MARKET" : value.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return MARKET;
            }
        }
    }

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

    private enum Input {
        NONE,
        SEARCH,
        PRICE
    }

    private void renderModalPokemonZoomIcon(
            net.minecraft.class_332 context,
            int mouseX,
            int mouseY,
            int x,
            class_2960 icon,
            String tooltipKey
    ) {
        boolean hovered = isInside(mouseX, mouseY, x, 258, 20, 20);
        int drawSize = hovered ? 22 : 20;
        // The hovered icon grows by 2 pixels, so it is shifted back by 1 to stay centred on the
        // same 20-pixel slot.
        int drawOffset = (drawSize - 20) / 2;
        context.method_51448().method_22903();
        try {
            // Z of 900 draws the zoom icons above the 3D model preview.
            context.method_51448().method_46416(0.0F, 0.0F, 900.0F);
            if (hovered) {
                RenderSystem.setShaderColor(1.0F, 0.82F, 0.30F, 1.0F);
            }
            drawTexture(context, icon, x - drawOffset, 258 - drawOffset, drawSize, drawSize, 40, 40);
        } finally {
            if (hovered) {
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
            context.method_51448().method_22909();
        }

        if (hovered) {
            this.pendingTooltip = List.of(class_2561.method_43471(tooltipKey));
            this.pendingTooltipData = Optional.empty();
        }
    }

    private void renderPokemonQuickDetails(
            net.minecraft.class_332 context,
            List<String> rawDetails,
            int x,
            int y,
            int mouseX,
            int mouseY
    ) {
        Map<String, String> details = detailValues(rawDetails);
        int rightX = x + 128 + 12;
        renderDetailCell(context, x, y, "level", detailValue(details, "level", "\u2014"), -1, mouseX, mouseY);
        renderDetailCell(context, x, y + 20, "nature", localizedDetailValue("nature", detailValue(details, "nature", "Unknown")), -1, mouseX, mouseY);
        renderDetailCell(context, x, y + 40, "ability", localizedDetailValue("ability", detailValue(details, "ability", "Unknown")), -1, mouseX, mouseY);
        renderDetailCell(context, x, y + 60, "held_item", localizedDetailValue("held_item", detailValue(details, "held item", "None")), -1, mouseX, mouseY);

        String shiny = detailValue(details, "shiny", "No");
        renderDetailCell(
                context,
                rightX,
                y,
                "shiny",
                localizedDetailValue("shiny", shiny),
                "yes".equalsIgnoreCase(shiny) ? -864432 : -1,
                mouseX,
                mouseY
        );
        renderDetailCell(context, rightX, y + 20, "iv_total", detailValue(details, "ivs", "\u2014"), -9254657, mouseX, mouseY);
        renderDetailCell(context, rightX, y + 40, "appearance", pokemonAppearance(details), -1, mouseX, mouseY);
        renderDetailCell(context, rightX, y + 60, "ball", localizedDetailValue("ball", detailValue(details, "ball", "Unknown")), -1, mouseX, mouseY);
    }

    private void renderGenericQuickDetails(
            net.minecraft.class_332 context,
            List<String> rawDetails,
            int x,
            int y,
            int mouseX,
            int mouseY
    ) {
        // Seller and buyer lines are dropped from the grid; at most 8 remaining entries are shown,
        // two columns of 140 pixels, rows 20 pixels apart.
        List<String> details = rawDetails == null
                ? List.of()
                : rawDetails.stream()
                .filter(entry -> !hasDetailKey(entry, "seller"))
                .filter(entry -> !hasDetailKey(entry, "buyer"))
                .toList();
        for (int index = 0; index < Math.min(8, details.size()); index++) {
            int column = index % 2;
            int row = index / 2;
            int detailX = x + column * 140;
            int detailY = y + row * 20;
            class_2561 detail = detailText(details.get(index), "modal");
            drawFitted(context, detail, detailX, detailY, 128, -1);
            if (isInside(mouseX, mouseY, detailX, detailY, 128, 12)) {
                this.pendingTooltip = List.of(detail);
            }
        }
    }

    private static boolean hasDetailKey(String rawDetail, String expectedKey) {
        String raw = rawDetail == null ? "" : rawDetail.trim();
        int separator = raw.indexOf(':');
        // A key needs at least one character before the colon; a line starting with ':' or lacking
        // one never matches.
        return separator > 0 && raw.substring(0, separator).trim().equalsIgnoreCase(expectedKey);
    }

    private void renderDetailCell(
            net.minecraft.class_332 context,
            int x,
            int y,
            String key,
            String value,
            int valueColor,
            int mouseX,
            int mouseY
    ) {
        renderDetailCell(context, x, y, key, class_2561.method_43470(value), valueColor, mouseX, mouseY);
    }

    private void renderDetailCell(
            net.minecraft.class_332 context,
            int x,
            int y,
            String key,
            class_2561 value,
            int valueColor,
            int mouseX,
            int mouseY
    ) {
        class_2561 baseLabel = class_2561.method_43471("screen.ralrovio.gts.quick." + key);
        // The quick cell falls back to the plain translated label and value when no display format
        // overrides them.
        class_2561 label = displayText("modal.quick." + key + ".label", baseLabel, "label", baseLabel, "text", baseLabel);
        class_2561 formattedValue = displayText("modal.quick." + key + ".value", value, "value", value, "text", value);
        drawFitted(context, label, x, y, 128, -4605511);
        drawFitted(context, formattedValue, x, y + 9, 128, valueColor);
        if (isInside(mouseX, mouseY, x, y, 128, 18)) {
            class_2561 hoverFallback = class_2561.method_43473()
                    .method_10852(baseLabel)
                    .method_10852(class_2561.method_43470(": "))
                    .method_10852(value);
            this.pendingTooltip = List.of(displayText("modal.detail." + key, hoverFallback, "label", baseLabel, "value", value));
        }
    }

    private static Map<String, String> detailValues(List<String> rawDetails) {
        Map<String, String> values = new HashMap<>();
        if (rawDetails == null) {
            return values;
        }
        for (String rawDetail : rawDetails) {
            String raw = rawDetail == null ? "" : rawDetail.trim();
            int separator = raw.indexOf(':');
            if (separator <= 0) {
                continue;
            }
            // Keys are lowercased and the first occurrence wins, so a duplicate later line never
            // overrides an earlier one; lines with no key are skipped.
            values.putIfAbsent(raw.substring(0, separator).trim().toLowerCase(Locale.ROOT), raw.substring(separator + 1).trim());
        }
        return values;
    }

    private static String detailValue(Map<String, String> details, String key, String fallback) {
        String value = details.get(key);
        // Blank values are treated like missing ones and get the fallback.
        return value == null || value.isBlank() ? fallback : value;
    }

    private static class_2561 pokemonAppearance(Map<String, String> details) {
        String formRaw = detailValue(details, "form", "Standard");
        String genderRaw = detailValue(details, "gender", "");
        String aspectsRaw = detailValue(details, "aspects", "None");

        // Gender, shiny and default-form aspects, plus the actual form and gender, are left out so
        // only extra aspects are listed after the form.
        LinkedHashSet<String> ignored = new LinkedHashSet<>(List.of("male", "female", "genderless", "shiny", "normal", "standard"));
        ignored.add(normalizedAspect(formRaw));
        ignored.add(normalizedAspect(genderRaw));

        List<String> extras = new ArrayList<>();
        if (!"none".equalsIgnoreCase(aspectsRaw)) {
            for (String rawAspect : aspectsRaw.split(",")) {
                String normalized = normalizedAspect(rawAspect);
                if (!normalized.isEmpty()
                        && !ignored.contains(normalized)
                        && !normalized.equals("form " + normalizedAspect(formRaw))) {
                    extras.add(humanizeIdentifier(rawAspect));
                }
            }
        }

        class_2561 form = localizedDetailValue("form", formRaw);
        return extras.isEmpty()
                ? form
                : class_2561.method_43473()
                .method_10852(form)
                .method_27693(" \u00b7 ")
                .method_27693(String.join(", ", extras));
    }

    // Strips a "namespace:" prefix and turns '_' and '-' into spaces.
    private static String normalizedAspect(String raw) {
        String value = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        int namespace = value.lastIndexOf(':');
        // Only a colon with text after it counts as a namespace; a trailing colon keeps the whole
        // value.
        if (namespace >= 0 && namespace < value.length() - 1) {
            value = value.substring(namespace + 1);
        }
        return value
                .replace('_', ' ')
                .replace('-', ' ')
                .trim();
    }

    private boolean renderModalPokemonPreview(
            net.minecraft.class_332 context,
            class_1799 stack,
            int mouseX,
            int mouseY,
            float delta
    ) {
        if (!isPokemonPreview(stack)) {
            // The widget is rebuilt only when the stack, position or size changes; any other
            // mismatch clears it so a stale model is never drawn.
            clearModalPokemonWidget();
            return false;
        }

        int localModelX = 138;
        int localModelY = 111;
        // The model box is 12 pixels smaller than the 176 by 180 preview panel, giving 164.
        int localModelSize = Math.min(176, 180) - 12;
        int modelX = screenX(localModelX);
        int modelY = screenY(localModelY);
        int modelSize = screenW(localModelSize);
        ModelWidget widget = modalPokemonWidget(stack, modelX, modelY, modelSize);
        // A widget that fails to build falls back to the flat item drawing in the caller.
        if (widget == null) {
            return false;
        }

        // Scissor to the preview panel (134,107 to 306,283 in layout units) so a large or zoomed
        // model cannot spill over the modal's text and buttons.
        context.method_44379(
                screenX(134),
                screenY(107),
                screenX(306),
                screenY(283)
        );
        try {
            context.method_51448().method_22903();
            // The widget is built in real screen pixels, so the matrix first undoes the GUI scale
            // and the layout offset; at GUI scale 2 the factor is 0.5.
            float inverseScale = (float) (1.0D / guiScale());
            context.method_51448().method_22905(inverseScale, inverseScale, 1.0F);
            // Z of 260 lifts the model above the modal panels drawn before it.
            context.method_51448().method_46416(-guiX(), -guiY(), 260.0F);
            widget.getRotationVector().set(12.0f, modalPokemonRotation, 0.0f);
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

    private ModelWidget modalPokemonWidget(class_1799 stack, int x, int y, int size) {
        // Reuse the cached widget only if the item stack and the geometry both match; otherwise a
        // new ModelWidget is built, which would reset its state every frame.
        if (this.modalPokemonWidget != null
                && class_1799.method_31577(stack, this.modalPokemonStack)
                && x == this.modalPokemonWidgetX
                && y == this.modalPokemonWidgetY
                && size == this.modalPokemonWidgetSize) {
            return this.modalPokemonWidget;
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
                    modalPokemonScale(pokemon, size) * this.modalPokemonZoom,
                    this.modalPokemonRotation,
                    -size * 0.15,
                    false,
                    false
            );
            widget.setPokemon(pokemon);
            // A one-item copy is cached so later changes to the caller's stack cannot make the
            // comparison above falsely match.
            this.modalPokemonStack = stack.method_46651(1);
            this.modalPokemonWidget = widget;
            this.modalPokemonWidgetX = x;
            this.modalPokemonWidgetY = y;
            this.modalPokemonWidgetSize = size;
            return widget;
        } catch (RuntimeException ignored) {
            clearModalPokemonWidget();
            return null;
        }
    }

    // Pokémon taller than 1.6 m are scaled down, at most to 72%.
    private static float modalPokemonScale(RenderablePokemon pokemon, int size) {
        // The base scale fills the box: a 168-pixel box gives 168 / 39 ≈ 4.31.
        float scale = size / 39.0F;
        try {
            // Form height is read in tenths of a metre, so 20 becomes 2.0 m.
            float heightMetres = pokemon.getForm().getHeight() / 10.0F;
            if (Float.isFinite(heightMetres) && heightMetres > 1.6F) {
                // Square-root falloff: at 2.5 m the factor is sqrt(0.64) = 0.8; from about 3.09 m
                // upward the 0.72 floor applies.
                float sizeAdjustment = (float) Math.sqrt(1.6F / heightMetres);
                scale *= Math.max(0.72F, Math.min(1.0F, sizeAdjustment));
            }
        } catch (RuntimeException ignored) {
        }
        return scale;
    }

    private static boolean isPokemonPreview(class_1799 stack) {
        return stack != null && !stack.method_7960() && stack.method_7909() instanceof PokemonItem;
    }

    private class_1799 activeModalPreview() {
        // The create modal previews the chosen sellable; every other modal previews the selected
        // listing, or an empty stack when none is selected.
        if (modal == Modal.CREATE && selectedSellable != null) {
            return selectedSellable.preview();
        }
        return selectedListing == null ? class_1799.field_8037 : selectedListing.preview();
    }

    private void clearModalPokemonWidget() {
        this.modalPokemonStack = class_1799.field_8037;
        this.modalPokemonWidget = null;
        this.modalPokemonWidgetX = 0;
        this.modalPokemonWidgetY = 0;
        this.modalPokemonWidgetSize = 0;
    }

    private void renderCreateModal(net.minecraft.class_332 context, int mouseX, int mouseY, float delta) {
        // Without a selected sellable there is nothing to confirm, so no modal is drawn.
        if (selectedSellable == null) {
            return;
        }

        GtsScreenPayload.SellableEntry sellable = selectedSellable;
        class_1799 preview = sellable.preview();

        renderModalPanels(context);

        boolean pokemonPreview = renderModalPokemonPreview(context, preview, mouseX, mouseY, delta);
        if (!pokemonPreview) {
            drawItemScaled(context, preview, 220, 153, 84);
        }
        if (isInside(mouseX, mouseY, 132, 105, 176, 180)) {
            applyTooltip(sellableTooltip(sellable, false));
        }
        if (pokemonPreview) {
            class_2561 rotateHint = class_2561.method_43471("screen.ralrovio.gts.preview.rotate");
            drawCenteredFitted(context, displayText("modal.pokemon.rotate", rotateHint, "text", rotateHint), 220, 292, 168, 12, -4605511);
            renderModalPokemonZoomControls(context, mouseX, mouseY);
        }

        class_2561 name = productText("modal", sellable.sourceType(), preview, sellable.name());
        drawCenteredWrappedFitted(context, name, 463, 114, 262, 29, 2, -1, 0.55F);

        String sourceLocation = sellable.sourceLocation().toLowerCase(Locale.ROOT);
        // Only party and PC sources have a translated label; other locations show nothing.
        if ("party".equals(sourceLocation) || "pc".equals(sourceLocation)) {
            drawCenteredFitted(
                    context,
                    class_2561.method_43471("screen.ralrovio.gts.source." + sourceLocation),
                    463,
                    145,
                    262,
                    14,
                    -9254657
            );
        }

        context.method_25294(330, 164, 596, 165, -6645094);
        drawText(context, class_2561.method_43471("screen.ralrovio.gts.create.price"), 330, 172, -1);
        if (!payload.currencySymbol().isBlank()) {
            drawRight(context, class_2561.method_43470(payload.currencySymbol()), 596, 172, -6953635);
        }
        drawSearchInput(context, 330, 188, 266, 27, priceInput, "screen.ralrovio.gts.price_placeholder", input == Input.PRICE, 0);

        drawCreateInfoRow(
                context,
                330,
                229,
                266,
                26,
                class_2561.method_43471("screen.ralrovio.gts.create.expiration"),
                class_2561.method_43470(durationLabel(payload.maximumDurationMinutes()))
        );

        boolean hovered = isInside(mouseX, mouseY, 245, 323, 250, 31);
        drawTexture(context, hovered ? MODAL_BUTTON_HOVER : MODAL_BUTTON, 245, 323, 250, 31, 604, 101);
        drawCentered(context, class_2561.method_43471("screen.ralrovio.gts.create.confirm"), 370, 333, -1);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // An open menu guide takes every click so the screen underneath cannot react while it is
        // shown.
        if (hasMenuGuide()) {
            this.menuGuide.mouseClicked(localX(mouseX), localY(mouseY), button);
            return true;
        }
        int x = localX(mouseX);
        int y = localY(mouseY);
        if (modal != Modal.NONE) {
            // While a modal is open, clicks never reach the page; non-left buttons are swallowed.
            return button == 0 ? handleModalClick(x, y) : true;
        }

        if (toolbarDropdownOpen()) {
            // The dropdown kind and its values are captured before it is closed, since closing
            // resets the state they depend on.
            ToolbarDropdown selectedDropdown = toolbarDropdown;
            String[] values = toolbarDropdownValues();
            int option = button == 0 ? toolbarDropdownOptionAt(x, y) : -1;
            this.toolbarDropdown = ToolbarDropdown.NONE;
            if (option >= 0) {
                String value = values[option];
                // Picking the value already active closes the dropdown without a request or sound.
                if (selectedDropdown == ToolbarDropdown.FILTER && !value.equalsIgnoreCase(payload.filter())) {
                    GtsClientPreferences.remember(payload.view(), value, payload.sort());
                    navigate("FILTER", payload.view(), searchInput, value, payload.sort());
                    TrainerGuiSounds.play("shop.select");
                } else if (selectedDropdown == ToolbarDropdown.SORT && !value.equalsIgnoreCase(payload.sort())) {
                    GtsClientPreferences.remember(payload.view(), payload.filter(), value);
                    navigate("SORT", payload.view(), searchInput, payload.filter(), value);
                    TrainerGuiSounds.play("shop.select");
                }
            }
            return true;
        }

        // The history price graph gets the click before the page handlers when it is under the
        // cursor.
        if (historyPriceGraphConsumes(x, y)) {
            return true;
        }

        // Right-click on a card asks for price history; the index is bounds-checked against the
        // list for the current view.
        if (button == 1) {
            int card = cardAt(x, y);
            if (isSellView() && card >= 0 && card < loadedSellables.size()) {
                requestSellableShortcut("SELLABLE_PRICE_HISTORY", loadedSellables.get(card));
            } else if (!isSellView() && card >= 0 && card < loadedListings.size()) {
                requestShortcut("PRICE_HISTORY", loadedListings.get(card));
            }
            return true;
        }
        if (button != 0) {
            return true;
        }

        List<TrainerMenuLayout.SideNavEntry> sideTabs = TrainerMenuLayout.visibleSideTabs();
        for (int index = 0; index < sideTabs.size(); index++) {
            if (isInside(x, y, 8, TrainerMenuLayout.sideTabY(index), 40, 40)) {
                TrainerGuiSounds.play("navigation.side");
                String page = sideTabs.get(index).page();
                // Clicking the side tab of this page only plays the sound; other pages are opened
                // by the server.
                if (!"gts".equals(page)) {
                    ClientPlayNetworking.send(new TrainerHubOpenPayload(page));
                }
                return true;
            }
        }
        View[] views = View.values();
        for (int index = 0; index < views.length; index++) {
            if (isInside(x, y, tabX(index), 0, 104, 26)) {
                String targetView = views[index].name();
                GtsClientPreferences.Selection selection = GtsClientPreferences.selection(
                        targetView,
                        filterForView(targetView, payload.filter()),
                        payload.sort()
                );
                navigate(targetView, searchInput, selection.filter(), selection.sort());
                TrainerGuiSounds.play("navigation.top");
                return true;
            }
        }
        if (searchClearVisible() && isInside(x, y, searchClearX(), searchClearY(), 17, 17)) {
            input = Input.SEARCH;
            setInputValue("");
            // A zero deadline makes the cleared search submit at once instead of waiting for the
            // typing delay.
            searchDeadlineMillis = 0L;
            submitPendingSearch();
            return true;
        }
        if (isInside(x, y, 88, 52, 262, 23)) {
            input = Input.SEARCH;
            return true;
        }
        // Any click that reaches here leaves the text inputs unfocused.
        input = Input.NONE;

        if (isHistoryView() && isInside(x, y, 88, 79, 174, 20)) {
            navigate("HISTORY_SCOPE", payload.view(), searchInput, payload.filter(), payload.sort(), false, !payload.ownHistoryOnly());
            TrainerGuiSounds.play("shop.select");
            return true;
        }

        if (isInside(x, y, 359, 52, 104, 23)) {
            openToolbarDropdown(ToolbarDropdown.FILTER);
            return true;
        }
        if (!isSellView() && isInside(x, y, 470, 52, 145, 23)) {
            openToolbarDropdown(ToolbarDropdown.SORT);
            return true;
        }

        if (isInside(x, y, 620, 50, 27, 27)) {
            navigate("REFRESH", payload.view(), searchInput, payload.filter(), payload.sort());
            return true;
        }
        if (handleScrollbarClick(x, y)) {
            return true;
        }
        int card = cardAt(x, y);
        if (card >= 0) {
            // Shift-click on a sellable searches for similar ones; a plain click falls through to
            // open the card.
            if (isSellView() && card < loadedSellables.size() && class_437.method_25442()) {
                requestSellableShortcut("SELLABLE_SIMILAR", loadedSellables.get(card));
                return true;
            }
            if (!isSellView() && card < loadedListings.size()) {
                GtsScreenPayload.ListingEntry listing = loadedListings.get(card);
                boolean sellerHovered = listingSellerTextHovered(listing, cardX(card), cardY(card), x, y);
                // Control-clicking the seller name searches by seller; this is checked before
                // shift so it wins when both keys are held.
                if (sellerHovered && class_437.method_25441()) {
                    requestShortcut("SELLER_SEARCH", listing);
                    return true;
                }
                if (class_437.method_25442()) {
                    requestShortcut("SIMILAR", listing);
                    return true;
                }
                // A plain click on the seller area opens the profile instead of the listing.
                if (listingSellerHovered(listing, cardX(card), cardY(card), x, y)) {
                    openSellerProfile(listing);
                    return true;
                }
            }
            openCard(card);
            return true;
        }
        // Clicks on empty space are still consumed so they never pass to anything behind the
        // screen.
        return true;
    }
}
