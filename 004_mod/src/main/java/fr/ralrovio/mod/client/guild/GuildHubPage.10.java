/*
 * Draws and formats a paged guild screen: player heads, wrapped and scaled text, raised panels,
 * borders and a draggable scrollbar, plus helpers that turn server values such as ranks,
 * permissions, relations, currencies, amounts and timestamps into display text and colours. Player
 * heads come from the connected player list first; otherwise a skin is fetched in the background
 * by UUID and cached per instance, with a one-minute back-off after a failure. The scrollbar works
 * in two steps: scrollbar() draws it and records its geometry in a Scrollbar record, and
 * updateScrollbar() maps a dragged mouse Y back into listScroll using that record.
 * stopScrollbarDrag() clears the record, so dragging has no effect until the bar is drawn again.
 */
package fr.ralrovio.mod.client.guild;

import fr.ralrovio.mod.client.utils.ClientMiniMessageUtils;
import fr.ralrovio.mod.common.RalrovioCommon;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.minecraft.class_1068;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

public final class GuildHubPage {

    private static final class_2960 SCROLLBAR_TRACK = texture("global/pagination/menu_scroll_bar_background.png");
    private static final class_2960 SCROLLBAR_THUMB = texture("global/pagination/menu_scroll_bar.png");

    /**
     * Whitelist of the sixteen colour names accepted by safeColor; a name outside this array is
     * swapped for the caller's fallback.
     */
    private static final String[] COLORS = {
            "white", "gray", "dark_gray", "black", "red", "dark_red", "gold",
            "yellow", "green", "dark_green", "aqua", "dark_aqua", "blue",
            "dark_blue", "light_purple", "dark_purple"
    };

    /**
     * Both formatters use the system default zone, so the same epoch millis can show a different
     * day or hour on different machines.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy").withLocale(Locale.FRANCE).withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("dd/MM | HH:mm").withLocale(Locale.FRANCE).withZone(ZoneId.systemDefault());

    /**
     * Skin cache keyed by the UUID's canonical string form, so differently written inputs that
     * parse to the same UUID share one entry.
     */
    private final Map<String, class_8685> resolvedSkins = new HashMap<>();
    /**
     * UUID keys with a fetch in flight; Set.add returning false keeps a second fetch for the same
     * player from starting.
     */
    private final Set<String> pendingSkins = new HashSet<>();
    /**
     * Epoch millis before which a failed UUID is not fetched again; entries are removed once a
     * fetch succeeds.
     */
    private final Map<String, Long> skinRetryAt = new HashMap<>();

    /**
     * Current scroll offset in list rows, read by scrollbar() to place the thumb and written by
     * updateScrollbar() while dragging.
     */
    private int listScroll;
    private Scrollbar scrollbar;
    private boolean scrollbarDragging;
    private int scrollbarDragOffsetY;

    /**
     * Geometry captured on the last scrollbar() draw, so mouse handling matches what was actually
     * drawn. The hit boxes start 2 px left of x and are 11 px wide, wider than the 7 px the bar is
     * drawn with, which makes the thin bar easier to grab.
     */
    private record Scrollbar(int x, int trackY, int trackHeight, int thumbY, int thumbHeight, int maxScroll) {
        private boolean containsTrack(double mouseX, double mouseY) {
            return inside(mouseX, mouseY, x - 2, trackY, 11, trackHeight);
        }

        private boolean containsThumb(double mouseX, double mouseY) {
            return inside(mouseX, mouseY, x - 2, thumbY, 11, thumbHeight);
        }
    }

    /**
     * Uses the resolved skin when there is one; otherwise draws a default texture chosen from the
     * UUID, or a generic default when the id does not parse as a UUID.
     */
    private void drawPlayerHead(class_332 context, String playerId, String playerName, int x, int y, int size) {
        class_8685 skin = skinTexturesFor(playerId, playerName);
        if (skin == null) {
            UUID uuid = parseUuid(playerId);
            class_7532.method_44443(context, uuid == null ? class_1068.method_4649() : class_1068.method_4648(uuid).comp_1626(), x, y, size);
        } else {
            class_7532.method_52722(context, skin, x, y, size);
        }
    }

