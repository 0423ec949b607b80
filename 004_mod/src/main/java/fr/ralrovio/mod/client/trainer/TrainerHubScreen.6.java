package fr.ralrovio.mod.client.trainer;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import fr.ralrovio.mod.common.packet.client.TrainerProfileLikePayload;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Trainer hub screen showing profile, level rewards and quest rewards from one server payload; the
 * like count and liked state are kept locally so a like toggle shows at once.
 */
public class TrainerHubScreen extends class_437 implements TrainerSoundScreen {
    private static final class_2960 QUEST_SCROLLBAR_TRACK = texture("global/pagination/menu_scroll_bar_background.png");
    private static final class_2960 QUEST_SCROLLBAR_THUMB = texture("global/pagination/menu_scroll_bar.png");
    private static final class_2960 PROFILE_CARD = texture("profile/profil_card.png");
    private static final class_2960 PROFILE_CARD_BALL = texture("profile/profil_card_ball_background.png");
    private static final class_2960 PLATFORM_FIRE = texture("profile/platform/platform_base_fire.png");
    private static final class_2960 PARTY_BACKGROUND = texture("profile/profil_party_background.png");
    private static final class_2960 STATS_BACKGROUND = texture("profile/profil_stats_background.png");
    private static final class_2960 STATS_ROW = texture("profile/profil_stats.png");
    private static final class_2960 PLATFORM_SHADOW = texture("profile/platform/platform_shadow.png");
    private final TrainerHubPayload payload;
    private String selectedQuestCategory = "";
    private String selectedQuestSubcategory = "";
    private int rewardScroll;
    private int experienceSourceScroll;
    private String selectedQuestDetail = "";
    private int profileLikeCount;
    private boolean profileLikedByViewer;
    private boolean profileLikeRequestPending;
    private long nextProfileLikeRequestAt;

