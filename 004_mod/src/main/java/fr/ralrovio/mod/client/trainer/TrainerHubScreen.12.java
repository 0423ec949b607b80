package fr.ralrovio.mod.client.trainer;
import com.mojang.blaze3d.systems.RenderSystem;
import fr.ralrovio.mod.common.packet.client.TrainerSkillUpgradePayload;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

public class TrainerHubScreen extends class_437 implements TrainerSoundScreen {
    /**
     * Static, so the open skill detail is remembered across new instances of this screen. It is
     * cleared together with selectedSkillId when the detail view closes.
     */
    private static String rememberedSkillId = "";
    private static final class_2960 QUEST_CATEGORY_BACKGROUND = texture("quests/category/quest_background_categories.png");
    private static final class_2960 QUEST_CATEGORY_BACKGROUND_SCROLL = texture("quests/category/quest_background_categories_scroll.png");
    private static final class_2960 QUEST_LIST_BACKGROUND = texture("quests/category/quest_background_quest.png");
    private static final class_2960 QUEST_LIST_BACKGROUND_SCROLL = texture("quests/category/quest_background_quest_scroll.png");
    private static final class_2960 QUEST_SCROLLBAR_TRACK = texture("global/pagination/menu_scroll_bar_background.png");
    private static final class_2960 QUEST_SCROLLBAR_THUMB = texture("global/pagination/menu_scroll_bar.png");
    private static final class_2960 TALENT_POINT = texture("talents/category/talent_point.png");
    private static final class_2960 TALENT_STATUS_COMPLETE = texture("talents/category/talent_status_complete.png");
    private static final class_2960 TALENT_STATUS_INCOMPLETE = texture("talents/category/talent_status_uncomplete.png");
    private static final class_2960 TALENT_DETAIL_EVOLUTION = texture("talents/detail/talent_slot_evolution.png");
    private static final class_2960 TALENT_DETAIL_EVOLUTION_POINTS = texture("talents/detail/talent_slot_evolution_and_points.png");
    private static final class_2960 TALENT_DETAIL_EVOLUTION_UNLOCKED = texture("talents/detail/talent_slot_evolution_and_points_unlocked.png");
    private final TrainerHubPayload payload;
    private final long dailyResetDeadlineNanos;

    private String selectedSkillId;
    private int skillCategoryScroll;
    private int skillDetailScroll;

    private String selectedQuestCategory = "";
    private String selectedQuestSubcategory = "";
    private int questCategoryScroll;
    private int questListScroll;
    private String selectedQuestDetail = "";

    private record QuestCategoryView(String name, List<QuestSubcategoryView> subcategories, int completed, int total, boolean daily) {
    }

