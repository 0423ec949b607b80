/*
 * Shows every Cobblemon species that has a resource identifier as a paged, searchable grid of 18
 * cards (3 columns by 6 rows), sorted by translated name and then id. Typing in the search box
 * resets to the first page and calls refresh, which filters the list, clamps the page and hides or
 * disables cards past the last match. Clicking a card passes that entry's id to the selection
 * consumer. Rendering draws a model and the name on each visible card, outlines the card whose id
 * equals the id passed in, and caches model widgets by id, position and size.
 */
package fr.ralrovio.mod.client.spawnzone;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

final class SpawnZonePokemonPickerScreen extends ScaledSpawnZoneScreen {
    private static final int COLUMNS = 3;
    private static final int ROWS = 6;
    private static final int PER_PAGE = COLUMNS * ROWS;
    private static final int GAP = 5;
    private final class_437 parent;
    /**
     * A null id is stored as an empty string so the equality test in render needs no null check.
     */
    private final String selectedId;
    private final Consumer<String> selection;
    private final List<Entry> allEntries;
    private final List<class_4185> cards = new ArrayList<>();
    /**
     * Cleared on every init, so widgets built for an old window size are dropped.
     */
    private final Map<String, ModelWidget> models = new HashMap<>();
    private List<Entry> filtered = List.of();
    private class_342 search;
    private String query = "";
    private int page;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int cardWidth;

    SpawnZonePokemonPickerScreen(class_437 parent, String selectedId, Consumer<String> selection) {
        super(class_2561.method_43471("screen.ralrovio.spawn_zone.choose_pokemon"));
        this.parent = parent;
        this.selectedId = selectedId == null ? "" : selectedId;
        this.selection = selection;
        // Built once per screen instance; species without an identifier are skipped, and equal
        // names in any letter case are ordered by id.
        this.allEntries = PokemonSpecies.getSpecies().stream()
                .filter(species -> species != null && species.getResourceIdentifier() != null)
                .map(species -> new Entry(species, species.getResourceIdentifier().toString(), species.getTranslatedName().getString()))
                .sorted(Comparator.comparing(Entry::name, String.CASE_INSENSITIVE_ORDER).thenComparing(Entry::id))
                .toList();
    }

    @Override
    protected void method_25426() {
        panelWidth = 690;
        panelHeight = 414;
        panelX = 0;
        panelY = 0;
        cards.clear();
        models.clear();

        search = new class_342(field_22793, 46, 52, 598, 20, class_2561.method_43471("screen.ralrovio.spawn_zone.search"));
        search.method_1880(64);
        search.method_1852(query);
        search.method_47404(class_2561.method_43471("screen.ralrovio.spawn_zone.search"));
        // Any change jumps back to page 0, because the old page may not exist in the new match
        // list.
        search.method_1863(value -> {
            query = value == null ? "" : value;
            page = 0;
            refresh();
        });
        method_37063(search);

        int contentWidth = 598;
        // (598 - 2 * 5) / 3 = 196, so the three columns start at x 46, 247 and 448 and the last
        // one ends at 644.
        cardWidth = (contentWidth - GAP * 2) / COLUMNS;
        int startY = 80;
        int cardHeight = 42;
        // Slot 7, for example, is row 2, column 1, placed at x 247 and y 80 + 2 * 47 = 174.
        for (int index = 0; index < PER_PAGE; index++) {
            int row = index / COLUMNS;
            int column = index % COLUMNS;
            final int slot = index;
            // Each button captures its slot, not an entry, so after filtering or paging the same
            // button picks whatever entry now sits in that slot.
            class_4185 button = class_4185.method_46430(class_2561.method_43473(), ignored -> choose(slot))
                    .method_46434(46 + column * (cardWidth + GAP), startY + row * (cardHeight + GAP), cardWidth, cardHeight)
                    .method_46431();
            cards.add(button);
            method_37063(button);
        }

        int footerY = 367;
        method_37063(class_4185.method_46430(class_2561.method_43470("<"), ignored -> {
            page = Math.max(0, page - 1);
            refresh();
        }).method_46434(46, footerY, 32, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470(">"), ignored -> {
            // pageCount() is at least 1, so this never moves past the last page.
            page = Math.min(pageCount() - 1, page + 1);
            refresh();
        }).method_46434(82, footerY, 32, 20).method_46431());
        addThemedBackButton(() -> class_310.method_1551().method_1507(parent));

        // Runs after the cards exist so their visibility matches the current query on the first
        // frame.
        refresh();
        method_48265(search);
    }

