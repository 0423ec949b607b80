// Stand-in for Cobblemon: com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt.
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;

import net.minecraft.class_4587;

import org.joml.Quaternionf;

public class PokemonGuiUtilsKt {
	/** Draws a Pokémon model in a GUI; the stand-in host draws no models. */
	public static void drawProfilePokemon(RenderablePokemon pokemon, class_4587 matrixStack, Quaternionf rotation, PoseType poseType,
			PosableState state, float partialTicks, float scale, boolean applyProfileTransform, boolean applyBaseScale,
			float r, float g, float b, float a, float headYaw, float headPitch) {
	}
}
