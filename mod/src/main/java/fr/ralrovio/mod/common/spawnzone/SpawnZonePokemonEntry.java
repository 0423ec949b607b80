/*
 * Holds one editable Pokémon entry of a spawn zone as a Gson-mapped bean with species, a property
 * string, level bounds, chances, time, weather and spawn-mode conditions, loot and Poké Ball
 * options, and stat ranges. The loot table, the allowed ball list and the stat ranges are rebuilt
 * in their getters when a JSON null left them unset, and their setters turn null into fresh
 * defaults, so those three getters never return null. Condition strings are stored as given and
 * only trimmed and lower-cased when read through the normalized methods, where blank values fall
 * back to the any or surface constants. copy() duplicates every field through those getters.
 */
package fr.ralrovio.mod.common.spawnzone;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** Entrée Pokémon éditable dans une zone de spawn. */
public class SpawnZonePokemonEntry {
	/** Valeur spéciale : les conditions temporelles ne sont pas vérifiées. */
	public static final String TIME_ANY = "any";
	/** Valeur spéciale : les conditions météorologiques ne sont pas vérifiées. */
	public static final String WEATHER_ANY = "any";
	/** Mode de spawn par défaut : surface. */
	public static final String MODE_SURFACE = "surface";

	/**
	 * Each new instance gets a fresh random UUID string, but copy() overwrites it with the source
	 * id, so a copy shares its id with the original.
	 */
	private String id = UUID.randomUUID().toString();
	private boolean enabled = true;
	private String species = "cobblemon:pikachu";
	private String properties = "";
	private int minLevel = 5;
	private int maxLevel = 10;
	/**
	 * Chance de spawn de base. Le nom JSON est spawnChance, avec weight accepté
	 * comme nom alternatif.
	 */
	@SerializedName(value = "spawnChance", alternate = "weight")
	private double spawnChance = 100D;
	private double shinyChance = -1D;
	private int maxAlive = 0;
	/**
	 * time, weather and spawnMode keep raw user text; the normalized* methods are the readers that
	 * apply the trim, lower-case and fallback rules.
	 */
	private String time = TIME_ANY;
	private String weather = WEATHER_ANY;
	private String spawnMode = MODE_SURFACE;
	private boolean lootOverride = false;
	private SpawnZoneLootTable lootTable = new SpawnZoneLootTable();
	private boolean captureBallRestriction = false;
	/**
	 * The setter stores a new ArrayList, so later changes to the caller's list do not reach this
	 * entry; the getter hands back this live list, so changes made through it do.
	 */
	private List<String> allowedPokeBalls = new ArrayList<>();
	private SpawnZoneStatRanges statRanges = new SpawnZoneStatRanges();

