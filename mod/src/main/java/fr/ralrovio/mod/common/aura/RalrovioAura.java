/*
 * Lists the aura kinds. Each carries an id, a rarity, two colors and a visual id, and the item id,
 * aspect string and particle id are built from these. Entries given a trailing string are marked
 * inactive and take that string as their visual id, so FROST uses the aurora visuals. The other
 * entries are active and use their own id as their visual id. All getters only read final fields
 * that are set once in the constructors.
 */
package fr.ralrovio.mod.common.aura;

import net.minecraft.class_1814;

public enum RalrovioAura {
	SHINY("shiny", class_1814.field_8904, 0xFFD86B, 0xEC7CFF),
	EMBER("ember", class_1814.field_8907, 0xFF6A22, 0xFFC247),
	STORM("storm", class_1814.field_8903, 0x45C8FF, 0xF5FBFF),
	FROST("frost", class_1814.field_8903, 0x9FE8FF, 0xE8FCFF, "aurora"),
	TIDAL("tidal", class_1814.field_8907, 0x248CFF, 0x55F1E6),
	VERDANT("verdant", class_1814.field_8907, 0x62D65E, 0xC8F26A, "cherry"),
	SAND("sand", class_1814.field_8907, 0xD7A84B, 0xF7DB88, "ember"),
	STEEL("steel", class_1814.field_8903, 0xC7D2DC, 0xFFB347, "storm"),
	CRYSTAL("crystal", class_1814.field_8903, 0xB56CFF, 0xF1C6FF, "astral"),
	CHERRY("cherry", class_1814.field_8907, 0xFF9FCB, 0xFFF0F7),
	FIREFLY("firefly", class_1814.field_8907, 0xD8FF4F, 0xFFF38A),
	HEART("heart", class_1814.field_8903, 0xFF5F9E, 0xFFD1E4, "shiny"),
	CELEBRATION("celebration", class_1814.field_8903, 0xFF4D6D, 0x44D7FF, "shiny"),
	SPIRITFLAME("spiritflame", class_1814.field_8903, 0x3DF1D2, 0xA8FFF2, "phantom"),
	PHANTOM("phantom", class_1814.field_8903, 0x9BA9BD, 0xB89CFF),
	ENDER_GLYPH("ender_glyph", class_1814.field_8904, 0xB13CFF, 0x31E6D4),
	VOID("void", class_1814.field_8904, 0x27133F, 0xD43CFF),
	ASTRAL("astral", class_1814.field_8904, 0x7F72FF, 0xFFB8F3),
	SOLAR("solar", class_1814.field_8904, 0xFFD447, 0xFFF4B0, "ember"),
	LUNAR("lunar", class_1814.field_8904, 0x7798FF, 0xD7E2FF, "astral"),
	ARCANE("arcane", class_1814.field_8904, 0xE33BFF, 0x4DEAFF),
	TEMPORAL("temporal", class_1814.field_8904, 0x39D8FF, 0xFFCC5C, "arcane"),
	TOXIC("toxic", class_1814.field_8903, 0x8DDE35, 0xB73BFF, "void"),
	AURORA("aurora", class_1814.field_8904, 0x4FFFD0, 0x9D6CFF);

	private static final String ASPECT_PREFIX = "ralrovio_aura-";

	private final String id;
	private final class_1814 rarity;
	private final int primaryColor;
	private final int accentColor;
	private final boolean active;
	private final String visualId;

	/**
	 * Four-argument form: the aura is active and its visual id is its own id, so STORM's particle
	 * id is "aura/storm".
	 */
	RalrovioAura(String id, class_1814 rarity, int primaryColor, int accentColor) {
		this(id, rarity, primaryColor, accentColor, true, id);
	}

	/**
	 * Five-argument form: the extra string becomes the visual id and the aura is inactive. For
	 * example, SAND has item id "sand_aura" but particle id "aura/ember".
	 */
	RalrovioAura(String id, class_1814 rarity, int primaryColor, int accentColor, String legacyVisualId) {
		this(id, rarity, primaryColor, accentColor, false, legacyVisualId);
	}

	RalrovioAura(String id, class_1814 rarity, int primaryColor, int accentColor, boolean active, String visualId) {
		this.id = id;
		this.rarity = rarity;
		this.primaryColor = primaryColor;
		this.accentColor = accentColor;
		this.active = active;
		this.visualId = visualId;
	}

	public String getId() {
		return id;
	}

	/**
	 * Built from id rather than the visual id, so inactive auras keep their own item id; CRYSTAL
	 * gives "crystal_aura", not "astral_aura".
	 */
	public String getItemId() {
		return id + "_aura";
	}

	/**
	 * Underscores become hyphens only here. ENDER_GLYPH gives "ralrovio_aura-ender-glyph" and
	 * FROST gives "ralrovio_aura-aurora".
	 */
	public String getAspect() {
		return ASPECT_PREFIX + visualId.replace('_', '-');
	}

	/**
	 * Unlike getAspect, this keeps underscores: ENDER_GLYPH gives "aura/ender_glyph".
	 */
	public String getParticleId() {
		return "aura/" + visualId;
	}

	public boolean isActive() {
		return active;
	}

	public class_1814 getRarity() {
		return rarity;
	}

	public int getPrimaryColor() {
		return primaryColor;
	}

	public int getAccentColor() {
		return accentColor;
	}
}
