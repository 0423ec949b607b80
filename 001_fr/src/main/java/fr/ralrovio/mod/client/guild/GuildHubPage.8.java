package fr.ralrovio.mod.client.guild;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;

public final class GuildHubPage {
    private static final class_2960 POPUP_STANDARD = guildTexture("guild_members/popup/rang/popup_background_guild.png");
    private static final class_2960 POPUP_SLOT = guildTexture("guild_members/popup/rang/popup_slot_guild.png");
    private static final class_2960 POPUP_LONG_SLOT = guildTexture("guild_members/popup/rang/popup_slot_guild_long.png");
    private static final class_2960 POPUP_ARROW = guildTexture("guild_members/popup/rang/popup_icon_arrow.png");
    private static final class_2960 POPUP_BLUE = guildTexture("guild_members/popup/rang/popup_button_blue.png");
    private static final class_2960 POPUP_BLUE_HOVER = guildTexture("guild_members/popup/rang/popup_button_blue_hover.png");
    private static final class_2960 POPUP_RANK_NEGATIVE = guildTexture("guild_members/popup/rang/popup.png");
    private static final class_2960 POPUP_RANK_NEGATIVE_HOVER = guildTexture("guild_members/popup/rang/button_talent_upgrade.png");
    private static final class_2960 POPUP_TEXT = guildTexture("guild/popup/desc_motd/popup_guild_background_and_desc.png");
    private static final class_2960 POPUP_IDENTITY = guildTexture("guild/popup/infos/popup_info_background.png");
    private static final class_2960 POPUP_INFO_DESCRIPTION = guildTexture("guild/popup/infos/popup_infos_description.png");
    private static final class_2960 POPUP_INFO_EMBLEM = guildTexture("guild/popup/infos/popup_infos_blason.png");
    private static final class_2960 CLAIM_POPUP = guildTexture("guild_territoires/popup/popup_territoire.png");
    private static final class_2960 CLAIM_POPUP_CLASSIC = guildTexture("guild_territoires/popup/popup_territoire_btn_classic.png");
    private static final class_2960 CLAIM_POPUP_CLASSIC_HOVER = guildTexture("guild_territoires/popup/popup_territoire_btn_classic_hover.png");
    private static final class_2960 CLAIM_POPUP_IMPORTANT = guildTexture("guild_territoires/popup/popup_territoire_btn_important.png");
    private static final class_2960 CLAIM_POPUP_IMPORTANT_HOVER = guildTexture("guild_territoires/popup/popup_territoire_btn_important_hover.png");
    private final List<Hit> hits = new ArrayList<>();
    private final Map<Field, String> drafts = new EnumMap<>(Field.class);
    private Section section = Section.INFO;

