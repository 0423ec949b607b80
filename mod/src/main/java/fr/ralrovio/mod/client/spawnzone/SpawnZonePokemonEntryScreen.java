/*
 * Edits a single SpawnZonePokemonEntry through a form of text fields, an enabled toggle and three
 * self-drawn dropdowns (time, weather, spawn mode), with a live model preview beside it. Edits
 * pass into the shared entry object in two ways: commitSoft copies field text leniently before any
 * action that leaves or rebuilds the screen, and apply validates every field strictly before
 * handing the entry to the parent. The picker, stats, loot and capture-ball screens receive the
 * same entry and this screen as their parent, so they change the object being edited. The preview
 * model is rebuilt only when previewKey changes, and any text edit clears that key.
 */
package fr.ralrovio.mod.client.spawnzone;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.common.spawnzone.SpawnZonePokemonEntry;

import java.math.BigDecimal;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;

import org.lwjgl.glfw.GLFW;

public final class SpawnZonePokemonEntryScreen extends ScaledSpawnZoneScreen {

    /**
     * These strings are stored on the entry and also form the suffix of the
     * "screen.ralrovio.spawn_zone.rule." translation key. A value added here needs a matching
     * key.
     */
    private static final String[] TIMES = {"any", "day", "night", "dawn", "dusk"};
    /**
     * Same rule as TIMES: each value is stored on the entry and is also appended to the rule
     * translation key for its label.
     */
    private static final String[] WEATHER = {"any", "clear", "rain", "thunder"};
    /**
     * Unlike the other two lists this one has no "any" choice, so the mode dropdown always offers
     * one of three concrete modes.
     */
    private static final String[] MODES = {
            "surface",
            "water",
            "air"
    };

    /**
     * Shared by drawing and hit-testing: rows are drawn at y + i * 18 and a click maps back with
     * (mouseY - listY) / 18, so both must use this one constant.
     */
    private static final int DROPDOWN_ROW_HEIGHT = 18;
    /**
     * The form spans x 45 to 475; the preview box starts at PREVIEW_X and ends at 646.
     */
    private static final int FORM_X = 45;
    private static final int FORM_WIDTH = 430;
    private static final int PREVIEW_X = 488;

    private final SpawnZoneManagerScreen parent;
    /**
     * A negative index means a new entry: the title uses the "add" key and no remove button is
     * built.
     */
    private final int entryIndex;
    /**
     * Mutated in place by commitSoft, the dropdowns, the toggle, the picker callback and apply.
     */
    private final SpawnZonePokemonEntry entry;

    private class_342 speciesField;
    private class_342 propertiesField;
    private class_342 minLevelField;
    private class_342 maxLevelField;
    private class_342 chanceField;
    private class_342 shinyField;
    private class_342 maxAliveField;

    private class_4185 timeDropdownButton;
    private class_4185 weatherDropdownButton;
    private class_4185 modeDropdownButton;
    /**
     * Null while every dropdown is closed; only one can be open at a time.
     */
    private Dropdown openDropdown;

    private class_2561 status;
    private ModelWidget preview;
    /**
     * Empty means no preview has been built for the current text, so the next render creates one.
     */
    private String previewKey = "";
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;

    private enum Dropdown { TIME, WEATHER, MODE }

    SpawnZonePokemonEntryScreen(
            SpawnZoneManagerScreen parent,
            int entryIndex,
            SpawnZonePokemonEntry entry
    ) {
        // Title is the add or edit key depending on the sign of entryIndex.
        super(class_2561.method_43471(entryIndex < 0
                ? "screen.ralrovio.spawn_zone.pokemon_add"
                : "screen.ralrovio.spawn_zone.pokemon_edit"));
        this.parent = parent;
        this.entryIndex = entryIndex;
        this.entry = entry;
    }

