/*
 * Draws two pages of a guild hub screen: a guild directory for setting relations with other
 * guilds, and a chunk map for managing territory, which can switch to a list of the guild's own
 * claims. Both render methods read a GuildUiIntegration.State snapshot and draw widgets through
 * shared helpers. Clickable areas are added to the hits list as Hit records whose actions change
 * page fields such as section, selectedGuild, listScroll or modal, or send a guild command. Fields
 * such as listScroll, the selected chunk and the one-shot claimStoreOpen flag carry over between
 * frames, so each render pass both reads and updates them.
 */
package fr.ralrovio.mod.client.guild;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1923;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Holds the page's selection, scroll, map and dialog state across frames, so one instance should
 * live as long as the screen that draws it.
 */
public final class GuildHubPage {
    /**
     * Tabs of the hub; each constant stores the translation key for its tab label.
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
     * Text inputs the page can focus, each paired with a character cap, for example 32 for an
     * invite and 160 for a description; NONE means no field has focus.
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
     * Dialog shown over the page, NONE when no dialog is open.
     */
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

    /**
     * Selects whose permissions the permissions tab edits; RELATION is set from the directory
     * together with selectedPermissionGuild.
     */
    private enum PermissionTarget {
        ROLES,
        MEMBERS,
        RELATION
    }

    /**
     * Clickable rectangle recorded while drawing, with an enabled flag and the action to run;
     * contains tests a pointer position against the rectangle through inside.
     */
    private record Hit(int x, int y, int width, int height, boolean enabled, Runnable action) {
        private boolean contains(double mouseX, double mouseY) {
            return GuildHubPage.inside(mouseX, mouseY, x, y, width, height);
        }
    }

    /**
     * Rectangle of the rendered terrain map together with the chunk it was centred on, so a
     * position inside it can later be related to a chunk.
     */
    private record MapHit(int x, int y, int width, int height, int centerX, int centerZ) {
        private boolean contains(double mouseX, double mouseY) {
            return GuildHubPage.inside(mouseX, mouseY, x, y, width, height);
        }
    }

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

    /**
     * Hit areas that the render methods append to, one for each drawn directory row and, through
     * the button helpers, for buttons.
     */
    private final List<Hit> hits = new ArrayList<>();
    private Section section = Section.INFO;
    /**
     * Name of the guild picked in the directory, compared without regard to case; the empty string
     * matches no guild.
     */
    private String selectedGuild = "";
    private Field activeField = Field.NONE;
    private Scrollbar scrollbar;
    /**
     * First visible row for whichever list the page is showing; the directory and the owned-claims
     * list share it, so code that switches lists resets it to 0.
     */
    private int listScroll;

    private int selectedChunkX;
    private int selectedChunkZ;
    /**
     * False until the first map render, which forces the selected chunk onto the map centre.
     */
    private boolean mapSelectionSet;
    /**
     * Integer.MIN_VALUE differs from any real chunk coordinate, so the first territory render
     * always records the current centre.
     */
    private int lastMapCenterX = Integer.MIN_VALUE;
    private int lastMapCenterZ = Integer.MIN_VALUE;
    private MapHit mapHit;
    /**
     * One-shot request that the next territory render turns into the CLAIM_STORE modal and clears.
     */
    private boolean claimStoreOpen;
    /**
     * When true, the territory page shows the owned-claims list in place of the map.
     */
    private boolean showOwnedClaims;
    private Modal modal = Modal.NONE;
    private PermissionTarget permissionTarget = PermissionTarget.ROLES;
    private String selectedPermissionGuild = "";

