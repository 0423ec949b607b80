package fr.ralrovio.mod.client.guild;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import net.minecraft.class_1068;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5481;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

public final class GuildHubPage {
    private static final class_2960 PAGE_PANEL = texture("quests/detail/quest_backround_slot.png");
    private static final class_2960 BUTTON = texture("global/back/menu_button_back.png");
    private static final class_2960 BUTTON_HOVER = texture("global/back/menu_button_back_hover.png");
    private static final class_2960 BACK_BUTTON = texture("global/back/menu_button_back_icon.png");
    private static final class_2960 BACK_BUTTON_HOVER = texture("global/back/menu_button_back_icon_hover.png");
    private static final class_2960 OVERVIEW_TOOLTIP = guildTexture("guild/tooltip.png");
    private static final class_2960 POPUP_COLOR = guildTexture("guild/popup/infos/popup_button.png");
    private static final class_2960 POPUP_COLOR_HOVER = guildTexture("guild/popup/infos/popup_button_hover.png");
    private static final class_2960 POPUP_COLOR_ACTIVE = guildTexture("guild/popup/infos/popup_button_active.png");

    private static final String[] COLORS = {
            "white", "gray", "dark_gray", "black", "red", "dark_red", "gold", "yellow",
            "green", "dark_green", "aqua", "dark_aqua", "blue", "dark_blue",
            "light_purple", "dark_purple"
    };

    private static final String[] GUILD_PERMISSIONS = {
            "INVITE", "CLAIM", "KICK", "BREAK_BLOCKS", "DIPLOMACY",
            "DIPLOMACY_PERMISSIONS", "MODIFY_INFO", "MODIFY_MOTD", "HOME_TELEPORT", "UNCLAIM"
    };

    private record Hit(int x, int y, int width, int height, boolean enabled, Runnable action, class_2561 label) {
        private Hit(int x, int y, int width, int height, boolean enabled, Runnable action) {
            this(x, y, width, height, enabled, action, class_2561.method_43473());
        }

        private boolean contains(double mouseX, double mouseY) {
            return GuildHubPage.inside(mouseX, mouseY, x, y, width, height);
        }
    }

    private final List<Hit> hits = new ArrayList<>();
    private final Map<Field, String> drafts = new EnumMap<>(Field.class);
    private final Map<String, class_8685> resolvedSkins = new HashMap<>();
    private final Set<String> pendingSkins = new HashSet<>();
    private final Map<String, Long> skinRetryAt = new HashMap<>();
    private Field activeField = Field.NONE;
    private String selectedMember = "";
    private Modal modal = Modal.NONE;
    private String draftGuildColor = "white";

    private enum Modal {
        NONE,
        IDENTITY,
        DESCRIPTION,
        MOTD,
        PROMOTE,
        DEMOTE,
        TRANSFER,
        KICK,
        CLAIM_STORE
    }

    private enum Field {
        /**
         * maxLength caps the number of characters in each draft; NONE has 0 because it is not an
         * editable field.
         */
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

    // Nine-slice drawing of the tooltip texture: corners keep their size, edges and centre stretch.
    private void drawGuildTooltipBackground(class_332 context, int x, int y, int width, int height) {
        // The destination border is drawn at half the source border (4x5 from 8x10), and the
        // middle parts stretch the 368x170 source centre. Width must be at least 8 and height at
        // least 10, or the middle sizes go negative.
        int borderWidth = 4;
        int borderHeight = 5;
        int middleWidth = width - borderWidth * 2;
        int middleHeight = height - borderHeight * 2;

        drawTextureRegion(context, OVERVIEW_TOOLTIP, x, y, borderWidth, borderHeight, 0, 0, 8, 10, 384, 190);
        drawTextureRegion(context, OVERVIEW_TOOLTIP, x + borderWidth, y, middleWidth, borderHeight, 8, 0, 368, 10, 384, 190);
        drawTextureRegion(context, OVERVIEW_TOOLTIP, x + width - borderWidth, y, borderWidth, borderHeight, 376, 0, 8, 10, 384, 190);

        drawTextureRegion(context, OVERVIEW_TOOLTIP, x, y + borderHeight, borderWidth, middleHeight, 0, 10, 8, 170, 384, 190);
        drawTextureRegion(context, OVERVIEW_TOOLTIP, x + borderWidth, y + borderHeight, middleWidth, middleHeight, 8, 10, 368, 170, 384, 190);
        drawTextureRegion(context, OVERVIEW_TOOLTIP, x + width - borderWidth, y + borderHeight, borderWidth, middleHeight, 376, 10, 8, 170, 384, 190);

        drawTextureRegion(context, OVERVIEW_TOOLTIP, x, y + height - borderHeight, borderWidth, borderHeight, 0, 180, 8, 10, 384, 190);
        drawTextureRegion(context, OVERVIEW_TOOLTIP, x + borderWidth, y + height - borderHeight, middleWidth, borderHeight, 8, 180, 368, 10, 384, 190);
        drawTextureRegion(context, OVERVIEW_TOOLTIP, x + width - borderWidth, y + height - borderHeight, borderWidth, borderHeight, 376, 180, 8, 10, 384, 190);
    }

