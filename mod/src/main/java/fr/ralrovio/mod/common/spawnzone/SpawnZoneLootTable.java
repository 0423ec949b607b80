package fr.ralrovio.mod.common.spawnzone;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Table de butin éditable : nombre de tirages et objets possibles. */
public class SpawnZoneLootTable {
	/** Un tirage par défaut, comme une table Cobblemon sans quantité. */
	private int minRolls = 1;
	private int maxRolls = 1;
	private List<SpawnZoneLootEntry> entries = new ArrayList<>();

	public int getMinRolls() { return this.minRolls; }
	public void setMinRolls(int minRolls) { this.minRolls = minRolls; }
	public int getMaxRolls() { return this.maxRolls; }
	public void setMaxRolls(int maxRolls) { this.maxRolls = maxRolls; }

	/** Jamais null, même si Gson a laissé le champ vide. */
	public List<SpawnZoneLootEntry> getEntries() {
		if (this.entries == null) this.entries = new ArrayList<>();
		return this.entries;
	}

	/** Copie profonde : les entrées sont copiées, les null écartés. */
	public SpawnZoneLootTable copy() {
		SpawnZoneLootTable copy = new SpawnZoneLootTable();
		copy.minRolls = this.minRolls;
		copy.maxRolls = this.maxRolls;
		copy.entries = new ArrayList<>(this.getEntries().stream().filter(Objects::nonNull).map(SpawnZoneLootEntry::copy).toList());
		return copy;
	}
}
