package fr.ralrovio.mod.client.trainer;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.client.gui.PokemonInventoryPreviewOverlay;
import fr.ralrovio.mod.client.guild.GuildHubPage;
import fr.ralrovio.mod.client.guild.GuildUiIntegration;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.server.PlayerWarpDirectoryPayload;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import fr.ralrovio.mod.common.packet.server.TrainerProfileLikeStatePayload;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public class TrainerHubScreen extends class_437 implements TrainerSoundScreen {
    private static String rememberedSkillId = "";
    private static int rememberedTagPage;
    private static PlayerWarpDirectoryPayload pendingPlayerWarpDirectory;

    private record QuestCategoryView(String name, List<QuestSubcategoryView> subcategories, int completed, int total,
            boolean daily) {}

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
            return Math.max(1, quests.size());
        }
    }

    private record QuestDetailView(QuestCategoryView category, String subcategory, TrainerHubPayload.QuestEntry quest) {}

    private record TagChoice(TrainerHubPayload.TagEntry tag, TrainerHubPayload.TagVariant variant) {}

    private enum TagSlotGroup {
        GRADE("screen.ralrovio.trainer_hub.tag_grade"),
        TAG("screen.ralrovio.trainer_hub.tag_custom");

        private final String translationKey;

        TagSlotGroup(String translationKey) {
            this.translationKey = translationKey;
        }

        private class_2561 label() {
            return class_2561.method_43471(translationKey);
        }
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

    private enum ShowcaseSourceFilter {
        ALL("Tous"),
        PARTY("Equipe"),
        PC("PC");

        private final String label;

        ShowcaseSourceFilter(String label) {
            this.label = label;
        }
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

    private enum ShowcaseSort {
        NAME("Nom"),
        LEVEL_DESC("Nv +"),
        LEVEL_ASC("Nv -");

        private final String label;

        ShowcaseSort(String label) {
            this.label = label;
        }
    }

    private record SideNavEntry(String page, class_2561 label, class_2960 icon) {}

    private final TrainerHubPayload payload;
    private int initialGuildTab;
    private boolean initialGuildProfile;
    private boolean initialClaimStore;
    private GuildHubPage guildHubPage;
    private PlayerWarpHubPage playerWarpHubPage;
    private final long dailyResetDeadlineNanos;
    private final Map<String, ModelWidget> pokemonWidgets = new HashMap<>();
    private final Map<String, class_1799> pokemonRewardStacks = new HashMap<>();
    private int renderMouseX;
    private int renderMouseY;
    private float renderTickDelta;
    private String page;
    private String selectedSkillId;
    private int skillCategoryScroll;
    private int skillDetailScroll;
    private int tagPage;
    private QuestCatalogMode questCatalogMode = QuestCatalogMode.STANDARD;
    private String selectedQuestCategory = "";
    private String selectedQuestSubcategory = "";
    private int questCategoryScroll;
    private int questListScroll;
    private int rewardScroll;
    private int experienceSourceScroll;
    private ScrollbarDrag scrollbarDrag = ScrollbarDrag.NONE;
    private int scrollbarDragOffsetY;
    private int scrollbarDragTrackY;
    private int scrollbarDragTravel;
    private int scrollbarDragMaxScroll;
    private String selectedQuestDetail = "";
    private QuestFilter questFilter = QuestFilter.ALL;
    private final Map<String, Boolean> questPinOverrides = new HashMap<>();
    private TrainerHubPayload.RankEntry confirmingRank;
    private TagSlotGroup tagVariantModalGroup;
    private TagChoice pendingTagChoice;
    private int tagVariantModalScroll;
    private Integer showcasePokemonModalSlot;
    private int showcasePokemonPage;
    private String showcaseSearchQuery = "";
    private boolean showcaseSearchFocused;
    private ShowcaseSourceFilter showcaseSourceFilter = ShowcaseSourceFilter.ALL;
    private ShowcaseSort showcaseSort = ShowcaseSort.NAME;
    private int profileLikeCount;
    private boolean profileLikedByViewer;
    private boolean profileLikeRequestPending;
    private long nextProfileLikeRequestAt;

    public TrainerHubScreen(TrainerHubPayload payload) {
        super(class_2561.method_43471("screen.ralrovio.trainer_hub.title"));
        this.payload = payload;
        // Caps the server's remaining time at 48 hours before converting to nanoseconds, so the
        // product cannot overflow a long (172,800,000 ms times 1,000,000 is about 1.7e14 ns). The
        // deadline is a monotonic nanoTime point, so later countdowns do not drift if the wall
        // clock changes.
        this.dailyResetDeadlineNanos = System.nanoTime() + Math.min(payload.dailyResetRemainingMillis(), 172_800_000L) * 1_000_000L;
        boolean guildPageRequested = "guilds".equals(payload.page()) || "guilds:territory".equals(payload.page())
                || "guilds:claims".equals(payload.page()) || "guilds:show".equals(payload.page());
        boolean guildsAvailable = GuildUiIntegration.isRegistered();
        // Tab index 2 is requested only for the territory and claims variants, and only when guild
        // UI is registered; -1 means no forced tab.
        this.initialGuildTab = guildsAvailable && ("guilds:territory".equals(payload.page()) || "guilds:claims".equals(payload.page())) ? 2 : -1;
        this.initialGuildProfile = guildsAvailable && "guilds:show".equals(payload.page());
        this.initialClaimStore = guildsAvailable && "guilds:claims".equals(payload.page());
        // Every guild sub-page collapses to the single "guilds" page; availablePage may still
        // substitute another page if the requested one is not offered.
        this.page = availablePage(guildPageRequested ? "guilds" : payload.page());
        // Skill selection and tag page come from static fields, so they carry over from one
        // opening of the hub to the next within the session.
        this.selectedSkillId = rememberedSkillId;
        this.tagPage = rememberedTagPage;
        this.profileLikeCount = payload.profileLikeCount();
        this.profileLikedByViewer = payload.profileLikedByViewer();
        if ("rewards".equals(this.page)) {
            focusRewardScroll();
        }
    }

    public static void open(TrainerHubPayload payload) {
        class_310.method_1551().method_1507(new TrainerHubScreen(payload));
    }

    /**
     * A warp directory that arrives while the hub is closed or on another page is held in a static
     * slot. Only the latest one is kept, and method_25426 hands it over when the warps page is
     * opened.
     */
    public static void receivePlayerWarpDirectory(final PlayerWarpDirectoryPayload payload) {
        class_310 client = class_310.method_1551();
        if (client.field_1755 instanceof TrainerHubScreen screen && "warps".equals(screen.page)) {
            screen.updatePlayerWarpDirectory(payload);
        } else {
            pendingPlayerWarpDirectory = payload;
        }
    }

    @Override
    public void method_25432() {
        if (guildHubPage != null) guildHubPage.close();
        if (playerWarpHubPage != null) playerWarpHubPage.close();
        super.method_25432();
    }

    public void updatePlayerWarpDirectory(final PlayerWarpDirectoryPayload payload) {
        if ("warps".equals(page)) playerWarpHubPage().apply(payload);
    }

    /**
     * Ignores updates for any profile other than the one currently shown, so a late reply cannot
     * change the counter of a different profile. A matching reply also clears the pending flag,
     * which allows the next like request.
     */
    public void updateProfileLikeState(final TrainerProfileLikeStatePayload state) {
        UUID ownerId = profileOwnerId();
        if (state == null || ownerId == null || !ownerId.equals(state.profileId())) {
            return;
        }
        profileLikeCount = state.likeCount();
        profileLikedByViewer = state.liked();
        profileLikeRequestPending = false;
    }

    @Override
    public String trainerSoundGroup() {
        return "hub.button";
    }

    private boolean isPublicProfile() {
        return "public_profile".equals(page);
    }

    private boolean isProfilePage() {
        return "profile".equals(page) || isPublicProfile();
    }

    private static class_2960 texture(String path) {
        return RalrovioCommon.getIdentifier("textures/gui/trainer/" + path);
    }

    @Override
    protected void method_25426() {
        // method_25426 runs again on every resize, so cached model widgets and reward stacks are
        // rebuilt instead of reused with stale positions.
        this.pokemonWidgets.clear();
        this.pokemonRewardStacks.clear();
        if ("guilds".equals(page)) {
            // The one-shot guild open options are read and then reset before use. A later re-init,
            // such as a resize, therefore reopens the guild page without forcing the initial tab,
            // profile or claim store again.
            int requestedGuildTab = initialGuildTab;
            initialGuildTab = -1;
            boolean showGuildProfile = initialGuildProfile;
            boolean showClaimStore = initialClaimStore;
            initialGuildProfile = false;
            initialClaimStore = false;
            guildHubPage().open(requestedGuildTab, showGuildProfile, showClaimStore);
        }
        if ("warps".equals(page)) {
            // Takes the queued directory and clears the static slot, so it is applied at most
            // once; null is passed when nothing was queued.
            PlayerWarpDirectoryPayload queued = pendingPlayerWarpDirectory;
            pendingPlayerWarpDirectory = null;
            playerWarpHubPage().open(queued);
        }
        // The bottom close button is added only for pages that draw no navigation of their own;
        // every page listed here is excluded.
        if (!isProfilePage() && !"quests".equals(page) && !"rewards".equals(page) && !"experience_sources".equals(page) && !"skills".equals(page) && !"guilds".equals(page) && !"warps".equals(page) && !"ranks".equals(page) && !"tags".equals(page)) {
            this.method_37063((class_4185) TrainerGuiSounds.bind(class_4185.method_46430(class_2561.method_43471("screen.ralrovio.trainer_hub.close"), btn -> method_25419()).method_46434(screenX(620), screenY(391), screenW(92), screenH(22)).method_46431(), "gui.close"));
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);
        int localMouseX = localX(mouseX);
        int localMouseY = localY(mouseY);
        this.renderMouseX = localMouseX;
        this.renderMouseY = localMouseY;
        this.renderTickDelta = delta;
        context.method_51448().method_22903();
        // All drawing below uses the fixed local layout coordinates, which are translated to
        // guiX/guiY and then scaled by guiScale. The mouse is mapped into the same space with
        // localX/localY.
        context.method_51448().method_46416(guiX(), guiY(), 0.0F);
        float scale = (float) guiScale();
        context.method_51448().method_22905(scale, scale, 1.0F);
        // While the showcase picker is open, the frame gets no hover position.
        boolean showcaseSelectionOpen = showcasePokemonModalSlot != null;
        // While the showcase picker is open, the frame gets no hover position.
        int frameMouseX = showcaseSelectionOpen ? Integer.MIN_VALUE : localMouseX;
        int frameMouseY = showcaseSelectionOpen ? Integer.MIN_VALUE : localMouseY;
        renderFrame(context, frameMouseX, frameMouseY);
        // Only one page body is drawn per frame; the showcase picker replaces whatever page is
        // underneath.
        if (showcaseSelectionOpen) {
            renderShowcasePokemonModal(context, localMouseX, localMouseY, delta);
        } else if ("quests".equals(page)) {
            renderQuests(context, localMouseX, localMouseY);
        } else if ("rewards".equals(page)) {
            renderRewards(context, localMouseX, localMouseY);
        } else if ("experience_sources".equals(page)) {
            renderExperienceSources(context, localMouseX, localMouseY);
        } else if ("skills".equals(page)) {
            renderSkills(context, localMouseX, localMouseY);
        } else if ("guilds".equals(page)) {
            guildHubPage().render(context, localMouseX, localMouseY);
        } else if ("warps".equals(page)) {
            playerWarpHubPage().render(context, localMouseX, localMouseY);
        } else if ("auction".equals(page)) {
            renderPlaceholder(context, 88, 78, 564, class_2561.method_43471("screen.ralrovio.trainer_hub.auction_soon"));
        } else if ("menus".equals(page)) {
            renderPlaceholder(context, 88, 78, 564, class_2561.method_43471("screen.ralrovio.trainer_hub.menus_soon"));
        } else if ("ranks".equals(page)) {
            renderRanks(context, localMouseX, localMouseY);
        } else if ("tags".equals(page)) {
            renderTags(context, localMouseX, localMouseY);
        } else {
            renderProfile(context, localMouseX, localMouseY, delta);
        }
        context.method_51448().method_22909();
        // super draws the registered widgets after the pop, in unscaled screen coordinates.
        super.method_25394(context, mouseX, mouseY, delta);
        // While the picker is open, any inventory preview is cleared and no page tooltips are
        // shown.
        if (showcaseSelectionOpen) {
            PokemonInventoryPreviewOverlay.clear(this);
            return;
        }
        // Side navigation tooltips are suppressed while a rank confirmation or tag variant modal
        // covers the navigation.
        if (this.confirmingRank == null && this.tagVariantModalGroup == null) {
            class_2561 sideNavigationTooltip = sideNavigationTooltip(localMouseX, localMouseY);
            if (sideNavigationTooltip != null) context.method_51438(this.field_22793, sideNavigationTooltip.method_27661().method_27692(class_124.field_1068), mouseX, mouseY);
        }
        if ("quests".equals(this.page) && this.selectedQuestDetail.isBlank() && !this.selectedQuestSubcategory.isBlank() && isInside(localMouseX, localMouseY, 653, 62, 30, 30)) context.method_51434(this.field_22793, questFilterTooltip(), mouseX, mouseY);
        else if ("rewards".equals(this.page)) {
            List<class_2561> tooltip = rewardTooltipAt(localMouseX, localMouseY);
            if (!tooltip.isEmpty()) context.method_51434(this.field_22793, tooltip, mouseX, mouseY);
        } else if ("experience_sources".equals(this.page)) {
            List<class_2561> tooltip = experienceSourceTooltipAt(localMouseX, localMouseY);
            if (!tooltip.isEmpty()) context.method_51434(this.field_22793, tooltip, mouseX, mouseY);
        }
        if ("skills".equals(this.page) && selectedSkill() == null && isInside(localMouseX, localMouseY, 618, 48, 84, 26)) {
            context.method_51438(this.field_22793, class_2561.method_43471("screen.ralrovio.trainer_hub.talent_points_tooltip"), mouseX, mouseY);
        }
        if (isPublicProfile() && isInside(localMouseX, localMouseY, 345, 374, 100, 26)) {
            class_2561 tooltip = class_2561.method_43471(this.profileLikedByViewer ? "screen.ralrovio.trainer_hub.profile_unlike" : "screen.ralrovio.trainer_hub.profile_like");
            context.method_51438(this.field_22793, tooltip, mouseX, mouseY);
        }
        if (isProfilePage() && isInside(localMouseX, localMouseY, 156, 79, 42, 15)) {
            context.method_51438(this.field_22793, class_2561.method_43469("screen.ralrovio.trainer_hub.profile_likes", this.profileLikeCount), mouseX, mouseY);
        }
        // The next reward tooltip is shown only while there is a next level (nextLevelExperience
        // above zero) and that reward has visual rewards.
        if ("profile".equals(this.page) && this.payload.nextLevelExperience() > 0L && isInside(localMouseX, localMouseY, 671, 389, 30, 29)) {
            TrainerHubPayload.LevelRewardEntry nextReward = nextLevelRewardEntry();
            if (nextReward != null && !nextReward.visualsRewards().isEmpty()) context.method_51434(this.field_22793, rewardTooltip(nextReward), mouseX, mouseY);
        }
        if ("quests".equals(this.page) && isInside(localMouseX, localMouseY, 671, 389, 30, 29)) {
            // An open quest detail has priority for the reward tooltip; otherwise the selected
            // subcategory's group reward is shown, if there is one.
            List<QuestCategoryView> categories = questCategories();
            QuestDetailView detail = selectedQuestDetail(categories);
            if (detail != null && !detail.quest().visualsRewards().isEmpty()) context.method_51434(this.field_22793, questRewardTooltip(detail.quest()), mouseX, mouseY);
            else {
                QuestCategoryView category = selectedQuestCategory(categories);
                QuestSubcategoryView subcategory = selectedQuestSubcategory(category);
                TrainerHubPayload.QuestGroupRewardEntry groupReward = selectedQuestGroupReward(category, subcategory);
                if (groupReward != null) context.method_51434(this.field_22793, questGroupRewardTooltip(groupReward), mouseX, mouseY);
            }
        }
        // Modals are drawn after super so they sit above the widgets, which requires pushing the
        // same translate and scale again.
        if (this.confirmingRank != null) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(guiX(), guiY(), 0.0F);
            context.method_51448().method_22905(scale, scale, 1.0F);
            renderRankPurchaseConfirmation(context, localMouseX, localMouseY);
            context.method_51448().method_22909();
        }
        if (this.tagVariantModalGroup != null) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(guiX(), guiY(), 0.0F);
            context.method_51448().method_22905(scale, scale, 1.0F);
            renderTagVariantModal(context, localMouseX, localMouseY);
            context.method_51448().method_22909();
            List<class_5481> tagLoreTooltip = tagLoreTooltipAt(localMouseX, localMouseY);
            if (!tagLoreTooltip.isEmpty()) {
                context.method_51448().method_22903();
                // The z offset of 1000 lifts the lore tooltip above the modal that was just drawn.
                context.method_51448().method_46416(0.0F, 0.0F, 1000.0F);
                context.method_51447(this.field_22793, tagLoreTooltip, mouseX, mouseY);
                context.method_51448().method_22909();
            }
        }
        // Runs last, after every layer, so the reward preview is updated against everything drawn
        // this frame.
        updatePokemonRewardPreview(localMouseX, localMouseY, mouseX, mouseY);
    }

    /**
     * Left empty so the vanilla background is not drawn; method_25394 draws its own dim instead.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go straight to super.
        if (button == 0) {
            int localMouseX = localX(mouseX);
            int localMouseY = localY(mouseY);
            // Input goes to the open modal in a fixed priority order: rank confirmation, then tag
            // variant, then showcase picker, then the blocking overlays of warps and guilds. Each
            // returns early, so nothing under a modal can receive the click.
            if (this.confirmingRank != null) {
                return handleRankConfirmationClick(localMouseX, localMouseY);
            }
            if (this.tagVariantModalGroup != null) {
                return handleTagVariantModalClick(localMouseX, localMouseY);
            }
            if (this.showcasePokemonModalSlot != null) {
                return handleShowcasePokemonModalClick(localMouseX, localMouseY);
            }
            if ("warps".equals(this.page) && playerWarpHubPage().hasBlockingOverlay()) {
                return playerWarpHubPage().mouseClicked(localMouseX, localMouseY, button);
            }
            if ("guilds".equals(this.page) && guildHubPage().hasBlockingOverlay()) {
                return guildHubPage().mouseClicked(localMouseX, localMouseY, button);
            }
            // A public profile is read-only apart from the like button. Every left click is
            // consumed, so navigation and the other handlers never run there.
            if (isPublicProfile()) {
                if (isInside(localMouseX, localMouseY, 345, 374, 100, 26)) togglePublicProfileLike();
                return true;
            }
            // The top tab row means different things per page: guild tabs, quest catalog modes,
            // the three warp tabs, or the global TOP_TABS page switch.
            if ("guilds".equals(this.page)) {
                GuildHubPage guildSubNavigation = guildHubPage();
                for (int index = 0; index < guildSubNavigation.tabCount(); index++) {
                    if (guildSubNavigation.isTabEnabled(index) && isInside(localMouseX, localMouseY, topTabX(index), 0, 104, 26)) {
                        TrainerGuiSounds.play("navigation.top");
                        guildSubNavigation.selectTab(index);
                        return true;
                    }
                }
            } else if ("quests".equals(this.page)) {
                QuestCatalogMode[] modes = QuestCatalogMode.values();
                for (int index = 0; index < modes.length; index++) {
                    if (isInside(localMouseX, localMouseY, topTabX(index), 0, 104, 26)) {
                        TrainerGuiSounds.play("navigation.top");
                        switchQuestCatalogMode(modes[index]);
                        return true;
                    }
                }
            } else if ("warps".equals(this.page)) {
                for (int index = 0; index < 3; index++) {
                    if (isInside(localMouseX, localMouseY, topTabX(index), 0, 104, 26)) {
                        playerWarpHubPage().selectTopTab(index);
                        return true;
                    }
                }
            } else {
                for (int index = 0; index < TOP_TABS.size(); index++) {
                    if (isInside(localMouseX, localMouseY, topTabX(index), 0, 104, 26)) {
                        TrainerGuiSounds.play("navigation.top");
                        switchPage(TOP_TABS.get(index).page());
                        return true;
                    }
                }
            }
            // Side tabs are checked after the top row and before page content, so page handlers
            // never see clicks on the navigation.
            List<SideNavEntry> visibleSideTabs = visibleSideTabs();
            for (int index = 0; index < visibleSideTabs.size(); index++) {
                if (isInside(localMouseX, localMouseY, 8, sideTabY(index), 40, 40)) {
                    TrainerGuiSounds.play("navigation.side");
                    switchPage(visibleSideTabs.get(index).page());
                    return true;
                }
            }
            if ("guilds".equals(this.page) && guildHubPage().mouseClicked(localMouseX, localMouseY, button)) return true;
            if ("warps".equals(this.page) && playerWarpHubPage().mouseClicked(localMouseX, localMouseY, button)) return true;
            if ("rewards".equals(this.page) && handleRewardClick(localMouseX, localMouseY)) return true;
            if ("experience_sources".equals(this.page) && handleExperienceSourceClick(localMouseX, localMouseY)) return true;
            if ("quests".equals(this.page) && handleQuestClick(localMouseX, localMouseY)) return true;
            if ("skills".equals(this.page) && handleSkillClick(localMouseX, localMouseY)) return true;
            if ("tags".equals(this.page) && handleTagClick(localMouseX, localMouseY)) return true;
            if ("ranks".equals(this.page) && handleRankClick(localMouseX, localMouseY)) return true;
            // Profile clicks are tested in order: showcase slots, then the three summary cards
            // that lead to experience sources, rewards and quests. Opening a showcase slot always
            // starts the picker at page 0.
            if ("profile".equals(this.page)) {
                int showcaseSlot = showcaseSlotAt(localMouseX, localMouseY);
                if (showcaseSlot >= 0) {
                    TrainerGuiSounds.play("profile.showcase.open");
                    this.showcasePokemonModalSlot = showcaseSlot;
                    this.showcasePokemonPage = 0;
                    return true;
                }
                if (isInside(localMouseX, localMouseY, 88, 254, 202, 51)) {
                    TrainerGuiSounds.play("profile.experience_sources");
                    switchPage("experience_sources");
                    return true;
                }
                if (isInside(localMouseX, localMouseY, 295, 254, 202, 51)) {
                    TrainerGuiSounds.play("profile.rewards");
                    switchPage("rewards");
                    return true;
                }
                if (isInside(localMouseX, localMouseY, 501, 254, 202, 51)) {
                    TrainerGuiSounds.play("profile.quests");
                    switchPage("quests");
                    return true;
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }
}