    /**
     * Lays out the directory list on the left and the details of the selected guild on the right,
     * adding a Hit for each visible row and buttons that send relation commands or jump to the
     * permissions tab.
     */
    private void renderDiplomacy(
            class_332 context,
            GuildUiIntegration.State state,
            int mouseX,
            int mouseY
    ) {
        int leftX = 88;
        int rightX = 450;
        int y = 80;
        pageTitle(context, tr("screen.ralrovio.guilds.guild_directory"), leftX + 2, 55);
        textFieldWithTexture(context, Field.RELATION_SEARCH,
                tr("screen.ralrovio.guilds.search_guild"), "", rightX, 52, 136, 26, DIRECTORY_SEARCH, mouseX, mouseY);
        artButton(context, tr("screen.ralrovio.guilds.search"), rightX + 138, 52, 114, 26, true,
                DIRECTORY_NEUTRAL, DIRECTORY_NEUTRAL_HOVER, 51, mouseX, mouseY, () -> activeField = Field.NONE);

        drawTexture(context, DIRECTORY_LIST, leftX, y, 360, 334, 720, 668);
        drawTexture(context, DIRECTORY_DETAILS, rightX, y, 252, 334, 504, 668);
        List<GuildUiIntegration.GuildSummary> guilds = filteredGuilds(state);
        int rows = 5;
        // Keeps the scroll inside the list, for example 12 guilds and 5 rows allow offsets 0 to 7,
        // while 0 to 5 guilds pin it at 0.
        listScroll = clamp(listScroll, 0, Math.max(0, guilds.size() - rows));
        int listRowsX = leftX + 10;
        int listY = y + 8;
        String group = "";
        int rowY = listY;
        // Shows at most five guilds starting at listScroll, fewer near the end of the list.
        for (int i = 0; i < rows && listScroll + i < guilds.size(); i++) {
            GuildUiIntegration.GuildSummary guild = guilds.get(listScroll + i);
            // A heading is drawn whenever the row starts a new group
            String nextGroup = hasModifiedTerritoryPermissions(state, guild.name())
                    ? "modified"
                    : "ALLY".equalsIgnoreCase(guild.relationship()) ? "allied" : "other";
            // Headings only compare each guild with the one before, so the grouping relies on the
            // order that filteredGuilds returns.
            if (!nextGroup.equals(group)) {
                group = nextGroup;
                text(context, group.equals("modified")
                        ? tr("screen.ralrovio.guilds.modified_permission_guilds")
                        : group.equals("allied") ? tr("screen.ralrovio.guilds.allied_guilds")
                        : tr("screen.ralrovio.guilds.search_results"), listRowsX + 2, rowY, -3026479);
                rowY += 16;
            }
            int ry = rowY;
            // Each row takes 54 pixels plus a 4 pixel gap, and each heading adds 16 more.
            rowY += 58;
            // Headings push rows down until the panel bottom at y + 330 is reached; with three
            // group changes the rows start at 104, 178, 252 and 310, and the fifth would end at
            // 422, so it is dropped.
            if (ry + 54 > y + 330) {
                break;
            }
            boolean active = guild.name().equalsIgnoreCase(selectedGuild);
            boolean hover = inside(mouseX, mouseY, listRowsX, ry, 338, 54);
            class_2960 slot = active ? DIRECTORY_SLOT_ACTIVE : hover ? DIRECTORY_SLOT_HOVER : DIRECTORY_SLOT;
            // Active and hovered slots use a larger texture drawn 2 pixels up and to the left, so
            // they spread evenly beyond the normal 338 by 54 slot.
            drawTexture(context, slot, listRowsX - (active || hover ? 2 : 0), ry - (active || hover ? 2 : 0),
                    active || hover ? 342 : 338, active || hover ? 58 : 54, active || hover ? 683 : 675, active || hover ? 116 : 108);
            drawEmblem(context, guild.emblemBaseColor(), guild.emblemPattern(),
                    guild.emblemPatternColor(), listRowsX + 12, ry + 9, 17, 23);
            centeredFitted(context, class_2561.method_43470(guild.name()), listRowsX + 112, ry + 15, 150, color(guild.color()), 1.18F);
            drawTexture(context, DIRECTORY_STATUS, listRowsX + 258, ry + 8, 69, 25, 138, 49);
            centeredFitted(context, valueText(guild.relationship()), listRowsX + 292, ry + 16, 58,
                    relationColor(guild.relationship()), 1.0F);
            text(context, tr("screen.ralrovio.guilds.members_count",
                    limitValue(guild.memberCount(), guild.memberLimit())), listRowsX + 12, ry + 42, -3026479);
            right(context, tr("screen.ralrovio.guilds.territories_count",
                    guild.claimCount(), guild.claimLimit()), listRowsX + 326, ry + 42, -3026479);
            // Clicking a row stores its guild name, which marks that row active and fills the
            // details panel on the next frame.
            hits.add(new Hit(listRowsX, ry, 338, 54, true, () -> selectedGuild = guild.name()));
        }
        if (guilds.isEmpty()) {
            centered(context, tr("screen.ralrovio.guilds.no_search_results"), leftX + 180, y + 150, -3026479);
        }
        // The scrollbar is sized from the total count of filtered guilds against the 5 visible
        // rows.
        scrollbar(context, leftX + 353, listY, 318, guilds.size(), rows);

        // The selected guild is looked up in the filtered list, and a null result makes the panel
        // show only the select prompt.
        GuildUiIntegration.GuildSummary guild = findGuildSummary(guilds, selectedGuild);
        if (guild == null) {
            centered(context, tr("screen.ralrovio.guilds.select_guild"), rightX + 126, y + 156, -3026479);
            return;
        }
        drawEmblem(context, guild.emblemBaseColor(), guild.emblemPattern(), guild.emblemPatternColor(),
                rightX + 38, y + 14, 18, 24);
        centeredFitted(context, class_2561.method_43470(guild.name()), rightX + 140, y + 24, 156, color(guild.color()), 1.25F);
        memberInfoRow(context, rightX + 6, y + 45, tr("screen.ralrovio.guilds.relation"),
                valueText(guild.relationship()), relationColor(guild.relationship()));
        memberInfoRow(context, rightX + 6, y + 71, tr("screen.ralrovio.guilds.created_on"),
                class_2561.method_43470(formatDate(guild.createdAt())), -723724);
        memberInfoRow(context, rightX + 6, y + 97, tr("screen.ralrovio.guilds.members"),
                class_2561.method_43470(limitValue(guild.memberCount(), guild.memberLimit())), -723724);
        memberInfoRow(context, rightX + 6, y + 123, tr("screen.ralrovio.guilds.claims"),
                class_2561.method_43470(limitValue(guild.claimCount(), guild.claimLimit())), -723724);
        int actionX = rightX + 25;
        // Ally is enabled only with the relation_ally right and when the guild is not already an
        // ally; the relationship is compared without regard to case.
        artButton(context, tr("screen.ralrovio.guilds.ally"), actionX, y + 172, 202, 44,
                state.can("relation_ally") && !"ALLY".equalsIgnoreCase(guild.relationship()),
                DIRECTORY_ALLY, DIRECTORY_ALLY_HOVER, 101, mouseX, mouseY,
                () -> command("ally " + guild.name()));
        artButton(context, tr("screen.ralrovio.guilds.neutral"), actionX, y + 220, 202, 26,
                state.can("relation_neutral") && !"NEUTRAL".equalsIgnoreCase(guild.relationship()),
                DIRECTORY_NEUTRAL, DIRECTORY_NEUTRAL_HOVER, 51, mouseX, mouseY,
                () -> command("neutral " + guild.name()));
        // Enabled if either faction permission right is held; the click switches to the
        // permissions tab aimed at this guild and resets the shared scroll.
        artButton(context, tr("screen.ralrovio.guilds.relation_permissions"), actionX, y + 254, 202, 44,
                state.can("permission_add_faction") || state.can("permission_remove_faction"),
                DIRECTORY_NEUTRAL, DIRECTORY_NEUTRAL_HOVER, 101, mouseX, mouseY,
                () -> {
                    selectedPermissionGuild = guild.name();
                    permissionTarget = PermissionTarget.RELATION;
                    section = Section.PERMISSIONS;
                    listScroll = 0;
                });
    }

