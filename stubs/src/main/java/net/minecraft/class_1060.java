// Stand-in for Minecraft: net.minecraft.class_1060 (TextureManager).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
	private final Map<class_2960, class_1044> textures = new HashMap<>();

	/** bindTexture: nothing to bind in the stand-in. */
	public void method_22813(class_2960 id) {
	}

	/** registerTexture */
	public void method_4616(class_2960 id, class_1044 texture) {
		textures.put(id, texture);
	}

	/** getTexture: null when none is registered under the id. */
	public class_1044 method_4619(class_2960 id) {
		return textures.get(id);
	}

	/** destroyTexture */
	public void method_4615(class_2960 id) {
		textures.remove(id);
	}
}
