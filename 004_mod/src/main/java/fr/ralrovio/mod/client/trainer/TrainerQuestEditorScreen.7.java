package fr.ralrovio.mod.client.trainer;
import fr.ralrovio.mod.common.packet.client.TrainerQuestEditorSavePayload;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

public class TrainerQuestEditorScreen extends class_437 implements TrainerSoundScreen {
    private final EditorData data;
    private final List<FieldBinding> fields = new ArrayList<>();
    private String selectedCategoryId = "";
    private String selectedSubcategoryId = "";
    private String selectedScope = "quest";
    private int selectedQuestIndex = -1;
    private int editorScroll;
    private String status;
    private String adminTab = "quests";
    private String playerStatus = "";
    private int selectedExperienceSourceIndex = 0;
    private int experienceSourceScroll = 0;
    private int experienceSourceVisibleRows = 0;

    private void duplicateSelection() {
        // For an experience source, duplicating first syncs the open fields into the model so the
        // copy carries unsaved edits; the copy gets a fresh id derived from its " (copie)" name so
        // the two entries never share an id.
        if ("experience_source".equals(selectedScope)) {
            syncFieldsToModel();
            ExperienceSource source = selectedExperienceSource();
            if (source == null) return;
            ExperienceSource copy = source.copy();
            copy.displayName = source.displayName + " (copie)";
            copy.id = uniqueExperienceSourceId(copy.displayName);
            data.experienceSources.add(copy);
            selectedExperienceSourceIndex = data.experienceSources.size() - 1;
            // Scrolls the source list so the appended copy at the end is visible: with 12 sources
            // and 5 visible rows the scroll becomes 7, showing entries 7 to 11.
            experienceSourceScroll = Math.max(0, data.experienceSources.size() - experienceSourceVisibleRows);
            status = "Moyen d'EXP duplique.";
            rebuildWidgets(false);
            return;
        }
        // Duplication only applies to a quest or an experience source; categories and
        // subcategories cannot be duplicated here.
        if (!"quest".equals(selectedScope)) return;
        syncFieldsToModel();
        Subcategory subcategory = selectedSubcategory();
        Quest quest = selectedQuest();
        if (subcategory == null || quest == null) return;
        Quest copy = quest.copy();
        // The quest id is built from the original id plus "_copie" and passed through
        // uniqueQuestId so it does not clash with quests already in the subcategory.
        copy.id = uniqueQuestId(subcategory, quest.id + "_copie");
        copy.title = quest.title + " (copie)";
        subcategory.quests.add(copy);
        selectedQuestIndex = subcategory.quests.size() - 1;
        status = "Quête dupliquée.";
        rebuildWidgets(false);
    }

    /**
     * Deletion works on the current scope, from the narrowest level outward; fields are synced
     * first so edits to other entries are not lost when widgets rebuild.
     */
    private void deleteSelection() {
        syncFieldsToModel();
        if ("experience_source".equals(selectedScope)) {
            if (selectedExperienceSourceIndex < 0 || selectedExperienceSourceIndex >= data.experienceSources.size()) return;
            data.experienceSources.remove(selectedExperienceSourceIndex);
            // After removal the selection moves to the entry that took the removed index, or to
            // the new last entry; an emptied list leaves the index at -1, which
            // selectedExperienceSource must treat as no selection.
            selectedExperienceSourceIndex = Math.min(selectedExperienceSourceIndex, data.experienceSources.size() - 1);
            status = "Moyen d'EXP supprime.";
            editorScroll = 0;
            rebuildWidgets(false);
            return;
        }
        Subcategory subcategory = selectedSubcategory();
        if ("quest".equals(selectedScope) && subcategory != null && selectedQuestIndex >= 0 && selectedQuestIndex < subcategory.quests.size()) {
            subcategory.quests.remove(selectedQuestIndex);
            selectedQuestIndex = Math.min(selectedQuestIndex, subcategory.quests.size() - 1);
            // When the last quest of a subcategory is removed the index becomes -1 and the scope
            // moves up to the subcategory, so the editor has something to show.
            selectedScope = selectedQuestIndex >= 0 ? "quest" : "subcategory";
            status = "Quête supprimée.";
            rebuildWidgets(false);
            return;
        }
        Category category = selectedCategory();
        // A subcategory is only removed while its category holds more than one, so a category
        // never loses its last subcategory; removal is by id, so subcategories is keyed by id.
        if ("subcategory".equals(selectedScope) && category != null && selectedSubcategoryId != null && category.subcategories.size() > 1) {
            category.subcategories.remove(selectedSubcategoryId);
            selectedSubcategoryId = "";
            selectedScope = "category";
            status = "Sous-catégorie supprimée.";
            rebuildWidgets(false);
            return;
        }
        // The last remaining category can never be deleted; the emptied id leaves selectedCategory
        // to choose what is shown next.
        if ("category".equals(selectedScope) && data.categories.size() > 1) {
            data.categories.remove(selectedCategoryId);
            selectedCategoryId = "";
            selectedScope = "category";
            status = "Catégorie supprimée.";
            rebuildWidgets(false);
        }
    }