    /**
     * Draws an 11 by 10 chunk map around the player, a panel for the selected chunk with claim,
     * release and access buttons, and a summary of the guild's claim counts with a store button.
     */
    private void renderTerritory(
            class_332 context,
            GuildUiIntegration.State state,
            int mouseX,
            int mouseY
    ) {
        // Converts the one-shot store flag into the open dialog before anything is drawn.
        if (claimStoreOpen) {
            claimStoreOpen = false;
            modal = Modal.CLAIM_STORE;
        }
        if (showOwnedClaims) {
            renderOwnedClaims(context, state, mouseX, mouseY);
            return;
        }
        // The state's chunk is the fallback centre; when a player object exists, its live chunk
        // replaces it.
        int centerChunkX = state.currentChunkX();
        int centerChunkZ = state.currentChunkZ();
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            class_1923 playerChunk = client.field_1724.method_31476();
            centerChunkX = playerChunk.field_9181;
            centerChunkZ = playerChunk.field_9180;
        }
        // Ask for fresh data once the player has moved away from the chunk the state was built for
        if (centerChunkX != lastMapCenterX || centerChunkZ != lastMapCenterZ) {
            // Saving the centre means a refresh is requested once per chunk change rather than on
            // every frame.
            lastMapCenterX = centerChunkX;
            lastMapCenterZ = centerChunkZ;
            // A refresh is needed only when the live chunk no longer matches the chunk the state
            // was built for.
            if (centerChunkX != state.currentChunkX() || centerChunkZ != state.currentChunkZ()) {
                requestRefresh(false);
            }
        }
        int viewRadiusX = 5;
        int viewRadiusZ = 5;
        // A selection that falls outside the visible 11-wide, 10-tall grid (centre-5 to centre+5
        // across, centre-5 to centre+4 down) snaps back to the centre chunk.
        if (!mapSelectionSet
                || Math.abs(selectedChunkX - centerChunkX) > viewRadiusX
                || selectedChunkZ - centerChunkZ < -viewRadiusZ
                || selectedChunkZ - centerChunkZ >= viewRadiusZ) {
            selectedChunkX = centerChunkX;
            selectedChunkZ = centerChunkZ;
            mapSelectionSet = true;
        }

