/*
 * Draws three views of a guild hub screen: a paged activity journal, a guild profile with a member
 * grid, and a chunk map of nearby claims laid over a terrain picture. The terrain picture covers
 * 11 by 10 chunks at 16 pixels per chunk (176 by 160) and is filled in a few chunks per call,
 * centre first. It is restarted whenever the world object or the centre chunk changes. Claims are
 * indexed by packed chunk key once per state object, and that index is reused until a different
 * state object arrives. Instance fields hold the open section, the member scroll offset, the
 * selected chunk and the terrain build progress across frames.
 */
package fr.ralrovio.mod.client.guild;

import fr.ralrovio.mod.common.RalrovioCommon;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1163;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3620;
import net.minecraft.class_5253;
import net.minecraft.class_638;

public final class GuildHubPage {
    /**
     * Each tab constant carries the translation key used for its label.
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

    private enum DiscoveryMode {LANDING, JOIN, CREATE}

    /**
     * Computed once at class load: the 110 map cell indices, sorted so cells near the centre cell
     * (column 5, row 5) are built first.
     */
    private static final int[] TERRAIN_BUILD_ORDER = terrainBuildOrder();
    /**
     * Plain RGB values without alpha; renderMapTile adds full alpha to the entry that claimColor
     * picks by guild name.
     */
    private static final int[] CLAIM_COLORS = {0xE46B55, 0xD46FC0, 0x6F8FE8, 0x53B9C7, 0xE09B48, 0xA57BE8};
    private static final class_2960 OVERVIEW_INFO = guildTexture("guild/guild_background_infos.png");
    private static final class_2960 OVERVIEW_DESCRIPTION = guildTexture("guild/guild_background_desc.png");
    private static final class_2960 OVERVIEW_MEMBERS = guildTexture("guild/guild_background_membres.png");
    private static final class_2960 OVERVIEW_MOTD = guildTexture("guild/guild_background_motd.png");
    private static final class_2960 OVERVIEW_TERRITORIES = guildTexture("guild/guild_background_territoires.png");
    private static final class_2960 OVERVIEW_SLOT = guildTexture("guild/guild_slot_background.png");
    private static final class_2960 DIRECTORY_ALLY = guildTexture("guild_guildes/guild_button_alliance.png");
    private static final class_2960 DIRECTORY_ALLY_HOVER = guildTexture("guild_guildes/guild_button_alliance_hover.png");
    private static final class_2960 DIRECTORY_NEUTRAL = guildTexture("guild_guildes/guild_small_button.png");
    private static final class_2960 DIRECTORY_NEUTRAL_HOVER = guildTexture("guild_guildes/guild_small_button_hover.png");

    private Section section = Section.INFO;
    /**
     * Index of the first member head shown in the profile grid; renderGuildProfile clamps it on
     * every draw, so out-of-range values set elsewhere are corrected there.
     */
    private int listScroll;
    private Scrollbar scrollbar;
    /**
     * The chunk whose tile gets the 2-pixel gold border in renderMapTile; the selection border
     * takes priority over the hover border.
     */
    private int selectedChunkX;
    private int selectedChunkZ;
    /**
     * These fields record which world and centre chunk the terrain texture currently shows. The
     * Integer.MIN_VALUE centre never matches a real centre, so the first render starts a fresh
     * build.
     */
    private class_638 terrainWorld;
    private class_1043 terrainTexture;
    private class_2960 terrainTextureId;
    private int terrainCenterX = Integer.MIN_VALUE;
    private int terrainCenterZ = Integer.MIN_VALUE;
    /**
     * Position in TERRAIN_BUILD_ORDER; 110 means every cell of the map has been drawn.
     */
    private int terrainBuildIndex;
    /**
     * Cache key compared by identity in claimsByChunk, paired with the immutable map built from
     * it.
     */
    private GuildUiIntegration.State mappedState;
    private Map<Long, GuildUiIntegration.Claim> mappedClaims = Map.of();
    private boolean showViewedGuild;