    private enum Section { INFO("screen.ralrovio.guilds.tab.info"), MEMBERS("screen.ralrovio.guilds.tab.members"), TERRITORY("screen.ralrovio.guilds.tab.territories"), PERMISSIONS("screen.ralrovio.guilds.tab.permissions"), GUILDS("screen.ralrovio.guilds.tab.guilds"), JOURNAL("screen.ralrovio.guilds.tab.journal"); private final String translationKey; Section(String translationKey){this.translationKey=translationKey;} }
    private enum DiscoveryMode { LANDING, JOIN, CREATE }
    private enum Modal { NONE, IDENTITY, DESCRIPTION, MOTD, PROMOTE, DEMOTE, TRANSFER, KICK, CLAIM_STORE }
    /**
     * maxLength is the character limit for each text field; NONE has 0 because it is not an
     * editable field.
     */
    private enum Field { NONE(0), CREATE(48), INVITE(32), RELATION_SEARCH(48), NAME(48), DESCRIPTION(160), MOTD(160); private final int maxLength; Field(int maxLength){this.maxLength=maxLength;} }
    /**
     * The six-argument form uses an empty label.
     */
    private record Hit(int x, int y, int width, int height, boolean enabled, Runnable action, class_2561 label) { private Hit(int x, int y, int width, int height, boolean enabled, Runnable action){ this(x,y,width,height,enabled,action,class_2561.method_43473()); } private boolean contains(double mouseX, double mouseY){ return GuildHubPage.inside(mouseX,mouseY,x,y,width,height); } }
    private DiscoveryMode discoveryMode = DiscoveryMode.LANDING;
    private Field activeField = Field.NONE;
    private String selectedGuild = "";
    private String selectedMember = "";
    private String lastGuildId;
    private int listScroll;
    private String confirmationCommand = "";
    private class_2561 confirmationText = class_2561.method_43473();
    private boolean mapSelectionSet;
    /**
     * Integer.MIN_VALUE marks "no map center yet", so the first real center always counts as a
     * change; reconcileGuild restores this marker.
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
    private String draftGuildColor = "white";

    /**
     * Save is enabled when either the name or the color may be changed; the banner buttons have
     * their own permission.
     */
    private void renderIdentityModal(class_332 g, GuildUiIntegration.State state, int mx, int my){ GuildUiIntegration.Guild guild=state.guild(); int x=88, y=34; drawTexture(g,POPUP_IDENTITY,x,y,614,397,1228,793); popupClose(g,x+594,y+8,mx,my); drawTexture(g,POPUP_INFO_DESCRIPTION,x+10,y+38,284,86,569,172); drawTexture(g,POPUP_INFO_EMBLEM,x+320,y+38,284,86,551,172); text(g,tr("screen.ralrovio.guilds.guild_information"),x+18,y+12,-3026479); text(g,class_2561.method_43470(guild.name()),x+18,y+28,-723724); textField(g,Field.NAME,class_2561.method_43470("..."),"",x+18,y+71,268,state.can("modify_name"),mx,my); text(g,tr("screen.ralrovio.guilds.guild_color"),x+328,y+12,-3026479); text(g,class_2561.method_43470(localize(draftGuildColor)),x+328,y+28,color(draftGuildColor)); renderColorPalette(g,x+353,y+55,draftGuildColor,state.can("modify_color"),mx,my,color->draftGuildColor=color); boolean bannerAllowed=state.can("modify_banner"); boolean saveAllowed=state.can("modify_name")||state.can("modify_color"); text(g,tr("screen.ralrovio.guilds.banner"),x+16,y+158,-3026479); g.method_25294(x+24,y+177,x+154,y+306,1712262930); g.method_49601(x+24,y+177,130,129,-8947841); VanillaGuildBannerRenderer.draw(g,guild.banner(),x+32,y+183,114,117); text(g,tr("screen.ralrovio.guilds.banner_vanilla_title"),x+176,y+176,-723724); wrapped(g,tr("screen.ralrovio.guilds.banner_vanilla_help"),x+176,y+194,410,-3026479,5); popupArtButton(g,tr("screen.ralrovio.guilds.banner_edit"),x+176,y+252,196,43,bannerAllowed,POPUP_BLUE,POPUP_BLUE_HOVER,101,mx,my,()->command("banner edit")); popupArtButton(g,tr("screen.ralrovio.guilds.banner_apply"),x+382,y+252,196,43,bannerAllowed,POPUP_BLUE,POPUP_BLUE_HOVER,101,mx,my,this::applyHeldBanner); popupArtButton(g,tr("screen.ralrovio.guilds.save_information"),x+156,y+320,302,51,saveAllowed,POPUP_BLUE,POPUP_BLUE_HOVER,101,mx,my,()->saveIdentity(guild)); }
    /**
     * The MOTD and description modals share this layout; the modal decides the field, title,
     * permission and command word. The draft falls back to the current text and is trimmed, so
     * saving without edits sends the existing value again.
     */
    private void renderTextModal(class_332 g, GuildUiIntegration.State state, int mx, int my){ int x=88, y=50; drawTexture(g,POPUP_TEXT,x,y,614,334,1228,668); popupClose(g,x+594,y+8,mx,my); boolean description=modal==Modal.DESCRIPTION; Field field=description?Field.DESCRIPTION:Field.MOTD; String current=description?state.guild().description():state.guild().motd(); class_2561 title=description?tr("screen.ralrovio.guilds.current_description"):tr("screen.ralrovio.guilds.motd"); text(g,title,x+16,y+40,-3026479); wrapped(g,class_2561.method_43470(orDash(current)),x+16,y+56,582,-723724,7); textAreaOnBackground(g,field,title,current,x+14,y+168,586,106,mx,my); class_2561 actionLabel=description?tr("screen.ralrovio.guilds.set_description"):tr("screen.ralrovio.guilds.set_motd"); boolean allowed=description?state.can("modify_description"):state.can("modify_motd"); popupArtButton(g,actionLabel,x+156,y+279,302,51,allowed,POPUP_BLUE,POPUP_BLUE_HOVER,101,mx,my,()->{String value=drafts.getOrDefault(field,current).trim(); command("modify "+(description?"description ":"motd ")+value); closeModal();}); }
    /**
     * If the selected member is no longer in the state, the modal closes instead of drawing.
     */
    private void renderMemberActionModal(class_332 g, GuildUiIntegration.State state, int mx, int my){ GuildUiIntegration.Member member=findMember(state,selectedMember); if(member==null){closeModal();return;} int x=88, y=50; drawTexture(g,POPUP_STANDARD,x,y,614,334,1228,668); popupClose(g,x+594,y+8,mx,my); class_2561 title=switch(modal){case PROMOTE->tr("screen.ralrovio.guilds.promote_player"); case DEMOTE->tr("screen.ralrovio.guilds.demote_player"); case TRANSFER->tr("screen.ralrovio.guilds.transfer_player"); case KICK->tr("screen.ralrovio.guilds.kick_player"); default->class_2561.method_43473();}; text(g,title,x+8,y+28,-3026479); if(modal==Modal.KICK){ drawTexture(g,POPUP_SLOT,x+166,y+90,282,86,563,172); drawPlayerHead(g,member.id(),member.name(),x+238,y+116,24); centeredFitted(g,class_2561.method_43470(member.name()),x+330,y+124,144,-723724,1.25F); popupArtButton(g,tr("screen.ralrovio.guilds.kick"),x+156,y+212,302,51,state.can("kick"),POPUP_RANK_NEGATIVE,POPUP_RANK_NEGATIVE_HOVER,101,mx,my,()->executeMemberModalCommand("kick "+member.name())); return; } String target=modal==Modal.TRANSFER?"OWNER":adjacentRank(member.rank(),modal==Modal.PROMOTE); drawTexture(g,POPUP_SLOT,x+8,y+58,282,86,563,172); drawPlayerHead(g,member.id(),member.name(),x+86,y+85,24); centeredFitted(g,class_2561.method_43470(member.name()),x+184,y+94,146,-723724,1.20F); drawTexture(g,POPUP_SLOT,x+324,y+58,282,86,563,172); centered(g,valueText(member.rank()),x+386,y+96,-723724); drawTexture(g,POPUP_ARROW,x+448,y+91,8,12,16,24); centered(g,valueText(target),x+538,y+96,-723724); drawTexture(g,POPUP_LONG_SLOT,x+8,y+154,595,86,1190,172); List<String> changed=permissionChanges(state,member.rank(),target); text(g,modal==Modal.DEMOTE?tr("screen.ralrovio.guilds.permissions_removed"):tr("screen.ralrovio.guilds.permissions_gained"),x+10,y+146,-3026479); if(changed.isEmpty()) text(g,class_2561.method_43470("—"),x+24,y+178,-723724); else for(int i=0;i<Math.min(5,changed.size());i++) text(g,class_2561.method_43470("- ").method_10852(guildPermissionText(changed.get(i))),x+24,y+174+i*12,-723724); class_2561 action = switch(modal){case PROMOTE->tr("screen.ralrovio.guilds.promote"); case DEMOTE->tr("screen.ralrovio.guilds.demote"); case TRANSFER->tr("screen.ralrovio.guilds.transfer_owner"); default->class_2561.method_43473();}; boolean demote=modal==Modal.DEMOTE; class_2960 normal=demote?POPUP_RANK_NEGATIVE:modal==Modal.TRANSFER?CLAIM_POPUP_IMPORTANT:POPUP_BLUE; class_2960 hover=demote?POPUP_RANK_NEGATIVE_HOVER:modal==Modal.TRANSFER?CLAIM_POPUP_IMPORTANT_HOVER:POPUP_BLUE_HOVER; int sourceHeight=101; String command=modal==Modal.PROMOTE?"rank promote "+member.name():modal==Modal.DEMOTE?"rank demote "+member.name():"rank transfer "+member.name(); boolean allowed=modal==Modal.PROMOTE?state.can("promote"):modal==Modal.DEMOTE?state.can("demote"):state.can("transfer"); popupArtButton(g,action,x+156,y+279,302,51,allowed,normal,hover,sourceHeight,mx,my,()->executeMemberModalCommand(command)); }
    /**
     * selectedClaimOffer is rewritten with the id selectedOffer resolves, keeping the stored id in
     * step with the offer shown as active. A null offer list is treated as empty.
     */
    private void renderClaimStorePopup(class_332 g, GuildUiIntegration.State state, int mx, int my){ int x=88, y=74; drawTexture(g,CLAIM_POPUP,x,y,614,270,1228,668); popupClose(g,x+594,y+8,mx,my); List<GuildUiIntegration.ClaimOffer> offers=state.claimOffers()==null?List.of():state.claimOffers(); GuildUiIntegration.ClaimOffer selected=selectedOffer(offers,selectedClaimOffer); if(selected!=null) selectedClaimOffer=selected.id(); title(g,tr("screen.ralrovio.guilds.information"),x+8,y+25); title(g,tr("screen.ralrovio.guilds.selected_offer"),x+322,y+25); claimStorePanel(g,x+10,y+46,284,102); claimStorePanel(g,x+320,y+46,284,102); text(g,tr("screen.ralrovio.guilds.guild_value",state.guild().name()),x+20,y+58,-723724); text(g,tr("screen.ralrovio.guilds.owned_territories_value",state.claimCount(),state.claimLimit()),x+20,y+74,-3026479); text(g,tr("screen.ralrovio.guilds.additional_territories_purchased_value",state.additionalClaimsFree()+state.additionalClaimsPaid()),x+20,y+90,-3026479); List<GuildUiIntegration.ClaimOffer> currencies=new ArrayList<>(); for(GuildUiIntegration.ClaimOffer offer:offers) if(currencies.stream().noneMatch(other->other.currency().equalsIgnoreCase(offer.currency()))) currencies.add(offer); for(int i=0;i<Math.min(2,currencies.size());i++){ GuildUiIntegration.ClaimOffer currency=currencies.get(i); text(g,tr("screen.ralrovio.guilds.balance_value",currencyDisplayName(currency.currency()),currencyBalance(state,currency.currency()),offerCurrencySymbolText(currency)),x+20,y+108+i*16,-3026479);} for(int i=0;i<Math.min(4,offers.size());i++){ GuildUiIntegration.ClaimOffer offer=offers.get(i); int rowY=y+54+i*22; boolean active=offer.id().equals(selectedClaimOffer), hovered=inside(mx,my,x+328,rowY,268,16); if(active||hovered){ g.method_25294(x+328,rowY,x+596,rowY+16,active?-11908534:-12500671); g.method_49601(x+328,rowY,268,16,active?-8026747:-10000537);} g.method_25294(x+330,rowY+3,x+332,rowY+13,offer.freeCounter()?-11352076:-10962); text(g,tr("screen.ralrovio.guilds.offer_cost_value",offer.claims(),formatNumber(offer.price()),offerCurrencySymbolText(offer)),x+338,rowY+4,-723724); hits.add(new Hit(x+328,rowY,268,16,true,()->selectedClaimOffer=offer.id())); } boolean freeLimitAvailable=selected==null||!selected.freeCounter()||state.additionalClaimsFree()+selected.claims()<=state.additionalClaimsFreeLimit(); class_2561 buy=tr("screen.ralrovio.guilds.buy_with_currency",selected==null?class_2561.method_43470("—"):offerCurrencySymbolText(selected)); boolean green=selected!=null&&selected.freeCounter(); popupArtButton(g,buy,x+156,y+195,302,51,state.can("purchase_claims")&&selected!=null&&freeLimitAvailable,green?CLAIM_POPUP_CLASSIC:CLAIM_POPUP_IMPORTANT,green?CLAIM_POPUP_CLASSIC_HOVER:CLAIM_POPUP_IMPORTANT_HOVER,101,mx,my,()->purchaseOffer(selected)); }
    /**
     * Clears the hit list and map hit before drawing, so only Confirm and Cancel are clickable
     * while the confirmation is shown.
     */
    private void renderConfirmation(class_332 g, int mx, int my){ hits.clear(); mapHit=null; int x=230,y=168,w=338,h=126; g.method_25294(88,50,702,414,-1728053248); subPanel(g,x,y,w,h); centered(g,confirmationText,x+w/2,y+28,-723724); button(g,tr("screen.ralrovio.guilds.confirm"),x+42,y+78,116,24,true,-6602174,mx,my,()->{String command=confirmationCommand;clearConfirmation();command(command);}); button(g,tr("screen.ralrovio.guilds.cancel"),x+180,y+78,116,24,true,-12895429,mx,my,this::clearConfirmation); }