    /**
     * Lookup order: exact name in the player list, then a case-insensitive scan of the listed
     * entries, then the UUID cache. Any miss starts an async fetch and returns null, so the first
     * frames show the default head and later frames pick up the cached skin.
     */
    private class_8685 skinTexturesFor(String playerId, String playerName) {
        class_310 client = class_310.method_1551();
        if (playerName == null || playerName.isBlank()) {
            return null;
        }
        if (client.method_1562() != null) {
            class_640 direct = client.method_1562().method_2874(playerName);
            if (direct != null) {
                return direct.method_52810();
            }

            for (class_640 entry : client.method_1562().method_45732()) {
                if (entry.method_2966() == null) {
                    continue;
                }
                if (playerName.equalsIgnoreCase(entry.method_2966().getName())) {
                    return entry.method_52810();
                }
            }
        }
        // Names that are not in the player list need a parseable UUID to be fetched; without one
        // the method gives up and no cache entry is made.
        if (playerId == null || playerId.isBlank()) {
            return null;
        }
        UUID uuid = parseUuid(playerId);
        if (uuid == null) {
            return null;
        }
        String cacheKey = uuid.toString();
        class_8685 resolved = this.resolvedSkins.get(cacheKey);
        if (resolved != null) {
            return resolved;
        }
        // After a failure the key is skipped until its retry time passes; with the 60 000 ms delay
        // below, a failure at time T allows the next attempt at T + 60 s.
        if (this.skinRetryAt.getOrDefault(cacheKey, 0L) > System.currentTimeMillis()) {
            return null;
        }
        if (this.pendingSkins.add(cacheKey)) {
            // The profile fetch runs on the executor from class_156.method_18349() rather than on
            // the caller's thread. A null result or a null profile short-circuits to a completed
            // null, which is then handled like a failure.
            CompletableFuture.supplyAsync(
                            () -> client.method_1495().fetchProfile(uuid, true),
                            class_156.method_18349()
                    )
                    .thenCompose(result -> result != null && result.profile() != null
                            ? client.method_1582().method_52863(result.profile())
                            : CompletableFuture.completedFuture(null))
                    .whenComplete((textures, error) -> client.execute(() -> {
                        this.pendingSkins.remove(cacheKey);
                        if (error != null || textures == null) {
                            this.skinRetryAt.put(cacheKey, System.currentTimeMillis() + 60_000L);
                            return;
                        }
                        this.resolvedSkins.put(cacheKey, textures);
                        this.skinRetryAt.remove(cacheKey);
                    }));
        }
        return null;
    }

    /**
     * Returns null for null, blank or malformed input instead of throwing, so callers only need a
     * null check.
     */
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

    /**
     * Text is split to fit the width and at most maxLines lines are drawn, 10 px apart; lines past
     * the limit are dropped without any ellipsis.
     */
    private void wrapped(class_332 context, class_2561 value, int x, int y, int width, int color, int maxLines) {
        List<class_5481> lines = textRenderer().method_1728(value, width);
        for (int index = 0; index < Math.min(lines.size(), maxLines); index++) {
            context.method_51430(textRenderer(), lines.get(index), x, y + index * 10, color, false);
        }
    }

    /**
     * Nothing is drawn and the stored geometry is left unchanged when everything fits. Example:
     * height 100, total 50, visible 10 gives a 20 px thumb (never under 18) and maxScroll 40; with
     * listScroll 20 the thumb sits at y + round(80 × 0.5) = y + 40.
     */
    private void scrollbar(class_332 context, int x, int y, int height, int total, int visible) {
        if (total <= visible) {
            return;
        }
        drawTexture(context, SCROLLBAR_TRACK, x, y, 7, height, 13, 595);
        int thumbHeight = Math.max(18, Math.round(height * ((float) visible / total)));
        int maxScroll = total - visible;
        int thumbY = y + Math.round((height - thumbHeight) * ((float) this.listScroll / maxScroll));
        drawTexture(context, SCROLLBAR_THUMB, x, thumbY, 7, thumbHeight, 13, 160);
        this.scrollbar = new Scrollbar(x, y, height, thumbY, thumbHeight, maxScroll);
    }

