package fr.ralrovio.mod.client.guild;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1923;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/*
 * This file holds one section of the guild hub screen class. It draws the
 * diplomacy view (guild directory, search, and relation actions) and the
 * territory view (claim map, selected territory details, and tooltips).
 * The members below are declared in other sections of the same class.
 *
 * Members used here from other sections:
 *   private static boolean isOwnClaim(GuildUiIntegration.State state, GuildUiIntegration.Claim claim)
 *   private Map<Long, GuildUiIntegration.Claim> claimsByChunk(GuildUiIntegration.State state)
 *   private void command(String command)
 *   private List<GuildUiIntegration.GuildSummary> filteredGuilds(GuildUiIntegration.State state)
 *   private void artButton(class_332 context, class_2561 label, int x, int y, int width, int height, boolean enabled, class_2960 normal, class_2960 hover, int sourceHeight, int mouseX, int mouseY, Runnable action)
 *   private void artButton(class_332 context, class_2561 label, int x, int y, int width, int height, boolean enabled, class_2960 normal, class_2960 hover, int sourceWidth, int sourceHeight, int mouseX, int mouseY, Runnable action)
 *   private void memberInfoRow(class_332 context, int x, int y, class_2561 label, class_2561 value, int valueColor)
 *   private void territoryInfoRow(class_332 context, int x, int y, class_2561 label, class_2561 value, int valueColor)
 *   private void renderSimpleTooltip(class_332 context, class_2561 value, int mouseX, int mouseY)
 *   private void button(class_332 context, class_2561 label, int x, int y, int width, int height, boolean enabled, int accent, int mouseX, int mouseY, Runnable action)
 *   private void title(class_332 context, class_2561 value, int x, int y)
 *   private void pageTitle(class_332 context, class_2561 value, int x, int y)
 *   private void text(class_332 context, class_2561 value, int x, int y, int color)
 *   private void centered(class_332 context, class_2561 value, int centerX, int y, int color)
 *   private void centeredFitted(class_332 context, class_2561 value, int centerX, int y, int maxWidth, int color, float preferredScale)
 *   private static void drawTexture(class_332 context, class_2960 texture, int x, int y, int width, int height, int textureWidth, int textureHeight)
 *   private static GuildUiIntegration.GuildSummary findGuildSummary(List<GuildUiIntegration.GuildSummary> guilds, String name)
 *   private static class_2561 valueText(String value)
 *   private static int chunkToBlock(int chunkCoordinate)
 *   private static String limitValue(int current, int limit)
 *   private static int color(String name)
 *   private static int relationColor(String relation)
 *   private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height)
 *   private static int clamp(int value, int min, int max)
 *   private static class_2561 tr(String key, Object... args)
 *   private static class_327 textRenderer()
 *   private record MapHit(int x, int y, int width, int height, int centerX, int centerZ)
 */
public final class GuildHubPage {
    private static final class_2960 DIRECTORY_LIST = guildTexture("guild_guildes/guild_member_members.png");
    private static final class_2960 DIRECTORY_DETAILS = guildTexture("guild_guildes/guild_member_infos.png");
    private static final class_2960 DIRECTORY_SEARCH = guildTexture("guild_guildes/guild_member_search.png");
    private static final class_2960 DIRECTORY_SLOT = guildTexture("guild_guildes/guild_member_slot.png");
    private static final class_2960 DIRECTORY_SLOT_HOVER = guildTexture("guild_guildes/guild_member_slot_hover.png");
    private static final class_2960 DIRECTORY_SLOT_ACTIVE = guildTexture("guild_guildes/guild_member_slot_active.png");
    private static final class_2960 DIRECTORY_STATUS = guildTexture("guild_guildes/guild_guildes_status.png");
    private static final class_2960 DIRECTORY_ALLY = guildTexture("guild_guildes/guild_button_alliance.png");
    private static final class_2960 DIRECTORY_ALLY_HOVER = guildTexture("guild_guildes/guild_button_alliance_hover.png");
    private static final class_2960 DIRECTORY_NEUTRAL = guildTexture("guild_guildes/guild_small_button.png");
    private static final class_2960 DIRECTORY_NEUTRAL_HOVER = guildTexture("guild_guildes/guild_small_button_hover.png");

