package fr.ralrovio.mod.client.guild;

import fr.ralrovio.mod.client.utils.ClientMiniMessageUtils;
import fr.ralrovio.mod.common.RalrovioCommon;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public final class GuildHubPage {
    private static final class_2960 SCROLLBAR_TRACK = texture("global/pagination/menu_scroll_bar_background.png");

    private static final class_2960 SCROLLBAR_THUMB = texture("global/pagination/menu_scroll_bar.png");
    private static final String[] COLORS = {"white", "gray", "dark_gray", "black", "red", "dark_red", "gold", "yellow", "green", "dark_green", "aqua", "dark_aqua", "blue", "dark_blue", "light_purple", "dark_purple"};
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy").withLocale(Locale.FRANCE).withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("dd/MM | HH:mm").withLocale(Locale.FRANCE).withZone(ZoneId.systemDefault());

    private int listScroll;
    private Scrollbar scrollbar;
    private boolean scrollbarDragging;
    private int scrollbarDragOffsetY;

    /**
     * Draws the scrollbar and records its geometry for hit testing; when everything fits (total <=
     * visible) nothing is drawn and the previously recorded scrollbar is kept, so callers must
     * clear it themselves.
     */
    private void scrollbar(class_332 context, int x, int y, int height, int total, int visible) {
        if (total <= visible) return;
        drawTexture(context, SCROLLBAR_TRACK, x, y, 7, height, 13, 595);
        // Thumb height is proportional to the visible fraction but never below 18 pixels, e.g.
        // height 200 with 10 of 50 rows visible gives 40; with 2 of 200 visible it would be 2, so
        // it is raised to 18.
        int thumbHeight = Math.max(18, Math.round(height * ((float) visible / total)));
        int maxScroll = total - visible;
        // maxScroll is positive here because total > visible, so the division is safe; listScroll
        // 0 puts the thumb at the top and listScroll == maxScroll puts it at y + height -
        // thumbHeight.
        int thumbY = y + Math.round((height - thumbHeight) * ((float) listScroll / maxScroll));
        drawTexture(context, SCROLLBAR_THUMB, x, thumbY, 7, thumbHeight, 13, 160);
        // Replaced on every draw so drag and click handling always use the geometry of the last
        // frame.
        this.scrollbar = new Scrollbar(x, y, height, thumbY, thumbHeight, maxScroll);
    }

    /**
     * Maps the mouse position during a drag back to a scroll offset; scrollbarDragOffsetY keeps
     * the grab point under the cursor so the thumb does not jump to the pointer.
     */
    private void updateScrollbar(double mouseY) {
        if (this.scrollbar == null || this.scrollbar.maxScroll() <= 0) return;
        int travel = this.scrollbar.trackHeight() - this.scrollbar.thumbHeight();
        // The thumb top is kept within the track, so the computed ratio stays between 0 and 1.
        int thumbY = clamp((int) Math.round(mouseY) - this.scrollbarDragOffsetY, this.scrollbar.trackY(), this.scrollbar.trackY() + travel);
        // Inverse of the thumb placement in scrollbar(), e.g. travel 160, thumb 40 pixels down,
        // maxScroll 40 gives scroll 10; a zero travel (thumb filling the track) pins the scroll to
        // 0 instead of dividing by zero.
        this.listScroll = travel <= 0 ? 0 : clamp((int) Math.round(this.scrollbar.maxScroll() * ((double) (thumbY - this.scrollbar.trackY()) / travel)), 0, this.scrollbar.maxScroll());
    }

    /**
     * Clearing the stored geometry means no drag continues until the next draw records a fresh
     * scrollbar.
     */
    private void stopScrollbarDrag() {
        this.scrollbarDragging = false;
        this.scrollbarDragOffsetY = 0;
        this.scrollbar = null;
    }

    /**
     * Draws a bevelled box: a shadow offset by 3 pixels behind, the fill, 2-pixel light edges on
     * top and left, then 2-pixel shadow edges on bottom and right; the fill and its edges stop 2
     * pixels short of the full width and height so the offset shadow shows through.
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
     * Adds amount to each RGB channel, clamped to 0..255, and keeps the alpha byte; e.g.
     * 0xFF808080 shaded by -0x30 gives 0xFF505050, and a positive amount on 0xFFF0F0F0 saturates
     * at 0xFFFFFFFF.
     */
    private static int shade(int color, int amount) {
        int red = clamp((color >> 16 & 255) + amount, 0, 255);
        int green = clamp((color >> 8 & 255) + amount, 0, 255);
        int blue = clamp((color & 255) + amount, 0, 255);
        return color & 0xFF000000 | red << 16 | green << 8 | blue;
    }

    /**
     * The left and right strips start and end at the thickness so the corners are not painted
     * twice, which matters for translucent colours.
     */
    private static void drawBorder(class_332 context, int x, int y, int width, int height, int color, int thickness) {
        context.method_25294(x, y, x + width, y + thickness, color);
        context.method_25294(x, y + height - thickness, x + width, y + height, color);
        context.method_25294(x, y + thickness, x + thickness, y + height - thickness, color);
        context.method_25294(x + width - thickness, y + thickness, x + width, y + height - thickness, color);
    }

    /**
     * Scale is applied after the translation, so x and y stay in unscaled screen pixels and only
     * the glyphs shrink or grow; the push and pop keep the transform from leaking into later
     * drawing.
     */
    private static void scaledText(class_332 context, class_2561 value, int x, int y, int color, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51439(textRenderer(), value, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    /**
     * Draws the whole texture stretched into width by height; the texture dimensions are passed as
     * both the region size and the sheet size, e.g. the 13 by 595 track drawn 7 wide.
     */
    private static void drawTexture(class_332 context, class_2960 texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        context.method_25293(texture, x, y, width, height, 0.0F, 0.0F, textureWidth, textureHeight, textureWidth, textureHeight);
    }

    private static void drawTextureRegion(class_332 context, class_2960 texture, int x, int y, int width, int height, int u, int v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        context.method_25293(texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight);
    }

    private static GuildUiIntegration.Member findMember(GuildUiIntegration.State state, String name) {
        return state.members().stream().filter(member -> member.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private static GuildUiIntegration.GuildSummary findGuildSummary(java.util.List<GuildUiIntegration.GuildSummary> guilds, String name) {
        return guilds.stream().filter(guild -> guild.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /**
     * Unknown or null permissions fall back to a readable label from localize() rather than a
     * missing translation key.
     */
    private static class_2561 guildPermissionText(String permission) {
        String key = switch (permission == null ? "" : permission.toUpperCase(java.util.Locale.ROOT)) {
            case "MODIFY_INFO" -> "modify_info";
            case "MODIFY_MOTD" -> "modify_motd";
            case "HOME_TELEPORT" -> "home_teleport";
            case "INVITE" -> "invite_members";
            case "KICK" -> "kick_members";
            case "CLAIM" -> "claim_territory";
            case "UNCLAIM" -> "unclaim_territory";
            case "USE_BLOCKS" -> "use_blocks";
            case "BREAK_BLOCKS" -> "break_blocks";
            case "PLACE_BLOCKS" -> "place_blocks";
            case "USE_INVENTORIES" -> "use_inventories";
            case "USE_ENTITIES" -> "use_entities";
            case "ATTACK_ENTITIES" -> "attack_entities";
            case "DIPLOMACY" -> "manage_diplomacy";
            case "DIPLOMACY_PERMISSIONS" -> "manage_diplomacy_permissions";
            default -> "";
        };
        return key.isEmpty() ? class_2561.method_43470(localize(permission)) : tr("screen.ralrovio.guilds.guild_permission." + key);
    }

    /**
     * Several input values can share one translation key: GUEST is shown with the member label.
     */
    private static class_2561 valueText(String value) {
        if (value == null || value.isBlank()) return class_2561.method_43470("—");
        String key = switch (value.toUpperCase(java.util.Locale.ROOT)) {
            case "OWNER" -> "owner";
            case "LEADER" -> "leader";
            case "COMMANDER" -> "commander";
            case "MEMBER" -> "member";
            case "GUEST" -> "member";
            case "VISITORS" -> "visitors";
            case "ALLIES" -> "allies";
            case "GLOBAL" -> "global";
            case "FACTION" -> "faction";
            case "SELF" -> "self";
            case "WARNINGS" -> "warnings";
            case "ALL" -> "all";
            case "ALLY" -> "ally";
            case "NEUTRAL" -> "neutral";
            case "ENEMY" -> "enemy";
            case "FOCUS" -> "focus";
            case "NONE" -> "none";
            default -> "";
        };
        return key.isEmpty() ? class_2561.method_43470(localize(value)) : tr("screen.ralrovio.guilds.value." + key);
    }

    /**
     * Elapsed minutes below 60 show as minutes, below 48 hours as hours, and days beyond that;
     * e.g. 150 minutes gives "2h" and 3000 minutes (50 hours) gives "2d". A timestamp in the
     * future is clamped to "0m".
     */
    private static String relativeTime(long timestamp) {
        if (timestamp <= 0) return "—";
        long minutes = Math.max(0, (System.currentTimeMillis() - timestamp) / 60_000L);
        if (minutes < 60) return minutes + "m";
        long hours = minutes / 60L;
        if (hours < 48) return hours + "h";
        return hours / 24L + "d";
    }

    private static String formatDate(long timestamp) {
        return timestamp <= 0 ? "—" : DATE_FORMAT.format(Instant.ofEpochMilli(timestamp));
    }

    private static int chunkToBlock(int chunkCoordinate) {
        // A chunk spans 16 blocks, so the shift gives the block coordinate of its minimum corner;
        // it also works for negative chunks, e.g. -1 gives -16.
        return chunkCoordinate << 4;
    }

    private static String formatDateTime(long timestamp) {
        return timestamp <= 0 ? "—" : DATE_TIME_FORMAT.format(Instant.ofEpochMilli(timestamp));
    }

    /**
     * Either part may be missing; a blank author and a non-positive timestamp give an empty text
     * rather than a dash.
     */
    private static class_2561 attributionText(String author, long timestamp) {
        String authorPart = author == null || author.isBlank() ? "" : "@" + author;
        String datePart = timestamp <= 0 ? "" : formatDate(timestamp);
        if (authorPart.isBlank()) return class_2561.method_43470(datePart);
        if (datePart.isBlank()) return class_2561.method_43470(authorPart);
        return class_2561.method_43470(authorPart + " | " + datePart);
    }

    private static String orDash(String value) {
        return value == null || value.isBlank() ? "—" : value;
    }

    /**
     * A negative limit means unlimited, so only the current count is shown, e.g. (3, -1) gives "3"
     * and (3, 5) gives "3/5".
     */
    private static String limitValue(int current, int limit) {
        return limit < 0 ? Integer.toString(current) : current + "/" + limit;
    }

    /**
     * Only names in COLORS are returned, always in their lowercase form, so later colour lookups
     * see a known name.
     */
    private static String safeColor(String value, String fallback) {
        if (value == null || value.isBlank()) return fallback;
        for (String color : COLORS) if (color.equalsIgnoreCase(value)) return color;
        return fallback;
    }

    private static boolean isOwner(String rank) {
        return "OWNER".equalsIgnoreCase(rank);
    }

    /**
     * Prefers the server name sent in the state, then the name of the server entry the client
     * joined, then the current dimension id, and a dash when none is available.
     */
    private static String currentServerName(GuildUiIntegration.State state) {
        if (state != null && state.currentServer() != null && !state.currentServer().isBlank()) {
            return state.currentServer();
        }
        class_310 client = class_310.method_1551();
        if (client.method_1558() != null
                && client.method_1558().field_3752 != null
                && !client.method_1558().field_3752.isBlank()) {
            return client.method_1558().field_3752;
        }
        return client.field_1687 == null ? "—" : client.field_1687.method_27983().method_29177().toString();
    }

    /**
     * Text colours for the named chat colours, brightened compared with paletteColor so that dark
     * names stay readable on the dark UI; black becomes grey.
     */
    private static int color(String name) {
        if (name == null) return 0xFFF4F4F4;
        return switch (name.toLowerCase(java.util.Locale.ROOT)) {
            case "black" -> 0xFF555555;
            case "dark_blue" -> 0xFF5555AA;
            case "dark_green" -> 0xFF55AA55;
            case "dark_aqua" -> 0xFF55AAAA;
            case "dark_red" -> 0xFFAA5555;
            case "dark_purple" -> 0xFFAA55AA;
            case "gold" -> 0xFFFFAA00;
            case "gray" -> 0xFFAAAAAA;
            case "dark_gray" -> 0xFF777777;
            case "blue" -> 0xFF7777FF;
            case "green" -> 0xFF77FF77;
            case "aqua" -> 0xFF77FFFF;
            case "red" -> 0xFFFF7777;
            case "light_purple" -> 0xFFFF77FF;
            case "yellow" -> 0xFFFFFF77;
            default -> 0xFFFFFFFF;
        };
    }

    /**
     * Swatch colours close to the standard chat colours, with near-black used for black.
     */
    private static int paletteColor(String name) {
        if (name == null) return 0xFFFFFFFF;
        return switch (name.toLowerCase(java.util.Locale.ROOT)) {
            case "black" -> 0xFF111111;
            case "dark_blue" -> 0xFF0000AA;
            case "dark_green" -> 0xFF00AA00;
            case "dark_aqua" -> 0xFF00AAAA;
            case "dark_red" -> 0xFFAA0000;
            case "dark_purple" -> 0xFFAA00AA;
            case "gold" -> 0xFFFFAA00;
            case "gray" -> 0xFFAAAAAA;
            case "dark_gray" -> 0xFF555555;
            case "blue" -> 0xFF5555FF;
            case "green" -> 0xFF55FF55;
            case "aqua" -> 0xFF55FFFF;
            case "red" -> 0xFFFF5555;
            case "light_purple" -> 0xFFFF55FF;
            case "yellow" -> 0xFFFFFF55;
            default -> 0xFFFFFFFF;
        };
    }

    private static int rankColor(String rank) {
        if (rank == null) return 0xFFD1D1D1;
        return switch (rank.toUpperCase(java.util.Locale.ROOT)) {
            case "OWNER" -> 0xFFFFC857;
            case "LEADER" -> 0xFFFF8F70;
            case "COMMANDER" -> 0xFF73C7FF;
            case "MEMBER" -> 0xFF8BE7A7;
            default -> 0xFFD1D1D1;
        };
    }

    private static int relationColor(String relation) {
        if (relation == null) return 0xFFD1D1D1;
        return switch (relation.toUpperCase(java.util.Locale.ROOT)) {
            case "ALLY" -> 0xFF72E69A;
            case "ENEMY" -> 0xFF9B4242;
            default -> 0xFFD1D1D1;
        };
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static String localize(String value) {
        if (value == null || value.isBlank()) return "—";
        // Turns a constant-style value into a label, e.g. "DARK_RED" gives "Dark red".
        String normalized = value.toLowerCase(java.util.Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(normalized.charAt(0)) + normalized.substring(1);
    }

    private static String formatNumber(long value) {
        // Groups thousands with spaces, e.g. 1234567 gives "1 234 567"; Locale.ROOT keeps the
        // separator a comma before it is replaced.
        return String.format(Locale.ROOT, "%,d", value).replace(',', ' ');
    }

    private static String currencyLabel(String currency) {
        String normalized = currency == null ? "" : currency.toLowerCase(Locale.ROOT);
        // Matches both namespaced ids such as "x:lunes" and bare names; any other currency is
        // labelled from the part after the first colon.
        if (normalized.endsWith(":cobbledollars") || normalized.equals("cobbledollars")) {
            return tr("screen.ralrovio.guilds.currency.cobbledollars").getString();
        }
        if (normalized.endsWith(":lune") || normalized.endsWith(":lunes") || normalized.equals("lune") || normalized.equals("lunes")) {
            return tr("screen.ralrovio.guilds.currency.lunes").getString();
        }
        int separator = normalized.indexOf(':');
        return localize(separator >= 0 ? normalized.substring(separator + 1) : normalized);
    }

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

    private static String offerCurrencySymbol(GuildUiIntegration.ClaimOffer offer) {
        if (offer == null) return "";
        return offer.currencySymbol() != null && !offer.currencySymbol().isBlank()
                ? offer.currencySymbol()
                : currencyLabel(offer.currency());
    }

    private static class_2561 offerCurrencySymbolText(GuildUiIntegration.ClaimOffer offer) {
        return ClientMiniMessageUtils.toNative(offerCurrencySymbol(offer));
    }

    private static class_2561 bannerOfferPriceText(GuildUiIntegration.BannerOffer offer) {
        GuildUiIntegration.BannerOffer resolved = offer == null ? GuildUiIntegration.BannerOffer.DEFAULT : offer;
        class_2561 price = class_2561.method_43470(formatNumber(resolved.price()));
        // Uses the explicit symbol when one is set, otherwise the currency label; the symbol is
        // parsed as MiniMessage, so it may carry formatting.
        String symbol = resolved.currencySymbol().isBlank() ? currencyLabel(resolved.currency()) : resolved.currencySymbol();
        if (symbol.isBlank()) {
            return price;
        }
        return price.method_27661().method_27693(" ").method_10852(ClientMiniMessageUtils.toNative(symbol));
    }

    private static boolean currencyMatches(String currency, String token) {
        // A substring match ignoring case, so a token can match several currencies;
        // currencyBalance takes the first one that has an amount.
        return currency != null && currency.toLowerCase(Locale.ROOT).contains(token.toLowerCase(Locale.ROOT));
    }

    /**
     * Falls back to the first offer when no id matches, including when selectedId is null, so a
     * non-empty list always yields an offer.
     */
    private static GuildUiIntegration.ClaimOffer selectedOffer(java.util.List<GuildUiIntegration.ClaimOffer> offers, String selectedId) {
        if (offers == null || offers.isEmpty()) return null;
        return offers.stream()
                .filter(offer -> offer.id().equals(selectedId))
                .findFirst()
                .orElse(offers.get(0));
    }

    private static String currencyBalance(GuildUiIntegration.State state, String token) {
        if (state == null || state.currencyBalances() == null) return orDash("");
        return state.currencyBalances().stream()
                .filter(balance -> currencyMatches(balance.currency(), token))
                .map(GuildUiIntegration.CurrencyBalance::amount)
                .filter(amount -> amount != null && !amount.isBlank())
                .map(GuildHubPage::formatAmount)
                .findFirst()
                .orElse(orDash(""));
    }

    /**
     * Groups the integer digits with spaces and keeps the fraction, without rounding:
     * "-1234567.500" gives "-1 234 567.5". Text that is not a number is returned unchanged.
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
            // The loop runs from the right in steps of three, so inserted spaces never shift the
            // positions still to be visited.
            for (int index = grouped.length() - 3; index > 0; index -= 3) grouped.insert(index, ' ');
            return (negative ? "-" : "") + grouped + fraction;
        } catch (NumberFormatException ignored) {
            return amount;
        }
    }

    private static String joinNames(java.util.List<String> names) {
        return names == null || names.isEmpty() ? "—" : String.join(", ", names);
    }

    private static class_2561 tr(String key, Object... args) {
        return class_2561.method_43469(key, args);
    }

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
     * maxLength is the input limit for each text field; NONE means no field is focused.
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

    private enum DiscoveryMode {
        LANDING,
        JOIN,
        CREATE
    }

    private enum PermissionTarget {
        ROLES,
        MEMBERS,
        RELATION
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

    private record Hit(int x, int y, int width, int height, boolean enabled, Runnable action, class_2561 label) {
        private Hit(int x, int y, int width, int height, boolean enabled, Runnable action) {
            this(x, y, width, height, enabled, action, class_2561.method_43473());
        }

        private boolean contains(double mouseX, double mouseY) {
            return inside(mouseX, mouseY, this.x, this.y, this.width, this.height);
        }
    }

    private record Scrollbar(int x, int trackY, int trackHeight, int thumbY, int thumbHeight, int maxScroll) {
        private boolean containsTrack(double mouseX, double mouseY) {
            // The hit area is 11 pixels wide, starting 2 pixels left of the 7-pixel-wide track, so
            // it is easier to grab than the drawn bar.
            return inside(mouseX, mouseY, this.x - 2, this.trackY, 11, this.trackHeight);
        }

        private boolean containsThumb(double mouseX, double mouseY) {
            return inside(mouseX, mouseY, this.x - 2, this.thumbY, 11, this.thumbHeight);
        }
    }

    /**
     * centerX and centerZ are stored with the map area it was drawn in, so a click can be resolved
     * against that position.
     */
    private record MapHit(int x, int y, int width, int height, int centerX, int centerZ) {
        private boolean contains(double mouseX, double mouseY) {
            return inside(mouseX, mouseY, this.x, this.y, this.width, this.height);
        }
    }

    private record NewFeatureAncestry(String featureId, String parentFeatureId) {
    }
}
