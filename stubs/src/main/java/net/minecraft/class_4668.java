// Stand-in for Minecraft: net.minecraft.class_4668.
package net.minecraft;

public abstract class class_4668 {
	/** name */
	protected final String field_21363;
	private final Runnable beginAction;
	private final Runnable endAction;

	public class_4668(String name, Runnable beginAction, Runnable endAction) {
		this.field_21363 = name;
		this.beginAction = beginAction;
		this.endAction = endAction;
	}

	/** startDrawing */
	public void method_23516() { beginAction.run(); }
	/** endDrawing */
	public void method_23518() { endAction.run(); }

	@Override
	public String toString() { return field_21363; }

	/** DepthTest */
	public static class class_4672 extends class_4668 {
		/**
		 * Ignores the depth function and runs empty actions, unlike Minecraft, where beginning
		 * sets the GL depth test.
		 */
		public class_4672(String name, int depthFunction) { super("depth_test", () -> {}, () -> {}); }
	}
	/** Texture */
	public static class class_4683 extends class_5939 {
		final java.util.Optional<class_2960> id;
		/**
		 * Binds nothing when drawing starts and ignores blur and mipmap, unlike Minecraft, which
		 * binds the texture then.
		 */
		public class_4683(class_2960 id, boolean blur, boolean mipmap) { super(() -> {}, () -> {}); this.id = java.util.Optional.of(id); }
	}
	/** Texturing */
	public static class class_4684 extends class_4668 {
		public class_4684(String name, Runnable beginAction, Runnable endAction) { super(name, beginAction, endAction); }
	}
	/** Transparency */
	public static class class_4685 extends class_4668 {
		public class_4685(String name, Runnable beginAction, Runnable endAction) { super(name, beginAction, endAction); }
	}
	/** ShaderProgram */
	public static class class_5942 extends class_4668 {
		private final java.util.Optional<java.util.function.Supplier<class_5944>> supplier;
		/**
		 * Never calls the supplier, unlike Minecraft, which makes its result the active shader
		 * when drawing starts.
		 */
		public class_5942(java.util.function.Supplier<class_5944> supplier) { super("shader", () -> {}, () -> {}); this.supplier = java.util.Optional.of(supplier); }
		public class_5942() { super("shader", () -> {}, () -> {}); this.supplier = java.util.Optional.empty(); }
	}
	/** TextureBase */
	public static class class_5939 extends class_4668 {
		public class_5939(Runnable apply, Runnable unapply) { super("texture", apply, unapply); }
	}
	/** Cull, Lightmap, Overlay, WriteMaskState and the other on/off states */
	public static class class_4671 extends class_4668 {
		public class_4671(String name, Runnable beginAction, Runnable endAction) { super(name, beginAction, endAction); }
	}

	/** POSITION_COLOR_PROGRAM */
	public static final class_5942 field_29429 = new class_5942(class_757::method_34540);
	/** ENTITY_TRANSLUCENT_PROGRAM */
	public static final class_5942 field_29451 = new class_5942(class_757::method_34543);
	/** NO_TRANSPARENCY */
	public static final class_4685 field_21364 = new class_4685("no_transparency", () -> {}, () -> {});
	/** ADDITIVE_TRANSPARENCY */
	public static final class_4685 field_21366 = new class_4685("additive_transparency", () -> {}, () -> {});
	/** LIGHTNING_TRANSPARENCY */
	public static final class_4685 field_21367 = new class_4685("lightning_transparency", () -> {}, () -> {});
	/** TRANSLUCENT_TRANSPARENCY */
	public static final class_4685 field_21370 = new class_4685("translucent_transparency", () -> {}, () -> {});
	/** ALWAYS_DEPTH_TEST */
	public static final class_4672 field_21346 = new class_4672("always", 519);
	/** LEQUAL_DEPTH_TEST */
	public static final class_4672 field_21348 = new class_4672("<=", 515);
	/** DISABLE_CULLING */
	public static final class_4671 field_21345 = new class_4671("cull", () -> {}, () -> {});
	/** COLOR_MASK */
	public static final class_4671 field_21350 = new class_4671("write_mask_state", () -> {}, () -> {});
	/** ENABLE_LIGHTMAP */
	public static final class_4671 field_21383 = new class_4671("lightmap", () -> {}, () -> {});
	/** ENABLE_OVERLAY_COLOR */
	public static final class_4671 field_21385 = new class_4671("overlay", () -> {}, () -> {});

	/** ENTITY_TRANSLUCENT_PROGRAM */
	public static final class_5942 field_29407 = new class_5942(() -> new class_5944("rendertype_entity_translucent"));
	/** DISABLE_CULLING */
	public static final class_4671 field_21344 = new class_4671("no_cull", () -> {}, () -> {});
	/** ALL_MASK */
	public static final class_4671 field_21349 = new class_4671("all_mask", () -> {}, () -> {});
}
