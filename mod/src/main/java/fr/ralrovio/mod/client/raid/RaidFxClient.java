/*
 * Turns raid event packets from the server into client-side boss effects: a health bar, a
 * cinematic camera flight, boss body motion, particles, screen shake, sounds and floating damage
 * numbers. Packets reach handle() on the client thread, where they update shared static state and
 * queue timed follow-ups in SCHEDULED. The tick handler refreshes the boss position and clears
 * bossId once everything has faded. Render callbacks drain due follow-ups and draw effects,
 * numbers and the HUD. Every callback runs through guarded(), so one error sets failed and
 * switches all of it off.
 */
package fr.ralrovio.mod.client.raid;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import fr.ralrovio.mod.client.horde.RaidVfx;
import fr.ralrovio.mod.mixins.client.RaidInGameHudAccessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_9779;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side raid effects: boss bar, cinematic camera, boss body motion, visual effects, sounds and
 * floating damage numbers, all driven by {@link NovaRaidFxPayload} packets. Any error turns the
 * effects off for the rest of the session.
 */
public final class RaidFxClient {
    private static final Logger LOGGER = LoggerFactory.getLogger("RalrovioRaidFx");

    /**
     * Wind-up lengths in milliseconds between the start of a body motion and the moment its hit
     * lands.
     */
    private static final long BLOW_WINDUP = 460L;
    private static final long POWER_WINDUP = 720L;
    private static final long ROAR_WINDUP = 420L;

    /**
     * Damage numbers live this many milliseconds; at most MAX_NUMBERS exist at once, and the
     * oldest is dropped to make room.
     */
    private static final long NUMBER_LIFE = 1_100L;
    private static final int MAX_NUMBERS = 24;
    /** Keeps the boss off a player's face: closer than this and the wind-up walks the rush short. */
    private static final float MIN_GAP_TO_TARGET = 4.0F;
    private static final int ENRAGE_COLOR = 0xFF3A28;
    private static final int DEFEAT_COLOR = 0xFFD070;

    /**
     * Entity id of the boss being shown, or -1 when there is none; per-entity hooks and camera
     * work key off this value.
     */
    private static int bossId = -1;
    private static boolean fightRunning;
    /**
     * Set by fail() and never cleared, so once true every guarded callback and hook stays inert
     * for the rest of the session.
     */
    private static boolean failed;
    private static class_2561 name = class_2561.method_43473();
    private static int health;
    /**
     * Starts at 1 and setHealth clamps it to at least 1, so health / maxHealth never divides by
     * zero.
     */
    private static int maxHealth = 1;
    private static int enrage;
    /**
     * Bar opacity from 0 to 1, moved towards its target each HUD frame by renderHud and read by
     * tick to decide when the boss can be forgotten.
     */
    private static float barAlpha;
    /** Last known boss position and size, kept fresh while its entity is loaded. */
    private static float bossX;
    private static float bossY;
    private static float bossZ;
    private static float bossWidth = 2.0F;
    private static float bossHeight = 3.0F;
    /** True once the defeat camera flight has started. */
    private static boolean defeatFlight;

    /**
     * These helpers hold their own state; reset() returns each of them to idle.
     */
    private static final RaidBossBody BODY = new RaidBossBody();
    private static final RaidCinematicCamera CAMERA = new RaidCinematicCamera();
    private static final RaidHud HUD = new RaidHud();

    /**
     * Created lazily by vfx() the first time an effect is needed; reset() only clears it when it
     * already exists.
     */
    private static RaidVfx vfx;
    /**
     * Timed actions, each run once by renderWorld in the first world render at or after its time.
     */
    private static final List<Scheduled> SCHEDULED = new ArrayList<>();
    private static final List<Number> NUMBERS = new ArrayList<>();

    private RaidFxClient() {}

