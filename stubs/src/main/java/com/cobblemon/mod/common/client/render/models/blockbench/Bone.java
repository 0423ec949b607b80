// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.models.blockbench.Bone (a model's part tree).
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;

import net.minecraft.class_4587;
import net.minecraft.class_4588;

public interface Bone {
	void render(RenderContext context, class_4587 stack, class_4588 buffer, int packedLight, int packedOverlay, int color);
}