    private void renderJournal(class_332 context, GuildUiIntegration.JournalPage journal, int mouseX, int mouseY) {
        pageTitle(context, tr("screen.ralrovio.guilds.journal"), 90, 55);
        // An out-of-range page is clamped before it is shown or used by the buttons: with 3 total
        // pages, a reported page 5 becomes 2 and is labelled as page 3.
        int page = clamp(journal.page(), 0, Math.max(0, journal.totalPages() - 1));
        centered(context, tr("screen.ralrovio.guilds.journal_page", page + 1, journal.totalPages()), 624, 59, 0xFFD1D1D1);
        // Both arrows are disabled while a page is loading and at either end; the callbacks
        // capture the clamped page, so they request its neighbours.
        button(context, class_2561.method_43470("<"), 548, 51, 28, 22, !journal.loading() && page > 0, 0xFF3B3B3B, mouseX, mouseY, () -> requestJournalPage(page - 1));
        button(context, class_2561.method_43470(">"), 672, 51, 28, 22, !journal.loading() && page + 1 < journal.totalPages(), 0xFF3B3B3B, mouseX, mouseY, () -> requestJournalPage(page + 1));
        panel(context, 88, 80, 614, 334);
        // While loading, only the title, page label, arrows and panel are drawn, and the entry
        // list is skipped.
        if (journal.loading()) {
            centered(context, tr("screen.ralrovio.guilds.journal_loading"), 395, 240, 0xFFD1D1D1);
            return;
        }
        // At most nine rows are drawn from the top of the page's entry list, 35 pixels apart from
        // y 89, with no scrolling; later entries on the same page are not shown.
        int visibleRows = 9;
        List<GuildUiIntegration.JournalEntry> entries = journal.entries();
        for (int visible = 0; visible < visibleRows && visible < entries.size(); visible++) {
            GuildUiIntegration.JournalEntry entry = entries.get(visible);
            int rowY = 89 + visible * 35;
            subPanel(context, 98, rowY, 586, 30);
            // An actor that is empty or only whitespace is displayed as "Système".
            class_2561 actor = class_2561.method_43470(entry.actor().isBlank() ? "Système" : entry.actor());
            text(context, ellipsize(actor, 102), 108, rowY + 6, 0xFF4AAA3F);
            // The action text spans from x 220 to the right edge at 674, so it is cut to 454
            // pixels with an ellipsis.
            int actionX = 220;
            int actionWidth = 674 - actionX;
            text(context, ellipsize(journalActionText(entry), actionWidth), actionX, rowY + 6, 0xFFF4F4F4);
            right(context, class_2561.method_43470(formatDateTime(entry.timestamp())), 674, rowY + 17, 0xFFD1D1D1);
        }
        // The empty message is drawn only after the loop, so it appears in place of the rows when
        // the page has no entries.
        if (entries.isEmpty()) {
            centered(context, tr("screen.ralrovio.guilds.journal_empty"), 395, 240, 0xFFD1D1D1);
        }
    }

    private class_2561 journalActionText(GuildUiIntegration.JournalEntry entry) {
        // Free-form "message" entries show their details text raw, without any translated prefix.
        if ("message".equalsIgnoreCase(entry.action())) return class_2561.method_43470(entry.details());
        // Action names are matched in lowercase against a set of translation-key suffixes. Several
        // names share one suffix, such as the three permission actions or ally and neutral, which
        // share "diplomacy". Any unknown action uses "other".
        String key = switch (entry.action().toLowerCase(Locale.ROOT)) {
            case "create" -> "create";
            case "join" -> "join";
            case "leave" -> "leave";
            case "invite" -> "invite";
            case "kick" -> "kick";
            case "rank" -> "rank";
            case "modify" -> "modify";
            case "permissions", "rolepermission", "memberpermission" -> "permissions";
            case "ally", "neutral" -> "diplomacy";
            case "claim" -> "claim";
            case "unclaim" -> "unclaim";
            case "access" -> "access";
            case "home" -> "home";
            case "sethome" -> "sethome";
            case "purchase_claims" -> "purchase";
            default -> "other";
        };
        class_2561 base = tr("screen.ralrovio.guilds.journal_action." + key);
        // Non-blank details are appended after a " · " separator; blank details leave the
        // translated label on its own.
        return entry.details().isBlank() ? base
                : base.method_27661().method_27693(" · ").method_27693(entry.details());
    }

