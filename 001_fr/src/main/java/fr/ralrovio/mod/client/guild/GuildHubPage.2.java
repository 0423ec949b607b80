package fr.ralrovio.mod.client.guild;

import fr.ralrovio.mod.client.trainer.TrainerHubScreen;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.common.trainer.TrainerNewFeatureTargets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_638;
import net.minecraft.class_8685;

/**
 * Tabbed guild page shown inside the trainer hub screen.
 */
public final class GuildHubPage {

    private static final Section[] SECTIONS = Section.values();
    private final List<Hit> hits = new ArrayList<>();
    private final List<NewFeatureAncestry> detectedNewFeatureControls = new ArrayList<>();
    private final TrainerHubScreen owner;
    private final Map<Field, String> drafts = new EnumMap<>(Field.class);
    private final Map<String, class_8685> resolvedSkins = new HashMap<>();
    private final Set<String> pendingSkins = new HashSet<>();
    private final Map<String, Long> skinRetryAt = new HashMap<>();
    private GuildUiIntegration.State directoryCacheState;
    private List<GuildUiIntegration.GuildSummary> directoryCacheGuilds = List.of();
    private Set<String> directoryModifiedGuilds = Set.of();
    private Section section = Section.INFO;
    private DiscoveryMode discoveryMode = DiscoveryMode.LANDING;
    private Field activeField = Field.NONE;
    private int listScroll;
    private Scrollbar scrollbar;
    private boolean scrollbarDragging;
    private int scrollbarDragOffsetY;
    private long nextRefreshAt;
    private String confirmationCommand = "";
    private boolean mapSelectionSet;
    private int selectedChunkX;
    private int selectedChunkZ;
    private class_638 terrainWorld;
    private class_1043 terrainTexture;
    private class_2960 terrainTextureId;
    private MapHit mapHit;
    private Section pendingSection;
    private boolean showViewedGuild;
    private boolean claimStoreOpen;
    private boolean pendingClaimStore;
    private boolean showOwnedClaims;
    private Modal modal = Modal.NONE;
    private PermissionTarget permissionTarget = PermissionTarget.ROLES;

    /**
     * Returns the on-screen rectangle a guide step should highlight for the given target id, or
     * null when that target is not drawn in the current state. The join and create buttons only
     * exist on the discovery landing view, so they resolve only when the viewer is not in a guild
     * and no other guild is being viewed.
     */
    public TrainerMenuGuide.Bounds guideTarget(String target) {
        if ("guilds.content".equals(target)) return new TrainerMenuGuide.Bounds(88,50,614,364);
        List<String> tabs=List.of("info","members","territories","permissions","directory","journal");
        int tab=target.startsWith("guilds.tabs.") ? tabs.indexOf(target.substring("guilds.tabs.".length())) : -1;
        // Tab rectangles are 82 pixels apart starting at x 94, so the third tab (index 2) sits at
        // x 258. The "directory" target id reaches index 4, the GUILDS section.
        if(tab>=0&&tab<tabCount()) return new TrainerMenuGuide.Bounds(80+tab*82+14,2,76,22);
        if(!showViewedGuild&&!GuildUiIntegration.bridge().state().inGuild()&&discoveryMode==DiscoveryMode.LANDING){
            if("guilds.join".equals(target)) return new TrainerMenuGuide.Bounds(136,341,202,51);
            if("guilds.create".equals(target)) return new TrainerMenuGuide.Bounds(452,341,202,51);
        }
        return null;
    }

    public boolean hasBlockingOverlay() {
        return modal != Modal.NONE || !confirmationCommand.isBlank();
    }

    public void close() {
        if (terrainTextureId != null) class_310.method_1551().method_1531().method_4615(terrainTextureId);
        terrainTexture = null; terrainTextureId = null; terrainWorld = null;
        resolvedSkins.clear();
        pendingSkins.clear();
        skinRetryAt.clear();
        directoryCacheState = null;
        directoryCacheGuilds = List.of();
        directoryModifiedGuilds = Set.of();
    }

