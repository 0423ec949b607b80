// Stand-in for Minecraft: net.minecraft.class_9011.
package net.minecraft;

/** ScoreboardEntry: one score line of an objective */
public class class_9011 {
	private final String owner;
	private final int value;

	public class_9011(String owner, int value) { this.owner = owner; this.value = value; }
	/** owner */
	public String comp_2127() { return owner; }
	/** value */
	public int comp_2128() { return value; }
	/** hidden: owners starting with '#' are not shown */
	public boolean method_55385() { return owner.startsWith("#"); }
}
