/*
 * Draws the guild hub's reusable widgets onto a class_332 context: text fields, stretched art
 * buttons, icon and permission toggles, info rows, tooltips and color palettes. Each clickable
 * widget appends a Hit rectangle, with its enabled flag and action, to the shared hits list, so a
 * later click can be matched against what was drawn. Text input state lives in drafts, keyed by
 * Field, and in activeField. Clicking a field's Hit seeds its draft from the initial value and
 * focuses it; from then on the draft is rendered instead of the initial text. The directory cache
 * fields let the territory permission check reuse the set computed by filteredGuilds until a
 * different State instance arrives.
 */
package fr.ralrovio.mod.client.guild;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_5481;

public final class GuildHubPage {

    /**
     * Nine-slice source for every tooltip background; drawGuildTooltipBackground treats it as a
     * 384x190 texture.
     */
    private static final class_2960 OVERVIEW_TOOLTIP = guildTexture("guild/tooltip.png");

    // Ligne d'information de la liste des membres.
    private static final class_2960 MEMBER_INFO_SLOT = guildTexture("guild_members/guild_member_infos_slot.png");

    // Assets de la page annuaire.
    private static final class_2960 DIRECTORY_INFO_SLOT = guildTexture("guild_guildes/guild_member_infos_slot.png");

    // Assets de la page territoires.
    private static final class_2960 TERRITORY_INFO_SLOT = guildTexture("guild_territoires/guild_member_infos_slot.png");

    // Assets de la popup de permissions.
    private static final class_2960 PERMISSION_GENERIC_BUTTON = guildTexture("guild_permissions/guild_permissions_btn.png");
    /**
     * ON/OFF textures with hover variants; permissionStateButton picks one by its positive flag
     * and hover state.
     */
    private static final class_2960 PERMISSION_ON = guildTexture("guild_permissions/guild_permissions_on.png");
    private static final class_2960 PERMISSION_ON_HOVER = guildTexture("guild_permissions/guild_permissions_on_hover.png");
    private static final class_2960 PERMISSION_OFF = guildTexture("guild_permissions/guild_permissions_off.png");
    private static final class_2960 PERMISSION_OFF_HOVER = guildTexture("guild_permissions/guild_permissions_off_hover.png");

    // Assets des popups : cases de couleur et bouton de fermeture.
    private static final class_2960 POPUP_COLOR = guildTexture("guild/popup/infos/popup_button.png");
    /**
     * colorSwatch gives the active frame priority over the hover frame, so a selected swatch never
     * shows the hover look.
     */
    private static final class_2960 POPUP_COLOR_HOVER = guildTexture("guild/popup/infos/popup_button_hover.png");
    private static final class_2960 POPUP_COLOR_ACTIVE = guildTexture("guild/popup/infos/popup_button_active.png");
    private static final class_2960 POPUP_CLOSE = guildTexture("guild/popup/desc_motd/popup_icon_close.png");

    /**
     * Sixteen color names whose order fixes the palette layout: the full palette places index % 8
     * as the column and index / 8 as the row (two rows of eight), the compact palette uses one
     * row. Selection is compared case-insensitively against these names.
     */
    private static final String[] COLORS = {"white", "gray", "dark_gray", "black", "red", "dark_red", "gold", "yellow", "green", "dark_green", "aqua", "dark_aqua", "blue", "dark_blue", "light_purple", "dark_purple"};

    /**
     * Clickable rectangles in drawing order; each widget adds its entry even when disabled,
     * carrying enabled=false so the action can be ignored.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Edited text per field; a missing key means the field still shows the initial value passed by
     * the caller.
     */
    private final Map<Field, String> drafts = new EnumMap<>(Field.class);
    /**
     * The State object the directory cache was built for; compared by reference, so only a new
     * instance, even an equal one, triggers a rebuild.
     */
    private GuildUiIntegration.State directoryCacheState;
    private Set<String> directoryModifiedGuilds = Set.of();
    /**
     * NONE means no field has focus.
     */
    private Field activeField = Field.NONE;