    /**
     * Text that already fits is returned unchanged. Otherwise the plain string is cut to the width
     * left after the ellipsis, with at least one pixel, and rebuilt as unstyled literal text. For
     * example, with a width of 102, the kept text fits into 102 minus the ellipsis width.
     */
    private static class_2561 ellipsize(class_2561 value, int maxWidth) {
        class_327 renderer = textRenderer();
        if (renderer.method_27525(value) <= maxWidth) return value;
        String suffix = "…";
        return class_2561.method_43470(renderer.method_27523(value.getString(),
                Math.max(1, maxWidth - renderer.method_1727(suffix))) + suffix);
    }

    /**
     * Drops everything up to and including the first colon, so "minecraft:overworld" gives
     * "overworld". A null or blank value gives a dash.
     */
    private static String shortDimension(String dimension) {
        if (dimension == null || dimension.isBlank()) return "—";
        int separator = dimension.indexOf(':');
        return separator >= 0 ? dimension.substring(separator + 1) : dimension;
    }

    private void renderGuildProfile(class_332 context, GuildUiIntegration.State state,
                                    GuildUiIntegration.GuildProfile guild, int mouseX, int mouseY) {
        // Left edges of the three upper columns, plus the top of the lower row shared by the
        // message-of-the-day and territory panels.
        int infoX = 88, descriptionX = 276, membersX = 490, bottomY = 235;
        drawTexture(context, OVERVIEW_INFO, infoX, 50, 186, 183, 372, 365);
        drawTexture(context, OVERVIEW_DESCRIPTION, descriptionX, 50, 212, 183, 424, 365);
        drawTexture(context, OVERVIEW_MEMBERS, membersX, 50, 212, 183, 424, 365);
        drawTexture(context, OVERVIEW_MOTD, 88, bottomY, 400, 125, 800, 250);
        drawTexture(context, OVERVIEW_TERRITORIES, membersX, bottomY, 212, 125, 424, 250);

        title(context, tr("screen.ralrovio.guilds.guild_information"), infoX + 8, 57);
        drawEmblem(context, guild.emblemBaseColor(), guild.emblemPattern(), guild.emblemPatternColor(),
                infoX + 58, 88, 70, 92);
        centeredFitted(context, class_2561.method_43470(guild.name()), infoX + 93, 198,
                156, color(guild.color()), 1.05F);
        centered(context, tr("screen.ralrovio.guilds.created_value", formatDate(guild.createdAt())),
                infoX + 93, 216, 0xFFD1D1D1);

        title(context, tr("screen.ralrovio.guilds.description"), descriptionX + 8, 57);
        // The attribution is drawn only when it has visible text, so a missing author or date
        // leaves the header corner empty.
        class_2561 descriptionAttribution = attributionText(guild.descriptionAuthor(), guild.descriptionUpdatedAt());
        if (!descriptionAttribution.getString().isBlank()) right(context, descriptionAttribution,
                descriptionX + 204, 58, 0xFFF4F4F4);
        wrapped(context, class_2561.method_43470(orDash(guild.description())), descriptionX + 8, 88,
                196, 0xFFF4F4F4, 11);

        title(context, tr("screen.ralrovio.guilds.members"), membersX + 8, 57);
        right(context, class_2561.method_43470(limitValue(guild.memberCount(), guild.memberLimit())),
                membersX + 204, 58, 0xFFF4F4F4);
        GuildUiIntegration.Member hoveredMember = null;
        // The count is the longer of the detail list and the plain name list. Indices past the
        // detail list fall back to a bare name with an empty id, and those heads get no owner
        // badge or tooltip.
        int totalMembers = Math.max(guild.memberDetails().size(), guild.members().size());
        // The grid holds 20 heads, 5 columns by 4 rows. With 27 members, 20 are visible and the
        // scroll offset can range from 0 to 7.
        int visibleMembers = Math.min(20, totalMembers);
        listScroll = clamp(listScroll, 0, Math.max(0, totalMembers - visibleMembers));
        for (int visibleIndex = 0; visibleIndex < visibleMembers; visibleIndex++) {
            int index = listScroll + visibleIndex;
            GuildUiIntegration.Member details = index < guild.memberDetails().size()
                    ? guild.memberDetails().get(index) : null;
            String member = details == null ? guild.members().get(index) : details.name();
            // Grid position comes from the visible slot, not the list index: slot 7 is column 2,
            // row 1, which gives x membersX+90 and y 116.
            int headX = membersX + 12 + (visibleIndex % 5) * 39;
            int headY = 78 + (visibleIndex / 5) * 38;
            drawPlayerHead(context, details == null ? "" : details.id(), member, headX, headY, 21);
            if (details != null && isOwner(details.rank())) {
                drawTexture(context, guildTexture("guild/guild_member_chef.png"),
                        headX + 16, headY + 18, 7, 6, 14, 11);
            }
            // Only the hovered member is kept here; its tooltip is drawn at the very end so it
            // sits over everything drawn in this method.
            if (details != null && inside(mouseX, mouseY, headX, headY, 23, 23)) hoveredMember = details;
        }
        scrollbar(context, membersX + 203, 77, 145, totalMembers, visibleMembers);

        // The message of the day is shown only when the viewed guild's relationship is "SELF",
        // compared case-insensitively.
        if ("SELF".equalsIgnoreCase(guild.relationship())) {
            title(context, tr("screen.ralrovio.guilds.motd"), 96, bottomY + 7);
            class_2561 motdAttribution = attributionText(guild.motdAuthor(), guild.motdUpdatedAt());
            if (!motdAttribution.getString().isBlank()) right(context, motdAttribution,
                    478, bottomY + 8, 0xFFD1D1D1);
            wrapped(context, class_2561.method_43470(orDash(guild.motd())), 96, bottomY + 34,
                    384, 0xFFF4F4F4, 7);
        }

        title(context, tr("screen.ralrovio.guilds.claims"), membersX + 8, bottomY + 7);
        drawTexture(context, OVERVIEW_SLOT, membersX + 6, bottomY + 32, 200, 25, 400, 49);
        centered(context, tr("screen.ralrovio.guilds.relation_value",
                        valueText(guild.relationship())), membersX + 106, bottomY + 40,
                relationColor(guild.relationship()));
        drawTexture(context, OVERVIEW_SLOT, membersX + 6, bottomY + 58, 200, 25, 400, 49);
        centeredFitted(context, tr("screen.ralrovio.guilds.territories_count", guild.claimCount(),
                        guild.claimLimit()), membersX + 106, bottomY + 66, 184, 0xFFF4F4F4, 1.0F);

        int actionsY = 363;
        // Going back clears the viewed guild and returns to the info tab. A player without a guild
        // is sent to the discovery landing view instead.
        backButton(context, 88, actionsY + 12, mouseX, mouseY, () -> {
            showViewedGuild = false;
            section = Section.INFO;
            if (!state.inGuild()) showDiscovery(DiscoveryMode.LANDING);
        });
        // Ally and neutral buttons appear only when the player is in a guild and is viewing
        // another guild. Each is enabled by its own permission and sends a command ending in the
        // viewed guild's name.
        if (state.inGuild() && !"SELF".equalsIgnoreCase(guild.relationship())) {
            artButton(context, tr("screen.ralrovio.guilds.ally"), 294, actionsY, 202, 51, state.can("relation_ally"),
                    DIRECTORY_ALLY, DIRECTORY_ALLY_HOVER, 101, mouseX, mouseY, () -> command("ally " + guild.name()));
            artButton(context, tr("screen.ralrovio.guilds.neutral"), 500, actionsY, 202, 51, state.can("relation_neutral"),
                    DIRECTORY_NEUTRAL, DIRECTORY_NEUTRAL_HOVER, 101, mouseX, mouseY, () -> command("neutral " + guild.name()));
        }
        if (hoveredMember != null) renderMemberTooltip(context, hoveredMember, mouseX, mouseY);
    }

