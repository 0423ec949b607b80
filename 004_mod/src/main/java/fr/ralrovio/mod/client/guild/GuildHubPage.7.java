/*
 * Draws the guild hub's popups (text editing, member rank actions, the territory store), a
 * confirmation overlay and a loading spinner, and turns clicks into guild commands sent through
 * the GuildUiIntegration bridge. Render methods add clickable regions to the shared hits list and
 * read text the player has typed from the drafts map. The modal field decides which popup is
 * drawn, and each popup's buttons end by calling closeModal. reconcileGuild resets the page state
 * whenever the guild id in the incoming state changes. filteredGuilds builds the guild directory
 * list and caches it per state object and query.
 */
package fr.ralrovio.mod.client.guild;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;

public final class GuildHubPage {
    private static final class_2960 POPUP_STANDARD =
            guildTexture("guild_members/popup/rang/popup_background_guild.png");
    private static final class_2960 POPUP_SLOT =
            guildTexture("guild_members/popup/rang/popup_slot_guild.png");
    private static final class_2960 POPUP_LONG_SLOT =
            guildTexture("guild_members/popup/rang/popup_slot_guild_long.png");
    private static final class_2960 POPUP_ARROW =
            guildTexture("guild_members/popup/rang/popup_icon_arrow.png");
    private static final class_2960 POPUP_BLUE =
            guildTexture("guild_members/popup/rang/popup_button_blue.png");
    private static final class_2960 POPUP_BLUE_HOVER =
            guildTexture("guild_members/popup/rang/popup_button_blue_hover.png");
    private static final class_2960 POPUP_RANK_NEGATIVE =
            guildTexture("guild_members/popup/rang/popup.png");
    private static final class_2960 POPUP_RANK_NEGATIVE_HOVER =
            guildTexture("guild_members/popup/rang/button_talent_upgrade.png");
    private static final class_2960 POPUP_TEXT =
            guildTexture("guild/popup/desc_motd/popup_guild_background_and_desc.png");
    private static final class_2960 CLAIM_POPUP =
            guildTexture("guild_territoires/popup/popup_territoire.png");
    private static final class_2960 CLAIM_POPUP_CLASSIC =
            guildTexture("guild_territoires/popup/popup_territoire_btn_classic.png");
    private static final class_2960 CLAIM_POPUP_CLASSIC_HOVER =
            guildTexture("guild_territoires/popup/popup_territoire_btn_classic_hover.png");
    private static final class_2960 CLAIM_POPUP_IMPORTANT =
            guildTexture("guild_territoires/popup/popup_territoire_btn_important.png");
    private static final class_2960 CLAIM_POPUP_IMPORTANT_HOVER =
            guildTexture("guild_territoires/popup/popup_territoire_btn_important_hover.png");
    /**
     * Clickable regions recorded while rendering, each with bounds, an enabled flag and the
     * Runnable to run. renderConfirmation clears it so that only its own buttons stay live.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Text typed per input field. submitField removes an entry once it has been sent, and
     * reconcileGuild clears them all.
     */
    private final Map<Field, String> drafts = new EnumMap<>(Field.class);
    /**
     * Cache key and result for filteredGuilds. A hit needs the very same state object (compared by
     * identity) and an equal normalized query.
     */
    private GuildUiIntegration.State directoryCacheState;
    private String directoryCacheQuery = "";
    private List<GuildUiIntegration.GuildSummary> directoryCacheGuilds = List.of();
    /**
     * Lowercase names of guilds whose relation carries permissions, stored together with the
     * cached directory list.
     */
    private Set<String> directoryModifiedGuilds = Set.of();
    private Section section = Section.INFO;
    private DiscoveryMode discoveryMode = DiscoveryMode.LANDING;
    private Field activeField = Field.NONE;
    private String selectedGuild = "";
    private String selectedMember = "";
    /**
     * Starts as null, so the first reconcileGuild call always resets, even when there is no guild
     * and the id is "".
     */
    private String lastGuildId;
    private int listScroll;
    /**
     * Set to 15 seconds after the moment each command is sent.
     */
    private long nextRefreshAt;
    /**
     * Filled by confirm and reset to "" by clearConfirmation.
     */
    private String confirmationCommand = "";
    private class_2561 confirmationText = class_2561.method_43473();
    private boolean mapSelectionSet;
    /**
     * Integer.MIN_VALUE is the value reconcileGuild restores for both axes.
     */
    private int lastMapCenterX = Integer.MIN_VALUE;
    private int lastMapCenterZ = Integer.MIN_VALUE;
    private GuildUiIntegration.State mappedState;
    private Map<Long, GuildUiIntegration.Claim> mappedClaims = Map.of();
    private MapHit mapHit;
    private Modal modal = Modal.NONE;
    private String selectedPermissionGuild = "";
    private String selectedCobbledollarOffer = "";
    private String selectedLuneOffer = "";
    private String selectedClaimOffer = "";

