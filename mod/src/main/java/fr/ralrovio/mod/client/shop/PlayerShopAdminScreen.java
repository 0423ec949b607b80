/*
 * Shows one page of player shops, taken from a payload, inside a fixed 690×414 canvas that is
 * scaled and centred on the window. Rendering and clicks both convert the mouse into canvas units
 * through localX/localY, so drawn rows and hit boxes share the same constants. Paging sends a
 * "page" action and sets waiting; a later open() call swaps its payload into the screen already
 * showing and clears waiting. Clicking a row sends a "teleport" action with that entry's id and
 * closes the screen.
 */
package fr.ralrovio.mod.client.shop;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.utils.ClientMiniMessageUtils;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.client.PlayerShopAdminActionPayload;
import fr.ralrovio.mod.common.packet.server.PlayerShopAdminPayload;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5348;
import net.minecraft.class_5481;

public final class PlayerShopAdminScreen extends class_437 {

    /**
     * Every layout coordinate in this class is in these canvas units; guiScale() maps them to the
     * window.
     */
    private static final int BASE_WIDTH = 690;
    private static final int BASE_HEIGHT = 414;
    /**
     * The layout keeps the size it has at GUI scale 2: at scale 4 targetScale is 0.5, at scale 2
     * it is 1.
     */
    private static final double TARGET_MINECRAFT_GUI_SCALE = 2.0D;
    private static final int ROW_X = 55;
    private static final int ROW_Y = 88;
    private static final int ROW_WIDTH = 580;
    private static final int ROW_HEIGHT = 42;
    /**
     * The stride is 3 units more than the row height, leaving a gap; row i starts at 88 + 45i,
     * e.g. index 5 at 313.
     */
    private static final int ROW_STRIDE = 45;
    private static final int PAGE_X = 570;
    private static final int PAGE_Y = 360;
    private static final int PAGE_BUTTON_SIZE = 26;

    private static final class_2960 PANEL = texture("trainer/rewards/rewards_panel.png");
    private static final class_2960 CLOSE_ICON = texture("forgeron/popup/popup_icon_close.png");
    private static final class_2960 PAGE_BUTTON_LEFT = texture("forgeron/pagination/button_s_left.png");
    private static final class_2960 PAGE_BUTTON_RIGHT = texture("forgeron/pagination/button_s_right.png");
    private static final class_2960 PAGE_ARROW_LEFT = texture("forgeron/pagination/arrow.png");
    private static final class_2960 PAGE_ARROW_RIGHT = texture("forgeron/pagination/arrow_hover.png");

    private static final int TEXT = 0xFFFFFFFF;
    private static final int MUTED = 0xFFB9B9B9;
    private static final int GOLD = 0xFFF0D46B;
    private static final int GREEN = 0xFF8BE12C;
    private static final int RED = 0xFFFF6B6B;
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    /**
     * Replaced in place by open() when the screen is already showing, so no field here may cache
     * per-page data.
     */
    private PlayerShopAdminPayload payload;
    /**
     * Set once a request is sent and cleared only by open(); while true, paging and row clicks are
     * ignored and the loading text shows.
     */
    private boolean waiting;
    /**
     * Rebuilt from empty each frame; only the hovered row fills it, and it is drawn after the
     * canvas transform is popped.
     */
    private List<class_2561> tooltip = List.of();

    private PlayerShopAdminScreen(PlayerShopAdminPayload payload) {
        super(class_2561.method_43471("screen.ralrovio.player_shop.admin.title"));
        this.payload = payload;
    }

    public static void open(PlayerShopAdminPayload payload) {
        class_310 client = class_310.method_1551();
        // Reusing the screen that is already open keeps it from being rebuilt and skips the open
        // sound on every page change.
        if (client.field_1755 instanceof PlayerShopAdminScreen screen) {
            screen.payload = payload;
            screen.waiting = false;
            return;
        }
        client.method_1507(new PlayerShopAdminScreen(payload));
        TrainerGuiSounds.play("shop.open");
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The dim covers the whole window, so it is drawn before the canvas transform.
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);
        // Converted once so every hover test in this frame uses canvas units.
        int localMouseX = localX(mouseX);
        int localMouseY = localY(mouseY);
        this.tooltip = List.of();

        context.method_51448().method_22903();
        // Origin and scale are set once here; everything up to the pop is drawn in canvas units.
        context.method_51448().method_46416(guiX(), guiY(), 0.0F);
        float scale = (float) guiScale();
        context.method_51448().method_22905(scale, scale, 1.0F);

