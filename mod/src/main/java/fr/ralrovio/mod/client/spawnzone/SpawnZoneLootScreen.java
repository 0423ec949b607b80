/*
 * Edits the loot table attached to one spawn-zone Pokémon entry, with a paged list of loot entries
 * on the left and an editor for the selected entry and the roll counts on the right. The screen
 * starts from a copy of the entry's own table. If the entry has no override, it instead sends a
 * "loot_defaults" action to the server and waits for acceptDefaults to deliver the matching reply.
 * Every action that changes the selection or leaves the screen first calls commitCurrent, which
 * parses the text fields back into working and blocks the action when a value is invalid. Apply
 * writes a copy of working back to the Pokémon entry, Use Default clears the override, and both
 * return to the parent screen.
 */
package fr.ralrovio.mod.client.spawnzone;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.common.packet.client.SpawnZoneEditorActionPayload;
import fr.ralrovio.mod.common.packet.server.SpawnZoneLootDefaultsPayload;
import fr.ralrovio.mod.common.spawnzone.SpawnZoneLootEntry;
import fr.ralrovio.mod.common.spawnzone.SpawnZoneLootJson;
import fr.ralrovio.mod.common.spawnzone.SpawnZoneLootTable;
import fr.ralrovio.mod.common.spawnzone.SpawnZonePokemonEntry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_7923;

public final class SpawnZoneLootScreen extends ScaledSpawnZoneScreen {
    /**
     * Six rows fit on a page, so pageCount, selectRow and drawRows all map a row to an entry index
     * as page * ROWS + row.
     */
    private static final int ROWS = 6; private static final int LIST_X = 42; private static final int LIST_WIDTH = 252;
    private static final int EDITOR_X = 310;
    private static final int EDITOR_WIDTH = 338;

    private final SpawnZonePokemonEntryScreen parent; private final SpawnZonePokemonEntry pokemonEntry;
    /**
     * A fresh random id for each screen instance, so acceptDefaults can ignore replies meant for
     * another screen or an earlier one.
     */
    private final String requestId = UUID.randomUUID().toString(); private final List<class_4185> rowButtons = new ArrayList<>();
    /**
     * working holds the edited table until apply copies it out. The three request fields drive the
     * default-loot retry loop in method_25393.
     */
    private SpawnZoneLootTable working; private boolean loadingDefaults; private boolean requestSent; private int requestTicks; private int requestAttempts;
    /**
     * selectedIndex is -1 when no entry is selected. selectedEntry also treats any index outside
     * the list as no selection.
     */
    private int selectedIndex = -1; private int page; private class_342 itemField; private class_342 minQuantityField;
    private class_342 maxQuantityField; private class_342 chanceField; private class_342 maxSelectionsField;
    private class_342 minRollsField; private class_342 maxRollsField; private class_4185 browseButton; private class_2561 status;

    /**
     * With an override, the entry's table is copied so edits stay local until apply, and the first
     * entry is preselected if there is one. Without an override, the screen starts empty and flags
     * that defaults must be fetched.
     */
    SpawnZoneLootScreen(SpawnZonePokemonEntryScreen parent, SpawnZonePokemonEntry pokemonEntry) {
        super(class_2561.method_43471("screen.ralrovio.spawn_zone.loot_title")); this.parent = parent; this.pokemonEntry = pokemonEntry;
        if (pokemonEntry.isLootOverride()) { working = pokemonEntry.getLootTable().copy(); selectedIndex = working.getEntries().isEmpty() ? -1 : 0; }
        else { working = new SpawnZoneLootTable(); loadingDefaults = true; }
    }

