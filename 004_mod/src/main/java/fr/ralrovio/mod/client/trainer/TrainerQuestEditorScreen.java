package fr.ralrovio.mod.client.trainer;

import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.common.packet.client.TrainerQuestEditorPlayerRequestPayload;
import fr.ralrovio.mod.common.packet.server.TrainerQuestEditorPayload;
import fr.ralrovio.mod.common.packet.server.TrainerQuestEditorPlayerPayload;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * Full-screen admin editor with three tabs: quest tree editing, per-player quest progress, and
 * experience sources. Widgets are never patched in place; any state change rebuilds the whole
 * widget list through rebuildWidgets.
 */
public class TrainerQuestEditorScreen extends class_437 implements TrainerSoundScreen {

    private record FieldBinding(String key, class_342 field) {}
    private record PositionFieldBinding(int positionIndex, String key, class_342 field) {}
    private record RewardVisualFieldBinding(int rewardIndex, String key, class_342 field) {}
    private record LabelLine(String text, int x, int y, int color) {}
    private record PreviewLine(String key, String value, int x, int y, int size) {}
    private record PlayerQuestRow(String type, String category, String subcategory,
                                  TrainerQuestEditorPlayerPayload.QuestState state,
                                  int completedCount, int totalCount, int x, int y, int width) {}
    private record PlayerSuggestionButton(String playerName, int x, int y, int width, int height) {}
    private record PlayerHeader(String playerName, String label, int headX, int headY, int headSize,
                               int textX, int textY, int maxTextWidth) {}
    /**
     * One visible row of the quest tree. type tells which of categoryId, subcategoryId and
     * questIndex are meaningful; depth drives indentation.
     */
    private record TreeRow(String type, String categoryId, String subcategoryId, int questIndex,
                           int depth, String label) {
        /**
         * Compares position in the data model, not label or depth, so a row dropped back onto
         * itself is recognised and no move is attempted. All three ids must be non-null for this
         * to run.
         */
        private boolean sameIdentity(TreeRow other) {
            return other != null
                    && type.equals(other.type)
                    && categoryId.equals(other.categoryId)
                    && subcategoryId.equals(other.subcategoryId)
                    && questIndex == other.questIndex;
        }
    }

    /**
     * Pretty printing keeps saved JSON readable, and disabling HTML escaping keeps characters such
     * as < > & and accented text literal in the output.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private static final int MAX_PANEL_WIDTH = 760;
    private static final int MAX_PANEL_HEIGHT = 460;
    private static final int PAD = 18;
    private static final int COLUMN_ROWS = 5;
    private static final int FIELD_ROWS = 5;
    private static final int TREE_ROW_HEIGHT = 18;
    private static final int PLAYER_QUEST_ROW_HEIGHT = 31;

    private static final String TAB_QUESTS = "quests";
    private static final String TAB_PLAYERS = "players";
    private static final String TAB_EXPERIENCE = "experience_sources";
    private static final List<String> QUEST_TYPE_OPTIONS = List.of("ONE_TIME", "DAILY");
    private static final List<String> SUBCATEGORY_MODE_OPTIONS = List.of("ORDERED", "RANDOM");
    private static final List<String> BOOLEAN_OPTIONS = List.of("false", "true");
    private static final List<String> SHINY_FILTER_OPTIONS = List.of("Tous", "Shiny uniquement", "Non-shiny uniquement");
    private static final List<String> POKEMON_TYPE_OPTIONS = List.of(
            "normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison", "ground",
            "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"
    );
    private static final List<String> EV_TYPE_OPTIONS = List.of(
            "hp", "attack", "defence", "special_attack", "special_defence", "speed"
    );
    private static final List<String> COBBLEMON_LABEL_OPTIONS = List.of(
            "legendary", "restricted", "mythical", "ultra_beast", "fossil", "powerhouse", "baby",
            "regional", "kantonian_form", "johtonian_form", "hoennian_form", "sinnohan_form", "unovan_form",
            "kalosian_form", "alolan_form", "galarian_form", "hisuian_form", "paldean_form", "mega",
            "primal", "gmax", "totem", "paradox", "gen1", "gen2", "gen3", "gen4", "gen5", "gen6",
            "gen7", "gen7b", "gen8", "gen8a", "gen9", "customized_official", "custom"
    );

    private final EditorData data;
    private final List<FieldBinding> fields = new ArrayList<>();
    private final List<PositionFieldBinding> positionFields = new ArrayList<>();
    private final List<RewardVisualFieldBinding> rewardVisualFields = new ArrayList<>();
    private final List<LabelLine> labels = new ArrayList<>();
    private final List<PreviewLine> previews = new ArrayList<>();
    private final List<TreeRow> treeRows = new ArrayList<>();
    /**
     * Insertion-ordered sets of ids whose children are hidden. They persist across rebuilds,
     * unlike treeRows, which is regenerated each time.
     */
    private final Set<String> collapsedCategoryIds = new LinkedHashSet<>();
    private final Set<String> collapsedSubcategoryIds = new LinkedHashSet<>();
    /**
     * Guards initializeCollapsedTreeState so the default collapsed layout is applied once and
     * later user toggles are not overwritten.
     */
    private boolean collapsedTreeStateInitialized;
    private final List<PlayerQuestRow> playerRows = new ArrayList<>();
    private final List<PlayerSuggestionButton> playerSuggestionButtons = new ArrayList<>();
    private final Set<String> collapsedPlayerQuestCategories = new LinkedHashSet<>();
    private final Set<String> collapsedPlayerQuestSubcategories = new LinkedHashSet<>();
    private final Map<String, ModelWidget> pokemonPreviewWidgets = new LinkedHashMap<>();
    private PlayerHeader playerHeader;

