// Stand-in for Cobblemon: com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget.
package com.cobblemon.mod.common.client.gui.summary.widgets;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;

import net.minecraft.class_2561;
import net.minecraft.class_339;

import org.joml.Vector3f;

/** The summary screen's Pokémon model widget (a SoundlessWidget). */
public class ModelWidget extends class_339 {
	private RenderablePokemon pokemon;
	private final float baseScale;
	private final double offsetY;
	/**
	 * The stub keeps playCryOnClick and shouldFollowCursor but never reads them and has no drawing
	 * code of its own; Cobblemon's widget draws the Pokémon model.
	 */
	private final boolean playCryOnClick;
	private final boolean shouldFollowCursor;
	/** Rotation in degrees about x, y, z. */
	private final Vector3f rotationVector;
	private FloatingState state = new FloatingState();

	public ModelWidget(int x, int y, int width, int height, RenderablePokemon pokemon, float baseScale, float rotationY,
			double offsetY, boolean playCryOnClick, boolean shouldFollowCursor) {
		super(x, y, width, height, class_2561.method_43473());
		this.pokemon = pokemon;
		this.baseScale = baseScale;
		this.rotationVector = new Vector3f(13F, rotationY, 0F);
		this.offsetY = offsetY;
		this.playCryOnClick = playCryOnClick;
		this.shouldFollowCursor = shouldFollowCursor;
	}

	public RenderablePokemon getPokemon() { return pokemon; }
	public void setPokemon(RenderablePokemon pokemon) { this.pokemon = pokemon; }
	public Vector3f getRotationVector() { return rotationVector; }
	public FloatingState getState() { return state; }
	public void setState(FloatingState state) { this.state = state; }
}
