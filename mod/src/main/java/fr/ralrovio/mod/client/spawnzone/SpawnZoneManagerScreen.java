/*
 * Client-side editor for spawn zones. It keeps a mutable working copy of the zone document, parsed
 * from the JSON the server sends. The screen has three columns on a fixed 690×414 canvas: a paged
 * zone list, text fields and toggles for the selected zone, and a paged roster of Pokémon entries
 * with rendered models. Every action that changes the selection, saves or opens a sub-screen first
 * commits the text fields into the selected zone, and stops if validation fails. Edits set a dirty
 * flag. Saving sends the whole document as JSON and waits for a server snapshot, which then
 * replaces the local copy.
 */
package fr.ralrovio.mod.client.spawnzone;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.common.packet.client.SpawnZoneEditorActionPayload;
import fr.ralrovio.mod.common.packet.server.SpawnZoneEditorPayload;
import fr.ralrovio.mod.common.spawnzone.SpawnZone;
import fr.ralrovio.mod.common.spawnzone.SpawnZoneDocument;
import fr.ralrovio.mod.common.spawnzone.SpawnZoneJson;
import fr.ralrovio.mod.common.spawnzone.SpawnZonePokemonEntry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;

public final class SpawnZoneManagerScreen extends ScaledSpawnZoneScreen {
    /**
     * GAP is the horizontal space in canvas pixels between the three columns, and it is used twice
     * when the column x positions are derived.
     */
    private static final int GAP = 8;
    /**
     * Number of zone buttons built per page. A zone's list index is zonePage * ZONE_ROWS + row, so
     * page 1, row 2 shows zone 10.
     */
    private static final int ZONE_ROWS = 8;
    /**
     * Number of roster buttons per page, combined with pokemonPage in the same way as the zone
     * rows.
     */
    private static final int POKEMON_ROWS = 6;
    /**
     * Colours handed to new zones in turn, chosen by the current zone count modulo seven. With
     * nine zones already present, the next zone gets index 9 % 7 = 2, the third entry.
     */
    private static final String[] ZONE_COLORS = {
        "#45D7FF",
        "#75E86B",
        "#FFCB55",
        "#FF6F91",
        "#B68CFF",
        "#55E6C1",
        "#FF8C42"
    };

    /**
     * Local, editable copy of the document. It is replaced wholesale by a server snapshot only
     * when no unsaved edits would be lost or a save is pending.
     */
    private SpawnZoneDocument workingDocument;
    /**
     * Compared against zone ids to find the selected zone. An empty string means nothing is
     * selected.
     */
    private String selectedZoneId;
    private String currentDimension;
    private boolean authorized;
    /**
     * True once any field or structure has changed locally and not yet been confirmed by a
     * snapshot. It blocks snapshot overwrites and suppresses the "select" message.
     */
    private boolean dirty;
    /**
     * Set by a save so that the next snapshot is accepted even though dirty is still true.
     */
    private boolean awaitingServer;
    /**
     * Arms the two-click delete. The first press of the minus button sets it, and any later edit
     * or selection change clears it again.
     */
    private boolean confirmDelete;
    private int zonePage;
    private int pokemonPage;
    /**
     * Message shown in the footer. When null, the footer falls back to the unsaved marker if
     * dirty, otherwise shows nothing.
     */
    private class_2561 status;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int contentTop;
    private int footerY;
    private int zoneX;
    private int zoneWidth;
    private int settingsX;
    private int settingsWidth;
    private int pokemonX;
    private int pokemonWidth;
    private class_342 nameField;
    private class_342 colorField;
    private class_342 intervalField;
    private class_342 activationField;
    private class_342 maxPokemonField;
    private class_342 attemptsField;
    /**
     * Fixed pools of row buttons reused across pages. Their labels stay empty and the card
     * contents are drawn over them during render.
     */
    private final List<class_4185> zoneButtons = new ArrayList<>();
    private final List<class_4185> pokemonButtons = new ArrayList<>();
    /**
     * Model widgets cached by entry id, properties and on-screen rectangle. The cache is emptied
     * on every rebuild so stale positions are not reused.
     */
    private final Map<String, ModelWidget> pokemonModels = new HashMap<>();

    /**
     * A payload whose JSON cannot be read yields an empty document instead of failing to open the
     * screen.
     */
    public SpawnZoneManagerScreen(SpawnZoneEditorPayload payload) {
        super(class_2561.method_43471("screen.ralrovio.spawn_zone.title"));
        this.workingDocument = safeDocument(payload.zonesJson());
        this.selectedZoneId = payload.selectedZoneId();
        this.currentDimension = payload.dimension();
        this.authorized = payload.authorized();
        this.status = statusText(payload.status());
        // The server's selected id may be blank or unknown, so a zone is chosen here to keep
        // selectedZone() usable from the first frame.
        ensureSelection();
    }

