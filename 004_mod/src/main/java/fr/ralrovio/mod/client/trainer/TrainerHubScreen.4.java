package fr.ralrovio.mod.client.trainer;
import fr.ralrovio.mod.client.guild.GuildHubPage;
import fr.ralrovio.mod.client.guild.GuildUiIntegration;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class TrainerHubScreen extends class_437 implements TrainerSoundScreen {
    private final TrainerHubPayload payload;
    private String page;
    private String selectedSkillId;
    private QuestCatalogMode questCatalogMode = QuestCatalogMode.STANDARD;
    private String selectedQuestCategory = "";
    private String selectedQuestSubcategory = "";
    private int questCategoryScroll;
    private int questListScroll;
    private int rewardScroll;
    private ScrollbarDrag scrollbarDrag = ScrollbarDrag.NONE;
    private String selectedQuestDetail = "";
    private QuestFilter questFilter = QuestFilter.ALL;
    private TrainerHubPayload.RankEntry confirmingRank;
    private TagSlotGroup tagVariantModalGroup;
    private TagChoice pendingTagChoice;
    private int tagVariantModalScroll;
    private Integer showcasePokemonModalSlot;
    private String showcaseSearchQuery = "";
    private boolean showcaseSearchFocused;

    private enum ScrollbarDrag {
        NONE, REWARDS, EXPERIENCE_SOURCES, QUEST_CATEGORIES, QUEST_LIST, SKILL_CATEGORIES, SKILL_DETAIL, TAG_VARIANTS
    }
    private GuildHubPage guildHubPage;
    private PlayerWarpHubPage playerWarpHubPage;

    private record NavEntry(String page, class_2561 label) {
    }

    private record SideNavEntry(String page, class_2561 label, class_2960 icon) {
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // The guild page gets the drag first so its own widgets win over any hub scrollbar drag.
        if ("guilds".equals(page) && guildHubPage().mouseDragged(localY(mouseY), button)) return true;
        // A drag on the left button keeps updating the scrollbar captured on mouse down, even if
        // the cursor leaves the track.
        if (button == 0 && scrollbarDrag != ScrollbarDrag.NONE) {
            updateScrollbarDrag(localY(mouseY));
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if ("guilds".equals(page) && guildHubPage().mouseReleased(button)) return true;
        if (button == 0 && scrollbarDrag != ScrollbarDrag.NONE) {
            clearScrollbarDrag();
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // A blocking guild overlay swallows every wheel event so nothing behind it scrolls.
        if ("guilds".equals(page) && guildHubPage().hasBlockingOverlay()) return true;
        if ("guilds".equals(page) && guildHubPage().mouseScrolled(verticalAmount)) return true;
        if (tagVariantModalGroup != null) {
            int localMouseX = localX(mouseX);
            int localMouseY = localY(mouseY);
            // The tag variant modal only takes the wheel inside its 614x334 area at (63, 54);
            // outside it, scrolling falls through to the page below.
            if (isInside(localMouseX, localMouseY, 63, 54, 614, 334)) {
                int maxScroll = tagVariantModalMaxScroll();
                // Each wheel notch moves the modal 46 pixels; one notch down (verticalAmount -1.0)
                // raises the scroll by 46, clamped to 0..max.
                tagVariantModalScroll = clamp(tagVariantModalScroll - (int) Math.round(verticalAmount * 46.0), 0, maxScroll);
                return true;
            }
        }
        if ("rewards".equals(page)) {
            int localMouseX = localX(mouseX);
            int localMouseY = localY(mouseY);
            if (handleRewardScroll(localMouseX, localMouseY, verticalAmount)) return true;
        }
        if ("experience_sources".equals(page)) {
            int localMouseX = localX(mouseX);
            int localMouseY = localY(mouseY);
            if (handleExperienceSourceScroll(localMouseX, localMouseY, verticalAmount)) return true;
        }
        if ("skills".equals(page)) {
            int localMouseX = localX(mouseX);
            int localMouseY = localY(mouseY);
            if (handleSkillScroll(localMouseX, localMouseY, verticalAmount)) return true;
        }
        // Quest lists scroll only when no quest detail is open.
        if ("quests".equals(page) && selectedQuestDetail.isBlank()) {
            int localMouseX = localX(mouseX);
            int localMouseY = localY(mouseY);
            if (handleQuestScroll(localMouseX, localMouseY, verticalAmount)) return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if ("warps".equals(page) && playerWarpHubPage().charTyped(chr, modifiers)) return true;
        if ("guilds".equals(page) && guildHubPage().charTyped(chr)) return true;
        if (showcasePokemonModalSlot != null && showcaseSearchFocused) {
            // Control characters are ignored and the search query is capped at 48 characters; each
            // accepted character resets the showcase paging.
            if (!Character.isISOControl(chr) && showcaseSearchQuery.length() < 48) {
                showcaseSearchQuery += chr;
                resetShowcasePokemonPage();
            }
            // While the search box has focus, every typed character is consumed, even rejected
            // ones, so it never reaches other handlers.
            return true;
        }
        return super.method_25400(chr, modifiers);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if ("warps".equals(page) && playerWarpHubPage().keyPressed(keyCode, scanCode, modifiers)) return true;
        if ("guilds".equals(page) && guildHubPage().keyPressed(keyCode)) return true;
        // Escape closes the innermost layer first: tag modal, then rank confirmation, then the
        // page-specific back step, and only then falls to the default close.
        if (keyCode == 256 && tagVariantModalGroup != null) {
            closeTagVariantModal();
            return true;
        }
        if (keyCode == 256 && confirmingRank != null) {
            confirmingRank = null;
            return true;
        }
        if ("rewards".equals(page) && keyCode == 256) {
            switchPage("profile");
            return true;
        }
        if ("experience_sources".equals(page) && keyCode == 256) {
            switchPage("profile");
            return true;
        }
        if ("skills".equals(page) && !selectedSkillId.isBlank() && keyCode == 256) {
            closeSkillDetail();
            return true;
        }
        if ("quests".equals(page) && !selectedQuestDetail.isBlank() && keyCode == 256) {
            selectedQuestDetail = "";
            return true;
        }
        // In a non-daily category, Escape leaves the subcategory first and resets the list scroll,
        // before it would close the screen.
        if ("quests".equals(page) && !isSelectedDailyQuestCategory() && !selectedQuestSubcategory.isBlank() && keyCode == 256) {
            selectedQuestSubcategory = "";
            questListScroll = 0;
            return true;
        }
        if (showcasePokemonModalSlot != null) {
            if (keyCode == 256) {
                showcasePokemonModalSlot = null;
                showcaseSearchFocused = false;
                return true;
            }
            // Ctrl+F (key 70 with control held) focuses the showcase search.
            if (class_437.method_25441() && keyCode == 70) {
                showcaseSearchFocused = true;
                return true;
            }
            if (showcaseSearchFocused) {
                // Backspace drops the last character and Delete clears the whole query; each only
                // acts on a non-empty query and resets paging.
                if (keyCode == 259 && !showcaseSearchQuery.isEmpty()) {
                    showcaseSearchQuery = showcaseSearchQuery.substring(0, showcaseSearchQuery.length() - 1);
                    resetShowcasePokemonPage();
                    return true;
                }
                if (keyCode == 261 && !showcaseSearchQuery.isEmpty()) {
                    showcaseSearchQuery = "";
                    resetShowcasePokemonPage();
                    return true;
                }
                // Enter or keypad Enter only unfocuses the search; the query is kept.
                if (keyCode == 257 || keyCode == 335) {
                    showcaseSearchFocused = false;
                    return true;
                }
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Every page switch drops modals, confirmations, drags and quest selections so no overlay from
     * one page shows on another.
     */
    private void switchPage(String pageId) {
        String previousPage = page;
        page = availablePage(pageId);
        // The warp page is closed only when leaving it, not on a switch that stays on warps.
        if ("warps".equals(previousPage) && !"warps".equals(page) && playerWarpHubPage != null) {
            playerWarpHubPage.close();
        }
        confirmingRank = null;
        tagVariantModalGroup = null;
        pendingTagChoice = null;
        tagVariantModalScroll = 0;
        showcasePokemonModalSlot = null;
        showcaseSearchFocused = false;
        clearScrollbarDrag();
        selectedQuestDetail = "";
        selectedQuestSubcategory = "";
        // Reward scroll is refocused only on entry into the rewards page, not on re-selecting it.
        if ("rewards".equals(page) && !"rewards".equals(previousPage)) {
            focusRewardScroll();
        }
        // Re-initialises the screen so widgets match the new page.
        method_41843();
    }

    /**
     * Null or blank ids fall back to profile; "guilds:territory" folds into "guilds", and any
     * guild page becomes profile when the guild UI is not registered.
     */
    private static String availablePage(String pageId) {
        String requestedPage = pageId == null || pageId.isBlank() ? "profile" : pageId;
        if ("guilds:territory".equals(requestedPage)) requestedPage = "guilds";
        return ("guilds".equals(requestedPage) || requestedPage.startsWith("guilds:")) && !GuildUiIntegration.isRegistered() ? "profile" : requestedPage;
    }

    private static List<SideNavEntry> visibleSideTabs() {
        return GuildUiIntegration.isRegistered() ? SIDE_TABS : SIDE_TABS_WITHOUT_GUILDS;
    }

    private class_2561 sideNavigationTooltip(int mouseX, int mouseY) {
        // A public profile shows only the first side tab, so only that one can produce a tooltip.
        List<SideNavEntry> tabs = isPublicProfile() ? List.of(SIDE_TABS.getFirst()) : visibleSideTabs();
        for (int index = 0, tooltipTabCount = tabs.size(); index < tooltipTabCount; index++) {
            if (isInside(mouseX, mouseY, 8, sideTabY(index), 40, 40))
                return tabs.get(index).label();
        }
        return null;
    }

    /**
     * Created lazily so the guild page is only built when first used.
     */
    private GuildHubPage guildHubPage() {
        if (guildHubPage == null) guildHubPage = new GuildHubPage();
        return guildHubPage;
    }

    private PlayerWarpHubPage playerWarpHubPage() {
        if (playerWarpHubPage == null) playerWarpHubPage = new PlayerWarpHubPage();
        return playerWarpHubPage;
    }

    /**
     * A null mode falls back to STANDARD; switching resets category, list, detail, scroll and
     * filter state.
     */
    private void switchQuestCatalogMode(QuestCatalogMode mode) {
        questCatalogMode = mode == null ? QuestCatalogMode.STANDARD : mode;
        selectedQuestCategory = "";
        selectedQuestSubcategory = "";
        selectedQuestDetail = "";
        questCategoryScroll = 0;
        questListScroll = 0;
        questFilter = QuestFilter.ALL;
        clearScrollbarDrag();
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

        /**
         * Cycles through the filters in declaration order, wrapping from NOT_STARTED back to ALL.
         */
        private QuestFilter next() {
            QuestFilter[] values = values();
            return values[(ordinal() + 1) % values.length];
        }
    }

    private enum QuestCatalogMode {
        STANDARD("screen.ralrovio.trainer_hub.quests_title");

        private final String translationKey;

        QuestCatalogMode(String translationKey) {
            this.translationKey = translationKey;
        }

        private class_2561 label() {
            return class_2561.method_43471(translationKey);
        }
    }

    private static final class_2960 BACKGROUND_MENU = texture("profile/background_menu.png");
    private static final class_2960 PROFILE_BACKGROUND = texture("profile/profil_background.png");
    private static final class_2960 TOP_BUTTON = texture("global/menu_button_top.png");
    private static final class_2960 TOP_BUTTON_HOVER = texture("global/menu_button_top_hover.png");
    private static final class_2960 SIDE_BUTTON = texture("global/menu_button_left.png");
    private static final class_2960 SIDE_BUTTON_HOVER = texture("global/menu_button_left_hover.png");
    private static final class_2960 SIDE_ICON_PROFILE = texture("global/side_icons/profile.png");
    private static final class_2960 QUEST_BACKGROUND = texture("quests/detail/quest_background.png");
    private static final class_2960 QUEST_BACK = texture("global/back/menu_button_back_icon.png");
    private static final class_2960 QUEST_BACK_HOVER = texture("global/back/menu_button_back_icon_hover.png");
    private static final class_2960 RANKS_PAGE_BACKGROUND = texture("ranks/rangs_background.png");
    private static final class_2960 TAGS_PAGE_BACKGROUND = texture("tags/tags_background.png");
    private static final class_2960 REWARDS_PAGE_BACKGROUND = texture("rewards/rewards_background.png");
    private static final class_2960 REWARDS_PAGE_PANEL = texture("rewards/rewards_panel.png");
    private static final class_2960 REWARD_SLOT = texture("rewards/reward_slot.png");
    private static final class_2960 REWARD_SLOT_ACTIVE = texture("rewards/reward_slot_active.png");
    private static final class_2960 REWARD_SLOT_LOCKED = texture("rewards/reward_slot_locked.png");
    private static final class_2960 EXPERIENCE_PAGE_BACKGROUND = texture("experience/experience_background.png");
    private static final class_2960 TALENT_CATEGORY_PAGE_BACKGROUND = texture("talents/category/background_menu_talent_category.png");
    private static final class_2960 TALENT_DETAIL_PAGE_BACKGROUND = texture("talents/detail/background_talents.png");
    /**
     * Built from SIDE_TABS in a static initializer, so SIDE_TABS must already be initialized above
     * this field in textual order, or the stream runs on null at class load.
     */
    private static final List<SideNavEntry> SIDE_TABS_WITHOUT_GUILDS = TrainerHubScreen.SIDE_TABS.stream().filter(tab -> !"guilds".equals(tab.page())).toList();
    private void renderFrame(class_332 context, int mouseX, int mouseY) {
        class_2960 background = showcasePokemonModalSlot != null ? BACKGROUND_MENU
                : isPublicProfile() ? BACKGROUND_MENU : isProfilePage() ? PROFILE_BACKGROUND :
                "skills".equals(page) ? selectedSkillId.isBlank() ? TALENT_CATEGORY_PAGE_BACKGROUND : TALENT_DETAIL_PAGE_BACKGROUND :
                "quests".equals(page) ? selectedQuestDetail.isBlank() ? BACKGROUND_MENU : QUEST_BACKGROUND :
                "rewards".equals(page) ? REWARDS_PAGE_BACKGROUND :
                "experience_sources".equals(page) ? EXPERIENCE_PAGE_BACKGROUND : BACKGROUND_MENU;
        // Background textures are stored at twice their drawn size, e.g. 1480x872 drawn at
        // 740x436.
        drawTexture(context, background, 0, 4, 740, 436, 1480, 872);
        if ("ranks".equals(page)) {
            drawTexture(context, RANKS_PAGE_BACKGROUND, 50, 4, 690, 436, 1380, 872);
        } else if ("tags".equals(page)) {
            drawTexture(context, TAGS_PAGE_BACKGROUND, 50, 4, 690, 436, 1380, 872);
        }
        if (isPublicProfile()) renderPublicProfileNavigation(context);
        else renderNavigation(context, mouseX, mouseY);
        // The generic title shows only on pages that draw no header of their own.
        if (!isProfilePage() && !"quests".equals(page) && !"rewards".equals(page) && !"experience_sources".equals(page) && !"skills".equals(page)
                && !"ranks".equals(page) && !"tags".equals(page) && !"warps".equals(page) && !"guilds".equals(page)) {
            drawCentered(context, class_2561.method_43471("screen.ralrovio.trainer_hub.title"), 370, 58, 0xFFFFFFFF);
        }
    }

    private void renderNavigation(class_332 context, int mouseX, int mouseY) {
        boolean questNavigation = "quests".equals(page);
        boolean guildNavigation = "guilds".equals(page);
        boolean warpNavigation = "warps".equals(page);
        int questTabCount = QuestCatalogMode.values().length;
        GuildHubPage guildPage = guildNavigation ? guildHubPage() : null;
        int guildTabCount = guildNavigation ? guildPage.tabCount() : 0;
        // Buttons are drawn from the rightmost slot back to slot 0 so each left button's texture
        // overlaps its right neighbour; all seven slots get a button even when fewer tabs have a
        // page.
        for (int index = 6; index >= 0; index--) {
            int x = topTabX(index);
            // hasPage decides whether a slot is a live tab: quest mode counts catalog modes, guild
            // mode asks the guild page, warp mode always has three, and otherwise TOP_TABS is
            // used.
            boolean hasPage = questNavigation ? index < questTabCount : guildNavigation ? index < guildTabCount : warpNavigation ? index < 3 : index < TOP_TABS.size();
            // Only the default navigation reads TOP_TABS, so quest, guild and warp modes never
            // index past TOP_TABS with their own tab counts.
            NavEntry tab = !questNavigation && !guildNavigation && !warpNavigation && hasPage ? TOP_TABS.get(index) : null;
            boolean enabled = !guildNavigation || !hasPage || guildPage.isTabEnabled(index);
            boolean selected = questNavigation ? hasPage && index == questCatalogMode.ordinal() : guildNavigation ? hasPage && guildPage.isTabSelected(index) : warpNavigation ? hasPage && playerWarpHubPage().isTopTabSelected(index) : hasPage && isTopSelected(tab.page());
            boolean hovered = hasPage && enabled && isInside(mouseX, mouseY, x, 0, 104, 26);
            drawTexture(context, selected || hovered ? TOP_BUTTON_HOVER : TOP_BUTTON, x, 0, 104, 26, 208, 52);
        }
        int visibleTopTabs = questNavigation ? questTabCount : guildNavigation ? guildTabCount : warpNavigation ? 3 : TOP_TABS.size();
        for (int index = 0; index < visibleTopTabs; index++) {
            int x = topTabX(index);
            class_2561 label = questNavigation ? QuestCatalogMode.values()[index].label() : guildNavigation ? GUILD_TOP_TABS.get(index) : warpNavigation ? playerWarpHubPage().topTabLabel(index) : TOP_TABS.get(index).label();
            boolean enabled = !guildNavigation || guildPage.isTabEnabled(index);
            boolean selected = questNavigation ? index == questCatalogMode.ordinal() : guildNavigation ? guildPage.isTabSelected(index) : warpNavigation ? playerWarpHubPage().isTopTabSelected(index) : isTopSelected(TOP_TABS.get(index).page());
            boolean hovered = enabled && isInside(mouseX, mouseY, x, 0, 104, 26);
            int textColor = !enabled ? 0xFF929292 : selected ? 0xFF444444 : hovered ? 0xFF3A3A3A : 0xFF555555;
            // Every tab but the first gets its label nudged right, by 4 in guild mode and by 1
            // otherwise, matching the overlap of the button textures.
            int labelOffsetX = index == 0 ? 0 : guildNavigation ? 4 : 1;
            drawCenteredFlat(context, label, x + 52 + labelOffsetX, 9, textColor, 1.4F);
        }
        List<SideNavEntry> visibleSideTabs = visibleSideTabs();
        // Eight side slots are always drawn; slots past the visible tab list are empty buttons
        // with no icon and no hover.
        for (int index = 0; index < 8; index++) {
            int y = sideTabY(index);
            boolean hasPage = index < visibleSideTabs.size();
            SideNavEntry tab = hasPage ? visibleSideTabs.get(index) : null;
            boolean selected = hasPage && isSideSelected(tab.page());
            boolean hovered = hasPage && isInside(mouseX, mouseY, 8, y, 40, 40);
            drawTexture(context, selected || hovered ? SIDE_BUTTON_HOVER : SIDE_BUTTON, 8, y, 40, 40, 80, 80);
            if (hasPage) {
                boolean guildIcon = "guilds".equals(tab.page());
                // The guild icon uses a 40x42 texture drawn at 24x25, while other icons are 32x32
                // at full size; both are centred in the 40x40 button, e.g. (40 - 24) / 2 = 8
                // across.
                int iconWidth = guildIcon ? 24 : 32;
                int iconHeight = guildIcon ? 25 : 32;
                int iconTextureWidth = guildIcon ? 40 : 32;
                int iconTextureHeight = guildIcon ? 42 : 32;
                int iconOffsetX = (40 - iconWidth) / 2;
                int iconOffsetY = (40 - iconHeight) / 2;
                drawTexture(context, tab.icon(), 8 + iconOffsetX, y + iconOffsetY, iconWidth, iconHeight, iconTextureWidth, iconTextureHeight);
            }
        }
    }

    private void renderPublicProfileNavigation(class_332 context) {
        for (int index = 6; index >= 0; index--) {
            drawTexture(context, index == 0 ? TOP_BUTTON_HOVER : TOP_BUTTON, topTabX(index), 0, 104, 26, 208, 52);
        }
        drawCenteredFlat(context, class_2561.method_43471("screen.ralrovio.trainer_hub.tab.profile"), topTabX(0) + 52, 9, 0xFF444444, 1.4F);

        for (int index = 0; index < 8; index++) {
            int y = sideTabY(index);
            drawTexture(context, index == 0 ? SIDE_BUTTON_HOVER : SIDE_BUTTON, 8, y, 40, 40, 80, 80);
            if (index == 0) {
                int iconOffset = 4;
                drawTexture(context, SIDE_ICON_PROFILE, 8 + iconOffset, y + iconOffset, 32, 32, 32, 32);
            }
        }
    }

    private void renderRewards(class_332 context, int mouseX, int mouseY) {
        drawTexture(context, REWARDS_PAGE_PANEL, 88, 79, 614, 334, 1228, 668);
        boolean backHovered = isInside(mouseX, mouseY, 88, 51, 99, 26);
        drawTexture(context, backHovered ? QUEST_BACK_HOVER : QUEST_BACK, 88, 51, 99, 26, 198, 52);
        drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_back"), 126, 59, 0xFFFFFFFF, false);
        drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.rewards"), 197, 58, 0xFFFFFFFF, false, 1.38F);

        // Scroll is re-clamped every frame because the maximum can shrink when the reward list
        // changes.
        rewardScroll = clamp(rewardScroll, 0, rewardMaxScroll());
        int nextLevel = nextRewardLevel();
        enableLocalScissor(context, 96, 89, 584, 304);
        for (int index = 0; index < payload.levelRewards().size(); index++) {
            TrainerHubPayload.LevelRewardEntry levelReward = payload.levelRewards().get(index);
            // Rewards lay out six per row on a 98x62 grid; index 7 lands in column 1, row 1, at
            // (196, 153) before scrolling.
            int column = index % 6;
            int row = index / 6;
            int slotX = 98 + column * 98;
            int slotY = 91 + row * 62 - rewardScroll;
            // Slots wholly outside the 89..393 visible band are skipped; partly visible ones are
            // drawn and clipped by the scissor.
            if (slotY + 54 < 89 || slotY > 393) continue;
            boolean reached = levelReward.level() <= payload.level();
            boolean next = levelReward.level() == nextLevel;
            class_2960 slotTexture = reached ? REWARD_SLOT : next ? REWARD_SLOT_ACTIVE : REWARD_SLOT_LOCKED;
            // The active slot texture is 175x107 and the others are 173x105; all draw at 88x54.
            int textureWidth = next ? 175 : 173;
            int textureHeight = next ? 107 : 105;
            drawTexture(context, slotTexture, slotX, slotY, 88, 54, textureWidth, textureHeight);
            renderRewardItems(context, levelReward, slotX, slotY, !reached && !next);
            // The badge and level number are pushed forward 300 on z so they draw over the
            // rendered reward items, then the pose is restored.
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 300.0F);
            renderRewardLevelBadge(context, slotX, slotY, !reached && !next);
            drawCenteredFlat(context, class_2561.method_43470(String.valueOf(levelReward.level())), slotX + 9, slotY + 5, 0xFFFFFFFF, 1.0F);
            context.method_51448().method_22909();
        }
        // Scissor is disabled before the scrollbar so the bar isn't clipped to the slot area.
        context.method_44380();
        if (rewardMaxScroll() > 0) drawRewardScrollbar(context);
    }
}
