/*
 * Defines the fixed catalogue of hub navigation targets and decides which feature ids may be
 * selected. A selectable id is either a catalogue id or a dynamic id under "control." or
 * "content." that uses only lowercase letters, digits and . _ - : /. normalizeSelection runs raw
 * ids through normalizeFeatureId and isSelectableFeatureId and caps the count. It then orders
 * catalogue ids as they appear in ALL, followed by dynamic ids in input order. dynamicFeatureId
 * builds ids that pass the same check, and IDS and PAGE_IDS are derived from ALL once, at class
 * load.
 */
package fr.ralrovio.mod.common.trainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Catalogue of the trainer hub navigation targets that can be flagged as new features,
 * plus helpers for dynamic control/content feature ids.
 */
public final class TrainerNewFeatureTargets {
    /**
     * normalizeSelection stops accepting ids once this many distinct ones are selected.
     */
    public static final int MAX_TARGETS = 1024;
    /**
     * Every id is cut to this many characters, and dynamicFeatureId sizes its output to fit within
     * it.
     */
    public static final int MAX_FEATURE_ID_LENGTH = 192;
    public static final String DYNAMIC_CONTROL_PREFIX = "control.";
    public static final String DYNAMIC_CONTENT_PREFIX = "content.";

    public static final String GROUP_TOP = "top";
    public static final String GROUP_SIDE = "side";
    public static final String GROUP_PROFILE = "profile";
    public static final String GROUP_QUESTS = "quests";
    public static final String GROUP_GUILDS = "guilds";
    public static final String GROUP_WARPS = "warps";

    /**
     * @param id                  the canonical feature id of the target.
     * @param pageFeatureId       the id of the page the target belongs to.
     * @param group               the navigation group of the target.
     * @param labelTranslationKey the lang key of the target's label.
     */
    public record Target(String id, String pageFeatureId, String group, String labelTranslationKey) {
    }

    /**
     * The order of this list is the canonical display order of a selection. Several targets share
     * a page id, such as "profile" and "navigation".
     */
    public static final List<Target> ALL = List.of(
        new Target("nav.top.profile", "profile", GROUP_TOP, "screen.ralrovio.trainer_hub.tab.profile"),
        new Target("nav.top.skills", "skills", GROUP_TOP, "screen.ralrovio.trainer_hub.talents"),
        new Target("nav.top.ranks", "ranks", GROUP_TOP, "screen.ralrovio.trainer_hub.tab.ranks"),
        new Target("nav.top.kits", "kits", GROUP_TOP, "screen.ralrovio.kits.title"),
        new Target("nav.top.tags", "tags", GROUP_TOP, "screen.ralrovio.trainer_hub.tab.tags"),
        new Target("nav.top.settings", "settings", GROUP_TOP, "screen.ralrovio.settings.tab"),
        new Target("nav.side.profile", "profile", GROUP_SIDE, "screen.ralrovio.trainer_hub.tab.profile"),
        new Target("nav.side.quests", "quests", GROUP_SIDE, "screen.ralrovio.trainer_hub.tab.quests"),
        new Target("nav.side.guilds", "guilds", GROUP_SIDE, "screen.ralrovio.trainer_hub.tab.guilds"),
        new Target("nav.side.navigation", "navigation", GROUP_SIDE, "screen.ralrovio.navigation.title"),
        new Target("nav.navigation.worlds", "navigation", GROUP_TOP, "screen.ralrovio.navigation.title"),
        new Target("nav.navigation.zones", "navigation", GROUP_TOP, "screen.ralrovio.navigation.zones"),
        new Target("nav.navigation.warps", "warps", GROUP_TOP, "screen.ralrovio.player_warps.title"),
        new Target("nav.side.planning", "planning", GROUP_SIDE, "screen.ralrovio.planning.title"),
        new Target("nav.side.ranked", "ranked", GROUP_SIDE, "screen.ralrovio.ranked.title"),
        new Target("nav.side.horde", "horde", GROUP_SIDE, "screen.ralrovio.horde.title"),

        new Target("profile.cosmetics", "cosmetics", GROUP_PROFILE, "screen.ralrovio.trainer_hub.cosmetics.ribbon"),
        new Target("profile.experience_sources", "experience_sources", GROUP_PROFILE, "screen.ralrovio.trainer_hub.average_xp"),
        new Target("profile.rewards", "rewards", GROUP_PROFILE, "screen.ralrovio.trainer_hub.rewards"),

        new Target("nav.quests.standard", "quests", GROUP_QUESTS, "screen.ralrovio.trainer_hub.quests_title"),
        new Target("nav.quests.hunts", "quests", GROUP_QUESTS, "screen.ralrovio.hunts.tab"),
        new Target("nav.quests.pokedex", "quests", GROUP_QUESTS, "screen.ralrovio.pokedex.tab"),
        new Target("nav.quests.halloween", "quests", GROUP_QUESTS, "screen.ralrovio.trainer_hub.halloween_tab"),
        new Target("nav.quests.bingo", "quests", GROUP_QUESTS, "screen.ralrovio.bingo.tab"),

        new Target("nav.guilds.info", "guilds", GROUP_GUILDS, "screen.ralrovio.guilds.tab.info"),
        new Target("nav.guilds.members", "guilds", GROUP_GUILDS, "screen.ralrovio.guilds.tab.members"),
        new Target("nav.guilds.territories", "guilds", GROUP_GUILDS, "screen.ralrovio.guilds.tab.territories"),
        new Target("nav.guilds.permissions", "guilds", GROUP_GUILDS, "screen.ralrovio.guilds.tab.permissions"),
        new Target("nav.guilds.guilds", "guilds", GROUP_GUILDS, "screen.ralrovio.guilds.tab.guilds"),
        new Target("nav.guilds.journal", "guilds", GROUP_GUILDS, "screen.ralrovio.guilds.tab.journal"),

        new Target("nav.warps.mine", "warps", GROUP_WARPS, "screen.ralrovio.player_warps.mine"),
        new Target("nav.warps.favorites", "warps", GROUP_WARPS, "screen.ralrovio.player_warps.favorites")
    );

