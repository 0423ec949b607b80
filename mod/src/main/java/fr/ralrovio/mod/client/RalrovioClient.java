/*
 * Client-side entry point that wires the mod's client features together when the game loads: it
 * runs the shared RalrovioCommon setup, registers renderers, HUD callbacks, key bindings, client
 * commands, tick handlers and one network receiver per server payload. Most receivers route the
 * payload straight to a screen or a client-state holder through the client's execute queue, and a
 * few keep HUD state in this instance's own fields instead. The HUD render events are built with
 * this instance and read that state back through its getters. The tick handler drains key presses
 * and then runs the night vision and double-jump logic. The JOIN and DISCONNECT listeners reset
 * the per-connection state so nothing carries over from one server session to the next.
 */
package fr.ralrovio.mod.client;

import fr.ralrovio.mod.client.arceus.ArceusAltarBlockRenderer;
import fr.ralrovio.mod.client.arceus.ArceusAltarFadeOverlay;
import fr.ralrovio.mod.client.arceus.ArceusAltarScreen;
import fr.ralrovio.mod.client.armor.ArmorForgeScreen;
import fr.ralrovio.mod.client.armor.RalrovioArmorItemRenderer;
import fr.ralrovio.mod.client.armor.RalrovioArmorRenderer;
import fr.ralrovio.mod.client.armor.RalrovioArmorVisibilityScreen;
import fr.ralrovio.mod.client.aura.RalrovioAuraParticles;
import fr.ralrovio.mod.client.battle.field.BattleFieldParticleController;
import fr.ralrovio.mod.client.battlepass.PokePassHubPage;
import fr.ralrovio.mod.client.battletower.BattleTowerEditorScreen;
import fr.ralrovio.mod.client.battletower.BattleTowerScreen;
import fr.ralrovio.mod.client.battletower.BattleTowerTeamView;
import fr.ralrovio.mod.client.boutique.BoutiqueScreen;
import fr.ralrovio.mod.client.compat.CobblemonRaidDensClientCompat;
import fr.ralrovio.mod.client.compat.XaeroMinimapCompat;
import fr.ralrovio.mod.client.cosmetic.PlayerAuraParticles;
import fr.ralrovio.mod.client.cosmetic.PlayerCosmeticClientState;
import fr.ralrovio.mod.client.cosmetic.PlayerCosmeticFeatureRenderer;
import fr.ralrovio.mod.client.crate.AnimatedCrateBlockRenderer;
import fr.ralrovio.mod.client.crate.AnimatedCrateItemRenderer;
import fr.ralrovio.mod.client.crate.CratePreviewScreen;
import fr.ralrovio.mod.client.cuttree.CutTreeAdminScreen;
import fr.ralrovio.mod.client.cuttree.CutTreeBlockRenderer;
import fr.ralrovio.mod.client.cuttree.CutTreeClientState;
import fr.ralrovio.mod.client.cuttree.CutTreePromptScreen;
import fr.ralrovio.mod.client.discord.DiscordPresence;
import fr.ralrovio.mod.client.elevator.ElevatorAccessScreen;
import fr.ralrovio.mod.client.event.BiomeCompassHudRenderEvent;
import fr.ralrovio.mod.client.event.BossBarRenderEvent;
import fr.ralrovio.mod.client.event.TimedSpawnerLegendHudRenderEvent;
import fr.ralrovio.mod.client.event.TrainerPinnedQuestsHudRenderEvent;
import fr.ralrovio.mod.client.fieldmove.FieldMoveKeyClientHandler;
import fr.ralrovio.mod.client.fusionlab.FusionLabScreen;
import fr.ralrovio.mod.client.genesis.GenesisBlockRenderer;
import fr.ralrovio.mod.client.genesis.GenesisClientState;
import fr.ralrovio.mod.client.guild.GuildMemberPresence;
import fr.ralrovio.mod.client.horde.HordeClient;
import fr.ralrovio.mod.client.integrity.ClientModScan;
import fr.ralrovio.mod.client.kit.KitScreen;
import fr.ralrovio.mod.client.navigation.NavigationHubPage;
import fr.ralrovio.mod.client.planning.PlanningHubPage;
import fr.ralrovio.mod.client.plushie.PokemonPlushieRenderer;
import fr.ralrovio.mod.client.raid.RaidFxClient;
import fr.ralrovio.mod.client.ranked.RankedBattleRequestSync;
import fr.ralrovio.mod.client.ranked.RankedHubPage;
import fr.ralrovio.mod.client.ranked.RankedLeadSelectionScreen;
import fr.ralrovio.mod.client.sacrifice.SacrificeScreen;
import fr.ralrovio.mod.client.settings.ClearLagFilter;
import fr.ralrovio.mod.client.settings.PlayerSettingsClient;
import fr.ralrovio.mod.client.shake.CameraShake;
import fr.ralrovio.mod.client.shake.CameraShakeClientService;
import fr.ralrovio.mod.client.shinyreroll.ShinyRerollScreen;
import fr.ralrovio.mod.client.shop.PlayerShopAdminScreen;
import fr.ralrovio.mod.client.shop.PlayerShopBlockRenderer;
import fr.ralrovio.mod.client.shop.PlayerShopHudRenderer;
import fr.ralrovio.mod.client.shop.PlayerShopScreen;
import fr.ralrovio.mod.client.spawnzone.SpawnZoneClientState;
import fr.ralrovio.mod.client.spawnzone.SpawnZoneLootScreen;
import fr.ralrovio.mod.client.spawnzone.SpawnZoneWandClient;
import fr.ralrovio.mod.client.strengthboulder.StrengthBoulderAdminScreen;
import fr.ralrovio.mod.client.strengthboulder.StrengthBoulderBlockRenderer;
import fr.ralrovio.mod.client.strengthboulder.StrengthBoulderClientState;
import fr.ralrovio.mod.client.strengthboulder.StrengthBoulderPromptScreen;
import fr.ralrovio.mod.client.trainer.BingoHubPage;
import fr.ralrovio.mod.client.trainer.PlayerWarpPreviewCapture;
import fr.ralrovio.mod.client.trainer.PokedexHubPage;
import fr.ralrovio.mod.client.trainer.TrackerSelectionScreen;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerHubScreen;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.client.trainer.TrainerNametagLevels;
import fr.ralrovio.mod.client.trainer.TrainerQuestEditorScreen;
import fr.ralrovio.mod.client.trainer.TrainerRewardAnimation;
import fr.ralrovio.mod.client.trainer.TutorialGuidanceClient;
import fr.ralrovio.mod.common.RalrovioBlockEntities;
import fr.ralrovio.mod.common.RalrovioBlocks;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.jade.WildPokemonIvProvider;
import fr.ralrovio.mod.common.packet.client.TrainerDoubleJumpPayload;
import fr.ralrovio.mod.common.packet.client.TrainerHubOpenPayload;
import fr.ralrovio.mod.common.packet.client.VersionClientPayload;
import fr.ralrovio.mod.common.packet.client.WildPokemonIvRequestPayload;
import fr.ralrovio.mod.common.packet.server.ArceusAltarFadePayload;
import fr.ralrovio.mod.common.packet.server.ArceusAltarPayload;
import fr.ralrovio.mod.common.packet.server.ArmorForgePayload;
import fr.ralrovio.mod.common.packet.server.ArmorForgePurchaseResultPayload;
import fr.ralrovio.mod.common.packet.server.ArmorForgeResultPayload;
import fr.ralrovio.mod.common.packet.server.BattlePassLeaderboardPayload;
import fr.ralrovio.mod.common.packet.server.BattlePassSourcesPayload;
import fr.ralrovio.mod.common.packet.server.BattlePassStatePayload;
import fr.ralrovio.mod.common.packet.server.BattleTowerEditorPayload;
import fr.ralrovio.mod.common.packet.server.BattleTowerRankingPayload;
import fr.ralrovio.mod.common.packet.server.BattleTowerStatePayload;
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
import fr.ralrovio.mod.common.packet.server.CommandServerPayload;
import fr.ralrovio.mod.common.packet.server.CratePreviewPayload;
import fr.ralrovio.mod.common.packet.server.CutTreeAdminPayload;
import fr.ralrovio.mod.common.packet.server.CutTreePromptPayload;
import fr.ralrovio.mod.common.packet.server.CutTreeStatePayload;
import fr.ralrovio.mod.common.packet.server.ElevatorAccessPayload;
import fr.ralrovio.mod.common.packet.server.FusionLabStatePayload;
import fr.ralrovio.mod.common.packet.server.GenesisStatePayload;
import fr.ralrovio.mod.common.packet.server.GtsPokemonSummaryPayload;
import fr.ralrovio.mod.common.packet.server.GtsScreenPayload;
import fr.ralrovio.mod.common.packet.server.GuildMemberPresencePayload;
import fr.ralrovio.mod.common.packet.server.HalloweenCandyResultPayload;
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
import fr.ralrovio.mod.common.packet.server.WardrobeMenuPayload;
import fr.ralrovio.mod.common.packet.server.WildPokemonIvDataPayload;
import fr.ralrovio.mod.common.settings.PlayerSetting;
import fr.ralrovio.mod.mixins.client.KeyBindingCategoryOrderAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.Getter;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_1074;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_5616;
import net.minecraft.class_746;
import net.minecraft.class_7472;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

