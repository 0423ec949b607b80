// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.ModelLayer (an extra texture layer of a Pokémon model).
package com.cobblemon.mod.common.client.render;

public class ModelLayer {
}