    /**
     * These fields must stay below ALL. Static fields initialize in textual order, so collectIds
     * would see a null ALL and throw if they were moved above it.
     */
    private static final Set<String> IDS = collectIds(false);
    private static final Set<String> PAGE_IDS = collectIds(true);

    private TrainerNewFeatureTargets() {
    }

    /** Normalizes a selection into a bounded, de-duplicated, canonical order. */
    public static List<String> normalizeSelection(Collection<String> rawIds) {
        // Null or empty input gives an immutable empty list.
        if (rawIds == null || rawIds.isEmpty()) return List.of();
        LinkedHashSet<String> selected = new LinkedHashSet<>();
        for (String raw : rawIds) {
            String id = normalizeFeatureId(raw);
            if (!isSelectableFeatureId(id)) continue;
            selected.add(id);
            // The cap counts only accepted distinct ids. Anything after the 1024th is dropped,
            // even catalogue ids.
            if (selected.size() >= MAX_TARGETS) break;
        }

        ArrayList<String> ordered = new ArrayList<>(selected.size());
        // remove moves catalogue ids into ALL order, and whatever is left in the set keeps its
        // input order. For example, ["content.x", "nav.top.kits", "nav.top.profile"] becomes
        // ["nav.top.profile", "nav.top.kits", "content.x"].
        for (Target target : ALL) if (selected.remove(target.id())) ordered.add(target.id());
        ordered.addAll(selected);
        return List.copyOf(ordered);
    }

