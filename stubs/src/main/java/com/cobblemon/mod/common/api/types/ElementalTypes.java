// Stand-in for Cobblemon: com.cobblemon.mod.common.api.types.ElementalTypes.
package com.cobblemon.mod.common.api.types;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** The eighteen types, by name (the hues are the stand-in's own). */
public class ElementalTypes {
	private static final Map<String, ElementalType> TYPES = new LinkedHashMap<>();
	public static final ElementalType NORMAL = register(new ElementalType("normal", 0xDDDDCF, 0));
	public static final ElementalType FIRE = register(new ElementalType("fire", 0xFF7B00, 1));
	public static final ElementalType WATER = register(new ElementalType("water", 0x1F85FF, 2));
	public static final ElementalType GRASS = register(new ElementalType("grass", 0x3CC81E, 3));
	public static final ElementalType ELECTRIC = register(new ElementalType("electric", 0xFFD500, 4));
	public static final ElementalType ICE = register(new ElementalType("ice", 0x5BE5F5, 5));
	public static final ElementalType FIGHTING = register(new ElementalType("fighting", 0xC73E1D, 6));
	public static final ElementalType POISON = register(new ElementalType("poison", 0xA13CD6, 7));
	public static final ElementalType GROUND = register(new ElementalType("ground", 0xD5A14E, 8));
	public static final ElementalType FLYING = register(new ElementalType("flying", 0x9FBBFF, 9));
	public static final ElementalType PSYCHIC = register(new ElementalType("psychic", 0xFF4F8F, 10));
	public static final ElementalType BUG = register(new ElementalType("bug", 0x9ECB1A, 11));
	public static final ElementalType ROCK = register(new ElementalType("rock", 0xBEAB6E, 12));
	public static final ElementalType GHOST = register(new ElementalType("ghost", 0x6B50A8, 13));
	public static final ElementalType DRAGON = register(new ElementalType("dragon", 0x5A38FF, 14));
	public static final ElementalType DARK = register(new ElementalType("dark", 0x5A4D48, 15));
	public static final ElementalType STEEL = register(new ElementalType("steel", 0x9AB0C8, 16));
	public static final ElementalType FAIRY = register(new ElementalType("fairy", 0xFF8FE5, 17));

	private static ElementalType register(ElementalType type) {
		TYPES.put(type.getName(), type);
		return type;
	}

	/** The type of that name (any case), or null. */
	public static ElementalType get(String name) {
		return name == null ? null : TYPES.get(name.toLowerCase(Locale.ROOT));
	}
}