    @Override
    protected void method_25426() {
        // Cleared on every build so a dropdown never stays open against freshly created buttons.
        openDropdown = null;
        panelWidth = 690;
        panelHeight = 414;
        panelX = 0;
        panelY = 0;

        int x = FORM_X;
        int w = FORM_WIDTH;
        // Width w - 78 leaves room for the 72-wide browse button plus a 6-pixel gap: 430 - 78 =
        // 352, and the button sits at x + 358.
        speciesField = field(x, panelY + 62, w - 72 - 6, entry.getSpecies(), 128);
        method_37063(class_4185.method_46430(
                class_2561.method_43471("screen.ralrovio.spawn_zone.browse"),
                ignored -> openPicker()
        ).method_46434(x + w - 72, panelY + 62, 72, 20).method_46431());

        propertiesField = field(x, panelY + 99, w, entry.getProperties(), 512);

        // Three equal columns with two 6-pixel gaps: (430 - 12) / 3 = 139, giving columns at x 45,
        // 190 and 335.
        int third = (w - 12) / 3;
        minLevelField = field(x, panelY + 136, third, Integer.toString(entry.getMinLevel()), 3);
        maxLevelField = field(x + third + 6, panelY + 136, third, Integer.toString(entry.getMaxLevel()), 3);
        chanceField = field(x + (third + 6) * 2, panelY + 136, third, format(entry.getSpawnChance()), 18);

        // Two columns with one gap: (430 - 6) / 2 = 212, so the cap field starts at 45 + 218 =
        // 263.
        int half = (w - 6) / 2;
        // A negative stored shiny chance means unset and shows as an empty field; apply and
        // commitSoft turn an empty field back into -1.
        shinyField = field(x, panelY + 173, half,
                entry.getShinyChance() < 0 ? "" : format(entry.getShinyChance()), 12);
        maxAliveField = field(x + half + 6, panelY + 173, half,
                Integer.toString(entry.getMaxAlive()), 3);

        method_37063(class_4185.method_46430(
                toggleText(),
                ignored -> {
                    // Field text is copied into the entry first because the rebuild that follows
                    // recreates every field from the entry, and the toggle label is only computed
                    // when the button is built.
                    commitSoft();
                    entry.setEnabled(!entry.isEnabled());
                    method_41843();
                }
        ).method_46434(x, panelY + 207, w, 20).method_46431());

        // Same three-column split as the level row, so each dropdown button lines up with the
        // field above it.
        int cycleWidth = (w - 12) / 3;
        timeDropdownButton = method_37063(class_4185.method_46430(
                dropdownText(Dropdown.TIME),
                ignored -> toggleDropdown(Dropdown.TIME)
        ).method_46434(x, panelY + 233, cycleWidth, 20).method_46431());
        weatherDropdownButton = method_37063(class_4185.method_46430(
                dropdownText(Dropdown.WEATHER),
                ignored -> toggleDropdown(Dropdown.WEATHER)
        ).method_46434(x + cycleWidth + 6, panelY + 233, cycleWidth, 20).method_46431());
        modeDropdownButton = method_37063(class_4185.method_46430(
                dropdownText(Dropdown.MODE),
                ignored -> toggleDropdown(Dropdown.MODE)
        ).method_46434(x + (cycleWidth + 6) * 2, panelY + 233, cycleWidth, 20).method_46431());

        int navWidth = (w - 12) / 3;
        method_37063(class_4185.method_46430(
                class_2561.method_43471("screen.ralrovio.spawn_zone.stats"),
                ignored -> openStats()
        ).method_46434(x, panelY + 286, navWidth, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43471("screen.ralrovio.spawn_zone.loot"),
                ignored -> openLoot()
        ).method_46434(x + navWidth + 6, panelY + 286, navWidth, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43471("screen.ralrovio.spawn_zone.capture_balls"),
                ignored -> openCaptureBalls()
        ).method_46434(x + (navWidth + 6) * 2, panelY + 286, navWidth, 20).method_46431());

        // The bottom row uses fixed coordinates: apply at 648 - 82 * 2 - 6 = 472 and cancel at 648
        // - 82 = 566.
        int bottomY = 367;
        int buttonW = 82;
        int right = 648;

        // Passing null to the parent for this index is how an existing entry is removed.
        if (entryIndex >= 0) {
            method_37063(class_4185.method_46430(
                    class_2561.method_43471("screen.ralrovio.spawn_zone.remove_pokemon"),
                    ignored -> parent.applyPokemonEntry(entryIndex, null)
            ).method_46434(x, bottomY, 112, 20).method_46431());
        }

        method_37063(class_4185.method_46430(
                class_2561.method_43471("screen.ralrovio.spawn_zone.apply"),
                ignored -> apply()
        ).method_46434(right - buttonW * 2 - 6, bottomY, buttonW, 20).method_46431());
        // Cancel runs neither commitSoft nor apply, but changes already written to the shared
        // entry by the toggle, the dropdowns or sub-screens stay on that object.
        method_37063(class_4185.method_46430(
                class_2561.method_43471("screen.ralrovio.spawn_zone.cancel"),
                ignored -> class_310.method_1551().method_1507(parent)
        ).method_46434(right - buttonW, bottomY, buttonW, 20).method_46431());
    }