    @Override protected void method_25426() {
        // method_25426 can run more than once, so the stored row buttons are cleared first to keep
        // exactly ROWS of them.
        rowButtons.clear();
        int rowY = 72;
        for (int row = 0; row < ROWS; row++) {
            int captured = row;
            // Each lambda captures its own row number. Rows are 38 high and 42 apart, so row 5
            // starts at y = 72 + 210 = 282.
            class_4185 button = class_4185.method_46430(class_2561.method_43473(), ignored -> selectRow(captured))
                    .method_46434(LIST_X, rowY + row * 42, LIST_WIDTH, 38).method_46431();
            rowButtons.add(button); method_37063(button);
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("+"), ignored -> addEntry()).method_46434(LIST_X, 326, 32, 20).method_46431());
        class_4185 remove = class_4185.method_46430(class_2561.method_43470("\u2212"), ignored -> removeEntry()).method_46434(78, 326, 32, 20).method_46431();
        // The remove button is enabled only when an entry is selected.
        remove.field_22763 = selectedEntry() != null; method_37063(remove);
        method_37063(class_4185.method_46430(class_2561.method_43470("<"), ignored -> changePage(-1)).method_46434(122, 326, 32, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470(">"), ignored -> changePage(1)).method_46434(158, 326, 32, 20).method_46431());
        buildEditorFields();
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.ralrovio.spawn_zone.loot_use_default"), ignored -> useDefault()).method_46434(430, 367, 104, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.ralrovio.spawn_zone.apply"), ignored -> apply()).method_46434(540, 367, 108, 20).method_46431());
        addThemedBackButton(() -> class_310.method_1551().method_1507(parent)); refreshRows();
        // requestSent stops a second request when method_25426 runs again while the first is still
        // pending.
        if (loadingDefaults && !requestSent) requestDefaults();
    }

    /**
     * Fields are filled from the selected entry, or left blank when nothing is selected. The roll
     * fields always show the table-wide values from working.
     */
    private void buildEditorFields() {
        SpawnZoneLootEntry selected = selectedEntry(); String item = selected == null ? "" : selected.getItem();
        itemField = field(EDITOR_X, 82, 256, item, 128);
        browseButton = method_37063(class_4185.method_46430(class_2561.method_43471("screen.ralrovio.spawn_zone.browse"), ignored -> openItemPicker()).method_46434(572, 82, 76, 20).method_46431());
        // third = (338 - 12) / 3 = 108, which puts the three fields at x = 310, 424 and 538 with
        // 6-pixel gaps.
        int third = (EDITOR_WIDTH - 12) / 3;
        minQuantityField = field(EDITOR_X, 176, third, selected == null ? "" : Integer.toString(selected.getMinQuantity()), 2);
        maxQuantityField = field(EDITOR_X + third + 6, 176, third, selected == null ? "" : Integer.toString(selected.getMaxQuantity()), 2);
        chanceField = field(EDITOR_X + (third + 6) * 2, 176, third, selected == null ? "" : format(selected.getChance()), 12);
        maxSelectionsField = field(EDITOR_X, 226, EDITOR_WIDTH, selected == null ? "" : Integer.toString(selected.getMaxSelections()), 2);
        // half = (338 - 6) / 2 = 166, so the max-rolls field starts at x = 482.
        int half = (EDITOR_WIDTH - 6) / 2;
        minRollsField = field(EDITOR_X, 277, half, Integer.toString(working.getMinRolls()), 2);
        maxRollsField = field(EDITOR_X + half + 6, 277, half, Integer.toString(working.getMaxRolls()), 2);
        // The roll fields and the Use Default and Apply buttons are left out here, so they stay
        // usable with an empty list.
        setEditorActive(selected != null);
    }

    private class_342 field(int x, int y, int fieldWidth, String value, int maxLength) {
        class_342 field = new class_342(field_22793, x, y, fieldWidth, 20, class_2561.method_43473());
        // A null value becomes an empty string so the field never receives null.
        field.method_1880(maxLength); field.method_1852(value == null ? "" : value); method_37063(field); return field;
    }

    private void setEditorActive(boolean active) {
        itemField.field_22763 = active; minQuantityField.field_22763 = active; maxQuantityField.field_22763 = active;
        chanceField.field_22763 = active; maxSelectionsField.field_22763 = active; browseButton.field_22763 = active;
    }

    /**
     * Each call resets the tick count and uses up one of the three attempts. If the channel cannot
     * send, loading stops at once with the error status and no retry is made.
     */
    private void requestDefaults() {
        requestSent = true; requestTicks = 0; requestAttempts++;
        if (!ClientPlayNetworking.canSend(SpawnZoneEditorActionPayload.ID)) {
            loadingDefaults = false; status = class_2561.method_43471("screen.ralrovio.spawn_zone.loot_default_error"); return;
        }
        ClientPlayNetworking.send(new SpawnZoneEditorActionPayload("loot_defaults", requestId, pokemonEntry.fullProperties()));
    }

    @Override public void method_25393() {
        super.method_25393();
        // This waits until 40 counted steps have passed since the last send. For example, after
        // attempt 1 it resends at step 40 and again 40 steps after that, and the third timeout
        // ends loading with the error key.
        if (!loadingDefaults || !requestSent || ++requestTicks < 40) return;
        if (requestAttempts < 3) requestDefaults(); else { loadingDefaults = false; status = class_2561.method_43471("screen.ralrovio.spawn_zone.loot_default_error"); }
    }

    public void acceptDefaults(SpawnZoneLootDefaultsPayload payload) {
        // Replies are ignored unless they carry this screen's requestId and a load is still
        // pending. This drops late duplicates after a retry has already been answered.
        if (payload == null || !requestId.equals(payload.requestId()) || !loadingDefaults) return;
        loadingDefaults = false;
        // A non-blank error is used directly as a translation key for the status line.
        if (!payload.error().isBlank()) { status = class_2561.method_43471(payload.error()); return; }
        // Parsed defaults replace working entirely, and selection and page reset to the first
        // entry. A parse failure leaves working as the empty table and shows the generic error.
        try { working = SpawnZoneLootJson.read(payload.lootJson()); selectedIndex = working.getEntries().isEmpty() ? -1 : 0; page = 0; status = null; method_41843(); }
        catch (RuntimeException exception) { status = class_2561.method_43471("screen.ralrovio.spawn_zone.loot_default_error"); }
    }

    private void selectRow(int row) {
        // On page 2, row 3 maps to index 15. Clicking a blank row or failing to commit leaves the
        // current selection unchanged.
        int index = page * ROWS + row;
        if (index < 0 || index >= working.getEntries().size() || !commitCurrent()) return;
        selectedIndex = index; status = null; method_41843();
    }

    private void addEntry() {
        if (loadingDefaults || !commitCurrent()) return;
        SpawnZoneLootEntry entry = new SpawnZoneLootEntry(); working.getEntries().add(entry);
        // The new entry goes to the end and is selected. Its page is derived from its index, so
        // with 12 entries the new index 12 lands on page 2.
        selectedIndex = working.getEntries().size() - 1; page = selectedIndex / ROWS; status = null; method_41843();
    }

    private void removeEntry() {
        // Removal does not commit the editor fields first, so unsaved text for the removed entry
        // is discarded.
        if (selectedEntry() == null) return;
        working.getEntries().remove(selectedIndex);
        // The selection stays at the same index, clamped to the new last entry. Removing index 6
        // of 7 entries selects index 5 on page 0.
        selectedIndex = working.getEntries().isEmpty() ? -1 : Math.min(selectedIndex, working.getEntries().size() - 1);
        page = selectedIndex < 0 ? 0 : selectedIndex / ROWS;
        status = null; method_41843();
    }

    private void changePage(int direction) {
        if (!commitCurrent()) return;
        // The page is clamped to the valid range. With 13 entries, pressing ">" on page 2 stays on
        // page 2 and again selects index 12.
        page = Math.max(0, Math.min(pageCount() - 1, page + direction)); int first = page * ROWS;
        selectedIndex = first < working.getEntries().size() ? first : -1; method_41843();
    }

    private void openItemPicker() {
        // Edits are committed before leaving so they survive the picker. The callback writes the
        // picked id to whichever entry is selected when it returns, then reopens this screen.
        SpawnZoneLootEntry selected = selectedEntry(); if (selected == null || !commitCurrent()) return;
        class_310.method_1551().method_1507(new SpawnZoneItemPickerScreen(this, selected.getItem(), itemId -> {
            SpawnZoneLootEntry current = selectedEntry(); if (current != null) current.setItem(itemId);
            class_310.method_1551().method_1507(this);
        }));
    }

    /**
     * The rolls are validated and written before the selected entry is checked. If an entry field
     * then fails, the new roll values are already stored in working.
     */
    private boolean commitCurrent() {
        try {
            // Each maximum's lower bound is the parsed minimum, which keeps max >= min. Min rolls
            // 5 with max rolls 3 fails with a range message of 5 to 64.
            int minRolls = parseInt(minRollsField, 0, 64); int maxRolls = parseInt(maxRollsField, minRolls, 64);
            working.setMinRolls(minRolls); working.setMaxRolls(maxRolls);
            SpawnZoneLootEntry selected = selectedEntry();
            if (selected != null) {
                String item = normalizedItem(itemField.method_1882());
                int min = parseInt(minQuantityField, 0, 64); int max = parseInt(maxQuantityField, min, 64);
                double chance = parseDouble(chanceField, 0.0D, 100.0D);
                int maxSelections = parseInt(maxSelectionsField, 1, 64);
                selected.setItem(item); selected.setMinQuantity(min); selected.setMaxQuantity(max);
                selected.setChance(chance); selected.setMaxSelections(maxSelections);
            }
            status = null; return true;
        } catch (IllegalArgumentException exception) { status = class_2561.method_43470(exception.getMessage()); return false; }
    }

    private String normalizedItem(String raw) {
        // The value is trimmed and lower-cased, and the minecraft namespace is added when missing,
        // so " Stone" becomes "minecraft:stone".
        String value = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        if (!value.contains(":")) value = "minecraft:" + value;
        class_2960 id = class_2960.method_12829(value);
        // This rejects unparsable ids, ids absent from the registry, and ids whose lookup equals
        // class_1802.field_8162.
        if (id == null || !class_7923.field_41178.method_10250(id) || class_7923.field_41178.method_10223(id) == class_1802.field_8162)
            throw new IllegalArgumentException(class_2561.method_43471("screen.ralrovio.spawn_zone.loot_invalid_item").getString());
        return id.toString();
    }

    private void apply() {
        if (loadingDefaults || !commitCurrent()) return;
        // The table stored on the entry is working.copy() rather than working itself.
        pokemonEntry.setLootOverride(true); pokemonEntry.setLootTable(working.copy());
        class_310.method_1551().method_1507(parent);
    }

    private void useDefault() {
        // Use Default does not call commitCurrent, so any pending edits are discarded along with
        // the override.
        pokemonEntry.setLootOverride(false); pokemonEntry.setLootTable(new SpawnZoneLootTable());
        class_310.method_1551().method_1507(parent);
    }

    private int parseInt(class_342 field, int min, int max) {
        // Out-of-range values are turned into NumberFormatException so they share the
        // parse-failure path and its message naming the allowed range.
        try { int value = Integer.parseInt(field.method_1882().trim()); if (value < min || value > max) throw new NumberFormatException(); return value; }
        catch (NumberFormatException ignored) { throw new IllegalArgumentException(class_2561.method_43469("screen.ralrovio.spawn_zone.invalid_number", min, max).getString()); }
    }

    private double parseDouble(class_342 field, double min, double max) {
        try {
            // A comma is accepted as the decimal separator, so "12,5" parses as 12.5.
            double value = Double.parseDouble(field.method_1882().trim().replace(',', '.'));
            // NaN and infinities are rejected explicitly, because a NaN would otherwise pass both
            // range comparisons.
            if (!Double.isFinite(value) || value < min || value > max) throw new NumberFormatException();
            return value;
        } catch (NumberFormatException ignored) { throw new IllegalArgumentException(class_2561.method_43469("screen.ralrovio.spawn_zone.invalid_decimal", format(min), format(max)).getString()); }
    }

    private void refreshRows() {
        // The page is clamped again here because removals can leave it past the last page.
        int size = working.getEntries().size(); page = Math.max(0, Math.min(page, pageCount() - 1));
        for (int row = 0; row < rowButtons.size(); row++) {
            // Rows beyond the list are hidden. Visible rows stay disabled while defaults are
            // loading, so the selection cannot change under an incoming reply.
            boolean visible = page * ROWS + row < size; rowButtons.get(row).field_22764 = visible; rowButtons.get(row).field_22763 = visible && !loadingDefaults;
        }
    }

    private SpawnZoneLootEntry selectedEntry() {
        return selectedIndex >= 0 && selectedIndex < working.getEntries().size() ? working.getEntries().get(selectedIndex) : null;
    }
    /**
     * Ceiling division with a floor of one page: 0 entries give 1 page, 6 give 1, and 13 give (13
     * + 5) / 6 = 3.
     */
    private int pageCount() { return Math.max(1, (working.getEntries().size() + ROWS - 1) / ROWS); }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The mouse position is converted to canvas coordinates before drawing. Everything between
        // beginCanvas and endCanvas uses the fixed 690 by 414 layout, and the finally block ends
        // the canvas even if drawing throws.
        RalrovioMenuBackground.drawScreenDim(context, field_22789, field_22790); int localMouseX = localMouseX(mouseX), localMouseY = localMouseY(mouseY);
        beginCanvas(context); try {
        RalrovioMenuBackground.draw(context, 0, 0, 690, 414);
        context.method_27534(field_22793, field_22785, 345, 27, 0xFFFFFFFF);
        context.method_27535(field_22793, class_2561.method_43471("screen.ralrovio.spawn_zone.loot_items"), LIST_X, 55, 0xFFFFFFFF);
        context.method_27535(field_22793, class_2561.method_43471("screen.ralrovio.spawn_zone.loot_item"), EDITOR_X, 70, 0xFFFFFFFF);
        int third = (EDITOR_WIDTH - 12) / 3;
        label(context, "screen.ralrovio.spawn_zone.loot_min", EDITOR_X, 164);
        label(context, "screen.ralrovio.spawn_zone.loot_max", EDITOR_X + third + 6, 164);
        label(context, "screen.ralrovio.spawn_zone.loot_chance", EDITOR_X + (third + 6) * 2, 164);
        label(context, "screen.ralrovio.spawn_zone.loot_max_selections", EDITOR_X, 214);
        int half = (EDITOR_WIDTH - 6) / 2;
        label(context, "screen.ralrovio.spawn_zone.loot_min_rolls", EDITOR_X, 265);
        label(context, "screen.ralrovio.spawn_zone.loot_max_rolls", EDITOR_X + half + 6, 265);
        // Widgets are drawn after the labels, and the row contents and preview are drawn on top of
        // the widgets.
        super.method_25394(context, localMouseX, localMouseY, delta); drawRows(context); drawItemPreview(context);
        // Only one bottom line is shown: loading text takes priority over status, and the page
        // counter appears only when neither is present.
        if (loadingDefaults) context.method_27535(field_22793, class_2561.method_43471("screen.ralrovio.spawn_zone.loot_loading"), LIST_X, 353, 0xFFFFFFFF);
        else if (status != null) context.method_27535(field_22793, class_2561.method_43470(field_22793.method_27523(status.getString(), 590)), LIST_X, 353, 0xFFFFFFFF);
        else context.method_27535(field_22793, class_2561.method_43469("screen.ralrovio.spawn_zone.page", page + 1, pageCount(), working.getEntries().size()), 200, 332, 0xFFFFFFFF);
        } finally { endCanvas(context); }
    }

    private void drawRows(class_332 context) {
        for (int row = 0; row < rowButtons.size(); row++) {
            // Row buttons have empty labels, so each visible row's icon, name and details are
            // painted over it here, with a white outline on the selected index.
            int index = page * ROWS + row; if (index >= working.getEntries().size()) continue;
            SpawnZoneLootEntry entry = working.getEntries().get(index); class_4185 button = rowButtons.get(row);
            if (index == selectedIndex) context.method_49601(button.method_46426(), button.method_46427(), button.method_25368(), button.method_25364(), 0xFFFFFFFF);
            class_1792 item = resolveItem(entry.getItem());
            class_1799 stack = item == null ? class_1799.field_8037 : item.method_7854();
            if (!stack.method_7960()) context.method_51427(stack, button.method_46426() + 7, button.method_46427() + 11);
            // If the id does not resolve to a non-empty stack, the raw id string is shown as the
            // name instead.
            String name = stack.method_7960() ? entry.getItem() : stack.method_7964().getString();
            int textX = button.method_46426() + 29; int textWidth = button.method_25368() - 34;
            context.method_27535(field_22793, class_2561.method_43470(field_22793.method_27523(name, textWidth)), textX, button.method_46427() + 6, 0xFFFFFFFF);
            String details = entry.getMinQuantity() + "-" + entry.getMaxQuantity() + "  \u00b7  " + format(entry.getChance()) + "%";
            context.method_27535(field_22793, class_2561.method_43470(details), textX, button.method_46427() + 21, 0xFFFFFFFF);
        }
    }

    private void drawItemPreview(class_332 context) {
        // The preview follows the live text of the item field rather than the committed entry, so
        // it updates while the user types.
        SpawnZoneLootEntry selected = selectedEntry(); if (selected == null) return; class_1792 item = resolveItem(itemField.method_1882());
        class_1799 stack = item == null ? class_1799.field_8037 : item.method_7854(); context.method_25294(EDITOR_X, 110, EDITOR_X + EDITOR_WIDTH, 151, 0x5A101010);
        // The icon is drawn at 1.6 times scale inside a pushed and popped matrix, so the scaling
        // does not affect later drawing.
        if (!stack.method_7960()) { context.method_51448().method_22903(); context.method_51448().method_46416(EDITOR_X + 9, 115, 0); context.method_51448().method_22905(1.6F, 1.6F, 1.0F); context.method_51427(stack, 0, 0); context.method_51448().method_22909(); context.method_27535(field_22793, class_2561.method_43470(field_22793.method_27523(stack.method_7964().getString(), EDITOR_WIDTH - 52)), EDITOR_X + 43, 126, 0xFFFFFFFF); }
    }

    /**
     * Uses the same normalisation as normalizedItem but returns null instead of throwing, so
     * drawing never fails on a bad id.
     */
    private static class_1792 resolveItem(String raw) {
        String value = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT); if (!value.contains(":")) value = "minecraft:" + value;
        class_2960 id = class_2960.method_12829(value); return id == null || !class_7923.field_41178.method_10250(id) ? null : class_7923.field_41178.method_10223(id);
    }

    private void label(class_332 context, String key, int x, int y) { context.method_27535(field_22793, class_2561.method_43471(key), x, y, 0xFFFFFFFF); }

    /**
     * Trailing zeros are stripped without scientific notation: 12.50 becomes "12.5", 100.0 becomes
     * "100", and NaN becomes "0".
     */
    private static String format(double value) { if (!Double.isFinite(value)) return "0"; return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString(); }
    @Override public boolean method_25421() { return false; }
    /**
     * Left empty because the backdrop is already drawn by RalrovioMenuBackground inside
     * method_25394.
     */
    @Override public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {}
}
