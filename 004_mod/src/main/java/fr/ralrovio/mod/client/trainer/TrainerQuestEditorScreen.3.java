package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.common.packet.server.TrainerQuestEditorPlayerPayload;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

public class TrainerQuestEditorScreen extends class_437 implements TrainerSoundScreen {
    private final EditorData data;

    private final List<LabelLine> labels = new ArrayList<>();
    private final List<TreeRow> treeRows = new ArrayList<>();
    private final Set<String> collapsedCategoryIds = new LinkedHashSet<>();
    private final Set<String> collapsedSubcategoryIds = new LinkedHashSet<>();
    private boolean collapsedTreeStateInitialized;
    private final List<PlayerQuestRow> playerRows = new ArrayList<>();
    private final List<String> playerSuggestions;
    private int treeScroll;
    private int treeX;
    private int treeY;
    private int treeWidth;
    private int treeHeight;
    private int treeVisibleRows;
    private TreeRow draggingTreeRow;
    private double draggingTreeY;
    private boolean draggingTreeScrollbar;
    private class_342 playerSearchField;
    private String selectedPlayerName = "";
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
    private int experienceSourceScroll;
    private int experienceSourceListX;
    private int experienceSourceListY;
    private int experienceSourceListWidth;
    private int experienceSourceListHeight;
    private int experienceSourceVisibleRows;
    private boolean draggingExperienceSourceScrollbar;

    private record LabelLine(String text, int x, int y, int color) {
    }

    private record PlayerQuestRow(String type, String category, String subcategory,
                                  TrainerQuestEditorPlayerPayload.QuestState state, int completedCount,
                                  int totalCount, int x, int y, int width) {
    }

    private record TreeRow(String type, String categoryId, String subcategoryId, int questIndex, int depth,
                           String label) {
        /**
         * Compares identity fields only and ignores label and depth, so a row still matches after
         * being renamed or rebuilt.
         */
        private boolean sameIdentity(TreeRow other) {
            return other != null
                    && type.equals(other.type)
                    && categoryId.equals(other.categoryId)
                    && subcategoryId.equals(other.subcategoryId)
                    && questIndex == other.questIndex;
        }
    }

    private PlayerQuestRow playerQuestRowAt(double mouseX, double mouseY) {
        for (PlayerQuestRow row : playerRows) {
            // Each player quest row has a fixed hit height of 28 px. The first row that matches
            // wins.
            if (mouseX >= row.x() && mouseX <= row.x() + row.width() && mouseY >= row.y() && mouseY <= row.y() + 28) {
                return row;
            }
        }
        return null;
    }

