package fr.ralrovio.mod.client.guild;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;

public final class GuildHubPage {

    private static final class_2960 OVERVIEW_POSITIVE = guildTexture("guild/guild_button_positive.png");

    private static final class_2960 OVERVIEW_POSITIVE_HOVER = guildTexture("guild/guild_button_positive_hover.png");

    private static final class_2960 DIRECTORY_LIST = guildTexture("guild_guildes/guild_member_members.png");

    private static final class_2960 DIRECTORY_DETAILS = guildTexture("guild_guildes/guild_member_infos.png");

    private static final class_2960 DIRECTORY_SEARCH = guildTexture("guild_guildes/guild_member_search.png");

    private static final class_2960 DIRECTORY_SLOT = guildTexture("guild_guildes/guild_member_slot.png");

    private static final class_2960 DIRECTORY_SLOT_HOVER = guildTexture("guild_guildes/guild_member_slot_hover.png");

    private static final class_2960 DIRECTORY_SLOT_ACTIVE = guildTexture("guild_guildes/guild_member_slot_active.png");

    private static final class_2960 DIRECTORY_STATUS = guildTexture("guild_guildes/guild_guildes_status.png");

    private static final class_2960 POPUP_SLOT = guildTexture("guild_members/popup/rang/popup_slot_guild.png");

    private static final class_2960 POPUP_BLUE = guildTexture("guild_members/popup/rang/popup_button_blue.png");

    private static final class_2960 POPUP_BLUE_HOVER = guildTexture("guild_members/popup/rang/popup_button_blue_hover.png");

    private static final class_2960 DISCOVERY_BACKGROUND = guildTexture("guild/popup/desc_motd/popup_guild_background.png");

    private static final class_2960 POPUP_TEXT = guildTexture("guild/popup/desc_motd/popup_guild_background_and_desc.png");

    private final List<Hit> hits = new ArrayList<>();

    private final Map<Field, String> drafts = new EnumMap<>(Field.class);

    private DiscoveryMode discoveryMode = DiscoveryMode.LANDING;

    private Field activeField = Field.NONE;

    private String selectedGuild = "";

    private int listScroll;

    private Scrollbar scrollbar;

    private void renderDiscoveryLanding(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        pageTitle(context, tr("screen.ralrovio.guilds.title"), 90, 55);
        drawTexture(context, DISCOVERY_BACKGROUND, 88, 80, 614, 334, 1228, 668);

        centered(context, tr("screen.ralrovio.guilds.no_guild"), 395, 132, 0xFFF4F4F4);
        centered(context, tr("screen.ralrovio.guilds.invitation_help"), 395, 154, 0xFFD1D1D1);

        List<GuildUiIntegration.GuildSummary> invitations = invitedGuilds(state);
        int cardsY = 231;
        int joinCardX = 96;
        int createCardX = 412;
        drawTexture(context, POPUP_SLOT, joinCardX, cardsY, 282, 86, 563, 172);
        drawTexture(context, POPUP_SLOT, createCardX, cardsY, 282, 86, 563, 172);

        title(context, tr("screen.ralrovio.guilds.join_guild"), joinCardX + 14, cardsY + 13);
        // The pending count is zero-padded to two digits, so 3 invitations read "03 - " followed
        // by the translated label.
        class_2561 invitationStatus = invitations.isEmpty()
                ? tr("screen.ralrovio.guilds.no_pending_invitations")
                : class_2561.method_43470(String.format(Locale.ROOT, "%02d - ", invitations.size()))
                .method_10852(tr("screen.ralrovio.guilds.pending_join_invitations"));
        wrapped(context, invitationStatus, joinCardX + 14, cardsY + 38, 254,
                invitations.isEmpty() ? 0xFFD1D1D1 : 0xFF4AAA3F, 3);

        title(context, tr("screen.ralrovio.guilds.create_guild"), createCardX + 14, cardsY + 13);
        wrapped(context, tr("screen.ralrovio.guilds.create_prompt"), createCardX + 14, cardsY + 38, 254,
                0xFFD1D1D1, 3);

        int buttonsY = 341;
        artButton(context, tr("screen.ralrovio.guilds.join_guild"), 136, buttonsY, 202, 51, true,
                OVERVIEW_POSITIVE, OVERVIEW_POSITIVE_HOVER, 101, mouseX, mouseY,
                () -> showDiscovery(DiscoveryMode.JOIN));
        // The create button is enabled only while the state grants the "create" permission. The
        // join button on this card is always enabled and only opens the join screen.
        popupArtButton(context, tr("screen.ralrovio.guilds.create_guild"), 452, buttonsY, 202, 51,
                state.can("create"), POPUP_BLUE, POPUP_BLUE_HOVER, 101, mouseX, mouseY,
                () -> showDiscovery(DiscoveryMode.CREATE));
    }