        RalrovioMenuBackground.draw(context, 0, 0, BASE_WIDTH, BASE_HEIGHT);
        // The panel texture is 1228×668 and is drawn into a 614×334 area, i.e. at half size.
        drawTexture(context, PANEL, 38, 61, 614, 334, 1228, 668);
        // The icon is 13×13 at (636, 31), while the click box in method_25402 is 19×19 at (633,
        // 28), adding 3 units on each side.
        drawTexture(context, CLOSE_ICON, 636, 31, 13, 13, 25, 25);

        drawScaledText(context, class_2561.method_43471("screen.ralrovio.player_shop.admin.title"), 51, 38, TEXT, 1.25F);
        drawText(context, class_2561.method_43469("screen.ralrovio.player_shop.admin.subtitle", payload.totalEntries()), 51, 52, MUTED);

        drawText(context, class_2561.method_43471("screen.ralrovio.player_shop.admin.column.shop"), 94, 73, GOLD);
        drawText(context, class_2561.method_43471("screen.ralrovio.player_shop.admin.column.trade"), 302, 73, GOLD);
        drawText(context, class_2561.method_43471("screen.ralrovio.player_shop.admin.column.location"), 472, 73, GOLD);

        if (payload.entries().isEmpty()) {
            // 345 is half of BASE_WIDTH, so the message is centred on the canvas.
            drawCentered(context, class_2561.method_43471("screen.ralrovio.player_shop.admin.empty"), 345, 215, MUTED);
        } else {
            for (int index = 0; index < payload.entries().size(); index++) {
                renderEntry(context, payload.entries().get(index), index, localMouseX, localMouseY);
            }
        }

        renderPagination(context, localMouseX, localMouseY);

        if (waiting) {
            drawCentered(context, class_2561.method_43471("screen.ralrovio.player_shop.admin.loading"), 345, 372, GOLD);
        }

        context.method_51448().method_22909();
        if (!tooltip.isEmpty()) {
            // Drawn with the raw screen coordinates after the pop, so the tooltip is neither
            // scaled nor offset.
            context.method_51434(field_22793, tooltip, mouseX, mouseY);
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Le fond est déjà dessiné dans method_25394.
    }

    /**
     * The row position formula must match the one in method_25402, or hover and click would point
     * at different rows.
     */
    private void renderEntry(class_332 context, PlayerShopAdminPayload.Entry entry, int index, int mouseX, int mouseY) {
        int y = ROW_Y + index * ROW_STRIDE;
        boolean hovered = isInside(mouseX, mouseY, ROW_X, y, ROW_WIDTH, ROW_HEIGHT);
        context.method_25294(ROW_X, y, ROW_X + ROW_WIDTH, y + ROW_HEIGHT, hovered ? 0xE03A3A3A : 0xD02B2B2B);
        drawBorder(context, ROW_X, y, ROW_WIDTH, ROW_HEIGHT, hovered ? GOLD : 0xFF4C4C4C);

        if (!entry.listing().method_7960()) {
            drawItemScaled(context, entry.listing(), 76, y + 8, 26);
        }

        drawFittedLeft(context, class_2561.method_43470(entry.ownerName()), 95, y + 5, 190, 14, TEXT);
        class_2561 itemName = entry.listing().method_7960()
                ? class_2561.method_43471("screen.ralrovio.player_shop.admin.not_configured")
                : entry.listing().method_7964();
        // The colour follows the configured flag rather than whether the listing is empty, so the
        // two can disagree.
        drawFittedLeft(context, itemName, 95, y + 22, 190, 13, entry.configured() ? MUTED : RED);

        // Only "BUY" (any case) is green. The translation key uses the lower-cased mode, e.g.
        // "SELL" gives ...mode.sell, and Locale.ROOT keeps that mapping independent of the user's
        // locale.
        int modeColor = "BUY".equalsIgnoreCase(entry.mode()) ? GREEN : GOLD;
        drawFittedLeft(context, class_2561.method_43471("screen.ralrovio.player_shop.admin.mode."
                + entry.mode().toLowerCase(Locale.ROOT)), 302, y + 5, 58, 14, modeColor);
        drawFittedLeft(context, class_2561.method_43469("screen.ralrovio.player_shop.admin.price", ClientMiniMessageUtils.toNative(entry.priceText())), 365, y + 5, 87, 14, TEXT);
        drawFittedLeft(context, class_2561.method_43469("screen.ralrovio.player_shop.admin.balance_stock",
                ClientMiniMessageUtils.toNative(entry.balanceText()), entry.stock()), 302, y + 22, 150, 13, MUTED);

        drawFittedLeft(context, class_2561.method_43470(entry.serverId()), 472, y + 5, 150, 14, TEXT);
        drawFittedLeft(context, class_2561.method_43469(
                "screen.ralrovio.player_shop.admin.coordinates",
                entry.pos().method_10263(),
                entry.pos().method_10264(),
                entry.pos().method_10260()
        ), 472, y + 22, 150, 13, MUTED);

        if (hovered) {
            // The grey 0xB9B9B9 is MUTED without its alpha byte.
            tooltip = List.of(
                    class_2561.method_43471("screen.ralrovio.player_shop.admin.teleport_hint"),
                    class_2561.method_43470(entry.worldId()).method_27694(style -> style.method_36139(0xB9B9B9)),
                    class_2561.method_43469("screen.ralrovio.player_shop.admin.updated", formatTime(entry.updatedAt())).method_27694(style -> style.method_36139(0xB9B9B9))
            );
        }
    }

