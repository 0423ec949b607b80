/*
 * Caps Cobblemon particle effects on the client with fixed ceilings on emitters, live particles,
 * particles spawned per tick and particle packets per second during a battle. beginTick runs once
 * per tick: it refreshes the battle flag, recounts live particles from the tracked emitters and
 * resets the per-tick spawn count. admitEmitter, allowChildEmitter and allowParticle gate new
 * emitters and particles between ticks, and the packet filter and the weather-effect check act
 * separately. All state is static and shared; ensureWorld clears it whenever a different world is
 * passed in, so each gate calls it first. Discard counts are logged every 200 ticks.
 */
package fr.ralrovio.mod.client.particle;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.particle.ParticleStorm;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_2390;
import net.minecraft.class_2675;
import net.minecraft.class_2960;
import net.minecraft.class_638;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the number of active Cobblemon particle emitters and particles bounded.
 */
public final class CobblemonParticleBudget {
    private static final Logger LOGGER = LoggerFactory.getLogger("RalrovioParticleBudget");
    private static final int MAX_ACTIVE_EMITTERS = 256;
    private static final int MAX_ACTIVE_PARTICLES = 2_048;
    private static final int MAX_NEW_PARTICLES_PER_TICK = 512;
    private static final int MAX_BATTLE_DUST_PACKETS_PER_SECOND = 256;
    private static final int REPORT_INTERVAL_TICKS = 200;
    /**
     * Used as a set of tracked emitters; the Boolean values carry nothing. Weak keys let emitters
     * that are no longer referenced elsewhere fall out without being removed explicitly.
     */
    private static final Map<ParticleStorm, Boolean> ACTIVE_EMITTERS = new WeakHashMap<>();
    private static final Set<class_2960> REPORTED_DISABLED_WEATHER_EFFECTS = ConcurrentHashMap.newKeySet();

    private static WeakReference<class_638> currentWorld = new WeakReference<>(null);
    /**
     * Set exactly by each recount, then only incremented by allowParticle until the next recount,
     * so between ticks it can only overstate the true count.
     */
    private static int estimatedActiveParticles;
    private static int newParticlesThisTick;
    private static int droppedEmitters;
    private static int droppedParticles;
    /**
     * Atomic because the synchronized packet filter increments it while beginTick reads and resets
     * it.
     */
    private static final AtomicInteger DROPPED_TERRAIN_PACKETS = new AtomicInteger();
    private static int ticksUntilReport = REPORT_INTERVAL_TICKS;
    private static volatile boolean battleActive;
    private static long dustPacketWindowStartedNanos;
    private static int dustPacketsInWindow;

    private CobblemonParticleBudget() {}

    /**
     * ensureWorld runs first so a world change clears stale emitters before the recount. The
     * report countdown starts at 200, so the 200th call after a reset reaches zero, logs if
     * anything was discarded and restarts the countdown.
     */
    public static void beginTick(class_638 world) {
        ensureWorld(world);
        battleActive = CobblemonClient.INSTANCE.getBattle() != null;
        pruneAndCountParticles();
        newParticlesThisTick = 0;

        if (--ticksUntilReport > 0) {
            return;
        }

        ticksUntilReport = REPORT_INTERVAL_TICKS;
        // Reset on every report, even when nothing is logged; the emitter and particle counters
        // are already zero in that case.
        int droppedTerrainPackets = DROPPED_TERRAIN_PACKETS.getAndSet(0);
        if (droppedEmitters > 0 || droppedParticles > 0 || droppedTerrainPackets > 0) {
            LOGGER.warn("Limited overloaded Cobblemon particle effects during the last 10 seconds: {} emitters, {} particles and {} terrain packets discarded ({} active emitters, approximately {} active particles)",
                    droppedEmitters, droppedParticles, droppedTerrainPackets, ACTIVE_EMITTERS.size(), estimatedActiveParticles);
            droppedEmitters = 0;
            droppedParticles = 0;
        }
    }

    /**
     * An emitter that is already tracked always passes without counting again. When 256 are
     * tracked, dead emitters are pruned once before refusing; for example, if one is removed, 255
     * remain and the new one is admitted.
     */
    public static boolean admitEmitter(ParticleStorm emitter) {
        ensureWorld(emitter.getWorld());
        if (ACTIVE_EMITTERS.containsKey(emitter)) {
            return true;
        }
        if (ACTIVE_EMITTERS.size() >= MAX_ACTIVE_EMITTERS) {
            pruneAndCountParticles();
        }
        if (ACTIVE_EMITTERS.size() >= MAX_ACTIVE_EMITTERS) {
            droppedEmitters++;
            return false;
        }
        ACTIVE_EMITTERS.put(emitter, Boolean.TRUE);
        return true;
    }

