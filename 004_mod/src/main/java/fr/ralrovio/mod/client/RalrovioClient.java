/*
 * Client-side entry point that initializes the shared common code and then wires client features
 * onto Fabric hooks: renderers, tooltips, HUD callbacks, a key binding, a tick handler and one
 * receiver per server payload type. Most receivers either open or update a screen class, or write
 * into the HUD state fields kept here; the HUD render events read that state back through the
 * public getters, reaching this object through the constructor argument or getInstance. The tick
 * handler drives the trainer hub key and a double-jump edge detector whose state lives in two
 * boolean fields. Connection events reset the HUD state and per-session caches, with disconnect
 * clearing more than join, so stale data from one server does not show on the next.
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
import fr.ralrovio.mod.client.elevator.ElevatorAccessScreen;
import fr.ralrovio.mod.client.event.BiomeCompassHudRenderEvent;
import fr.ralrovio.mod.client.event.BossBarRenderEvent;
import fr.ralrovio.mod.client.event.TimedSpawnerLegendHudRenderEvent;
import fr.ralrovio.mod.client.event.TrainerPinnedQuestsHudRenderEvent;
import fr.ralrovio.mod.client.ranked.RankedLeadSelectionScreen;
import fr.ralrovio.mod.client.shake.CameraShake;
import fr.ralrovio.mod.client.shake.CameraShakeClientService;
import fr.ralrovio.mod.client.shop.PlayerShopAdminScreen;
import fr.ralrovio.mod.client.shop.PlayerShopBlockRenderer;
import fr.ralrovio.mod.client.shop.PlayerShopHudRenderer;
import fr.ralrovio.mod.client.shop.PlayerShopScreen;
import fr.ralrovio.mod.client.trainer.PlayerWarpPreviewCapture;
import fr.ralrovio.mod.client.trainer.TrackerSelectionScreen;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerHubScreen;
import fr.ralrovio.mod.client.trainer.TrainerNametagLevels;
import fr.ralrovio.mod.client.trainer.TrainerQuestEditorScreen;
import fr.ralrovio.mod.client.trainer.TrainerRewardAnimation;
import fr.ralrovio.mod.common.RalrovioBlockEntities;
import fr.ralrovio.mod.common.RalrovioBlocks;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.jade.WildPokemonIvProvider;
import fr.ralrovio.mod.common.packet.client.TrainerDoubleJumpPayload;
import fr.ralrovio.mod.common.packet.client.TrainerHubOpenPayload;
import fr.ralrovio.mod.common.packet.client.TrainerNametagRequestPayload;
import fr.ralrovio.mod.common.packet.client.VersionClientPayload;
import fr.ralrovio.mod.common.packet.client.WildPokemonIvRequestPayload;
import fr.ralrovio.mod.common.packet.server.ArceusAltarFadePayload;
import fr.ralrovio.mod.common.packet.server.ArceusAltarPayload;
import fr.ralrovio.mod.common.packet.server.ArmorForgePayload;
import fr.ralrovio.mod.common.packet.server.ArmorForgePurchaseResultPayload;
import fr.ralrovio.mod.common.packet.server.ArmorForgeResultPayload;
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
import fr.ralrovio.mod.mixins.client.KeyBindingCategoryOrderAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.Getter;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1074;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_5616;
import net.minecraft.class_7923;
import org.lwjgl.glfw.GLFW;

/**
 * Fabric client initializer and holder of per-session client state; one instance is stored
 * statically when initialization runs so other client code can reach it.
 */
public class RalrovioClient implements ClientModInitializer {
    /**
     * Translation key used as the key binding category and as the key into the category order map,
     * so both uses must stay identical.
     */
    private static final String KEYBIND_CATEGORY = "category.ralrovio";

    /**
     * Set at the start of onInitializeClient; before that getInstance returns null.
     */
    private static RalrovioClient instance;

    @Getter
    private RalrovioCommon common;

    /**
     * Replaced as a whole by each boss bar payload and reset to an empty list on disconnect; it is
     * never mutated here, and the getter hands out whatever list the payload supplied.
     */
    @Getter
    private List<List<class_2561>> bossBarMessages;

    /**
     * Created near the end of initialization, after the HUD callbacks are registered; shake
     * payloads add shakes to it on the client thread.
     */
    @Getter
    private CameraShakeClientService shakeService;

    @Getter
    private class_304 trainerHubKeyBinding;

