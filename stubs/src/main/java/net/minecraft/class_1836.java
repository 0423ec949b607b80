// Stand-in for Minecraft: net.minecraft.class_1836.
package net.minecraft;

public interface class_1836 {
	/** BASIC */
	class_1837 field_41070 = new class_1837(false, false);
	/** ADVANCED */
	class_1837 field_41071 = new class_1837(true, false);

	/** Default */
	public static class class_1837 implements class_1836 {
		/**
		 * Creative has no getter here, unlike the game's.
		 */
		private final boolean advanced, creative;
		public class_1837(boolean advanced, boolean creative) { this.advanced = advanced; this.creative = creative; }
		/** isAdvanced */
		public boolean method_8035() { return advanced; }
	}
}
