package fr.ralrovio.mod.client.trainer;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;
import fr.ralrovio.mod.common.packet.server.TrainerQuestEditorPlayerPayload;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_1068;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import net.minecraft.class_7923;
import net.minecraft.class_8685;

public class TrainerQuestEditorScreen extends class_437 implements TrainerSoundScreen {
    private final EditorData data;
    private final List<LabelLine> labels = new ArrayList<>();
    private final List<PreviewLine> previews = new ArrayList<>();
    private final Set<String> collapsedCategoryIds = new LinkedHashSet<>();
    private final Set<String> collapsedSubcategoryIds = new LinkedHashSet<>();
    private final List<PlayerQuestRow> playerRows = new ArrayList<>();
    private final List<PlayerSuggestionButton> playerSuggestionButtons = new ArrayList<>();
    private final Set<String> collapsedPlayerQuestCategories = new LinkedHashSet<>();
    private final Set<String> collapsedPlayerQuestSubcategories = new LinkedHashSet<>();
    private final Map<String, ModelWidget> pokemonPreviewWidgets = new LinkedHashMap<>();
    private PlayerHeader playerHeader;
    private String selectedCategoryId = "";
    private String selectedSubcategoryId = "";
    private String selectedScope = "quest";
    private int selectedQuestIndex = -1;
    private int subcategoryPage;
    private int questPage;
    private int editorPage;
    private int listPage;
    private String activeListKey = "";
    private String activeSelectKey = "";
    private boolean editingPositions;
    private int positionIndex;
    private String activeRewardVisualsKey = "";
    private int selectPage;
    private int editorScroll;
    private String status;
    private String adminTab = "quests";
    private int selectedExperienceSourceIndex;

    private record LabelLine(String text, int x, int y, int color) {}
    private record PreviewLine(String key, String value, int x, int y, int size) {}
    private record PlayerQuestRow(String type, String category, String subcategory, TrainerQuestEditorPlayerPayload.QuestState state,
                                  int completedCount, int totalCount, int x, int y, int width) {}
    private record PlayerSuggestionButton(String playerName, int x, int y, int width, int height) {}

    private void drawStaticContent(class_332 context) {
        int panelX = panelX();
        int panelY = panelY();
        int x = contentX();
        int y = contentY() + 22;
        int h = Math.max(120, panelY() + panelHeight() - 74 - y);
        // The background height is at least 120 so the content area keeps a usable size on small
        // windows.
        context.method_25294(x - 6, y - 8, panelX + panelWidth() - 18, y + h, 0x22000000);
        context.method_27534(this.field_22793, this.field_22785, panelX + panelWidth() / 2, panelY + 18, 0xFFFFFFFF);
        drawStatus(context, panelX, panelY);
        if (status.length() < 0 && !status.isBlank()) {
            context.method_27535(this.field_22793, class_2561.method_43470(trim(status, contentWidth())), contentX(), panelY + panelHeight() - 58, status.startsWith("Erreur") ? 0xFFFF6B6B : 0xFF8DF58D);
        }
        if ("quests".equals(adminTab)) {
            drawTreeRows(context);
            drawEditorScrollbar(context);
        } else if ("experience_sources".equals(adminTab)) {
            drawExperienceSourceScrollbar(context);
            drawEditorScrollbar(context);
        } else {
            drawPlayerHeader(context);
            drawPlayerRows(context);
            drawPlayerQuestScrollbar(context);
        }
        for (LabelLine label : labels) context.method_27535(this.field_22793, class_2561.method_43470(label.text()), label.x(), label.y(), label.color());
    }

    private void drawPlayerHeader(class_332 context) {
        if (playerHeader == null) return;
        int headSize = playerHeader.headSize();
        int headX = playerHeader.headX();
        int headY = playerHeader.headY();
        context.method_25294(headX - 3, headY - 3, headX + headSize + 3, headY + headSize + 3, 0x66000000);
        context.method_49601(headX - 3, headY - 3, headSize + 6, headSize + 6, 0xFF777777);
        class_8685 skinTextures = skinTexturesFor(playerHeader.playerName());
        if (skinTextures != null) class_7532.method_52722(context, skinTextures, headX, headY, headSize);
        else class_7532.method_44443(context, class_1068.method_4649(), headX, headY, headSize);
        String text = trim(playerHeader.label(), playerHeader.maxTextWidth());
        context.method_27535(this.field_22793, class_2561.method_43470(text), playerHeader.textX(), playerHeader.textY(), 0xFFB8B8B8);
    }

