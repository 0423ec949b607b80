/*
 * A paged, searchable picker of Poke Ball items for one spawn-zone Pokémon entry. The constructor
 * copies the entry's restriction flag and allowed ball ids into local state and builds a sorted
 * list of every registered PokeBallItem. Init lays out a search box, a mode toggle, a fixed grid
 * of card buttons and footer buttons. Refresh filters the list by the normalized query and shows
 * only the cards that map to an entry on the current page. Clicking a card toggles its id and
 * turns the restriction on; apply writes both back to the entry, while the back button returns to
 * the parent without writing.
 */
package fr.ralrovio.mod.client.spawnzone;

import com.cobblemon.mod.common.item.PokeBallItem;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.common.spawnzone.SpawnZonePokemonEntry;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_7923;

final class SpawnZonePokeBallScreen extends ScaledSpawnZoneScreen {
    private static final int COLUMNS = 4;
    private static final int ROWS = 6;
    /**
     * The grid is 24 cards; each page shows at most this many entries.
     */
    private static final int PER_PAGE = COLUMNS * ROWS;
    private static final int GAP = 5;
    private static final int CARD_HEIGHT = 42;

    private final SpawnZonePokemonEntryScreen parent;
    private final SpawnZonePokemonEntry pokemonEntry;
    private final List<Entry> allEntries;
    /**
     * This is a working copy, so the entry stays untouched until apply. Insertion order is kept,
     * so the applied list starts with the entry's existing ids and adds newly picked ones at the
     * end.
     */
    private final Set<String> selected;
    private final List<class_4185> cards = new ArrayList<>();
    /**
     * It starts empty, so pageCount returns 1 if it is called before the first refresh.
     */
    private List<Entry> filtered = List.of();
    private class_342 search;
    private class_4185 modeButton;
    private boolean restricted;
    private String query = "";
    private int page;
    private int cardWidth;

    SpawnZonePokeBallScreen(SpawnZonePokemonEntryScreen parent, SpawnZonePokemonEntry pokemonEntry) {
        super(class_2561.method_43471("screen.ralrovio.spawn_zone.capture_balls_title"));
        this.parent = parent;
        this.pokemonEntry = pokemonEntry;
        this.restricted = pokemonEntry.isCaptureBallRestriction();
        this.selected = new LinkedHashSet<>(pokemonEntry.getAllowedPokeBalls());
        // Walks every item registry id, keeps only PokeBallItem instances and pairs each with its
        // ball name id and display name. Blank ids are dropped, and distinct removes records equal
        // in item, id and name. The result is sorted case-insensitively by display name, with ties
        // ordered by id.
        this.allEntries = class_7923.field_41178.method_10235().stream()
            .map(class_7923.field_41178::method_10223)
            .filter(PokeBallItem.class::isInstance)
            .map(PokeBallItem.class::cast)
            .map(item -> new Entry(
                item,
                item.getPokeBall().getName().toString(),
                item.method_7854().method_7964().getString()
            ))
            .filter(entry -> !entry.id().isBlank())
            .distinct()
            .sorted(Comparator.comparing(Entry::name, String.CASE_INSENSITIVE_ORDER).thenComparing(Entry::id))
            .toList();
    }

