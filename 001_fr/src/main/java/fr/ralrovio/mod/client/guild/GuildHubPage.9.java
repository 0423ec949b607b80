package fr.ralrovio.mod.client.guild;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_5481;

// Guild hub page: input fields, buttons, permission controls, info rows and tooltips.
public final class GuildHubPage {
    private static final class_2960 MEMBER_INFO_SLOT = guildTexture("guild_members/guild_member_infos_slot.png");
    private static final class_2960 DIRECTORY_INFO_SLOT = guildTexture("guild_guildes/guild_member_infos_slot.png");
    private static final class_2960 TERRITORY_INFO_SLOT = guildTexture("guild_territoires/guild_member_infos_slot.png");
    private static final class_2960 PERMISSION_GENERIC_BUTTON = guildTexture("guild_permissions/guild_permissions_btn.png");
    private static final class_2960 PERMISSION_ON = guildTexture("guild_permissions/guild_permissions_on.png");
    private static final class_2960 PERMISSION_ON_HOVER = guildTexture("guild_permissions/guild_permissions_on_hover.png");
    private static final class_2960 PERMISSION_OFF = guildTexture("guild_permissions/guild_permissions_off.png");
    private static final class_2960 PERMISSION_OFF_HOVER = guildTexture("guild_permissions/guild_permissions_off_hover.png");
    private static final class_2960 POPUP_CLOSE = guildTexture("guild/popup/desc_motd/popup_icon_close.png");

    private final List<Hit> hits = new ArrayList<>();
    private final Map<Field, String> drafts = new EnumMap<>(Field.class);
    private GuildUiIntegration.State directoryCacheState;
    private String directoryCacheQuery = "";
    private List<GuildUiIntegration.GuildSummary> directoryCacheGuilds = List.of();
    private Set<String> directoryModifiedGuilds = Set.of();
    private Field activeField = Field.NONE;
    private int listScroll;
    private String confirmationCommand = "";
    private class_2561 confirmationText = class_2561.method_43473();

    /**
     * maxLength is the per-field character cap. NONE has 0 because it is never an editable field.
     */
    private enum Field {
        NONE(0),
        CREATE(48),
        INVITE(32),
        RELATION_SEARCH(48),
        NAME(48),
        DESCRIPTION(160),
        MOTD(160);

        private final int maxLength;

        Field(int maxLength) {
            this.maxLength = maxLength;
        }
    }

    /**
     * Hits are recorded in draw order so clicks can be matched against what was rendered this
     * frame. The short constructor uses an empty label.
     */
    private record Hit(int x, int y, int width, int height, boolean enabled, Runnable action, class_2561 label) {
        private Hit(int x, int y, int width, int height, boolean enabled, Runnable action) {
            this(x, y, width, height, enabled, action, class_2561.method_43473());
        }

        private boolean contains(double mouseX, double mouseY) {
            return GuildHubPage.inside(mouseX, mouseY, x, y, width, height);
        }
    }

    /**
     * This returns the first suggestion that extends the typed prefix, ignoring case, or "" when
     * the input is empty. It also returns "" when some suggestion already equals the input
     * exactly, so no ghost completion appears for a finished name.
     */
    private String matchingInviteName(String typedName) {
        if (typedName == null || typedName.isEmpty()) {
            return "";
        }

        GuildUiIntegration.State state = GuildUiIntegration.bridge().state();
        List<String> suggestions = state.playerSuggestions() == null ? List.of() : state.playerSuggestions();
        for (var suggestion : suggestions) {
            if (suggestion != null && suggestion.equalsIgnoreCase(typedName)) {
                return "";
            }
        }

        String normalized = typedName.toLowerCase(Locale.ROOT);
        for (String suggestion : suggestions) {
            if (suggestion != null && suggestion.toLowerCase(Locale.ROOT).startsWith(normalized)) {
                return suggestion;
            }
        }
        return "";
    }

    /**
     * Setting a confirmation drops text focus, so keystrokes stop editing a field while the prompt
     * is shown.
     */
    private void confirm(String command, class_2561 message) {
        confirmationCommand = command;
        confirmationText = message;
        activeField = Field.NONE;
    }

    private void clearConfirmation() {
        confirmationCommand = "";
        confirmationText = class_2561.method_43473();
    }