    private record QuestSubcategoryView(
            String name,
            List<TrainerHubPayload.QuestEntry> quests
    ) {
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
            // Kept at least 1 so an empty subcategory never yields a zero denominator in
            // completed/total displays. It then reads as 0/1.
            return Math.max(1, quests.size());
        }
    }

    private record QuestListItem(String subcategory, TrainerHubPayload.QuestEntry quest, int y) {
    }

    private record QuestDetailView(QuestCategoryView category, String subcategory, TrainerHubPayload.QuestEntry quest) {
    }

    private record SkillCategoryView(String id, String name, List<TrainerHubPayload.SkillEntry> skills) {
    }

    private record SkillCardPlacement(TrainerHubPayload.SkillEntry skill, int x, int y) {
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

    private void renderSkillEvolution(class_332 context, TrainerHubPayload.SkillEntry skill, TrainerHubPayload.SkillLevelEntry level, int y) {
        boolean completed = skill.level() >= level.level();
        class_2960 rowTexture = completed
                ? TALENT_DETAIL_EVOLUTION_UNLOCKED
                : level.cost() > 0 ? TALENT_DETAIL_EVOLUTION_POINTS : TALENT_DETAIL_EVOLUTION;
        // The source region is 1181x114 drawn at 591x57, which is about half scale.
        drawTexture(context, rowTexture, 96, y, 591, 57, 1181, 114);

        class_2561 prefix = class_2561.method_43471("screen.ralrovio.trainer_hub.talent_evolution");
        drawText(context, prefix, 106, y + 14, completed ? 0xFFFFFFFF : 0xFFD0D0D0, false, 1.08F);
        drawText(context, class_2561.method_43470(romanNumeral(level.level())), 106 + scaledTextWidth(prefix, 1.08F) + 3, y + 14, 0xFFFFE500, false, 1.08F);

        int descriptionWidth = visualToTextWidth(500, 0.98F);
        List<class_5481> lines = field_22793.method_1728(class_2561.method_43470(level.description()), descriptionWidth);
        // Descriptions are cut to 3 wrapped lines so they fit within the 57-pixel row.
        for (int line = 0; line < Math.min(3, lines.size()); line++) {
            drawProfileText(context, lines.get(line), 106, y + 28 + line * 9, completed ? 0xFFC8C8C8 : 0xFFA8A8A8, 0.98F);
        }

        if (level.cost() > 0) {
            class_2561 cost = class_2561.method_43470(String.valueOf(level.cost()));
            int costGroupWidth = scaledTextWidth(cost, 1.08F) + 3 + 10;
            // Centers the number and point icon within a 42-pixel column starting at x 636.
            int costX = 636 + (42 - costGroupWidth) / 2;
            int costY = y + 14;
            drawText(context, cost, costX, costY, 0xFFFFC928, false, 1.08F);
            drawTexture(context, TALENT_POINT, costX + scaledTextWidth(cost, 1.08F) + 3, costY, 10, 10, 21, 21);
        }
    }

    private void renderSkillProgress(class_332 context, TrainerHubPayload.SkillEntry skill, int x, int y, boolean locked) {
        class_2561 progressLabel = class_2561.method_43471("screen.ralrovio.trainer_hub.talent_progress");
        drawText(context, progressLabel, x, y + 1, locked ? 0xFF838383 : 0xFFB8B8B8, false, 0.95F);
        int dotX = x + scaledTextWidth(progressLabel, 0.95F) + 8;
        // At most 8 dots are drawn. Levels beyond 8 have no indicator.
        int visibleLevels = Math.min(8, skill.maxLevel());
        for (int level = 1; level <= visibleLevels; level++) {
            class_2960 status = level <= skill.level() ? TALENT_STATUS_COMPLETE : TALENT_STATUS_INCOMPLETE;
            drawTexture(context, status, dotX + (level - 1) * 11, y, 9, 9, 17, 17);
        }
    }

    private void renderTalentCost(class_332 context, int cost, int x, int y, int color) {
        // Negative costs are shown as 0.
        class_2561 value = class_2561.method_43470(String.valueOf(Math.max(0, cost)));
        drawText(context, value, x, y + 1, color, false, 0.95F);
        drawTexture(context, TALENT_POINT, x + scaledTextWidth(value, 0.95F) + 3, y, 10, 10, 21, 21);
    }

    private void renderSkillIcon(class_332 context, TrainerHubPayload.SkillEntry skill, int x, int y, float alpha) {
        class_1792 item = rewardItem(skill.icon());
        // An icon that maps to the empty item draws nothing. This also skips the shader color
        // change, so there is nothing to restore.
        if (item == class_1802.field_8162) {
            return;
        }
        class_1799 stack = new class_1799(item);
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 20.0F);
        context.method_51448().method_22905(1.45F, 1.45F, 1.0F);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
        // Shader alpha is reset after drawing so later rendering is not left translucent.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private List<SkillCategoryView> skillCategories() {
        // LinkedHashMap keeps categories in the order their first skill appears in the payload.
        // That order drives both layout and the click hit-testing.
        Map<String, List<TrainerHubPayload.SkillEntry>> grouped = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (TrainerHubPayload.SkillEntry skill : payload.skills()) {
            grouped.computeIfAbsent(skill.category(), ignored -> new ArrayList<>()).add(skill);
            // The display name comes from the first skill seen in each category. Later skills with
            // a different categoryName are ignored.
            names.putIfAbsent(skill.category(), skill.categoryName());
        }
        List<SkillCategoryView> result = new ArrayList<>(grouped.size());
        grouped.forEach((id, skills) -> result.add(new SkillCategoryView(id, names.get(id), List.copyOf(skills))));
        return result;
    }

    private TrainerHubPayload.SkillEntry selectedSkill() {
        // Both null and blank mean "no skill open", which is the category grid view. A selected id
        // that is missing from the current payload also yields null.
        if (selectedSkillId == null || selectedSkillId.isBlank()) {
            return null;
        }
        for (TrainerHubPayload.SkillEntry skill : payload.skills()) {
            if (skill.id().equals(selectedSkillId)) {
                return skill;
            }
        }
        return null;
    }

    private List<SkillCardPlacement> skillCardPlacements() {
        List<SkillCardPlacement> placements = new ArrayList<>();
        // Cards are laid out in scrolled coordinates, so the same placements serve for both
        // drawing and click hit-testing.
        int cursorY = 84 - skillCategoryScroll;
        for (SkillCategoryView category : skillCategories()) {
            cursorY += 24;
            for (int index = 0; index < category.skills().size(); index++) {
                // Two columns, 297 pixels apart. Index 3 lands in column 1, row 1.
                int column = index % 2;
                int row = index / 2;
                placements.add(new SkillCardPlacement(
                        category.skills().get(index),
                        98 + column * 297,
                        cursorY + row * 60
                ));
            }
            // Each category takes its header plus one 60-pixel row per pair of skills, rounded up,
            // plus an 8-pixel gap. Example: 5 skills give (5 + 1) / 2 = 3 rows, which is 24 + 180
            // + 8 = 212 pixels. This must stay in step with skillCategoryContentHeight, or the
            // scroll limit and the card positions disagree.
            cursorY += ((category.skills().size() + 1) / 2) * 60 + 8;
        }
        return placements;
    }

    private int skillCategoryContentHeight() {
        int height = 4;
        for (SkillCategoryView category : skillCategories()) {
            // Uses the same per-category height as skillCardPlacements, starting from a 4-pixel
            // margin. Example: two categories of 3 and 4 skills give 4 + (24+120+8) + (24+120+8) =
            // 308.
            height += 24 + ((category.skills().size() + 1) / 2) * 60 + 8;
        }
        return height;
    }

    private int skillCategoryMaxScroll() {
        // 326 is the height of the skill card viewport. Content no taller than that gives 0, which
        // turns off scrolling.
        return Math.max(0, skillCategoryContentHeight() - 326);
    }

    private int skillDetailContentHeight(TrainerHubPayload.SkillEntry skill) {
        return skill.levels().size() * 61;
    }

    private int skillDetailMaxScroll(TrainerHubPayload.SkillEntry skill) {
        // Each evolution row is 61 pixels and the detail viewport is 262 pixels. So four levels
        // (244 pixels) fit without scrolling, and five levels (305 pixels) allow 43 pixels of
        // scroll.
        return Math.max(0, skillDetailContentHeight(skill) - 262);
    }

    private String romanNumeral(int value) {
        // Values below 1 are shown as "I". Values above 10 fall through to plain digits of the
        // original value.
        return switch (Math.max(1, value)) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            case 10 -> "X";
            default -> String.valueOf(value);
        };
    }
    private boolean handleSkillClick(int mouseX, int mouseY) {
        TrainerHubPayload.SkillEntry selected = selectedSkill();
        if (selected != null) {
            // The back button is checked before the upgrade area and the scrollbar. When a skill
            // is open, clicks never reach the card grid.
            if (isInside(mouseX, mouseY, 88, 48, 99, 26)) {
                TrainerGuiSounds.play("navigation.back");
                closeSkillDetail();
                return true;
            }

            if (isInside(mouseX, mouseY, 392, 82, 302, 51)) {
                // The click is consumed even when the upgrade is not allowed, so it does not fall
                // through to other handlers. The server receives only the skill id.
                if (selected.canUpgrade()) {
                    TrainerGuiSounds.play("skills.upgrade");
                    ClientPlayNetworking.send(new TrainerSkillUpgradePayload(selected.id()));
                }
                return true;
            }

            int maxScroll = skillDetailMaxScroll(selected);
            if (isInside(mouseX, mouseY, 687, 79, 11, 326)) {
                return beginScrollbarDrag(ScrollbarDrag.SKILL_DETAIL, mouseY, 79, 326, 262, skillDetailContentHeight(selected), skillDetailScroll, maxScroll);
            }
            // While the detail view is open, clicks elsewhere are left unhandled.
            return false;
        }

        int maxScroll = skillCategoryMaxScroll();
        if (isInside(mouseX, mouseY, 687, 79, 11, 326)) {
            return beginScrollbarDrag(ScrollbarDrag.SKILL_CATEGORIES, mouseY, 79, 326, 326, skillCategoryContentHeight(), skillCategoryScroll, maxScroll);
        }

        // Card hits are only tested inside the visible viewport. This keeps cards that are
        // scrolled out of view from being clicked.
        if (!isInside(mouseX, mouseY, 94, 80, 592, 326)) {
            return false;
        }

        for (SkillCardPlacement placement : skillCardPlacements()) {
            if (!isInside(mouseX, mouseY, placement.x(), placement.y(), 287, 54)) {
                continue;
            }
            TrainerGuiSounds.play("skills.open");
            selectedSkillId = placement.skill().id();
            // Setting the remembered id here makes the detail view reopen with the screen. Its
            // scroll is reset so the new skill starts at the top.
            rememberedSkillId = selectedSkillId;
            skillDetailScroll = 0;
            clearScrollbarDrag();
            return true;
        }
        return false;
    }

    private boolean handleSkillScroll(int mouseX, int mouseY, double amount) {
        if (!isInside(mouseX, mouseY, 88, 75, 614, 334)) {
            return false;
        }
        // A positive wheel amount scrolls up by 42 pixels. The amount's size is ignored, only its
        // sign counts.
        int delta = amount > 0.0 ? -42 : 42;
        TrainerHubPayload.SkillEntry selected = selectedSkill();
        if (selected == null) {
            int maxScroll = skillCategoryMaxScroll();
            // Returning false when nothing can scroll lets the event go to other handlers.
            if (maxScroll <= 0) {
                return false;
            }
            skillCategoryScroll = clamp(skillCategoryScroll + delta, 0, maxScroll);
        } else {
            int maxScroll = skillDetailMaxScroll(selected);
            if (maxScroll <= 0) {
                return false;
            }
            skillDetailScroll = clamp(skillDetailScroll + delta, 0, maxScroll);
        }
        return true;
    }

    private void drawTalentScrollbar(class_332 context, int scroll, int maxScroll, int viewportHeight, int contentHeight) {
        drawTexture(context, QUEST_SCROLLBAR_TRACK, 689, 79, 7, 326, 13, 595);
        int thumbHeight = scrollbarThumbHeight(326, viewportHeight, contentHeight);
        int thumbY = scrollbarThumbY(79, 326, thumbHeight, scroll, maxScroll);
        drawTexture(context, QUEST_SCROLLBAR_THUMB, 689, thumbY, 7, thumbHeight, 13, 160);
    }

    private void closeSkillDetail() {
        selectedSkillId = "";
        rememberedSkillId = "";
        skillDetailScroll = 0;
        clearScrollbarDrag();
    }
    private void renderQuests(class_332 context, int mouseX, int mouseY) {
        List<QuestCategoryView> categories = questCategories();
        clampQuestState(categories);

        QuestDetailView detail = selectedQuestDetail(categories);
        // A stored detail selection that no longer matches any quest is dropped, so the catalog is
        // shown instead.
        if (!selectedQuestDetail.isBlank() && detail == null) {
            selectedQuestDetail = "";
        }

        if (detail != null) {
            renderQuestDetail(context, detail, mouseX, mouseY);
            return;
        }

        renderQuestCatalog(context, categories, mouseX, mouseY);
    }

    private void renderQuestCatalog(class_332 context, List<QuestCategoryView> categories, int mouseX, int mouseY) {
        QuestCategoryView selected = selectedQuestCategory(categories);
        QuestSubcategoryView selectedSubcategory = selectedQuestSubcategory(selected);
        TrainerHubPayload.QuestGroupRewardEntry groupReward = selectedQuestGroupReward(selected, selectedSubcategory);
        boolean rewardFooterVisible = hasQuestGroupVisualReward(groupReward);
        int categoryViewportHeight = questCategoryViewportHeight(rewardFooterVisible);
        int categoryContentHeight = questCategoryContentHeight(categories);
        // Scroll offsets are clamped every frame, because content size can shrink when the payload
        // or the footer changes.
        int categoryMaxScroll = Math.max(0, categoryContentHeight - categoryViewportHeight);
        questCategoryScroll = clamp(questCategoryScroll, 0, categoryMaxScroll);

        int questContentHeight = selected == null
                ? 0
                : selectedSubcategory == null
                ? questSubcategoryContentHeight(selected)
                : questListContentHeight(selectedSubcategory);
        int questViewportHeight = questContentViewportHeight(selectedSubcategory, rewardFooterVisible);
        int questMaxScroll = Math.max(0, questContentHeight - questViewportHeight);
        questListScroll = clamp(questListScroll, 0, questMaxScroll);
        boolean categoryScrollable = categoryMaxScroll > 0;
        boolean questScrollable = questMaxScroll > 0;

        drawTexture(context, categoryScrollable ? QUEST_CATEGORY_BACKGROUND_SCROLL : QUEST_CATEGORY_BACKGROUND, 88, 50, categoryScrollable ? 184 : 176, 362, categoryScrollable ? 368 : 351, 724);
        drawTexture(context, questScrollable ? QUEST_LIST_BACKGROUND_SCROLL : QUEST_LIST_BACKGROUND, 274, 50, questScrollable ? 428 : 420, 362, questScrollable ? 856 : 839, 724);

        drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_categories"), 98, 64, 0xFFE7E7E7, false, 1.38F);

        if (selectedSubcategory == null) {
            drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_subcategories"), 286, 64, 0xFFE7E7E7, false, 1.38F);
        } else {
            renderQuestSubcategoryHeader(context, selected, selectedSubcategory, mouseX, mouseY);
        }
        if (categories.isEmpty()) {
            drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.no_quests"), 286, 91, 0xFFB8B8B8, false);
            return;
        }

        // The scissor is widened by 6 pixels past the viewport, so cards partly in view are
        // clipped rather than culled.
        enableLocalScissor(context, 95, 83, 170, categoryViewportHeight + 6);
        for (int index = 0; index < categories.size(); index++) {
            QuestCategoryView category = categories.get(index);
            int cardY = questCategoryCardY(categories, index) - questCategoryScroll;
            // Cards fully outside the scissor band are skipped. Partly visible ones are still
            // drawn.
            if (cardY + 54 < 83 || cardY > 86 + categoryViewportHeight) {
                continue;
            }
            boolean active = category.name().equals(selectedQuestCategory);
            boolean hovered = isInside(mouseX, mouseY, 98, cardY, 155, 54);
            renderQuestCategoryCard(context, category, cardY, active, hovered);
        }
        renderDailyQuestSeparator(context, categories);
        // Ends the scissor opened above. It must run before the other panels draw.
        context.method_44380();

        if (selected != null) {
            if (selectedSubcategory == null) {
                renderQuestSubcategoryChooser(context, selected, mouseX, mouseY, questViewportHeight);
            } else {
                renderSelectedSubcategoryQuests(context, selectedSubcategory, mouseX, mouseY, questViewportHeight);
            }
        }

        if (categoryScrollable) {
            drawQuestScrollbar(context, 265, questCategoryScroll, categoryMaxScroll, categoryViewportHeight, categoryContentHeight);
        }

        if (questScrollable) {
            drawQuestScrollbar(context, 695, questListScroll, questMaxScroll, questViewportHeight, questContentHeight);
        }

        if (selectedSubcategory != null) {
            renderQuestFilter(context, mouseX, mouseY);
        }
        if (rewardFooterVisible && selected != null) {
            // The subcategory counts are used only when a subcategory is open and the reward
            // belongs to a subcategory. Otherwise the category-wide counts are used.
            boolean subcategoryReward = selectedSubcategory != null && !groupReward.subcategory().isBlank();
            int completedCount = subcategoryReward
                    ? selectedSubcategory.completed()
                    : selected.completed();
            int totalCount = subcategoryReward
                    ? selectedSubcategory.total()
                    : selected.total();
            renderQuestGroupFooter(context, groupReward, completedCount, totalCount);
        }
    }

    private void renderQuestSubcategoryChooser(class_332 context, QuestCategoryView category, int mouseX, int mouseY, int viewportHeight) {
        enableLocalScissor(context, 278, 86, 412, viewportHeight);
        for (int index = 0; index < category.subcategories().size(); index++) {
            QuestSubcategoryView subcategory = category.subcategories().get(index);
            int column = index % 2;
            int row = index / 2;
            int cardX = 319 + column * 176;
            int cardY = 91 + row * 60 - questListScroll;
            if (cardY + 54 < 86 || cardY > 86 + viewportHeight) {
                continue;
            }
            boolean hovered = isInside(mouseX, mouseY, cardX, cardY, 155, 54);
            renderQuestSelectorCard(context, subcategory.name(), subcategory.completed(), subcategory.total(), cardX, cardY, false, hovered);
        }
        context.method_44380();
    }

    private void renderSelectedSubcategoryQuests(class_332 context, QuestSubcategoryView subcategory, int mouseX, int mouseY, int viewportHeight) {
        List<QuestListItem> items = questListItems(subcategory);
        enableLocalScissor(context, 278, 97, 412, viewportHeight);
        for (QuestListItem item : items) {
            int cardY = item.y();
            if (cardY + 55 < 97 || cardY > 97 + viewportHeight) {
                continue;
            }
            TrainerHubPayload.QuestEntry quest = item.quest();
            boolean hovered = isInside(mouseX, mouseY, 286, cardY, 395, 55);
            renderQuestCard(context, subcategory.name(), quest, cardY, hovered);
        }
        if (items.isEmpty()) {
            drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_no_filter_result"), 286, 101, 0xFFB8B8B8, false);
        }
        context.method_44380();
    }

    private void renderQuestSubcategoryHeader(class_332 context, QuestCategoryView category, QuestSubcategoryView subcategory, int mouseX, int mouseY) {
        if (category.daily()) {
            int titleWidth = 361;
            class_5250 title = class_2561.method_43470(subcategory.name());
            drawText(context, title, 286, 70, 0xFFFFFFFF, false, 1.38F);
            int countdownX = 286 + scaledTextWidth(title, 1.38F);
            class_2561 countdown = class_2561.method_43469("screen.ralrovio.trainer_hub.daily_reset_countdown", dailyResetDurationText());
            // Kept at least 1 so the fitted scale has a positive width, even when the title fills
            // all 361 pixels.
            int countdownWidth = Math.max(1, titleWidth - scaledTextWidth(title, 1.38F));
            float countdownScale = fitTextScale(countdown, countdownWidth, 1.12F);
            drawText(context, countdown, countdownX, 71, 0xFFB8B8B8, false, countdownScale);
            return;
        }

        boolean hovered = isInside(mouseX, mouseY, 286, 62, 99, 26);
        drawQuestBackButton(context, 286, 62, 99, 26, hovered);

        int titleX = 393;
        // The title must end 8 pixels before x 655. It is trimmed to the 254 pixels in between.
        int titleWidth = 655 - titleX - 8;
        drawText(context, class_2561.method_43470(trimVisualText(subcategory.name(), titleWidth, 1.38F)), titleX, 70, 0xFFFFFFFF, false, 1.38F);
    }

    private class_2561 dailyResetDurationText() {
        // The deadline is on the System.nanoTime clock, so only differences from it mean anything.
        // Once it passes, the remaining time is held at zero and never goes negative.
        long remainingNanos = Math.max(0L, dailyResetDeadlineNanos - System.nanoTime());
        // Rounds up to whole seconds, so any fraction left shows as the next second: 1.2 s
        // remaining gives 2, and only an elapsed deadline gives 0. Example: 3,725 s left shows
        // 01:02:05.
        long totalSeconds = (remainingNanos + 999_999_999L) / 1_000_000_000L;
        long hours = totalSeconds / 3_600L;
        long minutes = (totalSeconds % 3_600L) / 60L;
        long seconds = totalSeconds % 60L;
        return class_2561.method_43469(
                "screen.ralrovio.trainer_hub.daily_reset_duration",
                twoDigit(hours),
                twoDigit(minutes),
                twoDigit(seconds)
        );
    }
}
