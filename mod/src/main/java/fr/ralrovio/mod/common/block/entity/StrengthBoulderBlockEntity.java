/*
 * Anchors a movable boulder. It keeps a persistent boulderId, an origin position, a clamped
 * maximum distance, and a separate position, facing and step index for each player UUID. Player
 * progress is saved, but createClientNbt removes it from both the update packet and the initial
 * chunk data, so clients receive only the shared fields. Loading and unloading notify
 * StrengthBoulderVirtualState with the world and position, and configure pushes a block update
 * when the world is a server world.
 */
package fr.ralrovio.mod.common.block.entity;

import fr.ralrovio.mod.common.RalrovioBlockEntities;
import fr.ralrovio.mod.common.block.StrengthBoulderBlock;
import fr.ralrovio.mod.common.strengthboulder.StrengthBoulderVirtualState;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

/**
 * Server-authoritative boulder state plus independent per-player progress records.
 */
public final class StrengthBoulderBlockEntity extends class_2586 {
    /**
     * This is also the lower bound of the range; configured distances are clamped to 0 up to
     * MAX_CONFIGURED_DISTANCE.
     */
    public static final int DEFAULT_MAX_DISTANCE = 0;
    public static final int MAX_CONFIGURED_DISTANCE = 128;
    public static final int STEP_TICKS = 4;

    private final Map<UUID, PlayerProgress> progressByPlayer = new HashMap<>();
    /**
     * A fresh random id, replaced on load when the saved data has one.
     */
    private UUID boulderId = UUID.randomUUID();
    private class_2338 origin;
    private int maxDistance = DEFAULT_MAX_DISTANCE;

    public StrengthBoulderBlockEntity(class_2338 pos, class_2680 state) {
        super(RalrovioBlockEntities.STRENGTH_BOULDER, pos, state);
        this.origin = pos.method_10062();
    }

    @Override
    public void method_31662(class_1937 world) {
        super.method_31662(world);
        StrengthBoulderVirtualState.onAnchorLoaded(world, this.field_11867);
    }

    @Override
    public void method_11012() {
        StrengthBoulderVirtualState.onAnchorUnloaded(this.field_11863, this.field_11867);
        super.method_11012();
    }

    public UUID getBoulderId() {
        return this.boulderId;
    }

    public class_2338 getOrigin() {
        return this.origin;
    }

    public int getMaxDistance() {
        return this.maxDistance;
    }

    public int getSize() {
        // Falls back to size 1 when the block state belongs to another block.
        return this.method_11010().method_26204() instanceof StrengthBoulderBlock block ? block.getSize() : 1;
    }

    public PlayerProgress getPlayerProgress(UUID playerId) {
        PlayerProgress stored = playerId == null ? null : this.progressByPlayer.get(playerId);
        // Unknown or null players get a new record at the origin with the default direction and
        // step 0; that record is not stored.
        return stored == null ? new PlayerProgress(this.origin, class_2350.field_11043, 0) : stored;
    }

    public void updatePlayerProgress(UUID playerId, class_2338 position, class_2350 direction, int stepIndex) {
        // A null player or position is ignored; PlayerProgress normalizes a null or vertical
        // direction and a negative step.
        if (playerId == null || position == null) {
            return;
        }
        // Replaces the player's whole record rather than merging with the old one.
        this.progressByPlayer.put(playerId, new PlayerProgress(position, direction, stepIndex));
        this.method_5431();
    }

    public Set<UUID> getTrackedPlayerIds() {
        // Returns a copy, so callers can iterate it while progress changes.
        return new LinkedHashSet<>(this.progressByPlayer.keySet());
    }

    public int getTrackedPlayerCount() {
        return this.progressByPlayer.size();
    }

    public void resetAllPlayers() {
        // When nothing is tracked, the entity is not marked changed.
        if (this.progressByPlayer.isEmpty()) {
            return;
        }
        this.progressByPlayer.clear();
        this.method_5431();
    }

    public void configure(int maxDistance) {
        // Example: -5 becomes 0, and 500 becomes 128.
        this.maxDistance = Math.max(0, Math.min(MAX_CONFIGURED_DISTANCE, maxDistance));
        this.syncPublicState();
    }

