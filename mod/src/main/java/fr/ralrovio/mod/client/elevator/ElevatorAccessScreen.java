/*
 * Client screen that shows an elevator's access settings and lets the player change them, built
 * from an ElevatorAccessPayload holding the block position, mode, authorized players and name
 * suggestions. Mode buttons, the name field with its add button and one remove button per listed
 * player each send an ElevatorAccessActionPayload with the position, an action string and one
 * string argument. Init and render derive the same layout from the current window size, so their
 * offsets must stay in step. The page index is the only field that changes after construction
 * besides the widget references.
 */
package fr.ralrovio.mod.client.elevator;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.common.block.entity.ElevatorAccessMode;
import fr.ralrovio.mod.common.packet.client.ElevatorAccessActionPayload;
import fr.ralrovio.mod.common.packet.server.ElevatorAccessPayload;

import java.util.List;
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

public class ElevatorAccessScreen extends class_437 {
    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 276;
    private static final int PADDING = 16;
    private static final int CONTENT_PADDING = PADDING * 2;
    /**
     * Distance from the panel bottom to the bottom edge of the footer buttons.
     */
    private static final int FOOTER_PADDING = PADDING + 12;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * A player row is one button plus a 2-pixel gap, and init divides the list area by this to get
     * rows per page.
     */
    private static final int PLAYER_ROW_HEIGHT = BUTTON_HEIGHT + 2;
    /**
     * ALLOW_LIST gets no button here; visibleMode shows it as EVERYONE, so that button carries the
     * check mark.
     */
    private static final ElevatorAccessMode[] MODES = {
            ElevatorAccessMode.EVERYONE,
            ElevatorAccessMode.OWNER_ONLY,
            ElevatorAccessMode.FACTION,
            ElevatorAccessMode.FACTION_ALLY
    };

    private final class_2338 pos;
    private final ElevatorAccessMode mode;
    private final List<ElevatorAccessPayload.PlayerEntry> players;
    private final List<String> suggestions;
    /**
     * Init clamps page on every rebuild, so a smaller window or list cannot leave it past the last
     * page.
     */
    private int page;
    private class_342 nameField;
    private class_4185 addButton;

    public ElevatorAccessScreen(ElevatorAccessPayload data) {
        super(class_2561.method_43471("screen.ralrovio.elevator.title"));
        this.pos = data.pos();
        this.mode = visibleMode(ElevatorAccessMode.fromString(data.mode()));
        this.players = data.players();
        this.suggestions = data.suggestions();
    }

    public static void open(ElevatorAccessPayload data) {
        class_310 client = class_310.method_1551();
        // Replaces whatever screen is open with a new one for this payload.
        client.method_1507(new ElevatorAccessScreen(data));
    }