    private void renderPagination(class_332 context, int mouseX, int mouseY) {
        // Page numbers are 0-based but shown 1-based: on page 0 of 3, previous is off and next is
        // on. Both are off while waiting.
        boolean previousActive = payload.page() > 0 && !waiting;
        boolean nextActive = payload.page() + 1 < payload.totalPages() && !waiting;
        boolean previousHovered = previousActive && isInside(mouseX, mouseY, PAGE_X, PAGE_Y, 26, 26);
        boolean nextHovered = nextActive && isInside(mouseX, mouseY, PAGE_X + 26, PAGE_Y, 26, 26);

        drawCentered(context, class_2561.method_43469("screen.ralrovio.player_shop.admin.page", payload.page() + 1, payload.totalPages()), 542, 369, MUTED);
        // The two buttons sit side by side, each 26 units wide, matching the click boxes in
        // method_25402.
        drawTexture(context, PAGE_BUTTON_LEFT, PAGE_X, PAGE_Y, 26, 26, 52, 52);
        drawTexture(context, PAGE_BUTTON_RIGHT, PAGE_X + 26, PAGE_Y, 26, 26, 52, 52);
        drawArrow(context, true, previousActive || previousHovered, PAGE_X + 9, PAGE_Y + 7);
        drawArrow(context, false, nextActive || nextHovered, PAGE_X + 35, PAGE_Y + 7);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Non-left clicks are swallowed, and every path returns true, so no click reaches anything
        // behind this screen.
        if (button != 0) {
            return true;
        }
        int x = localX(mouseX);
        int y = localY(mouseY);
        // Close is checked before waiting, so the screen can still be closed while a request is
        // pending.
        if (isInside(x, y, 633, 28, 19, 19)) {
            method_25419();
            return true;
        }
        if (waiting) {
            return true;
        }
        if (isInside(x, y, PAGE_X, PAGE_Y, 26, 26) && payload.page() > 0) {
            requestPage(payload.page() - 1);
            return true;
        }
        if (isInside(x, y, PAGE_X + 26, PAGE_Y, 26, 26) && payload.page() + 1 < payload.totalPages()) {
            requestPage(payload.page() + 1);
            return true;
        }
        for (int index = 0; index < payload.entries().size(); index++) {
            int rowY = ROW_Y + index * ROW_STRIDE;
            if (isInside(x, y, ROW_X, rowY, ROW_WIDTH, ROW_HEIGHT)) {
                // Waiting is set before the send so that any further click is ignored until the
                // screen closes.
                waiting = true;
                TrainerGuiSounds.play("shop.select");
                ClientPlayNetworking.send(new PlayerShopAdminActionPayload(
                        "teleport",
                        payload.page(),
                        payload.entries().get(index).id()
                ));
                method_25419();
                return true;
            }
        }
        return true;
    }

    /**
     * The id is empty because only the page number matters. The same sound plays for both
     * directions, and the screen stays open, waiting, until open() delivers the next payload.
     */
    private void requestPage(int page) {
        waiting = true;
        TrainerGuiSounds.play("pagination.next");
        ClientPlayNetworking.send(new PlayerShopAdminActionPayload("page", page, ""));
    }

