/*
 * Keeps optional IV and EV bounds per statistic in two insertion-ordered maps keyed by the
 * STAT_KEYS names, plus one friendship range. A statistic missing from a map has no bound. setIv
 * and setEv accept only STAT_KEYS names and remove the entry when given a null or undefined range,
 * while setIvs, setEvs and copy go through copyMap, which drops null keys and values and copies
 * each range. The getters return the live maps, so edits made through them bypass those checks.
 */
package fr.ralrovio.mod.common.spawnzone;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Plages éventuelles d'IV/EV par statistique et plage d'amitié. */
public class SpawnZoneStatRanges {
	public static final String HP = "hp";
	public static final String ATTACK = "attack";
	public static final String DEFENCE = "defence";
	public static final String SPECIAL_ATTACK = "special_attack";
	public static final String SPECIAL_DEFENCE = "special_defence";
	public static final String SPEED = "speed";

	/** Ordre stable des statistiques. */
	public static final List<String> STAT_KEYS = List.of(HP, ATTACK, DEFENCE, SPECIAL_ATTACK, SPECIAL_DEFENCE, SPEED);

	/**
	 * Insertion order is kept, so iteration follows the order bounds were added, which is not
	 * necessarily STAT_KEYS order.
	 */
	private Map<String, SpawnZoneIntRange> ivs = new LinkedHashMap<>();
	private Map<String, SpawnZoneIntRange> evs = new LinkedHashMap<>();
	private SpawnZoneIntRange friendship = new SpawnZoneIntRange();

	/** Bornes IV définies; une statistique absente de la map laisse un IV libre. */
	public Map<String, SpawnZoneIntRange> getIvs() {
		if (this.ivs == null) this.ivs = new LinkedHashMap<>();
		return this.ivs;
	}

	/**
	 * Unlike setIv, this copies the map without checking keys against STAT_KEYS or calling
	 * isDefined on the ranges.
	 */
	public void setIvs(Map<String, SpawnZoneIntRange> ivs) { this.ivs = copyMap(ivs); }

	/** Bornes EV définies; une statistique absente de la map laisse un EV libre. */
	public Map<String, SpawnZoneIntRange> getEvs() {
		if (this.evs == null) this.evs = new LinkedHashMap<>();
		return this.evs;
	}

	public void setEvs(Map<String, SpawnZoneIntRange> evs) { this.evs = copyMap(evs); }
	/**
	 * Returns null when no bound is stored for the statistic, including for names outside
	 * STAT_KEYS.
	 */
	public SpawnZoneIntRange getIv(String stat) { return this.getIvs().get(stat); }
	public void setIv(String stat, SpawnZoneIntRange range) { setRange(this.getIvs(), stat, range); }
	public SpawnZoneIntRange getEv(String stat) { return this.getEvs().get(stat); }
	public void setEv(String stat, SpawnZoneIntRange range) { setRange(this.getEvs(), stat, range); }
	public SpawnZoneIntRange getFriendship() { if (this.friendship == null) this.friendship = new SpawnZoneIntRange(); return this.friendship; }
	public void setFriendship(SpawnZoneIntRange friendship) { this.friendship = friendship == null ? new SpawnZoneIntRange() : friendship; }

	/** Copie profonde des plages. */
	public SpawnZoneStatRanges copy() {
		SpawnZoneStatRanges copy = new SpawnZoneStatRanges();
		copy.ivs = copyMap(this.getIvs());
		copy.evs = copyMap(this.getEvs());
		copy.friendship = this.getFriendship().copy();
		return copy;
	}

	private static void setRange(Map<String, SpawnZoneIntRange> ranges, String stat, SpawnZoneIntRange range) {
		// The match is exact and case-sensitive, so "HP" or "hp " are ignored silently and leave
		// the map untouched.
		if (stat == null || !STAT_KEYS.contains(stat)) return;
		// Passing null or a range whose isDefined is false clears any bound already stored for
		// that statistic.
		if (range == null || !range.isDefined()) {
			ranges.remove(stat);
			return;
		}
		// Stores range.copy() rather than the caller's object.
		ranges.put(stat, range.copy());
	}

	private static Map<String, SpawnZoneIntRange> copyMap(Map<String, SpawnZoneIntRange> source) {
		Map<String, SpawnZoneIntRange> copy = new LinkedHashMap<>();
		if (source == null) return copy;
		for (Map.Entry<String, SpawnZoneIntRange> entry : source.entrySet()) {
			// Entries with a null key or null value are skipped instead of being copied.
			if (entry.getKey() != null && entry.getValue() != null) copy.put(entry.getKey(), entry.getValue().copy());
		}
		return copy;
	}
}
