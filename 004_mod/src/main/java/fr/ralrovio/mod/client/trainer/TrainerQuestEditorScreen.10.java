package fr.ralrovio.mod.client.trainer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_437;

public class TrainerQuestEditorScreen extends class_437 implements TrainerSoundScreen {
    private final List<LabelLine> labels = new ArrayList<>();

    private static final class ExperienceSource {
        private String id = "moyen_exp";
        private String displayName = "Moyen d'EXP";
        private String description = "";
        private boolean enabled = true;
        private double experience = 1.0D;
        private Double dailyLimit;
        private List<String> experienceRules = new ArrayList<>();
        private Quest filter = new Quest();
        private JsonArray visuals = new JsonArray();
        private List<String> lore = new ArrayList<>();

        private static ExperienceSource defaultSource(String id) {
            ExperienceSource source = new ExperienceSource();
            source.id = normalizeId(id, "moyen_exp");
            source.displayName = "Nouveau moyen d'EXP";
            // A new source starts filtering on battle victories against any target, marked with
            // the wildcard "*", and shows an experience bottle as its visual.
            source.filter.actions = new ArrayList<>(List.of("BATTLE_VICTORY"));
            source.filter.targets = new ArrayList<>(List.of("*"));
            JsonObject visual = new JsonObject();
            visual.addProperty("type", "itemstack");
            visual.addProperty("name", "minecraft:experience_bottle");
            visual.addProperty("quantity", 1);
            source.visuals.add(visual);
            return source;
        }

        private static ExperienceSource fromJson(JsonObject json) {
            ExperienceSource source = new ExperienceSource();
            // Older entries only had a "reason" or an "action" to name the source
            String legacyReason = string(json, "reason", "");
            String legacyAction = string(json, "action", "BATTLE_VICTORY");
            // The display name falls back to the old reason and then to the old action, and the id
            // is then derived from that name when no id is given; for example an entry with only
            // action BATTLE_VICTORY gets that as both its name and the source for its id.
            source.displayName = string(json, "displayName", legacyReason.isBlank() ? legacyAction : legacyReason);
            source.id = normalizeId(string(json, "id", source.displayName), "moyen_exp");
            source.description = string(json, "description", "");
            source.enabled = bool(json, "enabled", true);
            source.experience = Math.max(0.0D, doubleValue(json, "experience", 1.0D));
            double configuredDailyLimit = doubleValue(json, "dailyLimit", 0.0D);
            // A missing, zero or negative daily limit is stored as null, meaning no limit; toJson
            // writes the key only for a finite positive value, so a limit of 0 never survives a
            // save.
            source.dailyLimit = configuredDailyLimit > 0.0D ? configuredDailyLimit : null;
            source.experienceRules = list(json, "experienceRules");
            // The filter is parsed from the same object as the source itself, so the quest fields
            // (actions, targets, levels, positions and so on) sit at the top level beside the
            // source fields rather than in a nested block.
            source.filter = Quest.fromJson(json);
            // The visuals array is deep-copied so that edits in the editor never alter the parsed
            // source document.
            source.visuals = array(json, "visualsRewards").deepCopy();
            source.lore = list(json, "loreRewards");
            return source;
        }

        private ExperienceSource copy() {
            // Copying goes through a full JSON round trip, so the copy shares no lists or arrays
            // with the original and is normalized the same way a loaded entry would be.
            return fromJson(toJson());
        }

        private JsonObject toJson() {
            JsonObject json = filter.toJson();
            // The source's JSON is built on top of the filter quest's JSON, so the quest-only keys
            // are stripped first and then replaced with the source's own id, name and description;
            // without the removals a quest title, type, amount or rewards block would leak into
            // the saved source.
            json.remove("id");
            json.remove("title");
            json.remove("description");
            json.remove("type");
            json.remove("amount");
            json.remove("rewards");
            json.addProperty("id", normalizeId(id, "moyen_exp"));
            // A blank display name falls back to the id, so the saved name is never empty when an
            // id exists.
            json.addProperty("displayName", displayName == null || displayName.isBlank() ? id : displayName);
            json.addProperty("description", description == null ? "" : description);
            json.addProperty("enabled", enabled);
            json.addProperty("experience", Math.max(0.0D, experience));
            if (dailyLimit != null && Double.isFinite(dailyLimit) && dailyLimit > 0.0D) {
                json.addProperty("dailyLimit", dailyLimit);
            }
            addList(json, "experienceRules", experienceRules);
            // Written as a deep copy so the returned JSON does not share element objects with this
            // source's live state.
            json.add("visualsRewards", visuals.deepCopy());
            addList(json, "loreRewards", lore);
            return json;
        }
    }

