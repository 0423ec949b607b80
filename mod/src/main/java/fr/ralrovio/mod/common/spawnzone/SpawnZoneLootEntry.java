package fr.ralrovio.mod.common.spawnzone;

/** Objet d'une table de butin, sur le modèle d'une entrée d'objet Cobblemon. */
public class SpawnZoneLootEntry {
	/** Identifiant d'objet; vide tant qu'aucun objet n'est choisi. */
	private String item = "";
	/** Chance en pourcentage (0 à 100). */
	private double chance = 100D;
	private int minQuantity = 1;
	private int maxQuantity = 1;
	private int maxSelections = 1;

	public String getItem() { return this.item; }
	public void setItem(String item) { this.item = item; }
	public double getChance() { return this.chance; }
	public void setChance(double chance) { this.chance = chance; }
	public int getMinQuantity() { return this.minQuantity; }
	public void setMinQuantity(int minQuantity) { this.minQuantity = minQuantity; }
	public int getMaxQuantity() { return this.maxQuantity; }
	public void setMaxQuantity(int maxQuantity) { this.maxQuantity = maxQuantity; }
	public int getMaxSelections() { return this.maxSelections; }
	public void setMaxSelections(int maxSelections) { this.maxSelections = maxSelections; }

	/** Copie de l'entrée. */
	public SpawnZoneLootEntry copy() {
		SpawnZoneLootEntry copy = new SpawnZoneLootEntry();
		copy.item = this.item;
		copy.chance = this.chance;
		copy.minQuantity = this.minQuantity;
		copy.maxQuantity = this.maxQuantity;
		copy.maxSelections = this.maxSelections;
		return copy;
	}
}
