// Stand-in for Accessories: io.wispforest.accessories.api.AccessoriesContainer.
package io.wispforest.accessories.api;

import java.util.ArrayList;
import java.util.List;

/** One slot's container: a render flag for each of its entries. */
public class AccessoriesContainer {
	private final List<Boolean> renderOptions = new ArrayList<>();
	private boolean changed;

	/** Whether the entry is drawn; an entry without a flag is drawn. */
	public boolean shouldRender(int index) {
		return index < 0 || index >= renderOptions.size() || !Boolean.FALSE.equals(renderOptions.get(index));
	}

	/** The render flags, changeable in place. */
	public List<Boolean> renderOptions() { return renderOptions; }

	public void markChanged(boolean resizingUpdate) { this.changed = true; }
}
