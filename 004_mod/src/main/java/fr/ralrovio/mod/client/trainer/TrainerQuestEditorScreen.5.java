package fr.ralrovio.mod.client.trainer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class TrainerQuestEditorScreen extends class_437 implements TrainerSoundScreen {
    private final List<PositionFieldBinding> positionFields = new ArrayList<>();
    private final List<RewardVisualFieldBinding> rewardVisualFields = new ArrayList<>();
    private final List<LabelLine> labels = new ArrayList<>();
    private String selectedScope = "quest";

    private int listPage;
    private String activeListKey = "";
    private boolean editingPositions;
    private int positionIndex;
    private String activeRewardVisualsKey = "";
    private int rewardVisualIndex;
    private class_342 listAddField;
    private String status;

    private record PositionFieldBinding(int positionIndex, String key, class_342 field) {
    }

    private record RewardVisualFieldBinding(int rewardIndex, String key, class_342 field) {
    }

    private record LabelLine(String text, int x, int y, int color) {
    }

    /**
     * With no quest selected, editing mode is switched off so the caller falls back to the normal
     * view.
     */
    private void addPositionEditor(int x, int y, int width) {
        Quest quest = selectedActionFilter();
        if (quest == null) {
            editingPositions = false;
            return;
        }
        if (quest.positions.isEmpty()) {
            labels.add(new LabelLine("Positions - aucune entrée", x, y + 2, -4671304));
            labels.add(new LabelLine("Aucune position configurée.", x, y + 28, -7368817));
            // No fields exist in the empty state, so there is nothing to sync before adding. The
            // new entry is at index 0.
            method_37063(class_4185.method_46430(class_2561.method_43470("Ajouter"), button -> {
                quest.positions.add(new QuestPosition());
                positionIndex = 0;
                status = "Position ajoutée.";
                rebuildWidgets(false);
            }).method_46434(x, y + 48, 70, 18).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("Retour"), button -> {
                editingPositions = false;
                positionIndex = 0;
                rebuildWidgets(false);
            }).method_46434(x + 76, y + 48, 60, 18).method_46431());
            return;
        }

        // This clamps an index left over from another list or a removal. For example, index 5 with
        // 3 positions becomes 2.
        positionIndex = Math.max(0, Math.min(positionIndex, quest.positions.size() - 1));
        QuestPosition position = quest.positions.get(positionIndex);
        labels.add(new LabelLine("Position " + (positionIndex + 1) + "/" + quest.positions.size(), x, y + 2, -4671304));

        int firstRowY = y + 22;
        // The label column is a fifth of the width, kept between 42 and 62. A width of 400 gives
        // 62, and a width of 150 gives 42. Fields are never narrower than 80.
        int labelWidth = Math.min(62, Math.max(42, width / 5));
        int fieldX = x + labelWidth;
        int fieldWidth = Math.max(80, width - labelWidth);
        addPositionField("server", "Serveur", position.server, x, fieldX, firstRowY, fieldWidth, 128);
        addPositionField("world", "Monde", position.world, x, fieldX, firstRowY + 24, fieldWidth, 128);
        addPositionField("x", "X", String.valueOf(position.x), x, fieldX, firstRowY + 48, fieldWidth, 16);
        addPositionField("y", "Y", String.valueOf(position.y), x, fieldX, firstRowY + 72, fieldWidth, 16);
        addPositionField("z", "Z", String.valueOf(position.z), x, fieldX, firstRowY + 96, fieldWidth, 16);

        int navigationY = firstRowY + 124;
        // Field text is written back before the index changes. Otherwise the rebuild would rebuild
        // the fields from the model and drop unsaved edits.
        class_4185 previousButton = method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> {
            syncPositionFieldsToModel();
            positionIndex = Math.max(0, positionIndex - 1);
            rebuildWidgets(false);
        }).method_46434(x, navigationY, 22, 18).method_46431());
        // This is set only when an earlier entry exists, and line 87 is set only when a later one
        // exists, matching the clamps inside the handlers.
        previousButton.field_22763 = positionIndex > 0;
        class_4185 nextButton = method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> {
            syncPositionFieldsToModel();
            positionIndex = Math.min(quest.positions.size() - 1, positionIndex + 1);
            rebuildWidgets(false);
        }).method_46434(x + 28, navigationY, 22, 18).method_46431());
        nextButton.field_22763 = positionIndex < quest.positions.size() - 1;
        labels.add(new LabelLine((positionIndex + 1) + "/" + quest.positions.size(), x + 58, navigationY + 5, -4671304));

        int actionsY = navigationY + 24;
        method_37063(class_4185.method_46430(class_2561.method_43470("Ajouter"), button -> {
            syncPositionFieldsToModel();
            quest.positions.add(new QuestPosition());
            positionIndex = quest.positions.size() - 1;
            status = "Position ajoutée.";
            rebuildWidgets(false);
        }).method_46434(x, actionsY, 70, 18).method_46431());
        // The edits are synced before the removal so they still match their indices. The index is
        // then clamped, so removing the last entry moves back one, and emptying the list leaves 0,
        // which shows the empty-state editor.
        method_37063(class_4185.method_46430(class_2561.method_43470("Supprimer"), button -> {
            syncPositionFieldsToModel();
            quest.positions.remove(positionIndex);
            positionIndex = Math.max(0, Math.min(positionIndex, quest.positions.size() - 1));
            status = "Position supprimée.";
            rebuildWidgets(false);
        }).method_46434(x + 76, actionsY, 76, 18).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Retour"), button -> {
            syncPositionFieldsToModel();
            editingPositions = false;
            positionIndex = 0;
            rebuildWidgets(false);
        }).method_46434(x + 158, actionsY, 60, 18).method_46431());
    }

    private void addPositionField(String key, String label, String value, int labelX, int fieldX, int y, int fieldWidth, int maxLength) {
        labels.add(new LabelLine(label, labelX, y + 5, -4671304));
        class_342 field = new class_342(field_22793, fieldX, y, fieldWidth, 18, class_2561.method_43470(label));
        field.method_1880(maxLength);
        field.method_1852(value == null ? "" : value);
        positionFields.add(new PositionFieldBinding(positionIndex, key, field));
        method_37063(field);
    }

    /**
     * Each binding remembers the position index that was current when its field was built, so text
     * is written back to that entry even if positionIndex has since moved. Bindings whose index is
     * no longer inside the list are skipped, and the method does nothing when no fields were
     * built.
     */
    private void syncPositionFieldsToModel() {
        Quest quest = selectedActionFilter();
        if (quest == null || positionFields.isEmpty()) {
            return;
        }
        for (PositionFieldBinding binding : positionFields) {
            if (binding.positionIndex() < 0 || binding.positionIndex() >= quest.positions.size()) {
                continue;
            }
            QuestPosition position = quest.positions.get(binding.positionIndex());
            String value = binding.field().method_1882();
            switch (binding.key()) {
                case "server" -> position.server = value == null ? "" : value.trim();
                case "world" -> position.world = value == null ? "" : value.trim();
                // If the coordinate text does not parse, the coordinate keeps its previous value
                // rather than being reset.
                case "x" -> position.x = parseAnyInt(value, position.x);
                case "y" -> position.y = parseAnyInt(value, position.y);
                case "z" -> position.z = parseAnyInt(value, position.z);
                default -> {
                }
            }
        }
    }

    /**
     * A null array, because no owner is selected or the key is unknown, clears the active key and
     * leaves editing mode.
     */
    private void addRewardVisualEditor(int x, int y, int width, String key) {
        JsonArray visuals = rewardVisualsForCurrentScope(key);
        if (visuals == null) {
            activeRewardVisualsKey = "";
            return;
        }
        if (visuals.isEmpty()) {
            labels.add(new LabelLine("Récompenses visuelles - aucune entrée", x, y + 2, -4671304));
            labels.add(new LabelLine("Aucune récompense visuelle configurée.", x, y + 28, -7368817));
            method_37063(class_4185.method_46430(class_2561.method_43470("Ajouter"), button -> {
                visuals.add(newRewardVisual());
                rewardVisualIndex = 0;
                status = "Récompense visuelle ajoutée.";
                rebuildWidgets(false);
            }).method_46434(x, y + 48, 70, 18).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("Retour"), button -> {
                activeRewardVisualsKey = "";
                rewardVisualIndex = 0;
                rebuildWidgets(false);
            }).method_46434(x + 76, y + 48, 60, 18).method_46431());
            return;
        }

        // This is the same clamp as for positions. A stale index is pulled into 0..size-1.
        rewardVisualIndex = Math.max(0, Math.min(rewardVisualIndex, visuals.size() - 1));
        JsonObject visual = rewardVisualAt(visuals, rewardVisualIndex);
        labels.add(new LabelLine("Récompense visuelle " + (rewardVisualIndex + 1) + "/" + visuals.size(), x, y + 2, -4671304));

        int firstRowY = y + 22;
        int labelWidth = Math.min(72, Math.max(52, width / 5));
        int fieldX = x + labelWidth;
        int fieldWidth = Math.max(80, width - labelWidth);
        addRewardVisualField("type", "Type", string(visual, "type", "itemstack"), x, fieldX, firstRowY, fieldWidth, 64);
        addRewardVisualField("name", "Nom / ID", string(visual, "name", ""), x, fieldX, firstRowY + 24, fieldWidth, 256);
        // Stored quantities below 1 are shown as 1. A custom model data of 0 or less is shown as
        // an empty field.
        addRewardVisualField("quantity", "Quantité", String.valueOf(Math.max(1, integer(visual, "quantity", 1))), x, fieldX, firstRowY + 48, fieldWidth, 8);
        int customModelData = Math.max(0, integer(visual, "customModelData", 0));
        addRewardVisualField("customModelData", "Modèle custom", customModelData > 0 ? String.valueOf(customModelData) : "", x, fieldX, firstRowY + 72, fieldWidth, 10);

        int navigationY = firstRowY + 100;
        class_4185 previousButton = method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> {
            syncRewardVisualFieldsToModel();
            rewardVisualIndex = Math.max(0, rewardVisualIndex - 1);
            rebuildWidgets(false);
        }).method_46434(x, navigationY, 22, 18).method_46431());
        previousButton.field_22763 = rewardVisualIndex > 0;
        class_4185 nextButton = method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> {
            syncRewardVisualFieldsToModel();
            rewardVisualIndex = Math.min(visuals.size() - 1, rewardVisualIndex + 1);
            rebuildWidgets(false);
        }).method_46434(x + 28, navigationY, 22, 18).method_46431());
        nextButton.field_22763 = rewardVisualIndex < visuals.size() - 1;
        labels.add(new LabelLine((rewardVisualIndex + 1) + "/" + visuals.size(), x + 58, navigationY + 5, -4671304));

        int actionsY = navigationY + 24;
        method_37063(class_4185.method_46430(class_2561.method_43470("Ajouter"), button -> {
            syncRewardVisualFieldsToModel();
            visuals.add(newRewardVisual());
            rewardVisualIndex = visuals.size() - 1;
            status = "Récompense visuelle ajoutée.";
            rebuildWidgets(false);
        }).method_46434(x, actionsY, 70, 18).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Supprimer"), button -> {
            syncRewardVisualFieldsToModel();
            visuals.remove(rewardVisualIndex);
            rewardVisualIndex = Math.max(0, Math.min(rewardVisualIndex, visuals.size() - 1));
            status = "Récompense visuelle supprimée.";
            rebuildWidgets(false);
        }).method_46434(x + 76, actionsY, 76, 18).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Retour"), button -> {
            syncRewardVisualFieldsToModel();
            activeRewardVisualsKey = "";
            rewardVisualIndex = 0;
            rebuildWidgets(false);
        }).method_46434(x + 158, actionsY, 60, 18).method_46431());
    }

    private void addRewardVisualField(String key, String label, String value, int labelX, int fieldX, int y, int fieldWidth, int maxLength) {
        labels.add(new LabelLine(label, labelX, y + 5, -4671304));
        class_342 field = new class_342(field_22793, fieldX, y, fieldWidth, 18, class_2561.method_43470(label));
        field.method_1880(maxLength);
        field.method_1852(value == null ? "" : value);
        if ("name".equals(key)) {
            // The index is copied into a local because rewardVisualIndex changes on navigation.
            // The listener must keep resolving the type of the visual this field was built for.
            int visualIndex = rewardVisualIndex;
            field.method_1863(text -> updateSuggestion(field, rewardVisualCompletionKey(visualIndex)));
            updateSuggestion(field, rewardVisualCompletionKey(visualIndex));
        }
        rewardVisualFields.add(new RewardVisualFieldBinding(rewardVisualIndex, key, field));
        method_37063(field);
    }

    /**
     * The live "type" field text is preferred over the stored JSON, so changing the type retargets
     * name suggestions before anything is synced. Only the exact word "pokemon", ignoring case,
     * selects Pokémon suggestions. Anything else uses items.
     */
    private String rewardVisualCompletionKey(int visualIndex) {
        for (RewardVisualFieldBinding binding : rewardVisualFields) {
            if (binding.rewardIndex() != visualIndex || !"type".equals(binding.key())) {
                continue;
            }
            return "pokemon".equalsIgnoreCase(binding.field().method_1882().trim()) ? "pokemon" : "items";
        }
        JsonArray visuals = rewardVisualsForCurrentScope(activeRewardVisualsKey);
        if (visuals != null && visualIndex >= 0 && visualIndex < visuals.size()) {
            JsonObject visual = rewardVisualAt(visuals, visualIndex);
            if ("pokemon".equalsIgnoreCase(string(visual, "type", "itemstack"))) {
                return "pokemon";
            }
        }
        return "items";
    }

    /**
     * This mirrors the position sync. Bindings carry their own visual index, and those out of
     * range are ignored.
     */
    private void syncRewardVisualFieldsToModel() {
        JsonArray visuals = rewardVisualsForCurrentScope(activeRewardVisualsKey);
        if (visuals == null || rewardVisualFields.isEmpty()) {
            return;
        }
        for (RewardVisualFieldBinding binding : rewardVisualFields) {
            if (binding.rewardIndex() < 0 || binding.rewardIndex() >= visuals.size()) {
                continue;
            }
            JsonObject visual = rewardVisualAt(visuals, binding.rewardIndex());
            String value = binding.field().method_1882();
            switch (binding.key()) {
                // A blank type falls back to "itemstack", the same default used by newRewardVisual
                // and the readers.
                case "type" -> visual.addProperty("type", value == null || value.isBlank() ? "itemstack" : value.trim());
                case "name" -> visual.addProperty("name", value == null ? "" : value.trim());
                // Unparseable quantities keep the stored value, and any result below 1 is raised
                // to 1.
                case "quantity" -> visual.addProperty("quantity", Math.max(1, parseAnyInt(value, integer(visual, "quantity", 1))));
                case "customModelData" -> {
                    // Zero, negative or unparseable values remove the property entirely instead of
                    // storing 0, so readers see it as absent.
                    int customModelData = value == null || value.isBlank() ? 0 : Math.max(0, parseAnyInt(value, 0));
                    if (customModelData > 0) {
                        visual.addProperty("customModelData", customModelData);
                    } else {
                        visual.remove("customModelData");
                    }
                }
                default -> {
                }
            }
        }
    }

    private JsonObject newRewardVisual() {
        JsonObject visual = new JsonObject();
        visual.addProperty("type", "itemstack");
        visual.addProperty("name", "");
        visual.addProperty("quantity", 1);
        return visual;
    }

    // Entries that are not JSON objects are replaced in place by a default visual.
    private JsonObject rewardVisualAt(JsonArray visuals, int index) {
        JsonElement element = visuals.get(index);
        if (element.isJsonObject()) {
            return element.getAsJsonObject();
        }
        JsonObject replacement = newRewardVisual();
        visuals.set(index, replacement);
        return replacement;
    }

    private boolean isRewardVisualsKey(String key) {
        return "rewardVisuals".equals(key)
            || "category_rewardVisuals".equals(key)
            || "subcategory_rewardVisuals".equals(key)
            || "experience_visuals".equals(key);
    }

    /**
     * Each key maps to exactly one owner, and a missing owner yields null, which makes the editor
     * close. An unknown key also yields null.
     */
    private JsonArray rewardVisualsForCurrentScope(String key) {
        ExperienceSource source = selectedExperienceSource();
        if ("experience_visuals".equals(key)) {
            return source == null ? null : source.visuals;
        }
        Category category = selectedCategory();
        if ("category_rewardVisuals".equals(key)) {
            return category == null ? null : category.rewardVisuals;
        }
        Subcategory subcategory = selectedSubcategory();
        if ("subcategory_rewardVisuals".equals(key)) {
            return subcategory == null ? null : subcategory.rewardVisuals;
        }
        Quest quest = selectedQuest();
        return "rewardVisuals".equals(key) && quest != null ? quest.rewardVisuals : null;
    }

    /**
     * Only the first visual is described, and the rest are counted. For example, three visuals
     * whose first is name "stone", quantity 4, customModelData 7 give "3 visuels: stone x4 [CMD 7]
     * +2". Without a name, the type is shown and the quantity is dropped. CMD is never shown for
     * Pokémon.
     */
    private String rewardVisualSummary(JsonArray visuals) {
        if (visuals == null || visuals.isEmpty()) {
            return "Aucun visuel - cliquer pour ajouter";
        }
        JsonObject first = rewardVisualAt(visuals, 0);
        String type = string(first, "type", "itemstack");
        String name = string(first, "name", "");
        int quantity = Math.max(1, integer(first, "quantity", 1));
        String summary = name.isBlank() ? type : name + (quantity > 1 ? " x" + quantity : "");
        if ("pokemon".equalsIgnoreCase(type)) {
            summary = "Pokémon: " + summary;
        }
        int customModelData = Math.max(0, integer(first, "customModelData", 0));
        if (customModelData > 0 && !"pokemon".equalsIgnoreCase(type)) {
            summary = summary + " [CMD " + customModelData + "]";
        }
        if (visuals.size() > 1) {
            summary = summary + " +" + (visuals.size() - 1);
        }
        return visuals.size() + (visuals.size() == 1 ? " visuel: " : " visuels: ") + summary;
    }

    private void addListValue() {
        if (activeListKey.isBlank() || listAddField == null) {
            return;
        }
        // Values that normalize to blank are ignored without any status message.
        String value = normalizeListValue(activeListKey, listAddField.method_1882());
        if (value.isBlank()) {
            return;
        }
        List<String> values = listForCurrentScope(activeListKey);
        if (values == null) {
            return;
        }
        // Lore lists keep duplicates, since the same line may repeat. Other lists reject values
        // already present.
        if (!isRewardLoreKey(activeListKey) && values.contains(value)) {
            status = "Entree deja presente: " + value;
        } else {
            values.add(value);
            status = "Entree ajoutee: " + value;
        }
        // The input is cleared even when the value was rejected as a duplicate.
        listAddField.method_1852("");
        // Jumps to the last page at 4 entries per page. For example, 5 values give ceil(1.25)-1 =
        // 1, the second page, and 4 values give page 0.
        listPage = Math.max(0, (int) Math.ceil(values.size() / 4.0) - 1);
        rebuildWidgets(false);
    }

    private boolean acceptListSuggestion() {
        if (listAddField == null || activeListKey.isBlank()) {
            return false;
        }
        String candidate = completionCandidate(activeListKey, listAddField.method_1882());
        if (candidate.isBlank()) {
            return false;
        }
        // Only the token under edit is replaced by the suggestion, and the suggestion is then
        // refreshed for the new text.
        listAddField.method_1852(replaceCurrentToken(listAddField.method_1882(), candidate));
        updateSuggestion(listAddField, activeListKey);
        return true;
    }

    private boolean isListKey(String key) {
        return switch (key) {
            case "actions", "targets", "items", "blocks", "tools", "pokemon", "labels", "types", "names", "originalPokemon", "originalLabels", "originalTypes", "originalNames", "evolutionPokemon", "evolutionLabels", "evolutionTypes", "evolutionNames", "bossTypes", "evTypes", "fusions", "npcs", "servers", "worlds", "commands", "rewardCommands", "rewardRecipes", "rewardLore", "experience_lore", "experienceRules", "category_rewardCommands", "category_rewardRecipes", "category_rewardLore", "subcategory_rewardCommands", "subcategory_rewardRecipes", "subcategory_rewardLore" -> true;
            default -> false;
        };
    }

    private boolean isRewardLoreKey(String key) {
        return "rewardLore".equals(key)
            || "experience_lore".equals(key)
            || "category_rewardLore".equals(key)
            || "subcategory_rewardLore".equals(key);
    }

    /**
     * When an experience source is selected in the experience_source scope, its lore and rules
     * lists are used, and every other key goes through its filter quest. Otherwise category and
     * subcategory keys go to those owners, and the rest go to the selected quest.
     */
    private List<String> listForCurrentScope(String key) {
        ExperienceSource source = selectedExperienceSource();
        if (source != null && "experience_source".equals(selectedScope)) {
            if ("experience_lore".equals(key)) {
                return source.lore;
            }
            if ("experienceRules".equals(key)) {
                return source.experienceRules;
            }
            return listForKey(source.filter, key);
        }
        Category category = selectedCategory();
        Subcategory subcategory = selectedSubcategory();
        if ("category_rewardCommands".equals(key)) return category == null ? null : category.rewardCommands;
        if ("category_rewardRecipes".equals(key)) return category == null ? null : category.rewardRecipes;
        if ("category_rewardLore".equals(key)) return category == null ? null : category.rewardLore;
        if ("subcategory_rewardCommands".equals(key)) return subcategory == null ? null : subcategory.rewardCommands;
        if ("subcategory_rewardRecipes".equals(key)) return subcategory == null ? null : subcategory.rewardRecipes;
        if ("subcategory_rewardLore".equals(key)) return subcategory == null ? null : subcategory.rewardLore;
        Quest quest = selectedQuest();
        return quest == null ? null : listForKey(quest, key);
    }

    private List<String> listForKey(Quest quest, String key) {
        return switch (key) {
            case "actions" -> quest.actions;
            case "targets" -> quest.targets;
            case "items" -> quest.items;
            case "blocks" -> quest.blocks;
            case "tools" -> quest.tools;
            case "pokemon" -> quest.pokemon;
            case "labels" -> quest.labels;
            case "types" -> quest.types;
            case "names" -> quest.names;
            case "originalPokemon" -> quest.originalPokemon;
            case "originalLabels" -> quest.originalLabels;
            case "originalTypes" -> quest.originalTypes;
            case "originalNames" -> quest.originalNames;
            case "evolutionPokemon" -> quest.evolutionPokemon;
            case "evolutionLabels" -> quest.evolutionLabels;
            case "evolutionTypes" -> quest.evolutionTypes;
            case "evolutionNames" -> quest.evolutionNames;
            case "bossTypes" -> quest.bossTypes;
            case "evTypes" -> quest.evTypes;
            case "fusions" -> quest.fusions;
            case "npcs" -> quest.npcs;
            case "servers" -> quest.servers;
            case "worlds" -> quest.worlds;
            case "commands" -> quest.commands;
            case "rewardCommands" -> quest.rewardCommands;
            case "rewardRecipes" -> quest.rewardRecipes;
            case "rewardLore" -> quest.rewardLore;
            // An unknown key gets a fresh list on every call, so values added to it are not kept
            // on the quest.
            default -> new ArrayList<>();
        };
    }

    /**
     * At most two entries are listed. For example, ["a","b","c","d"] gives "4 entree(s): a, b, +2"
     * joined as "a, b +2".
     */
    private String listSummary(List<String> values) {
        if (values == null || values.isEmpty()) {
            return "Aucune entree - cliquer pour ajouter";
        }
        int visible = Math.min(2, values.size());
        String text = String.join(", ", values.subList(0, visible));
        if (values.size() > visible) {
            text += " +" + (values.size() - visible);
        }
        return values.size() + " entree(s): " + text;
    }
}
