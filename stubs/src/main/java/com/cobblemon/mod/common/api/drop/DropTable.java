// Stand-in for Cobblemon: com.cobblemon.mod.common.api.drop.DropTable.
package com.cobblemon.mod.common.api.drop;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.cobblemon.mod.common.pokemon.Pokemon;

import kotlin.ranges.IntRange;

/** Entries and how many of them drop. */
public class DropTable {
	private static final Random RANDOM = new Random();
	private final List<DropEntry> entries = new ArrayList<>();
	private IntRange amount = new IntRange(1, 1);

	public List<DropEntry> getEntries() { return entries; }
	public IntRange getAmount() { return amount; }
	public void setAmount(IntRange amount) { this.amount = amount; }

	/**
	 * Rolls a count in the range, then that many times picks an entry: each entry in turn is taken
	 * with its percentage chance, an entry at most its maxSelectableTimes.
	 */
	public List<DropEntry> getDrops(IntRange amount, Pokemon pokemon) {
		List<DropEntry> selected = new ArrayList<>();
		int rolls = amount.getLast() <= amount.getFirst() ? amount.getFirst() : amount.getFirst() + RANDOM.nextInt(amount.getLast() - amount.getFirst() + 1);
		for (int roll = 0; roll < rolls; roll++) {
			for (DropEntry entry : entries) {
				int times = (int) selected.stream().filter(chosen -> chosen == entry).count();
				if (times < entry.getMaxSelectableTimes() && RANDOM.nextFloat() * 100F < entry.getPercentage()) {
					selected.add(entry);
					break;
				}
			}
		}
		return selected;
	}
}
