// Stand-in for Minecraft: net.minecraft.class_303.
package net.minecraft;

/** ChatHudLine: a chat message as added (creation tick, content). */
public record class_303(int comp_893, class_2561 comp_894) {
	/** Visible: one laid-out line of a message (its creation tick, text, and whether it ends the message). */
	public record class_7590(int comp_895, class_5481 comp_896, boolean comp_898) {
		/** addedTime */
		public int comp_895() {
			return comp_895;
		}
	}
}