    private void drawPlayerSuggestionButtons(class_332 context) {
        for (PlayerSuggestionButton suggestion : playerSuggestionButtons) {
            int iconSize = 12;
            int iconX = suggestion.x() + 5;
            int iconY = suggestion.y() + (suggestion.height() - iconSize) / 2;
            class_8685 skinTextures = skinTexturesFor(suggestion.playerName());
            if (skinTextures != null) class_7532.method_52722(context, skinTextures, iconX, iconY, iconSize);
            else class_7532.method_44443(context, class_1068.method_4649(), iconX, iconY, iconSize);
            int textX = iconX + iconSize + 5;
            int textWidth = Math.max(12, suggestion.width() - (textX - suggestion.x()) - 6);
            String label = trim(suggestion.playerName(), textWidth);
            context.method_27535(this.field_22793, class_2561.method_43470(label), textX, suggestion.y() + (suggestion.height() - 8) / 2, 0xFFFFFFFF);
        }
    }

    private class_8685 skinTexturesFor(String playerName) {
        // No network handler means no player list, so no skin is looked up; callers then draw the
        // default skin.
        if (playerName == null || playerName.isBlank() || class_310.method_1551().method_1562() == null) return null;
        class_640 directEntry = class_310.method_1551().method_1562().method_2874(playerName);
        if (directEntry != null) return directEntry.method_52810();
        // When the exact name lookup misses, a case-insensitive scan of the player list still
        // finds the player's skin.
        for (class_640 entry : class_310.method_1551().method_1562().method_45732()) {
            if (entry.method_2966() != null && playerName.equalsIgnoreCase(entry.method_2966().getName())) return entry.method_52810();
        }
        return null;
    }

    private void drawPlayerRows(class_332 context) {
        for (PlayerQuestRow row : playerRows) {
            int x = row.x(); int y = row.y(); int width = row.width();
            if (!"quest".equals(row.type())) {
                boolean category = "category".equals(row.type());
                boolean collapsed = category ? collapsedPlayerQuestCategories.contains(row.category()) : collapsedPlayerQuestSubcategories.contains(playerQuestSubcategoryKey(row.category(), row.subcategory()));
                int accent = category ? 0xFFEFCF5E : 0xFF5ECFEF;
                int fill = category ? 0x442E2819 : 0x44202A2E;
                context.method_25294(x, y, x + width, y + 28, fill);
                context.method_49601(x, y, width, 28, accent);
                context.method_27535(this.field_22793, class_2561.method_43470(collapsed ? "+" : "-"), x + 7, y + 10, accent);
                context.method_25294(x + 20, y + 10, x + 26, y + 16, accent);
                String rawLabel = category ? row.category() : row.subcategory();
                String fallback = category ? "Sans categorie" : "Sans sous-categorie";
                String label = rawLabel == null || rawLabel.isBlank() ? fallback : rawLabel;
                String prefix = category ? "Cat " : "Sub ";
                String progress = row.completedCount() + "/" + row.totalCount();
                int progressWidth = this.field_22793.method_1727(progress);
                int branchControlsWidth = 64;
                // The label gets whatever width is left after the indent, the progress text and
                // the 64 pixels of branch controls, but never less than 50.
                int labelWidth = Math.max(50, width - 48 - progressWidth - branchControlsWidth);
                context.method_27535(this.field_22793, class_2561.method_43470(trim(prefix + label, labelWidth)), x + 32, y + 10, 0xFFFFFFFF);
                context.method_27535(this.field_22793, class_2561.method_43470(progress), x + width - branchControlsWidth - progressWidth - 8, y + 10, accent);
            } else {
                TrainerQuestEditorPlayerPayload.QuestState state = row.state();
                int fill = state.completed() ? 0x3345A35A : 0x33000000;
                context.method_25294(x, y, x + width, y + 28, fill);
                context.method_49601(x, y, width, 28, state.completed() ? 0xFF64DE7C : 0xFF777777);
                int controlsWidth = 176;
                int progressWidth = 48;
                // The quest title shares the row with 176 pixels of controls and a 48 pixel
                // progress column, and keeps at least 80 pixels.
                int textWidth = Math.max(80, width - controlsWidth - progressWidth - 22);
                int titleColor = state.completed() ? 0xFF64DE7C : (state.daily() ? 0xFFEFCF5E : 0xFFFFFFFF);
                context.method_27535(this.field_22793, class_2561.method_43470(trim(state.title(), textWidth)), x + 6, y + 5, titleColor);
                String detail = state.id() + (state.daily() ? " / Daily" : " / Unique");
                context.method_27535(this.field_22793, class_2561.method_43470(trim(detail, textWidth - 8)), x + 16, y + 17, 0xFFB8B8B8);
                String progress = state.progress() + "/" + state.amount();
                context.method_27535(this.field_22793, class_2561.method_43470(progress), x + width - controlsWidth - progressWidth + (progressWidth - this.field_22793.method_1727(progress)) / 2, y + 10, 0xFFFFFFFF);
            }
        }
    }

