// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.models.blockbench.pose.ModelPartTransformation.
package com.cobblemon.mod.common.client.render.models.blockbench.pose;

/**
 * Empty in this stub, unlike Cobblemon's class, which holds a model part's position and rotation
 * changes.
 */
public class ModelPartTransformation {
}