    /**
     * Nothing happens when the bridge is unavailable.
     */
    private void requestRefresh(boolean loading){ GuildUiIntegration.Bridge bridge=GuildUiIntegration.bridge(); if(bridge.available()) bridge.refresh(loading); }
    /**
     * The requested page is clamped to 0 or more, and the list scroll resets because the new
     * page's contents replace the old ones.
     */
    private void requestJournalPage(int page){ GuildUiIntegration.Bridge bridge=GuildUiIntegration.bridge(); if(bridge.available()){listScroll=0; stopScrollbarDrag(); bridge.requestJournalPage(Math.max(0,page));} }
    /**
     * Runs only when the guild id differs from the last one seen; a missing guild counts as id "".
     * Every selection, scroll, map cache, draft, modal and pending confirmation is reset, so
     * nothing chosen while in one guild (or while guildless) can be sent as a command once the
     * player's guild changes. lastGuildId starts null, so the first state always triggers this
     * reset.
     */
    private void reconcileGuild(GuildUiIntegration.State state){ String id=state.guild()==null?"":state.guild().id(); if(id.equals(lastGuildId)) return; lastGuildId=id; section=Section.INFO; discoveryMode=DiscoveryMode.LANDING; activeField=Field.NONE; selectedGuild=""; selectedMember=""; selectedPermissionGuild=""; selectedCobbledollarOffer=""; selectedLuneOffer=""; listScroll=0; mapSelectionSet=false; lastMapCenterX=Integer.MIN_VALUE; lastMapCenterZ=Integer.MIN_VALUE; mappedState=null; mappedClaims=Map.of(); stopScrollbarDrag(); drafts.clear(); modal=Modal.NONE; clearConfirmation(); }