    private void drawPreviewContent(class_332 context, int mouseX, int mouseY, float delta) {
        for (PreviewLine preview : previews) {
            if (isPokemonListKey(preview.key())) drawPokemonPreview(context, preview, mouseX, mouseY, delta);
            else {
                class_1799 stack = previewStack(preview.key(), preview.value());
                if (!stack.method_7960()) context.method_51427(stack, preview.x(), preview.y());
            }
        }
    }

    private void drawPokemonPreview(class_332 context, PreviewLine preview, int mouseX, int mouseY, float delta) {
        Species species = speciesForPreview(preview.value());
        if (species == null) return;
        // The cache key includes position and size because ModelWidget is built with a fixed
        // location and scale; the same species shown in two places needs two widgets.
        String cacheKey = preview.value() + "@" + preview.x() + "," + preview.y() + "," + preview.size();
        ModelWidget widget = pokemonPreviewWidgets.get(cacheKey);
        if (widget == null) {
            RenderablePokemon pokemon = new RenderablePokemon(species, Set.of(), class_1799.field_8037);
            // The scale follows the box size, with 28 pixels as the 1.0 reference, so a 56 pixel
            // preview draws at scale 2.
            widget = new ModelWidget(preview.x(), preview.y() - 2, preview.size(), preview.size(), pokemon, preview.size() / 28.0F, animatedPreviewRotation(), -preview.size() * 0.15, false, false);
            pokemonPreviewWidgets.put(cacheKey, widget);
        }
        // The pose is pushed before the try and popped in finally, so a model that throws still
        // leaves the matrix stack balanced.
        context.method_51448().method_22903();
        try {
            // Pushes the model forward on the z axis so it draws in front of the panel
            // backgrounds.
            context.method_51448().method_46416(0.0F, 0.0F, 280.0F);
            widget.getRotationVector().set(13.0F, animatedPreviewRotation(), 0.0F);
            widget.method_25394(context, mouseX, mouseY, delta);
        } catch (RuntimeException ignored) {
            // Rendering must never break the quest editor because one Cobblemon model cannot be previewed.
        } finally {
            context.method_51448().method_22909();
        }
    }

    private class_1799 previewStack(String key, String value) {
        class_2960 id = identifierFor(value, "minecraft");
        if (id == null) return class_1799.field_8037;
        if ("blocks".equals(key)) {
            if (!class_7923.field_41175.method_10250(id)) return class_1799.field_8037;
            class_1792 item = ((class_2248) class_7923.field_41175.method_10223(id)).method_8389();
            // Blocks that have no item form map to air, which is turned into an empty stack so
            // nothing gets drawn.
            return item == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(item);
        }
        if (!class_7923.field_41178.method_10250(id)) return class_1799.field_8037;
        class_1792 item = (class_1792) class_7923.field_41178.method_10223(id);
        return item == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(item);
    }

