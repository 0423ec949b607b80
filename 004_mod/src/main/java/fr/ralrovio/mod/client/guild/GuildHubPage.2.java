/*
 * Draws the guild hub page and handles its mouse and keyboard input. Data comes from the
 * GuildUiIntegration bridge state, and a refresh is requested at most every 15 seconds. Each
 * render pass rebuilds the clickable regions (hits), the scrollbar and the map region from
 * scratch, and the input handlers then act on whatever the last frame registered, so clicks depend
 * on render having run first. A player outside a guild sees discovery screens (landing, join,
 * create); a member sees the selected section tab. Modals and the confirmation overlay are drawn
 * on top and disable the scrollbar. Typed text is kept per field in drafts, capped at each field's
 * maximum length.
 */
package fr.ralrovio.mod.client.guild;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;

public final class GuildHubPage {
    /**
     * Textures are resolved once through guildTexture. Each "_HOVER" constant is the alternate art
     * passed next to its base texture to the button helpers.
     */
    private static final class_2960 OVERVIEW_POSITIVE = guildTexture("guild/guild_button_positive.png");
    private static final class_2960 OVERVIEW_POSITIVE_HOVER = guildTexture("guild/guild_button_positive_hover.png");
    private static final class_2960 DIRECTORY_LIST = guildTexture("guild_guildes/guild_member_members.png");
    private static final class_2960 DIRECTORY_DETAILS = guildTexture("guild_guildes/guild_member_infos.png");
    private static final class_2960 DIRECTORY_SEARCH = guildTexture("guild_guildes/guild_member_search.png");
    private static final class_2960 DIRECTORY_SLOT = guildTexture("guild_guildes/guild_member_slot.png");
    private static final class_2960 DIRECTORY_SLOT_HOVER = guildTexture("guild_guildes/guild_member_slot_hover.png");
    private static final class_2960 DIRECTORY_SLOT_ACTIVE = guildTexture("guild_guildes/guild_member_slot_active.png");
    private static final class_2960 DIRECTORY_STATUS = guildTexture("guild_guildes/guild_guildes_status.png");
    private static final class_2960 POPUP_SLOT = guildTexture("guild_members/popup/rang/popup_slot_guild.png");
    private static final class_2960 POPUP_BLUE = guildTexture("guild_members/popup/rang/popup_button_blue.png");
    private static final class_2960 POPUP_BLUE_HOVER = guildTexture("guild_members/popup/rang/popup_button_blue_hover.png");
    private static final class_2960 DISCOVERY_BACKGROUND = guildTexture("guild/popup/desc_motd/popup_guild_background.png");
    private static final class_2960 POPUP_TEXT = guildTexture("guild/popup/desc_motd/popup_guild_background_and_desc.png");
    /**
     * A cached copy of the enum values, so a tab index maps to a Section by declaration order:
     * index 0 is INFO and index 5 is JOURNAL.
     */
    private static final Section[] SECTIONS = Section.values();
    /**
     * Clickable regions recorded during the current render and cleared at the start of the next
     * one. mouseClicked scans them from last to first, so the region added latest wins where
     * regions overlap.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Text typed into each input field, kept across frames and section changes; a field with no
     * entry reads as the empty string everywhere it is used.
     */
    private final Map<Field, String> drafts = new EnumMap<>(Field.class);
    private Section section = Section.INFO;
    private DiscoveryMode discoveryMode = DiscoveryMode.LANDING;
    private Field activeField = Field.NONE;
    private String selectedGuild = "";
    /**
     * Index of the first visible row, shared by every scrollable list. It is reset on a tab change
     * and clamped both by mouseScrolled and by the list renderers.
     */
    private int listScroll;
    /**
     * Set during render only when a scrollable list draws one, and forced back to null while a
     * modal or confirmation is shown.
     */
    private Scrollbar scrollbar;
    private boolean scrollbarDragging;
    /**
     * Vertical distance between the cursor and the top of the thumb when a drag began, so the
     * thumb keeps the same grab point while it moves.
     */
    private int scrollbarDragOffsetY;
    /**
     * Epoch milliseconds of the next allowed refresh. It starts at zero, so the first render
     * always requests one.
     */
    private long nextRefreshAt;
    /**
     * A non-blank value means the confirmation overlay is open; keyPressed and render both test it
     * with isBlank.
     */
    private String confirmationCommand = "";
    private boolean mapSelectionSet;
    private int selectedChunkX;
    private int selectedChunkZ;
    private MapHit mapHit;
    /**
     * Requested section that render applies on the next frame, and only if the player is in a
     * guild; it is discarded after one frame either way.
     */
    private Section pendingSection;
    private boolean showViewedGuild;
    private boolean claimStoreOpen;
    private boolean pendingClaimStore;
    private boolean showOwnedClaims;
    private Modal modal = Modal.NONE;
    private PermissionTarget permissionTarget = PermissionTarget.ROLES;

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
        LANDING, JOIN, CREATE
    }

    private enum Modal {
        NONE, IDENTITY, DESCRIPTION, MOTD, PROMOTE, DEMOTE, TRANSFER, KICK, CLAIM_STORE
    }

    private enum PermissionTarget {
        ROLES, MEMBERS, RELATION
    }

    /**
     * Each field carries its maximum draft length, which charTyped enforces. NONE means no field
     * has focus.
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

    /**
     * A clickable rectangle. A disabled hit is skipped by mouseClicked, so a click passes through
     * it to regions registered earlier.
     */
    private record Hit(int x, int y, int width, int height, boolean enabled, Runnable action) {
        private boolean contains(double mouseX, double mouseY) {
            return inside(mouseX, mouseY, x, y, width, height);
        }
    }

    /**
     * Indices that are out of range, disabled, or already selected are ignored, so choosing the
     * current tab again keeps its scroll position and any open modal. A real switch clears the
     * viewed guild, the claim store, the scroll position, a drag, focus, the modal and a pending
     * confirmation.
     */
    public void selectTab(int index) {
        if (index < 0 || index >= SECTIONS.length || !isTabEnabled(index) || section == SECTIONS[index]) {
            return;
        }
        section = SECTIONS[index];
        showViewedGuild = false;
        claimStoreOpen = false;
        // Entering the territory tab drops the previous map selection, and entering the journal
        // loads its first page.
        if (section == Section.TERRITORY) {
            mapSelectionSet = false;
        } else if (section == Section.JOURNAL) {
            requestJournalPage(0);
        }
        listScroll = 0;
        stopScrollbarDrag();
        activeField = Field.NONE;
        modal = Modal.NONE;
        clearConfirmation();
    }

    public void render(class_332 context, int mouseX, int mouseY) {
        // Everything clickable is rebuilt each frame; without this, regions from a previous
        // section or overlay would still react to clicks.
        hits.clear();
        scrollbar = null;
        mapHit = null;
        GuildUiIntegration.Bridge bridge = GuildUiIntegration.bridge();
        // With no bridge, only a message is drawn and no hits are registered, so a click can at
        // most fall through to the panel check in mouseClicked.
        if (!bridge.available()) {
            panel(context, 88, 50, 614, 364);
            pageTitle(context, tr("screen.ralrovio.guilds.title"), 100, 62);
            wrapped(context, tr("screen.ralrovio.guilds.unavailable"), 102, 98, 586, -3026479, 4);
            return;
        }
        long now = System.currentTimeMillis();
        // Throttled refresh: with nextRefreshAt at 0, a render at time 100000 requests data and
        // moves the next refresh to 115000. The journal page being viewed is re-requested together
        // with the state.
        if (now >= nextRefreshAt) {
            requestRefresh(false);
            if (section == Section.JOURNAL) {
                requestJournalPage(bridge.journal().page());
            }
            nextRefreshAt = now + 15_000L;
        }
        GuildUiIntegration.State state = bridge.state();
        // While state is loading, no page, modal or confirmation is drawn, so no hits exist for
        // that frame.
        if (state.loading()) {
            panel(context, 88, 50, 614, 364);
            pageTitle(context, tr("screen.ralrovio.guilds.title"), 100, 62);
            renderLoading(context);
            return;
        }
        // The guild state is reconciled before the pending section is applied, so the in-guild
        // check below sees the reconciled state.
        reconcileGuild(state);
        if (pendingSection != null) {
            if (state.inGuild()) {
                section = pendingSection;
                // The claim store opens only when it was requested together with the territory
                // section.
                claimStoreOpen = pendingClaimStore && section == Section.TERRITORY;
                listScroll = 0;
                mapSelectionSet = false;
                if (section == Section.JOURNAL) {
                    requestJournalPage(0);
                }
            }
            pendingSection = null;
            pendingClaimStore = false;
        }
        // A viewed guild profile takes priority over both the discovery screens and the section
        // tabs.
        if (showViewedGuild && state.viewedGuild() != null) {
            renderGuildProfile(context, state, state.viewedGuild(), mouseX, mouseY);
        } else if (!state.inGuild()) {
            renderDiscovery(context, state, mouseX, mouseY);
        } else {
            switch (section) {
                case INFO -> renderOverview(context, state, mouseX, mouseY);
                case MEMBERS -> renderMembers(context, state, mouseX, mouseY);
                case TERRITORY -> renderTerritory(context, state, mouseX, mouseY);
                case PERMISSIONS -> renderPermissions(context, state, mouseX, mouseY);
                case GUILDS -> renderDiplomacy(context, state, mouseX, mouseY);
                case JOURNAL -> renderJournal(context, bridge.journal(), mouseX, mouseY);
            }
        }
        // Overlays are drawn after the page, so any regions they add come last in hits and are
        // checked first on click. Nulling the scrollbar stops the list underneath from being
        // scrolled by dragging.
        if (modal != Modal.NONE) {
            scrollbar = null;
            stopScrollbarDrag();
            renderModal(context, state, mouseX, mouseY);
        }
        if (!confirmationCommand.isBlank()) {
            scrollbar = null;
            stopScrollbarDrag();
            renderConfirmation(context, mouseX, mouseY);
        }
    }

    /**
     * Only the left button is handled. Checks run in a fixed order: scrollbar track, map,
     * registered hits from last to first, then the main panel.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return false;
        }
        if (scrollbar != null && scrollbar.containsTrack(mouseX, mouseY)) {
            scrollbarDragging = true;
            // Grabbing the thumb keeps the grab point; clicking elsewhere on the track centers the
            // thumb on the cursor. For example, thumbY 100 and a click at 110 give an offset of
            // 10, while a track click with thumbHeight 40 gives 20.
            scrollbarDragOffsetY = scrollbar.containsThumb(mouseX, mouseY)
                    ? (int) Math.round(mouseY) - scrollbar.thumbY()
                    : scrollbar.thumbHeight() / 2;
            updateScrollbar(mouseY);
            return true;
        }
        if (mapHit != null && mapHit.contains(mouseX, mouseY)) {
            // Map cells are 32 pixels wide, with the center chunk 5 cells from the corner
            selectedChunkX = mapHit.centerX() + ((int) mouseX - mapHit.x()) / 32 - 5;
            // For example, with mapHit.x at 200, a click at x 270 gives 70 / 32 = 2 cells, so the
            // selected chunk X is centerX + 2 - 5 = centerX - 3.
            selectedChunkZ = mapHit.centerZ() + ((int) mouseY - mapHit.y()) / 32 - 5;
            mapSelectionSet = true;
            return true;
        }
        for (int index = hits.size() - 1; index >= 0; index--) {
            Hit hit = hits.get(index);
            if (hit.enabled() && hit.contains(mouseX, mouseY)) {
                hit.action().run();
                return true;
            }
        }
        // A click anywhere inside the main panel is consumed and removes text focus, even when it
        // hits nothing.
        if (inside(mouseX, mouseY, 88, 50, 614, 364)) {
            activeField = Field.NONE;
            return true;
        }
        return false;
    }

    /**
     * Acts only on a drag that mouseClicked started. If the scrollbar disappeared in the meantime
     * (for example because a modal opened), the drag is ended.
     */
    public boolean mouseDragged(double mouseY, int button) {
        if (button != 0 || !scrollbarDragging) {
            return false;
        }
        if (scrollbar == null) {
            stopScrollbarDrag();
            return false;
        }
        updateScrollbar(mouseY);
        return true;
    }

    public boolean mouseReleased(int button) {
        if (button != 0 || !scrollbarDragging) {
            return false;
        }
        stopScrollbarDrag();
        return true;
    }

    /**
     * Moves one row per wheel event. The total and visible row counts repeat the layout of
     * whichever list is shown, and the return value tells whether the scroll actually changed.
     */
    public boolean mouseScrolled(double verticalAmount) {
        GuildUiIntegration.State state = GuildUiIntegration.bridge().state();
        GuildUiIntegration.GuildProfile viewedGuild = showViewedGuild ? state.viewedGuild() : null;
        // Row count of the list on screen: the viewed guild's members, the pending invitations on
        // the join screen, or the current section's list.
        int total = viewedGuild != null
                ? Math.max(viewedGuild.memberDetails().size(), viewedGuild.members().size())
                : !state.inGuild() && discoveryMode == DiscoveryMode.JOIN
                ? invitedGuilds(state).size()
                : switch (section) {
                    case MEMBERS -> state.members().size() + state.invites().size();
                    case GUILDS -> filteredGuilds(state).size();
                    case TERRITORY -> showOwnedClaims ? state.ownedClaims().size() : 0;
                    // The roles list adds two rows to the number of roles returned by
                    // permissionRoles.
                    case PERMISSIONS -> permissionTarget == PermissionTarget.MEMBERS ? state.members().size()
                            : permissionTarget == PermissionTarget.ROLES ? permissionRoles(state).size() + 2 : 0;
                    case JOURNAL -> 0;
                    default -> 0;
                };
        // Rows that fit on screen for that list; the join screen uses 5, matching visibleRows in
        // renderJoinGuild.
        int visible = viewedGuild != null ? 20
                : !state.inGuild() && discoveryMode == DiscoveryMode.JOIN
                ? 5
                : section == Section.PERMISSIONS ? (permissionTarget == PermissionTarget.ROLES ? 7 : 20)
                : section == Section.JOURNAL ? 9
                : section == Section.MEMBERS || section == Section.GUILDS ? 5 : 7;
        int previous = listScroll;
        // A negative amount scrolls down. For example, 12 members and 3 invites with 5 visible
        // rows allow listScroll from 0 to 10.
        listScroll = clamp(listScroll + (verticalAmount < 0.0D ? 1 : -1), 0, Math.max(0, total - visible));
        return previous != listScroll;
    }

    /**
     * Control characters and input with no focused field are ignored. Losing the invite or create
     * permission drops focus instead of typing. Past the limit the character is swallowed but
     * still reported as handled; for example, INVITE stops at 32 characters.
     */
    public boolean charTyped(char chr) {
        if (activeField == Field.NONE || Character.isISOControl(chr)) {
            return false;
        }
        GuildUiIntegration.State state = GuildUiIntegration.bridge().state();
        if (activeField == Field.INVITE && !state.can("invite_add")
                || activeField == Field.CREATE && !state.can("create")) {
            activeField = Field.NONE;
            return false;
        }
        String value = drafts.getOrDefault(activeField, "");
        if (value.length() < activeField.maxLength) {
            drafts.put(activeField, value + chr);
            // Every change to a draft calls resetFilteredScroll, here as well as in keyPressed.
            resetFilteredScroll();
        }
        return true;
    }

    // Key codes: 256 escape, 257/335 enter, 258 tab, 259 backspace, 261 delete
    public boolean keyPressed(int keyCode) {
        // Escape is handled in priority order: close a modal, then dismiss the confirmation, then
        // return from join or create to the landing screen, then unfocus the active field.
        if (modal != Modal.NONE && keyCode == 256) {
            closeModal();
            return true;
        }
        if (!confirmationCommand.isBlank() && keyCode == 256) {
            clearConfirmation();
            return true;
        }
        if (keyCode == 256
                && !GuildUiIntegration.bridge().state().inGuild()
                && discoveryMode != DiscoveryMode.LANDING) {
            showDiscovery(DiscoveryMode.LANDING);
            return true;
        }
        if (activeField == Field.NONE) {
            return false;
        }
        // Tab on the invite field calls applyInviteSuggestion instead of moving focus.
        if (activeField == Field.INVITE && keyCode == 258) {
            applyInviteSuggestion();
            return true;
        }
        if (activeField == Field.INVITE && (keyCode == 257 || keyCode == 335)) {
            if (GuildUiIntegration.bridge().state().can("invite_add")) {
                // Enter submits the invite draft with the "invite add " prefix only while the
                // invite permission holds; otherwise focus is dropped.
                submitField(Field.INVITE, "invite add ");
            } else {
                activeField = Field.NONE;
            }
            return true;
        }
        if (activeField == Field.CREATE && (keyCode == 257 || keyCode == 335)) {
            GuildUiIntegration.State state = GuildUiIntegration.bridge().state();
            // Enter on the create field does nothing, and keeps focus, when the permission is
            // missing or the name is blank; this matches the enabled state of the create button.
            if (state.can("create") && !drafts.getOrDefault(Field.CREATE, "").trim().isEmpty()) {
                submitField(Field.CREATE, "create ");
            }
            return true;
        }
        String value = drafts.getOrDefault(activeField, "");
        // Backspace removes the last character. Delete further down clears the whole draft,
        // whatever the cursor position.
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
        // Escape or Enter on any other field unfocuses it without submitting.
        if (keyCode == 256 || keyCode == 257 || keyCode == 335) {
            activeField = Field.NONE;
            return true;
        }
        return false;
    }

    private void renderDiscovery(class_332 context,
            GuildUiIntegration.State state,
            int mouseX,
            int mouseY) {
        switch (discoveryMode) {
            case LANDING -> renderDiscoveryLanding(context, state, mouseX, mouseY);
            case JOIN -> renderJoinGuild(context, state, mouseX, mouseY);
            case CREATE -> renderCreateGuild(context, state, mouseX, mouseY);
        }
    }

    /**
     * The landing screen shows two cards: joining by invitation and creating a guild. Only the
     * create button depends on a permission; the join button is always enabled and opens the
     * invitation list.
     */
    private void renderDiscoveryLanding(class_332 context,
            GuildUiIntegration.State state,
            int mouseX,
            int mouseY) {
        pageTitle(context, tr("screen.ralrovio.guilds.title"), 90, 55);
        drawTexture(context, DISCOVERY_BACKGROUND, 88, 80, 614, 334, 1228, 668);
        centered(context, tr("screen.ralrovio.guilds.no_guild"), 395, 132, -723724);
        centered(context, tr("screen.ralrovio.guilds.invitation_help"), 395, 154, -3026479);
        List<GuildUiIntegration.GuildSummary> invitations = invitedGuilds(state);
        int cardsY = 231;
        int joinCardX = 96;
        int createCardX = 412;
        drawTexture(context, POPUP_SLOT, joinCardX, cardsY, 282, 86, 563, 172);
        drawTexture(context, POPUP_SLOT, createCardX, cardsY, 282, 86, 563, 172);
        title(context, tr("screen.ralrovio.guilds.join_guild"), joinCardX + 14, cardsY + 13);
        // The invitation count is zero-padded to two digits, so 3 invitations show as "03 - "
        // followed by the translated label.
        class_2561 invitationStatus = invitations.isEmpty()
                ? tr("screen.ralrovio.guilds.no_pending_invitations")
                : class_2561.method_43470(String.format(Locale.ROOT, "%02d - ", invitations.size()))
                .method_10852(tr("screen.ralrovio.guilds.pending_join_invitations"));
        wrapped(context,
                invitationStatus,
                joinCardX + 14, cardsY + 38, 254, invitations.isEmpty()
                ? -3026479
                : -11883969, 3);
        title(context, tr("screen.ralrovio.guilds.create_guild"), createCardX + 14, cardsY + 13);
        wrapped(context,
                tr("screen.ralrovio.guilds.create_prompt"),
                createCardX + 14, cardsY + 38, 254, -3026479, 3);
        int buttonsY = 341;
        artButton(context,
                tr("screen.ralrovio.guilds.join_guild"),
                136, buttonsY, 202, 51, true, OVERVIEW_POSITIVE, OVERVIEW_POSITIVE_HOVER, 101,
                mouseX, mouseY, () -> showDiscovery(DiscoveryMode.JOIN));
        popupArtButton(context,
                tr("screen.ralrovio.guilds.create_guild"),
                452, buttonsY, 202, 51, state.can("create"),
                POPUP_BLUE, POPUP_BLUE_HOVER, 101, mouseX, mouseY, () -> showDiscovery(DiscoveryMode.CREATE));
    }

    /**
     * The create form: a name field plus a submit button that hands the draft to submitField with
     * the "create " prefix.
     */
    private void renderCreateGuild(class_332 context,
            GuildUiIntegration.State state,
            int mouseX,
            int mouseY) {
        pageTitle(context, tr("screen.ralrovio.guilds.create_guild"), 90, 55);
        backButton(context, 603, 52, mouseX, mouseY,
                () -> showDiscovery(DiscoveryMode.LANDING));
        drawTexture(context, POPUP_TEXT, 88, 80, 614, 334, 1228, 668);
        centered(context,
                tr("screen.ralrovio.guilds.create_prompt"),
                395, 117, -723724);
        text(context,
                tr("screen.ralrovio.guilds.create_placeholder").method_27661().method_27693(" :"),
                244, 143, -3026479);
        // The field takes the create permission as its last argument, the same check charTyped
        // uses to refuse input.
        textFieldWithTexture(context, Field.CREATE,
                tr("screen.ralrovio.guilds.create_placeholder"),
                "",
                244,
                156,
                302, 26, DIRECTORY_SEARCH, mouseX, mouseY, state.can("create"));
        // Uses the same condition as Enter in keyPressed, so the button and the key submit in the
        // same cases.
        boolean canCreate = state.can("create") && !drafts.getOrDefault(Field.CREATE, "").trim().isEmpty();
        popupArtButton(context,
                tr("screen.ralrovio.guilds.create"),
                244, 280, 302, 51, canCreate, POPUP_BLUE, POPUP_BLUE_HOVER, 101,
                mouseX, mouseY, () -> submitField(Field.CREATE, "create "));
    }

    /**
     * Lists pending invitations on the left and details of the selected one on the right, with a
     * join button for it.
     */
    private void renderJoinGuild(class_332 context,
            GuildUiIntegration.State state,
            int mouseX,
            int mouseY) {
        pageTitle(context, tr("screen.ralrovio.guilds.join_guild"), 90, 55);
        backButton(context, 603, 52, mouseX, mouseY,
                () -> showDiscovery(DiscoveryMode.LANDING));
        List<GuildUiIntegration.GuildSummary> invitations = invitedGuilds(state);
        int listX = 88;
        int detailsX = 450;
        int panelsY = 80;
        drawTexture(context, DIRECTORY_LIST, listX, panelsY, 360, 334, 720, 668);
        drawTexture(context, DIRECTORY_DETAILS, detailsX, panelsY, 252, 334, 504, 668);
        int visibleRows = 5;
        // The scroll position is clamped to the invitation count. For example, 7 invitations and 5
        // rows allow a listScroll of 0 to 2, and an empty list forces 0.
        listScroll = clamp(listScroll, 0, Math.max(0, invitations.size() - visibleRows));
        // If the remembered guild is not among the invitations (compared without case), the first
        // invitation becomes selected.
        if (!invitations.isEmpty() && invitations.stream()
                .noneMatch(invitation -> invitation.name().equalsIgnoreCase(selectedGuild))) {
            selectedGuild = invitations.get(0).name();
        }
        int rowsX = listX + 10;
        int rowsY = panelsY + 8;
        for (int visible = 0; visible < visibleRows && listScroll + visible < invitations.size(); visible++) {
            GuildUiIntegration.GuildSummary invitation = invitations.get(listScroll + visible);
            // Rows are placed 62 pixels apart and are 54 pixels tall, leaving an 8-pixel gap
            // between them.
            int y = rowsY + visible * 62;
            boolean selected = invitation.name().equalsIgnoreCase(selectedGuild);
            boolean hovered = inside(mouseX, mouseY, rowsX, y, 338, 54);
            class_2960 slot = selected
                    ? DIRECTORY_SLOT_ACTIVE
                    : hovered ? DIRECTORY_SLOT_HOVER : DIRECTORY_SLOT;
            // A selected or hovered slot is drawn 2 pixels larger on each side (342 by 58 instead
            // of 338 by 54) and uses the larger texture size to match.
            drawTexture(context, slot,
                    rowsX - (selected || hovered ? 2 : 0),
                    y - (selected || hovered ? 2 : 0),
                    selected || hovered ? 342 : 338,
                    selected || hovered ? 58 : 54,
                    selected || hovered ? 683 : 675,
                    selected || hovered ? 116 : 108);
            drawEmblem(context,
                    invitation.emblemBaseColor(),
                    invitation.emblemPattern(),
                    invitation.emblemPatternColor(),
                    rowsX + 12, y + 9, 17, 23);
            centeredFitted(context, class_2561.method_43470(invitation.name()),
                    rowsX + 112, y + 15, 150, color(invitation.color()), 1.18F);
            drawTexture(context, DIRECTORY_STATUS, rowsX + 258, y + 8, 69, 25, 138, 49);
            centeredFitted(context, tr("screen.ralrovio.guilds.invited"),
                    rowsX + 292, y + 16, 58, -11883969, 1.0F);
            text(context,
                    tr("screen.ralrovio.guilds.members_count",
                    limitValue(invitation.memberCount(), invitation.memberLimit())),
                    rowsX + 12, y + 42, -3026479);
            right(context,
                    tr("screen.ralrovio.guilds.territories_count",
                    invitation.claimCount(),
                    invitation.claimLimit()),
                    rowsX + 326, y + 42, -3026479);
            // Each visible row registers a hit that selects its guild by name.
            hits.add(new Hit(rowsX, y, 338, 54, true, () -> selectedGuild = invitation.name()));
        }
        // Called even when the list is empty, so the scrollbar state always reflects this list.
        scrollbar(context, listX + 353, rowsY, 318, invitations.size(), visibleRows);
        // With no invitations the selection is cleared and help text replaces the details, and no
        // join button or join hit is registered.
        if (invitations.isEmpty()) {
            selectedGuild = "";
            centered(context,
                    tr("screen.ralrovio.guilds.no_pending_invitations"),
                    listX + 180, panelsY + 150, -3026479);
            title(context, tr("screen.ralrovio.guilds.join_guild"), detailsX + 14, panelsY + 18);
            wrapped(context,
                    tr("screen.ralrovio.guilds.invitation_help"),
                    detailsX + 14, panelsY + 54, 224, -3026479, 5);
            return;
        }
        // Looks the selection up again and stores the exact name from the list, so later
        // comparisons and the join command use the guild's own spelling.
        GuildUiIntegration.GuildSummary selected = invitations.stream()
                .filter(invitation -> invitation.name().equalsIgnoreCase(selectedGuild))
                .findFirst()
                .orElse(invitations.get(0));
        selectedGuild = selected.name();
        drawEmblem(context,
                selected.emblemBaseColor(),
                selected.emblemPattern(),
                selected.emblemPatternColor(),
                detailsX + 38, panelsY + 14, 18, 24);
        centeredFitted(context, class_2561.method_43470(selected.name()),
                detailsX + 140, panelsY + 24, 156, color(selected.color()), 1.25F);
        directoryInfoRow(context,
                detailsX + 6, panelsY + 45,
                tr("screen.ralrovio.guilds.invited"),
                tr("screen.ralrovio.guilds.pending_invitation"), -11883969);
        directoryInfoRow(context,
                detailsX + 6, panelsY + 71,
                tr("screen.ralrovio.guilds.created_on"),
                class_2561.method_43470(formatDate(selected.createdAt())), -723724);
        directoryInfoRow(context,
                detailsX + 6, panelsY + 97,
                tr("screen.ralrovio.guilds.members"),
                class_2561.method_43470(limitValue(selected.memberCount(), selected.memberLimit())), -723724);
        directoryInfoRow(context,
                detailsX + 6, panelsY + 123,
                tr("screen.ralrovio.guilds.claims"),
                class_2561.method_43470(limitValue(selected.claimCount(), selected.claimLimit())), -723724);
        text(context, tr("screen.ralrovio.guilds.description"), detailsX + 14, panelsY + 157, -3026479);
        // A null or blank description is shown as a single dash.
        String description = selected.description() == null || selected.description().isBlank()
                ? "-"
                : selected.description();
        wrapped(context,
                class_2561.method_43470(description),
                detailsX + 14, panelsY + 175, 224, -723724, 7);
        // Enabled only with the join permission; a click passes "join " followed by the selected
        // guild's name to command.
        artButton(context,
                tr("screen.ralrovio.guilds.join"),
                detailsX + 25, panelsY + 280, 202, 44, state.can("join"),
                OVERVIEW_POSITIVE, OVERVIEW_POSITIVE_HOVER, 101, mouseX, mouseY,
                () -> command("join " + selected.name()));
    }

}