    /**
     * While a battle is active, drops single 1.5-size dust particles with no offset and no speed,
     * and limits all other incoming particle packets to a fixed number per second.
     */
    public static synchronized boolean allowIncomingBattleDustPacket(class_2675 packet) {
        if (!battleActive) {
            return true;
        }
        if (isTerrainDustPacket(packet)) {
            DROPPED_TERRAIN_PACKETS.incrementAndGet();
            return false;
        }

        // Fixed one-second windows: a window starts at the first packet after a reset, and 0L
        // means no window is open. Of 300 packets inside one window, the first 256 pass and the
        // other 44 are refused and counted with the terrain packets.
        long now = System.nanoTime();
        if (dustPacketWindowStartedNanos == 0L || now - dustPacketWindowStartedNanos >= 1_000_000_000L) {
            dustPacketWindowStartedNanos = now;
            dustPacketsInWindow = 0;
        }
        if (++dustPacketsInWindow <= MAX_BATTLE_DUST_PACKETS_PER_SECOND) {
            return true;
        }
        DROPPED_TERRAIN_PACKETS.incrementAndGet();
        return false;
    }

    /**
     * Disables the Mega Showdown weather and sundrop particle effects; each disabled effect is logged once.
     */
    public static boolean isDisabledBattleWeatherEffect(class_2960 id) {
        // Only the mega_showdown namespace is checked; a null id or any other namespace is never
        // disabled.
        if (id == null || !id.method_12836().equals("mega_showdown")) {
            return false;
        }
        String path = id.method_12832();
        boolean disabled = path.startsWith("weather_")
                || path.equals("sundrop")
                || path.equals("desolatesundrop")
                || path.equals("brightsundrop");
        // A set add succeeds only the first time, so each disabled id is logged once per run; the
        // concurrent set allows this to be called from any thread.
        if (disabled && REPORTED_DISABLED_WEATHER_EFFECTS.add(id)) {
            LOGGER.info("Disabled Mega Showdown battle-weather particle effect {}", id);
        }
        return disabled;
    }

    /**
     * Checks room only: the child is not added to the tracked set, so it is counted only when it
     * is later admitted itself.
     */
    public static boolean allowChildEmitter(ParticleStorm parent) {
        ensureWorld(parent.getWorld());
        if (ACTIVE_EMITTERS.size() >= MAX_ACTIVE_EMITTERS) {
            pruneAndCountParticles();
        }
        if (ACTIVE_EMITTERS.size() >= MAX_ACTIVE_EMITTERS) {
            droppedEmitters++;
            return false;
        }
        return true;
    }

    /**
     * An untracked emitter is admitted on demand, and a refusal there counts as a dropped
     * particle. A particle is then refused once the estimate reaches 2048 or 512 particles have
     * already been allowed this tick.
     */
    public static boolean allowParticle(ParticleStorm emitter) {
        ensureWorld(emitter.getWorld());
        if (!ACTIVE_EMITTERS.containsKey(emitter) && !admitEmitter(emitter)) {
            droppedParticles++;
            return false;
        }
        if (estimatedActiveParticles >= MAX_ACTIVE_PARTICLES || newParticlesThisTick >= MAX_NEW_PARTICLES_PER_TICK) {
            droppedParticles++;
            return false;
        }
        estimatedActiveParticles++;
        newParticlesThisTick++;
        return true;
    }

    /**
     * Identity comparison: a new world, or a previous world that has been garbage-collected,
     * resets every counter. The packet-window fields are reset under the class monitor because the
     * synchronized packet filter uses that same lock.
     */
    private static void ensureWorld(class_638 world) {
        if (currentWorld.get() == world) {
            return;
        }
        currentWorld = new WeakReference<>(world);
        ACTIVE_EMITTERS.clear();
        estimatedActiveParticles = 0;
        newParticlesThisTick = 0;
        droppedEmitters = 0;
        droppedParticles = 0;
        DROPPED_TERRAIN_PACKETS.set(0);
        ticksUntilReport = REPORT_INTERVAL_TICKS;
        battleActive = false;
        synchronized (CobblemonParticleBudget.class) {
            dustPacketWindowStartedNanos = 0L;
            dustPacketsInWindow = 0;
        }
    }

    /**
     * The size must equal 1.5 exactly. Float.compare treats -0.0F as different from 0F, so only
     * positive zero counts as no offset or speed.
     */
    private static boolean isTerrainDustPacket(class_2675 packet) {
        if (!(packet.method_11551() instanceof class_2390 dust)) {
            return false;
        }
        return packet.method_11545() == 1
                && Float.compare(dust.method_59846(), 1.5F) == 0
                && Float.compare(packet.method_11548(), 0F) == 0
                && Float.compare(packet.method_11549(), 0F) == 0
                && Float.compare(packet.method_11550(), 0F) == 0
                && Float.compare(packet.method_11543(), 0F) == 0;
    }

    /**
     * Keeps emitters for which method_3086 returns true or that still hold particles, and drops
     * the rest. The sum is clamped; for example, 1500 particles followed by 800 gives 2300, which
     * is stored as 2048.
     */
    private static void pruneAndCountParticles() {
        int particleCount = 0;
        Iterator<ParticleStorm> iterator = ACTIVE_EMITTERS.keySet().iterator();
        while (iterator.hasNext()) {
            ParticleStorm emitter = iterator.next();
            if (emitter.method_3086() || !emitter.getParticles().isEmpty()) {
                particleCount += emitter.getParticles().size();
                if (particleCount >= MAX_ACTIVE_PARTICLES) {
                    // Once the global budget has been reached, exact larger counts are irrelevant.
                    particleCount = MAX_ACTIVE_PARTICLES;
                }
            } else {
                iterator.remove();
            }
        }
        estimatedActiveParticles = particleCount;
    }
}