    /**
     * The list scroll is reset only while the search field has focus, so edits to other fields
     * keep the current scroll.
     */
    private void resetFilteredScroll() {
        if (activeField == Field.RELATION_SEARCH) {
            listScroll = 0;
        }
    }

    private List<GuildUiIntegration.GuildSummary> filteredGuilds(GuildUiIntegration.State state) {
        String query = drafts.getOrDefault(Field.RELATION_SEARCH, "").trim().toLowerCase(Locale.ROOT);
        // The cache is keyed on the identity of the state object and the trimmed, lower-cased
        // query. A new state instance always recomputes, even if its contents are equal, and "Foo
        // " and "foo" share one cached result.
        if (directoryCacheState == state && directoryCacheQuery.equals(query)) {
            return directoryCacheGuilds;
        }
        // The full directory is preferred. The guild list is the fallback, and only if both are
        // empty are placeholder summaries built from relations, with white colour, zero counts and
        // no online players.
        List<GuildUiIntegration.GuildSummary> source = state.guildDirectory().isEmpty() ? state.guilds() : state.guildDirectory();
        if (source.isEmpty() && !state.relations().isEmpty()) {
            source = state.relations().stream()
                .map(relation -> new GuildUiIntegration.GuildSummary(
                    relation.guildName(),
                    "",
                    "white",
                    false,
                    false,
                    0,
                    0,
                    relation.status(),
                    List.of()
                ))
                .toList();
        }
        // Guild names are lower-cased here so they match the lower-cased keys used in the filter,
        // the sort and hasModifiedTerritoryPermissions.
        Set<String> modifiedGuilds = new HashSet<>();
        for (GuildUiIntegration.Relation relation : state.relations()) {
            if (!relation.permissions().isEmpty()) {
                modifiedGuilds.add(relation.guildName().toLowerCase(Locale.ROOT));
            }
        }
        List<GuildUiIntegration.GuildSummary> matches = new ArrayList<>();
        boolean searching = !query.isEmpty();
        for (GuildUiIntegration.GuildSummary guild : source) {
            // The player's own guild is never listed, compared ignoring case.
            if (state.guild() != null && guild.name().equalsIgnoreCase(state.guild().name())) {
                continue;
            }
            String guildKey = guild.name().toLowerCase(Locale.ROOT);
            boolean featured = modifiedGuilds.contains(guildKey) || "ALLY".equalsIgnoreCase(guild.relationship());
            // Without a query only featured guilds are listed; with one, match on name or online player.
            if (!searching ? featured : guildKey.contains(query) || guild.onlinePlayers().stream()
                .anyMatch(player -> player.toLowerCase(Locale.ROOT).contains(query))) {
                matches.add(guild);
            }
        }
        // Sort order is modified-permission guilds first (0), then allies (1), then the rest (2),
        // ties broken by name ignoring case. A guild that is both modified and allied ranks as
        // modified.
        matches.sort(Comparator
            .comparingInt((GuildUiIntegration.GuildSummary guild) -> modifiedGuilds.contains(guild.name().toLowerCase(Locale.ROOT))
                ? 0
                : "ALLY".equalsIgnoreCase(guild.relationship()) ? 1 : 2)
            .thenComparing(GuildUiIntegration.GuildSummary::name, String.CASE_INSENSITIVE_ORDER));
        directoryCacheState = state;
        directoryCacheQuery = query;
        // Immutable copies are cached so the returned list and set can be handed out repeatedly
        // without callers changing the cached result.
        directoryCacheGuilds = List.copyOf(matches);
        directoryModifiedGuilds = Set.copyOf(modifiedGuilds);
        return directoryCacheGuilds;
    }

    private boolean hasModifiedTerritoryPermissions(GuildUiIntegration.State state, String guildName) {
        // The modified set is only valid for the state it was built from. A stale cache is rebuilt
        // first, and the result of that rebuild is discarded because only its side effect on
        // directoryModifiedGuilds is needed.
        if (directoryCacheState != state) {
            filteredGuilds(state);
        }
        return directoryModifiedGuilds.contains(guildName.toLowerCase(Locale.ROOT));
    }

    private static boolean canModifyIdentity(GuildUiIntegration.State state) {
        return state.can("modify_name") || state.can("modify_color") || state.can("modify_banner");
    }