    /**
     * Jump key state from the previous tick, used to detect a fresh press rather than a held key.
     */
    @Getter
    private boolean jumpKeyWasDown;

    /**
     * True once the jump key has been seen released while a double jump is allowed; a press only
     * counts while armed, and sending the double jump disarms it.
     */
    @Getter
    private boolean doubleJumpArmed;

    /**
     * Whether the legend spawn countdown should be drawn; false also forces the remaining time to
     * zero.
     */
    private boolean legendTimerHudVisible;

    /**
     * Local System.nanoTime value at which the countdown reaches zero, or 0 when hidden; using the
     * monotonic clock keeps the countdown steady if the wall clock changes.
     */
    @Getter
    private long legendTimerHudDeadlineNanos;

    /**
     * Biome compass HUD state, written only by setBiomeCompassHud; the name is emptied when
     * inactive, but the target coordinates are stored as received.
     */
    private boolean biomeCompassHudActive;
    private String biomeCompassName = "";
    private int biomeCompassTargetX;
    private int biomeCompassTargetY;
    private int biomeCompassTargetZ;

    /**
     * Poketracker HUD state, written only by setPoketrackerHud; the id, name and found flag are
     * reset whenever the HUD is inactive.
     */
    private boolean poketrackerHudActive;

    /**
     * Normalized species id, never null: an inactive HUD or a null id from the payload both store
     * an empty string.
     */
    @Getter
    private String poketrackerPokemonId = "";

    private String poketrackerPokemonName = "";
    private boolean poketrackerFound;
    private int poketrackerTargetX;
    private int poketrackerTargetZ;

    /**
     * Quest NPC HUD state; label and directional flag are forced to empty and false when inactive,
     * while the target coordinates are kept as sent.
     */
    private boolean questNpcHudActive;
    private String questNpcHudLabel = "";
    private int questNpcHudTargetX;
    private int questNpcHudTargetZ;
    private boolean questNpcHudDirectional;
    /**
     * Always an unmodifiable list, starting empty and replaced through setPinnedQuestHudEntries.
     */
    private List<TrainerPinnedQuestsHudPayload.Entry> pinnedQuestHudEntries = List.of();

    /**
     * Only the boss bar list is prepared here; everything else is built in onInitializeClient.
     */
    public RalrovioClient() {
        bossBarMessages = new ArrayList<>();
    }

