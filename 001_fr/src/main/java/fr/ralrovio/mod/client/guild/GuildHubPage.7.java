package fr.ralrovio.mod.client.guild;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.class_1923;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class GuildHubPage {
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
    private static final String[] GUILD_PERMISSIONS = {"INVITE", "CLAIM", "KICK", "BREAK_BLOCKS", "DIPLOMACY", "DIPLOMACY_PERMISSIONS", "MODIFY_INFO", "MODIFY_MOTD", "HOME_TELEPORT", "UNCLAIM"};
    private static final String[] TERRITORY_PERMISSIONS = {"ATTACK_ENTITIES", "BREAK_BLOCKS", "PLACE_BLOCKS", "USE_BLOCKS", "USE_ENTITIES", "USE_INVENTORIES"};
    private static final int[] CLAIM_COLORS = {14969685, 13922240, 7311336, 5487047, 14719816, 10845160};
    private final List<Hit> hits = new ArrayList<>();
    private Section section = Section.INFO;
    /**
     * The empty string means no guild is selected.
     */
    private String selectedGuild = "";
    private int listScroll;
    private Scrollbar scrollbar;
    private GuildUiIntegration.State mappedState;
    private Map<Long, GuildUiIntegration.Claim> mappedClaims = Map.of();
    private MapHit mapHit;
    private Modal modal = Modal.NONE;
    private PermissionTarget permissionTarget = PermissionTarget.ROLES;
    private String selectedPermissionRole = "MEMBER";
    private String selectedPermissionMember = "";
    private String selectedPermissionGuild = "";

    // The map spans 11 chunks (176 blocks) horizontally and 10 chunks (160 blocks) vertically.
    private static void renderPlayerMarker(class_332 context, class_310 client, int mapX, int mapY, int mapWidth, int mapHeight, int centerX, int centerZ) {
        if (client.field_1724 == null) return;
        // The map starts 5 chunks before the centre chunk. For example, centre chunk 10 gives a
        // first block of 80.
        double firstBlockX = (centerX - 5) * 16.0D;
        double firstBlockZ = (centerZ - 5) * 16.0D;
        // Scales world blocks to pixels. For example, with a width of 352, each block is 2 pixels.
        int markerX = mapX + (int) Math.round((client.field_1724.method_23317() - firstBlockX) * mapWidth / 176.0D);
        int markerY = mapY + (int) Math.round((client.field_1724.method_23321() - firstBlockZ) * mapHeight / 160.0D);
        // Two dark crosses form an outline, and two smaller light crosses are drawn on top of
        // them.
        context.method_25294(markerX - 4, markerY - 2, markerX + 5, markerY + 3, -15386563);
        context.method_25294(markerX - 2, markerY - 4, markerX + 3, markerY + 5, -15386563);
        context.method_25294(markerX - 3, markerY - 1, markerX + 4, markerY + 2, -10102296);
        context.method_25294(markerX - 1, markerY - 3, markerX + 2, markerY + 4, -10102296);
    }

    private static boolean isOwnClaim(GuildUiIntegration.State state, GuildUiIntegration.Claim claim) {
        // Guild names are compared without regard to case. The result is false when the viewer has
        // no guild.
        return claim != null
                && state.guild() != null
                && claim.guildName().equalsIgnoreCase(state.guild().name());
    }

    private static int claimColor(String guildName) {
        // floorMod keeps the index non-negative for negative hash codes. Names are lowercased so
        // the colour does not depend on case, and a null name always gets the first colour.
        return CLAIM_COLORS[Math.floorMod(guildName == null ? 0 : guildName.toLowerCase(Locale.ROOT).hashCode(), CLAIM_COLORS.length)];
    }

    /**
     * Builds the chunk-key map only when a new state instance arrives. The check is by identity,
     * so a state that is changed in place is not re-indexed.
     */
    private Map<Long, GuildUiIntegration.Claim> claimsByChunk(GuildUiIntegration.State state) {
        if (mappedState != state) {
            var claims = new HashMap<Long, GuildUiIntegration.Claim>();
            for (var claim : state.nearbyClaims()) {
                // If two claims share a chunk, the later one in nearbyClaims wins.
                claims.put(class_1923.method_8331(claim.chunkX(), claim.chunkZ()), claim);
            }
            mappedState = state;
            mappedClaims = Map.copyOf(claims);
        }
        return mappedClaims;
    }

    private void mapLegend(class_332 context, int x, int y, int color, class_2561 label) {
        context.method_25294(x, y + 2, x + 8, y + 10, color);
        text(context, label, x + 12, y + 2, -3026479);
    }

    /**
     * Draws the permissions page and registers a hit for every clickable control. It shows one of
     * three targets: role permissions, per-member overrides, or the territory permissions given to
     * another guild.
     */
    private void renderPermissions(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        var leftX = 88;
        var rightX = 342;
        var panelsY = 80;
        pageTitle(context, tr("screen.ralrovio.guilds.permissions"), leftX + 2, 55);
        drawTexture(context, PERMISSIONS_ROLES, leftX, panelsY, 252, 334, 504, 668);
        drawTexture(context, PERMISSIONS_LIST, rightX, panelsY, 360, 334, 720, 668);

        permissionModeButton(context, tr("screen.ralrovio.guilds.roles"), leftX + 24, panelsY + 58, permissionTarget == PermissionTarget.ROLES, mouseX, mouseY, () -> permissionTarget = PermissionTarget.ROLES);
        permissionModeButton(context, tr("screen.ralrovio.guilds.members"), leftX + 128, panelsY + 58, permissionTarget == PermissionTarget.MEMBERS, mouseX, mouseY, () -> permissionTarget = PermissionTarget.MEMBERS);

        List<String> enabledPermissions;
        List<String> grantedOverrides = List.of();
        List<String> deniedOverrides = List.of();
        String[] displayedPermissions;
        boolean allowManageable;
        boolean denyManageable;
        String memberName = "";
        String relationGuild = "";
        if (permissionTarget == PermissionTarget.ROLES) {
            // GUEST is left out of the list because visitors are handled by the virtual VISITORS
            // entry, which uses guestPermissions.
            var roles = state.rolePermissions().stream().filter(role -> !"GUEST".equalsIgnoreCase(role.role())).toList();
            var virtualRole = "VISITORS".equalsIgnoreCase(selectedPermissionRole);
            var virtualAllyRole = "ALLIES".equalsIgnoreCase(selectedPermissionRole);
            // Falls back to the first real role when the selection no longer exists, for example
            // after the role was removed. The virtual VISITORS and ALLIES selections are kept, and
            // nothing changes if there are no roles.
            if (!virtualRole && !virtualAllyRole && !roles.isEmpty() && roles.stream().noneMatch(role -> role.role().equalsIgnoreCase(selectedPermissionRole))) {
                selectedPermissionRole = roles.get(0).role();
            }
            var roleY = panelsY + 105;
            // VISITORS and ALLIES are added after the real roles as virtual entries. With seven or
            // more real roles, the loop below cuts them off and they cannot be clicked.
            var roleNames = new ArrayList<>(roles.stream().map(GuildUiIntegration.RolePermissions::role).toList());
            roleNames.add("VISITORS");
            roleNames.add("ALLIES");
            // At most seven role buttons are drawn, 30 pixels apart, so the list fills 7 * 30 =
            // 210 pixels below roleY.
            for (int index = 0; index < Math.min(7, roleNames.size()); index++) {
                var roleName = roleNames.get(index);
                var selected = roleName.equalsIgnoreCase(selectedPermissionRole);
                var buttonX = leftX + 38;
                var buttonY = roleY + index * 30;
                var hovered = inside(mouseX, mouseY, buttonX, buttonY, 177, 26);
                var texture = selected ? PERMISSION_ROLE_ACTIVE : hovered ? PERMISSION_ROLE_HOVER : PERMISSION_ROLE;
                // A selected button uses a texture 4 pixels larger and is shifted by 2 pixels, so
                // it stays centred on the same 177x26 hit area.
                var drawX = buttonX - (selected ? 2 : 0);
                var drawY = buttonY - (selected ? 2 : 0);
                var drawWidth = selected ? 181 : 177;
                var drawHeight = selected ? 30 : 26;
                var textureWidth = selected ? 362 : 354;
                var textureHeight = selected ? 60 : 52;
                drawTexture(context, texture, drawX, drawY, drawWidth, drawHeight, textureWidth, textureHeight);
                centered(context, valueText(roleName), leftX + 126, buttonY + 9, selected ? -723724 : -3026479);
                hits.add(new Hit(buttonX, buttonY, 177, 26, true, () -> selectedPermissionRole = roleName));
            }
            var selected = roles.stream().filter(role -> role.role().equalsIgnoreCase(selectedPermissionRole)).findFirst().orElse(null);
            // These are recomputed after the loop because a click can change
            // selectedPermissionRole. In practice, hit actions run later, so this matches the
            // state used while drawing.
            virtualRole = "VISITORS".equalsIgnoreCase(selectedPermissionRole);
            var allyRole = "ALLIES".equalsIgnoreCase(selectedPermissionRole);
            enabledPermissions = virtualRole ? state.guestPermissions() : allyRole ? state.allyPermissions() : selected == null ? List.of() : selected.permissions();
            displayedPermissions = virtualRole || allyRole ? TERRITORY_PERMISSIONS : GUILD_PERMISSIONS;
            // Real roles need all of the following: the role is manageable, the viewer can manage
            // permissions, and the viewer holds manage_role_permissions. Virtual roles are gated
            // only by their own add and remove rights.
            allowManageable = virtualRole ? state.can("permission_add_guest") : allyRole ? state.can("permission_add_allies") : selected != null && selected.manageable() && state.canManagePermissions() && state.can("manage_role_permissions");
            // For real roles, deny follows the same rule as allow, because both send
            // rolepermission set.
            denyManageable = virtualRole ? state.can("permission_remove_guest") : allyRole ? state.can("permission_remove_allies") : allowManageable;
        } else if (permissionTarget == PermissionTarget.MEMBERS) {
            var startX = leftX + 42;
            var startY = panelsY + 105;
            var visibleMembers = 20;
            // Clamps the scroll so the last page stays full. For example, 27 members with 20
            // visible gives a range of 0..7.
            listScroll = clamp(listScroll, 0, Math.max(0, state.members().size() - visibleMembers));
            for (int visible = 0; visible < visibleMembers && listScroll + visible < state.members().size(); visible++) {
                var member = state.members().get(listScroll + visible);
                // The member grid has five columns 29 pixels apart and rows 31 pixels apart.
                // Twenty visible entries make four rows.
                var buttonX = startX + visible % 5 * 29;
                var buttonY = startY + visible / 5 * 31;
                var selected = member.id().equals(selectedPermissionMember);
                var hovered = inside(mouseX, mouseY, buttonX, buttonY, 26, 26);
                var texture = selected ? PERMISSION_MEMBER_ACTIVE : hovered ? PERMISSION_MEMBER_HOVER : PERMISSION_MEMBER;
                var memberDrawSize = selected ? 30 : 26;
                var memberDrawX = buttonX - (selected ? 2 : 0);
                var memberDrawY = buttonY - (selected ? 2 : 0);
                drawTexture(context, texture, memberDrawX, memberDrawY, memberDrawSize, memberDrawSize, selected ? 60 : 52, selected ? 60 : 52);
                drawPlayerHead(context, member.id(), member.name(), buttonX + 4, buttonY + 4, 18);
                hits.add(new Hit(buttonX, buttonY, 26, 26, true, () -> selectedPermissionMember = member.id()));
            }
            scrollbar(context, leftX + 238, startY, 121, state.members().size(), visibleMembers);
            var selected = state.members().stream().filter(member -> member.id().equals(selectedPermissionMember)).findFirst().orElse(null);
            if (selected != null) {
                drawTexture(context, PERMISSION_MEMBER_INFO, leftX + 26, panelsY + 250, 200, 25, 400, 49);
                drawPlayerHead(context, selected.id(), selected.name(), leftX + 34, panelsY + 254, 18);
                centeredFitted(context, class_2561.method_43470(selected.name()), leftX + 135, panelsY + 259, 144, -723724, 1.0F);
                drawTexture(context, PERMISSION_MEMBER_INFO, leftX + 26, panelsY + 278, 200, 25, 400, 49);
                centered(context, tr("screen.ralrovio.guilds.role_value", valueText(selected.rank())), leftX + 126, panelsY + 286, -3026479);
            }
            // effectivePermissions decides the default enabled state. The allow and deny buttons
            // still show only the explicit overrides, as set below.
            enabledPermissions = selected == null ? List.of() : selected.effectivePermissions();
            memberName = selected == null ? "" : selected.name();
            var override = state.memberPermissionOverrides().stream().filter(entry -> selected != null && entry.memberId().equals(selected.id())).findFirst().orElse(null);
            grantedOverrides = override == null ? List.of() : override.grantedPermissions();
            deniedOverrides = override == null ? List.of() : override.deniedPermissions();
            displayedPermissions = GUILD_PERMISSIONS;
            // Members with no override entry count as manageable. An existing override must itself
            // be marked manageable.
            var manageable = selected != null && (override == null || override.manageable()) && state.canManagePermissions() && state.can("manage_member_permissions");
            allowManageable = manageable;
            denyManageable = manageable;
        } else {
            var selectedRelation = state.relations().stream().filter(relation -> relation.guildName().equalsIgnoreCase(selectedPermissionGuild)).findFirst().orElse(null);
            // When the selected guild has no relation entry, its raw name is still used, so
            // commands can target it. Its enabled list stays empty.
            relationGuild = selectedRelation == null ? selectedPermissionGuild : selectedRelation.guildName();
            enabledPermissions = selectedRelation == null ? List.of() : selectedRelation.permissions();
            displayedPermissions = TERRITORY_PERMISSIONS;
            allowManageable = !relationGuild.isBlank() && state.can("permission_add_faction");
            denyManageable = !relationGuild.isBlank() && state.can("permission_remove_faction");
            centeredFitted(context, class_2561.method_43470(orDash(relationGuild)), leftX + 126, panelsY + 122, 188, -723724, 1.2F);
            centered(context, selectedRelation == null ? class_2561.method_43473() : valueText(selectedRelation.status()), leftX + 126, panelsY + 148, selectedRelation == null ? -3026479 : relationColor(selectedRelation.status()));
            wrapped(context, tr("screen.ralrovio.guilds.relation_permission_help"), leftX + 28, panelsY + 182, 196, -3026479, 5);
            // Copied into a local so the lambda captures the name as it was at draw time.
            var resetGuild = relationGuild;
            artButton(context, tr("screen.ralrovio.guilds.reset_permissions"), leftX + 26, panelsY + 250, 200, 26, state.can("permission_reset_faction"), DIRECTORY_NEUTRAL, DIRECTORY_NEUTRAL_HOVER, 51, mouseX, mouseY, () -> command("permissions reset faction " + resetGuild));
            // Jumps to the guild directory with the relation guild selected. It resets the target
            // to ROLES so the next visit to permissions starts on roles.
            permissionModeButton(context, tr("screen.ralrovio.guilds.tab.guilds"), leftX + 76, panelsY + 286, false, mouseX, mouseY, () -> {
                section = Section.GUILDS;
                permissionTarget = PermissionTarget.ROLES;
                selectedGuild = selectedPermissionGuild;
                listScroll = 0;
            });
        }

        var permissionY = panelsY + 16;
        // The target is snapshotted so button actions follow what was drawn, even if a mode button
        // click changed permissionTarget first.
        var renderedTarget = permissionTarget;
        for (int index = 0; index < displayedPermissions.length; index++) {
            var permission = displayedPermissions[index];
            var y = permissionY + index * 28;
            drawTexture(context, PERMISSION_SLOT, rightX + 20, y, 240, 25, 480, 49);
            text(context, guildPermissionText(permission), rightX + 28, y + 9, -723724);
            var enabled = enabledPermissions.contains(permission);
            var explicitlyGranted = grantedOverrides.contains(permission);
            var explicitlyDenied = deniedOverrides.contains(permission);
            // Per-row copies are taken so each lambda sends the role, member and guild that were
            // on screen.
            var role = selectedPermissionRole;
            var targetMember = memberName;
            var targetGuild = relationGuild;
            var virtualRole = renderedTarget == PermissionTarget.ROLES && "VISITORS".equalsIgnoreCase(role);
            var allyRole = renderedTarget == PermissionTarget.ROLES && "ALLIES".equalsIgnoreCase(role);
            // In member mode, the buttons highlight only explicit overrides. Otherwise, allow and
            // deny show the enabled state and its inverse.
            var allowSelected = renderedTarget == PermissionTarget.MEMBERS ? explicitlyGranted : enabled;
            var denySelected = renderedTarget == PermissionTarget.MEMBERS ? explicitlyDenied : !enabled;
            permissionStateButton(context, rightX + 268, y, true, allowSelected, allowManageable, mouseX, mouseY, () -> {
                if (virtualRole) command("permissions add " + permission + " guest");
                else if (allyRole) command("permissions add " + permission + " allies");
                else if (renderedTarget == PermissionTarget.ROLES) command("rolepermission set " + role + " " + permission + " true");
                else if (renderedTarget == PermissionTarget.MEMBERS && !targetMember.isBlank()) command("memberpermission set " + targetMember + " " + permission + " " + (explicitlyGranted ? "inherit" : "true"));
                else if (renderedTarget == PermissionTarget.RELATION && !targetGuild.isBlank()) command("permissions add " + permission + " faction " + targetGuild);
            });
            permissionStateButton(context, rightX + 298, y, false, denySelected, denyManageable, mouseX, mouseY, () -> {
                if (virtualRole) command("permissions remove " + permission + " guest");
                else if (allyRole) command("permissions remove " + permission + " allies");
                else if (renderedTarget == PermissionTarget.ROLES) command("rolepermission set " + role + " " + permission + " false");
                else if (renderedTarget == PermissionTarget.MEMBERS && !targetMember.isBlank()) command("memberpermission set " + targetMember + " " + permission + " " + (explicitlyDenied ? "inherit" : "false"));
                else if (renderedTarget == PermissionTarget.RELATION && !targetGuild.isBlank()) command("permissions remove " + permission + " faction " + targetGuild);
            });
        }
    }

    private void renderModal(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        // Clears the page hits and the map hit before the modal is drawn, so only the modal's
        // controls respond while it is open.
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

    private record Hit(int x, int y, int width, int height, boolean enabled, Runnable action, class_2561 label) {
        /**
         * Convenience constructor that leaves the label empty.
         */
        private Hit(int x, int y, int width, int height, boolean enabled, Runnable action) {
            this(x, y, width, height, enabled, action, class_2561.method_43473());
        }

        private boolean contains(double mouseX, double mouseY) {
            return GuildHubPage.inside(mouseX, mouseY, x, y, width, height);
        }
    }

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

    private enum PermissionTarget {
        ROLES,
        MEMBERS,
        RELATION
    }

}