    public static void register() {
        if (!FabricLoader.getInstance().isModLoaded("novaraids")) {
            // With Nova Raids installed the payload type is already registered.
            PayloadTypeRegistry.playS2C().register(NovaRaidFxPayload.ID, NovaRaidFxPayload.CODEC);
        }
        // The receiver hands work to the client thread with execute, so handle() changes static
        // state on the same thread as tick and rendering.
        ClientPlayNetworking.registerGlobalReceiver(NovaRaidFxPayload.ID, (payload, context) ->
                context.client().execute(() -> guarded(() -> handle(payload))));
        // The disconnect hook calls reset() directly rather than through guarded(), so state is
        // cleared on disconnect even after a failure.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
        ClientTickEvents.END_CLIENT_TICK.register(client -> guarded(() -> tick(client)));
        WorldRenderEvents.AFTER_ENTITIES.register(context -> guarded(() -> renderWorld(context)));
        HudRenderCallback.EVENT.register((context, counter) -> guarded(() -> renderHud(context, counter)));
    }

    /**
     * Runs one callback and, on a RuntimeException or LinkageError, turns every effect off for
     * good; other Throwables still propagate.
     */
    private static void guarded(Runnable action) {
        if (failed) {
            return;
        }
        try {
            action.run();
        } catch (RuntimeException | LinkageError error) {
            fail(error);
        }
    }

    private static void fail(Throwable error) {
        failed = true;
        LOGGER.error("Raid effects turned off after an error", error);
        // Resetting on failure makes sure no camera flight or HUD hiding stays in force.
        reset();
    }

    private static void reset() {
        bossId = -1;
        fightRunning = false;
        enrage = 0;
        barAlpha = 0.0F;
        defeatFlight = false;
        BODY.reset();
        CAMERA.stop();
        // Runs before HUD.reset so the player's own setting, saved when the cinematic began, is
        // restored once CAMERA.stop() has made the camera inactive.
        syncCinematicHud(class_310.method_1551());
        HUD.reset();
        SCHEDULED.clear();
        NUMBERS.clear();
        if (vfx != null) {
            vfx.clear();
        }
    }

    /**
     * Lazy accessor; code that may run before any effect exists should read the vfx field and
     * check it for null instead.
     */
    private static RaidVfx vfx() {
        if (vfx == null) {
            vfx = new RaidVfx();
        }
        return vfx;
    }

    public static boolean cinematicActive() {
        return !failed && CAMERA.active();
    }

    private static boolean hidingHud;
    private static boolean hudWasHidden;

    /** Hides the HUD while the cinematic camera runs and restores the player's setting afterwards. */
    private static void syncCinematicHud(class_310 client) {
        if (CAMERA.active()) {
            // The player's value is saved only on the first active tick; otherwise later ticks
            // would save the forced true and the setting could never be restored.
            if (!hidingHud) {
                hidingHud = true;
                hudWasHidden = client.field_1690.field_1842;
            }
            client.field_1690.field_1842 = true;
        } else if (hidingHud) {
            hidingHud = false;
            client.field_1690.field_1842 = hudWasHidden;
        }
    }

    /** Applies the boss body motion to the boss model; other entities pass through untouched. */
    public static void applyBossBody(PokemonEntity entity, class_4587 matrices) {
        // Leaves every entity untouched after a failure or when its id is not bossId.
        if (entity.method_5628() != bossId || failed) {
            return;
        }
        try {
            BODY.apply(matrices, System.currentTimeMillis(), entity.method_17682());
        } catch (RuntimeException | LinkageError error) {
            fail(error);
        }
    }

    /**
     * Returns null when there is no frame to supply, either after a failure or while the camera is
     * idle, and also on an error inside the frame computation.
     */
    public static RaidCinematicCamera.Frame cameraFrame(class_4184 camera) {
        if (failed || !CAMERA.active()) {
            return null;
        }
        try {
            return CAMERA.frame(System.currentTimeMillis(), camera.method_19326(), camera.method_19330(),
                    camera.method_19329());
        } catch (RuntimeException | LinkageError error) {
            fail(error);
            return null;
        }
    }