    private static final class_2960 TERRITORY_MAP_FRAME = guildTexture("guild_territoires/guild_territoire_map.png");
    private static final class_2960 TERRITORY_DETAILS = guildTexture("guild_territoires/guild_territoire.png");
    private static final class_2960 TERRITORY_SUMMARY = guildTexture("guild_territoires/guild_territoire_select.png");
    private static final class_2960 TERRITORY_POSITIVE = guildTexture("guild_territoires/guild_button_positive.png");
    private static final class_2960 TERRITORY_POSITIVE_HOVER = guildTexture("guild_territoires/guild_button_positive_hover.png");
    private static final class_2960 TERRITORY_NEGATIVE = guildTexture("guild_territoires/guild_button_negative.png");
    private static final class_2960 TERRITORY_NEGATIVE_HOVER = guildTexture("guild_territoires/guild_button_negative_hover.png");
    private static final class_2960 TERRITORY_IMPORTANT = guildTexture("guild_territoires/guild_button_important.png");
    private static final class_2960 TERRITORY_IMPORTANT_HOVER = guildTexture("guild_territoires/guild_button_important_hover.png");

    private final List<Hit> hits = new ArrayList<>();

    private Section section = Section.INFO;
    private Field activeField = Field.NONE;
    private String selectedGuild = "";
    private int listScroll;
    private Scrollbar scrollbar;
    private boolean mapSelectionSet;
    private int selectedChunkX;
    private int selectedChunkZ;
    private int lastMapCenterX = Integer.MIN_VALUE;
    private int lastMapCenterZ = Integer.MIN_VALUE;
    private MapHit mapHit;
    private boolean claimStoreOpen;
    private boolean showOwnedClaims;
    private Modal modal = Modal.NONE;
    private PermissionTarget permissionTarget = PermissionTarget.ROLES;
    private String selectedPermissionGuild = "";

    private enum Section {
        INFO("screen.ralrovio.guilds.tab.info"),
        MEMBERS("screen.ralrovio.guilds.tab.members"),
        TERRITORY("screen.ralrovio.guilds.tab.territories"),
        PERMISSIONS("screen.ralrovio.guilds.tab.permissions"),
        GUILDS("screen.ralrovio.guilds.tab.guilds"),
        JOURNAL("screen.ralrovio.guilds.tab.journal");
        private final String translationKey;
        Section(String translationKey) { this.translationKey = translationKey; }
    }

    private enum Modal { NONE, IDENTITY, DESCRIPTION, MOTD, PROMOTE, DEMOTE, TRANSFER, KICK, CLAIM_STORE }
    private enum PermissionTarget { ROLES, MEMBERS, RELATION }

    private enum Field {
        NONE(0), CREATE(48), INVITE(32), RELATION_SEARCH(48), NAME(48), DESCRIPTION(160), MOTD(160);
        private final int maxLength;
        Field(int maxLength) { this.maxLength = maxLength; }
    }

    private record Hit(int x, int y, int width, int height, boolean enabled, Runnable action, class_2561 label) {
        private Hit(int x, int y, int width, int height, boolean enabled, Runnable action) {
            this(x, y, width, height, enabled, action, class_2561.method_43473());
        }

        private boolean contains(double mouseX, double mouseY) {
            return GuildHubPage.inside(mouseX, mouseY, x, y, width, height);
        }
    }