    private enum Section {
        INFO("screen.ralrovio.guilds.tab.info"), MEMBERS("screen.ralrovio.guilds.tab.members"),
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

    private enum Field {
        /**
         * Each constant carries its own maximum input length; NONE has 0.
         */
        NONE(0), CREATE(48), INVITE(32), RELATION_SEARCH(48), NAME(48), DESCRIPTION(160), MOTD(160);

        private final int maxLength;

        Field(int maxLength) {
            this.maxLength = maxLength;
        }
    }

    private record Hit(int x, int y, int width, int height, boolean enabled, Runnable action) {
        /**
         * Delegates to the shared inside test with the stored bounds.
         */
        private boolean contains(double mouseX, double mouseY) {
            return inside(mouseX, mouseY, x, y, width, height);
        }
    }

    /**
     * One popup serves both DESCRIPTION and MOTD, and any modal other than DESCRIPTION is treated
     * as MOTD. The 1228x668 texture is drawn at 614x334, which is half its size.
     */
    private void renderTextModal(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        int x = 88, y = 50;
        drawTexture(context, POPUP_TEXT, x, y, 614, 334, 1228, 668);
        popupClose(context, x + 594, y + 8, mouseX, mouseY);
        boolean description = modal == Modal.DESCRIPTION;
        Field field = description ? Field.DESCRIPTION : Field.MOTD;
        String current = description ? state.guild().description() : state.guild().motd();
        class_2561 heading = description ? tr("screen.ralrovio.guilds.current_description")
                : tr("screen.ralrovio.guilds.motd");
        text(context, heading, x + 16, y + 40, 0xFFD1D1D1);
        wrapped(context, class_2561.method_43470(orDash(current)), x + 16, y + 56, 582, 0xFFF4F4F4, 7);
        textAreaOnBackground(context, field, heading, current, x + 14, y + 168, 586, 106, mouseX, mouseY);
        class_2561 buttonLabel = description ? tr("screen.ralrovio.guilds.set_description")
                : tr("screen.ralrovio.guilds.set_motd");
        boolean enabled = description ? state.can("modify_description") : state.can("modify_motd");
        popupArtButton(context, buttonLabel, x + 156, y + 279, 302, 51, enabled,
                POPUP_BLUE, POPUP_BLUE_HOVER, 101, mouseX, mouseY, () -> {
                    // With no draft, the current value is sent again after trimming. For example,
                    // a motd of " Hi " with nothing typed sends "modify motd Hi".
                    String value = drafts.getOrDefault(field, current).trim();
                    command("modify " + (description ? "description " : "motd ") + value);
                    closeModal();
                });
    }

