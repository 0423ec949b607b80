// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation.
package com.cobblemon.mod.common.client.render.models.blockbench.animation;

public class PoseAnimation {
}
