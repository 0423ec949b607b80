package fr.ralrovio.mod.client.trainer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import fr.ralrovio.mod.common.packet.server.TrainerQuestEditorPlayerPayload;
import fr.ralrovio.mod.common.trainer.TrainerActionType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class TrainerQuestEditorScreen extends class_437 implements TrainerSoundScreen {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final List<String> SHINY_FILTER_OPTIONS = List.of("Tous", "Shiny uniquement", "Non-shiny uniquement");

    private final EditorData data;
    private final Set<String> collapsedSubcategoryIds = new LinkedHashSet<>();

    private String selectedCategoryId = "";
    private String selectedSubcategoryId = "";
    private int selectedQuestIndex = -1;
    private int categoryPage = 0;
    private int subcategoryPage = 0;
    private String activeListKey = "";
    private boolean editingPositions = false;
    private String activeRewardVisualsKey = "";
    private String status;

    private void renameSubcategory(String rawId) {
        Category category = selectedCategory();
        if (category == null) return;
        String newId = normalizeId(rawId, "sous_categorie");
        // Renaming to the current id or to an id another subcategory already holds does nothing,
        // so two subcategories never share a key.
        if (newId.equals(selectedSubcategoryId) || category.subcategories.containsKey(newId)) return;
        Subcategory subcategory = selectedSubcategory();
        if (subcategory == null) return;
        String oldKey = subcategoryCollapseKey(selectedCategoryId, selectedSubcategoryId);
        // The collapse state is keyed by category and subcategory id, so it is carried over to the
        // new key; otherwise a renamed subcategory would reopen.
        boolean wasCollapsed = collapsedSubcategoryIds.remove(oldKey);
        // The map is rebuilt rather than removed and re-put so the renamed subcategory keeps its
        // place in the LinkedHashMap order.
        LinkedHashMap<String, Subcategory> renamed = new LinkedHashMap<>();
        for (Map.Entry<String, Subcategory> entry : category.subcategories.entrySet()) {
            if (entry.getKey().equals(selectedSubcategoryId)) {
                subcategory.id = newId;
                renamed.put(newId, subcategory);
            } else {
                renamed.put(entry.getKey(), entry.getValue());
            }
        }
        // Clear and putAll keep the same map instance, so anything else holding
        // category.subcategories still sees the change.
        category.subcategories.clear();
        category.subcategories.putAll(renamed);
        selectedSubcategoryId = newId;
        if (wasCollapsed) collapsedSubcategoryIds.add(subcategoryCollapseKey(selectedCategoryId, selectedSubcategoryId));
    }

    private String uniqueQuestId(Subcategory subcategory, String base) {
        String normalized = normalizeId(base, "quete");
        if (subcategory == null) return normalized;
        List<String> ids = subcategory.quests.stream().map(quest -> quest.id).toList();
        String candidate = normalized;
        int suffix = 2;
        // Suffixes start at 2, so "quete" is followed by "quete_2" and then "quete_3". Uniqueness
        // is checked only inside this subcategory.
        while (ids.contains(candidate)) {
            candidate = normalized + "_" + suffix++;
        }
        return candidate;
    }

    private String uniqueExperienceSourceId(String base) {
        return uniqueExperienceSourceId(base, null);
    }

    /**
     * The ignored source is left out of the taken ids, so renaming a source to its own current id
     * does not give it a suffix.
     */
    private String uniqueExperienceSourceId(String base, ExperienceSource ignoredSource) {
        String normalized = normalizeId(base, "moyen_exp");
        Set<String> ids = new LinkedHashSet<>();
        for (ExperienceSource source : data.experienceSources) if (source != ignoredSource) ids.add(source.id);
        String candidate = normalized;
        int suffix = 2;
        while (ids.contains(candidate)) candidate = normalized + "_" + suffix++;
        return candidate;
    }

    /**
     * Same suffix scheme as the quest ids, checked against the map keys.
     */
    private static String uniqueKey(Map<String, ?> map, String base) {
        String normalized = normalizeId(base, "nouveau");
        String candidate = normalized;
        int suffix = 2;
        while (map.containsKey(candidate)) {
            candidate = normalized + "_" + suffix++;
        }
        return candidate;
    }

    private static String normalizeId(String raw, String fallback) {
        // Example: " Mon Quête-1 " becomes "mon_qute_1". Accents and any character outside a-z,
        // 0-9, '_', '.', '/' are dropped, and a result that ends up blank becomes the fallback.
        String value = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        value = value.replaceAll("[^a-z0-9_./]", "");
        return value.isBlank() ? fallback : value;
    }

    private static String normalizeQuestType(String raw) {
        return "DAILY".equalsIgnoreCase(raw) ? "DAILY" : "ONE_TIME";
    }

    private static String normalizeMode(String raw) {
        return "RANDOM".equalsIgnoreCase(raw) ? "RANDOM" : "ORDERED";
    }

    private static String normalizeAction(String raw) {
        // Unknown or null actions fall back to BATTLE_VICTORY.
        TrainerActionType type = TrainerActionType.from(raw);
        return type == null ? "BATTLE_VICTORY" : type.name();
    }

    /**
     * Duplicates are removed with the first-seen order kept, and an empty or null input still
     * yields the single BATTLE_VICTORY action.
     */
    private static List<String> normalizeActions(List<String> raw) {
        LinkedHashSet<String> actions = new LinkedHashSet<>();
        if (raw != null) {
            for (String value : raw) actions.add(normalizeAction(value));
        }
        if (actions.isEmpty()) actions.add("BATTLE_VICTORY");
        return new ArrayList<>(actions);
    }

    /**
     * The panel keeps an 8-pixel margin on each side and is capped at 760x460. On a
     * 1000-pixel-wide screen, for example, it is 760 wide at x = 120.
     */
    private int panelWidth() { return Math.min(field_22789 - 16, 760); }
    private int panelHeight() { return Math.min(field_22790 - 16, 460); }
    private int panelX() { return (field_22789 - panelWidth()) / 2; }
    private int panelY() { return (field_22790 - panelHeight()) / 2; }
    private int contentX() { return panelX() + 18 + 10; }
    private int contentY() { return panelY() + 52; }
    private int contentWidth() { return panelWidth() - 56; }

    private static String trim(String text, int maxPixels) {
        if (text == null) return "";
        // This assumes about 6 pixels per character, with a floor of 4 characters. Example: 60
        // pixels gives 10 characters, so longer text keeps 9 and gets a trailing ".".
        int maxChars = Math.max(4, maxPixels / 6);
        return text.length() <= maxChars ? text : text.substring(0, Math.max(1, maxChars - 1)) + ".";
    }

    private static int parseInt(String raw, int fallback) {
        try {
            // Values are clamped to at least 1, so "0" or "-5" become 1. Non-numbers and null fall
            // back.
            return Math.max(1, Integer.parseInt(raw.trim()));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static long parseLong(String raw, long fallback) {
        try {
            // Negative values are clamped to 0.
            return Math.max(0L, Long.parseLong(raw.trim()));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static double parseDouble(String raw, double fallback) {
        try {
            // A decimal comma is accepted, so "1,5" reads as 1.5. NaN and infinity use the
            // fallback, and negatives become 0.
            double value = Double.parseDouble(raw.trim().replace(',', '.'));
            return Double.isFinite(value) ? Math.max(0.0, value) : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static Boolean parseShinyFilter(String raw) {
        String normalized = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        // Matches the labels in SHINY_FILTER_OPTIONS as well as true/false. Anything else,
        // including "Tous", means no filter (null).
        if (normalized.equals("true") || normalized.equals("shiny") || normalized.startsWith("shiny ")) return true;
        // "non-shiny..." is checked after "shiny ", which is safe because it does not start with
        // "shiny".
        if (normalized.equals("false") || normalized.startsWith("non-shiny")) return false;
        return null;
    }

    private static String formatShinyFilter(Boolean shiny) {
        if (shiny == null) return SHINY_FILTER_OPTIONS.get(0);
        return shiny ? SHINY_FILTER_OPTIONS.get(1) : SHINY_FILTER_OPTIONS.get(2);
    }

    private static String formatDouble(double value) {
        // NaN, infinity and values of zero or less all show as "0". Example: 2.50 shows as "2.5"
        // and 1e7 as "10000000".
        if (!Double.isFinite(value) || value <= 0.0) return "0";
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static Integer parseNullableInt(String raw) {
        if (raw == null || raw.isBlank()) return null;
        try {
            int value = Integer.parseInt(raw.trim());
            // Zero, negatives and unparsable text all mean "unset" (null) rather than an error.
            return value <= 0 ? null : value;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static Double parseNullableDouble(String raw) {
        if (raw == null || raw.isBlank()) return null;
        try {
            double value = Double.parseDouble(raw.trim().replace(',', '.'));
            return Double.isFinite(value) && value > 0.0 ? value : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static List<String> parseList(String raw) {
        List<String> values = new ArrayList<>();
        if (raw == null || raw.isBlank()) return values;
        for (String split : raw.split(",")) {
            String value = split.trim();
            if (!value.isBlank()) values.add(value);
        }
        return values;
    }

    private static String join(List<String> values) {
        return String.join(", ", values == null ? List.of() : values);
    }

    private static JsonObject object(JsonObject parent, String key) {
        JsonElement element = parent == null ? null : parent.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static JsonArray array(JsonObject parent, String key) {
        JsonElement element = parent == null ? null : parent.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    private static String string(JsonObject parent, String key, String fallback) {
        JsonElement element = parent == null ? null : parent.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : fallback;
    }

    private static int integer(JsonObject parent, String key, int fallback) {
        JsonElement element = parent == null ? null : parent.get(key);
        try {
            return element != null && element.isJsonPrimitive() ? element.getAsInt() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static long longValue(JsonObject parent, String key, long fallback) {
        JsonElement element = parent == null ? null : parent.get(key);
        try {
            return element != null && element.isJsonPrimitive() ? element.getAsLong() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static double doubleValue(JsonObject parent, String key, double fallback) {
        JsonElement element = parent == null ? null : parent.get(key);
        try {
            double value = element != null && element.isJsonPrimitive() ? element.getAsDouble() : fallback;
            return Double.isFinite(value) ? value : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static boolean bool(JsonObject parent, String key, boolean fallback) {
        JsonElement element = parent == null ? null : parent.get(key);
        try {
            return element != null && element.isJsonPrimitive() ? element.getAsBoolean() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static Boolean nullableBoolean(JsonObject parent, String key) {
        JsonElement element = parent == null ? null : parent.get(key);
        try {
            return element != null && element.isJsonPrimitive() ? Boolean.valueOf(element.getAsBoolean()) : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static Integer nullableInt(JsonObject parent, String key) {
        JsonElement element = parent == null ? null : parent.get(key);
        try {
            // Values that are present are clamped to at least 1, and a missing or non-numeric
            // value gives null.
            return element != null && element.isJsonPrimitive() ? Integer.valueOf(Math.max(1, element.getAsInt())) : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static List<String> list(JsonObject parent, String key) {
        List<String> values = new ArrayList<>();
        for (JsonElement element : array(parent, key)) {
            if (!element.isJsonPrimitive()) continue;
            String value = element.getAsString().trim();
            if (!value.isBlank()) values.add(value);
        }
        return values;
    }

    /**
     * Blank entries are dropped and the rest are trimmed, so parseList and list read the same
     * values back.
     */
    private static void addList(JsonObject json, String key, List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values == null ? List.<String>of() : values) {
            if (value != null && !value.isBlank()) array.add(value.trim());
        }
        json.add(key, array);
    }

    private static void addNullableInt(JsonObject json, String key, Integer value) {
        if (value != null && value > 0) json.addProperty(key, value);
    }

    /**
     * Unlike parseInt, zero and negative values are kept.
     */
    private static int parseAnyInt(String raw, int fallback) {
        try {
            return Integer.parseInt(raw.trim());
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Pending field edits are synced first, so switching to the new quest does not lose them. The
     * new quest is selected at the end of the list.
     */
    private void _lambda$rebuildWidgets$12(class_4185 button) {
        syncFieldsToModel();
        activeRewardVisualsKey = "";
        editingPositions = false;
        Subcategory subcategory = selectedSubcategory();
        if (subcategory == null) return;
        Quest quest = Quest.defaultQuest(uniqueQuestId(subcategory, "nouvelle_quete"));
        subcategory.quests.add(quest);
        selectedQuestIndex = subcategory.quests.size() - 1;
        status = "Quête ajoutée.";
        rebuildWidgets(false);
    }

    private void _lambda$rebuildWidgets$11(class_4185 button) {
        syncFieldsToModel();
        activeRewardVisualsKey = "";
        editingPositions = false;
        Category category = selectedCategory();
        if (category == null) return;
        // The new subcategory gets a unique key and becomes the selection with no quest chosen.
        selectedSubcategoryId = uniqueKey(category.subcategories, "nouvelle_sous_categorie");
        category.subcategories.put(selectedSubcategoryId, new Subcategory(selectedSubcategoryId, "Nouvelle sous-catégorie"));
        selectedQuestIndex = -1;
        status = "Sous-catégorie ajoutée.";
        rebuildWidgets(false);
    }

    private void _lambda$rebuildWidgets$10(class_4185 button) {
        syncFieldsToModel();
        selectedCategoryId = uniqueKey(data.categories, "nouvelle_categorie");
        Category category = new Category(selectedCategoryId, "Nouvelle catégorie");
        data.categories.put(selectedCategoryId, category);
        // A fresh category always holds one subcategory. The fixed key cannot clash because the
        // category is new and empty.
        category.subcategories.put("nouvelle_sous_categorie", new Subcategory("nouvelle_sous_categorie", "Nouvelle sous-catégorie"));
        selectCategory(selectedCategoryId);
        status = "Catégorie ajoutée.";
        rebuildWidgets(false);
    }

    /**
     * Changing pages only resets the open list and does not touch the model, so nothing is synced
     * here, unlike the selection handlers.
     */
    private void _lambda$rebuildWidgets$9(Integer page) {
        subcategoryPage = page;
        activeListKey = "";
        rebuildWidgets(true);
    }

    private void _lambda$rebuildWidgets$8(String value) {
        syncFieldsToModel();
        activeListKey = "";
        selectSubcategory(value);
        rebuildWidgets(false);
    }

    private void _lambda$rebuildWidgets$7(Integer page) {
        categoryPage = page;
        activeListKey = "";
        rebuildWidgets(true);
    }

    private void _lambda$rebuildWidgets$6(String value) {
        syncFieldsToModel();
        activeListKey = "";
        selectCategory(value);
        rebuildWidgets(false);
    }

    private record EditValue(String key, String label, String value, boolean section) {
        private EditValue(String key, String label, String value) {
            this(key, label, value, false);
        }

        private static EditValue section(String label) {
            return new EditValue("", label, "", true);
        }
    }

    private record FieldBinding(String key, class_342 field) {}
    private record PositionFieldBinding(int positionIndex, String key, class_342 field) {}
    private record RewardVisualFieldBinding(int rewardIndex, String key, class_342 field) {}
    private record LabelLine(String text, int x, int y, int color) {}
    private record PreviewLine(String key, String value, int x, int y, int size) {}
    private record PlayerQuestRow(String type, String category, String subcategory, TrainerQuestEditorPlayerPayload.QuestState state, int completedCount, int totalCount, int x, int y, int width) {}
    private record PlayerQuestTreeNode(String type, String category, String subcategory, TrainerQuestEditorPlayerPayload.QuestState state, int depth, int completedCount, int totalCount) {
        private static PlayerQuestTreeNode category(String category, int completedCount, int totalCount) {
            return new PlayerQuestTreeNode("category", category, "", null, 0, completedCount, totalCount);
        }

        private static PlayerQuestTreeNode subcategory(String category, String subcategory, int completedCount, int totalCount) {
            return new PlayerQuestTreeNode("subcategory", category, subcategory, null, 1, completedCount, totalCount);
        }

        private static PlayerQuestTreeNode quest(TrainerQuestEditorPlayerPayload.QuestState state) {
            return new PlayerQuestTreeNode("quest", state.category(), state.subcategory(), state, 2, state.completed() ? 1 : 0, 1);
        }
    }
    private record PlayerSuggestionButton(String playerName, int x, int y, int width, int height) {}
    private record PlayerHeader(String playerName, String label, int headX, int headY, int headSize, int textX, int textY, int maxTextWidth) {}
    private record TreeRow(String type, String categoryId, String subcategoryId, int questIndex, int depth, String label) {
        /**
         * Only the position fields are compared, so the label is ignored. Two rows are the same
         * entry even if their displayed text differs.
         */
        private boolean sameIdentity(TreeRow other) {
            return other != null
                    && type.equals(other.type)
                    && categoryId.equals(other.categoryId)
                    && subcategoryId.equals(other.subcategoryId)
                    && questIndex == other.questIndex;
        }
    }

    private static final class EditorData {
        private final LinkedHashMap<String, Category> categories = new LinkedHashMap<>();
        private final List<ExperienceSource> experienceSources = new ArrayList<>();

        private static EditorData fromJson(String json, String experienceSourcesJson) {
            EditorData data = new EditorData();
            try {
                // A blank or missing payload is read as an empty object. Any parse failure leaves
                // whatever categories were read so far and falls through to the default below.
                JsonObject root = JsonParser.parseString(json == null || json.isBlank() ? "{}" : json).getAsJsonObject();
                JsonObject categoriesObject = object(root, "categories");
                for (Map.Entry<String, JsonElement> categoryEntry : categoriesObject.entrySet()) {
                    if (!categoryEntry.getValue().isJsonObject()) continue;
                    Category category = Category.fromJson(categoryEntry.getKey(), categoryEntry.getValue().getAsJsonObject());
                    data.categories.put(category.id, category);
                }
            } catch (Exception ignored) {
            }
            try {
                // The sources are parsed in their own try block, so bad sources JSON never
                // discards categories that loaded fine; elements that are not objects are skipped.
                JsonElement parsedSources = JsonParser.parseString(experienceSourcesJson == null || experienceSourcesJson.isBlank() ? "[]" : experienceSourcesJson);
                if (parsedSources.isJsonArray()) {
                    for (JsonElement element : parsedSources.getAsJsonArray()) if (element.isJsonObject()) data.experienceSources.add(ExperienceSource.fromJson(element.getAsJsonObject()));
                }
            } catch (Exception ignored) {
            }
            // The editor always has at least one category with one subcategory, so the selection
            // logic has something to point at.
            if (data.categories.isEmpty()) {
                Category category = new Category("adventure", "Aventure");
                category.subcategories.put("tutorial", new Subcategory("tutorial", "Tutoriel"));
                data.categories.put(category.id, category);
            }
            return data;
        }

        private String toJson() {
            JsonObject root = new JsonObject();
            JsonObject categoriesObject = new JsonObject();
            for (Category category : categories.values()) categoriesObject.add(category.id, category.toJson());
            root.add("categories", categoriesObject);
            return GSON.toJson(root);
        }

        private String experienceSourcesToJson() {
            JsonArray sources = new JsonArray();
            Set<String> usedIds = new LinkedHashSet<>();
            // Source ids are rebuilt from display names and made unique before saving.
            for (ExperienceSource source : experienceSources) {
                String baseId = normalizeId(source.displayName, "moyen_exp");
                String uniqueId = baseId;
                int suffix = 2;
                while (usedIds.contains(uniqueId)) uniqueId = baseId + "_" + suffix++;
                // This writes back into the live source object, so after a save the in-memory ids
                // match the JSON just produced.
                source.id = uniqueId;
                usedIds.add(uniqueId);
                sources.add(source.toJson());
            }
            return GSON.toJson(sources);
        }
    }

}