    private void renderDiplomacy(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        int listY = 80;
        int detailsX = 450;
        pageTitle(context, tr("screen.ralrovio.guilds.guild_directory"), 90, 55);
        textFieldWithTexture(context, Field.RELATION_SEARCH, tr("screen.ralrovio.guilds.search_guild"), "", detailsX, 52, 136, 26, DIRECTORY_SEARCH, mouseX, mouseY);
        artButton(context, tr("screen.ralrovio.guilds.search"), detailsX + 138, 52, 114, 26, true, DIRECTORY_NEUTRAL, DIRECTORY_NEUTRAL_HOVER, 51, mouseX, mouseY, () -> activeField = Field.NONE);
        // The source textures are twice the drawn size, such as 720x668 drawn at 360x334.
        drawTexture(context, DIRECTORY_LIST, 88, listY, 360, 334, 720, 668);
        drawTexture(context, DIRECTORY_DETAILS, detailsX, listY, 252, 334, 504, 668);
        List<GuildUiIntegration.GuildSummary> guilds = filteredGuilds(state);
        int visible = 5;
        // The scroll is clamped on every render so a shrinking filtered list cannot leave it past
        // the last full page. With 7 guilds and 5 visible, the maximum is 2.
        listScroll = clamp(listScroll, 0, Math.max(0, guilds.size() - visible));
        int rowX = 98;
        int rowY = listY + 8;
        String currentGroup = "";
        for (int index = 0; index < visible && listScroll + index < guilds.size(); index++) {
            GuildUiIntegration.GuildSummary guild = guilds.get(listScroll + index);
            // A guild with modified territory permissions is grouped as "modified" even if it is
            // an ally. A header is printed whenever the group changes from the previous row, so a
            // list that is not sorted by group can repeat a header.
            String group = hasModifiedTerritoryPermissions(state, guild.name()) ? "modified" : "ALLY".equalsIgnoreCase(guild.relationship()) ? "allied" : "other";
            if (!group.equals(currentGroup)) {
                class_2561 label = group.equals("modified") ? tr("screen.ralrovio.guilds.modified_permission_guilds") : group.equals("allied") ? tr("screen.ralrovio.guilds.allied_guilds") : tr("screen.ralrovio.guilds.search_results");
                text(context, label, rowX + 2, rowY, 0xFFD1D1D1);
                rowY += 16;
                currentGroup = group;
            }
            int y = rowY;
            rowY += 58;
            // Group headers take 16 pixels each, so fewer than five rows may fit. The row stops
            // before its 54-pixel slot would pass the list bottom at listY + 330.
            if (y + 54 > listY + 330) break;
            boolean selected = guild.name().equalsIgnoreCase(selectedGuild);
            boolean hovered = inside(mouseX, mouseY, rowX, y, 338, 54);
            class_2960 slot = selected ? DIRECTORY_SLOT_ACTIVE : hovered ? DIRECTORY_SLOT_HOVER : DIRECTORY_SLOT;
            // Selected or hovered slots are drawn 2 pixels larger on each side with a larger
            // source texture, so the highlight surrounds the normal 338x54 slot.
            drawTexture(context, slot, rowX - (selected || hovered ? 2 : 0), y - (selected || hovered ? 2 : 0), selected || hovered ? 342 : 338, selected || hovered ? 58 : 54, selected || hovered ? 683 : 675, selected || hovered ? 116 : 108);
            VanillaGuildBannerRenderer.draw(context, guild.banner(), rowX + 12, y + 9, 17, 23);
            centeredFitted(context, class_2561.method_43470(guild.name()), rowX + 112, y + 15, 150, color(guild.color()), 1.18F);
            drawTexture(context, DIRECTORY_STATUS, rowX + 258, y + 8, 69, 25, 138, 49);
            centeredFitted(context, valueText(guild.relationship()), rowX + 292, y + 16, 58, relationColor(guild.relationship()), 1.0F);
            text(context, tr("screen.ralrovio.guilds.members_count", limitValue(guild.memberCount(), guild.memberLimit())), rowX + 12, y + 42, 0xFFD1D1D1);
            right(context, tr("screen.ralrovio.guilds.territories_count", guild.claimCount(), guild.claimLimit()), rowX + 326, y + 42, 0xFFD1D1D1);
            // The lambda captures this row's guild, so a click selects the name that was drawn and
            // not whatever sits at the index later.
            hits.add(new Hit(rowX, y, 338, 54, true, () -> selectedGuild = guild.name()));
        }
        if (guilds.isEmpty()) centered(context, tr("screen.ralrovio.guilds.no_search_results"), 268, listY + 150, 0xFFD1D1D1);
        scrollbar(context, 441, listY + 8, 318, guilds.size(), visible);
        // The details panel looks up the selection in the filtered list, so a selected guild
        // hidden by the search shows the select prompt instead.
        GuildUiIntegration.GuildSummary guild = findGuildSummary(guilds, selectedGuild);
        if (guild == null) {
            centered(context, tr("screen.ralrovio.guilds.select_guild"), detailsX + 126, listY + 156, 0xFFD1D1D1);
            return;
        }
        VanillaGuildBannerRenderer.draw(context, guild.banner(), detailsX + 38, listY + 14, 18, 24);
        centeredFitted(context, class_2561.method_43470(guild.name()), detailsX + 140, listY + 24, 156, color(guild.color()), 1.25F);
        memberInfoRow(context, detailsX + 6, listY + 45, tr("screen.ralrovio.guilds.relation"), valueText(guild.relationship()), relationColor(guild.relationship()));
        memberInfoRow(context, detailsX + 6, listY + 71, tr("screen.ralrovio.guilds.created_on"), class_2561.method_43470(formatDate(guild.createdAt())), 0xFFF4F4F4);
        memberInfoRow(context, detailsX + 6, listY + 97, tr("screen.ralrovio.guilds.members"), class_2561.method_43470(limitValue(guild.memberCount(), guild.memberLimit())), 0xFFF4F4F4);
        memberInfoRow(context, detailsX + 6, listY + 123, tr("screen.ralrovio.guilds.claims"), class_2561.method_43470(limitValue(guild.claimCount(), guild.claimLimit())), 0xFFF4F4F4);
        int buttonX = detailsX + 25;
        // The ally button is disabled when the guild is already an ally, and the neutral button
        // works the same way for NEUTRAL, so neither sends a command that changes nothing.
        artButton(context, tr("screen.ralrovio.guilds.ally"), buttonX, listY + 172, 202, 44, state.can("relation_ally") && !"ALLY".equalsIgnoreCase(guild.relationship()), DIRECTORY_ALLY, DIRECTORY_ALLY_HOVER, 101, mouseX, mouseY, () -> command("ally " + guild.name()));
        artButton(context, tr("screen.ralrovio.guilds.neutral"), buttonX, listY + 220, 202, 26, state.can("relation_neutral") && !"NEUTRAL".equalsIgnoreCase(guild.relationship()), DIRECTORY_NEUTRAL, DIRECTORY_NEUTRAL_HOVER, 51, mouseX, mouseY, () -> command("neutral " + guild.name()));
        // Opening the relation permissions jumps to the permissions section for this guild. The
        // scroll is reset there because the shared listScroll belongs to a different list.
        artButton(context, tr("screen.ralrovio.guilds.relation_permissions"), buttonX, listY + 254, 202, 44, state.can("permission_add_faction") || state.can("permission_remove_faction"), DIRECTORY_NEUTRAL, DIRECTORY_NEUTRAL_HOVER, 101, mouseX, mouseY, () -> {
            selectedPermissionGuild = guild.name();
            permissionTarget = PermissionTarget.RELATION;
            section = Section.PERMISSIONS;
            listScroll = 0;
        });
    }