    /**
     * Builds a 20-pixel-high field with a length limit, shows null content as empty and registers
     * the field as a widget.
     */
    private class_342 field(int x, int y, int width, String content, int maxLength) {
        class_342 field = new class_342(
                this.field_22793,
                x,
                y,
                width,
                20,
                class_2561.method_43473()
        );
        field.method_1880(maxLength);
        field.method_1852(content == null ? "" : content);
        // Any text change invalidates the preview so it is rebuilt from the new text on the next
        // frame.
        field.method_1863(ignored -> previewKey = "");
        method_37063(field);
        return field;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        RalrovioMenuBackground.drawScreenDim(
                context,
                this.field_22789,
                this.field_22790
        );
        // Mouse positions are converted before the canvas begins, and these converted values are
        // the ones passed to the widgets, the preview and the dropdown hit tests.
        int localMouseX = localMouseX(mouseX);
        int localMouseY = localMouseY(mouseY);
        beginCanvas(context);
        // The try/finally keeps beginCanvas and endCanvas paired even if drawing throws.
        try {
            RalrovioMenuBackground.draw(
                    context,
                    panelX,
                    panelY,
                    panelWidth,
                    panelHeight
            );

        context.method_27534(
                field_22793,
                field_22785,
                345,
                27,
                -1
        );

        int x = FORM_X;
        int w = FORM_WIDTH;
        label(context, "screen.ralrovio.spawn_zone.species", x, panelY + 51);
        label(context, "screen.ralrovio.spawn_zone.properties", x, panelY + 88);
        int third = (w - 12) / 3;
        label(context, "screen.ralrovio.spawn_zone.min_level", x, panelY + 125);
        label(context, "screen.ralrovio.spawn_zone.max_level", x + third + 6, panelY + 125);
        label(context, "screen.ralrovio.spawn_zone.spawn_chance", x + (third + 6) * 2, panelY + 125);
        int half = (w - 6) / 2;
        label(context, "screen.ralrovio.spawn_zone.shiny_chance", x, panelY + 162);
        label(context, "screen.ralrovio.spawn_zone.entry_cap", x + half + 6, panelY + 162);

        // The properties hint is fitted to the form width before drawing.
        String help = field_22793.method_27523(
                class_2561.method_43471("screen.ralrovio.spawn_zone.properties_hint").getString(),
                w
        );
        context.method_27535(field_22793, class_2561.method_43470(help), x, panelY + 261, -1);

        // A translucent box behind the preview; its label is centred at 567, the middle of 488 and
        // 646.
        context.method_25294(PREVIEW_X, panelY + 49, 646, panelY + 254, 0x5A101010);
        context.method_27534(
                field_22793,
                class_2561.method_43471("screen.ralrovio.spawn_zone.preview"),
                567,
                panelY + 57,
                -1
        );
        // Widgets draw here, after the labels and the preview box but before the model, the status
        // line and the dropdown list.
        super.method_25394(context, localMouseX, localMouseY, delta);
        renderPreview(
                context,
                localMouseX,
                localMouseY,
                delta,
                PREVIEW_X
        );

        // Holds the last apply error, fitted to 602 pixels; it stays until the screen object is
        // replaced.
        if (status != null) {
            context.method_27535(field_22793, class_2561.method_43470(field_22793.method_27523(
                    status.getString(),
                    602
            )), x, 346, -1);
        }

        // Drawn last so the open list covers the widgets underneath it.
        renderOpenDropdown(context, localMouseX, localMouseY);
        } finally {
            endCanvas(context);
        }
    }