    /**
     * The epoch-millisecond timestamp is shown in the system time zone as dd/MM/yyyy HH:mm. Any
     * runtime exception, such as an out-of-range instant, shows "-" instead.
     */
    private String formatTime(long timestamp) {
        try {
            return TIME_FORMAT.format(Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()));
        } catch (RuntimeException ignored) {
            return "-";
        }
    }

    private static class_2960 texture(String path) {
        return RalrovioCommon.getIdentifier("textures/gui/" + path);
    }

    /**
     * The whole texture (u, v = 0 and region = full size) is stretched into width × height, e.g.
     * the 16×24 arrow into 8×12.
     */
    private void drawTexture(class_332 context, class_2960 texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        context.method_25293(texture, x, y, width, height, 0.0F, 0.0F, textureWidth, textureHeight, textureWidth, textureHeight);
    }

    private void drawArrow(class_332 context, boolean left, boolean active, int x, int y) {
        // Inactive arrows are dimmed to 45%. The shader colour is reset right after, or every
        // later draw would be tinted too.
        float tint = active ? 1.0F : 0.45F;
        RenderSystem.setShaderColor(tint, tint, tint, 1.0F);
        drawTexture(context, left ? PAGE_ARROW_LEFT : PAGE_ARROW_RIGHT, x, y, 8, 12, 16, 24);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private void drawItemScaled(class_332 context, class_1799 stack, int centerX, int y, int size) {
        // Items render 16 units tall, so size 26 gives a scale of 1.625; subtracting size/2
        // centres the item on centerX.
        float scale = size / 16.0F;
        context.method_51448().method_22903();
        context.method_51448().method_46416(centerX - size / 2.0F, y, 20.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
    }

    private void drawBorder(class_332 context, int x, int y, int width, int height, int color) {
        // Four 1-unit strips along the inside edges: top, bottom, left, right.
        context.method_25294(x, y, x + width, y + 1, color);
        context.method_25294(x, y + height - 1, x + width, y + height, color);
        context.method_25294(x, y, x + 1, y + height, color);
        context.method_25294(x + width - 1, y, x + width, y + height, color);
    }

    private void drawText(class_332 context, class_2561 text, int x, int y, int color) {
        context.method_51439(field_22793, ClientMiniMessageUtils.toNative(text), x, y, color, false);
    }

    private void drawScaledText(class_332 context, class_2561 text, int x, int y, int color, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51439(field_22793, ClientMiniMessageUtils.toNative(text), 0, 0, color, false);
        context.method_51448().method_22909();
    }

    private void drawCentered(class_332 context, class_2561 text, int centerX, int y, int color) {
        class_2561 displayed = ClientMiniMessageUtils.toNative(text);
        context.method_51439(field_22793, displayed, centerX - field_22793.method_27525(displayed) / 2, y, color, false);
    }

    private void drawFittedLeft(class_332 context, class_2561 text, int x, int y, int width, int height, int color) {
        class_5348 displayed = ClientMiniMessageUtils.toNative(text);
        // max(1, …) avoids dividing by zero for empty text.
        int textWidth = Math.max(1, field_22793.method_27525(displayed));
        // Text shrinks to fit width − 2 but never below 0.6 nor above 1. A width of 150 and text
        // 248 wide gives 148/248 ≈ 0.597, clamped to 0.6, so very long text can still overflow. A
        // width of 190 and text 94 wide gives 2, clamped to 1.
        float scale = Math.min(1.0F, Math.max(0.6F, (width - 2.0F) / textWidth));
        int scaledHeight = Math.round(field_22793.field_2000 * scale);
        class_5481 ordered = class_2477.method_10517().method_30934(displayed);
        context.method_51448().method_22903();
        // Centres the scaled line vertically within the given height.
        context.method_51448().method_46416(x, y + (height - scaledHeight) / 2.0F, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51430(field_22793, ordered, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Ranges are half-open, so adjacent boxes such as the two page buttons never both match
        // one point.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * The scale is the smaller of the target and what fits the window with a 4-unit margin on each
     * side. For a 640×360 window at GUI scale 2: target 1, 632/690 ≈ 0.916, 352/414 ≈ 0.850,
     * giving 0.850.
     */
    private double guiScale() {
        double availableWidth = Math.max(1, this.field_22789 - 8);
        double availableHeight = Math.max(1, this.field_22790 - 8);
        double minecraftGuiScale = class_310.method_1551().method_22683().method_4495();
        double targetScale = TARGET_MINECRAFT_GUI_SCALE / Math.max(1.0, minecraftGuiScale);
        return Math.min(targetScale, Math.min(availableWidth / BASE_WIDTH, availableHeight / BASE_HEIGHT));
    }

    private int guiX() {
        // Centres the canvas: (640 − 690 × 0.85) / 2 = 26.75, rounded to 27.
        return (int) Math.round((this.field_22789 - BASE_WIDTH * guiScale()) / 2.0);
    }

    private int guiY() {
        return (int) Math.round((this.field_22790 - BASE_HEIGHT * guiScale()) / 2.0);
    }

    private int localX(double screenX) {
        // Inverse of the render transform, floored: mouse x 100 with origin 27 and scale 0.85
        // gives 85.88, so 85.
        return (int) Math.floor((screenX - guiX()) / guiScale());
    }

    private int localY(double screenY) {
        return (int) Math.floor((screenY - guiY()) / guiScale());
    }
}
