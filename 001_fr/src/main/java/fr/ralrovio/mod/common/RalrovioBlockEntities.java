/*
 * Creates seven block entity types with FabricBlockEntityTypeBuilder and registers each in
 * class_7923.field_41181 under the mod's identifier. Each builder pairs a constructor reference
 * with the blocks that may carry the type. Four types take a single RalrovioBlocks field, while
 * the boulder, elevator and shop types take an array from a RalrovioBlocks helper. The results go
 * into public static fields, which are filled only when initialize runs.
 */
package fr.ralrovio.mod.common;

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

/**
 * Block entity types must be registered after RalrovioBlocks has loaded, because every builder
 * reads block fields from it; a null block there would leave the type with no valid blocks.
 */
public class RalrovioBlockEntities {

    /**
     * These fields are not final because they are assigned in initialize rather than at class
     * load, so any read before that call sees null.
     */
    public static class_2591<GenesisBlockEntity> GENESIS;
    public static class_2591<ArceusAltarBlockEntity> ARCEUS_ALTAR;
    public static class_2591<CutTreeBlockEntity> CUT_TREE;
    public static class_2591<StrengthBoulderBlockEntity> STRENGTH_BOULDER;
    public static class_2591<ElevatorBlockEntity> ELEVATOR;
    public static class_2591<PlayerShopBlockEntity> PLAYER_SHOP;
    public static class_2591<PokemonPlushieBlockEntity> POKEMON_PLUSHIE;

    /**
     * Each type may only be placed on the blocks passed to its builder. A block missing from that
     * list cannot host the entity, so a new colored elevator or shop variant must also be added to
     * its list in RalrovioBlocks.
     */
    public static void initialize() {
        // The value returned by method_10230 is stored, so the field and the entry under "genesis"
        // are the same type object.
        GENESIS = class_2378.method_10230(
                class_7923.field_41181,
                RalrovioCommon.getIdentifier("genesis"),
                FabricBlockEntityTypeBuilder.create(
                        GenesisBlockEntity::new,
                        RalrovioBlocks.GENESIS
                ).build()
        );
        // Like GENESIS, ARCEUS_ALTAR and CUT_TREE, this type accepts exactly one block, the field
        // passed to create.
        POKEMON_PLUSHIE = class_2378.method_10230(
                class_7923.field_41181,
                RalrovioCommon.getIdentifier("pokemon_plushie"),
                FabricBlockEntityTypeBuilder.create(
                        PokemonPlushieBlockEntity::new,
                        RalrovioBlocks.POKEMON_PLUSHIE
                ).build()
        );
        ARCEUS_ALTAR = class_2378.method_10230(
                class_7923.field_41181,
                RalrovioCommon.getIdentifier("arceus_altar"),
                FabricBlockEntityTypeBuilder.create(
                        ArceusAltarBlockEntity::new,
                        RalrovioBlocks.ARCEUS_ALTAR
                ).build()
        );
        CUT_TREE = class_2378.method_10230(
                class_7923.field_41181,
                RalrovioCommon.getIdentifier("cut_tree"),
                FabricBlockEntityTypeBuilder.create(
                        CutTreeBlockEntity::new,
                        RalrovioBlocks.CUT_TREE
                ).build()
        );
        // strengthBoulderBlockEntityBlocks yields the three sizes in STRENGTH_BOULDER_BLOCKS.
        // STRENGTH_BOULDER_SHADOW is not among them, so it cannot carry this type.
        STRENGTH_BOULDER = class_2378.method_10230(
                class_7923.field_41181,
                RalrovioCommon.getIdentifier("strength_boulder"),
                FabricBlockEntityTypeBuilder.create(
                        StrengthBoulderBlockEntity::new,
                        RalrovioBlocks.strengthBoulderBlockEntityBlocks()
                ).build()
        );
        // The array holds all sixteen blocks of ELEVATOR_BLOCKS, one per color, and is built fresh
        // from that list at this call.
        ELEVATOR = class_2378.method_10230(
                class_7923.field_41181,
                RalrovioCommon.getIdentifier("elevator"),
                FabricBlockEntityTypeBuilder.create(
                        ElevatorBlockEntity::new,
                        RalrovioBlocks.elevatorBlockEntityBlocks()
                ).build()
        );
        // Sixteen shop blocks are allowed here: the plain PLAYER_SHOP plus the fifteen colored
        // variants from PLAYER_SHOP_BLOCKS.
        PLAYER_SHOP = class_2378.method_10230(
                class_7923.field_41181,
                RalrovioCommon.getIdentifier("player_shop"),
                FabricBlockEntityTypeBuilder.create(
                        PlayerShopBlockEntity::new,
                        RalrovioBlocks.playerShopBlockEntityBlocks()
                ).build()
        );
    }
}