    @Override
    protected void method_25426() {
        // The list is cleared so a repeated init starts from an empty grid instead of appending to
        // old buttons.
        this.cards.clear();
        this.search = new class_342(this.field_22793, 46, 52, 440, 20, class_2561.method_43471("screen.ralrovio.spawn_zone.search"));
        this.search.method_1880(64);
        // The stored query is restored, so the filter text survives a re-init.
        this.search.method_1852(this.query);
        this.search.method_47404(class_2561.method_43471("screen.ralrovio.spawn_zone.search"));
        // Any edit jumps back to the first page, because the old page may not exist under the new
        // filter.
        this.search.method_1863(value -> {
            this.query = value == null ? "" : value;
            this.page = 0;
            this.refresh();
        });
        this.method_37063(this.search);

        this.modeButton = this.method_37063(
            class_4185.method_46430(this.modeText(), button -> {
                // Only the flag flips; the selection is kept, so switching back to restricted
                // brings back the same balls.
                this.restricted = !this.restricted;
                this.refreshMode();
            }).method_46434(491, 52, 153, 20).method_46431()
        );

        int contentWidth = 598;
        // (598 - 3 * 5) / 4 = 145 with integer division. Card x is then 46 + column * 150, and row
        // y is 80 + row * 47, so the last row starts at 315 and ends at 357, above the footer at
        // 367.
        this.cardWidth = (contentWidth - (COLUMNS - 1) * GAP) / COLUMNS;
        int startY = 80;
        for (int index = 0; index < PER_PAGE; index++) {
            int row = index / COLUMNS;
            int column = index % COLUMNS;
            // This copy lets the lambda capture the slot as an effectively final value.
            int slot = index;
            class_4185 button = class_4185.method_46430(class_2561.method_43473(), ignored -> this.toggle(slot))
                .method_46434(46 + column * (this.cardWidth + GAP), startY + row * (CARD_HEIGHT + 5), this.cardWidth, CARD_HEIGHT)
                .method_46431();
            this.cards.add(button);
            this.method_37063(button);
        }

        int footerY = 367;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), ignored -> {
            this.page = Math.max(0, this.page - 1);
            this.refresh();
        }).method_46434(46, footerY, 32, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), ignored -> {
            // pageCount is at least 1, so this can never go below page 0.
            this.page = Math.min(this.pageCount() - 1, this.page + 1);
            this.refresh();
        }).method_46434(82, footerY, 32, 20).method_46431());
        this.method_37063(
            class_4185.method_46430(class_2561.method_43471("screen.ralrovio.spawn_zone.apply"), ignored -> this.apply())
                .method_46434(562, footerY, 82, 20).method_46431()
        );

        this.addThemedBackButton(() -> class_310.method_1551().method_1507(this.parent));
        // This runs after all widgets exist, so card visibility and the mode label match the
        // current state.
        this.refresh();
        this.method_48265(this.search);
    }

    private void refresh() {
        String normalized = normalize(this.query);
        this.filtered = normalized.isEmpty()
            ? this.allEntries
            : this.allEntries.stream()
                .filter(entry -> normalize(entry.name()).contains(normalized) || normalize(entry.id()).contains(normalized))
                .toList();
        // Clamps the page to the new range. With 30 matches there are 2 pages, and if page 1 then
        // filters down to 5 matches, the page becomes 0.
        this.page = Math.max(0, Math.min(this.page, this.pageCount() - 1));
        for (int index = 0; index < this.cards.size(); index++) {
            // A slot is shown only if it has an entry. On page 1 with 30 entries, slots 0–5 map to
            // indices 24–29 and stay active, while slots 6–23 are hidden and disabled.
            boolean visible = this.page * PER_PAGE + index < this.filtered.size();
            this.cards.get(index).field_22764 = visible;
            this.cards.get(index).field_22763 = visible;
        }
        this.refreshMode();
    }

    private void refreshMode() {
        // The label update is skipped until init has created the button.
        if (this.modeButton != null) {
            this.modeButton.method_25355(this.modeText());
        }
    }

    private class_2561 modeText() {
        return this.restricted
            ? class_2561.method_43469("screen.ralrovio.spawn_zone.capture_balls_selected", this.selected.size())
            : class_2561.method_43471("screen.ralrovio.spawn_zone.capture_balls_all");
    }

    private void toggle(int slot) {
        // Maps a grid slot to an index in the filtered list, since the same 24 buttons are reused
        // on every page.
        int index = this.page * PER_PAGE + slot;
        if (index < 0 || index >= this.filtered.size()) {
            return;
        }
        String id = this.filtered.get(index).id();
        // Any click switches to restricted mode, even one that removes a ball.
        this.restricted = true;
        // add returns false for an id that is already present, so a second click on a card
        // deselects it.
        if (!this.selected.add(id)) {
            this.selected.remove(id);
        }
        this.refreshMode();
    }

    private void apply() {
        this.pokemonEntry.setCaptureBallRestriction(this.restricted);
        // A new list is built from the set in its current order.
        this.pokemonEntry.setAllowedPokeBalls(new ArrayList<>(this.selected));
        class_310.method_1551().method_1507(this.parent);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The dim is drawn over the full window before the canvas starts; the mouse coordinates
        // are then converted so widgets get positions in canvas space.
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);
        int localMouseX = localMouseX(mouseX);
        int localMouseY = localMouseY(mouseY);
        beginCanvas(context);
        try {
            RalrovioMenuBackground.draw(context, 0, 0, 690, 414);
            context.method_27534(
                this.field_22793,
                this.field_22785,
                345,
                27,
                0xFFFFFFFF
            );
            // Widgets are drawn first, so the outline, check mark, icon and name drawn below
            // appear on top of each card.
            super.method_25394(context, localMouseX, localMouseY, delta);
            for (int slot = 0; slot < this.cards.size(); slot++) {
                int index = this.page * PER_PAGE + slot;
                if (index >= this.filtered.size()) {
                    continue;
                }
                Entry entry = this.filtered.get(index);
                class_4185 card = this.cards.get(slot);
                boolean chosen = this.selected.contains(entry.id());
                if (chosen) {
                    context.method_49601(
                        card.method_46426(),
                        card.method_46427(),
                        card.method_25368(),
                        card.method_25364(),
                        0xFFFFFFFF
                    );
                    context.method_27535(
                        this.field_22793,
                        class_2561.method_43470("✓"),
                        card.method_46426() + card.method_25368() - 13,
                        card.method_46427() + 5,
                        0xFFFFFFFF
                    );
                }
                class_1799 stack = entry.item().method_7854();
                context.method_51427(stack, card.method_46426() + 7, card.method_46427() + 13);
                int textX = card.method_46426() + 29;
                // The name is trimmed to fit; for a 145-wide card this leaves 100 pixels after the
                // 29-pixel icon offset.
                int textWidth = card.method_25368() - 45;
                context.method_27535(
                    this.field_22793,
                    class_2561.method_43470(this.field_22793.method_27523(entry.name(), textWidth)),
                    textX,
                    card.method_46427() + 17,
                    0xFFFFFFFF
                );
            }
            // The page is shown 1-based, next to the page total and the number of matches.
            context.method_27535(
                this.field_22793,
                class_2561.method_43469("screen.ralrovio.spawn_zone.page", this.page + 1, this.pageCount(), this.filtered.size()),
                124,
                373,
                0xFFFFFFFF
            );
            // Warns when restricted mode has nothing selected.
            if (this.restricted && this.selected.isEmpty()) {
                context.method_27534(
                    this.field_22793,
                    class_2561.method_43471("screen.ralrovio.spawn_zone.capture_balls_none"),
                    345,
                    373,
                    0xFFFFFFFF
                );
            }
        } finally {
            // finally makes endCanvas run even if drawing throws, balancing beginCanvas.
            endCanvas(context);
        }
    }

    private int pageCount() {
        // This is a ceiling division: 25 entries give (25 + 23) / 24 = 2 pages, and 0 entries give
        // 0, which is raised to 1.
        return Math.max(1, (this.filtered.size() + PER_PAGE - 1) / PER_PAGE);
    }

    private static String normalize(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        // NFD splits accented letters into base letters plus combining marks, and \p{M} removes
        // those marks. ROOT lowercasing then lets "É" match "e" regardless of the system locale.
        return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /**
     * Left empty so the default background is not drawn; render draws its own dim and panel.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private record Entry(PokeBallItem item, String id, String name) {
    }
}