/**
 * Single client initializer; the static instance plus the per-feature fields below hold state that
 * the HUD renderers and static helpers read between network updates and render frames.
 */
public class RalrovioClient implements ClientModInitializer {

    /**
     * Used as the translation key of the key binding category, as the key in the category order
     * map, and passed to HordeClient so its bindings join the same group.
     */
    private static final String KEYBIND_CATEGORY = "category.ralrovio";

    /**
     * Assigned as the first statement of onInitializeClient, so it stays null until the loader
     * runs this initializer; nightVisionKeyText guards against that.
     */
    @Getter private static RalrovioClient instance;
    @Getter private RalrovioCommon common;
    /**
     * Replaced wholesale by each BossBarHudPayload and reset to a fresh empty list on disconnect,
     * so readers should take the reference per frame rather than cache it.
     */
    @Getter private List<List<class_2561>> bossBarMessages = new ArrayList<>();
    /**
     * Created during initialization and fed by CameraShakePayload; each payload adds one
     * CameraShake to it.
     */
    @Getter private CameraShakeClientService shakeService;
    /**
     * Assigned once during initialization; the end-of-tick handler polls it, and a press sends a
     * TrainerHubOpenPayload for the "profile" page.
     */
    @Getter private class_304 trainerHubKeyBinding;
    /**
     * Exposed through nightVisionKeyText so UI text can show the player's current binding instead
     * of a fixed letter.
     */
    @Getter private class_304 nightVisionKeyBinding;
    @Getter private class_304 fieldMoveKeyBinding;
    /**
     * Player instance the tracked effect was added to; when the client's player object changes,
     * tracking is reset so an old instance is never compared against the new one.
     */
    @Getter private class_746 nightVisionPlayer;
    /**
     * The exact effect instance this class added, compared by identity so an effect of the same
     * type granted by anything else is never removed here.
     */
    @Getter private class_1293 clientNightVisionEffect;
    /**
     * Jump key state from the previous tick, used to fire only on the press edge and not on every
     * tick the key is held.
     */
    @Getter private boolean jumpKeyWasDown;
    /**
     * Set only after the jump key has been seen released while the player can double jump, so the
     * press that started the jump cannot also trigger the double jump.
     */
    @Getter private boolean doubleJumpArmed;
    /**
     * Whether the legend spawn countdown HUD is shown; paired with the deadline below, which is 0
     * whenever this is false.
     */
    private boolean legendTimerHudVisible;
    /**
     * Local System.nanoTime value at which the countdown reaches zero; 0 means no countdown.
     */
    @Getter private long legendTimerHudDeadlineNanos;
    /**
     * Biome compass HUD state, written only through setBiomeCompassHud so the name is cleared
     * whenever the HUD is inactive.
     */
    private boolean biomeCompassHudActive;
    private String biomeCompassName = "";
    private int biomeCompassTargetX;
    private int biomeCompassTargetY;
    private int biomeCompassTargetZ;
    /**
     * Poketracker HUD state; the id and name are normalised to empty strings and found is forced
     * false whenever the HUD is inactive.
     */
    private boolean poketrackerHudActive;
    @Getter private String poketrackerPokemonId = "";
    private String poketrackerPokemonName = "";
    private boolean poketrackerFound;
    private int poketrackerTargetX;
    private int poketrackerTargetZ;
    /**
     * Quest NPC pointer HUD state, set from TrainerQuestNpcHudPayload and cleared on disconnect.
     */
    private boolean questNpcHudActive;
    private String questNpcHudLabel = "";
    private int questNpcHudTargetX;
    private int questNpcHudTargetZ;
    private boolean questNpcHudDirectional;
    /**
     * Always an immutable list, never null; starts empty and is replaced by copies of incoming
     * payload lists.
     */
    private List<TrainerPinnedQuestsHudPayload.Entry> pinnedQuestHudEntries = List.of();

