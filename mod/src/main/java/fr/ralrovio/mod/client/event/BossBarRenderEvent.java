/*
 * Draws each list of text pieces from the client's boss-bar messages as a horizontally centred row
 * of semi-transparent rounded boxes. Rows start at y 6 and step down 17 pixels each. bottom()
 * reports the same geometry so other code can place content below these rows.
 */
package fr.ralrovio.mod.client.event;

import fr.ralrovio.mod.client.RalrovioClient;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public class BossBarRenderEvent {

    private static final int PADDING = 6;
    private static final int MARGIN = 2;
    private static final int Y_POS = 6;
    private static final int HEIGHT = 13;

    private final RalrovioClient client;

    public BossBarRenderEvent(RalrovioClient client) {
        this.client = client;
    }

    /**
     * The y just below the last of the given number of rows, rounded corner included; 0 with no
     * rows.
     */
    public static int bottom(int rows) {
        // The row pitch of 17 must match the step in onRender. The +1 covers the one-pixel strip
        // under the last box; for example, 2 rows give 6 + 17 + 13 + 1 = 37.
        return rows <= 0 ? 0 : Y_POS + (rows - 1) * 17 + HEIGHT + 1;
    }

    public void onRender(class_332 drawContext, class_9779 renderTickCounter) {
        if (client.getBossBarMessages().isEmpty()) {
            return;
        }
        class_310 minecraftClient = class_310.method_1551();
        class_327 textRenderer = minecraftClient.field_1772;
        int screenWidth = minecraftClient.method_22683().method_4486();
        // An AtomicInteger is used because the lambda below cannot reassign a local counter, yet
        // each row must advance the y position.
        AtomicInteger buildYPos = new AtomicInteger(Y_POS);
        client.getBossBarMessages().forEach(bossBar -> {
            int totalTextWidth = bossBar.stream()
                    .mapToInt(textRenderer::method_27525)
                    .sum() + bossBar.size() * PADDING;
            int totalMarginWidth = bossBar.size() * MARGIN;
            // The row width counts each piece's padding and margin, including the margin after the
            // last piece, and the row is centred on that total.
            int x = (screenWidth - totalTextWidth - totalMarginWidth) / 2;
            for (class_2561 text : bossBar) {
                int textWidth = textRenderer.method_27525(text);
                int defaultTextHeight = textRenderer.field_2000;
                int yBackgroundTop = buildYPos.get();
                int yBackgroundBottom = buildYPos.get() + HEIGHT;
                drawContext.method_25294(x, yBackgroundTop, x + textWidth + PADDING, yBackgroundBottom, 0x44000000);
                // One-pixel strips above and below the box, each inset by one pixel at both ends,
                // give the box rounded corners.
                drawContext.method_25294(x + 1, yBackgroundTop - 1, x + textWidth + PADDING - 1, yBackgroundTop, 0x44000000);
                drawContext.method_25294(x + 1, yBackgroundBottom, x + textWidth + PADDING - 1, yBackgroundBottom + 1, 0x44000000);
                // Centres the font in the 13-pixel box and adds one pixel; a 9-pixel font lands 3
                // pixels below the box top.
                int yText = buildYPos.get() + (HEIGHT - defaultTextHeight) / 2 + 1;
                drawContext.method_27535(textRenderer, text, x + PADDING / 2, yText, 0xFFFFFF);
                x += textWidth + PADDING + MARGIN;
            }
            buildYPos.addAndGet(17);
        });
    }

}
