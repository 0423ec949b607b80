/*
 * Shows a centered yes/no panel built from a StrengthBoulderPromptPayload, keeping its pos and
 * pokemonName. open builds the screen and passes it to class_310.method_1551().method_1507.
 * method_25426 places two buttons at the bottom of the panel. method_25394 draws the dim, the
 * panel, the widgets, the title and the wrapped question, in that order. The yes button runs
 * confirmStrength, which sends a StrengthBoulderUsePayload carrying the stored pos and then calls
 * method_25419, the same call the no button makes.
 */
package fr.ralrovio.mod.client.strengthboulder;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.common.packet.client.StrengthBoulderUsePayload;
import fr.ralrovio.mod.common.packet.server.StrengthBoulderPromptPayload;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public final class StrengthBoulderPromptScreen extends class_437 {

    private static final int PANEL_WIDTH = 350;
    private static final int PANEL_HEIGHT = 156;
    private static final int CONTENT_PADDING = 28;

    private final class_2338 pos;
    private final String pokemonName;

    private StrengthBoulderPromptScreen(StrengthBoulderPromptPayload payload) {
        super(class_2561.method_43471("screen.ralrovio.strength_boulder.prompt.title"));
        this.pos = payload.pos();
        this.pokemonName = payload.pokemonName();
    }

    public static void open(StrengthBoulderPromptPayload payload) {
        class_310.method_1551().method_1507(new StrengthBoulderPromptScreen(payload));
    }

    @Override
    protected void method_25426() {
        int panelWidth = panelWidth();
        // Uses the same centering formula as method_25394, so the buttons stay inside the panel;
        // change both together.
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = (this.field_22790 - panelHeight()) / 2;
        int buttonWidth = 112;
        int buttonGap = 12;
        // Centers the pair of buttons: 112*2+12 = 236 px wide, so a 350 px panel leaves
        // (350-236)/2 = 57 px on each side.
        int buttonsX = panelX + (panelWidth - (buttonWidth * 2 + buttonGap)) / 2;
        // The 20 px buttons start 42 px above the panel's bottom edge, which is offset 114 for a
        // 156 px panel.
        int buttonY = panelY + panelHeight() - 42;

        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("screen.ralrovio.strength_boulder.prompt.yes"),
                button -> this.confirmStrength())
                .method_46434(buttonsX, buttonY, buttonWidth, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("screen.ralrovio.strength_boulder.prompt.no"),
                button -> this.method_25419())
                .method_46434(buttonsX + buttonWidth + buttonGap, buttonY, buttonWidth, 20)
                .method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);

        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = (this.field_22789 - panelWidth) / 2;
        int panelY = (this.field_22790 - panelHeight) / 2;
        RalrovioMenuBackground.draw(context, panelX, panelY, panelWidth, panelHeight);

        // Called after the panel background so the buttons draw over it; the title and question
        // are drawn last, on top of everything.
        super.method_25394(context, mouseX, mouseY, deltaTicks);

        context.method_27534(
                this.field_22793,
                this.field_22785,
                panelX + panelWidth / 2,
                panelY + 20,
                0xFFFFFFFF);

        // Wraps the question to the panel width minus padding on both sides, e.g. 350 - 2*28 = 294
        // px.
        List<class_5481> lines = this.field_22793.method_1728(
                class_2561.method_43469("screen.ralrovio.strength_boulder.prompt.question", new Object[]{pokemonName}),
                panelWidth - CONTENT_PADDING * 2);
        int y = panelY + 50;
        for (class_5481 line : lines) {
            context.method_35720(
                    this.field_22793,
                    line,
                    panelX + (panelWidth - this.field_22793.method_30880(line)) / 2,
                    y,
                    0xFFE3E3E3);
            // Lines start 50 px below the panel top and are 11 px apart, so the seventh line would
            // start at offset 116, below the button top at 114.
            y += 11;
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // The screen dim is drawn in the render method instead.
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private void confirmStrength() {
        // If the channel can't send, nothing is sent, but the screen still calls method_25419.
        if (ClientPlayNetworking.canSend(StrengthBoulderUsePayload.ID)) {
            ClientPlayNetworking.send(new StrengthBoulderUsePayload(pos));
        }
        this.method_25419();
    }

    private int panelWidth() {
        // Leaves a 24 px margin but never goes below 230 or above 350: a width of 300 gives 276,
        // and 200 gives 230.
        return Math.min(PANEL_WIDTH, Math.max(230, this.field_22789 - 24));
    }

    private int panelHeight() {
        // The same clamp for height: at least 140, at most 156, otherwise the height minus 24.
        return Math.min(PANEL_HEIGHT, Math.max(140, this.field_22790 - 24));
    }
}
