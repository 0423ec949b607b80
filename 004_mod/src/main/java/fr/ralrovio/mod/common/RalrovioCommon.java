/*
 * Sets up the mod's shared content and network protocol. The constructor does nothing, so all the
 * work happens when onInitialize runs. That method registers the creative tab built in
 * RalrovioItemGroup and runs the static initialize of the sound, item, block and block entity
 * holders. It then declares every custom payload type with Fabric's PayloadTypeRegistry, first the
 * types the server sends and then the types the client sends. Each payload class supplies a static
 * ID and CODEC that tie a network channel to its encoder and decoder. getIdentifier builds names
 * in the ralrovio namespace, and RalrovioItemGroup uses it to name its tab.
 */
package fr.ralrovio.mod.common;

import fr.ralrovio.mod.common.packet.client.ArceusAltarSummonPayload;
import fr.ralrovio.mod.common.packet.client.ArmorForgeCraftPayload;
import fr.ralrovio.mod.common.packet.client.ArmorForgeItemPurchasePayload;
import fr.ralrovio.mod.common.packet.client.ArmorVisibilityTogglePayload;
import fr.ralrovio.mod.common.packet.client.BiomeCompassSelectPayload;
import fr.ralrovio.mod.common.packet.client.ElevatorAccessActionPayload;
import fr.ralrovio.mod.common.packet.client.PlayerShopActionPayload;
import fr.ralrovio.mod.common.packet.client.PlayerShopAdminActionPayload;
import fr.ralrovio.mod.common.packet.client.PlayerWarpActionPayload;
import fr.ralrovio.mod.common.packet.client.PoketrackerSelectPayload;
import fr.ralrovio.mod.common.packet.client.RankedLeadSelectPayload;
import fr.ralrovio.mod.common.packet.client.TrainerDoubleJumpPayload;
import fr.ralrovio.mod.common.packet.client.TrainerHubOpenPayload;
import fr.ralrovio.mod.common.packet.client.TrainerNametagRequestPayload;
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
import fr.ralrovio.mod.common.packet.client.VersionClientPayload;
import fr.ralrovio.mod.common.packet.client.WildPokemonIvRequestPayload;
import fr.ralrovio.mod.common.packet.server.ArceusAltarFadePayload;
import fr.ralrovio.mod.common.packet.server.ArceusAltarPayload;
import fr.ralrovio.mod.common.packet.server.ArmorForgePayload;
import fr.ralrovio.mod.common.packet.server.ArmorForgePurchaseResultPayload;
import fr.ralrovio.mod.common.packet.server.ArmorForgeResultPayload;
import fr.ralrovio.mod.common.packet.server.BattleFieldVisualPayload;
import fr.ralrovio.mod.common.packet.server.BiomeCompassHudPayload;
import fr.ralrovio.mod.common.packet.server.BiomeCompassPayload;
import fr.ralrovio.mod.common.packet.server.BossBarHudPayload;
import fr.ralrovio.mod.common.packet.server.CameraShakePayload;
import fr.ralrovio.mod.common.packet.server.CommandServerPayload;
import fr.ralrovio.mod.common.packet.server.ElevatorAccessPayload;
import fr.ralrovio.mod.common.packet.server.PlayerShopAdminPayload;
import fr.ralrovio.mod.common.packet.server.PlayerShopHudConfigPayload;
import fr.ralrovio.mod.common.packet.server.PlayerShopPayload;
import fr.ralrovio.mod.common.packet.server.PlayerWarpDirectoryPayload;
import fr.ralrovio.mod.common.packet.server.PoketrackerHudPayload;
import fr.ralrovio.mod.common.packet.server.PoketrackerPayload;
import fr.ralrovio.mod.common.packet.server.RankedLeadSelectionClosePayload;
import fr.ralrovio.mod.common.packet.server.RankedLeadSelectionPayload;
import fr.ralrovio.mod.common.packet.server.RankedLeadSelectionStatusPayload;
import fr.ralrovio.mod.common.packet.server.TimedSpawnerLegendHudPayload;
import fr.ralrovio.mod.common.packet.server.TimedSpawnerLegendHudSyncPayload;
import fr.ralrovio.mod.common.packet.server.TrainerGuiSoundsPayload;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import fr.ralrovio.mod.common.packet.server.TrainerNametagLevelsPayload;
import fr.ralrovio.mod.common.packet.server.TrainerPinnedQuestsHudPayload;
import fr.ralrovio.mod.common.packet.server.TrainerProfileLikeStatePayload;
import fr.ralrovio.mod.common.packet.server.TrainerQuestEditorPayload;
import fr.ralrovio.mod.common.packet.server.TrainerQuestEditorPlayerPayload;
import fr.ralrovio.mod.common.packet.server.TrainerQuestNpcHudPayload;
import fr.ralrovio.mod.common.packet.server.TrainerRewardAnimationPayload;
import fr.ralrovio.mod.common.packet.server.VersionServerPayload;
import fr.ralrovio.mod.common.packet.server.WildPokemonIvDataPayload;