    private void textField(class_332 context, Field field, class_2561 placeholder, String initial, int x, int y, int width, int mouseX, int mouseY) {
        textField(context, field, placeholder, initial, x, y, width, true, mouseX, mouseY);
    }

    private void textField(class_332 context, Field field, class_2561 placeholder, String initial, int x, int y, int width, boolean enabled, int mouseX, int mouseY) {
        String value = drafts.getOrDefault(field, initial == null ? "" : initial);
        boolean focused = enabled && activeField == field;
        inputFrame(context, x, y, width, 20, focused, enabled && inside(mouseX, mouseY, x, y, width, 20));
        boolean showPlaceholder = value.isEmpty() && !focused;
        String shown = showPlaceholder ? placeholder.getString() : value;
        int color = enabled
            ? showPlaceholder ? 0xFFD1D1D1 : 0xFFF4F4F4
            : 0xFF9A9A9A;
        // Text that overflows the field is clipped to its width, leaving a 6 px inner margin on
        // each side.
        String visible = textRenderer().method_27523(shown, width - 12);
        text(context, class_2561.method_43470(visible), x + 6, y + 6, color);
        if (focused && cursorVisible()) {
            drawCaret(context, x + 6 + textRenderer().method_1727(visible), y + 5);
        }
        hits.add(new Hit(x, y, width, 20, enabled, () -> {
            // A draft is seeded from the initial value only on first focus. Later clicks keep the
            // edited text rather than resetting it.
            if (!drafts.containsKey(field)) drafts.put(field, initial == null ? "" : initial);
            activeField = field;
        }));
    }

    private static void inputFrame(class_332 context, int x, int y, int width, int height, boolean focused, boolean hovered) {
        int fill = focused ? 0xFF414141 : hovered ? 0xFF3A3A3A : 0xFF343434;
        int border = focused ? 0xFFB8B8B8 : 0xFF686868;
        context.method_25294(x, y, x + width, y + height, fill);
        context.method_49601(x, y, width, height, border);
        context.method_25294(x + 1, y + 1, x + width - 1, y + 2, focused ? 0x668F8F8F : 0x443F3F3F);
        context.method_25294(x + 1, y + height - 2, x + width - 1, y + height - 1, 0x88000000);
    }

    private void textFieldWithTexture(
        class_332 context, Field field, class_2561 placeholder, String initial,
        int x, int y, int width, int height, class_2960 texture, int mouseX, int mouseY
    ) {
        textFieldWithTexture(context, field, placeholder, initial, x, y, width, height, texture, mouseX, mouseY, true);
    }

