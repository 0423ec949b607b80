package fr.ralrovio.mod.client.guild;
import fr.ralrovio.mod.common.RalrovioCommon;
import java.util.ArrayList;
import java.util.Comparator;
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
    private static final int[] TERRAIN_BUILD_ORDER = terrainBuildOrder();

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
    private int listScroll;
    private Scrollbar scrollbar;
    private int selectedChunkX;
    private int selectedChunkZ;
    private class_638 terrainWorld;
    private class_1043 terrainTexture;
    private class_2960 terrainTextureId;
    /**
     * Integer.MIN_VALUE makes sure the first renderTerrainMap call sees a changed centre and
     * clears the texture before any chunk is drawn.
     */
    private int terrainCenterX = Integer.MIN_VALUE;
    private int terrainCenterZ = Integer.MIN_VALUE;
    private int terrainBuildIndex;
    private boolean showViewedGuild;
    private boolean showOwnedClaims;

    private void renderOwnedClaims(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        pageTitle(context, tr("screen.ralrovio.guilds.my_territories"), 90, 55);
        backButton(context, 598, 50, mouseX, mouseY, () -> {
            showOwnedClaims = false;
            listScroll = 0;
        });
        panel(context, 88, 80, 614, 334);
        int rows = 7;
        // The scroll is clamped every frame, so a shrinking claim list can never leave the view
        // past its end. With 7 rows and 10 claims, the scroll stays within 0..3.
        listScroll = clamp(listScroll, 0, Math.max(0, state.ownedClaims().size() - rows));
        for (int i = 0; i < rows && listScroll + i < state.ownedClaims().size(); i++) {
            GuildUiIntegration.Claim claim = state.ownedClaims().get(listScroll + i);
            int y = 90 + i * 44;
            subPanel(context, 98, y, 586, 38);
            text(context, tr(
                            "screen.ralrovio.guilds.claim_coordinates",
                            chunkToBlock(claim.chunkX()),
                            chunkToBlock(claim.chunkZ())
                    ),
                    110, y + 8, -723724);
            text(context, tr("screen.ralrovio.guilds.claim_world",
                            claim.server(), shortDimension(claim.dimension())), 110,
                    y + 22, -3026479);
            right(context, tr("screen.ralrovio.guilds.required_role_value", valueText(claim.accessLevel())), 672,
                    y + 15, -723724);
        }
        if (state.ownedClaims().isEmpty()) {
            centered(context, tr("screen.ralrovio.guilds.no_owned_territories"),
                    395, 240, -3026479);
        }
        scrollbar(context, 690, 90, 306, state.ownedClaims().size(), rows);
    }

    private void renderJournal(class_332 context, GuildUiIntegration.JournalPage journal, int mouseX, int mouseY) {
        pageTitle(context, tr("screen.ralrovio.guilds.journal"), 90, 55);
        // With totalPages 0 the page is clamped to 0 and both arrow buttons stay disabled. The
        // label then shows page 1 of 0.
        int currentPage = clamp(journal.page(), 0, Math.max(0, journal.totalPages() - 1));
        centered(context, tr("screen.ralrovio.guilds.journal_page", currentPage + 1, journal.totalPages()),
                624, 59,
                -3026479);
        button(context, class_2561.method_43470("<"), 548,
                51, 28, 22, !journal.loading() && currentPage > 0,
                -12895429, mouseX, mouseY, () -> requestJournalPage(currentPage - 1));
        button(context, class_2561.method_43470(">"), 672,
                51, 28, 22,
                !journal.loading() && currentPage + 1 < journal.totalPages(),
                -12895429, mouseX, mouseY, () -> requestJournalPage(currentPage + 1));
        panel(context, 88, 80, 614, 334);
        // While a page is loading, no entries are drawn, so an empty result is not reported before
        // it arrives.
        if (journal.loading()) {
            centered(context, tr("screen.ralrovio.guilds.journal_loading"),
                    395, 240, -3026479);
            return;
        }
        int visibleRows = 9;
        List<GuildUiIntegration.JournalEntry> entries = journal.entries();
        for (int visibleRow = 0; visibleRow < visibleRows && visibleRow < entries.size(); visibleRow++) {
            GuildUiIntegration.JournalEntry entry = entries.get(visibleRow);
            int rowY = 89 + visibleRow * 35;
            subPanel(context, 98, rowY, 586, 30);
            // A blank actor is shown as "Système", since these entries have no player name.
            class_2561 actor = class_2561.method_43470(entry.actor().isBlank() ? "Système" : entry.actor());
            text(context, ellipsize(actor, 102),
                    108, rowY + 6, -11883969);
            int actionX = 220;
            // The action text uses the space between the actor column and the right edge of the
            // row: 674 - 220 = 454 pixels.
            int actionWidth = 674 - actionX;
            text(context, ellipsize(journalActionText(entry), actionWidth),
                    actionX, rowY + 6, -723724);
            right(context, class_2561.method_43470(formatDateTime(entry.timestamp())),
                    674, rowY + 17, -3026479);
        }
        if (entries.isEmpty()) {
            centered(context, tr("screen.ralrovio.guilds.journal_empty"),
                    395, 240, -3026479);
        }
    }

    private class_2561 journalActionText(GuildUiIntegration.JournalEntry entry) {
        // Plain messages show their details as is, with no translated prefix.
        if ("message".equalsIgnoreCase(entry.action())) {
            return class_2561.method_43470(entry.details());
        }
        // Several server action names share one translation key; for example, ally and neutral
        // both map to "diplomacy". Any unknown action falls back to "other" instead of a missing
        // key.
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
            case "purchase_banner" -> "purchase_banner";
            default -> "other";
        };
        class_2561 base = tr("screen.ralrovio.guilds.journal_action." + key);
        // Details are appended after " · " only when non-blank, so entries with no details show
        // the bare label.
        return entry.details().isBlank() ? base : base.method_27661()
                .method_27693(" · ").method_27693(entry.details());
    }

    private static class_2561 ellipsize(class_2561 value, int maxWidth) {
        class_327 renderer = textRenderer();
        if (renderer.method_27525(value) <= maxWidth) {
            return value;
        }
        // The Math.max(1, ...) keeps the trimming width positive even when maxWidth is narrower
        // than the ellipsis itself.
        String suffix = "…";
        return class_2561.method_43470(
                renderer.method_27523(value.getString(), Math.max(1, maxWidth - renderer.method_1727(suffix)))
                        + suffix);
    }

    private static String shortDimension(String dimension) {
        if (dimension == null || dimension.isBlank()) {
            return "—";
        }
        int separator = dimension.indexOf(':');
        // Only the part after the first colon is shown. For example, "minecraft:the_nether"
        // becomes "the_nether", and a value with no colon is shown whole.
        return separator >= 0 ? dimension.substring(separator + 1) : dimension;
    }

    private void renderGuildProfile(
            class_332 context,
            GuildUiIntegration.State state,
            GuildUiIntegration.GuildProfile guild,
            int mouseX,
            int mouseY
    ) {
        int infoX = 88;
        int descriptionX = 276;
        int membersX = 490;
        int topY = 50;
        int bottomY = 235;
        // Each panel is drawn at half its source size (372x365 drawn as 186x183), so the textures
        // are twice the on-screen resolution.
        drawTexture(context, OVERVIEW_INFO, infoX, topY,
                186, 183, 372, 365);
        drawTexture(context, OVERVIEW_DESCRIPTION, descriptionX, topY,
                212, 183, 424, 365);
        drawTexture(context, OVERVIEW_MEMBERS, membersX, topY,
                212, 183, 424, 365);
        drawTexture(context, OVERVIEW_MOTD, 88, bottomY,
                400, 125, 800, 250);
        drawTexture(context, OVERVIEW_TERRITORIES, membersX, bottomY,
                212, 125, 424, 250);

        title(context, tr("screen.ralrovio.guilds.guild_information"), infoX + 8, topY + 7);
        VanillaGuildBannerRenderer.draw(context, guild.banner(),
                infoX + 58, topY + 38, 70, 92);
        centeredFitted(context, class_2561.method_43470(guild.name()), infoX + 93,
                topY + 148, 156, color(guild.color()), 1.05F);
        centered(context, tr(
                        "screen.ralrovio.guilds.created_value",
                        formatDate(guild.createdAt())
                ),
                infoX + 93, topY + 166, -3026479);

        title(context, tr("screen.ralrovio.guilds.description"), descriptionX + 8, topY + 7);
        class_2561 descriptionAttribution = attributionText(guild.descriptionAuthor(), guild.descriptionUpdatedAt());
        if (!descriptionAttribution.getString().isBlank()) {
            right(context, descriptionAttribution, descriptionX + 204, topY + 8, -723724);
        }
        wrapped(context, class_2561.method_43470(orDash(guild.description())),
                descriptionX + 8, topY + 38, 196, -723724, 11);

        title(context, tr("screen.ralrovio.guilds.members"), membersX + 8, topY + 7);
        right(context, class_2561.method_43470(
                        limitValue(guild.memberCount(), guild.memberLimit())),
                membersX + 204, topY + 8, -723724);
        GuildUiIntegration.Member hoveredMember = null;
        // The count uses the longer of the detailed list and the plain names list. Rows beyond
        // memberDetails fall back to a name only, with an empty id and no owner badge or tooltip.
        int totalMembers = Math.max(guild.memberDetails().size(), guild.members().size());
        // The grid shows at most 20 heads, 5 per row over 4 rows, at 39 by 38 pixel spacing.
        // Scrolling moves by one member, not by one row.
        int visibleMembers = Math.min(20, totalMembers);
        listScroll = clamp(listScroll, 0, Math.max(0, totalMembers - visibleMembers));
        for (int i = 0; i < visibleMembers; i++) {
            int memberIndex = listScroll + i;
            GuildUiIntegration.Member details = memberIndex < guild.memberDetails().size()
                    ? guild.memberDetails().get(memberIndex)
                    : null;
            String member = details == null ? guild.members().get(memberIndex) : details.name();
            int column = i % 5;
            int row = i / 5;
            int headX = membersX + 12 + column * 39;
            int headY = topY + 28 + row * 38;
            drawPlayerHead(context, details == null ? "" : details.id(), member,
                    headX, headY, 21);
            if (details != null && isOwner(details.rank())) {
                drawTexture(context, guildTexture("guild/guild_member_chef.png"),
                        headX + 16, headY + 18, 7, 6, 14, 11);
            }
            if (details != null && inside(mouseX, mouseY, headX, headY, 23, 23)) {
                hoveredMember = details;
            }
        }
        scrollbar(context, membersX + 203, topY + 27, 145, totalMembers, visibleMembers);

        // The message of the day is shown only for the viewer's own guild.
        if ("SELF".equalsIgnoreCase(guild.relationship())) {
            title(context, tr("screen.ralrovio.guilds.motd"), 96, bottomY + 7);
            class_2561 motdAttribution = attributionText(guild.motdAuthor(), guild.motdUpdatedAt());
            if (!motdAttribution.getString().isBlank()) {
                right(context, motdAttribution, 478, bottomY + 8, -3026479);
            }
            wrapped(context, class_2561.method_43470(orDash(guild.motd())),
                    96, bottomY + 34, 384, -723724, 7);
        }
        title(context, tr("screen.ralrovio.guilds.claims"), membersX + 8, bottomY + 7);
        drawTexture(context, OVERVIEW_SLOT, membersX + 6, bottomY + 32,
                200, 25, 400, 49);
        centered(context, tr(
                        "screen.ralrovio.guilds.relation_value",
                        valueText(guild.relationship())
                ),
                membersX + 106, bottomY + 40,
                relationColor(guild.relationship()));
        drawTexture(context, OVERVIEW_SLOT, membersX + 6, bottomY + 58,
                200, 25, 400, 49);
        centeredFitted(context, tr(
                        "screen.ralrovio.guilds.territories_count",
                        guild.claimCount(),
                        guild.claimLimit()
                ),
                membersX + 106, bottomY + 66, 184, -723724, 1.0F);

        int actionY = 363;
        backButton(context, 88, actionY + 12, mouseX, mouseY, () -> {
            showViewedGuild = false;
            section = Section.INFO;
            // A player outside any guild who leaves the profile returns to the discovery landing
            // screen instead of the guild tabs.
            if (!state.inGuild()) {
                showDiscovery(DiscoveryMode.LANDING);
            }
        });
        // Diplomacy buttons appear only when the viewer is in a guild and is looking at another
        // guild. Each is enabled by its own permission.
        if (state.inGuild() && !"SELF".equalsIgnoreCase(guild.relationship())) {
            int allyX = 294;
            int neutralX = 500;
            artButton(context, tr("screen.ralrovio.guilds.ally"), allyX, actionY,
                    202, 51, state.can("relation_ally"),
                    DIRECTORY_ALLY, DIRECTORY_ALLY_HOVER, 101, mouseX, mouseY,
                    () -> command("ally " + guild.name()));
            artButton(context, tr("screen.ralrovio.guilds.neutral"), neutralX, actionY,
                    202, 51, state.can("relation_neutral"),
                    DIRECTORY_NEUTRAL, DIRECTORY_NEUTRAL_HOVER, 101, mouseX, mouseY,
                    () -> command("neutral " + guild.name()));
        }
        // The tooltip is drawn after everything else so it sits above the heads and buttons.
        if (hoveredMember != null) {
            renderMemberTooltip(context, null, hoveredMember, mouseX, mouseY);
        }
    }

    private void renderMapTile(
            class_332 context,
            GuildUiIntegration.State state,
            Map<Long, GuildUiIntegration.Claim> claims,
            GuildUiIntegration.Claim claim,
            int chunkX,
            int chunkZ,
            int x,
            int y,
            int mouseX,
            int mouseY
    ) {
        boolean ownGuild = isOwnClaim(state, claim);
        if (claim != null) {
            int color = ownGuild ? -11156405
                    : (0xff000000 | claimColor(claim.guildName()));
            // The fill uses the claim colour at alpha 0x4c (about 30%) so the terrain stays
            // visible. The boundary lines use the opaque colour.
            context.method_25294(x, y, x + 32, y + 32,
                    (color & 0x00ffffff) | 0x4c000000);
            drawClaimBoundary(context, claims, claim, chunkX, chunkZ, x, y, color);
        }
        // The selected chunk's gold border takes priority over the hover border; a tile never gets
        // both.
        if (chunkX == selectedChunkX && chunkZ == selectedChunkZ) {
            drawBorder(context, x, y, 32, 32, 0xffffd75a, 2);
        } else if (inside(mouseX, mouseY, x, y, 32, 32)) {
            drawBorder(context, x, y, 32, 32, 0xffffffff, 1);
        }
    }

    private void renderTerrainMap(
            class_332 context,
            int x,
            int y,
            int width,
            int height,
            int currentChunkX,
            int currentChunkZ
    ) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            context.method_25294(x, y, x + width, y + height, 0xff444444);
            return;
        }
        ensureTerrainTexture(client);
        // A change of world or centre chunk throws away the progressive build. The whole image is
        // filled with grey and the build index goes back to 0; otherwise tiles from the old centre
        // would stay next to new ones.
        if (client.field_1687 != terrainWorld
                || currentChunkX != terrainCenterX
                || currentChunkZ != terrainCenterZ) {
            terrainWorld = client.field_1687;
            terrainCenterX = currentChunkX;
            terrainCenterZ = currentChunkZ;
            terrainBuildIndex = 0;
            class_1011 image = terrainTexture.method_4525();
            if (image != null) {
                image.method_4326(0, 0, 176, 160, class_5253.class_8045.method_60675(0xff484848));
                terrainTexture.method_4524();
            }
        }
        updateTerrainTexture();
        drawTexture(context, terrainTextureId, x, y, width, height, 176, 160);
    }

    private void ensureTerrainTexture(class_310 client) {
        if (terrainTexture != null) {
            return;
        }
        // The texture is created and registered once and then reused; later map changes only
        // repaint its pixels.
        terrainTexture = new class_1043(176, 160, true);
        terrainTexture.method_4527(false, false);
        terrainTextureId = RalrovioCommon.getIdentifier("guild_claim_map");
        client.method_1531().method_4616(terrainTextureId, terrainTexture);
    }

    private void updateTerrainTexture() {
        if (terrainWorld == null || terrainTexture == null || terrainBuildIndex >= TERRAIN_BUILD_ORDER.length) {
            return;
        }
        class_1011 image = terrainTexture.method_4525();
        if (image == null) {
            return;
        }
        // Renders at most four chunks per call so the map fills in progressively.
        for (int updated = 0; terrainBuildIndex < TERRAIN_BUILD_ORDER.length
                && updated < 4; updated++) {
            int index = TERRAIN_BUILD_ORDER[terrainBuildIndex];
            int mapX = index % 11;
            int mapZ = index / 11;
            int chunkX = terrainCenterX + mapX - 5;
            int chunkZ = terrainCenterZ + mapZ - 5;
            renderTerrainChunk(image, chunkX, chunkZ, mapX * 16, mapZ * 16);
            terrainBuildIndex++;
        }
        terrainTexture.method_4524();
    }

    private void renderTerrainChunk(
            class_1011 image,
            int chunkX,
            int chunkZ,
            int imageX,
            int imageY
    ) {
        // Chunks that are not loaded get a two-tone checkerboard based on the parity of chunkX +
        // chunkZ, so the grid of missing chunks can still be seen.
        if (!terrainWorld.method_8393(chunkX, chunkZ)) {
            int color = (chunkX + chunkZ & 1) == 0 ? 0xff4d4d4d : 0xff454545;
            image.method_4326(imageX, imageY, 16, 16, class_5253.class_8045.method_60675(color));
            return;
        }
        for (int blockZOffset = 0; blockZOffset < 16; blockZOffset++) {
            for (int blockXOffset = 0; blockXOffset < 16; blockXOffset++) {
                int blockX = chunkX * 16 + blockXOffset;
                int blockZ = chunkZ * 16 + blockZOffset;
                image.method_4305(imageX + blockXOffset, imageY + blockZOffset,
                        class_5253.class_8045.method_60675(terrainColor(blockX, blockZ)));
            }
        }
    }

    private int terrainColor(int blockX, int blockZ) {
        // Subtracting 1 from the heightmap value gives the top block rather than the air above it.
        // The Math.max with the world bottom keeps the lookup inside the world when a column is
        // empty.
        int terrainY = terrainWorld.method_8624(class_2902.class_2903.field_13202, blockX, blockZ) - 1;
        class_2338 position = new class_2338(blockX, Math.max(terrainWorld.method_31607(), terrainY), blockZ);
        class_2680 state = terrainWorld.method_8320(position);
        boolean water = state.method_26227().method_15767(class_3486.field_15517);
        int color;
        if (water) {
            color = class_1163.method_4961(terrainWorld, position);
        } else if (state.method_27852(class_2246.field_10219)) {
            color = class_1163.method_4962(terrainWorld, position);
        } else if (state.method_26164(class_3481.field_15503)) {
            color = class_1163.method_4966(terrainWorld, position);
        } else {
            class_3620 mapColor = state.method_26205(terrainWorld, position);
            // A map colour that is the special "none" value is replaced with a fixed grey, so
            // those blocks do not turn into holes.
            color = mapColor == class_3620.field_16008 ? 0x555555 : mapColor.field_16011;
        }
        int eastY = terrainWorld.method_8624(class_2902.class_2903.field_13202, blockX + 1, blockZ) - 1;
        int southY = terrainWorld.method_8624(class_2902.class_2903.field_13202, blockX, blockZ + 1) - 1;
        // Shading comes from the slope toward the east and south neighbours. For example, terrainY
        // 70, eastY 68 and southY 69 give 2*7 + 1*5 = 19, which is inside the ±30 clamp.
        int shade = clamp((terrainY - eastY) * 7 + (terrainY - southY) * 5, -30, 30);
        if (water) {
            // Water gets darker with depth, measured against the second heightmap: 2 per block of
            // depth, capped at 26. Ten blocks of water takes 20 off the shade.
            int bottomY = terrainWorld.method_8624(class_2902.class_2903.field_13200, blockX, blockZ) - 1;
            shade -= Math.min(26, Math.max(0, terrainY - bottomY) * 2);
        } else {
            // Land gets lighter with altitude relative to y 64. For example, y 120 gives (56)/10 =
            // 5 and y 0 gives -6, within the -8..10 clamp. The final shade is clamped again to
            // -38..34.
            shade += clamp((terrainY - 64) / 10, -8, 10);
        }
        return shade(0xff000000 | color, clamp(shade, -38, 34));
    }

    private static void drawClaimBoundary(
            class_332 context,
            Map<Long, GuildUiIntegration.Claim> claims,
            GuildUiIntegration.Claim claim,
            int chunkX,
            int chunkZ,
            int x,
            int y,
            int color
    ) {
        int thickness = 2;
        // An edge is drawn only where the neighbouring chunk is unclaimed or belongs to another
        // guild, so adjacent claims of one guild merge into a single outlined area. A missing map
        // entry counts as a different guild.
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
        // Guild names are compared case-insensitively; if either claim is null the result is
        // false.
        return first != null && second != null
                && first.guildName().equalsIgnoreCase(second.guildName());
    }

    // Orders the map cells by distance from the centre so nearby chunks are drawn first.
    private static int[] terrainBuildOrder() {
        List<Integer> indices = new ArrayList<>(110);
        for (int index = 0; index < 110; index++) {
            indices.add(index);
        }
        indices.sort(Comparator.comparingInt(value -> {
            int x = value % 11;
            int z = value / 11;
            return Math.abs(x - 5) + Math.abs(z - 5);
        }));
        return indices.stream().mapToInt(Integer::intValue).toArray();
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

    private enum DiscoveryMode {
        LANDING,
        JOIN,
        CREATE
    }
}
