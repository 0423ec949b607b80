package fr.ralrovio.mod.client.trainer;
import fr.ralrovio.mod.common.packet.client.TrainerQuestEditorPlayerQuestBranchResetPayload;
import fr.ralrovio.mod.common.packet.client.TrainerQuestEditorPlayerQuestUpdatePayload;
import fr.ralrovio.mod.common.packet.client.TrainerQuestEditorPlayerRequestPayload;
import fr.ralrovio.mod.common.packet.server.TrainerQuestEditorPlayerPayload;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/*
 * Trainer quest editor screen: admin tabs, the experience source panel and the player quest
 * administration panel with its filters, tree rows and action buttons.
 */
public class TrainerQuestEditorScreen extends class_437 implements TrainerSoundScreen {
    private final EditorData data;
    private final List<LabelLine> labels = new ArrayList<>();
    private final List<PlayerQuestRow> playerRows = new ArrayList<>();
    private final Set<String> collapsedPlayerQuestCategories = new LinkedHashSet<>();
    private final Set<String> collapsedPlayerQuestSubcategories = new LinkedHashSet<>();
    private PlayerHeader playerHeader;
    private String selectedSubcategoryId = "";
    private String selectedScope = "quest";
    private int selectedQuestIndex = -1;
    private String activeListKey = "";
    private String activeSelectKey = "";
    private boolean editingPositions;
    private String activeRewardVisualsKey = "";
    private int editorScroll;
    private String status;
    private String adminTab = "quests";
    private class_342 playerSearchField;
    private class_342 playerQuestSearchField;
    private String selectedPlayerName = "";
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
    private int selectedExperienceSourceIndex;
    private int experienceSourceScroll;
    private int experienceSourceListX;
    private int experienceSourceListY;
    private int experienceSourceListWidth;
    private int experienceSourceListHeight;
    private int experienceSourceVisibleRows;

