/*
 * Draws the guild hub's permission editor and its popups, recording a clickable region for each
 * control as it draws. Each Hit holds a rectangle, an enabled flag and an action, and renderModal
 * empties the shared hits list and mapHit before drawing a popup. The permission editor works on
 * one of three targets (roles, members or relations). For that target it fills the granted
 * permissions, the explicit overrides and the allow and deny rights, then one shared loop draws a
 * row per permission whose buttons send text commands. Identity choices stay in draft fields until
 * the save button calls saveIdentity.
 */
package fr.ralrovio.mod.client.guild;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;

public final class GuildHubPage {
    /**
     * Texture identifiers are built once when the class loads; the draw code picks the _HOVER and
     * _ACTIVE variants from pointer position and selection.
     */
    private static final class_2960 DIRECTORY_NEUTRAL = guildTexture("guild_guildes/guild_small_button.png");
    private static final class_2960 DIRECTORY_NEUTRAL_HOVER = guildTexture("guild_guildes/guild_small_button_hover.png");
    private static final class_2960 PERMISSIONS_ROLES = guildTexture("guild_permissions/guild_permissions_backround_rolemembers.png");
    private static final class_2960 PERMISSIONS_LIST = guildTexture("guild_permissions/guild_permissions_backround_permissions.png");
    private static final class_2960 PERMISSION_ROLE = guildTexture("guild_permissions/guild_permissions_role.png");
    private static final class_2960 PERMISSION_ROLE_HOVER = guildTexture("guild_permissions/guild_permissions_role_hover.png");
    private static final class_2960 PERMISSION_ROLE_ACTIVE = guildTexture("guild_permissions/guild_permissions_role_active.png");
    private static final class_2960 PERMISSION_MEMBER = guildTexture("guild_permissions/guild_permissions_member.png");
    private static final class_2960 PERMISSION_MEMBER_HOVER = guildTexture("guild_permissions/guild_permissions_member_hover.png");
    private static final class_2960 PERMISSION_MEMBER_ACTIVE = guildTexture("guild_permissions/guild_permissions_member_active.png");
    private static final class_2960 PERMISSION_MEMBER_INFO = guildTexture("guild_permissions/guild_permissions_slot_infos_member.png");
    private static final class_2960 PERMISSION_SLOT = guildTexture("guild_permissions/slot_permissions.png");
    private static final class_2960 POPUP_BLUE = guildTexture("guild_members/popup/rang/popup_button_blue.png");
    private static final class_2960 POPUP_BLUE_HOVER = guildTexture("guild_members/popup/rang/popup_button_blue_hover.png");
    private static final class_2960 POPUP_IDENTITY = guildTexture("guild/popup/infos/popup_info_background.png");
    private static final class_2960 POPUP_INFO_DESCRIPTION = guildTexture("guild/popup/infos/popup_infos_description.png");
    private static final class_2960 POPUP_INFO_EMBLEM = guildTexture("guild/popup/infos/popup_infos_blason.png");

    /**
     * Permission keys in right-panel row order; this guild-level set is used for real roles and
     * for members.
     */
    private static final String[] GUILD_PERMISSIONS = {
            "INVITE", "CLAIM", "KICK", "BREAK_BLOCKS", "DIPLOMACY", "DIPLOMACY_PERMISSIONS",
            "MODIFY_INFO", "MODIFY_MOTD", "HOME_TELEPORT", "UNCLAIM" };
    /**
     * Territory-level set used for VISITORS, ALLIES and relations; BREAK_BLOCKS appears in both
     * sets.
     */
    private static final String[] TERRITORY_PERMISSIONS = {
            "ATTACK_ENTITIES", "BREAK_BLOCKS", "PLACE_BLOCKS", "USE_BLOCKS", "USE_ENTITIES", "USE_INVENTORIES" };