    /**
     * Closes the modal if the selected member is no longer in the state. Otherwise it handles KICK
     * on its own path and then returns early. PROMOTE, DEMOTE and TRANSFER share a layout that
     * shows the rank before and after and the permission difference between the two.
     */
    private void renderMemberActionModal(class_332 context, GuildUiIntegration.State state, int mouseX,
            int mouseY) {
        GuildUiIntegration.Member member = findMember(state, selectedMember);
        if (member == null) { closeModal(); return; }
        int x = 88, y = 50;
        drawTexture(context, POPUP_STANDARD, x, y, 614, 334, 1228, 668);
        popupClose(context, x + 594, y + 8, mouseX, mouseY);
        class_2561 heading = modal == Modal.PROMOTE ? tr("screen.ralrovio.guilds.promote_player")
                : modal == Modal.DEMOTE ? tr("screen.ralrovio.guilds.demote_player")
                : modal == Modal.TRANSFER ? tr("screen.ralrovio.guilds.transfer_player")
                : modal == Modal.KICK ? tr("screen.ralrovio.guilds.kick_player")
                : class_2561.method_43473();
        text(context, heading, x + 8, y + 28, 0xFFD1D1D1);
        if (modal == Modal.KICK) {
            drawTexture(context, POPUP_SLOT, x + 166, y + 90, 282, 86, 563, 172);
            drawPlayerHead(context, member.id(), member.name(), x + 238, y + 116, 24);
            centeredFitted(context, class_2561.method_43470(member.name()), x + 330, y + 124, 144, 0xFFF4F4F4, 1.25F);
            popupArtButton(context, tr("screen.ralrovio.guilds.kick"), x + 156, y + 212, 302, 51,
                    state.can("kick"), POPUP_RANK_NEGATIVE, POPUP_RANK_NEGATIVE_HOVER, 101,
                    mouseX, mouseY, () -> executeMemberModalCommand("kick " + member.name()));
            return;
        }
        // A transfer always targets "OWNER". Promote and demote ask adjacentRank for the
        // neighbouring rank, going up when the modal is PROMOTE.
        String nextRank = modal == Modal.TRANSFER ? "OWNER" : adjacentRank(member.rank(), modal == Modal.PROMOTE);
        drawTexture(context, POPUP_SLOT, x + 8, y + 58, 282, 86, 563, 172);
        drawPlayerHead(context, member.id(), member.name(), x + 86, y + 85, 24);
        centeredFitted(context, class_2561.method_43470(member.name()), x + 184, y + 94, 146, 0xFFF4F4F4, 1.20F);
        drawTexture(context, POPUP_SLOT, x + 324, y + 58, 282, 86, 563, 172);
        centered(context, valueText(member.rank()), x + 386, y + 96, 0xFFF4F4F4);
        drawTexture(context, POPUP_ARROW, x + 448, y + 91, 8, 12, 16, 24);
        centered(context, valueText(nextRank), x + 538, y + 96, 0xFFF4F4F4);
        drawTexture(context, POPUP_LONG_SLOT, x + 8, y + 154, 595, 86, 1190, 172);
        List<String> changes = permissionChanges(state, member.rank(), nextRank);
        // The same list is labelled as removed permissions for a demotion and as gained
        // permissions otherwise.
        text(context, modal == Modal.DEMOTE ? tr("screen.ralrovio.guilds.permissions_removed")
                : tr("screen.ralrovio.guilds.permissions_gained"), x + 10, y + 146, 0xFFD1D1D1);
        if (changes.isEmpty()) {
            text(context, class_2561.method_43470("—"), x + 24, y + 178, 0xFFF4F4F4);
        } else {
            // At most five changes are listed, 12 pixels apart. With seven changes, only the first
            // five are drawn, at y+174, 186, 198, 210 and 222.
            for (int index = 0; index < Math.min(5, changes.size()); index++)
                text(context, class_2561.method_43470("- ").method_10852(guildPermissionText(changes.get(index))),
                        x + 24, y + 174 + index * 12, 0xFFF4F4F4);
        }
        class_2561 label = modal == Modal.PROMOTE ? tr("screen.ralrovio.guilds.promote")
                : modal == Modal.DEMOTE ? tr("screen.ralrovio.guilds.demote")
                : modal == Modal.TRANSFER ? tr("screen.ralrovio.guilds.transfer_owner") : class_2561.method_43473();
        boolean destructive = modal == Modal.DEMOTE;
        // Demotion uses the negative art, transfer uses the important art, and promotion uses the
        // blue button.
        class_2960 normal = destructive ? POPUP_RANK_NEGATIVE : modal == Modal.TRANSFER ? CLAIM_POPUP_IMPORTANT : POPUP_BLUE;
        class_2960 hover = destructive ? POPUP_RANK_NEGATIVE_HOVER : modal == Modal.TRANSFER ? CLAIM_POPUP_IMPORTANT_HOVER : POPUP_BLUE_HOVER;
        int sourceHeight = 101;
        // Any modal that reaches this point and is neither PROMOTE nor DEMOTE sends the transfer
        // command.
        String command = modal == Modal.PROMOTE ? "rank promote " + member.name()
                : modal == Modal.DEMOTE ? "rank demote " + member.name() : "rank transfer " + member.name();
        boolean allowed = modal == Modal.PROMOTE ? state.can("promote")
                : modal == Modal.DEMOTE ? state.can("demote") : state.can("transfer");
        popupArtButton(context, label, x + 156, y + 279, 302, 51, allowed, normal, hover, sourceHeight,
                mouseX, mouseY, () -> executeMemberModalCommand(command));
    }