    // ---- event handling ----

    private static void handle(NovaRaidFxPayload payload) {
        long now = System.currentTimeMillis();
        switch (payload.kind()) {
            case 0 -> startFight(payload, now);
            case 1 -> setHealth(payload.bossId(), payload.a(), payload.b());
            case 2 -> attack(payload, now);
            case 3 -> hit(payload, now);
            case 4 -> enrage(payload, now);
            case 5 -> defeat(payload, now);
            case 6 -> fightRunning = false;
            default -> {
            }
        }
    }

    /**
     * Any health update also marks the fight running and adopts the sender's boss id, so the bar
     * can appear even without a start packet.
     */
    private static void setHealth(int id, int current, int max) {
        bossId = id;
        fightRunning = true;
        health = current;
        maxHealth = Math.max(1, max);
        class_310 client = class_310.method_1551();
        // Falls back to the species name only when no name is known and the entity is loaded and
        // is a PokemonEntity; if it is absent now, a later update can fill the name.
        if (name.getString().isEmpty() && client.field_1687 != null
                && client.field_1687.method_8469(id) instanceof PokemonEntity boss) {
            name = boss.getPokemon().getSpecies().getTranslatedName();
        }
    }

    private static void startFight(NovaRaidFxPayload payload, long now) {
        // Clears the previous fight's state before the new one, but name is not cleared by
        // reset(), so it is overwritten on the next line.
        reset();
        name = payload.name().orElse(class_2561.method_43473());
        setHealth(payload.bossId(), payload.a(), payload.b());
        updateBossPosition();

        // A negative c means bar only, so there is no camera and no roar; zero skips the flight
        // but still schedules the roar.
        if (payload.c() < 0) {
            return; // no cutscene: bar only
        }
        class_310 client = class_310.method_1551();
        // c counts units of 50 ms: c = 60 gives a 3000 ms flight, and the roar is queued 2/5 of
        // the way in, at now + 1200.
        long duration = payload.c() * 50L;
        if (duration > 0L && client.field_1724 != null) {
            // The framing size is never below 4, so small bosses are still circled at a usable
            // distance.
            float size = Math.max(4.0F, Math.max(bossHeight, bossWidth));
            CAMERA.fly(now, duration, new class_243(bossX, bossY + bossHeight * 0.55F, bossZ),
                    client.field_1724.method_19538(), size, 150.0, 2.0, 1.45, 0.75, -0.35);
        }
        long roarAt = now + duration * 2L / 5L;
        schedule(roarAt, RaidFxClient::roar);
    }

    private static void roar() {
        // Refreshes the position first because the roar runs well after the start packet and the
        // boss may have moved.
        updateBossPosition();
        BODY.attack(RaidBossBody.Motion.ROAR, System.currentTimeMillis(), ROAR_WINDUP, facingX(), facingZ(), 0.0F);
        vfx().ground(bossY);
        vfx().roar(bossX, bossY, bossZ, bossWidth, bossHeight, ENRAGE_COLOR);
        RaidVfx.shake(0.9F, 22);
        playCry(1.0F, 0.85F);
        HUD.pulseRed(0.35F);
    }