    // Places the tooltip after the cursor, flipping to the other side when it would overflow.
    private static int tooltipCoordinate(int cursor, int size, int offset, int minimum, int maximum) {
        // The tooltip first goes offset pixels past the cursor. If that overflows the maximum, it
        // flips to the other side; the clamp then keeps it inside the range. Example: cursor 300,
        // size 120, offset 12, maximum 400 gives 312, which overflows (432 > 400), so it flips to
        // 168.
        int position = cursor + offset;
        if (position + size > maximum) {
            position = cursor - size - offset;
        }
        // The clamp assumes size is no larger than maximum - minimum; otherwise the bounds cross
        // and the result depends on clamp.
        return clamp(position, minimum, maximum - size);
    }

    private void renderColorPalette(
            class_332 context,
            int x,
            int y,
            String selected,
            boolean enabled,
            int mouseX,
            int mouseY,
            Consumer<String> action
    ) {
        for (int index = 0; index < COLORS.length; index++) {
            String entry = COLORS[index];
            // The 16 colours sit in two rows of 8, with swatches on a 28-pixel horizontal and
            // 30-pixel vertical pitch.
            int swatchX = x + (index % 8) * 28;
            int swatchY = y + (index / 8) * 30;
            colorSwatch(context, entry, swatchX, swatchY, 22, entry.equalsIgnoreCase(selected), enabled, mouseX, mouseY, action);
        }
    }