    /**
     * Lists up to four claim offers, lets the player pick one and buys it. The choice persists in
     * selectedClaimOffer, and row clicks update it through the hits list.
     */
    private void renderClaimStorePopup(class_332 context, GuildUiIntegration.State state, int mouseX,
            int mouseY) {
        int x = 88, y = 74;
        drawTexture(context, CLAIM_POPUP, x, y, 614, 270, 1228, 668);
        popupClose(context, x + 594, y + 8, mouseX, mouseY);
        // A null offer list is treated as empty, so nothing below it has to check for null.
        List<GuildUiIntegration.ClaimOffer> offers = state.claimOffers() == null ? List.of() : state.claimOffers();
        GuildUiIntegration.ClaimOffer selectedOffer = selectedOffer(offers, selectedClaimOffer);
        // Writes back the id that the selectedOffer helper resolved, so rows are highlighted
        // against that offer.
        if (selectedOffer != null) selectedClaimOffer = selectedOffer.id();

        title(context, tr("screen.ralrovio.guilds.information"), x + 8, y + 25);
        title(context, tr("screen.ralrovio.guilds.selected_offer"), x + 322, y + 25);
        claimStorePanel(context, x + 10, y + 46, 284, 102);
        claimStorePanel(context, x + 320, y + 46, 284, 102);

        text(context, tr("screen.ralrovio.guilds.guild_value", state.guild().name()), x + 20, y + 58, 0xFFF4F4F4);
        text(context, tr("screen.ralrovio.guilds.owned_territories_value", state.claimCount(), state.claimLimit()),
                x + 20, y + 74, 0xFFD1D1D1);
        text(context, tr("screen.ralrovio.guilds.additional_territories_purchased_value",
                state.additionalClaimsFree() + state.additionalClaimsPaid()), x + 20, y + 90, 0xFFD1D1D1);
        // One balance line per distinct currency among the offers
        List<GuildUiIntegration.ClaimOffer> balanceOffers = new ArrayList<>();
        // Keeps the first offer for each currency, comparing names case-insensitively. For
        // example, offers priced in "lune", "LUNE" and "gold" give two balance lines.
        for (GuildUiIntegration.ClaimOffer offer : offers)
            if (balanceOffers.stream().noneMatch(entry -> entry.currency().equalsIgnoreCase(offer.currency())))
                balanceOffers.add(offer);
        // Only the first two currencies get a balance line, 16 pixels apart.
        for (int index = 0; index < Math.min(2, balanceOffers.size()); index++) {
            GuildUiIntegration.ClaimOffer offer = balanceOffers.get(index);
            text(context, tr("screen.ralrovio.guilds.balance_value", currencyDisplayName(offer.currency()),
                    currencyBalance(state, offer.currency()), offerCurrencySymbolText(offer)),
                    x + 20, y + 108 + index * 16, 0xFFD1D1D1);
        }
        // Rows are 22 pixels apart and 16 tall. Offers past the fourth are not drawn and get no
        // click region.
        for (int index = 0; index < Math.min(4, offers.size()); index++) {
            GuildUiIntegration.ClaimOffer offer = offers.get(index);
            int rowY = y + 54 + index * 22;
            boolean selected = offer.id().equals(selectedClaimOffer);
            boolean hovered = inside(mouseX, mouseY, x + 328, rowY, 268, 16);
            if (selected || hovered) {
                context.method_25294(x + 328, rowY, x + 596, rowY + 16, selected ? 0xFF4A4A4A : 0xFF414141);
                context.method_49601(x + 328, rowY, 268, 16, selected ? 0xFF858585 : 0xFF676767);
            }
            // The marker bar is blue for offers that count toward the free limit and yellow for
            // all others.
            context.method_25294(x + 330, rowY + 3, x + 332, rowY + 13, offer.freeCounter() ? 0xFF52C7F4 : 0xFFFFD52E);
            text(context, tr("screen.ralrovio.guilds.offer_cost_value", offer.claims(),
                    formatNumber(offer.price()), offerCurrencySymbolText(offer)),
                    x + 338, rowY + 4, 0xFFF4F4F4);
            hits.add(new Hit(x + 328, rowY, 268, 16, true, () -> selectedClaimOffer = offer.id()));
        }
        // The check applies only to free-counter offers. For example, with 3 free claims already
        // taken and an offer of 5, a limit of 10 allows the purchase and a limit of 6 blocks it.
        boolean withinFreeLimit = selectedOffer == null || !selectedOffer.freeCounter()
                || state.additionalClaimsFree() + selectedOffer.claims() <= state.additionalClaimsFreeLimit();
        class_2561 buyLabel = tr("screen.ralrovio.guilds.buy_with_currency",
                selectedOffer == null ? class_2561.method_43470("—") : offerCurrencySymbolText(selectedOffer));
        boolean freeCurrency = selectedOffer != null && selectedOffer.freeCounter();
        // The buy button needs the purchase permission, a selected offer and room under the free
        // limit.
        popupArtButton(context, buyLabel, x + 156, y + 195, 302, 51,
                state.can("purchase_claims") && selectedOffer != null && withinFreeLimit,
                freeCurrency ? CLAIM_POPUP_CLASSIC : CLAIM_POPUP_IMPORTANT,
                freeCurrency ? CLAIM_POPUP_CLASSIC_HOVER : CLAIM_POPUP_IMPORTANT_HOVER,
                101, mouseX, mouseY, () -> purchaseOffer(selectedOffer));
    }

