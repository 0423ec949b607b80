/*
 * Sets up the mod's shared content and network message types in one pass, for code that both ends
 * of a connection load. onInitialize first registers the main item group, then runs the sound,
 * item, block and block entity initializers. It then declares every payload type with its codec in
 * Fabric's PayloadTypeRegistry, split into server-to-client (playS2C) and client-to-server
 * (playC2S) lists. getIdentifier builds ids under the MOD_ID namespace so other classes name their
 * resources the same way. onInitialize is meant to run once, because the payload registry throws
 * when the same id is registered a second time.
 */
package fr.ralrovio.mod.common;

import fr.ralrovio.mod.common.packet.client.ArceusAltarSummonPayload;
import fr.ralrovio.mod.common.packet.client.ArmorForgeCraftPayload;
import fr.ralrovio.mod.common.packet.client.ArmorForgeItemPurchasePayload;
import fr.ralrovio.mod.common.packet.client.ArmorVisibilityTogglePayload;
import fr.ralrovio.mod.common.packet.client.BiomeCompassSelectPayload;
import fr.ralrovio.mod.common.packet.client.BoutiqueActionPayload;
import fr.ralrovio.mod.common.packet.client.ChatEmotePermissionsRequestPayload;
import fr.ralrovio.mod.common.packet.client.CutTreeAdminActionPayload;
import fr.ralrovio.mod.common.packet.client.CutTreeInteractPayload;
import fr.ralrovio.mod.common.packet.client.CutTreeStateRequestPayload;
import fr.ralrovio.mod.common.packet.client.CutTreeUsePayload;
import fr.ralrovio.mod.common.packet.client.ElevatorAccessActionPayload;
import fr.ralrovio.mod.common.packet.client.GenesisActionPayload;
import fr.ralrovio.mod.common.packet.client.GtsActionPayload;
import fr.ralrovio.mod.common.packet.client.GuildMemberPresenceRequestPayload;
import fr.ralrovio.mod.common.packet.client.KitActionPayload;
import fr.ralrovio.mod.common.packet.client.NavigationActionPayload;
import fr.ralrovio.mod.common.packet.client.PlayerCosmeticActionPayload;
import fr.ralrovio.mod.common.packet.client.PlayerShopActionPayload;
import fr.ralrovio.mod.common.packet.client.PlayerShopAdminActionPayload;
import fr.ralrovio.mod.common.packet.client.PlayerWarpActionPayload;
import fr.ralrovio.mod.common.packet.client.PoketrackerSelectPayload;
import fr.ralrovio.mod.common.packet.client.RankedLeadSelectPayload;
import fr.ralrovio.mod.common.packet.client.RankedMenuActionPayload;
import fr.ralrovio.mod.common.packet.client.SacrificeActionPayload;
import fr.ralrovio.mod.common.packet.client.SpawnZoneEditorActionPayload;
import fr.ralrovio.mod.common.packet.client.StrengthBoulderAdminActionPayload;
import fr.ralrovio.mod.common.packet.client.StrengthBoulderBreakPayload;
import fr.ralrovio.mod.common.packet.client.StrengthBoulderInteractPayload;
import fr.ralrovio.mod.common.packet.client.StrengthBoulderStateRequestPayload;
import fr.ralrovio.mod.common.packet.client.StrengthBoulderUsePayload;
import fr.ralrovio.mod.common.packet.client.TrainerDoubleJumpPayload;
import fr.ralrovio.mod.common.packet.client.TrainerHubOpenPayload;
import fr.ralrovio.mod.common.packet.client.TrainerHubPageViewPayload;
import fr.ralrovio.mod.common.packet.client.TrainerHuntActionPayload;
import fr.ralrovio.mod.common.packet.client.TrainerNametagRequestPayload;
import fr.ralrovio.mod.common.packet.client.TrainerNewFeatureEditorSavePayload;
import fr.ralrovio.mod.common.packet.client.TrainerProfileLikePayload;
import fr.ralrovio.mod.common.packet.client.TrainerPublicProfileRequestPayload;
import fr.ralrovio.mod.common.packet.client.TrainerQuestEditorPlayerQuestBranchResetPayload;
import fr.ralrovio.mod.common.packet.client.TrainerQuestEditorPlayerQuestUpdatePayload;
import fr.ralrovio.mod.common.packet.client.TrainerQuestEditorPlayerRequestPayload;
import fr.ralrovio.mod.common.packet.client.TrainerQuestEditorSavePayload;
import fr.ralrovio.mod.common.packet.client.TrainerQuestFavoritePayload;
import fr.ralrovio.mod.common.packet.client.TrainerRankPurchasePayload;
import fr.ralrovio.mod.common.packet.client.TrainerShowcasePokemonPayload;
import fr.ralrovio.mod.common.packet.client.TrainerSkillUpgradePayload;
import fr.ralrovio.mod.common.packet.client.TrainerTagPurchasePayload;
import fr.ralrovio.mod.common.packet.client.TrainerTagSelectPayload;
import fr.ralrovio.mod.common.packet.client.TrainerTalentResetPayload;
import fr.ralrovio.mod.common.packet.client.VersionClientPayload;
import fr.ralrovio.mod.common.packet.client.WardrobeActionPayload;
import fr.ralrovio.mod.common.packet.client.WildPokemonIvRequestPayload;
import fr.ralrovio.mod.common.packet.client.WonderTradeActionPayload;
import fr.ralrovio.mod.common.packet.server.ArceusAltarFadePayload;
import fr.ralrovio.mod.common.packet.server.ArceusAltarPayload;
import fr.ralrovio.mod.common.packet.server.ArmorForgePayload;
import fr.ralrovio.mod.common.packet.server.ArmorForgePurchaseResultPayload;
import fr.ralrovio.mod.common.packet.server.ArmorForgeResultPayload;
import fr.ralrovio.mod.common.packet.server.BattleFieldVisualPayload;
import fr.ralrovio.mod.common.packet.server.BiomeCompassHudPayload;
import fr.ralrovio.mod.common.packet.server.BiomeCompassPayload;
import fr.ralrovio.mod.common.packet.server.BossBarHudPayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueGiftQuotePayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueScreenPayload;
import fr.ralrovio.mod.common.packet.server.CameraShakePayload;
import fr.ralrovio.mod.common.packet.server.ChatEmotePermissionsPayload;
import fr.ralrovio.mod.common.packet.server.CommandServerPayload;
import fr.ralrovio.mod.common.packet.server.CutTreeAdminPayload;
import fr.ralrovio.mod.common.packet.server.CutTreePromptPayload;
import fr.ralrovio.mod.common.packet.server.CutTreeStatePayload;
import fr.ralrovio.mod.common.packet.server.ElevatorAccessPayload;
import fr.ralrovio.mod.common.packet.server.GenesisStatePayload;
import fr.ralrovio.mod.common.packet.server.GtsPokemonSummaryPayload;
import fr.ralrovio.mod.common.packet.server.GtsScreenPayload;
import fr.ralrovio.mod.common.packet.server.GuildMemberPresencePayload;
import fr.ralrovio.mod.common.packet.server.KitScreenPayload;
import fr.ralrovio.mod.common.packet.server.NavigationStatePayload;
import fr.ralrovio.mod.common.packet.server.PlayerCosmeticEquipmentPayload;
import fr.ralrovio.mod.common.packet.server.PlayerCosmeticMenuPayload;
import fr.ralrovio.mod.common.packet.server.PlayerShopAdminPayload;
import fr.ralrovio.mod.common.packet.server.PlayerShopHudConfigPayload;
import fr.ralrovio.mod.common.packet.server.PlayerShopPayload;
import fr.ralrovio.mod.common.packet.server.PlayerWarpDirectoryPayload;
import fr.ralrovio.mod.common.packet.server.PoketrackerHudPayload;
import fr.ralrovio.mod.common.packet.server.PoketrackerPayload;
import fr.ralrovio.mod.common.packet.server.RankedLeadSelectionClosePayload;
import fr.ralrovio.mod.common.packet.server.RankedLeadSelectionPayload;
import fr.ralrovio.mod.common.packet.server.RankedLeadSelectionStatusPayload;
import fr.ralrovio.mod.common.packet.server.RankedMenuStatePayload;
import fr.ralrovio.mod.common.packet.server.SacrificeStatePayload;
import fr.ralrovio.mod.common.packet.server.SpawnZoneEditorPayload;
import fr.ralrovio.mod.common.packet.server.SpawnZoneLootDefaultsPayload;
import fr.ralrovio.mod.common.packet.server.StrengthBoulderAdminPayload;
import fr.ralrovio.mod.common.packet.server.StrengthBoulderPromptPayload;
import fr.ralrovio.mod.common.packet.server.StrengthBoulderStatePayload;
import fr.ralrovio.mod.common.packet.server.TimedSpawnerLegendHudPayload;
import fr.ralrovio.mod.common.packet.server.TimedSpawnerLegendHudSyncPayload;
import fr.ralrovio.mod.common.packet.server.TrainerGuiSoundsPayload;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import fr.ralrovio.mod.common.packet.server.TrainerHuntsPayload;
import fr.ralrovio.mod.common.packet.server.TrainerMenuGuidePayload;
import fr.ralrovio.mod.common.packet.server.TrainerNametagLevelsPayload;
import fr.ralrovio.mod.common.packet.server.TrainerNewFeatureEditorPayload;
import fr.ralrovio.mod.common.packet.server.TrainerPinnedQuestsHudPayload;
import fr.ralrovio.mod.common.packet.server.TrainerProfileLikeStatePayload;
import fr.ralrovio.mod.common.packet.server.TrainerQuestEditorPayload;
import fr.ralrovio.mod.common.packet.server.TrainerQuestEditorPlayerPayload;
import fr.ralrovio.mod.common.packet.server.TrainerQuestNpcHudPayload;
import fr.ralrovio.mod.common.packet.server.TrainerRequiredSkillPayload;
import fr.ralrovio.mod.common.packet.server.TrainerRewardAnimationPayload;
import fr.ralrovio.mod.common.packet.server.TrainerTutorialGuidancePayload;
import fr.ralrovio.mod.common.packet.server.VersionServerPayload;
import fr.ralrovio.mod.common.packet.server.WardrobeMenuPayload;
import fr.ralrovio.mod.common.packet.server.WildPokemonIvDataPayload;
import fr.ralrovio.mod.common.packet.server.WonderTradeReelPayload;
import fr.ralrovio.mod.common.packet.server.WonderTradeStatePayload;

