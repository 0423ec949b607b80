/*
 * Builds and registers the unbreakable blocks of the horde theme worlds while the class loads.
 * Each block goes through one of four factories. solid wraps the shared base settings. glowing
 * adds a fixed light level and, at 15, emissive rendering. painted picks between those two, using
 * a shared liquid-like sound group. plant loosens base into HordePlantBlock settings and records
 * the block in PLANT_LIST. register puts every block into the class_7923.field_41175 registry
 * under an identifier from RalrovioCommon.getIdentifier. Field initializers run first, in
 * textual order, then the static block; initialize exists only to force that class load, and
 * PLANTS exposes the plants in registration order.
 */
package fr.ralrovio.mod.common.horde;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_3417;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/**
 * Every block used by the horde theme worlds: unbreakable solid blocks, glowing blocks,
 * flat "painted" liquid surfaces and non-solid plants.
 */
public final class HordeBlocks {

    /**
     * Backing list that plant appends to. It must be declared above every field initializer that
     * calls plant, because static initializers run top to bottom; declared any later, it would
     * still be null when MEADOW_TALL_GRASS is built, and the class load would fail.
     */
    private static final List<class_2248> PLANT_LIST = new ArrayList<>();
    /**
     * Read-only view over PLANT_LIST, not a copy, so it holds every plant once the class has
     * loaded. Its order follows registration: the named plant fields first, then the plants from
     * the static block. Callers cannot add or remove through it.
     */
    public static final List<class_2248> PLANTS = Collections.unmodifiableList(PLANT_LIST);

    /**
     * Sound group shared by every painted block. Like PLANT_LIST, it has to be initialized above
     * the fields and the static block that call painted, or those blocks would be built with a
     * null sound group. The two floats come first, then five sound events in the constructor's
     * order; the second event slot differs from the other four.
     */
    private static final class_2498 PAINTED_LIQUID = new class_2498(
            0.5f, 1.2f,
            class_3417.field_14737, class_3417.field_14998,
            class_3417.field_14737, class_3417.field_14737,
            class_3417.field_14737
    );

    /**
     * No instances; everything here is static registration.
     */
    private HordeBlocks() {}

    /** Unbreakable, blast-proof settings that cannot be pushed by pistons. */
    private static class_4970.class_2251 base(class_2498 sound, class_3620 color) {
        // A fresh settings builder is created on each call, so the extra calls made in glowing and
        // plant affect only the block being built and never leak into other blocks. The final
        // method_50012 call sets the value that plant later replaces for plants only.
        return class_4970.class_2251.method_9637()
                .method_31710(color)
                .method_9626(sound)
                .method_9629(-1f, 3_600_000f)
                .method_42327()
                .method_50012(class_3619.field_15972);
    }

    /**
     * Plain variant: base settings with no light, wrapped in a bare class_2248 and registered. It
     * never touches PLANT_LIST, so leaves, hedges and other foliage built here are full blocks and
     * absent from PLANTS.
     */
    private static class_2248 solid(String name, class_2498 sound, class_3620 color) {
        return register(name, new class_2248(base(sound, color)));
    }

    /** Solid block that emits the given light level (0-15); full light also makes it emissive. */
    private static class_2248 glowing(String name, class_2498 sound, class_3620 color, int light) {
        // The level is captured once, so every state of the block reports the same value. The
        // emissive predicate compares against 15 only: VOLCANO_MAGMA at 15 is emissive, while
        // VOLCANO_CRACKED_ROCK at 6 or bonk_sky_sun_stone at 14 lights its surroundings without
        // it. Nothing here clamps the level; every caller passes a value between 3 and 15.
        return register(name, new class_2248(base(sound, color)
                .method_9631(state -> light)
                .method_26249((state, world, pos) -> light >= 15)));
    }

    /**
     * Chooses the factory from the light level and always uses PAINTED_LIQUID as the sound group.
     * A level of 0, or anything below it, falls through to solid. Any positive level goes through
     * glowing, so bonk_thunder_plasma at 10 glows without being emissive, while
     * bonk_foundry_molten at 15 is emissive as well.
     */
    private static class_2248 painted(String name, class_3620 color, int light) {
        if (light > 0) {
            return glowing(name, PAINTED_LIQUID, color, light);
        }
        return solid(name, PAINTED_LIQUID, color);
    }

    /** Non-solid foliage built on HordePlantBlock and collected in PLANTS. */
    private static class_2248 plant(String name, class_2498 sound, int light) {
        // Starts from base with one fixed map colour, so every plant shares that colour whatever
        // its theme, then adds further builder calls. The second method_50012 call replaces the
        // value chosen in base, for plants only. The hardness and blast resistance from base stay
        // in place.
        class_4970.class_2251 settings = base(sound, class_3620.field_16004)
                .method_9634()
                .method_22488()
                .method_49229(class_4970.class_2250.field_10657)
                .method_9624()
                .method_50012(class_3619.field_15971);
        // Light is added only for positive levels. Unlike glowing, no emissive predicate is set
        // here, so even the flame plants at 14 are not emissive. A level of 0 leaves the setting
        // from base untouched.
        if (light > 0) {
            settings = settings.method_9631(state -> light);
        }
        // The generic register keeps the HordePlantBlock type without a cast.
        class_2248 block = register(name, new HordePlantBlock(settings));
        // The block is appended only after register returns, so PLANTS holds exactly the instances
        // stored in the registry; if register throws, the block is never listed.
        PLANT_LIST.add(block);
        return block;
    }