    private void renderMapTile(class_332 context, GuildUiIntegration.State state,
                               Map<Long, GuildUiIntegration.Claim> claims, GuildUiIntegration.Claim claim,
                               int chunkX, int chunkZ, int x, int y, int mouseX, int mouseY) {
        // Each chunk tile is 32 by 32 pixels. The player's own claims are green, other claims take
        // a colour derived from the guild name, and unclaimed chunks get no fill.
        boolean ownClaim = isOwnClaim(state, claim);
        if (claim != null) {
            int territoryColor = ownClaim ? 0xFF55C44B : 0xFF000000 | claimColor(claim.guildName());
            // The fill keeps the territory's RGB with alpha 0x4C so the terrain shows through,
            // while the boundary lines use the fully opaque colour.
            context.method_25294(x, y, x + 32, y + 32, (territoryColor & 0x00FFFFFF) | 0x4C000000);
            drawClaimBoundary(context, claims, claim, chunkX, chunkZ, x, y, territoryColor);
        }
        if (chunkX == selectedChunkX && chunkZ == selectedChunkZ) drawBorder(context, x, y, 32, 32, 0xFFFFD75A, 2);
        else if (inside(mouseX, mouseY, x, y, 32, 32)) drawBorder(context, x, y, 32, 32, 0xFFFFFFFF, 1);
    }

