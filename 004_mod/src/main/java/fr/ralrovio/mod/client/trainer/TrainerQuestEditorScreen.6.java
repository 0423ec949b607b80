package fr.ralrovio.mod.client.trainer;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import fr.ralrovio.mod.common.trainer.TrainerActionType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7923;

public class TrainerQuestEditorScreen extends class_437 implements TrainerSoundScreen {
    private static final List<String> QUEST_TYPE_OPTIONS = List.of("ONE_TIME", "DAILY");
    private static final List<String> SUBCATEGORY_MODE_OPTIONS = List.of("ORDERED", "RANDOM");
    private static final List<String> BOOLEAN_OPTIONS = List.of("false", "true");
    private static final List<String> SHINY_FILTER_OPTIONS = List.of("Tous", "Shiny uniquement", "Non-shiny uniquement");
    private static final List<String> POKEMON_TYPE_OPTIONS = List.of(
            "normal",
            "fire",
            "water",
            "grass",
            "electric",
            "ice",
            "fighting",
            "poison",
            "ground",
            "flying",
            "psychic",
            "bug",
            "rock",
            "ghost",
            "dragon",
            "dark",
            "steel",
            "fairy");
    private static final List<String> EV_TYPE_OPTIONS = List.of(
            "hp",
            "attack",
            "defence",
            "special_attack",
            "special_defence",
            "speed");
    private final List<FieldBinding> fields = new ArrayList<>();
    private final List<RewardVisualFieldBinding> rewardVisualFields = new ArrayList<>();
    private final List<LabelLine> labels = new ArrayList<>();
    private final List<PreviewLine> previews = new ArrayList<>();
    private final List<String> npcSuggestions;
    private String selectedScope = "quest";
    private int editorPage;
    private int listPage;
    private String activeListKey = "";
    private String activeSelectKey = "";
    private boolean editingPositions;
    private int positionIndex;
    private String activeRewardVisualsKey = "";
    private int selectPage;
    private String status;

    private String positionSummary(List<QuestPosition> positions) {
        if (positions == null || positions.isEmpty()) {
            return "Aucune position - cliquer pour ajouter";
        }
        QuestPosition first = positions.getFirst();
        // The scope shows server/world when both are set, whichever one is non-blank otherwise,
        // and nothing when both are blank.
        String scope = first.world.isBlank() ? first.server : first.server.isBlank() ? first.world : first.server + "/" + first.world;
        String location = (scope.isBlank() ? "" : scope + " ") + first.x + ", " + first.y + ", " + first.z;
        if (positions.size() > 1) {
            // Only the first position is spelled out; the rest are counted, e.g. three positions
            // read "3 positions: s/w 1, 2, 3 +2".
            location += " +" + (positions.size() - 1);
        }
        return positions.size() + (positions.size() == 1 ? " position: " : " positions: ") + location;
    }

    private String listTitle(String key) {
        return switch (key) {
            case "actions" -> "Actions";
            case "targets" -> "Targets";
            case "items" -> "Items";
            case "blocks" -> "Blocs";
            case "tools" -> "Outils";
            case "pokemon" -> "Pokemon";
            case "labels" -> "Labels";
            case "types" -> "Types";
            case "names" -> "Noms";
            case "originalPokemon" -> "Pokemon source";
            case "originalLabels" -> "Labels source";
            case "originalTypes" -> "Types source";
            case "originalNames" -> "Noms source";
            case "evolutionPokemon" -> "Pokemon evolution";
            case "evolutionLabels" -> "Labels evolution";
            case "evolutionTypes" -> "Types evolution";
            case "evolutionNames" -> "Noms evolution";
            case "bossTypes" -> "Boss";
            case "evTypes" -> "EVs";
            case "fusions" -> "Fusions";
            case "npcs" -> "NPCs";
            case "servers" -> "Serveurs";
            case "worlds" -> "Mondes";
            case "commands" -> "Commandes";
            case "rewardCommands" -> "Commandes recompense";
            case "rewardRecipes" -> "Recettes recompense";
            case "rewardLore" -> "Lore recompense";
            case "experience_lore" -> "Lore du moyen d'EXP";
            case "experienceRules" -> "EXP par cible";
            case "category_rewardCommands" -> "Commandes recompense categorie";
            case "category_rewardRecipes" -> "Recettes recompense categorie";
            case "category_rewardLore" -> "Lore recompense categorie";
            case "subcategory_rewardCommands" -> "Commandes recompense sous-categorie";
            case "subcategory_rewardRecipes" -> "Recettes recompense sous-categorie";
            case "subcategory_rewardLore" -> "Lore recompense sous-categorie";
            default -> key;
        };
    }