    public class_2561 tabLabel(int index) {
        return index < 0 || index >= SECTIONS.length ? class_2561.method_43473() : tr(SECTIONS[index].translationKey);
    }

    public boolean isTabSelected(int index) {
        return showViewedGuild ? index == Section.INFO.ordinal() : index == section.ordinal();
    }

    public boolean isTabEnabled(int index) {
        if (showViewedGuild) return index == Section.INFO.ordinal();
        return index == Section.INFO.ordinal() || GuildUiIntegration.bridge().state().inGuild();
    }


    /**
     * Tells whether the viewer can reach a guild tab or control; everything is allowed while the
     * guild state is unavailable or still loading.
     */
    public boolean canViewerAccessNewFeature(String rawFeatureId) {
        String featureId = TrainerNewFeatureTargets.normalizeFeatureId(rawFeatureId);
        GuildUiIntegration.Bridge bridge = GuildUiIntegration.bridge();
        GuildUiIntegration.State state = bridge.state();
        // Returning true while the bridge is missing or still loading keeps features visible
        // instead of hiding them before the permissions are known.
        if (!bridge.available() || state == null || state.loading()) return true;

        if (featureId.startsWith("nav.guilds.")) {
            String tab = featureId.substring("nav.guilds.".length());
            int index = switch (tab) {
                case "info" -> Section.INFO.ordinal();
                case "members" -> Section.MEMBERS.ordinal();
                case "territories" -> Section.TERRITORY.ordinal();
                case "permissions" -> Section.PERMISSIONS.ordinal();
                case "guilds" -> Section.GUILDS.ordinal();
                case "journal" -> Section.JOURNAL.ordinal();
                default -> -1;
            };
            // Unknown tab names count as accessible, and only the known tabs defer to the same
            // enablement rule the tab bar uses.
            return index < 0 || isTabEnabled(index);
        }

        String prefix = "control.guilds.";
        if (!featureId.startsWith(prefix)) return true;
        String scope = featureId.substring(prefix.length());
        // Modal scopes are checked before the plain section prefixes so each modal maps to its own
        // permission string rather than to plain membership.
        if (scope.startsWith("modal.identity.")) return state.inGuild() && canModifyIdentity(state);
        if (scope.startsWith("modal.description.")) return state.inGuild() && state.can("modify_description");
        if (scope.startsWith("modal.motd.")) return state.inGuild() && state.can("modify_motd");
        if (scope.startsWith("modal.promote.")) return state.inGuild() && state.can("promote");
        if (scope.startsWith("modal.demote.")) return state.inGuild() && state.can("demote");
        if (scope.startsWith("modal.transfer.")) return state.inGuild() && state.can("transfer");
        if (scope.startsWith("modal.kick.")) return state.inGuild() && state.can("kick");
        if (scope.startsWith("modal.claim_store.")) return state.inGuild();
        if (scope.startsWith("info.") || scope.startsWith("members.") || scope.startsWith("territory.")
                || scope.startsWith("permissions.") || scope.startsWith("journal.")) return state.inGuild();
        // Discovery controls only make sense for viewers outside a guild, so membership disables
        // them.
        if (scope.startsWith("discovery.")) return !state.inGuild();
        return true;
    }

    public void selectTab(int index) {
        // Reselecting the current tab returns early, which keeps scroll position, the open field
        // and any modal untouched.
        if (index < 0 || index >= SECTIONS.length || !isTabEnabled(index) || section == SECTIONS[index]) return;
        section = SECTIONS[index];
        showViewedGuild = false;
        claimStoreOpen = false;
        // Entering the territory tab forgets the previous chunk pick, and entering the journal
        // always starts again from page 0.
        if (section == Section.TERRITORY) mapSelectionSet = false;
        else if (section == Section.JOURNAL) requestJournalPage(0);
        listScroll = 0;
        stopScrollbarDrag();
        activeField = Field.NONE;
        modal = Modal.NONE;
        clearConfirmation();
    }

