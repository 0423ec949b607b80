/*
 * Maps chat emotes to private-use characters drawn by a dedicated font, and inspects or rewrites
 * chat text around colon-delimited tokens such as ":bonk:". Each emote's code point is 0xE000 plus
 * its ordinal, so the enum order fixes which glyph each emote gets, and the texture identifier is
 * derived from the serialized name. referencedIn lists the emotes a message names, expandTokens
 * swaps known tokens for font-tagged glyphs, and stripReservedGlyphs removes raw characters in the
 * emote range from a message.
 */
package fr.ralrovio.mod.common.chat;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.class_2960;

public enum ChatEmote {
    MELLOW("mellow"),
    STARSTRUCK("starstruck"),
    GIGGLES("giggles"),
    STINKY("stinky"),
    SOBBING("sobbing"),
    FUMING("fuming"),
    CHEEKY("cheeky"),
    SHADES("shades"),
    GAMER("gamer"),
    ZAPPED("zapped"),
    SALTY("salty"),
    BASHFUL("bashful"),
    FANCY("fancy"),
    FIRED_UP("fired_up"),
    MENACE("menace"),
    DAZZLING("dazzling"),
    FABULOUS("fabulous"),
    CONFUSED("confused"),
    GRUMPY("grumpy"),
    SLEEPY("sleepy"),
    NERVOUS("nervous"),
    OVERWHELMED("overwhelmed"),
    BLOB("blob"),
    MUNCHIES("munchies"),
    SUSPICIOUS("suspicious"),
    SMITTEN("smitten"),
    FOCUSED("focused"),
    STEALTHY("stealthy"),
    FREEZING("freezing"),
    PARTY("party"),
    UNIMPRESSED("unimpressed"),
    BONK("bonk"),
    HYPE("hype"),
    CHEERFUL("cheerful"),
    PROUD("proud"),
    DETERMINED("determined"),
    EVIL_GRIN("evil_grin"),
    GASP("gasp"),
    JACKPOT("jackpot"),
    HEADACHE("headache"),
    COMFY("comfy"),
    PUPPY_EYES("puppy_eyes"),
    INNOCENT("innocent"),
    CLUELESS("clueless"),
    LONELY("lonely"),
    RAGE("rage"),
    CHATTER("chatter"),
    PANIC("panic"),
    SNACKTIME("snacktime"),
    YUMMY("yummy"),
    STARTLED("startled"),
    COZY("cozy"),
    GLOOMY("gloomy"),
    ENERGIZED("energized"),
    BORED("bored"),
    AWKWARD("awkward"),
    TIPSY("tipsy"),
    STRUT("strut"),
    JUGGLING("juggling"),
    SNOOZE("snooze"),
    SQUISHY("squishy"),
    STRESSED("stressed"),
    DREAMY("dreamy"),
    TEATIME("teatime");

    public static final class_2960 FONT_ID = RalrovioCommon.getIdentifier("emotes");
    /**
     * MELLOW maps to 0xE000, STARSTRUCK to 0xE001, and TEATIME at ordinal 63 to 0xE03F.
     */
    private static final int FIRST_CODE_POINT = 0xE000;
    /**
     * Names must be 2 to 24 lowercase letters, digits or underscores, so ":Bonk:" or ":x:" never
     * match.
     */
    private static final Pattern TOKEN_PATTERN = Pattern.compile(":([a-z0-9_]{2,24}):");
    /**
     * Collectors.toMap throws on duplicate keys, so two entries sharing a serialized name would
     * fail class initialisation.
     */
    private static final Map<String, ChatEmote> BY_NAME = Collections.unmodifiableMap(
        Arrays.stream(values()).collect(Collectors.toMap(ChatEmote::serializedName, Function.identity()))
    );

    private final String serializedName;
    private final class_2960 texture;

    ChatEmote(String serializedName) {
        this.serializedName = serializedName;
        this.texture = RalrovioCommon.getIdentifier("textures/font/emotes/" + serializedName + ".png");
    }

    public String serializedName() {
        return this.serializedName;
    }
    public String token() {
        return ":" + this.serializedName + ":";
    }
    public int codePoint() {
        return FIRST_CODE_POINT + this.ordinal();
    }
    /**
     * Every code point used here lies in the Basic Multilingual Plane, so the glyph is a single
     * char.
     */
    public String glyph() {
        return new String(Character.toChars(this.codePoint()));
    }

    public class_2960 texture() {
        return this.texture;
    }

    public static ChatEmote fromSerializedName(String name) {
        return BY_NAME.get(name);
    }

    /**
     * Returns each known emote once, in order of first appearance; text without a colon skips the
     * regex. In "hi:foo:bonk:" the match ":foo:" is unknown, so the search restarts at its closing
     * colon and then finds ":bonk:".
     */
    public static List<ChatEmote> referencedIn(String message) {
        if (message == null || message.isEmpty() || message.indexOf(':') < 0) {
            return List.of();
        }

        LinkedHashSet<ChatEmote> referenced = new LinkedHashSet<>();
        Matcher matcher = TOKEN_PATTERN.matcher(message);
        int searchFrom = 0;
        while (matcher.find(searchFrom)) {
            ChatEmote emote = fromSerializedName(matcher.group(1));
            if (emote != null) {
                referenced.add(emote);
            }
            // An unknown token leaves its closing colon to open the next token.
            searchFrom = emote == null ? matcher.end() - 1 : matcher.end();
        }
        return List.copyOf(referenced);
    }

    public static String stripReservedGlyphs(String message) {
        if (message == null || message.isEmpty()) {
            return message == null ? "" : message;
        }

        // Exclusive bound one past the last assigned glyph, so only the code points actually used
        // by emotes are removed and the rest of the private use area passes through.
        int lastCodePoint = FIRST_CODE_POINT + ChatEmote.values().length;
        StringBuilder sanitized = new StringBuilder(message.length());
        message.codePoints()
            .filter(codePoint -> codePoint < FIRST_CODE_POINT || codePoint >= lastCodePoint)
            .forEach(sanitized::appendCodePoint);
        return sanitized.toString();
    }

    /**
     * A null message yields an empty string. Known tokens become their glyph wrapped in white
     * colour and font tags naming FONT_ID, so "gg :bonk:" becomes "gg " followed by the tagged
     * glyph.
     */
    public static String expandTokens(String message) {
        if (message == null || message.isEmpty() || message.indexOf(':') < 0) {
            return message == null ? "" : message;
        }

        Matcher matcher = TOKEN_PATTERN.matcher(message);
        StringBuffer expanded = new StringBuffer(message.length());
        int copied = 0;
        int searchFrom = 0;
        while (matcher.find(searchFrom)) {
            ChatEmote emote = fromSerializedName(matcher.group(1));
            if (emote == null) {
                // An unknown token is written back unchanged, and its closing colon may open the
                // next token.
                searchFrom = matcher.end() - 1;
                continue;
            }
            String replacement =
                "<white><font:" + FONT_ID + ">" + emote.glyph() + "</font></white>";
            // The slice from copied to the match start also carries any unknown tokens skipped
            // earlier, because copied only advances past replaced tokens.
            expanded.append(message, copied, matcher.start()).append(replacement);
            copied = matcher.end();
            searchFrom = copied;
        }
        // Copies the tail after the last replacement, including trailing unknown tokens.
        expanded.append(message, copied, message.length());
        return expanded.toString();
    }
}