    private static void attack(NovaRaidFxPayload payload, long now) {
        bossId = payload.bossId();
        updateBossPosition();
        class_310 client = class_310.method_1551();
        // Field c holds the target entity id; a negative id, a missing world or an unloaded entity
        // all lead to the fallbacks below.
        class_1297 target = client.field_1687 != null && payload.c() >= 0
                ? client.field_1687.method_8469(payload.c()) : null;
        // Aims at the target, else at the local player, else at a point one unit along +z from the
        // boss, so a direction always exists.
        class_243 targetPos = target != null ? target.method_19538()
                : client.field_1724 != null ? client.field_1724.method_19538()
                : new class_243(bossX, bossY, bossZ + 1.0F);
        float targetHeight = target != null ? target.method_17682() : 1.8F;
        float dx = (float) targetPos.field_1352 - bossX;
        float dz = (float) targetPos.field_1350 - bossZ;
        float distance = class_3532.method_15355(dx * dx + dz * dz);
        // Normalises the horizontal direction; at 0.01 or less the boss counts as on top of the
        // target and faces +z.
        float forwardX = distance > 0.01F ? dx / distance : 0.0F;
        float forwardZ = distance > 0.01F ? dz / distance : 1.0F;

        int type = RaidVfx.typeIndex(payload.text());
        RaidVfx effects = vfx();
        effects.ground(bossY);

        // The target position is fixed now, so the strike lands where the target stood when the
        // packet arrived even if it moves during the wind-up.
        float targetX = (float) targetPos.field_1352;
        float targetY = (float) targetPos.field_1351;
        float targetZ = (float) targetPos.field_1350;
        switch (payload.a()) {
            case 0 -> {
                // With width 2 the rush is capped at 2 * 1.2 + 1.5 = 3.9: at distance 10 the reach
                // is min(3.9, 6) = 3.9, at distance 5 it is 1, and at 3 it is 0 because it is
                // never negative.
                float reach = Math.max(0.0F, Math.min(bossWidth * 1.2F + 1.5F, distance - MIN_GAP_TO_TARGET));
                BODY.attack(RaidBossBody.Motion.BLOW, now, BLOW_WINDUP, forwardX, forwardZ, reach);
                // The wind-up is divided by 50 for the charge effect: 460 gives 9.2 and 720 gives
                // 14.4.
                effects.charge(bossX, bossY, bossZ, bossWidth, bossHeight, type, BLOW_WINDUP / 50F);
                playCry(0.6F, 0.9F);
                schedule(now + BLOW_WINDUP, () -> {
                    // bossX and bossZ are static fields read when the action runs, so the blow
                    // lands at the boss's position at that moment plus the forward reach captured
                    // now.
                    effects.blow(bossX + forwardX * reach, bossY, bossZ + forwardZ * reach, bossWidth, type);
                    RaidVfx.shake(0.55F, 9);
                    play(class_3417.field_15240, 0.9F, 0.65F);
                });
                // The impact follows the blow by 110 ms, so the ground burst shows before the
                // target is struck.
                schedule(now + BLOW_WINDUP + 110L, () ->
                        strikeTarget(effects, type, targetX, targetY, targetZ, targetHeight, true));
            }
            case 1 -> {
                BODY.attack(RaidBossBody.Motion.POWER, now, POWER_WINDUP, forwardX, forwardZ, 0.0F);
                effects.charge(bossX, bossY, bossZ, bossWidth, bossHeight, type, POWER_WINDUP / 50F);
                play(class_3417.field_38831, 0.4F, 1.3F);
                schedule(now + POWER_WINDUP, () -> {
                    effects.release(bossX, bossY, bossZ, bossWidth, bossHeight, type);
                    effects.beam(bossX, bossY + bossHeight * 0.62F, bossZ,
                            targetX, targetY + targetHeight * 0.5F, targetZ,
                            Math.max(0.3F, bossWidth * 0.12F), type, 9.0F);
                    RaidVfx.shake(0.4F, 7);
                    play(class_3417.field_14858, 0.8F, 0.7F);
                });
                schedule(now + POWER_WINDUP + 130L, () ->
                        strikeTarget(effects, type, targetX, targetY, targetZ, targetHeight, false));
            }
            // Any attack code other than 0 or 1 plays a stationary roar with a boost effect and no
            // strike.
            default -> {
                BODY.attack(RaidBossBody.Motion.ROAR, now, ROAR_WINDUP, forwardX, forwardZ, 0.0F);
                effects.boost(bossX, bossY, bossZ, type);
                effects.roar(bossX, bossY, bossZ, bossWidth * 0.5F, bossHeight, RaidVfx.color(type));
                RaidVfx.shake(0.25F, 8);
                playCry(0.8F, 1.0F);
            }
        }
    }

