/*
 * Shows an admin panel for one strength boulder, seeded from a server payload that carries its
 * position, origin, moving flag and maximum distance. The user edits the distance in a short text
 * field. Save checks that the distance is between 0 and 128 before sending it. Reset takes two
 * clicks: the first arms a confirmation and relabels its button, and the second sends the action
 * with the reset flag set. The typed text is kept in distanceText so it survives each widget
 * rebuild. Render recomputes the layout from the same panel-size helpers as init, so the drawn
 * labels stay aligned with the widgets.
 */
package fr.ralrovio.mod.client.strengthboulder;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.common.packet.client.StrengthBoulderAdminActionPayload;
import fr.ralrovio.mod.common.packet.server.StrengthBoulderAdminPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class StrengthBoulderAdminScreen extends class_437 {

    private static final int PANEL_WIDTH = 390;
    private static final int PANEL_HEIGHT = 224;
    private static final int CONTENT_PADDING = 30;

    private final class_2338 pos;
    private final class_2338 origin;
    private final boolean moving;

    /**
     * Kept in sync by the field's change listener, so a rebuild re-seeds the new field with
     * whatever was typed instead of the payload value.
     */
    private String distanceText;
    /**
     * Init reads this to choose the reset button's label, so every change to it is followed by a
     * rebuild.
     */
    private boolean confirmReset;
    /**
     * Drawn centred below the state line; null draws nothing, and it stays set until another
     * action replaces it.
     */
    private class_2561 status;
    private class_342 distanceField;

    private StrengthBoulderAdminScreen(StrengthBoulderAdminPayload payload) {
        super(class_2561.method_43471("screen.ralrovio.strength_boulder.admin.title"));
        this.pos = payload.pos();
        this.origin = payload.origin();
        this.moving = payload.moving();
        this.distanceText = Integer.toString(payload.maxDistance());
    }

    public static void open(StrengthBoulderAdminPayload payload) {
        class_310.method_1551().method_1507(new StrengthBoulderAdminScreen(payload));
    }

    @Override
    protected void method_25426() {
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        // Centres the panel; for example, a 480-wide screen gives a panel width of min(390,
        // max(260, 456)) = 390 and a left edge of (480 - 390) / 2 = 45.
        int left = (this.field_22789 - panelWidth) / 2;
        int top = (this.field_22790 - panelHeight) / 2;
        int contentLeft = left + CONTENT_PADDING;
        int fieldWidth = panelWidth - CONTENT_PADDING * 2;

        this.distanceField = new class_342(
                this.field_22793,
                contentLeft,
                top + 82,
                fieldWidth,
                20,
                class_2561.method_43471("screen.ralrovio.strength_boulder.admin.distance")
        );
        // Three characters are enough for the upper bound of 128, but they still allow values such
        // as 999, which save rejects.
        this.distanceField.method_1880(3);
        this.distanceField.method_1852(this.distanceText);
        this.distanceField.method_1863(value -> this.distanceText = value);
        this.method_37063(this.distanceField);

        // Buttons sit 42 px above the panel bottom, and three buttons share the field width with
        // two 6 px gaps; for example, a field width of 330 gives (330 - 12) / 3 = 106 px per
        // button.
        int y = top + panelHeight - 42;
        int buttonWidth = (fieldWidth - 12) / 3;

        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("screen.ralrovio.strength_boulder.admin.save"),
                button -> this.save()
        ).method_46434(contentLeft, y, buttonWidth, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43471(this.confirmReset
                        ? "screen.ralrovio.strength_boulder.admin.reset_confirm"
                        : "screen.ralrovio.strength_boulder.admin.reset"),
                button -> this.resetToOrigin()
        ).method_46434(contentLeft + buttonWidth + 6, y, buttonWidth, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43471("screen.ralrovio.strength_boulder.admin.close"),
                button -> this.method_25419()
        ).method_46434(contentLeft + (buttonWidth + 6) * 2, y, buttonWidth, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);

        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int left = (this.field_22789 - panelWidth) / 2;
        int top = (this.field_22790 - panelHeight) / 2;
        int contentLeft = left + CONTENT_PADDING;

        // The panel is drawn before the widgets so they appear over it, and the text labels are
        // drawn after both.
        RalrovioMenuBackground.draw(context, left, top, panelWidth, panelHeight);
        super.method_25394(context, mouseX, mouseY, delta);

        context.method_27534(this.field_22793, this.field_22785, left + panelWidth / 2, top + 18, 0xFFFFFFFF);
        context.method_27535(
                this.field_22793,
                class_2561.method_43469(
                        "screen.ralrovio.strength_boulder.admin.origin",
                        new Object[]{
                                this.origin.method_10263(),
                                this.origin.method_10264(),
                                this.origin.method_10260()
                        }
                ),
                contentLeft,
                top + 40,
                0xFFB9E6B9
        );
        context.method_27535(
                this.field_22793,
                class_2561.method_43471("screen.ralrovio.strength_boulder.admin.distance_hint"),
                contentLeft,
                top + 60,
                0xFFB8B8B8
        );
        context.method_27535(
                this.field_22793,
                class_2561.method_43471(this.moving ? "screen.ralrovio.strength_boulder.admin.state_moving" : "screen.ralrovio.strength_boulder.admin.state_ready"),
                contentLeft,
                top + 119,
                this.moving ? 0xFFFFC857 : 0xFFD8D8D8
        );
        if (this.status != null) {
            context.method_27534(this.field_22793, this.status, left + panelWidth / 2, top + 145, 0xFFFFFFFF);
        }
    }

    /**
     * Left empty so no default background is drawn through this hook; render supplies its own dim
     * and panel.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /**
     * Returning false keeps the game running while the panel is open.
     */
    public boolean method_25421() {
        return false;
    }

    private void save() {
        // A blank or non-numeric field yields -1, which fails the range check the same way as an
        // out-of-range number.
        int distance = this.parseDistance();
        if (distance < 0 || distance > 128) {
            this.status = class_2561.method_43471("screen.ralrovio.strength_boulder.admin.invalid_distance")
                    .method_27692(class_124.field_1061);
            return;
        }
        // A save disarms a pending reset, and the rebuild restores the reset button's normal label.
        this.confirmReset = false;
        this.method_41843();
        // A reset flag of false marks a plain distance update for the boulder at pos.
        ClientPlayNetworking.send(new StrengthBoulderAdminActionPayload(this.pos, distance, false));
    }

    private void resetToOrigin() {
        if (!this.confirmReset) {
            this.confirmReset = true;
            this.status = class_2561.method_43471("screen.ralrovio.strength_boulder.admin.reset_warning")
                    .method_27692(class_124.field_1065);
            // Rebuild the widgets so the reset button shows its confirmation label
            this.method_41843();
            return;
        }

        // On the confirming click, Math.max turns the -1 from a blank or non-numeric field into 0,
        // so the reset is still sent.
        int distance = Math.max(0, this.parseDistance());
        ClientPlayNetworking.send(new StrengthBoulderAdminActionPayload(this.pos, distance, true));
        // Disarming after sending means the next reset starts the two-click sequence again.
        this.confirmReset = false;
        this.method_41843();
    }

    private int parseDistance() {
        // Null and blank text both count as unparseable.
        if (this.distanceText == null || this.distanceText.isBlank()) {
            return -1;
        }

        try {
            // Trimming lets input such as " 64 " parse as 64.
            return Integer.parseInt(this.distanceText.trim());
        } catch (NumberFormatException exception) {
            return -1;
        }
    }

    private int panelWidth() {
        // Caps the width at 390 and otherwise leaves a 24 px margin, but never goes below 260; for
        // example, a 300-wide screen gives max(260, 276) = 276.
        return Math.min(PANEL_WIDTH, Math.max(260, this.field_22789 - 24));
    }

    private int panelHeight() {
        // Uses the same rule for height with a floor of 200, so a 210-high screen still gets 200.
        return Math.min(PANEL_HEIGHT, Math.max(200, this.field_22790 - 24));
    }
}
