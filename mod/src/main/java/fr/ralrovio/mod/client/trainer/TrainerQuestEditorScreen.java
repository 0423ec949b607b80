/*
 * Client-side admin editor with three tabs: a quest tree (categories, subcategories, quests), a
 * list of experience sources, and the quest progress of one chosen player. The quest and source
 * documents arrive as JSON in a payload. EditorData parses them into mutable objects, and save
 * serializes them back and sends them in one packet; player edits and branch resets go out as
 * separate packets, and replies come back through applyPlayerPayload. Most actions follow one
 * order: copy the edit boxes into the model with syncFieldsToModel, change the selection or data,
 * then call rebuildWidgets. rebuildWidgets recreates every widget, label, row list and preview
 * from the current state. Hit tests, scrollbars and drawing all read the geometry that the last
 * rebuild recorded, so they stay in step with what is on screen.
 */
package fr.ralrovio.mod.client.trainer;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.common.packet.client.TrainerQuestEditorPlayerQuestBranchResetPayload;
import fr.ralrovio.mod.common.packet.client.TrainerQuestEditorPlayerQuestUpdatePayload;
import fr.ralrovio.mod.common.packet.client.TrainerQuestEditorPlayerRequestPayload;
import fr.ralrovio.mod.common.packet.client.TrainerQuestEditorSavePayload;
import fr.ralrovio.mod.common.packet.server.TrainerQuestEditorPayload;
import fr.ralrovio.mod.common.packet.server.TrainerQuestEditorPlayerPayload;
import fr.ralrovio.mod.common.trainer.TrainerActionType;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1068;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import net.minecraft.class_7923;
import net.minecraft.class_8685;
import org.lwjgl.glfw.GLFW;



public class TrainerQuestEditorScreen extends class_437 implements TrainerSoundScreen {

    /**
     * Pairs a free-text box with the model key that syncFieldsToModel writes its text into. The
     * list is cleared on every rebuild, so pending text must be synced before then or it is lost.
     */
    private record FieldBinding(String key, class_342 field) {}
    /**
     * Keeps the index of the position the box was built for, so a sync after the index has moved
     * still writes into the entry that was on screen.
     */
    private record PositionFieldBinding(int positionIndex, String key, class_342 field) {}
    /**
     * Keeps the index into the reward visual JsonArray the box was built for, and its property
     * key; syncRewardVisualFieldsToModel uses both to write the text back.
     */
    private record RewardVisualFieldBinding(int rewardIndex, String key, class_342 field) {}
    /**
     * Text queued during a rebuild and painted every frame by drawStaticContent, at absolute
     * screen coordinates, in an ARGB color.
     */
    private record LabelLine(String text, int x, int y, int color) {}
    /**
     * Icon or Pokémon model drawn at x, y beside a list value; size is the square side in pixels
     * and also sets the model widget's scale (size / 28).
     */
    private record PreviewLine(String key, String value, int x, int y, int size) {}
    /**
     * Paint and hit-test record for one visible row of the player tab. state is null for category
     * and subcategory rows; those rows carry completed and total counts for their branch instead.
     */
    private record PlayerQuestRow(String type, String category, String subcategory,
                                  TrainerQuestEditorPlayerPayload.QuestState state,
                                  int completedCount, int totalCount, int x, int y, int width) {}
    /**
     * Geometry of one suggested player entry, drawn by drawPlayerSuggestionButtons as a skin head
     * followed by the trimmed name.
     */
    private record PlayerSuggestionButton(String playerName, int x, int y, int width, int height) {}
    /**
     * Layout of the loaded player's head and caption. It is built in addPlayerAdminPanel and
     * painted by drawPlayerHeader; it is null when no name is known.
     */
    private record PlayerHeader(String playerName, String label, int headX, int headY, int headSize,
                               int textX, int textY, int maxTextWidth) {}
    /**
     * One line of the flattened quest tree. questIndex is -1 on category and subcategory rows and
     * subcategoryId is empty on category rows; depth (0, 1 or 2) drives the indent.
     */
    private record TreeRow(String type, String categoryId, String subcategoryId, int questIndex,
                           int depth, String label) {
        /**
         * Compares only the location fields, not depth or label, so a row still matches after its
         * label changes; the drop handler uses this to ignore a row dropped back on itself.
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
     * Saved JSON is pretty-printed, and HTML escaping is off so characters such as '<', '>' and
     * '=' in commands, lore and rules are written as typed.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private static final int MAX_PANEL_WIDTH = 760;
    private static final int MAX_PANEL_HEIGHT = 460;
    private static final int PAD = 18;
    private static final int COLUMN_ROWS = 5;
    private static final int FIELD_ROWS = 5;
    private static final int TREE_ROW_HEIGHT = 18;
    private static final int PLAYER_QUEST_ROW_HEIGHT = 31;

    /**
     * Tab ids. addAdminTabs, drawStatus and drawStaticContent compare against the same literal
     * strings, so a change here must be repeated there.
     */
    private static final String TAB_QUESTS = "quests";
    private static final String TAB_PLAYERS = "players";
    private static final String TAB_EXPERIENCE = "experience_sources";
    /**
     * Choices in the type picker; normalizeQuestType turns any other text into ONE_TIME.
     */
    private static final List<String> QUEST_TYPE_OPTIONS = List.of("ONE_TIME", "DAILY");
    /**
     * Choices in the subcategory mode picker; normalizeMode turns any other text into ORDERED.
     */
    private static final List<String> SUBCATEGORY_MODE_OPTIONS = List.of("ORDERED", "RANDOM");
    /**
     * Picker choices for the category tutorial flag and the source enabled flag; the chosen text
     * is stored through Boolean.parseBoolean, so anything but "true" reads as false.
     */
    private static final List<String> BOOLEAN_OPTIONS = List.of("false", "true");
    /**
     * Labels for the three states of the nullable shiny filter, by index: 0 for null (no filter),
     * 1 for true, 2 for false. formatShinyFilter depends on this order, and parseShinyFilter
     * recognises the labels by their "shiny " and "non-shiny" prefixes.
     */
    private static final List<String> SHINY_FILTER_OPTIONS = List.of("Tous", "Shiny uniquement", "Non-shiny uniquement");
    /**
     * Completion candidates for the type, originalTypes and evolutionTypes lists.
     */
    private static final List<String> POKEMON_TYPE_OPTIONS = List.of(
            "normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison", "ground",
            "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"
    );
    /**
     * Completion candidates for the evTypes list.
     */
    private static final List<String> EV_TYPE_OPTIONS = List.of(
            "hp", "attack", "defence", "special_attack", "special_defence", "speed"
    );
    /**
     * Starting set for label completion; cobblemonLabelCandidates adds the labels found on loaded
     * species and forms, removes duplicates and sorts the result.
     */
    private static final List<String> COBBLEMON_LABEL_OPTIONS = List.of(
            "legendary", "restricted", "mythical", "ultra_beast", "fossil", "powerhouse", "baby",
            "regional", "kantonian_form", "johtonian_form", "hoennian_form", "sinnohan_form", "unovan_form",
            "kalosian_form", "alolan_form", "galarian_form", "hisuian_form", "paldean_form", "mega",
            "primal", "gmax", "totem", "paradox", "gen1", "gen2", "gen3", "gen4", "gen5", "gen6",
            "gen7", "gen7b", "gen8", "gen8a", "gen9", "customized_official", "custom"
    );

    /**
     * The model under edit. It is mutated in place by every editor, never replaced, and serialized
     * whole by save.
     */
    private final EditorData data;
    /**
     * Bindings for the free-text boxes of the current field list; syncFieldsToModel reads them and
     * rebuildWidgets clears them.
     */
    private final List<FieldBinding> fields = new ArrayList<>();
    private final List<PositionFieldBinding> positionFields = new ArrayList<>();
    private final List<RewardVisualFieldBinding> rewardVisualFields = new ArrayList<>();
    private final List<LabelLine> labels = new ArrayList<>();
    private final List<PreviewLine> previews = new ArrayList<>();
    private final List<TreeRow> treeRows = new ArrayList<>();
    /**
     * Collapsed branches of the quest tree, by category id. Subcategories use the
     * "category/subcategory" key from subcategoryCollapseKey, and renameCategory and
     * renameSubcategory rewrite these keys so a rename keeps its branch state.
     */
    private final Set<String> collapsedCategoryIds = new LinkedHashSet<>();
    private final Set<String> collapsedSubcategoryIds = new LinkedHashSet<>();
    /**
     * Makes initializeCollapsedTreeState run only once, so later calls can't collapse branches the
     * user has opened.
     */
    private boolean collapsedTreeStateInitialized;
    private final List<PlayerQuestRow> playerRows = new ArrayList<>();
    private final List<PlayerSuggestionButton> playerSuggestionButtons = new ArrayList<>();
    /**
     * Collapsed branches of the player tab, separate from the editor tree. Subcategory keys come
     * from playerQuestSubcategoryKey, which joins with a newline rather than '/'.
     */
    private final Set<String> collapsedPlayerQuestCategories = new LinkedHashSet<>();
    private final Set<String> collapsedPlayerQuestSubcategories = new LinkedHashSet<>();
    /**
     * Model widgets keyed by value and layout position, so a Pokémon model is built once per
     * rebuild rather than every frame; rebuildWidgets clears the map.
     */
    private final Map<String, ModelWidget> pokemonPreviewWidgets = new LinkedHashMap<>();
    private PlayerHeader playerHeader;

    /**
     * Player names from the payload, copied into the screen's own list; used for the ghost-text
     * completion of the player search box.
     */
    private final List<String> playerSuggestions;
    private final List<String> npcSuggestions;

    /**
     * The selectedCategoryId, selectedSubcategoryId and selectedQuestIndex fields hold the tree
     * selection. selectedScope says which level the editor shows: "category", "subcategory",
     * "quest" or "experience_source". ensureSelection clears the ids deeper than the scope.
     */
    private String selectedCategoryId = "";
    private String selectedSubcategoryId = "";
    private String selectedScope = "quest";
    /**
     * Index into the selected subcategory's quest list, or -1 when no quest is selected.
     */
    private int selectedQuestIndex = -1;
    private int categoryPage = 0;
    private int subcategoryPage = 0;
    private int questPage;
    private int editorPage;
    private int listPage;
    /**
     * When not blank, addEditor shows the list editor or option picker for that key instead of the
     * field list.
     */
    private String activeListKey = "";
    private String activeSelectKey = "";
    /**
     * When true, addEditor shows the position editor. It is checked before reward visuals, the
     * select picker and the list editor, in that order.
     */
    private boolean editingPositions = false;
    private int positionIndex;
    private String activeRewardVisualsKey = "";
    private int rewardVisualIndex;
    private int selectPage;
    /**
     * Input box of the open list editor; null when no list editor is open, so the key handler can
     * tell whether Enter should add an entry.
     */
    private class_342 listAddField;
    /**
     * Index of the first visible tree row. It counts rows, while editorScroll counts pixels.
     */
    private int treeScroll;
    private int treeX;
    private int treeY;
    private int treeWidth;
    private int treeHeight;
    private int treeVisibleRows;
    /**
     * Tree row grabbed by the handler that starts drags; while set, later drag events move its
     * ghost and the handler that ends drags turns it into a move.
     */
    private TreeRow draggingTreeRow;
    private double draggingTreeY;
    private boolean draggingTreeScrollbar;
    /**
     * Pixel offset of the field list; stepped 46 at a time by the wheel and clamped against
     * editorContentHeight minus the viewport height.
     */
    private int editorScroll;
    private int editorViewportX;
    private int editorViewportY;
    private int editorViewportWidth;
    private int editorViewportHeight;
    private int editorContentHeight;
    private boolean draggingEditorScrollbar;
    /**
     * Message for the quest and XP tabs; drawStatus shows playerStatus instead while the player
     * tab is open.
     */
    private String status;
    private String adminTab = TAB_QUESTS;
    private class_342 playerSearchField;
    private class_342 playerQuestSearchField;
    /**
     * Name typed in or chosen for lookup. loadedPlayerName names the player whose data is on
     * screen, and requestedPlayerName names an outstanding request (blank when none);
     * applyPlayerPayload compares replies against the latter.
     */
    private String selectedPlayerName = "";
    private String loadedPlayerName = "";
    private String requestedPlayerName = "";
    private String playerStatus = "";
    /**
     * States from the last accepted reply, unfiltered; filtering and grouping happen on demand in
     * filteredPlayerQuestStates and playerQuestTreeNodes.
     */
    private List<TrainerQuestEditorPlayerPayload.QuestState> playerQuestStates = List.of();
    private String playerQuestSearch = "";
    /**
     * 0 shows every quest, 1 hides completed ones, 2 hides unfinished ones; the status button
     * cycles through 0, 1 and 2.
     */
    private int playerQuestStatusFilter;
    private int playerQuestScroll;
    private int playerQuestListX;
    private int playerQuestListY;
    private int playerQuestListWidth;
    private int playerQuestListHeight;
    private int playerQuestVisibleRows;
    private boolean draggingPlayerQuestScrollbar;
    /**
     * Set after the local player's data is first requested, so running the screen's setup again
     * does not send another request.
     */
    private boolean ownPlayerAutoLoadRequested;
    /**
     * Index into data.experienceSources; addExperienceSourceAdminPanel sets it to -1 when the list
     * is empty and otherwise clamps it into range.
     */
    private int selectedExperienceSourceIndex = 0;
    private int experienceSourceScroll = 0;
    private int experienceSourceListX;
    private int experienceSourceListY;
    private int experienceSourceListWidth;
    private int experienceSourceListHeight;
    private int experienceSourceVisibleRows = 0;
    private boolean draggingExperienceSourceScrollbar;

    /**
     * Null arguments become empty values. ensureSelection runs before initializeCollapsedTreeState
     * so that a subcategory it creates for the selected category is already there when the
     * starting collapse state is computed.
     */
    private TrainerQuestEditorScreen(EditorData data, String status, List<String> playerSuggestions, List<String> npcSuggestions) {
        super(class_2561.method_43470("\u00c9diteur de qu\u00eates"));
        this.data = data == null ? new EditorData() : data;
        this.status = status == null ? "" : status;
        // Both suggestion lists are copied into new ArrayLists, so later changes to the payload's
        // lists do not reach the screen.
        this.playerSuggestions = new ArrayList<>(playerSuggestions == null ? List.of() : playerSuggestions);
        this.npcSuggestions = new ArrayList<>(npcSuggestions == null ? List.of() : npcSuggestions);
        ensureSelection();
        initializeCollapsedTreeState();
    }

    /**
     * Parses both JSON fields of the payload into a fresh EditorData and opens a new editor with
     * the payload's status message and suggestion lists.
     */
    public static void open(TrainerQuestEditorPayload payload) {
        class_310.method_1551().method_1507(new TrainerQuestEditorScreen(
                EditorData.fromJson(payload.questsJson(), payload.experienceSourcesJson()),
                payload.status(),
                payload.playerSuggestions(),
                payload.npcSuggestions()
        ));
    }

    /**
     * Sound group reported through TrainerSoundScreen. Tree toggles and selections play the more
     * specific "editor.button.tree_*" keys directly.
     */
    @Override
    public String trainerSoundGroup() {
        return "editor.button";
    }

    /**
     * A reply is accepted when no request is outstanding, when it carries no name, or when its
     * name matches the request ignoring case, so a late reply for an earlier name is dropped.
     * Scroll and collapse state reset only when a different player is loaded, so refreshing the
     * same player after an edit keeps the list where it was. Widgets are rebuilt only if the
     * player tab is showing.
     */
    public void applyPlayerPayload(TrainerQuestEditorPlayerPayload payload) {
        if (!requestedPlayerName.isBlank()
                && payload.playerName() != null
                && !payload.playerName().equalsIgnoreCase(requestedPlayerName)) {
            return;
        }
        boolean sameLoadedPlayer = payload.playerName() != null && payload.playerName().equalsIgnoreCase(loadedPlayerName);
        // Clearing the request here lets the next reply through whatever its name, until a new
        // request is recorded.
        requestedPlayerName = "";
        this.selectedPlayerName = payload.playerName();
        this.loadedPlayerName = payload.playerName();
        this.playerStatus = payload.status();
        this.playerQuestStates = payload.quests();
        if (!sameLoadedPlayer) {
            this.playerQuestScroll = 0;
            initializePlayerQuestTreeState();
        }
        if (TAB_PLAYERS.equals(adminTab)) {
            rebuildWidgets(false);
        }
    }

    @Override
    protected void method_25426() {
        // The first time the screen is set up with a local player present, that player's data is
        // requested at once, so the player tab opens already filled.
        String localPlayerName = localPlayerName();
        if (!ownPlayerAutoLoadRequested && !localPlayerName.isBlank()) {
            ownPlayerAutoLoadRequested = true;
            this.selectedPlayerName = localPlayerName;
            this.requestedPlayerName = localPlayerName;
            this.playerStatus = "Chargement de vos donnees...";
            ClientPlayNetworking.send(new TrainerQuestEditorPlayerRequestPayload(localPlayerName));
        }
        // Syncs first, so text in existing edit boxes is written to the model before the widgets
        // are recreated.
        rebuildWidgets(true);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Paint order: dim layer, panel, static content and labels, then the widgets via the
        // parent call, then suggestion heads and previews last so icons sit on top of the buttons
        // they decorate.
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);
        RalrovioMenuBackground.draw(context, panelX(), panelY(), panelWidth(), panelHeight());
        drawStaticContent(context);
        super.method_25394(context, mouseX, mouseY, delta);
        drawPlayerSuggestionButtons(context);
        drawPreviewContent(context, mouseX, mouseY, delta);
    }