    /**
     * Draws the open list directly under its button at the same width, one row per value.
     */
    private void renderOpenDropdown(class_332 context, int mouseX, int mouseY) {
        if (openDropdown == null) {
            return;
        }
        class_4185 button = dropdownButton(openDropdown);
        String[] values = dropdownValues(openDropdown);
        // Nothing is drawn if the button was not built yet or the value list is empty.
        if (button == null || values.length == 0) {
            return;
        }

        int x = button.method_46426();
        int y = button.method_46427() + button.method_25364();
        int width = button.method_25368();

        context.method_51448().method_22903();
        // Pushing the z offset inside a push/pop pair lifts the rows above widgets drawn earlier
        // without affecting anything drawn after.
        context.method_51448().method_46416(0.0F, 0.0F, 300.0F);
        String selected = dropdownValue(openDropdown);
        for (int i = 0; i < values.length; i++) {
            int rowY = y + i * DROPDOWN_ROW_HEIGHT;
            boolean hovered = isInside(
                    mouseX,
                    mouseY,
                    x,
                    rowY,
                    width,
                    DROPDOWN_ROW_HEIGHT
            );
            boolean active = values[i].equals(selected);
            // Hover wins over selection: the hovered row is lightest, the entry's current value is
            // mid-grey and the rest are darkest.
            int fill = hovered ? 0xFF7A7A7A : active ? 0xFF686868 : 0xFF555555;
            int top = hovered ? 0xFFB8B8B8 : 0xFF8C8C8C;
            context.method_25294(x, rowY, x + width, rowY + DROPDOWN_ROW_HEIGHT, fill);
            // Each row gets a one-pixel highlight line at the top and a dark line at the bottom,
            // which separates adjacent rows.
            context.method_25294(x, rowY, x + width, rowY + 1, top);
            context.method_25294(
                    x,
                    rowY + DROPDOWN_ROW_HEIGHT - 1,
                    x + width,
                    rowY + DROPDOWN_ROW_HEIGHT,
                    0xFF303030
            );
            class_2561 option = class_2561.method_43471("screen.ralrovio.spawn_zone.rule." + values[i]);
            context.method_27534(
                    field_22793,
                    option,
                    x + width / 2,
                    rowY + 5,
                    -1
            );
        }
        context.method_51448().method_22909();
    }

    private void toggleDropdown(Dropdown dropdown) {
        // Clicking the button of the open dropdown closes it; clicking another button switches to
        // that list. Labels are refreshed so the arrow flips.
        openDropdown = openDropdown == dropdown ? null : dropdown;
        refreshDropdownLabels();
    }

    private void refreshDropdownLabels() {
        if (timeDropdownButton != null) {
            timeDropdownButton.method_25355(dropdownText(Dropdown.TIME));
        }
        if (weatherDropdownButton != null) {
            weatherDropdownButton.method_25355(dropdownText(Dropdown.WEATHER));
        }
        if (modeDropdownButton != null) {
            modeDropdownButton.method_25355(dropdownText(Dropdown.MODE));
        }
    }