    /**
     * Acts on the selected quest when there is one, otherwise on the subcategory. Any type other
     * than DAILY (case-insensitive) becomes DAILY, and any mode other than RANDOM becomes RANDOM.
     */
    private void toggleModeOrType() {
        syncFieldsToModel();
        Quest quest = selectedQuest();
        if (quest != null) {
            quest.type = "DAILY".equalsIgnoreCase(quest.type) ? "ONE_TIME" : "DAILY";
            status = "Type de quête: " + quest.type;
            rebuildWidgets(false);
            return;
        }
        Subcategory subcategory = selectedSubcategory();
        if (subcategory != null) {
            subcategory.mode = "RANDOM".equalsIgnoreCase(subcategory.mode) ? "ORDERED" : "RANDOM";
            status = "Mode de sous-catégorie: " + subcategory.mode;
            rebuildWidgets(false);
        }
    }

    /**
     * Fields are synced before serialising so the payload includes text still sitting in the input
     * boxes; the status only says the save was sent, not that the server accepted it.
     */
    private void save() {
        syncFieldsToModel();
        status = "Sauvegarde envoyée au serveur...";
        ClientPlayNetworking.send(new TrainerQuestEditorSavePayload(data.toJson(), data.experienceSourcesToJson()));
        rebuildWidgets(false);
    }

    /**
     * Copies every bound text field into the model object for the current scope. Position and
     * reward-visual fields are synced before the early return so they are kept even when no text
     * fields are bound.
     */
    private void syncFieldsToModel() {
        syncPositionFieldsToModel();
        syncRewardVisualFieldsToModel();
        if (fields.isEmpty()) return;
        ExperienceSource source = selectedExperienceSource();
        Quest quest = selectedQuest();
        Subcategory subcategory = selectedSubcategory();
        Category category = selectedCategory();
        // Each binding goes to exactly one target, chosen by scope; if the scoped object is
        // missing, the value falls through to the category, so the selection must match the fields
        // that were built.
        for (FieldBinding binding : fields) {
            String value = binding.field().method_1882();
            if ("experience_source".equals(selectedScope) && source != null) {
                applyExperienceSourceField(source, binding.key(), value);
            } else if ("quest".equals(selectedScope) && quest != null) {
                applyQuestField(quest, binding.key(), value);
            } else if ("subcategory".equals(selectedScope) && subcategory != null) {
                applySubcategoryField(subcategory, binding.key(), value);
            } else if (category != null) {
                applyCategoryField(category, binding.key(), value);
            }
        }
        // A blank id is never kept: experience sources derive one from their display name and
        // quests fall back to the base "quete", both made unique.
        if ("experience_source".equals(selectedScope) && source != null && source.id.isBlank()) {
            source.id = uniqueExperienceSourceId(source.displayName, source);
        }
        if ("quest".equals(selectedScope) && quest != null && quest.id.isBlank()) quest.id = uniqueQuestId(subcategory, "quete");
    }