    @Override
    protected void method_25426() {
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = panelX(panelWidth);
        int panelY = panelY(panelHeight);
        int contentX = panelX + CONTENT_PADDING;
        int contentWidth = panelWidth - CONTENT_PADDING * 2;
        // Starting 44 below the panel top leaves room for the title at +18 and the mode label that
        // render draws at modeY - 13.
        int modeY = panelY + 44;
        // Below 340 wide the four mode buttons stack in one column; otherwise they form a 2x2 grid
        // with an 8-pixel gap, e.g. the full 360 panel gives contentWidth 296 and modeWidth (296 -
        // 8) / 2 = 144.
        boolean compactModes = panelWidth < 340;
        int modeRows = compactModes ? MODES.length : 2;
        int modeWidth = compactModes ? contentWidth : (contentWidth - 8) / 2;

        for (int i = 0; i < MODES.length; i++) {
            ElevatorAccessMode buttonMode = MODES[i];
            // In the grid, i % 2 picks the column and i / 2 the row, so EVERYONE and OWNER_ONLY
            // share the first row; each row is 24 tall.
            int x = compactModes ? contentX : contentX + (i % 2) * (modeWidth + 8);
            int y = modeY + (compactModes ? i : i / 2) * 24;
            class_4185 button = class_4185.method_46430(modeText(buttonMode), ignored -> sendMode(buttonMode))
                    .method_46434(x, y, modeWidth, BUTTON_HEIGHT)
                    .method_46431();
            this.method_37063(button);
        }

        // These offsets are recomputed in render, which draws the labels and empty-list text at
        // the same places.
        int listLabelY = modeY + modeRows * 24 + 16;
        int inputY = listLabelY + 14;
        int listY = inputY + 28;
        int footerY = panelY + panelHeight - FOOTER_PADDING - BUTTON_HEIGHT;
        int navButtonWidth = 74;
        int closeWidth = 74;
        int listBottom = footerY - 8;
        // For a full 276-tall panel in grid layout, relative to panelY: listY = 150, footerY =
        // 228, listBottom = 220, so rows = (220 - 150) / 22 = 3; the max keeps at least one row so
        // pageCount never divides by zero.
        int rowsPerPage = Math.max(1, (listBottom - listY) / PLAYER_ROW_HEIGHT);
        // E.g. 7 players at 3 rows gives ceil(7 / 3) = 3 pages; an empty list still counts as one
        // page.
        int pageCount = Math.max(1, (int) Math.ceil(this.players.size() / (double) rowsPerPage));
        this.page = Math.max(0, Math.min(this.page, pageCount - 1));

        int addWidth = 54;
        nameField = new class_342(
                this.field_22793,
                contentX,
                inputY,
                contentWidth - addWidth - 6,
                BUTTON_HEIGHT,
                class_2561.method_43471("screen.ralrovio.elevator.player_name")
        );
        // Names are capped at 16 characters, and the grey suggestion text starts as the translated
        // placeholder.
        nameField.method_1880(16);
        nameField.method_1887(class_2561.method_43471("screen.ralrovio.elevator.player_name").getString());
        // Each edit refreshes the suggestion and whether the add button is enabled.
        nameField.method_1863(this::updateNameSuggestion);
        this.method_37063(nameField);
        addButton = class_4185.method_46430(class_2561.method_43471("screen.ralrovio.elevator.add"), ignored -> sendAddName())
                .method_46434(contentX + contentWidth - addWidth, inputY, addWidth, BUTTON_HEIGHT)
                .method_46431();
        // Starts disabled because the field is empty; updateNameSuggestion enables it once
        // non-blank text is typed.
        addButton.field_22763 = false;
        this.method_37063(addButton);
        // Focusing the field first lets typing, Tab and Enter reach it without a click.
        this.method_48265(nameField);

        // Only the current page's slice of players gets buttons, and clicking one sends a toggle
        // with that player's UUID.
        int firstIndex = page * rowsPerPage;
        int lastIndex = Math.min(firstIndex + rowsPerPage, players.size());
        int rowY = listY;
        for (int i = firstIndex; i < lastIndex; i++) {
            ElevatorAccessPayload.PlayerEntry player = players.get(i);
            class_4185 button = class_4185.method_46430(playerText(player), ignored -> sendToggle(player))
                    .method_46434(contentX, rowY, contentWidth, BUTTON_HEIGHT)
                    .method_46431();
            this.method_37063(button);
            rowY += PLAYER_ROW_HEIGHT;
        }

        // Navigation appears only when the players overflow one page; each click clamps page and
        // rebuilds every widget through method_41843, recomputing the slice and button states.
        if (players.size() > rowsPerPage) {
            class_4185 previous = class_4185.method_46430(class_2561.method_43471("screen.ralrovio.elevator.previous"), ignored -> {
                page = Math.max(0, page - 1);
                this.method_41843();
            }).method_46434(contentX, footerY, navButtonWidth, BUTTON_HEIGHT).method_46431();
            // The buttons are disabled at the first and last page rather than hidden.
            previous.field_22763 = page > 0;
            this.method_37063(previous);

            class_4185 next = class_4185.method_46430(class_2561.method_43471("screen.ralrovio.elevator.next"), ignored -> {
                page = Math.min(pageCount - 1, page + 1);
                this.method_41843();
            }).method_46434(contentX + navButtonWidth + 6, footerY, navButtonWidth, BUTTON_HEIGHT).method_46431();
            next.field_22763 = page < pageCount - 1;
            this.method_37063(next);
        }

        class_4185 close = class_4185.method_46430(class_2561.method_43471("screen.ralrovio.elevator.close"), ignored -> this.method_25419())
                .method_46434(panelX + panelWidth - CONTENT_PADDING - closeWidth, footerY, closeWidth, BUTTON_HEIGHT)
                .method_46431();
        this.method_37063(close);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // method_25420 is overridden empty, so this dim and the panel are the only backdrop, drawn
        // before super draws the widgets and the text goes on top.
        RalrovioMenuBackground.drawScreenDim(graphics, this.field_22789, this.field_22790);
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        int panelX = panelX(panelWidth);
        int panelY = panelY(panelHeight);
        int contentX = panelX + CONTENT_PADDING;
        int contentWidth = panelWidth - CONTENT_PADDING * 2;
        // Must match the layout math in init so labels line up with the widgets.
        int modeY = panelY + 44;
        boolean compactModes = panelWidth < 340;
        int modeRows = compactModes ? MODES.length : 2;
        int labelY = modeY + modeRows * 24 + 16;
        int inputY = labelY + 14;
        int listY = inputY + 28;
        RalrovioMenuBackground.draw(graphics, panelX, panelY, panelWidth, panelHeight);
        super.method_25394(graphics, mouseX, mouseY, delta);

        drawCentered(graphics, class_2561.method_43471("screen.ralrovio.elevator.title"), panelX + panelWidth / 2, panelY + 18, 0xFFFFFFFF);
        graphics.method_27535(this.field_22793, class_2561.method_43471("screen.ralrovio.elevator.access_mode"), contentX, modeY - 13, 0xFFE0E0E0);
        graphics.method_27535(this.field_22793, class_2561.method_43471("screen.ralrovio.elevator.authorized_names"), contentX, labelY, 0xFFE0E0E0);

        class_2561 listStatus = listStatusText();
        // Right-aligned by subtracting the text's pixel width from the content edge.
        graphics.method_27535(this.field_22793, listStatus, contentX + contentWidth - this.field_22793.method_27525(listStatus), labelY, 0xFFB8B8B8);

        if (players.isEmpty()) {
            // Placed 24 below the list top, where the first player rows would be.
            graphics.method_27535(this.field_22793, class_2561.method_43471("screen.ralrovio.elevator.no_authorized_players"), contentX, listY + 24, 0xFFD0D0D0);
        }
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps the game from pausing while the screen is open.
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Tab and Enter are only intercepted while the name field has focus; other keys fall
        // through to default handling.
        if (nameField != null && nameField.method_25370()) {
            // Tab completes the suggested name
            if (keyCode == 258) {
                applyNameSuggestion();
                return true;
            }
            // Enter or keypad Enter adds the typed name
            if (keyCode == 257 || keyCode == 335) {
                sendAddName();
                return true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    private int panelWidth() {
        // Example: a 300-wide window gives max(220, 276) = 276; a 200-wide window gives 220, wider
        // than the window; a 1000-wide window caps at 360.
        return Math.min(PANEL_WIDTH, Math.max(220, this.field_22789 - 24));
    }

    private int panelHeight() {
        return Math.min(PANEL_HEIGHT, Math.max(196, this.field_22790 - 24));
    }

    private int panelX(int panelWidth) {
        // Centers the panel; the result is negative when the panel is wider than the window.
        return (this.field_22789 - panelWidth) / 2;
    }

    private int panelY(int panelHeight) {
        return (this.field_22790 - panelHeight) / 2;
    }

    private class_2561 modeText(ElevatorAccessMode buttonMode) {
        // The active mode's label gets a colored check mark prefix.
        if (buttonMode == mode) {
            return class_2561.method_43470("✓ ").method_27692(class_124.field_1060)
                    .method_10852(class_2561.method_43471(modeTranslationKey(buttonMode)));
        }

        return class_2561.method_43471(modeTranslationKey(buttonMode));
    }

    private class_2561 playerText(ElevatorAccessPayload.PlayerEntry player) {
        // Both branches use the same key with the name and a different status suffix.
        return player.online()
                ? class_2561.method_43469("screen.ralrovio.elevator.remove_player", player.name(), class_2561.method_43471("screen.ralrovio.elevator.online_suffix"))
                : class_2561.method_43469("screen.ralrovio.elevator.remove_player", player.name(), class_2561.method_43471("screen.ralrovio.elevator.offline_suffix"));
    }

    private class_2561 listStatusText() {
        if (players.isEmpty()) {
            return class_2561.method_43471("screen.ralrovio.elevator.no_authorized_players_short");
        }

        // Chooses a singular or plural key for the count.
        String key = players.size() == 1
                ? "screen.ralrovio.elevator.authorized_count.one"
                : "screen.ralrovio.elevator.authorized_count.many";
        return class_2561.method_43469(key, players.size());
    }

    private void drawCentered(class_332 graphics, class_2561 text, int centerX, int y, int color) {
        graphics.method_27535(this.field_22793, text, centerX - this.field_22793.method_27525(text) / 2, y, color);
    }

    private void sendMode(ElevatorAccessMode buttonMode) {
        // Actions travel as strings, "mode", "toggle" and "add_name", with the enum name, UUID or
        // typed name as the argument.
        ClientPlayNetworking.send(new ElevatorAccessActionPayload(pos, "mode", buttonMode.name()));
    }

    private void sendToggle(ElevatorAccessPayload.PlayerEntry player) {
        ClientPlayNetworking.send(new ElevatorAccessActionPayload(pos, "toggle", player.uuid().toString()));
    }

    private void sendAddName() {
        if (nameField == null) {
            return;
        }

        // Trimmed so blank input sends nothing; after sending, the field is cleared and
        // updateNameSuggestion restores the placeholder and disables the add button.
        String playerName = nameField.method_1882().trim();
        if (playerName.isEmpty()) {
            return;
        }

        ClientPlayNetworking.send(new ElevatorAccessActionPayload(pos, "add_name", playerName));
        nameField.method_1852("");
        updateNameSuggestion("");
    }

    private void updateNameSuggestion(String value) {
        if (nameField == null) {
            return;
        }

        String typedName = value == null ? "" : value.trim();
        String match = matchingOnlineName(typedName);
        if (typedName.isEmpty()) {
            nameField.method_1887(class_2561.method_43471("screen.ralrovio.elevator.player_name").getString());
        } else {
            // The suggestion shows only the untyped remainder, e.g. typing "ste" with match
            // "Steve" shows "ve"; an exact-length match shows nothing.
            nameField.method_1887(!match.isEmpty() && match.length() > typedName.length() ? match.substring(typedName.length()) : "");
        }

        if (addButton != null) {
            addButton.field_22763 = !typedName.isEmpty();
        }
    }

    private void applyNameSuggestion() {
        if (nameField == null) {
            return;
        }

        // Replaces the text with the full match in the suggestion's casing, moves the cursor to
        // the end and refreshes, which clears the ghost text since the lengths are now equal.
        String typedName = nameField.method_1882().trim();
        String match = matchingOnlineName(typedName);
        if (!match.isEmpty()) {
            nameField.method_1852(match);
            nameField.method_1872(false);
            updateNameSuggestion(match);
        }
    }

    private String matchingOnlineName(String typedName) {
        // Empty or null input never yields a suggestion.
        if (typedName == null || typedName.isEmpty()) {
            return "";
        }

        // A name already authorized, compared ignoring case, gets no suggestion.
        for (ElevatorAccessPayload.PlayerEntry player : players) {
            if (player.name().equalsIgnoreCase(typedName)) {
                return "";
            }
        }

        // The first suggestion whose lowercase form starts with the typed text wins, so list order
        // decides ties; Locale.ROOT keeps case mapping independent of the user's locale.
        for (String suggestion : suggestions) {
            if (suggestion.toLowerCase(Locale.ROOT).startsWith(typedName.toLowerCase(Locale.ROOT))) {
                return suggestion;
            }
        }

        return "";
    }

    private static String modeTranslationKey(ElevatorAccessMode elevatorMode) {
        // The switch covers ALLOW_LIST too, even though no button offers it.
        return switch (elevatorMode) {
            case EVERYONE -> "screen.ralrovio.elevator.mode.everyone";
            case OWNER_ONLY -> "screen.ralrovio.elevator.mode.owner_only";
            case FACTION -> "screen.ralrovio.elevator.mode.faction";
            case FACTION_ALLY -> "screen.ralrovio.elevator.mode.faction_ally";
            case ALLOW_LIST -> "screen.ralrovio.elevator.mode.allow_list";
        };
    }

    private static ElevatorAccessMode visibleMode(ElevatorAccessMode elevatorMode) {
        return elevatorMode == ElevatorAccessMode.ALLOW_LIST ? ElevatorAccessMode.EVERYONE : elevatorMode;
    }
}