    private void renderTerritory(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        // The claim-store flag is consumed on the first render and turned into the modal, so it
        // opens once per request rather than on every frame.
        if (claimStoreOpen) {
            claimStoreOpen = false;
            modal = Modal.CLAIM_STORE;
        }
        if (showOwnedClaims) {
            renderOwnedClaims(context, state, mouseX, mouseY);
            return;
        }
        // Center the map on the player's current chunk when a player is present.
        int centerX = state.currentChunkX();
        int centerZ = state.currentChunkZ();
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            class_1923 playerChunk = client.field_1724.method_31476();
            centerX = playerChunk.field_9181;
            centerZ = playerChunk.field_9180;
        }
        // The refresh is requested only when the map center actually moves, not every frame; the
        // sentinel starting values of Integer.MIN_VALUE make the first render count as a move.
        if (centerX != lastMapCenterX || centerZ != lastMapCenterZ) {
            lastMapCenterX = centerX;
            lastMapCenterZ = centerZ;
            // No refresh is needed when the player's chunk already matches the chunk the state was
            // built for, since the claims shown already cover that area.
            if (centerX != state.currentChunkX() || centerZ != state.currentChunkZ()) requestRefresh(false);
        }
        int radiusX = 5; // 11 columns in a 352x320 map surface.
        int radiusZ = 5; // 10 rows in the same map surface.
        // The selection snaps back to the center when it is unset or has left the visible grid, so
        // the details panel never describes a chunk that is not on the map.
        if (!mapSelectionSet || Math.abs(selectedChunkX - centerX) > radiusX || Math.abs(selectedChunkZ - centerZ) > radiusZ) {
            selectedChunkX = centerX;
            selectedChunkZ = centerZ;
            mapSelectionSet = true;
        }
        pageTitle(context, tr("screen.ralrovio.guilds.claims"), 90, 55);
        int y = 80;
        drawTexture(context, TERRITORY_MAP_FRAME, 88, y, 360, 334, 720, 668);
        int mapX = 92;
        int mapY = y + 7;
        int mapWidth = 352;
        int mapHeight = 320;
        renderTerrainMap(context, mapX, mapY, mapWidth, mapHeight, centerX, centerZ);
        Map<Long, GuildUiIntegration.Claim> claims = claimsByChunk(state);
        GuildUiIntegration.Claim mapHoveredClaim = null;
        // The grid is 10 rows by 11 columns of 32-pixel tiles, giving 320 by 352 pixels to match
        // mapHeight and mapWidth. Rows run from centerZ - 5 to centerZ + 4, so the last row below
        // the center is not drawn even though radiusZ allows it.
        for (int row = 0; row < 10; row++) for (int column = 0; column < 11; column++) {
            int chunkX = centerX + column - radiusX, chunkZ = centerZ + row - radiusZ;
            int tileX = mapX + column * 32, tileY = mapY + row * 32;
            GuildUiIntegration.Claim claim = claims.get(class_1923.method_8331(chunkX, chunkZ));
            renderMapTile(context, state, claims, claim, chunkX, chunkZ, tileX, tileY, mouseX, mouseY);
            // Later tiles overwrite earlier ones, but tiles do not overlap, so at most one claim
            // can match the mouse.
            if (claim != null && inside(mouseX, mouseY, tileX, tileY, 32, 32)) mapHoveredClaim = claim;
        }
        renderPlayerMarker(context, client, mapX, mapY, mapWidth, mapHeight, centerX, centerZ);
        // Remember the map bounds and center for input handling.
        mapHit = new MapHit(mapX, mapY, mapWidth, mapHeight, centerX, centerZ);
        int detailsX = 450;
        drawTexture(context, TERRITORY_DETAILS, detailsX, y, 252, 173, 504, 346);
        drawTexture(context, TERRITORY_SUMMARY, detailsX, y + 175, 252, 159, 504, 326);
        // The claim is looked up again by the selected chunk rather than the hovered one; a null
        // result means the chunk is free.
        GuildUiIntegration.Claim claim = claims.get(class_1923.method_8331(selectedChunkX, selectedChunkZ));
        boolean own = isOwnClaim(state, claim);
        title(context, tr("screen.ralrovio.guilds.selected_territory"), detailsX + 8, y + 7);
        territoryInfoRow(context, detailsX + 6, y + 32, tr("screen.ralrovio.guilds.coordinates"), class_2561.method_43470("X=" + chunkToBlock(selectedChunkX) + ", Z=" + chunkToBlock(selectedChunkZ)), 0xFFF4F4F4);
        class_2561 territory = claim == null ? tr("screen.ralrovio.guilds.free") : class_2561.method_43470(claim.guildName());
        territoryInfoRow(context, detailsX + 6, y + 58, tr("screen.ralrovio.guilds.territory"), territory, claim == null ? 0xFFF4F4F4 : own ? 0xFF72E69A : 0xFFFF7B70);
        territoryInfoRow(context, detailsX + 6, y + 84, tr("screen.ralrovio.guilds.required_role"), claim == null ? class_2561.method_43470("\u2014") : valueText(claim.accessLevel()), 0xFFF4F4F4);
        if (own) {
            // MEMBER and OWNER act as the ends of the access range, so decrease is disabled at
            // MEMBER and increase is disabled at OWNER.
            boolean canDecrease = state.can("access_decrease") && !"MEMBER".equalsIgnoreCase(claim.accessLevel());
            boolean canIncrease = state.can("access_increase") && !"OWNER".equalsIgnoreCase(claim.accessLevel());
            button(context, class_2561.method_43470("\u2212"), detailsX + 7, y + 120, 24, 32, canDecrease, 0xFF3B3B3B, mouseX, mouseY, () -> command("access decrease at " + selectedChunkX + " " + selectedChunkZ));
            artButton(context, tr("screen.ralrovio.guilds.release_territory"), detailsX + 34, y + 111, 184, 51, state.can("unclaim"), TERRITORY_NEGATIVE, TERRITORY_NEGATIVE_HOVER, 101, mouseX, mouseY, () -> command("unclaim at " + selectedChunkX + " " + selectedChunkZ));
            button(context, class_2561.method_43470("+"), detailsX + 221, y + 120, 24, 32, canIncrease, 0xFF3B3B3B, mouseX, mouseY, () -> command("access increase at " + selectedChunkX + " " + selectedChunkZ));
        } else if (claim == null) {
            // Claiming needs both the permission and spare capacity. With claimCount equal to
            // claimLimit, for example 8/8, the button is disabled.
            artButton(context, tr("screen.ralrovio.guilds.obtain_territory"), detailsX + 25, y + 111, 202, 51, state.can("claim") && state.claimCount() < state.claimLimit(), TERRITORY_POSITIVE, TERRITORY_POSITIVE_HOVER, 101, mouseX, mouseY, () -> command("claim at " + selectedChunkX + " " + selectedChunkZ));
        } else {
            wrapped(context, tr("screen.ralrovio.guilds.other_claim_hint"), detailsX + 12, y + 119, 228, 0xFFD1D1D1, 4);
        }
        int infoY = y + 175;
        class_2561 titleText = tr("screen.ralrovio.guilds.territory_information");
        int titleTextX = detailsX + 8;
        // The info button sits just after the title, whose width is scaled by 1.16 to match how
        // title draws. For a 100-pixel title it lands at detailsX + 8 + 116 + 6, and it never goes
        // past detailsX + 222.
        int infoButtonX = Math.min(detailsX + 222, titleTextX + Math.round(textRenderer().method_27525(titleText) * 1.16F) + 6);
        int infoButtonY = infoY + 3;
        title(context, titleText, titleTextX, infoY + 7);
        button(context, class_2561.method_43470(""), infoButtonX, infoButtonY, 20, 20, true, 0xFF3B3B3B, mouseX, mouseY, () -> {});
        class_2561 infoText = class_2561.method_43470("i");
        // This centres the "i" in a 21-pixel span over the 20-pixel button.
        text(context, infoText, infoButtonX + (21 - textRenderer().method_27525(infoText)) / 2, infoButtonY + 6, 0xFFF4F4F4);
        territoryInfoRow(context, detailsX + 6, infoY + 34, tr("screen.ralrovio.guilds.owned_territories"), class_2561.method_43470(state.claimCount() + "/" + state.claimLimit()), 0xFFF4F4F4);
        // This is clamped at zero so a used count above the free limit never shows a negative
        // number.
        int purchasableTerritories = Math.max(0, state.additionalClaimsFreeLimit() - state.additionalClaimsFree());
        class_2561 purchasableClaims = tr("screen.ralrovio.guilds.purchasable_territories").method_27661().method_10852(class_2561.method_43470(" \u4eba").method_27694(style -> style.method_36139(0xFFF4F4F4)));
        territoryInfoRow(context, detailsX + 6, infoY + 60, purchasableClaims, class_2561.method_43470(Integer.toString(purchasableTerritories)), 0xFFF4F4F4);
        // The button stays disabled when there are no offers, because the claim store modal would
        // have nothing to list.
        artButton(context, tr("screen.ralrovio.guilds.buy_territories"), detailsX + 25, infoY + 96, 202, 51, state.can("purchase_claims") && !state.claimOffers().isEmpty(), TERRITORY_IMPORTANT, TERRITORY_IMPORTANT_HOVER, 101, mouseX, mouseY, () -> modal = Modal.CLAIM_STORE);
        // Only one tooltip is drawn per frame. The help buttons take priority over the map hover,
        // and the access help tooltips only apply when the access buttons are shown for an own
        // claim.
        if (inside(mouseX, mouseY, infoButtonX, infoButtonY, 20, 20)) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.claim_limit_help"), mouseX, mouseY);
        } else if (own && inside(mouseX, mouseY, detailsX + 7, y + 120, 24, 32)) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.access_decrease_help"), mouseX, mouseY);
        } else if (own && inside(mouseX, mouseY, detailsX + 221, y + 120, 24, 32)) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.access_increase_help"), mouseX, mouseY);
        } else if (mapHoveredClaim != null) {
            class_2561 mapHoverText = isOwnClaim(state, mapHoveredClaim)
                    ? tr("screen.ralrovio.guilds.map_hover_own", chunkToBlock(mapHoveredClaim.chunkX()), chunkToBlock(mapHoveredClaim.chunkZ()))
                    : tr("screen.ralrovio.guilds.map_hover_other", mapHoveredClaim.guildName(), chunkToBlock(mapHoveredClaim.chunkX()), chunkToBlock(mapHoveredClaim.chunkZ()));
            renderSimpleTooltip(context, mapHoverText, mouseX, mouseY);
        }
    }

}
