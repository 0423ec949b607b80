/*
 * Registers three block entity types under mod identifiers and keeps each one in a mutable static
 * field, which stays null until initialize assigns it. Each type is bound to the blocks that may
 * host it: the single altar block, or the sixteen elevator or sixteen player shop blocks, which
 * RalrovioBlocks hands over as arrays.
 */
package fr.ralrovio.mod.common;

import fr.ralrovio.mod.common.block.entity.ArceusAltarBlockEntity;
import fr.ralrovio.mod.common.block.entity.ElevatorBlockEntity;
import fr.ralrovio.mod.common.block.entity.PlayerShopBlockEntity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_7923;

public class RalrovioBlockEntities {
	/**
	 * Not final and null before initialize, so any read that happens first sees null.
	 */
	public static class_2591<ArceusAltarBlockEntity> ARCEUS_ALTAR;
	public static class_2591<ElevatorBlockEntity> ELEVATOR;
	public static class_2591<PlayerShopBlockEntity> PLAYER_SHOP;

	/**
	 * Must run after RalrovioBlocks is loaded, since each builder reads the block fields or
	 * lists; a null block here would fail building the type.
	 */
	public static void initialize() {
		ARCEUS_ALTAR = class_2378.method_10230(class_7923.field_41181, RalrovioCommon.getIdentifier("arceus_altar"), FabricBlockEntityTypeBuilder.create(ArceusAltarBlockEntity::new, RalrovioBlocks.ARCEUS_ALTAR).build());
		// Passing the whole array makes one shared type serve every elevator color, not one type
		// per color.
		ELEVATOR = class_2378.method_10230(class_7923.field_41181, RalrovioCommon.getIdentifier("elevator"), FabricBlockEntityTypeBuilder.create(ElevatorBlockEntity::new, RalrovioBlocks.elevatorBlockEntityBlocks()).build());
		PLAYER_SHOP = class_2378.method_10230(class_7923.field_41181, RalrovioCommon.getIdentifier("player_shop"), FabricBlockEntityTypeBuilder.create(PlayerShopBlockEntity::new, RalrovioBlocks.playerShopBlockEntityBlocks()).build());
	}
}
