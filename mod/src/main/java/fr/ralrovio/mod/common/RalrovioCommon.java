/*
 * Sets up the mod's shared content and its network protocol in one pass. onInitialize first
 * registers the item group and runs the static initializers for sounds, items, blocks, horde
 * blocks and block entities. It then binds every custom payload ID to its CODEC in a Fabric
 * PayloadTypeRegistry chosen by phase (configuration or play) and by direction (server-to-client
 * or client-to-server). No state is shared apart from the constant MOD_ID and the fixed version
 * value, and getIdentifier is a static helper built on MOD_ID. onInitialize must run once, before
 * any of these payloads is sent or received.
 */
package fr.ralrovio.mod.common;

import fr.ralrovio.mod.common.horde.HordeBlocks;
import fr.ralrovio.mod.common.packet.client.ArceusAltarSummonPayload;
import fr.ralrovio.mod.common.packet.client.ArmorForgeCraftPayload;
import fr.ralrovio.mod.common.packet.client.ArmorForgeItemPurchasePayload;
import fr.ralrovio.mod.common.packet.client.ArmorVisibilityTogglePayload;
import fr.ralrovio.mod.common.packet.client.BattlePassActionPayload;
import fr.ralrovio.mod.common.packet.client.BattleTowerActionPayload;
import fr.ralrovio.mod.common.packet.client.BattleTowerEditorActionPayload;
import fr.ralrovio.mod.common.packet.client.BattleTowerTeamRequestPayload;
import fr.ralrovio.mod.common.packet.client.BingoRequestPayload;
import fr.ralrovio.mod.common.packet.client.BiomeCompassSelectPayload;
import fr.ralrovio.mod.common.packet.client.BoutiqueActionPayload;
import fr.ralrovio.mod.common.packet.client.ChatEmotePermissionsRequestPayload;
import fr.ralrovio.mod.common.packet.client.ClientModsReportPayload;
import fr.ralrovio.mod.common.packet.client.CutTreeAdminActionPayload;
import fr.ralrovio.mod.common.packet.client.CutTreeInteractPayload;
import fr.ralrovio.mod.common.packet.client.CutTreeStateRequestPayload;
import fr.ralrovio.mod.common.packet.client.CutTreeUsePayload;
import fr.ralrovio.mod.common.packet.client.ElevatorAccessActionPayload;
import fr.ralrovio.mod.common.packet.client.FusionLabActionPayload;
import fr.ralrovio.mod.common.packet.client.GenesisActionPayload;
import fr.ralrovio.mod.common.packet.client.GtsActionPayload;
import fr.ralrovio.mod.common.packet.client.GuildMemberPresenceRequestPayload;
import fr.ralrovio.mod.common.packet.client.HordeActionPayload;
import fr.ralrovio.mod.common.packet.client.HordeMenuActionPayload;
import fr.ralrovio.mod.common.packet.client.KitActionPayload;
import fr.ralrovio.mod.common.packet.client.NavigationActionPayload;
import fr.ralrovio.mod.common.packet.client.PlanningRequestPayload;
import fr.ralrovio.mod.common.packet.client.PlayerCosmeticActionPayload;
import fr.ralrovio.mod.common.packet.client.PlayerSettingsActionPayload;
import fr.ralrovio.mod.common.packet.client.PlayerShopActionPayload;
import fr.ralrovio.mod.common.packet.client.PlayerShopAdminActionPayload;
import fr.ralrovio.mod.common.packet.client.PlayerWarpActionPayload;
import fr.ralrovio.mod.common.packet.client.PokedexRewardsActionPayload;
import fr.ralrovio.mod.common.packet.client.PoketrackerSelectPayload;
import fr.ralrovio.mod.common.packet.client.RankedBattleRequestResendPayload;
import fr.ralrovio.mod.common.packet.client.RankedLeadSelectPayload;
import fr.ralrovio.mod.common.packet.client.RankedMenuActionPayload;
import fr.ralrovio.mod.common.packet.client.SacrificeActionPayload;
import fr.ralrovio.mod.common.packet.client.ShinyRerollActionPayload;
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
import fr.ralrovio.mod.common.packet.server.BattlePassLeaderboardPayload;
import fr.ralrovio.mod.common.packet.server.BattlePassSourcesPayload;
import fr.ralrovio.mod.common.packet.server.BattlePassStatePayload;
import fr.ralrovio.mod.common.packet.server.BattleTowerEditorPayload;
import fr.ralrovio.mod.common.packet.server.BattleTowerRankingPayload;
import fr.ralrovio.mod.common.packet.server.BattleTowerStatePayload;
import fr.ralrovio.mod.common.packet.server.BattleTowerTeamPayload;
import fr.ralrovio.mod.common.packet.server.BingoStatePayload;
import fr.ralrovio.mod.common.packet.server.BiomeCompassHudPayload;
import fr.ralrovio.mod.common.packet.server.BiomeCompassPayload;
import fr.ralrovio.mod.common.packet.server.BossBarHudPayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueGiftQuotePayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueLargeBundlesPayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueScreenPayload;
import fr.ralrovio.mod.common.packet.server.CameraShakePayload;
import fr.ralrovio.mod.common.packet.server.ChatEmotePermissionsPayload;
import fr.ralrovio.mod.common.packet.server.ClientBuildPayload;
import fr.ralrovio.mod.common.packet.server.ClientModsRequestPayload;
import fr.ralrovio.mod.common.packet.server.CommandServerPayload;
import fr.ralrovio.mod.common.packet.server.CratePreviewPayload;
import fr.ralrovio.mod.common.packet.server.CutTreeAdminPayload;
import fr.ralrovio.mod.common.packet.server.CutTreePromptPayload;
import fr.ralrovio.mod.common.packet.server.CutTreeStatePayload;
import fr.ralrovio.mod.common.packet.server.DiscordPresencePayload;
import fr.ralrovio.mod.common.packet.server.ElevatorAccessPayload;
import fr.ralrovio.mod.common.packet.server.FusionLabStatePayload;
import fr.ralrovio.mod.common.packet.server.GenesisStatePayload;
import fr.ralrovio.mod.common.packet.server.GtsPokemonSummaryPayload;
import fr.ralrovio.mod.common.packet.server.GtsScreenPayload;
import fr.ralrovio.mod.common.packet.server.GuildMemberPresencePayload;
import fr.ralrovio.mod.common.packet.server.HalloweenCandyResultPayload;
import fr.ralrovio.mod.common.packet.server.HordeFramePayload;
import fr.ralrovio.mod.common.packet.server.HordeMenuStatePayload;
import fr.ralrovio.mod.common.packet.server.HordeResumePayload;
import fr.ralrovio.mod.common.packet.server.HordeRunPayload;
import fr.ralrovio.mod.common.packet.server.HordeWirePayload;
import fr.ralrovio.mod.common.packet.server.KitScreenPayload;
import fr.ralrovio.mod.common.packet.server.NavigationStatePayload;
import fr.ralrovio.mod.common.packet.server.PlanningStatePayload;
import fr.ralrovio.mod.common.packet.server.PlayerCosmeticEquipmentPayload;
import fr.ralrovio.mod.common.packet.server.PlayerCosmeticMenuPayload;
import fr.ralrovio.mod.common.packet.server.PlayerSettingsPayload;
import fr.ralrovio.mod.common.packet.server.PlayerShopAdminPayload;
import fr.ralrovio.mod.common.packet.server.PlayerShopHudConfigPayload;
import fr.ralrovio.mod.common.packet.server.PlayerShopPayload;
import fr.ralrovio.mod.common.packet.server.PlayerWarpDirectoryPayload;
import fr.ralrovio.mod.common.packet.server.PokedexRewardsStatePayload;
import fr.ralrovio.mod.common.packet.server.PoketrackerHudPayload;
import fr.ralrovio.mod.common.packet.server.PoketrackerPayload;
import fr.ralrovio.mod.common.packet.server.RankedBattleRequestCheckPayload;
import fr.ralrovio.mod.common.packet.server.RankedLeadSelectionClosePayload;
import fr.ralrovio.mod.common.packet.server.RankedLeadSelectionPayload;
import fr.ralrovio.mod.common.packet.server.RankedLeadSelectionStatusPayload;
import fr.ralrovio.mod.common.packet.server.RankedMenuStatePayload;
import fr.ralrovio.mod.common.packet.server.SacrificeStatePayload;
import fr.ralrovio.mod.common.packet.server.ShinyRerollStatePayload;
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
import fr.ralrovio.mod.common.pokeball.RalrovioPokeBalls;

