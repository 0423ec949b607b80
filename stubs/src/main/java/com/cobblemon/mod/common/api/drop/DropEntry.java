// Stand-in for Cobblemon: com.cobblemon.mod.common.api.drop.DropEntry.
package com.cobblemon.mod.common.api.drop;

/** An entry of a drop table. */
public interface DropEntry {
	/** Chance in percent that the entry is picked. */
	float getPercentage();

	int getQuantity();

	int getMaxSelectableTimes();
}
