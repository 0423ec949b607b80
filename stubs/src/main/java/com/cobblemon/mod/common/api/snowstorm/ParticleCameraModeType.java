// Stand-in for Cobblemon: com.cobblemon.mod.common.api.snowstorm.ParticleCameraModeType.
package com.cobblemon.mod.common.api.snowstorm;

public enum ParticleCameraModeType {
	ROTATE_XYZ,
	ROTATE_Y,
	LOOK_AT_XYZ,
	LOOK_AT_Y,
	DIRECTION_X,
	DIRECTION_Y,
	DIRECTION_Z,
	EMITTER_TRANSFORM_XY,
	EMITTER_TRANSFORM_XZ,
	EMITTER_TRANSFORM_YZ
}
