// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.models.blockbench.quirk.ModelQuirk.
package com.cobblemon.mod.common.client.render.models.blockbench.quirk;

public class ModelQuirk<A> {
}