    private void updateScrollbar(double mouseY) {
        if (this.scrollbar == null || this.scrollbar.maxScroll() <= 0) {
            return;
        }
        // Inverse of the placement in scrollbar(): the thumb top follows the mouse minus the grab
        // offset, clamped to the track. With track 100, thumb 20 and maxScroll 40, a thumb 40 px
        // down gives round(40 × 40 / 80) = 20.
        int travel = this.scrollbar.trackHeight() - this.scrollbar.thumbHeight();
        int thumbY = clamp((int) Math.round(mouseY) - this.scrollbarDragOffsetY, this.scrollbar.trackY(), this.scrollbar.trackY() + travel);
        this.listScroll = travel <= 0 ? 0 : clamp((int) Math.round(this.scrollbar.maxScroll() * ((double) (thumbY - this.scrollbar.trackY()) / travel)), 0, this.scrollbar.maxScroll());
    }

    /**
     * Clearing the record also disables updateScrollbar() until the next scrollbar() draw stores
     * fresh geometry.
     */
    private void stopScrollbarDrag() {
        this.scrollbarDragging = false;
        this.scrollbarDragOffsetY = 0;
        this.scrollbar = null;
    }

    /**
     * Order matters, since later fills paint over earlier ones: a shadow offset by 3 px, the face,
     * 2 px light strips along top and left, then 2 px shadow strips inside the bottom and right
     * edges, which gives a bevelled look.
     */
    private static void raised(class_332 context, int x, int y, int width, int height, int fill, int light, int shadow) {
        context.method_25294(x + 3, y + 3, x + width, y + height, shadow);
        context.method_25294(x, y, x + width - 2, y + height - 2, fill);
        context.method_25294(x, y, x + width - 2, y + 2, light);
        context.method_25294(x, y, x + 2, y + height - 2, light);
        context.method_25294(x + 2, y + height - 4, x + width - 2, y + height - 2, shadow);
        context.method_25294(x + width - 4, y + 2, x + width - 2, y + height - 2, shadow);
    }

