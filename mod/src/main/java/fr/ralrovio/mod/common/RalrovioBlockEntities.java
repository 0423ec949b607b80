/*
 * Creates the mod's block entity types and registers each in the block entity type registry under
 * the mod's namespace, keeping the returned type in a public static field. Each type pairs a
 * constructor reference, used to create the block entity, with the blocks allowed to hold it.
 * initialize must run once at startup after the referenced blocks exist, and until then every
 * field is null.
 */
package fr.ralrovio.mod.common;

import fr.ralrovio.mod.common.block.entity.AnimatedCrateBlockEntity;
import fr.ralrovio.mod.common.block.entity.ArceusAltarBlockEntity;
import fr.ralrovio.mod.common.block.entity.CutTreeBlockEntity;
import fr.ralrovio.mod.common.block.entity.ElevatorBlockEntity;
import fr.ralrovio.mod.common.block.entity.GenesisBlockEntity;
import fr.ralrovio.mod.common.block.entity.PlayerShopBlockEntity;
import fr.ralrovio.mod.common.block.entity.PokemonPlushieBlockEntity;
import fr.ralrovio.mod.common.block.entity.StrengthBoulderBlockEntity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_7923;

public class RalrovioBlockEntities {

    /**
     * These fields are not final because they are assigned only inside initialize, not when the
     * class loads.
     */
    public static class_2591<GenesisBlockEntity> GENESIS;
    public static class_2591<ArceusAltarBlockEntity> ARCEUS_ALTAR;
    public static class_2591<AnimatedCrateBlockEntity> ANIMATED_CRATE;
    public static class_2591<CutTreeBlockEntity> CUT_TREE;
    public static class_2591<StrengthBoulderBlockEntity> STRENGTH_BOULDER;
    public static class_2591<ElevatorBlockEntity> ELEVATOR;
    public static class_2591<PlayerShopBlockEntity> PLAYER_SHOP;
    public static class_2591<PokemonPlushieBlockEntity> POKEMON_PLUSHIE;

    public static void initialize() {
        // method_10230 returns the value it registered, so each field holds exactly the instance
        // the registry knows.
        GENESIS = class_2378.method_10230(class_7923.field_41181, RalrovioCommon.getIdentifier("genesis"), FabricBlockEntityTypeBuilder.create(GenesisBlockEntity::new, RalrovioBlocks.GENESIS).build());
        // No type depends on another, so the order of these lines matters only in that each reads
        // its own blocks from RalrovioBlocks.
        POKEMON_PLUSHIE = class_2378.method_10230(class_7923.field_41181, RalrovioCommon.getIdentifier("pokemon_plushie"), FabricBlockEntityTypeBuilder.create(PokemonPlushieBlockEntity::new, RalrovioBlocks.POKEMON_PLUSHIE).build());
        ARCEUS_ALTAR = class_2378.method_10230(class_7923.field_41181, RalrovioCommon.getIdentifier("arceus_altar"), FabricBlockEntityTypeBuilder.create(ArceusAltarBlockEntity::new, RalrovioBlocks.ARCEUS_ALTAR).build());
        // Here, and for the strength boulder, elevator and player shop, the allowed blocks come
        // from RalrovioBlocks methods, so one type serves every block they return instead of a
        // single block.
        ANIMATED_CRATE = class_2378.method_10230(class_7923.field_41181, RalrovioCommon.getIdentifier("animated_crate"), FabricBlockEntityTypeBuilder.create(AnimatedCrateBlockEntity::new, RalrovioBlocks.animatedCrateBlockEntityBlocks()).build());
        CUT_TREE = class_2378.method_10230(class_7923.field_41181, RalrovioCommon.getIdentifier("cut_tree"), FabricBlockEntityTypeBuilder.create(CutTreeBlockEntity::new, RalrovioBlocks.CUT_TREE).build());
        STRENGTH_BOULDER = class_2378.method_10230(class_7923.field_41181, RalrovioCommon.getIdentifier("strength_boulder"), FabricBlockEntityTypeBuilder.create(StrengthBoulderBlockEntity::new, RalrovioBlocks.strengthBoulderBlockEntityBlocks()).build());
        ELEVATOR = class_2378.method_10230(class_7923.field_41181, RalrovioCommon.getIdentifier("elevator"), FabricBlockEntityTypeBuilder.create(ElevatorBlockEntity::new, RalrovioBlocks.elevatorBlockEntityBlocks()).build());
        PLAYER_SHOP = class_2378.method_10230(class_7923.field_41181, RalrovioCommon.getIdentifier("player_shop"), FabricBlockEntityTypeBuilder.create(PlayerShopBlockEntity::new, RalrovioBlocks.playerShopBlockEntityBlocks()).build());
    }
}