    private void addFirstPreview(String key, List<String> values, int x, int y) {
        if (values == null || values.isEmpty() || !hasVisualPreview(key)) {
            return;
        }
        // Only the first value of a list gets a preview, drawn at size 16.
        previews.add(new PreviewLine(key, values.getFirst(), x, y, 16));
    }

    private boolean hasVisualPreview(String key) {
        if (isPokemonListKey(key)) {
            return true;
        }
        return switch (key) {
            case "items", "blocks", "tools", "rewardRecipes", "category_rewardRecipes", "subcategory_rewardRecipes" -> true;
            default -> false;
        };
    }

    private boolean isPokemonListKey(String key) {
        return switch (key) {
            case "pokemon", "names", "originalPokemon", "originalNames", "evolutionPokemon", "evolutionNames" -> true;
            default -> false;
        };
    }

    private List<String> selectOptions(String key) {
        return switch (key) {
            case "type" -> QUEST_TYPE_OPTIONS;
            case "subcategory_mode" -> SUBCATEGORY_MODE_OPTIONS;
            case "category_tutorial", "experience_enabled" -> BOOLEAN_OPTIONS;
            case "shiny" -> SHINY_FILTER_OPTIONS;
            case "experience_action" -> Arrays.stream(TrainerActionType.values()).map(Enum::name).toList();
            default -> List.of();
        };
    }

    private String currentSelectValue(String key, List<String> options) {
        for (EditValue value : currentEditValues()) {
            if (value.key().equals(key)) {
                return normalizeSelectValue(key, value.value(), options);
            }
        }
        // Without a stored value, the first option is shown as the current choice, or "" when
        // there are no options.
        return options.isEmpty() ? "" : options.getFirst();
    }

    private String selectLabel(String key) {
        return switch (key) {
            case "type" -> "Type";
            case "subcategory_mode" -> "Mode";
            case "category_tutorial" -> "Tutoriel";
            case "experience_enabled" -> "Actif";
            case "shiny" -> "Shiny";
            case "experience_action" -> "Action";
            default -> key;
        };
    }

    private String normalizeSelectValue(String key, String value, List<String> options) {
        if ("type".equals(key)) {
            return normalizeQuestType(value);
        }
        if ("subcategory_mode".equals(key)) {
            return normalizeMode(value);
        }
        if ("category_tutorial".equals(key)) {
            // Any text other than a case-insensitive "true" becomes "false".
            return Boolean.parseBoolean(value) ? "true" : "false";
        }
        if ("experience_enabled".equals(key)) {
            return Boolean.parseBoolean(value) ? "true" : "false";
        }
        if ("shiny".equals(key)) {
            return formatShinyFilter(parseShinyFilter(value));
        }
        if ("experience_action".equals(key)) {
            value = normalizeAction(value);
        }
        String raw = value == null ? "" : value.trim();
        for (String option : options) {
            if (option.equalsIgnoreCase(raw)) {
                return option;
            }
        }
        // A value matching no option falls back to the first option, or is kept trimmed when the
        // list is empty.
        return options.isEmpty() ? raw : options.getFirst();
    }

    private void cycleSelect(String key, String value, List<String> options, int direction) {
        if (options.isEmpty()) {
            return;
        }
        // Pending text in the fields is written to the model before the select value changes,
        // since rebuildWidgets would otherwise drop unsaved edits.
        syncFieldsToModel();
        String current = normalizeSelectValue(key, value, options);
        // An unknown current value falls back to index 0, so cycling always lands on a valid
        // option.
        int currentIndex = options.indexOf(current);
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        // floorMod wraps both ways: with two options, index 0 and direction -1 gives index 1.
        String next = options.get(Math.floorMod(currentIndex + direction, options.size()));
        applyCurrentField(key, next);
        status = selectStatus(key, next);
        rebuildWidgets(false);
    }

