// Stand-in for Cobblemon: com.cobblemon.mod.common.api.snowstorm.UVDetails.
package com.cobblemon.mod.common.api.snowstorm;

/** A texture region, as fractions of the sprite. */
public class UVDetails {
	private final float startU;
	private final float startV;
	private final float endU;
	private final float endV;

	public UVDetails(float startU, float startV, float endU, float endV) {
		this.startU = startU;
		this.startV = startV;
		this.endU = endU;
		this.endV = endV;
	}

	public float getStartU() { return startU; }
	public float getStartV() { return startV; }
	public float getEndU() { return endU; }
	public float getEndV() { return endV; }
}