    /**
     * The label combines the dropdown's name key with the current value's rule key, then adds an
     * up arrow when open and a down arrow when closed.
     */
    private class_2561 dropdownText(Dropdown dropdown) {
        String key = switch (dropdown) {
            case TIME -> "screen.ralrovio.spawn_zone.time";
            case WEATHER -> "screen.ralrovio.spawn_zone.weather";
            case MODE -> "screen.ralrovio.spawn_zone.mode";
        };
        return class_2561.method_43469(
                key,
                class_2561.method_43471("screen.ralrovio.spawn_zone.rule." + dropdownValue(dropdown))
        ).method_10852(class_2561.method_43470(openDropdown == dropdown ? "  \u25b4" : "  \u25be"));
    }

    /**
     * Values come from the entry's normalized getters, so the label and the highlighted row always
     * show what the entry holds, not field text.
     */
    private String dropdownValue(Dropdown dropdown) {
        return switch (dropdown) {
            case TIME -> entry.normalizedTime();
            case WEATHER -> entry.normalizedWeather();
            case MODE -> entry.normalizedSpawnMode();
        };
    }

    private static String[] dropdownValues(Dropdown dropdown) {
        return switch (dropdown) {
            case TIME -> TIMES;
            case WEATHER -> WEATHER;
            case MODE -> MODES;
        };
    }

    private class_4185 dropdownButton(Dropdown dropdown) {
        return switch (dropdown) {
            case TIME -> timeDropdownButton;
            case WEATHER -> weatherDropdownButton;
            case MODE -> modeDropdownButton;
        };
    }

