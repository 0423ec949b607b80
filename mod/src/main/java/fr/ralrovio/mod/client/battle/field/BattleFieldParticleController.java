/*
 * Drives battle-field particles on the client. Server payloads are stored in
 * BattleFieldVisualState on the client thread. At the end of each client tick, the controller
 * reads the active snapshot and keeps at most one Mega Showdown weather emitter running at the
 * field centre. It also redraws dust rings for the terrain every 20 ticks. All state is static and
 * is reset when the world, battle id or connection changes, or when no field is active. Weather
 * and terrain ids lose any namespace and are lowercased before matching.
 */
package fr.ralrovio.mod.client.battle.field;

import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository;
import com.cobblemon.mod.common.client.particle.ParticleStorm;

import fr.ralrovio.mod.common.packet.server.BattleFieldVisualPayload;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BattleFieldParticleController {

    private static final Logger LOGGER = LoggerFactory.getLogger("RalrovioBattleFieldParticles");
    /**
     * Period in ticks between terrain redraws, also reused as the delay before a dead weather
     * emitter is respawned.
     */
    private static final int TERRAIN_REFRESH_TICKS = 20;
    private static final int MAX_TERRAIN_PARTICLES_PER_REFRESH = 12_000;
    private static final float TWO_PI = (float) (Math.PI * 2.0D);
    /**
     * Effect ids already warned about, so a missing weather effect is logged once per id even
     * though the lookup repeats.
     */
    private static final Set<class_2960> REPORTED_MISSING_EFFECTS = ConcurrentHashMap.newKeySet();

    private static class_638 activeWorld;
    private static UUID activeBattleId;
    private static String activeWeatherId = "";
    private static String activeTerrainId = "";
    private static ParticleStorm weatherEmitter;
    private static int weatherRefreshTicks;
    private static int terrainRefreshTicks;

    private BattleFieldParticleController() {
    }

    public static void register() {
        // Defers to the client thread, so the static state is only touched there, alongside
        // tick().
        ClientPlayNetworking.registerGlobalReceiver(BattleFieldVisualPayload.ID, (payload, context) ->
                context.client().execute(() -> BattleFieldVisualState.apply(payload)));
        ClientTickEvents.END_CLIENT_TICK.register(BattleFieldParticleController::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            BattleFieldVisualState.clear();
            reset();
        });
    }

    private static void tick(class_310 client) {
        BattleFieldVisualPayload field = BattleFieldVisualState.active(client);
        if (field == null || client.field_1687 == null) {
            reset();
            return;
        }

        // A new world object or battle id discards the previous battle's emitter and counters
        // before the new ids are recorded.
        boolean battleChanged = activeWorld != client.field_1687 || !field.battleId().equals(activeBattleId);
        if (battleChanged) {
            reset();
            activeWorld = client.field_1687;
            activeBattleId = field.battleId();
        }

        // A weather change stops the old emitter and zeroes the delay, so the new effect can spawn
        // on this same tick.
        if (!field.weatherId().equals(activeWeatherId)) {
            stopWeatherEmitter();
            activeWeatherId = field.weatherId();
            weatherRefreshTicks = 0;
        }
        maintainWeatherEmitter(client.field_1687, field);

        if (!field.terrainId().equals(activeTerrainId)) {
            activeTerrainId = field.terrainId();
            terrainRefreshTicks = 0;
        }
        // Post-decrement counter: at 0 it spawns and is set to 19. The next 19 ticks count 19 down
        // to 1 without spawning, and the 20th tick sees 0 and spawns again. An empty terrain id
        // skips drawing.
        if (!activeTerrainId.isEmpty() && terrainRefreshTicks-- <= 0) {
            spawnOriginalTerrainParticles(client.field_1687, field);
            terrainRefreshTicks = TERRAIN_REFRESH_TICKS - 1;
        }
    }

    private static void maintainWeatherEmitter(class_638 world, BattleFieldVisualPayload field) {
        class_2960 desiredEffect = weatherEffectId(activeWeatherId);
        if (desiredEffect == null) {
            stopWeatherEmitter();
            return;
        }

        // An existing emitter that passes method_3086 and is not stopped is kept as is. Only a
        // finished or stopped one is replaced.
        if (weatherEmitter != null && weatherEmitter.method_3086() && !weatherEmitter.getStopped()) {
            return;
        }

        // After a spawn, the counter is 19, so a dead emitter waits before being recreated. While
        // an effect is missing, the counter stays at or below 0 and the lookup retries every tick.
        if (weatherRefreshTicks-- > 0) {
            return;
        }

        BedrockParticleOptions effect = BedrockParticleOptionsRepository.INSTANCE.getEffect(desiredEffect);
        if (effect == null) {
            if (REPORTED_MISSING_EFFECTS.add(desiredEffect)) {
                LOGGER.warn("Mega Showdown weather particle {} is unavailable on this client", desiredEffect);
            }
            weatherEmitter = null;
            return;
        }

        // Anchored at the field centre sent in the payload. It does not follow later changes to
        // the centre until it is recreated.
        weatherEmitter = ParticleStorm.Companion.createAtPosition(world, effect,
                new class_243(field.centerX(), field.centerY(), field.centerZ()));
        weatherEmitter.spawn();
        weatherRefreshTicks = TERRAIN_REFRESH_TICKS - 1;
    }

    private static void spawnOriginalTerrainParticles(class_638 world, BattleFieldVisualPayload field) {
        ElementalType type = terrainType(activeTerrainId);
        if (type == null || field.radius() <= 0.0F) return;

        class_2390 dust = new class_2390(class_243.method_24457(type.getHue()).method_46409(), 1.5F);
        double radius = field.radius();
        // Ring r gets about 2π / (π/(8r)) = 16r points, and summing over r = 1..R gives 8R(R+1).
        // For example, R = 10 gives 880 points, while R = 40 gives 13120, a multiplier of about
        // 1.09.
        double expectedParticles = 8.0D * radius * (radius + 1.0D);
        // Widens the angular step on large fields so one refresh stays near the particle budget.
        double emergencySpacingMultiplier = Math.max(1.0D, expectedParticles / MAX_TERRAIN_PARTICLES_PER_REFRESH);

        // Rings sit at whole radii from 1 up to the radius, so a radius below 1 draws nothing.
        for (int ringRadius = 1; ringRadius <= radius; ringRadius++) {
            float angleStep = (float) Math.PI / (8.0F * ringRadius) * (float) emergencySpacingMultiplier;
            for (float angle = 0.0F; angle < TWO_PI; angle += angleStep) {
                double x = field.centerX() + class_3532.method_15374(angle) * ringRadius;
                double z = field.centerZ() + class_3532.method_15362(angle) * ringRadius;
                // Spawned at the centre's Y with zero velocity, so each ring is a flat circle of
                // dust.
                world.method_8406(dust, x, field.centerY(), z, 0.0D, 0.0D, 0.0D);
            }
        }
    }

    /**
     * Maps the weather aliases to Mega Showdown effect ids. An unknown or empty id yields null,
     * which makes maintainWeatherEmitter stop the emitter.
     */
    private static class_2960 weatherEffectId(String rawId) {
        return switch (effectPath(rawId)) {
            case "raindance", "rain" -> class_2960.method_60655("mega_showdown", "weather_rain");
            case "sandstorm" -> class_2960.method_60655("mega_showdown", "weather_sand");
            case "hail", "snow", "snowscape" -> class_2960.method_60655("mega_showdown", "weather_snow");
            case "sunnyday", "sun" -> class_2960.method_60655("mega_showdown", "sundrop");
            case "desolateland", "harshsun", "harshsunshine" ->
                    class_2960.method_60655("mega_showdown", "weather_desolateland");
            case "primordialsea", "heavyrain" ->
                    class_2960.method_60655("mega_showdown", "weather_primordialsea");
            default -> null;
        };
    }

    /**
     * Only these four terrains draw rings. Any other id yields null, and nothing is spawned.
     */
    private static ElementalType terrainType(String rawId) {
        return switch (effectPath(rawId)) {
            case "electricterrain" -> ElementalTypes.ELECTRIC;
            case "psychicterrain" -> ElementalTypes.PSYCHIC;
            case "grassyterrain" -> ElementalTypes.GRASS;
            case "mistyterrain" -> ElementalTypes.FAIRY;
            default -> null;
        };
    }

    /**
     * Trims, lowercases and keeps the text after the first colon: " minecraft:RainDance" becomes
     * "raindance", and null becomes "".
     */
    private static String effectPath(String rawId) {
        String id = rawId == null ? "" : rawId.trim().toLowerCase(Locale.ROOT);
        int separator = id.indexOf(':');
        return separator >= 0 ? id.substring(separator + 1) : id;
    }

    private static void stopWeatherEmitter() {
        if (weatherEmitter != null) {
            weatherEmitter.setStopped(true);
            weatherEmitter = null;
        }
    }

    /**
     * Zeroing both counters lets the next active field spawn weather and terrain immediately.
     */
    private static void reset() {
        stopWeatherEmitter();
        activeWorld = null;
        activeBattleId = null;
        activeWeatherId = "";
        activeTerrainId = "";
        weatherRefreshTicks = 0;
        terrainRefreshTicks = 0;
    }
}
