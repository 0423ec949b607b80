/*
 * Describes a step-by-step guide for one of a fixed set of menus, with its label texts and ordered
 * steps, and validates it on every construction. That includes the construction performed after
 * decoding. The compact constructor checks the menu id, trims the quest id, keeps only the
 * TEXT_KEYS labels, and requires each step's target to belong to the menu's set built by
 * withNavigation. write and read move the data in a fixed layout that has more label slots than
 * the record keeps. read ends in the constructor, so wire data gets the same checks.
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

public record TrainerMenuGuidePayload(
        String menuId,
        String questId,
        Map<String, String> texts,
        List<Step> steps
) implements class_8710 {
    public static final int MAX_STEPS = 64;
    public static final int MAX_ID_LENGTH = 128;
    public static final int MAX_TEXT_LENGTH = 512;
    public static final int MAX_TITLE_LENGTH = 256;
    public static final int MAX_BODY_LENGTH = 4096;
    /**
     * Labels the record keeps; the constructor requires each to be present and non-null and drops
     * any other key from the given map.
     */
    public static final List<String> TEXT_KEYS = List.of(
            "heading",
            "progress",
            "previous",
            "next",
            "finish",
            "closed"
    );
    /**
     * Wire layout for labels, with three slots beyond TEXT_KEYS. Since the record only holds
     * TEXT_KEYS, those three are always written as empty strings and skipped on read, keeping a
     * fixed nine-string block.
     */
    private static final List<String> WIRE_TEXT_KEYS = List.of(
            "heading",
            "progress",
            "previous",
            "next",
            "finish",
            "controls",
            "scrollControls",
            "narrationControls",
            "closed"
    );
    /**
     * Each id here has a matching TARGETS key, and the constructor checks this list first, so
     * targets never falls back to its empty set inside the constructor.
     */
    public static final List<String> MENU_IDS = List.of(
            "profile",
            "dressing",
            "quests",
            "guilds",
            "pwarp",
            "gts",
            "boutique"
    );
    private static final Map<String, Set<String>> TARGETS = Map.of(
            "profile", withNavigation("profile", "cosmetics", "showcase", "stats",
                    "level", "experience", "rewards", "nav.skills", "nav.ranks", "nav.tags"),
            "dressing", withNavigation("dressing.content", "dressing.tabs.outfits",
                    "dressing.tabs.collection", "dressing.current", "dressing.outfits", "dressing.preview",
                    "dressing.rotation", "dressing.armor", "dressing.accessories", "dressing.skin",
                    "dressing.save", "dressing.manage", "dressing.back"),
            "quests", withNavigation("quests.categories", "quests.content", "quests.filter",
                    "quests.rewards", "quests.daily", "quests.weekly"),
            "guilds", withNavigation("guilds.content", "guilds.tabs.info", "guilds.tabs.members",
                    "guilds.tabs.territories", "guilds.tabs.permissions", "guilds.tabs.directory",
                    "guilds.tabs.journal", "guilds.join", "guilds.create"),
            "pwarp", withNavigation("pwarp.content", "pwarp.tabs.discover", "pwarp.tabs.mine",
                    "pwarp.tabs.favorites", "pwarp.search", "pwarp.sort", "pwarp.filters", "pwarp.listings",
                    "pwarp.listing", "pwarp.quota", "pwarp.create", "pwarp.details", "pwarp.teleport",
                    "pwarp.favorite", "pwarp.manage"),
            "gts", withNavigation("gts.tabs.market", "gts.tabs.listings", "gts.tabs.history",
                    "gts.tabs.sell", "gts.search", "gts.filter", "gts.sort", "gts.refresh",
                    "gts.content", "gts.capacity"),
            "boutique", withNavigation("boutique.categories", "boutique.content", "boutique.balance",
                    "boutique.credits", "boutique.banner", "boutique.promotion")
    );

    public TrainerMenuGuidePayload {
        // Checked before targets is consulted, so an unknown menu fails with this message rather
        // than as an unknown target.
        if (!MENU_IDS.contains(menuId)) {
            throw new IllegalArgumentException("Unknown guide menu: " + menuId);
        }
        // A null questId is rejected, and the Short.MAX_VALUE (32767) limit applies before
        // trimming; a quest id of only spaces trims to empty, which isReplay treats as a replay.
        questId = checkedText(questId, Short.MAX_VALUE, "questId").trim();
        Map<String, String> checkedTexts = new LinkedHashMap<>();
        // Iterates TEXT_KEYS rather than the given map, so extra keys are ignored and a missing
        // key throws through checkedText; a map lacking "closed", for example, is rejected.
        for (String key : TEXT_KEYS) {
            checkedTexts.put(key, checkedText(texts.get(key), MAX_TEXT_LENGTH, key));
        }
        // Map.copyOf gives no iteration order, which is why write walks WIRE_TEXT_KEYS instead of
        // the map's entries.
        texts = Map.copyOf(checkedTexts);
        steps = List.copyOf(steps);
        for (Step step : steps) {
            if (!targets(menuId).contains(step.target())) {
                throw new IllegalArgumentException("Unknown " + menuId + " guide target: " + step.target());
            }
        }
        // The size limit is checked after the target loop, so an oversized list that also has a
        // bad target reports the target error.
        if (steps.size() > MAX_STEPS) {
            throw new IllegalArgumentException("Too many menu guide steps (maximum " + MAX_STEPS + ")");
        }
    }

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_menu_guide");
    public static final class_8710.class_9154<TrainerMenuGuidePayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, TrainerMenuGuidePayload> CODEC = class_9139.method_56438(
            TrainerMenuGuidePayload::write,
            TrainerMenuGuidePayload::read
    );

    public record Step(String id, String target, String title, String body) {
        public Step {
            id = checkedText(id, MAX_ID_LENGTH, "step id");
            target = checkedText(target, MAX_ID_LENGTH, "step target");
            title = checkedText(title, MAX_TITLE_LENGTH, "step title");
            body = checkedText(body, MAX_BODY_LENGTH, "step body");
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static void write(TrainerMenuGuidePayload payload, class_9129 buffer) {
        buffer.method_10788(payload.menuId(), 32);
        buffer.method_10814(payload.questId());
        for (String key : WIRE_TEXT_KEYS) {
            buffer.method_10788(payload.texts().getOrDefault(key, ""), MAX_TEXT_LENGTH);
        }
        buffer.method_10804(payload.steps().size());
        for (Step step : payload.steps()) {
            buffer.method_10788(step.id(), MAX_ID_LENGTH);
            buffer.method_10788(step.target(), MAX_ID_LENGTH);
            buffer.method_10788(step.title(), MAX_TITLE_LENGTH);
            buffer.method_10788(step.body(), MAX_BODY_LENGTH);
        }
    }

    private static TrainerMenuGuidePayload read(class_9129 buffer) {
        String menuId = buffer.method_10800(32);
        String questId = buffer.method_19772();
        Map<String, String> texts = new LinkedHashMap<>();
        for (String key : WIRE_TEXT_KEYS) {
            String value = buffer.method_10800(MAX_TEXT_LENGTH);
            // Values for the three wire-only slots are still read so the buffer advances, then
            // dropped.
            if (TEXT_KEYS.contains(key)) {
                texts.put(key, value);
            }
        }
        int count = buffer.method_10816();
        // Bounding the count before the list is sized from it keeps a bad count from allocating a
        // huge list.
        if (count < 0 || count > MAX_STEPS) {
            throw new IllegalArgumentException("Invalid menu guide step count: " + count);
        }
        List<Step> steps = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            steps.add(new Step(
                    buffer.method_10800(MAX_ID_LENGTH),
                    buffer.method_10800(MAX_ID_LENGTH),
                    buffer.method_10800(MAX_TITLE_LENGTH),
                    buffer.method_10800(MAX_BODY_LENGTH)
            ));
        }
        // Decoding ends in the constructor, so an unknown menu id or target from the wire throws
        // IllegalArgumentException here.
        return new TrainerMenuGuidePayload(menuId, questId, texts, steps);
    }

    public static Set<String> targets(String menuId) {
        // An unknown menu id yields an empty set, so every target is rejected for it.
        return TARGETS.getOrDefault(menuId, Set.of());
    }

    public static String menuIdForPage(String page) {
        // The null check comes first because a switch on a null String throws. Any unlisted page,
        // such as "quests", passes through unchanged and is not checked against MENU_IDS.
        return page == null ? null : switch (page) {
            case "warps" -> "pwarp";
            case "cosmetics", "wardrobe" -> "dressing";
            default -> page;
        };
    }

    public boolean isReplay() {
        return questId.isBlank();
    }

    private static Set<String> withNavigation(String... targets) {
        // Building through a HashSet merges any target repeated between the shared list and the
        // arguments, which Set.of would reject; Set.copyOf then makes the result immutable.
        Set<String> result = new HashSet<>(List.of("menu", "nav.profile", "nav.quests", "nav.guilds",
                "nav.warps", "nav.navigation", "nav.planning", "nav.gts", "nav.boutique"));
        result.addAll(List.of(targets));
        return Set.copyOf(result);
    }

    private static String checkedText(String value, int maximum, String field) {
        // Empty strings pass; only null or over-length values fail, and the message names the
        // field and its limit, e.g. a 600-character label reports maximum 512.
        if (value == null || value.length() > maximum) {
            throw new IllegalArgumentException("Invalid menu guide " + field + " (maximum " + maximum + " characters)");
        }
        return value;
    }
}