    public void render(class_332 context, int mouseX, int mouseY) {
        // Hits and the map area are rebuilt on every frame. Clicks only test what the latest frame
        // drew, so anything not drawn this frame cannot be clicked.
        hits.clear();
        // Index into hits where controls start being registered as feature controls. An overlay
        // resets it to 0, so every hit drawn in the frame is still registered, under the overlay's
        // scope.
        int newFeatureHitStart = 0;
        scrollbar = null;
        mapHit = null;
        GuildUiIntegration.Bridge bridge = GuildUiIntegration.bridge();
        if (!bridge.available()) {
            panel(context, 88, 50, 614, 364);
            pageTitle(context, tr("screen.ralrovio.guilds.title"), 100, 62);
            wrapped(context, tr("screen.ralrovio.guilds.unavailable"), 102, 98, 586, 0xFFD1D1D1, 4);
            return;
        }
        long now = System.currentTimeMillis();
        // A server refresh is requested at most once every 15 seconds while the page is rendered.
        // The open journal page is refreshed along with it.
        if (now >= nextRefreshAt) {
            requestRefresh(false);
            if (section == Section.JOURNAL) requestJournalPage(bridge.journal().page());
            nextRefreshAt = now + 15_000L;
        }
        GuildUiIntegration.State state = bridge.state();
        if (state.loading()) {
            panel(context, 88, 50, 614, 364);
            pageTitle(context, tr("screen.ralrovio.guilds.title"), 100, 62);
            renderLoading(context);
            return;
        }
        reconcileGuild(state);
        // A section requested from outside is applied only once the state shows guild membership.
        // Either way it is consumed here, so it never carries over to a later frame.
        if (pendingSection != null) {
            if (state.inGuild()) {
                section = pendingSection;
                claimStoreOpen = pendingClaimStore && section == Section.TERRITORY;
                listScroll = 0;
                mapSelectionSet = false;
                if (section == Section.JOURNAL) requestJournalPage(0);
            }
            pendingSection = null;
            pendingClaimStore = false;
        }
        if (state.inGuild() && !showViewedGuild && (section == Section.INFO || section == Section.MEMBERS)) {
            GuildMemberPresence.requestRefresh();
        }
        if (showViewedGuild && state.viewedGuild() != null) renderGuildProfile(context, state, state.viewedGuild(), mouseX, mouseY);
        else if (!state.inGuild()) renderDiscovery(context, state, mouseX, mouseY);
        else switch (section) {
            case INFO -> renderOverview(context, state, mouseX, mouseY);
            case MEMBERS -> renderMembers(context, state, mouseX, mouseY);
            case TERRITORY -> renderTerritory(context, state, mouseX, mouseY);
            case PERMISSIONS -> renderPermissions(context, state, mouseX, mouseY);
            case GUILDS -> renderDiplomacy(context, state, mouseX, mouseY);
            case JOURNAL -> renderJournal(context, bridge.journal(), mouseX, mouseY);
        }
        // The modal is drawn after the section content, and the confirmation after the modal, so
        // each overlay paints on top. Clearing the scrollbar stops the list underneath from being
        // dragged or scrolled through the overlay.
        if (modal != Modal.NONE) {
            owner.beginDynamicNewFeatureOverlayLayer();
            scrollbar = null;
            stopScrollbarDrag();
            renderModal(context, state, mouseX, mouseY);
            newFeatureHitStart = 0;
        }
        if (!confirmationCommand.isBlank()) {
            owner.beginDynamicNewFeatureOverlayLayer();
            scrollbar = null;
            stopScrollbarDrag();
            renderConfirmation(context, mouseX, mouseY);
            newFeatureHitStart = 0;
        }
        registerNewFeatureControls(state, newFeatureHitStart);
    }