	public String getId() { return this.id; }
	public void setId(String id) { this.id = id; }
	public boolean isEnabled() { return this.enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public String getSpecies() { return this.species; }
	public void setSpecies(String species) { this.species = species; }
	public String getProperties() { return this.properties; }
	public void setProperties(String properties) { this.properties = properties; }
	public int getMinLevel() { return this.minLevel; }
	public void setMinLevel(int minLevel) { this.minLevel = minLevel; }
	public int getMaxLevel() { return this.maxLevel; }
	public void setMaxLevel(int maxLevel) { this.maxLevel = maxLevel; }
	public double getSpawnChance() { return this.spawnChance; }
	public void setSpawnChance(double spawnChance) { this.spawnChance = spawnChance; }
	public double getShinyChance() { return this.shinyChance; }
	public void setShinyChance(double shinyChance) { this.shinyChance = shinyChance; }
	public int getMaxAlive() { return this.maxAlive; }
	public void setMaxAlive(int maxAlive) { this.maxAlive = maxAlive; }
	public String getTime() { return this.time; }
	public void setTime(String time) { this.time = time; }
	public String getWeather() { return this.weather; }
	public void setWeather(String weather) { this.weather = weather; }
	public String getSpawnMode() { return this.spawnMode; }
	public void setSpawnMode(String spawnMode) { this.spawnMode = spawnMode; }
	public boolean isLootOverride() { return this.lootOverride; }
	public void setLootOverride(boolean lootOverride) { this.lootOverride = lootOverride; }
	public SpawnZoneLootTable getLootTable() {
		// A JSON null for lootTable leaves the field null; it is replaced here on first read
		// instead of failing later.
		if (this.lootTable == null) this.lootTable = new SpawnZoneLootTable();
		return this.lootTable;
	}

	public void setLootTable(SpawnZoneLootTable lootTable) {
		this.lootTable = lootTable == null ? new SpawnZoneLootTable() : lootTable;
	}
	public boolean isCaptureBallRestriction() { return this.captureBallRestriction; }
	public void setCaptureBallRestriction(boolean captureBallRestriction) { this.captureBallRestriction = captureBallRestriction; }

	public List<String> getAllowedPokeBalls() {
		if (this.allowedPokeBalls == null) this.allowedPokeBalls = new ArrayList<>();
		return this.allowedPokeBalls;
	}

	public void setAllowedPokeBalls(List<String> allowedPokeBalls) {
		// A null argument becomes an empty list through List.of(), so the field is never set to
		// null by this setter.
		this.allowedPokeBalls = new ArrayList<>(allowedPokeBalls == null ? List.of() : allowedPokeBalls);
	}

	public SpawnZoneStatRanges getStatRanges() {
		if (this.statRanges == null) this.statRanges = new SpawnZoneStatRanges();
		return this.statRanges;
	}

	public void setStatRanges(SpawnZoneStatRanges statRanges) {
		this.statRanges = statRanges == null ? new SpawnZoneStatRanges() : statRanges;
	}

	/** Retourne l'espèce suivie de ses propriétés, séparées par une espace. */
	public String fullProperties() {
		String normalizedSpecies = this.species == null ? "" : this.species.trim();
		// Both parts are trimmed before joining, e.g. species " cobblemon:pikachu " and properties
		// "shiny=yes" give "cobblemon:pikachu shiny=yes", while blank properties give
		// "cobblemon:pikachu" alone; a null species with properties "shiny=yes" gives "
		// shiny=yes".
		String normalizedProperties = this.properties == null ? "" : this.properties.trim();
		return normalizedProperties.isEmpty() ? normalizedSpecies : normalizedSpecies + " " + normalizedProperties;
	}

	/** Chemin d'espèce privé du namespace pour l'affichage compact. */
	public String displaySpeciesPath() {
		String value = this.species == null ? "" : this.species.trim();
		int separator = value.indexOf(':');
		// The namespace is cut only when a colon exists and text follows it: "cobblemon:pikachu"
		// gives "pikachu", "pikachu" stays "pikachu", and "cobblemon:" is returned whole because
		// nothing follows the colon.
		return separator >= 0 && separator + 1 < value.length() ? value.substring(separator + 1) : value;
	}

	/** Temps normalisé; toute valeur absente ou vide devient any. */
	public String normalizedTime() {
		return normalize(this.time, TIME_ANY);
	}

	/** Météo normalisée; toute valeur absente ou vide devient any. */
	public String normalizedWeather() {
		return normalize(this.weather, WEATHER_ANY);
	}

	/** Mode de spawn normalisé. */
	public String normalizedSpawnMode() {
		return normalize(this.spawnMode, MODE_SURFACE);
	}

	private static String normalize(String value, String fallback) {
		// isBlank also catches whitespace-only values, and Locale.ROOT keeps the lower-casing
		// independent of the default locale, e.g. " Night " gives "night" and "   " gives the
		// fallback.
		return value == null || value.isBlank() ? fallback : value.trim().toLowerCase(Locale.ROOT);
	}

	/** Copie profonde de l'entrée. */
	public SpawnZonePokemonEntry copy() {
		SpawnZonePokemonEntry copy = new SpawnZonePokemonEntry();
		copy.id = this.id;
		copy.enabled = this.enabled;
		copy.species = this.species;
		copy.properties = this.properties;
		copy.minLevel = this.minLevel;
		copy.maxLevel = this.maxLevel;
		copy.spawnChance = this.spawnChance;
		copy.shinyChance = this.shinyChance;
		copy.maxAlive = this.maxAlive;
		copy.time = this.time;
		copy.weather = this.weather;
		copy.spawnMode = this.spawnMode;
		copy.lootOverride = this.lootOverride;
		// Reading nested fields through the getters means a copy of an entry whose nested fields
		// are null gets fresh defaults instead of throwing; nested objects are duplicated with
		// their own copy methods and the ball list gets a new ArrayList.
		copy.lootTable = this.getLootTable().copy();
		copy.captureBallRestriction = this.captureBallRestriction;
		copy.allowedPokeBalls = new ArrayList<>(this.getAllowedPokeBalls());
		copy.statRanges = this.getStatRanges().copy();
		return copy;
	}
}