    /** The strike lands: impact effect at the target and a flash in the attack's colour. */
    private static void strikeTarget(RaidVfx effects, int type, float x, float y, float z, float height, boolean physical) {
        // The impact size never goes below 1, even for very short targets.
        effects.impact(x, y, z, Math.max(1.0F, height), type, physical);
        HUD.flash(RaidVfx.color(type), 0.12F, 1.2F);
    }

    private static void hit(NovaRaidFxPayload payload, long now) {
        // For a hit, a is the damage, b the current health and c the maximum.
        setHealth(payload.bossId(), payload.b(), payload.c());
        updateBossPosition();
        class_310 client = class_310.method_1551();
        // Without a local player, dx and dz become 0 and 1, the same +z default that attack()
        // uses.
        float dx = client.field_1724 != null ? (float) client.field_1724.method_23317() - bossX : 0.0F;
        float dz = client.field_1724 != null ? (float) client.field_1724.method_23321() - bossZ : 1.0F;
        float distance = Math.max(0.01F, class_3532.method_15355(dx * dx + dz * dz));
        BODY.flinch(now, dx / distance, dz / distance);
        // The HUD hit strength grows with damage as a share of max health: 10 of 1000 gives 1.5 +
        // 0.6 = 2.1, and 50 of 1000 would add 3, capped at 2.5 for 4.0.
        HUD.hit(1.5F + Math.min(2.5F, payload.a() / (float) Math.max(1, maxHealth) * 60.0F));
        RaidVfx.shake(0.12F, 4);
        // Makes room at the cap by dropping the oldest number, which sits at the front because
        // numbers are appended in arrival order.
        if (NUMBERS.size() >= MAX_NUMBERS) {
            NUMBERS.removeFirst();
        }
        // Numbers start on the side of the boss facing the player, half its width plus 0.5 out, at
        // a random 45 to 85 percent of its height, with a sideways drift of up to 0.25 each way.
        float spread = bossWidth * 0.5F + 0.5F;
        NUMBERS.add(new Number(bossX + dx / distance * spread, bossY + bossHeight * (0.45F + (float) Math.random() * 0.4F),
                bossZ + dz / distance * spread,
                ((float) Math.random() - 0.5F) * 0.5F, ((float) Math.random() - 0.5F) * 0.5F,
                now, "-" + payload.a()));
    }

    private static void enrage(NovaRaidFxPayload payload, long now) {
        // Each enrage packet raises the level passed to the HUD; it only resets through reset(),
        // and renderHud passes 0 once the fight stops.
        enrage++;
        updateBossPosition();
        BODY.attack(RaidBossBody.Motion.ROAR, now, ROAR_WINDUP, facingX(), facingZ(), 0.0F);
        RaidVfx effects = vfx();
        effects.ground(bossY);
        effects.roar(bossX, bossY, bossZ, bossWidth, bossHeight, ENRAGE_COLOR);
        effects.lightning(bossX, bossY, bossZ, bossWidth + 2.0F, ENRAGE_COLOR);
        RaidVfx.shake(0.8F, 20);
        HUD.pulseRed(0.55F);
        HUD.flash(0xFF2010, 0.28F, 1.5F);
        play(class_3417.field_14865, 0.7F, 1.2F);
        playCry(1.0F, 0.8F);
    }