    /**
     * Adds amount to each RGB channel, clamps each to 0..255 and keeps alpha. Example: 0xFF808080
     * with +32 becomes 0xFFA0A0A0; 0xFFF0F0F0 with +32 clamps to 0xFFFFFFFF.
     */
    private static int shade(int color, int amount) {
        int red = clamp(((color >> 16) & 0xFF) + amount, 0, 255);
        int green = clamp(((color >> 8) & 0xFF) + amount, 0, 255);
        int blue = clamp((color & 0xFF) + amount, 0, 255);
        return (color & 0xFF000000) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Top and bottom strips span the full width, while the side strips leave out the corner
     * squares, so no pixel is filled twice.
     */
    private static void drawBorder(class_332 context, int x, int y, int width, int height, int color, int thickness) {
        context.method_25294(x, y, x + width, y + thickness, color);
        context.method_25294(x, y + height - thickness, x + width, y + height, color);
        context.method_25294(x, y + thickness, x + thickness, y + height - thickness, color);
        context.method_25294(x + width - thickness, y + thickness, x + width, y + height - thickness, color);
    }

    /**
     * The text is drawn at 0,0 after the translate and scale, so scaling grows it out from (x, y)
     * rather than from the screen origin. The first and last calls on method_51448() must stay
     * paired, or later drawing keeps the transform.
     */
    private static void scaledText(class_332 context, class_2561 value, int x, int y, int color, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        context.method_51448().method_22905(scale, scale, 1);
        context.method_51439(textRenderer(), value, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    /**
     * Stretches the whole image (u and v at 0, region equal to the texture size) into width ×
     * height; the scrollbar track, 13 × 595, is squeezed to 7 px wide this way.
     */
    private static void drawTexture(class_332 context, class_2960 texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        context.method_25293(texture, x, y, width, height, 0, 0, textureWidth, textureHeight, textureWidth, textureHeight);
    }

    private static void drawTextureRegion(class_332 context, class_2960 texture, int x, int y, int width, int height, int u, int v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        context.method_25293(texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight);
    }

    /**
     * Returns the first member whose name matches ignoring case, or null if none does.
     */
    private static GuildUiIntegration.Member findMember(GuildUiIntegration.State state, String name) {
        return state.members().stream().filter(member -> member.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private static GuildUiIntegration.GuildSummary findGuildSummary(List<GuildUiIntegration.GuildSummary> guilds, String name) {
        return guilds.stream().filter(guild -> guild.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /**
     * Known permission ids map to translation keys. A null or unknown id falls back to localize(),
     * so "SOME_FLAG" reads "Some flag" and null reads "—".
     */
    private static class_2561 guildPermissionText(String permission) {
        String key = switch (permission == null ? "" : permission.toUpperCase(Locale.ROOT)) {
            case "MODIFY_INFO" -> "modify_info";
            case "MODIFY_MOTD" -> "modify_motd";
            case "INVITE" -> "invite_members";
            case "KICK" -> "kick_members";
            case "DIPLOMACY" -> "manage_diplomacy";
            case "DIPLOMACY_PERMISSIONS" -> "manage_diplomacy_permissions";
            case "CLAIM" -> "claim_territory";
            case "UNCLAIM" -> "unclaim_territory";
            case "HOME_TELEPORT" -> "home_teleport";
            case "USE_BLOCKS" -> "use_blocks";
            case "BREAK_BLOCKS" -> "break_blocks";
            case "PLACE_BLOCKS" -> "place_blocks";
            case "USE_ENTITIES" -> "use_entities";
            case "ATTACK_ENTITIES" -> "attack_entities";
            case "USE_INVENTORIES" -> "use_inventories";
            default -> "";
        };
        return key.isEmpty() ? class_2561.method_43470(localize(permission)) : tr("screen.ralrovio.guilds.guild_permission." + key);
    }

    /**
     * Blank input shows "—". GUEST deliberately reuses the member key. Unknown values are
     * prettified by localize() rather than translated.
     */
    private static class_2561 valueText(String value) {
        if (value == null || value.isBlank()) {
            return class_2561.method_43470("—");
        }
        String key = switch (value.toUpperCase(Locale.ROOT)) {
            case "OWNER" -> "owner";
            case "LEADER" -> "leader";
            case "COMMANDER" -> "commander";
            case "MEMBER" -> "member";
            case "GUEST" -> "member";
            case "VISITORS" -> "visitors";
            case "ALLIES" -> "allies";
            case "SELF" -> "self";
            case "ALLY" -> "ally";
            case "NEUTRAL" -> "neutral";
            case "ENEMY" -> "enemy";
            case "GLOBAL" -> "global";
            case "FACTION" -> "faction";
            case "FOCUS" -> "focus";
            case "NONE" -> "none";
            case "WARNINGS" -> "warnings";
            case "ALL" -> "all";
            default -> "";
        };
        return key.isEmpty() ? class_2561.method_43470(localize(value)) : tr("screen.ralrovio.guilds.value." + key);
    }

    /**
     * Elapsed time, rounded down: under 60 minutes shows minutes, under 48 hours shows hours,
     * otherwise days. Example: 185 minutes gives "3h", 50 hours gives "2d". Future timestamps
     * clamp to "0m", and non-positive ones show "—".
     */
    private static String relativeTime(long timestamp) {
        if (timestamp <= 0) {
            return "—";
        }
        long minutes = Math.max(0, (System.currentTimeMillis() - timestamp) / 60_000L);
        if (minutes < 60) return minutes + "m";
        long hours = minutes / 60;
        if (hours < 48) return hours + "h";
        return (hours / 24) + "d";
    }

    private static String formatDate(long timestamp) {
        return timestamp <= 0 ? "—" : DATE_FORMAT.format(Instant.ofEpochMilli(timestamp));
    }

    /**
     * Multiplies by 16 with an arithmetic shift, so negative chunks stay negative: -3 gives -48.
     */
    private static int chunkToBlock(int chunkCoordinate) {
        return chunkCoordinate << 4;
    }

    private static String formatDateTime(long timestamp) {
        return timestamp <= 0 ? "—" : DATE_TIME_FORMAT.format(Instant.ofEpochMilli(timestamp));
    }

    private static class_2561 attributionText(String author, long timestamp) {
        String authorPart = author == null || author.isBlank() ? "" : "@" + author;
        String datePart = timestamp <= 0 ? "" : formatDate(timestamp);
        if (authorPart.isBlank()) {
            return class_2561.method_43470(datePart);
        }
        if (datePart.isBlank()) {
            return class_2561.method_43470(authorPart);
        }
        return class_2561.method_43470(authorPart + " | " + datePart);
    }

    private static String orDash(String value) {
        return value == null || value.isBlank() ? "—" : value;
    }

    /**
     * A negative limit means no cap, so only the current count is shown: (5, -1) gives "5", and
     * (5, 10) gives "5/10".
     */
    private static String limitValue(int current, int limit) {
        return limit < 0 ? Integer.toString(current) : current + "/" + limit;
    }

    /**
     * Returns the entry from COLORS rather than the input, so "RED" comes back normalised to
     * "red".
     */
    private static String safeColor(String value, String fallback) {
        if (value == null || value.isBlank()) return fallback;
        for (String color : COLORS) {
            if (color.equalsIgnoreCase(value)) return color;
        }
        return fallback;
    }

    private static boolean isOwner(String rank) {
        return "OWNER".equalsIgnoreCase(rank);
    }

    /**
     * Fallback chain: the server name from the state, then client.method_1558().field_3752, then
     * the identifier string from client.field_1687, and finally "—" when none is available.
     */
    private static String currentServerName(GuildUiIntegration.State state) {
        if (state != null && state.currentServer() != null && !state.currentServer().isBlank()) {
            return state.currentServer();
        }
        class_310 client = class_310.method_1551();
        if (client.method_1558() != null && client.method_1558().field_3752 != null && !client.method_1558().field_3752.isBlank()) {
            return client.method_1558().field_3752;
        }
        return client.field_1687 == null ? "—" : client.field_1687.method_27983().method_29177().toString();
    }

    /**
     * Softer text tones for the sixteen names; null gives 0xFFF4F4F4, while unknown names and
     * "white" give pure white.
     */
    private static int color(String name) {
        if (name == null) return 0xFFF4F4F4;
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "dark_red" -> 0xFFAA5555;
            case "red" -> 0xFFFF7777;
            case "gold" -> 0xFFFFAA00;
            case "yellow" -> 0xFFFFFF77;
            case "green" -> 0xFF77FF77;
            case "dark_green" -> 0xFF55AA55;
            case "aqua" -> 0xFF77FFFF;
            case "dark_aqua" -> 0xFF55AAAA;
            case "blue" -> 0xFF7777FF;
            case "dark_blue" -> 0xFF5555AA;
            case "light_purple" -> 0xFFFF77FF;
            case "dark_purple" -> 0xFFAA55AA;
            case "gray" -> 0xFFAAAAAA;
            case "dark_gray" -> 0xFF777777;
            case "black" -> 0xFF555555;
            default -> 0xFFFFFFFF;
        };
    }

    /**
     * Stronger fill tones for emblems, keyed by the same names as color(); null and unknown names
     * give white.
     */
    private static int emblemColor(String name) {
        if (name == null) return 0xFFFFFFFF;
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "dark_red" -> 0xFFAA0000;
            case "red" -> 0xFFFF5555;
            case "gold" -> 0xFFFFAA00;
            case "yellow" -> 0xFFFFFF55;
            case "green" -> 0xFF55FF55;
            case "dark_green" -> 0xFF00AA00;
            case "aqua" -> 0xFF55FFFF;
            case "dark_aqua" -> 0xFF00AAAA;
            case "blue" -> 0xFF5555FF;
            case "dark_blue" -> 0xFF0000AA;
            case "light_purple" -> 0xFFFF55FF;
            case "dark_purple" -> 0xFFAA00AA;
            case "gray" -> 0xFFAAAAAA;
            case "dark_gray" -> 0xFF555555;
            case "black" -> 0xFF111111;
            default -> 0xFFFFFFFF;
        };
    }

    private static int rankColor(String rank) {
        if (rank == null) return 0xFFD1D1D1;
        return switch (rank.toUpperCase(Locale.ROOT)) {
            case "OWNER" -> 0xFFFFC857;
            case "LEADER" -> 0xFFFF8F70;
            case "COMMANDER" -> 0xFF73C7FF;
            case "MEMBER" -> 0xFF8BE7A7;
            default -> 0xFFD1D1D1;
        };
    }

    private static int relationColor(String relation) {
        if (relation == null) return 0xFFD1D1D1;
        return switch (relation.toUpperCase(Locale.ROOT)) {
            case "ALLY" -> 0xFF72E69A;
            case "ENEMY" -> 0xFF9B4242;
            default -> 0xFFD1D1D1;
        };
    }

    /**
     * Half-open test: the left and top edges count as inside, the right and bottom edges do not.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Lowercases, turns underscores into spaces and capitalises only the first character:
     * "DARK_RED" becomes "Dark red".
     */
    private static String localize(String value) {
        if (value == null || value.isBlank()) {
            return "—";
        }
        String normalized = value.toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(normalized.charAt(0)) + normalized.substring(1);
    }

    /**
     * Locale.ROOT groups with commas, which are then replaced by spaces: 1234567 becomes "1 234
     * 567".
     */
    private static String formatNumber(long value) {
        return String.format(Locale.ROOT, "%,d", value).replace(',', ' ');
    }

    /**
     * The two known currencies are matched with or without a namespace. Others drop everything up
     * to the first colon and are prettified, so "example:gold_coin" reads "Gold coin"; a null
     * currency reads "—".
     */
    private static String currencyLabel(String currency) {
        String normalized = currency == null ? "" : currency.toLowerCase(Locale.ROOT);
        if (normalized.endsWith(":cobbledollars") || normalized.equals("cobbledollars")) {
            return tr("screen.ralrovio.guilds.currency.cobbledollars").getString();
        }
        if (normalized.endsWith(":lune") || normalized.endsWith(":lunes") || normalized.equals("lune") || normalized.equals("lunes")) {
            return tr("screen.ralrovio.guilds.currency.lunes").getString();
        }

        int separator = normalized.indexOf(':');
        return localize(separator >= 0 ? normalized.substring(separator + 1) : normalized);
    }

    /**
     * Same matching as currencyLabel but with the longer name keys; any other currency falls back
     * to the label.
     */
    private static String currencyDisplayName(String currency) {
        String normalized = currency == null ? "" : currency.toLowerCase(Locale.ROOT);
        if (normalized.endsWith(":cobbledollars") || normalized.equals("cobbledollars")) {
            return tr("screen.ralrovio.guilds.currency_name.cobbledollars").getString();
        }
        if (normalized.endsWith(":lune") || normalized.endsWith(":lunes") || normalized.equals("lune") || normalized.equals("lunes")) {
            return tr("screen.ralrovio.guilds.currency_name.lunes").getString();
        }
        return currencyLabel(currency);
    }

    /**
     * A non-blank symbol sent with the offer wins; otherwise the label is derived from the offer's
     * currency id. A null offer gives an empty string.
     */
    private static String offerCurrencySymbol(GuildUiIntegration.ClaimOffer offer) {
        if (offer == null) {
            return "";
        }
        return offer.currencySymbol() == null || offer.currencySymbol().isBlank() ? currencyLabel(offer.currency()) : offer.currencySymbol();
    }

    /**
     * The symbol is passed through ClientMiniMessageUtils.toNative, so markup in a server-sent
     * symbol is turned into styled text.
     */
    private static class_2561 offerCurrencySymbolText(GuildUiIntegration.ClaimOffer offer) {
        return ClientMiniMessageUtils.toNative(offerCurrencySymbol(offer));
    }

    /**
     * Case-insensitive substring test, so a token can match several ids, for example "lune" inside
     * both "lune" and "lunes".
     */
    private static boolean currencyMatches(String currency, String token) {
        return currency != null && currency.toLowerCase(Locale.ROOT).contains(token.toLowerCase(Locale.ROOT));
    }

    /**
     * Falls back to the first offer when no id matches, including when selectedId is null, so a
     * non-empty list always yields an offer.
     */
    private static GuildUiIntegration.ClaimOffer selectedOffer(List<GuildUiIntegration.ClaimOffer> offers, String selectedId) {
        if (offers == null || offers.isEmpty()) {
            return null;
        }
        return offers.stream().filter(offer -> offer.id().equals(selectedId)).findFirst().orElse(offers.get(0));
    }

    /**
     * Uses the first balance whose currency contains the token and whose amount is not blank,
     * formatted by formatAmount; shows "—" when there is no such balance or no list.
     */
    private static String currencyBalance(GuildUiIntegration.State state, String token) {
        if (state == null || state.currencyBalances() == null) {
            return orDash(null);
        }
        return state.currencyBalances().stream()
                .filter(balance -> currencyMatches(balance.currency(), token))
                .map(GuildUiIntegration.CurrencyBalance::amount)
                .filter(amount -> amount != null && !amount.isBlank())
                .map(GuildHubPage::formatAmount)
                .findFirst()
                .orElse(orDash(null));
    }

    /**
     * Trailing zeros are stripped and only the integer part is grouped in threes with spaces.
     * Example: "1234567.500" becomes "1 234 567.5", and "-1000" becomes "-1 000". Text that is not
     * a number is returned unchanged.
     */
    private static String formatAmount(String amount) {
        try {
            String plain = new BigDecimal(amount).stripTrailingZeros().toPlainString();
            int decimal = plain.indexOf('.');
            String integer = decimal < 0 ? plain : plain.substring(0, decimal);
            String fraction = decimal < 0 ? "" : plain.substring(decimal);
            boolean negative = integer.startsWith("-");
            String digits = negative ? integer.substring(1) : integer;
            StringBuilder grouped = new StringBuilder(digits);
            for (int index = grouped.length() - 3; index > 0; index -= 3) {
                grouped.insert(index, ' ');
            }
            return (negative ? "-" : "") + grouped + fraction;
        } catch (NumberFormatException ignored) {
            return amount;
        }
    }

    /**
     * A null or empty list reads "—"; otherwise names are joined with ", " in list order.
     */
    private static String joinNames(List<String> names) {
        return names == null || names.isEmpty() ? "—" : String.join(", ", names);
    }

    private static class_2561 tr(String key, Object... args) {
        return class_2561.method_43469(key, args);
    }

    /**
     * All GUI textures live under textures/gui/trainer/, and guildTexture adds a further guilds/
     * folder.
     */
    private static class_2960 texture(String path) {
        return RalrovioCommon.getIdentifier("textures/gui/trainer/" + path);
    }

    private static class_2960 guildTexture(String path) {
        return texture("guilds/" + path);
    }

    private static class_327 textRenderer() {
        return class_310.method_1551().field_1772;
    }

    /**
     * Screen tabs in display order, each holding the translation key for its label.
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

}