    /**
     * Empty: all background drawing is done in the drawing method above.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public boolean method_25421() {
        return false;
    }

    /**
     * Key priority: the player search box (Tab completes, Enter loads), then the quest filter box
     * (Enter applies), then the list add box (Tab completes, Enter adds), then Tab completion in
     * any other edit box. The active box is the one whose method_25370() is true. Each handled
     * branch returns true; every other key goes to the parent handler.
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
            // The trimmed text becomes the filter and the scroll returns to 0 so the first match
            // is in view.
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

    /**
     * Order matters: scrollbar hit boxes overlap the right edge of their lists, so each scrollbar
     * is tested before the rows under it. Every branch that rebuilds the quest or XP editor syncs
     * the fields first, because the rebuild recreates the edit boxes and their text would be lost.
     */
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
            // Category and subcategory rows expand or collapse on click. The exception is a click
            // on the row's own Reset button, which is passed to the parent handler so the button
            // receives it.
            if (row != null && !"quest".equals(row.type())) {
                if (isPlayerQuestBranchResetButton(row, mouseX, mouseY)) {
                    return super.method_25402(mouseX, mouseY, button);
                }
                togglePlayerQuestTreeRow(row);
                // Collapsing can shorten the list below the current scroll, so the scroll is
                // pulled back into range before rebuilding.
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
            // The tree scrollbar needs no rebuild, because tree rows are painted straight from
            // treeRows and treeScroll every frame.
            if (button == 0 && isMouseOverTreeScrollbar(mouseX, mouseY)) {
                draggingTreeScrollbar = true;
                updateTreeScrollFromMouse(mouseY);
                return true;
            }
            TreeRow row = treeRowAt(mouseX, mouseY);
            if (row != null) {
                syncFieldsToModel();
                // A click on the +/- marker, or a right click (button 1) anywhere on an expandable
                // row, toggles the branch. Any other click selects the row and arms a drag.
                if (isTreeCollapseToggleClick(row, mouseX) || (button == 1 && isCollapsibleTreeRow(row))) {
                    TrainerGuiSounds.play("editor.button.tree_toggle");
                    toggleTreeRow(row);
                    this.treeScroll = Math.max(0, Math.min(this.treeScroll, maxTreeScroll()));
                    rebuildWidgets(false);
                    return true;
                }
                TrainerGuiSounds.play("editor.button.tree_select");
                selectTreeRow(row);
                // Records the grabbed row and the pointer Y. The handler that ends drags compares
                // the row under the pointer with this one to decide whether anything moves.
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
        // While a scrollbar is held, each event recomputes its scroll from the pointer Y. Only the
        // tree skips the rebuild; the other lists are widgets and must be rebuilt.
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
            // A held tree row only tracks Y; drawTreeRows paints its ghost there, and nothing
            // moves until the drag ends.
            draggingTreeY = mouseY;
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Each branch ends exactly one kind of drag, tested in the same order the drag handler
        // uses.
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
        // A row dropped on a different row reorders the model through moveTreeRow. A drop on
        // itself, outside the tree or below the last row is only the selection already made when
        // the drag began.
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
            // Each wheel event moves by its sign only: 2 rows here, 1 row in the XP list and the
            // tree, 46 pixels in the editor, each clamped to [0, max]. Example: editorScroll 92
            // with max 100 and a downward event (negative amount) gives min(100, 92 + 46) = 100.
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
     * Central rebuild. It optionally syncs, repairs the selection, drops all widgets, and clears
     * every per-layout list, binding and optional box. Then it lays out the tabs and the active
     * tab from scratch. Callers with typed edits pending must pass true or sync beforehand, since
     * the bindings are gone after this. The player and XP tabs return early with their own footer
     * buttons.
     */
    private void rebuildWidgets(boolean syncFirst) {
        if (syncFirst) {
            syncFieldsToModel();
        }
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
        // Tabs sit 18 pixels above the content area, lists and editors start 48 below it, and the
        // footer row sits 42 pixels above the panel's bottom edge.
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

        // Tree width is half the content width minus 8, kept within 210..285; the editor gets the
        // rest but at least 230. Example: content width 704 gives a tree of 285 (344 clamped) and
        // an editor of 704 - 297 = 407.
        int treeW = Math.max(210, Math.min(285, contentWidth() / 2 - 8));
        int editorX = x + treeW + 12;
        int editorW = Math.max(230, contentX() + contentWidth() - editorX);
        // The tree stops 38 pixels above the footer to leave room for the add buttons and the drag
        // hint, but is never under 132 pixels tall.
        int treeH = Math.max(132, footerY - listY - 38);
        addTreePanel(x, listY, treeW, treeH);

        int treeActionY = listY + treeH + 6;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("+ Cat."), button -> {
            syncFieldsToModel();
            // New categories get a unique id and one starter subcategory, so no category starts
            // empty. The scope is set to category before selectCategory, so ensureSelection does
            // not create a 'default' subcategory.
            selectedCategoryId = uniqueKey(data.categories, "nouvelle_categorie");
            Category category = new Category(selectedCategoryId, "Nouvelle categorie");
            data.categories.put(selectedCategoryId, category);
            category.subcategories.put("nouvelle_sous_categorie", new Subcategory("nouvelle_sous_categorie", "Nouvelle sous-categorie"));
            selectedScope = "category";
            selectCategory(selectedCategoryId);
            status = "Categorie ajoutee.";
            rebuildWidgets(false);
        }).method_46434(x, treeActionY, 62, 18).method_46431());
        // Adds a subcategory with a unique id to the selected category and switches the editor to
        // it. Does nothing when no category is selected.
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
        // Appends a default quest to the selected subcategory and selects it. The button's
        // field_22763 is set only while a subcategory is selected.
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

    /**
     * Each tab button acts only when switching to a different tab. It syncs edits, closes every
     * sub-editor, and rebuilds.
     */
    private void addAdminTabs(int x, int y) {
        int width = 84;
        this.method_37063(class_4185.method_46430(this.tabText("Quetes", "quests"), button -> {
            if (!"quests".equals(this.adminTab)) {
                this.syncFieldsToModel();
                this.adminTab = "quests";
                // Returns to the deepest level still selected: quest if an index is set, otherwise
                // subcategory if its id is set, otherwise category.
                this.selectedScope = this.selectedQuestIndex >= 0 ? "quest" : (this.selectedSubcategoryId.isBlank() ? "category" : "subcategory");
                this.activeListKey = "";
                this.activeSelectKey = "";
                this.editingPositions = false;
                this.activeRewardVisualsKey = "";
                this.rebuildWidgets(false);
            }
        }).method_46434(x, y, width, 18).method_46431());
        this.method_37063(class_4185.method_46430(this.tabText("Joueurs", "players"), button -> {
            if (!"players".equals(this.adminTab)) {
                this.syncFieldsToModel();
                this.adminTab = "players";
                this.activeListKey = "";
                this.activeSelectKey = "";
                this.editingPositions = false;
                this.activeRewardVisualsKey = "";
                // With no player loaded yet, the tab loads the local player; requestPlayerQuests
                // rebuilds by itself, so only the else branch rebuilds here.
                if (this.loadedPlayerName.isBlank() && !this.localPlayerName().isBlank()) {
                    this.selectedPlayerName = this.localPlayerName();
                    this.requestPlayerQuests();
                } else {
                    this.rebuildWidgets(false);
                }
            }
        }).method_46434(x + width + 6, y, width, 18).method_46431());
        this.method_37063(class_4185.method_46430(this.tabText("Moyens XP", "experience_sources"), button -> {
            if (!"experience_sources".equals(this.adminTab)) {
                this.syncFieldsToModel();
                this.adminTab = "experience_sources";
                // Forces the source scope, so the shared editor and applyCurrentField work on the
                // selected source rather than the tree selection.
                this.selectedScope = "experience_source";
                this.activeListKey = "";
                this.activeSelectKey = "";
                this.editingPositions = false;
                this.activeRewardVisualsKey = "";
                this.editorScroll = 0;
                this.rebuildWidgets(false);
            }
        }).method_46434(x + (width + 6) * 2, y, width + 10, 18).method_46431());
    }

    /**
     * Lays out the source list on the left and the shared field editor on the right, using the
     * same width rules as the quest tab. The stored list geometry feeds the wheel, scrollbar and
     * drawing code. Scroll and selection are clamped here because a deletion may have shortened
     * the list.
     */
    private void addExperienceSourceAdminPanel(int x, int y, int width, int footerY) {
        int listWidth = Math.max(210, Math.min(285, width / 2 - 8));
        int editorX = x + listWidth + 12;
        int editorWidth = Math.max(230, x + width - editorX);
        int addY = footerY - 28;

        this.experienceSourceListX = x;
        this.experienceSourceListY = y;
        this.experienceSourceListWidth = listWidth;
        this.experienceSourceListHeight = Math.max(44, addY - y - 6);
        // Rows are 22 pixels apart; the list stops 6 pixels above the add button. Example: a list
        // height of 220 gives 10 visible rows.
        this.experienceSourceVisibleRows = Math.max(1, this.experienceSourceListHeight / 22);
        this.experienceSourceScroll = Math.max(0, Math.min(this.experienceSourceScroll, this.maxExperienceSourceScroll()));
        // The selection is -1 only for an empty list; otherwise it is clamped to the last index,
        // so deleting the last entry selects the one before it.
        this.selectedExperienceSourceIndex = this.data.experienceSources.isEmpty()
                ? -1
                : Math.max(0, Math.min(this.selectedExperienceSourceIndex, this.data.experienceSources.size() - 1));

        this.labels.add(new LabelLine("Moyens d'EXP", x, y - 17, 0xFFEFCF5E));
        // Buttons lose 12 pixels when the list scrolls, so the scrollbar strip next to them stays
        // free.
        int buttonWidth = listWidth - (this.maxExperienceSourceScroll() > 0 ? 12 : 0);
        for (int row = 0; row < this.experienceSourceVisibleRows; row++) {
            int sourceIndex = this.experienceSourceScroll + row;
            if (sourceIndex >= this.data.experienceSources.size()) {
                break;
            }
            ExperienceSource source = this.data.experienceSources.get(sourceIndex);
            class_2561 label = class_2561.method_43470(trim(source.displayName, buttonWidth - 14));
            if (sourceIndex == this.selectedExperienceSourceIndex) {
                label = label.method_27661().method_27692(class_124.field_1060);
            }
            // Each button captures its own sourceIndex; a click syncs the current fields, moves
            // the selection, closes sub-editors and scrolls the editor to the top.
            this.method_37063(class_4185.method_46430(label, button -> {
                this.syncFieldsToModel();
                this.selectedExperienceSourceIndex = sourceIndex;
                this.selectedScope = "experience_source";
                this.activeListKey = "";
                this.activeSelectKey = "";
                this.editingPositions = false;
                this.activeRewardVisualsKey = "";
                this.editorScroll = 0;
                this.rebuildWidgets(false);
            }).method_46434(x, y + row * 22, buttonWidth, 18).method_46431());
        }

        this.method_37063(class_4185.method_46430(class_2561.method_43470("+ Moyen d'EXP"), button -> {
            this.syncFieldsToModel();
            ExperienceSource source = ExperienceSource.defaultSource(this.uniqueExperienceSourceId("nouveau_moyen_exp"));
            this.data.experienceSources.add(source);
            this.selectedExperienceSourceIndex = this.data.experienceSources.size() - 1;
            // Scrolls so the newly appended last entry is on the bottom visible row.
            this.experienceSourceScroll = Math.max(0, this.data.experienceSources.size() - this.experienceSourceVisibleRows);
            this.selectedScope = "experience_source";
            this.status = "Moyen d'EXP ajoute.";
            this.editorScroll = 0;
            this.rebuildWidgets(false);
        }).method_46434(x, addY, listWidth, 18).method_46431());

        this.addEditor(editorX, y, editorWidth);
    }

    /**
     * The active tab's label gets the highlight style used elsewhere for selected entries.
     */
    private class_2561 tabText(String label, String tab) {
        class_2561 text = class_2561.method_43470(label);
        return tab.equals(this.adminTab) ? text.method_27661().method_27692(class_124.field_1060) : text;
    }

    /**
     * Builds the player tab. At the top are the name box with Load, Me and Refresh, and the
     * player's head and caption. Below are the filter bar and one 31-pixel row per visible node of
     * the player quest tree. Branch rows get one Reset button. Quest rows get -, +, Finish and
     * Reset, each of which sends an update packet.
     */
    private void addPlayerAdminPanel(int x, int y, int width, int footerY) {
        this.labels.add(new LabelLine("Administration joueurs", x, y - 17, 0xFFEFCF5E));
        int fieldWidth = Math.max(120, Math.min(190, width / 4));
        this.playerSearchField = new class_342(this.field_22793, x, y, fieldWidth, 18, class_2561.method_43470("Pseudo"));
        this.playerSearchField.method_1880(64);
        this.playerSearchField.method_1852(this.selectedPlayerName);
        // Typing only stores the name and refreshes the ghost suggestion; data is requested on
        // Enter, Load, Me or Refresh.
        this.playerSearchField.method_1863(text -> {
            this.selectedPlayerName = text;
            this.updatePlayerSuggestion();
        });
        this.updatePlayerSuggestion();
        this.method_37063(this.playerSearchField);

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Charger"), button -> this.requestPlayerQuests())
                .method_46434(x + fieldWidth + 5, y, 58, 18).method_46431());
        // Me loads the local player without touching the typed text first; requestPlayerQuests
        // then replaces selectedPlayerName.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Moi"), button -> {
                    String localPlayerName = this.localPlayerName();
                    if (!localPlayerName.isBlank()) {
                        this.requestPlayerQuests(localPlayerName);
                    }
                })
                .method_46434(x + fieldWidth + 68, y, 38, 18)
                .method_46431())
                .field_22763 = !this.localPlayerName().isBlank();
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Rafraichir"), button -> this.requestPlayerQuests())
                .method_46434(x + fieldWidth + 111, y, 68, 18)
                .method_46431())
                .field_22763 = !this.selectedPlayerName.isBlank();

        int loadedLabelX = x + fieldWidth + 187;
        // Prefers the loaded name, so the header names the data on screen rather than whatever is
        // being typed.
        String headerPlayerName = this.loadedPlayerName != null && !this.loadedPlayerName.isBlank() ? this.loadedPlayerName : this.selectedPlayerName;
        String loadedLabel = headerPlayerName.isBlank()
                ? "Entrez un pseudo reseau."
                : "Quetes de " + headerPlayerName;
        int loadedLabelWidth = Math.max(80, x + width - loadedLabelX);
        if (headerPlayerName != null && !headerPlayerName.isBlank()) {
            int headSize = 16;
            this.playerHeader = new PlayerHeader(headerPlayerName, loadedLabel, loadedLabelX, y + 1, headSize, loadedLabelX + headSize + 7, y + 5, Math.max(40, loadedLabelWidth - headSize - 7));
        } else {
            this.labels.add(new LabelLine(trim(loadedLabel, loadedLabelWidth), loadedLabelX, y + 5, 0xFFB8B8B8));
        }

        List<TrainerQuestEditorPlayerPayload.QuestState> filteredQuests = this.filteredPlayerQuestStates();
        int filterY = y + 25;
        int gap = 4;
        int applyWidth = 46;
        int statusWidth = 92;
        int expandWidth = 78;
        int collapseWidth = 78;
        int resetWidth = 48;
        // The search box gets whatever width is left after the five fixed buttons and five 4-pixel
        // gaps, but never less than 120.
        int searchWidth = Math.max(120, width - applyWidth - statusWidth - expandWidth - collapseWidth - resetWidth - gap * 5);
        this.playerQuestSearchField = new class_342(this.field_22793, x, filterY, searchWidth, 18, class_2561.method_43470("Rechercher une quete"));
        this.playerQuestSearchField.method_1880(96);
        this.playerQuestSearchField.method_1852(this.playerQuestSearch);
        this.playerQuestSearchField.method_1887(this.playerQuestSearch.isBlank()
                ? "Rechercher une quete..."
                : "");
        // The listener only stores the text; the list is refiltered when Filter or Enter rebuilds
        // the widgets.
        this.playerQuestSearchField.method_1863(text -> this.playerQuestSearch = text);
        this.method_37063(this.playerQuestSearchField);

        int filterX = x + searchWidth + gap;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Filtrer"), button -> {
                    this.playerQuestSearch = this.playerQuestSearchField == null ? this.playerQuestSearch : this.playerQuestSearchField.method_1882().trim();
                    this.playerQuestScroll = 0;
                    this.rebuildWidgets(false);
                })
                .method_46434(filterX, filterY, applyWidth, 18)
                .method_46431());
        filterX += applyWidth + gap;
        // The label shows how many quests pass the current filters. Each click cycles the mode 0,
        // 1, 2, 0 and returns to the top.
        this.method_37063(class_4185.method_46430(class_2561.method_43470(this.playerQuestStatusFilterLabel(filteredQuests.size())), button -> {
                    this.playerQuestStatusFilter = (this.playerQuestStatusFilter + 1) % 3;
                    this.playerQuestScroll = 0;
                    this.rebuildWidgets(false);
                })
                .method_46434(filterX, filterY, statusWidth, 18)
                .method_46431());
        filterX += statusWidth + gap;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Deplier tout"), button -> {
                    this.collapsedPlayerQuestCategories.clear();
                    this.collapsedPlayerQuestSubcategories.clear();
                    this.playerQuestScroll = 0;
                    this.rebuildWidgets(false);
                })
                .method_46434(filterX, filterY, expandWidth, 18)
                .method_46431());
        filterX += expandWidth + gap;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Replier tout"), button -> {
                    // Collapses every branch present in the loaded data, not only the branches
                    // shown under the current filter.
                    this.collapseAllPlayerQuestTreeRows();
                    this.playerQuestScroll = 0;
                    this.rebuildWidgets(false);
                })
                .method_46434(filterX, filterY, collapseWidth, 18)
                .method_46431());
        filterX += collapseWidth + gap;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), button -> {
                    this.playerQuestSearch = "";
                    this.playerQuestStatusFilter = 0;
                    this.playerQuestScroll = 0;
                    this.rebuildWidgets(false);
                })
                .method_46434(filterX, filterY, resetWidth, 18)
                .method_46431())
                .field_22763 = this.hasActivePlayerQuestFilter();

        int rowY = y + 49;
        this.playerQuestListX = x;
        this.playerQuestListY = rowY;
        this.playerQuestListWidth = width;
        // Rows use a 31-pixel pitch, and at least one row always fits. Example: footerY - rowY - 5
        // = 250 gives 8 visible rows.
        this.playerQuestListHeight = Math.max(31, footerY - rowY - 5);
        this.playerQuestVisibleRows = Math.max(1, this.playerQuestListHeight / 31);
        List<PlayerQuestTreeNode> treeNodes = this.playerQuestTreeNodes();
        // The clamp runs after the list geometry is stored, because maxPlayerQuestScroll depends
        // on playerQuestVisibleRows.
        this.playerQuestScroll = Math.max(0, Math.min(this.playerQuestScroll, this.maxPlayerQuestScroll()));
        boolean hasScrollbar = this.maxPlayerQuestScroll() > 0;
        int rowWidth = width - (hasScrollbar ? 12 : 0);
        for (int index = 0; index < this.playerQuestVisibleRows; index++) {
            int nodeIndex = this.playerQuestScroll + index;
            if (nodeIndex >= treeNodes.size()) {
                break;
            }
            PlayerQuestTreeNode node = treeNodes.get(nodeIndex);
            int currentY = rowY + index * 31;
            int indent = node.depth() * 14;
            // Row x and width shrink by 14 pixels per depth level, so nested rows and their
            // right-aligned buttons are indented together.
            PlayerQuestRow row = new PlayerQuestRow(node.type(), node.category(), node.subcategory(), node.state(), node.completedCount(), node.totalCount(), x + indent, currentY, rowWidth - indent);
            this.playerRows.add(row);
            TrainerQuestEditorPlayerPayload.QuestState state = node.state();
            if (state == null) {
                // Category and subcategory rows only get a branch reset button.
                String subcategory = "category".equals(node.type()) ? "" : node.subcategory();
                this.method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), button -> this.resetPlayerQuestBranch(node.category(), subcategory))
                        .method_46434(row.x() + row.width() - 56, currentY + 5, 56, 18)
                        .method_46431());
                continue;
            }
            int controlsWidth = 176;
            // The four quest controls fill the right 176 pixels of the row: - at 0, + at 24,
            // Finish at 48 and Reset at 120, each 5 pixels below the row top.
            int actionX = row.x() + row.width() - controlsWidth;
            // Minus lowers progress by one (never below 0) and always sends completed as false.
            // Its field_22763 is set while there is progress or the quest is completed.
            this.method_37063(class_4185.method_46430(class_2561.method_43470("-"), button -> this.updatePlayerQuest(state, Math.max(0, state.progress() - 1), false))
                    .method_46434(actionX, currentY + 5, 18, 18)
                    .method_46431())
                    .field_22763 = state.progress() > 0 || state.completed();
            // Plus marks the quest completed once the new progress reaches amount. Example:
            // progress 4 of 5 sends 5 with completed true; progress 2 of 5 sends 3 with completed
            // false.
            this.method_37063(class_4185.method_46430(class_2561.method_43470("+"), button -> this.updatePlayerQuest(state, state.progress() + 1, state.progress() + 1 >= state.amount()))
                    .method_46434(actionX + 24, currentY + 5, 18, 18)
                    .method_46431())
                    .field_22763 = state.progress() < state.amount();
            // Finish sends full progress with completed true; its field_22763 is cleared once the
            // quest is completed.
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Terminer"), button -> this.updatePlayerQuest(state, state.amount(), true))
                    .method_46434(actionX + 48, currentY + 5, 66, 18)
                    .method_46431())
                    .field_22763 = !state.completed();
            // Reset sends progress 0 with completed false.
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), button -> this.updatePlayerQuest(state, 0, false))
                    .method_46434(actionX + 120, currentY + 5, 56, 18)
                    .method_46431())
                    .field_22763 = state.progress() > 0 || state.completed();
        }
        if (treeNodes.isEmpty()) {
            // Tells an empty data set apart from a data set whose quests the filters hide.
            String emptyText = this.playerQuestStates.isEmpty()
                    ? "Aucune donnee de quete chargee."
                    : "Aucune quete ne correspond aux filtres.";
            this.labels.add(new LabelLine(emptyText, x + 8, rowY + 10, 0xFFB8B8B8));
        }
    }

    /**
     * Prefers the live box text over selectedPlayerName, since the box exists only while the
     * player tab is built.
     */
    private void requestPlayerQuests() {
        String playerName = this.selectedPlayerName == null ? "" : this.selectedPlayerName.trim();
        if (this.playerSearchField != null) {
            playerName = this.playerSearchField.method_1882().trim();
        }
        this.requestPlayerQuests(playerName);
    }

    /**
     * A blank name only sets a hint status. Otherwise the name is recorded as the outstanding
     * request, so applyPlayerPayload can match the reply, and the request is sent.
     */
    private void requestPlayerQuests(String playerName) {
        playerName = playerName == null ? "" : playerName.trim();
        if (playerName.isBlank()) {
            this.playerStatus = "Entrez un pseudo.";
            this.rebuildWidgets(false);
            return;
        }
        this.selectedPlayerName = playerName;
        this.requestedPlayerName = playerName;
        this.playerStatus = "Chargement du joueur...";
        ClientPlayNetworking.send(new TrainerQuestEditorPlayerRequestPayload(playerName));
        this.rebuildWidgets(false);
    }

    /**
     * Targets the loaded player rather than the typed name, so edits reach the player whose data
     * is on screen. The local states are not changed here; they are replaced only when
     * applyPlayerPayload accepts new data.
     */
    private void updatePlayerQuest(TrainerQuestEditorPlayerPayload.QuestState state, int progress, boolean completed) {
        String targetPlayerName = this.loadedPlayerName != null && !this.loadedPlayerName.isBlank() ? this.loadedPlayerName : this.selectedPlayerName;
        if (state == null || targetPlayerName.isBlank()) {
            return;
        }
        this.playerStatus = "Mise a jour envoyee...";
        // Progress sent is clamped to 0..amount; the cadence travels with the id, so the quest
        // is identified by the two together.
        ClientPlayNetworking.send(new TrainerQuestEditorPlayerQuestUpdatePayload(targetPlayerName, state.id(), state.cadence(), Math.max(0, Math.min(progress, state.amount())), completed));
        this.rebuildWidgets(false);
    }

    /**
     * Same player choice as updatePlayerQuest. A blank or null category sends nothing, and a null
     * subcategory is sent as empty.
     */
    private void resetPlayerQuestBranch(String category, String subcategory) {
        String targetPlayerName = this.loadedPlayerName != null && !this.loadedPlayerName.isBlank() ? this.loadedPlayerName : this.selectedPlayerName;
        if (targetPlayerName.isBlank() || category == null || category.isBlank()) {
            return;
        }
        this.playerStatus = "Reinitialisation envoyee...";
        ClientPlayNetworking.send(new TrainerQuestEditorPlayerQuestBranchResetPayload(targetPlayerName, category, subcategory == null ? "" : subcategory));
        this.rebuildWidgets(false);
    }

    /**
     * Returns an empty string when the client has no local player, which keeps the Me button and
     * the auto-load switched off.
     */
    private String localPlayerName() {
        class_310 client = class_310.method_1551();
        return client.field_1724 == null ? "" : client.field_1724.method_7334().getName();
    }

    /**
     * A newly loaded player starts with every branch collapsed; the sets are cleared first so no
     * keys from the previous player remain.
     */
    private void initializePlayerQuestTreeState() {
        this.collapsedPlayerQuestCategories.clear();
        this.collapsedPlayerQuestSubcategories.clear();
        this.collapseAllPlayerQuestTreeRows();
    }

    /**
     * Adds every category and category/subcategory key found in the loaded states, including those
     * the current filter hides.
     */
    private void collapseAllPlayerQuestTreeRows() {
        for (TrainerQuestEditorPlayerPayload.QuestState state : this.playerQuestStates) {
            if (state == null) {
                continue;
            }
            this.collapsedPlayerQuestCategories.add(state.category());
            this.collapsedPlayerQuestSubcategories.add(this.playerQuestSubcategoryKey(state.category(), state.subcategory()));
        }
    }

    /**
     * Groups the filtered states by category and then subcategory, in first-seen order, and
     * flattens them into rows. Header counts cover only the filtered quests. A collapsed branch
     * still emits its header row. maxPlayerQuestScroll and the scrollbar code call this too, so
     * the tree is rebuilt on each of those calls.
     */
    private List<PlayerQuestTreeNode> playerQuestTreeNodes() {
        LinkedHashMap<String, LinkedHashMap<String, List<TrainerQuestEditorPlayerPayload.QuestState>>> categories = new LinkedHashMap<>();
        for (TrainerQuestEditorPlayerPayload.QuestState state : this.filteredPlayerQuestStates()) {
            categories.computeIfAbsent(state.category(), ignored -> new LinkedHashMap<>())
                    .computeIfAbsent(state.subcategory(), ignored -> new ArrayList<>())
                    .add(state);
        }
        // An active search expands every branch so that matches are visible.
        boolean revealSearchResults = this.playerQuestSearch != null && !this.playerQuestSearch.isBlank();
        List<PlayerQuestTreeNode> nodes = new ArrayList<>();
        for (Map.Entry<String, LinkedHashMap<String, List<TrainerQuestEditorPlayerPayload.QuestState>>> categoryEntry : categories.entrySet()) {
            String category = categoryEntry.getKey();
            // All quests of the category across its subcategories, used only for the header's
            // completed/total count.
            List<TrainerQuestEditorPlayerPayload.QuestState> categoryStates = categoryEntry.getValue().values().stream().flatMap(Collection::stream).toList();
            nodes.add(PlayerQuestTreeNode.category(category, this.completedPlayerQuestCount(categoryStates), categoryStates.size()));
            if (!revealSearchResults && this.collapsedPlayerQuestCategories.contains(category)) {
                continue;
            }
            for (Map.Entry<String, List<TrainerQuestEditorPlayerPayload.QuestState>> subcategoryEntry : categoryEntry.getValue().entrySet()) {
                String subcategory = subcategoryEntry.getKey();
                List<TrainerQuestEditorPlayerPayload.QuestState> quests = subcategoryEntry.getValue();
                nodes.add(PlayerQuestTreeNode.subcategory(category, subcategory, this.completedPlayerQuestCount(quests), quests.size()));
                if (!revealSearchResults && this.collapsedPlayerQuestSubcategories.contains(this.playerQuestSubcategoryKey(category, subcategory))) {
                    continue;
                }
                for (TrainerQuestEditorPlayerPayload.QuestState state : quests) {
                    nodes.add(PlayerQuestTreeNode.quest(state));
                }
            }
        }
        return nodes;
    }

    /**
     * Counts completed, non-null states; the result is the numerator of the "done/total" text on
     * branch rows.
     */
    private int completedPlayerQuestCount(List<TrainerQuestEditorPlayerPayload.QuestState> states) {
        int completed = 0;
        for (TrainerQuestEditorPlayerPayload.QuestState state : states) {
            if (state != null && state.completed()) {
                completed++;
            }
        }
        return completed;
    }

    /**
     * Joins the two names with a newline; null parts become empty strings.
     */
    private String playerQuestSubcategoryKey(String category, String subcategory) {
        return (category == null ? "" : category) + "\n" + (subcategory == null ? "" : subcategory);
    }

    /**
     * Quest rows have no collapse state, so only category and subcategory rows toggle.
     */
    private void togglePlayerQuestTreeRow(PlayerQuestRow row) {
        if ("category".equals(row.type())) {
            toggleSetValue(this.collapsedPlayerQuestCategories, row.category());
        } else if ("subcategory".equals(row.type())) {
            toggleSetValue(this.collapsedPlayerQuestSubcategories, this.playerQuestSubcategoryKey(row.category(), row.subcategory()));
        }
    }

    /**
     * Flattened player-tab row. Depth is 0, 1 or 2 for category, subcategory and quest; quest
     * nodes count themselves as one quest, completed or not.
     */
    private record PlayerQuestTreeNode(String type,
                                       String category,
                                       String subcategory,
                                       TrainerQuestEditorPlayerPayload.QuestState state,
                                       int depth,
                                       int completedCount,
                                       int totalCount) {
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

    /**
     * Rows are 28 pixels tall on a 31-pixel pitch, so the 3-pixel gaps between rows hit nothing.
     */
    private PlayerQuestRow playerQuestRowAt(double mouseX, double mouseY) {
        for (PlayerQuestRow row : playerRows) {
            if (mouseX >= row.x() && mouseX <= row.x() + row.width() && mouseY >= row.y() && mouseY <= row.y() + 28) {
                return row;
            }
        }
        return null;
    }

    /**
     * Matches the 56×18 Reset button placed at the right end of branch rows, 5 pixels below the
     * row top, as laid out in addPlayerAdminPanel.
     */
    private boolean isPlayerQuestBranchResetButton(PlayerQuestRow row, double mouseX, double mouseY) {
        return row != null
                && !"quest".equals(row.type())
                && mouseX >= row.x() + row.width() - 56
                && mouseX <= row.x() + row.width()
                && mouseY >= row.y() + 5
                && mouseY <= row.y() + 23;
    }

    /**
     * Applies the status filter first (mode 1 hides completed quests, mode 2 hides unfinished
     * ones). It then applies a case-insensitive substring match against id, title, category and
     * subcategory joined with spaces. Example: the query "ore" matches a quest whose id is
     * "mine_ore" whatever its title.
     */
    private List<TrainerQuestEditorPlayerPayload.QuestState> filteredPlayerQuestStates() {
        String query = playerQuestSearch == null ? "" : playerQuestSearch.trim().toLowerCase(Locale.ROOT);
        List<TrainerQuestEditorPlayerPayload.QuestState> filtered = new ArrayList<>();
        for (TrainerQuestEditorPlayerPayload.QuestState state : playerQuestStates) {
            if (state == null
                    || (playerQuestStatusFilter == 1 && state.completed())
                    || (playerQuestStatusFilter == 2 && !state.completed())) {
                continue;
            }
            if (!query.isBlank()) {
                String searchable = (state.id() + " " + state.title() + " " + state.category() + " " + state.subcategory())
                        .toLowerCase(Locale.ROOT);
                if (!searchable.contains(query)) {
                    continue;
                }
            }
            filtered.add(state);
        }
        return filtered;
    }

    /**
     * Decides whether the filter bar's Reset button has field_22763 set.
     */
    private boolean hasActivePlayerQuestFilter() {
        return (playerQuestSearch != null && !playerQuestSearch.isBlank()) || playerQuestStatusFilter != 0;
    }

    private String playerQuestStatusFilterLabel(int count) {
        // Button label for the status filter with the number of matching quests.
        return switch (playerQuestStatusFilter) {
            case 1 -> "A faire (" + count + ")";
            case 2 -> "Finies (" + count + ")";
            default -> "Toutes (" + count + ")";
        };
    }

    /**
     * Shows the rest of the best match as ghost text when the typed text is a prefix of it,
     * otherwise " -> name". Example: typed "ste" with candidate "Steve" shows "ve". Blank text
     * matches the first suggestion, which is then shown whole.
     */
    private void updatePlayerSuggestion() {
        if (playerSearchField == null) {
            return;
        }
        String candidate = playerSuggestionCandidate(playerSearchField.method_1882());
        if (candidate.isBlank()) {
            playerSearchField.method_1887("");
            return;
        }
        String text = playerSearchField.method_1882();
        String lowered = text.toLowerCase(Locale.ROOT);
        String loweredCandidate = candidate.toLowerCase(Locale.ROOT);
        if (loweredCandidate.startsWith(lowered)) {
            playerSearchField.method_1887(candidate.substring(Math.min(text.length(), candidate.length())));
        } else {
            playerSearchField.method_1887(" -> " + candidate);
        }
    }

    /**
     * Tab replaces the box text with the best match and refreshes the ghost text. It returns false
     * when nothing matches, so the key handler can try other boxes.
     */
    private boolean acceptPlayerSuggestion() {
        if (playerSearchField == null) {
            return false;
        }
        String candidate = playerSuggestionCandidate(playerSearchField.method_1882());
        if (candidate.isBlank()) {
            return false;
        }
        selectedPlayerName = candidate;
        playerSearchField.method_1852(candidate);
        updatePlayerSuggestion();
        return true;
    }

    private String playerSuggestionCandidate(String text) {
        List<String> matches = playerSuggestionMatches(text, 1);
        return matches.isEmpty() ? "" : matches.getFirst();
    }

    /**
     * Prefix matches come first in list order, then plain substring matches, up to max in total.
     * Blank text returns the first max suggestions as they stand.
     */
    private List<String> playerSuggestionMatches(String text, int max) {
        String lowered = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        if (lowered.isBlank()) {
            return playerSuggestions.stream().limit(max).toList();
        }
        List<String> starts = playerSuggestions.stream()
                .filter(suggestion -> suggestion.toLowerCase(Locale.ROOT).startsWith(lowered))
                .limit(max)
                .toList();
        if (starts.size() >= max) {
            return starts;
        }
        List<String> matches = new ArrayList<>(starts);
        for (String name : playerSuggestions) {
            if (matches.size() >= max) {
                break;
            }
            String candidate = name.toLowerCase(Locale.ROOT);
            if (!candidate.startsWith(lowered) && candidate.contains(lowered)) {
                matches.add(name);
            }
        }
        return matches;
    }

    /**
     * At least 3 rows count as visible even in a short panel. The rows are rebuilt from the model,
     * and the scroll is clamped in case the tree shrank.
     */
    private void addTreePanel(int x, int y, int width, int height) {
        labels.add(new LabelLine("Arborescence", x, y - 17, 0xFFEFCF5E));
        treeX = x;
        treeY = y;
        treeWidth = width;
        treeHeight = height;
        treeVisibleRows = Math.max(3, height / 18);
        buildTreeRows();
        treeScroll = Math.max(0, Math.min(treeScroll, Math.max(0, treeRows.size() - treeVisibleRows)));
    }

    /**
     * Flattens the model in map order into category, subcategory and quest rows. A collapsed
     * branch keeps its own row but skips its children. Tutorial categories get a "Tuto" prefix,
     * and blank names fall back to ids. treeRowAt, drawTreeRows and moveTreeRow all index into
     * this order.
     */
    private void buildTreeRows() {
        treeRows.clear();
        for (Map.Entry<String, Category> categoryEntry : data.categories.entrySet()) {
            String categoryId = categoryEntry.getKey();
            Category category = categoryEntry.getValue();
            String categoryLabel = category.displayName.isBlank() ? categoryId : category.displayName;
            if (category.tutorial) {
                categoryLabel = "Tuto " + categoryLabel;
            }
            treeRows.add(new TreeRow("category", categoryId, "", -1, 0, categoryLabel));
            if (collapsedCategoryIds.contains(categoryId)) {
                continue;
            }
            for (Map.Entry<String, Subcategory> subcategoryEntry : category.subcategories.entrySet()) {
                String subcategoryId = subcategoryEntry.getKey();
                Subcategory subcategory = subcategoryEntry.getValue();
                treeRows.add(new TreeRow(
                        "subcategory",
                        categoryId,
                        subcategoryId,
                        -1,
                        1,
                        subcategory.displayName.isBlank() ? subcategoryId : subcategory.displayName));
                if (collapsedSubcategoryIds.contains(subcategoryCollapseKey(categoryId, subcategoryId))) {
                    continue;
                }
                for (int index = 0; index < subcategory.quests.size(); index++) {
                    Quest quest = subcategory.quests.get(index);
                    // Quests with a null or blank title show their id.
                    String label = quest.title == null || quest.title.isBlank() ? quest.id : quest.title;
                    treeRows.add(new TreeRow("quest", categoryId, subcategoryId, index, 2, label));
                }
            }
        }
    }

    /**
     * Runs once per screen. Every category that has subcategories starts collapsed, and so does
     * every one of its subcategories, so the tree opens as a short list of categories. Categories
     * without subcategories stay expanded since they hide nothing.
     */
    private void initializeCollapsedTreeState() {
        if (collapsedTreeStateInitialized) {
            return;
        }
        collapsedTreeStateInitialized = true;
        collapsedCategoryIds.clear();
        collapsedSubcategoryIds.clear();
        for (Map.Entry<String, Category> categoryEntry : data.categories.entrySet()) {
            String categoryId = categoryEntry.getKey();
            Category category = categoryEntry.getValue();
            if (category.subcategories.isEmpty()) {
                continue;
            }
            collapsedCategoryIds.add(categoryId);
            for (String subcategoryId : category.subcategories.keySet()) {
                collapsedSubcategoryIds.add(subcategoryCollapseKey(categoryId, subcategoryId));
            }
        }
    }

    /**
     * Paints the slice from treeScroll to treeScroll plus treeVisibleRows, striping rows and
     * highlighting the selected one. It then paints the scrollbar, the ghost of a dragged row
     * under the pointer, and a drag-and-drop hint under the add buttons.
     */
    private void drawTreeRows(class_332 context) {
        if (treeWidth <= 0 || treeHeight <= 0) {
            return;
        }
        context.method_25294(treeX - 2, treeY - 2, treeX + treeWidth + 2, treeY + treeHeight + 2, 0x66000000);
        context.method_49601(treeX - 2, treeY - 2, treeWidth + 4, treeHeight + 4, 0xFF777777);

        int scrollbarWidth = maxTreeScroll() > 0 ? 8 : 0;
        int textRightPadding = scrollbarWidth + 12;
        // Draws fewer rows than fit when the list ends before the viewport does.
        int visible = Math.min(treeVisibleRows, Math.max(0, treeRows.size() - treeScroll));
        for (int index = 0; index < visible; index++) {
            TreeRow row = treeRows.get(treeScroll + index);
            int rowY = treeY + index * 18;
            boolean selected = isSelectedTreeRow(row);
            int color = selected
                    ? 0x5538C46A
                    : ((index % 2 == 0) ? 0x22000000 : 0x11000000);
            context.method_25294(treeX, rowY, treeX + treeWidth - scrollbarWidth, rowY + 18 - 1, color);
            int indent = treeRowIndent(row);
            int typeColor = switch (row.type()) {
                case "category" -> 0xFFEFCF5E;
                case "subcategory" -> 0xFF5ECFFF;
                default -> 0xFFB8B8B8;
            };
            int iconX = treeX + indent;
            boolean collapsible = isCollapsibleTreeRow(row);
            if (collapsible) {
                // Only expandable rows show a marker: "+" when collapsed, "-" when open. The
                // marker shifts the icon and text 10 pixels right.
                String marker = isTreeRowCollapsed(row) ? "+" : "-";
                context.method_27535(field_22793, class_2561.method_43470(marker), iconX, rowY + 5, typeColor);
                iconX += 10;
            }
            context.method_25294(iconX, rowY + 5, iconX + 6, rowY + 11, typeColor);
            String prefix = switch (row.type()) {
                case "category" -> "Cat ";
                case "subcategory" -> "Sub ";
                default -> "Q ";
            };
            int textColor = selected ? 0xFF66FF66 : 0xFFE6E6E6;
            int textX = iconX + 10;
            context.method_27535(
                    field_22793,
                    class_2561.method_43470(trim(prefix + row.label(), treeX + treeWidth - textRightPadding - textX)),
                    textX,
                    rowY + 5,
                    textColor);
        }
        if (maxTreeScroll() > 0) {
            int trackX = treeX + treeWidth - 7;
            int trackY = treeY + 2;
            int trackHeight = treeHeight - 4;
            context.method_25294(trackX, trackY, trackX + 4, trackY + trackHeight, 0x66000000);
            // Thumb height is proportional to visible over total rows, with a minimum of 18.
            // Example: a 200-pixel track with 10 of 40 rows visible gives 50 pixels; travel is
            // 150, so scroll 15 of max 30 puts the thumb 75 pixels down.
            int thumbHeight = Math.max(18, trackHeight * treeVisibleRows / Math.max(treeVisibleRows, treeRows.size()));
            int thumbTravel = Math.max(1, trackHeight - thumbHeight);
            int thumbY = trackY + Math.round(thumbTravel * (treeScroll / (float) maxTreeScroll()));
            int thumbColor = draggingTreeScrollbar ? 0xFFE6E6E6 : 0xFF9A9A9A;
            context.method_25294(trackX - 1, thumbY, trackX + 5, thumbY + thumbHeight, thumbColor);
            context.method_49601(trackX - 1, thumbY, 6, thumbHeight, 0xFF444444);
        }
        if (draggingTreeRow != null) {
            // The ghost is 18 pixels tall and centered on the pointer, hence the 9-pixel offset.
            int ghostY = (int) draggingTreeY - 9;
            context.method_25294(treeX, ghostY, treeX + treeWidth, ghostY + 18, 0xAA2A2A2A);
            context.method_49601(treeX, ghostY, treeWidth, 18, 0xFF64DE7C);
            context.method_27535(field_22793, class_2561.method_43470(trim(draggingTreeRow.label(), treeWidth - 12)), treeX + 6, ghostY + 5, 0xFF64DE7C);
        }
        context.method_27535(field_22793, class_2561.method_43470("Glisser-deposer pour organiser"), treeX, treeY + treeHeight + 27, 0xFF8F8F8F);
    }

    /**
     * Leaves out the 10-pixel scrollbar strip while the tree scrolls. The row index is the scroll
     * plus the pointer offset divided by 18. Example: treeY 100, pointer Y 145 and scroll 4 give
     * row 4 + 2 = 6.
     */
    private TreeRow treeRowAt(double mouseX, double mouseY) {
        int scrollbarLeft = maxTreeScroll() > 0 ? treeX + treeWidth - 10 : treeX + treeWidth;
        if (mouseX < treeX || mouseX > scrollbarLeft || mouseY < treeY || mouseY > treeY + treeHeight) {
            return null;
        }
        int rowIndex = treeScroll + (int) ((mouseY - treeY) / 18.0);
        return rowIndex >= 0 && rowIndex < treeRows.size() ? treeRows.get(rowIndex) : null;
    }

    /**
     * 6 pixels of margin plus 13 per depth level; isTreeCollapseToggleClick uses the same indent
     * to find the marker.
     */
    private int treeRowIndent(TreeRow row) {
        return 6 + row.depth() * 13;
    }

    /**
     * Accepts a 22-pixel band around the marker, from 4 pixels left of it to 18 pixels right,
     * which covers the marker and the icon next to it.
     */
    private boolean isTreeCollapseToggleClick(TreeRow row, double mouseX) {
        if (!isCollapsibleTreeRow(row)) {
            return false;
        }
        int markerX = treeX + treeRowIndent(row);
        return mouseX >= markerX - 4 && mouseX <= markerX + 18;
    }

    /**
     * A row is expandable only when it has children: a category with subcategories or a
     * subcategory with quests; quest rows never are.
     */
    private boolean isCollapsibleTreeRow(TreeRow row) {
        if ("category".equals(row.type())) {
            Category category = data.categories.get(row.categoryId());
            return category != null && !category.subcategories.isEmpty();
        }
        if ("subcategory".equals(row.type())) {
            Category category = data.categories.get(row.categoryId());
            Subcategory subcategory = category == null ? null : category.subcategories.get(row.subcategoryId());
            return subcategory != null && !subcategory.quests.isEmpty();
        }
        return false;
    }

    private boolean isTreeRowCollapsed(TreeRow row) {
        if ("category".equals(row.type())) {
            return collapsedCategoryIds.contains(row.categoryId());
        }
        if ("subcategory".equals(row.type())) {
            return collapsedSubcategoryIds.contains(subcategoryCollapseKey(row.categoryId(), row.subcategoryId()));
        }
        return false;
    }

    private void toggleTreeRow(TreeRow row) {
        if ("category".equals(row.type())) {
            toggleSetValue(collapsedCategoryIds, row.categoryId());
        } else if ("subcategory".equals(row.type())) {
            toggleSetValue(collapsedSubcategoryIds, subcategoryCollapseKey(row.categoryId(), row.subcategoryId()));
        }
    }

    /**
     * Removes the value if present, otherwise adds it. Null or blank values are ignored.
     */
    private void toggleSetValue(Set<String> values, String value) {
        if (value == null || value.isBlank()) {
            return;
        }
        if (!values.remove(value)) {
            values.add(value);
        }
    }

    /**
     * "category/subcategory" key for the editor tree; renameCategory relies on the "id/" prefix to
     * carry keys over when a category is renamed.
     */
    private String subcategoryCollapseKey(String categoryId, String subcategoryId) {
        return categoryId + "/" + subcategoryId;
    }

    private boolean isMouseOverTree(double mouseX, double mouseY) {
        return mouseX >= treeX && mouseX <= treeX + treeWidth && mouseY >= treeY && mouseY <= treeY + treeHeight;
    }

    /**
     * The hit zone runs from 12 pixels inside the right edge to 2 pixels outside, a little wider
     * than the drawn track so the thumb is easy to grab.
     */
    private boolean isMouseOverTreeScrollbar(double mouseX, double mouseY) {
        return maxTreeScroll() > 0
                && mouseX >= treeX + treeWidth - 12
                && mouseX <= treeX + treeWidth + 2
                && mouseY >= treeY
                && mouseY <= treeY + treeHeight;
    }

    private int maxTreeScroll() {
        return Math.max(0, treeRows.size() - treeVisibleRows);
    }

    /**
     * Maps the pointer so the thumb's center follows it: 0 when the center is at the top of the
     * track, 1 at the bottom, then scaled to rows and rounded. It uses the same thumb sizing as
     * drawTreeRows, so the thumb lands under the pointer.
     */
    private void updateTreeScrollFromMouse(double mouseY) {
        int maxScroll = maxTreeScroll();
        if (maxScroll <= 0) {
            treeScroll = 0;
            return;
        }
        int trackHeight = Math.max(1, treeHeight - 4);
        int thumbHeight = Math.max(18, trackHeight * treeVisibleRows / Math.max(treeVisibleRows, treeRows.size()));
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        double relative = (mouseY - (treeY + 2) - thumbHeight / 2.0) / (double) thumbTravel;
        treeScroll = Math.max(0, Math.min(maxScroll, (int) Math.round(relative * maxScroll)));
    }

    private boolean isMouseOverExperienceSourceList(double mouseX, double mouseY) {
        return experienceSourceListWidth > 0
                && mouseX >= experienceSourceListX
                && mouseX <= experienceSourceListX + experienceSourceListWidth
                && mouseY >= experienceSourceListY
                && mouseY <= experienceSourceListY + experienceSourceListHeight;
    }

    /**
     * Same 12-pixel-inside to 2-pixel-outside zone as the tree scrollbar, on the source list's
     * right edge.
     */
    private boolean isMouseOverExperienceSourceScrollbar(double mouseX, double mouseY) {
        return maxExperienceSourceScroll() > 0
                && mouseX >= experienceSourceListX + experienceSourceListWidth - 12
                && mouseX <= experienceSourceListX + experienceSourceListWidth + 2
                && mouseY >= experienceSourceListY
                && mouseY <= experienceSourceListY + experienceSourceListHeight;
    }

    private int maxExperienceSourceScroll() {
        return Math.max(0, data.experienceSources.size() - experienceSourceVisibleRows);
    }

    /**
     * Same pointer-to-row mapping as updateTreeScrollFromMouse, with the source list's geometry
     * and entry count.
     */
    private void updateExperienceSourceScrollFromMouse(double mouseY) {
        int maxScroll = maxExperienceSourceScroll();
        if (maxScroll <= 0) {
            experienceSourceScroll = 0;
            return;
        }
        int trackHeight = Math.max(1, experienceSourceListHeight - 4);
        int thumbHeight = Math.max(18, trackHeight * experienceSourceVisibleRows / Math.max(experienceSourceVisibleRows, data.experienceSources.size()));
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        double relative = (mouseY - (experienceSourceListY + 2) - thumbHeight / 2.0) / (double) thumbTravel;
        experienceSourceScroll = Math.max(0, Math.min(maxScroll, (int) Math.round(relative * maxScroll)));
    }

    /**
     * Same track and thumb sizing as the tree scrollbar; nothing is drawn when the list fits or
     * has no layout yet.
     */
    private void drawExperienceSourceScrollbar(class_332 context) {
        int maxScroll = maxExperienceSourceScroll();
        if (maxScroll <= 0 || experienceSourceListWidth <= 0) {
            return;
        }
        int trackX = experienceSourceListX + experienceSourceListWidth - 7;
        int trackY = experienceSourceListY + 2;
        int trackHeight = experienceSourceListHeight - 4;
        context.method_25294(trackX, trackY, trackX + 4, trackY + trackHeight, 0x66000000);
        int thumbHeight = Math.max(18, trackHeight * experienceSourceVisibleRows / Math.max(experienceSourceVisibleRows, data.experienceSources.size()));
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        int thumbY = trackY + Math.round(thumbTravel * (experienceSourceScroll / (float) maxScroll));
        int thumbColor = draggingExperienceSourceScrollbar ? 0xFFE6E6E6 : 0xFF9A9A9A;
        context.method_25294(trackX - 1, thumbY, trackX + 5, thumbY + thumbHeight, thumbColor);
        context.method_49601(trackX - 1, thumbY, 6, thumbHeight, 0xFF444444);
    }

    private boolean isMouseOverPlayerQuestList(double mouseX, double mouseY) {
        return playerQuestListWidth > 0
                && mouseX >= playerQuestListX
                && mouseX <= playerQuestListX + playerQuestListWidth
                && mouseY >= playerQuestListY
                && mouseY <= playerQuestListY + playerQuestListHeight;
    }

    /**
     * Same zone as the other scrollbars, on the player list's right edge.
     */
    private boolean isMouseOverPlayerQuestScrollbar(double mouseX, double mouseY) {
        return maxPlayerQuestScroll() > 0
                && mouseX >= playerQuestListX + playerQuestListWidth - 12
                && mouseX <= playerQuestListX + playerQuestListWidth + 2
                && mouseY >= playerQuestListY
                && mouseY <= playerQuestListY + playerQuestListHeight;
    }

    /**
     * Rebuilds the filtered node list on each call, so the bound always matches the current
     * filters and collapse state.
     */
    private int maxPlayerQuestScroll() {
        return Math.max(0, playerQuestTreeNodes().size() - playerQuestVisibleRows);
    }

    /**
     * Same mapping as updateTreeScrollFromMouse, counting flattened tree nodes rather than quests.
     */
    private void updatePlayerQuestScrollFromMouse(double mouseY) {
        int maxScroll = maxPlayerQuestScroll();
        if (maxScroll <= 0) {
            playerQuestScroll = 0;
            return;
        }
        int totalRows = playerQuestTreeNodes().size();
        int trackHeight = Math.max(1, playerQuestListHeight - 4);
        int thumbHeight = Math.max(18, trackHeight * playerQuestVisibleRows / Math.max(playerQuestVisibleRows, totalRows));
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        double relative = (mouseY - (playerQuestListY + 2) - thumbHeight / 2.0) / (double) thumbTravel;
        playerQuestScroll = Math.max(0, Math.min(maxScroll, (int) Math.round(relative * maxScroll)));
    }

    /**
     * Same sizing as the other scrollbars, with the total taken from the flattened node list.
     */
    private void drawPlayerQuestScrollbar(class_332 context) {
        int maxScroll = maxPlayerQuestScroll();
        if (maxScroll <= 0 || playerQuestListWidth <= 0) {
            return;
        }
        int totalRows = playerQuestTreeNodes().size();
        int trackX = playerQuestListX + playerQuestListWidth - 7;
        int trackY = playerQuestListY + 2;
        int trackHeight = playerQuestListHeight - 4;
        context.method_25294(trackX, trackY, trackX + 4, trackY + trackHeight, 0x66000000);
        int thumbHeight = Math.max(18, trackHeight * playerQuestVisibleRows / Math.max(playerQuestVisibleRows, totalRows));
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        int thumbY = trackY + Math.round(thumbTravel * (playerQuestScroll / (float) maxScroll));
        int thumbColor = draggingPlayerQuestScrollbar ? 0xFFE6E6E6 : 0xFF9A9A9A;
        context.method_25294(trackX - 1, thumbY, trackX + 5, thumbY + thumbHeight, thumbColor);
        context.method_49601(trackX - 1, thumbY, 6, thumbHeight, 0xFF444444);
    }

    /**
     * Used when a sub-editor replaces the field list. Zero width switches off the editor hit tests
     * and scrollbar, and the scroll resets so returning to the list starts at the top.
     */
    private void clearEditorViewport() {
        this.editorViewportX = 0;
        this.editorViewportY = 0;
        this.editorViewportWidth = 0;
        this.editorViewportHeight = 0;
        this.editorContentHeight = 0;
        this.editorScroll = 0;
        this.draggingEditorScrollbar = false;
    }

    /**
     * Sections take 19 pixels and fields 24; the layout loop in addEditor uses the same heights,
     * so the scroll bound matches the content drawn.
     */
    private int editorContentHeight(List<EditValue> values) {
        int height = 0;
        for (EditValue value : values) {
            height += value.section() ? 19 : 24;
        }
        return height;
    }

    private int maxEditorScroll() {
        return Math.max(0, this.editorContentHeight - this.editorViewportHeight);
    }

    private boolean isMouseOverEditor(double mouseX, double mouseY) {
        return this.editorViewportWidth > 0
                && mouseX >= this.editorViewportX
                && mouseX <= this.editorViewportX + this.editorViewportWidth
                && mouseY >= this.editorViewportY
                && mouseY <= this.editorViewportY + this.editorViewportHeight;
    }

    private boolean isMouseOverEditorScrollbar(double mouseX, double mouseY) {
        return this.maxEditorScroll() > 0
                && mouseX >= this.editorViewportX + this.editorViewportWidth - 12
                && mouseX <= this.editorViewportX + this.editorViewportWidth + 2
                && mouseY >= this.editorViewportY
                && mouseY <= this.editorViewportY + this.editorViewportHeight;
    }

    /**
     * Same mapping as updateTreeScrollFromMouse, but in pixels: the thumb ratio is viewport height
     * over content height, and the result is a pixel offset.
     */
    private void updateEditorScrollFromMouse(double mouseY) {
        int maxScroll = this.maxEditorScroll();
        if (maxScroll <= 0) {
            this.editorScroll = 0;
            return;
        }
        int trackHeight = Math.max(1, this.editorViewportHeight - 4);
        int thumbHeight = Math.max(18, trackHeight * this.editorViewportHeight / Math.max(this.editorViewportHeight, this.editorContentHeight));
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        double relative = (mouseY - (this.editorViewportY + 2) - thumbHeight / 2.0D) / thumbTravel;
        this.editorScroll = Math.max(0, Math.min(maxScroll, (int) Math.round(relative * maxScroll)));
    }

    /**
     * Also hidden while the select picker or a list editor is open, since they replace the
     * scrolled list.
     */
    private void drawEditorScrollbar(class_332 context) {
        if (this.maxEditorScroll() <= 0 || this.editorViewportWidth <= 0 || !this.activeSelectKey.isBlank() || !this.activeListKey.isBlank()) {
            return;
        }
        int trackX = this.editorViewportX + this.editorViewportWidth - 7;
        int trackY = this.editorViewportY + 2;
        int trackHeight = this.editorViewportHeight - 4;
        context.method_25294(trackX, trackY, trackX + 4, trackY + trackHeight, 0x66000000);

        int thumbHeight = Math.max(18, trackHeight * this.editorViewportHeight / Math.max(this.editorViewportHeight, this.editorContentHeight));
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        int thumbY = trackY + Math.round(thumbTravel * ((float) this.editorScroll / this.maxEditorScroll()));
        int thumbColor = this.draggingEditorScrollbar ? 0xFFE6E6E6 : 0xFF9A9A9A;
        context.method_25294(trackX - 1, thumbY, trackX + 5, thumbY + thumbHeight, thumbColor);
        context.method_49601(trackX - 1, thumbY, 6, thumbHeight, 0xFF444444);
    }

    /**
     * Closes every sub-editor and resets paging and scroll, then takes the row's ids.
     * ensureSelection then fills ids the row left blank, such as the first subcategory when a
     * category row is picked below category scope.
     */
    private void selectTreeRow(TreeRow row) {
        this.activeListKey = "";
        this.activeSelectKey = "";
        this.editingPositions = false;
        this.activeRewardVisualsKey = "";
        this.positionIndex = 0;
        this.listPage = 0;
        this.selectPage = 0;
        this.editorScroll = 0;
        this.selectedScope = row.type();
        this.selectedCategoryId = row.categoryId();
        this.selectedSubcategoryId = row.subcategoryId();
        this.selectedQuestIndex = row.questIndex();
        this.editorPage = 0;
        this.ensureSelection();
    }

    /**
     * A row is selected only when the scope and all three ids match, so a category row is not
     * highlighted while one of its quests is selected.
     */
    private boolean isSelectedTreeRow(TreeRow row) {
        return row.type().equals(this.selectedScope)
                && row.categoryId().equals(this.selectedCategoryId)
                && row.subcategoryId().equals(this.selectedSubcategoryId)
                && row.questIndex() == this.selectedQuestIndex;
    }

    /**
     * Dispatches on the dragged row's level and reselects the moved item where it now is. A
     * category moves before the target's category. A subcategory moves into the target's category,
     * before the target subcategory if that was the target, or to the end otherwise. A quest moves
     * into the target's subcategory, before the target quest, or to the end when dropped on a
     * header.
     */
    private void moveTreeRow(TreeRow source, TreeRow target) {
        if ("category".equals(source.type())) {
            moveCategory(source.categoryId(), target.categoryId());
            this.selectedScope = "category";
            this.selectedCategoryId = source.categoryId();
            this.selectedSubcategoryId = "";
            this.selectedQuestIndex = -1;
            this.status = "Categorie deplacee.";
            return;
        }
        if ("subcategory".equals(source.type())) {
            String targetCategory = "category".equals(target.type()) ? target.categoryId() : target.categoryId();
            String targetSubcategory = "subcategory".equals(target.type()) ? target.subcategoryId() : "";
            String movedSubcategory = moveSubcategory(source.categoryId(), source.subcategoryId(), targetCategory, targetSubcategory);
            this.selectedScope = "subcategory";
            this.selectedCategoryId = targetCategory;
            this.selectedSubcategoryId = movedSubcategory;
            this.selectedQuestIndex = -1;
            this.status = "Sous-categorie deplacee.";
            return;
        }
        if ("quest".equals(source.type())) {
            String targetCategory = target.categoryId();
            String targetSubcategory = "category".equals(target.type()) ? "" : target.subcategoryId();
            if (targetSubcategory.isBlank()) {
                // Dropped on a category: fall back to its first subcategory
                Category category = this.data.categories.get(targetCategory);
                targetSubcategory = category == null || category.subcategories.isEmpty() ? "" : category.subcategories.keySet().iterator().next();
            }
            // Integer.MAX_VALUE tells moveQuest to append instead of inserting before a quest.
            int targetIndex = "quest".equals(target.type()) ? target.questIndex() : Integer.MAX_VALUE;
            int movedIndex = moveQuest(source.categoryId(), source.subcategoryId(), source.questIndex(), targetCategory, targetSubcategory, targetIndex);
            this.selectedScope = "quest";
            this.selectedCategoryId = targetCategory;
            this.selectedSubcategoryId = targetSubcategory;
            this.selectedQuestIndex = movedIndex;
            this.status = "Quete deplacee.";
        }
    }

    private void addColumn(String title, int x, int y, int width, List<String> keys, int page, String selected, Consumer<String> select, Consumer<Integer> setPage) {
        this.labels.add(new LabelLine(title, x, y - 17, 0xFFEFCF5E));
        int start = page * 5;
        for (int index = 0; index < 5; index++) {
            int keyIndex = start + index;
            if (keyIndex >= keys.size()) {
                break;
            }
            String key = keys.get(keyIndex);
            String display = displayForKey(key);
            String prefix = key.equals(selected) ? "> " : "";
            class_2561 text = class_2561.method_43470(prefix + trim(display, width - 12));
            if (key.equals(selected)) {
                text = text.method_27661().method_27692(class_124.field_1060);
            }
            this.method_37063(class_4185.method_46430(text, button -> select.accept(key)).method_46434(x, y + index * 22, width, 18).method_46431());
        }
        int totalPages = Math.max(1, (int) Math.ceil(keys.size() / 5.0D));
        this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> setPage.accept(Math.max(0, page - 1))).method_46434(x, y + 110, 22, 18).method_46431()).field_22763 = page > 0;
        this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> setPage.accept(Math.min(totalPages - 1, page + 1))).method_46434(x + width - 22, y + 110, 22, 18).method_46431()).field_22763 = page < totalPages - 1;
        this.labels.add(new LabelLine((page + 1) + "/" + totalPages, x + 28, y + 110 + 5, 0xFFB8B8B8));
    }

    private void addQuestColumn(int x, int y, int width) {
        this.labels.add(new LabelLine("Quêtes", x, y - 17, 0xFFEFCF5E));
        Subcategory subcategory = selectedSubcategory();
        List<Quest> quests = subcategory == null ? List.of() : subcategory.quests;
        int start = this.questPage * 5;
        for (int index = 0; index < 5; index++) {
            int questIndex = start + index;
            if (questIndex >= quests.size()) {
                break;
            }
            Quest quest = quests.get(questIndex);
            String prefix = questIndex == this.selectedQuestIndex ? "> " : "";
            class_2561 text = class_2561.method_43470(prefix + trim(quest.title.isBlank() ? quest.id : quest.title, width - 12));
            if (questIndex == this.selectedQuestIndex) {
                text = text.method_27661().method_27692(class_124.field_1060);
            }
            this.method_37063(class_4185.method_46430(text, button -> {
                this.syncFieldsToModel();
                this.activeListKey = "";
                this.activeSelectKey = "";
                this.activeRewardVisualsKey = "";
                this.selectedQuestIndex = questIndex;
                this.editorScroll = 0;
                this.rebuildWidgets(false);
            }).method_46434(x, y + index * 22, width, 18).method_46431());
        }
        int totalPages = Math.max(1, (int) Math.ceil(quests.size() / 5.0D));
        this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> {
            this.questPage = Math.max(0, this.questPage - 1);
            this.rebuildWidgets(true);
        }).method_46434(x, y + 110, 22, 18).method_46431()).field_22763 = this.questPage > 0;
        this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> {
            this.questPage = Math.min(totalPages - 1, this.questPage + 1);
            this.rebuildWidgets(true);
        }).method_46434(x + width - 22, y + 110, 22, 18).method_46431()).field_22763 = this.questPage < totalPages - 1;
        this.labels.add(new LabelLine((this.questPage + 1) + "/" + totalPages, x + 28, y + 110 + 5, 0xFFB8B8B8));
    }

    /**
     * Shows one sub-editor when its mode is active, checked in the order positions, reward
     * visuals, select, list. Otherwise it lays out the field list for the current scope in a
     * scrollable viewport ending above the Duplicate and Delete row. Each value becomes a section
     * heading, a summary button that opens a sub-editor, or a free-text box bound for
     * syncFieldsToModel.
     */
    private void addEditor(int x, int y, int width) {
        this.labels.add(new LabelLine(this.editorTitle(), x, y - 17, 0xFFEFCF5E));
        if (this.editingPositions) {
            clearEditorViewport();
            addPositionEditor(x, y, width);
            return;
        }
        if (!this.activeRewardVisualsKey.isBlank()) {
            clearEditorViewport();
            addRewardVisualEditor(x, y, width, this.activeRewardVisualsKey);
            return;
        }
        if (!this.activeSelectKey.isBlank()) {
            clearEditorViewport();
            addSelectEditor(x, y, width, this.activeSelectKey);
            return;
        }
        if (!this.activeListKey.isBlank()) {
            clearEditorViewport();
            addListEditor(x, y, width, this.activeListKey);
            return;
        }
        List<EditValue> values = this.currentEditValues();
        // The Duplicate and Delete row sits 84 pixels above the panel bottom, and the viewport
        // ends 8 pixels above it, with a minimum height of 90.
        int actionY = this.panelY() + this.panelHeight() - 84;
        this.editorViewportX = x;
        this.editorViewportY = y;
        this.editorViewportWidth = width;
        this.editorViewportHeight = Math.max(90, actionY - y - 8);
        this.editorContentHeight = this.editorContentHeight(values);
        this.editorScroll = Math.max(0, Math.min(this.editorScroll, this.maxEditorScroll()));
        // The label column is a third of the width, kept within 76..104 pixels; fields take the
        // rest minus room for a scrollbar.
        int labelWidth = Math.min(104, Math.max(76, width / 3));
        int fieldX = x + labelWidth + 8;
        int scrollbarWidth = this.maxEditorScroll() > 0 ? 12 : 0;
        int fieldWidth = Math.max(80, x + width - fieldX - scrollbarWidth);

        int offsetY = 0;
        for (EditValue value : values) {
            int rowHeight = value.section() ? 19 : 24;
            // Each row is placed at its content offset minus the scroll; rows completely outside
            // the viewport get no widget or label.
            int fieldY = y + offsetY - this.editorScroll;
            offsetY += rowHeight;
            // Skip rows scrolled outside the viewport
            if (fieldY + rowHeight < y || fieldY > y + this.editorViewportHeight) {
                continue;
            }
            if (value.section()) {
                this.labels.add(new LabelLine(value.label(), x, fieldY + 5, 0xFFEFCF5E));
                continue;
            }
            this.labels.add(new LabelLine(value.label(), x, fieldY + 5, 0xFFB8B8B8));
            List<String> options = this.selectOptions(value.key());
            if ("positions".equals(value.key())) {
                // Positions belong to the selected quest, or to the source's filter in source
                // scope; the button opens the position editor at its first entry.
                Quest quest = this.selectedActionFilter();
                String summary = quest == null ? "Aucune position" : this.positionSummary(quest.positions);
                this.method_37063(class_4185.method_46430(class_2561.method_43470(trim(summary, fieldWidth - 12)), button -> {
                    this.syncFieldsToModel();
                    this.activeListKey = "";
                    this.activeSelectKey = "";
                    this.activeRewardVisualsKey = "";
                    this.editingPositions = true;
                    this.positionIndex = 0;
                    this.rebuildWidgets(false);
                }).method_46434(fieldX, fieldY, fieldWidth, 18).method_46431());
            } else if (this.isRewardVisualsKey(value.key())) {
                JsonArray visuals = this.rewardVisualsForCurrentScope(value.key());
                this.method_37063(class_4185.method_46430(class_2561.method_43470(trim(this.rewardVisualSummary(visuals), fieldWidth - 12)), button -> {
                    this.syncFieldsToModel();
                    this.activeListKey = "";
                    this.activeSelectKey = "";
                    this.editingPositions = false;
                    this.activeRewardVisualsKey = value.key();
                    this.rewardVisualIndex = 0;
                    this.rebuildWidgets(false);
                }).method_46434(fieldX, fieldY, fieldWidth, 18).method_46431());
            } else if (this.isListKey(value.key())) {
                // Uses the model's own list when the scope has one for this key, otherwise parses
                // the displayed comma-joined value.
                List<String> currentValues = this.listForCurrentScope(value.key());
                if (currentValues == null) {
                    currentValues = parseList(value.value());
                }
                this.method_37063(class_4185.method_46430(class_2561.method_43470(trim(this.listSummary(currentValues), fieldWidth - 12)), button -> {
                    this.syncFieldsToModel();
                    this.activeListKey = value.key();
                    this.activeSelectKey = "";
                    this.editingPositions = false;
                    this.activeRewardVisualsKey = "";
                    this.listPage = 0;
                    this.rebuildWidgets(false);
                }).method_46434(fieldX, fieldY, fieldWidth, 18).method_46431());
                // Draws a preview of the first entry inside the summary button, 4 pixels from its
                // left edge.
                this.addFirstPreview(value.key(), currentValues, fieldX + 4, fieldY + 1);
            } else if (options.isEmpty()) {
                class_342 field = new class_342(this.field_22793, fieldX, fieldY, fieldWidth, 18, class_2561.method_43470(value.label()));
                // A 2048-character limit leaves room for long comma-joined lists typed directly.
                field.method_1880(2048);
                field.method_1852(value.value());
                field.method_1863(text -> this.updateSuggestion(field, value.key()));
                this.updateSuggestion(field, value.key());
                this.fields.add(new FieldBinding(value.key(), field));
                this.method_37063(field);
            } else {
                // Keys with fixed choices show the normalized current value and open the paged
                // picker instead of taking free text.
                String selected = normalizeSelectValue(value.key(), value.value(), options);
                this.method_37063(class_4185.method_46430(class_2561.method_43470(trim(selected, fieldWidth - 18) + " ..."), button -> {
                    this.syncFieldsToModel();
                    this.activeListKey = "";
                    this.activeSelectKey = value.key();
                    this.editingPositions = false;
                    this.activeRewardVisualsKey = "";
                    this.selectPage = 0;
                    this.rebuildWidgets(false);
                }).method_46434(fieldX, fieldY, fieldWidth, 18).method_46431());
            }
        }
        // Duplicate works only on quests and sources. Delete is always offered, but
        // deleteSelection refuses to remove the last subcategory of a category or the last
        // category.
        boolean canDuplicate = ("quest".equals(this.selectedScope) && this.selectedQuest() != null)
                || ("experience_source".equals(this.selectedScope) && this.selectedExperienceSource() != null);
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Dupliquer"), button -> this.duplicateSelection()).method_46434(x, actionY, 70, 18).method_46431()).field_22763 = canDuplicate;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Supprimer"), button -> this.deleteSelection()).method_46434(x + 76, actionY, 72, 18).method_46431());
    }

    /**
     * Pages the allowed choices, 4 to 10 per page depending on the room below. Clicking a choice
     * writes it through applyCurrentField, sets a status and closes the picker. An empty choice
     * list closes the picker and draws nothing.
     */
    private void addSelectEditor(int x, int y, int width, String key) {
        List<String> options = this.selectOptions(key);
        if (options.isEmpty()) {
            this.activeSelectKey = "";
            return;
        }
        String current = currentSelectValue(key, options);
        this.labels.add(new LabelLine("Selection: " + this.selectLabel(key), x, y + 2, 0xFFB8B8B8));

        // Each choice takes 20 pixels, and 76 pixels at the bottom stay free. Example: 210 pixels
        // of room gives 10 choices per page.
        int rows = Math.max(4, Math.min(10, (this.panelY() + this.panelHeight() - 76 - (y + 24)) / 20));
        int totalPages = Math.max(1, (int) Math.ceil(options.size() / (double) rows));
        // Clamped, since the saved page may exceed the page count of a shorter list.
        this.selectPage = Math.max(0, Math.min(this.selectPage, totalPages - 1));
        int start = this.selectPage * rows;
        int rowY = y + 22;
        int rowWidth = Math.max(80, width - 2);
        for (int i = 0; i < rows; i++) {
            int optionIndex = start + i;
            if (optionIndex >= options.size()) {
                break;
            }
            String option = options.get(optionIndex);
            boolean selected = option.equals(current);
            class_2561 optionText = class_2561.method_43470((selected ? "> " : "") + trim(option, rowWidth - 14));
            if (selected) {
                optionText = optionText.method_27661().method_27692(class_124.field_1060);
            }
            this.method_37063(class_4185.method_46430(optionText, button -> {
                this.applyCurrentField(key, option);
                this.activeSelectKey = "";
                this.selectPage = 0;
                this.status = this.selectStatus(key, option);
                this.rebuildWidgets(false);
            }).method_46434(x, rowY + i * 20, rowWidth, 18).method_46431());
        }

        int pageY = rowY + rows * 20 + 3;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Prec."), button -> {
            this.selectPage = Math.max(0, this.selectPage - 1);
            this.rebuildWidgets(false);
        }).method_46434(x, pageY, 52, 18).method_46431()).field_22763 = this.selectPage > 0;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Suiv."), button -> {
            this.selectPage = Math.min(totalPages - 1, this.selectPage + 1);
            this.rebuildWidgets(false);
        }).method_46434(x + 58, pageY, 52, 18).method_46431()).field_22763 = this.selectPage < totalPages - 1;
        this.labels.add(new LabelLine("Page " + (this.selectPage + 1) + "/" + totalPages, x + 118, pageY + 5, 0xFFB8B8B8));
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Retour"), button -> {
            this.activeSelectKey = "";
            this.selectPage = 0;
            this.rebuildWidgets(false);
        }).method_46434(x + width - 60, pageY, 60, 18).method_46431());
    }

    /**
     * Edits the model's own list in place, so the X buttons remove entries straight from it. New
     * entries come from the add box through addListValue. Four entries show per page, each with a
     * preview when the key has one. A null list means no owner is selected, and the editor closes.
     */
    private void addListEditor(int x, int y, int width, String key) {
        List<String> values = this.listForCurrentScope(key);
        if (values == null) {
            this.activeListKey = "";
            return;
        }
        this.labels.add(new LabelLine(this.listTitle(key) + " - " + values.size() + " entree(s)", x, y + 2, 0xFFB8B8B8));
        int addY = y + 21;
        int addWidth = Math.max(100, width - 142);
        this.listAddField = new class_342(this.field_22793, x, addY, addWidth, 18, class_2561.method_43470("Ajouter"));
        this.listAddField.method_1880(2048);
        this.listAddField.method_1863(text -> this.updateSuggestion(this.listAddField, key));
        this.updateSuggestion(this.listAddField, key);
        this.method_37063(this.listAddField);
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Ajouter"), button -> this.addListValue()).method_46434(x + addWidth + 6, addY, 66, 18).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Retour"), button -> {
            this.activeListKey = "";
            this.listPage = 0;
            this.rebuildWidgets(false);
        }).method_46434(x + addWidth + 76, addY, 60, 18).method_46431());

        int rows = 4;
        int rowY = addY + 28;
        int start = this.listPage * rows;
        int rowWidth = width - 26;
        for (int i = 0; i < rows; i++) {
            int valueIndex = start + i;
            if (valueIndex >= values.size()) {
                break;
            }
            String value = values.get(valueIndex);
            this.previews.add(new PreviewLine(key, value, x + 4, rowY + i * 22 + 1, 18));
            // The entry text is a button with an empty handler and field_22763 set to false, so it
            // reads as a row and does nothing when clicked.
            this.method_37063(class_4185.method_46430(class_2561.method_43470(trim(displayListValue(key, value), rowWidth - 48)), button -> {
            }).method_46434(x, rowY + i * 22, rowWidth, 18).method_46431()).field_22763 = false;
            this.method_37063(class_4185.method_46430(class_2561.method_43470("X"), button -> {
                // valueIndex was captured when the page was built; the rebuild after removal
                // renumbers the remaining rows.
                values.remove(valueIndex);
                this.status = "Entree retiree: " + value;
                // Keeps the page in range after a removal. Example: 5 entries on page 1; removing
                // one leaves 4, so the last page is 0.
                int maxPage = Math.max(0, (int) Math.ceil(values.size() / (double) rows) - 1);
                this.listPage = Math.min(this.listPage, maxPage);
                this.rebuildWidgets(false);
            }).method_46434(x + width - 22, rowY + i * 22, 22, 18).method_46431());
        }

        int totalPages = Math.max(1, (int) Math.ceil(values.size() / (double) rows));
        int pageY = rowY + rows * 22 + 2;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> {
            this.listPage = Math.max(0, this.listPage - 1);
            this.rebuildWidgets(false);
        }).method_46434(x, pageY, 22, 18).method_46431()).field_22763 = this.listPage > 0;
        this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> {
            this.listPage = Math.min(totalPages - 1, this.listPage + 1);
            this.rebuildWidgets(false);
        }).method_46434(x + 28, pageY, 22, 18).method_46431()).field_22763 = this.listPage < totalPages - 1;
        this.labels.add(new LabelLine("Page " + (this.listPage + 1) + "/" + totalPages, x + 58, pageY + 5, 0xFFB8B8B8));
        // Per-key help text; the rule format matches what normalizeExperienceRule accepts.
        String listHelp = switch (key) {
            case "experienceRules" -> "Format: minecraft:diamond_ore = 0.25";
            case "experience_lore" -> "Placeholders: %curCount% / %maxCount%";
            default -> "Tab = completer, Entree = ajouter";
        };
        this.labels.add(new LabelLine(listHelp, x + 170, pageY + 5, 0xFF8F8F8F));
    }

    /**
     * One row of the field list: a section heading (blank key, drawn as a colored label) or a
     * keyed value shown as its current text.
     */
    private record EditValue(String key, String label, String value, boolean section) {
        private EditValue(String key, String label, String value) {
            this(key, label, value, false);
        }

        private static EditValue section(String label) {
            return new EditValue("", label, "", true);
        }
    }

    /**
     * Edits the positions of the selected quest, or of the source's filter, one at a time.
     * Navigation, add, remove and back each sync the five boxes first, so typed coordinates are
     * kept. Without a target quest the mode switches itself off.
     */
    private void addPositionEditor(int x, int y, int width) {
        Quest quest = selectedActionFilter();
        if (quest == null) {
            editingPositions = false;
            return;
        }
        // With no positions, only Add and Back are shown; Add appends a zeroed position and opens
        // it.
        if (quest.positions.isEmpty()) {
            labels.add(new LabelLine("Positions - aucune entrée", x, y + 2, -4671304));
            labels.add(new LabelLine("Aucune position configurée.", x, y + 28, -7368817));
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

        // Clamped because positions may have been removed since the index was saved.
        positionIndex = Math.max(0, Math.min(positionIndex, quest.positions.size() - 1));
        QuestPosition position = quest.positions.get(positionIndex);
        labels.add(new LabelLine("Position " + (positionIndex + 1) + "/" + quest.positions.size(), x, y + 2, -4671304));

        int firstRowY = y + 22;
        // Label column is a fifth of the width, kept within 42..62 pixels; each field row is 24
        // pixels apart.
        int labelWidth = Math.min(62, Math.max(42, width / 5));
        int fieldX = x + labelWidth;
        int fieldWidth = Math.max(80, width - labelWidth);
        addPositionField("server", "Serveur", position.server, x, fieldX, firstRowY, fieldWidth, 128);
        addPositionField("world", "Monde", position.world, x, fieldX, firstRowY + 24, fieldWidth, 128);
        addPositionField("x", "X", String.valueOf(position.x), x, fieldX, firstRowY + 48, fieldWidth, 16);
        addPositionField("y", "Y", String.valueOf(position.y), x, fieldX, firstRowY + 72, fieldWidth, 16);
        addPositionField("z", "Z", String.valueOf(position.z), x, fieldX, firstRowY + 96, fieldWidth, 16);

        int navigationY = firstRowY + 124;
        class_4185 previousButton = method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> {
            syncPositionFieldsToModel();
            positionIndex = Math.max(0, positionIndex - 1);
            rebuildWidgets(false);
        }).method_46434(x, navigationY, 22, 18).method_46431());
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
        method_37063(class_4185.method_46430(class_2561.method_43470("Supprimer"), button -> {
            syncPositionFieldsToModel();
            // The sync just before removal writes through the bindings' stored index, so edits
            // land in the entry about to be removed and the others keep theirs.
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

    /**
     * Creates a labeled box for one position property and binds it to the current positionIndex,
     * which syncPositionFieldsToModel uses later.
     */
    private void addPositionField(String key, String label, String value, int labelX, int fieldX, int y, int fieldWidth, int maxLength) {
        labels.add(new LabelLine(label, labelX, y + 5, -4671304));
        class_342 field = new class_342(field_22793, fieldX, y, fieldWidth, 18, class_2561.method_43470(label));
        field.method_1880(maxLength);
        field.method_1852(value == null ? "" : value);
        positionFields.add(new PositionFieldBinding(positionIndex, key, field));
        method_37063(field);
    }

    /**
     * Server and world are trimmed. Coordinates that fail to parse keep their previous value, and
     * negatives are allowed. Bindings whose index no longer exists are skipped.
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
                case "x" -> position.x = parseAnyInt(value, position.x);
                case "y" -> position.y = parseAnyInt(value, position.y);
                case "z" -> position.z = parseAnyInt(value, position.z);
                default -> {
                }
            }
        }
    }

    /**
     * Same pattern as the position editor, but on a JsonArray of objects with type, name, quantity
     * and an optional customModelData. The array is the model's own, so edits go straight into
     * what save serializes.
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

        rewardVisualIndex = Math.max(0, Math.min(rewardVisualIndex, visuals.size() - 1));
        JsonObject visual = rewardVisualAt(visuals, rewardVisualIndex);
        labels.add(new LabelLine("Récompense visuelle " + (rewardVisualIndex + 1) + "/" + visuals.size(), x, y + 2, -4671304));

        int firstRowY = y + 22;
        int labelWidth = Math.min(72, Math.max(52, width / 5));
        int fieldX = x + labelWidth;
        int fieldWidth = Math.max(80, width - labelWidth);
        addRewardVisualField("type", "Type", string(visual, "type", "itemstack"), x, fieldX, firstRowY, fieldWidth, 64);
        addRewardVisualField("name", "Nom / ID", string(visual, "name", ""), x, fieldX, firstRowY + 24, fieldWidth, 256);
        // Quantity is shown as at least 1, matching the lower bound applied on sync.
        addRewardVisualField("quantity", "Quantité", String.valueOf(Math.max(1, integer(visual, "quantity", 1))), x, fieldX, firstRowY + 48, fieldWidth, 8);
        int customModelData = Math.max(0, integer(visual, "customModelData", 0));
        // A customModelData of 0 or less is shown as an empty box, and an empty box removes the
        // property on sync.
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

    /**
     * Only the name box gets completion. The completion key is looked up again on each keystroke
     * from the type box built just before it, so typing "pokemon" as type switches the suggestions
     * to species ids.
     */
    private void addRewardVisualField(String key, String label, String value, int labelX, int fieldX, int y, int fieldWidth, int maxLength) {
        labels.add(new LabelLine(label, labelX, y + 5, -4671304));
        class_342 field = new class_342(field_22793, fieldX, y, fieldWidth, 18, class_2561.method_43470(label));
        field.method_1880(maxLength);
        field.method_1852(value == null ? "" : value);
        if ("name".equals(key)) {
            int visualIndex = rewardVisualIndex;
            field.method_1863(text -> updateSuggestion(field, rewardVisualCompletionKey(visualIndex)));
            updateSuggestion(field, rewardVisualCompletionKey(visualIndex));
        }
        rewardVisualFields.add(new RewardVisualFieldBinding(rewardVisualIndex, key, field));
        method_37063(field);
    }

    /**
     * Prefers the live type box text for this index, then the stored type, and returns "pokemon"
     * only for a case-insensitive "pokemon"; every other type completes against item ids.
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
     * A blank type becomes itemstack and name is trimmed. A quantity below 1 is raised to 1, and
     * unparsable text keeps the stored quantity. A blank, zero or negative customModelData removes
     * the property, so it is not saved.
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
                case "type" -> visual.addProperty("type", value == null || value.isBlank() ? "itemstack" : value.trim());
                case "name" -> visual.addProperty("name", value == null ? "" : value.trim());
                case "quantity" -> visual.addProperty("quantity", Math.max(1, parseAnyInt(value, integer(visual, "quantity", 1))));
                case "customModelData" -> {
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

    /**
     * Default visual: an itemstack type, an empty name, and quantity 1.
     */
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

    /**
     * Keys whose value is a JsonArray of visuals, edited by addRewardVisualEditor rather than as a
     * string list.
     */
    private boolean isRewardVisualsKey(String key) {
        return "rewardVisuals".equals(key)
            || "category_rewardVisuals".equals(key)
            || "subcategory_rewardVisuals".equals(key)
            || "experience_visuals".equals(key);
    }

    /**
     * Chooses the array by key, not by selectedScope; the source key is checked first. Returns
     * null when the owner isn't selected, which closes the visual editor.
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
     * Summarizes only the first visual plus a count of the rest. Example: two visuals whose first
     * is minecraft:diamond with quantity 3 give "2 visuels: minecraft:diamond x3 +1".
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

    /**
     * Normalizes the text for the key; input that can't be normalized, such as a bad rule, becomes
     * blank and is dropped without a message. Duplicates are refused except in lore lists, where
     * repeated lines are allowed. It then clears the box and jumps to the last page. Example: 9
     * entries give page ceil(9 / 4) - 1 = 2.
     */
    private void addListValue() {
        if (activeListKey.isBlank() || listAddField == null) {
            return;
        }
        String value = normalizeListValue(activeListKey, listAddField.method_1882());
        if (value.isBlank()) {
            return;
        }
        List<String> values = listForCurrentScope(activeListKey);
        if (values == null) {
            return;
        }
        if (!isRewardLoreKey(activeListKey) && values.contains(value)) {
            status = "Entree deja presente: " + value;
        } else {
            values.add(value);
            status = "Entree ajoutee: " + value;
        }
        listAddField.method_1852("");
        listPage = Math.max(0, (int) Math.ceil(values.size() / 4.0) - 1);
        rebuildWidgets(false);
    }

    /**
     * Tab replaces only the token after the last comma with the candidate, so earlier entries in
     * the box are kept.
     */
    private boolean acceptListSuggestion() {
        if (listAddField == null || activeListKey.isBlank()) {
            return false;
        }
        String candidate = completionCandidate(activeListKey, listAddField.method_1882());
        if (candidate.isBlank()) {
            return false;
        }
        listAddField.method_1852(replaceCurrentToken(listAddField.method_1882(), candidate));
        updateSuggestion(listAddField, activeListKey);
        return true;
    }

    /**
     * Keys edited through the list editor and shown as summaries in the field list, instead of as
     * free text.
     */
    private boolean isListKey(String key) {
        return switch (key) {
            case "actions", "targets", "items", "blocks", "tools", "pokemon", "labels", "types", "names", "originalPokemon", "originalLabels", "originalTypes", "originalNames", "evolutionPokemon", "evolutionLabels", "evolutionTypes", "evolutionNames", "bossTypes", "evTypes", "fusions", "npcs", "servers", "worlds", "commands", "rewardCommands", "rewardRecipes", "rewardLore", "experience_lore", "experienceRules", "category_rewardCommands", "category_rewardRecipes", "category_rewardLore", "subcategory_rewardCommands", "subcategory_rewardRecipes", "subcategory_rewardLore" -> true;
            default -> false;
        };
    }

    /**
     * Lore keys allow repeated lines, since lore is ordered text rather than a set of ids.
     */
    private boolean isRewardLoreKey(String key) {
        return "rewardLore".equals(key)
            || "experience_lore".equals(key)
            || "category_rewardLore".equals(key)
            || "subcategory_rewardLore".equals(key);
    }

    /**
     * In source scope, lore and rules belong to the source and every other key to its filter
     * quest. Otherwise category and subcategory reward keys go to their owners and the rest to the
     * selected quest. Null means no owner is selected.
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

    /**
     * Unknown keys get a new list not attached to the quest, so additions to it are not kept.
     */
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
            default -> new ArrayList<>();
        };
    }

    /**
     * Shows up to two entries and a count of the rest. Example: [a, b, c] gives "3 entree(s): a, b
     * +1".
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

    /**
     * Shows the first position, prefixed by whichever of server and world are set. Example: server
     * "hub", blank world, at 10, 64, -5, with one more position gives "2 positions: hub 10, 64, -5
     * +1".
     */
    private String positionSummary(List<QuestPosition> positions) {
        if (positions == null || positions.isEmpty()) {
            return "Aucune position - cliquer pour ajouter";
        }
        QuestPosition first = positions.getFirst();
        String scope = first.world.isBlank() ? first.server : first.server.isBlank() ? first.world : first.server + "/" + first.world;
        String location = (scope.isBlank() ? "" : scope + " ") + first.x + ", " + first.y + ", " + first.z;
        if (positions.size() > 1) {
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

    /**
     * Queues a 16-pixel preview of the first entry when the key has an icon or model to show.
     */
    private void addFirstPreview(String key, List<String> values, int x, int y) {
        if (values == null || values.isEmpty() || !hasVisualPreview(key)) {
            return;
        }
        previews.add(new PreviewLine(key, values.getFirst(), x, y, 16));
    }

    /**
     * Pokémon keys show a model; item, block, tool and recipe keys show an item icon; other keys
     * show nothing.
     */
    private boolean hasVisualPreview(String key) {
        if (isPokemonListKey(key)) {
            return true;
        }
        return switch (key) {
            case "items", "blocks", "tools", "rewardRecipes", "category_rewardRecipes", "subcategory_rewardRecipes" -> true;
            default -> false;
        };
    }

    /**
     * Keys whose values name species; their previews are drawn as 3D models and their list values
     * through localized names.
     */
    private boolean isPokemonListKey(String key) {
        return switch (key) {
            case "pokemon", "names", "originalPokemon", "originalNames", "evolutionPokemon", "evolutionNames" -> true;
            default -> false;
        };
    }

    /**
     * Keys with fixed choices. Action choices are every TrainerActionType name in declaration
     * order; other keys return an empty list, which makes them free text.
     */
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

    /**
     * Reads the key's current text from the field list and normalizes it; a key not in the list
     * shows the first choice.
     */
    private String currentSelectValue(String key, List<String> options) {
        for (EditValue value : currentEditValues()) {
            if (value.key().equals(key)) {
                return normalizeSelectValue(key, value.value(), options);
            }
        }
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

    /**
     * Keys with their own normalizer use it, so a value such as "daily" for type gives "DAILY".
     * Other keys match a choice ignoring case and fall back to the first choice.
     */
    private String normalizeSelectValue(String key, String value, List<String> options) {
        if ("type".equals(key)) {
            return normalizeQuestType(value);
        }
        if ("subcategory_mode".equals(key)) {
            return normalizeMode(value);
        }
        if ("category_tutorial".equals(key)) {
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
        return options.isEmpty() ? raw : options.getFirst();
    }

    private void cycleSelect(String key, String value, List<String> options, int direction) {
        if (options.isEmpty()) {
            return;
        }
        syncFieldsToModel();
        String current = normalizeSelectValue(key, value, options);
        int currentIndex = options.indexOf(current);
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        String next = options.get(Math.floorMod(currentIndex + direction, options.size()));
        applyCurrentField(key, next);
        status = selectStatus(key, next);
        rebuildWidgets(false);
    }

    /**
     * Status text shown after a choice is applied.
     */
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

    /**
     * Writes to the item the editor shows: the source in source scope, the quest or subcategory
     * when that scope's item exists, and otherwise the selected category.
     */
    private void applyCurrentField(String key, String value) {
        ExperienceSource source = selectedExperienceSource();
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
     * Tries the reward visual name box whose method_25370() is true first, then the bound field
     * box in the same state. Once such a box has no candidate it returns false without checking
     * the others, letting Tab reach the parent handler.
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

    /**
     * Sets the box's ghost text from the current token.
     */
    private void updateSuggestion(class_342 field, String key) {
        field.method_1887(completionFor(key, field.method_1882()));
    }

    /**
     * Works on the text after the last comma. Example: "minecraft:stone, dia" with candidate
     * "minecraft:diamond" gives " -> minecraft:diamond", because "dia" is a prefix of the path but
     * not of the full id.
     */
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
        if (loweredCandidate.startsWith(lowered)) {
            return candidate.substring(Math.min(prefix.length(), candidate.length()));
        }
        return " -> " + candidate;
    }

    // No suggestion once the current token already matches a candidate, with or without its namespace.
    private String completionCandidate(String key, String text) {
        // Candidates match on the full id or on the part after ':', so "stone" finds
        // "minecraft:stone". The first match in list order wins, and most lists are sorted, so the
        // alphabetically first id is suggested.
        String prefix = currentToken(text);
        if (prefix.isBlank()) {
            return "";
        }
        String lowered = prefix.toLowerCase(Locale.ROOT);
        for (String candidate : completionCandidates(key)) {
            String loweredCandidate = candidate.toLowerCase(Locale.ROOT);
            String path = loweredCandidate.contains(":") ? loweredCandidate.substring(loweredCandidate.indexOf(':') + 1) : loweredCandidate;
            if (loweredCandidate.equals(lowered) || path.equals(lowered)) {
                return "";
            }
        }
        for (String candidate : completionCandidates(key)) {
            String loweredCandidate = candidate.toLowerCase(Locale.ROOT);
            String path = loweredCandidate.contains(":") ? loweredCandidate.substring(loweredCandidate.indexOf(':') + 1) : loweredCandidate;
            if ((loweredCandidate.startsWith(lowered) || path.startsWith(lowered)) && !candidate.equals(prefix)) {
                return candidate;
            }
        }
        return "";
    }

    /**
     * Registries and species are read and sorted on each call. Category and subcategory reward
     * keys share the base key's candidates through baseListKey.
     */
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

    /**
     * Starts with "*", which new quests and sources use as their default target, followed by the
     * sorted registry ids.
     */
    private List<String> targetCompletionCandidates() {
        List<String> candidates = new ArrayList<>();
        candidates.add("*");
        class_7923.field_41177.method_10235().stream()
                .map(class_2960::toString)
                .sorted()
                .forEach(candidates::add);
        return candidates;
    }

    /**
     * Merges the server-provided names, ids of the easy_npc namespace in four spellings, and UUIDs
     * of loaded NPC entities. The LinkedHashSet drops duplicates while keeping that order.
     */
    private List<String> npcCompletionCandidates() {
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

    /**
     * Adds nothing when no world is loaded; otherwise every entity that passes isEasyNpcEntity
     * contributes its own UUID and any UUID its accessors return.
     */
    private void addLoadedNpcEntityCompletionCandidates(Set<String> candidates) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            return;
        }
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (!isEasyNpcEntity(entity)) {
                continue;
            }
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

    /**
     * Recognises an NPC by its type id's namespace, or failing that by "easy_npc" or "easynpc" in
     * its class name.
     */
    private boolean isEasyNpcEntity(class_1297 entity) {
        if (entity == null) {
            return false;
        }
        class_2960 id = class_7923.field_41177.method_10221(entity.method_5864());
        if (id != null && "easy_npc".equals(id.method_12836())) {
            return true;
        }
        String className = entity.getClass().getName().toLowerCase(Locale.ROOT);
        return className.contains("easy_npc") || className.contains("easynpc");
    }

    /**
     * Any lookup or call failure returns null, so an absent accessor is simply skipped.
     */
    private Object invokeNoArg(Object target, String methodName) {
        if (target == null || methodName == null || methodName.isBlank()) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(methodName);
            if (method.getParameterCount() != 0) {
                return null;
            }
            return method.invoke(target);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * A UUID object and any other non-null value both go through their text, and the string
     * overload validates it.
     */
    private void addNpcUuidCompletionCandidates(Set<String> candidates, Object value) {
        if (value instanceof UUID uuid) {
            addNpcUuidCompletionCandidates(candidates, uuid.toString());
            return;
        }
        if (value != null) {
            addNpcUuidCompletionCandidates(candidates, value.toString());
        }
    }

    /**
     * Adds six spellings: dashed and compact, each bare and with "npc:" and "uuid:" prefixes.
     * Invalid text adds none.
     */
    private void addNpcUuidCompletionCandidates(Set<String> candidates, String rawUuid) {
        String uuid = normalizeUuidText(rawUuid);
        if (uuid.isBlank()) {
            return;
        }
        candidates.add(uuid);
        candidates.add("npc:" + uuid);
        candidates.add("uuid:" + uuid);
        String compact = uuid.replace("-", "");
        candidates.add(compact);
        candidates.add("npc:" + compact);
        candidates.add("uuid:" + compact);
    }

    /**
     * Accepts 32 hex digits with or without dashes and returns the canonical dashed lowercase
     * form. Anything UUID.fromString rejects gives an empty string.
     */
    private String normalizeUuidText(String rawUuid) {
        if (rawUuid == null || rawUuid.isBlank()) {
            return "";
        }
        String candidate = rawUuid.trim();
        String compact = candidate.replace("-", "");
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
        try {
            return UUID.fromString(candidate).toString();
        } catch (IllegalArgumentException ignored) {
            return "";
        }
    }

    /**
     * Merges the seed labels with those of every non-null species and form, drops blanks, and
     * sorts alphabetically.
     */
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
        return labels.stream()
                .filter(label -> label != null && !label.isBlank())
                .sorted()
                .toList();
    }

    /**
     * Replaces only the text after the last comma. Example: "a, b" with "minecraft:c" gives "a,
     * minecraft:c"; text without a comma is replaced whole.
     */
    private static String replaceCurrentToken(String text, String value) {
        if (text == null || text.isBlank()) {
            return value;
        }
        int comma = text.lastIndexOf(',');
        if (comma < 0) {
            return value;
        }
        return text.substring(0, comma + 1) + " " + value;
    }

    /**
     * Trimmed text after the last comma, or the whole text when there is no comma.
     */
    private static String currentToken(String text) {
        if (text == null) {
            return "";
        }
        int comma = text.lastIndexOf(',');
        return text.substring(comma + 1).trim();
    }

    /**
     * Bare ids get a namespace: items, tools, blocks and recipes get minecraft, species keys get
     * cobblemon. Example: "Pikachu" in the pokemon list becomes "cobblemon:pikachu".
     */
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
        // Splits at the last '=' and accepts a comma as the decimal mark. Negative or non-finite
        // amounts are rejected. Example: "diamond_ore = 0,25" gives "minecraft:diamond_ore =
        // 0.25", and an amount of 0 is written as "0".
        int separator = value.lastIndexOf('=');
        if (separator <= 0 || separator >= value.length() - 1) {
            return "";
        }
        String target = normalizeIdentifierText(value.substring(0, separator).trim(), "minecraft");
        try {
            double experience = Double.parseDouble(value.substring(separator + 1).trim().replace(',', '.'));
            if (target.isBlank() || !Double.isFinite(experience) || experience < 0) {
                return "";
            }
            return target + " = " + formatDouble(experience);
        } catch (NumberFormatException exception) {
            return "";
        }
    }

    /**
     * Text that already has a namespace is kept as typed; only bare text is lowercased and
     * prefixed.
     */
    private static String normalizeIdentifierText(String value, String namespace) {
        if (value.isBlank() || value.contains(":")) {
            return value;
        }
        return namespace + ":" + value.toLowerCase(Locale.ROOT);
    }

    /**
     * Species entries show their localized name; other entries show the stored text.
     */
    private String displayListValue(String key, String value) {
        if (isPokemonListKey(key)) {
            String normalized = normalizeIdentifierText(value, "cobblemon");
            return TrackerSelectionScreen.localizedPokemonName(normalized, value);
        }
        return value;
    }

    /**
     * Category and subcategory reward keys map to the quest key of the same kind, for completion
     * and normalization.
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

    /**
     * A source is copied through a JSON round trip, given " (copie)" and a unique id from that new
     * name, then appended, selected and scrolled into view. A quest is copied the same way within
     * its subcategory, with "_copie" added to its id and made unique.
     */
    private void duplicateSelection() {
        if ("experience_source".equals(selectedScope)) {
            syncFieldsToModel();
            ExperienceSource source = selectedExperienceSource();
            if (source == null) return;
            ExperienceSource copy = source.copy();
            copy.displayName = source.displayName + " (copie)";
            copy.id = uniqueExperienceSourceId(copy.displayName);
            data.experienceSources.add(copy);
            selectedExperienceSourceIndex = data.experienceSources.size() - 1;
            experienceSourceScroll = Math.max(0, data.experienceSources.size() - experienceSourceVisibleRows);
            status = "Moyen d'EXP duplique.";
            rebuildWidgets(false);
            return;
        }
        if (!"quest".equals(selectedScope)) return;
        syncFieldsToModel();
        Subcategory subcategory = selectedSubcategory();
        Quest quest = selectedQuest();
        if (subcategory == null || quest == null) return;
        Quest copy = quest.copy();
        copy.id = uniqueQuestId(subcategory, quest.id + "_copie");
        copy.title = quest.title + " (copie)";
        subcategory.quests.add(copy);
        selectedQuestIndex = subcategory.quests.size() - 1;
        status = "Quête dupliquée.";
        rebuildWidgets(false);
    }

    /**
     * Removes the selected item within limits: a category's last subcategory and the last category
     * are never removed. After a quest is removed, the quest now at the same index, or the new
     * last one, is selected; the subcategory is selected when none remain.
     */
    private void deleteSelection() {
        syncFieldsToModel();
        if ("experience_source".equals(selectedScope)) {
            if (selectedExperienceSourceIndex < 0 || selectedExperienceSourceIndex >= data.experienceSources.size()) return;
            data.experienceSources.remove(selectedExperienceSourceIndex);
            // Deleting the only source leaves the index at -1, the empty-list value.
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
            selectedScope = selectedQuestIndex >= 0 ? "quest" : "subcategory";
            status = "Quête supprimée.";
            rebuildWidgets(false);
            return;
        }
        Category category = selectedCategory();
        if ("subcategory".equals(selectedScope) && category != null && selectedSubcategoryId != null && category.subcategories.size() > 1) {
            category.subcategories.remove(selectedSubcategoryId);
            selectedSubcategoryId = "";
            selectedScope = "category";
            status = "Sous-catégorie supprimée.";
            rebuildWidgets(false);
            return;
        }
        if ("category".equals(selectedScope) && data.categories.size() > 1) {
            data.categories.remove(selectedCategoryId);
            selectedCategoryId = "";
            selectedScope = "category";
            status = "Catégorie supprimée.";
            rebuildWidgets(false);
        }
    }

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
     * Syncs first so text still in the boxes is included, then sends both documents in one packet.
     */
    private void save() {
        syncFieldsToModel();
        status = "Sauvegarde envoyée au serveur...";
        ClientPlayNetworking.send(new TrainerQuestEditorSavePayload(data.toJson(), data.experienceSourcesToJson()));
        rebuildWidgets(false);
    }

    /**
     * Copies the positions, then the reward visuals, then every bound text box into the item the
     * editor shows, choosing the owner the same way as applyCurrentField. Blank ids are replaced
     * with generated unique ones, so the saved data always carries an id.
     */
    private void syncFieldsToModel() {
        syncPositionFieldsToModel();
        syncRewardVisualFieldsToModel();
        if (fields.isEmpty()) return;
        ExperienceSource source = selectedExperienceSource();
        Quest quest = selectedQuest();
        Subcategory subcategory = selectedSubcategory();
        Category category = selectedCategory();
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
        if ("experience_source".equals(selectedScope) && source != null && source.id.isBlank()) {
            source.id = uniqueExperienceSourceId(source.displayName, source);
        }
        if ("quest".equals(selectedScope) && quest != null && quest.id.isBlank()) quest.id = uniqueQuestId(subcategory, "quete");
    }

    /**
     * The id key renames the selected category, keeping its place; the other keys overwrite
     * fields, with experience parsed as a non-negative long.
     */
    private void applyCategoryField(Category category, String key, String value) {
        if ("category_id".equals(key)) renameCategory(value);
        else if ("category_display".equals(key)) category.displayName = value;
        else if ("category_tutorial".equals(key)) category.tutorial = Boolean.parseBoolean(value);
        else if ("category_rewardExperience".equals(key)) category.rewardExperience = parseLong(value, 0L);
        else if ("category_rewardCommands".equals(key)) category.rewardCommands = parseList(value);
        else if ("category_rewardRecipes".equals(key)) category.rewardRecipes = parseList(value);
    }

    /**
     * Same as applyCategoryField, for the selected subcategory; mode is normalized to ORDERED or
     * RANDOM.
     */
    private void applySubcategoryField(Subcategory subcategory, String key, String value) {
        if ("subcategory_id".equals(key)) renameSubcategory(value);
        else if ("subcategory_display".equals(key)) subcategory.displayName = value;
        else if ("subcategory_mode".equals(key)) subcategory.mode = normalizeMode(value);
        else if ("subcategory_rewardExperience".equals(key)) subcategory.rewardExperience = parseLong(value, 0L);
        else if ("subcategory_rewardCommands".equals(key)) subcategory.rewardCommands = parseList(value);
        else if ("subcategory_rewardRecipes".equals(key)) subcategory.rewardRecipes = parseList(value);
    }

    /**
     * Amount is at least 1, and failures also give 1. Level limits become null when blank,
     * non-numeric or not positive. Action lists are normalized and deduplicated, and never empty.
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
     * Changing the display name also regenerates the id from it, leaving this source out of the
     * collision check so it can keep its own id. Keys not owned by the source go to its filter
     * quest.
     */
    private void applyExperienceSourceField(ExperienceSource source, String key, String value) {
        switch (key) {
            case "experience_display" -> {
                source.displayName = value == null ? "" : value;
                source.id = uniqueExperienceSourceId(source.displayName, source);
            }
            case "experience_description" -> source.description = value == null ? "" : value;
            case "experience_enabled" -> source.enabled = Boolean.parseBoolean(value);
            case "experience_amount" -> source.experience = parseDouble(value, source.experience);
            case "experience_daily_limit" -> source.dailyLimit = parseNullableDouble(value);
            // The action picker stores a single action, replacing any list loaded from the file.
            case "experience_action" -> source.filter.actions = new ArrayList<>(List.of(normalizeAction(value)));
            default -> applyQuestField(source.filter, key, value);
        }
    }

    /**
     * Picks the rows for the current scope. In source scope with nothing selected it returns no
     * rows rather than falling back to the tree selection.
     */
    private List<EditValue> currentEditValues() {
        ExperienceSource source = "experience_source".equals(selectedScope) ? selectedExperienceSource() : null;
        if (source != null) return experienceSourceEditValues(source);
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

    /**
     * Only the first filter action is shown; with no actions it shows BATTLE_VICTORY.
     */
    private List<EditValue> experienceSourceEditValues(ExperienceSource source) {
        Quest filter = source.filter;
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

    private int editorPageCount() {
        return 1;
    }

    /**
     * Heading above the editor, matching the scope it shows.
     */
    private String editorTitle() {
        if ("experience_source".equals(selectedScope)) return selectedExperienceSource() == null ? "Aucun moyen d'EXP" : "Edition moyen d'EXP";
        if ("quest".equals(selectedScope) && selectedQuest() != null) return "Édition quête";
        if ("subcategory".equals(selectedScope) && selectedSubcategory() != null) return "Édition sous-catégorie";
        return "Édition catégorie";
    }

    /**
     * On the player tab the status is drawn under the tabs; on the others it is drawn in the
     * footer, to the left of the Save button. Messages starting with "Erreur" or containing
     * "introuvable" are red; all others are green.
     */
    private void drawStatus(class_332 context, int panelX, int panelY) {
        String visibleStatus = "players".equals(adminTab) ? playerStatus : status;
        if (visibleStatus.isBlank()) return;
        int footerButtonX = panelX + panelWidth() - 18 - 162;
        int statusWidth = Math.max(80, footerButtonX - contentX() - 10);
        int color = visibleStatus.startsWith("Erreur") || visibleStatus.contains("introuvable") ? 0xFFFF6B6B : 0xFF8DF58D;
        if ("players".equals(adminTab)) {
            context.method_27535(this.field_22793, class_2561.method_43470(trim(visibleStatus, contentWidth() - 16)), contentX() + 8, contentY() + 12, color);
        } else {
            context.method_27535(this.field_22793, class_2561.method_43470(trim(visibleStatus, statusWidth)), contentX(), panelY + panelHeight() - 34, color);
        }
    }

    /**
     * Draws the content backdrop and title, the status, then the active tab's directly painted
     * parts (tree, list scrollbars, player rows), and finally every queued label.
     */
    private void drawStaticContent(class_332 context) {
        int panelX = panelX();
        int panelY = panelY();
        int x = contentX();
        int y = contentY() + 22;
        int h = Math.max(120, panelY() + panelHeight() - 74 - y);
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

    /**
     * Draws a framed head from the player's skin when one can be found, otherwise a default head,
     * followed by the trimmed caption.
     */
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

    /**
     * Each entry shows a 12-pixel head centered vertically, then the name trimmed to the remaining
     * width.
     */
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

    /**
     * Tries a direct lookup first, then a case-insensitive scan of the listed players. Returns
     * null with no connection or no match, and callers then draw the default head.
     */
    private class_8685 skinTexturesFor(String playerName) {
        if (playerName == null || playerName.isBlank() || class_310.method_1551().method_1562() == null) return null;
        class_640 directEntry = class_310.method_1551().method_1562().method_2874(playerName);
        if (directEntry != null) return directEntry.method_52810();
        for (class_640 entry : class_310.method_1551().method_1562().method_45732()) {
            if (entry.method_2966() != null && playerName.equalsIgnoreCase(entry.method_2966().getName())) return entry.method_52810();
        }
        return null;
    }

    /**
     * Branch rows draw their expand marker, label and done/total count left of the Reset button.
     * Quest rows draw title, id with cadence, and centered progress left of the 176-pixel control
     * strip. Completed quests are green and daily ones gold.
     */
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
                // Room left for the label after padding, the count and the 64-pixel button area,
                // at least 50.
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
                int textWidth = Math.max(80, width - controlsWidth - progressWidth - 22);
                int titleColor = state.completed() ? 0xFF64DE7C : (state.daily() ? 0xFFEFCF5E : 0xFFFFFFFF);
                context.method_27535(this.field_22793, class_2561.method_43470(trim(state.title(), textWidth)), x + 6, y + 5, titleColor);
                String detail = state.id() + (state.daily() ? " / Daily" : " / Unique");
                context.method_27535(this.field_22793, class_2561.method_43470(trim(detail, textWidth - 8)), x + 16, y + 17, 0xFFB8B8B8);
                String progress = state.progress() + "/" + state.amount();
                // Centers the progress text in a 48-pixel column left of the controls.
                context.method_27535(this.field_22793, class_2561.method_43470(progress), x + width - controlsWidth - progressWidth + (progressWidth - this.field_22793.method_1727(progress)) / 2, y + 10, 0xFFFFFFFF);
            }
        }
    }

    /**
     * Species keys draw a model, other keys an item icon; an empty stack draws nothing.
     */
    private void drawPreviewContent(class_332 context, int mouseX, int mouseY, float delta) {
        for (PreviewLine preview : previews) {
            if (isPokemonListKey(preview.key())) drawPokemonPreview(context, preview, mouseX, mouseY, delta);
            else {
                class_1799 stack = previewStack(preview.key(), preview.value());
                if (!stack.method_7960()) context.method_51427(stack, preview.x(), preview.y());
            }
        }
    }

    /**
     * Widgets are cached by value and position, so the model is built once per rebuild and only
     * its rotation changes each frame. The pose is pushed forward on the depth axis so the model
     * draws over the button, and restored in finally even when rendering throws.
     */
    private void drawPokemonPreview(class_332 context, PreviewLine preview, int mouseX, int mouseY, float delta) {
        Species species = speciesForPreview(preview.value());
        if (species == null) return;
        String cacheKey = preview.value() + "@" + preview.x() + "," + preview.y() + "," + preview.size();
        ModelWidget widget = pokemonPreviewWidgets.get(cacheKey);
        if (widget == null) {
            RenderablePokemon pokemon = new RenderablePokemon(species, Set.of(), class_1799.field_8037);
            widget = new ModelWidget(preview.x(), preview.y() - 2, preview.size(), preview.size(), pokemon, preview.size() / 28.0F, animatedPreviewRotation(), -preview.size() * 0.15, false, false);
            pokemonPreviewWidgets.put(cacheKey, widget);
        }
        context.method_51448().method_22903();
        try {
            context.method_51448().method_46416(0.0F, 0.0F, 280.0F);
            widget.getRotationVector().set(13.0F, animatedPreviewRotation(), 0.0F);
            widget.method_25394(context, mouseX, mouseY, delta);
        } catch (RuntimeException ignored) {
            // Rendering must never break the quest editor because one Cobblemon model cannot be previewed.
        } finally {
            context.method_51448().method_22909();
        }
    }

    /**
     * Block keys look the id up among blocks and show the block's item; other keys look it up
     * among items. Unknown ids, and ids equal to class_1802.field_8162, give the empty stack.
     */
    private class_1799 previewStack(String key, String value) {
        class_2960 id = identifierFor(value, "minecraft");
        if (id == null) return class_1799.field_8037;
        if ("blocks".equals(key)) {
            if (!class_7923.field_41175.method_10250(id)) return class_1799.field_8037;
            class_1792 item = class_7923.field_41175.method_10223(id).method_8389();
            return item == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(item);
        }
        if (!class_7923.field_41178.method_10250(id)) return class_1799.field_8037;
        class_1792 item = class_7923.field_41178.method_10223(id);
        return item == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(item);
    }

    /**
     * Strips a "species:" prefix and tries an identifier lookup in the cobblemon namespace, then a
     * lookup by lowercase name; a failing name lookup gives null.
     */
    private Species speciesForPreview(String value) {
        class_2960 id = identifierFor(value.replace("species:", ""), "cobblemon");
        Species species = id == null ? null : PokemonSpecies.getByIdentifier(id);
        if (species != null) return species;
        try {
            return PokemonSpecies.getByName(value.replace("species:", "").trim().toLowerCase(Locale.ROOT));
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Bare text is lowercased and prefixed with the given namespace before parsing; callers treat
     * null as "no preview".
     */
    private static class_2960 identifierFor(String value, String namespace) {
        if (value == null || value.isBlank()) return null;
        String raw = value.trim();
        if (!raw.contains(":")) raw = namespace + ":" + raw.toLowerCase(Locale.ROOT);
        return class_2960.method_12829(raw);
    }

    /**
     * One full turn every 12 seconds, starting at 325 degrees. Example: 3 seconds into the cycle
     * gives 325 + 90 = 415.
     */
    private float animatedPreviewRotation() { return 325.0F + (System.currentTimeMillis() % 12000L) / 12000.0F * 360.0F; }

    /**
     * Closes every sub-editor, clears the deeper selection and resets paging and scroll before
     * ensureSelection repairs the result.
     */
    private void selectCategory(String id) {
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
        activeListKey = ""; activeSelectKey = ""; editingPositions = false; activeRewardVisualsKey = ""; positionIndex = 0; listPage = 0; selectPage = 0;
        selectedSubcategoryId = id == null ? "" : id;
        selectedQuestIndex = -1;
        questPage = 0;
        editorPage = 0;
        editorScroll = 0;
        ensureSelection();
    }

    /**
     * Keeps the editor pointed at something valid. It creates a default category when there is
     * none and falls back to the first category. Below category scope it also falls back to the
     * first subcategory, adding a "default" one to an empty category, and clamps the quest index.
     * The scope sets how deep it goes: category clears the subcategory and quest, subcategory
     * clears the quest.
     */
    private void ensureSelection() {
        if (data.categories.isEmpty()) {
            Category category = new Category("adventure", "Aventure");
            category.subcategories.put("tutorial", new Subcategory("tutorial", "Tutoriel"));
            data.categories.put(category.id, category);
        }
        if (!data.categories.containsKey(selectedCategoryId)) selectedCategoryId = data.categories.keySet().iterator().next();
        Category category = selectedCategory();
        if ("category".equals(selectedScope)) {
            selectedSubcategoryId = "";
            selectedQuestIndex = -1;
            if (editorPage >= editorPageCount()) editorPage = editorPageCount() - 1;
            return;
        }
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
        if (editorPage >= editorPageCount()) editorPage = editorPageCount() - 1;
    }

    private Category selectedCategory() { return data.categories.get(selectedCategoryId); }
    private Subcategory selectedSubcategory() { Category c = selectedCategory(); return c == null ? null : c.subcategories.get(selectedSubcategoryId); }
    /**
     * Null unless the index lies inside the selected subcategory's quest list.
     */
    private Quest selectedQuest() { Subcategory s = selectedSubcategory(); return s == null || selectedQuestIndex < 0 || selectedQuestIndex >= s.quests.size() ? null : s.quests.get(selectedQuestIndex); }
    private ExperienceSource selectedExperienceSource() { return selectedExperienceSourceIndex >= 0 && selectedExperienceSourceIndex < data.experienceSources.size() ? data.experienceSources.get(selectedExperienceSourceIndex) : null; }
    /**
     * The quest that owns the position list being edited: the source's filter in source scope,
     * otherwise the selected quest.
     */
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
     * Rebuilds the map in the new order, because a LinkedHashMap cannot insert at a position. The
     * moved category lands just before the target, or last when the target is missing. Example:
     * [a, b, c] with a dropped on c gives [b, a, c].
     */
    private void moveCategory(String sourceId, String targetId) {
        if (sourceId == null || sourceId.isBlank() || sourceId.equals(targetId) || !data.categories.containsKey(sourceId)) return;
        Category moved = data.categories.get(sourceId);
        LinkedHashMap<String, Category> reordered = new LinkedHashMap<>();
        boolean inserted = false;
        for (Map.Entry<String, Category> entry : data.categories.entrySet()) {
            if (entry.getKey().equals(sourceId)) continue;
            if (!inserted && entry.getKey().equals(targetId)) {
                reordered.put(sourceId, moved);
                inserted = true;
            }
            reordered.put(entry.getKey(), entry.getValue());
        }
        if (!inserted) reordered.put(sourceId, moved);
        data.categories.clear();
        data.categories.putAll(reordered);
    }

    /**
     * Reorders the target category the same way. Within one category the id is kept; across
     * categories it is made unique there. Returns the id the subcategory now has, or the source id
     * when nothing moved.
     */
    private String moveSubcategory(String sourceCategoryId, String sourceSubcategoryId, String targetCategoryId, String targetSubcategoryId) {
        Category sourceCategory = data.categories.get(sourceCategoryId);
        Category targetCategory = data.categories.get(targetCategoryId);
        if (sourceCategory == null || targetCategory == null || sourceSubcategoryId == null || sourceSubcategoryId.isBlank()) return sourceSubcategoryId;
        if (sourceCategory == targetCategory && sourceSubcategoryId.equals(targetSubcategoryId)) return sourceSubcategoryId;
        Subcategory moved = sourceCategory.subcategories.remove(sourceSubcategoryId);
        if (moved == null) return sourceSubcategoryId;
        // An id the target category already holds gets a suffix, so neither subcategory is lost.
        if (sourceCategory != targetCategory) moved.id = uniqueKey(targetCategory.subcategories, moved.id);
        LinkedHashMap<String, Subcategory> reordered = new LinkedHashMap<>();
        boolean inserted = false;
        for (Map.Entry<String, Subcategory> entry : targetCategory.subcategories.entrySet()) {
            if (!inserted && entry.getKey().equals(targetSubcategoryId)) {
                reordered.put(moved.id, moved);
                inserted = true;
            }
            reordered.put(entry.getKey(), entry.getValue());
        }
        if (!inserted) reordered.put(moved.id, moved);
        targetCategory.subcategories.clear();
        targetCategory.subcategories.putAll(reordered);
        return moved.id;
    }

    /**
     * The insertion index is clamped to the target list. Within one subcategory it drops by one
     * when moving down, since the removal shifted the later quests. Example: in [a, b, c, d],
     * moving index 1 onto index 3 removes b and inserts at 2, giving [a, c, b, d]. Across
     * subcategories the id is made unique.
     */
    private int moveQuest(String sourceCategoryId, String sourceSubcategoryId, int sourceIndex,
                          String targetCategoryId, String targetSubcategoryId, int targetIndex) {
        Category sourceCategory = data.categories.get(sourceCategoryId);
        Category targetCategory = data.categories.get(targetCategoryId);
        if (sourceCategory == null || targetCategory == null || sourceIndex < 0) return sourceIndex;
        Subcategory sourceSubcategory = sourceCategory.subcategories.get(sourceSubcategoryId);
        Subcategory targetSubcategory = targetCategory.subcategories.get(targetSubcategoryId);
        if (sourceSubcategory == null || targetSubcategory == null || sourceIndex >= sourceSubcategory.quests.size()) return sourceIndex;
        Quest moved = sourceSubcategory.quests.remove(sourceIndex);
        if (sourceSubcategory != targetSubcategory) moved.id = uniqueQuestId(targetSubcategory, moved.id);
        int insertIndex = targetIndex == Integer.MAX_VALUE ? targetSubcategory.quests.size() : Math.max(0, Math.min(targetIndex, targetSubcategory.quests.size()));
        if (sourceSubcategory == targetSubcategory && sourceIndex < insertIndex) insertIndex--;
        targetSubcategory.quests.add(insertIndex, moved);
        return insertIndex;
    }

    /**
     * Normalizes the id and ignores an unchanged or taken one. It carries the collapse state over,
     * rewriting "old/" prefixes in subcategory keys, and rebuilds the map so the category keeps
     * its position.
     */
    private void renameCategory(String rawId) {
        String newId = normalizeId(rawId, "categorie");
        if (newId.equals(selectedCategoryId) || data.categories.containsKey(newId)) return;
        String oldId = selectedCategoryId;
        Category category = selectedCategory();
        if (category == null) return;
        boolean wasCollapsed = collapsedCategoryIds.remove(oldId);
        LinkedHashSet<String> renamedCollapsedSubcategories = new LinkedHashSet<>();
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
                category.id = newId;
                renamed.put(newId, category);
            } else renamed.put(entry.getKey(), entry.getValue());
        }
        data.categories.clear();
        data.categories.putAll(renamed);
        selectedCategoryId = newId;
        if (wasCollapsed) collapsedCategoryIds.add(newId);
    }

    /**
     * Same as renameCategory within the selected category, moving only this subcategory's collapse
     * key.
     */
    private void renameSubcategory(String rawId) {
        Category category = selectedCategory();
        if (category == null) return;
        String newId = normalizeId(rawId, "sous_categorie");
        if (newId.equals(selectedSubcategoryId) || category.subcategories.containsKey(newId)) return;
        Subcategory subcategory = selectedSubcategory();
        if (subcategory == null) return;
        String oldKey = subcategoryCollapseKey(selectedCategoryId, selectedSubcategoryId);
        boolean wasCollapsed = collapsedSubcategoryIds.remove(oldKey);
        LinkedHashMap<String, Subcategory> renamed = new LinkedHashMap<>();
        for (Map.Entry<String, Subcategory> entry : category.subcategories.entrySet()) {
            if (entry.getKey().equals(selectedSubcategoryId)) {
                subcategory.id = newId;
                renamed.put(newId, subcategory);
            } else {
                renamed.put(entry.getKey(), entry.getValue());
            }
        }
        category.subcategories.clear();
        category.subcategories.putAll(renamed);
        selectedSubcategoryId = newId;
        if (wasCollapsed) collapsedSubcategoryIds.add(subcategoryCollapseKey(selectedCategoryId, selectedSubcategoryId));
    }

    /**
     * Appends _2, _3, ... until no quest in the subcategory uses the id. Example: "quete" with
     * "quete" and "quete_2" taken gives "quete_3".
     */
    private String uniqueQuestId(Subcategory subcategory, String base) {
        String normalized = normalizeId(base, "quete");
        if (subcategory == null) return normalized;
        List<String> ids = subcategory.quests.stream().map(quest -> quest.id).toList();
        String candidate = normalized;
        int suffix = 2;
        while (ids.contains(candidate)) {
            candidate = normalized + "_" + suffix++;
        }
        return candidate;
    }

    private String uniqueExperienceSourceId(String base) {
        return uniqueExperienceSourceId(base, null);
    }

    /**
     * ignoredSource is left out of the check, so a source renamed to its own name keeps its id.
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
     * Same suffix scheme as uniqueQuestId, checked against the map's keys.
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

    /**
     * Lowercases, turns spaces and dashes into underscores, and drops every character except a-z,
     * 0-9, '_', '.' and '/'. Example: "Mine Ore-2" gives "mine_ore_2"; text with nothing left
     * gives the fallback.
     */
    private static String normalizeId(String raw, String fallback) {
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

    /**
     * Uses the fallback BATTLE_VICTORY when TrainerActionType.from returns null.
     */
    private static String normalizeAction(String raw) {
        TrainerActionType type = TrainerActionType.from(raw);
        return type == null ? "BATTLE_VICTORY" : type.name();
    }

    /**
     * Normalizes each action, drops duplicates keeping the first order, and adds BATTLE_VICTORY to
     * an empty result.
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
     * The panel is at most 760×460 and keeps an 8-pixel margin from the window edges. It is
     * centered, and content starts 28 pixels in and 52 pixels down.
     */
    private int panelWidth() { return Math.min(field_22789 - 16, 760); }
    private int panelHeight() { return Math.min(field_22790 - 16, 460); }
    private int panelX() { return (field_22789 - panelWidth()) / 2; }
    private int panelY() { return (field_22790 - panelHeight()) / 2; }
    private int contentX() { return panelX() + 18 + 10; }
    private int contentY() { return panelY() + 52; }
    private int contentWidth() { return panelWidth() - 56; }

    /**
     * Estimates 6 pixels per character, allowing at least 4 characters; longer text is cut and
     * ends with '.'. Example: 50 pixels allow 8 characters, so "Categorie" becomes "Categor.".
     */
    private static String trim(String text, int maxPixels) {
        if (text == null) return "";
        int maxChars = Math.max(4, maxPixels / 6);
        return text.length() <= maxChars ? text : text.substring(0, Math.max(1, maxChars - 1)) + ".";
    }

    /**
     * Null or unparsable text gives the fallback; parsed values below 1 become 1.
     */
    private static int parseInt(String raw, int fallback) {
        try {
            return Math.max(1, Integer.parseInt(raw.trim()));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Negative values become 0; null or unparsable text gives the fallback.
     */
    private static long parseLong(String raw, long fallback) {
        try {
            return Math.max(0L, Long.parseLong(raw.trim()));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Accepts a comma as the decimal mark; negative values become 0, and non-finite or unparsable
     * text gives the fallback.
     */
    private static double parseDouble(String raw, double fallback) {
        try {
            double value = Double.parseDouble(raw.trim().replace(',', '.'));
            return Double.isFinite(value) ? Math.max(0.0, value) : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * "true", "shiny" or text starting with "shiny " gives true; "false" or text starting with
     * "non-shiny" gives false; anything else, including "Tous", gives null (no filter).
     */
    private static Boolean parseShinyFilter(String raw) {
        String normalized = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        if (normalized.equals("true") || normalized.equals("shiny") || normalized.startsWith("shiny ")) return true;
        if (normalized.equals("false") || normalized.startsWith("non-shiny")) return false;
        return null;
    }

    private static String formatShinyFilter(Boolean shiny) {
        if (shiny == null) return SHINY_FILTER_OPTIONS.get(0);
        return shiny ? SHINY_FILTER_OPTIONS.get(1) : SHINY_FILTER_OPTIONS.get(2);
    }

    /**
     * Non-finite, zero or negative values print as "0"; others lose trailing zeros. Example: 0.250
     * gives "0.25" and 2.0 gives "2".
     */
    private static String formatDouble(double value) {
        if (!Double.isFinite(value) || value <= 0.0) return "0";
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * Blank, unparsable, zero or negative text gives null, which means the limit is unset.
     */
    private static Integer parseNullableInt(String raw) {
        if (raw == null || raw.isBlank()) return null;
        try {
            int value = Integer.parseInt(raw.trim());
            return value <= 0 ? null : value;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Same rules as parseNullableInt for decimals, with a comma accepted as the decimal mark.
     */
    private static Double parseNullableDouble(String raw) {
        if (raw == null || raw.isBlank()) return null;
        try {
            double value = Double.parseDouble(raw.trim().replace(',', '.'));
            return Double.isFinite(value) && value > 0.0 ? value : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Splits on commas, trims each part and drops empty ones. Example: "a, ,b" gives [a, b].
     */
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

    /**
     * This reader and the ones below tolerate a null parent, a missing key or a wrong type by
     * returning a fallback, so malformed data loads with defaults instead of failing.
     */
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

    /**
     * Present values below 1 are raised to 1; a missing or non-numeric value gives null.
     */
    private static Integer nullableInt(JsonObject parent, String key) {
        JsonElement element = parent == null ? null : parent.get(key);
        try {
            return element != null && element.isJsonPrimitive() ? Integer.valueOf(Math.max(1, element.getAsInt())) : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Keeps trimmed, non-blank primitive entries and skips objects and arrays.
     */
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
     * Writes trimmed, non-blank entries; a null list becomes an empty array.
     */
    private static void addList(JsonObject json, String key, List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values == null ? List.<String>of() : values) {
            if (value != null && !value.isBlank()) array.add(value.trim());
        }
        json.add(key, array);
    }

    /**
     * Unset or non-positive limits are left out of the JSON.
     */
    private static void addNullableInt(JsonObject json, String key, Integer value) {
        if (value != null && value > 0) json.addProperty(key, value);
    }

    /**
     * Unlike parseInt, zero and negative values are kept, for coordinates.
     */
    private static int parseAnyInt(String raw, int fallback) {
        try {
            return Integer.parseInt(raw.trim());
        } catch (Exception ignored) {
            return fallback;
        }
    }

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
        category.subcategories.put("nouvelle_sous_categorie", new Subcategory("nouvelle_sous_categorie", "Nouvelle sous-catégorie"));
        selectCategory(selectedCategoryId);
        status = "Catégorie ajoutée.";
        rebuildWidgets(false);
    }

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

    /**
     * Root of the model: categories keyed by id in display order, and the ordered source list.
     */
    private static final class EditorData {
        private final LinkedHashMap<String, Category> categories = new LinkedHashMap<>();
        private final List<ExperienceSource> experienceSources = new ArrayList<>();

        /**
         * Each document is parsed on its own. A failure partway keeps whatever was read before it
         * and leaves the other document untouched. The method ends by adding a default category
         * when there is none.
         */
        private static EditorData fromJson(String json, String experienceSourcesJson) {
            EditorData data = new EditorData();
            try {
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
                JsonElement parsedSources = JsonParser.parseString(experienceSourcesJson == null || experienceSourcesJson.isBlank() ? "[]" : experienceSourcesJson);
                if (parsedSources.isJsonArray()) {
                    for (JsonElement element : parsedSources.getAsJsonArray()) if (element.isJsonObject()) data.experienceSources.add(ExperienceSource.fromJson(element.getAsJsonObject()));
                }
            } catch (Exception ignored) {
            }
            if (data.categories.isEmpty()) {
                Category category = new Category("adventure", "Aventure");
                category.subcategories.put("tutorial", new Subcategory("tutorial", "Tutoriel"));
                data.categories.put(category.id, category);
            }
            return data;
        }

        /**
         * Writes categories under their current id field; the rename code keeps map keys and ids
         * equal.
         */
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
                // Example: two sources both named "Mine" are saved as "mine" and "mine_2".
                String baseId = normalizeId(source.displayName, "moyen_exp");
                String uniqueId = baseId;
                int suffix = 2;
                while (usedIds.contains(uniqueId)) uniqueId = baseId + "_" + suffix++;
                source.id = uniqueId;
                usedIds.add(uniqueId);
                sources.add(source.toJson());
            }
            return GSON.toJson(sources);
        }
    }

    /**
     * A source reuses Quest as its filter. Its JSON is the filter's JSON with the quest-only keys
     * replaced by the source's own fields.
     */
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

        /**
         * A new source counts battle victories against any target and shows an experience bottle.
         */
        private static ExperienceSource defaultSource(String id) {
            ExperienceSource source = new ExperienceSource();
            source.id = normalizeId(id, "moyen_exp");
            source.displayName = "Nouveau moyen d'EXP";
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
            source.displayName = string(json, "displayName", legacyReason.isBlank() ? legacyAction : legacyReason);
            // The id falls back to the display name when absent.
            source.id = normalizeId(string(json, "id", source.displayName), "moyen_exp");
            source.description = string(json, "description", "");
            source.enabled = bool(json, "enabled", true);
            source.experience = Math.max(0.0D, doubleValue(json, "experience", 1.0D));
            // A limit of zero or below means no limit and is stored as null.
            double configuredDailyLimit = doubleValue(json, "dailyLimit", 0.0D);
            source.dailyLimit = configuredDailyLimit > 0.0D ? configuredDailyLimit : null;
            source.experienceRules = list(json, "experienceRules");
            // The filter is read from the same JSON object, so the filter keys sit at the source's
            // top level.
            source.filter = Quest.fromJson(json);
            // Deep copy, so edits to the visuals do not change the parsed input tree.
            source.visuals = array(json, "visualsRewards").deepCopy();
            source.lore = list(json, "loreRewards");
            return source;
        }

        /**
         * Deep copy through a JSON round trip; the copy keeps the same id, so duplicateSelection
         * gives it a new one.
         */
        private ExperienceSource copy() {
            return fromJson(toJson());
        }

        /**
         * Drops the quest-only keys the filter writes, including its rewards block, then adds the
         * source's own fields. A limit is written only when positive.
         */
        private JsonObject toJson() {
            JsonObject json = filter.toJson();
            json.remove("id");
            json.remove("title");
            json.remove("description");
            json.remove("type");
            json.remove("amount");
            json.remove("rewards");
            json.addProperty("id", normalizeId(id, "moyen_exp"));
            json.addProperty("displayName", displayName == null || displayName.isBlank() ? id : displayName);
            json.addProperty("description", description == null ? "" : description);
            json.addProperty("enabled", enabled);
            json.addProperty("experience", Math.max(0.0D, experience));
            if (dailyLimit != null && Double.isFinite(dailyLimit) && dailyLimit > 0.0D) {
                json.addProperty("dailyLimit", dailyLimit);
            }
            addList(json, "experienceRules", experienceRules);
            json.add("visualsRewards", visuals.deepCopy());
            addList(json, "loreRewards", lore);
            return json;
        }
    }

    /**
     * Category node: display name, tutorial flag, rewards, and subcategories in display order
     * keyed by id.
     */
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

        /**
         * Ids are normalized, falling back to "category" when nothing remains.
         */
        private Category(String id, String displayName) {
            this.id = normalizeId(id, "category");
            this.displayName = displayName == null ? "" : displayName;
        }

        /**
         * The JSON key is the id. Subcategories are stored under their normalized ids, so two keys
         * that normalize alike keep only the last.
         */
        private static Category fromJson(String id, JsonObject json) {
            Category category = new Category(id, string(json, "displayName", id));
            category.tutorial = bool(json, "tutorial", false);
            JsonObject rewards = object(json, "rewards");
            category.rewardExperience = Math.max(0L, longValue(rewards, "experience", 0L));
            category.rewardCommands = list(rewards, "commands");
            category.rewardRecipes = list(rewards, "recipeUnlocks");
            category.rewardVisuals = array(rewards, "visualsRewards").deepCopy();
            category.rewardLore = list(rewards, "loreRewards");
            JsonObject subcategoriesObject = object(json, "subcategories");
            for (Map.Entry<String, JsonElement> subcategoryEntry : subcategoriesObject.entrySet()) {
                if (subcategoryEntry.getValue().isJsonObject()) {
                    Subcategory subcategory = Subcategory.fromJson(subcategoryEntry.getKey(), subcategoryEntry.getValue().getAsJsonObject());
                    category.subcategories.put(subcategory.id, subcategory);
                }
            }
            return category;
        }

        /**
         * Writes rewards into a nested block, and subcategories under their current ids in display
         * order.
         */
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
                subcategoriesObject.add(subcategory.id, subcategory.toJson());
            }
            json.add("subcategories", subcategoriesObject);
            return json;
        }
    }

    /**
     * Subcategory node: display name, mode, rewards, and the ordered quest list.
     */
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

        /**
         * Subcategories without a mode, or with an unknown one, become ORDERED; entries in the
         * quest array that are not objects are skipped.
         */
        private static Subcategory fromJson(String id, JsonObject json) {
            Subcategory subcategory = new Subcategory(id, string(json, "displayName", id));
            subcategory.mode = normalizeMode(string(json, "mode", "ORDERED"));
            JsonObject rewards = object(json, "rewards");
            subcategory.rewardExperience = Math.max(0L, longValue(rewards, "experience", 0L));
            subcategory.rewardCommands = list(rewards, "commands");
            subcategory.rewardRecipes = list(rewards, "recipeUnlocks");
            subcategory.rewardVisuals = array(rewards, "visualsRewards").deepCopy();
            subcategory.rewardLore = list(rewards, "loreRewards");
            JsonArray questsArray = array(json, "quests");
            for (JsonElement element : questsArray) {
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

    /**
     * One location with optional server and world names and integer block coordinates.
     */
    private static final class QuestPosition {
        private String server = "";
        private String world = "";
        private int x;
        private int y;
        private int z;

        private static QuestPosition fromJson(JsonObject json) {
            QuestPosition position = new QuestPosition();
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

    /**
     * Quest model, also used as the filter of an experience source. Null shiny and null level
     * limits mean unset.
     */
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

        /**
         * A new quest counts battle victories against any target, once.
         */
        private static Quest defaultQuest(String id) {
            Quest quest = new Quest();
            quest.id = id;
            quest.title = "Nouvelle quête";
            quest.description = "";
            quest.targets = new ArrayList<>(List.of("*"));
            return quest;
        }

        /**
         * A single "action" string is used when "actions" is missing or empty.
         */
        private static Quest fromJson(JsonObject json) {
            Quest quest = new Quest();
            quest.id = normalizeId(string(json, "id", "quete"), "quete");
            quest.title = string(json, "title", quest.id);
            quest.description = string(json, "description", "");
            quest.type = normalizeQuestType(string(json, "type", "ONE_TIME"));
            List<String> actions = list(json, "actions");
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
            // Amount is at least 1, whether missing, zero or negative.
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
            quest.rewardExperience = rewardExperience > 0L ? rewardExperience : legacyExperience;
            quest.rewardCommands = list(rewards, "commands");
            quest.rewardRecipes = list(rewards, "recipeUnlocks");
            quest.rewardVisuals = array(rewards, "visualsRewards").deepCopy();
            quest.rewardLore = list(rewards, "loreRewards");
            return quest;
        }

        /**
         * Deep copy through a JSON round trip, which also normalizes the id and lists.
         */
        private Quest copy() {
            return fromJson(toJson());
        }

        /**
         * The title falls back to the id. Shiny and level limits are written only when set, and
         * amount is at least 1.
         */
        private JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("id", normalizeId(id, "quete"));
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
            addNullableInt(json, "level", level);
            addNullableInt(json, "minLevel", minLevel);
            addNullableInt(json, "maxLevel", maxLevel);
            JsonArray positionsArray = new JsonArray();
            for (QuestPosition position : positions) {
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