    private Species speciesForPreview(String value) {
        // Values may carry a "species:" prefix; bare names get the cobblemon namespace, and a
        // failed identifier lookup falls back to a lookup by lowercase name.
        class_2960 id = identifierFor(value.replace("species:", ""), "cobblemon");
        Species species = id == null ? null : PokemonSpecies.getByIdentifier(id);
        if (species != null) return species;
        try {
            return PokemonSpecies.getByName(value.replace("species:", "").trim().toLowerCase(Locale.ROOT));
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static class_2960 identifierFor(String value, String namespace) {
        if (value == null || value.isBlank()) return null;
        String raw = value.trim();
        // Only values without a namespace are lowercased; a value that already has one is passed
        // through as written, and an invalid identifier yields null.
        if (!raw.contains(":")) raw = namespace + ":" + raw.toLowerCase(Locale.ROOT);
        return class_2960.method_12829(raw);
    }

    /**
     * Gives one full turn every 12 seconds starting from 325 degrees, so every preview shows the
     * same angle at the same moment.
     */
    private float animatedPreviewRotation() { return 325.0F + (System.currentTimeMillis() % 12000L) / 12000.0F * 360.0F; }

    private void selectCategory(String id) {
        // Any open list, select or position editor belongs to the previous selection, so all of
        // that state is reset along with the paging.
        activeListKey = ""; activeSelectKey = ""; editingPositions = false; activeRewardVisualsKey = ""; positionIndex = 0; listPage = 0; selectPage = 0;
        selectedCategoryId = id == null ? "" : id;
        selectedSubcategoryId = "";
        selectedQuestIndex = -1;
        subcategoryPage = 0;
        questPage = 0;
        editorPage = 0;
        editorScroll = 0;
        ensureSelection();
    }

    private void selectSubcategory(String id) {
        // Same reset as selectCategory, but the selected category stays as it is.
        activeListKey = ""; activeSelectKey = ""; editingPositions = false; activeRewardVisualsKey = ""; positionIndex = 0; listPage = 0; selectPage = 0;
        selectedSubcategoryId = id == null ? "" : id;
        selectedQuestIndex = -1;
        questPage = 0;
        editorPage = 0;
        editorScroll = 0;
        ensureSelection();
    }

    /**
     * Repairs the selection after any change so it always points at existing data; an empty tree
     * gets one default category and subcategory so there is always something to select.
     */
    private void ensureSelection() {
        if (data.categories.isEmpty()) {
            Category category = new Category("adventure", "Aventure");
            category.subcategories.put("tutorial", new Subcategory("tutorial", "Tutoriel"));
            data.categories.put(category.id, category);
        }
        // Falls back to the first category in insertion order when the selected id no longer
        // exists.
        if (!data.categories.containsKey(selectedCategoryId)) selectedCategoryId = data.categories.keySet().iterator().next();
        Category category = selectedCategory();
        // In category scope no subcategory or quest is selected, and the default subcategory is
        // not created.
        if ("category".equals(selectedScope)) {
            selectedSubcategoryId = "";
            selectedQuestIndex = -1;
            if (editorPage >= editorPageCount()) editorPage = editorPageCount() - 1;
            return;
        }
        // A category with no subcategories gets a "default" one so the subcategory lookup below
        // always finds an entry.
        if (category != null && category.subcategories.isEmpty()) category.subcategories.put("default", new Subcategory("default", "Défaut"));
        if (category != null && !category.subcategories.containsKey(selectedSubcategoryId)) selectedSubcategoryId = category.subcategories.keySet().iterator().next();
        if ("subcategory".equals(selectedScope)) {
            selectedQuestIndex = -1;
            if (editorPage >= editorPageCount()) editorPage = editorPageCount() - 1;
            return;
        }
        Subcategory subcategory = selectedSubcategory();
        if (subcategory == null || subcategory.quests.isEmpty()) selectedQuestIndex = -1;
        else if (selectedQuestIndex >= subcategory.quests.size()) selectedQuestIndex = subcategory.quests.size() - 1;
        // Keeps editorPage inside the page count after the content changed; this only lowers it
        // and never raises a negative value.
        if (editorPage >= editorPageCount()) editorPage = editorPageCount() - 1;
    }

    private Category selectedCategory() { return data.categories.get(selectedCategoryId); }
    private Subcategory selectedSubcategory() { Category c = selectedCategory(); return c == null ? null : c.subcategories.get(selectedSubcategoryId); }
    private Quest selectedQuest() { Subcategory s = selectedSubcategory(); return s == null || selectedQuestIndex < 0 || selectedQuestIndex >= s.quests.size() ? null : s.quests.get(selectedQuestIndex); }
    private ExperienceSource selectedExperienceSource() { return selectedExperienceSourceIndex >= 0 && selectedExperienceSourceIndex < data.experienceSources.size() ? data.experienceSources.get(selectedExperienceSourceIndex) : null; }
    private Quest selectedActionFilter() { ExperienceSource source = selectedExperienceSource(); return "experience_source".equals(selectedScope) && source != null ? source.filter : selectedQuest(); }
    private List<String> categoryKeys() { return new ArrayList<>(data.categories.keySet()); }
    private List<String> subcategoryKeys() { Category c = selectedCategory(); return c == null ? List.of() : new ArrayList<>(c.subcategories.keySet()); }
    private String displayForKey(String key) {
        Category category = data.categories.get(key);
        if (category != null) return category.displayName.isBlank() ? key : category.displayName;
        Category selectedCategory = selectedCategory();
        if (selectedCategory != null) {
            Subcategory subcategory = selectedCategory.subcategories.get(key);
            if (subcategory != null) return subcategory.displayName.isBlank() ? key : subcategory.displayName;
        }
        return key;
    }

    /**
     * Reorders categories by placing the source just before the target; LinkedHashMap insertion
     * order is the display order, so the map is rebuilt rather than edited in place.
     */
    private void moveCategory(String sourceId, String targetId) {
        if (sourceId == null || sourceId.isBlank() || sourceId.equals(targetId) || !data.categories.containsKey(sourceId)) return;
        Category moved = data.categories.get(sourceId);
        LinkedHashMap<String, Category> reordered = new LinkedHashMap<>();
        boolean inserted = false;
        for (Map.Entry<String, Category> entry : data.categories.entrySet()) {
            // The source is skipped here and re-inserted at the target's position, so it never
            // appears twice.
            if (entry.getKey().equals(sourceId)) continue;
            if (!inserted && entry.getKey().equals(targetId)) {
                reordered.put(sourceId, moved);
                inserted = true;
            }
            reordered.put(entry.getKey(), entry.getValue());
        }
        // An unknown or blank target sends the source category to the end.
        if (!inserted) reordered.put(sourceId, moved);
        // Cleared and refilled instead of replaced so the same map instance held by data stays in
        // use.
        data.categories.clear();
        data.categories.putAll(reordered);
    }

    private void moveSubcategory(String sourceCategoryId, String sourceSubcategoryId, String targetCategoryId, String targetSubcategoryId) {
        Category sourceCategory = data.categories.get(sourceCategoryId);
        Category targetCategory = data.categories.get(targetCategoryId);
        if (sourceCategory == null || targetCategory == null || sourceSubcategoryId == null || sourceSubcategoryId.isBlank()) return;
        // Dropping a subcategory onto itself is a no-op; without this it would be removed and then
        // re-appended at the end.
        if (sourceCategory == targetCategory && sourceSubcategoryId.equals(targetSubcategoryId)) return;
        // Removal happens before rebuilding the target map, so a move inside the same category
        // cannot leave a duplicate entry behind.
        Subcategory moved = sourceCategory.subcategories.remove(sourceSubcategoryId);
        if (moved == null) return;
        LinkedHashMap<String, Subcategory> reordered = new LinkedHashMap<>();
        boolean inserted = false;
        for (Map.Entry<String, Subcategory> entry : targetCategory.subcategories.entrySet()) {
            if (!inserted && entry.getKey().equals(targetSubcategoryId)) {
                reordered.put(sourceSubcategoryId, moved);
                inserted = true;
            }
            reordered.put(entry.getKey(), entry.getValue());
        }
        // When the target subcategory id is not present (for example a drop on the category
        // itself), the moved subcategory goes to the end.
        if (!inserted) reordered.put(sourceSubcategoryId, moved);
        targetCategory.subcategories.clear();
        targetCategory.subcategories.putAll(reordered);
    }

    /**
     * Moves one quest between (or within) subcategories and reports where it ended up.
     */
    private int moveQuest(String sourceCategoryId, String sourceSubcategoryId, int sourceIndex,
                          String targetCategoryId, String targetSubcategoryId, int targetIndex) {
        Category sourceCategory = data.categories.get(sourceCategoryId);
        Category targetCategory = data.categories.get(targetCategoryId);
        if (sourceCategory == null || targetCategory == null || sourceIndex < 0) return sourceIndex;
        Subcategory sourceSubcategory = sourceCategory.subcategories.get(sourceSubcategoryId);
        Subcategory targetSubcategory = targetCategory.subcategories.get(targetSubcategoryId);
        if (sourceSubcategory == null || targetSubcategory == null || sourceIndex >= sourceSubcategory.quests.size()) return sourceIndex;
        // The quest is taken out before the insert index is computed, so size() below already
        // excludes it when both lists are the same.
        Quest moved = sourceSubcategory.quests.remove(sourceIndex);
        // A targetIndex of Integer.MAX_VALUE always appends; any other index is clamped into
        // 0..size, so out-of-range drop positions land at the nearest end instead of throwing.
        int insertIndex = targetIndex == Integer.MAX_VALUE ? targetSubcategory.quests.size() : Math.max(0, Math.min(targetIndex, targetSubcategory.quests.size()));
        // Within one subcategory the removal above has already shifted later quests down by one,
        // so an insert point after the source must step back one to land where the user dropped
        // it.
        if (sourceSubcategory == targetSubcategory && sourceIndex < insertIndex) insertIndex--;
        targetSubcategory.quests.add(insertIndex, moved);
        // Returns the quest's new index so the caller can keep it selected; on any rejected input
        // the unchanged sourceIndex comes back instead.
        return insertIndex;
    }

    /**
     * Changes the selected category's id while keeping its place in the order and its collapsed
     * state in the tree.
     */
    private void renameCategory(String rawId) {
        String newId = normalizeId(rawId, "categorie");
        // A rename to the current id or to an id already taken is ignored, so no other category
        // can be overwritten.
        if (newId.equals(selectedCategoryId) || data.categories.containsKey(newId)) return;
        String oldId = selectedCategoryId;
        Category category = selectedCategory();
        if (category == null) return;
        // remove() returns whether the old id was collapsed, so the flag can be carried over to
        // the new id after the rename.
        boolean wasCollapsed = collapsedCategoryIds.remove(oldId);
        LinkedHashSet<String> renamedCollapsedSubcategories = new LinkedHashSet<>();
        // Collapsed subcategory keys are stored as "categoryId/subcategoryId"; e.g.
        // "adventure/tutorial" becomes "quests/tutorial" when "adventure" is renamed to "quests".
        // The slash keeps "adventure2/..." from matching.
        String oldPrefix = oldId + "/";
        String newPrefix = newId + "/";
        for (String key : collapsedSubcategoryIds) {
            renamedCollapsedSubcategories.add(key.startsWith(oldPrefix) ? newPrefix + key.substring(oldPrefix.length()) : key);
        }
        collapsedSubcategoryIds.clear();
        collapsedSubcategoryIds.addAll(renamedCollapsedSubcategories);
        LinkedHashMap<String, Category> renamed = new LinkedHashMap<>();
        for (Map.Entry<String, Category> entry : data.categories.entrySet()) {
            if (entry.getKey().equals(oldId)) {
                // The Category object keeps its own id field, which must be updated to match the
                // new map key.
                category.id = newId;
                renamed.put(newId, category);
            } else renamed.put(entry.getKey(), entry.getValue());
        }
        data.categories.clear();
        data.categories.putAll(renamed);
        selectedCategoryId = newId;
        if (wasCollapsed) collapsedCategoryIds.add(newId);
    }
}