    /**
     * Generic so that a subtype such as HordePlantBlock comes back without a cast. The registry
     * call returns the entry it stored, which is what the factories hand back and what the public
     * fields end up holding.
     */
    private static <T extends class_2248> T register(String name, T block) {
        return class_2378.method_10230(class_7923.field_41175, RalrovioCommon.getIdentifier(name), block);
    }

    /**
     * Calling this loads the class, which runs every registration below.
     */
    public static void initialize() {
    }

    // =========================================================================
    // MEADOW
    // =========================================================================
    public static final class_2248 MEADOW_GRASS = solid("bonk_meadow_grass", class_2498.field_11535, class_3620.field_15999);
    /**
     * Meadow ground and stone blocks. Reusing a sound and colour pair, as grass and flower grass
     * do, yields two blocks that differ only by identifier.
     */
    public static final class_2248 MEADOW_FLOWER_GRASS = solid("bonk_meadow_flower_grass", class_2498.field_11535, class_3620.field_15999);
    public static final class_2248 MEADOW_SOIL = solid("bonk_meadow_soil", class_2498.field_28700, class_3620.field_16000);
    public static final class_2248 MEADOW_PATH = solid("bonk_meadow_path", class_2498.field_11529, class_3620.field_15986);
    public static final class_2248 MEADOW_STONE = solid("bonk_meadow_stone", class_2498.field_11544, class_3620.field_16023);
    public static final class_2248 MEADOW_MOSSY_STONE = solid("bonk_meadow_mossy_stone", class_2498.field_11544, class_3620.field_16023);
    public static final class_2248 MEADOW_LOG = solid("bonk_meadow_log", class_2498.field_11547, class_3620.field_15977);
    /**
     * Leaves, light leaves, blossom and hedge go through solid, not plant, so they are full blocks
     * and stay out of PLANTS.
     */
    public static final class_2248 MEADOW_LEAVES = solid("bonk_meadow_leaves", class_2498.field_28702, class_3620.field_16004);
    public static final class_2248 MEADOW_LEAVES_LIGHT = solid("bonk_meadow_leaves_light", class_2498.field_28702, class_3620.field_16004);
    public static final class_2248 MEADOW_BLOSSOM = solid("bonk_meadow_blossom", class_2498.field_42768, class_3620.field_16030);
    public static final class_2248 MEADOW_HEDGE = solid("bonk_meadow_hedge", class_2498.field_28702, class_3620.field_16004);
    /**
     * First plant call in the class; PLANT_LIST was created at its declaration above, so this
     * append succeeds. The meadow plants pass 0 and therefore get no light level.
     */
    public static final class_2248 MEADOW_TALL_GRASS = plant("bonk_meadow_tall_grass", class_2498.field_11535, 0);
    public static final class_2248 MEADOW_FLOWER_PINK = plant("bonk_meadow_flower_pink", class_2498.field_11535, 0);
    public static final class_2248 MEADOW_FLOWER_YELLOW = plant("bonk_meadow_flower_yellow", class_2498.field_11535, 0);
    public static final class_2248 MEADOW_FLOWER_BLUE = plant("bonk_meadow_flower_blue", class_2498.field_11535, 0);

    // =========================================================================
    // BEACH
    // =========================================================================
    public static final class_2248 BEACH_SAND = solid("bonk_beach_sand", class_2498.field_11526, class_3620.field_15986);
    /**
     * The beach ground and rock blocks all use solid; the three sands share the same sound and
     * colour pair.
     */
    public static final class_2248 BEACH_WET_SAND = solid("bonk_beach_wet_sand", class_2498.field_11526, class_3620.field_15986);
    public static final class_2248 BEACH_SHELL_SAND = solid("bonk_beach_shell_sand", class_2498.field_11526, class_3620.field_15986);
    public static final class_2248 BEACH_SANDSTONE = solid("bonk_beach_sandstone", class_2498.field_11544, class_3620.field_15986);
    public static final class_2248 BEACH_CORAL_ROCK = solid("bonk_beach_coral_rock", class_2498.field_11544, class_3620.field_16030);
    public static final class_2248 BEACH_PALM_LOG = solid("bonk_beach_palm_log", class_2498.field_11547, class_3620.field_15977);
    public static final class_2248 BEACH_PALM_LEAVES = solid("bonk_beach_palm_leaves", class_2498.field_28702, class_3620.field_16004);
    /**
     * Dune grass, shells and hibiscus join PLANTS after the meadow plants, following the order in
     * which the fields are declared.
     */
    public static final class_2248 BEACH_DUNE_GRASS = plant("bonk_beach_dune_grass", class_2498.field_11535, 0);
    public static final class_2248 BEACH_SHELLS = plant("bonk_beach_shells", class_2498.field_11528, 0);
    public static final class_2248 BEACH_HIBISCUS = plant("bonk_beach_hibiscus", class_2498.field_11535, 0);

