/*
 * Builds every block of the mod in static field initializers, which run top to bottom the first
 * time the class is used. Most blocks go through register, which also makes a class_1747 item
 * under the same id and adds it to the main creative tab. The boulder shadow goes through
 * registerBlockOnly and gets no item. Three lists gather the elevator, boulder and shop variants,
 * and the lookup and array methods below read them for other code, including the block entity
 * builders in RalrovioBlockEntities. Small factory methods supply shared settings so that each
 * colored variant gets its own block instance.
 */
package fr.ralrovio.mod.common;

import fr.ralrovio.mod.common.block.ArceusAltarBlock;
import fr.ralrovio.mod.common.block.CutTreeBlock;
import fr.ralrovio.mod.common.block.ElevatorBlock;
import fr.ralrovio.mod.common.block.GenesisBlock;
import fr.ralrovio.mod.common.block.PlayerShopBlock;
import fr.ralrovio.mod.common.block.PokemonPlushieBlock;
import fr.ralrovio.mod.common.block.RotationBlock;
import fr.ralrovio.mod.common.block.StrengthBoulder2x2Block;
import fr.ralrovio.mod.common.block.StrengthBoulder3x3Block;
import fr.ralrovio.mod.common.block.StrengthBoulderBlock;
import fr.ralrovio.mod.common.block.StrengthBoulderShadowBlock;

import java.util.List;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

public class RalrovioBlocks {

