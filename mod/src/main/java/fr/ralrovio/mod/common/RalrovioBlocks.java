/*
 * Creates and registers every block of the mod as static final fields, each built from its own
 * settings chain and, for most, paired with an item under the same identifier that is also added
 * to the main item group. Field initializers run in declaration order when the class is first
 * initialized, so each grouped list is built only after all of its members exist. The grouped
 * lists feed the lookup and array methods at the end, which hand out the elevator, player shop,
 * animated crate and strength boulder blocks as sets. Calling initialize forces all of that static
 * setup and then wires the animated crate part interactions.
 */
package fr.ralrovio.mod.common;

import fr.ralrovio.mod.common.block.AnimatedCrateBlock;
import fr.ralrovio.mod.common.block.ArceusAltarBlock;
import fr.ralrovio.mod.common.block.CutTreeBlock;
import fr.ralrovio.mod.common.block.DecorationBlock;
import fr.ralrovio.mod.common.block.DecorationCatalogShapes;
import fr.ralrovio.mod.common.block.DecorationShapes;
import fr.ralrovio.mod.common.block.EightWayDecorationBlock;
import fr.ralrovio.mod.common.block.ElevatorBlock;
import fr.ralrovio.mod.common.block.GenesisBlock;
import fr.ralrovio.mod.common.block.PlayerShopBlock;
import fr.ralrovio.mod.common.block.PokemonPlushieBlock;
import fr.ralrovio.mod.common.block.RotationBlock;
import fr.ralrovio.mod.common.block.ShapedRotationBlock;
import fr.ralrovio.mod.common.block.StrengthBoulder2x2Block;
import fr.ralrovio.mod.common.block.StrengthBoulder3x3Block;
import fr.ralrovio.mod.common.block.StrengthBoulderBlock;
import fr.ralrovio.mod.common.block.StrengthBoulderShadowBlock;
import fr.ralrovio.mod.common.item.AnimatedCrateItem;

import java.util.List;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2382;
import net.minecraft.class_2498;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/**
 * Holds no instance state; every field is assigned once during class initialization, and the
 * register helpers return the same object they were given, so a field and its registry entry are
 * one object.
 */