    private void renderCreateGuild(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        pageTitle(context, tr("screen.ralrovio.guilds.create_guild"), 90, 55);
        backButton(context, 603, 52, mouseX, mouseY, () -> showDiscovery(DiscoveryMode.LANDING));
        drawTexture(context, POPUP_TEXT, 88, 80, 614, 334, 1228, 668);
        centered(context, tr("screen.ralrovio.guilds.create_prompt"), 395, 117, 0xFFF4F4F4);
        text(context, tr("screen.ralrovio.guilds.create_placeholder").method_27661().method_27693(" :"),
                244, 143, 0xFFD1D1D1);
        textFieldWithTexture(context, Field.CREATE, tr("screen.ralrovio.guilds.create_placeholder"), "",
                244, 156, 302, 26, DIRECTORY_SEARCH, mouseX, mouseY, state.can("create"));

        // Creating needs both the permission and a draft name that is not empty after trimming. A
        // name of only spaces leaves the button disabled.
        boolean canCreate = state.can("create")
                && !drafts.getOrDefault(Field.CREATE, "").trim().isEmpty();
        popupArtButton(context, tr("screen.ralrovio.guilds.create"), 244, 280, 302, 51, canCreate,
                POPUP_BLUE, POPUP_BLUE_HOVER, 101, mouseX, mouseY,
                () -> submitField(Field.CREATE, "create "));
    }

    private void renderJoinGuild(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        pageTitle(context, tr("screen.ralrovio.guilds.join_guild"), 90, 55);
        backButton(context, 603, 52, mouseX, mouseY, () -> showDiscovery(DiscoveryMode.LANDING));

        List<GuildUiIntegration.GuildSummary> invitations = invitedGuilds(state);
        int listX = 88;
        int detailsX = 450;
        int panelsY = 80;
        drawTexture(context, DIRECTORY_LIST, listX, panelsY, 360, 334, 720, 668);
        drawTexture(context, DIRECTORY_DETAILS, detailsX, panelsY, 252, 334, 504, 668);

        int visibleRows = 5;
        // Keeps the scroll offset between 0 and the last full window of five rows. With 8
        // invitations the offset can reach 3, and with 5 or fewer it stays at 0, so a shrinking
        // invitation list cannot leave rows blank.
        listScroll = clamp(listScroll, 0, Math.max(0, invitations.size() - visibleRows));
        // If the remembered selection is no longer among the invitations, the first invitation
        // becomes selected. This means the detail panel always describes a listed guild while the
        // list has entries.
        if (!invitations.isEmpty() && invitations.stream()
                .noneMatch(guild -> guild.name().equalsIgnoreCase(selectedGuild))) {
            selectedGuild = invitations.get(0).name();
        }

        int rowsX = listX + 10;
        int rowsY = panelsY + 8;
        // Draws at most five rows and stops early when fewer invitations remain after the offset.
        // With offset 3 and 6 invitations, only indices 3 to 5 are drawn.
        for (int visible = 0; visible < visibleRows && listScroll + visible < invitations.size(); visible++) {
            GuildUiIntegration.GuildSummary invitation = invitations.get(listScroll + visible);
            int y = rowsY + visible * 62;
            boolean selected = invitation.name().equalsIgnoreCase(selectedGuild);
            boolean hovered = inside(mouseX, mouseY, rowsX, y, 338, 54);
            class_2960 slot = selected ? DIRECTORY_SLOT_ACTIVE : hovered ? DIRECTORY_SLOT_HOVER : DIRECTORY_SLOT;
            // A selected or hovered slot is drawn 2 pixels larger on each side (342x58 instead of
            // 338x54). It is also shifted up and left by 2, so the highlight frame stays centred
            // on the normal slot.
            drawTexture(context, slot, rowsX - (selected || hovered ? 2 : 0), y - (selected || hovered ? 2 : 0),
                    selected || hovered ? 342 : 338, selected || hovered ? 58 : 54,
                    selected || hovered ? 683 : 675, selected || hovered ? 116 : 108);

            VanillaGuildBannerRenderer.draw(context, invitation.banner(), rowsX + 12, y + 9, 17, 23);
            centeredFitted(context, class_2561.method_43470(invitation.name()), rowsX + 112, y + 15, 150,
                    color(invitation.color()), 1.18F);
            drawTexture(context, DIRECTORY_STATUS, rowsX + 258, y + 8, 69, 25, 138, 49);
            centeredFitted(context, tr("screen.ralrovio.guilds.invited"), rowsX + 292, y + 16, 58, 0xFF4AAA3F, 1.0F);
            text(context, tr("screen.ralrovio.guilds.members_count",
                    limitValue(invitation.memberCount(), invitation.memberLimit())), rowsX + 12, y + 42, 0xFFD1D1D1);
            right(context, tr("screen.ralrovio.guilds.territories_count",
                    invitation.claimCount(), invitation.claimLimit()), rowsX + 326, y + 42, 0xFFD1D1D1);
            // The click area always uses the unenlarged 338x54 bounds, so clicks match the normal
            // slot rather than the highlight.
            hits.add(new Hit(rowsX, y, 338, 54, true, () -> selectedGuild = invitation.name()));
        }
        // The scrollbar takes the total count and the visible row count. Its track covers the
        // 318-pixel height of the row area.
        scrollbar(context, listX + 353, rowsY, 318, invitations.size(), visibleRows);

        // With no invitations the selection is cleared and help text replaces the detail panel.
        // The early return means no join button is registered.
        if (invitations.isEmpty()) {
            selectedGuild = "";
            centered(context, tr("screen.ralrovio.guilds.no_pending_invitations"),
                    listX + 180, panelsY + 150, 0xFFD1D1D1);
            title(context, tr("screen.ralrovio.guilds.join_guild"), detailsX + 14, panelsY + 18);
            wrapped(context, tr("screen.ralrovio.guilds.invitation_help"), detailsX + 14, panelsY + 54, 224,
                    0xFFD1D1D1, 5);
            return;
        }

        // Guild names are matched ignoring case, the same way as in the selection check above. The
        // fallback to the first entry is only reached if no name matches.
        GuildUiIntegration.GuildSummary selected = invitations.stream()
                .filter(guild -> guild.name().equalsIgnoreCase(selectedGuild))
                .findFirst()
                .orElse(invitations.get(0));
        // Stores the name with the guild's own casing, so the join command sends that casing.
        selectedGuild = selected.name();

        VanillaGuildBannerRenderer.draw(context, selected.banner(), detailsX + 38, panelsY + 14, 18, 24);
        centeredFitted(context, class_2561.method_43470(selected.name()), detailsX + 140, panelsY + 24, 156,
                color(selected.color()), 1.25F);
        directoryInfoRow(context, detailsX + 6, panelsY + 45, tr("screen.ralrovio.guilds.invited"),
                tr("screen.ralrovio.guilds.pending_invitation"), 0xFF4AAA3F);
        directoryInfoRow(context, detailsX + 6, panelsY + 71, tr("screen.ralrovio.guilds.created_on"),
                class_2561.method_43470(formatDate(selected.createdAt())), 0xFFF4F4F4);
        directoryInfoRow(context, detailsX + 6, panelsY + 97, tr("screen.ralrovio.guilds.members"),
                class_2561.method_43470(limitValue(selected.memberCount(), selected.memberLimit())),
                0xFFF4F4F4);
        directoryInfoRow(context, detailsX + 6, panelsY + 123, tr("screen.ralrovio.guilds.claims"),
                class_2561.method_43470(limitValue(selected.claimCount(), selected.claimLimit())),
                0xFFF4F4F4);
        text(context, tr("screen.ralrovio.guilds.description"), detailsX + 14, panelsY + 157, 0xFFD1D1D1);
        // A null or blank description is shown as "-" so the wrapped text area never renders
        // empty.
        String description = selected.description() == null || selected.description().isBlank()
                ? "-" : selected.description();
        wrapped(context, class_2561.method_43470(description), detailsX + 14, panelsY + 175, 224, 0xFFF4F4F4, 7);
        artButton(context, tr("screen.ralrovio.guilds.join"), detailsX + 25, panelsY + 280, 202, 44,
                state.can("join"), OVERVIEW_POSITIVE, OVERVIEW_POSITIVE_HOVER, 101, mouseX, mouseY,
                () -> command("join " + selected.name()));
    }

