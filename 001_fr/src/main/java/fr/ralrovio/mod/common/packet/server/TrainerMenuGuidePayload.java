/*
 * Carries a step-by-step guide for one trainer menu: a menu id, a quest id, six display texts and
 * up to 64 steps, each pointing at a named target inside that menu. The compact constructor checks
 * both code-built and decoded payloads, since read ends by calling it. It rejects unknown menus,
 * missing or too-long texts, and steps whose target is not in the set that targets returns for the
 * menu. write puts nine text slots on the wire, and read consumes all nine so the buffer stays
 * aligned, but keeps only six.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerMenuGuidePayload(String menuId, String questId, Map<String, String> texts, List<Step> steps) implements class_8710 {
    /**
     * MAX_ID_LENGTH, MAX_TITLE_LENGTH and MAX_BODY_LENGTH bound both Step's checks and the wire
     * limits, so a Step that constructs always encodes; MAX_STEPS is checked in the constructor
     * and again on read before allocation.
     */
    public static final int MAX_STEPS = 64;
    public static final int MAX_ID_LENGTH = 128;
    public static final int MAX_TEXT_LENGTH = 512;
    public static final int MAX_TITLE_LENGTH = 256;
    public static final int MAX_BODY_LENGTH = 4096;
    /**
     * Keys every payload must supply in texts; any other key passed in is dropped by the
     * constructor.
     */
    public static final List<String> TEXT_KEYS = List.of(
        "heading", "progress", "previous", "next", "finish", "closed");
    /**
     * Order of the nine strings on the wire; write and read both iterate this list, so changing it
     * changes the format for both sides at once. The three keys not in TEXT_KEYS are never stored,
     * so write sends them as empty strings.
     */
    private static final List<String> WIRE_TEXT_KEYS = List.of(
        "heading", "progress", "previous", "next", "finish",
        "controls", "scrollControls", "narrationControls", "closed");
    public static final List<String> MENU_IDS = List.of("profile", "dressing", "quests", "guilds", "pwarp", "gts", "boutique");
    /**
     * Allowed step targets per menu; each set also holds the shared navigation targets that
     * withNavigation adds.
     */
    private static final Map<String, Set<String>> TARGETS = Map.of(
        "profile", withNavigation("profile", "cosmetics", "showcase", "stats", "level", "experience", "rewards", "nav.skills", "nav.ranks", "nav.tags"),
        "dressing", withNavigation("dressing.content", "dressing.tabs.outfits", "dressing.tabs.collection", "dressing.current", "dressing.outfits", "dressing.preview", "dressing.rotation", "dressing.armor", "dressing.accessories", "dressing.skin", "dressing.save", "dressing.manage", "dressing.back"),
        "quests", withNavigation("quests.categories", "quests.content", "quests.filter", "quests.rewards", "quests.daily", "quests.weekly"),
        "guilds", withNavigation("guilds.content", "guilds.tabs.info", "guilds.tabs.members", "guilds.tabs.territories", "guilds.tabs.permissions", "guilds.tabs.directory", "guilds.tabs.journal", "guilds.join", "guilds.create"),
        "pwarp", withNavigation("pwarp.content", "pwarp.tabs.discover", "pwarp.tabs.mine", "pwarp.tabs.favorites", "pwarp.search", "pwarp.sort", "pwarp.filters", "pwarp.listings", "pwarp.listing", "pwarp.quota", "pwarp.create", "pwarp.details", "pwarp.teleport", "pwarp.favorite", "pwarp.manage"),
        "gts", withNavigation("gts.tabs.market", "gts.tabs.listings", "gts.tabs.history", "gts.tabs.sell", "gts.search", "gts.filter", "gts.sort", "gts.refresh", "gts.content", "gts.capacity"),
        "boutique", withNavigation("boutique.categories", "boutique.content", "boutique.balance", "boutique.credits", "boutique.banner", "boutique.promotion")
    );
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_menu_guide");
    /**
     * ID wraps PACKET_ID, so PACKET_ID must be declared above it or it would still be null during
     * static initialization.
     */
    public static final class_8710.class_9154<TrainerMenuGuidePayload> ID = new class_8710.class_9154(PACKET_ID);
    public static final class_9139<class_9129, TrainerMenuGuidePayload> CODEC =
        class_9139.method_56438(TrainerMenuGuidePayload::write, TrainerMenuGuidePayload::read);

    public TrainerMenuGuidePayload {
        // The menu is checked first, so an unknown menu fails before any other field is looked at.
        if (!MENU_IDS.contains(menuId)) throw new IllegalArgumentException("Unknown guide menu: " + menuId);
        // questId must be non-null and at most Short.MAX_VALUE (32767) characters before trimming;
        // a whitespace-only id trims to empty, which isReplay then reports as a replay.
        questId = checkedText(questId, Short.MAX_VALUE, "questId").trim();
        Map<String, String> checkedTexts = new LinkedHashMap<>();
        // Iterating TEXT_KEYS rather than texts means a missing key reaches checkedText as null
        // and throws, while extra keys are ignored.
        for (String key : TEXT_KEYS)
            checkedTexts.put(key, checkedText(texts.get(key), MAX_TEXT_LENGTH, key));
        // Map.copyOf yields an immutable map with no guaranteed iteration order, so the
        // LinkedHashMap order is not kept.
        texts = Map.copyOf(checkedTexts);
        // List.copyOf makes the steps immutable and throws on a null list or a null element.
        steps = List.copyOf(steps);
        // Targets are checked before the size, so an oversized list with a bad target reports the
        // target error.
        for (Step step : steps) if (!targets(menuId).contains(step.target()))
            throw new IllegalArgumentException("Unknown " + menuId + " guide target: " + step.target());
        if (steps.size() > MAX_STEPS)
            throw new IllegalArgumentException("Too many menu guide steps (maximum " + MAX_STEPS + ")");
    }

    private static void write(TrainerMenuGuidePayload payload, class_9129 buf) {
        // menuId gets a 32-character wire limit; every MENU_IDS entry is shorter.
        buf.method_10788(payload.menuId(), 32);
        buf.method_10814(payload.questId());
        for (String key : WIRE_TEXT_KEYS)
            buf.method_10788(payload.texts().getOrDefault(key, ""), MAX_TEXT_LENGTH);
        // The step count goes before the steps so read knows how many four-string groups follow.
        buf.method_10804(payload.steps().size());
        for (Step step : payload.steps()) {
            buf.method_10788(step.id(), MAX_ID_LENGTH);
            buf.method_10788(step.target(), MAX_ID_LENGTH);
            buf.method_10788(step.title(), MAX_TITLE_LENGTH);
            buf.method_10788(step.body(), MAX_BODY_LENGTH);
        }
    }

    private static TrainerMenuGuidePayload read(class_9129 buf) {
        // Reads must follow write's order exactly: menu id, quest id, nine texts, step count, then
        // the steps.
        String menuId = buf.method_10800(32);
        String questId = buf.method_19772();
        Map<String, String> texts = new LinkedHashMap<>();
        for (String key : WIRE_TEXT_KEYS) {
            String value = buf.method_10800(MAX_TEXT_LENGTH);
            // The wire format carries extra keys; only TEXT_KEYS are kept.
            if (TEXT_KEYS.contains(key)) texts.put(key, value);
        }
        int count = buf.method_10816();
        // The count is checked against MAX_STEPS before the list is allocated, so a large value
        // from the wire cannot size the ArrayList.
        if (count < 0 || count > MAX_STEPS)
            throw new IllegalArgumentException("Invalid menu guide step count: " + count);
        List<Step> steps = new ArrayList<>(count);
        // Java evaluates constructor arguments left to right, so the four reads fill id, target,
        // title and body in the order write sent them.
        for (int index = 0; index < count; index++)
            steps.add(new Step(
                buf.method_10800(MAX_ID_LENGTH),
                buf.method_10800(MAX_ID_LENGTH),
                buf.method_10800(MAX_TITLE_LENGTH),
                buf.method_10800(MAX_BODY_LENGTH)));
        // The constructor re-validates the menu, texts and targets, so a decoded payload with an
        // unknown target throws here.
        return new TrainerMenuGuidePayload(menuId, questId, texts, steps);
    }

    public static Set<String> targets(String menuId) {
        // An unknown menu gets an empty set, so no step target can match it.
        return TARGETS.getOrDefault(menuId, Set.of());
    }

    /**
     * Maps a page id to the menu id of its guide.
     */
    public static String menuIdForPage(String page) {
        // Null passes through as null. Any page not listed below is returned unchanged without
        // checking MENU_IDS, so "quests" maps to "quests" and "wardrobe" maps to "dressing".
        if (page == null) return null;
        return switch (page) {
            case "cosmetics", "wardrobe" -> "dressing";
            case "warps" -> "pwarp";
            default -> page;
        };
    }

    /**
     * A blank quest id marks a replay of the guide.
     */
    public boolean isReplay() {
        return questId.isBlank();
    }

    private static Set<String> withNavigation(String... targets) {
        // Every menu's set starts with "menu" and the six nav.* targets; the HashSet merges any
        // repeats, and Set.copyOf returns an immutable result.
        Set<String> result = new HashSet<>(List.of(
            "menu", "nav.profile", "nav.quests", "nav.guilds", "nav.warps", "nav.gts", "nav.boutique"));
        result.addAll(List.of(targets));
        return Set.copyOf(result);
    }

    private static String checkedText(String value, int maximum, String field) {
        // Null and over-length values both throw; the value is returned unchanged, with no
        // trimming.
        if (value == null || value.length() > maximum)
            throw new IllegalArgumentException("Invalid menu guide " + field + " (maximum " + maximum + " characters)");
        return value;
    }

    public record Step(String id, String target, String title, String body) {
        /**
         * Each field is checked against the same limit write uses for it, so a valid Step always
         * fits on the wire.
         */
        public Step {
            id = checkedText(id, MAX_ID_LENGTH, "step id");
            target = checkedText(target, MAX_ID_LENGTH, "step target");
            title = checkedText(title, MAX_TITLE_LENGTH, "step title");
            body = checkedText(body, MAX_BODY_LENGTH, "step body");
        }
    }

    /**
     * Returns the shared static ID, the same instance for every payload.
     */
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