    private void applyCategoryField(Category category, String key, String value) {
        // Changing the id field renames through renameCategory instead of assigning, so the map
        // key and selectedCategoryId stay consistent with the new id.
        if ("category_id".equals(key)) renameCategory(value);
        else if ("category_display".equals(key)) category.displayName = value;
        else if ("category_tutorial".equals(key)) category.tutorial = Boolean.parseBoolean(value);
        else if ("category_rewardExperience".equals(key)) category.rewardExperience = parseLong(value, 0L);
        else if ("category_rewardCommands".equals(key)) category.rewardCommands = parseList(value);
        else if ("category_rewardRecipes".equals(key)) category.rewardRecipes = parseList(value);
    }

    private void applySubcategoryField(Subcategory subcategory, String key, String value) {
        if ("subcategory_id".equals(key)) renameSubcategory(value);
        else if ("subcategory_display".equals(key)) subcategory.displayName = value;
        else if ("subcategory_mode".equals(key)) subcategory.mode = normalizeMode(value);
        else if ("subcategory_rewardExperience".equals(key)) subcategory.rewardExperience = parseLong(value, 0L);
        else if ("subcategory_rewardCommands".equals(key)) subcategory.rewardCommands = parseList(value);
        else if ("subcategory_rewardRecipes".equals(key)) subcategory.rewardRecipes = parseList(value);
    }

    /**
     * Keys not listed here, such as positions or rewardVisuals, are ignored; those values are
     * edited through other widgets. An empty id becomes "quete", amount falls back to 1, and an
     * empty level field gives null, meaning no constraint.
     */
    private void applyQuestField(Quest quest, String key, String value) {
        switch (key) {
            case "id" -> quest.id = normalizeId(value, "quete");
            case "title" -> quest.title = value == null ? "" : value;
            case "description" -> quest.description = value == null ? "" : value;
            case "type" -> quest.type = normalizeQuestType(value);
            case "actions" -> quest.actions = normalizeActions(parseList(value));
            case "amount" -> quest.amount = parseInt(value, 1);
            case "targets" -> quest.targets = parseList(value);
            case "items" -> quest.items = parseList(value);
            case "blocks" -> quest.blocks = parseList(value);
            case "tools" -> quest.tools = parseList(value);
            case "pokemon" -> quest.pokemon = parseList(value);
            case "labels" -> quest.labels = parseList(value);
            case "types" -> quest.types = parseList(value);
            case "names" -> quest.names = parseList(value);
            case "shiny" -> quest.shiny = parseShinyFilter(value);
            case "originalPokemon" -> quest.originalPokemon = parseList(value);
            case "originalLabels" -> quest.originalLabels = parseList(value);
            case "originalTypes" -> quest.originalTypes = parseList(value);
            case "originalNames" -> quest.originalNames = parseList(value);
            case "evolutionPokemon" -> quest.evolutionPokemon = parseList(value);
            case "evolutionLabels" -> quest.evolutionLabels = parseList(value);
            case "evolutionTypes" -> quest.evolutionTypes = parseList(value);
            case "evolutionNames" -> quest.evolutionNames = parseList(value);
            case "bossTypes" -> quest.bossTypes = parseList(value);
            case "evTypes" -> quest.evTypes = parseList(value);
            case "fusions" -> quest.fusions = parseList(value);
            case "npcs" -> quest.npcs = parseList(value);
            case "servers" -> quest.servers = parseList(value);
            case "worlds" -> quest.worlds = parseList(value);
            case "commands" -> quest.commands = parseList(value);
            case "level" -> quest.level = parseNullableInt(value);
            case "minLevel" -> quest.minLevel = parseNullableInt(value);
            case "maxLevel" -> quest.maxLevel = parseNullableInt(value);
            case "rewardExperience" -> quest.rewardExperience = parseLong(value, 0L);
            case "rewardCommands" -> quest.rewardCommands = parseList(value);
            case "rewardRecipes" -> quest.rewardRecipes = parseList(value);
            default -> {}
        }
    }