    /**
     * Drops every earlier click region and the map hit, and dims the whole page, so only Confirm
     * and Cancel can be clicked.
     */
    private void renderConfirmation(class_332 context, int mouseX, int mouseY) {
        hits.clear(); mapHit = null;
        int x = 230, y = 168, width = 338, height = 126;
        context.method_25294(88, 50, 702, 414, 0x99000000);
        subPanel(context, x, y, width, height);
        centered(context, confirmationText, x + width / 2, y + 28, 0xFFF4F4F4);
        button(context, tr("screen.ralrovio.guilds.confirm"), x + 42, y + 78, 116, 24, true,
                0xFF9B4242, mouseX, mouseY, () -> { String command = confirmationCommand; clearConfirmation(); command(command); });
        button(context, tr("screen.ralrovio.guilds.cancel"), x + 180, y + 78, 116, 24, true,
                0xFF3B3B3B, mouseX, mouseY, this::clearConfirmation);
    }
    /**
     * Does nothing while the bridge reports itself unavailable.
     */
    private void requestRefresh(boolean showLoading) {
        var bridge = GuildUiIntegration.bridge();
        if (bridge.available()) bridge.refresh(showLoading);
    }

    /**
     * Negative page numbers are clamped to 0. The scroll position and scrollbar drag are reset
     * only when a request is actually sent.
     */
    private void requestJournalPage(int page) {
        var bridge = GuildUiIntegration.bridge();
        if (bridge.available()) {
            listScroll = 0;
            stopScrollbarDrag();
            bridge.requestJournalPage(Math.max(0, page));
        }
    }