    @Override
    public void onInitializeClient() {
        // Published first so that objects constructed below can already reach this instance
        // through getInstance.
        instance = this;
        // The client builds and initializes its own RalrovioCommon, so common registration runs on
        // the client side too; the getter exposes it, and the version reply below reads from it.
        common = new RalrovioCommon();
        common.onInitialize();
        RalrovioAuraParticles.register();
        BattleFieldParticleController.register();
        // Gives the IV provider a way to ask the server for an entity's data; the canSend check
        // skips the request when the connected server has not announced that channel, instead of
        // sending into nothing.
        WildPokemonIvProvider.setClientDataRequester(entityId -> {
            if (ClientPlayNetworking.canSend(WildPokemonIvRequestPayload.ID)) {
                ClientPlayNetworking.send(new WildPokemonIvRequestPayload(entityId));
            }
        });
        // Adds lore lines to tooltips of this mod's items. Items from other namespaces return at
        // once, and an item without a lore translation adds nothing.
        ItemTooltipCallback.EVENT.register((stack, context, type, tooltip) -> {
            if (!"ralrovio".equals(class_7923.field_41178.method_10221(stack.method_7909()).method_12836())) {
                return;
            }

            // The lore key is the item's translation key plus ".lore"; for example an item key
            // ending in "claw_token" looks up the key ending in "claw_token.lore".
            String loreKey = stack.method_7909().method_7876() + ".lore";
            if (!class_1074.method_4663(loreKey)) {
                return;
            }

            // Each newline-separated segment of the translated text becomes its own tooltip entry,
            // appended after the existing lines; a translation "Rare\nTradeable" yields two lines.
            for (String line : class_1074.method_4662(loreKey, new Object[0]).split("\n")) {
                tooltip.add(class_2561.method_43470(line).method_27694(style -> style.method_10978(false)));
            }
        });
        RalrovioArmorRenderer.register();
        RalrovioArmorItemRenderer.register();
        RalrovioArmorVisibilityScreen.register();
        // The crates, the claw machine and every player shop block share one render layer, while
        // the altar uses a different one.
        BlockRenderLayerMap.INSTANCE.putBlock(RalrovioBlocks.CLAW_MACHINE, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(RalrovioBlocks.COSPLAY_CRATE, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(RalrovioBlocks.POKE_GAME_CRATE, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(RalrovioBlocks.SUMMER_CRATE, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(RalrovioBlocks.BARREL_FILLED_WITH_POKE_BALLS, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(RalrovioBlocks.ARCEUS_ALTAR, class_1921.method_23581());
        RalrovioBlocks.PLAYER_SHOP_BLOCKS.forEach(block -> BlockRenderLayerMap.INSTANCE.putBlock(block, class_1921.method_23583()));
        // Block entity renderers for the altar and the player shop; the factories are invoked by
        // the game when rendering needs them.
        class_5616.method_32144(RalrovioBlockEntities.ARCEUS_ALTAR, ArceusAltarBlockRenderer::new);
        class_5616.method_32144(RalrovioBlockEntities.PLAYER_SHOP, PlayerShopBlockRenderer::new);

        // Each HUD event object gets this instance and reads its state through the getters at
        // render time, so no extra sync is needed beyond the setters called by the receivers.
        BossBarRenderEvent bossBarRenderEvent = new BossBarRenderEvent(this);
        HudRenderCallback.EVENT.register(bossBarRenderEvent::onRender);
        TimedSpawnerLegendHudRenderEvent timedSpawnerLegendHudRenderEvent = new TimedSpawnerLegendHudRenderEvent(this);
        HudRenderCallback.EVENT.register(timedSpawnerLegendHudRenderEvent::onRender);
        BiomeCompassHudRenderEvent biomeCompassHudRenderEvent = new BiomeCompassHudRenderEvent(this);
        HudRenderCallback.EVENT.register(biomeCompassHudRenderEvent::onRender);
        TrainerPinnedQuestsHudRenderEvent trainerPinnedQuestsHudRenderEvent = new TrainerPinnedQuestsHudRenderEvent(this);
        HudRenderCallback.EVENT.register(trainerPinnedQuestsHudRenderEvent::onRender);
        PlayerShopHudRenderer.registerChatOverlay();
        // Registered after the HUD renderers above, so within this callback the fade overlay runs
        // after them.
        HudRenderCallback.EVENT.register(ArceusAltarFadeOverlay::render);
        // Runs warp preview capture after each frame's world rendering; the tick handler below
        // also calls into the same class.
        WorldRenderEvents.END.register(context -> PlayerWarpPreviewCapture.afterWorldRender(class_310.method_1551()));
        shakeService = new CameraShakeClientService();

        // Gives this category the smallest possible order value, and does it before the key
        // binding is registered so the category already has its entry when the binding is added.
        KeyBindingCategoryOrderAccessor.ralrovio$getCategoryOrderMap().put(KEYBIND_CATEGORY, Integer.MIN_VALUE);

        // Trainer hub key, H by default, in this mod's category; players can rebind it in the
        // controls menu.
        trainerHubKeyBinding = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.ralrovio.trainer_hub",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_H,
            KEYBIND_CATEGORY
        ));
        // Runs once per client tick, after the tick: hub key first, then double jump, reward
        // animation and warp preview, each called every tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drains every queued press of the hub key; presses made while no player or world
            // exists are consumed without sending, so they cannot fire later after joining.
            while (trainerHubKeyBinding.method_1436()) {
                if (client.field_1724 != null && client.field_1687 != null) {
                    ClientPlayNetworking.send(new TrainerHubOpenPayload("profile"));
                }
            }
            handleDoubleJumpInput(client);
            fr.ralrovio.mod.client.trainer.TrainerRewardAnimation.tick(client);
            PlayerWarpPreviewCapture.tick(client);
        });

        // Swaps in the full list from the payload; rendering reads whichever list is current.
        ClientPlayNetworking.registerGlobalReceiver(BossBarHudPayload.ID, (payload, context) -> {
            context.client().execute(() -> bossBarMessages = payload.getTexts());
        });

        // Each payload adds a new shake built from its duration and intensities.
        ClientPlayNetworking.registerGlobalReceiver(CameraShakePayload.ID, (payload, context) -> {
            context.client().execute(() -> getShakeService().add(new CameraShake(payload.getDuration(), payload.getIntensity(), payload.getRotationIntensity())));
        });

        // Answers the server's version query with this client's version from the common instance.
        ClientPlayNetworking.registerGlobalReceiver(VersionServerPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                ClientPlayNetworking.send(new VersionClientPayload((common.getVersion())));
            });
        });

        // Runs a server-supplied command as if typed by the player; nothing happens while no
        // player exists.
        ClientPlayNetworking.registerGlobalReceiver(CommandServerPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                if (context.client().field_1724 == null) return;
                String command = payload.getCommand();
                // Only one leading slash is removed, so "/spawn" becomes "spawn" and "//x" becomes
                // "/x".
                if (command.startsWith("/")) {
                    command = command.substring(1);
                }
                context.client().field_1724.field_3944.method_45730(command);
            });
        });

        // This variant measures against the client's wall clock, so any difference between client
        // and server clocks shifts the countdown by that amount.
        ClientPlayNetworking.registerGlobalReceiver(TimedSpawnerLegendHudPayload.ID, (payload, context) -> {
            context.client().execute(() -> setLegendTimerHud(payload.visible(), payload.nextSpawnTime(), System.currentTimeMillis()));
        });

        // The sync variant carries the server's own current time, so the remaining time is
        // computed entirely from server timestamps.
        ClientPlayNetworking.registerGlobalReceiver(TimedSpawnerLegendHudSyncPayload.ID, (payload, context) -> {
            context.client().execute(() -> setLegendTimerHud(payload.visible(), payload.nextSpawnTime(), payload.serverTime()));
        });

        ClientPlayNetworking.registerGlobalReceiver(ElevatorAccessPayload.ID, (payload, context) -> {
            context.client().execute(() -> ElevatorAccessScreen.open(payload));
        });

        ClientPlayNetworking.registerGlobalReceiver(PlayerShopPayload.ID, (payload, context) ->
            context.client().execute(() -> PlayerShopScreen.open(payload)));

        ClientPlayNetworking.registerGlobalReceiver(PlayerShopAdminPayload.ID, (payload, context) ->
            context.client().execute(() -> PlayerShopAdminScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(PlayerShopHudConfigPayload.ID, (payload, context) ->
            context.client().execute(() -> PlayerShopHudRenderer.configure(payload)));
        ClientPlayNetworking.registerGlobalReceiver(ArceusAltarPayload.ID, (payload, context) ->
            context.client().execute(() -> ArceusAltarScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(ArmorForgePayload.ID, (payload, context) ->
            context.client().execute(() -> ArmorForgeScreen.open(payload)));
        // Purchase and forge results only apply to an open forge screen; if the player closed it,
        // the result is dropped.
        ClientPlayNetworking.registerGlobalReceiver(ArmorForgePurchaseResultPayload.ID, (payload, context) ->
            context.client().execute(() -> {
                class_437 currentScreen = context.client().field_1755;
                if (currentScreen instanceof ArmorForgeScreen screen) {
                    screen.handlePurchaseResult(payload);
                }
            }));
        ClientPlayNetworking.registerGlobalReceiver(ArmorForgeResultPayload.ID, (payload, context) ->
            context.client().execute(() -> {
                class_437 currentScreen = context.client().field_1755;
                if (currentScreen instanceof ArmorForgeScreen screen) {
                    screen.handleForgeResult(payload);
                }
            }));
        ClientPlayNetworking.registerGlobalReceiver(ArceusAltarFadePayload.ID, (payload, context) ->
            context.client().execute(() -> ArceusAltarFadeOverlay.start(payload)));

        ClientPlayNetworking.registerGlobalReceiver(TrainerHubPayload.ID, (payload, context) ->
            context.client().execute(() -> TrainerHubScreen.open(payload)));

        // Directory data goes to the hub screen class statically, so the receiver does not check
        // which screen is open.
        ClientPlayNetworking.registerGlobalReceiver(PlayerWarpDirectoryPayload.ID, (payload, context) ->
            context.client().execute(() -> TrainerHubScreen.receivePlayerWarpDirectory(payload)));

        ClientPlayNetworking.registerGlobalReceiver(TrainerGuiSoundsPayload.ID, (payload, context) ->
            context.client().execute(() -> fr.ralrovio.mod.client.trainer.TrainerGuiSounds.configure(payload)));

        // Null quest lists are accepted and stored as an empty list.
        ClientPlayNetworking.registerGlobalReceiver(
            TrainerPinnedQuestsHudPayload.ID,
            (payload, context) -> context.client().execute(() -> setPinnedQuestHudEntries(payload.quests()))
        );
        // Like-state updates are dropped unless the hub screen is currently open.
        ClientPlayNetworking.registerGlobalReceiver(TrainerProfileLikeStatePayload.ID, (payload, context) ->
            context.client().execute(() -> {
                class_437 currentScreen = context.client().field_1755;
                if (currentScreen instanceof TrainerHubScreen screen) {
                    screen.updateProfileLikeState(payload);
                }
            }));

        ClientPlayNetworking.registerGlobalReceiver(PoketrackerPayload.ID, (payload, context) ->
            context.client().execute(() -> TrackerSelectionScreen.openPoketracker(payload)));

        ClientPlayNetworking.registerGlobalReceiver(
            PoketrackerHudPayload.ID,
            (payload, context) -> context.client().execute(() -> setPoketrackerHud(
                payload.active(),
                payload.pokemonId(),
                payload.pokemonName(),
                payload.found(),
                payload.targetX(),
                payload.targetZ()
            ))
        );

        ClientPlayNetworking.registerGlobalReceiver(BiomeCompassPayload.ID, (payload, context) ->
            context.client().execute(() -> TrackerSelectionScreen.openBiomeCompass(payload)));

        ClientPlayNetworking.registerGlobalReceiver(
            BiomeCompassHudPayload.ID,
            (payload, context) -> context.client().execute(() -> setBiomeCompassHud(
                payload.active(),
                payload.biomeId(),
                payload.biomeName(),
                payload.targetX(),
                payload.targetY(),
                payload.targetZ()
            ))
        );
        ClientPlayNetworking.registerGlobalReceiver(
            TrainerNametagLevelsPayload.ID,
            (payload, context) -> context.client().execute(() -> TrainerNametagLevels.apply(payload.entries()))
        );
        ClientPlayNetworking.registerGlobalReceiver(TrainerQuestEditorPayload.ID, (payload, context) ->
            context.client().execute(() -> TrainerQuestEditorScreen.open(payload)));
        // Player data for the quest editor is only applied when that editor is the current screen.
        ClientPlayNetworking.registerGlobalReceiver(TrainerQuestEditorPlayerPayload.ID, (payload, context) ->
            context.client().execute(() -> {
                class_437 currentScreen = context.client().field_1755;
                if (currentScreen instanceof TrainerQuestEditorScreen screen) {
                    screen.applyPlayerPayload(payload);
                }
            }));
        ClientPlayNetworking.registerGlobalReceiver(
            TrainerQuestNpcHudPayload.ID,
            (payload, context) -> context.client().execute(() -> setQuestNpcHud(
                payload.active(),
                payload.label(),
                payload.targetX(),
                payload.targetZ(),
                payload.directional()
            ))
        );
        // Rewards are queued for the animation, which advances from the tick handler above.
        ClientPlayNetworking.registerGlobalReceiver(TrainerRewardAnimationPayload.ID, (payload, context) ->
            context.client().execute(() -> TrainerRewardAnimation.enqueue(context.client(), payload.rewards())));
        ClientPlayNetworking.registerGlobalReceiver(WildPokemonIvDataPayload.ID, (payload, context) ->
            context.client().execute(() -> WildPokemonIvProvider.acceptClientData(payload)));
        ClientPlayNetworking.registerGlobalReceiver(RankedLeadSelectionPayload.ID, (payload, context) ->
            context.client().execute(() -> RankedLeadSelectionScreen.open(payload)));
        ClientPlayNetworking.registerGlobalReceiver(RankedLeadSelectionStatusPayload.ID, (payload, context) ->
            context.client().execute(() -> RankedLeadSelectionScreen.applyStatus(payload)));
        ClientPlayNetworking.registerGlobalReceiver(RankedLeadSelectionClosePayload.ID, (payload, context) ->
            context.client().execute(() -> RankedLeadSelectionScreen.close(payload)));

        // Resets all session state: the five HUD states, boss bar messages, nametag levels, GUI
        // sounds, reward animations, IV data and the double-jump flags.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            clearLegendTimerHud();
            clearBiomeCompassHud();
            clearPoketrackerHud();
            clearQuestNpcHud();
            clearPinnedQuestHud();
            // A fresh list rather than clearing the old one, which may be the list a payload
            // supplied.
            bossBarMessages = new ArrayList<>();
            TrainerNametagLevels.clear();
            TrainerGuiSounds.clear();
            TrainerRewardAnimation.clear();
            WildPokemonIvProvider.clearClientData();
            // Clearing both flags means the next session starts disarmed and needs a release
            // before the first double jump.
            jumpKeyWasDown = false;
            doubleJumpArmed = false;
        });
        // Join clears only the compass, poketracker and IV data; the other HUD states are left to
        // disconnect or to the server's next payloads.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            clearBiomeCompassHud();
            clearPoketrackerHud();
            WildPokemonIvProvider.clearClientData();
            // Demande au serveur la carte des niveaux à jour.
            ClientPlayNetworking.send(new TrainerNametagRequestPayload());
        });
    }

    public boolean isLegendTimerHudVisible() {
        return legendTimerHudVisible;
    }

    /**
     * Whole seconds left, truncated; hidden or zero deadlines give 0, and a passed deadline is
     * clamped to 0 rather than going negative.
     */
    public long getLegendTimerHudRemainingSeconds() {
        if (!legendTimerHudVisible || legendTimerHudDeadlineNanos <= 0L) {
            return 0L;
        }
        // For example 2.9 seconds left (2,900,000,000 ns) yields 2.
        return TimeUnit.NANOSECONDS.toSeconds(Math.max(0L, legendTimerHudDeadlineNanos - System.nanoTime()));
    }

    /**
     * Converts a server spawn time into a local monotonic deadline; only the difference between
     * the two timestamps matters, so any epoch works as long as both share it.
     */
    private void setLegendTimerHud(boolean visible, long nextSpawnTime, long serverTime) {
        this.legendTimerHudVisible = visible;
        // A spawn time already in the past is clamped to 0; nextSpawnTime 120000 and serverTime
        // 90000 give 30000 ms remaining.
        long remainingMillis = visible ? Math.max(0L, nextSpawnTime - serverTime) : 0L;
        // The 30000 ms example becomes now plus 30,000,000,000 ns; hiding stores 0, which the
        // remaining-time getter treats as no deadline.
        this.legendTimerHudDeadlineNanos = visible
                ? System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(remainingMillis)
                : 0L;
    }

    private void clearLegendTimerHud() {
        setLegendTimerHud(false, 0L, 0L);
    }

    public boolean isBiomeCompassHudActive() {
        return biomeCompassHudActive;
    }

    public String getBiomeCompassName() {
        return biomeCompassName;
    }

    public int getBiomeCompassTargetX() {
        return biomeCompassTargetX;
    }

    public int getBiomeCompassTargetY() {
        return biomeCompassTargetY;
    }

    public int getBiomeCompassTargetZ() {
        return biomeCompassTargetZ;
    }

    /**
     * Resolves a display name through the tracker screen's localization only while active; an
     * inactive HUD stores an empty name without calling it.
     */
    private void setBiomeCompassHud(boolean active, String biomeId, String biomeName, int targetX, int targetY, int targetZ) {
        this.biomeCompassHudActive = active;
        this.biomeCompassName = active ? TrackerSelectionScreen.localizedBiomeName(biomeId, biomeName) : "";
        this.biomeCompassTargetX = targetX;
        this.biomeCompassTargetY = targetY;
        this.biomeCompassTargetZ = targetZ;
    }

    private void clearBiomeCompassHud() {
        setBiomeCompassHud(false, "", "", 0, 0, 0);
    }

    public boolean isPoketrackerHudActive() {
        return poketrackerHudActive;
    }

    public String getPoketrackerPokemonName() {
        return poketrackerPokemonName;
    }

    public boolean isPoketrackerFound() {
        return poketrackerFound;
    }

    public int getPoketrackerTargetX() {
        return poketrackerTargetX;
    }

    public int getPoketrackerTargetZ() {
        return poketrackerTargetZ;
    }

    /**
     * Stores the poketracker target; the name is localized from the already normalized id, so a
     * null id is passed on as an empty string.
     */
    private void setPoketrackerHud(
        boolean active,
        String pokemonId,
        String pokemonName,
        boolean found,
        int targetX,
        int targetZ
    ) {
        poketrackerHudActive = active;
        poketrackerPokemonId = active && pokemonId != null ? pokemonId : "";
        poketrackerPokemonName = active ? TrackerSelectionScreen.localizedPokemonName(poketrackerPokemonId, pokemonName) : "";
        // The found flag can only be true while the HUD is active.
        poketrackerFound = active && found;
        // Coordinates are stored even when inactive; readers are expected to check the active flag
        // first.
        poketrackerTargetX = targetX;
        poketrackerTargetZ = targetZ;
    }

    private void clearPoketrackerHud() {
        setPoketrackerHud(false, "", "", false, 0, 0);
    }

    public boolean isQuestNpcHudActive() {
        return questNpcHudActive;
    }

    public String getQuestNpcHudLabel() {
        return questNpcHudLabel;
    }

    public int getQuestNpcHudTargetX() {
        return questNpcHudTargetX;
    }

    public int getQuestNpcHudTargetZ() {
        return questNpcHudTargetZ;
    }

    public boolean isQuestNpcHudDirectional() {
        return questNpcHudDirectional;
    }

    /**
     * Normalizes quest NPC HUD input: a null label or an inactive HUD stores an empty label, and
     * directional requires the HUD to be active.
     */
    private void setQuestNpcHud(boolean active, String label, int targetX, int targetZ, boolean directional) {
        questNpcHudActive = active;
        questNpcHudLabel = active && label != null ? label : "";
        questNpcHudTargetX = targetX;
        questNpcHudTargetZ = targetZ;
        questNpcHudDirectional = active && directional;
    }

    private void clearQuestNpcHud() {
        setQuestNpcHud(false, "", 0, 0, false);
    }

    /**
     * Returns the stored unmodifiable list; callers cannot change it.
     */
    public List<TrainerPinnedQuestsHudPayload.Entry> getPinnedQuestHudEntries() {
        return pinnedQuestHudEntries;
    }

    private void setPinnedQuestHudEntries(List<TrainerPinnedQuestsHudPayload.Entry> entries) {
        // List.copyOf makes an unmodifiable snapshot, so later changes to the payload's list do
        // not show; it throws NullPointerException if any entry is null.
        pinnedQuestHudEntries = List.copyOf(entries == null ? List.of() : entries);
    }

    private void clearPinnedQuestHud() {
        setPinnedQuestHudEntries(List.of());
    }

    /**
     * Edge-triggered double jump: sends one request when the jump key is newly pressed in the air
     * after having been released there. Trace: jump from the ground (not allowed, disarmed, key
     * down), hold in the air (allowed but not armed), release (armed), press again (fresh press
     * while armed, send and disarm).
     */
    private void handleDoubleJumpInput(class_310 client) {
        // Without a client, player or world the detector fully resets, so nothing carries over
        // between worlds.
        if (client == null || client.field_1724 == null || client.field_1687 == null) {
            jumpKeyWasDown = false;
            doubleJumpArmed = false;
            return;
        }

        // Current held state of the jump key, compared below with the previous tick's value.
        boolean jumpPressed = client.field_1690.field_1903.method_1434();
        // Double jump is allowed only when every player-state check and both ability flags are
        // false; any true one blocks it.
        boolean canDoubleJump = !client.field_1724.method_24828()
            && !client.field_1724.method_5799()
            && !client.field_1724.method_6101()
            && !client.field_1724.method_7337()
            && !client.field_1724.method_7325()
            && !client.field_1724.method_31549().field_7478
            && !client.field_1724.method_31549().field_7479;
        // While blocked the detector disarms but still records the key state, so a key held
        // through landing or takeoff is not mistaken for a fresh press.
        if (!canDoubleJump) {
            doubleJumpArmed = false;
            jumpKeyWasDown = jumpPressed;
            return;
        }

        // Arming needs the key released in an allowed state, which keeps the ground jump's held
        // key from also triggering the double jump.
        if (!jumpPressed) {
            doubleJumpArmed = true;
        }

        // All three conditions are needed: pressed now, not pressed last tick, and armed. Holding
        // the key never repeats, and a second jump needs another release.
        if (jumpPressed && !jumpKeyWasDown && doubleJumpArmed) {
            ClientPlayNetworking.send(new TrainerDoubleJumpPayload());
            doubleJumpArmed = false;
        }

        // Recorded on every path that reaches the end, including ticks where a request was sent.
        jumpKeyWasDown = jumpPressed;
    }

    /**
     * Returns null until onInitializeClient has run.
     */
    public static RalrovioClient getInstance() {
        return instance;
    }

}