    // Spinner of eight dots; the active dot is brightest and the trailing ones fade out.
    private void renderLoading(class_332 g){ int cx=395,cy=224; int active=(int)((System.currentTimeMillis()/90L)%8L); int[][] offsets={{0,-12},{8,-8},{12,0},{8,8},{0,12},{-8,8},{-12,0},{-8,-8}}; for(int i=0;i<offsets.length;i++){ int distance=(i-active+offsets.length)%offsets.length; int lightness=Math.max(88,238-distance*20); int color=0xFF000000|(lightness<<16)|(lightness<<8)|lightness; int ox=cx+offsets[i][0], oy=cy+offsets[i][1]; g.method_25294(ox-2,oy-2,ox+2,oy+2,color); } centered(g,tr("screen.ralrovio.guilds.loading"),cx,cy+26,-723724); }
    /**
     * Every command drops text focus and pushes the next refresh 15 seconds ahead of now.
     */
    private void command(String value){ activeField=Field.NONE; GuildUiIntegration.bridge().execute(value); nextRefreshAt=System.currentTimeMillis()+15000L; }
    /**
     * Blank input sends nothing and keeps the draft; otherwise the draft is cleared before the
     * command is sent.
     */
    private void submitField(Field field, String prefix){ String value=drafts.getOrDefault(field,"").trim(); if(!value.isEmpty()){ drafts.remove(field); command(prefix+value); } }
    /**
     * The invite draft is replaced only when a matching name is found.
     */
    private void applyInviteSuggestion(){ String suggestion=matchingInviteName(drafts.getOrDefault(Field.INVITE,"").trim()); if(!suggestion.isEmpty()) drafts.put(Field.INVITE,suggestion); }

}