public class RalrovioBlocks {
    /**
     * Each simple block copies the settings of class_2246.field_10033 through method_9630, is
     * wrapped in a RotationBlock and goes through register, so it also gets a class_1747 item and
     * a slot in the main item group.
     */
    public static final class_2248 CLAW_MACHINE = register("claw_machine", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));

    public static final class_2248 POKECUP_BRONZE = register("pokecup_bronze", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
    public static final class_2248 POKECUP_GOLD = register("pokecup_gold", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
    public static final class_2248 POKECUP_SILVER = register("pokecup_silver", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));

    public static final class_2248 BRONZE_TROPHY = register("bronze_trophy", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
    public static final class_2248 GOLD_TROPHY = register("gold_trophy", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
    public static final class_2248 SILVER_TROPHY = register("silver_trophy", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
    public static final class_2248 PLATINIUM_TROPHY = register("platinum_trophy", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));

    /**
     * These six crates are plain RotationBlocks with no item of their own type; only
     * HALLOWEEN_CRATE below takes the animated path.
     */
    public static final class_2248 SNORLAX_CRATE = register("snorlax_crate", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
    public static final class_2248 DARKAI_CRATE = register("darkai_crate", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
    public static final class_2248 ARCEUS_CRATE = register("arceus_crate", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
    public static final class_2248 COSPLAY_CRATE = register("cosplay_crate", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
    public static final class_2248 POKE_GAME_CRATE = register("poke_game_crate", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
    public static final class_2248 SUMMER_CRATE = register("summer_crate", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
    /**
     * Built through registerAnimatedCrate instead of register, so its item is an
     * AnimatedCrateItem. Its shape joins three stacked boxes whose coordinates go below 0 and
     * above 16: the base spans x -8 to 24 (32 units) and z -6 to 20 (26 units), and the top box
     * ends at y 25. The values 1.6 and 0.25 go unchanged into the CrateModel as the rolling and
     * final prize offsets.
     */
    public static final AnimatedCrateBlock HALLOWEEN_CRATE = registerAnimatedCrate(
            "halloween_crate",
            class_259.method_17786(
                    class_2248.method_9541(-8.0, 0.0, -6.0, 24.0, 5.0, 20.0),
                    class_2248.method_9541(-7.0, 5.0, -2.0, 23.0, 21.0, 18.0),
                    class_2248.method_9541(-6.0, 21.0, -1.0, 22.0, 25.0, 17.0)
            ),
            1.6,
            0.25
    );
    /**
     * Must stay below every crate it names: List.of rejects null, so naming a crate declared
     * further down would throw during class initialization. Read by
     * animatedCrateBlockEntityBlocks.
     */
    public static final List<AnimatedCrateBlock> ANIMATED_CRATE_BLOCKS = List.of(HALLOWEEN_CRATE);

    /**
     * Unlike the other rotation blocks, it builds its settings from scratch and gets an explicit
     * shape, joined with class_259.method_1084: a lower box 12 by 9 by 13 (x 2 to 14, y 0 to 9, z
     * 2 to 15) and an upper box 12 by 5 by 10 (y 9 to 14, z 4 to 14) set back from the front edge.
     */
    public static final class_2248 SPOOKY_PUMPKIN_PLUSHIE = register("spooky_pumpkin_plushie",
        new ShapedRotationBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_15987)
            .method_9629(-1F, 3600000F)
            .method_9626(class_2498.field_11543)
            .method_22488()
            .method_50012(class_3619.field_15972),
            class_259.method_1084(
                class_2248.method_9541(2.0, 0.0, 2.0, 14.0, 9.0, 15.0),
                class_2248.method_9541(2.0, 9.0, 4.0, 14.0, 14.0, 14.0)
            )
        )
    );
    public static final class_2248 BARREL_FILLED_WITH_POKE_BALLS = register("barrel_filled_with_poke_balls", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));

    /**
     * All decoration blocks take their settings from decorationSettings and differ only in the
     * class_2498 sound group passed in.
     */
    public static final class_2248 ASH_FOUNTAIN_BLOCK = register(
            "ash_fountain_block",
            new DecorationBlock(decorationSettings(class_2498.field_11544), DecorationShapes.ASH_FOUNTAIN)
    );
    /**
     * The only decoration block given a class_2382 offset, here (0, 1, -1), as a third constructor
     * argument; every other DecorationBlock uses the two-argument constructor.
     */
    public static final class_2248 SQUIRTLE_FOUNTAIN_BLOCK = register(
            "squirtle_fountain_block",
            new DecorationBlock(decorationSettings(class_2498.field_11544), DecorationShapes.SQUIRTLE_FOUNTAIN, new class_2382(0, 1, -1))
    );
    /**
     * EightWayDecorationBlock takes two shapes, a straight one and its _DIAGONAL counterpart,
     * while DecorationBlock takes one. The two pokelamps draw their shapes from DecorationShapes;
     * from POKE_BOLLARD on, shapes come from DecorationCatalogShapes.
     */
    public static final class_2248 POKELAMP_BLOCK = register(
            "pokelamp_block",
            new EightWayDecorationBlock(decorationSettings(class_2498.field_17734), DecorationShapes.STREET_LAMP, DecorationShapes.STREET_LAMP_DIAGONAL)
    );
    public static final class_2248 POKELAMP2_BLOCK = register(
            "pokelamp2_block",
            new EightWayDecorationBlock(decorationSettings(class_2498.field_17734), DecorationShapes.FLAG_STREET_LAMP, DecorationShapes.FLAG_STREET_LAMP_DIAGONAL)
    );
    public static final class_2248 POKE_BOLLARD = register(
            "poke_bollard",
            new EightWayDecorationBlock(decorationSettings(class_2498.field_11533), DecorationCatalogShapes.POKE_BOLLARD, DecorationCatalogShapes.POKE_BOLLARD_DIAGONAL)
    );
    public static final class_2248 GARDEN_LAMP = register(
            "garden_lamp",
            new EightWayDecorationBlock(decorationSettings(class_2498.field_17734), DecorationCatalogShapes.GARDEN_LAMP, DecorationCatalogShapes.GARDEN_LAMP_DIAGONAL)
    );
    public static final class_2248 DOUBLE_STREET_LAMP = register(
            "double_street_lamp",
            new EightWayDecorationBlock(decorationSettings(class_2498.field_17734), DecorationCatalogShapes.DOUBLE_STREET_LAMP, DecorationCatalogShapes.DOUBLE_STREET_LAMP_DIAGONAL)
    );
    public static final class_2248 CLOCK_POST = register(
            "clock_post",
            new EightWayDecorationBlock(decorationSettings(class_2498.field_11533), DecorationCatalogShapes.CLOCK_POST, DecorationCatalogShapes.CLOCK_POST_DIAGONAL)
    );
    public static final class_2248 SIGNPOST = register(
            "signpost",
            new EightWayDecorationBlock(decorationSettings(class_2498.field_11547), DecorationCatalogShapes.SIGNPOST, DecorationCatalogShapes.SIGNPOST_DIAGONAL)
    );
    public static final class_2248 ROUTE_BOARD = register(
            "route_board",
            new EightWayDecorationBlock(decorationSettings(class_2498.field_11547), DecorationCatalogShapes.ROUTE_BOARD, DecorationCatalogShapes.ROUTE_BOARD_DIAGONAL)
    );
    public static final class_2248 POKE_BENCH = register(
            "poke_bench",
            new EightWayDecorationBlock(decorationSettings(class_2498.field_11547), DecorationCatalogShapes.POKE_BENCH, DecorationCatalogShapes.POKE_BENCH_DIAGONAL)
    );
    public static final class_2248 POKE_BIN = register(
            "poke_bin",
            new EightWayDecorationBlock(decorationSettings(class_2498.field_11533), DecorationCatalogShapes.POKE_BIN, DecorationCatalogShapes.POKE_BIN_DIAGONAL)
    );
    public static final class_2248 MAILBOX = register(
            "mailbox",
            new EightWayDecorationBlock(decorationSettings(class_2498.field_11533), DecorationCatalogShapes.MAILBOX, DecorationCatalogShapes.MAILBOX_DIAGONAL)
    );
    public static final class_2248 VENDING_MACHINE = register(
            "vending_machine",
            new EightWayDecorationBlock(decorationSettings(class_2498.field_11533), DecorationCatalogShapes.VENDING_MACHINE, DecorationCatalogShapes.VENDING_MACHINE_DIAGONAL)
    );
    public static final class_2248 FLOWER_PLANTER = register(
            "flower_planter",
            new EightWayDecorationBlock(decorationSettings(class_2498.field_11544), DecorationCatalogShapes.FLOWER_PLANTER, DecorationCatalogShapes.FLOWER_PLANTER_DIAGONAL)
    );
    public static final class_2248 TOPIARY = register(
            "topiary",
            new EightWayDecorationBlock(decorationSettings(class_2498.field_11535), DecorationCatalogShapes.TOPIARY, DecorationCatalogShapes.TOPIARY_DIAGONAL)
    );
    /**
     * From here to PIKACHU_STATUE the blocks are single-shape DecorationBlocks.
     */
    public static final class_2248 PARASOL_TABLE = register(
            "parasol_table",
            new DecorationBlock(decorationSettings(class_2498.field_11547), DecorationCatalogShapes.PARASOL_TABLE)
    );
    public static final class_2248 POKE_BALL_STATUE = register(
            "poke_ball_statue",
            new DecorationBlock(decorationSettings(class_2498.field_11544), DecorationCatalogShapes.POKE_BALL_STATUE)
    );
    public static final class_2248 GREAT_BALL_STATUE = register(
            "great_ball_statue",
            new DecorationBlock(decorationSettings(class_2498.field_11544), DecorationCatalogShapes.GREAT_BALL_STATUE)
    );
    public static final class_2248 ULTRA_BALL_STATUE = register(
            "ultra_ball_statue",
            new DecorationBlock(decorationSettings(class_2498.field_11544), DecorationCatalogShapes.ULTRA_BALL_STATUE)
    );
    public static final class_2248 MASTER_BALL_STATUE = register(
            "master_ball_statue",
            new DecorationBlock(decorationSettings(class_2498.field_11544), DecorationCatalogShapes.MASTER_BALL_STATUE)
    );
    public static final class_2248 POKE_BALL_FOUNTAIN = register(
            "poke_ball_fountain",
            new DecorationBlock(decorationSettings(class_2498.field_11544), DecorationCatalogShapes.POKE_BALL_FOUNTAIN)
    );
    public static final class_2248 PIKACHU_STATUE = register(
            "pikachu_statue",
            new DecorationBlock(decorationSettings(class_2498.field_11544), DecorationCatalogShapes.PIKACHU_STATUE)
    );
    /**
     * Groups every decoration block above in declaration order. No method in this class reads it,
     * but like the other lists it must come after its members or List.of would receive null.
     */
    public static final List<class_2248> DECORATION_BLOCKS = List.of(
            ASH_FOUNTAIN_BLOCK,
            SQUIRTLE_FOUNTAIN_BLOCK,
            POKELAMP_BLOCK,
            POKELAMP2_BLOCK,
            POKE_BOLLARD,
            GARDEN_LAMP,
            DOUBLE_STREET_LAMP,
            CLOCK_POST,
            SIGNPOST,
            ROUTE_BOARD,
            POKE_BENCH,
            POKE_BIN,
            MAILBOX,
            VENDING_MACHINE,
            FLOWER_PLANTER,
            TOPIARY,
            PARASOL_TABLE,
            POKE_BALL_STATUE,
            GREAT_BALL_STATUE,
            ULTRA_BALL_STATUE,
            MASTER_BALL_STATUE,
            POKE_BALL_FOUNTAIN,
            PIKACHU_STATUE
    );

    /**
     * Sixteen elevators, one per color name, each from its own elevatorBlock call, so no block
     * instance is registered under two identifiers.
     */
    public static final class_2248 WHITE_ELEVATOR = register("white_elevator", elevatorBlock());
    public static final class_2248 ORANGE_ELEVATOR = register("orange_elevator", elevatorBlock());
    public static final class_2248 MAGENTA_ELEVATOR = register("magenta_elevator", elevatorBlock());
    public static final class_2248 LIGHT_BLUE_ELEVATOR = register("light_blue_elevator", elevatorBlock());
    public static final class_2248 YELLOW_ELEVATOR = register("yellow_elevator", elevatorBlock());
    public static final class_2248 LIME_ELEVATOR = register("lime_elevator", elevatorBlock());
    public static final class_2248 PINK_ELEVATOR = register("pink_elevator", elevatorBlock());
    public static final class_2248 GRAY_ELEVATOR = register("gray_elevator", elevatorBlock());
    public static final class_2248 LIGHT_GRAY_ELEVATOR = register("light_gray_elevator", elevatorBlock());
    public static final class_2248 CYAN_ELEVATOR = register("cyan_elevator", elevatorBlock());
    public static final class_2248 PURPLE_ELEVATOR = register("purple_elevator", elevatorBlock());
    public static final class_2248 BLUE_ELEVATOR = register("blue_elevator", elevatorBlock());
    public static final class_2248 BROWN_ELEVATOR = register("brown_elevator", elevatorBlock());
    public static final class_2248 GREEN_ELEVATOR = register("green_elevator", elevatorBlock());
    public static final class_2248 RED_ELEVATOR = register("red_elevator", elevatorBlock());
    public static final class_2248 BLACK_ELEVATOR = register("black_elevator", elevatorBlock());
    /**
     * The only source for isElevatorBlock and elevatorBlockEntityBlocks; an elevator registered
     * above but missing here would still exist, yet isElevatorBlock would return false for it.
     */
    public static final List<class_2248> ELEVATOR_BLOCKS = List.of(
            WHITE_ELEVATOR, ORANGE_ELEVATOR, MAGENTA_ELEVATOR, LIGHT_BLUE_ELEVATOR,
            YELLOW_ELEVATOR, LIME_ELEVATOR, PINK_ELEVATOR, GRAY_ELEVATOR,
            LIGHT_GRAY_ELEVATOR, CYAN_ELEVATOR, PURPLE_ELEVATOR, BLUE_ELEVATOR,
            BROWN_ELEVATOR, GREEN_ELEVATOR, RED_ELEVATOR, BLACK_ELEVATOR
    );
    /**
     * Settings built from scratch with the same -1F, 3600000F pair used by the boulders, the
     * animated crate and the pumpkin plushie, and with no method_9626 sound call.
     */
    public static final class_2248 GENESIS = register(
            "genesis",
        new GenesisBlock(class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16023)
                .method_9629(-1F, 3600000F)
                .method_22488()
                .method_50012(class_3619.field_15972)
        )
    );
    /**
     * Copies the settings of class_2246.field_10485 and only adds method_22488 on top.
     */
    public static final class_2248 ARCEUS_ALTAR = register(
        "arceus_altar",
        new ArceusAltarBlock(class_4970.class_2251
                .method_9630(class_2246.field_10485)
                .method_22488()
        )
    );

    /**
     * The only block here set up with method_9632 (0.8f) plus method_9634 and method_45477, in
     * place of the method_9629 pair the other special blocks use.
     */
    public static final class_2248 POKEMON_PLUSHIE = register(
            "pokemon_plushie",
            new PokemonPlushieBlock(class_4970.class_2251.method_9637()
                    .method_31710(class_3620.field_16022)
                    .method_9632(0.8f)
                    .method_9626(class_2498.field_11543)
                    .method_22488()
                    .method_9634()
                    .method_45477()
                    .method_50012(class_3619.field_15972)
            )
    );
    /**
     * Adds method_9624, which elsewhere only STRENGTH_BOULDER_SHADOW uses.
     */
    public static final class_2248 CUT_TREE = register(
            "cut_tree",
        new CutTreeBlock(class_4970.class_2251.method_9637()
            .method_31710(class_3620.field_16004)
            .method_9629(-1F, 3600000F)
            .method_9626(class_2498.field_11547)
            .method_22488()
            .method_9624()
            .method_50012(class_3619.field_15972)
        )
    );

    /**
     * The three boulder sizes share strengthBoulderSettings, and each call builds its own settings
     * chain.
     */
    public static final class_2248 STRENGTH_BOULDER = register(
            "strength_boulder",
            new StrengthBoulderBlock(strengthBoulderSettings())
    );
    public static final class_2248 STRENGTH_BOULDER_2X2 = register(
            "strength_boulder_2x2",
            new StrengthBoulder2x2Block(strengthBoulderSettings())
    );
    public static final class_2248 STRENGTH_BOULDER_3X3 = register(
            "strength_boulder_3x3",
            new StrengthBoulder3x3Block(strengthBoulderSettings())
    );
    /**
     * Goes through registerBlockOnly, so it has no item, never appears in the item group, and is
     * left out of STRENGTH_BOULDER_BLOCKS and therefore out of strengthBoulderBlockEntityBlocks.
     */
    public static final class_2248 STRENGTH_BOULDER_SHADOW = registerBlockOnly(
            "strength_boulder_shadow",
            new StrengthBoulderShadowBlock(class_4970.class_2251.method_9637()
                    .method_31710(class_3620.field_16023)
                    .method_9629(-1F, 3600000F)
                    .method_9626(class_2498.field_11544)
                    .method_22488()
                    .method_9624()
                    .method_50012(class_3619.field_15972)
            )
    );
    /**
     * Only the three item-bearing boulder sizes; read by strengthBoulderBlockEntityBlocks.
     */
    public static final List<class_2248> STRENGTH_BOULDER_BLOCKS = List.of(
            STRENGTH_BOULDER,
            STRENGTH_BOULDER_2X2,
            STRENGTH_BOULDER_3X3
    );

    /**
     * The uncolored PLAYER_SHOP takes the first slot, where the elevator set has white; the other
     * fifteen carry a color prefix and match the elevator colors from orange to black.
     */
    public static final class_2248 PLAYER_SHOP = register("player_shop", playerShopBlock());
    public static final class_2248 ORANGE_PLAYER_SHOP = register("orange_player_shop", playerShopBlock());
    public static final class_2248 MAGENTA_PLAYER_SHOP = register("magenta_player_shop", playerShopBlock());
    public static final class_2248 LIGHT_BLUE_PLAYER_SHOP = register("light_blue_player_shop", playerShopBlock());
    public static final class_2248 YELLOW_PLAYER_SHOP = register("yellow_player_shop", playerShopBlock());
    public static final class_2248 LIME_PLAYER_SHOP = register("lime_player_shop", playerShopBlock());
    public static final class_2248 PINK_PLAYER_SHOP = register("pink_player_shop", playerShopBlock());
    public static final class_2248 GRAY_PLAYER_SHOP = register("gray_player_shop", playerShopBlock());
    public static final class_2248 LIGHT_GRAY_PLAYER_SHOP = register("light_gray_player_shop", playerShopBlock());
    public static final class_2248 CYAN_PLAYER_SHOP = register("cyan_player_shop", playerShopBlock());
    public static final class_2248 PURPLE_PLAYER_SHOP = register("purple_player_shop", playerShopBlock());
    public static final class_2248 BLUE_PLAYER_SHOP = register("blue_player_shop", playerShopBlock());
    public static final class_2248 BROWN_PLAYER_SHOP = register("brown_player_shop", playerShopBlock());
    public static final class_2248 GREEN_PLAYER_SHOP = register("green_player_shop", playerShopBlock());
    public static final class_2248 RED_PLAYER_SHOP = register("red_player_shop", playerShopBlock());
    public static final class_2248 BLACK_PLAYER_SHOP = register("black_player_shop", playerShopBlock());
    /**
     * Same order as the declarations; isPlayerShopBlock and playerShopBlockEntityBlocks read only
     * this list.
     */
    public static final List<class_2248> PLAYER_SHOP_BLOCKS = List.of(
            PLAYER_SHOP,
            ORANGE_PLAYER_SHOP,
            MAGENTA_PLAYER_SHOP,
            LIGHT_BLUE_PLAYER_SHOP,
            YELLOW_PLAYER_SHOP,
            LIME_PLAYER_SHOP,
            PINK_PLAYER_SHOP,
            GRAY_PLAYER_SHOP,
            LIGHT_GRAY_PLAYER_SHOP,
            CYAN_PLAYER_SHOP,
            PURPLE_PLAYER_SHOP,
            BLUE_PLAYER_SHOP,
            BROWN_PLAYER_SHOP,
            GREEN_PLAYER_SHOP,
            RED_PLAYER_SHOP,
            BLACK_PLAYER_SHOP
    );

    /**
     * Builds the chain afresh on every call, pairing 1.5F with 3600000F in method_9629 and
     * applying the caller's sound group. Each of the four predicate setters gets a lambda that
     * ignores its arguments and returns false, so the answer is the same for every state, world
     * and position.
     */
    private static class_4970.class_2251 decorationSettings(class_2498 soundGroup)
    {
        return class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16023)
                .method_9629(1.5F, 3600000F)
                .method_9626(soundGroup)
                .method_22488()
                .method_26235((state, world, pos, type) -> false)
                .method_26236((state, world, pos) -> false)
                .method_26243((state, world, pos) -> false)
                .method_26245((state, world, pos) -> false)
                .method_50012(class_3619.field_15972);
    }

    /**
     * Unlike the other helpers it passes 1.5F, 6.0F to method_9629 and calls neither method_22488
     * nor method_50012.
     */
    private static ElevatorBlock elevatorBlock() {
        return new ElevatorBlock(class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16023)
                .method_9629(1.5F, 6.0F)
                .method_9626(class_2498.field_11544)
        );
    }

    /**
     * Same chain as the shadow block's settings minus method_9624; kept in one helper so the three
     * boulder sizes stay identical.
     */
    private static class_4970.class_2251 strengthBoulderSettings() {
        return class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16023)
                .method_9629(-1F, 3600000F)
                .method_9626(class_2498.field_11544)
                .method_22488()
                .method_50012(class_3619.field_15972);
    }

    /**
     * Starts from the settings of class_2246.field_10033, the same base as the rotation blocks,
     * then replaces the method_9629 values with -1F, 3600000F and the sound with field_11537.
     */
    private static PlayerShopBlock playerShopBlock() {
        return new PlayerShopBlock(class_4970.class_2251
                .method_9630(class_2246.field_10033)
                .method_9629(-1F, 3600000F)
                .method_9626(class_2498.field_11537)
                .method_22488()
        );
    }

    /**
     * Generic so each caller keeps its block subtype, and returns the block it was given. The
     * block goes into field_41175 and a class_1747 wrapping it into field_41178, both under
     * RalrovioCommon.getIdentifier(name), so block and item share one identifier. Blocks that
     * need their own item type must not come through here, since a second item would then be
     * registered under that identifier; see registerAnimatedCrate.
     */
    private static <T extends class_2248> T register(String name, T block) {
        class_2378.method_10230(class_7923.field_41175, RalrovioCommon.getIdentifier(name), block);
        class_1747 blockItem = class_2378.method_10230(
                class_7923.field_41178,
                RalrovioCommon.getIdentifier(name),
                new class_1747(block, new class_1792.class_1793())
        );

        // Adds one listener per call, each holding its own blockItem; since register runs once per
        // field in declaration order, the listeners are added in that order too.
        ItemGroupEvents.modifyEntriesEvent(RalrovioItemGroup.MAIN_ITEM_GROUP_KEY)
                .register(itemGroup -> itemGroup.method_45421(blockItem));
        return block;
    }

    /**
     * Registers the block alone first and then an AnimatedCrateItem under the same identifier,
     * which register cannot do because it always adds a plain class_1747. The name serves both as
     * the registry path and as the CrateModel name.
     */
    private static AnimatedCrateBlock registerAnimatedCrate(String name, class_265 shape, double rollingPrizeOffset, double finalPrizeOffset) {
        AnimatedCrateBlock block = registerBlockOnly(name, new AnimatedCrateBlock(
                class_4970.class_2251.method_9637()
                        .method_9629(-1F, 3600000F)
                        .method_9626(class_2498.field_11547)
                        .method_22488()
                        .method_50012(class_3619.field_15972),
                new AnimatedCrateBlock.CrateModel(name, shape, rollingPrizeOffset, finalPrizeOffset)
        ));
        // The block must already be built and registered here because the AnimatedCrateItem wraps
        // it.
        class_1792 item = class_2378.method_10230(
                class_7923.field_41178,
                RalrovioCommon.getIdentifier(name),
                new AnimatedCrateItem(block, new class_1792.class_1793())
        );
        // Same item group hookup as in register, but for the crate's own item type.
        ItemGroupEvents.modifyEntriesEvent(RalrovioItemGroup.MAIN_ITEM_GROUP_KEY)
                .register(itemGroup -> itemGroup.method_45421(item));
        return block;
    }

    /**
     * Registers into field_41175 only and returns what method_10230 gives back; used for blocks
     * with no item at all or whose item is registered separately.
     */
    private static <T extends class_2248> T registerBlockOnly(String name, T block) {
        return class_2378.method_10230(class_7923.field_41175, RalrovioCommon.getIdentifier(name), block);
    }

    /**
     * A linear scan over the sixteen entries of ELEVATOR_BLOCKS.
     */
    public static boolean isElevatorBlock(class_2248 block) {
        return ELEVATOR_BLOCKS.contains(block);
    }

    /**
     * Builds a new array from ELEVATOR_BLOCKS on every call, so a caller writing into it leaves
     * the list unchanged.
     */
    public static class_2248[] elevatorBlockEntityBlocks() {
        return ELEVATOR_BLOCKS.toArray(class_2248[]::new);
    }

    /**
     * A linear scan over the sixteen entries of PLAYER_SHOP_BLOCKS.
     */
    public static boolean isPlayerShopBlock(class_2248 block) {
        return PLAYER_SHOP_BLOCKS.contains(block);
    }

    /**
     * A new array on every call, in the same order as PLAYER_SHOP_BLOCKS.
     */
    public static class_2248[] playerShopBlockEntityBlocks() {
        return PLAYER_SHOP_BLOCKS.toArray(class_2248[]::new);
    }

    /**
     * Currently a one-element array holding HALLOWEEN_CRATE, rebuilt on every call.
     */
    public static class_2248[] animatedCrateBlockEntityBlocks() {
        return ANIMATED_CRATE_BLOCKS.toArray(class_2248[]::new);
    }

    /**
     * Three entries; the shadow block is not included.
     */
    public static class_2248[] strengthBoulderBlockEntityBlocks() {
        return STRENGTH_BOULDER_BLOCKS.toArray(class_2248[]::new);
    }

    /**
     * Calling this static method first triggers class initialization, so every field above is
     * registered and every list built before registerPartInteractions runs.
     */
    public static void initialize() {
        AnimatedCrateBlock.registerPartInteractions();
    }
}