    private void syncPublicState() {
        this.method_5431();
        if (this.field_11863 instanceof class_3218 serverWorld) {
            // Only on a server world: asks its chunk manager to resend this position so clients
            // get the new distance.
            serverWorld.method_14178().method_14128(this.field_11867);
        }
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registryLookup) {
        super.method_11007(nbt, registryLookup);
        nbt.method_25927("BoulderId", this.boulderId);
        nbt.method_10544("Origin", this.origin.method_10063());
        nbt.method_10569("MaxDistance", this.maxDistance);

        class_2499 playerProgress = new class_2499();
        for (var entry : this.progressByPlayer.entrySet()) {
            class_2487 progressNbt = new class_2487();
            progressNbt.method_25927("Player", entry.getKey());
            progressNbt.method_10544("Position", entry.getValue().position().method_10063());
            progressNbt.method_10569("Direction", entry.getValue().direction().method_10146());
            progressNbt.method_10569("StepIndex", entry.getValue().stepIndex());
            playerProgress.add(progressNbt);
        }
        nbt.method_10566("PlayerProgress", playerProgress);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registryLookup) {
        super.method_11014(nbt, registryLookup);
        this.boulderId = nbt.method_25928("BoulderId") ? nbt.method_25926("BoulderId") : UUID.randomUUID();
        // Type 4 is a long tag holding the packed position; without it the origin is the current
        // position.
        this.origin = nbt.method_10573("Origin", 4)
            ? class_2338.method_10092(nbt.method_10537("Origin")).method_10062()
            : this.field_11867.method_10062();
        // Older data without per-player progress anchors the origin at the current position
        if (!nbt.method_10573("PlayerProgress", 9)
            && (nbt.method_10573("Moving", 1) || nbt.method_10573("PreviousPos", 4))) {
            this.origin = this.field_11867.method_10062();
        }

        // A missing MaxDistance reads as 0 and is then clamped to 0 up to 128.
        this.maxDistance = Math.max(0, Math.min(MAX_CONFIGURED_DISTANCE, nbt.method_10550("MaxDistance")));

        this.progressByPlayer.clear();
        // Type 10 selects compound entries; a missing list yields none.
        class_2499 playerProgress = nbt.method_10554("PlayerProgress", 10);
        for (int index = 0; index < playerProgress.size(); index++) {
            class_2487 progressNbt = playerProgress.method_10602(index);
            // Entries lacking a player UUID or a long Position are skipped.
            if (!progressNbt.method_25928("Player") || !progressNbt.method_10573("Position", 4)) {
                continue;
            }
            // The saved id is turned back into a direction, and PlayerProgress then replaces a
            // vertical one with the default.
            class_2350 direction = class_2350.method_10143(progressNbt.method_10550("Direction"));
            this.progressByPlayer.put(progressNbt.method_25926("Player"), new PlayerProgress(
                class_2338.method_10092(progressNbt.method_10537("Position")),
                direction,
                progressNbt.method_10550("StepIndex")
            ));
        }
    }

    private class_2487 createClientNbt(class_7225.class_7874 registryLookup) {
        // Starts from the full saved fields and strips the per-player list, keeping every player's
        // progress off clients.
        class_2487 nbt = this.method_38244(registryLookup);
        nbt.method_10551("PlayerProgress");
        return nbt;
    }

    @Nullable
    @Override
    public class_2596<class_2602> method_38235() {
        // The packet takes its data from createClientNbt, so it matches the initial chunk data.
        return class_2622.method_39026(this,
            (blockEntity, registryLookup) -> ((StrengthBoulderBlockEntity) blockEntity).createClientNbt(registryLookup));
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registryLookup) {
        return this.createClientNbt(registryLookup);
    }

    public record PlayerProgress(class_2338 position, class_2350 direction, int stepIndex) {
        /**
         * Every record is normalized: a null position becomes a fixed class_2338 constant, a null
         * or vertical direction becomes the default horizontal one, and a negative step becomes 0.
         */
        public PlayerProgress {
            position = position == null ? class_2338.field_10980 : position.method_10062();
            direction = direction == null || direction.method_10166() == class_2350.class_2351.field_11052 ? class_2350.field_11043 : direction;
            stepIndex = Math.max(0, stepIndex);
        }
    }
}