    /**
     * Defeat: the camera flies around the boss while a chain of explosions runs over its body, ending
     * in one large white blast.
     */
    private static void defeat(NovaRaidFxPayload payload, long now) {
        updateBossPosition();
        // Stopping the fight lets the bar fade out while the defeat cinematic plays.
        fightRunning = false;
        health = 0;
        BODY.reset();
        class_310 client = class_310.method_1551();
        long duration = payload.c() * 50L;
        class_243 center = new class_243(bossX, bossY + bossHeight * 0.5F, bossZ);
        if (duration > 0L && client.field_1724 != null) {
            float size = Math.max(4.0F, Math.max(bossHeight, bossWidth));
            CAMERA.fly(now, duration, center, client.field_1724.method_19538(), size, 60.0, 1.9, 1.3, 0.35, 0.1);
            // Set only when a flight actually starts; renderHud then prefers the server's title.
            defeatFlight = true;
        }

        RaidVfx effects = vfx();
        effects.ground(bossY);
        // Copies the position and size now, so every explosion stays where the boss died even
        // after its entity is gone.
        float x = bossX;
        float y = bossY;
        float z = bossZ;
        float width = bossWidth;
        float height = bossHeight;

        playCry(1.0F, 0.7F);
        HUD.flash(0xFFFFFF, 0.55F, 1.3F);
        RaidVfx.shake(1.0F, 28);

        // Staged explosions spiralling in towards the centre, each larger than the last.
        int blasts = 7;
        for (int i = 0; i < blasts; i++) {
            // share runs from 0 to 1 over the seven blasts: the first sits 0.55 of the width out
            // at size 1.6, and the last sits at the centre at size 1.6 + max(3, width).
            float share = (float) i / (blasts - 1);
            // Steps of 2.4 radians spread the blasts around the body instead of lining them up.
            float angle = i * 2.4F;
            float offset = width * 0.55F * (1.0F - share);
            float bx = x + class_3532.method_15362(angle) * offset;
            float bz = z + class_3532.method_15374(angle) * offset;
            float by = y + height * (0.2F + 0.6F * ((i * 3 % blasts / (float) blasts)));
            float size = 1.6F + share * Math.max(3.0F, width);
            // The blasts land 260 ms apart from 140 ms, the last at 1700 ms, and each is louder in
            // shake and higher in pitch than the one before.
            schedule(now + 140L + i * 260L, () -> {
                effects.explosion(bx, by, bz, size, DEFEAT_COLOR);
                RaidVfx.shake(0.5F + share * 0.5F, 9);
                play(class_3417.field_15152.comp_349(), 0.7F, 0.8F + share * 0.3F);
            });
        }
        // The final white blast comes 260 ms after the last staged one, at 1960 ms.
        schedule(now + 140L + blasts * 260L, () -> {
            effects.explosion(x, y, z, Math.max(5.0F, width * 1.5F), 0xFFFFFF);
            HUD.flash(0xFFFFFF, 1.0F, 0.7F);
            play(class_3417.field_14956, 1.0F, 0.8F);
        });
    }

    // ---- helpers ----

