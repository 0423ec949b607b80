/*
 * Shows the plates listed in an ArceusAltarPayload as a six-column grid of item icons, green when
 * present and red when missing, with a count line and hover tooltips. The position and plate list
 * are taken from the payload at construction and are not updated while the screen is open. The
 * summon button is active only when every plate is present; pressing it sends
 * ArceusAltarSummonPayload with the altar position and closes the screen. init and render both
 * recompute the layout from the current screen size through the panel helpers, so the buttons stay
 * aligned with the drawn panel.
 */
package fr.ralrovio.mod.client.arceus;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.common.packet.client.ArceusAltarSummonPayload;
import fr.ralrovio.mod.common.packet.server.ArceusAltarPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/** Screen showing the altar's plates with their collected/missing status. */
public class ArceusAltarScreen extends class_437 {

    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 244;
    private static final int PADDING = 16;
    private static final int CONTENT_PADDING = 32;
    private static final int FOOTER_PADDING = 28;
    private static final int CELL_SIZE = 28;
    private static final int ICON_SIZE = 16;
    private static final int COLUMNS = 6;
    /**
     * Altar position, sent back unchanged in the summon packet.
     */
    private final class_2338 pos;
    /**
     * List order sets the grid order, filled row by row.
     */
    private final List<ArceusAltarPayload.PlateEntry> plates;

    /**
     * Kept as a field so summon() can deactivate it before sending.
     */
    private class_4185 summonButton;

    public ArceusAltarScreen(ArceusAltarPayload payload) {
        super(class_2561.method_43471("screen.ralrovio.arceus_altar.title"));
        this.pos = payload.pos();
        this.plates = payload.plates();
    }

    public static void open(ArceusAltarPayload payload) {
        class_310.method_1551().method_1507(new ArceusAltarScreen(payload));
    }

