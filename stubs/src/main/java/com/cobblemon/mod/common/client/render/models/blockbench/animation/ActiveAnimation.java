// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation.
package com.cobblemon.mod.common.client.render.models.blockbench.animation;

public interface ActiveAnimation {
}