    private static final class Category {
        private String id;
        private String displayName;
        private boolean tutorial;
        private long rewardExperience;
        private List<String> rewardCommands = new ArrayList<>();
        private List<String> rewardRecipes = new ArrayList<>();
        private JsonArray rewardVisuals = new JsonArray();
        private List<String> rewardLore = new ArrayList<>();
        private final LinkedHashMap<String, Subcategory> subcategories = new LinkedHashMap<>();

        private Category(String id, String displayName) {
            this.id = normalizeId(id, "category");
            this.displayName = displayName == null ? "" : displayName;
        }

        private static Category fromJson(String id, JsonObject json) {
            Category category = new Category(id, string(json, "displayName", id));
            category.tutorial = bool(json, "tutorial", false);
            JsonObject rewards = object(json, "rewards");
            // Reward experience is clamped to zero or more on load and again on save.
            category.rewardExperience = Math.max(0L, longValue(rewards, "experience", 0L));
            category.rewardCommands = list(rewards, "commands");
            category.rewardRecipes = list(rewards, "recipeUnlocks");
            category.rewardVisuals = array(rewards, "visualsRewards").deepCopy();
            category.rewardLore = list(rewards, "loreRewards");
            JsonObject subcategoriesObject = object(json, "subcategories");
            for (Map.Entry<String, JsonElement> subcategoryEntry : subcategoriesObject.entrySet()) {
                // Entries whose value is not an object are dropped silently and will be missing
                // after the next save.
                if (subcategoryEntry.getValue().isJsonObject()) {
                    Subcategory subcategory = Subcategory.fromJson(subcategoryEntry.getKey(), subcategoryEntry.getValue().getAsJsonObject());
                    // Subcategories are keyed by their normalized id, so two JSON keys that
                    // normalize to the same id collapse into one and the later entry replaces the
                    // earlier. The linked map keeps file order for display and saving.
                    category.subcategories.put(subcategory.id, subcategory);
                }
            }
            return category;
        }