import lombok.Getter;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Keeps no state besides the constant fields. onInitialize is an instance method, so whatever
 * starts the mod must create an object of this class before calling it. getIdentifier is static
 * and can be used without one.
 */
public class RalrovioCommon {

    /**
     * Namespace for every id built by getIdentifier. Changing it changes all of those ids, so
     * anything built from the old value would stop matching. It must use only characters valid in
     * an identifier namespace (lowercase letters, digits, underscore, dot, dash), or building an
     * id throws.
     */
    public static final String MOD_ID = "ralrovio";
    
    @Getter
    @SuppressWarnings("FieldCanBeLocal")
    private final int version = 1;

    /**
     * Call this once, before any payload declared here is sent or any receiver for one is set up.
     * Both ends use the id-to-codec mapping built below to write and read these messages. A second
     * call would register the same payload ids again, and Fabric's registry rejects that with an
     * exception before the later lines run.
     */
    public void onInitialize() {
        // Registers MAIN_ITEM_GROUP under MAIN_ITEM_GROUP_KEY in the registry held by
        // class_7923.field_44687. Other code that looks this group up must use the same key object
        // from RalrovioItemGroup. The call comes before the four initializers below.
        class_2378.method_39197(class_7923.field_44687, RalrovioItemGroup.MAIN_ITEM_GROUP_KEY, RalrovioItemGroup.MAIN_ITEM_GROUP);

        // These four initializers run in this fixed sequence. Any of them that reads entries
        // another one registers depends on that order, so check such references before moving a
        // line.
        RalrovioSounds.initialize();
        RalrovioItems.initialize();
        RalrovioBlocks.initialize();
        RalrovioBlockEntities.initialize();

        // Each call from here on pairs a payload's ID with its CODEC. playS2C entries are messages
        // the server sends to the client, and playC2S entries are messages the client sends to the
        // server. A type registered in only one list can only travel that way. The order of these
        // calls does not shape the wire format, since a custom payload is written with its id.
        // Registering an id twice throws IllegalArgumentException.
        PayloadTypeRegistry.playS2C().register(BossBarHudPayload.ID,BossBarHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BattleFieldVisualPayload.ID,BattleFieldVisualPayload.CODEC);
        // Camera shake and chat emote permissions go from server to client. The client's request
        // for emote permissions is a separate type, ChatEmotePermissionsRequestPayload, registered
        // further down under playC2S.
        PayloadTypeRegistry.playS2C().register(CameraShakePayload.ID,CameraShakePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ChatEmotePermissionsPayload.ID,ChatEmotePermissionsPayload.CODEC);
        // The server's version message and the client's are two distinct types, one for each
        // direction. VersionClientPayload is registered later in the client-to-server list. Each
        // end can only decode the other's message if both ends ran this method.
        PayloadTypeRegistry.playS2C().register(VersionServerPayload.ID,VersionServerPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CommandServerPayload.ID,CommandServerPayload.CODEC);
        // The timed spawner legend HUD uses two server-to-client types with separate ids and
        // codecs. Each needs its own entry; registering one does not cover the other.
        PayloadTypeRegistry.playS2C().register(TimedSpawnerLegendHudPayload.ID, TimedSpawnerLegendHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TimedSpawnerLegendHudSyncPayload.ID, TimedSpawnerLegendHudSyncPayload.CODEC);
        // Elevator access data goes from server to client here. The client's reply,
        // ElevatorAccessActionPayload, is registered later under playC2S.
        PayloadTypeRegistry.playS2C().register(ElevatorAccessPayload.ID, ElevatorAccessPayload.CODEC);
        // The cut tree prompt, state and admin payloads only go from server to client. Their
        // client-to-server partners (interact, use, state request and admin action) are registered
        // further down. A new cut tree message belongs in the list for its direction, not simply
        // next to these lines.
        PayloadTypeRegistry.playS2C().register(CutTreePromptPayload.ID, CutTreePromptPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CutTreeStatePayload.ID, CutTreeStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CutTreeAdminPayload.ID, CutTreeAdminPayload.CODEC);
        // The strength boulder payloads follow the same split as cut trees. Prompt, admin and
        // state come from the server. Use, interact, state request, break and admin action are
        // registered later as client-to-server types.
        PayloadTypeRegistry.playS2C().register(StrengthBoulderPromptPayload.ID, StrengthBoulderPromptPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StrengthBoulderAdminPayload.ID, StrengthBoulderAdminPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StrengthBoulderStatePayload.ID, StrengthBoulderStatePayload.CODEC);
        // Genesis and sacrifice each get a state type from the server and an action type from the
        // client, registered on adjacent lines.
        PayloadTypeRegistry.playS2C().register(GenesisStatePayload.ID, GenesisStatePayload.CODEC);
        // This is the first client-to-server entry, and the list keeps mixing directions after it.
        // The call used on each line, playS2C or playC2S, decides which way a payload may travel;
        // its position in the list does not.
        PayloadTypeRegistry.playC2S().register(GenesisActionPayload.ID, GenesisActionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SacrificeStatePayload.ID, SacrificeStatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SacrificeActionPayload.ID, SacrificeActionPayload.CODEC);
        // The Arceus altar has two server-to-client types here, one of them for a fade. The
        // client's summon request is ArceusAltarSummonPayload, registered later under playC2S.
        PayloadTypeRegistry.playS2C().register(ArceusAltarPayload.ID, ArceusAltarPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ArceusAltarFadePayload.ID, ArceusAltarFadePayload.CODEC);
        // The trainer hub, menu guide, GUI sounds and pinned quests HUD payloads only travel from
        // server to client. The client opens the hub with TrainerHubOpenPayload, registered
        // further down.
        PayloadTypeRegistry.playS2C().register(TrainerHubPayload.ID, TrainerHubPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerMenuGuidePayload.ID, TrainerMenuGuidePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerGuiSoundsPayload.ID, TrainerGuiSoundsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerPinnedQuestsHudPayload.ID, TrainerPinnedQuestsHudPayload.CODEC);
        // Wonder trade sends state and reel data from the server. It accepts
        // WonderTradeActionPayload from the client on the line after.
        PayloadTypeRegistry.playS2C().register(WonderTradeStatePayload.ID, WonderTradeStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(WonderTradeReelPayload.ID, WonderTradeReelPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(WonderTradeActionPayload.ID, WonderTradeActionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerProfileLikeStatePayload.ID, TrainerProfileLikeStatePayload.CODEC);
        // The poketracker and biome compass each have a screen payload and a HUD payload from the
        // server. The client's choices come back as PoketrackerSelectPayload and
        // BiomeCompassSelectPayload, registered later.
        PayloadTypeRegistry.playS2C().register(PoketrackerPayload.ID, PoketrackerPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PoketrackerHudPayload.ID, PoketrackerHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BiomeCompassPayload.ID, BiomeCompassPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BiomeCompassHudPayload.ID, BiomeCompassHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerNametagLevelsPayload.ID, TrainerNametagLevelsPayload.CODEC);
        // The new-feature and quest editor payloads here carry data to the client. Saves, player
        // requests, quest updates and branch resets come back through the matching playC2S types
        // near the end of the method.
        PayloadTypeRegistry.playS2C().register(TrainerNewFeatureEditorPayload.ID, TrainerNewFeatureEditorPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerQuestEditorPayload.ID, TrainerQuestEditorPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerQuestEditorPlayerPayload.ID, TrainerQuestEditorPlayerPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerQuestNpcHudPayload.ID, TrainerQuestNpcHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerTutorialGuidancePayload.ID, TrainerTutorialGuidancePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerRequiredSkillPayload.ID, TrainerRequiredSkillPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerRewardAnimationPayload.ID, TrainerRewardAnimationPayload.CODEC);
        // The armor forge sends three server-to-client types: screen data, a purchase result and a
        // craft result. ArmorForgeCraftPayload and ArmorForgeItemPurchasePayload carry the
        // client's side.
        PayloadTypeRegistry.playS2C().register(ArmorForgePayload.ID, ArmorForgePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ArmorForgePurchaseResultPayload.ID, ArmorForgePurchaseResultPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ArmorForgeResultPayload.ID, ArmorForgeResultPayload.CODEC);
        // Wild Pokémon IV data is answered from the server. The client asks for it with
        // WildPokemonIvRequestPayload, registered under playC2S.
        PayloadTypeRegistry.playS2C().register(WildPokemonIvDataPayload.ID, WildPokemonIvDataPayload.CODEC);
        // The player shop has a screen type, a HUD config type and an admin type, all from server
        // to client. PlayerShopActionPayload and PlayerShopAdminActionPayload are the
        // client-to-server side.
        PayloadTypeRegistry.playS2C().register(PlayerShopPayload.ID, PlayerShopPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlayerShopHudConfigPayload.ID, PlayerShopHudConfigPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlayerShopAdminPayload.ID, PlayerShopAdminPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlayerWarpDirectoryPayload.ID, PlayerWarpDirectoryPayload.CODEC);
        // Ranked lead selection uses three server-to-client types: open, status and close. The
        // client answers with the single RankedLeadSelectPayload registered later.
        PayloadTypeRegistry.playS2C().register(RankedLeadSelectionPayload.ID, RankedLeadSelectionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RankedLeadSelectionStatusPayload.ID, RankedLeadSelectionStatusPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RankedLeadSelectionClosePayload.ID, RankedLeadSelectionClosePayload.CODEC);
        // Hunts and the wardrobe each register their server menu type and their client action type
        // on adjacent lines.
        PayloadTypeRegistry.playS2C().register(TrainerHuntsPayload.ID, TrainerHuntsPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerHuntActionPayload.ID, TrainerHuntActionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(WardrobeMenuPayload.ID, WardrobeMenuPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(WardrobeActionPayload.ID, WardrobeActionPayload.CODEC);
        // Player cosmetics send both a menu and equipment data from the server.
        // PlayerCosmeticActionPayload, registered later, carries the client's choices.
        PayloadTypeRegistry.playS2C().register(PlayerCosmeticMenuPayload.ID, PlayerCosmeticMenuPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlayerCosmeticEquipmentPayload.ID, PlayerCosmeticEquipmentPayload.CODEC);
        // The spawn zone editor sends its screen data and loot defaults as two separate
        // server-to-client types. SpawnZoneEditorActionPayload carries edits back.
        PayloadTypeRegistry.playS2C().register(SpawnZoneEditorPayload.ID, SpawnZoneEditorPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SpawnZoneLootDefaultsPayload.ID, SpawnZoneLootDefaultsPayload.CODEC);
        // The GTS, guild presence, boutique and kit screens all receive data from the server here.
        // Each has a matching action or request type in the client-to-server block below.
        PayloadTypeRegistry.playS2C().register(GtsPokemonSummaryPayload.ID, GtsPokemonSummaryPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GtsScreenPayload.ID, GtsScreenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuildMemberPresencePayload.ID, GuildMemberPresencePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BoutiqueGiftQuotePayload.ID, BoutiqueGiftQuotePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BoutiqueScreenPayload.ID, BoutiqueScreenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(KitScreenPayload.ID, KitScreenPayload.CODEC);
        // From here almost every entry is client-to-server. Two server-to-client types sit among
        // them, the ranked menu state and the navigation state.
        PayloadTypeRegistry.playC2S().register(ArmorVisibilityTogglePayload.ID,ArmorVisibilityTogglePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ChatEmotePermissionsRequestPayload.ID,ChatEmotePermissionsRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(VersionClientPayload.ID,VersionClientPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ElevatorAccessActionPayload.ID, ElevatorAccessActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(CutTreeInteractPayload.ID, CutTreeInteractPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(CutTreeUsePayload.ID, CutTreeUsePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(CutTreeStateRequestPayload.ID, CutTreeStateRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(CutTreeAdminActionPayload.ID, CutTreeAdminActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(StrengthBoulderUsePayload.ID, StrengthBoulderUsePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(StrengthBoulderInteractPayload.ID, StrengthBoulderInteractPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(StrengthBoulderStateRequestPayload.ID, StrengthBoulderStateRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(StrengthBoulderBreakPayload.ID, StrengthBoulderBreakPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(StrengthBoulderAdminActionPayload.ID, StrengthBoulderAdminActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ArceusAltarSummonPayload.ID, ArceusAltarSummonPayload.CODEC);
        // Double jump and hub open are single-direction messages from the client. Nothing
        // registered in this method is a server reply with a matching name.
        PayloadTypeRegistry.playC2S().register(TrainerDoubleJumpPayload.ID, TrainerDoubleJumpPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerHubOpenPayload.ID, TrainerHubOpenPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RankedMenuActionPayload.ID, RankedMenuActionPayload.CODEC);
        // This server-to-client type sits inside the client block. It still travels from server to
        // client, because playS2C is the call used.
        PayloadTypeRegistry.playS2C().register(RankedMenuStatePayload.ID, RankedMenuStatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(NavigationActionPayload.ID, NavigationActionPayload.CODEC);
        // Navigation follows the same pattern as the ranked menu: the client's action type on the
        // line above, the server's state type here.
        PayloadTypeRegistry.playS2C().register(NavigationStatePayload.ID, NavigationStatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerHubPageViewPayload.ID, TrainerHubPageViewPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerPublicProfileRequestPayload.ID, TrainerPublicProfileRequestPayload.CODEC);
        // The profile like request comes from the client. The like state returned to it,
        // TrainerProfileLikeStatePayload, was registered earlier as server-to-client.
        PayloadTypeRegistry.playC2S().register(TrainerProfileLikePayload.ID, TrainerProfileLikePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerNametagRequestPayload.ID, TrainerNametagRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerQuestFavoritePayload.ID, TrainerQuestFavoritePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerSkillUpgradePayload.ID, TrainerSkillUpgradePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerTalentResetPayload.ID, TrainerTalentResetPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerShowcasePokemonPayload.ID, TrainerShowcasePokemonPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerTagSelectPayload.ID, TrainerTagSelectPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerTagPurchasePayload.ID, TrainerTagPurchasePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerRankPurchasePayload.ID, TrainerRankPurchasePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PoketrackerSelectPayload.ID, PoketrackerSelectPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(BiomeCompassSelectPayload.ID, BiomeCompassSelectPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerNewFeatureEditorSavePayload.ID, TrainerNewFeatureEditorSavePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerQuestEditorSavePayload.ID, TrainerQuestEditorSavePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerQuestEditorPlayerRequestPayload.ID, TrainerQuestEditorPlayerRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerQuestEditorPlayerQuestUpdatePayload.ID, TrainerQuestEditorPlayerQuestUpdatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerQuestEditorPlayerQuestBranchResetPayload.ID, TrainerQuestEditorPlayerQuestBranchResetPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ArmorForgeCraftPayload.ID, ArmorForgeCraftPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ArmorForgeItemPurchasePayload.ID, ArmorForgeItemPurchasePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(WildPokemonIvRequestPayload.ID, WildPokemonIvRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PlayerShopActionPayload.ID, PlayerShopActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PlayerShopAdminActionPayload.ID, PlayerShopAdminActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PlayerWarpActionPayload.ID, PlayerWarpActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RankedLeadSelectPayload.ID, RankedLeadSelectPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PlayerCosmeticActionPayload.ID, PlayerCosmeticActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SpawnZoneEditorActionPayload.ID, SpawnZoneEditorActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(GtsActionPayload.ID, GtsActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(GuildMemberPresenceRequestPayload.ID, GuildMemberPresenceRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(BoutiqueActionPayload.ID, BoutiqueActionPayload.CODEC);
        // This is the last registration. Any new payload type must be added inside this method, in
        // the list for its direction, before code on either end sends or receives it.
        PayloadTypeRegistry.playC2S().register(KitActionPayload.ID, KitActionPayload.CODEC);
    }

    /**
     * Builds a namespaced id, for example "ralrovio:" + path. The path must hold only characters
     * valid in an identifier path, or construction throws.
     */
    public static class_2960 getIdentifier(final String path){
        // method_60655 combines MOD_ID as the namespace with the given path. For example,
        // getIdentifier("kit") yields namespace "ralrovio" and path "kit". Two calls with equal
        // paths produce equal ids, so results can be compared or used as map keys.
        return class_2960.method_60655(MOD_ID, path);
    }

}
