package fr.ralrovio.mod.client.guild;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class GuildHubPage {
    private static final class_2960 OVERVIEW_INFO = guildTexture("guild/guild_background_infos.png");
    private static final class_2960 OVERVIEW_DESCRIPTION = guildTexture("guild/guild_background_desc.png");
    private static final class_2960 OVERVIEW_MEMBERS = guildTexture("guild/guild_background_membres.png");
    private static final class_2960 OVERVIEW_MOTD = guildTexture("guild/guild_background_motd.png");
    private static final class_2960 OVERVIEW_TERRITORIES = guildTexture("guild/guild_background_territoires.png");
    private static final class_2960 OVERVIEW_SLOT = guildTexture("guild/guild_slot_background.png");
    private static final class_2960 OVERVIEW_POSITIVE = guildTexture("guild/guild_button_positive.png");
    private static final class_2960 OVERVIEW_POSITIVE_HOVER = guildTexture("guild/guild_button_positive_hover.png");
    private static final class_2960 OVERVIEW_NEGATIVE = guildTexture("guild/guild_button_negative.png");
    private static final class_2960 OVERVIEW_NEGATIVE_HOVER = guildTexture("guild/guild_button_negative_hover.png");
    private static final class_2960 OVERVIEW_SMALL = guildTexture("guild/guild_small_button.png");
    private static final class_2960 OVERVIEW_SMALL_HOVER = guildTexture("guild/guild_small_button_hover.png");
    private static final class_2960 EDIT_ICON = guildTexture("guild/guild_button_modify.png");
    private static final class_2960 EDIT_ICON_HOVER = guildTexture("guild/guild_button_modify_hover.png");
    private static final class_2960 MEMBERS_LIST = guildTexture("guild_members/guild_member_members.png");
    private static final class_2960 MEMBERS_DETAILS = guildTexture("guild_members/guild_member_infos.png");
    private static final class_2960 MEMBER_SEARCH = guildTexture("guild_members/guild_member_search.png");
    private static final class_2960 MEMBER_SLOT = guildTexture("guild_members/guild_member_slot.png");
    private static final class_2960 MEMBER_SLOT_HOVER = guildTexture("guild_members/guild_member_slot_hover.png");
    private static final class_2960 MEMBER_SLOT_ACTIVE = guildTexture("guild_members/guild_member_slot_active.png");
    private static final class_2960 MEMBER_POSITIVE = guildTexture("guild_members/guild_button_positive.png");
    private static final class_2960 MEMBER_POSITIVE_HOVER = guildTexture("guild_members/guild_button_positive_hover.png");
    private static final class_2960 MEMBER_NEGATIVE = guildTexture("guild_members/guild_button_negative.png");
    private static final class_2960 MEMBER_NEGATIVE_HOVER = guildTexture("guild_members/guild_button_negative_hover.png");
    private static final class_2960 MEMBER_IMPORTANT = guildTexture("guild_members/guild_button_important.png");
    private static final class_2960 MEMBER_IMPORTANT_HOVER = guildTexture("guild_members/guild_button_important_hover.png");
    private static final class_2960 MEMBER_SMALL = guildTexture("guild_members/guild_small_button.png");
    private static final class_2960 MEMBER_SMALL_HOVER = guildTexture("guild_members/guild_small_button_hover.png");
    private static final class_2960 MEMBER_MINUS = guildTexture("guild_members/guild_button_moins.png");
    private static final class_2960 MEMBER_MINUS_HOVER = guildTexture("guild_members/guild_button_moins_hover.png");

    private final List<Hit> hits = new ArrayList<>();
    private Section section = Section.INFO;
    private Field activeField = Field.NONE;
    /**
     * An empty string means no member is selected. It is compared to names ignoring case.
     */
    private String selectedMember = "";
    private int listScroll;
    private Scrollbar scrollbar;
    private boolean showOwnedClaims;
    private Modal modal = Modal.NONE;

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

    /**
     * NONE means no modal is open. Only one modal can be shown at a time.
     */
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

    /**
     * Each field's maxLength caps the input length. NONE has 0 because it stands for no focused
     * field.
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
     * The overview draws every panel at fixed pixel positions and, as it renders, registers
     * clickable buttons. Tooltips are drawn last so nothing covers them.
     */
    private void renderOverview(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        GuildUiIntegration.Guild guild = state.guild();
        int infoX = 88;
        int infoY = 50;
        int infoW = 186;
        int infoH = 183;
        int descX = 276;
        int membersX = 490;
        int panelY = 50;
        int panelW = 212;
        int panelH = 183;
        int bottomY = 235;

        drawTexture(context, OVERVIEW_INFO, infoX, infoY, infoW, infoH, 372, 365);
        drawTexture(context, OVERVIEW_DESCRIPTION, descX, panelY, panelW, panelH, 424, 365);
        drawTexture(context, OVERVIEW_MEMBERS, membersX, panelY, panelW, panelH, 424, 365);
        drawTexture(context, OVERVIEW_MOTD, infoX, bottomY, 400, 125, 800, 250);
        drawTexture(context, OVERVIEW_TERRITORIES, membersX, bottomY, 212, 125, 424, 250);

        title(context, tr("screen.ralrovio.guilds.guild_information"), infoX + 8, infoY + 7);
        // While the identity modal is open, the banner is skipped, so the modal's own preview is
        // not drawn on top of it.
        if (modal != Modal.IDENTITY) {
            VanillaGuildBannerRenderer.draw(context, guild.banner(), infoX + 58, infoY + 38, 70, 92);
        }
        GuildUiIntegration.BannerOffer bannerOffer = state.bannerOffer();
        // A purchase needs the permission, an enabled offer and a non-blank revision. The revision
        // is sent in the command, so a blank one would produce an incomplete request.
        boolean canBuyBanner = state.can("buy_banner")
                && bannerOffer.enabled()
                && !bannerOffer.revision().isBlank();
        // Hover is tracked only when the button exists, so the banner tooltip never shows over an
        // empty spot.
        boolean buyBannerHovered = canBuyBanner && inside(mouseX, mouseY, infoX + 146, infoY + 104, 26, 26);
        if (canBuyBanner) {
            artButton(context, class_2561.method_43470("+"), infoX + 146, infoY + 104, 26, 26, true, OVERVIEW_SMALL, OVERVIEW_SMALL_HOVER, 51, mouseX, mouseY, () -> confirm("banner buy " + bannerOffer.revision(),
                    tr("screen.ralrovio.guilds.confirm_banner_purchase", bannerOfferPriceText(bannerOffer))));
        }
        drawTexture(context, OVERVIEW_SLOT, infoX + 6, bottomY - 34, 174, 25, 400, 49);
        centeredFitted(context, class_2561.method_43470(guild.name()), infoX + 82, bottomY - 26, 138, color(guild.color()), 1.05F);
        iconButton(context, infoX + 159, bottomY - 35, canModifyIdentity(state), EDIT_ICON, EDIT_ICON_HOVER, mouseX, mouseY, () -> openIdentityModal(guild));

        class_2561 descriptionTitle = tr("screen.ralrovio.guilds.description");
        title(context, descriptionTitle, descX + 8, infoY + 7);
        boolean descriptionVisibilityHovered = inside(mouseX, mouseY, descX + 6, infoY + 4,
                (int) Math.ceil(textRenderer().method_27525(descriptionTitle) * 1.16) + 8, 16);
        class_2561 descriptionAttribution = attributionText(guild.descriptionAuthor(), guild.descriptionUpdatedAt());
        // The attribution is drawn only when non-blank, which avoids an empty right-aligned label.
        if (!descriptionAttribution.getString().isBlank())
            right(context, descriptionAttribution, descX + 204, infoY + 8, 0xFFF4F4F4);
        wrapped(context, class_2561.method_43470(orDash(guild.description())), descX + 8, infoY + 42, 196, 0xFFF4F4F4, 9);
        iconButton(context, descX + 185, infoY + 54, state.can("modify_description"), EDIT_ICON, EDIT_ICON_HOVER, mouseX, mouseY,
                () -> openTextModal(Modal.DESCRIPTION, Field.DESCRIPTION, guild.description()));

        title(context, tr("screen.ralrovio.guilds.members"), membersX + 8, panelY + 7);
        right(context, class_2561.method_43470(limitValue(state.members().size(), guild.memberLimit())), membersX + panelW - 8, panelY + 8, 0xFFF4F4F4);

        GuildUiIntegration.Member hoveredMember = null;
        // At most 15 heads are shown as a 5x3 grid. For example, index 7 lands in column 2, row 1,
        // at +78, +38.
        int memberCount = Math.min(15, state.members().size());
        for (int index = 0; index < memberCount; index++) {
            GuildUiIntegration.Member member = state.members().get(index);
            int headX = membersX + 12 + (index % 5) * 39;
            int headY = panelY + 28 + (index / 5) * 38;
            drawPlayerHead(context, member.id(), member.name(), headX, headY, 21);
            drawMemberPresence(context, state, member, headX + 17, headY - 1);
            if (isOwner(member.rank())) {
                drawTexture(context, guildTexture("guild/guild_member_chef.png"), headX + 16, headY + 18, 7, 6, 14, 11);
            }
            if (inside(mouseX, mouseY, headX, headY, 23, 23)) {
                hoveredMember = member;
            }
        }
        // Inviting from the overview only switches to the members tab with the invite field
        // focused. The command is sent from there.
        artButton(context, tr("screen.ralrovio.guilds.invite_member"), membersX + 6, panelY + panelH - 32, 200, 26, state.can("invite_add"), MEMBER_SMALL, MEMBER_SMALL_HOVER, 51, mouseX, mouseY,
                () -> {
                    section = Section.MEMBERS;
                    activeField = Field.INVITE;
        });

        class_2561 motdTitle = tr("screen.ralrovio.guilds.motd");
        title(context, motdTitle, infoX + 8, bottomY + 7);
        boolean motdVisibilityHovered = inside(mouseX, mouseY, infoX + 6, bottomY + 4,
                (int) Math.ceil(textRenderer().method_27525(motdTitle) * 1.16) + 8, 16);
        class_2561 motdAttribution = attributionText(guild.motdAuthor(), guild.motdUpdatedAt());
        if (!motdAttribution.getString().isBlank())
            right(context, motdAttribution, 478, bottomY + 8, 0xFFD1D1D1);
        wrapped(context, class_2561.method_43470(orDash(guild.motd())), infoX + 8, bottomY + 34, 384, 0xFFF4F4F4, 6);
        iconButton(context, infoX + 373, bottomY + 96, state.can("modify_motd"), EDIT_ICON, EDIT_ICON_HOVER, mouseX, mouseY,
                () -> openTextModal(Modal.MOTD, Field.MOTD, guild.motd()));

        title(context, tr("screen.ralrovio.guilds.claims"), membersX + 8, bottomY + 7);
        right(context, class_2561.method_43470(limitValue(state.claimCount(), state.claimLimit())), membersX + panelW - 8, bottomY + 8, 0xFFF4F4F4);
        drawTexture(context, OVERVIEW_SLOT, membersX + 6, bottomY + 32, 200, 25, 400, 49);
        centeredFitted(context, tr("screen.ralrovio.guilds.owned_territories_value", state.claimCount(), state.claimLimit()), membersX + 106, bottomY + 40, 184, 0xFFF4F4F4, 1.0F);
        artButton(context, tr("screen.ralrovio.guilds.view_my_territories"), membersX + 6, bottomY + 79, 200, 26, true, OVERVIEW_SMALL, OVERVIEW_SMALL_HOVER, 51, mouseX, mouseY, () -> {
            section = Section.TERRITORY;
            showOwnedClaims = true;
            // The scroll is reset because the territory list reuses the same scroll offset as
            // other lists.
            listScroll = 0;
        });

        int actionY = 363;
        // Teleport is enabled only if a home is set. The screen is closed after sending the
        // command so the player is not left in the menu.
        artButton(context, tr("screen.ralrovio.guilds.teleport"), 88, actionY, 202, 51, state.can("home") && guild.homeSet(), OVERVIEW_POSITIVE, OVERVIEW_POSITIVE_HOVER, 101, mouseX, mouseY, () -> {
            command("home");
            class_310.method_1551().method_1507(null);
        });
        // The set-home icon sits inside the right edge of the 51-pixel teleport button, at
        // 263..289 against 88..290, so its hover is tracked separately for a tooltip.
        boolean setHomeHovered = inside(mouseX, mouseY, 263, actionY + 25, 26, 26);
        iconButton(context, 263, actionY + 25, state.can("sethome"), EDIT_ICON, EDIT_ICON_HOVER, mouseX, mouseY, () -> command("sethome"));
        artButton(context, tr("screen.ralrovio.guilds.guild_settings"), 294, actionY, 202, 26, canModifyIdentity(state), OVERVIEW_SMALL, OVERVIEW_SMALL_HOVER, 51, mouseX, mouseY, () -> openIdentityModal(guild));
        artButton(context, tr("screen.ralrovio.guilds.open_permissions"), 294, actionY + 26, 202, 26, true, OVERVIEW_SMALL, OVERVIEW_SMALL_HOVER, 51, mouseX, mouseY, () -> section = Section.PERMISSIONS);
        boolean canDisband = state.can("disband");
        // A player who may disband sees disband instead of leave. The two actions send different
        // commands, and both go through a confirmation.
        artButton(context, canDisband ? tr("screen.ralrovio.guilds.disband") : tr("screen.ralrovio.guilds.leave"), 500, actionY, 202, 51, canDisband || state.can("leave"), OVERVIEW_NEGATIVE, OVERVIEW_NEGATIVE_HOVER, 101, mouseX, mouseY, () -> confirm(canDisband ? "disband confirm" : "leave", canDisband ? tr("screen.ralrovio.guilds.confirm_disband") : tr("screen.ralrovio.guilds.confirm_leave")));
        // Only one tooltip is drawn per frame. This chain fixes the priority: banner purchase,
        // then hovered member, set home, description, and MOTD. These are drawn last so they sit
        // above all panels.
        if (buyBannerHovered) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.banner_buy_tooltip",
                    bannerOfferPriceText(bannerOffer)), mouseX, mouseY);
        } else if (hoveredMember != null) {
            renderMemberTooltip(context, state, hoveredMember, mouseX, mouseY);
        } else if (setHomeHovered) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.set_home_tooltip"), mouseX, mouseY);
        } else if (descriptionVisibilityHovered) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.description_visibility_tooltip"), mouseX, mouseY);
        } else if (motdVisibilityHovered) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.motd_visibility_tooltip"), mouseX, mouseY);
        }
    }

    /**
     * The members page shows a scrollable list of members followed by pending invites. The details
     * panel lists rank actions for the selected member.
     */
    private void renderMembers(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        int listX = 88;
        int detailsX = 450;
        int panelsY = 80;
        pageTitle(context, tr("screen.ralrovio.guilds.members"), listX + 2, 55);
        // The member count is zero-padded to two digits. A negative limit means unlimited and is
        // shown as the infinity sign.
        text(context, class_2561.method_43470(String.format(Locale.ROOT, "%02d", state.members().size())
                + "/" + (state.guild().memberLimit() < 0 ? "\u221e" : state.guild().memberLimit())), listX + 104, 59, 0xFFD1D1D1);
        textFieldWithTexture(context, Field.INVITE, tr("screen.ralrovio.guilds.player_name"), "",
                detailsX, 52, 136, 26, MEMBER_SEARCH, mouseX, mouseY, state.can("invite_add"));
        artButton(context, tr("screen.ralrovio.guilds.invite"), detailsX + 138, 52, 114, 26,
                state.can("invite_add"), MEMBER_SMALL, MEMBER_SMALL_HOVER, 51, mouseX, mouseY,
                () -> submitField(Field.INVITE, "invite add "));

        drawTexture(context, MEMBERS_LIST, listX, panelsY, 360, 334, 720, 668);
        drawTexture(context, MEMBERS_DETAILS, detailsX, panelsY, 252, 334, 504, 668);

        int visibleRows = 5;
        int memberSlotX = listX + 10;
        int memberSlotY = panelsY + 8;
        int total = state.members().size() + state.invites().size();
        // Clamp the scroll offset so the last window is always full: with 3 members, 4 invites and
        // 5 visible rows, the offset stays in 0..2. When the total shrinks, the stale offset is
        // pulled back here.
        listScroll = clamp(listScroll, 0, Math.max(0, total - visibleRows));
        // The loop stops early when fewer than five entries remain, so short lists draw no empty
        // slots.
        for (int row = 0; row < visibleRows && listScroll + row < total; row++) {
            int value = listScroll + row;
            int rowY = memberSlotY + row * 62;
            // Members and invites share one index space. Indices below the member count are
            // members, and the rest map to invites by subtracting that count.
            if (value < state.members().size()) {
                GuildUiIntegration.Member member = state.members().get(value);
                // Selection is matched by name ignoring case, and the same rule is used for the
                // self check below.
                boolean active = member.name().equalsIgnoreCase(selectedMember);
                boolean hovered = inside(mouseX, mouseY, memberSlotX, rowY, 338, 54);
                // Selected or hovered rows use a slightly larger slot texture.
                class_2960 slot = active ? MEMBER_SLOT_ACTIVE : hovered ? MEMBER_SLOT_HOVER : MEMBER_SLOT;
                // The enlarged slot grows by 2 on each side, so it is shifted 2 left and up to
                // keep it centred on the normal 338x54 slot.
                int grow = active || hovered ? 2 : 0;
                int slotW = active || hovered ? 342 : 338;
                int slotH = active || hovered ? 58 : 54;
                // The source sizes are kept at about twice the drawn size, matching the normal
                // slot's 675x108 for 338x54.
                int texW = active || hovered ? 683 : 675;
                int texH = active || hovered ? 116 : 108;
                drawTexture(context, slot, memberSlotX - grow, rowY - grow, slotW, slotH, texW, texH);

                int headX = memberSlotX + 12;
                int headY = rowY + 8;
                drawPlayerHead(context, member.id(), member.name(), headX, headY, 23);
                drawMemberPresence(context, state, member, headX + 19, headY - 1);
                centeredFitted(context, class_2561.method_43470(member.name()), memberSlotX + 102, rowY + 14, 122, 0xFFF4F4F4, 1.18F);
                if (isOwner(member.rank())) {
                    drawTexture(context, guildTexture("guild_members/guild_member_chef.png"),
                            memberSlotX + 184, rowY + 19, 7, 6, 14, 11);
                }
                GuildMemberPresence.Status rowPresence = memberPresence(state, member);
                if (rowPresence == GuildMemberPresence.Status.OFFLINE) {
                    text(context, tr("screen.ralrovio.guilds.last_seen", formatDateTime(member.lastOnline())),
                            memberSlotX + 12, rowY + 42, 0xFFD1D1D1);
                } else {
                    text(context, tr("screen.ralrovio.guilds.presence_value", presenceText(rowPresence)),
                            memberSlotX + 12, rowY + 42, presenceColor(rowPresence));
                }
                // Only member rows register a selection hit. Invite rows can be acted on only
                // through their remove button.
                hits.add(new Hit(memberSlotX, rowY, 338, 54, true,
                        () -> selectedMember = member.name()));
            } else {
                // Invites are plain names with no id, so the head is drawn from the name alone.
                String invite = state.invites().get(value - state.members().size());
                drawTexture(context, MEMBER_SLOT, memberSlotX, rowY, 338, 54, 675, 108);
                drawPlayerHead(context, invite, memberSlotX + 12, rowY + 8, 23);
                // A translucent dark overlay sets pending invitations apart from real members.
                context.method_25294(memberSlotX + 3, rowY + 3, memberSlotX + 338 - 3,
                        rowY + 54 - 3, 0x55000000);
                centeredFitted(context, class_2561.method_43470(invite), memberSlotX + 102, rowY + 14,
                        122, 0xFFD1D1D1, 1.18F);
                text(context, tr("screen.ralrovio.guilds.pending_invitation"), memberSlotX + 12, rowY + 42, 0xFFD1D1D1);
                iconButton(context, memberSlotX + 300, rowY + 10, state.can("invite_remove"),
                        MEMBER_MINUS, MEMBER_MINUS_HOVER, mouseX, mouseY, () -> command("invite remove " + invite));
            }
        }
        scrollbar(context, listX + 353, memberSlotY, 318, total, visibleRows);

        // The details panel depends on the selected name still matching a current member. After a
        // kick or leave, it falls back to the prompt.
        GuildUiIntegration.Member selected = findMember(state, selectedMember);
        if (selected == null) {
            centered(context, tr("screen.ralrovio.guilds.select_member"), detailsX + 126, panelsY + 156, 0xFFD1D1D1);
            return;
        }
        int headX = detailsX + 66;
        int headY = panelsY + 14;
        drawPlayerHead(context, selected.id(), selected.name(), headX, headY, 25);
        drawMemberPresence(context, state, selected, headX + 21, headY - 1);
        centeredFitted(context, class_2561.method_43470(selected.name()), detailsX + 142, panelsY + 24, 126, 0xFFF4F4F4, 1.22F);
        if (isOwner(selected.rank())) {
            drawTexture(context, guildTexture("guild_members/guild_member_chef.png"), detailsX + 203, panelsY + 31, 7, 6, 14, 11);
        }
        memberInfoRow(context, detailsX + 6, panelsY + 45, tr("screen.ralrovio.guilds.role"),
                valueText(selected.rank()), rankColor(selected.rank()));
        memberInfoRow(context, detailsX + 6, panelsY + 71, tr("screen.ralrovio.guilds.member_since"),
                class_2561.method_43470(formatDate(selected.joinedAt())), 0xFFF4F4F4);
        GuildMemberPresence.Status selectedPresence = memberPresence(state, selected);
        if (selectedPresence == GuildMemberPresence.Status.OFFLINE) {
            memberInfoRow(context, detailsX + 6, panelsY + 97, tr("screen.ralrovio.guilds.last_connection"),
                    class_2561.method_43470(formatDate(selected.lastOnline())), 0xFFF4F4F4);
        } else {
            memberInfoRow(context, detailsX + 6, panelsY + 97, tr("screen.ralrovio.guilds.presence"),
                    presenceText(selectedPresence), presenceColor(selectedPresence));
        }

        // No rank actions are offered on the player's own entry.
        boolean self = selected.name().equalsIgnoreCase(state.playerName());
        if (!self) {
            int buttonX = detailsX + 25;
            int buttonY = panelsY + 148;
            // Promotion is blocked for LEADER and for owners. Demotion is also blocked for MEMBER
            // and GUEST, which are treated as the lowest ranks.
            boolean canPromote = state.can("promote") && !"LEADER".equalsIgnoreCase(selected.rank()) && !isOwner(selected.rank());
            boolean canDemote = state.can("demote") && !"MEMBER".equalsIgnoreCase(selected.rank())
                    && !"GUEST".equalsIgnoreCase(selected.rank()) && !isOwner(selected.rank());
            artButton(context, tr("screen.ralrovio.guilds.promote"), buttonX, buttonY, 98, 44, canPromote, MEMBER_POSITIVE, MEMBER_POSITIVE_HOVER, 101, mouseX, mouseY,
                    () -> openMemberModal(Modal.PROMOTE, selected));
            artButton(context, tr("screen.ralrovio.guilds.demote"), buttonX + 104, buttonY, 98, 44, canDemote, MEMBER_NEGATIVE, MEMBER_NEGATIVE_HOVER, 101, mouseX, mouseY,
                    () -> openMemberModal(Modal.DEMOTE, selected));
            // The transfer button is left out entirely rather than drawn disabled when the player
            // lacks the right or the target is already the owner.
            if (state.can("transfer") && !isOwner(selected.rank())) {
                artButton(context, tr("screen.ralrovio.guilds.transfer_owner"), buttonX, buttonY + 48, 202, 44, true, MEMBER_IMPORTANT, MEMBER_IMPORTANT_HOVER, 101, mouseX, mouseY,
                        () -> openMemberModal(Modal.TRANSFER, selected));
            }
            artButton(context, tr("screen.ralrovio.guilds.kick"), buttonX, panelsY + 292, 202, 36, state.can("kick"),
                    MEMBER_NEGATIVE, MEMBER_NEGATIVE_HOVER, 101, mouseX, mouseY,
                    () -> openMemberModal(Modal.KICK, selected));
        }
    }
}
