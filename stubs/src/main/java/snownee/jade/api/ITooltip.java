// Stand-in for Jade: snownee.jade.api.ITooltip: the lines of a tooltip, in order.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

public class ITooltip {
	private final List<class_2561> lines = new ArrayList<>();

	public void add(class_2561 component) { lines.add(component); }

	public List<class_2561> getLines() { return lines; }

	public boolean isEmpty() { return lines.isEmpty(); }

	public int size() { return lines.size(); }
}