        pageTitle(context, tr("screen.ralrovio.guilds.claims"), 90, 55);
        int y = 80;
        drawTexture(context, TERRITORY_MAP_FRAME, 88, y, 360, 334,
                720, 668);
        int mapGridX = 92;
        int mapGridY = y + 7;
        int mapRenderedWidth = 352;
        int mapRenderedHeight = 320;
        renderTerrainMap(context, mapGridX, mapGridY, mapRenderedWidth, mapRenderedHeight, centerChunkX,
                centerChunkZ);

        Map<Long, GuildUiIntegration.Claim> claimIndex = claimsByChunk(state);
        GuildUiIntegration.Claim hoveredClaim = null;
        // Rows span centre-5 to centre+4 and columns centre-5 to centre+5; at 32 pixels per tile
        // that fills the 352 by 320 map area.
        for (int row = 0; row < 10; row++) {
            for (int column = 0; column < 11; column++) {
                int chunkX = centerChunkX + column - viewRadiusX;
                int chunkZ = centerChunkZ + row - viewRadiusZ;
                int x = mapGridX + column * 32;
                int tileY = mapGridY + row * 32;
                // Claims are found by the long key built from the chunk pair, the same key
                // claimsByChunk uses for its map.
                GuildUiIntegration.Claim claim = claimIndex.get(class_1923.method_8331(chunkX, chunkZ));
                renderMapTile(context, state, claimIndex, claim, chunkX, chunkZ, x, tileY, mouseX, mouseY);
                // Records the claim under the pointer so its tooltip can be drawn after all the
                // panels.
                if (claim != null && inside(mouseX, mouseY, x, tileY, 32, 32)) {
                    hoveredClaim = claim;
                }
            }
        }
        renderPlayerMarker(context, client, mapGridX, mapGridY, mapRenderedWidth, mapRenderedHeight, centerChunkX,
                centerChunkZ);
        // Refreshed on each render so it always matches the centre just drawn.
        mapHit = new MapHit(mapGridX, mapGridY, mapRenderedWidth, mapRenderedHeight, centerChunkX, centerChunkZ);

        int rightX = 450;
        drawTexture(context, TERRITORY_DETAILS, rightX, y, 252, 173, 504, 346);
        drawTexture(context, TERRITORY_SUMMARY, rightX, y + 175, 252, 159, 504, 326);
        GuildUiIntegration.Claim selectedClaim = claimIndex.get(class_1923.method_8331(selectedChunkX, selectedChunkZ));
        // Decides whether the action row offers manage buttons, a claim button or the hint text
        // for a chunk owned by another guild.
        boolean ownSelectedClaim = isOwnClaim(state, selectedClaim);
        title(context, tr("screen.ralrovio.guilds.selected_territory"), rightX + 8, y + 7);
        int selectedRowY = y + 32;
        territoryInfoRow(context, rightX + 6, selectedRowY,
                tr("screen.ralrovio.guilds.coordinates"),
                class_2561.method_43470("X=" + chunkToBlock(selectedChunkX) + ", Z=" + chunkToBlock(selectedChunkZ)), -723724);
        class_2561 ownerValue = selectedClaim == null
                ? tr("screen.ralrovio.guilds.free")
                : class_2561.method_43470(selectedClaim.guildName());
        territoryInfoRow(context, rightX + 6, selectedRowY + 26,
                tr("screen.ralrovio.guilds.territory"), ownerValue,
                selectedClaim == null ? -723724 : ownSelectedClaim ? -9247078 : -33936);
        territoryInfoRow(context, rightX + 6, selectedRowY + 52,
                tr("screen.ralrovio.guilds.required_role"),
                selectedClaim == null ? class_2561.method_43470("—") : valueText(selectedClaim.accessLevel()), -723724);