    private void textFieldWithTexture(
        class_332 context, Field field, class_2561 placeholder, String initial,
        int x, int y, int width, int height, class_2960 texture, int mouseX, int mouseY, boolean enabled
    ) {
        drawTexture(context, texture, x, y, width, height, 503, 52);
        String value = drafts.getOrDefault(field, initial == null ? "" : initial);
        boolean focused = enabled && activeField == field;
        boolean showPlaceholder = value.isEmpty() && !focused;
        String shown = showPlaceholder ? placeholder.getString() : value;
        // This blink test is the same as cursorVisible: the caret is on for 500 ms and off for 500
        // ms.
        boolean showCursor = focused && System.currentTimeMillis() / 500L % 2L == 0L;
        String visible = textRenderer().method_27523(shown, width - 14);
        int textY = y + (height - 8) / 2 - 1;
        text(context, class_2561.method_43470(visible), x + 7, textY, showPlaceholder ? 0xFFD1D1D1 : 0xFFF4F4F4);
        if (showCursor) {
            drawCaret(context, x + 7 + textRenderer().method_1727(visible), textY - 1);
        }
        if (field == Field.INVITE && focused && !value.isBlank()) {
            String match = matchingInviteName(value.trim());
            // The ghost suffix is drawn only when the match is strictly longer than the trimmed
            // input. For example, typing "ste" with the match "Steve" shows "ve".
            if (!match.isEmpty() && match.length() > value.trim().length()) {
                String typedVisible = textRenderer().method_27523(value, width - 14);
                // The suffix is skipped when the typed text itself was clipped. Otherwise it would
                // be placed after truncated text and misalign.
                if (typedVisible.length() == value.length()) {
                    int suggestionX = x + 8 + textRenderer().method_1727(typedVisible);
                    int available = x + width - 7 - suggestionX;
                    if (available > 0) {
                        // The suffix is cut from the trimmed length while being placed after the
                        // untrimmed width. Leading or trailing spaces in the draft therefore shift
                        // its position.
                        String suffix = match.substring(value.trim().length());
                        text(context, class_2561.method_43470(textRenderer().method_27523(suffix, available)), suggestionX, textY, 0xFF8C8C8C);
                    }
                }
            }
        }
        if (!enabled) context.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, 0x66000000);
        hits.add(new Hit(x, y, width, height, enabled, () -> {
            // A draft is seeded from the initial value only on first focus. Later clicks keep the
            // edited text rather than resetting it.
            drafts.putIfAbsent(field, initial == null ? "" : initial);
            activeField = field;
        }));
    }

    private void textAreaOnBackground(class_332 context, Field field, class_2561 placeholder, String initial, int x, int y, int width, int height, int mouseX, int mouseY) {
        String value = drafts.getOrDefault(field, initial == null ? "" : initial);
        boolean focused = activeField == field;
        boolean showPlaceholder = value.isEmpty() && !focused;
        String shown = showPlaceholder ? placeholder.getString() : value;
        List<class_5481> lines = textRenderer().method_1728(class_2561.method_43470(shown), width - 20);
        // Rows are 10 px with 16 px of vertical padding, and at least one row is always shown. For
        // example, a height of 60 gives 4 lines.
        int maxLines = Math.max(1, (height - 16) / 10);
        // While focused, the view scrolls to the last lines so the text being typed stays visible.
        // When unfocused it shows from the top.
        int start = focused ? Math.max(0, lines.size() - maxLines) : 0;
        for (int index = start; index < Math.min(lines.size(), start + maxLines); index++) {
            context.method_51430(textRenderer(), lines.get(index), x + 10, y + 10 + (index - start) * 10, showPlaceholder ? 0xFFD1D1D1 : 0xFFF4F4F4, false);
        }
        if (focused && cursorVisible()) {
            int cursorX = x + 10, cursorY = y + 9;
            if (!lines.isEmpty()) {
                // The caret goes at the end of the last visible wrapped line. With no lines it
                // sits at the top-left text origin.
                int cursorLine = Math.min(lines.size() - 1, start + maxLines - 1);
                cursorX += textRenderer().method_30880(lines.get(cursorLine));
                cursorY += (cursorLine - start) * 10;
            }
            drawCaret(context, cursorX, cursorY);
        }
        hits.add(new Hit(x, y, width, height, true, () -> {
            // A draft is seeded from the initial value only on first focus. Later clicks keep the
            // edited text rather than resetting it.
            drafts.putIfAbsent(field, initial == null ? "" : initial);
            activeField = field;
        }));
    }

    private static boolean cursorVisible() {
        return System.currentTimeMillis() / 500L % 2L == 0L;
    }

    private static void drawCaret(class_332 context, int x, int y) {
        context.method_25294(x, y, x + 1, y + 9, -1);
    }

    private void artButton(class_332 context, class_2561 label, int x, int y, int width, int height, boolean enabled, class_2960 normal, class_2960 hover, int sourceHeight, int mouseX, int mouseY, Runnable action) {
        artButton(context, label, x, y, width, height, enabled, normal, hover, 403, sourceHeight, mouseX, mouseY, action);
    }

    private void popupArtButton(class_332 context, class_2561 label, int x, int y, int width, int height, boolean enabled, class_2960 normal, class_2960 hover, int sourceHeight, int mouseX, int mouseY, Runnable action) {
        artButton(context, label, x, y, width, height, enabled, normal, hover, 604, sourceHeight, mouseX, mouseY, action);
    }

    private void artButton(class_332 context, class_2561 label, int x, int y, int width, int height, boolean enabled, class_2960 normal, class_2960 hover, int sourceWidth, int sourceHeight, int mouseX, int mouseY, Runnable action) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, width, height);
        drawArtButtonTexture(context, hovered ? hover : normal, x, y, width, height, sourceWidth, sourceHeight);
        // Tall buttons, 40 px or more, get text scaled by 1.18. The trim width is divided by the
        // scale, so the scaled text still fits inside the 9 px side margins. At least 8 px is
        // always allowed.
        float scale = height >= 40 ? 1.18F : 1.0F;
        class_2561 trimmed = class_2561.method_43470(
            textRenderer().method_27523(label.getString(), Math.max(8, Math.round((width - 18) / scale)))
        );
        int textWidth = Math.round(textRenderer().method_27525(trimmed) * scale);
        scaledText(
            context,
            trimmed,
            x + (width - textWidth) / 2,
            y + Math.round((height - 8.0F * scale) / 2.0F) - 1,
            enabled ? 0xFFF4F4F4 : 0xFF9A9A9A,
            scale
        );
        hits.add(new Hit(x, y, width, height, enabled, action, label));
    }

    // Three-slice draw: fixed-width left and right caps, stretched middle.
    private static void drawArtButtonTexture(class_332 context, class_2960 texture, int x, int y, int width, int height, int sourceWidth, int sourceHeight) {
        int leftSourceWidth = 18;
        int rightSourceWidth = 22;
        // Cap widths scale the 18 px and 22 px source caps by height divided by sourceHeight, with
        // at least 5 and 6 px. They are clamped so the caps never exceed the button width. For
        // example, height 26 with sourceHeight 52 gives left 9 and right 11.
        int leftWidth = Math.min(width / 2, Math.max(5, Math.round(height * leftSourceWidth / (float) sourceHeight)));
        int rightWidth = Math.min(width - leftWidth, Math.max(6, Math.round(height * rightSourceWidth / (float) sourceHeight)));
        int middleWidth = width - leftWidth - rightWidth;
        drawTextureRegion(context, texture, x, y, leftWidth, height, 0, 0, leftSourceWidth, sourceHeight, sourceWidth, sourceHeight);
        // The middle slice is drawn only when the caps leave room, so very narrow buttons show
        // just the caps.
        if (middleWidth > 0) {
            drawTextureRegion(
                context,
                texture,
                x + leftWidth,
                y,
                middleWidth,
                height,
                leftSourceWidth,
                0,
                sourceWidth - leftSourceWidth - rightSourceWidth,
                sourceHeight,
                sourceWidth,
                sourceHeight
            );
        }
        drawTextureRegion(context, texture, x + width - rightWidth, y, rightWidth, height, sourceWidth - rightSourceWidth, 0, rightSourceWidth, sourceHeight, sourceWidth, sourceHeight);
    }

    private void iconButton(class_332 context, int x, int y, boolean enabled, class_2960 normal, class_2960 hover, int mouseX, int mouseY, Runnable action) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, 26, 26);
        // On hover the icon grows by 2 px on each side and is drawn from the 60 px hover texture.
        // The hit box stays at the unhovered 26x26.
        drawTexture(context, hovered ? hover : normal, hovered ? x - 2 : x, hovered ? y - 2 : y, hovered ? 30 : 26, hovered ? 30 : 26, hovered ? 60 : 52, hovered ? 60 : 52);
        if (!enabled) context.method_25294(x + 2, y + 2, x + 24, y + 24, 0x77000000);
        hits.add(new Hit(x, y, 26, 26, enabled, action));
    }

    private void popupClose(class_332 context, int x, int y, int mouseX, int mouseY) {
        drawTexture(context, POPUP_CLOSE, x, y, 13, 13, 25, 25);
        // Both the hover area and the hit area extend the 13 px close icon by 2 px on every side,
        // so it is easier to click.
        if (inside(mouseX, mouseY, x - 2, y - 2, 17, 17)) context.method_25294(x - 2, y - 2, x + 15, y + 15, 0x33FFFFFF);
        hits.add(new Hit(x - 2, y - 2, 17, 17, true, this::closeModal));
    }

    private void permissionModeButton(class_332 context, class_2561 label, int x, int y, boolean selected, int mouseX, int mouseY, Runnable action) {
        boolean hovered = inside(mouseX, mouseY, x, y, 99, 26);
        drawTexture(context, PERMISSION_GENERIC_BUTTON, x, y, 99, 26, 198, 52);
        if (!selected && !hovered) {
            context.method_25294(x + 3, y + 3, x + 96, y + 23, 0x44000000);
        }
        centered(context, label, x + 49, y + 9, selected ? 0xFFF4F4F4 : 0xFFD1D1D1);
        hits.add(new Hit(x, y, 99, 26, true, action));
    }

    private void permissionStateButton(class_332 context, int x, int y, boolean positive, boolean selected, boolean enabled, int mouseX, int mouseY, Runnable action) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, 26, 26);
        class_2960 normal = positive ? PERMISSION_ON : PERMISSION_OFF;
        class_2960 hover = positive ? PERMISSION_ON_HOVER : PERMISSION_OFF_HOVER;
        // On hover the icon grows by 2 px on each side and is drawn from the 60 px hover texture.
        // The hit box stays at the unhovered 26x26.
        drawTexture(context, hovered ? hover : normal, hovered ? x - 2 : x, hovered ? y - 2 : y, hovered ? 30 : 26, hovered ? 30 : 26, hovered ? 60 : 52, hovered ? 60 : 52);
        if (!selected) {
            context.method_25294(x + 4, y + 4, x + 22, y + 22, 0x66000000);
        }
        if (!enabled) {
            context.method_25294(x + 2, y + 2, x + 24, y + 24, 0x55000000);
        }
        hits.add(new Hit(x, y, 26, 26, enabled, action));
    }

    private void memberInfoRow(class_332 context, int x, int y, class_2561 label, class_2561 value, int valueColor) {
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

    private void renderMemberTooltip(class_332 context, GuildUiIntegration.State state, GuildUiIntegration.Member member, int mouseX, int mouseY) {
        int width = 192;
        int height = 70;
        int x = tooltipCoordinate(mouseX, width, 12, 88, 702);
        int y = tooltipCoordinate(mouseY, height, 8, 50, 414);
        context.method_51448().method_22903();
        // The tooltip is pushed forward 1000 on z so it draws above the page. The push here and
        // the pop at the end must stay paired.
        context.method_51448().method_46416(0.0F, 0.0F, 1000.0F);
        drawGuildTooltipBackground(context, x, y, width, height);
        text(context, ellipsize(class_2561.method_43470(member.name()), width - 28), x + 14, y + 15, 0xFFF4F4F4);
        text(context, ellipsize(tr("screen.ralrovio.guilds.role_value", valueText(member.rank())), width - 28), x + 14, y + 32, rankColor(member.rank()));
        // A null state is treated as offline, so the tooltip then shows last-seen time instead of
        // presence.
        GuildMemberPresence.Status presence = state == null ? GuildMemberPresence.Status.OFFLINE : memberPresence(state, member);
        class_2561 activity = presence == GuildMemberPresence.Status.OFFLINE
            ? tr("screen.ralrovio.guilds.last_seen", relativeTime(member.lastOnline()))
            : tr("screen.ralrovio.guilds.presence_value", presenceText(presence));
        text(context, ellipsize(activity, width - 28), x + 14, y + 46, presence == GuildMemberPresence.Status.OFFLINE ? 0xFFD1D1D1 : presenceColor(presence));
        context.method_51448().method_22909();
    }

    private void renderSimpleTooltip(class_332 context, class_2561 value, int mouseX, int mouseY) {
        renderSimpleTooltip(context, value, mouseX, mouseY, 88, 50, 614, 364);
    }

    private void renderSimpleTooltip(class_332 context, class_2561 value, int mouseX, int mouseY, int boundsX, int boundsY, int boundsWidth, int boundsHeight) {
        int horizontalPadding = 14;
        // Tooltip width is the text width plus padding, clamped to 110..250. Longer text wraps,
        // and height grows 10 px per line with a minimum of 30.
        int width = Math.min(250, Math.max(110, textRenderer().method_27525(value) + horizontalPadding * 2));
        List<class_5481> lines = textRenderer().method_1728(value, width - horizontalPadding * 2);
        int height = Math.max(30, 18 + lines.size() * 10);
        int x = tooltipCoordinate(mouseX, width, 12, boundsX, boundsX + boundsWidth);
        int y = tooltipCoordinate(mouseY, height, 8, boundsY, boundsY + boundsHeight);
        context.method_51448().method_22903();
        // The tooltip is pushed forward 1000 on z so it draws above the page. The push here and
        // the pop at the end must stay paired.
        context.method_51448().method_46416(0.0F, 0.0F, 1000.0F);
        drawGuildTooltipBackground(context, x, y, width, height);
        int lineY = y + 10;
        for (class_5481 line : lines) {
            context.method_51430(textRenderer(), line, x + horizontalPadding, lineY, 0xFFF4F4F4, false);
            lineY += 10;
        }
        context.method_51448().method_22909();
    }

}