    /**
     * A missing guild counts as id "". When the id is unchanged the method returns at once. On a
     * change, every tab, selection, scroll, map cache, draft, modal and pending confirmation goes
     * back to its start value.
     */
    private void reconcileGuild(GuildUiIntegration.State state) {
        String guildId = state.guild() == null ? "" : state.guild().id();
        if (guildId.equals(lastGuildId)) return;
        lastGuildId = guildId;
        section = Section.INFO;
        discoveryMode = DiscoveryMode.LANDING;
        activeField = Field.NONE;
        selectedGuild = "";
        selectedMember = "";
        selectedPermissionGuild = "";
        selectedCobbledollarOffer = "";
        selectedLuneOffer = "";
        selectedClaimOffer = "";
        listScroll = 0;
        mapSelectionSet = false;
        lastMapCenterX = Integer.MIN_VALUE;
        lastMapCenterZ = Integer.MIN_VALUE;
        mappedState = null;
        mappedClaims = Map.of();
        stopScrollbarDrag();
        drafts.clear();
        modal = Modal.NONE;
        clearConfirmation();
    }

    private void renderLoading(class_332 context) {
        int centerX = 395;
        int centerY = 224;
        // The lead dot advances every 90 ms, so one full turn of the eight dots takes 720 ms.
        int active = (int) ((System.currentTimeMillis() / 90L) % 8L);
        int[][] offsets = {
                {0, -12}, {8, -8}, {12, 0}, {8, 8},
                {0, 12}, {-8, 8}, {-12, 0}, {-8, -8}
        };
        // The active dot is brightest; dots further behind it fade out
        for (int index = 0; index < offsets.length; index++) {
            // Distance counts how many steps a dot trails the active one. With active 2, dot 0
            // gives (2-0+8)%8 = 2 and shade 0xEE-0x28 = 0xC6, while dot 3 gives 7 and shade
            // 0xEE-0x8C = 0x62.
            int distance = (active - index + offsets.length) % offsets.length;
            int shade = Math.max(0x58, 0xEE - distance * 0x14);
            // Copies the same shade into red, green and blue, giving an opaque grey.
            int color = 0xFF000000 | shade << 16 | shade << 8 | shade;
            int x = centerX + offsets[index][0];
            int y = centerY + offsets[index][1];
            context.method_25294(x - 2, y - 2, x + 2, y + 2, color);
        }
        centered(context, tr("screen.ralrovio.guilds.loading"), centerX, centerY + 26, 0xFFF4F4F4);
    }
    /**
     * Clears text focus before sending and sets the next refresh time to 15 seconds later.
     */
    private void command(String command) {
        activeField = Field.NONE;
        GuildUiIntegration.bridge().execute(command);
        nextRefreshAt = System.currentTimeMillis() + 15_000L;
    }

    /**
     * A draft that is blank after trimming sends nothing and stays in place. Otherwise the draft
     * is removed before the command is built from the prefix and the trimmed text.
     */
    private void submitField(Field field, String prefix) {
        String value = drafts.getOrDefault(field, "").trim();
        if (!value.isEmpty()) {
            drafts.remove(field);
            command(prefix + value);
        }
    }

    /**
     * Replaces the typed invite name with its completion only when one is found.
     */
    private void applyInviteSuggestion() {
        String match = matchingInviteName(drafts.getOrDefault(Field.INVITE, "").trim());
        if (!match.isEmpty()) drafts.put(Field.INVITE, match);
    }

    /**
     * Returns the first suggestion that the typed text prefixes, ignoring case. It returns "" when
     * the input is empty or when a suggestion already matches it exactly. For example, "ste" with
     * suggestions Steve and Stella gives "Steve", while "steve" with Steve present gives "".
     */
    private String matchingInviteName(String typedName) {
        if (typedName == null || typedName.isEmpty()) return "";
        GuildUiIntegration.State state = GuildUiIntegration.bridge().state();
        List<String> suggestions = state.playerSuggestions() == null ? List.of() : state.playerSuggestions();
        for (String suggestion : suggestions)
            if (suggestion != null && suggestion.equalsIgnoreCase(typedName)) return "";
        String normalized = typedName.toLowerCase(java.util.Locale.ROOT);
        for (String suggestion : suggestions)
            if (suggestion != null && suggestion.toLowerCase(java.util.Locale.ROOT).startsWith(normalized))
                return suggestion;
        return "";
    }

