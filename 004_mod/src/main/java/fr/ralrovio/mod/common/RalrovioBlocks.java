/*
 * Creates every block of the mod as a static final field through register, which also registers a
 * matching block item and adds it to the mod's main item group. Static initialization runs these
 * calls in declaration order, so the two color lists have to come after the fields they collect.
 * Elevator and player shop blocks each come in sixteen variants built by factory methods. Their
 * lists back the membership checks and supply the arrays that RalrovioBlockEntities uses to bind
 * its block entity types.
 */
package fr.ralrovio.mod.common;

import fr.ralrovio.mod.common.block.ArceusAltarBlock;
import fr.ralrovio.mod.common.block.ElevatorBlock;
import fr.ralrovio.mod.common.block.PlayerShopBlock;
import fr.ralrovio.mod.common.block.RotationBlock;

import java.util.List;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/**
 * Class containing all the Ralrovio blocks.
 *
 * @see class_2248
 */
public class RalrovioBlocks {
	/**
	 * These fifteen RotationBlock fields all copy their settings from the same base block via
	 * method_9630 and differ only in registry path.
	 */
	public static final class_2248 CLAW_MACHINE = register("claw_machine", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
	public static final class_2248 POKECUP_BRONZE = register("pokecup_bronze", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
	public static final class_2248 POKECUP_GOLD = register("pokecup_gold", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
	public static final class_2248 POKECUP_SILVER = register("pokecup_silver", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
	public static final class_2248 BRONZE_TROPHY = register("bronze_trophy", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
	public static final class_2248 GOLD_TROPHY = register("gold_trophy", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
	public static final class_2248 SILVER_TROPHY = register("silver_trophy", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
	/**
	 * The field name PLATINIUM_TROPHY and its path platinum_trophy are spelled differently, so any
	 * lookup by id must use the path.
	 */
	public static final class_2248 PLATINIUM_TROPHY = register("platinum_trophy", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
	public static final class_2248 SNORLAX_CRATE = register("snorlax_crate", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
	public static final class_2248 DARKAI_CRATE = register("darkai_crate", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
	public static final class_2248 ARCEUS_CRATE = register("arceus_crate", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
	public static final class_2248 COSPLAY_CRATE = register("cosplay_crate", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
	public static final class_2248 POKE_GAME_CRATE = register("poke_game_crate", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
	public static final class_2248 SUMMER_CRATE = register("summer_crate", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
	public static final class_2248 BARREL_FILLED_WITH_POKE_BALLS = register("barrel_filled_with_poke_balls", new RotationBlock(class_4970.class_2251.method_9630(class_2246.field_10033)));
	/**
	 * Each color calls elevatorBlock again, so the sixteen elevators are separate objects with the
	 * same settings, told apart only by registry path.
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
	 * Must stay below the sixteen fields it lists, so that each one is already assigned when it is
	 * read. PLAYER_SHOP_BLOCKS follows the same rule.
	 */
	public static final List<class_2248> ELEVATOR_BLOCKS = List.of(WHITE_ELEVATOR, ORANGE_ELEVATOR, MAGENTA_ELEVATOR, LIGHT_BLUE_ELEVATOR, YELLOW_ELEVATOR, LIME_ELEVATOR, PINK_ELEVATOR, GRAY_ELEVATOR, LIGHT_GRAY_ELEVATOR, CYAN_ELEVATOR, PURPLE_ELEVATOR, BLUE_ELEVATOR, BROWN_ELEVATOR, GREEN_ELEVATOR, RED_ELEVATOR, BLACK_ELEVATOR);
	/**
	 * Unlike the other blocks, the altar copies a different base block and then applies
	 * method_22488 to those settings.
	 */
	public static final class_2248 ARCEUS_ALTAR = register("arceus_altar", new ArceusAltarBlock(class_4970.class_2251.method_9630(class_2246.field_10485).method_22488()));
	/**
	 * The uncolored shop takes the place of a white variant and is the first entry in
	 * PLAYER_SHOP_BLOCKS.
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
	public static final List<class_2248> PLAYER_SHOP_BLOCKS = List.of(PLAYER_SHOP, ORANGE_PLAYER_SHOP, MAGENTA_PLAYER_SHOP, LIGHT_BLUE_PLAYER_SHOP, YELLOW_PLAYER_SHOP, LIME_PLAYER_SHOP, PINK_PLAYER_SHOP, GRAY_PLAYER_SHOP, LIGHT_GRAY_PLAYER_SHOP, CYAN_PLAYER_SHOP, PURPLE_PLAYER_SHOP, BLUE_PLAYER_SHOP, BROWN_PLAYER_SHOP, GREEN_PLAYER_SHOP, RED_PLAYER_SHOP, BLACK_PLAYER_SHOP);

	/**
	 * Builds a new ElevatorBlock on every call, from settings started with method_9637 instead of
	 * copied from a base block.
	 */
	private static ElevatorBlock elevatorBlock() {
		return new ElevatorBlock(class_4970.class_2251.method_9637().method_31710(class_3620.field_16023).method_9629(1.5f, 6f).method_9626(class_2498.field_11544));
	}

	private static PlayerShopBlock playerShopBlock() {
		// Copies the same base block as the rotation blocks, then overrides it with method_9629,
		// the sound group and method_22488.
		return new PlayerShopBlock(class_4970.class_2251.method_9630(class_2246.field_10033).method_9629(-1.0F, 3600000.0F).method_9626(class_2498.field_11537).method_22488());
	}

	//Simple registration method to reduce boilerplate code
	private static <T extends class_2248> T register(String path, T block) {
		// The block is registered before its item under the same identifier, because the item
		// constructor takes the block.
		class_2378.method_10230(class_7923.field_41175, RalrovioCommon.getIdentifier(path), block);

		// Every block gets an item with default item settings, so no block here is registered
		// without one.
		class_1747 item = class_2378.method_10230(class_7923.field_41178, RalrovioCommon.getIdentifier(path), new class_1747(block, new class_1792.class_1793()));
		// Each call adds its own listener, which captures this item and appends it when the main
		// group's entries are built. Listeners are added in field declaration order.
		ItemGroupEvents.modifyEntriesEvent(RalrovioItemGroup.MAIN_ITEM_GROUP_KEY).register(ig -> ig.method_45421(item));

		return block;
	}

	/**
	 * Scans the sixteen entries with equals. A null argument throws NullPointerException, because
	 * lists made by List.of reject null in contains.
	 */
	public static boolean isElevatorBlock(class_2248 block) {
		return ELEVATOR_BLOCKS.contains(block);
	}

	/**
	 * Returns a new array in list order on every call, so callers can change it without touching
	 * ELEVATOR_BLOCKS.
	 */
	public static class_2248[] elevatorBlockEntityBlocks() {
		return ELEVATOR_BLOCKS.toArray(class_2248[]::new);
	}

	/**
	 * Follows the same rules as isElevatorBlock, and the uncolored PLAYER_SHOP counts as a member.
	 */
	public static boolean isPlayerShopBlock(class_2248 block) {
		return PLAYER_SHOP_BLOCKS.contains(block);
	}

	/**
	 * Returns a fresh array in PLAYER_SHOP_BLOCKS order, which binds the player shop block entity
	 * type to all sixteen variants.
	 */
	public static class_2248[] playerShopBlockEntityBlocks() {
		return PLAYER_SHOP_BLOCKS.toArray(class_2248[]::new);
	}

	//Empty method just to load the content from the class files
	public static void initialize() {
	}
}
