/*
 * Defines the fixed navigation targets of the trainer hub and validates, orders and builds the
 * feature ids that select them. Ids pass through normalizeFeatureId, which trims, lowercases and
 * caps them at 192 characters. normalizeSelection then keeps only the ids that
 * isSelectableFeatureId accepts: fixed target ids from ALL, or "control." and "content." ids made
 * of a restricted character set. dynamicFeatureId builds such dynamic ids from arbitrary names,
 * and managedPageIds exposes the distinct page ids of the fixed targets.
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
 * Feature targets of the trainer hub navigation.
 *
 * Besides the fixed navigation targets, {@code control.*} and {@code content.*}
 * identifiers are accepted as dynamic targets.
 */
public final class TrainerNewFeatureTargets {

    /**
     * Cap on distinct ids kept by normalizeSelection, counting fixed and dynamic ids together; ids
     * past it are ignored.
     */
    public static final int MAX_TARGETS = 1024;
    /**
     * Length limit enforced by normalizeFeatureId and budgeted in dynamicFeatureId, prefix
     * included.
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
     * This order is the display order that normalizeSelection imposes on fixed ids. Every id is
     * distinct, but several targets share a pageFeatureId; the six guild tab targets, for example,
     * all use "guilds".
     */
    public static final List<Target> ALL = List.of(
            new Target("nav.top.profile", "profile", GROUP_TOP, "screen.ralrovio.trainer_hub.tab.profile"),
            new Target("nav.top.skills", "skills", GROUP_TOP, "screen.ralrovio.trainer_hub.talents"),
            new Target("nav.top.ranks", "ranks", GROUP_TOP, "screen.ralrovio.trainer_hub.tab.ranks"),
            new Target("nav.top.kits", "kits", GROUP_TOP, "screen.ralrovio.kits.title"),
            new Target("nav.top.tags", "tags", GROUP_TOP, "screen.ralrovio.trainer_hub.tab.tags"),
            new Target("nav.side.profile", "profile", GROUP_SIDE, "screen.ralrovio.trainer_hub.tab.profile"),
            new Target("nav.side.quests", "quests", GROUP_SIDE, "screen.ralrovio.trainer_hub.tab.quests"),
            new Target("nav.side.guilds", "guilds", GROUP_SIDE, "screen.ralrovio.trainer_hub.tab.guilds"),
            new Target("nav.side.navigation", "navigation", GROUP_SIDE, "screen.ralrovio.navigation.title"),
            new Target("nav.navigation.worlds", "navigation", GROUP_TOP, "screen.ralrovio.navigation.title"),
            new Target("nav.navigation.zones", "navigation", GROUP_TOP, "screen.ralrovio.navigation.zones"),
            new Target("nav.side.ranked", "ranked", GROUP_SIDE, "screen.ralrovio.ranked.title"),
            new Target("nav.side.warps", "warps", GROUP_SIDE, "screen.ralrovio.player_warps.title"),
            new Target("profile.cosmetics", "cosmetics", GROUP_PROFILE, "screen.ralrovio.trainer_hub.cosmetics.ribbon"),
            new Target("profile.experience_sources", "experience_sources", GROUP_PROFILE, "screen.ralrovio.trainer_hub.average_xp"),
            new Target("profile.rewards", "rewards", GROUP_PROFILE, "screen.ralrovio.trainer_hub.rewards"),
            new Target("nav.quests.standard", "quests", GROUP_QUESTS, "screen.ralrovio.trainer_hub.quests_title"),
            new Target("nav.quests.hunts", "quests", GROUP_QUESTS, "screen.ralrovio.hunts.tab"),
            new Target("nav.guilds.info", "guilds", GROUP_GUILDS, "screen.ralrovio.guilds.tab.info"),
            new Target("nav.guilds.members", "guilds", GROUP_GUILDS, "screen.ralrovio.guilds.tab.members"),
            new Target("nav.guilds.territories", "guilds", GROUP_GUILDS, "screen.ralrovio.guilds.tab.territories"),
            new Target("nav.guilds.permissions", "guilds", GROUP_GUILDS, "screen.ralrovio.guilds.tab.permissions"),
            new Target("nav.guilds.guilds", "guilds", GROUP_GUILDS, "screen.ralrovio.guilds.tab.guilds"),
            new Target("nav.guilds.journal", "guilds", GROUP_GUILDS, "screen.ralrovio.guilds.tab.journal"),
            new Target("nav.warps.discover", "warps", GROUP_WARPS, "screen.ralrovio.player_warps.discover"),
            new Target("nav.warps.mine", "warps", GROUP_WARPS, "screen.ralrovio.player_warps.mine"),
            new Target("nav.warps.favorites", "warps", GROUP_WARPS, "screen.ralrovio.player_warps.favorites")
    );

    /**
     * Must stay below ALL, because static initializers run in textual order and collectIds
     * iterates ALL.
     */
    private static final Set<String> IDS = collectIds(false);
    /**
     * Duplicate page ids collapse here, so this set holds fewer entries than ALL.
     */
    private static final Set<String> PAGE_IDS = collectIds(true);

    private TrainerNewFeatureTargets() {
    }