    private final List<String> playerSuggestions;
    private final List<String> npcSuggestions;

    private String selectedCategoryId = "";
    private String selectedSubcategoryId = "";
    private String selectedScope = "quest";
    /**
     * -1 means no quest is selected, for example when the scope is category or subcategory.
     */
    private int selectedQuestIndex = -1;
    private int categoryPage;
    private int subcategoryPage;
    private int questPage;
    private int editorPage;
    private int listPage;
    private String activeListKey = "";
    private String activeSelectKey = "";
    private boolean editingPositions;
    private int positionIndex;
    private String activeRewardVisualsKey = "";
    private int rewardVisualIndex;
    private int selectPage;
    /**
     * Recreated on every rebuild; null whenever no list editor is open, which the key handler
     * relies on.
     */
    private class_342 listAddField;
    private int treeScroll;
    private int treeX;
    private int treeY;
    private int treeWidth;
    private int treeHeight;
    private int treeVisibleRows;
    private TreeRow draggingTreeRow;
    private double draggingTreeY;
    private boolean draggingTreeScrollbar;
    private int editorScroll;
    private int editorViewportX;
    private int editorViewportY;
    private int editorViewportWidth;
    private int editorViewportHeight;
    private int editorContentHeight;
    private boolean draggingEditorScrollbar;
    private String status;
    private String adminTab = TAB_QUESTS;
    private class_342 playerSearchField;
    private class_342 playerQuestSearchField;
    private String selectedPlayerName = "";
    /**
     * loadedPlayerName is the player whose data is shown; requestedPlayerName is the pending
     * request, or empty when none is outstanding. Keeping them apart lets stale replies be
     * discarded.
     */
    private String loadedPlayerName = "";
    private String requestedPlayerName = "";
    private String playerStatus = "";
    private List<TrainerQuestEditorPlayerPayload.QuestState> playerQuestStates = List.of();
    private String playerQuestSearch = "";
    private int playerQuestStatusFilter;
    private int playerQuestScroll;
    private int playerQuestListX;
    private int playerQuestListY;
    private int playerQuestListWidth;
    private int playerQuestListHeight;
    private int playerQuestVisibleRows;
    private boolean draggingPlayerQuestScrollbar;
    /**
     * Ensures the local player's own data is requested only on the first init, not on every
     * resize, which also calls method_25426.
     */
    private boolean ownPlayerAutoLoadRequested;
    private int selectedExperienceSourceIndex;
    private int experienceSourceScroll;
    private int experienceSourceListX;
    private int experienceSourceListY;
    private int experienceSourceListWidth;
    private int experienceSourceListHeight;
    private int experienceSourceVisibleRows;
    private boolean draggingExperienceSourceScrollbar;