    @Override
    public void onInitializeClient() { instance = this;
        // The client builds and initializes its own RalrovioCommon, so the shared setup runs from
        // inside the client initializer as well.
        common = new RalrovioCommon();
        common.onInitialize();
        SpawnZoneWandClient.initialize();
        TutorialGuidanceClient.initialize();
        CutTreeBlockRenderer.registerModels();
        CutTreeClientState.initialize();
        StrengthBoulderClientState.initialize();
        RalrovioAuraParticles.register();
        BattleFieldParticleController.register();
        RaidFxClient.register();
        // Gives the Jade IV provider a way to ask the server for data about an entity; when the
        // server side cannot receive WildPokemonIvRequestPayload the request is skipped silently
        // instead of failing.
        WildPokemonIvProvider.setClientDataRequester(entityId -> { if (ClientPlayNetworking.canSend(WildPokemonIvRequestPayload.ID)) ClientPlayNetworking.send(new WildPokemonIvRequestPayload(entityId)); });
        // Adds extra tooltip lines taken from the language file to this mod's own items.
        net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback.EVENT.register((stack, context, type, tooltip) -> {
            // Only items registered under the "ralrovio" namespace get lore lines; every other
            // item returns here untouched.
            if (!"ralrovio".equals(class_7923.field_41178.method_10221(stack.method_7909()).method_12836())) return;
            // The lore key is the item's method_7876 string with ".lore" appended; for example, a
            // string "a.b" gives the key "a.b.lore".
            String loreKey = stack.method_7909().method_7876() + ".lore";
            // Items with no lore translation get no extra lines, so only items whose translation
            // exists need an entry.
            if (!class_1074.method_4663(loreKey)) return;
            // A translation holding "\n" becomes several tooltip lines; each line is added as
            // literal text with style method_10978(false) applied.
            for (String line : class_1074.method_4662(loreKey).split("\n"))
                tooltip.add(class_2561.method_43470(line).method_27694(style -> style.method_10978(false)));
        });
        RalrovioArmorRenderer.register();
        RalrovioArmorItemRenderer.register();
        AnimatedCrateItemRenderer.register();
        RalrovioArmorVisibilityScreen.register();
        PlayerCosmeticFeatureRenderer.register();
        PlayerAuraParticles.register();
        // These crate-style blocks share one render layer (class_1921.method_23583), and so do the
        // player shop blocks further down.
        BlockRenderLayerMap.INSTANCE.putBlock(RalrovioBlocks.CLAW_MACHINE, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(RalrovioBlocks.COSPLAY_CRATE, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(RalrovioBlocks.POKE_GAME_CRATE, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(RalrovioBlocks.SUMMER_CRATE, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(RalrovioBlocks.BARREL_FILLED_WITH_POKE_BALLS, class_1921.method_23583());
        // The altar, cut tree, plushie and every decoration block use the other layer,
        // class_1921.method_23581.
        BlockRenderLayerMap.INSTANCE.putBlock(RalrovioBlocks.ARCEUS_ALTAR, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(RalrovioBlocks.CUT_TREE, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(RalrovioBlocks.SPOOKY_PUMPKIN_PLUSHIE, class_1921.method_23581());
        RalrovioBlocks.DECORATION_BLOCKS.forEach(block -> BlockRenderLayerMap.INSTANCE.putBlock(block, class_1921.method_23581()));
        RalrovioBlocks.PLAYER_SHOP_BLOCKS.forEach(block -> BlockRenderLayerMap.INSTANCE.putBlock(block, class_1921.method_23583()));
        // The Genesis block entity is drawn by GenesisBlockRenderer, whose client state is cleared
        // by the disconnect listener just below.
        class_5616.method_32144(RalrovioBlockEntities.GENESIS, GenesisBlockRenderer::new);
        // An open payload always builds a new WonderTradeScreen; a non-open payload only updates a
        // WonderTradeScreen that is already showing and is dropped otherwise.
        ClientPlayNetworking.registerGlobalReceiver(fr.ralrovio.mod.common.packet.server.WonderTradeStatePayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                if (payload.open()) context.client().method_1507(new fr.ralrovio.mod.client.wondertrade.WonderTradeScreen(payload));
                else if (context.client().field_1755 instanceof fr.ralrovio.mod.client.wondertrade.WonderTradeScreen screen) screen.receive(payload);
            });
        });
        // Reel payloads carry no open flag, so they reach only a WonderTradeScreen that is
        // currently shown and are ignored if that screen was closed.
        ClientPlayNetworking.registerGlobalReceiver(fr.ralrovio.mod.common.packet.server.WonderTradeReelPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                if (context.client().field_1755 instanceof fr.ralrovio.mod.client.wondertrade.WonderTradeScreen screen) screen.receiveReel(payload);
            });
        });
        // A second, separate DISCONNECT listener; the main one at the end of this method does not
        // clear GenesisClientState itself.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                GenesisClientState.clear());
        // The other block entity renderers are registered the same way, each constructor passed as
        // its factory.
        class_5616.method_32144(RalrovioBlockEntities.ARCEUS_ALTAR, ArceusAltarBlockRenderer::new);
        class_5616.method_32144(RalrovioBlockEntities.ANIMATED_CRATE, AnimatedCrateBlockRenderer::new);
        class_5616.method_32144(RalrovioBlockEntities.CUT_TREE, CutTreeBlockRenderer::new);
        class_5616.method_32144(RalrovioBlockEntities.STRENGTH_BOULDER, StrengthBoulderBlockRenderer::new);
        class_5616.method_32144(RalrovioBlockEntities.PLAYER_SHOP, PlayerShopBlockRenderer::new);
        PokemonPlushieRenderer.register();
        //Register bossbar renderer
        BossBarRenderEvent bossBarRenderEvent = new BossBarRenderEvent(this);
        // HUD callbacks run in registration order, so the boss bar draws first and overlays
        // registered later paint after it.
        HudRenderCallback.EVENT.register(bossBarRenderEvent::onRender);
        // These three HUD events, like the boss bar one, get this instance so they can read the
        // timer, compass and pinned quest state through its getters.
        TimedSpawnerLegendHudRenderEvent timedSpawnerLegendHudRenderEvent = new TimedSpawnerLegendHudRenderEvent(this);
        HudRenderCallback.EVENT.register(timedSpawnerLegendHudRenderEvent::onRender);
        BiomeCompassHudRenderEvent biomeCompassHudRenderEvent = new BiomeCompassHudRenderEvent(this);
        HudRenderCallback.EVENT.register(biomeCompassHudRenderEvent::onRender);
        TrainerPinnedQuestsHudRenderEvent trainerPinnedQuestsHudRenderEvent = new TrainerPinnedQuestsHudRenderEvent(this);
        HudRenderCallback.EVENT.register(trainerPinnedQuestsHudRenderEvent::onRender);
        PlayerShopHudRenderer.registerChatOverlay();
        // The Arceus altar fade and the Halloween candy animation draw through static render
        // methods, with no instance kept here.
        HudRenderCallback.EVENT.register(ArceusAltarFadeOverlay::render);
        HudRenderCallback.EVENT.register(fr.ralrovio.mod.client.halloweencandy.HalloweenCandyAnimation::render);
        // After each world render PlayerWarpPreviewCapture gets the client from
        // class_310.method_1551(); its tick method runs from the end-of-tick handler below.
        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.END.register(context ->
                PlayerWarpPreviewCapture.afterWorldRender(class_310.method_1551()));

        // Register shake service
        this.shakeService = new CameraShakeClientService();
        // Gives this category the smallest possible order value before any binding that uses it is
        // registered, so the value is already in the map when the bindings reference it.
        KeyBindingCategoryOrderAccessor.ralrovio$getCategoryOrderMap().put(KEYBIND_CATEGORY, Integer.MIN_VALUE);
        // Default keys are H for the trainer hub, V for night vision and G for field moves; all
        // three use the InputUtil-style key type class_3675.class_307.field_1668 and join
        // KEYBIND_CATEGORY.
        this.trainerHubKeyBinding = KeyBindingHelper.registerKeyBinding(new class_304("key.ralrovio.trainer_hub", class_3675.class_307.field_1668, GLFW.GLFW_KEY_H, KEYBIND_CATEGORY));
        this.nightVisionKeyBinding = KeyBindingHelper.registerKeyBinding(new class_304("key.ralrovio.night_vision", class_3675.class_307.field_1668, GLFW.GLFW_KEY_V, KEYBIND_CATEGORY));
        this.fieldMoveKeyBinding = KeyBindingHelper.registerKeyBinding(new class_304("key.ralrovio.field_move", class_3675.class_307.field_1668, GLFW.GLFW_KEY_G, KEYBIND_CATEGORY));
        // Horde registers its own bindings and is handed the category so they appear alongside
        // these three.
        HordeClient.register(KEYBIND_CATEGORY);
        // Client-only commands: they run locally and are not sent to the server unless a branch
        // forwards them on purpose.
        net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // "/vision" does the same as the V key binding but, unlike the key, is not gated on a
            // world being loaded.
            dispatcher.register(net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal("vision").executes(context -> {
                toggleNightVision(context.getSource().getClient());
                return 1;
            }));
            // Plain "/time" toggles the minimap game-time display locally; "/time <text>" is
            // passed through to the server instead.
            dispatcher.register(net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal("time")
                    .executes(context -> {
                        toggleMinimapGameTime(context.getSource().getClient());
                        return 1;
                    })
                    .then(net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.argument("arguments", com.mojang.brigadier.arguments.StringArgumentType.greedyString())
                            .executes(context -> {
                                // Rebuilds the command as "time " plus the raw greedy argument and
                                // sends it over the connection from method_1562(), so for example
                                // "/time set day" reaches the server unchanged.
                                context.getSource().getClient().method_1562().method_52787(new class_7472("time "
                                        + com.mojang.brigadier.arguments.StringArgumentType.getString(context, "arguments")));
                                return 1;
                            })));
        });

        // Register update event
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The GTS screen gets the first look at each tick, before key handling and the other
            // animations.
            fr.ralrovio.mod.client.gts.GtsScreen.clientTick(client);
            // The while loop keeps calling method_1436 until it reports no more presses, so every
            // queued press is used up even when there is no player or world; those presses are
            // simply dropped.
            while (this.trainerHubKeyBinding.method_1436()) {
                if (client.field_1724 != null && client.field_1687 != null)
                    ClientPlayNetworking.send(new TrainerHubOpenPayload("profile"));
            }
            // Same drain pattern; the night vision toggle only runs when client.field_1724 and
            // client.field_1687 are both present.
            while (this.nightVisionKeyBinding.method_1436()) {
                if (client.field_1724 != null && client.field_1687 != null) toggleNightVision(client);
            }
            while (this.fieldMoveKeyBinding.method_1436()) FieldMoveKeyClientHandler.tryHandle();
            // Runs every tick, not only on toggle, so the effect is put back after it expires or
            // is removed and dropped as soon as the setting or Horde blocks it.
            updateNightVision(client);
            // Runs after the key drains and the night vision update, once per tick, so the jump
            // edge detection sees one sample per tick.
            handleDoubleJumpInput(client);
            TrainerRewardAnimation.tick(client);
            fr.ralrovio.mod.client.halloweencandy.HalloweenCandyAnimation.tick(client);
            PlayerWarpPreviewCapture.tick(client);
        });
        // Each screen, of any type, is passed to the GTS hook once it has been initialized.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) ->
                fr.ralrovio.mod.client.gts.GtsScreen.afterScreenInit(screen));

        // BossBarMessages
        ClientPlayNetworking.registerGlobalReceiver(BossBarHudPayload.ID, (payload, context) -> {
            // The whole list reference is swapped, so a renderer never sees a half-updated list.
            context.client().execute(() -> bossBarMessages = payload.getTexts());
        });

        ClientPlayNetworking.registerGlobalReceiver(CameraShakePayload.ID, (payload, context) -> {
            // Each payload adds a new shake to the service instead of replacing the current one.
            context.client().execute(() -> getShakeService().add(new CameraShake(payload.getDuration(), payload.getIntensity(), payload.getRotationIntensity())));
        });

        // Emote permissions are applied on receipt and cleared on both join and disconnect, so
        // they never outlive a connection.
        ClientPlayNetworking.registerGlobalReceiver(ChatEmotePermissionsPayload.ID, (payload, context) ->
                context.client().execute(() -> fr.ralrovio.mod.client.chat.ChatEmoteAccess.apply(payload)));
        ClientConfigurationNetworking.registerGlobalReceiver(ClientBuildPayload.ID, (payload, context) -> {});

        // Both are set up after the network receivers above and before the version handshake
        // receiver.
        ClientModScan.register();
        DiscordPresence.register();

        // Answers the server's version request with the version string of the RalrovioCommon built
        // during initialization.
        ClientPlayNetworking.registerGlobalReceiver(fr.ralrovio.mod.common.packet.server.VersionServerPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientPlayNetworking.send(new VersionClientPayload(this.common.getVersion()));
            });
        });

        // Makes the local player run a command chosen by the server, as if the player had typed
        // it.
        ClientPlayNetworking.registerGlobalReceiver(CommandServerPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                // No player means no network handler to send through, so the command is dropped.
                if(context.client().field_1724 == null) return;
                String command = payload.getCommand();
                // Strips a single leading slash, so "/spawn" becomes "spawn"; "//spawn" would
                // still begin with one slash.
                if(command.startsWith("/")) command = command.substring(1);
                // Sent through the player's field_3944 handler using method_45730.
                context.client().field_1724.field_3944.method_45730(command);
            });
        });

        // This variant has no server timestamp, so the local wall clock stands in for the server
        // time when the remaining time is worked out.
        ClientPlayNetworking.registerGlobalReceiver(TimedSpawnerLegendHudPayload.ID, (payload, context) ->
                context.client().execute(() -> setLegendTimerHud(payload.visible(), payload.nextSpawnTime(), System.currentTimeMillis())));
        // The sync variant carries the server's own clock, so the remaining time is nextSpawnTime
        // minus that value and any offset between client and server clocks does not matter.
        ClientPlayNetworking.registerGlobalReceiver(TimedSpawnerLegendHudSyncPayload.ID, (payload, context) ->
                context.client().execute(() -> setLegendTimerHud(payload.visible(), payload.nextSpawnTime(), payload.serverTime())));
        // From here most receivers just pass the payload to a screen's static open or a
        // client-state holder; handlers that need a specific screen check it first.
        ClientPlayNetworking.registerGlobalReceiver(ElevatorAccessPayload.ID, (payload, context) ->
                context.client().execute(() -> ElevatorAccessScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(CutTreePromptPayload.ID, (payload, context) ->
                context.client().execute(() -> CutTreePromptScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(CutTreeStatePayload.ID, (payload, context) ->
                context.client().execute(() -> CutTreeClientState.accept(payload)));
        ClientPlayNetworking.registerGlobalReceiver(CutTreeAdminPayload.ID, (payload, context) ->
                context.client().execute(() -> CutTreeAdminScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(StrengthBoulderPromptPayload.ID, (payload, context) ->
                context.client().execute(() -> StrengthBoulderPromptScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(StrengthBoulderAdminPayload.ID, (payload, context) ->
                context.client().execute(() -> StrengthBoulderAdminScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(StrengthBoulderStatePayload.ID, (payload, context) ->
                context.client().execute(() -> StrengthBoulderClientState.accept(payload)));
        ClientPlayNetworking.registerGlobalReceiver(SpawnZoneEditorPayload.ID, (payload, context) ->
                context.client().execute(() -> SpawnZoneClientState.accept(payload)));
        // Loot defaults only fill in a SpawnZoneLootScreen that is open; if another screen is
        // showing they are dropped.
        ClientPlayNetworking.registerGlobalReceiver(SpawnZoneLootDefaultsPayload.ID, (payload, context) ->
                context.client().execute(() -> {
                    if (context.client().field_1755 instanceof SpawnZoneLootScreen screen) screen.acceptDefaults(payload);
                }));
        ClientPlayNetworking.registerGlobalReceiver(PlayerShopPayload.ID, (payload, context) ->
                context.client().execute(() -> PlayerShopScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(GtsScreenPayload.ID, (payload, context) ->
                context.client().execute(() -> fr.ralrovio.mod.client.gts.GtsScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(BoutiqueGiftQuotePayload.ID, (payload, context) ->
                context.client().execute(() -> BoutiqueScreen.acceptGiftQuote(payload)));
        ClientPlayNetworking.registerGlobalReceiver(BoutiqueScreenPayload.ID, (payload, context) ->
                context.client().execute(() -> BoutiqueScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(BoutiqueLargeBundlesPayload.ID, (payload, context) -> {});
        ClientPlayNetworking.registerGlobalReceiver(KitScreenPayload.ID, (payload, context) ->
                context.client().execute(() -> KitScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(CratePreviewPayload.ID, (payload, context) ->
                context.client().execute(() -> CratePreviewScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(GtsPokemonSummaryPayload.ID, (payload, context) ->
                context.client().execute(() -> fr.ralrovio.mod.client.gts.GtsScreen.openPokemonSummary(payload)));
        // These hub page receivers only store state; the pages themselves are cleared on both join
        // and disconnect.
        ClientPlayNetworking.registerGlobalReceiver(RankedMenuStatePayload.ID, (payload, context) ->
                context.client().execute(() -> RankedHubPage.accept(payload)));
        // Three separate payload types reach PokePassHubPage through three accept overloads, one
        // per payload type.
        ClientPlayNetworking.registerGlobalReceiver(BattlePassStatePayload.ID, (payload, context) ->
                context.client().execute(() -> PokePassHubPage.accept(payload)));
        ClientPlayNetworking.registerGlobalReceiver(BattlePassLeaderboardPayload.ID, (payload, context) ->
                context.client().execute(() -> PokePassHubPage.accept(payload)));
        ClientPlayNetworking.registerGlobalReceiver(BattlePassSourcesPayload.ID, (payload, context) ->
                context.client().execute(() -> PokePassHubPage.accept(payload)));
        ClientPlayNetworking.registerGlobalReceiver(NavigationStatePayload.ID, (payload, context) ->
                context.client().execute(() -> NavigationHubPage.accept(payload)));
        ClientPlayNetworking.registerGlobalReceiver(PlanningStatePayload.ID, (payload, context) ->
                context.client().execute(() -> PlanningHubPage.accept(payload)));
        // Player settings feed PlayerSettingsClient, which the night vision logic below reads
        // every tick.
        ClientPlayNetworking.registerGlobalReceiver(PlayerSettingsPayload.ID, (payload, context) ->
                context.client().execute(() -> PlayerSettingsClient.accept(payload)));
        // Each incoming game message passes through ClearLagFilter.allowGameMessage; a false
        // result makes Fabric suppress that message.
        net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents.ALLOW_GAME.register(ClearLagFilter::allowGameMessage);
        ClientPlayNetworking.registerGlobalReceiver(GuildMemberPresencePayload.ID, (payload, context) ->
                context.client().execute(() -> GuildMemberPresence.accept(payload)));
        ClientPlayNetworking.registerGlobalReceiver(PlayerShopAdminPayload.ID, (payload, context) ->
                context.client().execute(() -> PlayerShopAdminScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(PlayerShopHudConfigPayload.ID, (payload, context) ->
                context.client().execute(() -> PlayerShopHudRenderer.configure(payload)));
        ClientPlayNetworking.registerGlobalReceiver(GenesisStatePayload.ID, (payload, context) ->
                context.client().execute(() -> GenesisClientState.receive(payload)));
        // Same open-or-update pattern as Wonder Trade: an open payload replaces the screen, and
        // any other payload is applied only to a SacrificeScreen already showing.
        ClientPlayNetworking.registerGlobalReceiver(SacrificeStatePayload.ID, (payload, context) ->
                context.client().execute(() -> {
                    if (payload.open()) context.client().method_1507(new SacrificeScreen(payload));
                    else if (context.client().field_1755 instanceof SacrificeScreen screen)
                        screen.receive(payload);
                }));
        // Shiny reroll uses the identical open-or-update rule with its own screen type.
        ClientPlayNetworking.registerGlobalReceiver(ShinyRerollStatePayload.ID, (payload, context) ->
                context.client().execute(() -> {
                    if (payload.open()) context.client().method_1507(new ShinyRerollScreen(payload));
                    else if (context.client().field_1755 instanceof ShinyRerollScreen screen)
                        screen.receive(payload);
                }));
        // Fusion lab and battle tower state go to static receive methods, which decide for
        // themselves how to handle the absence of an open screen.
        ClientPlayNetworking.registerGlobalReceiver(FusionLabStatePayload.ID, (payload, context) ->
                context.client().execute(() -> FusionLabScreen.receive(payload)));
        ClientPlayNetworking.registerGlobalReceiver(BattleTowerStatePayload.ID, (payload, context) ->
                context.client().execute(() -> BattleTowerScreen.receive(payload)));
        ClientPlayNetworking.registerGlobalReceiver(BattleTowerRankingPayload.ID, (payload, context) ->
                context.client().execute(() -> BattleTowerScreen.receiveRanking(payload)));
        // Battle tower team view registration sits between the tower receivers and has no payload
        // of its own here.
        BattleTowerTeamView.register();
        ClientPlayNetworking.registerGlobalReceiver(BattleTowerEditorPayload.ID, (payload, context) ->
                context.client().execute(() -> BattleTowerEditorScreen.receive(payload)));
        ClientPlayNetworking.registerGlobalReceiver(ArceusAltarPayload.ID, (payload, context) ->
                context.client().execute(() -> ArceusAltarScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(ArmorForgePayload.ID, (payload, context) ->
                context.client().execute(() -> ArmorForgeScreen.open(payload)));
        // Purchase and forge results are applied only when the ArmorForgeScreen is still open; a
        // result arriving after it closed is discarded.
        ClientPlayNetworking.registerGlobalReceiver(ArmorForgePurchaseResultPayload.ID, (payload, context) ->
                context.client().execute(() -> {
                    if (context.client().field_1755 instanceof ArmorForgeScreen screen) screen.handlePurchaseResult(payload);
                }));
        ClientPlayNetworking.registerGlobalReceiver(ArmorForgeResultPayload.ID, (payload, context) ->
                context.client().execute(() -> {
                    if (context.client().field_1755 instanceof ArmorForgeScreen screen) screen.handleForgeResult(payload);
                }));
        ClientPlayNetworking.registerGlobalReceiver(ArceusAltarFadePayload.ID, (payload, context) ->
                context.client().execute(() -> ArceusAltarFadeOverlay.start(payload)));
        // The trainer hub receives many separate payloads (hunts, wardrobe, cosmetics, warps,
        // editor data), each through its own static receive method.
        ClientPlayNetworking.registerGlobalReceiver(TrainerHubPayload.ID, (payload, context) ->
                context.client().execute(() -> TrainerHubScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(TrainerMenuGuidePayload.ID, (payload, context) ->
                context.client().execute(() -> TrainerMenuGuide.receive(payload)));
        ClientPlayNetworking.registerGlobalReceiver(TrainerRequiredSkillPayload.ID, (payload, context) ->
                context.client().execute(() -> TrainerHubScreen.receiveRequiredSkill(payload)));
        ClientPlayNetworking.registerGlobalReceiver(PlayerCosmeticEquipmentPayload.ID, (payload, context) ->
                context.client().execute(() -> PlayerCosmeticClientState.accept(payload)));
        ClientPlayNetworking.registerGlobalReceiver(TrainerHuntsPayload.ID, (payload, context) ->
                context.client().execute(() -> TrainerHubScreen.receiveHunts(payload)));
        ClientPlayNetworking.registerGlobalReceiver(BingoStatePayload.ID, (payload, context) ->
                context.client().execute(() -> BingoHubPage.accept(payload)));
        ClientPlayNetworking.registerGlobalReceiver(PokedexRewardsStatePayload.ID, (payload, context) ->
                context.client().execute(() -> PokedexHubPage.accept(payload)));
        ClientPlayNetworking.registerGlobalReceiver(WardrobeMenuPayload.ID, (payload, context) ->
                context.client().execute(() -> TrainerHubScreen.receiveWardrobeMenu(payload)));
        ClientPlayNetworking.registerGlobalReceiver(PlayerCosmeticMenuPayload.ID, (payload, context) ->
                context.client().execute(() -> TrainerHubScreen.receivePlayerCosmeticMenu(payload)));
        ClientPlayNetworking.registerGlobalReceiver(PlayerWarpDirectoryPayload.ID, (payload, context) ->
                context.client().execute(() -> TrainerHubScreen.receivePlayerWarpDirectory(payload)));
        ClientPlayNetworking.registerGlobalReceiver(TrainerGuiSoundsPayload.ID, (payload, context) ->
                context.client().execute(() -> TrainerGuiSounds.configure(payload)));
        // Stored through setPinnedQuestHudEntries, which copies the list and turns null into an
        // empty list.
        ClientPlayNetworking.registerGlobalReceiver(TrainerPinnedQuestsHudPayload.ID, (payload, context) ->
                context.client().execute(() -> setPinnedQuestHudEntries(payload.quests())));
        // Like state only reaches a TrainerHubScreen that is currently open.
        ClientPlayNetworking.registerGlobalReceiver(TrainerProfileLikeStatePayload.ID, (payload, context) ->
                context.client().execute(() -> {
                    if (context.client().field_1755 instanceof TrainerHubScreen screen) screen.updateProfileLikeState(payload);
                }));
        ClientPlayNetworking.registerGlobalReceiver(PoketrackerPayload.ID, (payload, context) ->
                context.client().execute(() -> TrackerSelectionScreen.openPoketracker(payload)));
        // HUD state is normalised by setPoketrackerHud before the renderers read it.
        ClientPlayNetworking.registerGlobalReceiver(PoketrackerHudPayload.ID, (payload, context) ->
                context.client().execute(() -> setPoketrackerHud(payload.active(), payload.pokemonId(), payload.pokemonName(), payload.found(), payload.targetX(), payload.targetZ())));
        ClientPlayNetworking.registerGlobalReceiver(BiomeCompassPayload.ID, (payload, context) ->
                context.client().execute(() -> TrackerSelectionScreen.openBiomeCompass(payload)));
        // The biome id and fallback name are resolved to a localized name here, once, rather than
        // on every frame.
        ClientPlayNetworking.registerGlobalReceiver(BiomeCompassHudPayload.ID, (payload, context) ->
                context.client().execute(() -> setBiomeCompassHud(payload.active(), payload.biomeId(), payload.biomeName(), payload.targetX(), payload.targetY(), payload.targetZ())));
        ClientPlayNetworking.registerGlobalReceiver(TrainerNametagLevelsPayload.ID, (payload, context) ->
                context.client().execute(() -> TrainerNametagLevels.apply(payload.entries())));
        ClientPlayNetworking.registerGlobalReceiver(TrainerNewFeatureEditorPayload.ID, (payload, context) ->
                context.client().execute(() -> TrainerHubScreen.receiveNewFeatureEditor(payload)));
        ClientPlayNetworking.registerGlobalReceiver(TrainerQuestEditorPayload.ID, (payload, context) ->
                context.client().execute(() -> TrainerQuestEditorScreen.open(payload)));
        // Player data for the quest editor is applied only when TrainerQuestEditorScreen is the
        // current screen.
        ClientPlayNetworking.registerGlobalReceiver(TrainerQuestEditorPlayerPayload.ID, (payload, context) ->
                context.client().execute(() -> {
                    if (context.client().field_1755 instanceof TrainerQuestEditorScreen screen) screen.applyPlayerPayload(payload);
                }));
        ClientPlayNetworking.registerGlobalReceiver(TrainerQuestNpcHudPayload.ID, (payload, context) ->
                context.client().execute(() -> setQuestNpcHud(payload.active(), payload.label(), payload.targetX(), payload.targetZ(), payload.directional())));
        // The boutique is closed before the reward animation is queued, so the animation is not
        // hidden behind that screen.
        ClientPlayNetworking.registerGlobalReceiver(TrainerRewardAnimationPayload.ID, (payload, context) ->
                context.client().execute(() -> {
                    // Only a BoutiqueScreen is closed; any other open screen stays when
                    // closeBoutique is set.
                    if (payload.closeBoutique() && context.client().field_1755 instanceof BoutiqueScreen)
                        context.client().method_1507(null);
                    TrainerRewardAnimation.enqueue(context.client(), payload.rewards());
                }));
        ClientPlayNetworking.registerGlobalReceiver(HalloweenCandyResultPayload.ID, (payload, context) ->
                context.client().execute(() -> fr.ralrovio.mod.client.halloweencandy.HalloweenCandyAnimation.enqueue(payload)));
        // IV data answers the requests sent through the requester set up at the top of this
        // method.
        ClientPlayNetworking.registerGlobalReceiver(WildPokemonIvDataPayload.ID, (payload, context) ->
                context.client().execute(() -> WildPokemonIvProvider.acceptClientData(payload)));
        // Lead selection open, status and close arrive as three payloads that all target the
        // static RankedLeadSelectionScreen helpers.
        ClientPlayNetworking.registerGlobalReceiver(RankedLeadSelectionPayload.ID, (payload, context) ->
                context.client().execute(() -> RankedLeadSelectionScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(RankedLeadSelectionStatusPayload.ID, (payload, context) ->
                context.client().execute(() -> RankedLeadSelectionScreen.applyStatus(payload)));
        ClientPlayNetworking.registerGlobalReceiver(RankedLeadSelectionClosePayload.ID, (payload, context) ->
                context.client().execute(() -> RankedLeadSelectionScreen.close(payload)));
        ClientPlayNetworking.registerGlobalReceiver(RankedBattleRequestCheckPayload.ID, (payload, context) ->
                context.client().execute(() -> RankedBattleRequestSync.check(payload)));

        // Resets every piece of per-connection state so that nothing from this server session is
        // shown on the next.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            CobblemonRaidDensClientCompat.clearRaidUi(client);
            PlayerSettingsClient.onDisconnect();
            clearLegendTimerHud();
            clearBiomeCompassHud();
            clearPoketrackerHud();
            clearQuestNpcHud();
            clearPinnedQuestHud();
            // A new empty list rather than clearing the old one, matching the swap done by the
            // boss bar receiver.
            bossBarMessages = new ArrayList<>();
            TrainerNametagLevels.clear();
            TrainerHubScreen.clearPendingNewFeatureEditor();
            TrainerGuiSounds.clear();
            TrainerRewardAnimation.clear();
            fr.ralrovio.mod.client.halloweencandy.HalloweenCandyAnimation.clear();
            WildPokemonIvProvider.clearClientData();
            CutTreeClientState.clear();
            StrengthBoulderClientState.clear();
            SpawnZoneClientState.clear();
            PlayerCosmeticClientState.clear();
            GuildMemberPresence.clear();
            NavigationHubPage.clear();
            PlanningHubPage.clear();
            RankedHubPage.clear();
            PokePassHubPage.clear();
            BingoHubPage.clear();
            fr.ralrovio.mod.client.chat.ChatEmoteAccess.clear();
            // Removes the client-added effect, if it is still the tracked instance, and forgets
            // the tracked player.
            removeClientNightVision();
            // Both jump flags are reset so a double jump cannot fire from key state left over from
            // the previous session.
            jumpKeyWasDown = false;
            doubleJumpArmed = false;
        });

        // On join only part of the disconnect work is repeated; the legend timer, quest NPC HUD,
        // pinned quests and boss bar messages are left as they are here.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            CobblemonRaidDensClientCompat.clearRaidUi(client);
            clearBiomeCompassHud();
            clearPoketrackerHud();
            WildPokemonIvProvider.clearClientData();
            CutTreeClientState.clear();
            StrengthBoulderClientState.clear();
            SpawnZoneClientState.clear();
            PlayerCosmeticClientState.clear();
            GuildMemberPresence.clear();
            NavigationHubPage.clear();
            PlanningHubPage.clear();
            RankedHubPage.clear();
            PokePassHubPage.clear();
            BingoHubPage.clear();
            fr.ralrovio.mod.client.chat.ChatEmoteAccess.clear();
            // Asks the server for nametag levels right after joining; the answer arrives as
            // TrainerNametagLevelsPayload.
            ClientPlayNetworking.send(new fr.ralrovio.mod.common.packet.client.TrainerNametagRequestPayload());
        });
    }

    /**
     * Written by hand because this field has no Lombok getter, unlike the deadline field.
     */
    public boolean isLegendTimerHudVisible() { return legendTimerHudVisible; }

    /**
     * Works out the seconds left from the monotonic deadline, clamped at zero and truncated; for
     * example, 29.9 seconds left reads as 29.
     */
    public long getLegendTimerHudRemainingSeconds() {
        // A hidden timer, or one with no deadline, reports 0 instead of a stale value.
        if (!legendTimerHudVisible || legendTimerHudDeadlineNanos <= 0) return 0;
        return TimeUnit.NANOSECONDS.toSeconds(Math.max(0, legendTimerHudDeadlineNanos - System.nanoTime()));
    }

    /**
     * Turns a server time pair into a local deadline on System.nanoTime, so later reads are not
     * affected by wall-clock changes on the client.
     */
    private void setLegendTimerHud(boolean visible, long nextSpawnTime, long serverTime) {
        this.legendTimerHudVisible = visible;
        // With nextSpawnTime 120000 and serverTime 90000, 30000 ms remain; a spawn time already in
        // the past gives 0, not a negative value.
        long remainingMillis = visible ? Math.max(0L, nextSpawnTime - serverTime) : 0L;
        // 30000 ms becomes now plus 30,000,000,000 ns; when hidden the deadline is forced to 0,
        // which the remaining-seconds getter treats as no timer.
        this.legendTimerHudDeadlineNanos = visible ? System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(remainingMillis) : 0L;
    }

    /**
     * Routes through the setter so hiding and clearing the deadline always happen together.
     */
    private void clearLegendTimerHud() { setLegendTimerHud(false, 0L, 0L); }

    /**
     * Getters read by the biome compass HUD renderer; the name is empty whenever the HUD is
     * inactive.
     */
    public boolean isBiomeCompassHudActive() { return biomeCompassHudActive; }
    public String getBiomeCompassName() { return biomeCompassName; }
    public int getBiomeCompassTargetX() { return biomeCompassTargetX; }
    public int getBiomeCompassTargetY() { return biomeCompassTargetY; }
    public int getBiomeCompassTargetZ() { return biomeCompassTargetZ; }

    /**
     * The target coordinates are stored even when inactive, but clearing passes zeros for them.
     */
    private void setBiomeCompassHud(boolean active, String biomeId, String biomeName, int targetX, int targetY, int targetZ) {
        this.biomeCompassHudActive = active;
        // The localized name is looked up only when active; otherwise the name is set to an empty
        // string without a lookup.
        this.biomeCompassName = active ? TrackerSelectionScreen.localizedBiomeName(biomeId, biomeName) : "";
        this.biomeCompassTargetX = targetX;
        this.biomeCompassTargetY = targetY;
        this.biomeCompassTargetZ = targetZ;
    }

    /**
     * Clears the biome compass HUD through the setter: inactive, empty name and all three
     * coordinates set to zero.
     */
    private void clearBiomeCompassHud() { setBiomeCompassHud(false, "", "", 0, 0, 0); }

    public boolean isPoketrackerHudActive() { return poketrackerHudActive; }
    public String getPoketrackerPokemonName() { return poketrackerPokemonName; }
    public boolean isPoketrackerFound() { return poketrackerFound; }
    public int getPoketrackerTargetX() { return poketrackerTargetX; }
    public int getPoketrackerTargetZ() { return poketrackerTargetZ; }

    /**
     * Normalises incoming tracker data so an inactive tracker never keeps an id, name or found
     * flag.
     */
    private void setPoketrackerHud(boolean active, String pokemonId, String pokemonName, boolean found, int targetX, int targetZ) {
        this.poketrackerHudActive = active;
        // A null id from an active payload becomes "", and that normalised id is what the name
        // lookup receives.
        this.poketrackerPokemonId = active && pokemonId != null ? pokemonId : "";
        // Uses the already normalised id, so the localization helper never receives null for it.
        this.poketrackerPokemonName = active ? TrackerSelectionScreen.localizedPokemonName(this.poketrackerPokemonId, pokemonName) : "";
        // found can only be true while the tracker is active.
        this.poketrackerFound = active && found;
        this.poketrackerTargetX = targetX;
        this.poketrackerTargetZ = targetZ;
    }

    private void clearPoketrackerHud() { setPoketrackerHud(false, "", "", false, 0, 0); }

    public boolean isQuestNpcHudActive() { return questNpcHudActive; }
    public String getQuestNpcHudLabel() { return questNpcHudLabel; }
    public int getQuestNpcHudTargetX() { return questNpcHudTargetX; }
    public int getQuestNpcHudTargetZ() { return questNpcHudTargetZ; }
    public boolean isQuestNpcHudDirectional() { return questNpcHudDirectional; }

    /**
     * Stores the quest NPC pointer; the label falls back to "" when null or inactive, and
     * directional can only be true while active.
     */
    private void setQuestNpcHud(boolean active, String label, int targetX, int targetZ, boolean directional) {
        this.questNpcHudActive = active;
        this.questNpcHudLabel = active && label != null ? label : "";
        this.questNpcHudTargetX = targetX;
        this.questNpcHudTargetZ = targetZ;
        this.questNpcHudDirectional = active && directional;
    }

    private void clearQuestNpcHud() { setQuestNpcHud(false, "", 0, 0, false); }

    /**
     * Returns the stored immutable list, so callers cannot change the HUD entries through it.
     */
    public List<TrainerPinnedQuestsHudPayload.Entry> getPinnedQuestHudEntries() { return pinnedQuestHudEntries; }

    private void setPinnedQuestHudEntries(List<TrainerPinnedQuestsHudPayload.Entry> entries) {
        // A null list becomes empty; List.copyOf makes an unmodifiable copy, so later changes to
        // the payload's list do not reach the HUD, and it throws if any entry is null.
        this.pinnedQuestHudEntries = List.copyOf(entries == null ? List.of() : entries);
    }

    /**
     * Clears the pinned quests by routing an empty list through the setter.
     */
    private void clearPinnedQuestHud() { setPinnedQuestHudEntries(List.of()); }

    /**
     * Flips the stored setting and applies the result straight away instead of waiting for the
     * next tick.
     */
    private void toggleNightVision(class_310 client) {
        boolean enabled = PlayerSettingsClient.toggle(PlayerSetting.NIGHT_VISION);
        // Enabling adds the effect in the same call; disabling removes only the effect this class
        // added.
        if (enabled) updateNightVision(client);
        else removeClientNightVision();
        // The confirmation message needs a player, while the setting itself is toggled even
        // without one.
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43471(enabled ? "message.ralrovio.vision.enabled" : "message.ralrovio.vision.disabled"), false);
        }
    }

    /**
     * Returns the night vision binding's method_16007 text, or the literal "V" when this
     * initializer has not run or the binding is not yet registered.
     */
    public static class_2561 nightVisionKeyText() {
        RalrovioClient client = instance;
        return client != null && client.nightVisionKeyBinding != null ? client.nightVisionKeyBinding.method_16007() : class_2561.method_43470("V");
    }

    /**
     * Toggles the game-time display through the Xaero minimap compat layer and tells the player
     * which of its three outcomes happened.
     */
    private void toggleMinimapGameTime(class_310 client) {
        // The switch covers all three results with no default, so each case sends its own
        // translation key.
        String messageKey = switch (XaeroMinimapCompat.toggleGameTime()) {
            case ENABLED -> "message.ralrovio.time.enabled";
            case DISABLED -> "message.ralrovio.time.disabled";
            case UNAVAILABLE -> "message.ralrovio.time.unavailable";
        };
        if (client.field_1724 != null) client.field_1724.method_7353(class_2561.method_43471(messageKey), false);
    }

    /**
     * Keeps a long-lasting class_1294.field_5925 effect on the local player while the setting is
     * on, without taking over an effect of that type applied by anything else.
     */
    private void updateNightVision(class_310 client) {
        // Setting off always removes the client-added effect, even when there is no world.
        if (!PlayerSettingsClient.isEnabled(PlayerSetting.NIGHT_VISION)) {
            removeClientNightVision();
            return;
        }
        // Without a player or world, tracking is left untouched and nothing is added.
        if (client.field_1724 == null || client.field_1687 == null) return;
        // Horde can veto night vision; the client effect is then removed and put back on a later
        // tick once the veto ends.
        if (HordeClient.blocksNightVision()) {
            removeClientNightVision();
            return;
        }
        class_746 player = client.field_1724;
        // A new player object, for example after a respawn, starts with nothing tracked; the old
        // player's effect is simply forgotten.
        if (nightVisionPlayer != player) {
            nightVisionPlayer = player;
            clientNightVisionEffect = null;
        }

        // Looks up whatever effect of this type the player currently has, wherever it came from.
        class_1293 currentEffect = player.method_6112(class_1294.field_5925);
        // Only adds an effect when none is present, so an existing one is never overwritten.
        if (currentEffect == null) {
            // Duration Integer.MAX_VALUE and amplifier 0, so the effect does not run out during
            // play; the three false flags are passed to the constructor unchanged.
            class_1293 effect = new class_1293(
                    class_1294.field_5925,
                    Integer.MAX_VALUE,
                    0,
                    false,
                    false,
                    false);
            player.method_6092(effect);
            // The instance is tracked only if it is really the one now stored on the player; if
            // the add was refused or replaced, nothing is tracked and nothing will be removed
            // later.
            clientNightVisionEffect = player.method_6112(class_1294.field_5925) == effect ? effect : null;
        } else if (currentEffect != clientNightVisionEffect) {
            // An effect this class did not add is present, so tracking is dropped and
            // removeClientNightVision will leave it in place.
            clientNightVisionEffect = null;
        }
    }

    /**
     * Removes the effect only when the player still carries the exact instance added here, then
     * always forgets the tracked player and effect.
     */
    private void removeClientNightVision() {
        // The identity check protects an effect from another source, such as one sent by the
        // server, that replaced the client one.
        if (nightVisionPlayer != null
                && clientNightVisionEffect != null
                && nightVisionPlayer.method_6112(class_1294.field_5925) == clientNightVisionEffect) {
            nightVisionPlayer.method_6016(class_1294.field_5925);
        }
        // Reset in every case so a stale player or effect reference never survives into the next
        // update.
        nightVisionPlayer = null;
        clientNightVisionEffect = null;
    }

    /**
     * Sends one TrainerDoubleJumpPayload per fresh jump press made while airborne and eligible,
     * after the key has been released at least once during that airborne time.
     */
    private void handleDoubleJumpInput(class_310 client) {
        // No client, player or world means no jump context; both flags are reset so nothing stale
        // fires when play resumes.
        if (client == null || client.field_1724 == null || client.field_1687 == null) {
            jumpKeyWasDown = false;
            doubleJumpArmed = false;
            return;
        }

        // Reads whether the jump key is held right now through
        // client.field_1690.field_1903.method_1434().
        boolean jumpPressed = client.field_1690.field_1903.method_1434();
        // Eligible only when method_24828, method_5799, method_6101, method_7337 and method_7325
        // all return false and two ability flags, field_7478 and field_7479, are off.
        boolean canDoubleJump = !client.field_1724.method_24828()
                && !client.field_1724.method_5799()
                && !client.field_1724.method_6101()
                && !client.field_1724.method_7337()
                && !client.field_1724.method_7325()
                && !client.field_1724.method_31549().field_7478
                && !client.field_1724.method_31549().field_7479;

        // While not eligible, any armed state is dropped but the key state is still recorded, so
        // holding jump through takeoff is not seen as a new press.
        if (!canDoubleJump) {
            doubleJumpArmed = false;
            jumpKeyWasDown = jumpPressed;
            return;
        }

        // Trace: pressing on a tick when not eligible records down; airborne while still held
        // stays unarmed; release arms; the next press sends the payload.
        if (!jumpPressed) {
            doubleJumpArmed = true;
        }

        // Fires only on the rising edge (pressed now, not pressed last tick) while armed, then
        // disarms until the key is released again.
        if (jumpPressed && !jumpKeyWasDown && doubleJumpArmed) {
            ClientPlayNetworking.send(new TrainerDoubleJumpPayload());
            doubleJumpArmed = false;
        }

        // Recorded on every eligible tick so the next tick can spot a rising edge.
        jumpKeyWasDown = jumpPressed;
    }
}
