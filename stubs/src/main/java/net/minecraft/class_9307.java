// Stand-in for Minecraft: net.minecraft.class_9307.
package net.minecraft;

public class class_9307 {
	/**
	 * Layers here are pattern and color entries, not Minecraft's Layer records.
	 */
	private final java.util.List<java.util.Map.Entry<class_6880<class_2582>, class_1767>> layers;

	public class_9307(java.util.List<java.util.Map.Entry<class_6880<class_2582>, class_1767>> layers) { this.layers = java.util.List.copyOf(layers); }

	/** layers */
	public java.util.List<java.util.Map.Entry<class_6880<class_2582>, class_1767>> layers() { return layers; }

	/** Builder */
	public static class class_3750 {
		private final java.util.List<java.util.Map.Entry<class_6880<class_2582>, class_1767>> layers = new java.util.ArrayList<>();

		/** add */
		public class_3750 method_16376(class_6880<class_2582> pattern, class_1767 color) {
			layers.add(java.util.Map.entry(pattern, color));
			return this;
		}

		/** build */
		public class_9307 method_57573() { return new class_9307(layers); }
	}
}