    private void colorSwatch(
            class_332 context,
            String entry,
            int x,
            int y,
            int size,
            boolean selected,
            boolean enabled,
            int mouseX,
            int mouseY,
            Consumer<String> action
    ) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, size, size);
        class_2960 frame = selected ? POPUP_COLOR_ACTIVE : hovered ? POPUP_COLOR_HOVER : POPUP_COLOR;
        // The selected frame grows by 2 pixels on every side around the 22-pixel swatch and uses
        // the 60-pixel active texture instead of the 52-pixel one.
        int frameOffset = selected ? 2 : 0;
        drawTexture(
                context,
                frame,
                x - frameOffset,
                y - frameOffset,
                size + frameOffset * 2,
                size + frameOffset * 2,
                selected ? 60 : 52,
                selected ? 60 : 52
        );
        context.method_25294(x + 3, y + 3, x + size - 3, y + size - 3, paletteColor(entry));
        if (!enabled) {
            context.method_25294(x + 3, y + 3, x + size - 3, y + size - 3, 0x66000000);
        }
        // Disabled swatches are still registered, with the enabled flag carried in the Hit.
        hits.add(new Hit(x, y, size, size, enabled, () -> action.accept(entry)));
    }

    private void openIdentityModal(GuildUiIntegration.Guild guild) {
        modal = Modal.IDENTITY;
        drafts.put(Field.NAME, "");
        draftGuildColor = safeColor(guild.color(), "white");
        activeField = Field.NONE;
    }

    private void openTextModal(Modal target, Field field, String current) {
        modal = target;
        drafts.put(field, current == null ? "" : current);
        activeField = Field.NONE;
    }

    private void openMemberModal(Modal target, GuildUiIntegration.Member member) {
        selectedMember = member.name();
        modal = target;
        activeField = Field.NONE;
    }

    private void closeModal() {
        modal = Modal.NONE;
        activeField = Field.NONE;
    }

    private void saveIdentity(GuildUiIntegration.Guild guild) {
        GuildUiIntegration.Bridge bridge = GuildUiIntegration.bridge();
        GuildUiIntegration.State state = bridge.state();
        // The name draft is cleared to "" when the modal opens, and a blank or unchanged name
        // sends no command, so leaving the field empty keeps the current name.
        String name = drafts.getOrDefault(Field.NAME, guild.name()).trim();
        // Each change needs its own permission and is sent only when it differs, so saving with
        // nothing changed sends no commands.
        if (state.can("modify_name") && !name.isEmpty() && !name.equals(guild.name())) {
            bridge.execute("modify name " + name);
        }
        if (state.can("modify_color") && !draftGuildColor.equalsIgnoreCase(guild.color())) {
            bridge.execute("modify color " + draftGuildColor);
        }
        closeModal();
        requestRefresh(false);
    }

    private void applyHeldBanner() {
        command("banner apply");
        requestRefresh(false);
    }

    private void executeMemberModalCommand(String value) {
        // The modal is closed before the command is sent, so the page is back in its normal state
        // whatever the command triggers.
        closeModal();
        command(value);
    }

    private void purchaseOffer(GuildUiIntegration.ClaimOffer offer) {
        // A null offer leaves the modal open and sends nothing.
        if (offer == null) {
            return;
        }
        closeModal();
        command("purchase_claims " + offer.id());
    }

    private static String adjacentRank(String rank, boolean promote) {
        List<String> ranks = List.of("MEMBER", "COMMANDER", "LEADER", "OWNER");
        // Rank matching ignores case. An unknown or null rank maps to COMMANDER for promotion and
        // MEMBER for demotion.
        int index = ranks.indexOf(rank == null ? "" : rank.toUpperCase(Locale.ROOT));
        if (index < 0) {
            return promote ? "COMMANDER" : "MEMBER";
        }
        // The clamp keeps OWNER promoting to OWNER and MEMBER demoting to MEMBER, rather than
        // stepping past the list.
        return ranks.get(clamp(index + (promote ? 1 : -1), 0, ranks.size() - 1));
    }

    /**
     * This lists the permissions that one of the two ranks holds and the other lacks, in
     * GUILD_PERMISSIONS order. Permissions outside that array are ignored, and a rank with no
     * entry counts as having none.
     */
    private static List<String> permissionChanges(GuildUiIntegration.State state, String fromRank, String toRank) {
        List<String> before = state.rolePermissions().stream()
                .filter(role -> role.role().equalsIgnoreCase(fromRank))
                .findFirst()
                .map(GuildUiIntegration.RolePermissions::permissions)
                .orElse(List.of());
        List<String> after = state.rolePermissions().stream()
                .filter(role -> role.role().equalsIgnoreCase(toRank))
                .findFirst()
                .map(GuildUiIntegration.RolePermissions::permissions)
                .orElse(List.of());
        List<String> changes = new ArrayList<>();
        for (String permission : GUILD_PERMISSIONS) {
            if (before.contains(permission) != after.contains(permission)) {
                changes.add(permission);
            }
        }
        return changes;
    }

    private void button(
            class_332 context,
            class_2561 label,
            int x,
            int y,
            int width,
            int height,
            boolean enabled,
            int accent,
            int mouseX,
            int mouseY,
            Runnable action
    ) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, width, height);
        drawButtonTexture(context, hovered ? BUTTON_HOVER : BUTTON, x, y, width, height);
        class_2561 trimmed = class_2561.method_43470(
                textRenderer().method_27523(label.getString(), width - 8)
        );
        centered(context, trimmed, x + width / 2 - 1, y + ((height - 8) / 2) - 1, enabled ? 0xFFF4F4F4 : 0xFFA8A8A8);
        hits.add(new Hit(x, y, width, height, enabled, action, label));
    }

    // Three-slice button: fixed-ratio ends with a stretched middle section.
    private static void drawButtonTexture(class_332 context, class_2960 texture, int x, int y, int width, int height) {
        int leftSourceWidth = 12;
        int rightSourceWidth = 16;
        // End widths scale with height against the 52-pixel source height, with floors of 4 and 5.
        // Example: height 26 gives left 6 and right 8. The left end is capped at half the width
        // and the right at what remains, so both ends never exceed the width.
        int leftWidth = Math.min(width / 2, Math.max(4, Math.round(height * leftSourceWidth / 52.0F)));
        int rightWidth = Math.min(width - leftWidth, Math.max(5, Math.round(height * rightSourceWidth / 52.0F)));
        int middleWidth = width - leftWidth - rightWidth;

        drawTextureRegion(context, texture, x, y, leftWidth, height, 0, 0, leftSourceWidth, 52, 198, 52);
        // The middle is skipped when narrow buttons leave no room, which avoids drawing a zero or
        // negative width.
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
                    198 - leftSourceWidth - rightSourceWidth,
                    52,
                    198,
                    52
            );
        }
        drawTextureRegion(
                context,
                texture,
                x + width - rightWidth,
                y,
                rightWidth,
                height,
                198 - rightSourceWidth,
                0,
                rightSourceWidth,
                52,
                198,
                52
        );
    }

    private void backButton(class_332 context, int x, int y, int mouseX, int mouseY, Runnable action) {
        int width = 99;
        int height = 26;
        boolean hovered = inside(mouseX, mouseY, x, y, width, height);
        drawTexture(context, hovered ? BACK_BUTTON_HOVER : BACK_BUTTON, x, y, width, height, 198, 52);
        text(context, tr("screen.ralrovio.trainer_hub.quest_back"), x + 38, y + 8, 0xFFF4F4F4);
        hits.add(new Hit(x, y, width, height, true, action));
    }

    private void row(class_332 context, int x, int y, int width, int height, boolean selected, int mouseX, int mouseY, Runnable action) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, height);
        int background = selected ? 0xFF3B9636 : hovered ? 0xFF777777 : 0xFF626262;
        raised(context, x, y, width, height, background, selected ? 0xFFB8F2A9 : 0xFFC4C4C4, 0xFF292929);
        hits.add(new Hit(x, y, width, height, true, action));
    }

    private void panel(class_332 context, int x, int y, int width, int height) {
        drawTexture(context, PAGE_PANEL, x, y, width, height, 1228, 668);
    }

    private void subPanel(class_332 context, int x, int y, int width, int height) {
        context.method_25294(x, y, x + width, y + height, 0xFF292929);
        context.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, 0xFF5B5B5B);
        context.method_25294(x + 2, y + 2, x + width - 2, y + 4, 0xFF969696);
        context.method_25294(x + 2, y + 2, x + 4, y + height - 2, 0xFF969696);
        context.method_25294(x + 2, y + height - 4, x + width - 2, y + height - 2, 0xFF404040);
        context.method_25294(x + width - 4, y + 2, x + width - 2, y + height - 2, 0xFF404040);
    }

    private static void claimStorePanel(class_332 context, int x, int y, int width, int height) {
        int background = 0xFF353535;
        context.method_25294(x + 4, y, x + width - 4, y + height, background);
        context.method_25294(x, y + 4, x + width, y + height - 4, background);
        context.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, background);
        context.method_25294(x + 4, y, x + width - 4, y + 2, 0xFF3E3E3E);
        context.method_25294(x + 4, y + height - 2, x + width - 4, y + height, 0xFF2B2B2B);
    }

    private void title(class_332 context, class_2561 value, int x, int y) {
        scaledText(context, value, x, y, 0xFFF4F4F4, 1.16F);
    }

    private void pageTitle(class_332 context, class_2561 value, int x, int y) {
        scaledText(context, value, x, y, 0xFFF4F4F4, 1.38F);
    }

    private void text(class_332 context, class_2561 value, int x, int y, int color) {
        context.method_51439(textRenderer(), value, x, y, color, false);
    }

    private void centered(class_332 context, class_2561 value, int centerX, int y, int color) {
        context.method_51439(textRenderer(), value, centerX - textRenderer().method_27525(value) / 2, y, color, false);
    }

    // Shrinks the text down to a minimum scale, then truncates it with an ellipsis if it still does not fit.
    private void centeredFitted(
            class_332 context,
            class_2561 value,
            int centerX,
            int y,
            int maxWidth,
            int color,
            float preferredScale
    ) {
        int baseWidth = Math.max(1, textRenderer().method_27525(value));
        // The scale is the preferred one unless the text is too wide. It is then floored at 0.72
        // so small text stays readable, which may still overflow and trigger truncation.
        float scale = Math.min(preferredScale, (float) maxWidth / baseWidth);
        scale = Math.max(0.72F, scale);
        class_2561 fitted = value;
        if (Math.round(baseWidth * scale) > maxWidth) {
            fitted = class_2561.method_43470(
                    textRenderer().method_27523(value.getString(), Math.max(4, Math.round(maxWidth / scale) - 6)) + "…"
            );
            // The width is measured again after truncation so the centring uses the text actually
            // drawn.
            baseWidth = textRenderer().method_27525(fitted);
        }
        scaledText(
                context,
                fitted,
                centerX - Math.round(baseWidth * scale) / 2,
                y,
                color,
                scale
        );
    }

    private void right(class_332 context, class_2561 value, int rightX, int y, int color) {
        context.method_51439(textRenderer(), value, rightX - textRenderer().method_27525(value), y, color, false);
    }

    // Draws a small outlined dot in the member's presence color.
    private static void drawMemberPresence(class_332 context, GuildUiIntegration.State state, GuildUiIntegration.Member member, int x, int y) {
        int color = presenceColor(memberPresence(state, member));
        context.method_25294(x + 2, y, x + 5, y + 1, 0xFF202020);
        context.method_25294(x + 1, y + 1, x + 6, y + 2, 0xFF202020);
        context.method_25294(x, y + 2, x + 7, y + 5, 0xFF202020);
        context.method_25294(x + 1, y + 5, x + 6, y + 6, 0xFF202020);
        context.method_25294(x + 2, y + 6, x + 5, y + 7, 0xFF202020);
        context.method_25294(x + 2, y + 1, x + 5, y + 2, color);
        context.method_25294(x + 1, y + 2, x + 6, y + 5, color);
        context.method_25294(x + 2, y + 5, x + 5, y + 6, color);
    }

    private static GuildMemberPresence.Status memberPresence(GuildUiIntegration.State state, GuildUiIntegration.Member member) {
        GuildMemberPresence.Status status = GuildMemberPresence.status(member.id(), member.name());
        // An OFFLINE status is overridden to ONLINE when the guild summaries list the player as
        // online. AFK and ONLINE are never changed.
        if (status == GuildMemberPresence.Status.OFFLINE && isReportedOnline(state, member.name())) {
            return GuildMemberPresence.Status.ONLINE;
        }
        return status;
    }

    private static class_2561 presenceText(GuildMemberPresence.Status status) {
        return tr(switch (status) {
            case ONLINE -> "screen.ralrovio.guilds.presence_online";
            case AFK -> "screen.ralrovio.guilds.presence_afk";
            case OFFLINE -> "screen.ralrovio.guilds.presence_offline";
        });
    }

    private static int presenceColor(GuildMemberPresence.Status status) {
        return switch (status) {
            case ONLINE -> 0xFF55D85A;
            case AFK -> 0xFFFFA12B;
            case OFFLINE -> 0xFFE05252;
        };
    }

    private static boolean isReportedOnline(GuildUiIntegration.State state, String playerName) {
        if (state == null || state.guild() == null || playerName == null || playerName.isBlank()) {
            return false;
        }

        String guildName = state.guild().name();
        // The guild directory is checked first, then the guilds list. Entries are matched by guild
        // name without regard to case.
        if (isReportedOnline(state.guildDirectory(), guildName, playerName)) {
            return true;
        }
        return isReportedOnline(state.guilds(), guildName, playerName);
    }

    private static boolean isReportedOnline(List<GuildUiIntegration.GuildSummary> guilds, String guildName, String playerName) {
        if (guilds == null) {
            return false;
        }

        for (GuildUiIntegration.GuildSummary guild : guilds) {
            if (guild == null
                    || !guild.name().equalsIgnoreCase(guildName)
                    || guild.onlinePlayers() == null) {
                continue;
            }
            for (String onlinePlayer : guild.onlinePlayers()) {
                if (onlinePlayer != null && onlinePlayer.equalsIgnoreCase(playerName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void drawPlayerHead(class_332 context, String playerName, int x, int y, int size) {
        drawPlayerHead(context, "", playerName, x, y, size);
    }

    private void drawPlayerHead(class_332 context, String playerId, String playerName, int x, int y, int size) {
        class_8685 skin = skinTexturesFor(playerId, playerName);
        if (skin == null) {
            UUID uuid = parseUuid(playerId);
            // Without a skin, an unparsable or empty id gives the default skin, while a valid UUID
            // gives the default skin derived from that UUID.
            class_7532.method_44443(context, uuid == null ? class_1068.method_4649() : class_1068.method_4648(uuid).comp_1626(), x, y, size);
        } else {
            class_7532.method_52722(context, skin, x, y, size);
        }
    }

    // Looks the skin up in the tab list first, then fetches it asynchronously by UUID with a retry delay on failure.
    private class_8685 skinTexturesFor(String playerId, String playerName) {
        class_310 client = class_310.method_1551();
        if (playerName == null || playerName.isBlank()) {
            return null;
        }
        // The tab list is checked before the UUID cache, so a live entry for an online player
        // always wins over a fetched one.
        if (client.method_1562() != null) {
            class_640 direct = client.method_1562().method_2874(playerName);
            if (direct != null) {
                return direct.method_52810();
            }
            // The direct lookup is exact, and this loop repeats it case-insensitively, so "Steve"
            // still matches a listed "steve".
            for (class_640 entry : client.method_1562().method_45732()) {
                if (entry.method_2966() != null && playerName.equalsIgnoreCase(entry.method_2966().getName())) {
                    return entry.method_52810();
                }
            }
        }
        // With no usable id the lookup stops here; a name alone is never fetched from the profile
        // service.
        if (playerId == null || playerId.isBlank()) {
            return null;
        }

        UUID uuid = parseUuid(playerId);
        if (uuid == null) {
            return null;
        }

        String cacheKey = uuid.toString();
        class_8685 resolved = resolvedSkins.get(cacheKey);
        if (resolved != null) {
            return resolved;
        }
        // A failed or empty fetch blocks new attempts for this UUID for 60 seconds, so a missing
        // skin is not requested again on every frame.
        if (skinRetryAt.getOrDefault(cacheKey, 0L) > System.currentTimeMillis()) {
            return null;
        }

        // Set.add returns false while a fetch for this key is already running, so each UUID has at
        // most one request in flight.
        if (pendingSkins.add(cacheKey)) {
            CompletableFuture.supplyAsync(
                            () -> client.method_1495().fetchProfile(uuid, true),
                            class_156.method_18349()
                    ).thenCompose(result -> result != null && result.profile() != null
                            ? client.method_1582().method_52863(result.profile())
                            : CompletableFuture.completedFuture(null))
                    .whenComplete((textures, error) -> client.execute(() -> {
                        // The key is cleared from pending on success and failure alike; leaving it
                        // set would stop any later fetch for this UUID.
                        pendingSkins.remove(cacheKey);
                        if (error == null && textures != null) {
                            resolvedSkins.put(cacheKey, textures);
                            skinRetryAt.remove(cacheKey);
                        } else {
                            // Error and null results are treated the same way: a retry time one
                            // minute ahead, with any stored skin left untouched.
                            skinRetryAt.put(cacheKey, System.currentTimeMillis() + 60_000L);
                        }
                    }));
        }
        // Null is returned until the async fetch lands, so callers must always be able to draw a
        // fallback head.
        return null;
    }

    private static UUID parseUuid(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private void wrapped(class_332 context, class_2561 value, int x, int y, int width, int color, int maxLines) {
        List<class_5481> lines = textRenderer().method_1728(value, width);
        // Lines past maxLines are dropped without an ellipsis, on a fixed 10-pixel line height.
        for (int index = 0; index < Math.min(lines.size(), maxLines); index++) {
            context.method_51430(textRenderer(), lines.get(index), x, y + index * 10, color, false);
        }
    }
}