    // =========================================================================
    // VOLCANO
    // =========================================================================
    public static final class_2248 VOLCANO_ROCK = solid("bonk_volcano_rock", class_2498.field_22143, class_3620.field_16009);
    /**
     * The volcano solids mix solid and glowing; only the two glowing entries give off light.
     */
    public static final class_2248 VOLCANO_ASH = solid("bonk_volcano_ash", class_2498.field_11526, class_3620.field_15978);
    /**
     * Light 6 through glowing: it lights the area but stays below the emissive threshold of 15.
     */
    public static final class_2248 VOLCANO_CRACKED_ROCK = glowing("bonk_volcano_cracked_rock", class_2498.field_22143, class_3620.field_16009, 6);
    public static final class_2248 VOLCANO_BASALT = solid("bonk_volcano_basalt", class_2498.field_22143, class_3620.field_16009);
    public static final class_2248 VOLCANO_CHARRED_LOG = solid("bonk_volcano_charred_log", class_2498.field_11547, class_3620.field_16009);
    /**
     * Light 15 reaches the emissive threshold in glowing, so this is the only volcano block that
     * is also emissive.
     */
    public static final class_2248 VOLCANO_MAGMA = glowing("bonk_volcano_magma", class_2498.field_11544, class_3620.field_15987, 15);
    /**
     * Plants can carry light too; plant applies the 7 without the emissive predicate.
     */
    public static final class_2248 VOLCANO_EMBER_FLOWER = plant("bonk_volcano_ember_flower", class_2498.field_11535, 7);
    public static final class_2248 VOLCANO_DEAD_BUSH = plant("bonk_volcano_dead_bush", class_2498.field_11535, 0);
    /**
     * A light-10 plant with a different sound group from the grass-like plants.
     */
    public static final class_2248 VOLCANO_FIRE_CRYSTAL = plant("bonk_volcano_fire_crystal", class_2498.field_27198, 10);

    // =========================================================================
    // TUNDRA
    // =========================================================================
    public static final class_2248 TUNDRA_SNOW = solid("bonk_tundra_snow", class_2498.field_11548, class_3620.field_16022);
    /**
     * The tundra solids are all unlit, built through solid.
     */
    public static final class_2248 TUNDRA_FROZEN_SOIL = solid("bonk_tundra_frozen_soil", class_2498.field_28700, class_3620.field_15978);
    public static final class_2248 TUNDRA_ICE = solid("bonk_tundra_ice", class_2498.field_11537, class_3620.field_16016);
    public static final class_2248 TUNDRA_FROST_ROCK = solid("bonk_tundra_frost_rock", class_2498.field_11544, class_3620.field_15976);
    public static final class_2248 TUNDRA_PINE_LOG = solid("bonk_tundra_pine_log", class_2498.field_11547, class_3620.field_16017);
    public static final class_2248 TUNDRA_PINE_LEAVES = solid("bonk_tundra_pine_leaves", class_2498.field_28702, class_3620.field_16004);
    public static final class_2248 TUNDRA_SNOWY_PINE_LEAVES = solid("bonk_tundra_snowy_pine_leaves", class_2498.field_11548, class_3620.field_16022);
    /**
     * A light-8 plant; frost grass and snowdrop below pass 0 and stay unlit.
     */
    public static final class_2248 TUNDRA_ICE_CRYSTAL = plant("bonk_tundra_ice_crystal", class_2498.field_27198, 8);
    public static final class_2248 TUNDRA_FROST_GRASS = plant("bonk_tundra_frost_grass", class_2498.field_11535, 0);
    public static final class_2248 TUNDRA_SNOWDROP = plant("bonk_tundra_snowdrop", class_2498.field_11535, 0);

    // =========================================================================
    // HAUNTED
    // =========================================================================
    public static final class_2248 HAUNTED_GRASS = solid("bonk_haunted_grass", class_2498.field_11535, class_3620.field_16014);
    /**
     * Haunted ground, stone, log and leaves all use solid and share two map colours between them.
     */
    public static final class_2248 HAUNTED_SOIL = solid("bonk_haunted_soil", class_2498.field_28700, class_3620.field_16014);
    public static final class_2248 HAUNTED_PATH = solid("bonk_haunted_path", class_2498.field_11544, class_3620.field_15978);
    public static final class_2248 HAUNTED_STONE = solid("bonk_haunted_stone", class_2498.field_11544, class_3620.field_15978);
    public static final class_2248 HAUNTED_LOG = solid("bonk_haunted_log", class_2498.field_11547, class_3620.field_15978);
    public static final class_2248 HAUNTED_LEAVES = solid("bonk_haunted_leaves", class_2498.field_28702, class_3620.field_16014);
    /**
     * Glow mushroom at 10 and wisp flower at 6 are lit plants; the dead bush is not.
     */
    public static final class_2248 HAUNTED_GLOW_MUSHROOM = plant("bonk_haunted_glow_mushroom", class_2498.field_22154, 10);
    public static final class_2248 HAUNTED_WISP_FLOWER = plant("bonk_haunted_wisp_flower", class_2498.field_11535, 6);
    public static final class_2248 HAUNTED_DEAD_BUSH = plant("bonk_haunted_dead_bush", class_2498.field_11535, 0);

