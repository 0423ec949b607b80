package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class TrainerHubScreen extends class_437 implements TrainerSoundScreen {
    private static final class_2960 QUEST_SCROLLBAR_TRACK = texture("global/pagination/menu_scroll_bar_background.png");
    private static final class_2960 QUEST_SCROLLBAR_THUMB = texture("global/pagination/menu_scroll_bar.png");
    private static final int QUEST_BACK_X = 88;
    private static final int QUEST_BACK_Y = 51;
    private static final int QUEST_BACK_W = 99;
    private static final int QUEST_BACK_H = 26;
    private static final int QUEST_FILTER_X = 653;
    private static final int QUEST_FILTER_Y = 62;
    private static final int QUEST_FILTER_W = 30;
    private static final int QUEST_FILTER_H = 30;

    private static final int QUEST_CATEGORY_GRID_X = 95;
    private static final int QUEST_CATEGORY_CARD_X = 98;
    private static final int QUEST_CATEGORY_CARD_Y = 86;
    private static final int QUEST_CATEGORY_CARD_W = 155;
    private static final int QUEST_CATEGORY_CARD_H = 54;
    private static final int QUEST_CATEGORY_CARD_STEP = 60;
    private static final int QUEST_DAILY_CATEGORY_STEP = 12;

    private static final int QUEST_SUBCATEGORY_GRID_X = 278;
    private static final int QUEST_SUBCATEGORY_CARD_FIRST_X = 319;
    private static final int QUEST_SUBCATEGORY_CARD_Y = 91;
    private static final int QUEST_SUBCATEGORY_CARD_W = 155;
    private static final int QUEST_SUBCATEGORY_CARD_H = 54;
    private static final int QUEST_SUBCATEGORY_COLUMN_STEP = 176;
    private static final int QUEST_SUBCATEGORY_ROW_STEP = 60;

    private static final int QUEST_GRID_W = 412;

    private static final int QUEST_LIST_X = 278;
    private static final int QUEST_LIST_Y = 97;
    private static final int QUEST_LIST_W = 412;
    private static final int QUEST_BREADCRUMB_Y = 54;
    private static final int QUEST_BREADCRUMB_H = 23;

    private static final int QUEST_SCROLLBAR_X = 265;
    private static final int QUEST_LIST_SCROLLBAR_X = 695;
    private static final int QUEST_SCROLLBAR_Y = 82;
    private static final int QUEST_SCROLLBAR_H = 298;
    private static final int QUEST_SCROLLBAR_W = 7;
    private static final int QUEST_SCROLLBAR_MIN_THUMB_H = 30;
    private static final int QUEST_SCROLL_STEP = 42;
    private final TrainerHubPayload payload;
    private String selectedQuestCategory = "";
    private String selectedQuestSubcategory = "";
    private int questCategoryScroll;
    private int questListScroll;
    private ScrollbarDrag scrollbarDrag = ScrollbarDrag.NONE;
    private int scrollbarDragOffsetY;
    private int scrollbarDragTrackY;
    private int scrollbarDragTravel;
    private int scrollbarDragMaxScroll;
    private String selectedQuestDetail = "";
    private QuestFilter questFilter = QuestFilter.ALL;

    private record QuestCategoryView(
            String name,
            List<QuestSubcategoryView> subcategories,
            int completed,
            int total,
            boolean daily
    ) {
    }

    private record QuestSubcategoryView(String name, List<TrainerHubPayload.QuestEntry> quests) {
        private int completed() {
            int completed = 0;
            for (TrainerHubPayload.QuestEntry quest : quests) {
                if (quest.completed()) {
                    completed++;
                }
            }
            return completed;
        }

        private int total() {
            return Math.max(1, this.quests.size());
        }
    }

    private record QuestListItem(String subcategory, TrainerHubPayload.QuestEntry quest, int y) {
    }

    private record QuestDetailView(
            QuestCategoryView category,
            String subcategory,
            TrainerHubPayload.QuestEntry quest
    ) {
    }

    private enum ScrollbarDrag {
        NONE,
        REWARDS,
        EXPERIENCE_SOURCES,
        QUEST_CATEGORIES,
        QUEST_LIST,
        SKILL_CATEGORIES,
        SKILL_DETAIL,
        TAG_VARIANTS
    }

    private enum QuestFilter {
        ALL("screen.ralrovio.trainer_hub.quest_filter_all"),
        COMPLETED("screen.ralrovio.trainer_hub.quest_filter_completed"),
        IN_PROGRESS("screen.ralrovio.trainer_hub.quest_filter_in_progress"),
        NOT_STARTED("screen.ralrovio.trainer_hub.quest_filter_not_started");

        private final String translationKey;

        QuestFilter(String translationKey) {
            this.translationKey = translationKey;
        }

        private QuestFilter next() {
            QuestFilter[] filters = values();
            return filters[(ordinal() + 1) % filters.length];
        }
    }

    /**
     * Resolves a click in the quest tab, returning true when it was consumed. The order matters:
     * the detail view swallows every click before the lists are tested, the category scrollbar is
     * checked before the category cards, and a filter or scrollbar hit returns before the quest
     * rows are hit-tested.
     */
    private boolean handleQuestClick(int mouseX, int mouseY) {
        List<QuestCategoryView> categories = questCategories();
        // Clamping first makes sure the selection and scroll offsets match the current payload, so
        // the hit boxes computed below use the same geometry as the last draw.
        clampQuestState(categories);
        QuestDetailView detail = selectedQuestDetail(categories);
        if (detail != null) {
            if (handleQuestBreadcrumbClick(detail, mouseX, mouseY)) {
                return true;
            }
            if (isInside(mouseX, mouseY, QUEST_BACK_X, QUEST_BACK_Y, QUEST_BACK_W, QUEST_BACK_H)) {
                TrainerGuiSounds.play("quests.back");
                selectedQuestDetail = "";
                return true;
            }
            // Pin toggle in the detail view, same rule as the list's pin button.
            if (detail.quest().available() && !detail.quest().completed() && isInside(mouseX, mouseY, 668, 118, 20, 18)) {
                toggleQuestPin(detail.quest());
                return true;
            }
            // While a detail is open, clicks anywhere else are not consumed and never reach the
            // lists underneath.
            return false;
        }
        if (categories.isEmpty()) {
            return false;
        }
        QuestCategoryView selected = selectedQuestCategory(categories);
        QuestSubcategoryView selectedSubcategory = selectedQuestSubcategory(selected);
        boolean rewardFooterVisible = hasQuestGroupVisualReward(selectedQuestGroupReward(selected, selectedSubcategory));
        int categoryViewportHeight = questCategoryViewportHeight(rewardFooterVisible);
        int questViewportHeight = questContentViewportHeight(selectedSubcategory, rewardFooterVisible);
        // This is zero when all cards fit, and then the scrollbar below cannot start a drag.
        int categoryMaxScroll = Math.max(0, questCategoryContentHeight(categories) - categoryViewportHeight);

        if (categoryMaxScroll > 0 && isInside(mouseX, mouseY, QUEST_SCROLLBAR_X, QUEST_SCROLLBAR_Y, QUEST_SCROLLBAR_W, QUEST_SCROLLBAR_H)) {
            return beginScrollbarDrag(
                    ScrollbarDrag.QUEST_CATEGORIES,
                    mouseY,
                    QUEST_SCROLLBAR_Y,
                    QUEST_SCROLLBAR_H,
                    categoryViewportHeight,
                    questCategoryContentHeight(categories),
                    questCategoryScroll,
                    categoryMaxScroll
            );
        }
        // Card positions are tested only inside the visible category column. Without this guard,
        // cards scrolled out of view could still be clicked.
        if (isInside(mouseX, mouseY, QUEST_CATEGORY_GRID_X, 83, 170, categoryViewportHeight + 6)) {
            for (int index = 0; index < categories.size(); index++) {
                // Cards after the daily block sit 12 pixels lower, so a plain index times the step
                // would miss them.
                int cardY = questCategoryCardY(categories, index) - questCategoryScroll;
                if (isInside(mouseX, mouseY, QUEST_CATEGORY_CARD_X, cardY, QUEST_CATEGORY_CARD_W, QUEST_CATEGORY_CARD_H)) {
                    TrainerGuiSounds.play("quests.category");
                    selectedQuestCategory = categories.get(index).name();
                    // Changing category drops the subcategory and resets the list scroll, so the
                    // old offset does not carry over into a shorter list.
                    selectedQuestSubcategory = "";
                    questListScroll = 0;
                    return true;
                }
            }
        }
        if (selected == null) {
            return false;
        }
        // With no subcategory chosen, the right pane shows a two-column grid of subcategory cards
        // and no quest rows.
        if (selectedSubcategory == null) {
            int subcategoryMaxScroll = Math.max(0, questSubcategoryContentHeight(selected) - questViewportHeight);
            if (subcategoryMaxScroll > 0 && isInside(mouseX, mouseY, QUEST_LIST_SCROLLBAR_X, QUEST_SCROLLBAR_Y, QUEST_SCROLLBAR_W, QUEST_SCROLLBAR_H)) {
                return beginScrollbarDrag(
                        ScrollbarDrag.QUEST_LIST,
                        mouseY,
                        QUEST_SCROLLBAR_Y,
                        QUEST_SCROLLBAR_H,
                        questViewportHeight,
                        questSubcategoryContentHeight(selected),
                        questListScroll,
                        subcategoryMaxScroll
                );
            }
            if (isInside(mouseX, mouseY, QUEST_SUBCATEGORY_GRID_X, 86, QUEST_GRID_W, questViewportHeight)) {
                for (int index = 0; index < selected.subcategories().size(); index++) {
                    // Index 0 and 1 share row 0, index 2 starts row 1: for index 3, column 1 gives
                    // x 319+176=495 and row 1 gives y 91+60=151, minus the scroll.
                    int column = index % 2;
                    int row = index / 2;
                    int cardX = QUEST_SUBCATEGORY_CARD_FIRST_X + column * QUEST_SUBCATEGORY_COLUMN_STEP;
                    int cardY = QUEST_SUBCATEGORY_CARD_Y + row * QUEST_SUBCATEGORY_ROW_STEP - questListScroll;
                    if (isInside(mouseX, mouseY, cardX, cardY, QUEST_SUBCATEGORY_CARD_W, QUEST_SUBCATEGORY_CARD_H)) {
                        TrainerGuiSounds.play("quests.subcategory");
                        selectedQuestSubcategory = selected.subcategories().get(index).name();
                        questListScroll = 0;
                        return true;
                    }
                }
            }
            return false;
        }
        // Daily categories have no back button, since clampQuestState auto-selects their only
        // subcategory and going back would reselect it at once.
        if (!selected.daily() && isInside(mouseX, mouseY, 286, 62, QUEST_BACK_W, QUEST_BACK_H)) {
            TrainerGuiSounds.play("quests.back");
            selectedQuestSubcategory = "";
            questListScroll = 0;
            return true;
        }
        if (isInside(mouseX, mouseY, QUEST_FILTER_X, QUEST_FILTER_Y, QUEST_FILTER_W, QUEST_FILTER_H)) {
            TrainerGuiSounds.play("quests.filter");
            // The filter cycles ALL, COMPLETED, IN_PROGRESS, NOT_STARTED and then wraps. The
            // scroll resets because the filtered list height changes.
            questFilter = questFilter.next();
            questListScroll = 0;
            return true;
        }
        int questMaxScroll = Math.max(0, questListContentHeight(selectedSubcategory) - questViewportHeight);
        if (questMaxScroll > 0 && isInside(mouseX, mouseY, QUEST_LIST_SCROLLBAR_X, QUEST_SCROLLBAR_Y, QUEST_SCROLLBAR_W, QUEST_SCROLLBAR_H)) {
            return beginScrollbarDrag(
                    ScrollbarDrag.QUEST_LIST,
                    mouseY,
                    QUEST_SCROLLBAR_Y,
                    QUEST_SCROLLBAR_H,
                    questViewportHeight,
                    questListContentHeight(selectedSubcategory),
                    questListScroll,
                    questMaxScroll
            );
        }
        if (isInside(mouseX, mouseY, QUEST_LIST_X, QUEST_LIST_Y, QUEST_LIST_W, questViewportHeight)) {
            for (QuestListItem item : questListItems(selectedSubcategory)) {
                // Rows are 55 pixels high on a 61-pixel step, so clicks in the 6-pixel gap between
                // rows fall through to the next item.
                if (!isInside(mouseX, mouseY, QUEST_LIST_X + 8, item.y(), 395, 55)) {
                    continue;
                }
                TrainerHubPayload.QuestEntry quest = item.quest();
                // The pin button is checked before the row itself, otherwise pinning would also
                // open the detail view.
                if (quest.available() && !quest.completed() && isInside(mouseX, mouseY, 651, item.y() + 3, 24, 22)) {
                    toggleQuestPin(quest);
                    return true;
                }
                // Locked quests that are neither available nor completed still consume the click,
                // but they do not open a detail view.
                if (quest.available() || quest.completed()) {
                    TrainerGuiSounds.play("quests.open");
                    // The detail is stored by pin key, not by reference, so it is resolved again
                    // against fresh payload data on every call.
                    selectedQuestDetail = questPinKey(quest);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Jumps from the detail view back to the root, category or subcategory level. Every segment
     * closes the detail and resets the list scroll.
     */
    private boolean handleQuestBreadcrumbClick(QuestDetailView detail, int mouseX, int mouseY) {
        for (QuestBreadcrumbSegment segment : questBreadcrumbSegments(detail)) {
            if (!isInside(mouseX, mouseY, segment.x(), QUEST_BREADCRUMB_Y, segment.width(), QUEST_BREADCRUMB_H)) {
                continue;
            }
            selectedQuestDetail = "";
            questListScroll = 0;
            TrainerGuiSounds.play("quests.back");
            switch (segment.target()) {
                case ROOT -> {
                    selectedQuestCategory = "";
                    selectedQuestSubcategory = "";
                    // Only the root segment resets the category scroll. The category and
                    // subcategory segments keep the column where it was.
                    questCategoryScroll = 0;
                }
                case CATEGORY -> {
                    selectedQuestCategory = detail.category().name();
                    selectedQuestSubcategory = "";
                }
                case SUBCATEGORY -> {
                    selectedQuestCategory = detail.category().name();
                    selectedQuestSubcategory = detail.subcategory();
                }
                default -> {
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Groups quests into categories and subcategories in payload order. All daily categories come
     * first, then standard ones. Blank or null names fall into the translated "other" buckets.
     */
    private List<QuestCategoryView> questCategories() {
        LinkedHashMap<String, LinkedHashMap<String, List<TrainerHubPayload.QuestEntry>>> daily = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, List<TrainerHubPayload.QuestEntry>>> standard = new LinkedHashMap<>();
        for (TrainerHubPayload.QuestEntry quest : payload.quests()) {
            String category = cleanQuestLabel(quest.category(), class_2561.method_43471("screen.ralrovio.trainer_hub.quest_other_category").getString());
            String subcategory = cleanQuestLabel(quest.subcategory(), class_2561.method_43471("screen.ralrovio.trainer_hub.quest_other_subcategory").getString());
            // A category name used by both daily and standard quests produces two separate entries
            // with the same name. Lookups by name then match the daily one first.
            LinkedHashMap<String, LinkedHashMap<String, List<TrainerHubPayload.QuestEntry>>> grouped = quest.daily() ? daily : standard;
            grouped.computeIfAbsent(category, ignored -> new LinkedHashMap<>())
                    .computeIfAbsent(subcategory, ignored -> new ArrayList<>())
                    .add(quest);
        }
        List<QuestCategoryView> categories = new ArrayList<>();
        appendQuestCategories(categories, daily, true);
        appendQuestCategories(categories, standard, false);
        return categories;
    }

    private void appendQuestCategories(List<QuestCategoryView> categories, LinkedHashMap<String, LinkedHashMap<String, List<TrainerHubPayload.QuestEntry>>> grouped, boolean daily) {
        for (Map.Entry<String, LinkedHashMap<String, List<TrainerHubPayload.QuestEntry>>> categoryEntry : grouped.entrySet()) {
            List<QuestSubcategoryView> subcategories = new ArrayList<>();
            int total = 0;
            int completed = 0;
            for (Map.Entry<String, List<TrainerHubPayload.QuestEntry>> subcategoryEntry : categoryEntry.getValue().entrySet()) {
                List<TrainerHubPayload.QuestEntry> quests = List.copyOf(subcategoryEntry.getValue());
                subcategories.add(new QuestSubcategoryView(subcategoryEntry.getKey(), quests));
                total += quests.size();
                for (TrainerHubPayload.QuestEntry quest : quests) {
                    if (quest.completed()) {
                        completed++;
                    }
                }
            }
            // The total is at least 1 so that a progress ratio never divides by zero, even though
            // a built category always holds at least one quest.
            categories.add(new QuestCategoryView(categoryEntry.getKey(), List.copyOf(subcategories), completed, Math.max(1, total), daily));
        }
    }

    /**
     * Brings the selection and scroll offsets back into range after the payload or the layout
     * changes. An unknown category falls back to the first one, and an unknown subcategory falls
     * back to the grid.
     */
    private void clampQuestState(List<QuestCategoryView> categories) {
        if (categories.isEmpty()) {
            selectedQuestCategory = "";
            selectedQuestSubcategory = "";
            questCategoryScroll = 0;
            questListScroll = 0;
            selectedQuestDetail = "";
            return;
        }
        int selectedIndex = -1;
        for (int index = 0; index < categories.size(); index++) {
            if (categories.get(index).name().equals(selectedQuestCategory)) {
                selectedIndex = index;
                break;
            }
        }
        if (selectedIndex < 0) {
            selectedIndex = 0;
            selectedQuestCategory = categories.getFirst().name();
            selectedQuestSubcategory = "";
            questListScroll = 0;
        }
        QuestCategoryView selected = categories.get(selectedIndex);
        QuestSubcategoryView selectedSubcategory = selectedQuestSubcategory(selected);
        // A stale subcategory name is cleared so the view shows the grid rather than an empty
        // list.
        if (!selectedQuestSubcategory.isBlank() && selectedSubcategory == null) {
            selectedQuestSubcategory = "";
        }
        // A daily category with a single subcategory skips the grid and opens its quest list
        // directly.
        if (selected.daily() && selectedQuestSubcategory.isBlank() && selected.subcategories().size() == 1) {
            selectedSubcategory = selected.subcategories().getFirst();
            selectedQuestSubcategory = selectedSubcategory.name();
            questListScroll = 0;
        }
        // The reward footer shrinks the viewports, so the maximum scroll depends on the current
        // selection and must be recomputed here.
        TrainerHubPayload.QuestGroupRewardEntry groupReward = selectedQuestGroupReward(selected, selectedSubcategory);
        boolean rewardFooterVisible = hasQuestGroupVisualReward(groupReward);
        int categoryViewportHeight = questCategoryViewportHeight(rewardFooterVisible);
        questCategoryScroll = clamp(questCategoryScroll, 0, Math.max(0, questCategoryContentHeight(categories) - categoryViewportHeight));
        int questContentHeight = selectedSubcategory == null ? questSubcategoryContentHeight(selected) : questListContentHeight(selectedSubcategory);
        int questViewportHeight = questContentViewportHeight(selectedSubcategory, rewardFooterVisible);
        questListScroll = clamp(questListScroll, 0, Math.max(0, questContentHeight - questViewportHeight));
    }

    /**
     * Falls back to the first category when the stored name is missing, the same rule
     * clampQuestState uses, and returns null only for an empty list.
     */
    private QuestCategoryView selectedQuestCategory(List<QuestCategoryView> categories) {
        for (QuestCategoryView category : categories) {
            if (category.name().equals(selectedQuestCategory)) {
                return category;
            }
        }
        return categories.isEmpty() ? null : categories.getFirst();
    }

    private QuestSubcategoryView selectedQuestSubcategory(QuestCategoryView category) {
        if (category == null || selectedQuestSubcategory.isBlank()) {
            return null;
        }
        for (QuestSubcategoryView subcategory : category.subcategories()) {
            if (subcategory.name().equals(selectedQuestSubcategory)) {
                return subcategory;
            }
        }
        return null;
    }

    private String cleanQuestLabel(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value;
    }

    /**
     * Height runs from the top of the first card to the bottom of the last. For 2 daily and 1
     * standard category, the last card is at 86+120+12=218, giving 218-86+54=186.
     */
    private int questCategoryContentHeight(List<QuestCategoryView> categories) {
        if (categories.isEmpty()) {
            return 0;
        }
        return questCategoryCardY(categories, categories.size() - 1) - QUEST_CATEGORY_CARD_Y + QUEST_CATEGORY_CARD_H;
    }

    /**
     * The 12-pixel gap is added only when daily and standard categories are both present, to
     * visually separate the two blocks.
     */
    private int questCategoryCardY(List<QuestCategoryView> categories, int index) {
        int y = QUEST_CATEGORY_CARD_Y + index * QUEST_CATEGORY_CARD_STEP;
        int dailyCount = leadingDailyCategoryCount(categories);
        if (dailyCount > 0 && dailyCount < categories.size() && index >= dailyCount) {
            y += QUEST_DAILY_CATEGORY_STEP;
        }
        return y;
    }

    /**
     * Counts the daily categories at the head of the list. Dailies are always appended first, so
     * these are all of them.
     */
    private int leadingDailyCategoryCount(List<QuestCategoryView> categories) {
        int count = 0;
        for (QuestCategoryView category : categories) {
            if (!category.daily()) {
                break;
            }
            count++;
        }
        return count;
    }

    private boolean isSelectedDailyQuestCategory() {
        for (QuestCategoryView category : questCategories()) {
            if (category.name().equals(selectedQuestCategory)) {
                return category.daily();
            }
        }
        return false;
    }

    /**
     * The rows value is a ceiling division: 3 subcategories give 2 rows, so the height is
     * 5+60+54=119. The 5 matches the grid's offset from 86 to the first card at 91.
     */
    private int questSubcategoryContentHeight(QuestCategoryView category) {
        if (category.subcategories().isEmpty()) {
            return 0;
        }
        int rows = (category.subcategories().size() + 2 - 1) / 2;
        return 5
                + (rows - 1) * QUEST_SUBCATEGORY_ROW_STEP
                + QUEST_SUBCATEGORY_CARD_H;
    }

    private int questListContentHeight(QuestSubcategoryView subcategory) {
        int count = filteredQuestCount(subcategory);
        // Rows are 55 pixels high on a 61-pixel step, so 3 quests need 2*61+55=177 pixels.
        return count <= 0 ? 0 : (count - 1) * 61 + 55;
    }

    /**
     * Y positions already include the current scroll, so callers hit-test them directly against
     * screen coordinates.
     */
    private List<QuestListItem> questListItems(QuestSubcategoryView subcategory) {
        List<QuestListItem> items = new ArrayList<>();
        int y = QUEST_LIST_Y - questListScroll;
        for (TrainerHubPayload.QuestEntry quest : filteredQuests(subcategory)) {
            items.add(new QuestListItem(subcategory.name(), quest, y));
            y += 61;
        }
        return items;
    }

    private List<TrainerHubPayload.QuestEntry> filteredQuests(QuestSubcategoryView subcategory) {
        List<TrainerHubPayload.QuestEntry> quests = new ArrayList<>();
        for (TrainerHubPayload.QuestEntry quest : subcategory.quests()) {
            if (matchesQuestFilter(quest)) {
                quests.add(quest);
            }
        }
        // Unfinished quests first, completed ones at the end.
        quests.sort((left, right) -> Boolean.compare(left.completed(), right.completed()));
        return quests;
    }

    /**
     * Must apply the same filter as filteredQuests, or the scroll range and the rows drawn would
     * disagree.
     */
    private int filteredQuestCount(QuestSubcategoryView subcategory) {
        int count = 0;
        for (TrainerHubPayload.QuestEntry quest : subcategory.quests()) {
            if (matchesQuestFilter(quest)) {
                count++;
            }
        }
        return count;
    }

    private boolean matchesQuestFilter(TrainerHubPayload.QuestEntry quest) {
        return switch (effectiveQuestFilter()) {
            case ALL -> true;
            case COMPLETED -> quest.completed();
            // In progress and not started both require an available, unfinished quest, so locked
            // quests appear only under ALL.
            case IN_PROGRESS -> !quest.completed() && quest.available() && quest.progress() > 0;
            case NOT_STARTED -> !quest.completed() && quest.available() && quest.progress() <= 0;
        };
    }

    private QuestFilter effectiveQuestFilter() {
        return questFilter;
    }

    /**
     * Returns null when nothing is open or when the stored key no longer matches any quest in the
     * payload, which closes the detail view.
     */
    private QuestDetailView selectedQuestDetail(List<QuestCategoryView> categories) {
        if (selectedQuestDetail.isBlank()) {
            return null;
        }
        for (QuestCategoryView category : categories) {
            for (QuestSubcategoryView subcategory : category.subcategories()) {
                for (TrainerHubPayload.QuestEntry quest : subcategory.quests()) {
                    if (selectedQuestDetail.equals(questPinKey(quest))) {
                        return new QuestDetailView(category, subcategory.name(), quest);
                    }
                }
            }
        }
        return null;
    }

    /**
     * A positive wheel amount scrolls up. One notch moves 42 pixels, and the result is clamped to
     * the range.
     */
    private boolean handleQuestScroll(int mouseX, int mouseY, double verticalAmount) {
        List<QuestCategoryView> categories = questCategories();
        clampQuestState(categories);
        QuestCategoryView selected = selectedQuestCategory(categories);
        QuestSubcategoryView selectedSubcategory = selectedQuestSubcategory(selected);
        boolean rewardFooterVisible = hasQuestGroupVisualReward(selectedQuestGroupReward(selected, selectedSubcategory));
        int categoryViewportHeight = questCategoryViewportHeight(rewardFooterVisible);
        // Wheel areas are wider than the drawn lists, so scrolling over the margins still works.
        // When a pane cannot scroll, the event is not consumed.
        if (isInside(mouseX, mouseY, 88, 50, 184, 362)) {
            int maxScroll = Math.max(0, questCategoryContentHeight(categories) - categoryViewportHeight);
            if (maxScroll > 0) {
                questCategoryScroll = clamp(questCategoryScroll - (int) Math.round(verticalAmount * QUEST_SCROLL_STEP), 0, maxScroll);
                return true;
            }
        }
        if (selected != null && isInside(mouseX, mouseY, 274, 50, 428, 362)) {
            int contentHeight = selectedSubcategory == null
                    ? questSubcategoryContentHeight(selected)
                    : questListContentHeight(selectedSubcategory);
            int viewportHeight = questContentViewportHeight(selectedSubcategory, rewardFooterVisible);
            int maxScroll = Math.max(0, contentHeight - viewportHeight);
            if (maxScroll > 0) {
                questListScroll = clamp(questListScroll - (int) Math.round(verticalAmount * QUEST_SCROLL_STEP), 0, maxScroll);
                return true;
            }
        }
        return false;
    }

    private void drawQuestScrollbar(class_332 context, int x, int scroll, int maxScroll, int viewportHeight, int contentHeight) {
        drawTexture(context, QUEST_SCROLLBAR_TRACK, x, QUEST_SCROLLBAR_Y, QUEST_SCROLLBAR_W, QUEST_SCROLLBAR_H, 13, 595);
        int thumbHeight = scrollbarThumbHeight(QUEST_SCROLLBAR_H, viewportHeight, contentHeight);
        int thumbY = scrollbarThumbY(QUEST_SCROLLBAR_Y, QUEST_SCROLLBAR_H, thumbHeight, scroll, maxScroll);
        drawTexture(context, QUEST_SCROLLBAR_THUMB, x, thumbY, QUEST_SCROLLBAR_W, thumbHeight, 13, 160);
    }

    /**
     * The thumb is proportional to the visible fraction, with a minimum of 30 pixels and a maximum
     * of the full track. For a 298 track, a 200 viewport and 600 of content,
     * round(298*200/600)=99.
     */
    private int scrollbarThumbHeight(int trackHeight, int viewportHeight, int contentHeight) {
        return Math.max(QUEST_SCROLLBAR_MIN_THUMB_H, Math.min(trackHeight, (int) Math.round(trackHeight * ((double) viewportHeight / Math.max(viewportHeight, contentHeight)))));
    }

    /**
     * Maps the scroll offset onto the thumb's free travel. With travel 199, scroll 50 and max 100,
     * the thumb sits 100 pixels below the track top.
     */
    private int scrollbarThumbY(int trackY, int trackHeight, int thumbHeight, int scroll, int maxScroll) {
        int travel = Math.max(0, trackHeight - thumbHeight);
        return trackY + (maxScroll <= 0 ? 0 : (int) Math.round(travel * ((double) clamp(scroll, 0, maxScroll) / maxScroll)));
    }

    /**
     * Stores the drag geometry so that later mouse moves need no layout recomputation. A press
     * outside the thumb grabs it by its middle, and the thumb jumps under the cursor at once
     * through updateScrollbarDrag.
     */
    private boolean beginScrollbarDrag(ScrollbarDrag target, int mouseY, int trackY, int trackHeight, int viewportHeight, int contentHeight, int currentScroll, int maxScroll) {
        if (target == ScrollbarDrag.NONE || maxScroll <= 0) {
            return false;
        }
        int thumbHeight = scrollbarThumbHeight(trackHeight, viewportHeight, contentHeight);
        int thumbY = scrollbarThumbY(trackY, trackHeight, thumbHeight, currentScroll, maxScroll);
        scrollbarDrag = target;
        scrollbarDragTrackY = trackY;
        scrollbarDragTravel = Math.max(0, trackHeight - thumbHeight);
        scrollbarDragMaxScroll = maxScroll;
        scrollbarDragOffsetY = mouseY >= thumbY && mouseY < thumbY + thumbHeight ? mouseY - thumbY : thumbHeight / 2;
        updateScrollbarDrag(mouseY);
        return true;
    }

    /**
     * Same as beginScrollbarDrag, but the caller supplies the thumb height instead of deriving it
     * from the content size.
     */
    private boolean beginFixedScrollbarDrag(ScrollbarDrag target, int mouseY, int trackY, int trackHeight, int thumbHeight, int currentScroll, int maxScroll) {
        if (target == ScrollbarDrag.NONE || maxScroll <= 0) {
            return false;
        }
        int thumbY = scrollbarThumbY(trackY, trackHeight, thumbHeight, currentScroll, maxScroll);
        scrollbarDrag = target;
        scrollbarDragTrackY = trackY;
        scrollbarDragTravel = Math.max(0, trackHeight - thumbHeight);
        scrollbarDragMaxScroll = maxScroll;
        scrollbarDragOffsetY = mouseY >= thumbY && mouseY < thumbY + thumbHeight ? mouseY - thumbY : thumbHeight / 2;
        updateScrollbarDrag(mouseY);
        return true;
    }

    private record QuestBreadcrumbSegment(
            QuestBreadcrumbTarget target,
            String label,
            int x,
            int width
    ) {
    }
}