    private String selectStatus(String key, String value) {
        return switch (key) {
            case "type" -> "Type de quete: " + value;
            case "subcategory_mode" -> "Mode de sous-categorie: " + value;
            case "category_tutorial" -> "Categorie tutoriel: " + value;
            case "experience_enabled" -> "Moyen d'EXP actif: " + value;
            case "shiny" -> "Filtre shiny: " + value;
            case "experience_action" -> "Action du moyen d'EXP: " + value;
            default -> value;
        };
    }

    private void applyCurrentField(String key, String value) {
        ExperienceSource source = selectedExperienceSource();
        // An experience source takes priority over the scope checks below whenever that scope is
        // selected and a source exists.
        if ("experience_source".equals(selectedScope) && source != null) {
            applyExperienceSourceField(source, key, value);
            return;
        }
        Quest quest = selectedQuest();
        Subcategory subcategory = selectedSubcategory();
        Category category = selectedCategory();
        if ("quest".equals(selectedScope) && quest != null) {
            applyQuestField(quest, key, value);
        } else if ("subcategory".equals(selectedScope) && subcategory != null) {
            applySubcategoryField(subcategory, key, value);
        } else if (category != null) {
            applyCategoryField(category, key, value);
        }
    }

    /**
     * Reward-visual name fields are checked first; the first focused field ends the search, and an
     * empty candidate returns false so the key press is not consumed.
     */
    private boolean acceptFocusedSuggestion() {
        for (RewardVisualFieldBinding binding : rewardVisualFields) {
            class_342 field = binding.field();
            if (!field.method_25370() || !"name".equals(binding.key())) {
                continue;
            }
            String completionKey = rewardVisualCompletionKey(binding.rewardIndex());
            String candidate = completionCandidate(completionKey, field.method_1882());
            if (candidate.isBlank()) {
                return false;
            }
            field.method_1852(replaceCurrentToken(field.method_1882(), candidate));
            updateSuggestion(field, completionKey);
            return true;
        }
        for (FieldBinding binding : fields) {
            class_342 field = binding.field();
            if (!field.method_25370()) {
                continue;
            }
            String candidate = completionCandidate(binding.key(), field.method_1882());
            if (candidate.isBlank()) {
                return false;
            }
            field.method_1852(replaceCurrentToken(field.method_1882(), candidate));
            updateSuggestion(field, binding.key());
            return true;
        }
        return false;
    }

    private void updateSuggestion(class_342 field, String key) {
        field.method_1887(completionFor(key, field.method_1882()));
    }

    private String completionFor(String key, String text) {
        String prefix = currentToken(text);
        if (prefix.isBlank()) {
            return "";
        }
        String candidate = completionCandidate(key, text);
        if (candidate.isBlank()) {
            return "";
        }
        String lowered = prefix.toLowerCase(Locale.ROOT);
        String loweredCandidate = candidate.toLowerCase(Locale.ROOT);
        // When the candidate extends what was typed, only the missing tail is shown as ghost text,
        // e.g. "sto" against "stone" shows "ne"; a path-only match such as "sto" against
        // "minecraft:stone" instead shows " -> minecraft:stone".
        if (loweredCandidate.startsWith(lowered)) {
            // Math.min guards against a token longer than the candidate, which would otherwise
            // make substring throw.
            return candidate.substring(Math.min(prefix.length(), candidate.length()));
        }
        return " -> " + candidate;
    }