    /**
     * The fifteen blocks from here through BARREL_FILLED_WITH_POKE_BALLS are all RotationBlock
     * instances built by method_9630 from class_2246.field_10033. They differ only in their id and
     * field name.
     */
    public static final class_2248 CLAW_MACHINE = register(
            "claw_machine",
            new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033))
    );

    public static final class_2248 POKECUP_BRONZE = register(
            "pokecup_bronze",
            new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033))
    );

    public static final class_2248 POKECUP_GOLD = register(
            "pokecup_gold",
            new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033))
    );

    public static final class_2248 POKECUP_SILVER = register(
            "pokecup_silver",
            new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033))
    );

    public static final class_2248 BRONZE_TROPHY = register(
            "bronze_trophy",
            new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033))
    );

    public static final class_2248 GOLD_TROPHY = register(
            "gold_trophy",
            new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033))
    );

    public static final class_2248 SILVER_TROPHY = register(
            "silver_trophy",
            new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033))
    );

    /**
     * The field is spelled PLATINIUM, but the registered id is "platinum_trophy", so any lookup by
     * id must use that spelling.
     */
    public static final class_2248 PLATINIUM_TROPHY = register(
            "platinum_trophy",
            new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033))
    );

    public static final class_2248 SNORLAX_CRATE = register(
            "snorlax_crate",
            new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033))
    );

    public static final class_2248 DARKAI_CRATE = register(
            "darkai_crate",
            new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033))
    );

    public static final class_2248 ARCEUS_CRATE = register(
            "arceus_crate",
            new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033))
    );

    public static final class_2248 COSPLAY_CRATE = register(
            "cosplay_crate",
            new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033))
    );

    public static final class_2248 POKE_GAME_CRATE = register(
            "poke_game_crate",
            new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033))
    );

    public static final class_2248 SUMMER_CRATE = register(
            "summer_crate",
            new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033))
    );

    public static final class_2248 BARREL_FILLED_WITH_POKE_BALLS = register(
            "barrel_filled_with_poke_balls",
            new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033))
    );

    /**
     * Each line calls elevatorBlock() again, so every color is registered as its own ElevatorBlock
     * object under its own id.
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
     * This list is declared after the sixteen fields it names because initializers run in order.
     * If it were placed earlier, those fields would still be null and List.of would throw
     * NullPointerException. A color left out here fails isElevatorBlock and is missing from
     * elevatorBlockEntityBlocks.
     */
    public static final List<class_2248> ELEVATOR_BLOCKS = List.of(
            WHITE_ELEVATOR, ORANGE_ELEVATOR, MAGENTA_ELEVATOR, LIGHT_BLUE_ELEVATOR,
            YELLOW_ELEVATOR, LIME_ELEVATOR, PINK_ELEVATOR, GRAY_ELEVATOR,
            LIGHT_GRAY_ELEVATOR, CYAN_ELEVATOR, PURPLE_ELEVATOR, BLUE_ELEVATOR,
            BROWN_ELEVATOR, GREEN_ELEVATOR, RED_ELEVATOR, BLACK_ELEVATOR
    );

    /**
     * GENESIS, ARCEUS_ALTAR, POKEMON_PLUSHIE and CUT_TREE are each passed alone to a block entity
     * builder in RalrovioBlockEntities, so no other block can carry those four types.
     */
    public static final class_2248 GENESIS = register(
            "genesis",
            new GenesisBlock(
                    class_4970.class_2251.method_9637()
                            .method_31710(class_3620.field_16023)
                            .method_9629(-1, 3.6E6f)
                            .method_22488()
                            .method_50012(class_3619.field_15972)
            )
    );

    /**
     * Only method_22488 is chained after method_9630 here, so the rest of the settings are
     * whatever method_9630 derives from class_2246.field_10485.
     */
    public static final class_2248 ARCEUS_ALTAR = register(
            "arceus_altar",
            new ArceusAltarBlock(
                    class_4970.class_2251.method_9630(class_2246.field_10485).method_22488()
            )
    );

    /**
     * This is the only chain in the class that calls method_9632, method_9634 and method_45477,
     * and it sets no method_9629 value.
     */
    public static final class_2248 POKEMON_PLUSHIE = register(
            "pokemon_plushie",
            new PokemonPlushieBlock(
                    class_4970.class_2251.method_9637()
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
     * This chain shares method_9629(-1, 3.6E6f), method_22488, method_9624 and
     * method_50012(class_3619.field_15972) with STRENGTH_BOULDER_SHADOW, but it uses
     * class_3620.field_16004 and class_2498.field_11547 instead.
     */
    public static final class_2248 CUT_TREE = register(
            "cut_tree",
            new CutTreeBlock(
            class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16004)
                .method_9629(-1, 3.6E6f)
                .method_9626(class_2498.field_11547)
                .method_22488()
                .method_9624()
                .method_50012(class_3619.field_15972)
            )
    );

    /**
     * Only these three sizes enter STRENGTH_BOULDER_BLOCKS and receive items, and each one gets
     * its settings from its own strengthBoulderSettings call.
     */
    public static final class_2248 STRENGTH_BOULDER = register("strength_boulder", new StrengthBoulderBlock(strengthBoulderSettings()));
    public static final class_2248 STRENGTH_BOULDER_2X2 = register("strength_boulder_2x2", new StrengthBoulder2x2Block(strengthBoulderSettings()));
    public static final class_2248 STRENGTH_BOULDER_3X3 = register("strength_boulder_3x3", new StrengthBoulder3x3Block(strengthBoulderSettings()));
    /**
     * registerBlockOnly gives this block no item and no creative tab entry. It also stays out of
     * STRENGTH_BOULDER_BLOCKS, so it cannot host the STRENGTH_BOULDER block entity. Its settings
     * equal strengthBoulderSettings plus method_9624, written out inline, so edits to that helper
     * do not reach it.
     */
    public static final class_2248 STRENGTH_BOULDER_SHADOW = registerBlockOnly(
            "strength_boulder_shadow",
            new StrengthBoulderShadowBlock(
                    class_4970.class_2251.method_9637()
                            .method_31710(class_3620.field_16023)
                            .method_9629(-1, 3.6E6f)
                            .method_9626(class_2498.field_11544)
                            .method_22488()
                            .method_9624()
                            .method_50012(class_3619.field_15972)
            )
    );

    /**
     * This list must stay below the three boulder fields for the same initialization-order reason
     * as ELEVATOR_BLOCKS.
     */
    public static final List<class_2248> STRENGTH_BOULDER_BLOCKS = List.of(
            STRENGTH_BOULDER,
            STRENGTH_BOULDER_2X2,
            STRENGTH_BOULDER_3X3
    );

    /**
     * There is no white_player_shop id. The uncolored player_shop is the first of the sixteen shop
     * blocks, and each line builds a separate PlayerShopBlock.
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
     * isPlayerShopBlock and playerShopBlockEntityBlocks both read this list, so a shop variant
     * left out here is not recognized by the first and is not allowed by the PLAYER_SHOP block
     * entity type.
     */
    public static final List<class_2248> PLAYER_SHOP_BLOCKS = List.of(
            PLAYER_SHOP, ORANGE_PLAYER_SHOP, MAGENTA_PLAYER_SHOP, LIGHT_BLUE_PLAYER_SHOP,
            YELLOW_PLAYER_SHOP, LIME_PLAYER_SHOP, PINK_PLAYER_SHOP, GRAY_PLAYER_SHOP,
            LIGHT_GRAY_PLAYER_SHOP, CYAN_PLAYER_SHOP, PURPLE_PLAYER_SHOP, BLUE_PLAYER_SHOP,
            BROWN_PLAYER_SHOP, GREEN_PLAYER_SHOP, RED_PLAYER_SHOP, BLACK_PLAYER_SHOP
    );

    /**
     * Returns a new block on every call. Its chain sets method_9629(1.5f, 6.0f) and omits
     * method_22488 and method_50012, which the boulder, shadow and GENESIS chains all include.
     */
    private static ElevatorBlock elevatorBlock() {
        return new ElevatorBlock(
                class_4970.class_2251.method_9637()
                        .method_31710(class_3620.field_16023)
                        .method_9629(1.5f, 6.0f)
                        .method_9626(class_2498.field_11544)
        );
    }

    /**
     * Returns settings rather than a block, so each boulder class wraps a fresh result.
     * STRENGTH_BOULDER_SHADOW does not call this helper.
     */
    private static class_4970.class_2251 strengthBoulderSettings() {
        return class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_16023)
                .method_9629(-1, 3.6E6f)
                .method_9626(class_2498.field_11544)
                .method_22488()
                .method_50012(class_3619.field_15972);
    }

    /**
     * Starts from method_9630(class_2246.field_10033), the same base as the decorative
     * RotationBlocks above, then chains method_9629(-1, 3.6E6f),
     * method_9626(class_2498.field_11537) and method_22488.
     */
    private static PlayerShopBlock playerShopBlock() {
        return new PlayerShopBlock(
                class_4970.class_2251.method_9630(class_2246.field_10033)
                        .method_9629(-1, 3.6E6f)
                        .method_9626(class_2498.field_11537)
                        .method_22488()
        );
    }

    // Registers the block together with its item and adds the item to the main creative tab.
    private static <T extends class_2248> T register(String path, T block) {
        // The block and its item are registered under the same identifier built from path, in the
        // two registries field_41175 and field_41178.
        class_2378.method_10230(class_7923.field_41175, RalrovioCommon.getIdentifier(path), block);

        // The item is built around the block instance that was just registered, with a new
        // class_1792.class_1793.
        var blockItem = class_2378.method_10230(class_7923.field_41178, RalrovioCommon.getIdentifier(path), new class_1747(block, new class_1792.class_1793()));
        // Each call adds one listener that captures this blockItem, and that listener adds only
        // this item when the MAIN_ITEM_GROUP_KEY tab builds its entries.
        ItemGroupEvents.modifyEntriesEvent(RalrovioItemGroup.MAIN_ITEM_GROUP_KEY).register(ig -> ig.method_45421(blockItem));
        return block;
    }

    /**
     * Performs the same block registration as register but without the item and the creative tab
     * listener. The registry call's return value is what the field receives.
     */
    private static <T extends class_2248> T registerBlockOnly(String path, T block) {
        return class_2378.method_10230(class_7923.field_41175, RalrovioCommon.getIdentifier(path), block);
    }

    /**
     * Runs a linear contains over ELEVATOR_BLOCKS. A block not in the list returns false, while
     * null throws NullPointerException because lists from List.of reject null queries.
     */
    public static boolean isElevatorBlock(class_2248 block) {
        return ELEVATOR_BLOCKS.contains(block);
    }

    /**
     * Builds a new array from the list on each call, in list order, so a caller that changes the
     * array leaves ELEVATOR_BLOCKS untouched.
     */
    public static class_2248[] elevatorBlockEntityBlocks() {
        return ELEVATOR_BLOCKS.toArray(class_2248[]::new);
    }

    /**
     * Performs the same lookup as isElevatorBlock over PLAYER_SHOP_BLOCKS, including the
     * NullPointerException on null.
     */
    public static boolean isPlayerShopBlock(class_2248 block) {
        return PLAYER_SHOP_BLOCKS.contains(block);
    }

    public static class_2248[] playerShopBlockEntityBlocks() {
        return PLAYER_SHOP_BLOCKS.toArray(class_2248[]::new);
    }

    /**
     * Returns exactly the three boulder sizes in list order; the shadow block is never included.
     */
    public static class_2248[] strengthBoulderBlockEntityBlocks() {
        return STRENGTH_BOULDER_BLOCKS.toArray(class_2248[]::new);
    }

    /**
     * Empty on purpose: calling it triggers static initialization, which must happen before
     * RalrovioBlockEntities.initialize reads these fields.
     */
    public static void initialize() {
    }
}