    /**
     * Requires openDropdown to be non-null. Returns false only when the click is outside the list
     * area. For example, with the time button at y 233 and height 20 the list starts at 253, and a
     * click at y 290 gives (290 - 253) / 18 = 2, which selects "night".
     */
    private boolean selectDropdownOption(int mouseX, int mouseY) {
        class_4185 button = dropdownButton(openDropdown);
        String[] values = dropdownValues(openDropdown);
        int listY = button.method_46427() + button.method_25364();
        if (!isInside(
                mouseX,
                mouseY,
                button.method_46426(),
                listY,
                button.method_25368(),
                values.length * DROPDOWN_ROW_HEIGHT
        )) {
            return false;
        }
        int index = (mouseY - listY) / DROPDOWN_ROW_HEIGHT;
        // A click inside the list area is still reported as handled even if no row index results,
        // so it never reaches widgets underneath.
        if (index < 0 || index >= values.length) {
            return true;
        }
        // Field text is committed along with the chosen value so the entry holds both.
        commitSoft();
        switch (openDropdown) {
            case TIME -> entry.setTime(values[index]);
            case WEATHER -> entry.setWeather(values[index]);
            case MODE -> entry.setSpawnMode(values[index]);
        }
        openDropdown = null;
        refreshDropdownLabels();
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int localX = localMouseX(mouseX);
        int localY = localMouseY(mouseY);
        // An open dropdown gets the first left click. Any click outside it closes it, except on
        // its own button, whose handler then toggles it closed; closing it here as well would make
        // that handler reopen it.
        if (openDropdown != null) {
            if (button == 0 && selectDropdownOption(localX, localY)) {
                return true;
            }
            class_4185 anchor = dropdownButton(openDropdown);
            if (!isInside(
                    localX,
                    localY,
                    anchor.method_46426(),
                    anchor.method_46427(),
                    anchor.method_25368(),
                    anchor.method_25364()
            )) {
                openDropdown = null;
                refreshDropdownLabels();
            }
        }
        // The original unconverted coordinates are passed on, so a click that closed the dropdown
        // still reaches the widget under it.
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape closes an open dropdown and is consumed, so only a second Escape reaches the
        // default key handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && openDropdown != null) {
            openDropdown = null;
            refreshDropdownLabels();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Half-open bounds: the right and bottom edges are outside, so adjacent rows never both match
     * one point.
     */
    private static boolean isInside(
            double mouseX,
            double mouseY,
            int x,
            int y,
            int width,
            int height
    ) {
        return mouseX >= x
                && mouseX < x + width
                && mouseY >= y
                && mouseY < y + height;
    }

    private void renderPreview(
            class_332 context,
            int mouseX,
            int mouseY,
            float delta,
            int previewX
    ) {
        // The cache key joins the typed properties with the model's converted position and size,
        // so the preview is rebuilt when the text or the layout changes.
        String full = currentFullProperties();
        int modelX = screenX(previewX + 21);
        int modelY = screenY(panelY + 72);
        int modelSize = screenSize(116);
        String key = full + "@" + modelX + "," + modelY + "," + modelSize;
        if (!key.equals(previewKey)) {
            previewKey = key;
            preview = createPreview(full, modelX, modelY, modelSize);
        }
        renderPokemonModel(
                context,
                preview,
                mouseX,
                mouseY,
                delta,
                13.0F,
                animatedRotation(),
                180.0F
        );
        // The name comes from the species field text when the field exists, and from the entry
        // before the screen is built.
        Species species = resolveSpecies(speciesField == null ? entry.getSpecies() : speciesField.method_1882());
        String speciesName = species == null
                ? class_2561.method_43471("screen.ralrovio.spawn_zone.invalid_species").getString()
                : species.getTranslatedName().getString();
        context.method_27534(
                field_22793,
                class_2561.method_43470(field_22793.method_27523(speciesName, 136)),
                previewX + 79,
                panelY + 206,
                0xFFFFFFFF
        );
        // Each level shows the field text if it parses as an integer and the entry's stored value
        // otherwise; typing "abc" as the minimum shows the entry's minimum.
        context.method_27534(
                field_22793,
                class_2561.method_43470("Lv." + valueOr(entry.getMinLevel(), minLevelField) + "-"
                        + valueOr(entry.getMaxLevel(), maxLevelField)),
                previewX + 79,
                panelY + 221,
                0xFFFFFFFF
        );
    }

    private void openPicker() {
        // The picker replaces this screen, and the fields are rebuilt from the entry when it
        // returns, so typed text must be committed first.
        commitSoft();
        class_310.method_1551().method_1507(
                new SpawnZonePokemonPickerScreen(this, entry.getSpecies(), species -> {
                    entry.setSpecies(species);
                    previewKey = "";
                    class_310.method_1551().method_1507(this);
                })
        );
    }

    /**
     * Each sub-screen gets this screen as its parent and the same entry object, after the fields
     * are committed for the same reason as in openPicker.
     */
    private void openLoot() {
        commitSoft();
        class_310.method_1551().method_1507(new SpawnZoneLootScreen(this, entry));
    }

    private void openStats() {
        commitSoft();
        class_310.method_1551().method_1507(new SpawnZoneStatsScreen(this, entry));
    }

    private void openCaptureBalls() {
        commitSoft();
        class_310.method_1551().method_1507(new SpawnZonePokeBallScreen(this, entry));
    }

    /**
     * Validates every field in order and throws at the first failure; nothing is written to the
     * entry until every check has passed.
     */
    private void apply() {
        try {
            // Input is trimmed, lowercased and given the cobblemon namespace when it has none: "
            // Pikachu" becomes "cobblemon:pikachu".
            String species = speciesField.method_1882().trim().toLowerCase(Locale.ROOT);
            if (!species.contains(":")) {
                species = "cobblemon:" + species;
            }
            if (resolveSpecies(species) == null) {
                throw new IllegalArgumentException(class_2561.method_43471("screen.ralrovio.spawn_zone.invalid_species").getString());
            }

            int min = parseInt(minLevelField, 1, 100);
            // The maximum's lower bound is the parsed minimum, so max < min is rejected here.
            int max = parseInt(maxLevelField, min, 100);
            double chance = parseDouble(chanceField, 0.0D, 100.0D);
            double availableChance = parent.availableSpawnChance(entryIndex);
            // Only enabled entries are checked against the parent's available total. The 1e-9
            // margin keeps a chance exactly equal to the remaining share from failing through
            // floating-point rounding.
            if (entry.isEnabled() && chance > availableChance + 0.000000001D) {
                throw new IllegalArgumentException(class_2561.method_43469(
                        "screen.ralrovio.spawn_zone.invalid_spawn_chance_total",
                        format(availableChance)
                ).getString());
            }
            String shinyText = shinyField.method_1882().trim();
            // A blank shiny field is stored as -1, the same unset marker init shows as an empty
            // field.
            double shiny = shinyText.isEmpty() ? -1.0D : parseDouble(shinyField, 0.0D, 100.0D);
            // The field allows 3 characters, so values up to 999 can be typed, but only 0 to 512
            // pass.
            int cap = parseInt(maxAliveField, 0, 512);
            String attributes = propertiesField.method_1882().trim();
            // Species and extra attributes are parsed as one property string; a Pokémon created
            // from it with no species is rejected.
            PokemonProperties parsed =
                    PokemonProperties.Companion.parse(
                            attributes.isEmpty() ? species : species + " " + attributes
                    );
            if (parsed.create().getSpecies() == null) {
                throw new IllegalArgumentException(
                        class_2561.method_43471("screen.ralrovio.spawn_zone.invalid_properties").getString()
                );
            }

            entry.setSpecies(species);
            entry.setProperties(attributes);
            entry.setMinLevel(min);
            entry.setMaxLevel(max);
            entry.setSpawnChance(chance);
            entry.setShinyChance(shiny);
            entry.setMaxAlive(cap);
            parent.applyPokemonEntry(entryIndex, entry);
        } catch (RuntimeException e) {
            String systemMessage = e.getMessage();
            status = class_2561.method_43470(systemMessage == null || systemMessage.isBlank()
                    ? class_2561.method_43471("screen.ralrovio.spawn_zone.invalid_properties").getString()
                    : systemMessage);
        }
    }

    /**
     * A lenient copy of field text into the entry with no range checks: blank species leaves the
     * species unchanged, numbers that fail to parse keep the entry's previous value, and a blank
     * shiny field becomes -1. The null checks let it run before the fields exist.
     */
    private void commitSoft() {
        if (speciesField != null && !speciesField.method_1882().isBlank()) {
            String species = speciesField.method_1882().trim().toLowerCase(Locale.ROOT);
            entry.setSpecies(species.contains(":") ? species : "cobblemon:" + species);
        }
        if (propertiesField != null) {
            entry.setProperties(propertiesField.method_1882().trim());
        }
        entry.setMinLevel(parseOr(minLevelField, entry.getMinLevel()));
        entry.setMaxLevel(parseOr(maxLevelField, entry.getMaxLevel()));
        entry.setSpawnChance(parseOr(chanceField, entry.getSpawnChance()));
        entry.setShinyChance(
                shinyField == null || shinyField.method_1882().isBlank()
                        ? -1.0D
                        : parseOr(shinyField, entry.getShinyChance())
        );
        entry.setMaxAlive(parseOr(maxAliveField, entry.getMaxAlive()));
    }

    /**
     * The preview uses the typed text as-is, trimmed but without the lowercasing or namespace that
     * apply adds.
     */
    private String currentFullProperties() {
        String species = speciesField == null ? entry.getSpecies() : speciesField.method_1882().trim();
        String attributes = propertiesField == null ? entry.getProperties() : propertiesField.method_1882().trim();
        return attributes.isBlank() ? species : species + " " + attributes;
    }

    /**
     * Any runtime exception while parsing or building the model yields null instead of a widget.
     * With size 116 the scale is 116 / 32 = 3.625 and the vertical offset is -13.92.
     */
    private static ModelWidget createPreview(String fullProperties, int x, int y, int size) {
        try {
            RenderablePokemon pokemon = PokemonProperties.Companion
                    .parse(fullProperties)
                    .asRenderablePokemon();
            ModelWidget widget = new ModelWidget(
                    x,
                    y,
                    size,
                    size,
                    pokemon,
                    size / 32.0F,
                    325.0F,
                    -size * 0.12D,
                    false,
                    false
            );
            widget.setPokemon(pokemon);
            return widget;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static Species resolveSpecies(String value) {
        // Null becomes "cobblemon:", and an identifier that fails to parse yields null rather than
        // an exception.
        String species = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (!species.contains(":")) {
            species = "cobblemon:" + species;
        }
        class_2960 id = class_2960.method_12829(species);
        return id == null ? null : PokemonSpecies.getByIdentifier(id);
    }

    /**
     * Out-of-range values go through the same exception path as unparsable text, so both show the
     * same message naming the allowed bounds.
     */
    private int parseInt(class_342 field, int min, int max) {
        try {
            int result = Integer.parseInt(field.method_1882().trim());
            if (result < min || result > max) {
                throw new NumberFormatException();
            }
            return result;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(
                    class_2561.method_43469("screen.ralrovio.spawn_zone.invalid_number", min, max)
                            .getString()
            );
        }
    }

    private double parseDouble(class_342 field, double min, double max) {
        try {
            // A comma is accepted as the decimal separator, so "2,5" reads as 2.5; "NaN" and
            // infinities parse but are then rejected by the finiteness check.
            double result = Double.parseDouble(field.method_1882().trim().replace(',', '.'));
            if (!Double.isFinite(result) || result < min || result > max) {
                throw new NumberFormatException();
            }
            return result;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(
                    class_2561.method_43469("screen.ralrovio.spawn_zone.invalid_decimal", format(min), format(max))
                            .getString()
            );
        }
    }

    /**
     * Unlike parseInt this never throws and never checks range; a null field or unparsable text
     * returns the fallback.
     */
    private static int parseOr(class_342 field, int fallback) {
        try {
            return field == null ? fallback : Integer.parseInt(field.method_1882().trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Double counterpart of the lenient parse, with the same comma-to-dot replacement as
     * parseDouble.
     */
    private static double parseOr(class_342 field, double fallback) {
        try {
            return field == null
                    ? fallback
                    : Double.parseDouble(field.method_1882().trim().replace(',', '.'));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Same as parseOr with the arguments swapped.
     */
    private static int valueOr(int fallback, class_342 field) {
        return parseOr(field, fallback);
    }

    private class_2561 toggleText() {
        return class_2561.method_43469(
                "screen.ralrovio.spawn_zone.entry_enabled",
                class_2561.method_43471(entry.isEnabled()
                        ? "screen.ralrovio.spawn_zone.on"
                        : "screen.ralrovio.spawn_zone.off")
        );
    }

    private void label(class_332 context, String key, int x, int y) {
        context.method_27535(field_22793, class_2561.method_43471(key), x, y, -1);
    }

    /**
     * One full turn every 12 seconds, starting at the same 325 degrees the widget is built with:
     * 3000 ms into a cycle gives 325 + 90 = 415.
     */
    private float animatedRotation() {
        long now = System.currentTimeMillis();
        return 325.0F + (now % 12_000L) / 12_000.0F * 360.0F;
    }

    /**
     * Shows doubles without a trailing ".0" or exponent: 5.0 becomes "5" and 1e-7 becomes
     * "0.0000001"; NaN and infinities show as "0".
     */
    private static String format(double value) {
        if (!Double.isFinite(value)) {
            return "0";
        }
        return BigDecimal.valueOf(value)
                .stripTrailingZeros()
                .toPlainString();
    }

    /**
     * Left empty: dimming and the panel background are drawn at the start of method_25394 instead.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
