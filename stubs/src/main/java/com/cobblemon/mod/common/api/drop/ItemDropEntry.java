// Stand-in for Cobblemon: com.cobblemon.mod.common.api.drop.ItemDropEntry.
package com.cobblemon.mod.common.api.drop;

import kotlin.ranges.IntRange;

import net.minecraft.class_2960;

/** Drops an item: a fixed quantity, or a random one in the range when set. */
public class ItemDropEntry implements DropEntry {
	private float percentage = 100F;
	private int quantity = 1;
	private IntRange quantityRange;
	private int maxSelectableTimes = 1;
	private class_2960 item = class_2960.method_60655("minecraft", "fish");

	@Override public float getPercentage() { return percentage; }
	public void setPercentage(float percentage) { this.percentage = percentage; }
	@Override public int getQuantity() { return quantity; }
	public void setQuantity(int quantity) { this.quantity = quantity; }
	public IntRange getQuantityRange() { return quantityRange; }
	public void setQuantityRange(IntRange quantityRange) { this.quantityRange = quantityRange; }
	@Override public int getMaxSelectableTimes() { return maxSelectableTimes; }
	public void setMaxSelectableTimes(int maxSelectableTimes) { this.maxSelectableTimes = maxSelectableTimes; }
	public class_2960 getItem() { return item; }
	public void setItem(class_2960 item) { this.item = item; }
}
