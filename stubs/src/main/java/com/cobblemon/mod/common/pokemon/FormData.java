// Stand-in for Cobblemon: com.cobblemon.mod.common.pokemon.FormData.
package com.cobblemon.mod.common.pokemon;

public class FormData {
	private final String name;
	private final float height;

	public FormData(String name, float height) { this.name = name; this.height = height; }

	/**
	 * In this stub, unset types stay null and the hitbox is a fixed 1 by 1. In Cobblemon, a form
	 * without its own value takes its species' value.
	 */
	private com.cobblemon.mod.common.api.types.ElementalType primaryType;
	private com.cobblemon.mod.common.api.types.ElementalType secondaryType;
	private float baseScale = 1F;

	public FormData(String name, float height, com.cobblemon.mod.common.api.types.ElementalType primaryType,
			com.cobblemon.mod.common.api.types.ElementalType secondaryType, float baseScale) {
		this(name, height);
		this.primaryType = primaryType;
		this.secondaryType = secondaryType;
		this.baseScale = baseScale;
	}

	public com.cobblemon.mod.common.api.types.ElementalType getPrimaryType() { return primaryType; }
	/** Null for a single-type form. */
	public com.cobblemon.mod.common.api.types.ElementalType getSecondaryType() { return secondaryType; }
	public float getBaseScale() { return baseScale; }

	public String getName() { return name; }
	/** Height in tenths of a metre. */
	public float getHeight() { return height; }
	private net.minecraft.class_4048 hitbox = new net.minecraft.class_4048(1F, 1F);
	public net.minecraft.class_4048 getHitbox() { return hitbox; }
	public void setHitbox(net.minecraft.class_4048 hitbox) { this.hitbox = hitbox; }
	private com.cobblemon.mod.common.api.drop.DropTable drops = new com.cobblemon.mod.common.api.drop.DropTable();
	public com.cobblemon.mod.common.api.drop.DropTable getDrops() { return drops; }
	public void setDrops(com.cobblemon.mod.common.api.drop.DropTable drops) { this.drops = drops; }
	private final java.util.Set<String> labels = new java.util.HashSet<>();
	/** The form's labels. */
	public java.util.Set<String> getLabels() { return labels; }
	private final com.cobblemon.mod.common.api.pokemon.moves.Learnset moves = new com.cobblemon.mod.common.api.pokemon.moves.Learnset();
	public com.cobblemon.mod.common.api.pokemon.moves.Learnset getMoves() { return moves; }
}
