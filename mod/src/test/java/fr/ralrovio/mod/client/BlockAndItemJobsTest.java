/*
 * Checks blocks and items the boot registers: decoration multiblocks that fill and clear their
 * parts, a crate's open animation, the horde theme blocks and a custom Poké Ball. Every test boots
 * TestHost first so the registries and Cobblemon's ball list hold the mod's entries. The world
 * tests use a fresh class_3218 each, with ROOT as the only placement point.
 */
package fr.ralrovio.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.RalrovioBlocks;
import fr.ralrovio.mod.common.block.DecorationBlock;
import fr.ralrovio.mod.common.block.entity.AnimatedCrateBlockEntity;
import fr.ralrovio.mod.common.horde.HordeBlocks;
import fr.ralrovio.mod.common.horde.HordePlantBlock;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;

/** Animated crates, decoration multiblocks, horde world blocks and custom Poké Balls. */
class BlockAndItemJobsTest {
	private static final class_2338 ROOT = new class_2338(0, 64, 0);

	/**
	 * Counts fountain blocks in a 3×6×3 box resting on ROOT (54 cells), enough to see both a
	 * filled and a fully cleared multiblock.
	 */
	private static int decorationCells(class_3218 world) {
		int cells = 0;
		for (int x = -1; x <= 1; x++)
			for (int y = 0; y < 6; y++)
				for (int z = -1; z <= 1; z++)
					if (world.method_8320(ROOT.method_10069(x, y, z)).method_26204() == RalrovioBlocks.ASH_FOUNTAIN_BLOCK) cells++;
		return cells;
	}

	@Test
	void decorationFillsItsPartsAndBreakingTheRootClearsThem() {
		TestHost.boot();
		class_3218 world = new class_3218();
		class_2680 root = RalrovioBlocks.ASH_FOUNTAIN_BLOCK.method_9564();
		// The default state is the root part, so this is the block that is placed first.
		assertEquals(DecorationBlock.ROOT, root.method_11654(DecorationBlock.PART));
		world.method_8652(ROOT, root, 3);
		// Placement with an empty stack is what fills the other parts, so more than one fountain
		// cell must follow.
		RalrovioBlocks.ASH_FOUNTAIN_BLOCK.method_9567(world, ROOT, root, null, class_1799.field_8037);
		assertTrue(decorationCells(world) > 1);
		// Replacing the root with air must clear every part, leaving zero cells in the box.
		world.method_8652(ROOT, class_2246.field_10124.method_9564(), 3);
		assertEquals(0, decorationCells(world));
	}

	@Test
	void crateOpensWithItsModelsOpenAnimation() {
		TestHost.boot();
		class_3218 world = new class_3218();
		world.method_8652(ROOT, RalrovioBlocks.HALLOWEEN_CRATE.method_9564(), 3);
		AnimatedCrateBlockEntity crate = (AnimatedCrateBlockEntity) world.method_8321(ROOT);
		crate.playOpenAnimation();
		var controller = crate.getAnimatableInstanceCache().getManagerForId(0).getAnimationControllers().get("crate");
		// The expected name is built from the crate's own model name, so each crate model plays
		// its own open animation.
		assertEquals("animation." + crate.getModel().name() + ".open", controller.getCurrentRawAnimation().getAnimationStages().getFirst().animationName());
	}

	@Test
	void hordeThemeBlocksAreRegistered() {
		TestHost.boot();
		assertTrue(class_7923.field_41175.method_10250(class_2960.method_60655("ralrovio", "bonk_meadow_stone")));
		// Each horde plant is registered under its own id, checked by a round trip through the
		// registry that gives back the same instance.
		assertTrue(HordeBlocks.PLANTS.stream().allMatch(plant -> plant instanceof HordePlantBlock
				&& class_7923.field_41175.method_10223(class_7923.field_41175.method_10221(plant)) == plant));
	}

	@Test
	void customBallJoinsCobblemonsBalls() {
		TestHost.boot();
		// The ball is looked up through Cobblemon's own list, so it must be known there, not only
		// in the mod's registry.
		assertNotNull(PokeBalls.getPokeBall(class_2960.method_60655("ralrovio", "halloween_ball")));
	}
}