    // No suggestion once the current token already matches a candidate, with or without its namespace.
    private String completionCandidate(String key, String text) {
        String prefix = currentToken(text);
        if (prefix.isBlank()) {
            return "";
        }
        String lowered = prefix.toLowerCase(Locale.ROOT);
        for (String candidate : completionCandidates(key)) {
            String loweredCandidate = candidate.toLowerCase(Locale.ROOT);
            // The namespace is stripped for matching, so typing "stone" can match
            // "minecraft:stone" as well as the full id.
            String path = loweredCandidate.contains(":") ? loweredCandidate.substring(loweredCandidate.indexOf(':') + 1) : loweredCandidate;
            if (loweredCandidate.equals(lowered) || path.equals(lowered)) {
                return "";
            }
        }
        // Second pass: the first candidate in list order whose full id or path starts with the
        // token wins, so list sort order decides which suggestion appears.
        for (String candidate : completionCandidates(key)) {
            String loweredCandidate = candidate.toLowerCase(Locale.ROOT);
            String path = loweredCandidate.contains(":") ? loweredCandidate.substring(loweredCandidate.indexOf(':') + 1) : loweredCandidate;
            // A candidate identical to the typed token, case included, is never suggested back.
            if ((loweredCandidate.startsWith(lowered) || path.startsWith(lowered)) && !candidate.equals(prefix)) {
                return candidate;
            }
        }
        return "";
    }

    private List<String> completionCandidates(String key) {
        return switch (baseListKey(key)) {
            case "actions" -> Arrays.stream(TrainerActionType.values()).map(Enum::name).toList();
            case "items", "tools", "rewardRecipes" -> class_7923.field_41178.method_10235().stream().map(Object::toString).sorted().toList();
            case "blocks", "experienceRules" -> class_7923.field_41175.method_10235().stream().map(Object::toString).sorted().toList();
            case "targets" -> targetCompletionCandidates();
            case "types", "originalTypes", "evolutionTypes" -> POKEMON_TYPE_OPTIONS;
            case "evTypes" -> EV_TYPE_OPTIONS;
            case "labels", "originalLabels", "evolutionLabels" -> cobblemonLabelCandidates();
            case "npcs" -> npcCompletionCandidates();
            case "pokemon", "names", "originalPokemon", "originalNames", "evolutionPokemon", "evolutionNames" -> PokemonSpecies.getSpecies().stream()
                    .filter(species -> species != null && species.getResourceIdentifier() != null)
                    .map(species -> species.getResourceIdentifier().toString())
                    .sorted()
                    .toList();
            default -> List.of();
        };
    }

    private List<String> targetCompletionCandidates() {
        List<String> candidates = new ArrayList<>();
        // "*" is always offered first, ahead of the sorted registry ids.
        candidates.add("*");
        class_7923.field_41177.method_10235().stream()
                .map(class_2960::toString)
                .sorted()
                .forEach(candidates::add);
        return candidates;
    }

    private List<String> npcCompletionCandidates() {
        // A LinkedHashSet keeps the first-seen order (configured suggestions, then registry ids,
        // then loaded entities) and drops the duplicates that the many spellings produce.
        LinkedHashSet<String> candidates = new LinkedHashSet<>(npcSuggestions);
        class_7923.field_41177.method_10235().stream()
                .filter(id -> "easy_npc".equals(id.method_12836()))
                .sorted()
                .forEach(id -> {
                    candidates.add(id.toString());
                    candidates.add(id.method_12832());
                    candidates.add("npc:" + id);
                    candidates.add("npc:" + id.method_12832());
                });
        addLoadedNpcEntityCompletionCandidates(candidates);
        return candidates.stream().toList();
    }

