/*
 * Shows a paged, searchable chooser for either Pokémon species or biomes and sends the picked id
 * back to the server as a select payload. Each static opener turns the server's payload into
 * sorted Entry records with localized names and opens the screen with a send callback. When
 * widgets are built, one button is made for each slot on a page. refreshButtons then filters the
 * entries by the query, clamps the page and shows or hides those slot buttons. Rendering draws the
 * panel, header and page counter, and in Pokémon mode it draws a spinning model card for each
 * visible slot.
 */
package fr.ralrovio.mod.client.trainer;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.common.packet.client.BiomeCompassSelectPayload;
import fr.ralrovio.mod.common.packet.client.PoketrackerSelectPayload;
import fr.ralrovio.mod.common.packet.server.BiomeCompassPayload;
import fr.ralrovio.mod.common.packet.server.PoketrackerPayload;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class TrackerSelectionScreen extends class_437 implements TrainerSoundScreen {
    /**
     * Panel sizes here are upper limits; panelWidth and panelHeight shrink them to fit the current
     * screen.
     */
    private static final int PANEL_WIDTH = 390;
    private static final int PANEL_HEIGHT = 270;
    private static final int POKEMON_PANEL_WIDTH = 430;
    private static final int POKEMON_PANEL_HEIGHT = 292;
    private static final int SCREEN_MARGIN = 12;
    private static final int PADDING = 16;
    private static final int FOOTER_PADDING = 28;
    private static final int ROWS_PER_PAGE = 7;
    /**
     * Caps Pokémon cards at 18 per page, so 3 columns give at most 6 rows and 2 columns at most 9
     * rows.
     */
    private static final int POKEMON_MAX_ENTRIES_PER_PAGE = 18;
    private static final int POKEMON_CARD_HEIGHT = 30;
    private static final int POKEMON_MODEL_SIZE = 24;
    private static final int POKEMON_CARD_GAP = 4;

    private final class_2561 subtitle;
    /**
     * An immutable copy that is already sorted by the opener; a null list becomes empty, so
     * filtering never has to handle null.
     */
    private final List<Entry> entries;
    /**
     * Never null, so equals checks against entry ids are always safe; an empty string matches no
     * entry, because entries always carry a non-empty id.
     */
    private final String selectedId;
    private final Consumer<String> selectAction;
    /**
     * Sent through selectAction by the clear button; both openers pass "off".
     */
    private final String clearValue;
    /**
     * Switches between the single-column text list and the grid of model cards, and changes panel
     * size, padding, row start and page size.
     */
    private final boolean pokemonCards;
    /**
     * Holds one button per slot on a page, not per entry; which entry a slot shows is worked out
     * again from page on every refresh.
     */
    private final List<class_4185> rowButtons = new ArrayList<>();
    /**
     * Caches model widgets by species id plus position and size, so the same species on another
     * card slot gets its own widget; it is only cleared when widgets are rebuilt.
     */
    private final Map<String, ModelWidget> pokemonWidgets = new HashMap<>();
    private class_342 searchField;
    private class_4185 previousButton;
    private class_4185 nextButton;
    /**
     * Kept as a field so a rebuild of the widgets puts the typed text back into the new search
     * field.
     */
    private String query = "";
    private int page;
    /**
     * Either the same list object as entries when the query is blank, or a filtered copy; it
     * starts empty until refreshButtons runs.
     */
    private List<Entry> filteredEntries = List.of();

    private TrackerSelectionScreen(
            class_2561 title,
            class_2561 subtitle,
            List<Entry> entries,
            String selectedId,
            Consumer<String> selectAction,
            String clearValue,
            boolean pokemonCards
    ) {
        super(title);
        this.subtitle = subtitle;
        // Copying here means later changes to the caller's list cannot shift entries under the
        // page math.
        this.entries = List.copyOf(entries == null ? List.of() : entries);
        this.selectedId = selectedId == null ? "" : selectedId;
        this.selectAction = selectAction;
        this.clearValue = clearValue;
        this.pokemonCards = pokemonCards;
    }

    public static void openPoketracker(PoketrackerPayload payload) {
        // Entries are sorted by display name ignoring case, then by id, so two species with the
        // same localized name still keep a stable order.
        List<Entry> entries = payload.entries().stream()
                .map(entry -> new Entry(entry.id(), localizedPokemonName(entry.id(), entry.displayName())))
                .sorted(Comparator
                        .comparing(Entry::displayName, String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(Entry::id, String.CASE_INSENSITIVE_ORDER))
                .toList();
        // The callback sends a PoketrackerSelectPayload with the chosen id, or with "off" from the
        // clear button, and true turns on card mode.
        class_310.method_1551().method_1507(new TrackerSelectionScreen(
                class_2561.method_43471("screen.ralrovio.poketracker.title"),
                class_2561.method_43471("screen.ralrovio.poketracker.subtitle"),
                entries,
                payload.selectedPokemonId(),
                value -> ClientPlayNetworking.send(new PoketrackerSelectPayload(value)),
                "off",
                true
        ));
    }

    /**
     * Mirrors openPoketracker but uses biome names, sends BiomeCompassSelectPayload and keeps the
     * plain text list.
     */
    public static void openBiomeCompass(BiomeCompassPayload payload) {
        List<Entry> entries = payload.entries().stream()
                .map(entry -> new Entry(entry.id(), localizedBiomeName(entry.id(), entry.displayName())))
                .sorted(Comparator
                        .comparing(Entry::displayName, String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(Entry::id, String.CASE_INSENSITIVE_ORDER))
                .toList();
        class_310.method_1551().method_1507(new TrackerSelectionScreen(
                class_2561.method_43471("screen.ralrovio.biome_compass.title"),
                class_2561.method_43471("screen.ralrovio.biome_compass.subtitle"),
                entries,
                payload.selectedBiomeId(),
                value -> ClientPlayNetworking.send(new BiomeCompassSelectPayload(value)),
                "off",
                false
        ));
    }

    @Override
    public String trainerSoundGroup() {
        return "tracker.button";
    }

    @Override
    protected void method_25426() {
        // Both lists are cleared first, because widgets are rebuilt from scratch here and old
        // buttons or cached widget positions would no longer match the new layout.
        rowButtons.clear();
        pokemonWidgets.clear();
        int panelX = panelX();
        int contentX = panelX + contentPadding();
        int contentWidth = panelWidth() - contentPadding() * 2;

        this.searchField = new class_342(
                this.field_22793,
                contentX,
                searchY(),
                contentWidth,
                20,
                class_2561.method_43471("screen.ralrovio.tracker.search")
        );
        this.searchField.method_1880(64);
        this.searchField.method_1852(query);
        // Any edit resets to the first page, because the old page number may lie past the end of
        // the shorter filtered list.
        this.searchField.method_1863(value -> {
            query = value == null ? "" : value;
            page = 0;
            refreshButtons();
        });
        method_37063(this.searchField);

        int rowY = rowStartY();
        // Creates entriesPerPage slot buttons even if fewer entries exist; refreshButtons hides
        // the ones with nothing to show.
        for (int index = 0; index < entriesPerPage(); index++) {
            final int rowIndex = index;
            int x = contentX;
            int y = rowY + index * 20;
            int width = contentWidth;
            int height = 18;
            if (pokemonCards) {
                int cardWidth = pokemonCardWidth(contentWidth);
                int columns = pokemonColumns();
                // Cards fill left to right, then wrap. With 3 columns, slot 4 lands in column 1 of
                // row 1, at x = contentX + cardWidth + 4 and y = rowY + 34.
                x = contentX + (index % columns) * (cardWidth + POKEMON_CARD_GAP);
                y = rowY + (index / columns) * (POKEMON_CARD_HEIGHT + POKEMON_CARD_GAP);
                width = cardWidth;
                height = POKEMON_CARD_HEIGHT;
            }
            class_4185 button = class_4185.method_46430(
                            class_2561.method_43473(),
                            ignored -> selectVisibleEntry(rowIndex)
                    )
                    .method_46434(x, y, width, height)
                    .method_46431();
            TrainerGuiSounds.bind(button, "tracker.select");
            rowButtons.add(button);
            method_37063(button);
        }

        int footerY = footerY();
        previousButton = class_4185.method_46430(class_2561.method_43471("screen.ralrovio.tracker.previous"), ignored -> {
                    // The lower bound of 0 keeps page from going negative even if the button is
                    // pressed while on the first page.
                    page = Math.max(0, page - 1);
                    refreshButtons();
                })
                .method_46434(contentX, footerY, 56, 20)
                .method_46431();
        TrainerGuiSounds.bind(previousButton, "pagination.previous");
        method_37063(previousButton);

        nextButton = class_4185.method_46430(class_2561.method_43471("screen.ralrovio.tracker.next"), ignored -> {
                    // Capped at the last page; refreshButtons clamps again in case the filtered
                    // list shrank.
                    page = Math.min(totalPages() - 1, page + 1);
                    refreshButtons();
                })
                .method_46434(contentX + 62, footerY, 56, 20)
                .method_46431();
        TrainerGuiSounds.bind(nextButton, "pagination.next");
        method_37063(nextButton);

        // Footer buttons sit right-aligned: clear is 66 wide at right edge minus 142, so it ends
        // 76 from the edge, leaving a 6-pixel gap before the 70-wide close button.
        method_37063(TrainerGuiSounds.bind(class_4185.method_46430(class_2561.method_43471("screen.ralrovio.tracker.clear"), ignored -> {
                            // Sends the clear value, then closes the screen.
                            selectAction.accept(clearValue);
                            method_25419();
                        })
                        .method_46434(panelX + panelWidth() - contentPadding() - 142, footerY, 66, 20)
                        .method_46431(),
                "tracker.clear"));

        method_37063(TrainerGuiSounds.bind(class_4185.method_46430(class_2561.method_43471("screen.ralrovio.tracker.close"), ignored -> method_25419())
                        .method_46434(panelX + panelWidth() - contentPadding() - 70, footerY, 70, 20)
                        .method_46431(),
                "gui.close"));

        // Runs once after every button exists, so the first layout already has the right labels,
        // visibility and page button states.
        refreshButtons();
        method_48265(searchField);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The dim and panel are drawn before the widgets, so the buttons appear on top of them.
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);
        int panelX = panelX();
        int panelY = panelY();
        drawPanel(context, panelX, panelY);
        super.method_25394(context, mouseX, mouseY, delta);
        // Cards are drawn after the widgets, so model and name appear over the empty-labeled slot
        // buttons.
        if (pokemonCards) {
            renderPokemonCards(context, mouseX, mouseY, delta);
        }
        context.method_27534(this.field_22793, this.field_22785, panelX + panelWidth() / 2, panelY + 18, 0xFFFFFFFF);
        class_2561 pageText = class_2561.method_43469("screen.ralrovio.tracker.page", page + 1, totalPages());
        // The page counter is right-aligned to the content edge; its width decides how much room
        // the subtitle gets.
        int pageX = panelX + panelWidth() - contentPadding() - this.field_22793.method_27525(pageText);
        int headerY = panelY + 34;
        int subtitleX = panelX + contentPadding();
        // The subtitle is trimmed to end 8 pixels before the page text, but never to less than 20
        // pixels, even on a narrow panel.
        int subtitleWidth = Math.max(20, pageX - subtitleX - 8);
        context.method_27535(
                this.field_22793,
                class_2561.method_43470(this.field_22793.method_27523(subtitle.getString(), subtitleWidth)),
                subtitleX,
                headerY,
                0xFFB8B8B8
        );
        context.method_27535(this.field_22793, pageText, pageX, headerY, 0xFFB8B8B8);
        // Shown both when the server sent no entries and when the query matches nothing.
        if (filteredEntries.isEmpty()) {
            context.method_27534(
                    this.field_22793,
                    class_2561.method_43471("screen.ralrovio.tracker.empty"),
                    panelX + panelWidth() / 2,
                    panelY + 127,
                    0xFF8E8E8E
            );
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void selectVisibleEntry(int rowIndex) {
        // Maps a slot to a list position. With 12 per page, slot 3 on page 2 picks entry 2*12+3 =
        // 27.
        int index = page * entriesPerPage() + rowIndex;
        // Slots past the end of a short last page do nothing, even if a click reaches them.
        if (index < 0 || index >= filteredEntries.size()) {
            return;
        }
        selectAction.accept(filteredEntries.get(index).id());
        // Closes right after sending, so only one selection is sent per opening.
        method_25419();
    }

    private void refreshButtons() {
        filteredEntries = filterEntries();
        // Clamps page into 0..totalPages-1, so shrinking the filtered list cannot leave the view
        // past its end.
        page = Math.max(0, Math.min(page, totalPages() - 1));
        for (int index = 0; index < rowButtons.size(); index++) {
            class_4185 button = rowButtons.get(index);
            int entryIndex = page * entriesPerPage() + index;
            boolean visible = entryIndex < filteredEntries.size();
            // Hidden slots are also disabled, so an empty slot cannot be clicked.
            button.field_22764 = visible;
            button.field_22763 = visible;
            if (!visible) {
                continue;
            }
            Entry entry = filteredEntries.get(entryIndex);
            if (pokemonCards) {
                // In card mode the label stays empty because renderPokemonCards draws the name
                // next to the model.
                button.method_25355(class_2561.method_43473());
                continue;
            }
            // The current selection is marked with a "> " prefix and the formatting from
            // class_124.field_1060.
            class_2561 label = entry.id().equals(selectedId)
                    ? class_2561.method_43470("> " + trimLabel(entry)).method_27692(class_124.field_1060)
                    : class_2561.method_43470(trimLabel(entry));
            button.method_25355(label);
        }
        // Guarded against null so refreshButtons can run before the page buttons exist.
        if (previousButton != null) {
            previousButton.field_22763 = page > 0;
        }
        if (nextButton != null) {
            nextButton.field_22763 = page < totalPages() - 1;
        }
    }

    private List<Entry> filterEntries() {
        String normalized = normalizeSearch(query);
        // A blank or accent-only query returns the full list without copying it.
        if (normalized.isBlank()) {
            return entries;
        }
        return entries.stream()
                .filter(entry -> normalizeSearch(entry.displayName()).contains(normalized))
                .toList();
    }

    /**
     * Decomposes to NFD and strips combining marks, so "Forêt" becomes "foret" and a query of
     * "FORE" finds it.
     */
    private static String normalizeSearch(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        return Normalizer.normalize(value.trim(), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT);
    }

    private int totalPages() {
        // Ceiling division with a floor of 1. For example, 25 entries at 12 per page gives
        // (25+11)/12 = 3 pages, and 0 entries still gives 1 page so the counter reads 1 of 1.
        return Math.max(1, (filteredEntries.size() + entriesPerPage() - 1) / entriesPerPage());
    }

    private String trimLabel(Entry entry) {
        // Leaves 12 pixels of slack inside the row width, which covers the "> " prefix on the
        // selected row.
        return this.field_22793.method_27523(entry.displayName(), panelWidth() - contentPadding() * 2 - 12);
    }

    private void renderPokemonCards(class_332 context, int mouseX, int mouseY, float delta) {
        int panelX = panelX();
        int contentX = panelX + contentPadding();
        int rowY = rowStartY();
        int cardWidth = pokemonCardWidth(panelWidth() - contentPadding() * 2);
        int columns = pokemonColumns();
        // Uses the same slot-to-entry math and the same grid position formula as the button
        // layout, so each drawing lines up over its own button.
        for (int index = 0; index < rowButtons.size(); index++) {
            int entryIndex = page * entriesPerPage() + index;
            if (entryIndex < 0 || entryIndex >= filteredEntries.size()) {
                continue;
            }
            Entry entry = filteredEntries.get(entryIndex);
            // Recomputed from the current panel size each frame, so it matches the button
            // positions set when widgets were last built.
            int x = contentX + (index % columns) * (cardWidth + POKEMON_CARD_GAP);
            int y = rowY + (index / columns) * (POKEMON_CARD_HEIGHT + POKEMON_CARD_GAP);
            boolean selected = entry.id().equals(selectedId);
            if (selected) {
                context.method_49601(x, y, cardWidth, POKEMON_CARD_HEIGHT, 0xFF64DE7C);
            }

            // The model sits 4 pixels in from the card's left edge and 3 pixels down, at 24 pixels
            // square.
            ModelWidget widget = pokemonWidget(entry, x + 4, y + 3, POKEMON_MODEL_SIZE);
            if (widget != null) {
                // The finally block always pairs this method_22903 with method_22909, so a model
                // that throws cannot leave the 160 offset applied to later drawing.
                context.method_51448().method_22903();
                try {
                    context.method_51448().method_46416(0, 0, 160);
                    // The spin angle is set again every frame from the clock, so all cards turn
                    // together no matter when their widget was cached.
                    widget.getRotationVector().set(13.0F, animatedRotation(), 0.0F);
                    widget.method_25394(context, mouseX, mouseY, delta);
                } catch (RuntimeException ignored) {
                    // A model that fails to render is skipped; the card still shows its name.
                } finally {
                    context.method_51448().method_22909();
                }
            }

            // The name starts 9 pixels after the model and gets the rest of the card less 13
            // pixels. A 119-wide card leaves 119-24-13 = 82 pixels of text.
            int textX = x + POKEMON_MODEL_SIZE + 9;
            int textWidth = cardWidth - POKEMON_MODEL_SIZE - 13;
            // The selected card's name uses the same color as its outline.
            int color = selected ? 0xFF64DE7C : 0xFFFFFFFF;
            context.method_27535(
                    this.field_22793,
                    class_2561.method_43470(this.field_22793.method_27523(entry.displayName(), textWidth)),
                    textX,
                    y + 11,
                    color
            );
        }
    }

    private ModelWidget pokemonWidget(Entry entry, int x, int y, int size) {
        // The key includes position. For example "cobblemon:eevee@52,140,24" differs from the same
        // species at another slot, because a ModelWidget is built at a fixed x and y.
        String cacheKey = entry.id() + "@" + x + "," + y + "," + size;
        ModelWidget cached = pokemonWidgets.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        class_2960 id = class_2960.method_12829(entry.id());
        // An id that does not parse, or a species that does not exist, gives null, and the card
        // then shows only its name.
        if (id == null) {
            return null;
        }
        Species species = PokemonSpecies.getByIdentifier(id);
        if (species == null) {
            return null;
        }
        // Built with no aspects and class_1799.field_8037 as the item argument.
        RenderablePokemon pokemon = new RenderablePokemon(species, Set.of(), class_1799.field_8037);
        ModelWidget widget = new ModelWidget(
                x,
                y,
                size,
                size,
                pokemon,
                size / 32.0F,
                animatedRotation(),
                -size * 0.12D,
                false,
                false
        );
        pokemonWidgets.put(cacheKey, widget);
        return widget;
    }

    private float animatedRotation() {
        // One full turn every 12 seconds, starting at 325 degrees. At 3000 ms into a cycle the
        // angle is 325 + 0.25*360 = 415.
        return 325.0F + ((System.currentTimeMillis() % 12000L) / 12000.0F) * 360.0F;
    }

    private int entriesPerPage() {
        // The height left between the first row and the footer, less 4 pixels, and never negative.
        int availableHeight = Math.max(0, footerY() - rowStartY() - 4);
        if (pokemonCards) {
            int columns = pokemonColumns();
            int maxRows = Math.max(1, POKEMON_MAX_ENTRIES_PER_PAGE / columns);
            // Adding one gap to the height fits n cards that need only n-1 gaps between them. For
            // a full 430x292 panel, available = 244-78-4 = 162, so (162+4)/34 = 4 rows, then
            // min(6, 4) = 4, and 4 rows times 3 columns = 12 per page.
            int rows = Math.max(1, Math.min(maxRows, (availableHeight + POKEMON_CARD_GAP) / (POKEMON_CARD_HEIGHT + POKEMON_CARD_GAP)));
            return rows * columns;
        }
        // Text rows are 20 pixels apart and kept between 3 and 7. A full 270-high panel has
        // 222-82-4 = 136 pixels, so 136/20 = 6 rows.
        return Math.max(3, Math.min(ROWS_PER_PAGE, availableHeight / 20));
    }

    private int pokemonCardWidth(int contentWidth) {
        int columns = pokemonColumns();
        // Splits the width minus the gaps between columns. For a 430 panel the content is 430-64 =
        // 366 wide, so (366-8)/3 = 119 per card.
        return (contentWidth - POKEMON_CARD_GAP * (columns - 1)) / columns;
    }

    private int pokemonColumns() {
        // Panels narrower than 360 drop to 2 columns. A 320x240 screen yields a 296-wide card
        // panel, so it gets 2 columns.
        return panelWidth() >= 360 ? 3 : 2;
    }

    private int panelWidth() {
        int desired = pokemonCards ? POKEMON_PANEL_WIDTH : PANEL_WIDTH;
        // Width is capped by the screen less a 12-pixel margin on each side, and also to 1.66
        // times the panel height, but neither cap goes below 280, so very small screens can clip
        // the panel.
        int maxByScreen = Math.max(280, this.field_22789 - SCREEN_MARGIN * 2);
        int maxByHeight = Math.max(280, (int) (panelHeight() * 1.66F));
        return Math.min(desired, Math.min(maxByScreen, maxByHeight));
    }

    private int panelHeight() {
        int desired = pokemonCards ? POKEMON_PANEL_HEIGHT : PANEL_HEIGHT;
        // Height shrinks with the screen but never below 190. For example, a 240-high screen gives
        // min(270, max(190, 216)) = 216.
        return Math.min(desired, Math.max(190, this.field_22790 - SCREEN_MARGIN * 2));
    }

    private int panelX() {
        return (this.field_22789 - panelWidth()) / 2;
    }

    private int panelY() {
        // The panel is centered vertically, but its top stays at least 6 pixels from the top when
        // the panel is taller than the screen.
        return Math.max(6, (this.field_22790 - panelHeight()) / 2);
    }

    private int contentPadding() {
        return pokemonCards ? PADDING + 16 : PADDING + 18;
    }

    private int searchY() {
        return panelY() + 54;
    }

    private int rowStartY() {
        return panelY() + (pokemonCards ? 78 : 82);
    }

    private int footerY() {
        return panelY() + panelHeight() - FOOTER_PADDING - 20;
    }

    /**
     * Tries, in order: the species translation key built from the id, the fallback read as a
     * translation key, the species' translated name, its raw name made readable, and finally
     * cleanFallbackName. The first usable result wins.
     */
    public static String localizedPokemonName(String id, String fallback) {
        class_2960 identifier = class_2960.method_12829(id);
        Species species = identifier == null ? null : PokemonSpecies.getByIdentifier(identifier);
        String translatedFromId = translatedPokemonKey(identifier);
        if (isUsableName(translatedFromId)) {
            return translatedFromId;
        }
        String translatedFallback = translatedKey(fallback);
        if (isUsableName(translatedFallback)) {
            return translatedFallback;
        }
        // Without a species, the last two steps are skipped and the fallback text or the id path
        // is used instead.
        if (species == null) {
            return cleanFallbackName(fallback, id);
        }
        String translated = species.getTranslatedName().getString();
        if (isUsableName(translated)) {
            return translated;
        }
        String rawName = species.getName();
        if (isUsableName(rawName)) {
            return humanizeWords(rawName);
        }
        return cleanFallbackName(fallback, id);
    }

    private static String translatedPokemonKey(class_2960 identifier) {
        if (identifier == null) {
            return "";
        }
        // For "cobblemon:eevee" this looks up "cobblemon.species.eevee.name".
        return translatedKey(identifier.method_12836() + ".species." + identifier.method_12832() + ".name");
    }

    private static String translatedKey(String key) {
        // Text with no dot is never treated as a key, so a plain display name is not looked up as
        // a translation.
        if (key == null || key.isBlank() || !key.contains(".")) {
            return "";
        }
        String translated = class_2561.method_43471(key).getString();
        // A lookup that returns its own key means no translation exists; that case becomes "" so
        // isUsableName rejects it.
        return translated.equals(key) ? "" : translated;
    }

    public static String localizedBiomeName(String id, String fallback) {
        class_2960 identifier = class_2960.method_12829(id);
        if (identifier == null) {
            return cleanFallbackName(fallback, id);
        }
        String translationKey = "biome." + identifier.method_12836() + "." + identifier.method_12832();
        String translated = class_2561.method_43471(translationKey).getString();
        // On a French client the built-in French name is used before the game's translation. It
        // falls through only when frenchBiomeName returns a blank string.
        if (isFrenchClient()) {
            String frenchFallback = frenchBiomeName(identifier.method_12832());
            if (!frenchFallback.isBlank()) {
                return frenchFallback;
            }
        }
        // The extra equals check rejects a key that came back untranslated, which isUsableName
        // alone would accept since biome keys do not end in ".name".
        if (isUsableName(translated) && !translated.equals(translationKey)) {
            return translated;
        }
        return cleanFallbackName(fallback, id);
    }

    private static boolean isFrenchClient() {
        class_310 client = class_310.method_1551();
        // Gives false when the client or the value from method_1526 is null, so this can be called
        // even when there is no client.
        return client != null
                && client.method_1526() != null
                && client.method_1526().method_4669().toLowerCase(Locale.ROOT).startsWith("fr");
    }

    private static String frenchBiomeName(String path) {
        if (path == null || path.isBlank()) {
            return "";
        }
        // Dashes count as underscores and runs of underscores are merged, so "snowy--taiga" splits
        // into "snowy" and "taiga".
        String[] words = path.toLowerCase(Locale.ROOT).replace('-', '_').split("_+");
        String joined = String.join(" ", words);
        Map<String, String> direct = Map.ofEntries(
                Map.entry("badlands", "Badlands"),
                Map.entry("bamboo jungle", "Jungle de bambou"),
                Map.entry("beach", "Plage"),
                Map.entry("birch forest", "Forêt de bouleaux"),
                Map.entry("cherry grove", "Cerisaie"),
                Map.entry("dark forest", "Forêt sombre"),
                Map.entry("deep dark", "Abîmes"),
                Map.entry("desert", "Désert"),
                Map.entry("flower forest", "Forêt fleurie"),
                Map.entry("forest", "Forêt"),
                Map.entry("jungle", "Jungle"),
                Map.entry("meadow", "Prairie"),
                Map.entry("mushroom fields", "Champs de champignons"),
                Map.entry("plains", "Plaines"),
                Map.entry("savanna", "Savane"),
                Map.entry("snowy plains", "Plaines enneigées"),
                Map.entry("swamp", "Marais"),
                Map.entry("taiga", "Taiga")
        );
        // Whole names in the direct table win over the word-by-word build below. For example
        // "dark_forest" maps straight to "Forêt sombre".
        String directName = direct.get(joined);
        if (directName != null) {
            return directName;
        }

        Map<String, String> nouns = Map.ofEntries(
                Map.entry("badlands", "badlands"),
                Map.entry("basin", "bassin"),
                Map.entry("bayou", "bayou"),
                Map.entry("beach", "plage"),
                Map.entry("bog", "tourbière"),
                Map.entry("boreal", "boréale"),
                Map.entry("canyon", "canyon"),
                Map.entry("clearing", "clairière"),
                Map.entry("cliffs", "falaises"),
                Map.entry("desert", "désert"),
                Map.entry("fen", "marécage"),
                Map.entry("field", "champ"),
                Map.entry("fields", "champs"),
                Map.entry("forest", "forêt"),
                Map.entry("grassland", "prairie"),
                Map.entry("grove", "bosquet"),
                Map.entry("highland", "hautes terres"),
                Map.entry("highlands", "hautes terres"),
                Map.entry("jungle", "jungle"),
                Map.entry("marsh", "marais"),
                Map.entry("meadow", "prairie"),
                Map.entry("moor", "lande"),
                Map.entry("outback", "outback"),
                Map.entry("plains", "plaines"),
                Map.entry("rainforest", "forêt tropicale"),
                Map.entry("savanna", "savane"),
                Map.entry("shrubland", "broussailles"),
                Map.entry("swamp", "marais"),
                Map.entry("taiga", "taiga"),
                Map.entry("tundra", "toundra"),
                Map.entry("wetland", "zone humide"),
                Map.entry("woodland", "bois"),
                Map.entry("woods", "bois")
        );
        Map<String, String> adjectives = Map.ofEntries(
                Map.entry("alpine", "alpine"),
                Map.entry("amaranth", "d'amarante"),
                Map.entry("araucaria", "d'araucaria"),
                Map.entry("aspen", "de trembles"),
                Map.entry("atacama", "d'Atacama"),
                Map.entry("autumnal", "automnale"),
                Map.entry("bamboo", "de bambou"),
                Map.entry("baobab", "de baobabs"),
                Map.entry("blooming", "fleurie"),
                Map.entry("boreal", "boréale"),
                Map.entry("cherry", "de cerisiers"),
                Map.entry("coniferous", "de conifères"),
                Map.entry("crag", "rocheuse"),
                Map.entry("cypress", "de cyprès"),
                Map.entry("dark", "sombre"),
                Map.entry("dead", "morte"),
                Map.entry("dense", "dense"),
                Map.entry("dry", "sèche"),
                Map.entry("eroded", "érodées"),
                Map.entry("flower", "fleurie"),
                Map.entry("flowering", "fleurie"),
                Map.entry("frozen", "gelée"),
                Map.entry("jacaranda", "de jacarandas"),
                Map.entry("lush", "luxuriante"),
                Map.entry("maple", "d'érables"),
                Map.entry("orchard", "verger"),
                Map.entry("overgrown", "envahie"),
                Map.entry("rainbow", "arc-en-ciel"),
                Map.entry("redwood", "de séquoias"),
                Map.entry("rocky", "rocheuse"),
                Map.entry("seasonal", "saisonnière"),
                Map.entry("snowy", "enneigée"),
                Map.entry("sparse", "clairsemée"),
                Map.entry("tropical", "tropicale"),
                Map.entry("weeping", "pleureuse"),
                Map.entry("windswept", "venteuse"),
                Map.entry("wooded", "boisee")
        );

        int nounIndex = -1;
        String noun = "";
        // Scans from the last word back, so the rightmost known noun heads the name. In
        // "boreal_forest", "forest" wins over "boreal", even though "boreal" is also in the nouns
        // table.
        for (int index = words.length - 1; index >= 0; index--) {
            String translated = nouns.get(words[index]);
            if (translated != null) {
                nounIndex = index;
                noun = translated;
                break;
            }
        }
        // With no known noun, the path is only made readable and no French ordering is applied.
        if (nounIndex < 0) {
            return humanizeWords(path);
        }

        List<String> before = new ArrayList<>();
        List<String> after = new ArrayList<>();
        for (int index = 0; index < words.length; index++) {
            if (index == nounIndex) {
                continue;
            }
            // Unknown words are made readable and lowercased. Phrases that start with "d'" or "de
            // " go after the plain adjectives. For example, "snowy_bamboo_forest" becomes "Forêt
            // enneigée de bambou".
            String translated = adjectives.getOrDefault(words[index], humanizeWords(words[index]).toLowerCase(Locale.ROOT));
            if (translated.startsWith("d'") || translated.startsWith("de ")) {
                after.add(translated);
            } else {
                before.add(translated);
            }
        }

        StringBuilder builder = new StringBuilder();
        // Only the noun is capitalized. For example "snowy_taiga" gives noun "taiga", adjective
        // "enneigée" and "Taiga enneigée".
        builder.append(capitalize(noun));
        for (String value : before) {
            builder.append(' ').append(value);
        }
        for (String value : after) {
            builder.append(' ').append(value);
        }
        return builder.toString();
    }

    private static String cleanFallbackName(String fallback, String id) {
        String translatedFallback = translatedKey(fallback);
        if (isUsableName(translatedFallback)) {
            return translatedFallback;
        }
        // A raw fallback equal to the id is skipped, so a bare id is shown as readable words
        // instead.
        if (isUsableName(fallback) && !fallback.equals(id)) {
            return fallback;
        }
        class_2960 identifier = class_2960.method_12829(id);
        // Uses only the path when the id parses, so "cobblemon:snowy_taiga" becomes "Snowy Taiga";
        // otherwise the whole id string is made readable.
        return humanizeWords(identifier == null ? id : identifier.method_12832());
    }

    private static boolean isUsableName(String name) {
        if (name == null || name.isBlank()) {
            return false;
        }
        String normalized = name.toLowerCase(Locale.ROOT);
        // Rejects text that still looks like a species translation key, such as an untranslated
        // "cobblemon.species.x.name".
        return !normalized.contains(".species.") && !normalized.endsWith(".name");
    }

    private static String humanizeWords(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        // Splits on separators, between a lowercase and an uppercase letter, and between a letter
        // and a digit. For example "mrMime2" becomes "mr Mime 2", and then "Mr Mime 2".
        String normalized = value
                .replace(':', ' ')
                .replace('_', ' ')
                .replace('-', ' ')
                .replaceAll("(?<=[a-z])(?=[A-Z])", " ")
                .replaceAll("(?<=[a-zA-Z])(?=\\d)", " ");
        StringBuilder builder = new StringBuilder();
        for (String part : normalized.split(" ")) {
            if (part.isBlank()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(capitalize(part));
        }
        return builder.toString();
    }

    private static String capitalize(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        // Lowercases everything after the first letter, so "HIGHLANDS" becomes "Highlands".
        return value.substring(0, 1).toUpperCase(Locale.ROOT)
                + (value.length() > 1 ? value.substring(1).toLowerCase(Locale.ROOT) : "");
    }

    private void drawPanel(class_332 context, int x, int y) {
        RalrovioMenuBackground.draw(context, x, y, panelWidth(), panelHeight());
    }

    public record Entry(String id, String displayName) {
        public Entry {
            id = id == null ? "" : id;
            // A null id becomes "" and a blank name falls back to the id, so every entry has a
            // non-null id and a name to show and to search.
            displayName = displayName == null || displayName.isBlank() ? id : displayName;
        }
    }
}
