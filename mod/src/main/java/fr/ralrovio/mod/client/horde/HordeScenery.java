/*
 * Client-side presentation of a horde run: it registers the plants' render layer at startup and,
 * each tick, shows a title with the run's map name. It also supplies the fog range used while a
 * run is active. The map id comes from the biome under the player, and titledRun remembers which
 * run was already titled so the title appears once per run.
 */
package fr.ralrovio.mod.client.horde;

import fr.ralrovio.mod.common.horde.HordeBlocks;

import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.minecraft.class_124;
import net.minecraft.class_1921;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5321;

/**
 * The client half of the horde world: the plants' render layer, the fog range during a run, and the
 * map title shown once per run. The map comes from the biome the client already holds, so the title is
 * composed here rather than synced. Everything does nothing while the local client carries no horde run.
 */
public final class HordeScenery {
    private static final String BIOME_PREFIX = "cobblebonk_";
    /** Where the fog begins and ends during a run. */
    private static final float FOG_START = 44f;
    private static final float FOG_END = 136f;
    /**
     * Id of the last run whose title was shown; -1 until one has been shown.
     */
    private static int titledRun = -1;

    private HordeScenery() {
    }

    static void register() {
        // Horde plants render with cutout transparency.
        BlockRenderLayerMap.INSTANCE.putBlocks(class_1921.method_23581(),
                HordeBlocks.PLANTS.toArray(class_2248[]::new));
    }

    /** Shows the selected map's title once per run. */
    static void tick(class_310 client) {
        HordeClientState state = HordeClientState.current();
        if (state == null || client.field_1687 == null || client.field_1724 == null) {
            return;
        }
        if (state.runId == titledRun) {
            return;
        }
        // If the player is not yet in a matching biome, nothing is recorded and the next tick
        // tries again.
        String map = mapId(client);
        if (map == null) {
            return;
        }
        titledRun = state.runId;
        client.field_1705.method_34001(10, 70, 20);
        client.field_1705.method_34004(class_2561.method_43473());
        // The title text is a translation key built from the map id, so each map needs an entry
        // under this prefix.
        client.field_1705.method_34002(class_2561.method_43471("screen.ralrovio.horde.map." + map)
                .method_27692(class_124.field_1067));
    }

    /** The run's map id, read from the biome under the player. */
    static String mapId(class_310 client) {
        class_5321<class_1959> key = client.field_1687.method_23753(client.field_1724.method_24515())
                .method_40230().orElse(null);
        // Only biomes in the ralrovio namespace count, and only when their path has the prefix.
        // Example: ralrovio:cobblebonk_x gives "x", while any other path gives null.
        if (key == null || !"ralrovio".equals(key.method_29177().method_12836())) {
            return null;
        }
        String path = key.method_29177().method_12832();
        return path.startsWith(BIOME_PREFIX) ? path.substring(BIOME_PREFIX.length()) : null;
    }

    /** The fog range while a horde run is active, otherwise null. */
    public static float[] fogRange() {
        HordeClientState state = HordeClientState.current();
        if (state == null) {
            return null;
        }
        // A new array is returned on each call; null tells the caller no run is active.
        return new float[]{FOG_START, FOG_END};
    }
}
