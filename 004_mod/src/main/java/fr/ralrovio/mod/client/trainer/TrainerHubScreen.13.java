package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public class TrainerHubScreen extends class_437 implements TrainerSoundScreen {
    private static final class_2960 QUEST_DETAIL_PANEL = texture("quests/detail/quest_backround_slot.png");
    private static final class_2960 QUEST_DETAIL_TITLE = texture("quests/detail/quest_slot_title.png");
    private static final class_2960 QUEST_DETAIL_STATUS = texture("quests/detail/quest_slot_status.png");
    private static final class_2960 QUEST_DETAIL_DESCRIPTION = texture("quests/detail/quest_slot_description.png");

    private static final class_2960 QUEST_CATEGORY_SLOT = texture("quests/category/quest_categories.png");
    private static final class_2960 QUEST_CATEGORY_SLOT_ACTIVE = texture("quests/category/quest_categories_active.png");
    private static final class_2960 QUEST_CATEGORY_SLOT_HOVER = texture("quests/category/quest_categories_hover.png");
    private static final class_2960 QUEST_SLOT = texture("quests/category/quest_slot_quest.png");
    private static final class_2960 QUEST_SLOT_HOVER = texture("quests/category/quest_slot_quest_hover.png");
    private static final class_2960 QUEST_SLOT_COMPLETE = texture("quests/category/quest_slot_quest_complete.png");
    private static final class_2960 QUEST_SLOT_COMPLETE_HOVER = texture("quests/category/quest_slot_quest_complete_hover.png");
    private static final class_2960 QUEST_SLOT_UNAVAILABLE = texture("quests/category/quest_slot_quest_unactive.png");
    private static final class_2960 QUEST_BACK = texture("global/back/menu_button_back_icon.png");
    private static final class_2960 QUEST_BACK_HOVER = texture("global/back/menu_button_back_icon_hover.png");
    private static final class_2960 QUEST_FILTER = texture("global/filter/menu_filter.png");
    private static final class_2960 QUEST_FILTER_HOVER = texture("global/filter/menu_filter_hover.png");
    private static final class_2960 QUEST_FILTER_ACTIVE = texture("global/filter/menu_filter_active.png");
    private static final class_2960 QUEST_FILTER_ICON = texture("global/filter/menu_filter_icon.png");
    private static final class_2960 REWARDS_BACKGROUND = texture("profile/profil_rewards_background.png");
    private static final class_2960 REWARDS_SLOTS = texture("profile/profil_rewards.png");
    private QuestCatalogMode questCatalogMode = QuestCatalogMode.STANDARD;
    private int questCategoryScroll;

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
            // Steps to the next filter, wrapping from NOT_STARTED back to ALL. Adding a constant
            // adds it to the cycle in declaration order.
            return filters[(ordinal() + 1) % filters.length];
        }
    }

    private enum QuestBreadcrumbTarget {
        ROOT,
        CATEGORY,
        SUBCATEGORY
    }

    private record QuestBreadcrumbSegment(QuestBreadcrumbTarget target, String label, int x, int width) {
    }

    private record QuestCategoryView(
            String name,
            List<QuestSubcategoryView> subcategories,
            int completed,
            int total,
            boolean daily
    ) {
    }

    private record QuestDetailView(
            QuestCategoryView category,
            String subcategory,
            TrainerHubPayload.QuestEntry quest
    ) {
    }

    private String twoDigit(long value) {
        // Pads only single digits, so 7 gives "07" and 123 gives "123". A negative value gets a
        // leading zero, for example "0-3".
        return value < 10 ? "0" + value : Long.toString(value);
    }

    private float fitTextScale(class_2561 text, int availableWidth, float preferredScale) {
        int rawWidth = field_22793.method_27525(text);
        // Guards against dividing by zero: empty text or a non-positive width keeps the preferred
        // scale unchanged. Otherwise the scale only ever shrinks, for example 137 px available for
        // 200 px of text gives 0.685 when 1.38 is preferred.
        if (rawWidth <= 0 || availableWidth <= 0) return preferredScale;
        return Math.min(preferredScale, availableWidth / (float) rawWidth);
    }

    private void renderQuestCategoryCard(class_332 context, QuestCategoryView category, int y, boolean active, boolean hovered) {
        renderQuestSelectorCard(context, category.name(), category.completed(), category.total(), 98, y, active, hovered);
    }

    private void renderDailyQuestSeparator(class_332 context, List<QuestCategoryView> categories) {
        int dailyCount = leadingDailyCategoryCount(categories);
        // Draws nothing when there are no leading daily categories or when every category is
        // daily, because there is no boundary between the two groups to mark.
        if (dailyCount <= 0 || dailyCount >= categories.size()) return;

        int lastDailyY = questCategoryCardY(categories, dailyCount - 1) - questCategoryScroll;
        int firstStandardY = questCategoryCardY(categories, dailyCount) - questCategoryScroll;
        // The separator sits midway between the bottom of the last daily card (its top plus the 54
        // px card height) and the top of the first standard card. With cards at 100 and 164, that
        // is (100 + 54 + 164) / 2 = 159.
        int separatorY = (lastDailyY + 54 + firstStandardY) / 2;
        int startX = 107;
        int endX = 244;
        context.method_25294(startX, separatorY, endX, separatorY + 1, 0xFF424242);
        context.method_25294(startX, separatorY + 1, endX, separatorY + 2, 0xFF858585);
    }

    private void renderQuestSelectorCard(class_332 context, String name, int completed, int total, int x, int y, boolean active, boolean hovered) {
        boolean emphasized = active || hovered;
        class_2960 texture = active ? QUEST_CATEGORY_SLOT_ACTIVE : hovered ? QUEST_CATEGORY_SLOT_HOVER : QUEST_CATEGORY_SLOT;
        // Emphasized cards use a texture that is 4 px larger in each dimension, so they are
        // shifted up and left by 2 px to stay centred on the same slot.
        int drawX = emphasized ? x - 2 : x;
        int drawY = emphasized ? y - 2 : y;
        int drawWidth = emphasized ? 159 : 155;
        int drawHeight = emphasized ? 58 : 54;
        drawTexture(context, texture, drawX, drawY, drawWidth, drawHeight, emphasized ? 318 : 310, emphasized ? 116 : 108);
        class_2561 fullLabel = class_2561.method_43470(name == null ? "" : name);
        // The label scale is capped at 1.38 and never drops below 1.12, so long names are trimmed
        // to fit at 1.12 rather than shrunk further.
        float labelScale = Math.max(1.12F, fitTextScale(fullLabel, 137, 1.38F));
        class_2561 label = class_2561.method_43470(trimVisualText(name, 137, labelScale));
        drawCenteredFlat(context, label, x + 77, y + 13, active ? 0xFFFFFFFF : 0xFFE7E7E7, labelScale);
        drawQuestRatio(context, x + 8, y + 40, completed, total, false);
        drawQuestProgressTexture(context, x + 8, y + 50, 147, 2, completed, total);
    }

    private void renderQuestCard(class_332 context, String subcategory, TrainerHubPayload.QuestEntry quest, int y, boolean hovered) {
        // Unavailable quests that are already completed still count as interactive. Only quests
        // that are neither available nor completed get the unavailable texture and grey text.
        boolean interactive = quest.available() || quest.completed();
        boolean highlighted = hovered && interactive;
        class_2960 texture;
        if (!interactive) {
            texture = QUEST_SLOT_UNAVAILABLE;
        } else if (quest.completed()) {
            texture = highlighted ? QUEST_SLOT_COMPLETE_HOVER : QUEST_SLOT_COMPLETE;
        } else {
            texture = highlighted ? QUEST_SLOT_HOVER : QUEST_SLOT;
        }
        // The unavailable texture shares the larger hover geometry, so it is offset by 2 px just
        // like a highlighted card.
        boolean expandedTexture = highlighted || !interactive;
        int drawX = expandedTexture ? 284 : 286;
        int drawY = expandedTexture ? y - 2 : y;
        int drawWidth = expandedTexture ? 399 : 395;
        int drawHeight = expandedTexture ? 59 : 55;
        drawTexture(context, texture, drawX, drawY, drawWidth, drawHeight, expandedTexture ? 797 : 789, expandedTexture ? 118 : 110);

        // Only available, unfinished quests can be pinned. Completed or unavailable quests never
        // show a hollow star on hover, although an already pinned quest still shows its filled
        // star.
        boolean canPin = quest.available() && !quest.completed();
        boolean pinned = isQuestPinned(quest);

        int titleColor = interactive ? 0xFFFFFFFF : 0xFF858585;
        // When the pin star is shown (pinned, or hovered while pinnable), the title width drops
        // from 365 to 342 so the title does not run into the star at x 657.
        drawText(context, class_2561.method_43470(trimVisualText(quest.title(), !pinned && (!hovered || !canPin) ? 365 : 342, 1.35F)), 300, y + 8, titleColor, false, 1.35F);
        if (pinned || (hovered && canPin)) {
            class_2561 pin = class_2561.method_43470(pinned ? "★" : "☆");
            // A forced pin is drawn in green so it stands apart from a pin the player chose, which
            // is yellow.
            int pinColor = quest.forcedPinned() ? 0xFF64DE7C : (pinned ? 0xFFFFE55E : 0xFFD6D6D6);
            drawText(context, pin, 657, y + 7, pinColor, false, 1.05F);
        }
        if (quest.completed()) {
            class_2561 completed = class_2561.method_43469(
                    "screen.ralrovio.trainer_hub.quest_completed_status",
                    questCount(quest.progress()),
                    questCount(quest.amount()));
            drawText(context, completed, 295, y + 35, 0xFFC5F665, false);
        } else {
            int progressColor = interactive ? 0xFFC5F665 : 0xFF858585;
            int descriptionColor = interactive ? 0xFFB8B8B8 : 0xFF767676;
            class_2561 progress = class_2561.method_43470(questCount(quest.progress()) + "/" + questCount(quest.amount()));
            drawText(context, progress, 295, y + 35, progressColor, false);
            // The description starts 6 px after the measured progress text and is trimmed to end
            // at x 664, so a wider count leaves less room for the description.
            int descriptionX = 295 + scaledTextWidth(progress) + 6;
            String description = TrainerQuestText.description(quest, subcategory);
            drawText(context, class_2561.method_43470(trimVisualText(description, 664 - descriptionX)), descriptionX, y + 35, descriptionColor, false);
        }
        drawQuestProgressTexture(context, 295, y + 52, 376, 2, quest.progress(), quest.amount());
    }

    private void renderQuestFilter(class_332 context, int mouseX, int mouseY) {
        boolean hovered = isInside(mouseX, mouseY, 653, 62, 30, 30);
        // The filter button shows its active texture for any filter other than ALL. The hover
        // texture applies only while ALL is in effect.
        boolean active = effectiveQuestFilter() != QuestFilter.ALL;
        if (active) {
            drawTexture(context, QUEST_FILTER_ACTIVE, 653, 62, 30, 30, 60, 60);
        } else {
            // The inactive texture is 26 px and is inset by 2 px so it sits centred within the 30
            // px hit area tested above.
            drawTexture(context, hovered ? QUEST_FILTER_HOVER : QUEST_FILTER, 655, 64, 26, 26, 52, 52);
        }
        drawTexture(context, QUEST_FILTER_ICON, 662, 70, 12, 14, 24, 28);
    }

    private void renderQuestDetail(class_332 context, QuestDetailView detail, int mouseX, int mouseY) {
        drawTexture(context, QUEST_DETAIL_PANEL, 88, 79, 614, 334, 1228, 668);

        boolean backHovered = isInside(mouseX, mouseY, 88, 51, 99, 26);
        drawQuestBackButton(context, 88, 51, 99, 26, backHovered);
        renderQuestBreadcrumb(context, detail, mouseX, mouseY);

        drawTexture(context, QUEST_DETAIL_TITLE, 97, 88, 507, 50, 1014, 100);
        drawTexture(context, QUEST_DETAIL_STATUS, 607, 88, 84, 50, 168, 100);
        drawTexture(context, QUEST_DETAIL_DESCRIPTION, 97, 142, 595, 111, 1190, 222);

        TrainerHubPayload.QuestEntry quest = detail.quest();
        drawText(context, class_2561.method_43470(trimVisualText(quest.title(), 475, 1.42F)), 109, 106, quest.completed() ? 0xFFC5F665 : 0xFFFFFFFF, false, 1.42F);
        int ratioWidth = questRatioWidth(quest.progress(), quest.amount());
        drawQuestRatio(context, 607 + (84 - ratioWidth) / 2, 108, quest.progress(), quest.amount(), false);
        if (quest.available() && !quest.completed()) {
            boolean pinned = isQuestPinned(quest);
            class_2561 pin = class_2561.method_43470(pinned ? "★" : "☆");
            int pinColor = quest.forcedPinned() ? 0xFF64DE7C : (pinned ? 0xFFFFE55E : 0xFFD6D6D6);
            drawText(context, pin, 672, 122, pinColor, false, 0.9F);
        }

        String description = TrainerQuestText.description(quest, detail.subcategory());
        // The wrap width is converted from visual pixels at a 1.12 scale into unscaled text width
        // before wrapping.
        List<class_5481> lines = field_22793.method_1728(class_2561.method_43470(description), visualToTextWidth(577, 1.12F));
        int descriptionY = 151;
        // At most seven lines are drawn at 12 px spacing; anything beyond that is dropped and not
        // scrolled.
        int maxLines = Math.max(1, 7);
        for (int index = 0; index < Math.min(lines.size(), maxLines); index++) {
            drawText(context, lines.get(index), 106, descriptionY + index * 12, 0xFFB8B8B8, false);
        }

        renderQuestDetailFooter(context, detail);
    }

    private void renderQuestBreadcrumb(class_332 context, QuestDetailView detail, int mouseX, int mouseY) {
        List<QuestBreadcrumbSegment> segments = questBreadcrumbSegments(detail);
        class_2561 separator = class_2561.method_43470(" > ");
        int textY = 58;
        for (int index = 0; index < segments.size(); index++) {
            QuestBreadcrumbSegment segment = segments.get(index);
            boolean hovered = isInside(mouseX, mouseY, segment.x(), 54, segment.width(), 23);
            int color = hovered ? 0xFFFFE55E : 0xFFFFFFFF;
            drawText(context, class_2561.method_43470(segment.label()), segment.x(), textY, color, false, 1.38F);
            // The underline is skipped for a segment that was trimmed to zero width.
            if (hovered && segment.width() > 0) {
                context.method_25294(segment.x(), textY + 14, segment.x() + segment.width(), textY + 15, color);
            }
            // A separator follows every segment except the last.
            if (index + 1 < segments.size()) {
                drawText(context, separator, segment.x() + segment.width(), textY, 0xFFB8B8B8, false, 1.38F);
            }
        }
    }

    private List<QuestBreadcrumbSegment> questBreadcrumbSegments(QuestDetailView detail) {
        int breadcrumbX = 197;
        // The breadcrumb runs from x 197 to 10 px short of the panel's right edge at 702, which
        // gives 495 px.
        int breadcrumbWidth = 702 - breadcrumbX - 10;
        float scale = 1.38F;
        int separatorWidth = scaledTextWidth(class_2561.method_43470(" > "), scale);
        // Room is reserved for the two " > " separators first. The root label is then trimmed and
        // takes what it needs, the category gets at most half of what is left, and the subcategory
        // gets the rest.
        int labelWidth = Math.max(0, breadcrumbWidth - separatorWidth * 2);
        String root = trimVisualText(questCatalogMode.label().getString(), labelWidth, scale);
        int rootWidth = scaledTextWidth(class_2561.method_43470(root), scale);
        int remainingWidth = Math.max(0, labelWidth - rootWidth);
        String category = trimVisualText(detail.category().name(), remainingWidth / 2, scale);
        int categoryWidth = scaledTextWidth(class_2561.method_43470(category), scale);
        String subcategory = trimVisualText(detail.subcategory(), Math.max(0, remainingWidth - categoryWidth), scale);
        int subcategoryWidth = scaledTextWidth(class_2561.method_43470(subcategory), scale);

        // Segment positions are built by adding measured widths, so each segment's x and width
        // also serve as its hover and click area.
        int categoryX = breadcrumbX + rootWidth + separatorWidth;
        int subcategoryX = categoryX + categoryWidth + separatorWidth;
        return List.of(
                new QuestBreadcrumbSegment(QuestBreadcrumbTarget.ROOT, root, breadcrumbX, rootWidth),
                new QuestBreadcrumbSegment(QuestBreadcrumbTarget.CATEGORY, category, categoryX, categoryWidth),
                new QuestBreadcrumbSegment(QuestBreadcrumbTarget.SUBCATEGORY, subcategory, subcategoryX, subcategoryWidth)
        );
    }

    private void drawQuestBackButton(class_332 context, int x, int y, int width, int height, boolean hovered) {
        drawTexture(context, hovered ? QUEST_BACK_HOVER : QUEST_BACK, x, y, width, height, 198, 52);
        drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_back"), x + 38, y + 8, 0xFFFFFFFF, false);
    }

    private void renderQuestDetailFooter(class_332 context, QuestDetailView detail) {
        TrainerHubPayload.QuestEntry quest = detail.quest();
        // Quests with no reward visuals get no footer at all, so the first visual is guaranteed to
        // exist when it is drawn below.
        if (quest.visualsRewards().isEmpty()) return;
        drawQuestFooterBackground(context);
        drawQuestRatio(context, 172, 405, quest.progress(), quest.amount(), true);
        class_2561 rewardLabel = class_2561.method_43471(quest.completed()
                ? "screen.ralrovio.trainer_hub.reward_reached"
                : "screen.ralrovio.trainer_hub.quest_reward");
        int rewardIconX = 672;
        // The reward label is right-aligned 8 px before the icon at x 672, but it never starts
        // left of x 112.
        int rewardLabelX = Math.max(112, rewardIconX - scaledTextWidth(rewardLabel) - 8);
        drawTextWithShadow(context, rewardLabel, rewardLabelX, 405, quest.completed() ? 0xFFC5F665 : 0xFFFFFFFF);
        if (!quest.visualsRewards().isEmpty()) renderSingleRewardVisual(context, quest.visualsRewards().getFirst(), 678, 395);
    }

    private void renderQuestGroupFooter(class_332 context, TrainerHubPayload.QuestGroupRewardEntry groupReward, int completedCount, int totalCount) {
        // The group footer is drawn only when a pending group reward with a visual exists, which
        // getFirst below relies on.
        if (!hasPendingQuestGroupVisualReward(groupReward)) return;
        drawQuestFooterBackground(context);
        String completed = questCount(completedCount);
        class_2561 total = class_2561.method_43469("screen.ralrovio.trainer_hub.quest_count_suffix", questCount(totalCount));
        drawTextWithShadow(context, class_2561.method_43470(completed), 172, 405, 0xFFC5F665);
        // The completed count is drawn in green, and the total suffix is placed right after its
        // measured width in white.
        drawTextWithShadow(context, total, 172 + scaledTextWidth(completed), 405, 0xFFFFFFFF);
        class_2561 nextRewardLabel = class_2561.method_43471("screen.ralrovio.trainer_hub.quest_next_reward");
        int rewardIconX = 672;
        int nextRewardX = Math.max(112, rewardIconX - scaledTextWidth(nextRewardLabel) - 8);
        drawTextWithShadow(context, nextRewardLabel, nextRewardX, 405, 0xFFFFFFFF);
        renderSingleRewardVisual(context, groupReward.visualsRewards().getFirst(), 678, 395);
    }

    private void drawQuestFooterBackground(class_332 context) {
        drawTexture(context, REWARDS_BACKGROUND, 104, 382, 606, 36, 1212, 72);
        drawTexture(context, REWARDS_SLOTS, 554, 384, 154, 36, 308, 72);
    }

    private void renderPlaceholder(class_332 context, int x, int y, int width, class_2561 text) {
        drawInset(context, x, y, width, 110, 0xAA505050);
        // Text wraps inside 10 px padding on each side of the inset. The box height is fixed at
        // 110, so long text can run past it.
        List<class_5481> lines = field_22793.method_1728(text, width - 20);
        int lineY = y + 22;
        for (class_5481 line : lines) {
            drawTextWithShadow(context, line, x + 10, lineY, 0xFFB8B8B8);
            lineY += 12;
        }
    }

}