    /**
     * Authorization and dimension are always taken from the snapshot, but the status is replaced
     * only when the snapshot carries a non-blank one. The document is replaced only while a save
     * is pending or nothing is unsaved. With unsaved edits and no pending save, the local work is
     * kept and only the header values change.
     */
    public void applyServerSnapshot(SpawnZoneEditorPayload payload) {
        this.authorized = payload.authorized();
        this.currentDimension = payload.dimension();
        class_2561 incomingStatus = statusText(payload.status());
        if (incomingStatus != null) {
            this.status = incomingStatus;
        }
        if (this.awaitingServer || !this.dirty) {
            this.workingDocument = safeDocument(payload.zonesJson());
            this.selectedZoneId = payload.selectedZoneId();
            this.dirty = false;
            this.awaitingServer = false;
            ensureSelection();
            // Rebuilds all widgets so the fields and buttons reflect the replaced document.
            method_41843();
        }
    }

    @Override
    protected void method_25426() {
        calculateLayout();
        this.zoneButtons.clear();
        this.pokemonButtons.clear();
        this.pokemonModels.clear();
        if (!this.authorized) {
            addThemedBackButton(this::method_25419);
            return;
        }

        buildZoneList();
        buildSettings();
        buildPokemonList();
        buildFooter();
    }

    /**
     * All positions are canvas coordinates. settingsX works out to 42 + 126 + 8 = 176 and pokemonX
     * to 176 + 246 + 8 = 430, so the roster column ends at 648, the right edge the footer buttons
     * align to.
     */
    private void calculateLayout() {
        this.panelX = 0;
        this.panelY = 0;
        this.panelWidth = 690;
        this.panelHeight = 414;
        this.contentTop = 50;
        this.footerY = 367;
        this.zoneX = 42;
        this.zoneWidth = 126;
        this.settingsX = this.zoneX + this.zoneWidth + GAP;
        this.settingsWidth = 246;
        this.pokemonX = this.settingsX + this.settingsWidth + GAP;
        this.pokemonWidth = 218;
    }