    @Override
    protected void method_25426() {
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = panelX(panelWidth);
        int panelY = panelY(panelHeight);

        // Both buttons are 20 px tall, and their bottom edge sits FOOTER_PADDING above the panel's
        // bottom.
        int buttonY = panelY + panelHeight - FOOTER_PADDING - 20;
        summonButton = class_4185.method_46430(class_2561.method_43471("screen.ralrovio.arceus_altar.summon"),
                button -> summon())
            .method_46434(panelX + panelWidth - CONTENT_PADDING - 112, buttonY, 112, 20)
            .method_46431();
        // Computed once here, which is enough because the plate list never changes for this
        // screen.
        summonButton.field_22763 = hasAllPlates();
        method_37063(summonButton);

        class_4185 closeButton = class_4185.method_46430(class_2561.method_43471("screen.ralrovio.arceus_altar.close"),
                button -> method_25419())
            .method_46434(panelX + CONTENT_PADDING, buttonY, 74, 20)
            .method_46431();
        method_37063(closeButton);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Dims the world directly because the background hook is overridden to do nothing.
        RalrovioMenuBackground.drawScreenDim(context, field_22789, field_22790);

        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = panelX(panelWidth);
        int panelY = panelY(panelHeight);
        int contentX = panelX + CONTENT_PADDING;
        int contentY = panelY + PADDING + 46;

        RalrovioMenuBackground.draw(context, panelX, panelY, panelWidth, panelHeight);
        // Draws the buttons after the panel so they appear on top of it.
        super.method_25394(context, mouseX, mouseY, delta);

        drawCentered(context, class_2561.method_43471("screen.ralrovio.arceus_altar.title"),
            panelX + panelWidth / 2, panelY + PADDING + 2, 0xFFFFFFFF);

        // Fills the translated status with present and total counts, green when complete and red
        // otherwise.
        class_2561 status = class_2561.method_43469(
                "screen.ralrovio.arceus_altar.status",
                presentCount(),
                plates.size())
            .method_27692(hasAllPlates() ? class_124.field_1060 : class_124.field_1061);
        drawCentered(context, status, panelX + panelWidth / 2, panelY + PADDING + 15, 0xFFFFFFFF);
        drawCentered(context, class_2561.method_43471("screen.ralrovio.arceus_altar.subtitle"),
            panelX + panelWidth / 2, panelY + PADDING + 29, 0xFFBFC0CA);

        renderPlateGrid(context, contentX, contentY, mouseX, mouseY);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Keep the vanilla world context visible behind the plate status panel.
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void renderPlateGrid(class_332 context, int x, int y, int mouseX, int mouseY) {
        ArceusAltarPayload.PlateEntry hovered = null;
        int gridWidth = COLUMNS * CELL_SIZE;
        // Centres the 168 px grid inside the content area. With a 360 px panel, (296 - 168) / 2 =
        // 64 px offset.
        int startX = x + (panelWidth() - CONTENT_PADDING * 2 - gridWidth) / 2;

        for (int i = 0; i < plates.size(); i++) {
            ArceusAltarPayload.PlateEntry plate = plates.get(i);
            // Index 7 lands in column 1, row 1.
            int cellX = startX + (i % COLUMNS) * CELL_SIZE;
            int cellY = y + (i / COLUMNS) * CELL_SIZE;
            class_1799 stack = stackFor(plate.itemId());

            // Each cell is a 22x22 box, leaving a 6 px gap. A tinted fill is drawn first, then a
            // bright top edge and darker bottom, left and right edges.
            context.method_25294(cellX, cellY, cellX + CELL_SIZE - 6, cellY + CELL_SIZE - 6, plate.present() ? 0x663C8C45 : 0x665C2525);
            context.method_25294(cellX, cellY, cellX + CELL_SIZE - 6, cellY + 1, plate.present() ? 0xFF63E678 : 0xFFE36262);
            context.method_25294(cellX, cellY + CELL_SIZE - 7, cellX + CELL_SIZE - 6, cellY + CELL_SIZE - 6, plate.present() ? 0xFF235F2D : 0xFF6F2929);
            context.method_25294(cellX, cellY, cellX + 1, cellY + CELL_SIZE - 6, plate.present() ? 0xFF235F2D : 0xFF6F2929);
            context.method_25294(cellX + CELL_SIZE - 7, cellY, cellX + CELL_SIZE - 6, cellY + CELL_SIZE - 6, plate.present() ? 0xFF235F2D : 0xFF6F2929);
            // The 16 px icon sits 3 px in from the box edge, centring it in the 22 px box.
            context.method_51427(stack, cellX + 3, cellY + 3);

            if (!plate.present()) {
                // A translucent black square darkens the icon of a missing plate.
                context.method_25294(cellX + 3, cellY + 3, cellX + 3 + ICON_SIZE, cellY + 3 + ICON_SIZE, 0x99000000);
            }

            // The hit test uses the same 22 px box, so the gaps between cells show no tooltip.
            if (mouseX >= cellX && mouseX < cellX + CELL_SIZE - 6
                    && mouseY >= cellY && mouseY < cellY + CELL_SIZE - 6) {
                hovered = plate;
            }
        }

        if (hovered != null) {
            // Drawn after the loop so the tooltip covers every cell.
            context.method_51434(field_22793, tooltipFor(hovered), mouseX, mouseY);
        }
    }

    private List<class_2561> tooltipFor(ArceusAltarPayload.PlateEntry plate) {
        List<class_2561> tooltip = new ArrayList<>();
        class_1799 stack = stackFor(plate.itemId());
        tooltip.add(stack.method_7964());
        // A legacy-credited plate shows its legacy line in place of the present or missing line.
        if (plate.legacyCredit()) {
            tooltip.add(class_2561.method_43471("screen.ralrovio.arceus_altar.plate_legacy")
                .method_27692(class_124.field_1075));
        } else {
            class_2561 state = plate.present()
                ? class_2561.method_43471("screen.ralrovio.arceus_altar.plate_present").method_27692(class_124.field_1060)
                : class_2561.method_43471("screen.ralrovio.arceus_altar.plate_missing").method_27692(class_124.field_1061);
            tooltip.add(state);
        }
        return tooltip;
    }

    private class_1799 stackFor(class_2960 itemId) {
        class_1792 item = class_7923.field_41178.method_10223(itemId);
        // An id unknown to the client registry resolves to air, which is replaced here by a fixed
        // item so the cell still shows an icon.
        if (item == class_1802.field_8162) {
            // Fallback for plates from mods not currently in the client registry.
            return new class_1799(class_1802.field_8077);
        }
        return new class_1799(item);
    }

    private int presentCount() {
        return (int) plates.stream().filter(ArceusAltarPayload.PlateEntry::present).count();
    }

    private boolean hasAllPlates() {
        // An empty plate list never counts as complete, so the summon button stays inactive.
        return !plates.isEmpty() && presentCount() == plates.size();
    }

    private void summon() {
        // Repeats the completeness check in case the action fires while plates are missing.
        // Deactivating the button first stops a second send before the screen closes.
        if (!hasAllPlates()) return;
        if (summonButton != null) summonButton.field_22763 = false;
        ClientPlayNetworking.send(new ArceusAltarSummonPayload(this.pos));
        method_25419();
    }

    private int panelWidth() {
        // Clamps the panel between 260 and 360 px, with a 24 px margin where possible. On a 300 px
        // screen it is 276 px; below 284 px it stays at 260 and may exceed the screen.
        return Math.min(PANEL_WIDTH, Math.max(260, this.field_22789 - 24));
    }

    private int panelHeight() {
        // Same clamp vertically, between 210 and 244 px.
        return Math.min(PANEL_HEIGHT, Math.max(210, this.field_22790 - 24));
    }

    private int panelX(int panelWidth) {
        return (this.field_22789 - panelWidth) / 2;
    }

    private int panelY(int panelHeight) {
        return (this.field_22790 - panelHeight) / 2;
    }

    private void drawCentered(class_332 context, class_2561 text, int centerX, int y, int color) {
        // Shifts the start left by half the rendered text width so the text centres on centerX.
        context.method_27535(this.field_22793, text, centerX - this.field_22793.method_27525(text) / 2, y, color);
    }
}