    private void addAdminTabs(int x, int y) {
        int width = 84;
        this.method_37063(class_4185.method_46430(this.tabText("Quetes", "quests"), button -> {
            if (!"quests".equals(this.adminTab)) {
                // Field values are saved into the model before the widgets for the current tab are
                // rebuilt and discarded.
                this.syncFieldsToModel();
                this.adminTab = "quests";
                // The scope returns to the most specific selection: a quest if one is chosen, then
                // a subcategory, else the category.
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
                // On the first visit with nothing loaded, the local player's quests are requested;
                // that request rebuilds the widgets itself.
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

    private void addExperienceSourceAdminPanel(int x, int y, int width, int footerY) {
        // The list is half the width minus 8, clamped to 210..285 pixels; e.g. a width of 500
        // gives 242, and the editor takes the remainder but never less than 230.
        int listWidth = Math.max(210, Math.min(285, width / 2 - 8));
        int editorX = x + listWidth + 12;
        int editorWidth = Math.max(230, x + width - editorX);
        int addY = footerY - 28;

        this.experienceSourceListX = x;
        this.experienceSourceListY = y;
        this.experienceSourceListWidth = listWidth;
        this.experienceSourceListHeight = Math.max(44, addY - y - 6);
        // Rows are 22 pixels apart; scroll and selection are clamped so a shortened list never
        // points past its end, and selection is -1 only when the list is empty.
        this.experienceSourceVisibleRows = Math.max(1, this.experienceSourceListHeight / 22);
        this.experienceSourceScroll = Math.max(0, Math.min(this.experienceSourceScroll, this.maxExperienceSourceScroll()));
        this.selectedExperienceSourceIndex = this.data.experienceSources.isEmpty()
                ? -1
                : Math.max(0, Math.min(this.selectedExperienceSourceIndex, this.data.experienceSources.size() - 1));

        this.labels.add(new LabelLine("Moyens d'EXP", x, y - 17, 0xFFEFCF5E));
        // 12 pixels are reserved for the scrollbar only when the list can scroll.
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
            // A unique id is derived from this base so that a new source never collides with an
            // existing one.
            ExperienceSource source = ExperienceSource.defaultSource(this.uniqueExperienceSourceId("nouveau_moyen_exp"));
            this.data.experienceSources.add(source);
            this.selectedExperienceSourceIndex = this.data.experienceSources.size() - 1;
            // Scrolls so the newly appended source is in the last visible row.
            this.experienceSourceScroll = Math.max(0, this.data.experienceSources.size() - this.experienceSourceVisibleRows);
            this.selectedScope = "experience_source";
            this.status = "Moyen d'EXP ajoute.";
            this.editorScroll = 0;
            this.rebuildWidgets(false);
        }).method_46434(x, addY, listWidth, 18).method_46431());

        this.addEditor(editorX, y, editorWidth);
    }

    private class_2561 tabText(String label, String tab) {
        class_2561 text = class_2561.method_43470(label);
        return tab.equals(this.adminTab) ? text.method_27661().method_27692(class_124.field_1060) : text;
    }

    private void addPlayerAdminPanel(int x, int y, int width, int footerY) {
        this.labels.add(new LabelLine("Administration joueurs", x, y - 17, 0xFFEFCF5E));
        int fieldWidth = Math.max(120, Math.min(190, width / 4));
        this.playerSearchField = new class_342(this.field_22793, x, y, fieldWidth, 18, class_2561.method_43470("Pseudo"));
        this.playerSearchField.method_1880(64);
        this.playerSearchField.method_1852(this.selectedPlayerName);
        this.playerSearchField.method_1863(text -> {
            this.selectedPlayerName = text;
            // Every keystroke copies the field text into selectedPlayerName unchanged, so it may
            // carry surrounding spaces until a request trims it.
            this.updatePlayerSuggestion();
        });
        this.updatePlayerSuggestion();
        this.method_37063(this.playerSearchField);

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Charger"), button -> this.requestPlayerQuests())
                .method_46434(x + fieldWidth + 5, y, 58, 18).method_46431());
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
        // The header prefers the loaded player name and falls back to the one being typed.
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
        // The search field takes what the five buttons and gaps leave, but never less than 120
        // pixels.
        int searchWidth = Math.max(120, width - applyWidth - statusWidth - expandWidth - collapseWidth - resetWidth - gap * 5);
        this.playerQuestSearchField = new class_342(this.field_22793, x, filterY, searchWidth, 18, class_2561.method_43470("Rechercher une quete"));
        this.playerQuestSearchField.method_1880(96);
        this.playerQuestSearchField.method_1852(this.playerQuestSearch);
        this.playerQuestSearchField.method_1887(this.playerQuestSearch.isBlank()
                ? "Rechercher une quete..."
                : "");
        this.playerQuestSearchField.method_1863(text -> this.playerQuestSearch = text);
        this.method_37063(this.playerQuestSearchField);

        // filterX advances by each button's width plus the gap, so the five buttons sit right
        // after the search field; searchWidth already subtracted their widths and the five gaps.
        int filterX = x + searchWidth + gap;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Filtrer"), button -> {
                    // The search applies only on this click, not on every keystroke, because the
                    // field's responder stores the raw text while this trims it; scroll resets
                    // since the row count may shrink.
                    this.playerQuestSearch = this.playerQuestSearchField == null ? this.playerQuestSearch : this.playerQuestSearchField.method_1882().trim();
                    this.playerQuestScroll = 0;
                    this.rebuildWidgets(false);
                })
                .method_46434(filterX, filterY, applyWidth, 18)
                .method_46431());
        filterX += applyWidth + gap;
        this.method_37063(class_4185.method_46430(class_2561.method_43470(this.playerQuestStatusFilterLabel(filteredQuests.size())), button -> {
                    // The status filter cycles through three values, 0, 1, 2 and back to 0; Reset
                    // returns it to 0, and the label shows the current filtered count.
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
        this.playerQuestListHeight = Math.max(31, footerY - rowY - 5);
        // Each tree row is 31 pixels tall, and at least one row is always shown; e.g. a height of
        // 100 gives 3 visible rows.
        this.playerQuestVisibleRows = Math.max(1, this.playerQuestListHeight / 31);
        List<PlayerQuestTreeNode> treeNodes = this.playerQuestTreeNodes();
        // Scroll is clamped after the tree is built and the visible row count is known, so a
        // shrinking list never leaves the view past its end; the bound is computed again to decide
        // on the 12 pixel scrollbar gap.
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
            // Depth is 0 for categories, 1 for subcategories and 2 for quests, so quests are
            // indented 28 pixels and their row width shrinks by the same amount to keep the
            // right-side buttons aligned.
            int indent = node.depth() * 14;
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
            // The four quest buttons take 176 pixels: 18 + 6 + 18 + 6 + 66 + 6 + 56, anchored to
            // the right edge of the row.
            int controlsWidth = 176;
            int actionX = row.x() + row.width() - controlsWidth;
            // Decrementing always clears the completed flag; it stays enabled on a completed quest
            // with zero progress so that the flag can still be cleared.
            this.method_37063(class_4185.method_46430(class_2561.method_43470("-"), button -> this.updatePlayerQuest(state, Math.max(0, state.progress() - 1), false))
                    .method_46434(actionX, currentY + 5, 18, 18)
                    .method_46431())
                    .field_22763 = state.progress() > 0 || state.completed();
            // Reaching amount with "+" marks the quest completed in the same update; progress is
            // clamped to amount again in updatePlayerQuest.
            this.method_37063(class_4185.method_46430(class_2561.method_43470("+"), button -> this.updatePlayerQuest(state, state.progress() + 1, state.progress() + 1 >= state.amount()))
                    .method_46434(actionX + 24, currentY + 5, 18, 18)
                    .method_46431())
                    .field_22763 = state.progress() < state.amount();
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Terminer"), button -> this.updatePlayerQuest(state, state.amount(), true))
                    .method_46434(actionX + 48, currentY + 5, 66, 18)
                    .method_46431())
                    .field_22763 = !state.completed();
            this.method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), button -> this.updatePlayerQuest(state, 0, false))
                    .method_46434(actionX + 120, currentY + 5, 56, 18)
                    .method_46431())
                    .field_22763 = state.progress() > 0 || state.completed();
        }
        // An empty tree means either nothing was loaded or the filters removed everything; the
        // message tells the two cases apart.
        if (treeNodes.isEmpty()) {
            String emptyText = this.playerQuestStates.isEmpty()
                    ? "Aucune donnee de quete chargee."
                    : "Aucune quete ne correspond aux filtres.";
            this.labels.add(new LabelLine(emptyText, x + 8, rowY + 10, 0xFFB8B8B8));
        }
    }

    private void requestPlayerQuests() {
        // The live search field text takes precedence over selectedPlayerName when the field
        // exists, so a name typed but not yet confirmed is used.
        String playerName = this.selectedPlayerName == null ? "" : this.selectedPlayerName.trim();
        if (this.playerSearchField != null) {
            playerName = this.playerSearchField.method_1882().trim();
        }
        this.requestPlayerQuests(playerName);
    }

    /**
     * A blank name only sets a status message and sends nothing; otherwise the name becomes both
     * selected and requested before the packet goes out, and the screen is rebuilt to show the
     * loading status.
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

    private void updatePlayerQuest(TrainerQuestEditorPlayerPayload.QuestState state, int progress, boolean completed) {
        // The loaded player is targeted when known, so edits go to the player whose quests are
        // displayed even if the search field now holds another name.
        String targetPlayerName = this.loadedPlayerName != null && !this.loadedPlayerName.isBlank() ? this.loadedPlayerName : this.selectedPlayerName;
        if (state == null || targetPlayerName.isBlank()) {
            return;
        }
        this.playerStatus = "Mise a jour envoyee...";
        // Progress sent is clamped to 0..amount; the daily flag travels with the id, so the quest
        // is identified by the two together.
        ClientPlayNetworking.send(new TrainerQuestEditorPlayerQuestUpdatePayload(targetPlayerName, state.id(), state.daily(), Math.max(0, Math.min(progress, state.amount())), completed));
        this.rebuildWidgets(false);
    }

    private void resetPlayerQuestBranch(String category, String subcategory) {
        String targetPlayerName = this.loadedPlayerName != null && !this.loadedPlayerName.isBlank() ? this.loadedPlayerName : this.selectedPlayerName;
        // Nothing is sent without a target player or a non-blank category.
        if (targetPlayerName.isBlank() || category == null || category.isBlank()) {
            return;
        }
        this.playerStatus = "Reinitialisation envoyee...";
        ClientPlayNetworking.send(new TrainerQuestEditorPlayerQuestBranchResetPayload(targetPlayerName, category, subcategory == null ? "" : subcategory));
        this.rebuildWidgets(false);
    }

    private String localPlayerName() {
        class_310 client = class_310.method_1551();
        // Returns an empty string when there is no local player entity, which disables the "Moi"
        // button and skips auto-loading on the players tab.
        return client.field_1724 == null ? "" : client.field_1724.method_7334().getName();
    }

    /**
     * Starts with every branch collapsed: both sets are cleared first so that keys from a previous
     * player do not linger.
     */
    private void initializePlayerQuestTreeState() {
        this.collapsedPlayerQuestCategories.clear();
        this.collapsedPlayerQuestSubcategories.clear();
        this.collapseAllPlayerQuestTreeRows();
    }

    private void collapseAllPlayerQuestTreeRows() {
        for (TrainerQuestEditorPlayerPayload.QuestState state : this.playerQuestStates) {
            if (state == null) {
                continue;
            }
            // Keys are added for every quest regardless of filters, so branches hidden by a filter
            // stay collapsed when it is lifted.
            this.collapsedPlayerQuestCategories.add(state.category());
            this.collapsedPlayerQuestSubcategories.add(this.playerQuestSubcategoryKey(state.category(), state.subcategory()));
        }
    }

    private List<PlayerQuestTreeNode> playerQuestTreeNodes() {
        // LinkedHashMap keeps categories and subcategories in the order the quests arrive, so the
        // tree order follows the payload.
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
            // Category counts sum every filtered quest in all its subcategories; a collapsed
            // category still shows its totals.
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

    private int completedPlayerQuestCount(List<TrainerQuestEditorPlayerPayload.QuestState> states) {
        int completed = 0;
        for (TrainerQuestEditorPlayerPayload.QuestState state : states) {
            if (state != null && state.completed()) {
                completed++;
            }
        }
        return completed;
    }

    private String playerQuestSubcategoryKey(String category, String subcategory) {
        // A newline separates the two parts so that names that are prefixes of one another cannot
        // build the same key; null becomes empty.
        return (category == null ? "" : category) + "\n" + (subcategory == null ? "" : subcategory);
    }

    /**
     * Quest rows have no collapse state and are ignored here.
     */
    private void togglePlayerQuestTreeRow(PlayerQuestRow row) {
        if ("category".equals(row.type())) {
            toggleSetValue(this.collapsedPlayerQuestCategories, row.category());
        } else if ("subcategory".equals(row.type())) {
            toggleSetValue(this.collapsedPlayerQuestSubcategories, this.playerQuestSubcategoryKey(row.category(), row.subcategory()));
        }
    }

    private record LabelLine(String text, int x, int y, int color) {
    }

    private record PlayerQuestRow(String type,
                                  String category,
                                  String subcategory,
                                  TrainerQuestEditorPlayerPayload.QuestState state,
                                  int completedCount,
                                  int totalCount,
                                  int x,
                                  int y,
                                  int width) {
    }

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
            // A quest node counts itself, giving 1 of 1 when completed, else 0 of 1.
            return new PlayerQuestTreeNode("quest", state.category(), state.subcategory(), state, 2, state.completed() ? 1 : 0, 1);
        }
    }

    private record PlayerHeader(String playerName,
                                String label,
                                int headX,
                                int headY,
                                int headSize,
                                int textX,
                                int textY,
                                int maxTextWidth) {
    }

}