        int buttonY = y + 120;
        if (ownSelectedClaim) {
            // Lowering access stops at MEMBER and raising stops at OWNER, on top of the matching
            // right; the commands carry the selected chunk coordinates.
            boolean canDecrease = state.can("access_decrease") && !"MEMBER".equalsIgnoreCase(selectedClaim.accessLevel());
            boolean canIncrease = state.can("access_increase") && !"OWNER".equalsIgnoreCase(selectedClaim.accessLevel());
            button(context, class_2561.method_43470("−"), rightX + 7, buttonY, 24, 32, canDecrease,
                    -12895429, mouseX, mouseY, () -> command("access decrease at " + selectedChunkX + " " + selectedChunkZ));
            artButton(context, tr("screen.ralrovio.guilds.release_territory"), rightX + 34, buttonY - 9, 184, 51, state.can("unclaim"),
                    TERRITORY_NEGATIVE, TERRITORY_NEGATIVE_HOVER, 101, mouseX, mouseY,
                    () -> command("unclaim at " + selectedChunkX + " " + selectedChunkZ));
            button(context, class_2561.method_43470("+"), rightX + 221, buttonY, 24, 32, canIncrease,
                    -12895429, mouseX, mouseY, () -> command("access increase at " + selectedChunkX + " " + selectedChunkZ));
        } else if (selectedClaim == null) {
            // Claiming a free chunk also needs room under the limit, so at 10 of 10 claims the
            // button is disabled.
            artButton(context, tr("screen.ralrovio.guilds.obtain_territory"), rightX + 25, buttonY - 9,
                    202, 51, state.can("claim") && state.claimCount() < state.claimLimit(),
                    TERRITORY_POSITIVE, TERRITORY_POSITIVE_HOVER, 101, mouseX, mouseY,
                    () -> command("claim at " + selectedChunkX + " " + selectedChunkZ));
        } else {
            wrapped(context, tr("screen.ralrovio.guilds.other_claim_hint"), rightX + 12, buttonY - 1, 228, -3026479, 4);
        }