    /**
     * Example: ["content.x", " NAV.SIDE.QUESTS ", "nav.top.profile", "bogus"] yields
     * ["nav.top.profile", "nav.side.quests", "content.x"]. "bogus" is dropped, case and spaces are
     * normalized, and fixed ids follow ALL order.
     */
    public static List<String> normalizeSelection(Collection<String> featureIds) {
        if (featureIds == null || featureIds.isEmpty()) {
            return List.of();
        }

        // LinkedHashSet drops duplicates that only differ before normalization and keeps
        // first-seen order for the dynamic ids.
        Set<String> requested = new LinkedHashSet<>();
        for (String featureId : featureIds) {
            String normalized = normalizeFeatureId(featureId);
            if (!isSelectableFeatureId(normalized)) {
                continue;
            }
            requested.add(normalized);
            if (requested.size() >= MAX_TARGETS) {
                break;
            }
        }

        // Fixed targets come first, in their declaration order.
        List<String> ordered = new ArrayList<>(requested.size());
        for (Target target : ALL) {
            // remove() both tests membership and takes fixed ids out, so only dynamic ids remain
            // for the addAll below.
            if (requested.remove(target.id())) {
                ordered.add(target.id());
            }
        }
        // Remaining dynamic targets keep their first-seen order. Invalid
        // identifiers were already dropped above.
        ordered.addAll(requested);
        return List.copyOf(ordered);
    }

    /**
     * Normalizes again so raw input can be passed in directly; null becomes an empty string, which
     * is rejected.
     */
    public static boolean isSelectableFeatureId(String featureId) {
        String normalized = normalizeFeatureId(featureId);
        if (IDS.contains(normalized)) return true;
        // A dynamic id needs at least one character after its prefix, so "control." alone is
        // rejected.
        boolean dynamic = (normalized.startsWith(DYNAMIC_CONTROL_PREFIX)
                && normalized.length() > DYNAMIC_CONTROL_PREFIX.length())
                || (normalized.startsWith(DYNAMIC_CONTENT_PREFIX)
                && normalized.length() > DYNAMIC_CONTENT_PREFIX.length());
        if (!dynamic) return false;
        // Only dynamic ids reach this check. Every character must be a lowercase letter, a digit
        // or one of . _ - : /, so "content.my zone" fails on the inner space.
        for (int i = 0; i < normalized.length(); i++) {
            char c = normalized.charAt(i);
            boolean allowed = c >= 'a' && c <= 'z'
                    || c >= '0' && c <= '9'
                    || c == '.' || c == '_' || c == '-' || c == ':' || c == '/';
            if (!allowed) return false;
        }
        return true;
    }

    /**
     * Convert an arbitrary identity into a dynamic feature id under the given
     * prefix. Disallowed characters are folded into underscores; a hash of the
     * source is appended whenever folding changes the value.
     */
    public static String dynamicFeatureId(String prefix, String rawIdentity) {
        // A prefix given as "content" becomes "content."; the prefix's own characters are not
        // checked.
        String normalizedPrefix = normalizeFeatureId(prefix);
        if (!normalizedPrefix.endsWith(".")) normalizedPrefix += '.';
        String source = rawIdentity == null ? "" : rawIdentity.trim().toLowerCase(Locale.ROOT);
        StringBuilder safeIdentity = new StringBuilder(source.length());
        boolean previousSeparator = false;
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            boolean allowed = c >= 'a' && c <= 'z'
                    || c >= '0' && c <= '9'
                    || c == '.' || c == '_' || c == '-' || c == ':' || c == '/';
            // Disallowed characters become '_', and any run of underscores, whether folded or
            // literal, collapses to one, so "a  b" and "a__b" both give "a_b".
            char output = allowed ? c : '_';
            if (output == '_' && previousSeparator) continue;
            safeIdentity.append(output);
            previousSeparator = output == '_';
        }
        String identity = safeIdentity.toString();
        while (identity.startsWith("_")) identity = identity.substring(1);
        while (identity.endsWith("_")) identity = identity.substring(0, identity.length() - 1);
        if (identity.isBlank()) identity = "unnamed";

        // Any change from the trimmed, lowercased source appends "-" and the source's hashCode in
        // unsigned base 36. "My Zone!" and "my zone?" both fold to "my_zone" but get suffixes from
        // their differing sources, while an unchanged "spawn" gives plain "content.spawn".
        boolean transformed = !identity.equals(source);
        String hashSuffix = transformed
                ? "-" + Integer.toUnsignedString(source.hashCode(), 36)
                : "";
        // Only the identity is shortened; the hash suffix stays whole and at least one identity
        // character is kept.
        int available = Math.max(1, MAX_FEATURE_ID_LENGTH - normalizedPrefix.length());
        if (identity.length() + hashSuffix.length() > available) {
            identity = identity.substring(0, Math.max(1, available - hashSuffix.length()));
        }
        // The final normalize cuts the whole id to 192 characters, which only bites when the
        // prefix alone leaves no room.
        return normalizeFeatureId(normalizedPrefix + identity + hashSuffix);
    }

    /**
     * Page feature ids of all fixed targets.
     */
    public static Set<String> managedPageIds() {
        return PAGE_IDS;
    }

    /**
     * pages chooses pageFeatureId over id; insertion order is kept and the result is unmodifiable.
     */
    private static Set<String> collectIds(boolean pages) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (Target target : ALL) {
            ids.add(pages ? target.pageFeatureId() : target.id());
        }
        return Collections.unmodifiableSet(ids);
    }

    public static String normalizeFeatureId(String value) {
        // Trimming happens before truncation, so surrounding whitespace does not count against the
        // 192-character limit.
        String normalized = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        if (normalized.length() > MAX_FEATURE_ID_LENGTH) {
            normalized = normalized.substring(0, MAX_FEATURE_ID_LENGTH);
        }
        return normalized;
    }

    /**
     * id is the selectable key, pageFeatureId the page the target opens, group one of the GROUP_
     * constants, and labelTranslationKey the key for its label.
     */
    public record Target(String id, String pageFeatureId, String group, String labelTranslationKey) {
    }
}