import lombok.Getter;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import xyz.tortano.extras.network.BungeeCordPayload;

/**
 * Holds no mutable state, since its only fields are the constant MOD_ID and the final version, so
 * an instance exists only to call onInitialize and to read getVersion.
 */
public class RalrovioCommon {

    /**
     * This is the namespace that getIdentifier passes as its first argument; because it is a
     * public compile-time constant, it is inlined wherever other classes read it.
     */
    public static final String MOD_ID = "ralrovio";

    @Getter
    private final int version = 1;

    /**
     * Static, so it can be called before or without an instance. For example,
     * getIdentifier("example") passes "ralrovio" and "example" to class_2960.method_60655 and
     * returns what that call builds.
     */
    public static class_2960 getIdentifier(String path) {
        // No check is made on path here, so a null or empty path is handed on unchanged and any
        // validation is left to class_2960.method_60655.
        return class_2960.method_60655(MOD_ID, path);
    }

    /**
     * Registers content first and payload types second, and every call is unconditional. It must
     * therefore run once per load, because a second call would try to register the same keys and
     * IDs again, which the registries reject.
     */
    public void onInitialize() {
        // Adds RalrovioItemGroup.MAIN_ITEM_GROUP under MAIN_ITEM_GROUP_KEY to
        // class_7923.field_44687 through class_2378.method_39197, and does so before the item,
        // block and block entity initializers below run.
        class_2378.method_39197(class_7923.field_44687, RalrovioItemGroup.MAIN_ITEM_GROUP_KEY, RalrovioItemGroup.MAIN_ITEM_GROUP);
        // The static initializers run in a fixed order: sounds, items, blocks, horde blocks, then
        // block entities. Moving a call changes which registrations already exist when the next
        // one runs.
        RalrovioSounds.initialize();
        RalrovioItems.initialize();
        RalrovioPokeBalls.initialize();
        RalrovioBlocks.initialize();
        // HordeBlocks is initialized between the main block set and the block entities, so
        // anything it registers already exists when RalrovioBlockEntities.initialize runs.
        HordeBlocks.initialize();
        // This is the last content step; after it returns, only payload type registration remains.
        RalrovioBlockEntities.initialize();

        // Each call binds a payload's ID to its CODEC in one registry picked by phase and
        // direction. With playS2C, the server encodes with CODEC and the client decodes with it
        // during play, and the binding must exist before the first send or receive of that type.
        PayloadTypeRegistry.playS2C().register(BossBarHudPayload.ID, BossBarHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BattleFieldVisualPayload.ID, BattleFieldVisualPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CameraShakePayload.ID, CameraShakePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ChatEmotePermissionsPayload.ID, ChatEmotePermissionsPayload.CODEC);
        // VersionServerPayload goes from server to client during play, and VersionClientPayload is
        // registered further down for the opposite direction, so each direction has its own ID and
        // codec.
        PayloadTypeRegistry.playS2C().register(VersionServerPayload.ID, VersionServerPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DiscordPresencePayload.ID, DiscordPresencePayload.CODEC);
        // Registered only for the configuration phase, so this payload can be sent while the
        // connection is still configuring but not once play has begun, because playS2C never
        // learns its ID.
        PayloadTypeRegistry.configurationS2C().register(ClientBuildPayload.ID, ClientBuildPayload.CODEC);
        // Same phase as the line above; together these are the only server-to-client payloads
        // available before play starts.
        PayloadTypeRegistry.configurationS2C().register(ClientModsRequestPayload.ID, ClientModsRequestPayload.CODEC);
        // ClientModsReportPayload is the one type registered in two registries, configurationC2S
        // here and playC2S on the next line. The registries are separate, so the same ID may
        // appear in both, and the client can send the report in either phase.
        PayloadTypeRegistry.configurationC2S().register(ClientModsReportPayload.ID, ClientModsReportPayload.CODEC);
        // Without this play registration, a report sent after configuration has ended would have
        // no codec and could not be encoded or decoded.
        PayloadTypeRegistry.playC2S().register(ClientModsReportPayload.ID, ClientModsReportPayload.CODEC);
        // From here on every call is in the play phase. The order of these lines does not change
        // the wire format, because custom payloads are identified by their ID rather than by their
        // position.
        // The BungeeCord channel carries raw bytes both ways between the server and its proxy.
        PayloadTypeRegistry.playS2C().register(BungeeCordPayload.ID, BungeeCordPayload.PACKET_CODEC);
        PayloadTypeRegistry.playC2S().register(BungeeCordPayload.ID, BungeeCordPayload.PACKET_CODEC);
        PayloadTypeRegistry.playS2C().register(CommandServerPayload.ID, CommandServerPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TimedSpawnerLegendHudPayload.ID, TimedSpawnerLegendHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TimedSpawnerLegendHudSyncPayload.ID, TimedSpawnerLegendHudSyncPayload.CODEC);
        // Only the server-to-client half of this feature is here; ElevatorAccessActionPayload is
        // registered much later as client-to-server, so the two halves of a feature are not always
        // adjacent.
        PayloadTypeRegistry.playS2C().register(ElevatorAccessPayload.ID, ElevatorAccessPayload.CODEC);
        // These are three server-to-client cut tree types; the four client-to-server counterparts,
        // from CutTreeInteractPayload to CutTreeAdminActionPayload, are registered later.
        PayloadTypeRegistry.playS2C().register(CutTreePromptPayload.ID, CutTreePromptPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CutTreeStatePayload.ID, CutTreeStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CutTreeAdminPayload.ID, CutTreeAdminPayload.CODEC);
        // The strength boulder set mirrors the cut tree set, with three server-to-client types
        // here and five client-to-server types registered further down.
        PayloadTypeRegistry.playS2C().register(StrengthBoulderPromptPayload.ID, StrengthBoulderPromptPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StrengthBoulderAdminPayload.ID, StrengthBoulderAdminPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StrengthBoulderStatePayload.ID, StrengthBoulderStatePayload.CODEC);
        // From here to the Pokedex rewards lines, most features register as an adjacent pair: a
        // state payload sent by the server, followed by an action payload sent by the client.
        PayloadTypeRegistry.playS2C().register(GenesisStatePayload.ID, GenesisStatePayload.CODEC);
        // With playC2S, the client encodes with CODEC and the server decodes with it, so a type
        // registered only here cannot be sent by the server.
        PayloadTypeRegistry.playC2S().register(GenesisActionPayload.ID, GenesisActionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SacrificeStatePayload.ID, SacrificeStatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SacrificeActionPayload.ID, SacrificeActionPayload.CODEC);
        // Shiny reroll and fusion lab follow the same state-then-action pairing as the lines
        // above.
        PayloadTypeRegistry.playS2C().register(ShinyRerollStatePayload.ID, ShinyRerollStatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ShinyRerollActionPayload.ID, ShinyRerollActionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(FusionLabStatePayload.ID, FusionLabStatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(FusionLabActionPayload.ID, FusionLabActionPayload.CODEC);
        // Battle tower uses seven IDs over the next lines. State, ranking, team and editor
        // payloads go to the client, while action, team request and editor action payloads come
        // back to the server.
        PayloadTypeRegistry.playS2C().register(BattleTowerStatePayload.ID, BattleTowerStatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(BattleTowerActionPayload.ID, BattleTowerActionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BattleTowerRankingPayload.ID, BattleTowerRankingPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BattleTowerTeamPayload.ID, BattleTowerTeamPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(BattleTowerTeamRequestPayload.ID, BattleTowerTeamRequestPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BattleTowerEditorPayload.ID, BattleTowerEditorPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(BattleTowerEditorActionPayload.ID, BattleTowerEditorActionPayload.CODEC);
        // Bingo pairs a server state type with a client request type; the registry records only
        // direction, not whether a payload is a request or a reply.
        PayloadTypeRegistry.playS2C().register(BingoStatePayload.ID, BingoStatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(BingoRequestPayload.ID, BingoRequestPayload.CODEC);
        // Pokedex rewards is the last adjacent pair before a long run of server-to-client
        // registrations.
        PayloadTypeRegistry.playS2C().register(PokedexRewardsStatePayload.ID, PokedexRewardsStatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PokedexRewardsActionPayload.ID, PokedexRewardsActionPayload.CODEC);
        // Two server-to-client altar types are registered here; the single client-to-server
        // ArceusAltarSummonPayload is registered further down.
        PayloadTypeRegistry.playS2C().register(ArceusAltarPayload.ID, ArceusAltarPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ArceusAltarFadePayload.ID, ArceusAltarFadePayload.CODEC);
        // Starts a run of trainer types that the server sends. The client's hub messages, such as
        // TrainerHubOpenPayload and TrainerHubPageViewPayload, are registered in the
        // client-to-server block later.
        PayloadTypeRegistry.playS2C().register(TrainerHubPayload.ID, TrainerHubPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerMenuGuidePayload.ID, TrainerMenuGuidePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerGuiSoundsPayload.ID, TrainerGuiSoundsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerPinnedQuestsHudPayload.ID, TrainerPinnedQuestsHudPayload.CODEC);
        // Wonder trade registers two server-to-client types and one client-to-server type on
        // consecutive lines.
        PayloadTypeRegistry.playS2C().register(WonderTradeStatePayload.ID, WonderTradeStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(WonderTradeReelPayload.ID, WonderTradeReelPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(WonderTradeActionPayload.ID, WonderTradeActionPayload.CODEC);
        // TrainerProfileLikeStatePayload goes to the client; the matching
        // TrainerProfileLikePayload from the client is registered in the later block.
        PayloadTypeRegistry.playS2C().register(TrainerProfileLikeStatePayload.ID, TrainerProfileLikeStatePayload.CODEC);
        // Poketracker and biome compass each register two server-to-client types here and a single
        // select payload from the client further down.
        PayloadTypeRegistry.playS2C().register(PoketrackerPayload.ID, PoketrackerPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PoketrackerHudPayload.ID, PoketrackerHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BiomeCompassPayload.ID, BiomeCompassPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BiomeCompassHudPayload.ID, BiomeCompassHudPayload.CODEC);
        // Everything from here through TrainerRewardAnimationPayload is server-to-client. The
        // editor counterparts (feature save, quest save, player request, quest update, branch
        // reset) are registered client-to-server later.
        PayloadTypeRegistry.playS2C().register(TrainerNametagLevelsPayload.ID, TrainerNametagLevelsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerNewFeatureEditorPayload.ID, TrainerNewFeatureEditorPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerQuestEditorPayload.ID, TrainerQuestEditorPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerQuestEditorPlayerPayload.ID, TrainerQuestEditorPlayerPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerQuestNpcHudPayload.ID, TrainerQuestNpcHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerTutorialGuidancePayload.ID, TrainerTutorialGuidancePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerRequiredSkillPayload.ID, TrainerRequiredSkillPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerRewardAnimationPayload.ID, TrainerRewardAnimationPayload.CODEC);
        // A single server-to-client type with no client-to-server counterpart in this method.
        PayloadTypeRegistry.playS2C().register(HalloweenCandyResultPayload.ID, HalloweenCandyResultPayload.CODEC);
        // Armor forge sends three types to the client here and receives two,
        // ArmorForgeCraftPayload and ArmorForgeItemPurchasePayload, which are registered later.
        PayloadTypeRegistry.playS2C().register(ArmorForgePayload.ID, ArmorForgePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ArmorForgePurchaseResultPayload.ID, ArmorForgePurchaseResultPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ArmorForgeResultPayload.ID, ArmorForgeResultPayload.CODEC);
        // Its client request, WildPokemonIvRequestPayload, is registered later in the
        // client-to-server block.
        PayloadTypeRegistry.playS2C().register(WildPokemonIvDataPayload.ID, WildPokemonIvDataPayload.CODEC);
        // Player shop sends three types to the client; its action and admin action types from the
        // client are registered later, next to PlayerWarpActionPayload.
        PayloadTypeRegistry.playS2C().register(PlayerShopPayload.ID, PlayerShopPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlayerShopHudConfigPayload.ID, PlayerShopHudConfigPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlayerShopAdminPayload.ID, PlayerShopAdminPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlayerWarpDirectoryPayload.ID, PlayerWarpDirectoryPayload.CODEC);
        // Four ranked types go to the client here. RankedLeadSelectPayload and
        // RankedBattleRequestResendPayload come from the client later, and the ranked menu pair is
        // registered on its own further down.
        PayloadTypeRegistry.playS2C().register(RankedLeadSelectionPayload.ID, RankedLeadSelectionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RankedLeadSelectionStatusPayload.ID, RankedLeadSelectionStatusPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RankedLeadSelectionClosePayload.ID, RankedLeadSelectionClosePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RankedBattleRequestCheckPayload.ID, RankedBattleRequestCheckPayload.CODEC);
        // Another adjacent pair: one type to the client, followed by its action type from the
        // client.
        PayloadTypeRegistry.playS2C().register(TrainerHuntsPayload.ID, TrainerHuntsPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerHuntActionPayload.ID, TrainerHuntActionPayload.CODEC);
        // Wardrobe registers both directions here, while the cosmetic menu's
        // PlayerCosmeticActionPayload is registered much later.
        PayloadTypeRegistry.playS2C().register(WardrobeMenuPayload.ID, WardrobeMenuPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(WardrobeActionPayload.ID, WardrobeActionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlayerCosmeticMenuPayload.ID, PlayerCosmeticMenuPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlayerCosmeticEquipmentPayload.ID, PlayerCosmeticEquipmentPayload.CODEC);
        // Its client-side counterpart, SpawnZoneEditorActionPayload, is registered later.
        PayloadTypeRegistry.playS2C().register(SpawnZoneEditorPayload.ID, SpawnZoneEditorPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SpawnZoneLootDefaultsPayload.ID, SpawnZoneLootDefaultsPayload.CODEC);
        // The GTS, guild presence, boutique, kit and crate types all go to the client.
        // GtsActionPayload, GuildMemberPresenceRequestPayload, BoutiqueActionPayload and
        // KitActionPayload come back later, and CratePreviewPayload has no client counterpart in
        // this method.
        PayloadTypeRegistry.playS2C().register(GtsPokemonSummaryPayload.ID, GtsPokemonSummaryPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GtsScreenPayload.ID, GtsScreenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuildMemberPresencePayload.ID, GuildMemberPresencePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BoutiqueGiftQuotePayload.ID, BoutiqueGiftQuotePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BoutiqueScreenPayload.ID, BoutiqueScreenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BoutiqueLargeBundlesPayload.ID, BoutiqueLargeBundlesPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(KitScreenPayload.ID, KitScreenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CratePreviewPayload.ID, CratePreviewPayload.CODEC);
        // Starts the main client-to-server block; each type here can arrive at the server, which
        // decodes it with the codec given on its line.
        PayloadTypeRegistry.playC2S().register(ArmorVisibilityTogglePayload.ID, ArmorVisibilityTogglePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ChatEmotePermissionsRequestPayload.ID, ChatEmotePermissionsRequestPayload.CODEC);
        // This is the opposite-direction partner of VersionServerPayload; the two use distinct IDs
        // in distinct registries.
        PayloadTypeRegistry.playC2S().register(VersionClientPayload.ID, VersionClientPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ElevatorAccessActionPayload.ID, ElevatorAccessActionPayload.CODEC);
        // Four cut tree types from the client; together with the three server-to-client types
        // registered earlier, the feature uses seven IDs.
        PayloadTypeRegistry.playC2S().register(CutTreeInteractPayload.ID, CutTreeInteractPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(CutTreeUsePayload.ID, CutTreeUsePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(CutTreeStateRequestPayload.ID, CutTreeStateRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(CutTreeAdminActionPayload.ID, CutTreeAdminActionPayload.CODEC);
        // Five strength boulder types come from the client, making eight with the three sent by
        // the server.
        PayloadTypeRegistry.playC2S().register(StrengthBoulderUsePayload.ID, StrengthBoulderUsePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(StrengthBoulderInteractPayload.ID, StrengthBoulderInteractPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(StrengthBoulderStateRequestPayload.ID, StrengthBoulderStateRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(StrengthBoulderBreakPayload.ID, StrengthBoulderBreakPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(StrengthBoulderAdminActionPayload.ID, StrengthBoulderAdminActionPayload.CODEC);
        // The only client-to-server altar type; the two altar types the server sends were
        // registered earlier.
        PayloadTypeRegistry.playC2S().register(ArceusAltarSummonPayload.ID, ArceusAltarSummonPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerDoubleJumpPayload.ID, TrainerDoubleJumpPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerHubOpenPayload.ID, TrainerHubOpenPayload.CODEC);
        // Ranked menu, battle pass, navigation, planning and player settings each register their
        // client message right next to their server message, unlike the split blocks elsewhere.
        PayloadTypeRegistry.playC2S().register(RankedMenuActionPayload.ID, RankedMenuActionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RankedMenuStatePayload.ID, RankedMenuStatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(BattlePassActionPayload.ID, BattlePassActionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BattlePassStatePayload.ID, BattlePassStatePayload.CODEC);
        // Battle pass sends three types to the client against one from the client.
        PayloadTypeRegistry.playS2C().register(BattlePassLeaderboardPayload.ID, BattlePassLeaderboardPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BattlePassSourcesPayload.ID, BattlePassSourcesPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(NavigationActionPayload.ID, NavigationActionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(NavigationStatePayload.ID, NavigationStatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PlanningRequestPayload.ID, PlanningRequestPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlanningStatePayload.ID, PlanningStatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PlayerSettingsActionPayload.ID, PlayerSettingsActionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlayerSettingsPayload.ID, PlayerSettingsPayload.CODEC);
        // From here through TrainerQuestEditorPlayerQuestBranchResetPayload, every registration is
        // client-to-server, and most answer server types registered in the trainer run above.
        PayloadTypeRegistry.playC2S().register(TrainerHubPageViewPayload.ID, TrainerHubPageViewPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerPublicProfileRequestPayload.ID, TrainerPublicProfileRequestPayload.CODEC);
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
        // These are the editor save and player edit types from the client; their server-side views
        // are registered earlier with TrainerNewFeatureEditorPayload and the TrainerQuestEditor
        // types.
        PayloadTypeRegistry.playC2S().register(TrainerNewFeatureEditorSavePayload.ID, TrainerNewFeatureEditorSavePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerQuestEditorSavePayload.ID, TrainerQuestEditorSavePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerQuestEditorPlayerRequestPayload.ID, TrainerQuestEditorPlayerRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerQuestEditorPlayerQuestUpdatePayload.ID, TrainerQuestEditorPlayerQuestUpdatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerQuestEditorPlayerQuestBranchResetPayload.ID, TrainerQuestEditorPlayerQuestBranchResetPayload.CODEC);
        // The remaining client-to-server types belong to features whose server-to-client halves
        // were registered earlier.
        PayloadTypeRegistry.playC2S().register(ArmorForgeCraftPayload.ID, ArmorForgeCraftPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ArmorForgeItemPurchasePayload.ID, ArmorForgeItemPurchasePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(WildPokemonIvRequestPayload.ID, WildPokemonIvRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PlayerShopActionPayload.ID, PlayerShopActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PlayerShopAdminActionPayload.ID, PlayerShopAdminActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PlayerWarpActionPayload.ID, PlayerWarpActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RankedLeadSelectPayload.ID, RankedLeadSelectPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RankedBattleRequestResendPayload.ID, RankedBattleRequestResendPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PlayerCosmeticActionPayload.ID, PlayerCosmeticActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SpawnZoneEditorActionPayload.ID, SpawnZoneEditorActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(GtsActionPayload.ID, GtsActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(GuildMemberPresenceRequestPayload.ID, GuildMemberPresenceRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(BoutiqueActionPayload.ID, BoutiqueActionPayload.CODEC);
        // This is the last type in the main list; the horde payloads below follow the same rules
        // and are grouped separately.
        PayloadTypeRegistry.playC2S().register(KitActionPayload.ID, KitActionPayload.CODEC);
        // Hordes
        PayloadTypeRegistry.playS2C().register(HordeFramePayload.ID, HordeFramePayload.CODEC);
        // Five horde types go to the client, using the same playS2C registry as the rest.
        PayloadTypeRegistry.playS2C().register(HordeRunPayload.ID, HordeRunPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(HordeMenuStatePayload.ID, HordeMenuStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(HordeResumePayload.ID, HordeResumePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(HordeWirePayload.ID, HordeWirePayload.CODEC);
        // Two horde types from the client close the registration; any type added after this point
        // would still have to be registered before its first send.
        PayloadTypeRegistry.playC2S().register(HordeActionPayload.ID, HordeActionPayload.CODEC);
        // This is the last registration, so once onInitialize returns, every ID listed here has a
        // codec in its registry.
        PayloadTypeRegistry.playC2S().register(HordeMenuActionPayload.ID, HordeMenuActionPayload.CODEC);
    }

}