    public static boolean isSelectableFeatureId(String rawId) {
        String id = normalizeFeatureId(rawId);
        // Catalogue ids are accepted without the character check below.
        if (IDS.contains(id)) return true;
        // A bare prefix such as "control." is rejected, because at least one character must follow
        // it.
        boolean control = id.startsWith(DYNAMIC_CONTROL_PREFIX)
            && id.length() > DYNAMIC_CONTROL_PREFIX.length();
        boolean content = id.startsWith(DYNAMIC_CONTENT_PREFIX)
            && id.length() > DYNAMIC_CONTENT_PREFIX.length();
        if (!control && !content) return false;
        // Case was already lowered, so any other character rejects the id. Only the ends are
        // trimmed, so "content.a b" fails on its inner space.
        for (int index = 0; index < id.length(); index++) {
            char character = id.charAt(index);
            boolean allowed = character >= 'a' && character <= 'z'
                || character >= '0' && character <= '9'
                || character == '.' || character == '_' || character == '-'
                || character == ':' || character == '/';
            if (!allowed) return false;
        }
        return true;
    }

    /**
     * Builds a lowercase, separator-safe id under the given prefix. The result is
     * deterministic; when the identity had to be altered, a hash of the source text
     * is appended to keep it distinct.
     */
    public static String dynamicFeatureId(String prefix, String rawIdentity) {
        // The prefix is normalized and given a trailing dot, so "control" becomes "control.".
        String safePrefix = normalizeFeatureId(prefix);
        if (!safePrefix.endsWith(".")) safePrefix = safePrefix + '.';
        // A null identity is treated as empty and ends up as "unnamed".
        String source = rawIdentity == null ? "" : rawIdentity.trim().toLowerCase(Locale.ROOT);
        StringBuilder safe = new StringBuilder(source.length());
        boolean lastSeparator = false;
        for (int index = 0; index < source.length(); index++) {
            char character = source.charAt(index);
            boolean allowed = character >= 'a' && character <= 'z'
                || character >= '0' && character <= '9'
                || character == '.' || character == '_' || character == '-'
                || character == ':' || character == '/';
            char replacement = allowed ? character : '_';
            // A run of disallowed characters, or of literal underscores, collapses to one
            // underscore. For example, "hello  world!" becomes "hello_world_".
            if (replacement == '_' && lastSeparator) continue;
            safe.append(replacement);
            lastSeparator = replacement == '_';
        }
        String identity = safe.toString();
        while (identity.startsWith("_")) identity = identity.substring(1);
        while (identity.endsWith("_")) identity = identity.substring(0, identity.length() - 1);
        // Input made only of disallowed characters, such as "!!!", trims to nothing and becomes
        // "unnamed".
        if (identity.isBlank()) identity = "unnamed";
        // The comparison is with the trimmed, lowercased source, so a change of case alone adds no
        // hash. "Pikachu" gives "pikachu" with no suffix, while "hello world" gets "-" plus the
        // unsigned base-36 hash of the source.
        boolean normalized = !identity.equals(source);
        String discriminator = normalized
            ? '-' + Integer.toUnsignedString(source.hashCode(), 36) : "";
        // This is the room left after the prefix, never less than 1.
        int available = Math.max(1, MAX_FEATURE_ID_LENGTH - safePrefix.length());
        if (identity.length() + discriminator.length() > available) {
            // The identity is shortened, but the discriminator is always kept whole so altered ids
            // stay distinct. With "content." (8 characters), 184 characters remain, so a
            // 200-character identity with a 7-character hash is cut to 177.
            identity = identity.substring(0, Math.max(1, available - discriminator.length()));
        }
        // The final normalization still truncates to 192 characters when the prefix alone is very
        // long.
        return normalizeFeatureId(safePrefix + identity + discriminator);
    }

    /** Returns the distinct page feature ids of all targets. */
    public static Set<String> managedPageIds() {
        // The ids are in order of first appearance in ALL and cannot be modified.
        return PAGE_IDS;
    }

    private static Set<String> collectIds(boolean pageIds) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (Target target : ALL) ids.add(pageIds ? target.pageFeatureId() : target.id());
        // The unmodifiable view keeps the LinkedHashSet's order, which is the order of ALL.
        return Collections.unmodifiableSet(ids);
    }

    public static String normalizeFeatureId(String raw) {
        String id = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        // Truncation happens after trimming and lowercasing, so it counts the characters of the
        // cleaned id.
        return id.length() <= MAX_FEATURE_ID_LENGTH
            ? id : id.substring(0, MAX_FEATURE_ID_LENGTH);
    }
}
