// Stand-in for Minecraft: net.minecraft.class_8710 (CustomPayload) and its Id.
package net.minecraft;

public interface class_8710 {
	/** getId */
	class_9154<? extends class_8710> method_56479();

	public record class_9154<T extends class_8710>(class_2960 comp_2242) {
		/** id() */
		public class_2960 comp_2242() {
			return comp_2242;
		}
	}
	/** Type: a payload id with its codec. */
	public record class_9155<B, T extends class_8710>(class_9154<T> comp_2286, class_9139<B, T> comp_2287) {
		/** id() */
		public class_9154<T> comp_2286() {
			return comp_2286;
		}

		/** codec() */
		public class_9139<B, T> comp_2287() {
			return comp_2287;
		}
	}
}
