// Stand-in for Cobblemon: com.cobblemon.mod.common.entity.PoseType.
package com.cobblemon.mod.common.entity;

public enum PoseType {
	STAND, WALK, SLEEP, HOVER, FLY, FLOAT, SWIM, SHOULDER_LEFT, SHOULDER_RIGHT, PROFILE, PORTRAIT, NONE
}
