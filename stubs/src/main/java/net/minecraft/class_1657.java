// Stand-in for Minecraft: net.minecraft.class_1657.
package net.minecraft;

public abstract class class_1657 extends class_1309 {
	private boolean creative;
	/** isCreative */
	public boolean method_7337() { return creative; }
	/** Sets the game mode to creative or not (the host's game mode). */
	public void setCreative(boolean creative) { this.creative = creative; }
}