    private void refresh() {
        String normalized = normalize(query);
        // An empty or blank query reuses the full list without copying it.
        filtered = normalized.isEmpty()
                ? allEntries
                : allEntries.stream()
                .filter(entry -> normalize(entry.name()).contains(normalized)
                        || normalize(entry.id()).contains(normalized))
                .toList();
        // Keeps the page in range when the match count shrinks; since pageCount() is at least 1,
        // the result is never negative.
        page = Math.max(0, Math.min(page, pageCount() - 1));
        for (int index = 0; index < cards.size(); index++) {
            // With 40 matches on the third page (page 2), only slots 0 to 3 map to entries 36 to
            // 39 and stay visible.
            boolean visible = page * PER_PAGE + index < filtered.size();
            cards.get(index).field_22764 = visible;
            cards.get(index).field_22763 = visible;
        }
    }

    private void choose(int slot) {
        int index = page * PER_PAGE + slot;
        // Rechecked here because a stale slot can point past the filtered list.
        if (index >= 0 && index < filtered.size()) {
            selection.accept(filtered.get(index).id());
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // No default background; the screen dim is drawn in render.
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The dim covers the whole window before the canvas starts. The mouse position is
        // converted to canvas coordinates so widget hover matches the canvas layout.
        RalrovioMenuBackground.drawScreenDim(context, field_22789, field_22790);
        int localMouseX = localMouseX(mouseX);
        int localMouseY = localMouseY(mouseY);
        beginCanvas(context);
        // endCanvas runs in finally so the canvas is always closed, even if drawing throws.
        try {
            RalrovioMenuBackground.draw(context, panelX, panelY, panelWidth, panelHeight);
            context.method_27534(field_22793, field_22785, 345, 27, -1);

            super.method_25394(context, localMouseX, localMouseY, delta);

            for (int slot = 0; slot < cards.size(); slot++) {
                int index = page * PER_PAGE + slot;
                if (index >= filtered.size()) continue;
                Entry entry = filtered.get(index);
                class_4185 card = cards.get(slot);
                if (entry.id().equals(selectedId)) {
                    context.method_49601(card.method_46426(), card.method_46427(), card.method_25368(), card.method_25364(), 0xFFFFFFFF);
                }
                // With the 42-pixel card height this is 38; the floor of 26 only applies to
                // shorter cards.
                int localModelSize = Math.max(26, card.method_25364() - 4);
                // The model widget gets screen coordinates, while the name text below stays in
                // canvas coordinates.
                int modelX = screenX(card.method_46426() + 3);
                int modelY = screenY(card.method_46427() + 2);
                int modelSize = screenSize(localModelSize);
                ModelWidget model = model(entry, modelX, modelY, modelSize);
                renderPokemonModel(context, model, localMouseX, localMouseY, delta, 13.0F, animatedRotation(), 180.0F);
                // For a 196-wide card the name starts 45 pixels in and is cut to 148 pixels.
                int textX = card.method_46426() + localModelSize + 7;
                int textWidth = card.method_25368() - localModelSize - 10;
                // Vertical offset is max(5, 42 / 2 - 4) = 17 for the standard card height.
                context.method_27535(field_22793, class_2561.method_43470(field_22793.method_27523(entry.name(), textWidth)), textX, card.method_46427() + Math.max(5, card.method_25364() / 2 - 4), -1);
            }

            // Arguments are the one-based page, the total page count and the number of matches.
            class_2561 pageText = class_2561.method_43469("screen.ralrovio.spawn_zone.page", page + 1, pageCount(), filtered.size());
            context.method_27535(field_22793, pageText, 124, 373, -1);
        } finally {
            endCanvas(context);
        }
    }

    private ModelWidget model(Entry entry, int x, int y, int size) {
        // Position and size are part of the key, so one species shown in another slot or at
        // another scale gets a separate widget; entries accumulate until the next init.
        String key = entry.id() + "@" + x + "," + y + "," + size;
        if (models.containsKey(key)) return models.get(key);

        RenderablePokemon pokemon = new RenderablePokemon(entry.species(), Set.of(), class_1799.field_8037);
        // Scale grows with the model size, for example 38 / 32 = 1.1875 for a standard card.
        ModelWidget widget = new ModelWidget(x, y, size, size, pokemon, size / 32.0F, animatedRotation(), -size * 0.12, false, false);
        widget.setPokemon(pokemon);
        models.put(key, widget);
        return widget;
    }

    private int pageCount() {
        // Ceiling division with a floor of one: 0 matches give 1 page, 18 give 1 and 19 give 2.
        return Math.max(1, (filtered.size() + PER_PAGE - 1) / PER_PAGE);
    }

    /**
     * Decomposes to NFD, removes combining marks and lowercases, so "Évoli" and "EVOLI" both
     * become "evoli".
     */
    private static String normalize(String value) {
        if (value == null || value.isBlank()) return "";
        return java.text.Normalizer.normalize(value, java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT);
    }

    private float animatedRotation() {
        // Completes a full turn every 15 seconds, starting from 325 degrees.
        return 325.0F + ((System.currentTimeMillis() % 15000L) / 15000.0F) * 360.0F;
    }

    private record Entry(Species species, String id, String name) {}
}
