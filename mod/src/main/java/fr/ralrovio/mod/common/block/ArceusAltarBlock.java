/*
 * Builds a four-block-tall altar from one base block and three upper blocks stacked above it. A
 * PART value tells them apart, from 0 at the base to 3 at the top, and every part shares one
 * FACING. Placement checks for room above, and then the base fills in the upper parts on the
 * server. When any part is replaced by a different block, the other parts are cleared. An upper
 * part with no matching part below it turns to air. An upper part broken outside creative mode
 * drops the base's loot. Only the base holds an ArceusAltarBlockEntity, and getLowerPos maps any
 * part's position to the base position.
 */
package fr.ralrovio.mod.common.block;

import com.mojang.serialization.MapCodec;

import fr.ralrovio.mod.common.block.entity.ArceusAltarBlockEntity;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public class ArceusAltarBlock extends class_2237 {

	public static final MapCodec<ArceusAltarBlock> CODEC = method_54094(ArceusAltarBlock::new);

	/**
	 * The upper-part loops run from 1 to HEIGHT - 1, so PART's range of 0 to 3 has to stay equal
	 * to 0 to HEIGHT - 1.
	 */
	public static final int HEIGHT = 4;

	public static final class_2758 PART = class_2758.method_11867("part", 0, 3);
	public static final class_2753 FACING = class_2741.field_12481;

	private static final class_265 SHAPE = class_259.method_1077();

	public ArceusAltarBlock(class_4970.class_2251 settings) {
		super(settings);
		// The default state is the base part, PART 0.
		method_9590(method_9564().method_11657(PART, 0).method_11657(FACING, class_2350.field_11043));
	}

	/**
	 * Steps down by the part index: PART 2 at y=70 gives the base at y=68. A state without PART
	 * returns pos unchanged.
	 */
	public static class_2338 getLowerPos(class_2680 state, class_2338 pos) {
		if (state.method_28498(PART)) {
			return pos.method_10087(state.method_11654(PART));
		}
		return pos;
	}

	@Override
	protected MapCodec<? extends class_2237> method_53969() {
		return CODEC;
	}

	@Nullable
	@Override
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		// Upper parts get no block entity, so each altar's single entity sits at its base.
		if (state.method_11654(PART) != 0) {
			return null;
		}
		return new ArceusAltarBlockEntity(pos, state);
	}

	@Override
	protected class_2464 method_9604(class_2680 state) {
		return class_2464.field_11455;
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(new class_2769[]{PART, FACING});
	}

	@Nullable
	@Override
	public class_2680 method_9605(class_1750 ctx) {
		class_2338 pos = ctx.method_8037();
		class_1937 world = ctx.method_8045();

		// Rejects a base whose y is above the world's top value minus HEIGHT, since the stack
		// needs four blocks.
		if (pos.method_10264() > world.method_31600() - HEIGHT)
			return null;

		// Each of the three positions above the base must be replaceable in this placement
		// context; otherwise null cancels the placement.
		for (int i = 1; i < HEIGHT; i++) {
			if (!world.method_8320(pos.method_10086(i)).method_26166(ctx))
				return null;
		}

		return method_9564()
			.method_11657(PART, 0)
			.method_11657(FACING, ctx.method_8042().method_10153());
	}

	@Override
	public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 itemStack) {
		super.method_9567(world, pos, state, placer, itemStack);

		// Only the base, and only on the server, builds the stack. Each upper block copies the
		// base state with PART set to i, so it keeps the same FACING.
		if (!world.field_9236 && state.method_11654(PART) == 0) {
			for (int i = 1; i < HEIGHT; i++) {
				world.method_8652(pos.method_10086(i), state.method_11657(PART, i), 3);
			}
		}
	}

	@Override
	public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
		int part = state.method_11654(PART);
		// Skipped for creative players, so they get no loot. The base counts only if a matching
		// PART 0 block still sits exactly part blocks below.
		if (!world.field_9236 && !player.method_7337() && part > 0) {
			BlockPosHolder:
			{
				class_2338 lowerPos = pos.method_10087(part);
				class_2680 lowerState = world.method_8320(lowerPos);
				// Breaking an upper part drops the loot of the base part
				if (isMatchingPart(lowerState, 0)) {
					// Drops are computed with the player's main-hand stack as the tool.
					class_2248.method_9511(lowerState, world, lowerPos, null, player, player.method_6047());
				}
			}
		}
		return super.method_9576(world, pos, state, player);
	}

	@Override
	public class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 world, class_2338 pos, class_2338 neighborPos) {
		int part = state.method_11654(PART);
		// An upper part becomes air when the block below it is not this block at part - 1. Losing
		// a middle part therefore collapses every part above it, one update at a time.
		if (part > 0 && direction == class_2350.field_11033 && !isMatchingPart(neighborState, part - 1)) {
			return class_2246.field_10124.method_9564();
		}
		return super.method_9559(state, direction, neighborState, world, pos, neighborPos);
	}

	@Override
	protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
		// Runs only when the block changes to a different block, not when only its properties
		// change.
		if (!world.field_9236 && !state.method_27852(newState.method_26204())) {
			int part = state.method_11654(PART);
			class_2338 lowerPos = pos.method_10087(part);

			// Walks the four positions starting from the base. It skips the position being
			// replaced and clears only blocks that still match their expected part, so other
			// blocks in that column are left alone.
			for (int i = 0; i < HEIGHT; i++) {
				class_2338 otherPos = lowerPos.method_10086(i);
				if (otherPos.equals(pos))
					continue;

				class_2680 otherState = world.method_8320(otherPos);
				if (isMatchingPart(otherState, i)) {
					world.method_8652(otherPos, class_2246.field_10124.method_9564(), 35);
				}
			}
		}

		super.method_9536(state, world, pos, newState, moved);
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return SHAPE;
	}

	@Override
	protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
		return SHAPE;
	}

	@Override
	protected class_265 method_9571(class_2680 state, class_1922 world, class_2338 pos) {
		return class_259.method_1073();
	}

	/**
	 * Checks both that the block is this block and its part index, so another block type never
	 * matches.
	 */
	private boolean isMatchingPart(class_2680 state, int part) {
		return state.method_27852(this) && state.method_11654(PART) == part;
	}
}