    private void renderTerrainMap(class_332 context, int x, int y, int width, int height,
                                  int centerX, int centerZ) {
        class_310 client = class_310.method_1551();
        // Without a world, only a grey block is drawn, and the texture and build state are left
        // untouched.
        if (client.field_1687 == null) {
            context.method_25294(x, y, x + width, y + height, 0xFF444444);
            return;
        }
        ensureTerrainTexture(client);
        // A new world object or a moved centre restarts the build: the whole 176 by 160 image is
        // cleared to dark grey, uploaded, and the index is reset to 0, so no stale chunks remain.
        if (client.field_1687 != terrainWorld || centerX != terrainCenterX || centerZ != terrainCenterZ) {
            terrainWorld = client.field_1687;
            terrainCenterX = centerX;
            terrainCenterZ = centerZ;
            terrainBuildIndex = 0;
            class_1011 image = terrainTexture.method_4525();
            if (image != null) {
                image.method_4326(0, 0, 176, 160, class_5253.class_8045.method_60675(0xFF484848));
                terrainTexture.method_4524();
            }
        }
        // Each frame adds at most four chunks and then draws the whole texture stretched to the
        // requested width and height.
        updateTerrainTexture();
        drawTexture(context, terrainTextureId, x, y, width, height, 176, 160);
    }

    private void ensureTerrainTexture(class_310 client) {
        // The texture is created and registered under the "guild_claim_map" id only once; later
        // calls reuse it for every world and centre.
        if (terrainTexture != null) return;
        terrainTexture = new class_1043(176, 160, true);
        terrainTexture.method_4527(false, false);
        terrainTextureId = RalrovioCommon.getIdentifier("guild_claim_map");
        client.method_1531().method_4616(terrainTextureId, terrainTexture);
    }

    // Renders at most four chunks per call so the map fills in over several frames.
    private void updateTerrainTexture() {
        // There are 110 cells, 11 columns by 10 rows. At four chunks per call, a full map takes 28
        // calls, since 110 divided by 4 is 27.5, and after that the method returns immediately.
        if (terrainWorld == null || terrainTexture == null || terrainBuildIndex >= 110) return;
        class_1011 image = terrainTexture.method_4525();
        if (image == null) return;
        for (int updated = 0; terrainBuildIndex < 110 && updated < 4; updated++) {
            int mapIndex = TERRAIN_BUILD_ORDER[terrainBuildIndex];
            // Cell 60 is column 5, row 5, which is the centre chunk. Cell 0 is the chunk at centre
            // minus 5 on both axes. Columns therefore span centre-5 to centre+5 and rows span
            // centre-5 to centre+4.
            int column = mapIndex % 11;
            int row = mapIndex / 11;
            int chunkX = terrainCenterX + column - 5;
            int chunkZ = terrainCenterZ + row - 5;
            renderTerrainChunk(image, chunkX, chunkZ, column * 16, row * 16);
            terrainBuildIndex++;
        }
        // The image is uploaded once per batch rather than once per chunk.
        terrainTexture.method_4524();
    }

    private void renderTerrainChunk(class_1011 image, int chunkX, int chunkZ, int imageX, int imageY) {
        // When method_8393 reports false, the 16 by 16 cell gets one of two greys picked by the
        // parity of chunkX+chunkZ, so unavailable chunks form a checkerboard.
        if (!terrainWorld.method_8393(chunkX, chunkZ)) {
            int empty = class_5253.class_8045.method_60675(((chunkX + chunkZ) & 1) == 0 ? 0xFF4D4D4D : 0xFF454545);
            image.method_4326(imageX, imageY, 16, 16, empty);
            return;
        }
        for (int localZ = 0; localZ < 16; localZ++) {
            for (int localX = 0; localX < 16; localX++) {
                int blockX = chunkX * 16 + localX;
                int blockZ = chunkZ * 16 + localZ;
                // Each block column maps to one pixel: local X runs along the image x axis and
                // local Z along the image y axis.
                image.method_4305(imageX + localX, imageY + localZ,
                        class_5253.class_8045.method_60675(terrainColor(blockX, blockZ)));
            }
        }
    }