    /**
     * Null inputs are replaced with empty defaults so the rest of the screen never null-checks
     * data, status or suggestion lists. The suggestion lists are copied into new ArrayLists so
     * later changes to the passed lists do not reach the screen.
     */
    private TrainerQuestEditorScreen(EditorData data, String status, List<String> playerSuggestions, List<String> npcSuggestions) {
        super(class_2561.method_43470("\u00c9diteur de qu\u00eates"));
        this.data = data == null ? new EditorData() : data;
        this.status = status == null ? "" : status;
        this.playerSuggestions = new ArrayList<>(playerSuggestions == null ? List.of() : playerSuggestions);
        this.npcSuggestions = new ArrayList<>(npcSuggestions == null ? List.of() : npcSuggestions);
        // Selection must be valid before the tree state is initialised, because both read the same
        // category data.
        ensureSelection();
        initializeCollapsedTreeState();
    }

    public static void open(TrainerQuestEditorPayload payload) {
        class_310.method_1551().method_1507(new TrainerQuestEditorScreen(
                EditorData.fromJson(payload.questsJson(), payload.experienceSourcesJson()),
                payload.status(),
                payload.playerSuggestions(),
                payload.npcSuggestions()
        ));
    }

    @Override
    public String trainerSoundGroup() {
        return "editor.button";
    }

    /**
     * A reply for a name other than the pending request is ignored, because it answers an older
     * lookup. The name comparison is case-insensitive. When no request is pending, any payload is
     * accepted.
     */
    public void applyPlayerPayload(TrainerQuestEditorPlayerPayload payload) {
        if (!requestedPlayerName.isBlank()
                && payload.playerName() != null
                && !payload.playerName().equalsIgnoreCase(requestedPlayerName)) {
            return;
        }
        // Reloading the same player keeps scroll position and collapsed branches; switching
        // players resets both.
        boolean sameLoadedPlayer = payload.playerName() != null && payload.playerName().equalsIgnoreCase(loadedPlayerName);
        requestedPlayerName = "";
        this.selectedPlayerName = payload.playerName();
        this.loadedPlayerName = payload.playerName();
        this.playerStatus = payload.status();
        this.playerQuestStates = payload.quests();
        if (!sameLoadedPlayer) {
            this.playerQuestScroll = 0;
            initializePlayerQuestTreeState();
        }
        // Widgets are rebuilt only when the players tab is visible; other tabs do not show this
        // data.
        if (TAB_PLAYERS.equals(adminTab)) {
            rebuildWidgets(false);
        }
    }