    /**
     * Registers every clickable area of the current frame as a dynamic feature control, identified
     * by the current scope and its geometry.
     */
    private void registerNewFeatureControls(GuildUiIntegration.State state, int startIndex) {
        // The control list is replaced every frame, so registerNewFeatureHierarchy only replays
        // the controls from the most recent render.
        detectedNewFeatureControls.clear();
        String scope = newFeatureControlScope(state);
        String parentFeatureId = newFeatureParentTab(state);
        for (int index = Math.max(0, startIndex); index < hits.size(); index++) {
            Hit hit = hits.get(index);
            // The feature id includes the hit's position and size, so moving or resizing a control
            // gives it a different id.
            String geometry = hit.x() + "_" + hit.y() + "_" + hit.width() + "_" + hit.height();
            String featureId = TrainerNewFeatureTargets.dynamicFeatureId(
                    "control.guilds",
                    scope + "." + geometry);
            owner.registerNewFeatureAncestry(featureId, parentFeatureId, "nav.side.guilds");
            detectedNewFeatureControls.add(new NewFeatureAncestry(featureId, parentFeatureId));
            // Unlabelled hits get a numbered fallback label, counting from 1.
            class_2561 label = hit.label().getString().isBlank()
                    ? tr("screen.ralrovio.trainer_new_feature_editor.detected_guild_control", Integer.valueOf(index + 1))
                    : hit.label();
            owner.registerDynamicNewFeatureControl(
                    featureId,
                    label,
                    hit.x(), hit.y(), hit.width(), hit.height(), hit.enabled());
        }
    }


    /** Registers again the parents of the controls detected during the last render. */
    public void registerNewFeatureHierarchy() {
        for (NewFeatureAncestry ancestry : detectedNewFeatureControls) {
            owner.registerNewFeatureAncestry(ancestry.featureId(), ancestry.parentFeatureId(), "nav.side.guilds");
        }
    }

    private String newFeatureParentTab(GuildUiIntegration.State state) {
        // Discovery views and a viewed guild profile hang under the guilds tab, matching the tab
        // that holds them.
        if (showViewedGuild || state == null || !state.inGuild()) return "nav.guilds.guilds";
        return switch (section) {
            case INFO -> "nav.guilds.info";
            case MEMBERS -> "nav.guilds.members";
            case TERRITORY -> "nav.guilds.territories";
            case PERMISSIONS -> "nav.guilds.permissions";
            case GUILDS -> "nav.guilds.guilds";
            case JOURNAL -> "nav.guilds.journal";
        };
    }

    private String newFeatureControlScope(GuildUiIntegration.State state) {
        // The confirmation is tested first because it draws above a modal, so the scope names the
        // topmost layer.
        if (!confirmationCommand.isBlank()) return "confirmation";
        if (modal != Modal.NONE) return "modal." + modal.name().toLowerCase(Locale.ROOT);
        if (showViewedGuild) return "viewed_guild";
        if (state != null && state.inGuild()) {
            String scope = section.name().toLowerCase(Locale.ROOT);
            if (section == Section.TERRITORY && claimStoreOpen) scope += ".store";
            return scope;
        }
        return "discovery." + discoveryMode.name().toLowerCase(Locale.ROOT);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        // The scrollbar is tested before the other hits. Grabbing the thumb keeps the cursor's
        // offset within it, while clicking elsewhere on the track centres the thumb on the cursor.
        if (scrollbar != null && scrollbar.containsTrack(mouseX, mouseY)) {
            scrollbarDragging = true;
            scrollbarDragOffsetY = scrollbar.containsThumb(mouseX, mouseY) ? (int) Math.round(mouseY) - scrollbar.thumbY() : scrollbar.thumbHeight() / 2;
            updateScrollbar(mouseY);
            return true;
        }
        if (mapHit != null && mapHit.contains(mouseX, mouseY)) {
            // The map is a grid of 32-pixel cells centred on centerX/centerZ with 5 cells before
            // the centre. A click 170 pixels right of the map's left edge gives 170/32 = 5, which
            // selects centerX + 0.
            selectedChunkX = mapHit.centerX() + ((int) mouseX - mapHit.x()) / 32 - 5;
            selectedChunkZ = mapHit.centerZ() + ((int) mouseY - mapHit.y()) / 32 - 5;
            mapSelectionSet = true;
            return true;
        }
        // Hits are scanned from last to first so the most recently drawn control, the one on top,
        // wins where hits overlap.
        for (int index = hits.size() - 1; index >= 0; index--) {
            Hit hit = hits.get(index);
            if (hit.enabled() && hit.contains(mouseX, mouseY)) {
                hit.action().run();
                return true;
            }
        }
        // A click on the empty page area is consumed and drops text focus, so it does not pass
        // through to the hub screen.
        if (inside(mouseX, mouseY, 88, 50, 614, 364)) {
            activeField = Field.NONE;
            return true;
        }
        return false;
    }