    private int terrainColor(int blockX, int blockZ) {
        // The surface block is one below the heightmap value. Its Y is raised to the world's
        // bottom limit for the lookup, but the unclamped value is still used for shading.
        int blockY = terrainWorld.method_8624(class_2902.class_2903.field_13202, blockX, blockZ) - 1;
        class_2338 position = new class_2338(blockX, Math.max(terrainWorld.method_31607(), blockY), blockZ);
        class_2680 state = terrainWorld.method_8320(position);
        // Three cases get their colour from class_1163 methods keyed on the world and position:
        // water fluid, one specific block, and one block tag. All other blocks use the state's map
        // colour, with field_16008 replaced by 0x555555.
        boolean water = state.method_26227().method_15767(class_3486.field_15517);
        int rgb;
        if (water) rgb = class_1163.method_4961(terrainWorld, position);
        else if (state.method_27852(class_2246.field_10219)) rgb = class_1163.method_4962(terrainWorld, position);
        else if (state.method_26164(class_3481.field_15503)) rgb = class_1163.method_4966(terrainWorld, position);
        else {
            class_3620 mapColor = state.method_26205(terrainWorld, position);
            rgb = mapColor == class_3620.field_16008 ? 0x555555 : mapColor.field_16011;
        }

        // Relief shading from the height difference to the east and south neighbours.
        int eastY = terrainWorld.method_8624(class_2902.class_2903.field_13202, blockX + 1, blockZ) - 1;
        int southY = terrainWorld.method_8624(class_2902.class_2903.field_13202, blockX, blockZ + 1) - 1;
        // Higher than the neighbours is lighter. For example, blockY 70 with eastY 68 and southY
        // 71 gives 2*7 + (-1)*5 = 9, and the sum is limited to ±30.
        int shade = clamp(((blockY - eastY) * 7) + ((blockY - southY) * 5), -30, 30);
        if (water) {
            // Water darkens by 2 per block of depth down to the second heightmap, up to 26, so 5
            // blocks of depth subtract 10.
            int floorY = terrainWorld.method_8624(class_2902.class_2903.field_13200, blockX, blockZ) - 1;
            shade -= Math.min(26, Math.max(0, blockY - floorY) * 2);
        } else {
            // Land gets a height bias that truncates toward zero: blockY 120 adds 5, blockY 70
            // adds 0, and blockY 50 adds -1. The result is limited to -8 to 10.
            shade += clamp((blockY - 64) / 10, -8, 10);
        }
        // The combined shade is limited to -38 to 34 before it is applied to the opaque base
        // colour.
        return shade(0xFF000000 | rgb, clamp(shade, -38, 34));
    }

    private static void drawClaimBoundary(class_332 context, Map<Long, GuildUiIntegration.Claim> claims,
                                          GuildUiIntegration.Claim claim, int chunkX, int chunkZ, int x, int y, int color) {
        // A 2-pixel strip is drawn on each side whose neighbouring chunk is unclaimed or held by a
        // different guild. Touching chunks of one guild therefore form a single outline.
        int thickness = 2;
        if (!sameGuild(claim, claims.get(class_1923.method_8331(chunkX - 1, chunkZ)))) {
            context.method_25294(x, y, x + thickness, y + 32, color);
        }
        if (!sameGuild(claim, claims.get(class_1923.method_8331(chunkX + 1, chunkZ)))) {
            context.method_25294(x + 32 - thickness, y, x + 32, y + 32, color);
        }
        if (!sameGuild(claim, claims.get(class_1923.method_8331(chunkX, chunkZ - 1)))) {
            context.method_25294(x, y, x + 32, y + thickness, color);
        }
        if (!sameGuild(claim, claims.get(class_1923.method_8331(chunkX, chunkZ + 1)))) {
            context.method_25294(x, y + 32 - thickness, x + 32, y + 32, color);
        }
    }

