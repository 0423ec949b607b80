/*
 * A modal prompt opened from a server payload asks whether to cut the tree at the payload's
 * position, naming the pokemon given in the payload. The confirm button sends a CutTreeUsePayload
 * for that position when the channel can send and then closes, and the other button only closes.
 * Panel size and position are recomputed from the current screen size in both init and render, so
 * buttons and panel stay aligned after a resize.
 */
package fr.ralrovio.mod.client.cuttree;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.common.packet.client.CutTreeUsePayload;
import fr.ralrovio.mod.common.packet.server.CutTreePromptPayload;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public final class CutTreePromptScreen extends class_437 {
    private static final int PANEL_WIDTH = 340;
    private static final int PANEL_HEIGHT = 156;
    private static final int CONTENT_PADDING = 28;

    private final class_2338 pos;
    private final String pokemonName;

    private CutTreePromptScreen(CutTreePromptPayload payload) {
        super(class_2561.method_43471("screen.ralrovio.cut_tree.prompt.title"));
        this.pos = payload.pos();
        this.pokemonName = payload.pokemonName();
    }

    public static void open(CutTreePromptPayload payload) {
        class_310.method_1551().method_1507(new CutTreePromptScreen(payload));
    }

    @Override
    protected void method_25426() {
        int panelWidth = panelWidth();
        int panelX = (field_22789 - panelWidth) / 2;
        int panelY = (field_22790 - panelHeight()) / 2;
        int buttonWidth = 112;
        int gap = 12;
        // Two 112-pixel buttons plus a 12-pixel gap take 236 pixels, centred in the panel; with
        // width 340 they start 52 pixels in, 42 pixels above the panel's bottom edge.
        int buttonsX = panelX + (panelWidth - ((buttonWidth * 2) + gap)) / 2;
        int buttonY = panelY + panelHeight() - 42;

        method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.ralrovio.cut_tree.prompt.yes"),
                        button -> confirmCut()
                )
                .method_46434(buttonsX, buttonY, buttonWidth, 20)
                .method_46431());
        method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.ralrovio.cut_tree.prompt.no"),
                        button -> method_25419()
                )
                .method_46434(buttonsX + buttonWidth + gap, buttonY, buttonWidth, 20)
                .method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Dim and panel are drawn before super so the buttons appear over them, and the title and
        // text are drawn after.
        RalrovioMenuBackground.drawScreenDim(context, field_22789, field_22790);

        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = (field_22789 - panelWidth) / 2;
        int panelY = (field_22790 - panelHeight) / 2;
        RalrovioMenuBackground.draw(context, panelX, panelY, panelWidth, panelHeight);

        super.method_25394(context, mouseX, mouseY, delta);

        context.method_27534(field_22793, field_22785, panelX + panelWidth / 2, panelY + 20, 0xFFFFFFFF);
        int maxTextWidth = panelWidth - CONTENT_PADDING * 2;
        // The localized question is wrapped to the panel width minus 28 pixels of padding on each
        // side, and each line is centred on its own, 11 pixels below the previous one.
        List<class_5481> lines = field_22793.method_1728(
                class_2561.method_43469("screen.ralrovio.cut_tree.prompt.question", pokemonName),
                maxTextWidth
        );
        int lineY = panelY + 50;
        for (class_5481 line : lines) {
            context.method_35720(field_22793, line, panelX + (panelWidth - field_22793.method_30880(line)) / 2, lineY, 0xFFE3E3E3);
            lineY += 11;
        }
    }

    /**
     * Left empty because method_25394 draws its own dim and panel.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void confirmCut() {
        // When the channel cannot send, nothing is sent but the screen still closes.
        if (ClientPlayNetworking.canSend(CutTreeUsePayload.ID)) {
            ClientPlayNetworking.send(new CutTreeUsePayload(pos));
        }
        method_25419();
    }

    private int panelWidth() {
        // Screen width minus a 24-pixel margin, kept between 230 and 340; for example width 300
        // gives 276, and any width of 364 or more gives 340.
        return Math.min(PANEL_WIDTH, Math.max(230, field_22789 - 24));
    }

    private int panelHeight() {
        // Same rule for height between 140 and 156; for example height 170 gives 146.
        return Math.min(PANEL_HEIGHT, Math.max(140, field_22790 - 24));
    }
}
