package fr.ralrovio.mod.common.spawnzone;

/** Plage d'entiers dont chaque borne peut rester ouverte (null). */
public class SpawnZoneIntRange {
	private Integer min;
	private Integer max;

	public SpawnZoneIntRange() {
	}

	public SpawnZoneIntRange(Integer min, Integer max) {
		this.min = min;
		this.max = max;
	}

	public Integer getMin() { return this.min; }
	public Integer getMax() { return this.max; }

	/** Vrai dès qu'une borne est posée; une plage sans borne ne contraint rien. */
	public boolean isDefined() {
		return this.min != null || this.max != null;
	}

	public SpawnZoneIntRange copy() {
		return new SpawnZoneIntRange(this.min, this.max);
	}
}