    private void buildZoneList() {
        // Zone rows start at y = 72 and step by 29 with a height of 25, so the eighth row ends at
        // 72 + 7 * 29 + 25 = 300.
        int rowY = this.contentTop + 22;
        for (int index = 0; index < ZONE_ROWS; index++) {
            // The loop index is copied into an effectively final local so each button's lambda
            // captures its own row number.
            int row = index;
            class_4185 button = class_4185.method_46430(class_2561.method_43473(),
                            ignored -> selectVisibleZone(row))
                    .method_46434(this.zoneX, rowY + index * 29, this.zoneWidth, 25)
                    .method_46431();
            this.zoneButtons.add(button);
            method_37063(button);
        }

        // Add/remove sit at y = 340 and the pager above them at 316, clear of the last row. Each
        // of these buttons is (126 − 4) / 2 = 61 wide with a 4-pixel gap.
        int controlsY = this.footerY - 27;
        int half = (this.zoneWidth - 4) / 2;
        method_37063(class_4185.method_46430(class_2561.method_43470("+"), ignored -> createZone())
                .method_46434(this.zoneX, controlsY, half, 20)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("\u2212"), ignored -> deleteZone())
                .method_46434(this.zoneX + half + 4, controlsY, half, 20)
                .method_46431());
        int zonePagerY = controlsY - 24;
        method_37063(class_4185.method_46430(class_2561.method_43470("<"), ignored -> {
                    this.zonePage = Math.max(0, this.zonePage - 1);
                    refreshZoneButtons();
                })
                .method_46434(this.zoneX, zonePagerY, half, 20)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470(">"), ignored -> {
                    // The page is capped at the last page, and zonePageCount is at least one, so
                    // the result never goes below zero.
                    this.zonePage = Math.min(zonePageCount() - 1, this.zonePage + 1);
                    refreshZoneButtons();
                })
                .method_46434(this.zoneX + half + 4, zonePagerY, half, 20)
                .method_46431());
        // Hides rows that fall past the end of the list on the current page.
        refreshZoneButtons();
    }

    /**
     * Fields are filled from the selected zone's stored values. Each toggle commits the fields
     * before flipping its flag and rebuilding, because the rebuild recreates the fields from the
     * zone and would otherwise drop text typed but not yet committed.
     */
    private void buildSettings() {
        SpawnZone zone = selectedZone();
        if (zone == null) {
            return;
        }

        // inner is 234 and half is (234 − 6) / 2 = 114, giving two side-by-side fields with a
        // 6-pixel gap.
        int inner = this.settingsWidth - 12;
        int half = (inner - 6) / 2;
        int x = this.settingsX + 6;
        // Length limits follow the accepted input: seven characters fit "#RRGGBB", and four digits
        // cover the interval range up to 3600.
        this.nameField = field(x, this.contentTop + 25, inner, 20, zone.getName(), 64);
        this.colorField = field(x, this.contentTop + 74, half, 20, zone.getColor(), 7);
        this.intervalField = field(x + half + 6, this.contentTop + 74, half, 20,
                Integer.toString(zone.getSpawnIntervalSeconds()), 4);
        this.activationField = field(x, this.contentTop + 108, half, 20,
                Integer.toString(zone.getActivationRange()), 4);
        this.maxPokemonField = field(x + half + 6, this.contentTop + 108, half, 20,
                Integer.toString(zone.getMaxPokemon()), 3);
        this.attemptsField = field(x, this.contentTop + 142, inner, 20,
                Integer.toString(zone.getSpawnAttempts()), 2);

        method_37063(class_4185.method_46430(toggleText("screen.ralrovio.spawn_zone.enabled", zone.isEnabled()), ignored -> {
                    if (!commitFields()) {
                        return;
                    }
                    zone.setEnabled(!zone.isEnabled());
                    markDirty();
                    method_41843();
                })
                .method_46434(x, this.contentTop + 172, inner, 20)
                .method_46431());
        method_37063(class_4185.method_46430(toggleText("screen.ralrovio.spawn_zone.suppress_natural",
                        zone.isSuppressNaturalSpawns()), ignored -> {
                    if (!commitFields()) {
                        return;
                    }
                    zone.setSuppressNaturalSpawns(!zone.isSuppressNaturalSpawns());
                    markDirty();
                    method_41843();
                })
                .method_46434(x, this.contentTop + 196, inner, 20)
                .method_46431());
        method_37063(class_4185.method_46430(toggleText("screen.ralrovio.spawn_zone.player_inside",
                        zone.isRequirePlayerInside()), ignored -> {
                    if (!commitFields()) {
                        return;
                    }
                    zone.setRequirePlayerInside(!zone.isRequirePlayerInside());
                    markDirty();
                    method_41843();
                })
                .method_46434(x, this.contentTop + 220, inner, 20)
                .method_46431());

        int cuboidY = this.contentTop + 264;
        method_37063(class_4185.method_46430(class_2561.method_43471(
                        "screen.ralrovio.spawn_zone.manage_cuboids"), ignored -> {
                    if (!commitFields()) {
                        return;
                    }
                    // Opens the cuboid editor with this screen as parent and the selected zone
                    // object itself, not a copy as is done for roster entries.
                    class_310.method_1551().method_1507(new SpawnZoneCuboidScreen(this, zone));
                })
                .method_46434(x, cuboidY, half, 20)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471(
                        "screen.ralrovio.spawn_zone.clear_cuboids"), ignored -> {
                    if (!commitFields()) {
                        return;
                    }
                    // The zone is marked dirty and the screen rebuilt only when there was at least
                    // one cuboid to remove.
                    if (!zone.getCuboids().isEmpty()) {
                        zone.getCuboids().clear();
                        markDirty();
                        method_41843();
                    }
                })
                .method_46434(x + half + 6, cuboidY, half, 20)
                .method_46431());
    }

    private void buildPokemonList() {
        SpawnZone zone = selectedZone();
        if (zone == null) {
            return;
        }

        // Index −1 tells applyPokemonEntry to append. The new entry starts with whatever spawn
        // chance the enabled entries leave unused.
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.ralrovio.spawn_zone.add_pokemon"), ignored -> {
                    commitFields();
                    SpawnZonePokemonEntry entry = new SpawnZonePokemonEntry();
                    entry.setSpawnChance(availableSpawnChance(-1));
                    class_310.method_1551().method_1507(new SpawnZonePokemonEntryScreen(this, -1, entry));
                })
                .method_46434(this.pokemonX + 6, this.contentTop + 22, this.pokemonWidth - 12, 20)
                .method_46431());

        // With these values, available is 340 − 5 − 99 = 236. 236 / 6 = 39 stays inside the 34–43
        // clamp, so each card is 36 tall after the 3-pixel gap.
        int rowY = this.contentTop + 49;
        int pageY = this.footerY - 27;
        int available = Math.max(1, pageY - 5 - rowY);
        int rowHeight = Math.max(34, Math.min(43, available / POKEMON_ROWS));
        for (int index = 0; index < POKEMON_ROWS; index++) {
            int row = index;
            class_4185 button = class_4185.method_46430(class_2561.method_43473(),
                            ignored -> editVisiblePokemon(row))
                    .method_46434(this.pokemonX + 6, rowY + index * rowHeight,
                            this.pokemonWidth - 12, rowHeight - 3)
                    .method_46431();
            this.pokemonButtons.add(button);
            method_37063(button);
        }
        refreshPokemonButtons();
        method_37063(class_4185.method_46430(class_2561.method_43470("<"), ignored -> {
                    this.pokemonPage = Math.max(0, this.pokemonPage - 1);
                    refreshPokemonButtons();
                })
                .method_46434(this.pokemonX + 6, pageY, 28, 20)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470(">"), ignored -> {
                    // Clamped to the last page, which is zero for an empty roster.
                    this.pokemonPage = Math.min(pokemonPageCount() - 1, this.pokemonPage + 1);
                    refreshPokemonButtons();
                })
                .method_46434(this.pokemonX + 38, pageY, 28, 20)
                .method_46431());
    }

    /**
     * With 82-wide buttons, Save starts at 648 − 164 − 6 = 478 and Close at 566, both ending by x
     * = 648.
     */
    private void buildFooter() {
        int buttonWidth = 82;
        int right = 648;
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.ralrovio.spawn_zone.save"),
                        ignored -> saveDocument())
                .method_46434(right - buttonWidth * 2 - 6, this.footerY, buttonWidth, 20)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.ralrovio.spawn_zone.close"),
                        ignored -> method_25419())
                .method_46434(right - buttonWidth, this.footerY, buttonWidth, 20)
                .method_46431());
    }

    /**
     * Creates a text field, adds it to the screen and returns it. A null value shows as empty
     * text. The change listener is attached after the initial text is set, so filling the field
     * does not itself mark the screen dirty.
     */
    private class_342 field(int x, int y, int fieldWidth, int fieldHeight,
                          String value, int maxLength) {
        class_342 field = new class_342(this.field_22793, x, y, fieldWidth, fieldHeight,
                class_2561.method_43473());
        field.method_1880(maxLength);
        field.method_1852(value == null ? "" : value);
        field.method_1863(ignored -> markDirty());
        method_37063(field);
        return field;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);
        int localMouseX = localMouseX(mouseX);
        int localMouseY = localMouseY(mouseY);
        beginCanvas(context);
        try {
            RalrovioMenuBackground.draw(context, this.panelX, this.panelY,
                    this.panelWidth, this.panelHeight);

            // Colours here are ARGB. The zone column backing is a little more opaque than the
            // other two.
            context.method_25294(this.zoneX - 5, this.contentTop - 4,
                    this.zoneX + this.zoneWidth + 5, this.footerY - 10,
                    0x6A101010);
            context.method_25294(this.settingsX, this.contentTop - 4,
                    this.settingsX + this.settingsWidth, this.footerY - 10,
                    0x52101010);
            context.method_25294(this.pokemonX, this.contentTop - 4,
                    this.pokemonX + this.pokemonWidth, this.footerY - 10,
                    0x52101010);

            context.method_27534(this.field_22793, this.field_22785,
                    this.panelX + this.panelWidth / 2, this.panelY + 27, 0xFFFFFFFF);
            context.method_27535(this.field_22793,
                    class_2561.method_43471("screen.ralrovio.spawn_zone.zones"),
                    this.zoneX, this.contentTop + 2, 0xFFFFFFFF);
            context.method_27535(this.field_22793,
                    class_2561.method_43471("screen.ralrovio.spawn_zone.settings"),
                    this.settingsX + 6, this.contentTop + 2, 0xFFFFFFFF);
            context.method_27535(this.field_22793,
                    class_2561.method_43471("screen.ralrovio.spawn_zone.roster"),
                    this.pokemonX + 6, this.contentTop + 2, 0xFFFFFFFF);

            if (!this.authorized) {
                // Only the notice and the back button appear for unauthorized players. No card or
                // field drawing runs, since those widgets were never built.
                context.method_27534(this.field_22793,
                        class_2561.method_43471("screen.ralrovio.spawn_zone.op_only"),
                        this.panelX + this.panelWidth / 2, this.panelY + this.panelHeight / 2,
                        0xFFFFFFFF);
                super.method_25394(context, localMouseX, localMouseY, delta);
            } else {
                drawSettingsLabels(context);
                super.method_25394(context, localMouseX, localMouseY, delta);
                drawZoneCards(context);
                drawPokemonCards(context, localMouseX, localMouseY, delta);
                drawStatus(context);
            }
        } finally {
            endCanvas(context);
        }
    }

    /**
     * Draws the static captions next to the fields, using the same x offsets as buildSettings so
     * captions line up with their fields. It shows a centred placeholder instead when no zone
     * exists.
     */
    private void drawSettingsLabels(class_332 context) {
        SpawnZone zone = selectedZone();
        if (zone == null) {
            context.method_27534(this.field_22793,
                    class_2561.method_43471("screen.ralrovio.spawn_zone.empty"),
                    this.settingsX + this.settingsWidth / 2, this.contentTop + 100, 0xFFFFFFFF);
            return;
        }

        int x = this.settingsX + 6;
        int inner = this.settingsWidth - 12;
        int half = (inner - 6) / 2;
        label(context, "screen.ralrovio.spawn_zone.name", x, this.contentTop + 14);
        // The dimension line is formatted through a translation with the zone's dimension, then
        // cut to the column's inner width so a long identifier cannot spill into the roster
        // column.
        String dimension = class_2561.method_43469("screen.ralrovio.spawn_zone.dimension",
                zone.getDimension()).getString();
        context.method_27535(this.field_22793,
                class_2561.method_43470(this.field_22793.method_27523(dimension, inner)),
                x, this.contentTop + 51, 0xFFFFFFFF);
        label(context, "screen.ralrovio.spawn_zone.color", x, this.contentTop + 63);
        label(context, "screen.ralrovio.spawn_zone.interval", x + half + 6, this.contentTop + 63);
        label(context, "screen.ralrovio.spawn_zone.activation", x, this.contentTop + 97);
        label(context, "screen.ralrovio.spawn_zone.max_active", x + half + 6, this.contentTop + 97);
        label(context, "screen.ralrovio.spawn_zone.attempts", x, this.contentTop + 131);
        // The cuboid count is read at draw time, so it updates after clearing without any extra
        // state.
        context.method_27535(this.field_22793,
                class_2561.method_43469("screen.ralrovio.spawn_zone.cuboids", zone.getCuboids().size()),
                x, this.contentTop + 250, 0xFFFFFFFF);
    }

    private void label(class_332 context, String key, int x, int y) {
        context.method_27535(this.field_22793, class_2561.method_43471(key), x, y, 0xFFFFFFFF);
    }

    /**
     * Draws each visible zone card over its button: a 3-pixel colour strip, a white outline for
     * the selected zone, and the trimmed name.
     */
    private void drawZoneCards(class_332 context) {
        List<SpawnZone> zones = this.workingDocument.getZones();
        for (int row = 0; row < this.zoneButtons.size(); row++) {
            int index = this.zonePage * ZONE_ROWS + row;
            if (index >= zones.size()) {
                continue;
            }
            SpawnZone zone = zones.get(index);
            class_4185 button = this.zoneButtons.get(row);
            // An unparsable colour falls back to the first palette colour. OR-ing in 0xFF000000
            // makes the strip fully opaque.
            int color = parseRgb(zone.getColor(), 0x45D7FF) | 0xFF000000;
            context.method_25294(button.method_46426() + 2, button.method_46427() + 2,
                    button.method_46426() + 5, button.method_46427() + button.method_25364() - 2, color);
            boolean selected = zone.getId().equals(this.selectedZoneId);
            if (selected) {
                context.method_49601(button.method_46426(), button.method_46427(),
                        button.method_25368(), button.method_25364(), 0xFFFFFFFF);
            }
            // The name is cut to 126 − 13 = 113 pixels, never less than 20, leaving room for the
            // strip and left padding.
            String name = this.field_22793.method_27523(zone.getName(),
                    Math.max(20, this.zoneWidth - 13));
            int buttonY = button.method_46427();
            int buttonHeight = button.method_25364();
            // 9 is the font line height; centres the name vertically on the card
            int textY = buttonY + (buttonHeight - 9) / 2;
            context.method_27535(this.field_22793, class_2561.method_43470(name),
                    button.method_46426() + 8, textY, 0xFFFFFFFF);
        }
    }

    /**
     * For each visible roster entry, draws a rotating model in a square at the card's left,
     * followed by the species name and a detail line.
     */
    private void drawPokemonCards(class_332 context, int mouseX, int mouseY, float delta) {
        SpawnZone zone = selectedZone();
        if (zone == null) {
            return;
        }
        for (int row = 0; row < this.pokemonButtons.size(); row++) {
            int index = this.pokemonPage * POKEMON_ROWS + row;
            if (index >= zone.getPokemon().size()) {
                continue;
            }
            SpawnZonePokemonEntry entry = zone.getPokemon().get(index);
            class_4185 button = this.pokemonButtons.get(row);

            // The model widget is placed from these values, so the card rectangle is converted
            // from canvas to screen coordinates and size. A 36-tall card yields a 30-unit model
            // square.
            int modelX = screenX(button.method_46426() + 4);
            int modelY = screenY(button.method_46427() + 3);
            int modelSize = screenSize(button.method_25364() - 6);
            ModelWidget model = pokemonModel(entry, modelX, modelY, modelSize);
            renderPokemonModel(context, model, mouseX, mouseY, delta,
                    13.0F, animatedRotation(), 180.0F);

            // Text starts one card-height plus 2 pixels from the left edge, just right of the
            // square model area. Its width is 206 − 36 − 6 = 164 for the default card size.
            int textX = button.method_46426() + button.method_25364() + 2;
            int available = Math.max(30, button.method_25368() - button.method_25364() - 6);
            String species = this.field_22793.method_27523(displaySpecies(entry), available);
            context.method_27535(this.field_22793, class_2561.method_43470(species),
                    textX, button.method_46427() + 5, 0xFFFFFFFF);
            // An entry with levels 5–10, chance 12.5 and shiny −1 reads "Lv.5-10  •  12.5%". The
            // shiny part is appended only when its chance is zero or more.
            String detail = "Lv." + entry.getMinLevel() + "-" + entry.getMaxLevel()
                    + "  \u2022  " + formatNumber(entry.getSpawnChance()) + "%"
                    + (entry.getShinyChance() >= 0 ? "  \u2726 "
                    + formatNumber(entry.getShinyChance()) + "%" : "");
            context.method_27535(this.field_22793,
                    class_2561.method_43470(this.field_22793.method_27523(detail, available)),
                    textX, button.method_46427() + Math.min(button.method_25364() - 10, 17), 0xFFFFFFFF);
        }
    }

    /**
     * An explicit status always wins. markDirty clears the status, so after an edit the unsaved
     * marker shows until a new message is set. The text is cut to 426 pixels so it stays left of
     * the Save button.
     */
    private void drawStatus(class_332 context) {
        String dirtyMarker = this.dirty
                ? class_2561.method_43471("screen.ralrovio.spawn_zone.unsaved").getString() : "";
        class_2561 display = this.status != null
                ? this.status
                : this.dirty ? class_2561.method_43470(dirtyMarker) : null;
        if (display == null) {
            return;
        }
        int maxWidth = 426;
        String trimmed = this.field_22793.method_27523(display.getString(), maxWidth);
        context.method_27535(this.field_22793, class_2561.method_43470(trimmed),
                this.zoneX, this.footerY + 6, 0xFFFFFFFF);
    }

    /**
     * Clamps the page into range first: for example, 17 zones give three pages, so page 5 drops to
     * 2. Rows past the end are then both hidden and made inactive, so they cannot be clicked.
     */
    private void refreshZoneButtons() {
        int pages = zonePageCount();
        this.zonePage = Math.max(0, Math.min(this.zonePage, pages - 1));
        for (int row = 0; row < this.zoneButtons.size(); row++) {
            int index = this.zonePage * ZONE_ROWS + row;
            boolean visible = index < this.workingDocument.getZones().size();
            this.zoneButtons.get(row).field_22764 = visible;
            this.zoneButtons.get(row).field_22763 = visible;
        }
    }

    /**
     * Same clamping as for zones, but against the selected zone's roster. With no selected zone
     * the size is zero and every row is hidden.
     */
    private void refreshPokemonButtons() {
        SpawnZone zone = selectedZone();
        int size = zone == null ? 0 : zone.getPokemon().size();
        this.pokemonPage = Math.max(0, Math.min(this.pokemonPage, pokemonPageCount() - 1));
        for (int row = 0; row < this.pokemonButtons.size(); row++) {
            int index = this.pokemonPage * POKEMON_ROWS + row;
            boolean visible = index < size;
            this.pokemonButtons.get(row).field_22764 = visible;
            this.pokemonButtons.get(row).field_22763 = visible;
        }
    }

    /**
     * Commits first, and a failed commit leaves the selection unchanged. The "select" action goes
     * to the server only while nothing is unsaved. With unsaved edits, the switch stays purely
     * local.
     */
    private void selectVisibleZone(int row) {
        if (!commitFields()) {
            return;
        }
        int index = this.zonePage * ZONE_ROWS + row;
        if (index < 0 || index >= this.workingDocument.getZones().size()) {
            return;
        }
        this.selectedZoneId = this.workingDocument.getZones().get(index).getId();
        this.pokemonPage = 0;
        this.confirmDelete = false;
        if (!this.dirty) {
            ClientPlayNetworking.send(
                    new SpawnZoneEditorActionPayload("select", this.selectedZoneId));
        }
        method_41843();
    }

    /**
     * The new zone is created in the player's current dimension, named with the count plus one,
     * and coloured by the count modulo seven. The page jumps to the one holding the new last zone:
     * nine zones after the add gives (9 − 1) / 8 = page 1.
     */
    private void createZone() {
        if (!commitFields()) {
            return;
        }
        SpawnZone zone = SpawnZone.create(
                class_2561.method_43469("screen.ralrovio.spawn_zone.default_name",
                        this.workingDocument.getZones().size() + 1).getString(),
                this.currentDimension);
        zone.setColor(ZONE_COLORS[this.workingDocument.getZones().size()
                % ZONE_COLORS.length]);
        this.workingDocument.getZones().add(zone);
        this.selectedZoneId = zone.getId();
        this.zonePage = (this.workingDocument.getZones().size() - 1) / ZONE_ROWS;
        this.pokemonPage = 0;
        this.confirmDelete = false;
        markDirty();
        method_41843();
    }

    /**
     * Two presses are needed. The first only arms confirmDelete and shows a prompt naming the
     * zone. The second removes every zone with that id. Clearing the selected id lets
     * ensureSelection pick a replacement.
     */
    private void deleteZone() {
        SpawnZone zone = selectedZone();
        if (zone == null) {
            return;
        }
        if (!this.confirmDelete) {
            this.confirmDelete = true;
            this.status = class_2561.method_43469(
                    "screen.ralrovio.spawn_zone.confirm_delete", zone.getName());
            return;
        }
        this.workingDocument.getZones().removeIf(candidate ->
                candidate != null && candidate.getId().equals(zone.getId()));
        this.selectedZoneId = "";
        ensureSelection();
        this.confirmDelete = false;
        markDirty();
        method_41843();
    }

    /**
     * The entry screen receives a copy, so changes made there do not touch the roster until they
     * come back through applyPokemonEntry.
     */
    private void editVisiblePokemon(int row) {
        if (!commitFields()) {
            return;
        }
        SpawnZone zone = selectedZone();
        int index = this.pokemonPage * POKEMON_ROWS + row;
        if (zone == null || index < 0 || index >= zone.getPokemon().size()) {
            return;
        }
        class_310.method_1551().method_1507(new SpawnZonePokemonEntryScreen(this, index,
                zone.getPokemon().get(index).copy()));
    }

    /**
     * Called back by the entry screen. A null entry with a valid index deletes that entry, and a
     * valid index replaces it. Any other index, such as −1, appends the entry with a fresh random
     * id and jumps to its page. Setting this screen again runs its init, which rebuilds every
     * widget.
     */
    void applyPokemonEntry(int index, SpawnZonePokemonEntry entry) {
        SpawnZone zone = selectedZone();
        if (zone == null) {
            return;
        }
        if (entry == null) {
            if (index >= 0 && index < zone.getPokemon().size()) {
                zone.getPokemon().remove(index);
            }
        } else if (index >= 0 && index < zone.getPokemon().size()) {
            zone.getPokemon().set(index, entry);
        } else {
            entry.setId(UUID.randomUUID().toString());
            zone.getPokemon().add(entry);
            this.pokemonPage = (zone.getPokemon().size() - 1) / POKEMON_ROWS;
        }
        markDirty();
        class_310.method_1551().method_1507(this);
    }

    /**
     * Lets the cuboid screen flag unsaved changes, which also clears any pending delete
     * confirmation and status.
     */
    void markCuboidsDirty() {
        markDirty();
    }

    /**
     * Returns 100 minus the summed chance of enabled entries, skipping excludedIndex so an entry
     * being edited does not count against itself. Negative chances count as zero, and the result
     * is clamped to 0–100. With enabled entries at 30 and 50 plus a disabled 40, it returns 20.
     * Excluding the 30 entry gives 50.
     */
    double availableSpawnChance(int excludedIndex) {
        SpawnZone zone = selectedZone();
        if (zone == null) {
            return 100.0D;
        }
        double used = 0.0D;
        for (int index = 0; index < zone.getPokemon().size(); index++) {
            SpawnZonePokemonEntry entry = zone.getPokemon().get(index);
            if (index != excludedIndex && entry != null && entry.isEnabled()) {
                used += Math.max(0.0D, entry.getSpawnChance());
            }
        }
        return Math.max(0.0D, Math.min(100.0D, 100.0D - used));
    }

    /**
     * The whole document is sent as JSON with the current selection. awaitingServer lets the next
     * snapshot replace the document even though dirty remains true until then.
     */
    private void saveDocument() {
        if (!commitFields()) {
            return;
        }
        this.awaitingServer = true;
        ClientPlayNetworking.send(new SpawnZoneEditorActionPayload("save", this.selectedZoneId,
                SpawnZoneJson.write(this.workingDocument)));
        this.status = class_2561.method_43471("screen.ralrovio.spawn_zone.saving");
    }

    /**
     * Returns true with nothing to do when there is no zone or the fields were never built. Every
     * value is validated before any setter runs, so a failure leaves the zone unchanged and puts
     * the message in the status. Colours are uppercased first, so "#45d7ff" is stored as
     * "#45D7FF", while "45D7FF" without the hash is rejected.
     */
    private boolean commitFields() {
        SpawnZone zone = selectedZone();
        if (zone == null || this.nameField == null) {
            return true;
        }
        try {
            String name = this.nameField.method_1882().trim();
            if (name.isEmpty()) {
                throw new IllegalArgumentException(class_2561.method_43471(
                        "screen.ralrovio.spawn_zone.invalid_name").getString());
            }
            String color = this.colorField.method_1882().trim()
                    .toUpperCase(Locale.ROOT);
            if (!color.matches("#[0-9A-F]{6}")) {
                throw new IllegalArgumentException(class_2561.method_43471(
                        "screen.ralrovio.spawn_zone.invalid_color").getString());
            }
            // Accepted ranges: interval 5–3600, activation 0–512, max active 1–512, attempts 1–64.
            // The first failing field stops the commit.
            int interval = parseInt(this.intervalField, 5, 3600);
            int activation = parseInt(this.activationField, 0, 512);
            int max = parseInt(this.maxPokemonField, 1, 512);
            int attempts = parseInt(this.attemptsField, 1, 64);
            zone.setName(name);
            zone.setColor(color);
            zone.setSpawnIntervalSeconds(interval);
            zone.setActivationRange(activation);
            zone.setMaxPokemon(max);
            zone.setSpawnAttempts(attempts);
            return true;
        } catch (IllegalArgumentException exception) {
            this.status = class_2561.method_43470(exception.getMessage());
            return false;
        }
    }

    /**
     * Out-of-range values are routed through the same catch as unparsable text, so both produce
     * one message naming the bounds.
     */
    private int parseInt(class_342 field, int min, int max) {
        try {
            int value = Integer.parseInt(field.method_1882().trim());
            if (value < min || value > max) {
                throw new NumberFormatException();
            }
            return value;
        } catch (NumberFormatException ignored) {
            throw new IllegalArgumentException(class_2561.method_43469(
                    "screen.ralrovio.spawn_zone.invalid_number", min, max).getString());
        }
    }

    /**
     * Models are cached because parsing properties and building a widget every frame would be
     * costly. Position and size are part of the key, so a card that moves gets a new widget. A
     * parse failure returns null without caching, so it is retried on the next frame.
     */
    private ModelWidget pokemonModel(SpawnZonePokemonEntry entry, int x, int y, int size) {
        String key = entry.getId() + "|" + entry.fullProperties() + "|" + x + "," + y + "," + size;
        if (this.pokemonModels.containsKey(key)) {
            return this.pokemonModels.get(key);
        }
        try {
            RenderablePokemon pokemon = PokemonProperties.Companion
                    .parse(entry.fullProperties()).asRenderablePokemon();
            ModelWidget widget = new ModelWidget(x, y, size, size, pokemon,
                    size / 32.0F, animatedRotation(), -size * 0.12D, false, false);
            widget.setPokemon(pokemon);
            this.pokemonModels.put(key, widget);
            return widget;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * One full turn every 14000 ms, starting from 325 degrees. A quarter of the way through the
     * cycle (3500 ms) gives 325 + 90 = 415.
     */
    private float animatedRotation() {
        return 325.0F + (System.currentTimeMillis() % 14000L) / 14000.0F * 360.0F;
    }

    /**
     * Linear scan by id that skips null entries. It returns null when the id is blank or no longer
     * present.
     */
    private SpawnZone selectedZone() {
        for (SpawnZone zone : this.workingDocument.getZones()) {
            if (zone != null && zone.getId().equals(this.selectedZoneId)) {
                return zone;
            }
        }
        return null;
    }

    /**
     * Keeps a valid selection. Otherwise it prefers the first zone in the player's current
     * dimension, then the first zone overall, and falls back to "" for an empty document.
     */
    private void ensureSelection() {
        if (selectedZone() != null) {
            return;
        }
        for (SpawnZone zone : this.workingDocument.getZones()) {
            if (zone != null && this.currentDimension.equals(zone.getDimension())) {
                this.selectedZoneId = zone.getId();
                return;
            }
        }
        this.selectedZoneId = this.workingDocument.getZones().isEmpty() ? ""
                : this.workingDocument.getZones().get(0).getId();
    }

    /**
     * Ceiling division with a floor of one page: 0 or 8 zones give 1 page, and 9 give 2. The floor
     * keeps the clamping in the refresh methods at page zero or above.
     */
    private int zonePageCount() {
        return Math.max(1, (this.workingDocument.getZones().size()
                + ZONE_ROWS - 1) / ZONE_ROWS);
    }

    private int pokemonPageCount() {
        SpawnZone zone = selectedZone();
        int size = zone == null ? 0 : zone.getPokemon().size();
        return Math.max(1, (size + POKEMON_ROWS - 1) / POKEMON_ROWS);
    }

    /**
     * Any edit cancels an armed delete and clears the status, so the footer switches to the
     * unsaved marker.
     */
    private void markDirty() {
        this.dirty = true;
        this.confirmDelete = false;
        this.status = null;
    }

    /**
     * Builds a toggle label by inserting the translated on/off word into the given translation
     * key.
     */
    private static class_2561 toggleText(String key, boolean enabled) {
        return class_2561.method_43469(key, class_2561.method_43471(enabled
                ? "screen.ralrovio.spawn_zone.on" : "screen.ralrovio.spawn_zone.off"));
    }

    /**
     * Any runtime failure while reading the JSON yields a fresh empty document.
     */
    private static SpawnZoneDocument safeDocument(String json) {
        try {
            return SpawnZoneJson.read(json);
        } catch (RuntimeException ignored) {
            return new SpawnZoneDocument();
        }
    }

    // A leading "!" marks a literal message; anything else is a translation key.
    private static class_2561 statusText(String status) {
        // Blank input returns null so applyServerSnapshot keeps the status already shown.
        if (status == null || status.isBlank()) {
            return null;
        }
        if (status.startsWith("!")) {
            return class_2561.method_43470(status.substring(1));
        }
        return class_2561.method_43471(status);
    }

    /**
     * Strips every '#', parses the rest as hex into a long and keeps the low 24 bits, so "#FF6F91"
     * gives 0xFF6F91. Empty or non-hex text returns the fallback.
     */
    private static int parseRgb(String value, int fallback) {
        try {
            return (int) Long.parseLong(value == null ? "" : value.replace("#", ""), 16) & 0xFFFFFF;
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Builds a Pokémon from the entry's properties to get its translated species name. A parse
     * failure or a missing species falls back to the entry's stored species path.
     */
    private static String displaySpecies(SpawnZonePokemonEntry entry) {
        try {
            PokemonProperties properties = PokemonProperties.Companion
                    .parse(entry.fullProperties());
            Pokemon pokemon = properties.create();
            if (pokemon.getSpecies() != null) {
                return pokemon.getSpecies().getTranslatedName().getString();
            }
        } catch (RuntimeException ignored) {
        }
        return entry.displaySpeciesPath();
    }

    /**
     * Non-finite values show as "0". Otherwise trailing zeros are stripped and plain notation is
     * used, so 12.50 prints "12.5" and 100.0 prints "100" rather than "1E+2".
     */
    private static String formatNumber(double value) {
        if (!Double.isFinite(value)) {
            return "0";
        }
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