        private JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("displayName", displayName);
            json.addProperty("tutorial", tutorial);
            JsonObject rewards = new JsonObject();
            rewards.addProperty("experience", Math.max(0L, rewardExperience));
            addList(rewards, "commands", rewardCommands);
            addList(rewards, "recipeUnlocks", rewardRecipes);
            rewards.add("visualsRewards", rewardVisuals.deepCopy());
            addList(rewards, "loreRewards", rewardLore);
            json.add("rewards", rewards);
            JsonObject subcategoriesObject = new JsonObject();
            for (Subcategory subcategory : subcategories.values()) {
                // The map key is written from the subcategory's id field, so renaming that field
                // without rekeying the map still saves under the new id.
                subcategoriesObject.add(subcategory.id, subcategory.toJson());
            }
            json.add("subcategories", subcategoriesObject);
            return json;
        }
    }

    private static final class Subcategory {
        private String id;
        private String displayName;
        private String mode = "ORDERED";
        private long rewardExperience;
        private List<String> rewardCommands = new ArrayList<>();
        private List<String> rewardRecipes = new ArrayList<>();
        private JsonArray rewardVisuals = new JsonArray();
        private List<String> rewardLore = new ArrayList<>();
        private final List<Quest> quests = new ArrayList<>();

        private Subcategory(String id, String displayName) {
            this.id = normalizeId(id, "subcategory");
            this.displayName = displayName == null ? "" : displayName;
        }

        private static Subcategory fromJson(String id, JsonObject json) {
            Subcategory subcategory = new Subcategory(id, string(json, "displayName", id));
            // The mode is normalized on load and again on save, so whatever value the editor sets,
            // only a normalized mode reaches the file.
            subcategory.mode = normalizeMode(string(json, "mode", "ORDERED"));
            JsonObject rewards = object(json, "rewards");
            subcategory.rewardExperience = Math.max(0L, longValue(rewards, "experience", 0L));
            subcategory.rewardCommands = list(rewards, "commands");
            subcategory.rewardRecipes = list(rewards, "recipeUnlocks");
            subcategory.rewardVisuals = array(rewards, "visualsRewards").deepCopy();
            subcategory.rewardLore = list(rewards, "loreRewards");
            JsonArray questsArray = array(json, "quests");
            for (JsonElement element : questsArray) {
                // Non-object entries in the quests array are skipped, so they are lost on the next
                // save.
                if (element.isJsonObject()) {
                    subcategory.quests.add(Quest.fromJson(element.getAsJsonObject()));
                }
            }
            return subcategory;
        }

        private JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("displayName", displayName);
            json.addProperty("mode", normalizeMode(mode));
            JsonObject rewards = new JsonObject();
            rewards.addProperty("experience", Math.max(0L, rewardExperience));
            addList(rewards, "commands", rewardCommands);
            addList(rewards, "recipeUnlocks", rewardRecipes);
            rewards.add("visualsRewards", rewardVisuals.deepCopy());
            addList(rewards, "loreRewards", rewardLore);
            json.add("rewards", rewards);
            JsonArray questsArray = new JsonArray();
            for (Quest quest : quests) {
                questsArray.add(quest.toJson());
            }
            json.add("quests", questsArray);
            return json;
        }
    }

    private static final class QuestPosition {
        private String server = "";
        private String world = "";
        private int x;
        private int y;
        private int z;

        private static QuestPosition fromJson(JsonObject json) {
            QuestPosition position = new QuestPosition();
            // Server and world names are trimmed both on load and on save, so whitespace never
            // round-trips.
            position.server = string(json, "server", "").trim();
            position.world = string(json, "world", "").trim();
            position.x = integer(json, "x", 0);
            position.y = integer(json, "y", 0);
            position.z = integer(json, "z", 0);
            return position;
        }

        private JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("server", server == null ? "" : server.trim());
            json.addProperty("world", world == null ? "" : world.trim());
            json.addProperty("x", x);
            json.addProperty("y", y);
            json.addProperty("z", z);
            return json;
        }
    }

    private static final class Quest {
        private String id = "";
        private String title = "";
        private String description = "";
        private String type = "ONE_TIME";
        private List<String> actions = new ArrayList<>(List.of("BATTLE_VICTORY"));
        private List<String> targets = new ArrayList<>();
        private List<String> items = new ArrayList<>();
        private List<String> blocks = new ArrayList<>();
        private List<String> tools = new ArrayList<>();
        private List<String> commands = new ArrayList<>();
        private List<String> pokemon = new ArrayList<>();
        private List<String> labels = new ArrayList<>();
        private List<String> types = new ArrayList<>();
        private List<String> names = new ArrayList<>();
        private Boolean shiny;
        private List<String> originalPokemon = new ArrayList<>();
        private List<String> originalLabels = new ArrayList<>();
        private List<String> originalTypes = new ArrayList<>();
        private List<String> originalNames = new ArrayList<>();
        private List<String> evolutionPokemon = new ArrayList<>();
        private List<String> evolutionLabels = new ArrayList<>();
        private List<String> evolutionTypes = new ArrayList<>();
        private List<String> evolutionNames = new ArrayList<>();
        private List<String> bossTypes = new ArrayList<>();
        private List<String> evTypes = new ArrayList<>();
        private List<String> fusions = new ArrayList<>();
        private List<String> npcs = new ArrayList<>();
        private List<String> servers = new ArrayList<>();
        private List<String> worlds = new ArrayList<>();
        private Integer level;
        private Integer minLevel;
        private Integer maxLevel;
        private int amount = 1;
        private List<QuestPosition> positions = new ArrayList<>();
        private long rewardExperience;
        private List<String> rewardCommands = new ArrayList<>();
        private List<String> rewardRecipes = new ArrayList<>();
        private JsonArray rewardVisuals = new JsonArray();
        private List<String> rewardLore = new ArrayList<>();

        private static Quest defaultQuest(String id) {
            Quest quest = new Quest();
            quest.id = id;
            quest.title = "Nouvelle quête";
            quest.description = "";
            // A new quest targets any entity by way of the wildcard, while one loaded from JSON
            // without a targets key starts with an empty list.
            quest.targets = new ArrayList<>(List.of("*"));
            return quest;
        }

        private static Quest fromJson(JsonObject json) {
            Quest quest = new Quest();
            quest.id = normalizeId(string(json, "id", "quete"), "quete");
            quest.title = string(json, "title", quest.id);
            quest.description = string(json, "description", "");
            quest.type = normalizeQuestType(string(json, "type", "ONE_TIME"));
            List<String> actions = list(json, "actions");
            // When the actions list is absent or empty, the single older "action" key is used,
            // defaulting to BATTLE_VICTORY, so a quest always has at least one action before
            // normalization.
            if (actions.isEmpty()) {
                actions.add(string(json, "action", "BATTLE_VICTORY"));
            }
            quest.actions = normalizeActions(actions);
            quest.targets = list(json, "targets");
            quest.items = list(json, "items");
            quest.blocks = list(json, "blocks");
            quest.tools = list(json, "tools");
            quest.commands = list(json, "commands");
            quest.pokemon = list(json, "pokemon");
            quest.labels = list(json, "labels");
            quest.types = list(json, "types");
            quest.names = list(json, "names");
            quest.shiny = nullableBoolean(json, "shiny");
            quest.originalPokemon = list(json, "originalPokemon");
            quest.originalLabels = list(json, "originalLabels");
            quest.originalTypes = list(json, "originalTypes");
            quest.originalNames = list(json, "originalNames");
            quest.evolutionPokemon = list(json, "evolutionPokemon");
            quest.evolutionLabels = list(json, "evolutionLabels");
            quest.evolutionTypes = list(json, "evolutionTypes");
            quest.evolutionNames = list(json, "evolutionNames");
            quest.bossTypes = list(json, "bossTypes");
            quest.evTypes = list(json, "evTypes");
            quest.fusions = list(json, "fusions");
            quest.npcs = list(json, "npcs");
            quest.servers = list(json, "servers");
            quest.worlds = list(json, "worlds");
            quest.level = nullableInt(json, "level");
            quest.minLevel = nullableInt(json, "minLevel");
            quest.maxLevel = nullableInt(json, "maxLevel");
            // Amount is clamped to at least 1 here and again when saving, so a stored 0 or
            // negative amount becomes 1.
            quest.amount = Math.max(1, integer(json, "amount", 1));
            for (JsonElement element : array(json, "positions")) {
                if (element.isJsonObject()) {
                    quest.positions.add(QuestPosition.fromJson(element.getAsJsonObject()));
                }
            }
            JsonObject rewards = object(json, "rewards");
            // A top-level "experience" is only used when the rewards block gives none
            long legacyExperience = Math.max(0L, longValue(json, "experience", 0L));
            long rewardExperience = Math.max(0L, longValue(rewards, "experience", 0L));
            // A positive rewards.experience wins; a top-level value of 50 with rewards.experience
            // of 0 yields 50, while rewards.experience of 20 yields 20 whatever the top-level
            // value is. Negative values count as 0 in both.
            quest.rewardExperience = rewardExperience > 0L ? rewardExperience : legacyExperience;
            quest.rewardCommands = list(rewards, "commands");
            quest.rewardRecipes = list(rewards, "recipeUnlocks");
            quest.rewardVisuals = array(rewards, "visualsRewards").deepCopy();
            quest.rewardLore = list(rewards, "loreRewards");
            return quest;
        }

        private Quest copy() {
            // A copy is made by writing to JSON and reading back, which also normalizes the id,
            // type and actions and forces amount to at least 1.
            return fromJson(toJson());
        }

        private JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("id", normalizeId(id, "quete"));
            // A blank title is saved as the raw id rather than an empty string.
            json.addProperty("title", title == null || title.isBlank() ? id : title);
            json.addProperty("description", description == null ? "" : description);
            json.addProperty("type", normalizeQuestType(type));
            addList(json, "actions", normalizeActions(actions));
            addList(json, "targets", targets);
            addList(json, "items", items);
            addList(json, "blocks", blocks);
            addList(json, "tools", tools);
            addList(json, "commands", commands);
            addList(json, "pokemon", pokemon);
            addList(json, "labels", labels);
            addList(json, "types", types);
            addList(json, "names", names);
            // Shiny is three-state: null means any and the key is left out, while true or false is
            // written as a filter.
            if (shiny != null) {
                json.addProperty("shiny", shiny);
            }
            addList(json, "originalPokemon", originalPokemon);
            addList(json, "originalLabels", originalLabels);
            addList(json, "originalTypes", originalTypes);
            addList(json, "originalNames", originalNames);
            addList(json, "evolutionPokemon", evolutionPokemon);
            addList(json, "evolutionLabels", evolutionLabels);
            addList(json, "evolutionTypes", evolutionTypes);
            addList(json, "evolutionNames", evolutionNames);
            addList(json, "bossTypes", bossTypes);
            addList(json, "evTypes", evTypes);
            addList(json, "fusions", fusions);
            addList(json, "npcs", npcs);
            addList(json, "servers", servers);
            addList(json, "worlds", worlds);
            // The level bounds are optional; null values are handled by addNullableInt so that an
            // unset bound stays distinct from 0.
            addNullableInt(json, "level", level);
            addNullableInt(json, "minLevel", minLevel);
            addNullableInt(json, "maxLevel", maxLevel);
            JsonArray positionsArray = new JsonArray();
            for (QuestPosition position : positions) {
                // Null entries in the positions list are skipped when saving.
                if (position != null) {
                    positionsArray.add(position.toJson());
                }
            }
            json.add("positions", positionsArray);
            json.addProperty("amount", Math.max(1, amount));
            JsonObject rewards = new JsonObject();
            rewards.addProperty("experience", Math.max(0L, rewardExperience));
            addList(rewards, "commands", rewardCommands);
            addList(rewards, "recipeUnlocks", rewardRecipes);
            rewards.add("visualsRewards", rewardVisuals.deepCopy());
            addList(rewards, "loreRewards", rewardLore);
            json.add("rewards", rewards);
            return json;
        }
    }
}
