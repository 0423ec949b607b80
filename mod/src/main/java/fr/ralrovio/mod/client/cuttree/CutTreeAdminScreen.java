/*
 * Admin panel for one cut-tree position, built from a CutTreeAdminPayload: it shows how many
 * players cut the tree, lets the user edit a regrow delay or switch to never-regrow, and sends a
 * CutTreeAdminActionPayload to save or reset. The mode, the delay text and the reset confirmation
 * are kept in fields, and method_25426 builds its widgets from them each time it runs. Reset needs
 * two presses, and a save or a mode toggle cancels a pending confirmation. The delay accepts a
 * number with an optional s, m, h or d unit.
 */
package fr.ralrovio.mod.client.cuttree;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.common.packet.client.CutTreeAdminActionPayload;
import fr.ralrovio.mod.common.packet.server.CutTreeAdminPayload;

import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class CutTreeAdminScreen extends class_437 {
    private static final int PANEL_WIDTH = 370;
    private static final int PANEL_HEIGHT = 224;
    private static final int CONTENT_PADDING = 30;

    private final class_2338 pos;
    private final int cutPlayerCount;
    private boolean neverRegrows;
    /**
     * Set by the first reset press; cleared by a save, a mode toggle or the confirmed reset.
     */
    private boolean confirmReset;
    /**
     * Kept current by the field's change listener, so the text survives when the field is created
     * again.
     */
    private String delayText;
    private class_2561 status;
    private class_342 delayField;

    private CutTreeAdminScreen(CutTreeAdminPayload payload) {
        super(class_2561.method_43471("screen.ralrovio.cut_tree.admin.title"));
        this.pos = payload.pos();
        this.cutPlayerCount = payload.cutPlayerCount();
        this.neverRegrows = payload.neverRegrows();
        // A stored delay of zero or less is shown as 1.
        this.delayText = Long.toString(Math.max(1L, payload.regrowSeconds()));
    }

    public static void open(CutTreeAdminPayload payload) {
        class_310.method_1551().method_1507(new CutTreeAdminScreen(payload));
    }

    @Override
    protected void method_25426() {
        int width = panelWidth();
        int height = panelHeight();
        // Centres the panel; method_25394 repeats this arithmetic, so both must change together.
        int left = (this.field_22789 - width) / 2;
        int top = (this.field_22790 - height) / 2;
        int contentLeft = left + CONTENT_PADDING;
        int contentWidth = width - CONTENT_PADDING * 2;

        this.delayField = new class_342(this.field_22793, contentLeft, top + 67,
                contentWidth, 20, class_2561.method_43471("screen.ralrovio.cut_tree.admin.delay"));
        this.delayField.method_1880(16);
        this.delayField.method_1852(this.delayText);
        this.delayField.method_1863(value -> this.delayText = value);
        this.delayField.field_22763 = !this.neverRegrows;
        method_37063(this.delayField);

        method_37063(class_4185.method_46430(permanentButtonText(), button -> {
            this.neverRegrows = !this.neverRegrows;
            this.confirmReset = false;
            method_41843();
        }).method_46434(contentLeft, top + 101, contentWidth, 20).method_46431());

        int bottom = top + height - 42;
        // Three equal buttons with 6-pixel gaps: on a full 370-wide panel the content is 310 wide,
        // and each button is (310 - 12) / 3 = 99.
        int buttonWidth = (contentWidth - 12) / 3;
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.ralrovio.cut_tree.admin.save"),
                button -> save()).method_46434(contentLeft, bottom, buttonWidth, 20).method_46431());
        // The label is chosen from confirmReset when the widgets are built.
        method_37063(class_4185.method_46430(class_2561.method_43471(this.confirmReset
                ? "screen.ralrovio.cut_tree.admin.reset_confirm"
                : "screen.ralrovio.cut_tree.admin.reset"), button -> resetAll())
                .method_46434(contentLeft + buttonWidth + 6, bottom, buttonWidth, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.ralrovio.cut_tree.admin.close"),
                button -> method_25419()).method_46434(contentLeft + (buttonWidth + 6) * 2, bottom, buttonWidth, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);
        int width = panelWidth();
        int height = panelHeight();
        int left = (this.field_22789 - width) / 2;
        int top = (this.field_22790 - height) / 2;
        int contentLeft = left + CONTENT_PADDING;

        RalrovioMenuBackground.draw(context, left, top, width, height);
        // The panel is drawn before this call, so whatever the superclass draws appears over it.
        super.method_25394(context, mouseX, mouseY, delta);

        context.method_27534(this.field_22793, this.field_22785, left + width / 2, top + 18, 0xFFFFFFFF);
        context.method_27535(this.field_22793,
                class_2561.method_43469("screen.ralrovio.cut_tree.admin.cut_count", this.cutPlayerCount),
                contentLeft, top + 39, 0xFFB9E6B9);
        context.method_27535(this.field_22793,
                class_2561.method_43471("screen.ralrovio.cut_tree.admin.delay_hint"),
                contentLeft, top + 54, 0xFFB8B8B8);
        context.method_27535(this.field_22793,
                class_2561.method_43471(this.neverRegrows
                        ? "screen.ralrovio.cut_tree.admin.mode_permanent"
                        : "screen.ralrovio.cut_tree.admin.mode_timed"),
                contentLeft, top + 132, 0xFFD8D8D8);
        // status stays null until save rejects the delay or reset asks for confirmation.
        if (this.status != null) {
            context.method_27534(this.field_22793, this.status, left + width / 2, top + 151, 0xFFFFFFFF);
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private class_2561 permanentButtonText() {
        String key = this.neverRegrows
                ? "screen.ralrovio.cut_tree.admin.never_enabled"
                : "screen.ralrovio.cut_tree.admin.never_disabled";
        return class_2561.method_43471(key).method_27692(this.neverRegrows ? class_124.field_1060 : class_124.field_1080);
    }

    private void save() {
        // Invalid text and zero both give a value below 1, so they are rejected before anything is
        // sent.
        long seconds = parseDurationSeconds(this.delayText);
        if (seconds < 1L) {
            this.status = class_2561.method_43471("screen.ralrovio.cut_tree.admin.invalid_delay")
                    .method_27692(class_124.field_1061);
            return;
        }
        // Capped at one year.
        seconds = Math.min(seconds, 31536000L);
        this.confirmReset = false;
        // The final false marks a save, not a reset; the status line is left unchanged.
        ClientPlayNetworking.send(new CutTreeAdminActionPayload(
                this.pos, seconds, this.neverRegrows, false));
    }

    private void resetAll() {
        // The first press only arms the confirmation and shows the warning; the second press
        // sends.
        if (!this.confirmReset) {
            this.confirmReset = true;
            this.status = class_2561.method_43471("screen.ralrovio.cut_tree.admin.reset_warning")
                    .method_27692(class_124.field_1065);
            method_41843();
            return;
        }
        // Unlike save, an invalid delay is raised to 1 instead of being rejected, and the one-year
        // cap is not applied.
        long seconds = Math.max(1L, parseDurationSeconds(this.delayText));
        ClientPlayNetworking.send(new CutTreeAdminActionPayload(this.pos, seconds, this.neverRegrows, true));
        this.confirmReset = false;
    }

    /**
     * Parses a number of seconds with an optional d/h/m/s suffix; returns -1 when the input is invalid.
     */
    private static long parseDurationSeconds(String input) {
        if (input == null) {
            return -1L;
        }
        String value = input.trim().toLowerCase(Locale.ROOT);
        if (value.isEmpty()) {
            return -1L;
        }
        long multiplier = 1L;
        // Only one trailing letter is read as a unit: "90m" gives 90 * 60 = 5400, "2h" gives 7200,
        // and any other letter, as in "5w", gives -1.
        char suffix = value.charAt(value.length() - 1);
        if (Character.isLetter(suffix)) {
            value = value.substring(0, value.length() - 1).trim();
            multiplier = switch (suffix) {
                case 's' -> 1L;
                case 'm' -> 60L;
                case 'h' -> 3_600L;
                case 'd' -> 86_400L;
                default -> -1L;
            };
        }
        // Rejects an unknown unit or a unit with no number, such as "h".
        if (multiplier < 0 || value.isEmpty()) {
            return -1L;
        }
        try {
            long amount = Long.parseLong(value);
            // Large products saturate at Long.MAX_VALUE instead of overflowing; a negative amount
            // parses and comes back negative, which save then rejects.
            return amount > Long.MAX_VALUE / multiplier ? Long.MAX_VALUE : amount * multiplier;
        } catch (NumberFormatException ignored) {
            return -1L;
        }
    }

    private int panelWidth() {
        // The screen width less 24, clamped to 250..370; screens narrower than 274 still get a
        // 250-wide panel.
        return Math.min(PANEL_WIDTH, Math.max(250, this.field_22789 - 24));
    }

    private int panelHeight() {
        // The screen height less 24, clamped to 200..224.
        return Math.min(PANEL_HEIGHT, Math.max(200, this.field_22790 - 24));
    }
}