    /**
     * Experience sources reuse the quest filter fields: any key not handled here goes to
     * applyQuestField on source.filter.
     */
    private void applyExperienceSourceField(ExperienceSource source, String key, String value) {
        switch (key) {
            case "experience_display" -> {
                source.displayName = value == null ? "" : value;
                // The id follows the display name on each sync, so renaming a source also changes
                // its id; the source itself is passed so its own current id does not count as a
                // clash.
                source.id = uniqueExperienceSourceId(source.displayName, source);
            }
            case "experience_description" -> source.description = value == null ? "" : value;
            case "experience_enabled" -> source.enabled = Boolean.parseBoolean(value);
            // An unparsable amount keeps the previous value instead of resetting it.
            case "experience_amount" -> source.experience = parseDouble(value, source.experience);
            case "experience_daily_limit" -> source.dailyLimit = parseNullableDouble(value);
            // A source tracks exactly one action, so the filter's action list is replaced by a
            // single normalised entry.
            case "experience_action" -> source.filter.actions = new ArrayList<>(List.of(normalizeAction(value)));
            default -> applyQuestField(source.filter, key, value);
        }
    }

    /**
     * Returns the label and value rows for the current scope. An experience scope with no selected
     * source gives an empty list, never a fall-through to the category editor.
     */
    private List<EditValue> currentEditValues() {
        ExperienceSource source = "experience_source".equals(selectedScope) ? selectedExperienceSource() : null;
        if (source != null) return experienceSourceEditValues(source);
        // This keeps the experience tab from showing category fields when its list is empty.
        if ("experience_source".equals(selectedScope)) return List.of();

        Quest quest = "quest".equals(selectedScope) ? selectedQuest() : null;
        if (quest != null) return questEditValues(quest);
        Subcategory subcategory = "subcategory".equals(selectedScope) ? selectedSubcategory() : null;
        if (subcategory != null) {
            return List.of(
                    new EditValue("subcategory_id", "Id", subcategory.id),
                    new EditValue("subcategory_display", "Nom", subcategory.displayName),
                    new EditValue("subcategory_mode", "Mode", subcategory.mode),
                    EditValue.section("Recompenses"),
                    new EditValue("subcategory_rewardExperience", "XP dresseur", String.valueOf(subcategory.rewardExperience)),
                    new EditValue("subcategory_rewardCommands", "Cmd rewards", join(subcategory.rewardCommands)),
                    new EditValue("subcategory_rewardRecipes", "Recettes", join(subcategory.rewardRecipes)),
                    new EditValue("subcategory_rewardVisuals", "Visuels", rewardVisualSummary(subcategory.rewardVisuals)),
                    new EditValue("subcategory_rewardLore", "Lore", join(subcategory.rewardLore))
            );
        }
        // The category is the fallback for any other scope, or when the scoped quest or
        // subcategory is missing.
        Category category = selectedCategory();
        if (category != null) {
            return List.of(
                    new EditValue("category_id", "Id", category.id),
                    new EditValue("category_display", "Nom", category.displayName),
                    new EditValue("category_tutorial", "Tutoriel", category.tutorial ? "true" : "false"),
                    EditValue.section("Recompenses"),
                    new EditValue("category_rewardExperience", "XP dresseur", String.valueOf(category.rewardExperience)),
                    new EditValue("category_rewardCommands", "Cmd rewards", join(category.rewardCommands)),
                    new EditValue("category_rewardRecipes", "Recettes", join(category.rewardRecipes)),
                    new EditValue("category_rewardVisuals", "Visuels", rewardVisualSummary(category.rewardVisuals)),
                    new EditValue("category_rewardLore", "Lore", join(category.rewardLore))
            );
        }
        return List.of();
    }

