/*
 * Edits the IV, EV and friendship min/max ranges of one spawn-zone Pokémon entry, working on a
 * copy of its stat ranges. Init builds a pair of text fields for each stat in an IV column and an
 * EV column, plus a friendship pair, all filled from the working copy. The auto button swaps in a
 * fresh ranges object and rebuilds the widgets. Apply parses every field into a new ranges object,
 * stores it on the entry and returns to the parent only if all checks pass; otherwise the error
 * text is shown as a status line. Leaving through the back button keeps the entry unchanged.
 */
package fr.ralrovio.mod.client.spawnzone;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.common.spawnzone.SpawnZoneIntRange;
import fr.ralrovio.mod.common.spawnzone.SpawnZonePokemonEntry;
import fr.ralrovio.mod.common.spawnzone.SpawnZoneStatRanges;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;

final class SpawnZoneStatsScreen extends ScaledSpawnZoneScreen {
    private static final int LEFT_X = 45;
    private static final int RIGHT_X = 363;
    private static final int ROW_START_Y = 90;
    private static final int ROW_STEP = 34;
    /**
     * Offsets from a column's x to its min and max fields; with FIELD_WIDTH they also position the
     * min and max headers.
     */
    private static final int MIN_OFFSET = 96;
    private static final int MAX_OFFSET = 190;
    private static final int FIELD_WIDTH = 86;
    private final SpawnZonePokemonEntryScreen parent;
    private final SpawnZonePokemonEntry pokemonEntry;
    private final Map<String, RangeFields> ivFields = new LinkedHashMap<>();
    private final Map<String, RangeFields> evFields = new LinkedHashMap<>();
    /**
     * Holds edits until apply; the entry's own ranges are not touched before then.
     */
    private SpawnZoneStatRanges working;
    private RangeFields friendshipFields;
    private class_2561 status;

    SpawnZoneStatsScreen(SpawnZonePokemonEntryScreen parent, SpawnZonePokemonEntry pokemonEntry) {
        super(class_2561.method_43471("screen.ralrovio.spawn_zone.stats_title"));
        this.parent = parent;
        this.pokemonEntry = pokemonEntry;
        this.working = pokemonEntry.getStatRanges().copy();
    }