    public boolean mouseDragged(double mouseY, int button) {
        if (button != 0 || !scrollbarDragging) return false;
        if (scrollbar == null) {
            stopScrollbarDrag();
            return false;
        }
        updateScrollbar(mouseY);
        return true;
    }

    public boolean mouseReleased(int button) {
        if (button != 0 || !scrollbarDragging) return false;
        stopScrollbarDrag();
        return true;
    }

    public boolean mouseScrolled(double verticalAmount) {
        GuildUiIntegration.State state = GuildUiIntegration.bridge().state();
        GuildUiIntegration.GuildProfile viewedGuild = showViewedGuild ? state.viewedGuild() : null;
        // For a viewed guild, the larger of the two member lists sets the scroll range.
        int size = viewedGuild != null ? Math.max(viewedGuild.memberDetails().size(), viewedGuild.members().size())
                : !state.inGuild() && discoveryMode == DiscoveryMode.JOIN ? invitedGuilds(state).size() : switch (section) {
                    case INFO -> 0;
                    case MEMBERS -> state.members().size() + state.invites().size();
                    case TERRITORY -> showOwnedClaims ? state.ownedClaims().size() : 0;
                    case PERMISSIONS -> permissionTarget == PermissionTarget.MEMBERS ? state.members().size() : 0;
                    case GUILDS -> filteredGuilds(state).size();
                    case JOURNAL -> 0;
                };
        // Visible row counts must match the row counts each list renders, or the last rows either
        // cannot be reached or scroll into blank space.
        int visible = viewedGuild != null ? 20
                : !state.inGuild() && discoveryMode == DiscoveryMode.JOIN ? 5 : section == Section.PERMISSIONS ? 20
                : section == Section.JOURNAL ? 9 : section == Section.MEMBERS || section == Section.GUILDS ? 5 : 7;
        int previous = listScroll;
        // A negative amount (wheel down) moves one row down. Scroll stays between 0 and size minus
        // visible, so with 12 rows and 5 visible the maximum is 7.
        listScroll = clamp(listScroll + (verticalAmount < 0 ? 1 : -1), 0, Math.max(0, size - visible));
        return previous != listScroll;
    }

    public boolean charTyped(char chr) {
        if (activeField == Field.NONE || Character.isISOControl(chr)) return false;
        GuildUiIntegration.State state = GuildUiIntegration.bridge().state();
        // Typing is refused, and focus dropped, once the viewer loses the permission for the
        // invite or create field.
        if ((activeField == Field.INVITE && !state.can("invite_add")) || (activeField == Field.CREATE && !state.can("create"))) {
            activeField = Field.NONE;
            return false;
        }
        String value = drafts.getOrDefault(activeField, "");
        // Characters beyond the field's maxLength are swallowed but still reported as handled.
        if (value.length() < activeField.maxLength) {
            drafts.put(activeField, value + chr);
            resetFilteredScroll();
        }
        return true;
    }