    private List<EditValue> questEditValues(Quest quest) {
        return List.of(
                new EditValue[]{
                        EditValue.section("Infos"),
                        new EditValue("id", "Id", quest.id),
                        new EditValue("title", "Titre", quest.title),
                        new EditValue("description", "Desc.", quest.description),
                        new EditValue("type", "Type", quest.type),
                        new EditValue("actions", "Actions", join(quest.actions)),
                        new EditValue("amount", "Quantité", String.valueOf(quest.amount)),
                        EditValue.section("Filtres"),
                        new EditValue("targets", "Targets", join(quest.targets)),
                        new EditValue("items", "Items", join(quest.items)),
                        new EditValue("blocks", "Blocs", join(quest.blocks)),
                        new EditValue("tools", "Outils", join(quest.tools)),
                        new EditValue("pokemon", "Pokémon", join(quest.pokemon)),
                        new EditValue("labels", "Labels", join(quest.labels)),
                        new EditValue("types", "Types", join(quest.types)),
                        new EditValue("names", "Noms", join(quest.names)),
                        new EditValue("shiny", "Shiny", formatShinyFilter(quest.shiny)),
                        EditValue.section("Evolution"),
                        new EditValue("originalPokemon", "Pokemon source", join(quest.originalPokemon)),
                        new EditValue("originalLabels", "Labels source", join(quest.originalLabels)),
                        new EditValue("originalTypes", "Types source", join(quest.originalTypes)),
                        new EditValue("originalNames", "Noms source", join(quest.originalNames)),
                        new EditValue("evolutionPokemon", "Pokemon evolution", join(quest.evolutionPokemon)),
                        new EditValue("evolutionLabels", "Labels evolution", join(quest.evolutionLabels)),
                        new EditValue("evolutionTypes", "Types evolution", join(quest.evolutionTypes)),
                        new EditValue("evolutionNames", "Noms evolution", join(quest.evolutionNames)),
                        new EditValue("bossTypes", "Boss", join(quest.bossTypes)),
                        new EditValue("evTypes", "EVs", join(quest.evTypes)),
                        new EditValue("fusions", "Fusions", join(quest.fusions)),
                        new EditValue("npcs", "NPCs", join(quest.npcs)),
                        new EditValue("commands", "Cmds", join(quest.commands)),
                        EditValue.section("Avancé"),
                        new EditValue("positions", "Positions", positionSummary(quest.positions)),
                        new EditValue("servers", "Serveurs", join(quest.servers)),
                        new EditValue("worlds", "Mondes", join(quest.worlds)),
                        new EditValue("level", "Niv.", quest.level == null ? "" : String.valueOf(quest.level)),
                        new EditValue("minLevel", "Niv. min", quest.minLevel == null ? "" : String.valueOf(quest.minLevel)),
                        new EditValue("maxLevel", "Niv. max", quest.maxLevel == null ? "" : String.valueOf(quest.maxLevel)),
                        EditValue.section("Récompenses"),
                        new EditValue("rewardExperience", "XP dresseur", String.valueOf(quest.rewardExperience)),
                        new EditValue("rewardCommands", "Cmd rewards", join(quest.rewardCommands)),
                        new EditValue("rewardRecipes", "Recettes", join(quest.rewardRecipes)),
                        new EditValue("rewardVisuals", "Visuels", rewardVisualSummary(quest.rewardVisuals)),
                        new EditValue("rewardLore", "Lore", join(quest.rewardLore))
                }
        );
    }