    @Override
    protected void method_25426() {
        // Init can run again, for example after the auto button, so the old field maps and status
        // are discarded first.
        ivFields.clear();
        evFields.clear();
        status = null;
        for (int index = 0; index < SpawnZoneStatRanges.STAT_KEYS.size(); index++) {
            String stat = SpawnZoneStatRanges.STAT_KEYS.get(index);
            // Row 0 sits at y 90, row 1 at y 124, and so on in steps of 34.
            int y = ROW_START_Y + index * ROW_STEP;
            ivFields.put(stat, rangeFields(LEFT_X, y, working.getIv(stat)));
            evFields.put(stat, rangeFields(RIGHT_X, y, working.getEv(stat)));
        }
        friendshipFields = rangeFields(LEFT_X, 321, working.getFriendship());

        method_37063(class_4185.method_46430(class_2561.method_43471("screen.ralrovio.spawn_zone.stats_auto"), ignored -> {
            // Only the working copy is reset here; the entry changes only if apply succeeds
            // afterwards.
            working = new SpawnZoneStatRanges();
            this.method_41843();
        }).method_46434(363, 321, 182, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.ralrovio.spawn_zone.apply"), ignored -> apply())
                .method_46434(562, 367, 82, 20).method_46431());
        addThemedBackButton(() -> class_310.method_1551().method_1507(parent));
    }

    private RangeFields rangeFields(int sectionX, int y, SpawnZoneIntRange range) {
        // A missing range is treated as an empty one so both fields can still be created and
        // filled.
        SpawnZoneIntRange value = range == null ? new SpawnZoneIntRange() : range;
        class_342 min = field(sectionX + MIN_OFFSET, y, value.getMin());
        class_342 max = field(sectionX + MAX_OFFSET, y, value.getMax());
        return new RangeFields(min, max);
    }

    private class_342 field(int x, int y, Integer value) {
        class_342 field = new class_342(field_22793, x, y, FIELD_WIDTH, 20, class_2561.method_43473());
        // Three characters are enough for the largest allowed value, 255.
        field.method_1880(3);
        field.method_1852(value == null ? "" : Integer.toString(value));
        field.method_47404(class_2561.method_43471("screen.ralrovio.spawn_zone.stats_auto_short"));
        method_37063(field);
        return field;
    }

    private void apply() {
        try {
            // Parsing into a new object means a failure partway through leaves both the entry and
            // the working copy unchanged.
            SpawnZoneStatRanges parsed = new SpawnZoneStatRanges();
            int minimumEvTotal = 0;
            for (String stat : SpawnZoneStatRanges.STAT_KEYS) {
                SpawnZoneIntRange iv = parseRange(ivFields.get(stat), 0, 31);
                SpawnZoneIntRange ev = parseRange(evFields.get(stat), 0, 252);
                parsed.setIv(stat, iv);
                parsed.setEv(stat, ev);
                // Only set EV minimums count toward the total: 252 + 252 + 10 = 514 exceeds 510
                // and is rejected, while blank minimums add 0.
                if (ev != null && ev.isDefined()) {
                    minimumEvTotal += ev.getMin() == null ? 0 : ev.getMin();
                }
            }
            if (minimumEvTotal > 510) {
                throw new IllegalArgumentException(class_2561.method_43471("screen.ralrovio.spawn_zone.stats_ev_total").getString());
            }
            // Parsed after the EV total check, so an EV total error is reported before any
            // friendship error.
            parsed.setFriendship(parseRange(friendshipFields, 0, 255));
            pokemonEntry.setStatRanges(parsed);
            class_310.method_1551().method_1507(parent);
        } catch (IllegalArgumentException exception) {
            status = class_2561.method_43470(exception.getMessage() == null ? "" : exception.getMessage());
        }
    }

    private SpawnZoneIntRange parseRange(RangeFields fields, int lower, int upper) {
        Integer min = parseOptional(fields.min(), lower, upper);
        Integer max = parseOptional(fields.max(), lower, upper);
        // Two blank fields give null, meaning the stat has no constraint.
        if (min == null && max == null) return null;
        // Blank bounds are replaced by the limits only for the order check; the stored range keeps
        // the nulls. For example, an IV min of 20 with a blank max is checked as 20 to 31 but
        // stored as (20, null).
        int effectiveMin = min == null ? lower : min;
        int effectiveMax = max == null ? upper : max;
        if (effectiveMin > effectiveMax) {
            throw new IllegalArgumentException(class_2561.method_43471("screen.ralrovio.spawn_zone.stats_invalid_range").getString());
        }
        return new SpawnZoneIntRange(min, max);
    }

    private Integer parseOptional(class_342 field, int lower, int upper) {
        String raw = field.method_1882().trim();
        if (raw.isEmpty()) return null;
        try {
            int value = Integer.parseInt(raw);
            // Out-of-range values go through the same path as text that is not a number or that
            // overflows int, so all three give the same message naming the allowed bounds.
            if (value < lower || value > upper) throw new NumberFormatException();
            return value;
        } catch (NumberFormatException ignored) {
            throw new IllegalArgumentException(class_2561.method_43469("screen.ralrovio.spawn_zone.invalid_number", lower, upper).getString());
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
        // Converts the mouse position to canvas coordinates so widget hover lines up; endCanvas in
        // finally always closes the canvas.
        RalrovioMenuBackground.drawScreenDim(context, field_22789, field_22790);
        int localMouseX = localMouseX(mouseX);
        int localMouseY = localMouseY(mouseY);
        beginCanvas(context);
        try {
            RalrovioMenuBackground.draw(context, 0, 0, 690, 414);
            context.method_27534(field_22793, field_22785, 345, 27, -1);
            drawSection(context, LEFT_X, "IV");
            drawSection(context, RIGHT_X, "EV");
            for (int index = 0; index < SpawnZoneStatRanges.STAT_KEYS.size(); index++) {
                // The +6 shifts each label down to sit level with the 20-pixel fields of its row.
                int y = ROW_START_Y + index * ROW_STEP + 6;
                class_2561 stat = class_2561.method_43471("screen.ralrovio.spawn_zone.stat." + SpawnZoneStatRanges.STAT_KEYS.get(index));
                context.method_27535(field_22793, stat, LEFT_X, y, -1);
                context.method_27535(field_22793, stat, RIGHT_X, y, -1);
            }
            context.method_27535(field_22793, class_2561.method_43471("screen.ralrovio.spawn_zone.stats_friendship"), LEFT_X, 327, -1);
            // Min and max headers for the friendship row at y 321, placed above it at y 309.
            context.method_27534(field_22793, class_2561.method_43471("screen.ralrovio.spawn_zone.stats_min"), LEFT_X + MIN_OFFSET + FIELD_WIDTH / 2, 309, -1);
            context.method_27534(field_22793, class_2561.method_43471("screen.ralrovio.spawn_zone.stats_max"), LEFT_X + MAX_OFFSET + FIELD_WIDTH / 2, 309, -1);
            super.method_25394(context, localMouseX, localMouseY, delta);
            if (status != null) {
                // The status message is cut to 500 pixels and centred under the form.
                context.method_27534(field_22793, class_2561.method_43470(field_22793.method_27523(status.getString(), 500)), 345, 350, -1);
            }
        } finally {
            endCanvas(context);
        }
    }

    private void drawSection(class_332 context, int x, String title) {
        // The title sits 27 pixels above the first row (y 63) and the min and max headers 12
        // pixels above it (y 78).
        context.method_27535(field_22793, class_2561.method_43470(title), x, ROW_START_Y - 27, -1);
        context.method_27534(field_22793, class_2561.method_43471("screen.ralrovio.spawn_zone.stats_min"), x + MIN_OFFSET + FIELD_WIDTH / 2, ROW_START_Y - 12, -1);
        context.method_27534(field_22793, class_2561.method_43471("screen.ralrovio.spawn_zone.stats_max"), x + MAX_OFFSET + FIELD_WIDTH / 2, ROW_START_Y - 12, -1);
    }

    private record RangeFields(class_342 min, class_342 max) {}
}
