/*
 * Edits the cuboid list of one spawn zone, with a paged list on the left and six coordinate fields
 * on the right for the selected cuboid. Edits change the zone's list directly, then call
 * parent.markCuboidsDirty, and closing returns to that parent screen. Selection, page and status
 * are fields, so they survive the widget rebuild that method_41843 triggers after each selection
 * change, apply or delete; the rebuild refills the fields and labels. A selectedIndex of -1 means
 * no selection, which disables the fields and the apply and delete buttons.
 */
package fr.ralrovio.mod.client.spawnzone;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.common.spawnzone.SpawnZone;
import fr.ralrovio.mod.common.spawnzone.SpawnZoneCuboid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;

public final class SpawnZoneCuboidScreen extends ScaledSpawnZoneScreen {
    /**
     * Rows per page of the cuboid list.
     */
    private static final int ROWS = 7;
    /**
     * Largest side length, in blocks, that applyCuboid accepts on each axis.
     */
    private static final int MAX_SIDE = 8_192;

    private final SpawnZoneManagerScreen parent;
    private final SpawnZone zone;
    private final List<class_4185> cuboidButtons = new ArrayList<>();
    private int selectedIndex;
    private int page;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int listX;
    private int listWidth;
    private int editorX;
    private int editorWidth;
    private class_342 minXField;
    private class_342 minYField;
    private class_342 minZField;
    private class_342 maxXField;
    private class_342 maxYField;
    private class_342 maxZField;
    private class_2561 status;

    SpawnZoneCuboidScreen(SpawnZoneManagerScreen parent, SpawnZone zone) {
        super(class_2561.method_43469("screen.ralrovio.spawn_zone.cuboid_editor_title", new Object[]{zone.getName()}));
        this.parent = parent;
        this.zone = zone;
        // Starts on the first cuboid when there is one; -1 marks no selection.
        this.selectedIndex = zone.getCuboids().isEmpty() ? -1 : 0;
    }