    private List<EditValue> experienceSourceEditValues(ExperienceSource source) {
        Quest filter = source.filter;
        // An empty action list is shown as BATTLE_VICTORY; once synced, that value is written back
        // as the source's only action.
        String selectedAction = filter.actions.isEmpty() ? "BATTLE_VICTORY" : filter.actions.getFirst();
        return List.of(
                new EditValue[]{
                        EditValue.section("Infos"),
                        new EditValue("experience_display", "Nom", source.displayName),
                        new EditValue("experience_enabled", "Actif", String.valueOf(source.enabled)),
                        new EditValue("experience_action", "Action", selectedAction),
                        new EditValue("experience_amount", "EXP / action", formatDouble(source.experience)),
                        new EditValue("experience_daily_limit", "Limite EXP/jour", source.dailyLimit == null ? "" : formatDouble(source.dailyLimit)),
                        new EditValue("experienceRules", "EXP par cible", join(source.experienceRules)),
                        new EditValue("experience_visuals", "Objet visuel", rewardVisualSummary(source.visuals)),
                        new EditValue("experience_lore", "Lore", join(source.lore)),
                        EditValue.section("Filtres"),
                        new EditValue("targets", "Targets", join(filter.targets)),
                        new EditValue("items", "Items", join(filter.items)),
                        new EditValue("blocks", "Blocs", join(filter.blocks)),
                        new EditValue("tools", "Outils", join(filter.tools)),
                        new EditValue("pokemon", "Pokemon", join(filter.pokemon)),
                        new EditValue("labels", "Labels", join(filter.labels)),
                        new EditValue("types", "Types", join(filter.types)),
                        new EditValue("names", "Noms", join(filter.names)),
                        new EditValue("shiny", "Shiny", formatShinyFilter(filter.shiny)),
                        EditValue.section("Evolution"),
                        new EditValue("originalPokemon", "Pokemon source", join(filter.originalPokemon)),
                        new EditValue("originalLabels", "Labels source", join(filter.originalLabels)),
                        new EditValue("originalTypes", "Types source", join(filter.originalTypes)),
                        new EditValue("originalNames", "Noms source", join(filter.originalNames)),
                        new EditValue("evolutionPokemon", "Pokemon evolution", join(filter.evolutionPokemon)),
                        new EditValue("evolutionLabels", "Labels evolution", join(filter.evolutionLabels)),
                        new EditValue("evolutionTypes", "Types evolution", join(filter.evolutionTypes)),
                        new EditValue("evolutionNames", "Noms evolution", join(filter.evolutionNames)),
                        new EditValue("bossTypes", "Boss", join(filter.bossTypes)),
                        new EditValue("evTypes", "EVs", join(filter.evTypes)),
                        new EditValue("fusions", "Fusions", join(filter.fusions)),
                        new EditValue("npcs", "NPCs", join(filter.npcs)),
                        new EditValue("commands", "Cmds", join(filter.commands)),
                        EditValue.section("Avance"),
                        new EditValue("positions", "Positions", positionSummary(filter.positions)),
                        new EditValue("servers", "Serveurs", join(filter.servers)),
                        new EditValue("worlds", "Mondes", join(filter.worlds)),
                        new EditValue("level", "Niv.", filter.level == null ? "" : String.valueOf(filter.level)),
                        new EditValue("minLevel", "Niv. min", filter.minLevel == null ? "" : String.valueOf(filter.minLevel)),
                        new EditValue("maxLevel", "Niv. max", filter.maxLevel == null ? "" : String.valueOf(filter.maxLevel))
                }
        );
    }

    /**
     * The editor always fits on a single page; scrolling is handled through editorScroll.
     */
    private int editorPageCount() {
        return 1;
    }

    private String editorTitle() {
        if ("experience_source".equals(selectedScope)) return selectedExperienceSource() == null ? "Aucun moyen d'EXP" : "Edition moyen d'EXP";
        if ("quest".equals(selectedScope) && selectedQuest() != null) return "Édition quête";
        if ("subcategory".equals(selectedScope) && selectedSubcategory() != null) return "Édition sous-catégorie";
        return "Édition catégorie";
    }

    private void drawStatus(class_332 context, int panelX, int panelY) {
        // The players tab has its own status line, so a message from one tab does not appear on
        // the other.
        String visibleStatus = "players".equals(adminTab) ? playerStatus : status;
        if (visibleStatus.isBlank()) return;
        int footerButtonX = panelX + panelWidth() - 18 - 162;
        int statusWidth = Math.max(80, footerButtonX - contentX() - 10);
        // Messages that start with "Erreur" or contain "introuvable" are drawn red; all others are
        // drawn green.
        int color = visibleStatus.startsWith("Erreur") || visibleStatus.contains("introuvable") ? 0xFFFF6B6B : 0xFF8DF58D;
        if ("players".equals(adminTab)) {
            context.method_27535(this.field_22793, class_2561.method_43470(trim(visibleStatus, contentWidth() - 16)), contentX() + 8, contentY() + 12, color);
        } else {
            context.method_27535(this.field_22793, class_2561.method_43470(trim(visibleStatus, statusWidth)), contentX(), panelY + panelHeight() - 34, color);
        }
    }

    /**
     * Links a model key to the text box holding its value; syncFieldsToModel reads the box text
     * back by this key.
     */
    private record FieldBinding(String key, class_342 field) {
    }

    private record EditValue(String key, String label, String value, boolean section) {
        private EditValue(String key, String label, String value) {
            this(key, label, value, false);
        }

        /**
         * A section row is a header with an empty key, so it binds no field and is never applied
         * to the model.
         */
        private static EditValue section(String label) {
            return new EditValue("", label, "", true);
        }
    }
}