    /**
     * Switching discovery screens always drops text focus, resets scrolling and ends any scrollbar
     * drag. This prevents state from one screen leaking into the next.
     */
    private void showDiscovery(DiscoveryMode mode) {
        discoveryMode = mode;
        activeField = Field.NONE;
        listScroll = 0;
        stopScrollbarDrag();
        // The selection is kept only when entering CREATE; landing and join start with no selected
        // guild.
        if (mode == DiscoveryMode.LANDING || mode == DiscoveryMode.JOIN) {
            selectedGuild = "";
        }
    }

    /**
     * Only guilds flagged as invited appear on the join screen and in the landing count. The
     * returned list is unmodifiable.
     */
    private static List<GuildUiIntegration.GuildSummary> invitedGuilds(GuildUiIntegration.State state) {
        return state.guilds().stream()
                .filter(GuildUiIntegration.GuildSummary::invited)
                .toList();
    }

    private enum DiscoveryMode {
        LANDING,
        JOIN,
        CREATE
    }

    /**
     * Each field carries a maximum input length. NONE has 0 and marks that no field has focus.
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

    private record Hit(int x, int y, int width, int height, boolean enabled, Runnable action,
                       class_2561 label) {
        /**
         * A hit area built without a label gets an empty text component, so the label is never
         * null.
         */
        private Hit(int x, int y, int width, int height, boolean enabled, Runnable action) {
            this(x, y, width, height, enabled, action, class_2561.method_43473());
        }

        private boolean contains(double mouseX, double mouseY) {
            return inside(mouseX, mouseY, x, y, width, height);
        }
    }
}