    @Override
    protected void method_25426() {
        // The panel fills the whole 690 by 414 canvas; every position below is in canvas units.
        this.panelWidth = 690;
        this.panelHeight = 414;
        this.panelX = 0;
        this.panelY = 0;
        this.listX = 42;
        this.listWidth = 260;
        this.editorX = 316;
        this.editorWidth = 332;
        // Cleared because this method runs again on each rebuild, and stale buttons would
        // otherwise be relabelled alongside the new ones.
        this.cuboidButtons.clear();

        // Seven rows 36 units apart starting at 64, each 31 tall, so the last row ends at 64 + 6 ×
        // 36 + 31 = 311. Each lambda captures its own row number, and selectRow adds the page
        // offset on click.
        int rowY = 64;
        int rowHeight = 36;
        for (int row = 0; row < ROWS; row++) {
            int capturedRow = row;
            class_4185 button = class_4185.method_46430(class_2561.method_43473(), ignored -> this.selectRow(capturedRow))
                .method_46434(this.listX, rowY + row * rowHeight, this.listWidth, 31)
                .method_46431();
            this.cuboidButtons.add(button);
            this.method_37063(button);
        }
        // Must follow the loop, since it labels and hides the buttons just added.
        this.refreshListButtons();
        int pageY = 327;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), ignored -> {
            this.page = Math.max(0, this.page - 1);
            this.refreshListButtons();
        }).method_46434(this.listX, pageY, 28, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), ignored -> {
            // pageCount is at least 1, so the upper bound is never below 0.
            this.page = Math.min(this.pageCount() - 1, this.page + 1);
            this.refreshListButtons();
        }).method_46434(this.listX + 32, pageY, 28, 20).method_46431());

        this.buildCoordinateFields();
        int actionY = 278;
        // The two buttons split the editor width with a 4-unit gap: (332 - 4) / 2 = 164 each.
        int actionWidth = (this.editorWidth - 4) / 2;
        class_4185 apply = class_4185.method_46430(class_2561.method_43471("screen.ralrovio.spawn_zone.apply_cuboid"), ignored -> this.applyCuboid())
            .method_46434(this.editorX, actionY, actionWidth, 20)
            .method_46431();
        class_4185 remove = class_4185.method_46430(class_2561.method_43471("screen.ralrovio.spawn_zone.delete_cuboid"), ignored -> this.deleteCuboid())
            .method_46434(this.editorX + actionWidth + 4, actionY, actionWidth, 20)
            .method_46431();
        // Enabled state is set only when the widgets are built, which holds because every
        // selection change rebuilds them.
        apply.field_22763 = this.selectedCuboid() != null;
        remove.field_22763 = this.selectedCuboid() != null;
        this.method_37063(apply);
        this.method_37063(remove);

        this.addThemedBackButton(this::method_25419);
    }

    private void buildCoordinateFields() {
        SpawnZoneCuboid cuboid = this.selectedCuboid();
        int gap = 5;
        // (332 - 10) / 3 = 107, so three fields with 5-unit gaps span 331 of the 332-unit column;
        // coordinateLabels repeats this formula to stay aligned.
        int fieldWidth = Math.max(45, (this.editorWidth - gap * 2) / 3);
        int minY = this.panelY + 82;
        int maxY = this.panelY + 151;
        this.minXField = this.coordinateField(this.editorX, minY, fieldWidth, cuboid == null ? "" : Integer.toString(cuboid.getMinX()));
        this.minYField = this.coordinateField(this.editorX + fieldWidth + gap, minY, fieldWidth, cuboid == null ? "" : Integer.toString(cuboid.getMinY()));
        this.minZField = this.coordinateField(this.editorX + (fieldWidth + gap) * 2, minY, fieldWidth, cuboid == null ? "" : Integer.toString(cuboid.getMinZ()));
        this.maxXField = this.coordinateField(this.editorX, maxY, fieldWidth, cuboid == null ? "" : Integer.toString(cuboid.getMaxX()));
        this.maxYField = this.coordinateField(this.editorX + fieldWidth + gap, maxY, fieldWidth, cuboid == null ? "" : Integer.toString(cuboid.getMaxY()));
        this.maxZField = this.coordinateField(this.editorX + (fieldWidth + gap) * 2, maxY, fieldWidth, cuboid == null ? "" : Integer.toString(cuboid.getMaxZ()));
    }

    /**
     * Max length 11 fits the longest int text, "-2147483648". With no selection the fields are
     * blank and disabled.
     */
    private class_342 coordinateField(int x, int y, int fieldWidth, String value) {
        class_342 field = new class_342(this.field_22793, x, y, fieldWidth, 20, class_2561.method_43473());
        field.method_1880(11);
        field.method_1852(value);
        field.field_22763 = this.selectedCuboid() != null;
        this.method_37063(field);
        return field;
    }

    /**
     * Maps a visible row to a list index, e.g. row 2 on page 1 is index 9, shown as #10; clicks on
     * rows past the end of the list do nothing. The status is cleared so an old message does not
     * outlive the selection change.
     */
    private void selectRow(int row) {
        int index = this.page * ROWS + row;
        if (index < 0 || index >= this.zone.getCuboids().size()) {
            return;
        }
        this.selectedIndex = index;
        this.status = null;
        this.method_41843();
    }

    /**
     * Parses all six fields before changing anything, so a bad field leaves the stored cuboid
     * untouched. Any IllegalArgumentException in the block becomes the status text, and the typed
     * values stay in the fields since nothing is rebuilt on failure.
     */
    private void applyCuboid() {
        if (this.selectedCuboid() == null) {
            return;
        }
        try {
            int minX = this.parseCoordinate(this.minXField);
            int minY = this.parseCoordinate(this.minYField);
            int minZ = this.parseCoordinate(this.minZField);
            int maxX = this.parseCoordinate(this.maxXField);
            int maxY = this.parseCoordinate(this.maxYField);
            int maxZ = this.parseCoordinate(this.maxZField);
            SpawnZoneCuboid updated = new SpawnZoneCuboid(minX, minY, minZ, maxX, maxY, maxZ);
            if (!SpawnZoneCuboidScreen.validSize(updated)) {
                throw new IllegalArgumentException(class_2561.method_43469("screen.ralrovio.spawn_zone.invalid_cuboid_size", new Object[]{MAX_SIDE}).getString());
            }
            // Replaces the cuboid at the same index, so list order and selection are kept.
            this.zone.getCuboids().set(this.selectedIndex, updated);
            this.parent.markCuboidsDirty();
            // Status numbers are 1-based to match the list labels.
            this.status = class_2561.method_43469("screen.ralrovio.spawn_zone.cuboid_updated", new Object[]{this.selectedIndex + 1});
            this.method_41843();
        }
        catch (IllegalArgumentException exception) {
            this.status = class_2561.method_43470(exception.getMessage());
        }
    }

    private void deleteCuboid() {
        if (this.selectedCuboid() == null) {
            return;
        }
        // Taken before removal, since the index changes afterwards.
        int removed = this.selectedIndex + 1;
        this.zone.getCuboids().remove(this.selectedIndex);
        // Keeps the same index, which now holds the next cuboid, or steps back to the new last
        // one; e.g. removing index 2 of three cuboids selects index 1. An empty list gives -1.
        this.selectedIndex = this.zone.getCuboids().isEmpty() ? -1 : Math.min(this.selectedIndex, this.zone.getCuboids().size() - 1);
        // Moves to the page holding the new selection, e.g. index 7 is on page 1.
        this.page = this.selectedIndex < 0 ? 0 : this.selectedIndex / ROWS;
        this.parent.markCuboidsDirty();
        this.status = class_2561.method_43469("screen.ralrovio.spawn_zone.cuboid_deleted", new Object[]{removed});
        this.method_41843();
    }

    /**
     * Surrounding spaces are ignored; non-numbers and values outside the int range both become the
     * invalid_coordinate message.
     */
    private int parseCoordinate(class_342 field) {
        try {
            return Integer.parseInt(field.method_1882().trim());
        }
        catch (NumberFormatException ignored) {
            throw new IllegalArgumentException(class_2561.method_43471("screen.ralrovio.spawn_zone.invalid_coordinate").getString());
        }
    }

    // Side lengths are capped and corners must stay within world bounds
    private static boolean validSize(SpawnZoneCuboid cuboid) {
        // Computed in long so wide spans cannot overflow int. Sides are inclusive: min 0 and max
        // 8191 gives 8192 and passes, while max 8192 gives 8193 and fails. X and Z must lie within
        // ±30,000,000 and Y within ±2,048.
        long x = (long)cuboid.getMaxX() - (long)cuboid.getMinX() + 1L;
        long y = (long)cuboid.getMaxY() - (long)cuboid.getMinY() + 1L;
        long z = (long)cuboid.getMaxZ() - (long)cuboid.getMinZ() + 1L;
        return x <= MAX_SIDE && y <= MAX_SIDE && z <= MAX_SIDE && cuboid.getMinX() >= -30_000_000 && cuboid.getMaxX() <= 30_000_000 && cuboid.getMinZ() >= -30_000_000 && cuboid.getMaxZ() <= 30_000_000 && cuboid.getMinY() >= -2_048 && cuboid.getMaxY() <= 2_048;
    }

    /**
     * Returns null for -1 or for any index no longer in the list.
     */
    private SpawnZoneCuboid selectedCuboid() {
        return this.selectedIndex >= 0 && this.selectedIndex < this.zone.getCuboids().size() ? this.zone.getCuboids().get(this.selectedIndex) : null;
    }

    /**
     * Clamps the page first, since deletions can shrink the page count. Rows past the list are
     * hidden and disabled; the selected row gets an arrow prefix, and each label shows the 1-based
     * number, the dimensions text and the minimum corner.
     */
    private void refreshListButtons() {
        this.page = Math.max(0, Math.min(this.page, this.pageCount() - 1));
        for (int row = 0; row < this.cuboidButtons.size(); ++row) {
            int index = this.page * ROWS + row;
            class_4185 button = this.cuboidButtons.get(row);
            boolean visible = index < this.zone.getCuboids().size();
            button.field_22764 = visible;
            button.field_22763 = visible;
            if (!visible) continue;
            SpawnZoneCuboid cuboid = this.zone.getCuboids().get(index);
            String prefix = index == this.selectedIndex ? "\u25b6 " : "  ";
            button.method_25355(class_2561.method_43470(prefix + "#" + (index + 1) + "  " + cuboid.dimensionsText() + "  [" + cuboid.getMinX() + ", " + cuboid.getMinY() + ", " + cuboid.getMinZ() + "]"));
        }
    }

    /**
     * Ceiling of size over 7, at least 1: 15 cuboids give (15 + 6) / 7 = 3 pages, and 0 give 1.
     */
    private int pageCount() {
        return Math.max(1, (this.zone.getCuboids().size() + ROWS - 1) / ROWS);
    }

    /**
     * Draws nothing; the dimming and panel are drawn in method_25394 instead.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Dims the whole window before the canvas transform, so it also covers the area outside
        // the canvas.
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);
        // Converted up front because the widgets live in canvas space and expect canvas mouse
        // coordinates.
        int localMouseX = this.localMouseX(mouseX);
        int localMouseY = this.localMouseY(mouseY);
        this.beginCanvas(context);
        try {
            RalrovioMenuBackground.draw(context, this.panelX, this.panelY, this.panelWidth, this.panelHeight);
            context.method_25294(this.listX - 5, 46, this.listX + this.listWidth + 5, 46 + 311, 1695551504);
            context.method_25294(this.editorX - 5, 46, this.editorX + this.editorWidth, 46 + 311, 1309675536);
            // The title is trimmed to 590 units and centred on x 345, the middle of the canvas.
            String fittedTitle = this.field_22793.method_27523(this.field_22785.getString(), 590);
            context.method_27534(this.field_22793, class_2561.method_43470(fittedTitle), this.panelX + 345, 27, -1);
            context.method_27535(this.field_22793, class_2561.method_43469("screen.ralrovio.spawn_zone.cuboid_count", new Object[]{this.zone.getCuboids().size()}), this.listX, 49, -1);

            if (this.selectedCuboid() == null) {
                context.method_27534(this.field_22793, class_2561.method_43471("screen.ralrovio.spawn_zone.no_cuboids"), this.editorX + this.editorWidth / 2, this.panelY + 125, -1);
            } else {
                context.method_27535(this.field_22793, class_2561.method_43471("screen.ralrovio.spawn_zone.minimum_corner"), this.editorX, this.panelY + 56, -1);
                this.coordinateLabels(context, this.panelY + 70);
                context.method_27535(this.field_22793, class_2561.method_43471("screen.ralrovio.spawn_zone.maximum_corner"), this.editorX, this.panelY + 125, -1);
                this.coordinateLabels(context, this.panelY + 139);
                SpawnZoneCuboid cuboid = this.selectedCuboid();
                String dimensions = class_2561.method_43469("screen.ralrovio.spawn_zone.cuboid_dimensions", new Object[]{cuboid.dimensionsText(), cuboid.volume()}).getString();
                context.method_27535(this.field_22793, class_2561.method_43470(this.field_22793.method_27523(dimensions, this.editorWidth)), this.editorX, this.panelY + 184, -1);
            }
            if (this.status != null) {
                String trimmed = this.field_22793.method_27523(this.status.getString(), 522);
                context.method_27535(this.field_22793, class_2561.method_43470(trimmed), this.listX, 373, -1);
            }
            // Widgets render inside the canvas transform, and the finally block pops it even if
            // drawing throws.
            super.method_25394(context, localMouseX, localMouseY, delta);
        }
        finally {
            this.endCanvas(context);
        }
    }

    private void coordinateLabels(class_332 context, int y) {
        int gap = 5;
        int fieldWidth = Math.max(45, (this.editorWidth - gap * 2) / 3);
        context.method_27535(this.field_22793, class_2561.method_43470("X"), this.editorX + 3, y, -1);
        context.method_27535(this.field_22793, class_2561.method_43470("Y"), this.editorX + fieldWidth + gap + 3, y, -1);
        context.method_27535(this.field_22793, class_2561.method_43470("Z"), this.editorX + (fieldWidth + gap) * 2 + 3, y, -1);
    }

    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Returns to the manager screen instead of closing, so the back button, which calls this
        // method, leads to the same place.
        class_310.method_1551().method_1507(this.parent);
    }
}