    @Override
    protected void method_25426() {
        // method_25426 runs on open and on every resize, so the flag below limits the auto-load to
        // once.
        String localPlayerName = localPlayerName();
        if (!ownPlayerAutoLoadRequested && !localPlayerName.isBlank()) {
            ownPlayerAutoLoadRequested = true;
            this.selectedPlayerName = localPlayerName;
            this.requestedPlayerName = localPlayerName;
            this.playerStatus = "Chargement de vos donnees...";
            ClientPlayNetworking.send(new TrainerQuestEditorPlayerRequestPayload(localPlayerName));
        }
        rebuildWidgets(false);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Order matters: background and static text are drawn before the widgets, and suggestions
        // and previews are drawn after them so they appear on top.
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);
        RalrovioMenuBackground.draw(context, panelX(), panelY(), panelWidth(), panelHeight());
        drawStaticContent(context);
        super.method_25394(context, mouseX, mouseY, delta);
        drawPlayerSuggestionButtons(context);
        drawPreviewContent(context, mouseX, mouseY, delta);
    }

    /**
     * Left empty so the default background does not draw over the custom dim drawn in
     * method_25394.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /**
     * Returning false keeps the game running while the editor is open.
     */
    public boolean method_25421() {
        return false;
    }

    /**
     * Focused text fields take priority: Tab accepts a suggestion and Enter submits the field.
     * Unhandled keys fall through to the default handling.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (playerSearchField != null && playerSearchField.method_25370()) {
            if (keyCode == GLFW.GLFW_KEY_TAB && acceptPlayerSuggestion()) {
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                requestPlayerQuests();
                return true;
            }
        }
        if (playerQuestSearchField != null
                && playerQuestSearchField.method_25370()
                && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            // The filter applies only on Enter, not per keystroke, and scrolling resets because
            // the row count changes.
            playerQuestSearch = playerQuestSearchField.method_1882().trim();
            playerQuestScroll = 0;
            rebuildWidgets(false);
            return true;
        }
        if (listAddField != null && listAddField.method_25370()) {
            if (keyCode == GLFW.GLFW_KEY_TAB && acceptListSuggestion()) {
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                addListValue();
                return true;
            }
        }
        if (keyCode == GLFW.GLFW_KEY_TAB && acceptFocusedSuggestion()) {
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (TAB_PLAYERS.equals(adminTab) && button == 0 && isMouseOverPlayerQuestScrollbar(mouseX, mouseY)) {
            draggingPlayerQuestScrollbar = true;
            updatePlayerQuestScrollFromMouse(mouseY);
            rebuildWidgets(false);
            return true;
        }
        if (TAB_PLAYERS.equals(adminTab) && button == 0) {
            PlayerQuestRow row = playerQuestRowAt(mouseX, mouseY);
            // Only category and subcategory rows toggle; quest rows and branch reset buttons fall
            // through to normal widget handling.
            if (row != null && !"quest".equals(row.type())) {
                if (isPlayerQuestBranchResetButton(row, mouseX, mouseY)) {
                    return super.method_25402(mouseX, mouseY, button);
                }
                togglePlayerQuestTreeRow(row);
                // Collapsing shrinks the list, so scroll is clamped back into 0..max.
                this.playerQuestScroll = Math.max(0, Math.min(this.playerQuestScroll, maxPlayerQuestScroll()));
                rebuildWidgets(false);
                return true;
            }
        }
        if (TAB_EXPERIENCE.equals(adminTab)
                && button == 0
                && isMouseOverExperienceSourceScrollbar(mouseX, mouseY)) {
            syncFieldsToModel();
            draggingExperienceSourceScrollbar = true;
            updateExperienceSourceScrollFromMouse(mouseY);
            rebuildWidgets(false);
            return true;
        }
        if ((TAB_QUESTS.equals(adminTab) || TAB_EXPERIENCE.equals(adminTab))
                && button == 0
                && isMouseOverEditorScrollbar(mouseX, mouseY)) {
            syncFieldsToModel();
            draggingEditorScrollbar = true;
            updateEditorScrollFromMouse(mouseY);
            rebuildWidgets(false);
            return true;
        }
        if (TAB_QUESTS.equals(adminTab)) {
            if (button == 0 && isMouseOverTreeScrollbar(mouseX, mouseY)) {
                draggingTreeScrollbar = true;
                // The tree scroll is read directly when rows are drawn, so no rebuild is needed
                // here, unlike the other scrollbars.
                updateTreeScrollFromMouse(mouseY);
                return true;
            }
            TreeRow row = treeRowAt(mouseX, mouseY);
            if (row != null) {
                syncFieldsToModel();
                // A click on the arrow, or a right-click on a collapsible row, toggles the row.
                // Any other click selects it and starts a possible drag.
                if (isTreeCollapseToggleClick(row, mouseX) || (button == 1 && isCollapsibleTreeRow(row))) {
                    TrainerGuiSounds.play("editor.button.tree_toggle");
                    toggleTreeRow(row);
                    this.treeScroll = Math.max(0, Math.min(this.treeScroll, maxTreeScroll()));
                    rebuildWidgets(false);
                    return true;
                }
                TrainerGuiSounds.play("editor.button.tree_select");
                selectTreeRow(row);
                draggingTreeRow = row;
                draggingTreeY = mouseY;
                rebuildWidgets(false);
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (draggingPlayerQuestScrollbar) {
            updatePlayerQuestScrollFromMouse(mouseY);
            rebuildWidgets(false);
            return true;
        }
        if (draggingExperienceSourceScrollbar) {
            updateExperienceSourceScrollFromMouse(mouseY);
            rebuildWidgets(false);
            return true;
        }
        if (draggingTreeScrollbar) {
            updateTreeScrollFromMouse(mouseY);
            return true;
        }
        if (draggingEditorScrollbar) {
            updateEditorScrollFromMouse(mouseY);
            rebuildWidgets(false);
            return true;
        }
        if (draggingTreeRow != null) {
            draggingTreeY = mouseY;
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (draggingPlayerQuestScrollbar) {
            draggingPlayerQuestScrollbar = false;
            return true;
        }
        if (draggingExperienceSourceScrollbar) {
            draggingExperienceSourceScrollbar = false;
            return true;
        }
        if (draggingTreeScrollbar) {
            draggingTreeScrollbar = false;
            return true;
        }
        if (draggingEditorScrollbar) {
            draggingEditorScrollbar = false;
            return true;
        }
        // A drag ends on release. Dropping on the same row, or outside the tree, only reselects;
        // moveTreeRow runs only for a different target.
        if (draggingTreeRow != null) {
            TreeRow source = draggingTreeRow;
            TreeRow target = treeRowAt(mouseX, mouseY);
            draggingTreeRow = null;
            if (target != null && !source.sameIdentity(target)) {
                moveTreeRow(source, target);
            }
            rebuildWidgets(false);
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (TAB_PLAYERS.equals(adminTab) && isMouseOverPlayerQuestList(mouseX, mouseY) && maxPlayerQuestScroll() > 0) {
            // Each wheel notch moves 2 rows in the player list, 1 in the tree and experience
            // lists, and 46 pixels in the editor. Only the sign of the delta is used, so
            // high-resolution wheels do not jump further.
            this.playerQuestScroll = Math.max(0, Math.min(maxPlayerQuestScroll(), this.playerQuestScroll - (int) Math.signum(verticalAmount) * 2));
            rebuildWidgets(false);
            return true;
        }
        if (TAB_EXPERIENCE.equals(adminTab) && isMouseOverExperienceSourceList(mouseX, mouseY) && maxExperienceSourceScroll() > 0) {
            syncFieldsToModel();
            this.experienceSourceScroll = Math.max(0, Math.min(maxExperienceSourceScroll(), this.experienceSourceScroll - (int) Math.signum(verticalAmount)));
            rebuildWidgets(false);
            return true;
        }
        if (TAB_QUESTS.equals(adminTab) && isMouseOverTree(mouseX, mouseY) && maxTreeScroll() > 0) {
            this.treeScroll = Math.max(0, Math.min(maxTreeScroll(), this.treeScroll - (int) Math.signum(verticalAmount)));
            return true;
        }
        if ((TAB_QUESTS.equals(adminTab) || TAB_EXPERIENCE.equals(adminTab)) && isMouseOverEditor(mouseX, mouseY) && maxEditorScroll() > 0) {
            syncFieldsToModel();
            this.editorScroll = Math.max(0, Math.min(maxEditorScroll(), this.editorScroll - (int) Math.signum(verticalAmount) * 46));
            rebuildWidgets(false);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Discards every widget and derived row list, then lays everything out again from the model.
     * Pass syncFirst=true when the text fields hold edits not yet written to the model, or those
     * edits are lost.
     */
    private void rebuildWidgets(boolean syncFirst) {
        if (syncFirst) {
            syncFieldsToModel();
        }
        // Runs before layout so deleted or renamed ids never leave the tree pointing at a missing
        // selection.
        ensureSelection();
        this.method_37067();
        this.fields.clear();
        this.positionFields.clear();
        this.rewardVisualFields.clear();
        this.labels.clear();
        this.previews.clear();
        this.treeRows.clear();
        this.playerRows.clear();
        this.playerSuggestionButtons.clear();
        this.pokemonPreviewWidgets.clear();
        this.playerHeader = null;
        this.listAddField = null;
        this.playerSearchField = null;
        this.playerQuestSearchField = null;

        int x = contentX();
        int y = contentY();
        int tabY = y - 18;
        int listY = y + 48;
        int footerY = panelY() + panelHeight() - 42;

        addAdminTabs(x, tabY);

        if (TAB_PLAYERS.equals(adminTab)) {
            addPlayerAdminPanel(x + 8, listY, contentWidth() - 16, footerY);
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Fermer"), button -> method_25419())
                    .method_46434(panelX() + panelWidth() - PAD - 88, footerY, 60, 20)
                    .method_46431());
            return;
        }

        if (TAB_EXPERIENCE.equals(adminTab)) {
            addExperienceSourceAdminPanel(x, listY, contentWidth(), footerY);
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Sauvegarder"), button -> save())
                    .method_46434(panelX() + panelWidth() - PAD - 162, footerY, 78, 20)
                    .method_46431());
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Fermer"), button -> method_25419())
                    .method_46434(panelX() + panelWidth() - PAD - 78, footerY, 60, 20)
                    .method_46431());
            return;
        }

        // The tree width is half the content minus 8, clamped to 210..285. For example, a content
        // width of 700 gives 342, which is capped to 285.
        int treeW = Math.max(210, Math.min(285, contentWidth() / 2 - 8));
        int editorX = x + treeW + 12;
        int editorW = Math.max(230, contentX() + contentWidth() - editorX);
        int treeH = Math.max(132, footerY - listY - 38);
        addTreePanel(x, listY, treeW, treeH);

        int treeActionY = listY + treeH + 6;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("+ Cat."), button -> {
            syncFieldsToModel();
            // A new category is always seeded with one subcategory so quests can be added to it
            // straight away.
            selectedCategoryId = uniqueKey(data.categories, "nouvelle_categorie");
            Category category = new Category(selectedCategoryId, "Nouvelle categorie");
            data.categories.put(selectedCategoryId, category);
            category.subcategories.put("nouvelle_sous_categorie", new Subcategory("nouvelle_sous_categorie", "Nouvelle sous-categorie"));
            selectedScope = "category";
            selectCategory(selectedCategoryId);
            status = "Categorie ajoutee.";
            rebuildWidgets(false);
        }).method_46434(x, treeActionY, 62, 18).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("+ Sous-cat."), button -> {
            syncFieldsToModel();
            activeRewardVisualsKey = "";
            editingPositions = false;
            Category category = selectedCategory();
            if (category != null) {
                selectedSubcategoryId = uniqueKey(category.subcategories, "nouvelle_sous_categorie");
                category.subcategories.put(selectedSubcategoryId, new Subcategory(selectedSubcategoryId, "Nouvelle sous-categorie"));
                selectedQuestIndex = -1;
                selectedScope = "subcategory";
                status = "Sous-categorie ajoutee.";
                rebuildWidgets(false);
            }
        }).method_46434(x + 66, treeActionY, 78, 18).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("+ Quete"), button -> {
            syncFieldsToModel();
            activeRewardVisualsKey = "";
            editingPositions = false;
            Subcategory subcategory = selectedSubcategory();
            if (subcategory != null) {
                Quest quest = Quest.defaultQuest(uniqueQuestId(subcategory, "nouvelle_quete"));
                subcategory.quests.add(quest);
                selectedQuestIndex = subcategory.quests.size() - 1;
                selectedScope = "quest";
                status = "Quete ajoutee.";
                rebuildWidgets(false);
            }
        }).method_46434(x + 148, treeActionY, Math.max(58, treeW - 148), 18).method_46431()).field_22763 = selectedSubcategory() != null;

        addEditor(editorX, listY, editorW);

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Sauvegarder"), button -> save())
                .method_46434(panelX() + panelWidth() - PAD - 162, footerY, 78, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Fermer"), button -> method_25419())
                .method_46434(panelX() + panelWidth() - PAD - 78, footerY, 60, 20)
                .method_46431());
    }

}
