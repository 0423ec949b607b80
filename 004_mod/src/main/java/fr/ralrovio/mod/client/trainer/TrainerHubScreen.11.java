package fr.ralrovio.mod.client.trainer;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class TrainerHubScreen extends class_437 implements TrainerSoundScreen {

    private static final class_2960 QUEST_BACK = texture("global/back/menu_button_back_icon.png");
    private static final class_2960 QUEST_BACK_HOVER = texture("global/back/menu_button_back_icon_hover.png");

    private static final class_2960 TALENT_CATEGORY_PAGE_BACKGROUND = texture("talents/category/background_menu_talent_category.png");
    private static final class_2960 TALENT_CATEGORY_PANEL = texture("talents/category/talent_category_background.png");
    private static final class_2960 TALENT_CATEGORY_CARD = texture("talents/category/talent_category_talent_frame.png");
    private static final class_2960 TALENT_CATEGORY_CARD_HOVER = texture("talents/category/talent_category_talent_frame_hover.png");
    private static final class_2960 TALENT_CATEGORY_CARD_FULL = texture("talents/category/talent_category_talent_frame_full.png");
    private static final class_2960 TALENT_CATEGORY_CARD_LOCKED = texture("talents/category/talent_category_talent_frame_lock.png");
    private static final class_2960 TALENT_CATEGORY_CARD_LOCKED_HOVER = texture("talents/category/talent_category_talent_frame_lock_hover.png");
    private static final class_2960 TALENT_LOCK_BACKGROUND = texture("talents/category/talent_lock_background.png");
    private static final class_2960 TALENT_LOCK_ICON = texture("talents/category/talent_lock_icon.png");
    private static final class_2960 TALENT_POINT = texture("talents/category/talent_point.png");

    private static final class_2960 TALENT_DETAIL_PANEL = texture("talents/detail/talent_background.png");
    private static final class_2960 TALENT_DETAIL_CARD = texture("talents/detail/talent_category_talent_frame.png");
    private static final class_2960 TALENT_DETAIL_UPGRADE = texture("talents/detail/button_talent_upgrade.png");
    private static final class_2960 TALENT_DETAIL_UPGRADE_HOVER = texture("talents/detail/button_talent_upgrade_hover.png");

    private static final class_2960 XP_PANEL = texture("profile/profl_xp.png");
    private static final class_2960 XP_BAR_DEFAULT = texture("profile/xp_bar_default.png");
    private static final class_2960 XP_START = texture("profile/start_xp.png");
    private static final class_2960 XP_MIDDLE = texture("profile/middle_xp.png");
    private static final class_2960 XP_END = texture("profile/end_xp.png");
    private static final class_2960 REWARDS_BACKGROUND = texture("profile/profil_rewards_background.png");
    private static final class_2960 REWARDS_SLOTS = texture("profile/profil_rewards.png");
    private static final class_2960 ACTION_XP = texture("profile/profil_buton_xp.png");
    private static final class_2960 ACTION_XP_HOVER = texture("profile/profil_buton_xp_hover.png");
    private static final class_2960 ACTION_REWARDS = texture("profile/profil_buton_rewards.png");
    private static final class_2960 ACTION_REWARDS_HOVER = texture("profile/profil_buton_rewards_hover.png");
    private static final class_2960 ACTION_QUEST = texture("profile/profil_buton_quest.png");
    private static final class_2960 ACTION_QUEST_HOVER = texture("profile/profil_buton_quest_hover.png");

    private final TrainerHubPayload payload;
    private String selectedSkillId;
    private int skillCategoryScroll;
    private int skillDetailScroll;

    private void renderProfileActions(class_332 context, int mouseX, int mouseY) {
        drawTexture(context, isInside(mouseX, mouseY, 88, 254, 202, 51) ? ACTION_XP_HOVER : ACTION_XP, 88, 254, 202, 51, 403, 101);
        drawTexture(context, isInside(mouseX, mouseY, 295, 254, 202, 51) ? ACTION_REWARDS_HOVER : ACTION_REWARDS, 295, 254, 202, 51, 403, 101);
        drawTexture(context, isInside(mouseX, mouseY, 501, 254, 202, 51) ? ACTION_QUEST_HOVER : ACTION_QUEST, 501, 254, 202, 51, 403, 101);
        drawCenteredFlat(context, class_2561.method_43471("screen.ralrovio.trainer_hub.average_xp"), 189, 276, -1, 1.4F);
        drawCenteredFlat(context, class_2561.method_43471("screen.ralrovio.trainer_hub.rewards"), 396, 276, -1, 1.4F);
        drawCenteredFlat(context, class_2561.method_43471("screen.ralrovio.trainer_hub.tab.quests"), 602, 276, -1, 1.4F);
    }

    private void renderTrainerLevelPanel(class_332 context, int panelY, boolean showRewards) {
        drawTexture(context, XP_PANEL, 88, panelY, 614, 104, 1228, 208);
        drawProfileText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.level_panel"), 98, panelY + 12, -1, 1.43F);

        int barX = 142;
        int barY = panelY + 40;
        int barWidth = 508;
        int barHeight = 32;
        drawTexture(context, XP_BAR_DEFAULT, barX, barY, barWidth, barHeight, 1015, 64);

        // The fraction from trainerLevelProgress is already clamped to 0..1, and the clamp keeps
        // rounding inside 0..barWidth. Example: progress 0.5 on a 508 px bar gives 254 px of fill.
        int progressWidth = Math.max(0, Math.min(barWidth, (int) Math.round(barWidth * trainerLevelProgress())));
        if (progressWidth > 0) {
            // The fill is built from a 2 px start cap, a stretched middle and a 2 px end cap. With
            // a width of 1 or 2, only a clipped start cap is drawn.
            drawTexture(context, XP_START, barX, barY, Math.min(2, progressWidth), barHeight, 4, 64);
            // The middle only exists once both caps fit. Example: a width of 10 gives 2 + 6 + 2.
            if (progressWidth > 4) {
                drawTexture(context, XP_MIDDLE, barX + 2, barY, progressWidth - 4, barHeight, 167, 64);
            }
            // A width of 3 or 4 draws the end cap right after a partial start with no middle. The
            // end cap then overlaps the start by up to 1 px.
            if (progressWidth > 2) {
                drawTexture(context, XP_END, barX + progressWidth - 2, barY, 2, barHeight, 4, 64);
            }
        }

        // Levels below 1 from the payload are shown as 1, so the left badge never reads 0 or a
        // negative number.
        int currentLevel = Math.max(1, payload.level());
        // A nextLevelExperience of zero or less marks max level. Both badges then show the same
        // level instead of currentLevel + 1.
        int nextLevel = payload.nextLevelExperience() <= 0L ? currentLevel : currentLevel + 1;
        // This centres the 35 px badge on the 32 px bar, then lifts it 1 px. Example: (32 - 35) /
        // 2 is -1 in integer division, so the badge sits 2 px above barY.
        int badgeY = barY + (barHeight - 35) / 2 - 1;
        // The badge sits 44 px wide plus a 5 px gap to the left of the bar. The next-level badge
        // mirrors it 5 px past the right end.
        drawLevelBadge(context, currentLevel, barX - 44 - 5, badgeY);
        drawLevelBadge(context, nextLevel, barX + barWidth + 5, badgeY);

        if (!showRewards) {
            return;
        }

        int rewardsX = 104;
        int rewardsY = panelY + 76;
        int rewardsWidth = 606;
        int rewardsSlotsX = 554;
        int rewardsSlotsY = panelY + 78;

        drawTexture(context, REWARDS_BACKGROUND, rewardsX, rewardsY, rewardsWidth, 36, 1212, 72);
        drawRewardsExperience(context, 172, panelY + 99);
        // Reward slots and the next-reward line only appear while a further level exists. At max
        // level, drawRewardsExperience shows the max-level text instead.
        if (payload.nextLevelExperience() > 0L) {
            drawTexture(context, REWARDS_SLOTS, rewardsSlotsX, rewardsSlotsY, 154, 36, 308, 72);
            class_2561 nextRewardLabel = class_2561.method_43471("screen.ralrovio.trainer_hub.reward_next");
            int rewardIconX = rewardsSlotsX + 118;
            // The label is right-aligned 8 px before the reward icon. It is never pushed left of
            // the panel's inner edge, even when the translated text is long.
            int nextRewardX = Math.max(rewardsX + 8, rewardIconX - scaledTextWidth(nextRewardLabel) - 8);
            drawTextWithShadow(context, nextRewardLabel, nextRewardX, panelY + 99, -1);
            TrainerHubPayload.LevelRewardEntry nextReward = nextLevelRewardEntry();
            if (nextReward != null && !nextReward.visualsRewards().isEmpty()) {
                // Only the first visual of the next level's rewards is shown. An entry with no
                // visuals shows the label alone.
                renderSingleRewardVisual(context, nextReward.visualsRewards().getFirst(), 678, 395);
            }
        }
    }

    private void drawRewardsExperience(class_332 context, int x, int y) {
        // This uses the same max-level rule as the badges and the progress bar: a
        // nextLevelExperience of zero or less.
        if (payload.nextLevelExperience() <= 0L) {
            drawTextWithShadow(context, class_2561.method_43471("screen.ralrovio.trainer_hub.max_level"), x, y, -3803547);
            return;
        }
        String current = String.valueOf(payload.experience());
        String suffix = " / " + payload.nextLevelExperience() + " exp";
        drawTextWithShadow(context, class_2561.method_43470(current), x, y, -3803547);
        // The suffix starts where the coloured current value ends, so the two read as one line in
        // two colours.
        drawTextWithShadow(context, class_2561.method_43470(suffix), x + scaledTextWidth(current), y, -1);
    }

    private double trainerLevelProgress() {
        // At max level the bar is drawn full.
        if (payload.nextLevelExperience() <= 0L) {
            return 1.0D;
        }
        // The span is floored at 1 so that equal or inverted thresholds never divide by zero.
        // Example: experience 150, current level at 100, next at 300 gives 50 / 200 = 0.25.
        long span = Math.max(1L, payload.nextLevelExperience() - payload.currentLevelExperience());
        // Experience below the current threshold clamps to 0, and experience above the next
        // threshold clamps to 1.
        return Math.min(1.0D, Math.max(0.0D, (double) (payload.experience() - payload.currentLevelExperience()) / span));
    }

    private void renderSkills(class_332 context, int mouseX, int mouseY) {
        TrainerHubPayload.SkillEntry selected = selectedSkill();
        // A selected id that no longer matches any skill in the payload drops back to the category
        // list. This method therefore relies on selectedSkillId never being null.
        if (!selectedSkillId.isBlank() && selected == null) {
            closeSkillDetail();
        }
        if (selected == null) {
            renderSkillCategories(context, mouseX, mouseY);
        } else {
            renderSkillDetail(context, selected, mouseX, mouseY);
        }
    }

    private void renderSkillCategories(class_332 context, int mouseX, int mouseY) {
        drawTexture(context, TALENT_CATEGORY_PANEL, 88, 75, 606, 334, 1211, 668);
        renderTalentCategoryStats(context);

        List<SkillCategoryView> categories = skillCategories();
        if (categories.isEmpty()) {
            drawCenteredFlat(context, class_2561.method_43471("screen.ralrovio.trainer_hub.no_skills"), 391, 226, -4671304, 1.18F);
            return;
        }

        // The scroll is re-clamped every frame because the content height can change when the
        // payload changes. Without this, a stale offset could scroll past the end.
        skillCategoryScroll = clamp(skillCategoryScroll, 0, skillCategoryMaxScroll());
        // Content starts 4 px below the top of the scissor, at 80, and moves up by the scroll
        // offset.
        int cursorY = 84 - skillCategoryScroll;
        enableLocalScissor(context, 94, 80, 592, 326);
        for (SkillCategoryView category : categories) {
            drawText(context, class_2561.method_43470(category.name()), 98, cursorY + 2, -1710619, false, 1.65F);
            // 24 px is reserved for each category title before its cards.
            cursorY += 24;

            for (int index = 0; index < category.skills().size(); index++) {
                // Cards are laid out two per row. Each column is 297 px wide and each row is 60 px
                // tall, for a 54 px card plus a 6 px gap.
                int column = index % 2;
                int row = index / 2;
                int cardX = 98 + column * 297;
                int cardY = cursorY + row * 60;
                // Skip cards outside the visible viewport
                if (cardY + 54 < 80 || cardY > 406) {
                    continue;
                }
                TrainerHubPayload.SkillEntry skill = category.skills().get(index);
                boolean hovered = isInside(mouseX, mouseY, cardX, cardY, 287, 54);
                renderSkillCategoryCard(context, skill, cardX, cardY, hovered);
            }

            // The row count rounds up, so 3 skills take 2 rows and 0 skills take none. This height
            // must match skillCategoryContentHeight, or the scrollbar and clamp will disagree with
            // the drawing.
            int rows = (category.skills().size() + 1) / 2;
            cursorY += rows * 60 + 8;
        }
        // This ends the scissor opened above. The scrollbar is drawn outside the clip.
        context.method_44380();

        if (skillCategoryMaxScroll() > 0) {
            drawTalentScrollbar(context, skillCategoryScroll, skillCategoryMaxScroll(), 326, skillCategoryContentHeight());
        }
    }

    private void renderTalentCategoryStats(class_332 context) {
        context.method_25294(88, 74, 248, 75, -12763843);
        context.method_25294(255, 74, 461, 75, -12763843);
        context.method_25294(618, 74, 702, 75, -12763843);

        class_2561 trainerLabel = class_2561.method_43471("screen.ralrovio.trainer_hub.talent_trainer_level");
        class_2561 trainerLevel = class_2561.method_43470(String.valueOf(payload.level()));
        // Shrink both parts proportionally when they do not fit the column
        float trainerFit = Math.min(1.0F, 142.0F / (scaledTextWidth(trainerLabel, 1.35F) + scaledTextWidth(trainerLevel, 1.43F)));
        float trainerLabelScale = 1.35F * trainerFit;
        float trainerValueScale = 1.43F * trainerFit;
        // The centring width is measured at the fitted scales plus the 4 px gap, so the group
        // stays centred in the 160 px column.
        int trainerWidth = scaledTextWidth(trainerLabel, trainerLabelScale) + 4 + scaledTextWidth(trainerLevel, trainerValueScale);
        int trainerX = 88 + (160 - trainerWidth) / 2;
        drawText(context, trainerLabel, trainerX, 57, -2171170, false, trainerLabelScale);
        drawText(context, trainerLevel, trainerX + scaledTextWidth(trainerLabel, trainerLabelScale) + 4, 57, -3803547, false, trainerValueScale);

        // A skill counts as unlocked once it has at least one level, whatever its required trainer
        // level is.
        int unlocked = (int) payload.skills().stream().filter(skill -> skill.level() > 0).count();
        class_2561 unlockedLabel = class_2561.method_43471("screen.ralrovio.trainer_hub.talent_unlocked");
        class_2561 unlockedCount = class_2561.method_43470(unlocked + " / " + payload.skills().size());
        class_2561 unlockedSuffix = class_2561.method_43471("screen.ralrovio.trainer_hub.talent_count_suffix");
        // The same fit rule applies here over a 186 px budget inside the 206 px column.
        float unlockedFit = Math.min(1.0F, 186.0F / (scaledTextWidth(unlockedLabel, 1.35F)
                + scaledTextWidth(unlockedCount, 1.43F) + scaledTextWidth(unlockedSuffix, 1.35F)));
        float unlockedLabelScale = 1.35F * unlockedFit;
        float unlockedValueScale = 1.43F * unlockedFit;
        int unlockedWidth = scaledTextWidth(unlockedLabel, unlockedLabelScale) + 8
                + scaledTextWidth(unlockedCount, unlockedValueScale) + 4
                + scaledTextWidth(unlockedSuffix, unlockedLabelScale);
        int unlockedX = 255 + (206 - unlockedWidth) / 2;
        drawText(context, unlockedLabel, unlockedX, 57, -2171170, false, unlockedLabelScale);
        int countX = unlockedX + scaledTextWidth(unlockedLabel, unlockedLabelScale) + 8;
        drawText(context, unlockedCount, countX, 57, -3803547, false, unlockedValueScale);
        drawText(context, unlockedSuffix, countX + scaledTextWidth(unlockedCount, unlockedValueScale) + 4, 57, -1907998, false, unlockedLabelScale);

        renderTalentPoints(context, 57);
    }

    private void renderTalentPoints(class_332 context, int y) {
        class_2561 points = class_2561.method_43470(String.valueOf(payload.skillPoints()));
        class_2561 pointsLabel = class_2561.method_43471("screen.ralrovio.trainer_hub.talent_points");
        // The points value and label share a 58 px budget. The 14 px icon slot is added on top of
        // that when centring in the 84 px column.
        float pointsFit = Math.min(1.0F, 58.0F / (scaledTextWidth(points, 1.43F) + scaledTextWidth(pointsLabel, 1.35F)));
        float pointsValueScale = 1.43F * pointsFit;
        float pointsLabelScale = 1.35F * pointsFit;
        int pointsWidth = 14 + scaledTextWidth(points, pointsValueScale) + 4 + scaledTextWidth(pointsLabel, pointsLabelScale);
        int pointsX = 618 + (84 - pointsWidth) / 2;
        drawTexture(context, TALENT_POINT, pointsX, y, 10, 10, 21, 21);
        int valueX = pointsX + 14;
        drawText(context, points, valueX, y, -14040, false, pointsValueScale);
        drawText(context, pointsLabel, valueX + scaledTextWidth(points, pointsValueScale) + 4, y, -2171170, false, pointsLabelScale);
    }

    private void renderSkillCategoryCard(class_332 context, TrainerHubPayload.SkillEntry skill, int x, int y, boolean hovered) {
        // A locked state here depends only on the trainer level against the skill's requirement,
        // not on the skill's own level.
        boolean locked = payload.level() < skill.requiredLevel();
        // A card counts as completed only when the skill is unlocked and at its max level. A
        // locked skill always shows the lock frame.
        boolean completed = !locked && skill.level() >= skill.maxLevel();
        class_2960 texture = locked
                ? hovered ? TALENT_CATEGORY_CARD_LOCKED_HOVER : TALENT_CATEGORY_CARD_LOCKED
                : completed
                ? TALENT_CATEGORY_CARD_FULL
                : hovered ? TALENT_CATEGORY_CARD_HOVER : TALENT_CATEGORY_CARD;
        // Hovered and full frames are 2 px larger on every side, so they are drawn offset by -2 to
        // stay aligned with the plain frame.
        if (!hovered && !completed) {
            // The plain and locked frame textures differ by 1 px in source width, 574 against 573.
            drawTexture(context, texture, x, y, 287, 54, locked ? 574 : 573, 108);
        } else {
            drawTexture(context, texture, x - 2, y - 2, 291, 58, 581, 116);
        }
        renderSkillIcon(context, skill, x + 10, y + 7, locked ? 0.55F : 1.0F);
        drawText(context, class_2561.method_43470(trimVisualText(skill.name(), 220, 1.32F)),
                x + 46, y + 14, locked ? -6645094 : -1, false, 1.32F);

        renderSkillProgress(context, skill, x + 11, y + 42, locked);
        // The cost is hidden once the skill is at its max level.
        if (skill.level() < skill.maxLevel()) {
            renderTalentCost(context, skill.nextCost(), x + 247, y + 42, locked ? -8030932 : -14040);
        }

        if (locked) {
            drawTexture(context, TALENT_LOCK_BACKGROUND, x + 81, y + 17, 132, 22, 263, 44);
            drawTexture(context, TALENT_LOCK_ICON, x + 89, y + 23, 8, 10, 16, 20);
            class_2561 prefix = class_2561.method_43471("screen.ralrovio.trainer_hub.talent_unlockable");
            drawText(context, prefix, x + 89 + 12, y + 24, -3092272, false, 0.82F);
            drawText(context, class_2561.method_43469("screen.ralrovio.trainer_hub.talent_required_level", skill.requiredLevel()),
                    x + 89 + 12 + scaledTextWidth(prefix, 0.82F) + 3, y + 24, -46261, false, 0.82F);
        }
    }

    private void renderSkillDetail(class_332 context, TrainerHubPayload.SkillEntry skill, int mouseX, int mouseY) {
        // This draws a 91x32 region of the page background from source offset (1228, 84) of a
        // 1480x872 texture, at half the source size.
        context.method_25293(TALENT_CATEGORY_PAGE_BACKGROUND, 614, 46, 91, 32, 1228.0F, 84.0F, 182, 64, 1480, 872);
        drawTexture(context, TALENT_DETAIL_PANEL, 88, 75, 614, 332, 1228, 664);
        renderTalentPoints(context, 57);

        boolean backHovered = isInside(mouseX, mouseY, 88, 48, 99, 26);
        drawTexture(context, backHovered ? QUEST_BACK_HOVER : QUEST_BACK, 88, 48, 99, 26, 198, 52);
        drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_back"), 126, 56, -1, false);

        boolean completed = skill.level() >= skill.maxLevel();
        // The full frame is the 2 px larger variant, so its position and size shift to keep the
        // card aligned.
        drawTexture(context, completed ? TALENT_CATEGORY_CARD_FULL : TALENT_DETAIL_CARD,
                completed ? 94 : 96, completed ? 80 : 82, completed ? 291 : 287, completed ? 58 : 54,
                completed ? 581 : 573, completed ? 116 : 108);
        renderSkillIcon(context, skill, 106, 89, 1.0F);
        drawText(context, class_2561.method_43470(trimVisualText(skill.name(), 220, 1.32F)),
                142, 98, -1, false, 1.32F);
        renderSkillProgress(context, skill, 107, 124, false);

        boolean upgradeAvailable = skill.canUpgrade();
        // Hover is only tracked when an upgrade is possible, so a disabled button never shows the
        // hover texture.
        boolean upgradeHovered = upgradeAvailable && isInside(mouseX, mouseY, 392, 82, 302, 51);
        drawTexture(context, upgradeHovered ? TALENT_DETAIL_UPGRADE_HOVER : TALENT_DETAIL_UPGRADE,
                392, 82, 302, 51, 604, 101);
        renderSkillUpgradeLabel(context, skill, upgradeAvailable);
        if (!upgradeAvailable) {
            // A translucent black overlay dims the button when no upgrade is available.
            context.method_25294(394, 84, 692, 131, 0x66000000);
        }

        // The scroll is clamped every frame against this skill's level list.
        skillDetailScroll = clamp(skillDetailScroll, 0, skillDetailMaxScroll(skill));
        enableLocalScissor(context, 94, 144, 592, 262);
        for (int index = 0; index < skill.levels().size(); index++) {
            TrainerHubPayload.SkillLevelEntry level = skill.levels().get(index);
            // Each level row takes 61 px, and rows start 3 px below the scissor top at 144.
            int rowY = 147 + index * 61 - skillDetailScroll;
            if (rowY + 57 < 144 || rowY > 406) {
                continue;
            }
            renderSkillEvolution(context, skill, level, rowY);
        }
        context.method_44380();

        if (skillDetailMaxScroll(skill) > 0) {
            drawTalentScrollbar(context, skillDetailScroll, skillDetailMaxScroll(skill), 262, skillDetailContentHeight(skill));
        }
    }

    private void renderSkillUpgradeLabel(class_332 context, TrainerHubPayload.SkillEntry skill, boolean available) {
        int color = available ? -1 : -3092272;
        // Max level is checked before the level requirement, so a maxed skill shows the maximum
        // text even if the trainer level has since dropped.
        if (skill.level() >= skill.maxLevel()) {
            drawCenteredFlat(context, class_2561.method_43471("screen.ralrovio.trainer_hub.talent_maximum"), 543, 102, -1, 1.25F);
            return;
        }
        if (payload.level() < skill.requiredLevel()) {
            drawCenteredFlat(context, class_2561.method_43469("screen.ralrovio.trainer_hub.talent_level_required", skill.requiredLevel()),
                    543, 102, color, 1.15F);
            return;
        }

        class_2561 label = class_2561.method_43471("screen.ralrovio.trainer_hub.talent_upgrade");
        class_2561 cost = class_2561.method_43470(String.valueOf(skill.nextCost()));
        int totalWidth = scaledTextWidth(label, 1.25F) + 12 + scaledTextWidth(cost, 1.25F);
        int startX = 392 + (302 - totalWidth) / 2;
        drawText(context, label, startX, 101, color, false, 1.25F);
        // The point icon sits 4 px after the label. The cost text starts 12 px after the icon's x,
        // which fills the 12 px reserved in totalWidth.
        int pointX = startX + scaledTextWidth(label, 1.25F) + 4;
        drawTexture(context, TALENT_POINT, pointX, 101, 10, 10, 21, 21);
        drawText(context, cost, pointX + 12, 101, available ? -1 : -3092272, false, 1.25F);
    }

    private record SkillCategoryView(String id, String name, List<TrainerHubPayload.SkillEntry> skills) {
    }
}