        int summaryY = y + 175;
        class_2561 summaryTitle = tr("screen.ralrovio.guilds.territory_information");
        int summaryTitleX = rightX + 8;
        // The help button sits after the title, whose width is scaled by 1.16 with a 6 pixel gap,
        // capped at rightX + 222; a 100 pixel title puts it at 458 + 116 + 6 = 580.
        int helpButtonX = Math.min(rightX + 222, summaryTitleX
                + Math.round(textRenderer().method_27525(summaryTitle) * 1.16F) + 6);
        int helpButtonY = summaryY + 3;
        title(context, summaryTitle, summaryTitleX, summaryY + 7);
        button(context, class_2561.method_43470(""), helpButtonX, helpButtonY, 20, 20, true,
                -12895429, mouseX, mouseY, () -> {
        });
        class_2561 helpIcon = class_2561.method_43470("i");
        // Centres the single-character icon across the 21 pixel span that starts at the button's
        // left edge.
        text(context, helpIcon, helpButtonX + (21 - textRenderer().method_27525(helpIcon)) / 2,
                helpButtonY + 6, -723724);
        territoryInfoRow(context, rightX + 6, summaryY + 34,
                tr("screen.ralrovio.guilds.owned_territories"),
                class_2561.method_43470(state.claimCount() + "/" + state.claimLimit()), -723724);
        // Remaining purchasable claims are the free limit minus those already used, floored at 0;
        // a limit of 5 with 2 used gives 3, and 2 with 5 used gives 0.
        int purchasableCount = Math.max(0,
                state.additionalClaimsFreeLimit() - state.additionalClaimsFree());
        class_2561 purchasableLabel = tr("screen.ralrovio.guilds.purchasable_territories").method_27661()
                .method_10852(class_2561.method_43470(" 人")
                        .method_27694(style -> style.method_36139(-723724)));
        territoryInfoRow(context, rightX + 6, summaryY + 60, purchasableLabel,
                class_2561.method_43470(Integer.toString(purchasableCount)), -723724);
        // Opening the store needs the purchase right and at least one offer in the state.
        artButton(context, tr("screen.ralrovio.guilds.buy_territories"), rightX + 25,
                summaryY + 96, 202, 51,
                state.can("purchase_claims")
                        && !state.claimOffers().isEmpty(), TERRITORY_IMPORTANT,
                TERRITORY_IMPORTANT_HOVER, 101, mouseX, mouseY, () -> modal = Modal.CLAIM_STORE);
        // At most one tooltip is drawn, in order of priority: the help button, the minus button,
        // the plus button, then a hovered claim.
        if (inside(mouseX, mouseY, helpButtonX, helpButtonY, 20, 20)) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.claim_limit_help"), mouseX, mouseY);
        } else if (ownSelectedClaim && inside(mouseX, mouseY, rightX + 7, buttonY, 24, 32)) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.access_decrease_help"), mouseX, mouseY);
        } else if (ownSelectedClaim && inside(mouseX, mouseY, rightX + 221, buttonY, 24, 32)) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.access_increase_help"), mouseX, mouseY);
        } else if (hoveredClaim != null) {
            // Own claims show only coordinates; other claims also name their guild.
            class_2561 tooltip = isOwnClaim(state, hoveredClaim)
                    ? tr("screen.ralrovio.guilds.map_hover_own", chunkToBlock(hoveredClaim.chunkX()), chunkToBlock(hoveredClaim.chunkZ()))
                    : tr("screen.ralrovio.guilds.map_hover_other", hoveredClaim.guildName(),
                    chunkToBlock(hoveredClaim.chunkX()), chunkToBlock(hoveredClaim.chunkZ()));
            renderSimpleTooltip(context, tooltip, mouseX, mouseY);
        }
    }

    /**
     * Lists the guild's claims seven to a page with coordinates, server, dimension and required
     * role; the back button returns to the map.
     */
    private void renderOwnedClaims(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        pageTitle(context, tr("screen.ralrovio.guilds.my_territories"), 90, 55);
        // Leaving the list resets the shared scroll so the map page does not inherit the list
        // offset.
        backButton(context, 598, 50, mouseX, mouseY, () -> {
            showOwnedClaims = false;
            listScroll = 0;
        });
        panel(context, 88, 80, 614, 334);
        int rows = 7;
        // Same clamp as the directory with 7 rows, for example 10 claims allow offsets 0 to 3.
        listScroll = clamp(listScroll, 0, Math.max(0, state.ownedClaims().size() - rows));
        for (int i = 0; i < rows && listScroll + i < state.ownedClaims().size(); i++) {
            GuildUiIntegration.Claim claim = state.ownedClaims().get(listScroll + i);
            // Each entry takes 38 pixels plus a 6 pixel gap, so seven entries run from 90 to 352.
            int y = 90 + i * 44;
            subPanel(context, 98, y, 586, 38);
            text(context, tr("screen.ralrovio.guilds.claim_coordinates",
                    chunkToBlock(claim.chunkX()), chunkToBlock(claim.chunkZ())), 110, y + 8,
                    -723724);
            text(context, tr("screen.ralrovio.guilds.claim_world", claim.server(),
                    shortDimension(claim.dimension())), 110, y + 22, -3026479);
            right(context, tr("screen.ralrovio.guilds.required_role_value", valueText(claim.accessLevel())), 672, y + 15, -723724);
        }
        if (state.ownedClaims().isEmpty()) {
            centered(context, tr("screen.ralrovio.guilds.no_owned_territories"), 395, 240, -3026479);
        }
        // Sized from the total claim count against the 7 visible rows.
        scrollbar(context, 690, 90, 306, state.ownedClaims().size(), rows);
    }
}