import lombok.Getter;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Holds no state besides the fixed version number. Every call in onInitialize is static and
 * reaches global registries rather than fields of this object.
 */
public class RalrovioCommon {

    /**
     * Namespace used by getIdentifier. Changing it renames every identifier built through that
     * method, such as the tab key ralrovio:main_item_group, so any identifier stored or sent under
     * the old namespace would no longer match.
     */
    public static final String MOD_ID = "ralrovio";

    /**
     * Lombok generates getVersion() returning this value. The field is final and set inline, so
     * every instance reports 1.
     */
    @Getter
    private final int version = 1;

    /**
     * Does no work, so creating the object registers nothing. onInitialize must run before any
     * tab, item, block or payload registered there can be used.
     */
    public RalrovioCommon() {

    }

    /**
     * Has no guard against a second call, so calling it again repeats every registration below.
     * The order is: creative tab, then content holders, then server-to-client payloads, then
     * client-to-server payloads.
     */
    public void onInitialize() {
        // Passes the key and the tab from RalrovioItemGroup together with class_7923.field_44687.
        // That is the same object whose method_30517 result scopes the key, so the key and its
        // target match. Reading these fields loads RalrovioItemGroup, which builds both constants
        // before this call receives them.
        class_2378.method_39197(class_7923.field_44687, RalrovioItemGroup.MAIN_ITEM_GROUP_KEY, RalrovioItemGroup.MAIN_ITEM_GROUP);

        // Calls the static initialize of each content holder in turn. The tab registered above
        // already exists when they run.
        RalrovioSounds.initialize();
        RalrovioItems.initialize();
        RalrovioBlocks.initialize();
        RalrovioBlockEntities.initialize();
        
        // Registers the payload types the server sends to the client. Fabric needs a type
        // registered in its direction, with the CODEC that writes and reads it, before such a
        // payload can be sent or decoded. A type registered only under playS2C cannot travel from
        // client to server.
        PayloadTypeRegistry.playS2C().register(BossBarHudPayload.ID, BossBarHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BattleFieldVisualPayload.ID, BattleFieldVisualPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CameraShakePayload.ID, CameraShakePayload.CODEC);
        // By name, its counterpart VersionClientPayload is registered under playC2S below. Each
        // payload class here appears in exactly one direction.
        PayloadTypeRegistry.playS2C().register(VersionServerPayload.ID, VersionServerPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(CommandServerPayload.ID, CommandServerPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TimedSpawnerLegendHudPayload.ID, TimedSpawnerLegendHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TimedSpawnerLegendHudSyncPayload.ID, TimedSpawnerLegendHudSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ElevatorAccessPayload.ID, ElevatorAccessPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ArceusAltarPayload.ID, ArceusAltarPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ArceusAltarFadePayload.ID, ArceusAltarFadePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerHubPayload.ID, TrainerHubPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerGuiSoundsPayload.ID, TrainerGuiSoundsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerPinnedQuestsHudPayload.ID, TrainerPinnedQuestsHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerProfileLikeStatePayload.ID, TrainerProfileLikeStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PoketrackerPayload.ID, PoketrackerPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PoketrackerHudPayload.ID, PoketrackerHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BiomeCompassPayload.ID, BiomeCompassPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BiomeCompassHudPayload.ID, BiomeCompassHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerNametagLevelsPayload.ID, TrainerNametagLevelsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerQuestEditorPayload.ID, TrainerQuestEditorPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerQuestEditorPlayerPayload.ID, TrainerQuestEditorPlayerPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerQuestNpcHudPayload.ID, TrainerQuestNpcHudPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TrainerRewardAnimationPayload.ID, TrainerRewardAnimationPayload.CODEC);
        // Armor forge types span both directions. These three go to the client, while
        // ArmorForgeCraftPayload and ArmorForgeItemPurchasePayload are registered under playC2S. A
        // new forge message has to go in the registry that matches the side that sends it.
        PayloadTypeRegistry.playS2C().register(ArmorForgePayload.ID, ArmorForgePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ArmorForgePurchaseResultPayload.ID, ArmorForgePurchaseResultPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ArmorForgeResultPayload.ID, ArmorForgeResultPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(WildPokemonIvDataPayload.ID, WildPokemonIvDataPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlayerShopPayload.ID, PlayerShopPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlayerShopHudConfigPayload.ID, PlayerShopHudConfigPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlayerShopAdminPayload.ID, PlayerShopAdminPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlayerWarpDirectoryPayload.ID, PlayerWarpDirectoryPayload.CODEC);
        // The three RankedLeadSelection types are the last client-bound entries. Each type is
        // keyed by its own ID, so the position of an entry within its list does not tie it to any
        // other entry.
        PayloadTypeRegistry.playS2C().register(RankedLeadSelectionPayload.ID, RankedLeadSelectionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RankedLeadSelectionStatusPayload.ID, RankedLeadSelectionStatusPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RankedLeadSelectionClosePayload.ID, RankedLeadSelectionClosePayload.CODEC);

        // Registers the payload types the client sends to the server, each with the CODEC the
        // server uses to decode it. RankedLeadSelectPayload, at the end of this list, is the only
        // ranked-lead type sent in this direction.
        PayloadTypeRegistry.playC2S().register(ArmorVisibilityTogglePayload.ID, ArmorVisibilityTogglePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(VersionClientPayload.ID, VersionClientPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ElevatorAccessActionPayload.ID, ElevatorAccessActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ArceusAltarSummonPayload.ID, ArceusAltarSummonPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerDoubleJumpPayload.ID, TrainerDoubleJumpPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerHubOpenPayload.ID, TrainerHubOpenPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerPublicProfileRequestPayload.ID, TrainerPublicProfileRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerProfileLikePayload.ID, TrainerProfileLikePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerNametagRequestPayload.ID, TrainerNametagRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerQuestFavoritePayload.ID, TrainerQuestFavoritePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerSkillUpgradePayload.ID, TrainerSkillUpgradePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerShowcasePokemonPayload.ID, TrainerShowcasePokemonPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerTagSelectPayload.ID, TrainerTagSelectPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerTagPurchasePayload.ID, TrainerTagPurchasePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerRankPurchasePayload.ID, TrainerRankPurchasePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PoketrackerSelectPayload.ID, PoketrackerSelectPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(BiomeCompassSelectPayload.ID, BiomeCompassSelectPayload.CODEC);
        // These four TrainerQuestEditor types are the server-bound counterparts of
        // TrainerQuestEditorPayload and TrainerQuestEditorPlayerPayload, which are registered
        // under playS2C above. When changing one side of the editor protocol, check both lists.
        PayloadTypeRegistry.playC2S().register(TrainerQuestEditorSavePayload.ID, TrainerQuestEditorSavePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerQuestEditorPlayerRequestPayload.ID, TrainerQuestEditorPlayerRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerQuestEditorPlayerQuestUpdatePayload.ID, TrainerQuestEditorPlayerQuestUpdatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TrainerQuestEditorPlayerQuestBranchResetPayload.ID, TrainerQuestEditorPlayerQuestBranchResetPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ArmorForgeCraftPayload.ID, ArmorForgeCraftPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ArmorForgeItemPurchasePayload.ID, ArmorForgeItemPurchasePayload.CODEC);
        // WildPokemonIvRequestPayload is registered here, while WildPokemonIvDataPayload is
        // registered under playS2C. The two therefore travel on distinct IDs in opposite
        // directions.
        PayloadTypeRegistry.playC2S().register(WildPokemonIvRequestPayload.ID, WildPokemonIvRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PlayerShopActionPayload.ID, PlayerShopActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PlayerShopAdminActionPayload.ID, PlayerShopAdminActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(PlayerWarpActionPayload.ID, PlayerWarpActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RankedLeadSelectPayload.ID, RankedLeadSelectPayload.CODEC);
    }

    /**
     * Builds an identifier in the mod's namespace; for example, "main_item_group" becomes
     * ralrovio:main_item_group. The path must follow identifier rules, or creation fails.
     */
    public static class_2960 getIdentifier(String path) {return class_2960.method_60655(MOD_ID, path);}
}
