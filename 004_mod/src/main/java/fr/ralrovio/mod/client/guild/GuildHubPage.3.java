/*
 * Draws two tabs of the client guild hub screen. The overview tab shows guild identity,
 * description, member heads, message of the day, claims and action buttons. The members tab shows
 * a scrollable list of members and pending invitations beside a details panel for the selected
 * member. Each render method reads one GuildUiIntegration.State snapshot and the mouse position,
 * draws at fixed screen coordinates, and wires click callbacks that either change this page's
 * fields or issue guild commands. The instance fields keep tab, focus, selection and scroll state
 * between frames, so a callback's change shows on the next render.
 */
package fr.ralrovio.mod.client.guild;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class GuildHubPage {

    /**
     * Tabs of the hub; each constant carries the translation key used for its tab label.
     */
    private enum Section {
        INFO("screen.ralrovio.guilds.tab.info"), MEMBERS("screen.ralrovio.guilds.tab.members"), TERRITORY("screen.ralrovio.guilds.tab.territories"), PERMISSIONS("screen.ralrovio.guilds.tab.permissions"), GUILDS("screen.ralrovio.guilds.tab.guilds"), JOURNAL("screen.ralrovio.guilds.tab.journal");

        private final String translationKey;

        Section(final String translationKey) {
            this.translationKey = translationKey;
        }
    }

    /**
     * Sub-view of the guild discovery flow, switched through showDiscovery.
     */
    private enum DiscoveryMode {
        LANDING, JOIN, CREATE
    }

    /**
     * Dialog currently open over the page; NONE means no dialog.
     */
    private enum Modal {
        NONE, IDENTITY, DESCRIPTION, MOTD, PROMOTE, DEMOTE, TRANSFER, KICK, CLAIM_STORE
    }

    /**
     * Text input that has keyboard focus, paired with its maximum length in characters; NONE has a
     * limit of 0.
     */
    private enum Field {
        NONE(0), CREATE(48), INVITE(32), RELATION_SEARCH(48), NAME(48), DESCRIPTION(160), MOTD(160);

        private final int maxLength;

        Field(final int maxLength) {
            this.maxLength = maxLength;
        }
    }

    /**
     * Each drawTexture call below passes a drawn width and height followed by a pair close to
     * double it, e.g. 186x183 then 372x365 for OVERVIEW_INFO.
     */
    private static final class_2960 OVERVIEW_INFO = guildTexture("guild/guild_background_infos.png");
    private static final class_2960 OVERVIEW_DESCRIPTION = guildTexture("guild/guild_background_desc.png");
    private static final class_2960 OVERVIEW_MEMBERS = guildTexture("guild/guild_background_membres.png");
    private static final class_2960 OVERVIEW_MOTD = guildTexture("guild/guild_background_motd.png");
    private static final class_2960 OVERVIEW_TERRITORIES = guildTexture("guild/guild_background_territoires.png");
    private static final class_2960 OVERVIEW_SLOT = guildTexture("guild/guild_slot_background.png");
    private static final class_2960 OVERVIEW_POSITIVE = guildTexture("guild/guild_button_positive.png");
    private static final class_2960 OVERVIEW_POSITIVE_HOVER = guildTexture("guild/guild_button_positive_hover.png");
    private static final class_2960 OVERVIEW_NEGATIVE = guildTexture("guild/guild_button_negative.png");
    private static final class_2960 OVERVIEW_NEGATIVE_HOVER = guildTexture("guild/guild_button_negative_hover.png");
    private static final class_2960 OVERVIEW_SMALL = guildTexture("guild/guild_small_button.png");
    private static final class_2960 OVERVIEW_SMALL_HOVER = guildTexture("guild/guild_small_button_hover.png");
    private static final class_2960 EDIT_ICON = guildTexture("guild/guild_button_modify.png");
    private static final class_2960 EDIT_ICON_HOVER = guildTexture("guild/guild_button_modify_hover.png");
    private static final class_2960 MEMBERS_LIST = guildTexture("guild_members/guild_member_members.png");
    private static final class_2960 MEMBERS_DETAILS = guildTexture("guild_members/guild_member_infos.png");
    private static final class_2960 MEMBER_SEARCH = guildTexture("guild_members/guild_member_search.png");
    private static final class_2960 MEMBER_SLOT = guildTexture("guild_members/guild_member_slot.png");
    private static final class_2960 MEMBER_SLOT_HOVER = guildTexture("guild_members/guild_member_slot_hover.png");
    private static final class_2960 MEMBER_SLOT_ACTIVE = guildTexture("guild_members/guild_member_slot_active.png");
    private static final class_2960 MEMBER_POSITIVE = guildTexture("guild_members/guild_button_positive.png");
    private static final class_2960 MEMBER_POSITIVE_HOVER = guildTexture("guild_members/guild_button_positive_hover.png");
    private static final class_2960 MEMBER_NEGATIVE = guildTexture("guild_members/guild_button_negative.png");
    private static final class_2960 MEMBER_NEGATIVE_HOVER = guildTexture("guild_members/guild_button_negative_hover.png");
    private static final class_2960 MEMBER_IMPORTANT = guildTexture("guild_members/guild_button_important.png");
    private static final class_2960 MEMBER_IMPORTANT_HOVER = guildTexture("guild_members/guild_button_important_hover.png");
    private static final class_2960 MEMBER_SMALL = guildTexture("guild_members/guild_small_button.png");
    private static final class_2960 MEMBER_SMALL_HOVER = guildTexture("guild_members/guild_small_button_hover.png");
    private static final class_2960 MEMBER_MINUS = guildTexture("guild_members/guild_button_moins.png");
    private static final class_2960 MEMBER_MINUS_HOVER = guildTexture("guild_members/guild_button_moins_hover.png");

    /**
     * Clickable regions collected while rendering; renderMembers adds one per visible member row,
     * whose callback selects that member.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Current tab; starts on INFO and is changed by button callbacks such as the overview's invite
     * and territories buttons.
     */
    private Section section = Section.INFO;
    private DiscoveryMode discoveryMode = DiscoveryMode.LANDING;
    private Field activeField = Field.NONE;
    /**
     * Empty means no guild is selected; showDiscovery resets it to empty for LANDING and JOIN.
     */
    private String selectedGuild = "";
    /**
     * Matched case-insensitively against member names, so the selection follows the name across
     * state refreshes rather than a list position.
     */
    private String selectedMember = "";
    /**
     * Index of the first visible row, reset by tab and mode switches and clamped by renderMembers
     * to the current row count.
     */
    private int listScroll;
    private boolean showOwnedClaims;

    /**
     * Switching mode drops text focus, scroll position and any scrollbar drag, so the new view
     * never starts mid-scroll or with a stale field active. CREATE keeps the selected guild; the
     * other two modes clear it.
     */
    private void showDiscovery(final DiscoveryMode mode) {
        this.discoveryMode = mode;
        this.activeField = Field.NONE;
        this.listScroll = 0;
        this.stopScrollbarDrag();
        if (mode == DiscoveryMode.LANDING || mode == DiscoveryMode.JOIN) {
            this.selectedGuild = "";
        }
    }

    private static List<GuildUiIntegration.GuildSummary> invitedGuilds(final GuildUiIntegration.State state) {
        // Keeps only summaries flagged as invited, in the order the state lists them.
        return state.guilds().stream().filter(GuildUiIntegration.GuildSummary::invited).toList();
    }

    /** The real roles the permissions tab lists; GUEST is left out, as it is the VISITORS entry. */
    private static List<GuildUiIntegration.RolePermissions> permissionRoles(final GuildUiIntegration.State state) {
        // The comparison ignores case, so a role named "guest" is dropped as well.
        return state.rolePermissions().stream().filter(role -> !"GUEST".equalsIgnoreCase(role.role())).toList();
    }

    /**
     * Lays out three top panels at y 50 (info at x 88, description at 276, members at 490), a
     * bottom row at y 235 holding the message of the day and territories, and an action row at y
     * 363. Hover flags are gathered while drawing, and at most one tooltip is drawn at the very
     * end so it sits above every panel.
     */
    private void renderOverview(final class_332 context, final GuildUiIntegration.State state, final int mouseX, final int mouseY) {
        final GuildUiIntegration.Guild guild = state.guild();
        final int infoX = 88;
        final int descriptionX = 276;
        final int membersX = 490;
        final int bottomY = 235;
        drawTexture(context, OVERVIEW_INFO, infoX, 50, 186, 183, 372, 365);
        drawTexture(context, OVERVIEW_DESCRIPTION, descriptionX, 50, 212, 183, 424, 365);
        drawTexture(context, OVERVIEW_MEMBERS, membersX, 50, 212, 183, 424, 365);
        drawTexture(context, OVERVIEW_MOTD, infoX, bottomY, 400, 125, 800, 250);
        drawTexture(context, OVERVIEW_TERRITORIES, membersX, bottomY, 212, 125, 424, 250);
        title(context, tr("screen.ralrovio.guilds.guild_information"), infoX + 8, 57);
        // The guild emblem is drawn from its base colour, pattern and pattern colour in a 70x92
        // area centred in the info panel.
        drawEmblem(context, guild.emblemBaseColor(), guild.emblemPattern(), guild.emblemPatternColor(), infoX + 58, 88, 70, 92);
        drawTexture(context, OVERVIEW_SLOT, infoX + 6, 201, 174, 25, 400, 49);
        centeredFitted(context, class_2561.method_43470(guild.name()), infoX + 82, 209, 138, color(guild.color()), 1.05F);
        // Both this pencil and the settings button in the action row open the same identity
        // dialog, gated by canModifyIdentity.
        iconButton(context, infoX + 159, 200, canModifyIdentity(state), EDIT_ICON, EDIT_ICON_HOVER, mouseX, mouseY, () -> this.openIdentityModal(guild));

        final class_2561 descriptionTitle = tr("screen.ralrovio.guilds.description");
        // The title is drawn enlarged, so the hover box uses its text width times 1.16 rounded up
        // plus 8 px; a 50 px wide title gives a 66 px box.
        title(context, descriptionTitle, descriptionX + 8, 57);
        // Hover area covers the title drawn at its enlarged scale.
        final boolean descriptionVisibilityHovered = inside(mouseX, mouseY, descriptionX + 6, 54,
            (int) Math.ceil(textRenderer().method_27525(descriptionTitle) * 1.16D) + 8, 16);
        final class_2561 descriptionAttribution = attributionText(guild.descriptionAuthor(), guild.descriptionUpdatedAt());
        // The attribution is drawn only when its text is not blank, so a description with no
        // author or date leaves the right side empty.
        if (!descriptionAttribution.getString().isBlank()) {
            right(context, descriptionAttribution, descriptionX + 204, 58, 0xFFF4F4F4);
        }
        wrapped(context, class_2561.method_43470(orDash(guild.description())), descriptionX + 8, 92, 196, 0xFFF4F4F4, 9);
        // The edit callback seeds the dialog with the current description, tied to the DESCRIPTION
        // field and its 160 character limit.
        iconButton(context, descriptionX + 185, 204, state.can("modify_description"), EDIT_ICON, EDIT_ICON_HOVER, mouseX, mouseY, () -> this.openTextModal(Modal.DESCRIPTION, Field.DESCRIPTION, guild.description()));

        title(context, tr("screen.ralrovio.guilds.members"), membersX + 8, 57);
        // Shows the member count against the guild's limit as formatted by limitValue.
        right(context, class_2561.method_43470(limitValue(state.members().size(), guild.memberLimit())), membersX + 204, 58, 0xFFF4F4F4);
        GuildUiIntegration.Member hoveredMember = null;
        // At most 15 heads are shown, five per row, 39 px apart across and 38 px down. Index 7
        // lands in column 2, row 1: x = 490 + 12 + 78 = 580 and y = 78 + 38 = 116.
        for (int index = 0, visibleMembers = Math.min(15, state.members().size()); index < visibleMembers; index++) {
            final GuildUiIntegration.Member member = state.members().get(index);
            final int headX = membersX + 12 + index % 5 * 39;
            final int headY = 78 + index / 5 * 38;
            drawPlayerHead(context, member.id(), member.name(), headX, headY, 21);
            // Owners get a small crown badge over the lower right of their head.
            if (isOwner(member.rank())) {
                drawTexture(context, guildTexture("guild/guild_member_chef.png"), headX + 16, headY + 18, 7, 6, 14, 11);
            }
            // When several heads overlap the mouse, the last one checked wins; its tooltip is
            // drawn after everything else.
            if (inside(mouseX, mouseY, headX, headY, 23, 23)) {
                hoveredMember = member;
            }
        }
        // The invite button sends nothing itself: it switches to the members tab and focuses the
        // invite field there.
        artButton(context, tr("screen.ralrovio.guilds.invite_member"), membersX + 6, 201, 200, 26, state.can("invite_add"), MEMBER_SMALL, MEMBER_SMALL_HOVER, 51, mouseX, mouseY, () -> {
            this.section = Section.MEMBERS;
            this.activeField = Field.INVITE;
        });

        final class_2561 motdTitle = tr("screen.ralrovio.guilds.motd");
        title(context, motdTitle, 96, bottomY + 7);
        // Same enlarged-title hover box as the description title, measured from x 94.
        final boolean motdVisibilityHovered = inside(mouseX, mouseY, 94, bottomY + 4,
            (int) Math.ceil(textRenderer().method_27525(motdTitle) * 1.16D) + 8, 16);
        final class_2561 motdAttribution = attributionText(guild.motdAuthor(), guild.motdUpdatedAt());
        if (!motdAttribution.getString().isBlank()) {
            right(context, motdAttribution, 478, bottomY + 8, 0xFFD1D1D1);
        }
        wrapped(context, class_2561.method_43470(orDash(guild.motd())), 96, bottomY + 34, 384, 0xFFF4F4F4, 6);
        // The callback seeds the dialog with the current message, tied to the MOTD field's 160
        // character limit.
        iconButton(context, 461, bottomY + 96, state.can("modify_motd"), EDIT_ICON, EDIT_ICON_HOVER, mouseX, mouseY, () -> this.openTextModal(Modal.MOTD, Field.MOTD, guild.motd()));

        title(context, tr("screen.ralrovio.guilds.claims"), membersX + 8, bottomY + 7);
        right(context, class_2561.method_43470(limitValue(state.claimCount(), state.claimLimit())), membersX + 204, bottomY + 8, 0xFFF4F4F4);
        drawTexture(context, OVERVIEW_SLOT, membersX + 6, bottomY + 32, 200, 25, 400, 49);
        centeredFitted(context, tr("screen.ralrovio.guilds.owned_territories_value", state.claimCount(), state.claimLimit()), membersX + 106, bottomY + 40, 184, 0xFFF4F4F4, 1.0F);
        // Always enabled; it opens the territories tab filtered to owned claims and restarts that
        // list at the top.
        artButton(context, tr("screen.ralrovio.guilds.view_my_territories"), membersX + 6, bottomY + 79, 200, 26, true, OVERVIEW_SMALL, OVERVIEW_SMALL_HOVER, 51, mouseX, mouseY, () -> {
            this.section = Section.TERRITORY;
            this.showOwnedClaims = true;
            this.listScroll = 0;
        });

        final int actionsY = 363;
        // Enabled only when the player may use home and the guild has a home set. After sending
        // the command the callback calls method_1507(null) on the client instance returned by
        // method_1551.
        artButton(context, tr("screen.ralrovio.guilds.teleport"), infoX, actionsY, 202, 51, state.can("home") && guild.homeSet(), OVERVIEW_POSITIVE, OVERVIEW_POSITIVE_HOVER, 101, mouseX, mouseY, () -> {
            this.command("home");
            class_310.method_1551().method_1507(null);
        });
        // The hover flag is computed on the same 26x26 box as the pencil button that follows, so
        // the tooltip matches the clickable area.
        final boolean setHomeHovered = inside(mouseX, mouseY, 263, actionsY + 25, 26, 26);
        iconButton(context, 263, actionsY + 25, state.can("sethome"), EDIT_ICON, EDIT_ICON_HOVER, mouseX, mouseY, () -> this.command("sethome"));
        artButton(context, tr("screen.ralrovio.guilds.guild_settings"), 294, actionsY, 202, 26, canModifyIdentity(state), OVERVIEW_SMALL, OVERVIEW_SMALL_HOVER, 51, mouseX, mouseY, () -> this.openIdentityModal(guild));
        artButton(context, tr("screen.ralrovio.guilds.open_permissions"), 294, actionsY + 26, 202, 26, true, OVERVIEW_SMALL, OVERVIEW_SMALL_HOVER, 51, mouseX, mouseY, () -> this.section = Section.PERMISSIONS);
        // A player with disband permission gets a disband button that sends "disband confirm";
        // otherwise it becomes a leave button. It is enabled when either permission is granted,
        // and the chosen command is routed through confirm with its matching prompt.
        final boolean canDisband = state.can("disband");
        artButton(context, canDisband ? tr("screen.ralrovio.guilds.disband") : tr("screen.ralrovio.guilds.leave"), 500, actionsY, 202, 51, canDisband || state.can("leave"), OVERVIEW_NEGATIVE, OVERVIEW_NEGATIVE_HOVER, 101, mouseX, mouseY, () -> this.confirm(canDisband ? "disband confirm" : "leave", canDisband ? tr("screen.ralrovio.guilds.confirm_disband") : tr("screen.ralrovio.guilds.confirm_leave")));

        // Tooltip priority is member head, then set home, then the description title, then the
        // message title; only the first match is drawn.
        if (hoveredMember != null) {
            this.renderMemberTooltip(context, hoveredMember, mouseX, mouseY);
        } else if (setHomeHovered) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.set_home_tooltip"), mouseX, mouseY);
        } else if (descriptionVisibilityHovered) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.description_visibility_tooltip"), mouseX, mouseY);
        } else if (motdVisibilityHovered) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.motd_visibility_tooltip"), mouseX, mouseY);
        }
    }

    /**
     * Places the list panel at x 88 and the details panel at x 450, both starting at y 80, with
     * the invite field and button above the details panel.
     */
    private void renderMembers(final class_332 context, final GuildUiIntegration.State state, final int mouseX, final int mouseY) {
        final int listX = 88;
        final int detailsX = 450;
        final int panelsY = 80;
        pageTitle(context, tr("screen.ralrovio.guilds.members"), listX + 2, 55);
        // The count is padded to two digits with Locale.ROOT and a negative limit is shown as the
        // infinity sign; 7 members with a limit of 20 reads "07/20".
        text(context, class_2561.method_43470(String.format(Locale.ROOT, "%02d", state.members().size()) + "/" + (state.guild().memberLimit() < 0 ? "\u221e" : state.guild().memberLimit())), listX + 104, 59, 0xFFD1D1D1);
        // The field and the invite button are both enabled only with invite_add permission.
        textFieldWithTexture(context, Field.INVITE, tr("screen.ralrovio.guilds.player_name"), "", detailsX, 52, 136, 26, MEMBER_SEARCH, mouseX, mouseY, state.can("invite_add"));
        // submitField receives the invite field and the "invite add " command prefix, ending in a
        // space.
        artButton(context, tr("screen.ralrovio.guilds.invite"), detailsX + 138, 52, 114, 26, state.can("invite_add"), MEMBER_SMALL, MEMBER_SMALL_HOVER, 51, mouseX, mouseY, () -> this.submitField(Field.INVITE, "invite add "));
        drawTexture(context, MEMBERS_LIST, listX, panelsY, 360, 334, 720, 668);
        drawTexture(context, MEMBERS_DETAILS, detailsX, panelsY, 252, 334, 504, 668);

        final int visibleRows = 5;
        final int memberCount = state.members().size();
        // Members are listed first, followed by pending invitations.
        final int totalRows = memberCount + state.invites().size();
        // Limits scroll so the last page stays full: 8 members plus 3 invites give 11 rows and a
        // range of 0 to 6, while fewer than 5 rows pin it to 0.
        this.listScroll = clamp(this.listScroll, 0, Math.max(0, totalRows - visibleRows));
        final int rowsX = listX + 10;
        final int rowsY = panelsY + 8;
        // Draws up to five rows, 62 px apart, stopping early when the rows run out.
        for (int visible = 0; visible < visibleRows && this.listScroll + visible < totalRows; visible++) {
            final int rowIndex = this.listScroll + visible;
            final int y = rowsY + visible * 62;
            // Row indexes below the member count are members; the rest are invites offset by that
            // count, so with 8 members row 9 is invite 1.
            if (rowIndex < memberCount) {
                final GuildUiIntegration.Member member = state.members().get(rowIndex);
                final boolean selected = member.name().equalsIgnoreCase(this.selectedMember);
                final boolean hovered = inside(mouseX, mouseY, rowsX, y, 338, 54);
                final class_2960 slot = selected ? MEMBER_SLOT_ACTIVE : hovered ? MEMBER_SLOT_HOVER : MEMBER_SLOT;
                // A selected or hovered slot is drawn 2 px up and left and 4 px larger (342x58
                // instead of 338x54), so it grows around the same centre.
                final int slotX = rowsX - (selected || hovered ? 2 : 0);
                final int slotY = y - (selected || hovered ? 2 : 0);
                drawTexture(context, slot, slotX, slotY, selected || hovered ? 342 : 338, selected || hovered ? 58 : 54, selected || hovered ? 683 : 675, selected || hovered ? 116 : 108);
                drawPlayerHead(context, member.id(), member.name(), rowsX + 12, y + 8, 23);
                centeredFitted(context, class_2561.method_43470(member.name()), rowsX + 102, y + 14, 122, 0xFFF4F4F4, 1.18F);
                if (isOwner(member.rank())) {
                    drawTexture(context, guildTexture("guild_members/guild_member_chef.png"), rowsX + 184, y + 19, 7, 6, 14, 11);
                }
                text(context, tr("screen.ralrovio.guilds.last_seen", formatDateTime(member.lastOnline())), rowsX + 12, y + 42, 0xFFD1D1D1);
                // The whole 338x54 row becomes a hit region that selects this member by name.
                this.hits.add(new Hit(rowsX, y, 338, 54, true, () -> this.selectedMember = member.name()));
            } else {
                final String invite = state.invites().get(rowIndex - memberCount);
                drawTexture(context, MEMBER_SLOT, rowsX, y, 338, 54, 675, 108);
                drawPlayerHead(context, invite, rowsX + 12, y + 8, 23);
                // A translucent dark overlay with alpha 0x55 dims invitation rows to set them
                // apart from members.
                context.method_25294(rowsX + 3, y + 3, rowsX + 335, y + 51, 0x55000000);
                centeredFitted(context, class_2561.method_43470(invite), rowsX + 102, y + 14, 122, 0xFFD1D1D1, 1.18F);
                text(context, tr("screen.ralrovio.guilds.pending_invitation"), rowsX + 12, y + 42, 0xFFD1D1D1);
                // The minus button sends "invite remove" with the invited name, gated by
                // invite_remove permission.
                iconButton(context, rowsX + 300, y + 10, state.can("invite_remove"), MEMBER_MINUS, MEMBER_MINUS_HOVER, mouseX, mouseY, () -> this.command("invite remove " + invite));
            }
        }
        // The scrollbar spans the 318 px tall list area and is sized from total rows against the
        // five visible ones.
        scrollbar(context, listX + 353, rowsY, 318, totalRows, visibleRows);

        // If no member matches the stored name, for example after that member left, the details
        // panel shows a prompt and the method returns before drawing any actions.
        final GuildUiIntegration.Member selected = findMember(state, this.selectedMember);
        if (selected == null) {
            centered(context, tr("screen.ralrovio.guilds.select_member"), detailsX + 126, panelsY + 156, 0xFFD1D1D1);
            return;
        }
        drawPlayerHead(context, selected.id(), selected.name(), detailsX + 66, panelsY + 14, 25);
        centeredFitted(context, class_2561.method_43470(selected.name()), detailsX + 142, panelsY + 24, 126, 0xFFF4F4F4, 1.22F);
        if (isOwner(selected.rank())) {
            drawTexture(context, guildTexture("guild_members/guild_member_chef.png"), detailsX + 203, panelsY + 31, 7, 6, 14, 11);
        }
        memberInfoRow(context, detailsX + 6, panelsY + 45, tr("screen.ralrovio.guilds.role"), valueText(selected.rank()), rankColor(selected.rank()));
        memberInfoRow(context, detailsX + 6, panelsY + 71, tr("screen.ralrovio.guilds.member_since"), class_2561.method_43470(formatDate(selected.joinedAt())), 0xFFF4F4F4);
        memberInfoRow(context, detailsX + 6, panelsY + 97, tr("screen.ralrovio.guilds.last_connection"), class_2561.method_43470(formatDate(selected.lastOnline())), 0xFFF4F4F4);
        // No actions are offered when the selected member is the viewing player, compared
        // case-insensitively.
        final boolean self = selected.name().equalsIgnoreCase(state.playerName());
        if (!self) {
            final int buttonX = detailsX + 25;
            final int actionY = panelsY + 148;
            // Promotion is disabled for LEADER and owner ranks; demotion is disabled for MEMBER,
            // GUEST and owner ranks. All rank checks ignore case.
            final boolean canPromote = state.can("promote") && !"LEADER".equalsIgnoreCase(selected.rank()) && !isOwner(selected.rank());
            final boolean canDemote = state.can("demote") && !"MEMBER".equalsIgnoreCase(selected.rank()) && !"GUEST".equalsIgnoreCase(selected.rank()) && !isOwner(selected.rank());
            artButton(context, tr("screen.ralrovio.guilds.promote"), buttonX, actionY, 98, 44, canPromote, MEMBER_POSITIVE, MEMBER_POSITIVE_HOVER, 101, mouseX, mouseY, () -> this.openMemberModal(Modal.PROMOTE, selected));
            artButton(context, tr("screen.ralrovio.guilds.demote"), buttonX + 104, actionY, 98, 44, canDemote, MEMBER_NEGATIVE, MEMBER_NEGATIVE_HOVER, 101, mouseX, mouseY, () -> this.openMemberModal(Modal.DEMOTE, selected));
            // Unlike the other buttons, the transfer button is hidden instead of disabled when the
            // player lacks permission or the target is already an owner.
            if (state.can("transfer") && !isOwner(selected.rank())) {
                artButton(context, tr("screen.ralrovio.guilds.transfer_owner"), buttonX, actionY + 48, 202, 44, true, MEMBER_IMPORTANT, MEMBER_IMPORTANT_HOVER, 101, mouseX, mouseY, () -> this.openMemberModal(Modal.TRANSFER, selected));
            }
            // Kick sits at a fixed height near the bottom of the details panel, whether or not the
            // transfer button is shown above it.
            artButton(context, tr("screen.ralrovio.guilds.kick"), buttonX, panelsY + 292, 202, 36, state.can("kick"), MEMBER_NEGATIVE, MEMBER_NEGATIVE_HOVER, 101, mouseX, mouseY, () -> this.openMemberModal(Modal.KICK, selected));
        }
    }

}
