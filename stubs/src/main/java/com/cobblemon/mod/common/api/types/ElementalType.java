// Stand-in for Cobblemon: com.cobblemon.mod.common.api.types.ElementalType.
package com.cobblemon.mod.common.api.types;

import net.minecraft.class_2561;

public class ElementalType {
	private final String name;

	public ElementalType(String name) {
		this.name = name;
	}

	private int hue, textureXMultiplier;

	public ElementalType(String name, int hue, int textureXMultiplier) {
		this(name);
		this.hue = hue;
		this.textureXMultiplier = textureXMultiplier;
	}

	/** The type's colour, 0xRRGGBB. */
	public int getHue() { return hue; }
	/** The type's column in the type icon sheet. */
	public int getTextureXMultiplier() { return textureXMultiplier; }
	public String getName() { return name; }
	public class_2561 getDisplayName() { return class_2561.method_43471("cobblemon.type." + name); }
}
