// Stand-in for GeckoLib: software.bernie.geckolib.cache.object.GeoBone.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import software.bernie.geckolib.animation.state.BoneSnapshot;

/** A bone of a baked model: its cubes, its children and its current pose. */
public class GeoBone {
	private final GeoBone parent;
	private final String name;
	private final List<GeoBone> children = new ArrayList<>();
	private final List<GeoCube> cubes = new ArrayList<>();
	private BoneSnapshot initialSnapshot = new BoneSnapshot();
	private float scaleX = 1, scaleY = 1, scaleZ = 1;
	private float positionX, positionY, positionZ;
	private float rotX, rotY, rotZ;

	public GeoBone(GeoBone parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	public GeoBone getParent() { return parent; }
	public String getName() { return name; }
	public List<GeoBone> getChildBones() { return children; }
	public List<GeoCube> getCubes() { return cubes; }
	public BoneSnapshot getInitialSnapshot() { return initialSnapshot; }

	/**
	 * Overwrites the snapshot on every call, and a default one exists from the start; GeckoLib's
	 * bone saves it only when none exists yet.
	 */
	public void saveInitialSnapshot() {
		initialSnapshot = new BoneSnapshot(scaleX, scaleY, scaleZ, positionX, positionY, positionZ, rotX, rotY, rotZ);
	}

	public float getPosX() { return positionX; }
	public float getPosY() { return positionY; }
	public float getPosZ() { return positionZ; }
	public float getRotX() { return rotX; }
	public float getRotY() { return rotY; }
	public float getRotZ() { return rotZ; }
	public float getScaleX() { return scaleX; }
	public float getScaleY() { return scaleY; }
	public float getScaleZ() { return scaleZ; }
	/**
	 * Only stores the angle; GeckoLib's setters also mark the rotation as changed.
	 */
	public void setRotX(float value) { rotX = value; }
	public void setRotY(float value) { rotY = value; }
	public void setRotZ(float value) { rotZ = value; }

	public void updatePosition(float posX, float posY, float posZ) {
		positionX = posX;
		positionY = posY;
		positionZ = posZ;
	}

	public void updateRotation(float xRot, float yRot, float zRot) {
		rotX = xRot;
		rotY = yRot;
		rotZ = zRot;
	}

	public void updateScale(float scaleX, float scaleY, float scaleZ) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.scaleZ = scaleZ;
	}
}