    // =========================================================================
    // EMBLEM
    // =========================================================================
    public static final class_2248 EMBLEM_RED = solid("bonk_emblem_red", class_2498.field_11544, class_3620.field_16020);
    /**
     * The emblem blocks are three plain solids that differ only in colour. They are the last
     * blocks with a field of their own; every block after them comes from the static block.
     */
    public static final class_2248 EMBLEM_WHITE = solid("bonk_emblem_white", class_2498.field_11544, class_3620.field_16022);
    public static final class_2248 EMBLEM_DARK = solid("bonk_emblem_dark", class_2498.field_11544, class_3620.field_16009);

    // Blocks below are only registered, without a field of their own.
    static {
        // Beach paints and coral
        painted("bonk_beach_foam", class_3620.field_16022, 0);
        // This block runs after every field initializer above, so its plants follow the named ones
        // in PLANTS. Return values are discarded, so these blocks are reachable only through the
        // registry by identifier, or through PLANTS when plant made them. Painted entries at 0
        // become plain solid blocks that carry the PAINTED_LIQUID sound group.
        painted("bonk_beach_shallows", class_3620.field_16026, 0);
        painted("bonk_beach_lagoon", class_3620.field_16026, 0);
        painted("bonk_beach_deep", class_3620.field_15984, 0);
        solid("bonk_beach_coral_orange", class_2498.field_11528, class_3620.field_15987);
        solid("bonk_beach_coral_blue", class_2498.field_11528, class_3620.field_16024);
        // Coral fan and branch share a sound group with the coral solids, but plant gives them the
        // common plant map colour instead of a coral one.
        plant("bonk_beach_coral_fan", class_2498.field_11528, 0);
        plant("bonk_beach_coral_branch", class_2498.field_11528, 0);
        // Pond and bog are painted at 0, so both are solid blocks with the painted sound group.
        painted("bonk_meadow_pond", class_3620.field_15984, 0);
        painted("bonk_haunted_bog", class_3620.field_15984, 0);

        // Flames
        plant("bonk_flame_gold", class_2498.field_11535, 14);
        // Seven flame plants at 14: bright, but plant never sets the emissive predicate, so none
        // of them is emissive, unlike a glowing block at 15.
        plant("bonk_flame_ember", class_2498.field_11535, 14);
        plant("bonk_flame_frost", class_2498.field_11535, 14);
        plant("bonk_flame_spirit", class_2498.field_11535, 14);
        plant("bonk_flame_toxic", class_2498.field_11535, 14);
        plant("bonk_flame_volt", class_2498.field_11535, 14);
        plant("bonk_flame_rose", class_2498.field_11535, 14);

        // Village
        solid("bonk_village_grass", class_2498.field_11535, class_3620.field_15999);
        // Village ground and building blocks; clover reuses grass's sound and colour pair.
        solid("bonk_village_clover", class_2498.field_11535, class_3620.field_15999);
        solid("bonk_village_tilled", class_2498.field_28700, class_3620.field_16000);
        solid("bonk_village_cobble", class_2498.field_11544, class_3620.field_16023);
        solid("bonk_village_soil", class_2498.field_28700, class_3620.field_16000);
        solid("bonk_village_plaster", class_2498.field_11544, class_3620.field_16025);
        solid("bonk_village_brick", class_2498.field_11544, class_3620.field_16020);
        solid("bonk_village_fieldstone", class_2498.field_11544, class_3620.field_16023);
        // Lantern at 12 through glowing, below the emissive threshold.
        glowing("bonk_village_lantern", class_2498.field_11547, class_3620.field_16010, 12);
        solid("bonk_village_log", class_2498.field_11547, class_3620.field_15977);
        solid("bonk_village_leaves", class_2498.field_28702, class_3620.field_16004);
        solid("bonk_village_leaves_light", class_2498.field_28702, class_3620.field_16004);
        solid("bonk_village_roof", class_2498.field_11544, class_3620.field_15987);
        solid("bonk_village_hay", class_2498.field_11535, class_3620.field_16010);
        // All four village plants are unlit.
        plant("bonk_village_tall_grass", class_2498.field_11535, 0);
        plant("bonk_village_wheat", class_2498.field_11535, 0);
        plant("bonk_village_sunflower", class_2498.field_11535, 0);
        plant("bonk_village_poppy", class_2498.field_11535, 0);
        // Pond painted at 0, so it is a solid block with the painted sound group.
        painted("bonk_village_pond", class_3620.field_15984, 0);

        // Thunder
        solid("bonk_thunder_slate", class_2498.field_29033, class_3620.field_15978);
        // Cracked slate glows at 5; the plain slate above is its unlit counterpart, with the same
        // sound and colour.
        glowing("bonk_thunder_slate_cracked", class_2498.field_29033, class_3620.field_15978, 5);
        solid("bonk_thunder_soil", class_2498.field_28700, class_3620.field_15978);
        solid("bonk_thunder_hazard", class_2498.field_11533, class_3620.field_16010);
        solid("bonk_thunder_steel", class_2498.field_11533, class_3620.field_16005);
        solid("bonk_thunder_plate", class_2498.field_11533, class_3620.field_16005);
        solid("bonk_thunder_crag", class_2498.field_29033, class_3620.field_15978);
        // The coil at 15 is emissive as well as lit.
        glowing("bonk_thunder_coil", class_2498.field_11533, class_3620.field_16010, 15);
        solid("bonk_thunder_cable", class_2498.field_11533, class_3620.field_16009);
        solid("bonk_thunder_insulator", class_2498.field_11544, class_3620.field_16026);
        solid("bonk_thunder_mesh", class_2498.field_24119, class_3620.field_15978);
        solid("bonk_thunder_breaker", class_2498.field_11533, class_3620.field_16010);
        plant("bonk_thunder_wire_grass", class_2498.field_11535, 0);
        // Spark at 8, bolt flower at 6 and crystal at 10 are lit plants; wire grass is not.
        plant("bonk_thunder_spark", class_2498.field_11535, 8);
        plant("bonk_thunder_bolt_flower", class_2498.field_11535, 6);
        plant("bonk_thunder_crystal", class_2498.field_27198, 10);
        // Plasma has light 10, so painted routes it through glowing: it is lit and uses the
        // painted sound group, but it is not emissive.
        painted("bonk_thunder_plasma", class_3620.field_16026, 10);

        // Dojo
        solid("bonk_dojo_earth", class_2498.field_11529, class_3620.field_15977);
        // Dojo ground, stone and wood blocks; the lantern below is the only lit solid among them.
        solid("bonk_dojo_sand", class_2498.field_11526, class_3620.field_15986);
        solid("bonk_dojo_soil", class_2498.field_28700, class_3620.field_16000);
        solid("bonk_dojo_flagstone", class_2498.field_11544, class_3620.field_16023);
        solid("bonk_dojo_stone", class_2498.field_11544, class_3620.field_16023);
        solid("bonk_dojo_tatami", class_2498.field_11547, class_3620.field_15999);
        solid("bonk_dojo_crag", class_2498.field_11544, class_3620.field_16023);
        // Lantern at 13, below the emissive threshold.
        glowing("bonk_dojo_lantern", class_2498.field_11544, class_3620.field_16010, 13);
        solid("bonk_dojo_lacquer", class_2498.field_11547, class_3620.field_16020);
        solid("bonk_dojo_maple", class_2498.field_42768, class_3620.field_16020);
        solid("bonk_dojo_maple_gold", class_2498.field_42768, class_3620.field_15987);
        solid("bonk_dojo_roof", class_2498.field_11544, class_3620.field_15984);
        solid("bonk_dojo_bamboo_wall", class_2498.field_40314, class_3620.field_15999);
        plant("bonk_dojo_tuft", class_2498.field_11535, 0);
        // Bamboo is a plant here, while the bamboo wall above is a solid, so only this one goes
        // into PLANTS.
        plant("bonk_dojo_bamboo", class_2498.field_11535, 0);
        plant("bonk_dojo_fallen_leaves", class_2498.field_11535, 0);
        plant("bonk_dojo_iris", class_2498.field_11535, 0);
        // Koi pond painted at 0, so it is an unlit solid.
        painted("bonk_dojo_koi_pond", class_3620.field_16026, 0);

        // Swamp
        solid("bonk_swamp_mud", class_2498.field_37640, class_3620.field_15995);
        // Swamp ground blocks; mud and soil share a sound group but not a colour.
        solid("bonk_swamp_moss", class_2498.field_28697, class_3620.field_15995);
        solid("bonk_swamp_soil", class_2498.field_37640, class_3620.field_16000);
        solid("bonk_swamp_boards", class_2498.field_11547, class_3620.field_15977);
        solid("bonk_swamp_stone", class_2498.field_11544, class_3620.field_16023);
        solid("bonk_swamp_mossy_stone", class_2498.field_11544, class_3620.field_16023);
        solid("bonk_swamp_crag", class_2498.field_11544, class_3620.field_16023);
        // Glow sac at 12 through glowing.
        glowing("bonk_swamp_glow_sac", class_2498.field_11545, class_3620.field_15997, 12);
        solid("bonk_swamp_log", class_2498.field_11547, class_3620.field_15977);
        solid("bonk_swamp_leaves", class_2498.field_28702, class_3620.field_16004);
        solid("bonk_swamp_cap_violet", class_2498.field_22154, class_3620.field_16014);
        solid("bonk_swamp_cap_green", class_2498.field_22154, class_3620.field_15997);
        plant("bonk_swamp_reeds", class_2498.field_11535, 0);
        // Toadstool at 6 and bubbles at 5 are lit plants; reeds and spore puff are unlit.
        plant("bonk_swamp_toadstool", class_2498.field_22154, 6);
        plant("bonk_swamp_bubbles", class_2498.field_11535, 5);
        plant("bonk_swamp_spore_puff", class_2498.field_22154, 0);
        painted("bonk_swamp_scum", class_3620.field_15997, 0);
        // Scum, sludge and deep sludge are all painted at 0, so they are solid; sludge and deep
        // sludge share a colour and differ only by identifier.
        painted("bonk_swamp_sludge", class_3620.field_16014, 0);
        painted("bonk_swamp_sludge_deep", class_3620.field_16014, 0);

        // Canyon
        solid("bonk_canyon_sand", class_2498.field_11526, class_3620.field_15987);
        // Canyon sands, mud, clay and rock bands; the three bands share a sound group and differ
        // in colour.
        solid("bonk_canyon_red_sand", class_2498.field_11526, class_3620.field_16020);
        solid("bonk_canyon_soil", class_2498.field_28700, class_3620.field_16000);
        solid("bonk_canyon_cracked_mud", class_2498.field_37641, class_3620.field_15977);
        solid("bonk_canyon_band_light", class_2498.field_11544, class_3620.field_15987);
        solid("bonk_canyon_band_dark", class_2498.field_11544, class_3620.field_15977);
        solid("bonk_canyon_band_red", class_2498.field_11544, class_3620.field_16020);
        // Amber, at 8, is the canyon's only lit solid.
        glowing("bonk_canyon_amber", class_2498.field_11544, class_3620.field_16010, 8);
        solid("bonk_canyon_cactus", class_2498.field_11547, class_3620.field_15995);
        solid("bonk_canyon_scrub", class_2498.field_28702, class_3620.field_15995);
        solid("bonk_canyon_scrub_dry", class_2498.field_28702, class_3620.field_16010);
        solid("bonk_canyon_clay", class_2498.field_37641, class_3620.field_15987);
        plant("bonk_canyon_dry_grass", class_2498.field_11535, 0);
        plant("bonk_canyon_desert_flower", class_2498.field_11535, 0);
        plant("bonk_canyon_dry_bush", class_2498.field_11535, 0);
        // All four canyon plants are unlit.
        plant("bonk_canyon_small_cactus", class_2498.field_11535, 0);
        // Oasis painted at 0, so it is an unlit solid.
        painted("bonk_canyon_oasis", class_3620.field_16026, 0);

        // Sky
        solid("bonk_sky_cloud", class_2498.field_11543, class_3620.field_16022);
        // The cloud, mist and puff variants share one sound group across different colours.
        solid("bonk_sky_cloud_shade", class_2498.field_11543, class_3620.field_16024);
        solid("bonk_sky_mist", class_2498.field_11543, class_3620.field_16024);
        solid("bonk_sky_marble_path", class_2498.field_27203, class_3620.field_16025);
        solid("bonk_sky_marble", class_2498.field_27203, class_3620.field_16025);
        solid("bonk_sky_marble_gold", class_2498.field_27203, class_3620.field_15994);
        solid("bonk_sky_cloud_dense", class_2498.field_11543, class_3620.field_16022);
        // Sun stone at 14: lit, but one short of the emissive threshold.
        glowing("bonk_sky_sun_stone", class_2498.field_27203, class_3620.field_15994, 14);
        solid("bonk_sky_column", class_2498.field_27203, class_3620.field_16025);
        solid("bonk_sky_puff", class_2498.field_11543, class_3620.field_16022);
        solid("bonk_sky_puff_pink", class_2498.field_11543, class_3620.field_16030);
        solid("bonk_sky_gold", class_2498.field_11533, class_3620.field_15994);
        plant("bonk_sky_wisp", class_2498.field_11535, 0);
        plant("bonk_sky_feather", class_2498.field_11535, 0);
        plant("bonk_sky_wind_flower", class_2498.field_11535, 0);
        // Crystal at 8 is the only lit sky plant.
        plant("bonk_sky_crystal", class_2498.field_27198, 8);
        // Pool painted at 0, so it is an unlit solid.
        painted("bonk_sky_pool", class_3620.field_16024, 0);

        // Sanctum
        solid("bonk_sanctum_tile", class_2498.field_11544, class_3620.field_16014);
        // Sanctum tiles, stones and crystals, all through solid.
        solid("bonk_sanctum_tile_rose", class_2498.field_11544, class_3620.field_16030);
        solid("bonk_sanctum_slate", class_2498.field_29033, class_3620.field_16014);
        solid("bonk_sanctum_rune_path", class_2498.field_11544, class_3620.field_16014);
        solid("bonk_sanctum_pearl", class_2498.field_27203, class_3620.field_16025);
        solid("bonk_sanctum_violet_stone", class_2498.field_11544, class_3620.field_16014);
        solid("bonk_sanctum_dark_stone", class_2498.field_29033, class_3620.field_16014);
        // Psi glow at 13 through glowing.
        glowing("bonk_sanctum_psi_glow", class_2498.field_27197, class_3620.field_16030, 13);
        solid("bonk_sanctum_obelisk", class_2498.field_11544, class_3620.field_16014);
        solid("bonk_sanctum_crystal", class_2498.field_27197, class_3620.field_16030);
        solid("bonk_sanctum_crystal_lilac", class_2498.field_27197, class_3620.field_16014);
        solid("bonk_sanctum_gold_inlay", class_2498.field_11544, class_3620.field_15994);
        plant("bonk_sanctum_psi_grass", class_2498.field_11535, 0);
        // Eye flower at 5 and pink crystal at 10 are lit. The spoon uses a metal-like sound group
        // but is still made by plant and listed in PLANTS.
        plant("bonk_sanctum_eye_flower", class_2498.field_11535, 5);
        plant("bonk_sanctum_spoon", class_2498.field_11533, 0);
        plant("bonk_sanctum_pink_crystal", class_2498.field_27198, 10);
        // Mind pool has light 7, so it becomes a glowing block with the painted sound group, not
        // emissive.
        painted("bonk_sanctum_mind_pool", class_3620.field_16014, 7);

        // Hive
        solid("bonk_hive_moss", class_2498.field_28697, class_3620.field_15995);
        // Hive ground, comb and wood blocks.
        solid("bonk_hive_litter", class_2498.field_28702, class_3620.field_16010);
        solid("bonk_hive_soil", class_2498.field_28700, class_3620.field_16000);
        solid("bonk_hive_honey_tile", class_2498.field_21214, class_3620.field_15987);
        solid("bonk_hive_comb", class_2498.field_11528, class_3620.field_15987);
        solid("bonk_hive_wax", class_2498.field_11528, class_3620.field_15986);
        solid("bonk_hive_root", class_2498.field_11547, class_3620.field_15977);
        // Glow honey at 12 and resin at 4 below are the lit hive solids, both through glowing.
        glowing("bonk_hive_glow_honey", class_2498.field_21214, class_3620.field_15987, 12);
        solid("bonk_hive_bark", class_2498.field_11547, class_3620.field_15977);
        solid("bonk_hive_canopy", class_2498.field_28702, class_3620.field_16004);
        solid("bonk_hive_canopy_light", class_2498.field_28702, class_3620.field_15995);
        glowing("bonk_hive_resin", class_2498.field_21214, class_3620.field_15987, 4);
        plant("bonk_hive_fern", class_2498.field_11535, 0);
        plant("bonk_hive_web", class_2498.field_11535, 0);
        plant("bonk_hive_flower", class_2498.field_11535, 0);
        plant("bonk_hive_cocoon", class_2498.field_22154, 0);
        // Honey pool painted at 0, so it is an unlit solid.
        painted("bonk_hive_honey_pool", class_3620.field_15987, 0);

        // Quarry
        solid("bonk_quarry_gravel", class_2498.field_11529, class_3620.field_15978);
        // Quarry ground, stone and timber blocks.
        solid("bonk_quarry_dust", class_2498.field_11526, class_3620.field_15986);
        solid("bonk_quarry_soil", class_2498.field_11529, class_3620.field_15977);
        solid("bonk_quarry_crushed", class_2498.field_11529, class_3620.field_15978);
        solid("bonk_quarry_stone", class_2498.field_11544, class_3620.field_16023);
        solid("bonk_quarry_sediment", class_2498.field_11544, class_3620.field_15986);
        solid("bonk_quarry_strata", class_2498.field_11544, class_3620.field_16023);
        // Ore at 8 through glowing.
        glowing("bonk_quarry_ore", class_2498.field_11544, class_3620.field_16010, 8);
        solid("bonk_quarry_timber", class_2498.field_11547, class_3620.field_15977);
        solid("bonk_quarry_scrub", class_2498.field_28702, class_3620.field_15995);
        solid("bonk_quarry_bone", class_2498.field_22149, class_3620.field_16025);
        solid("bonk_quarry_cut_block", class_2498.field_11544, class_3620.field_16023);
        plant("bonk_quarry_dry_tuft", class_2498.field_11535, 0);
        plant("bonk_quarry_pebbles", class_2498.field_11544, 0);
        plant("bonk_quarry_fossil_fern", class_2498.field_11535, 0);
        // Gems at 8 are the only lit quarry plant.
        plant("bonk_quarry_gems", class_2498.field_27198, 8);
        painted("bonk_quarry_lake", class_3620.field_16026, 0);

        // Lair
        solid("bonk_lair_scale_rock", class_2498.field_29033, class_3620.field_16014);
        // Lair rock, tiles, scales and gold.
        solid("bonk_lair_coin_dust", class_2498.field_11526, class_3620.field_15994);
        solid("bonk_lair_soil", class_2498.field_11526, class_3620.field_16009);
        solid("bonk_lair_rune_tile", class_2498.field_29033, class_3620.field_16014);
        solid("bonk_lair_scale", class_2498.field_29033, class_3620.field_16026);
        solid("bonk_lair_gold_brick", class_2498.field_11533, class_3620.field_15994);
        solid("bonk_lair_crag", class_2498.field_29033, class_3620.field_16009);
        // Mana vein at 13 through glowing.
        glowing("bonk_lair_mana_vein", class_2498.field_29033, class_3620.field_16026, 13);
        solid("bonk_lair_bone", class_2498.field_22149, class_3620.field_16025);
        solid("bonk_lair_moss", class_2498.field_28697, class_3620.field_16014);
        solid("bonk_lair_moss_teal", class_2498.field_28697, class_3620.field_16026);
        solid("bonk_lair_gold", class_2498.field_11533, class_3620.field_15994);
        plant("bonk_lair_thorns", class_2498.field_11535, 0);
        plant("bonk_lair_coin_pile", class_2498.field_24119, 0);
        // Blue ember at 9 and crystal at 10 are lit plants; the coin pile above uses a sound group
        // other than the grass one.
        plant("bonk_lair_blue_ember", class_2498.field_11535, 9);
        plant("bonk_lair_crystal", class_2498.field_27198, 10);
        // Mana pool at 10 takes the glowing path through painted: lit, not emissive.
        painted("bonk_lair_mana_pool", class_3620.field_15984, 10);

        // City
        solid("bonk_city_asphalt", class_2498.field_11544, class_3620.field_16009);
        // City pavement, concrete and brick blocks.
        solid("bonk_city_asphalt_cracked", class_2498.field_11544, class_3620.field_16009);
        solid("bonk_city_park_grass", class_2498.field_11535, class_3620.field_15995);
        solid("bonk_city_lane", class_2498.field_11544, class_3620.field_16010);
        solid("bonk_city_sidewalk", class_2498.field_11544, class_3620.field_16023);
        solid("bonk_city_concrete", class_2498.field_11544, class_3620.field_16023);
        solid("bonk_city_brick", class_2498.field_11544, class_3620.field_16020);
        // Dark facade at 3 and lit facade at 8 share sound and colour, so their light level is the
        // only difference; neither is emissive.
        glowing("bonk_city_facade_dark", class_2498.field_11544, class_3620.field_16009, 3);
        glowing("bonk_city_facade_lit", class_2498.field_11544, class_3620.field_16009, 8);
        // Both neon blocks sit at 15, so glowing also marks them emissive.
        glowing("bonk_city_neon_pink", class_2498.field_11537, class_3620.field_16030, 15);
        glowing("bonk_city_neon_cyan", class_2498.field_11537, class_3620.field_16026, 15);
        solid("bonk_city_post", class_2498.field_11533, class_3620.field_16009);
        solid("bonk_city_tree", class_2498.field_28702, class_3620.field_16004);
        solid("bonk_city_tree_light", class_2498.field_28702, class_3620.field_16004);
        plant("bonk_city_weeds", class_2498.field_11535, 0);
        plant("bonk_city_litter", class_2498.field_24119, 0);
        plant("bonk_city_dead_shrub", class_2498.field_11535, 0);
        // Neon weed at 6 is the only lit city plant.
        plant("bonk_city_neon_weed", class_2498.field_11535, 6);
        painted("bonk_city_oil", class_3620.field_16009, 0);

        // Foundry
        solid("bonk_foundry_plate", class_2498.field_11533, class_3620.field_16005);
        // Foundry metal, slag and scrap blocks.
        solid("bonk_foundry_grate", class_2498.field_24119, class_3620.field_15978);
        solid("bonk_foundry_slag", class_2498.field_11529, class_3620.field_16009);
        solid("bonk_foundry_hazard", class_2498.field_11533, class_3620.field_15987);
        solid("bonk_foundry_iron", class_2498.field_11533, class_3620.field_16005);
        solid("bonk_foundry_rust", class_2498.field_11533, class_3620.field_15987);
        solid("bonk_foundry_rivet_wall", class_2498.field_11533, class_3620.field_15978);
        // The furnace at 15 is lit and emissive.
        glowing("bonk_foundry_furnace", class_2498.field_11533, class_3620.field_15987, 15);
        solid("bonk_foundry_pipe", class_2498.field_11533, class_3620.field_16005);
        solid("bonk_foundry_corrugated", class_2498.field_11533, class_3620.field_15978);
        solid("bonk_foundry_scrap", class_2498.field_24119, class_3620.field_15977);
        solid("bonk_foundry_brass", class_2498.field_11533, class_3620.field_15994);
        plant("bonk_foundry_rebar", class_2498.field_11533, 0);
        plant("bonk_foundry_bolts", class_2498.field_24119, 0);
        // Steam vent at 3 and ember sprout at 8 are lit plants; rebar and bolts are not.
        plant("bonk_foundry_steam_vent", class_2498.field_11535, 3);
        plant("bonk_foundry_ember_sprout", class_2498.field_11535, 8);
        // Molten at 15 goes through glowing and reaches the emissive threshold; it is the only
        // painted block that is emissive.
        painted("bonk_foundry_molten", class_3620.field_15987, 15);

        // Glade
        solid("bonk_glade_grass", class_2498.field_11535, class_3620.field_16030);
        // Glade ground blocks; grass and flowers share a sound and colour pair.
        solid("bonk_glade_flowers", class_2498.field_11535, class_3620.field_16030);
        solid("bonk_glade_soil", class_2498.field_28700, class_3620.field_16030);
        solid("bonk_glade_pearl_path", class_2498.field_27203, class_3620.field_16025);
        solid("bonk_glade_pearl", class_2498.field_27203, class_3620.field_16025);
        solid("bonk_glade_mossy_pearl", class_2498.field_27203, class_3620.field_16030);
        solid("bonk_glade_rose_stone", class_2498.field_11544, class_3620.field_16030);
        // Star at 14, one below the emissive threshold.
        glowing("bonk_glade_star", class_2498.field_27203, class_3620.field_15994, 14);
        solid("bonk_glade_birch", class_2498.field_11547, class_3620.field_16025);
        solid("bonk_glade_leaves_pink", class_2498.field_42768, class_3620.field_16030);
        solid("bonk_glade_leaves_lilac", class_2498.field_42768, class_3620.field_16014);
        solid("bonk_glade_leaves_gold", class_2498.field_42768, class_3620.field_15994);
        plant("bonk_glade_tall_grass", class_2498.field_11535, 0);
        // Star flower at 6 and pixie cap at 8 are lit plants.
        plant("bonk_glade_star_flower", class_2498.field_11535, 6);
        plant("bonk_glade_heart_flower", class_2498.field_11535, 0);
        plant("bonk_glade_pixie_cap", class_2498.field_22154, 8);
        // Moon pool painted at 0 is the last block registered; once this returns the class load
        // ends and PLANTS is complete.
        painted("bonk_glade_moon_pool", class_3620.field_16024, 0);
    }
}