    /**
     * Hub tabs, each holding the translation key of its label.
     */
    private enum Section {
        INFO("screen.ralrovio.guilds.tab.info"),
        MEMBERS("screen.ralrovio.guilds.tab.members"),
        TERRITORY("screen.ralrovio.guilds.tab.territories"),
        PERMISSIONS("screen.ralrovio.guilds.tab.permissions"),
        GUILDS("screen.ralrovio.guilds.tab.guilds"),
        JOURNAL("screen.ralrovio.guilds.tab.journal");

        private final String translationKey;

        Section(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    /**
     * renderPermissions draws mode buttons only for ROLES and MEMBERS; any other value falls into
     * its final relation branch.
     */
    private enum PermissionTarget { ROLES, MEMBERS, RELATION }

    /**
     * maxLength is a per-field character cap, for example 160 for DESCRIPTION and MOTD against 32
     * for INVITE.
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
     * enabled is false for the emblem pattern tiles when the player lacks modify_emblem_pattern;
     * contains tests the pointer against this rectangle through inside.
     */
    private record Hit(int x, int y, int width, int height, boolean enabled, Runnable action) {
        private boolean contains(double mouseX, double mouseY) { return inside(mouseX, mouseY, x, y, width, height); }
    }

    /**
     * Filled by the render methods as controls are drawn; renderModal clears it first, so only the
     * regions a popup adds remain.
     */
    private final List<Hit> hits = new ArrayList<>();
    private Section section = Section.INFO;
    private String selectedGuild = "";
    /**
     * One scroll offset shared by the role list and the member grid, re-clamped on every render
     * against whichever list is showing; the Guilds button in the relation view resets it to 0.
     */
    private int listScroll;
    private Scrollbar scrollbar;
    private MapHit mapHit;
    private Modal modal = Modal.NONE;
    private PermissionTarget permissionTarget = PermissionTarget.ROLES;
    /**
     * Compared case-insensitively; VISITORS and ALLIES are pseudo-roles appended after the real
     * roles.
     */
    private String selectedPermissionRole = "MEMBER";
    /**
     * Holds a member id, matched with exact equals rather than ignoring case.
     */
    private String selectedPermissionMember = "";
    /**
     * Guild name matched case-insensitively against relation names and copied into selectedGuild
     * when jumping to the guilds tab.
     */
    private String selectedPermissionGuild = "";
    /**
     * Identity choices held locally while the identity popup is open; palette and tile clicks
     * overwrite them and the emblem preview reads them.
     */
    private String draftGuildColor = "white";
    private String draftEmblemBaseColor = "white";
    private String draftEmblemPattern = "plain";
    private String draftEmblemPatternColor = "black";

    /**
     * Every branch below must assign options, effectivePermissions, allowExplicit, denyExplicit,
     * canAllow and canDeny before the shared row loop at the end reads them.
     */
    private void renderPermissions(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        int leftX = 88;
        int rightX = 342;
        int panelsY = 80;
        pageTitle(context, tr("screen.ralrovio.guilds.permissions"), 90, 55);
        drawTexture(context, PERMISSIONS_ROLES, leftX, panelsY, 252, 334, 504, 668);
        drawTexture(context, PERMISSIONS_LIST, rightX, panelsY, 360, 334, 720, 668);
        permissionModeButton(context, tr("screen.ralrovio.guilds.roles"), leftX + 24, panelsY + 58,
                permissionTarget == PermissionTarget.ROLES, mouseX, mouseY, () -> permissionTarget = PermissionTarget.ROLES);
        permissionModeButton(context, tr("screen.ralrovio.guilds.members"), leftX + 128, panelsY + 58,
                permissionTarget == PermissionTarget.MEMBERS, mouseX, mouseY, () -> permissionTarget = PermissionTarget.MEMBERS);

        List<String> effectivePermissions;
        List<String> allowExplicit;
        List<String> denyExplicit;
        String memberPermissionTarget = "";
        String relationPermissionTarget = "";
        String[] options;
        boolean canAllow;
        boolean canDeny;
        if (permissionTarget == PermissionTarget.ROLES) {
            List<GuildUiIntegration.RolePermissions> roles = permissionRoles(state);
            boolean guestSelected = "VISITORS".equalsIgnoreCase(selectedPermissionRole);
            boolean allySelected = "ALLIES".equalsIgnoreCase(selectedPermissionRole);
            // If the stored role is no longer in the server's list and is not a pseudo-role, fall
            // back to the first role; with an empty list the stale name is kept, currentRole
            // becomes null and no permission shows as granted.
            if (!guestSelected && !allySelected && !roles.isEmpty() && roles.stream()
                    .noneMatch(role -> role.role().equalsIgnoreCase(selectedPermissionRole))) {
                selectedPermissionRole = roles.get(0).role();
            }
            int roleListY = panelsY + 105;
            // Stream.toList() gives an unmodifiable list, so it is copied before the two
            // pseudo-roles are appended.
            List<String> visibleRoles = new ArrayList<>(roles.stream().map(GuildUiIntegration.RolePermissions::role).toList());
            visibleRoles.add("VISITORS");
            visibleRoles.add("ALLIES");
            // At most 7 rows fit the panel. With more than 5 real roles, the list scrolls to reach
            // the appended VISITORS and ALLIES entries.
            listScroll = clamp(listScroll, 0, Math.max(0, visibleRoles.size() - 7));
            // Rows run from listScroll to the end, capped at 7; with 9 entries and listScroll 2,
            // min(7, 7) gives rows for indices 2 to 8.
            for (int index = 0; index < Math.min(7, visibleRoles.size() - listScroll); index++) {
                String role = visibleRoles.get(listScroll + index);
                boolean selected = role.equalsIgnoreCase(selectedPermissionRole);
                boolean hovered = inside(mouseX, mouseY, leftX + 38, roleListY + index * 30, 177, 26);
                class_2960 texture = selected ? PERMISSION_ROLE_ACTIVE : hovered ? PERMISSION_ROLE_HOVER : PERMISSION_ROLE;
                // A selected row is drawn 2 pixels up and left and 4 pixels larger so its frame
                // surrounds the normal slot, while its hit area stays 177 by 26.
                drawTexture(context, texture, leftX + 38 - (selected ? 2 : 0), roleListY + index * 30 - (selected ? 2 : 0),
                        selected ? 181 : 177, selected ? 30 : 26, selected ? 362 : 354, selected ? 60 : 52);
                centered(context, valueText(role), leftX + 126, roleListY + index * 30 + 9, selected ? 0xFFF4F4F4 : 0xFFD1D1D1);
                // The lambda captures this iteration's role, so each row selects its own name.
                hits.add(new Hit(leftX + 38, roleListY + index * 30, 177, 26, true, () -> selectedPermissionRole = role));
            }
            // The scrollbar spans 206 pixels for visibleRoles.size() entries with 7 visible at
            // once.
            scrollbar(context, leftX + 238, roleListY, 206, visibleRoles.size(), 7);
            GuildUiIntegration.RolePermissions currentRole = roles.stream()
                    .filter(role -> role.role().equalsIgnoreCase(selectedPermissionRole)).findFirst().orElse(null);
            // Recomputed because the fallback above may have replaced selectedPermissionRole.
            guestSelected = "VISITORS".equalsIgnoreCase(selectedPermissionRole);
            allySelected = "ALLIES".equalsIgnoreCase(selectedPermissionRole);
            // Pseudo-roles read the guest or ally lists from state; a real role with no match
            // yields an empty list.
            effectivePermissions = guestSelected ? state.guestPermissions()
                    : allySelected ? state.allyPermissions() : currentRole == null ? List.of() : currentRole.permissions();
            // Roles carry no explicit overrides, so their buttons show only granted or not
            // granted.
            allowExplicit = List.of();
            denyExplicit = List.of();
            options = guestSelected || allySelected ? TERRITORY_PERMISSIONS : GUILD_PERMISSIONS;
            // Pseudo-roles each need their own add or remove right; a real role needs all four
            // conditions, and for it deny uses the same rights as allow.
            canAllow = guestSelected ? state.can("permission_add_guest")
                    : allySelected ? state.can("permission_add_allies")
                    : currentRole != null && currentRole.manageable() && state.canManagePermissions()
                    && state.can("manage_role_permissions");
            canDeny = guestSelected ? state.can("permission_remove_guest")
                    : allySelected ? state.can("permission_remove_allies")
                    : canAllow;
        } else if (permissionTarget == PermissionTarget.MEMBERS) {
            int memberHeadX = leftX + 42;
            int memberHeadY = panelsY + 105;
            int memberPage = 20;
            // 20 heads per page in a 5 by 4 grid; with 23 members the offset is clamped to at most
            // 3.
            listScroll = clamp(listScroll, 0, Math.max(0, state.members().size() - memberPage));
            for (int index = 0; index < memberPage && listScroll + index < state.members().size(); index++) {
                GuildUiIntegration.Member member = state.members().get(listScroll + index);
                // index 7 gives column 2 and row 1, so the head sits 58 pixels right of and 31
                // pixels below the grid origin.
                int x = memberHeadX + index % 5 * 29;
                int y = memberHeadY + index / 5 * 31;
                boolean selected = member.id().equals(selectedPermissionMember);
                boolean hovered = inside(mouseX, mouseY, x, y, 26, 26);
                class_2960 texture = selected ? PERMISSION_MEMBER_ACTIVE : hovered ? PERMISSION_MEMBER_HOVER : PERMISSION_MEMBER;
                drawTexture(context, texture, x - (selected ? 2 : 0), y - (selected ? 2 : 0),
                        selected ? 30 : 26, selected ? 30 : 26, selected ? 60 : 52, selected ? 60 : 52);
                drawPlayerHead(context, member.id(), member.name(), x + 4, y + 4, 18);
                hits.add(new Hit(x, y, 26, 26, true, () -> selectedPermissionMember = member.id()));
            }
            scrollbar(context, leftX + 238, memberHeadY, 121, state.members().size(), memberPage);
            // The selection is looked up in the full member list, not only the visible page, so
            // the info card stays after scrolling away.
            GuildUiIntegration.Member member = state.members().stream()
                    .filter(candidate -> candidate.id().equals(selectedPermissionMember)).findFirst().orElse(null);
            if (member != null) {
                drawTexture(context, PERMISSION_MEMBER_INFO, leftX + 26, panelsY + 250, 200, 25, 400, 49);
                drawPlayerHead(context, member.id(), member.name(), leftX + 34, panelsY + 254, 18);
                centeredFitted(context, class_2561.method_43470(member.name()), leftX + 135,
                        panelsY + 259, 144, 0xFFF4F4F4, 1.0F);
                drawTexture(context, PERMISSION_MEMBER_INFO, leftX + 26, panelsY + 278, 200, 25, 400, 49);
                centered(context, tr("screen.ralrovio.guilds.role_value", valueText(member.rank())),
                        leftX + 126, panelsY + 286, 0xFFD1D1D1);
            }
            effectivePermissions = member == null ? List.of() : member.effectivePermissions();
            memberPermissionTarget = member == null ? "" : member.name();
            // member is null-checked inside the filter, so with no selection no override matches
            // and both explicit lists stay empty.
            GuildUiIntegration.MemberPermissionOverride override = state.memberPermissionOverrides().stream()
                    .filter(entry -> member != null && entry.memberId().equals(member.id())).findFirst().orElse(null);
            allowExplicit = override == null ? List.of() : override.grantedPermissions();
            denyExplicit = override == null ? List.of() : override.deniedPermissions();
            // A member with no override entry counts as manageable; the player still needs the
            // general permission right and manage_member_permissions.
            boolean canMembers = member != null && (override == null || override.manageable())
                    && state.canManagePermissions() && state.can("manage_member_permissions");
            canAllow = canDeny = canMembers;
            options = GUILD_PERMISSIONS;
        } else {
            // With no matching relation, the selected name still becomes the target, so add and
            // remove commands can be sent while nothing shows as granted.
            GuildUiIntegration.Relation relation = state.relations().stream()
                    .filter(candidate -> candidate.guildName().equalsIgnoreCase(selectedPermissionGuild))
                    .findFirst()
                    .orElse(null);
            relationPermissionTarget = relation == null ? selectedPermissionGuild : relation.guildName();
            // relationPermissionTarget is assigned more than once, so the reset lambda needs this
            // effectively final copy.
            String resetGuild = relationPermissionTarget;
            effectivePermissions = relation == null ? List.of() : relation.permissions();
            allowExplicit = List.of();
            denyExplicit = List.of();
            // A blank target disables both buttons for every row.
            canAllow = !relationPermissionTarget.isBlank() && state.can("permission_add_faction");
            canDeny = !relationPermissionTarget.isBlank() && state.can("permission_remove_faction");
            options = TERRITORY_PERMISSIONS;
            centeredFitted(context, class_2561.method_43470(orDash(relationPermissionTarget)),
                    leftX + 126, panelsY + 122, 188, 0xFFF4F4F4, 1.2F);
            centered(context, relation == null ? class_2561.method_43473() : valueText(relation.status()),
                    leftX + 126, panelsY + 148,
                    relation == null ? 0xFFD1D1D1 : relationColor(relation.status()));
            wrapped(context, tr("screen.ralrovio.guilds.relation_permission_help"), leftX + 28,
                    panelsY + 182, 196, 0xFFD1D1D1, 5);
            artButton(context, tr("screen.ralrovio.guilds.reset_permissions"), leftX + 26, panelsY + 250,
                    200, 26, state.can("permission_reset_faction"), DIRECTORY_NEUTRAL, DIRECTORY_NEUTRAL_HOVER,
                    51, mouseX, mouseY, () -> command("permissions reset faction " + resetGuild));
            // Jumps to the guilds tab with this guild selected, and resets the mode to ROLES and
            // the scroll offset.
            permissionModeButton(context, tr("screen.ralrovio.guilds.tab.guilds"), leftX + 76, panelsY + 286,
                    false, mouseX, mouseY, () -> {
                        section = Section.GUILDS;
                        permissionTarget = PermissionTarget.ROLES;
                        selectedGuild = selectedPermissionGuild;
                        listScroll = 0;
                    });
        }

        int rowY = panelsY + 16;
        // Target captured at render time so the row actions keep acting on what was shown.
        PermissionTarget renderedTarget = permissionTarget;
        // Rows are 28 pixels apart from panelsY + 16, so the 10 guild permissions run from y 96 to
        // y 348.
        for (int index = 0; index < options.length; index++) {
            String permission = options[index];
            int y = rowY + index * 28;
            drawTexture(context, PERMISSION_SLOT, rightX + 20, y, 240, 25, 480, 49);
            text(context, guildPermissionText(permission), rightX + 28, y + 9, 0xFFF4F4F4);
            boolean granted = effectivePermissions.contains(permission);
            boolean explicitlyAllowed = allowExplicit.contains(permission);
            boolean explicitlyDenied = denyExplicit.contains(permission);
            // These copies are captured by the row lambdas; the two locals are reassigned above
            // and so cannot be captured directly, and the field copy keeps the role shown at
            // render time.
            String rolePermissionTarget = selectedPermissionRole;
            String permissionMemberTarget = memberPermissionTarget;
            String permissionRelationTarget = relationPermissionTarget;
            boolean isGuestTarget = renderedTarget == PermissionTarget.ROLES
                    && "VISITORS".equalsIgnoreCase(rolePermissionTarget);
            boolean isAlliesTarget = renderedTarget == PermissionTarget.ROLES
                    && "ALLIES".equalsIgnoreCase(rolePermissionTarget);
            // For members the buttons show only explicit overrides; otherwise allow is lit when
            // the permission is granted and deny when it is not, so exactly one of the pair is
            // lit.
            boolean allowSelected = renderedTarget == PermissionTarget.MEMBERS ? explicitlyAllowed : granted;
            boolean denySelected = renderedTarget == PermissionTarget.MEMBERS ? explicitlyDenied : !granted;
            permissionStateButton(context, rightX + 268, y, true, allowSelected, canAllow, mouseX, mouseY,
                    () -> {
                        // The guest and ally checks come first because those targets are also
                        // ROLES and would otherwise reach rolepermission.
                        if (isGuestTarget) command("permissions add " + permission + " guest");
                        else if (isAlliesTarget) command("permissions add " + permission + " allies");
                        else if (renderedTarget == PermissionTarget.ROLES)
                            command("rolepermission set " + rolePermissionTarget + " " + permission + " true");
                        else if (renderedTarget == PermissionTarget.MEMBERS && !permissionMemberTarget.isBlank())
                            command("memberpermission set " + permissionMemberTarget + " " + permission + " "
                                    + (explicitlyAllowed ? "inherit" : "true"));
                        else if (renderedTarget == PermissionTarget.RELATION && !permissionRelationTarget.isBlank())
                            command("permissions add " + permission + " faction " + permissionRelationTarget);
                    });
            // Mirrors the allow button: remove for pseudo-roles and relations, false for roles,
            // and false or inherit for members depending on the existing explicit deny.
            permissionStateButton(context, rightX + 298, y, false, denySelected, canDeny, mouseX, mouseY,
                    () -> {
                        if (isGuestTarget) command("permissions remove " + permission + " guest");
                        else if (isAlliesTarget) command("permissions remove " + permission + " allies");
                        else if (renderedTarget == PermissionTarget.ROLES)
                            command("rolepermission set " + rolePermissionTarget + " " + permission + " false");
                        else if (renderedTarget == PermissionTarget.MEMBERS && !permissionMemberTarget.isBlank())
                            command("memberpermission set " + permissionMemberTarget + " " + permission + " "
                                    + (explicitlyDenied ? "inherit" : "false"));
                        else if (renderedTarget == PermissionTarget.RELATION && !permissionRelationTarget.isBlank())
                            command("permissions remove " + permission + " faction " + permissionRelationTarget);
                    });
        }
    }

    /**
     * Clearing hits and mapHit before drawing keeps regions left by the page beneath from reacting
     * while a popup is open; modal values not listed draw nothing.
     */
    private void renderModal(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        hits.clear();
        mapHit = null;
        switch (modal) {
            case IDENTITY -> renderIdentityModal(context, state, mouseX, mouseY);
            case DESCRIPTION, MOTD -> renderTextModal(context, state, mouseX, mouseY);
            case PROMOTE, DEMOTE, TRANSFER, KICK -> renderMemberActionModal(context, state, mouseX, mouseY);
            case CLAIM_STORE -> renderClaimStorePopup(context, state, mouseX, mouseY);
            default -> {
            }
        }
    }

    private void renderIdentityModal(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        GuildUiIntegration.Guild guild = state.guild();
        int x = 88;
        int y = 34;
        drawTexture(context, POPUP_IDENTITY, x, y, 614, 397, 1228, 793);
        popupClose(context, x + 594, y + 8, mouseX, mouseY);
        drawTexture(context, POPUP_INFO_DESCRIPTION, x + 10, y + 38, 284, 86, 569, 172);
        drawTexture(context, POPUP_INFO_EMBLEM, x + 320, y + 38, 284, 86, 551, 172);

        text(context, tr("screen.ralrovio.guilds.guild_information"), x + 18, y + 12, 0xFFD1D1D1);
        text(context, class_2561.method_43470(guild.name()), x + 18, y + 28, 0xFFF4F4F4);
        textField(context, Field.NAME, class_2561.method_43470("..."), "", x + 18, y + 71,
                268, state.can("modify_name"), mouseX, mouseY);

        text(context, tr("screen.ralrovio.guilds.guild_color"), x + 328, y + 12, 0xFFD1D1D1);
        // The colour label and its tint follow the draft value, so a palette click shows at once
        // before saving.
        text(context, class_2561.method_43470(localize(draftGuildColor)), x + 328, y + 28, color(draftGuildColor));
        renderColorPalette(context, x + 353, y + 55, draftGuildColor, state.can("modify_color"),
                mouseX, mouseY, color -> draftGuildColor = color);

        text(context, tr("screen.ralrovio.guilds.emblem"), x + 16, y + 158, 0xFFD1D1D1);
        text(context, tr("screen.ralrovio.guilds.emblem_base_color"), x + 18, y + 176, 0xFFD1D1D1);
        renderColorPalette(context, x + 20, y + 190, draftEmblemBaseColor, state.can("modify_emblem_base_color"),
                mouseX, mouseY, color -> draftEmblemBaseColor = color);

        text(context, tr("screen.ralrovio.guilds.emblem_pattern_color"), x + 352, y + 250, 0xFFD1D1D1);
        renderCompactColorPalette(context, x + 352, y + 264, draftEmblemPatternColor,
                state.can("modify_emblem_pattern_color"), mouseX, mouseY, color -> draftEmblemPatternColor = color);
        // The preview reads all three draft emblem fields, so it reflects palette and tile clicks
        // immediately.
        drawEmblem(context, draftEmblemBaseColor, draftEmblemPattern, draftEmblemPatternColor, x + 267, y + 166, 77, 98);

        text(context, tr("screen.ralrovio.guilds.pattern"), x + 352, y + 158, 0xFFD1D1D1);
        int tileSize = 18;
        int gap = 18;
        int stepY = 24;
        int columns = 14;
        // Pattern tiles wrap every 14 columns at an 18-pixel step, with rows 24 pixels apart;
        // index 15 lands at x + 370 and y + 198.
        for (int index = 0; index < EMBLEM_PATTERNS.length; index++) {
            String pattern = EMBLEM_PATTERNS[index];
            int tileX = x + 352 + index % columns * gap;
            int tileY = y + 174 + index / columns * stepY;
            boolean selected = pattern.equalsIgnoreCase(draftEmblemPattern);
            boolean enabled = state.can("modify_emblem_pattern");
            // Hover is only shown on enabled tiles, though a selected tile keeps its white outline
            // either way.
            boolean hovered = enabled && inside(mouseX, mouseY, tileX, tileY, tileSize, stepY);
            drawEmblem(context, "white", pattern, draftEmblemPatternColor, tileX, tileY, tileSize, stepY);
            if (selected || hovered) {
                context.method_49601(tileX, tileY, tileSize, stepY, selected ? 0xFFFFFFFF : 0xFFB8B8B8);
            }
            // Disabled tiles get a translucent dark overlay, and their Hit is still recorded with
            // enabled set to false.
            if (!enabled) context.method_25294(tileX, tileY, tileX + tileSize, tileY + stepY, 0x66000000);
            hits.add(new Hit(tileX, tileY, tileSize, stepY, enabled, () -> draftEmblemPattern = pattern));
        }
        // The save button is enabled by canModifyIdentity, separate from the per-control rights
        // that gate the palettes and tiles.
        popupArtButton(context, tr("screen.ralrovio.guilds.save_information"), x + 156, y + 320,
                302, 51, canModifyIdentity(state), POPUP_BLUE, POPUP_BLUE_HOVER, 101,
                mouseX, mouseY, () -> saveIdentity(guild));
    }

}