    /**
     * Stores the command and its message for renderConfirmation and drops text focus.
     */
    private void confirm(String command, class_2561 message) {
        confirmationCommand = command;
        confirmationText = message;
        activeField = Field.NONE;
    }

    private void clearConfirmation() {
        confirmationCommand = "";
        confirmationText = class_2561.method_43473();
    }

    private void resetFilteredScroll() {
        // Scroll resets only while the search field has focus, so typing a new query starts at the
        // top of the list.
        if (activeField == Field.RELATION_SEARCH) listScroll = 0;
    }

    /**
     * Builds the guild directory list for the permissions view. The sources, in order of
     * preference, are the directory, the guild list, and finally summaries built from relations.
     */
    private List<GuildUiIntegration.GuildSummary> filteredGuilds(GuildUiIntegration.State state) {
        String query = drafts.getOrDefault(Field.RELATION_SEARCH, "").trim().toLowerCase(java.util.Locale.ROOT);
        if (directoryCacheState == state && directoryCacheQuery.equals(query)) return directoryCacheGuilds;
        List<GuildUiIntegration.GuildSummary> source = state.guildDirectory().isEmpty() ? state.guilds()
                : state.guildDirectory();
        // When both lists are empty, each relation becomes a placeholder summary with only a name
        // and a relationship status.
        if (source.isEmpty() && !state.relations().isEmpty()) {
            source = state.relations().stream()
                    .map(relation -> new GuildUiIntegration.GuildSummary(relation.guildName(), "", "white",
                            false, false, 0, 0, relation.status(), List.of()))
                    .toList();
        }
        Set<String> modifiedGuilds = new HashSet<>();
        for (GuildUiIntegration.Relation relation : state.relations())
            if (!relation.permissions().isEmpty()) modifiedGuilds.add(relation.guildName().toLowerCase(java.util.Locale.ROOT));
        List<GuildUiIntegration.GuildSummary> matches = new ArrayList<>();
        boolean searching = !query.isEmpty();
        for (GuildUiIntegration.GuildSummary guild : source) {
            // The player's own guild never appears in its own list.
            if (state.guild() != null && guild.name().equalsIgnoreCase(state.guild().name())) continue;
            String guildKey = guild.name().toLowerCase(java.util.Locale.ROOT);
            boolean featured = modifiedGuilds.contains(guildKey) || "ALLY".equalsIgnoreCase(guild.relationship());
            // Without a query only guilds with custom permissions or allies are listed
            if (!searching) { if (featured) matches.add(guild); continue; }
            // A query matches the guild name or any online player's name as a substring. For
            // example, "ab" matches a guild named Crabs and a guild with Abby online.
            boolean match = guildKey.contains(query);
            if (!match) for (String player : guild.onlinePlayers())
                if (player.toLowerCase(java.util.Locale.ROOT).contains(query)) { match = true; break; }
            if (match) matches.add(guild);
        }
        // Sort order puts guilds with custom permissions first, then allies, then the rest, each
        // group ordered by name ignoring case.
        matches.sort(Comparator.comparingInt((GuildUiIntegration.GuildSummary guild) -> {
            String key = guild.name().toLowerCase(java.util.Locale.ROOT);
            return modifiedGuilds.contains(key) ? 0 : "ALLY".equalsIgnoreCase(guild.relationship()) ? 1 : 2;
        }).thenComparing(GuildUiIntegration.GuildSummary::name, String.CASE_INSENSITIVE_ORDER));
        directoryCacheState = state;
        directoryCacheQuery = query;
        // Immutable copies are cached, so repeat calls return the same list until the state object
        // or the query changes.
        directoryCacheGuilds = List.copyOf(matches);
        directoryModifiedGuilds = Set.copyOf(modifiedGuilds);
        return directoryCacheGuilds;
    }

}