    private record QuestCategoryView(String name, List<QuestSubcategoryView> subcategories, int completed, int total, boolean daily) {}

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
            // The total is at least 1, so a ratio from completed()/total() never divides by zero
            // on an empty subcategory.
            return Math.max(1, quests.size());
        }
    }

    private record QuestDetailView(QuestCategoryView category, String subcategory, TrainerHubPayload.QuestEntry quest) {}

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

    private TrainerHubPayload.RewardEntry hoveredExperienceSourcePokemonReward(int mouseX, int mouseY) {
        if (!isInside(mouseX, mouseY, 98, 89, 582, 304)) {
            return null;
        }
        for (int index = 0; index < payload.experienceSources().size(); index++) {
            int column = index % 6;
            int row = index / 6;
            int slotX = 100 + column * 98;
            // The grid is 6 columns with a pitch of 98 by 62 px, shifted up by the scroll; the
            // outer viewport test comes first, so slots scrolled out of view are never hit.
            int slotY = 92 + row * 62 - experienceSourceScroll;
            if (isInside(mouseX, mouseY, slotX, slotY, 84, 50)) {
                TrainerHubPayload.RewardEntry reward = experienceSourceVisual(payload.experienceSources().get(index));
                return isPokemonReward(reward) ? reward : null;
            }
        }
        return null;
    }

    private TrainerHubPayload.RewardEntry hoveredQuestPokemonReward(int mouseX, int mouseY) {
        // Only the 30x29 reward icon in the quest footer shows a Pokémon reward; an open quest
        // detail takes precedence over the group reward.
        if (!isInside(mouseX, mouseY, 671, 389, 30, 29)) {
            return null;
        }
        List<QuestCategoryView> categories = questCategories();
        QuestDetailView detail = selectedQuestDetail(categories);
        if (detail != null) {
            return displayedPokemonReward(detail.quest());
        }
        QuestCategoryView category = selectedQuestCategory(categories);
        QuestSubcategoryView subcategory = selectedQuestSubcategory(category);
        return displayedPokemonReward(selectedQuestGroupReward(category, subcategory));
    }

    private TrainerHubPayload.RewardEntry displayedPokemonReward(TrainerHubPayload.LevelRewardEntry reward) {
        return reward == null ? null : displayedPokemonReward(reward.visualsRewards());
    }

    private TrainerHubPayload.RewardEntry displayedPokemonReward(TrainerHubPayload.QuestGroupRewardEntry reward) {
        return reward == null ? null : displayedPokemonReward(reward.visualsRewards());
    }

    private TrainerHubPayload.RewardEntry displayedPokemonReward(TrainerHubPayload.QuestEntry reward) {
        return reward == null ? null : displayedPokemonReward(reward.visualsRewards());
    }

    /**
     * Only the first visual reward is considered, and only when it is a Pokémon reward; null or
     * empty lists give null.
     */
    private TrainerHubPayload.RewardEntry displayedPokemonReward(List<TrainerHubPayload.RewardEntry> rewards) {
        if (rewards == null || rewards.isEmpty()) {
            return null;
        }
        TrainerHubPayload.RewardEntry reward = rewards.getFirst();
        return isPokemonReward(reward) ? reward : null;
    }

    private List<class_2561> rewardTooltipAt(int mouseX, int mouseY) {
        if (!isInside(mouseX, mouseY, 96, 89, 584, 304)) {
            return List.of();
        }
        for (int index = 0; index < payload.levelRewards().size(); index++) {
            int column = index % 6;
            int row = index / 6;
            int slotX = 98 + column * 98;
            // Same 6-column layout as the experience sources, but with 88x54 slots starting at
            // 98,91.
            int slotY = 91 + row * 62 - rewardScroll;
            if (isInside(mouseX, mouseY, slotX, slotY, 88, 54)) {
                return rewardTooltip(payload.levelRewards().get(index));
            }
        }
        return List.of();
    }

    private List<class_2561> rewardTooltip(TrainerHubPayload.LevelRewardEntry levelReward) {
        if (levelReward == null || levelReward.visualsRewards().isEmpty()) {
            return List.of();
        }
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(class_2561.method_43469("screen.ralrovio.trainer_hub.reward_level", levelReward.level()).method_27692(class_124.field_1068));
        int nextLevel = nextRewardLevel();
        // A reward is reached when its level is at or below the player's level, marked next only
        // for the first higher level, and locked otherwise.
        if (levelReward.level() <= payload.level()) {
            tooltip.add(class_2561.method_43471("screen.ralrovio.trainer_hub.reward_reached").method_27692(class_124.field_1060));
        } else if (levelReward.level() == nextLevel) {
            tooltip.add(class_2561.method_43471("screen.ralrovio.trainer_hub.reward_next").method_27692(class_124.field_1065));
        } else {
            tooltip.add(class_2561.method_43471("screen.ralrovio.trainer_hub.reward_locked").method_27692(class_124.field_1080));
        }
        tooltip.add(class_2561.method_43469("screen.ralrovio.trainer_hub.reward_required_experience", levelReward.requiredExperience()).method_27692(class_124.field_1063));
        // At most 8 reward labels are listed; the rest collapse into one "more" line with the
        // leftover count.
        int displayed = Math.min(8, levelReward.visualsRewards().size());
        for (int index = 0; index < displayed; index++) {
            appendRewardLabel(tooltip, levelReward.visualsRewards().get(index));
        }
        if (levelReward.visualsRewards().size() > displayed) {
            tooltip.add(class_2561.method_43469("screen.ralrovio.trainer_hub.reward_more", levelReward.visualsRewards().size() - displayed)
                    .method_27692(class_124.field_1080));
        }
        appendRewardLore(tooltip, levelReward.loreRewards());
        return tooltip;
    }

    private TrainerHubPayload.QuestGroupRewardEntry selectedQuestGroupReward(
            QuestCategoryView category,
            QuestSubcategoryView subcategory
    ) {
        if (category == null) {
            return null;
        }
        TrainerHubPayload.QuestGroupRewardEntry categoryReward = null;
        TrainerHubPayload.QuestGroupRewardEntry subcategoryReward = null;
        for (TrainerHubPayload.QuestGroupRewardEntry groupReward : payload.questGroupRewards()) {
            if (!category.name().equals(groupReward.category())) {
                continue;
            }
            // A blank subcategory marks a category-wide reward; if several entries match, the last
            // one wins.
            if (groupReward.subcategory().isBlank()) {
                categoryReward = groupReward;
            } else if (subcategory != null && subcategory.name().equals(groupReward.subcategory())) {
                subcategoryReward = groupReward;
            }
        }
        // A subcategory reward takes precedence over its category's reward, and each is shown only
        // while it has visual rewards and is not yet completed.
        if (hasPendingQuestGroupVisualReward(subcategoryReward)) {
            return subcategoryReward;
        }
        return hasPendingQuestGroupVisualReward(categoryReward) ? categoryReward : null;
    }

    private boolean hasQuestGroupVisualReward(TrainerHubPayload.QuestGroupRewardEntry groupReward) {
        return groupReward != null && !groupReward.visualsRewards().isEmpty();
    }

    private boolean hasPendingQuestGroupVisualReward(TrainerHubPayload.QuestGroupRewardEntry groupReward) {
        return hasQuestGroupVisualReward(groupReward) && !groupReward.completed();
    }

    private int questCategoryViewportHeight(boolean rewardFooterVisible) {
        // The footer for a pending group reward takes 25 px from the category list; in the quest
        // content area it takes 26 px.
        return rewardFooterVisible ? 293 : 318;
    }

    private int questContentViewportHeight(QuestSubcategoryView selectedSubcategory, boolean rewardFooterVisible) {
        if (selectedSubcategory == null) {
            return rewardFooterVisible ? 294 : 320;
        }
        return rewardFooterVisible ? 283 : 309;
    }

    private List<class_2561> questGroupRewardTooltip(TrainerHubPayload.QuestGroupRewardEntry groupReward) {
        if (!hasQuestGroupVisualReward(groupReward)) {
            return List.of();
        }
        String groupName = groupReward.subcategory().isBlank() ? groupReward.category() : groupReward.subcategory();
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(class_2561.method_43469("screen.ralrovio.trainer_hub.reward_group_title", groupName).method_27692(class_124.field_1068));
        tooltip.add(class_2561.method_43471(
                groupReward.completed() ? "screen.ralrovio.trainer_hub.reward_reached" : "screen.ralrovio.trainer_hub.reward_next"
        ).method_27692(groupReward.completed() ? class_124.field_1060 : class_124.field_1065));
        int displayed = Math.min(8, groupReward.visualsRewards().size());
        for (int index = 0; index < displayed; index++) {
            appendRewardLabel(tooltip, groupReward.visualsRewards().get(index));
        }
        if (groupReward.visualsRewards().size() > displayed) {
            tooltip.add(class_2561.method_43469("screen.ralrovio.trainer_hub.reward_more", groupReward.visualsRewards().size() - displayed)
                    .method_27692(class_124.field_1080));
        }
        appendRewardLore(tooltip, groupReward.loreRewards());
        return tooltip;
    }

    private List<class_2561> questRewardTooltip(TrainerHubPayload.QuestEntry quest) {
        if (quest == null || quest.visualsRewards().isEmpty()) {
            return List.of();
        }
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(class_2561.method_43469("screen.ralrovio.trainer_hub.reward_group_title", quest.title()).method_27692(class_124.field_1068));
        tooltip.add(class_2561.method_43471(
                quest.completed() ? "screen.ralrovio.trainer_hub.reward_reached" : "screen.ralrovio.trainer_hub.reward_next"
        ).method_27692(quest.completed() ? class_124.field_1060 : class_124.field_1065));
        int displayed = Math.min(8, quest.visualsRewards().size());
        for (int index = 0; index < displayed; index++) {
            appendRewardLabel(tooltip, quest.visualsRewards().get(index));
        }
        if (quest.visualsRewards().size() > displayed) {
            tooltip.add(class_2561.method_43469("screen.ralrovio.trainer_hub.reward_more", quest.visualsRewards().size() - displayed)
                    .method_27692(class_124.field_1080));
        }
        appendRewardLore(tooltip, quest.loreRewards());
        return tooltip;
    }

    private void appendRewardLabel(List<class_2561> tooltip, TrainerHubPayload.RewardEntry reward) {
        class_2561 label = rewardLabel(reward);
        if (label != null) {
            tooltip.add(label);
        }
    }

    private class_2561 rewardLabel(TrainerHubPayload.RewardEntry reward) {
        // Item, itemstack and Pokémon rewards return null and are skipped by appendRewardLabel, so
        // they add no tooltip line. Unknown types fall back to the name, or to the type when the
        // name is blank.
        return switch (reward.type()) {
            case "experience" -> class_2561.method_43469("screen.ralrovio.trainer_hub.reward_experience", reward.quantity()).method_27692(class_124.field_1075);
            case "skill_points" -> class_2561.method_43469("screen.ralrovio.trainer_hub.reward_skill_points", reward.quantity()).method_27692(class_124.field_1076);
            case "item", "itemstack", "pokemon" -> null;
            case "recipe" -> class_2561.method_43469("screen.ralrovio.trainer_hub.reward_recipe", reward.name()).method_27692(class_124.field_1054);
            default -> class_2561.method_43470(reward.name().isBlank() ? reward.type() : reward.name()).method_27692(class_124.field_1065);
        };
    }

    private void appendRewardLore(List<class_2561> tooltip, List<String> lore) {
        for (String line : lore) {
            // Null lore lines become empty lines, so the line count still matches the lore list.
            tooltip.add(parseFormattedTagText(line == null ? "" : line));
        }
    }

    private int nextRewardLevel() {
        TrainerHubPayload.LevelRewardEntry nextReward = nextLevelRewardEntry();
        return nextReward == null ? -1 : nextReward.level();
    }

    private TrainerHubPayload.LevelRewardEntry nextLevelRewardEntry() {
        for (TrainerHubPayload.LevelRewardEntry levelReward : payload.levelRewards()) {
            if (levelReward.level() > payload.level()) {
                return levelReward;
            }
        }
        return null;
    }

    private int rewardContentHeight() {
        if (payload.levelRewards().isEmpty()) {
            return 0;
        }
        // Rounds up to whole rows of 6. For example, 13 rewards give 3 rows, and the height is
        // 2*62 + 54 = 178: full 62 px pitch between rows, but only the 54 px slot height for the
        // last one.
        int rows = (payload.levelRewards().size() + 6 - 1) / 6;
        return (rows - 1) * 62 + 54;
    }

    private int rewardMaxScroll() {
        // The 304 px viewport; content up to that height gives 0, which disables both the wheel
        // and the drag.
        return Math.max(0, rewardContentHeight() - 304);
    }

    private void focusRewardScroll() {
        if (payload.levelRewards().isEmpty()) {
            rewardScroll = 0;
            return;
        }
        int targetIndex = payload.levelRewards().size() - 1;
        for (int index = 0; index < payload.levelRewards().size(); index++) {
            if (payload.levelRewards().get(index).level() > payload.level()) {
                targetIndex = index;
                break;
            }
        }
        int targetRow = targetIndex / 6;
        // Scrolls so the first reward above the player's level sits on the third visible row. With
        // level rewards at indexes 0..20 and the next one at index 14: row 2, offset 0, clamped
        // into [0, max scroll]. When every reward is reached, the last entry is the target.
        rewardScroll = clamp((targetRow - 2) * 62, 0, rewardMaxScroll());
    }

    private void drawRewardScrollbar(class_332 context) {
        int maxScroll = rewardMaxScroll();
        drawTexture(context, QUEST_SCROLLBAR_TRACK, 684, 93, 7, 298, 13, 595);
        int thumbHeight = scrollbarThumbHeight(298, 304, rewardContentHeight());
        int thumbY = scrollbarThumbY(93, 298, thumbHeight, rewardScroll, maxScroll);
        drawTexture(context, QUEST_SCROLLBAR_THUMB, 684, thumbY, 7, thumbHeight, 13, 160);
    }

    private boolean handleRewardClick(int mouseX, int mouseY) {
        if (isInside(mouseX, mouseY, 88, 51, 99, 26)) {
            TrainerGuiSounds.play("rewards.back");
            switchPage("profile");
            return true;
        }
        int maxScroll = rewardMaxScroll();
        // The drag starts only when there is something to scroll and the press is on the 7 px
        // track.
        if (maxScroll > 0 && isInside(mouseX, mouseY, 684, 93, 7, 298)) {
            return beginScrollbarDrag(ScrollbarDrag.REWARDS, mouseY, 93, 298, 304, rewardContentHeight(), rewardScroll, maxScroll);
        }
        return false;
    }

    private boolean handleRewardScroll(int mouseX, int mouseY, double verticalAmount) {
        if (!isInside(mouseX, mouseY, 88, 79, 614, 334)) {
            return false;
        }
        int maxScroll = rewardMaxScroll();
        if (maxScroll <= 0) {
            return false;
        }
        // One wheel notch moves one 62 px row; the value is clamped so it never leaves [0, max
        // scroll].
        rewardScroll = clamp(rewardScroll - (int) Math.round(verticalAmount * 62.0), 0, maxScroll);
        return true;
    }

    private void renderProfile(class_332 context, int mouseX, int mouseY, float delta) {
        drawTexture(context, PARTY_BACKGROUND, 242, 50, 212, 204, 424, 407);
        drawTexture(context, STATS_BACKGROUND, 456, 50, 246, 204, 492, 407);
        renderPlayerCard(context, mouseX, mouseY);
        renderPartyPreview(context, mouseX, mouseY, delta);
        renderProfilePartyModels(context, mouseX, mouseY, delta);
        renderPartyForeground(context, mouseX, mouseY);
        renderStatsPreview(context);
        // Public profiles place the level panel higher and show the like button instead of the
        // owner's action buttons.
        if (isPublicProfile()) {
            renderTrainerLevelPanel(context, 254, false);
            renderPublicProfileLike(context, mouseX, mouseY);
        } else {
            renderProfileActions(context, mouseX, mouseY);
            renderTrainerLevelPanel(context, 306, true);
        }
    }

    private void renderPublicProfileLike(class_332 context, int mouseX, int mouseY) {
        boolean hovered = isInside(mouseX, mouseY, 345, 374, 100, 26);
        // The like button is usable only while no request is in flight and the 1100 ms cooldown
        // set in togglePublicProfileLike has passed; otherwise it is drawn without hover glow and
        // with a grey count.
        boolean available = !profileLikeRequestPending && class_156.method_658() >= nextProfileLikeRequestAt;
        drawTexture(context, STATS_ROW, 345, 374, 100, 26, 451, 44);
        if (hovered && available) {
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 0.2F);
            drawTexture(context, STATS_ROW, 345, 374, 100, 26, 451, 44);
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
        class_2561 heart = class_2561.method_43470("♥");
        drawCenteredFlat(context, heart, 365, 380, profileLikedByViewer ? 0xFFFF5E7E : 0xFFD0D0D0, 1.45F);
        drawCenteredFlat(context, class_2561.method_43470(String.valueOf(profileLikeCount)), 414, 381, available ? 0xFFFFFFFF : 0xFFB8B8B8, 1.2F);
    }

    private void togglePublicProfileLike() {
        long now = class_156.method_658();
        if (profileLikeRequestPending || now < nextProfileLikeRequestAt) {
            return;
        }
        UUID ownerId = profileOwnerId();
        if (ownerId == null) {
            return;
        }
        TrainerGuiSounds.play("profile.like");
        // The sent value is the new state, not a toggle command, so a repeated packet keeps the
        // same result.
        boolean liked = !profileLikedByViewer;
        profileLikedByViewer = liked;
        // Optimistic update: the count changes before the server answers, and is floored at zero
        // so an unlike of a count already at 0 never shows -1.
        profileLikeCount = Math.max(0, profileLikeCount + (liked ? 1 : -1));
        // The pending flag blocks further toggles; this method never clears it, so the button
        // stays disabled until something else resets it.
        profileLikeRequestPending = true;
        // A cooldown of 1100 ms after each send, checked against the same millisecond clock as in
        // the render.
        nextProfileLikeRequestAt = now + 1_100L;
        ClientPlayNetworking.send(new TrainerProfileLikePayload(ownerId, liked));
    }

    private UUID profileOwnerId() {
        // A blank or malformed owner id yields null, which makes the like toggle do nothing
        // instead of throwing.
        if (payload.profileOwnerUuid().isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(payload.profileOwnerUuid());
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private void renderPlayerCard(class_332 context, int mouseX, int mouseY) {
        class_1657 player = profilePlayer();
        // The payload name wins; the local player's profile name is used only when the payload
        // name is blank.
        String name = payload.profileOwnerName().isBlank()
                ? player == null ? "" : player.method_7334().getName()
                : payload.profileOwnerName();
        context.method_25294(98, 91, 230, 253, 0xFF8A101C);
        drawTexture(context, PROFILE_CARD_BALL, 98, 128, 132, 77, 278, 162);
        // A translucent dark layer over the ball background, painted before the clipped model.
        context.method_25294(98, 91, 230, 253, 0x22000000);
        // Clips the platform and player model to the card's 132x162 window; the finally block
        // makes sure the clip is always popped, even if the model render throws.
        enableLocalScissor(context, 98, 91, 132, 162);
        try {
            drawTexture(context, PLATFORM_SHADOW, 88, 208, 159, 36, 90, 20);
            drawTexture(context, playerPlatform(), 76, 197, 177, 46, 113, 30);
            if (player != null) {
                renderProfilePlayer(context, player, mouseX, mouseY);
            }
        } finally {
            context.method_44380();
        }
        drawTexture(context, PROFILE_CARD, 88, 50, 152, 204, 304, 407);
        drawProfileText(context, class_2561.method_43470(field_22793.method_27523(name, visualToTextWidth(136, 1.6F))), 94, 60, 0xFFFFFFFF, 1.6F);
        String levelText = class_2561.method_43469("screen.ralrovio.trainer_hub.short_level", payload.level()).getString();
        drawProfileText(context, gradientText(levelText, 0xFFB300, 0xFFF300), 94, 80, 0xFFFFFFFF, 1.28F);
        renderProfileLikeCount(context);
    }

    private void renderProfileLikeCount(class_332 context) {
        class_5250 likes = class_2561.method_43470("♥")
                .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(0xFF5E7E)))
                .method_10852(class_2561.method_43470(" " + profileLikeCount).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(0xFFFFFF))));
        // Shrinks the heart and count to fit 38 px, never enlarging beyond 1.05, and guards
        // against a zero width.
        float scale = Math.min(1.05F, 38.0F / Math.max(1, field_22793.method_27525(likes)));
        // Centres the scaled 9 px line in a 15 px band. At scale 1.0 that is 79 + 3 = 82.
        int textY = 79 + Math.max(0, Math.round((15.0F - 9.0F * scale) / 2.0F));
        drawCenteredFlat(context, likes, 177, textY, 0xFFFFFFFF, scale);
    }

    private class_2960 playerPlatform() {
        return PLATFORM_FIRE;
    }
}