    private enum Field {
        /**
         * Each constant carries a character limit; NONE has a limit of zero.
         */
        NONE(0), CREATE(48), INVITE(32), RELATION_SEARCH(48), NAME(48), DESCRIPTION(160), MOTD(160);
        private final int maxLength;

        Field(int maxLength) {
            this.maxLength = maxLength;
        }
    }

    /**
     * Screen rectangle spanning x..x+width and y..y+height, plus whether the click should be
     * honored and what it runs.
     */
    private record Hit(int x, int y, int width, int height, boolean enabled, Runnable action) {
        private boolean contains(double mouseX, double mouseY) {
            return GuildHubPage.inside(mouseX, mouseY, x, y, width, height);
        }
    }

    /**
     * Indique si la guilde a des permissions territoriales modifiées.
     *
     * <p>Le cache est recalculé via l'annuaire filtré quand l'état a changé.</p>
     */
    private boolean hasModifiedTerritoryPermissions(GuildUiIntegration.State state, String guildName) {
        // The return value of filteredGuilds is discarded here; only the cache fields read
        // afterwards matter.
        if (directoryCacheState != state) {
            filteredGuilds(state);
        }
        // Locale.ROOT keeps the lowercasing independent of the default locale, so names match the
        // lowercase set the same way on every machine.
        return directoryModifiedGuilds.contains(guildName.toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * Vrai si le guildeur possède au moins une des permissions d'identité
     * (nom, couleur, base ou motif de l'emblème).
     */
    private static boolean canModifyIdentity(GuildUiIntegration.State state) {
        // Short-circuits on the first granted key; any one of the five is enough.
        return state.can("modify_name") || state.can("modify_color")
                || state.can("modify_emblem_base_color")
                || state.can("modify_emblem_pattern")
                || state.can("modify_emblem_pattern_color");
    }

    /**
     * Champ texte simple avec cadre dessiné.
     */
    private void textField(class_332 context, Field field, class_2561 placeholder, String initial,
                           int x, int y, int width, int mouseX, int mouseY) {
        // Same field, always enabled.
        textField(context, field, placeholder, initial, x, y, width, true, mouseX, mouseY);
    }

    private void textField(class_332 context, Field field, class_2561 placeholder, String initial,
                           int x, int y, int width, boolean enabled, int mouseX, int mouseY) {
        // A draft wins over the initial value; a null initial value is treated as empty text.
        String value = drafts.getOrDefault(field, initial == null ? "" : initial);
        // A disabled field never shows focus, even if activeField still points at it.
        boolean focused = enabled && activeField == field;

        // Frame height is fixed at 20 pixels, and hover is only shown for enabled fields.
        inputFrame(context, x, y, width, 20, focused, enabled && inside(mouseX, mouseY, x, y, width, 20));

        // Focusing an empty field hides the placeholder, so the caret appears on empty text
        // instead of after the hint.
        boolean showPlaceholder = value.isEmpty() && !focused;
        String shown = showPlaceholder ? placeholder.getString() : value;
        int color = enabled ? (showPlaceholder ? 0xFFD1D1D1 : 0xFFF4F4F4) : 0xFF9A9A9A;
        // The width limit of width - 12 leaves 6 pixels on each side, matching the x + 6 text
        // offset.
        String visible = textRenderer().method_27523(shown, width - 12);
        text(context, class_2561.method_43470(visible), x + 6, y + 6, color);

        // The caret goes after the visible text, so it always sits at the end of what is shown.
        if (focused && cursorVisible()) {
            drawCaret(context, x + 6 + textRenderer().method_1727(visible), y + 5);
        }

        // The draft is seeded only when absent, so clicking a field again keeps text already typed
        // in it.
        hits.add(new Hit(x, y, width, 20, enabled, () -> {
            if (!drafts.containsKey(field)) {
                drafts.put(field, initial == null ? "" : initial);
            }
            activeField = field;
        }));
    }

    private static void inputFrame(class_332 context, int x, int y, int width, int height,
                                   boolean focused, boolean hovered) {
        // Fill priority is focused, then hovered, then idle; the border only brightens on focus.
        int fill = focused ? 0xFF414141 : (hovered ? 0xFF3A3A3A : 0xFF343434);
        int border = focused ? 0xFFB8B8B8 : 0xFF686868;
        context.method_25294(x, y, x + width, y + height, fill);
        context.method_49601(x, y, width, height, border);
        // One-pixel highlight just inside the top border and a darker line just inside the bottom
        // border give the frame depth.
        context.method_25294(x + 1, y + 1, x + width - 1, y + 2, focused ? 0x668F8F8F : 0x443F3F3F);
        context.method_25294(x + 1, y + height - 2, x + width - 1, y + height - 1, 0x88000000);
    }

    private void textFieldWithTexture(class_332 context, Field field, class_2561 placeholder, String initial, int x, int y, int width, int height,
                                      class_2960 texture, int mouseX, int mouseY) {
        // Same textured field, always enabled.
        textFieldWithTexture(context, field, placeholder, initial, x, y, width, height, texture, mouseX, mouseY, true);
    }

    /**
     * Champ texte dessiné sur une texture, avec suggestion de nom pour les invitations.
     */
    private void textFieldWithTexture(class_332 context, Field field, class_2561 placeholder, String initial,
                                      int x, int y, int width, int height, class_2960 texture,
                                      int mouseX, int mouseY, boolean enabled) {
        // The source size is fixed at 503x52 whatever the box size, so the texture is scaled into
        // the box.
        drawTexture(context, texture, x, y, width, height, 503, 52);
        String value = drafts.getOrDefault(field, initial == null ? "" : initial);
        boolean focused = enabled && activeField == field;
        boolean showPlaceholder = value.isEmpty() && !focused;
        String shown = showPlaceholder ? placeholder.getString() : value;
        // Same blink as cursorVisible: visible for 500 ms, hidden for the next 500 ms.
        boolean showCursor = focused && (System.currentTimeMillis() / 500L) % 2L == 0L;
        String visible = textRenderer().method_27523(shown, width - 14);
        // Vertically centres an 8-pixel glyph line, raised by one; for height 26 the text sits at
        // y + 8.
        int textY = y + (height - 8) / 2 - 1;
        text(context, class_2561.method_43470(visible), x + 7, textY,
                showPlaceholder ? 0xFFD1D1D1 : 0xFFF4F4F4);
        if (showCursor) {
            drawCaret(context, x + 7 + textRenderer().method_1727(visible), textY - 1);
        }
        // Inline completion for invitations, shown only while the invite field is focused and
        // holds non-blank text.
        if (field == Field.INVITE && focused && !value.isBlank()) {
            String match = matchingInviteName(value.trim());
            // An empty match means no suggestion; the match must also be longer than the trimmed
            // input, so there are characters left to show.
            if (!match.isEmpty() && match.length() > value.trim().length()) {
                String typedVisible = textRenderer().method_27523(value, width - 14);
                // The hint is drawn only when the whole typed text fits unclipped; otherwise the
                // grey suffix would not line up with the end of the text.
                if (typedVisible.length() == value.length()) {
                    // For typed "Al" and match "Alice", suffix "ice" is drawn in grey one pixel
                    // after the typed text.
                    int suggestionX = x + 8 + textRenderer().method_1727(typedVisible);
                    // Pixels left before the 7-pixel right padding; the suffix is cut to this
                    // width.
                    int available = x + width - 7 - suggestionX;
                    if (available > 0) {
                        String suffix = match.substring(value.trim().length());
                        text(context, class_2561.method_43470(textRenderer().method_27523(suffix, available)),
                                suggestionX, textY, 0xFF8C8C8C);
                    }
                }
            }
        }
        if (!enabled) {
            // Darkens the interior inside a 2-pixel margin so the texture edge stays visible.
            context.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, 0x66000000);
        }
        hits.add(new Hit(x, y, width, height, enabled,
                () -> {
                    // putIfAbsent gives the same keep-existing-draft behavior as the plain text
                    // field.
                    drafts.putIfAbsent(field, initial == null ? "" : initial);
                    activeField = field;
                }));
    }

    /**
     * Zone de texte multiligne sans cadre, dessinée sur le fond.
     */
    private void textAreaOnBackground(class_332 context, Field field, class_2561 placeholder, String initial,
                                      int x, int y, int width, int height, int mouseX, int mouseY) {
        String value = drafts.getOrDefault(field, initial == null ? "" : initial);
        // This area has no enabled flag: it can always take focus.
        boolean focused = activeField == field;
        boolean showPlaceholder = value.isEmpty() && !focused;
        String shown = showPlaceholder ? placeholder.getString() : value;
        // Wrapping to width - 20 leaves the 10-pixel inset used for x + 10 on both sides.
        List<class_5481> lines = textRenderer().method_1728(class_2561.method_43470(shown), width - 20);
        // Each line is 10 pixels tall with 16 pixels of vertical padding; height 60 gives 4 lines,
        // and at least one line is always allowed.
        int maxLines = Math.max(1, (height - 16) / 10);
        // When focused the view scrolls to the last lines so the end of the text stays visible;
        // unfocused it shows from the top.
        int start = focused ? Math.max(0, lines.size() - maxLines) : 0;
        for (int index = start; index < Math.min(lines.size(), start + maxLines); index++) {
            context.method_51430(textRenderer(), lines.get(index), x + 10,
                    y + 10 + (index - start) * 10, showPlaceholder ? 0xFFD1D1D1 : 0xFFF4F4F4, false);
        }
        if (focused && cursorVisible()) {
            int cursorX = x + 10;
            // One pixel above the first text row, matching the raised caret in the other fields.
            int cursorY = y + 9;
            if (!lines.isEmpty()) {
                int cursorLine = Math.min(lines.size() - 1, start + maxLines - 1);
                cursorX += textRenderer().method_30880(lines.get(cursorLine));
                cursorY += (cursorLine - start) * 10;
            }
            drawCaret(context, cursorX, cursorY);
        }
        hits.add(new Hit(x, y, width, height, true, () -> {
            drafts.putIfAbsent(field, initial == null ? "" : initial);
            activeField = field;
        }));
    }

    /**
     * Blink with a one-second period, derived from wall-clock time so every field blinks in step.
     */
    private static boolean cursorVisible() {
        return (System.currentTimeMillis() / 500L) % 2L == 0L;
    }

    private static void drawCaret(class_332 context, int x, int y) {
        // The caret is a 1x9 white bar.
        context.method_25294(x, y, x + 1, y + 9, 0xFFFFFFFF);
    }

    private void artButton(class_332 context, class_2561 label, int x, int y, int width, int height,
                           boolean enabled, class_2960 normal, class_2960 hover, int sourceHeight,
                           int mouseX, int mouseY, Runnable action) {
        // Page buttons use a 403-pixel-wide source texture; popup buttons use 604.
        artButton(context, label, x, y, width, height, enabled, normal, hover, 403, sourceHeight, mouseX, mouseY, action);
    }

    private void popupArtButton(class_332 context, class_2561 label, int x, int y, int width, int height,
                                boolean enabled, class_2960 normal, class_2960 hover, int sourceHeight,
                                int mouseX, int mouseY, Runnable action) {
        artButton(context, label, x, y, width, height, enabled, normal, hover, 604, sourceHeight, mouseX, mouseY, action);
    }

    private void artButton(class_332 context, class_2561 label, int x, int y, int width, int height,
                           boolean enabled, class_2960 normal, class_2960 hover, int sourceWidth,
                           int sourceHeight, int mouseX, int mouseY, Runnable action) {
        // Hover is only shown on enabled buttons.
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, width, height);
        class_2960 texture = hovered ? hover : normal;
        drawArtButtonTexture(context, texture, x, y, width, height, sourceWidth, sourceHeight);

        // Buttons at least 40 pixels tall draw their label 1.18 times larger.
        float scale = height >= 40 ? 1.18f : 1.0f;
        class_2561 trimmed = class_2561.method_43470(textRenderer()
                .method_27523(label.getString(), Math.max(8, Math.round((width - 18) / scale))));
        // The measured width is scaled so the horizontal centring matches what scaledText draws.
        int textWidth = Math.round(textRenderer().method_27525(trimmed) * scale);
        scaledText(context, trimmed, x + (width - textWidth) / 2,
                y + Math.round((height - 8.0f * scale) / 2.0f) - 1,
                enabled ? 0xFFF4F4F4 : 0xFF9A9A9A, scale);
        // The Hit is added even when disabled; the enabled flag decides whether the action may
        // run.
        hits.add(new Hit(x, y, width, height, enabled, action));
    }

    // Dessine la texture en trois parties : bord gauche, centre étiré, bord droit.
    private static void drawArtButtonTexture(class_332 context, class_2960 texture, int x, int y, int width, int height,
                                             int sourceWidth, int sourceHeight) {
        // Source widths of the left and right caps; the band between them is stretched.
        int leftW = 18;
        int rightW = 22;
        // Caps scale with height / sourceHeight, with floors of 5 and 6; left is capped at half
        // the width and right at what remains. Height 26 with source height 52 gives caps of 9 and
        // 11 and a centre of width - 20.
        int destLeft = Math.min(width / 2, Math.max(5, Math.round(height * leftW / (float) sourceHeight)));
        int destRight = Math.min(width - destLeft, Math.max(6, Math.round(height * rightW / (float) sourceHeight)));
        int destCenter = width - destLeft - destRight;
        drawTextureRegion(context, texture, x, y, destLeft, height, 0, 0,
                leftW, sourceHeight, sourceWidth, sourceHeight);
        // Skipped when the caps already use the whole width.
        if (destCenter > 0) {
            drawTextureRegion(context, texture, x + destLeft, y, destCenter, height, leftW, 0,
                    sourceWidth - leftW - rightW, sourceHeight, sourceWidth, sourceHeight);
        }
        drawTextureRegion(context, texture, x + width - destRight, y, destRight, height,
                sourceWidth - rightW, 0, rightW, sourceHeight, sourceWidth, sourceHeight);
    }

    private void iconButton(class_332 context, int x, int y, boolean enabled, class_2960 normal, class_2960 hover,
                            int mouseX, int mouseY, Runnable action) {
        // On hover the icon grows by 2 pixels on each side and uses the 60-pixel source, but the
        // Hit stays at 26x26.
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, 26, 26);
        drawTexture(context, hovered ? hover : normal, hovered ? x - 2 : x, hovered ? y - 2 : y,
                hovered ? 30 : 26, hovered ? 30 : 26, hovered ? 60 : 52, hovered ? 60 : 52);
        if (!enabled) {
            context.method_25294(x + 2, y + 2, x + 24, y + 24, 0x77000000);
        }
        hits.add(new Hit(x, y, 26, 26, enabled, action));
    }

