// Stand-in for GeckoLib: software.bernie.geckolib.animation.state.BoneSnapshot.
package software.bernie.geckolib.animation.state;

/** A bone's offsets, rotations and scales at one moment. */
public class BoneSnapshot {
	private float scaleX = 1, scaleY = 1, scaleZ = 1;
	private float offsetX, offsetY, offsetZ;
	private float rotX, rotY, rotZ;

	public BoneSnapshot() {
	}

	public BoneSnapshot(float scaleX, float scaleY, float scaleZ, float offsetX, float offsetY, float offsetZ, float rotX, float rotY, float rotZ) {
		this.scaleX = scaleX; this.scaleY = scaleY; this.scaleZ = scaleZ;
		this.offsetX = offsetX; this.offsetY = offsetY; this.offsetZ = offsetZ;
		this.rotX = rotX; this.rotY = rotY; this.rotZ = rotZ;
	}

	public float getScaleX() { return scaleX; }
	public float getScaleY() { return scaleY; }
	public float getScaleZ() { return scaleZ; }
	public float getOffsetX() { return offsetX; }
	public float getOffsetY() { return offsetY; }
	public float getOffsetZ() { return offsetZ; }
	public float getRotX() { return rotX; }
	public float getRotY() { return rotY; }
	public float getRotZ() { return rotZ; }
}