    private static boolean sameGuild(GuildUiIntegration.Claim first, GuildUiIntegration.Claim second) {
        // Guild names are compared case-insensitively, and a missing claim on either side never
        // matches.
        return first != null && second != null && first.guildName().equalsIgnoreCase(second.guildName());
    }

    // Map cells ordered by distance from the centre, so nearby chunks are drawn first.
    private static int[] terrainBuildOrder() {
        List<Integer> indices = new ArrayList<>(110);
        for (int index = 0; index < 110; index++) indices.add(index);
        // The key is Manhattan distance from the centre cell, and List.sort is stable, so ties
        // stay in index order. The four cells at distance 1 come out as 49, 59, 61, 71.
        indices.sort(Comparator.comparingInt(index -> {
            int column = index % 11;
            int row = index / 11;
            return Math.abs(column - 5) + Math.abs(row - 5);
        }));
        return indices.stream().mapToInt(Integer::intValue).toArray();
    }

    private static void renderPlayerMarker(class_332 context, class_310 client, int mapX, int mapY, int mapWidth,
                                           int mapHeight, int centerX, int centerZ) {
        // Nothing is drawn when there is no local player.
        if (client.field_1724 == null) return;
        // Block coordinates are converted to map pixels from the first block of the map's corner
        // chunk. With centerX 0, a player at x 8.0 is 88 blocks in, which at a map width of 352
        // places the marker 176 pixels from the left.
        double firstBlockX = (centerX - 5) * 16.0D;
        double firstBlockZ = (centerZ - 5) * 16.0D;
        int markerX = mapX + (int) Math.round((client.field_1724.method_23317() - firstBlockX) * mapWidth / 176.0D);
        int markerY = mapY + (int) Math.round((client.field_1724.method_23321() - firstBlockZ) * mapHeight / 160.0D);
        // Two dark crossing bars are drawn first, then two smaller light bars inside them, giving
        // an outlined plus shape.
        context.method_25294(markerX - 4, markerY - 2, markerX + 5, markerY + 3, 0xFF15383D);
        context.method_25294(markerX - 2, markerY - 4, markerX + 3, markerY + 5, 0xFF15383D);
        context.method_25294(markerX - 3, markerY - 1, markerX + 4, markerY + 2, 0xFF65D9E8);
        context.method_25294(markerX - 1, markerY - 3, markerX + 2, markerY + 4, 0xFF65D9E8);
    }

    private static boolean isOwnClaim(GuildUiIntegration.State state, GuildUiIntegration.Claim claim) {
        // A player without a guild owns no claims, and the name match ignores case.
        return claim != null && state.guild() != null && claim.guildName().equalsIgnoreCase(state.guild().name());
    }

    private static int claimColor(String guildName) {
        // The name is lowercased so case variants get the same colour. floorMod keeps the index
        // non-negative for negative hashes, and a null name uses the first colour.
        return CLAIM_COLORS[Math.floorMod(guildName == null ? 0 : guildName.toLowerCase(Locale.ROOT).hashCode(), CLAIM_COLORS.length)];
    }

    private Map<Long, GuildUiIntegration.Claim> claimsByChunk(GuildUiIntegration.State state) {
        // The cache matches by object identity, so any new state object triggers a rebuild even if
        // its claims are unchanged.
        if (mappedState == state) return mappedClaims;
        Map<Long, GuildUiIntegration.Claim> claims = new HashMap<>();
        for (GuildUiIntegration.Claim claim : state.nearbyClaims()) {
            // Claims are keyed by the same packed chunk key that drawClaimBoundary looks up. If
            // two claims share a chunk, the later one wins.
            claims.put(class_1923.method_8331(claim.chunkX(), claim.chunkZ()), claim);
        }
        mappedState = state;
        mappedClaims = Map.copyOf(claims);
        return mappedClaims;
    }

    private void mapLegend(class_332 context, int x, int y, int color, class_2561 label) {
        // Draws an 8 by 8 colour swatch, with its label placed 12 pixels to the right.
        context.method_25294(x, y + 2, x + 8, y + 10, color);
        text(context, label, x + 12, y + 2, 0xFFD1D1D1);
    }
}