    private void popupClose(class_332 context, int x, int y, int mouseX, int mouseY) {
        drawTexture(context, POPUP_CLOSE, x, y, 13, 13, 25, 25);
        // The hover and click area extends 2 pixels around the 13-pixel icon, making a 17-pixel
        // square.
        if (inside(mouseX, mouseY, x - 2, y - 2, 17, 17)) {
            context.method_25294(x - 2, y - 2, x + 15, y + 15, 0x33FFFFFF);
        }
        // The close button is always enabled and goes straight to closeModal.
        hits.add(new Hit(x - 2, y - 2, 17, 17, true, this::closeModal));
    }

    private void permissionModeButton(class_332 context, class_2561 label, int x, int y, boolean selected,
                                      int mouseX, int mouseY, Runnable action) {
        // Mode buttons have a fixed size of 99x26; only the unselected, unhovered state is dimmed.
        boolean hovered = inside(mouseX, mouseY, x, y, 99, 26);
        drawTexture(context, PERMISSION_GENERIC_BUTTON, x, y, 99, 26, 198, 52);
        if (!selected && !hovered) {
            context.method_25294(x + 3, y + 3, x + 96, y + 23, 0x44000000);
        }
        // x + 49 is the horizontal centre of the 99-pixel button.
        centered(context, label, x + 49, y + 9, selected ? 0xFFF4F4F4 : 0xFFD1D1D1);
        hits.add(new Hit(x, y, 99, 26, true, action));
    }