    private void addLoadedNpcEntityCompletionCandidates(Set<String> candidates) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            return;
        }
        // Only entities in the currently loaded client world are scanned, so NPCs outside it
        // contribute no UUID candidates; with no world the set keeps only static and registry
        // entries.
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (!isEasyNpcEntity(entity)) {
                continue;
            }
            // The entity's own UUID is always added; the reflective accessors below may add
            // further ids, and any that repeat it collapse in the set.
            addNpcUuidCompletionCandidates(candidates, entity.method_5667());
            // Accessor names tried reflectively on NPC entities that expose their own UUID.
            for (String methodName : List.of(
                    "getUUID",
                    "getUuid",
                    "getNpcUuid",
                    "getNpcUUID",
                    "getCustomUuid",
                    "getCustomUUID",
                    "getEasyNpcUuid",
                    "getEasyNPCUuid",
                    "getEasyNPCUUID",
                    "getUniqueId",
                    "getUniqueID")) {
                addNpcUuidCompletionCandidates(candidates, invokeNoArg(entity, methodName));
            }
        }
    }

    private boolean isEasyNpcEntity(class_1297 entity) {
        if (entity == null) {
            return false;
        }
        class_2960 id = class_7923.field_41177.method_10221(entity.method_5864());
        if (id != null && "easy_npc".equals(id.method_12836())) {
            return true;
        }
        // Fallback for entities whose type id is not in the "easy_npc" namespace: a lowercase
        // class name containing "easy_npc" or "easynpc" still counts.
        String className = entity.getClass().getName().toLowerCase(Locale.ROOT);
        return className.contains("easy_npc") || className.contains("easynpc");
    }

    private Object invokeNoArg(Object target, String methodName) {
        if (target == null || methodName == null || methodName.isBlank()) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(methodName);
            // getMethod by name with no parameter types only returns a no-arg public method; this
            // check keeps that rule explicit.
            if (method.getParameterCount() != 0) {
                return null;
            }
            return method.invoke(target);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private void addNpcUuidCompletionCandidates(Set<String> candidates, Object value) {
        // A UUID is converted to text; any other non-null return goes through its toString and is
        // kept only if it parses as a UUID.
        if (value instanceof UUID uuid) {
            addNpcUuidCompletionCandidates(candidates, uuid.toString());
            return;
        }
        if (value != null) {
            addNpcUuidCompletionCandidates(candidates, value.toString());
        }
    }

    private void addNpcUuidCompletionCandidates(Set<String> candidates, String rawUuid) {
        String uuid = normalizeUuidText(rawUuid);
        if (uuid.isBlank()) {
            return;
        }
        candidates.add(uuid);
        candidates.add("npc:" + uuid);
        candidates.add("uuid:" + uuid);
        // Each UUID is offered in six spellings: dashed and compact, each bare, with "npc:" and
        // with "uuid:", so completion matches whichever form the user starts typing.
        String compact = uuid.replace("-", "");
        candidates.add(compact);
        candidates.add("npc:" + compact);
        candidates.add("uuid:" + compact);
    }

    private String normalizeUuidText(String rawUuid) {
        if (rawUuid == null || rawUuid.isBlank()) {
            return "";
        }
        String candidate = rawUuid.trim();
        String compact = candidate.replace("-", "");
        // A 32-digit hex string with or without dashes is rebuilt into the 8-4-4-4-12 dashed form,
        // so "0123…ef" and its dashed spelling both normalize to the same canonical text before
        // parsing.
        if (compact.matches("[0-9a-fA-F]{32}")) {
            candidate = compact.substring(0, 8)
                    + "-"
                    + compact.substring(8, 12)
                    + "-"
                    + compact.substring(12, 16)
                    + "-"
                    + compact.substring(16, 20)
                    + "-"
                    + compact.substring(20);
        }
        // Anything still not a UUID after reshaping yields "", which the caller treats as "nothing
        // to add" rather than an error.
        try {
            return UUID.fromString(candidate).toString();
        } catch (IllegalArgumentException ignored) {
            return "";
        }
    }

    private List<String> cobblemonLabelCandidates() {
        LinkedHashSet<String> labels = new LinkedHashSet<>(COBBLEMON_LABEL_OPTIONS);
        PokemonSpecies.getSpecies().stream()
                .filter(species -> species != null)
                .forEach(species -> {
                    if (species.getLabels() != null) {
                        labels.addAll(species.getLabels());
                    }
                    if (species.getForms() != null) {
                        species.getForms().stream()
                                .filter(form -> form != null && form.getLabels() != null)
                                .forEach(form -> labels.addAll(form.getLabels()));
                    }
                });
        // Blank and null labels are dropped and the rest are sorted, so the insertion order of the
        // set does not reach the user.
        return labels.stream()
                .filter(label -> label != null && !label.isBlank())
                .sorted()
                .toList();
    }

    /**
     * Only the text after the last comma is replaced: "a, b" with "c" gives "a, c", and text with
     * no comma is replaced entirely.
     */
    private static String replaceCurrentToken(String text, String value) {
        if (text == null || text.isBlank()) {
            return value;
        }
        int comma = text.lastIndexOf(',');
        if (comma < 0) {
            return value;
        }
        // The prefix keeps the comma and the replacement is joined with one space, whatever
        // spacing the user had typed.
        return text.substring(0, comma + 1) + " " + value;
    }

    /**
     * With no comma, lastIndexOf returns -1, so the whole trimmed text is the current token.
     */
    private static String currentToken(String text) {
        if (text == null) {
            return "";
        }
        int comma = text.lastIndexOf(',');
        return text.substring(comma + 1).trim();
    }

    private String normalizeListValue(String key, String value) {
        String normalized = value == null ? "" : value.trim();
        if (normalized.isBlank()) {
            return "";
        }
        return switch (baseListKey(key)) {
            case "actions" -> normalizeAction(normalized);
            case "items", "tools", "blocks", "rewardRecipes" -> normalizeIdentifierText(normalized, "minecraft");
            case "experienceRules" -> normalizeExperienceRule(normalized);
            case "pokemon", "names", "originalPokemon", "originalNames", "evolutionPokemon", "evolutionNames" ->
                    normalizeIdentifierText(normalized, "cobblemon");
            default -> normalized;
        };
    }

    // Expects "target = experience"; returns "" when the rule cannot be parsed.
    private static String normalizeExperienceRule(String value) {
        // The last '=' splits the rule, so a target containing '=' keeps everything before the
        // final one; a separator at either end means an empty side and is rejected.
        int separator = value.lastIndexOf('=');
        if (separator <= 0 || separator >= value.length() - 1) {
            return "";
        }
        String target = normalizeIdentifierText(value.substring(0, separator).trim(), "minecraft");
        try {
            // A comma decimal separator is accepted, e.g. "stone = 1,5" becomes "minecraft:stone =
            // " followed by 1.5 as formatDouble renders it.
            double experience = Double.parseDouble(value.substring(separator + 1).trim().replace(',', '.'));
            // Negative, NaN and infinite experience values are rejected just like unparseable
            // ones.
            if (target.isBlank() || !Double.isFinite(experience) || experience < 0) {
                return "";
            }
            return target + " = " + formatDouble(experience);
        } catch (NumberFormatException exception) {
            return "";
        }
    }

    private static String normalizeIdentifierText(String value, String namespace) {
        // Values that already carry a namespace are kept as typed, case included; only bare names
        // are lowercased and prefixed, e.g. "Stone" becomes "minecraft:stone".
        if (value.isBlank() || value.contains(":")) {
            return value;
        }
        return namespace + ":" + value.toLowerCase(Locale.ROOT);
    }

    private String displayListValue(String key, String value) {
        if (isPokemonListKey(key)) {
            String normalized = normalizeIdentifierText(value, "cobblemon");
            return TrackerSelectionScreen.localizedPokemonName(normalized, value);
        }
        return value;
    }

    /**
     * Category and subcategory reward keys share completion and normalization rules with their
     * base reward key.
     */
    private String baseListKey(String key) {
        return switch (key) {
            case "category_rewardCommands", "subcategory_rewardCommands" -> "rewardCommands";
            case "category_rewardRecipes", "subcategory_rewardRecipes" -> "rewardRecipes";
            case "category_rewardLore", "subcategory_rewardLore" -> "rewardLore";
            default -> key;
        };
    }

    private void setEditorPage(int page) {
        // The page is clamped to the valid range, and all list, select, position and reward-visual
        // editing state is reset so nothing from the previous page stays open.
        editorPage = Math.max(0, Math.min(editorPageCount() - 1, page));
        activeListKey = "";
        activeSelectKey = "";
        editingPositions = false;
        activeRewardVisualsKey = "";
        positionIndex = 0;
        listPage = 0;
        selectPage = 0;
        rebuildWidgets(true);
    }

    private record FieldBinding(String key, class_342 field) {
    }

    private record RewardVisualFieldBinding(int rewardIndex, String key, class_342 field) {
    }

    private record PreviewLine(String key, String value, int x, int y, int size) {
    }

    private record EditValue(String key, String label, String value, boolean section) {
        private EditValue(String key, String label, String value) {
            this(key, label, value, false);
        }

        private static EditValue section(String label) {
            return new EditValue("", label, "", true);
        }
    }

}
