/*
 * At the end of each client tick, runs one particle simulation per player wearing an aura that has
 * particle effects, choosing up to 32 visible players within distance 48 of the camera, nearest
 * first. ACTIVE maps a player UUID to the player object, cosmetic and simulation the entry was
 * built for. tick closes and drops stale entries, creates missing ones and advances the selected
 * ones; render draws a simulation only when its entry matches the player, cosmetic and world being
 * rendered. clear closes every simulation and forgets the tracked world.
 */
package fr.ralrovio.mod.client.cosmetic;

import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;
import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository;

import fr.ralrovio.mod.common.cosmetic.PlayerCosmetic;
import fr.ralrovio.mod.common.cosmetic.PlayerCosmeticSlot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_742;

import org.joml.Quaternionf;

/**
 * Keeps one live particle simulation per nearby visible player wearing an aura, and closes it when the
 * player leaves the selection, changes aura, is replaced, or the world changes.
 */
public final class PlayerAuraParticles {
    /**
     * Compared with squared distances so no square root is taken; 48 * 48 = 2304.
     */
    private static final double RANGE_SQUARED = 48D * 48D;
    /**
     * Applied after sorting by distance, so the 33rd-nearest wearer gets no simulation.
     */
    private static final int MAX_ACTIVE_AURAS = 32;
    private static final Map<UUID, ActiveAura> ACTIVE = new HashMap<>();
    private static class_638 world;

    private PlayerAuraParticles() {
    }

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(PlayerAuraParticles::tick);
    }

    /**
     * All or nothing: if any layer fails to resolve under ralrovio:player_aura/<layer>, the result
     * is empty, which callers treat as no aura. Layers ["a", "b"] with b missing give an empty
     * list.
     */
    static List<BedrockParticleOptions> effects(final PlayerCosmetic cosmetic) {
        final List<BedrockParticleOptions> effects = new ArrayList<>();
        for (final String layer : cosmetic.getParticleEffects()) {
            final BedrockParticleOptions effect = BedrockParticleOptionsRepository.INSTANCE.getEffect(
                class_2960.method_60655("ralrovio", "player_aura/" + layer)
            );
            if (effect == null) {
                return List.of();
            }
            effects.add(effect);
        }
        return effects;
    }

    /**
     * The player must be alive, not removed, not a spectator, not invisible to the local player,
     * and within range of the camera position.
     */
    private static boolean visible(final class_310 client, final class_742 player) {
        return player.method_5805() && !player.method_31481() && !player.method_7325()
            && !player.method_5756(client.field_1724)
            && client.field_1773.method_19418().method_19326().method_1025(player.method_19538()) <= RANGE_SQUARED;
    }

    private static void tick(final class_310 client) {
        // A world change, including becoming null, closes every simulation before anything else,
        // so none carries over into the new world.
        if (world != client.field_1687) {
            clear();
            world = client.field_1687;
        }
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }

        // The second filter calls equipped again and relies on the first having excluded null;
        // players are then ordered by squared distance to the camera.
        final List<class_742> players = client.field_1687.method_18456().stream()
            .filter(player -> visible(client, player))
            .filter(player -> PlayerCosmeticClientState.equipped(player.method_5667(), PlayerCosmeticSlot.AURA) != null)
            .filter(player -> !PlayerCosmeticClientState.equipped(player.method_5667(), PlayerCosmeticSlot.AURA)
                .getParticleEffects().isEmpty())
            .sorted(Comparator.comparingDouble(player -> client.field_1773.method_19418().method_19326()
                .method_1025(player.method_19538())))
            .limit(MAX_ACTIVE_AURAS)
            .toList();
        final Set<UUID> selected = players.stream().map(class_1297::method_5667).collect(Collectors.toSet());
        ACTIVE.entrySet().removeIf(entry -> {
            final ActiveAura aura = entry.getValue();
            final PlayerCosmetic equipped = PlayerCosmeticClientState.equipped(entry.getKey(), PlayerCosmeticSlot.AURA);
            // Cosmetic and player are compared by identity, so a newly received cosmetic object or
            // a new entity for the same UUID rebuilds the simulation. Effects are resolved again
            // every tick and compared by equals, so a change in what the cosmetic's layers resolve
            // to also rebuilds it.
            final boolean remove = !selected.contains(entry.getKey()) || equipped != aura.cosmetic
                || client.field_1687.method_18470(entry.getKey()) != aura.player
                || !aura.simulation.effects.equals(effects(aura.cosmetic));
            if (remove) {
                // Closed here because the entry leaves the map in the same step and nothing else
                // keeps it.
                aura.simulation.close();
            }
            return remove;
        });

        for (final class_742 player : players) {
            // Existing entries keep their simulation; a player whose effects resolve to nothing
            // gets no entry and is retried next tick.
            ActiveAura active = ACTIVE.get(player.method_5667());
            if (active == null) {
                final PlayerCosmetic cosmetic = PlayerCosmeticClientState.equipped(player.method_5667(), PlayerCosmeticSlot.AURA);
                final List<BedrockParticleOptions> effects = effects(cosmetic);
                if (effects.isEmpty()) {
                    continue;
                }
                active = new ActiveAura(player, cosmetic, new PlayerAuraSimulation(client.field_1687, effects));
                ACTIVE.put(player.method_5667(), active);
            }
            // Each selected player's simulation advances once per tick.
            active.simulation.tick();
        }
    }

    /**
     * Draws nothing when no entry exists yet or the entry was built for a different player object,
     * cosmetic or world.
     */
    static void render(class_4587 matrices, class_4597 consumers, final PlayerCosmetic cosmetic,
                       final class_742 player, final float tickDelta) {
        final ActiveAura aura = ACTIVE.get(player.method_5667());
        if (aura == null || aura.cosmetic != cosmetic || aura.player != player
            || aura.simulation.world != player.method_37908()) {
            return;
        }

        // Undo the current pose rotation and apply the camera rotation so the particles face the camera.
        final Quaternionf facing = matrices.method_23760().method_23761().getUnnormalizedRotation(new Quaternionf())
            .invert()
            .mul(class_310.method_1551().field_1773.method_19418().method_23767());
        PlayerAuraPreviewRenderer.renderSimulation(matrices, consumers, aura.simulation, tickDelta, facing);
    }

    /**
     * Also clears the preview renderer; with world set to null, the next tick adopts the current
     * world.
     */
    public static void clear() {
        ACTIVE.values().forEach(aura -> aura.simulation.close());
        ACTIVE.clear();
        PlayerAuraPreviewRenderer.clear();
        world = null;
    }

    private record ActiveAura(class_742 player, PlayerCosmetic cosmetic, PlayerAuraSimulation simulation) {
    }
}