    /**
     * Case ON/OFF d'une permission, assombrie si non sélectionnée ou désactivée.
     */
    private void permissionStateButton(class_332 context, int x, int y, boolean positive,
                                       boolean selected, boolean enabled, int mouseX, int mouseY,
                                       Runnable action) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, 26, 26);
        class_2960 normal = positive ? PERMISSION_ON : PERMISSION_OFF;
        class_2960 hover = positive ? PERMISSION_ON_HOVER : PERMISSION_OFF_HOVER;
        drawTexture(context, hovered ? hover : normal, hovered ? x - 2 : x, hovered ? y - 2 : y,
                hovered ? 30 : 26, hovered ? 30 : 26, hovered ? 60 : 52, hovered ? 60 : 52);
        // The unselected and disabled shades can stack, making a disabled unselected box darker
        // still.
        if (!selected) {
            context.method_25294(x + 4, y + 4, x + 22, y + 22, 0x66000000);
        }
        if (!enabled) {
            context.method_25294(x + 2, y + 2, x + 24, y + 24, 0x55000000);
        }
        hits.add(new Hit(x, y, 26, 26, enabled, action));
    }

    private void memberInfoRow(class_332 context, int x, int y, class_2561 label, class_2561 value, int valueColor) {
        // The three info-row methods differ only in texture: a 240x25 row from a 480x49 source,
        // the label suffixed with " :" and the value right-aligned 8 pixels from the right edge.
        drawTexture(context, MEMBER_INFO_SLOT, x, y, 240, 25, 480, 49);
        text(context, label.method_27661().method_27693(" :"), x + 8, y + 9, 0xFFD1D1D1);
        right(context, value, x + 232, y + 9, valueColor);
    }

    private void directoryInfoRow(class_332 context, int x, int y, class_2561 label, class_2561 value, int valueColor) {
        drawTexture(context, DIRECTORY_INFO_SLOT, x, y, 240, 25, 480, 49);
        text(context, label.method_27661().method_27693(" :"), x + 8, y + 9, 0xFFD1D1D1);
        right(context, value, x + 232, y + 9, valueColor);
    }

    private void territoryInfoRow(class_332 context, int x, int y, class_2561 label, class_2561 value, int valueColor) {
        drawTexture(context, TERRITORY_INFO_SLOT, x, y, 240, 25, 480, 49);
        text(context, label.method_27661().method_27693(" :"), x + 8, y + 9, 0xFFD1D1D1);
        right(context, value, x + 232, y + 9, valueColor);
    }

    private void renderMemberTooltip(class_332 context, GuildUiIntegration.Member member, int mouseX, int mouseY) {
        int width = 192;
        int height = 70;
        // Clamped to x 88..702 and y 50..414, the same region as the default simple tooltip; every
        // line is ellipsized to leave 14 pixels of padding per side.
        int x = tooltipCoordinate(mouseX, width, 12, 88, 702);
        int y = tooltipCoordinate(mouseY, height, 8, 50, 414);
        drawGuildTooltipBackground(context, x, y, width, height);
        text(context, ellipsize(class_2561.method_43470(member.name()), width - 28), x + 14, y + 15, 0xFFF4F4F4);
        text(context, ellipsize(tr("screen.ralrovio.guilds.role_value", valueText(member.rank())), width - 28),
                x + 14, y + 32, rankColor(member.rank()));
        text(context, ellipsize(tr("screen.ralrovio.guilds.last_seen", relativeTime(member.lastOnline())), width - 28),
                x + 14, y + 46, 0xFFD1D1D1);
    }

    private void renderSimpleTooltip(class_332 context, class_2561 value, int mouseX, int mouseY) {
        // Default bounds: 88 + 614 = 702 and 50 + 364 = 414.
        renderSimpleTooltip(context, value, mouseX, mouseY, 88, 50, 614, 364);
    }

    private void renderSimpleTooltip(class_332 context, class_2561 value, int mouseX, int mouseY,
                                     int boundsX, int boundsY, int boundsWidth, int boundsHeight) {
        int horizontalPadding = 14;
        // Width is the text width plus padding, kept within 110..250; longer text wraps into
        // several lines.
        int width = Math.min(250, Math.max(110, textRenderer().method_27525(value) + horizontalPadding * 2));
        List<class_5481> lines = textRenderer().method_1728(value, width - horizontalPadding * 2);
        // 10 pixels on top, 10 per line and 8 below, at least 30; three lines give 48.
        int height = Math.max(30, 10 + lines.size() * 10 + 8);
        int x = tooltipCoordinate(mouseX, width, 12, boundsX, boundsX + boundsWidth);
        int y = tooltipCoordinate(mouseY, height, 8, boundsY, boundsY + boundsHeight);
        drawGuildTooltipBackground(context, x, y, width, height);
        int lineY = y + 10;
        for (class_5481 line : lines) {
            context.method_51430(textRenderer(), line, x + horizontalPadding, lineY, 0xFFF4F4F4, false);
            lineY += 10;
        }
    }

    private void drawGuildTooltipBackground(class_332 context, int x, int y, int width, int height) {
        // Nine-slice with 8x10 source corners drawn at 4x5, half size; edges and centre are
        // stretched to fill the rest.
        int sourceWidth = 384;
        int sourceHeight = 190;
        int edgeSourceWidth = 8;
        int edgeSourceHeight = 10;
        int edgeWidth = 4;
        int edgeHeight = 5;
        int middleWidth = width - edgeWidth * 2;
        int middleHeight = height - edgeHeight * 2;

        drawTextureRegion(context, OVERVIEW_TOOLTIP, x, y, edgeWidth, edgeHeight,
                0, 0, edgeSourceWidth, edgeSourceHeight, sourceWidth, sourceHeight);
        drawTextureRegion(context, OVERVIEW_TOOLTIP, x + edgeWidth, y, middleWidth, edgeHeight,
                edgeSourceWidth, 0, sourceWidth - edgeSourceWidth * 2, edgeSourceHeight, sourceWidth, sourceHeight);
        drawTextureRegion(context, OVERVIEW_TOOLTIP, x + width - edgeWidth, y, edgeWidth, edgeHeight,
                sourceWidth - edgeSourceWidth, 0, edgeSourceWidth, edgeSourceHeight, sourceWidth, sourceHeight);

        drawTextureRegion(context, OVERVIEW_TOOLTIP, x, y + edgeHeight, edgeWidth, middleHeight,
                0, edgeSourceHeight, edgeSourceWidth, sourceHeight - edgeSourceHeight * 2, sourceWidth, sourceHeight);
        drawTextureRegion(context, OVERVIEW_TOOLTIP, x + edgeWidth, y + edgeHeight, middleWidth, middleHeight,
                edgeSourceWidth, edgeSourceHeight, sourceWidth - edgeSourceWidth * 2,
                sourceHeight - edgeSourceHeight * 2, sourceWidth, sourceHeight);
        drawTextureRegion(context, OVERVIEW_TOOLTIP, x + width - edgeWidth, y + edgeHeight, edgeWidth, middleHeight,
                sourceWidth - edgeSourceWidth, edgeSourceHeight, edgeSourceWidth,
                sourceHeight - edgeSourceHeight * 2, sourceWidth, sourceHeight);

        drawTextureRegion(context, OVERVIEW_TOOLTIP, x, y + height - edgeHeight, edgeWidth, edgeHeight,
                0, sourceHeight - edgeSourceHeight, edgeSourceWidth, edgeSourceHeight, sourceWidth, sourceHeight);
        drawTextureRegion(context, OVERVIEW_TOOLTIP, x + edgeWidth, y + height - edgeHeight, middleWidth, edgeHeight,
                edgeSourceWidth, sourceHeight - edgeSourceHeight, sourceWidth - edgeSourceWidth * 2, edgeSourceHeight,
                sourceWidth, sourceHeight);
        drawTextureRegion(context, OVERVIEW_TOOLTIP, x + width - edgeWidth, y + height - edgeHeight, edgeWidth, edgeHeight,
                sourceWidth - edgeSourceWidth, sourceHeight - edgeSourceHeight, edgeSourceWidth, edgeSourceHeight,
                sourceWidth, sourceHeight);
    }

    // Place l'infobulle après le curseur, ou avant s'il n'y a pas la place, dans les bornes données.
    private static int tooltipCoordinate(int cursor, int size, int offset, int minimum, int maximum) {
        int position = cursor + offset;
        if (position + size > maximum) {
            // Flips to the other side of the cursor. With cursor 650, size 192, offset 12 and
            // maximum 702: 662 + 192 exceeds 702, so the position becomes 446.
            position = cursor - size - offset;
        }
        // The final clamp keeps a flipped position inside the bounds too; in the example 446 lies
        // within 88..510 and is kept.
        return clamp(position, minimum, maximum - size);
    }

    private void renderColorPalette(class_332 context, int x, int y, String selected, boolean enabled,
                                    int mouseX, int mouseY, Consumer<String> action) {
        for (int index = 0; index < COLORS.length; index++) {
            String entry = COLORS[index];
            // 22-pixel swatches at a 28x30 pitch; index 9 ("dark_green") lands in column 1 of row
            // 1.
            int swatchX = x + (index % 8) * 28;
            int swatchY = y + (index / 8) * 30;
            colorSwatch(context, entry, swatchX, swatchY, 22, entry.equalsIgnoreCase(selected),
                    enabled, mouseX, mouseY, action);
        }
    }

    private void renderCompactColorPalette(class_332 context, int x, int y, String selected, boolean enabled,
                                           int mouseX, int mouseY, Consumer<String> action) {
        for (int index = 0; index < COLORS.length; index++) {
            String entry = COLORS[index];
            // One row of 13-pixel swatches with a 1-pixel gap, 224 pixels wide.
            int swatchX = x + index * 14;
            colorSwatch(context, entry, swatchX, y, 13, entry.equalsIgnoreCase(selected),
                    enabled, mouseX, mouseY, action);
        }
    }

    private void colorSwatch(class_332 context, String entry, int x, int y, int size, boolean selected,
                             boolean enabled, int mouseX, int mouseY, Consumer<String> action) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, size, size);
        class_2960 frame = selected ? POPUP_COLOR_ACTIVE : (hovered ? POPUP_COLOR_HOVER : POPUP_COLOR);
        // A selected frame grows by 2 pixels on each side and uses the 60-pixel source instead of
        // 52.
        int frameOffset = selected ? 2 : 0;
        drawTexture(context, frame, x - frameOffset, y - frameOffset, size + frameOffset * 2, size + frameOffset * 2,
                selected ? 60 : 52, selected ? 60 : 52);
        // The color fill is inset 3 pixels so the frame stays visible around it.
        context.method_25294(x + 3, y + 3, x + size - 3, y + size - 3, emblemColor(entry));
        if (!enabled) {
            context.method_25294(x + 3, y + 3, x + size - 3, y + size - 3, 0x66000000);
        }
        // The Hit covers the unexpanded square and passes the name exactly as written in COLORS.
        hits.add(new Hit(x, y, size, size, enabled, () -> action.accept(entry)));
    }

}
