/*
 * Mutable configuration for one spawn area: identity and display fields, spawn timing and limits,
 * the cuboids that make up its volume, and its Pokemon entries. Gson, which SpawnZoneJson uses,
 * sets fields directly and can leave a list null, so the list getters repair a null list before
 * returning it. Point tests ask each cuboid in turn. copy produces an independent duplicate that
 * keeps the same id.
 */
package fr.ralrovio.mod.common.spawnzone;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_2338;

public class SpawnZone {
    /**
     * Each new instance draws a random UUID. setId and copy can replace it.
     */
    private String id = UUID.randomUUID().toString();
    private String name = "New spawn zone";
    private String dimension = "minecraft:overworld";
    private String color = "#45D7FF";
    private boolean enabled = true;
    private boolean suppressNaturalSpawns = false;
    private boolean requirePlayerInside = false;
    private int spawnIntervalSeconds = 30;
    private int activationRange = 48;
    private int maxPokemon = 8;
    private int spawnAttempts = 12;
    private List<SpawnZoneCuboid> cuboids = new ArrayList<>();
    private List<SpawnZonePokemonEntry> pokemon = new ArrayList<>();

    /**
     * Starts from the field defaults and replaces only name and dimension. The id is freshly
     * random.
     */
    public static SpawnZone create(String name, String dimension) {
        SpawnZone zone = new SpawnZone();
        zone.name = name;
        zone.dimension = dimension;
        return zone;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSuppressNaturalSpawns() {
        return suppressNaturalSpawns;
    }

    public void setSuppressNaturalSpawns(boolean suppressNaturalSpawns) {
        this.suppressNaturalSpawns = suppressNaturalSpawns;
    }

    public boolean isRequirePlayerInside() {
        return requirePlayerInside;
    }

    public void setRequirePlayerInside(boolean requirePlayerInside) {
        this.requirePlayerInside = requirePlayerInside;
    }

    public int getSpawnIntervalSeconds() {
        return spawnIntervalSeconds;
    }

    public void setSpawnIntervalSeconds(int spawnIntervalSeconds) {
        this.spawnIntervalSeconds = spawnIntervalSeconds;
    }

    public int getActivationRange() {
        return activationRange;
    }

    public void setActivationRange(int activationRange) {
        this.activationRange = activationRange;
    }

    public int getMaxPokemon() {
        return maxPokemon;
    }

    public void setMaxPokemon(int maxPokemon) {
        this.maxPokemon = maxPokemon;
    }

    public int getSpawnAttempts() {
        return spawnAttempts;
    }

    public void setSpawnAttempts(int spawnAttempts) {
        this.spawnAttempts = spawnAttempts;
    }

    /**
     * Returns the live list, so adding to it changes the zone. A null field, possible after Gson
     * reads an explicit null, is replaced with an empty list first.
     */
    public List<SpawnZoneCuboid> getCuboids() {
        if (cuboids == null) {
            cuboids = new ArrayList<>();
        }
        return cuboids;
    }

    /**
     * Stores a copy, so later changes to the caller's list do not reach the zone. A null argument
     * becomes an empty list.
     */
    public void setCuboids(List<SpawnZoneCuboid> cuboids) {
        this.cuboids = new ArrayList<>(cuboids == null ? List.of() : cuboids);
    }

    /**
     * Same null repair and live-list behaviour as getCuboids.
     */
    public List<SpawnZonePokemonEntry> getPokemon() {
        if (pokemon == null) {
            pokemon = new ArrayList<>();
        }
        return pokemon;
    }

    public void setPokemon(List<SpawnZonePokemonEntry> pokemon) {
        this.pokemon = new ArrayList<>(pokemon == null ? List.of() : pokemon);
    }

    /**
     * Returns true as soon as any non-null cuboid contains the point. With no cuboids the result
     * is false.
     */
    public boolean contains(double x, double y, double z) {
        for (SpawnZoneCuboid cuboid : getCuboids()) {
            if (cuboid != null && cuboid.contains(x, y, z)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests the block's centre, so block (3, 64, -2) is checked at (3.5, 64.5, -1.5). A null
     * position returns false.
     */
    public boolean contains(class_2338 pos) {
        return pos != null && contains(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
    }

    /**
     * Deep-copies cuboids and entries, dropping nulls. The copied lists are mutable, so
     * entries can be added or removed through the getters.
     */
    public SpawnZone copy() {
        SpawnZone copy = new SpawnZone();
        // Overwrites the random id the constructor drew, so the copy keeps naming the same zone.
        copy.id = id;
        copy.name = name;
        copy.dimension = dimension;
        copy.color = color;
        copy.enabled = enabled;
        copy.suppressNaturalSpawns = suppressNaturalSpawns;
        copy.requirePlayerInside = requirePlayerInside;
        copy.spawnIntervalSeconds = spawnIntervalSeconds;
        copy.activationRange = activationRange;
        copy.maxPokemon = maxPokemon;
        copy.spawnAttempts = spawnAttempts;
        // toList returns an unmodifiable list, which is why the result is wrapped in an ArrayList
        // to keep the copy's lists mutable.
        copy.cuboids = new ArrayList<>(getCuboids().stream().filter(Objects::nonNull).map(SpawnZoneCuboid::copy).toList());
        copy.pokemon = new ArrayList<>(getPokemon().stream().filter(Objects::nonNull).map(SpawnZonePokemonEntry::copy).toList());
        return copy;
    }
}