    public boolean keyPressed(int keyCode) {
        // Escape closes the topmost layer first: modal, then confirmation, then the discovery
        // sub-view, and only then the focused field.
        if (modal != Modal.NONE && keyCode == 256) { closeModal(); return true; }
        if (!confirmationCommand.isBlank() && keyCode == 256) { clearConfirmation(); return true; }
        if (keyCode == 256 && !GuildUiIntegration.bridge().state().inGuild() && discoveryMode != DiscoveryMode.LANDING) {
            showDiscovery(DiscoveryMode.LANDING);
            return true;
        }
        if (activeField == Field.NONE) return false;
        // Tab completes the invite name from suggestions. Enter (257) and keypad Enter (335)
        // submit.
        if (activeField == Field.INVITE && keyCode == 258) { applyInviteSuggestion(); return true; }
        if (activeField == Field.INVITE && (keyCode == 257 || keyCode == 335)) {
            if (GuildUiIntegration.bridge().state().can("invite_add")) submitField(Field.INVITE, "invite add ");
            else activeField = Field.NONE;
            return true;
        }
        if (activeField == Field.CREATE && (keyCode == 257 || keyCode == 335)) {
            GuildUiIntegration.State state = GuildUiIntegration.bridge().state();
            // A blank or whitespace-only guild name is not submitted, but focus stays on the
            // field.
            if (state.can("create") && !drafts.getOrDefault(Field.CREATE, "").trim().isEmpty()) submitField(Field.CREATE, "create ");
            return true;
        }
        String value = drafts.getOrDefault(activeField, "");
        // Backspace removes one character and Delete clears the whole draft. Both reset the
        // filtered list's scroll.
        if (keyCode == 259 && !value.isEmpty()) {
            drafts.put(activeField, value.substring(0, value.length() - 1));
            resetFilteredScroll();
            return true;
        }
        if (keyCode == 261) {
            drafts.put(activeField, "");
            resetFilteredScroll();
            return true;
        }
        if (keyCode == 256 || keyCode == 257 || keyCode == 335) {
            activeField = Field.NONE;
            return true;
        }
        return false;
    }

    private void renderDiscovery(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        switch (discoveryMode) {
            case LANDING -> renderDiscoveryLanding(context, state, mouseX, mouseY);
            case JOIN -> renderJoinGuild(context, state, mouseX, mouseY);
            case CREATE -> renderCreateGuild(context, state, mouseX, mouseY);
        }
    }


    /**
     * A clickable rectangle recorded during render. The six-argument form gives it an empty label.
     */
    private record Hit(int x, int y, int width, int height, boolean enabled, Runnable action, class_2561 label) {
        private Hit(int x, int y, int width, int height, boolean enabled, Runnable action) {
            this(x, y, width, height, enabled, action, class_2561.method_43473());
        }

        private boolean contains(double mouseX, double mouseY) {
            return GuildHubPage.inside(mouseX, mouseY, x, y, width, height);
        }
    }

    private record NewFeatureAncestry(String featureId, String parentFeatureId) {}

    private enum Section {
        INFO("screen.ralrovio.guilds.tab.info"),
        MEMBERS("screen.ralrovio.guilds.tab.members"),
        TERRITORY("screen.ralrovio.guilds.tab.territories"),
        PERMISSIONS("screen.ralrovio.guilds.tab.permissions"),
        GUILDS("screen.ralrovio.guilds.tab.guilds"),
        JOURNAL("screen.ralrovio.guilds.tab.journal");

        private final String translationKey;

        Section(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    private enum DiscoveryMode {
        LANDING,
        JOIN,
        CREATE
    }

    private enum Modal {
        NONE,
        IDENTITY,
        DESCRIPTION,
        MOTD,
        PROMOTE,
        DEMOTE,
        TRANSFER,
        KICK,
        CLAIM_STORE
    }

    private enum PermissionTarget {
        ROLES,
        MEMBERS,
        RELATION
    }

    /**
     * Each field carries its maximum draft length in characters. NONE has 0 and never takes input.
     */
    private enum Field {
        NONE(0),
        CREATE(48),
        INVITE(32),
        RELATION_SEARCH(48),
        NAME(48),
        DESCRIPTION(160),
        MOTD(160);

        private final int maxLength;

        Field(int maxLength) {
            this.maxLength = maxLength;
        }
    }
}