    /**
     * Only category and subcategory rows have a reset button, in the rightmost 56 px between y
     * offsets 5 and 23.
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
     * Status filter 1 hides completed quests and 2 hides unfinished ones; any other value keeps
     * all. Null entries are always dropped. The search is case-insensitive and matches anywhere in
     * id, title, category or subcategory joined by spaces.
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

    private boolean hasActivePlayerQuestFilter() {
        return (playerQuestSearch != null && !playerQuestSearch.isBlank()) || playerQuestStatusFilter != 0;
    }

    private String playerQuestStatusFilterLabel(int count) {
        return switch (playerQuestStatusFilter) {
            case 1 -> "A faire (" + count + ")";
            case 2 -> "Finies (" + count + ")";
            default -> "Toutes (" + count + ")";
        };
    }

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
        // For a prefix match, only the untyped tail is shown as a hint, case kept from the
        // candidate. Otherwise the full name is shown after an arrow.
        if (loweredCandidate.startsWith(lowered)) {
            playerSearchField.method_1887(candidate.substring(Math.min(text.length(), candidate.length())));
        } else {
            playerSearchField.method_1887(" -> " + candidate);
        }
    }

    /**
     * Returns true only when a candidate exists. The field text is replaced with the exact name
     * and the hint recomputed, which then clears to an empty tail.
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
     * Returns up to max names. Prefix matches come first, then names that only contain the text
     * elsewhere, each in suggestion order with no duplicates across the two passes. Blank input
     * returns the first max suggestions.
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

    private void addTreePanel(int x, int y, int width, int height) {
        labels.add(new LabelLine("Arborescence", x, y - 17, 0xFFEFCF5E));
        treeX = x;
        treeY = y;
        treeWidth = width;
        treeHeight = height;
        // The tree always shows at least three rows, even when the height is under 54 px.
        treeVisibleRows = Math.max(3, height / 18);
        buildTreeRows();
        // The scroll is clamped after rebuilding because collapsing, or a smaller panel, can
        // shrink the row count below the old offset.
        treeScroll = Math.max(0, Math.min(treeScroll, Math.max(0, treeRows.size() - treeVisibleRows)));
    }

    /**
     * Flattens categories, then subcategories, then quests into display rows in map iteration
     * order, at depths 0, 1 and 2. Children of collapsed nodes are skipped entirely, so treeRows
     * holds only what can be shown and scrolled.
     */
    private void buildTreeRows() {
        treeRows.clear();
        for (Map.Entry<String, Category> categoryEntry : data.categories.entrySet()) {
            String categoryId = categoryEntry.getKey();
            Category category = categoryEntry.getValue();
            // A blank display name falls back to the id, so a row never has an empty label.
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
                    String label = quest.title == null || quest.title.isBlank() ? quest.id : quest.title;
                    // questIndex is the position inside the subcategory's list, so it changes if
                    // quests are reordered and rows must be rebuilt.
                    treeRows.add(new TreeRow("quest", categoryId, subcategoryId, index, 2, label));
                }
            }
        }
    }

    /**
     * Runs only once per screen instance. On first build every category and subcategory that has
     * children starts collapsed. Later rebuilds keep whatever the user has toggled.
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
            // Categories without subcategories are left expanded because they have nothing to
            // hide.
            if (category.subcategories.isEmpty()) {
                continue;
            }
            collapsedCategoryIds.add(categoryId);
            for (String subcategoryId : category.subcategories.keySet()) {
                collapsedSubcategoryIds.add(subcategoryCollapseKey(categoryId, subcategoryId));
            }
        }
    }

    private void drawTreeRows(class_332 context) {
        if (treeWidth <= 0 || treeHeight <= 0) {
            return;
        }
        context.method_25294(treeX - 2, treeY - 2, treeX + treeWidth + 2, treeY + treeHeight + 2, 0x66000000);
        context.method_49601(treeX - 2, treeY - 2, treeWidth + 4, treeHeight + 4, 0xFF777777);

        // When no scrolling is possible, no scrollbar gutter is reserved and rows use the full
        // width.
        int scrollbarWidth = maxTreeScroll() > 0 ? 8 : 0;
        int textRightPadding = scrollbarWidth + 12;
        // Near the end of the list fewer than treeVisibleRows rows may remain, so the loop is
        // capped at what exists after treeScroll.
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
            // The thumb is sized by the visible share of rows but never drops below one row height
            // (18). With 10 visible of 40 rows on a 96 px track it is 24 px. The thumb position
            // uses the same formula as updateTreeScrollFromMouse, so both must change together.
            int thumbHeight = Math.max(18, trackHeight * treeVisibleRows / Math.max(treeVisibleRows, treeRows.size()));
            // Travel is at least 1, so the later divisions and multiplications stay defined even
            // when the thumb fills the track.
            int thumbTravel = Math.max(1, trackHeight - thumbHeight);
            int thumbY = trackY + Math.round(thumbTravel * (treeScroll / (float) maxTreeScroll()));
            int thumbColor = draggingTreeScrollbar ? 0xFFE6E6E6 : 0xFF9A9A9A;
            context.method_25294(trackX - 1, thumbY, trackX + 5, thumbY + thumbHeight, thumbColor);
            context.method_49601(trackX - 1, thumbY, 6, thumbHeight, 0xFF444444);
        }
        if (draggingTreeRow != null) {
            // The drag ghost is centred on the cursor: it is 18 px high, drawn 9 px above the
            // pointer Y.
            int ghostY = (int) draggingTreeY - 9;
            context.method_25294(treeX, ghostY, treeX + treeWidth, ghostY + 18, 0xAA2A2A2A);
            context.method_49601(treeX, ghostY, treeWidth, 18, 0xFF64DE7C);
            context.method_27535(field_22793, class_2561.method_43470(trim(draggingTreeRow.label(), treeWidth - 12)), treeX + 6, ghostY + 5, 0xFF64DE7C);
        }
        context.method_27535(field_22793, class_2561.method_43470("Glisser-deposer pour organiser"), treeX, treeY + treeHeight + 27, 0xFF8F8F8F);
    }

    private TreeRow treeRowAt(double mouseX, double mouseY) {
        // The scrollbar strip is excluded from row hits, so a click on the bar never selects or
        // drags a row.
        int scrollbarLeft = maxTreeScroll() > 0 ? treeX + treeWidth - 10 : treeX + treeWidth;
        if (mouseX < treeX || mouseX > scrollbarLeft || mouseY < treeY || mouseY > treeY + treeHeight) {
            return null;
        }
        // Rows are a fixed 18 px high, so the row index is the pixel offset divided by 18 plus the
        // scroll.
        int rowIndex = treeScroll + (int) ((mouseY - treeY) / 18.0);
        return rowIndex >= 0 && rowIndex < treeRows.size() ? treeRows.get(rowIndex) : null;
    }

    private int treeRowIndent(TreeRow row) {
        return 6 + row.depth() * 13;
    }

    private boolean isTreeCollapseToggleClick(TreeRow row, double mouseX) {
        if (!isCollapsibleTreeRow(row)) {
            return false;
        }
        int markerX = treeX + treeRowIndent(row);
        // The hit area spans 4 px left of the marker to 18 px right of it, which covers both the
        // "+"/"-" marker and the square icon drawn 10 px further along.
        return mouseX >= markerX - 4 && mouseX <= markerX + 18;
    }

    /**
     * Only nodes with children get a collapse marker: a category needs subcategories and a
     * subcategory needs quests. Rows whose ids no longer resolve count as not collapsible.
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
     * Removes the value if present and adds it otherwise. Null or blank values are ignored.
     */
    private void toggleSetValue(Set<String> values, String value) {
        if (value == null || value.isBlank()) {
            return;
        }
        if (!values.remove(value)) {
            values.add(value);
        }
    }

    private String subcategoryCollapseKey(String categoryId, String subcategoryId) {
        // The key joins both ids, so subcategories with the same id under different categories
        // collapse independently. An id that itself contains "/" could still collide.
        return categoryId + "/" + subcategoryId;
    }

    private boolean isMouseOverTree(double mouseX, double mouseY) {
        return mouseX >= treeX && mouseX <= treeX + treeWidth && mouseY >= treeY && mouseY <= treeY + treeHeight;
    }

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

    private void updateTreeScrollFromMouse(double mouseY) {
        int maxScroll = maxTreeScroll();
        if (maxScroll <= 0) {
            treeScroll = 0;
            return;
        }
        int trackHeight = Math.max(1, treeHeight - 4);
        int thumbHeight = Math.max(18, trackHeight * treeVisibleRows / Math.max(treeVisibleRows, treeRows.size()));
        int thumbTravel = Math.max(1, trackHeight - thumbHeight);
        // Maps the pointer to a scroll offset so the thumb's centre follows the cursor. With a 100
        // px track, 18 px thumb, travel 82 and maxScroll 10, a pointer at treeY + 2 + 9 + 41 gives
        // relative 0.5 and treeScroll 5. The result is clamped, so dragging past either end stays
        // at 0 or maxScroll.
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

    private boolean isMouseOverExperienceSourceScrollbar(double mouseX, double mouseY) {
        return maxExperienceSourceScroll() > 0
                && mouseX >= experienceSourceListX + experienceSourceListWidth - 12
                && mouseX <= experienceSourceListX + experienceSourceListWidth + 2
                && mouseY >= experienceSourceListY
                && mouseY <= experienceSourceListY + experienceSourceListHeight;
    }

    private int maxExperienceSourceScroll() {
        // With no more sources than visible rows this is 0, which hides the scrollbar and pins the
        // scroll at 0.
        return Math.max(0, data.experienceSources.size() - experienceSourceVisibleRows);
    }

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

    private boolean isMouseOverPlayerQuestScrollbar(double mouseX, double mouseY) {
        return maxPlayerQuestScroll() > 0
                && mouseX >= playerQuestListX + playerQuestListWidth - 12
                && mouseX <= playerQuestListX + playerQuestListWidth + 2
                && mouseY >= playerQuestListY
                && mouseY <= playerQuestListY + playerQuestListHeight;
    }

    private int maxPlayerQuestScroll() {
        // The limit counts player quest tree nodes, not raw quest states, because the list shows
        // category and subcategory rows as well.
        return Math.max(0, playerQuestTreeNodes().size() - playerQuestVisibleRows);
    }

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
}