    private static float facingX() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return 0.0F;
        }
        float dx = (float) client.field_1724.method_23317() - bossX;
        float dz = (float) client.field_1724.method_23321() - bossZ;
        return dx / Math.max(0.01F, class_3532.method_15355(dx * dx + dz * dz));
    }

    private static float facingZ() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return 1.0F;
        }
        float dx = (float) client.field_1724.method_23317() - bossX;
        float dz = (float) client.field_1724.method_23321() - bossZ;
        return dz / Math.max(0.01F, class_3532.method_15355(dx * dx + dz * dz));
    }

    private static void updateBossPosition() {
        class_310 client = class_310.method_1551();
        // Updates only when the entity exists and passes method_5805; otherwise the last known
        // values stay, so late effects still have a place to play.
        class_1297 boss = client.field_1687 != null && bossId >= 0 ? client.field_1687.method_8469(bossId) : null;
        if (boss != null && boss.method_5805()) {
            bossX = (float) boss.method_23317();
            bossY = (float) boss.method_23318();
            bossZ = (float) boss.method_23321();
            bossWidth = boss.method_17681();
            bossHeight = boss.method_17682();
        }
    }

    /**
     * Actions run from renderWorld, so their timing is only as fine as the frame rate, and nothing
     * runs while the world is not rendered.
     */
    private static void schedule(long at, Runnable action) {
        SCHEDULED.add(new Scheduled(at, action));
    }

    private static void play(class_3414 sound, float volume, float pitch) {
        // method_4757 takes pitch before volume, so the arguments are passed in that order here.
        class_310.method_1551().method_1483().method_4873(class_1109.method_4757(sound, pitch, volume));
    }

    /** Plays the boss species' cry, or its ambient sound as a fallback, if such a sound exists. */
    private static void playCry(float volume, float pitch) {
        class_310 client = class_310.method_1551();
        // Looks the boss up at call time, so a cry queued for later plays nothing once the entity
        // is unloaded or is not a PokemonEntity.
        class_1297 boss = client.field_1687 != null ? client.field_1687.method_8469(bossId) : null;
        if (!(boss instanceof PokemonEntity pokemon)) {
            return;
        }
        class_2960 species = pokemon.getPokemon().getSpecies().getResourceIdentifier();
        // Tries ids of the form namespace:pokemon.path.cry, then ...ambient, and plays only the
        // first that method_4869 finds.
        for (String sound : new String[] {"cry", "ambient"}) {
            class_2960 id = class_2960.method_60655(species.method_12836(),
                    "pokemon." + species.method_12832() + "." + sound);
            if (client.method_1483().method_4869(id) != null) {
                client.method_1483().method_4873(class_1109.method_4757(
                        class_3414.method_47908(id), pitch, volume));
                return;
            }
        }
    }

    // ---- per-tick streams ----

    private static void tick(class_310 client) {
        syncCinematicHud(client);
        // Leaving the world clears a fight still shown, since its entities and timers no longer
        // apply.
        if (client.field_1687 == null) {
            if (bossId != -1) {
                reset();
            }
            return;
        }
        if (bossId >= 0) {
            updateBossPosition();
        }
        // The boss is forgotten only when the fight has stopped, the bar has faded, the camera is
        // idle and no timed action is pending, because those actions still read bossId.
        if (!fightRunning && barAlpha <= 0.01F && !CAMERA.active() && SCHEDULED.isEmpty()) {
            bossId = -1;
        }
    }

    private static void renderWorld(WorldRenderContext context) {
        long now = System.currentTimeMillis();
        List<Runnable> run = null;
        // Due actions are collected first and run after the loop, so an action that queues another
        // does not change SCHEDULED while it is being iterated.
        for (Iterator<Scheduled> iterator = SCHEDULED.iterator(); iterator.hasNext(); ) {
            Scheduled scheduled = iterator.next();
            if (now >= scheduled.at()) {
                if (run == null) {
                    run = new ArrayList<>();
                }
                run.add(scheduled.action());
                iterator.remove();
            }
        }
        if (run != null) {
            run.forEach(Runnable::run);
        }
        if (vfx != null) {
            vfx.render(context);
        }
        renderNumbers(context, now);
    }

    /** World-anchored damage numbers: they drift up, fade out and grow with distance to stay readable. */
    private static void renderNumbers(WorldRenderContext context, long now) {
        if (NUMBERS.isEmpty() || context.consumers() == null) {
            return;
        }
        class_310 client = class_310.method_1551();
        class_327 font = client.field_1772;
        class_4184 camera = context.camera();
        class_243 cam = camera.method_19326();
        class_4587 matrices = context.matrixStack();
        class_4597 consumers = context.consumers();
        // Expired numbers are pruned only here, so they build up, capped at MAX_NUMBERS, while
        // nothing is rendered.
        NUMBERS.removeIf(number -> now - number.born > NUMBER_LIFE);
        for (Number number : NUMBERS) {
            // t runs from 0 to 1 over a number's life; the rise 1.4 * t * (2 - t) gives 1.05 at t
            // = 0.5 and tops out at 1.4 at t = 1.
            float t = (now - number.born) / (float) NUMBER_LIFE;
            float x = number.x + number.driftX * t;
            float y = number.y + 1.4F * t * (2.0F - t); // rises fast, settles
            float z = number.z + number.driftZ * t;
            double distance = Math.sqrt(cam.method_1028(x, y, z));
            // Starts at 1.7 times the size and shrinks linearly to normal by t = 0.12, so 1.35 at
            // t = 0.06.
            float pop = t < 0.12F ? 1.0F + (0.12F - t) / 0.12F * 0.7F : 1.0F; // quick scale-in
            // Scale grows with camera distance, about 0.052 at 10 blocks, so text keeps a similar
            // size on screen.
            float scale = (0.03F + (float) distance * 0.0022F) * pop;
            // Fully opaque until t = 0.6, then fading to 127 at t = 0.8; the floor of 8 keeps
            // alpha from reaching 0.
            int alpha = class_3532.method_15340((int) ((1.0F - Math.max(0.0F, t - 0.6F) / 0.4F) * 255), 8, 255);
            matrices.method_22903();
            // The translation is relative to the camera position, and the camera rotation is
            // applied next so the text faces the viewer.
            matrices.method_22904(x - cam.field_1352, y - cam.field_1351, z - cam.field_1350);
            matrices.method_22907(camera.method_23767());
            matrices.method_22905(-scale, -scale, scale);
            // The text is centred on its anchor by shifting left by half its measured width.
            float width = font.method_1727(number.text) / 2.0F;
            font.method_27521(number.text, -width, 0.0F, (alpha << 24) | 0xFFE060, true,
                    matrices.method_23760().method_23761(), consumers, class_327.class_6415.field_33994, 0, 0xF000F0);
            matrices.method_22909();
        }
    }

    private static void renderHud(class_332 context, class_9779 counter) {
        long now = System.currentTimeMillis();
        // With seconds as computed here, the bar goes from 0 to full in 0.4 and from full to empty
        // in 1.25.
        float seconds = counter.method_60636() / 20.0F;
        barAlpha = fightRunning ? Math.min(1.0F, barAlpha + seconds * 2.5F) : Math.max(0.0F, barAlpha - seconds * 0.8F);
        float letterbox = CAMERA.presence(now);
        // Nothing is drawn once the bar has faded, the letterbox is gone and no fight or boss is
        // tracked.
        if (barAlpha <= 0.01F && letterbox <= 0.0F && !fightRunning && bossId < 0) {
            return;
        }
        // During the defeat flight the server's title, when set, replaces the boss name.
        RaidInGameHudAccessor vanilla = (RaidInGameHudAccessor) class_310.method_1551().field_1705;
        class_2561 serverTitle = vanilla.ralrovio$getTitle();
        class_2561 flightTitle = defeatFlight && serverTitle != null ? serverTitle : name;
        // The boss name is passed separately from the flight title, so the bar keeps its label
        // while the title can change.
        HUD.render(context, name, health / (float) maxHealth, health, maxHealth,
                fightRunning ? enrage : 0, letterbox, barAlpha, flightTitle,
                vanilla.ralrovio$getSubtitle());
    }

    /**
     * A timed action: what to run and the millisecond time from which it may run.
     */
    private record Scheduled(long at, Runnable action) {}

    /**
     * One floating damage number: where it starts, its sideways drift per life, when it appeared
     * and the text it shows.
     */
    private static final class Number {
        final float x;
        final float y;
        final float z;
        final float driftX;
        final float driftZ;
        final long born;
        final String text;

        Number(float x, float y, float z, float driftX, float driftZ, long born, String text) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.driftX = driftX;
            this.driftZ = driftZ;
            this.born = born;
            this.text = text;
        }
    }
}
