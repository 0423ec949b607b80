// Stand-in for Minecraft: net.minecraft.class_4597.
package net.minecraft;

@FunctionalInterface
public interface class_4597 {
	class_4588 getBuffer(class_1921 layer);

	/** Immediate: one buffer a layer, ended by draw. */
	public static class class_4598 implements class_4597 {
		protected final java.util.Map<class_1921, class_287> pending = new java.util.LinkedHashMap<>();
		/** the buffers each draw ended, in order, for a run to look at */
		public final java.util.List<class_9801> drawn = new java.util.ArrayList<>();

		@Override
		public class_4588 getBuffer(class_1921 layer) {
			return pending.computeIfAbsent(layer, l -> new class_287(l.method_23033()));
		}

		/** draw */
		public void method_22993() {
			for (class_1921 layer : new java.util.ArrayList<>(pending.keySet())) method_22994(layer);
		}

		/** draw(layer) */
		public void method_22994(class_1921 layer) {
			class_287 buffer = pending.remove(layer);
			if (buffer != null) {
				class_9801 built = buffer.method_60794();
				if (built != null) drawn.add(built);
			}
		}
	}
}
