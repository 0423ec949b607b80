// Stand-in for Minecraft: net.minecraft.class_1921.
package net.minecraft;

public class class_1921 extends class_4668 {
	/**
	 * Caches outlines by texture alone, where the game also keys them by cull.
	 */
	private static final java.util.Map<class_2960, class_1921> OUTLINES = new java.util.HashMap<>();
	private static final class_1921 TRANSLUCENT = plain("translucent");
	private static final class_1921 LINES = plain("lines");
	private static final class_1921 DEBUG_QUADS = plain("debug_quads");
	private static final class_1921 CUTOUT = plain("cutout");
	private static final class_1921 TEXT_BACKGROUND = plain("text_background");
	private static final class_1921 TEXT_BACKGROUND_SEE_THROUGH = plain("text_background_see_through");

	/**
	 * Plain layers share one format, draw mode and buffer size with no phases; the game gives
	 * lines, debug and text layers their own.
	 */
	private static class_1921 plain(String name) {
		// Start and end actions are empty, so drawing sets no render state; the game's layers
		// apply every phase there.
		return new class_1921(name, class_290.field_1576, class_293.class_5596.field_27382, 1536, false, false, () -> {}, () -> {}, class_4688.method_23598().method_23617(false));
	}

	/**
	 * Builds a new layer per call, where the game caches one per texture.
	 */
	private static class_1921 entity(String name, class_2960 texture, boolean affectsOutline) {
		return new class_1921(name, class_290.field_1580, class_293.class_5596.field_27382, 1536, true, false, () -> {}, () -> {}, class_4688.method_23598().method_34577(new class_4683(texture, false, false)).method_23617(affectsOutline));
	}

	/** OutlineMode */
	public enum class_4750 {
		NONE, IS_OUTLINE, AFFECTS_OUTLINE
	}

	/** MultiPhaseParameters: the render states of a layer. */
	public static final class class_4688 {
		/**
		 * An outline-affecting layer with no texture id gets the class_1059.field_17898 outline
		 * here; the game gives none.
		 */
		final class_4668 texture;
		final java.util.List<class_4668> phases;
		final class_4750 outlineMode;

		private class_4688(class_4668 texture, java.util.List<class_4668> phases, class_4750 outlineMode) {
			this.texture = texture;
			this.phases = phases;
			this.outlineMode = outlineMode;
		}

		/** builder */
		public static class_4689 method_23598() {
			return new class_4689();
		}

		/** Builder */
		public static final class class_4689 {
			private class_4668 texture;
			private final java.util.List<class_4668> phases = new java.util.ArrayList<>();

			/** program */
			public class_4689 method_34578(class_4668.class_5942 program) { phases.add(program); return this; }
			/** texture */
			public class_4689 method_34577(class_4668.class_5939 texture) { this.texture = texture; phases.add(texture); return this; }
			/** transparency */
			public class_4689 method_23615(class_4668.class_4685 transparency) { phases.add(transparency); return this; }
			/** depthTest */
			public class_4689 method_23604(class_4668.class_4672 depthTest) { phases.add(depthTest); return this; }
			/** cull */
			public class_4689 method_23603(class_4668.class_4671 cull) { phases.add(cull); return this; }
			/** lightmap */
			public class_4689 method_23608(class_4668.class_4671 lightmap) { phases.add(lightmap); return this; }
			/** overlay */
			public class_4689 method_23611(class_4668.class_4671 overlay) { phases.add(overlay); return this; }
			/** texturing */
			public class_4689 method_23614(class_4668.class_4684 texturing) { phases.add(texturing); return this; }
			/** writeMaskState */
			public class_4689 method_23616(class_4668.class_4671 writeMaskState) { phases.add(writeMaskState); return this; }
			/** build(affectsOutline) */
			public class_4688 method_23617(boolean affectsOutline) { return method_24297(affectsOutline ? class_4750.AFFECTS_OUTLINE : class_4750.NONE); }
			/** build(outlineMode) */
			public class_4688 method_24297(class_4750 outlineMode) { return new class_4688(texture, java.util.List.copyOf(phases), outlineMode); }
		}
	}
	private final class_293 vertexFormat;
	private final class_293.class_5596 drawMode;
	private final int expectedBufferSize;
	private final boolean translucent;
	private final class_4688 phases;
	/**
	 * The hasCrumbling argument is ignored here.
	 */
	protected class_1921(String name, class_293 vertexFormat, class_293.class_5596 drawMode, int expectedBufferSize, boolean hasCrumbling, boolean translucent, Runnable startAction, Runnable endAction, class_4688 phases) { super(name, startAction, endAction); this.vertexFormat = vertexFormat; this.drawMode = drawMode; this.expectedBufferSize = expectedBufferSize; this.translucent = translucent; this.phases = phases; }
	/** of */
	public static class_1921 method_24049(String name, class_293 vertexFormat, class_293.class_5596 drawMode, int expectedBufferSize, boolean hasCrumbling, boolean translucent, class_4688 phases) { return new class_1921(name, vertexFormat, drawMode, expectedBufferSize, hasCrumbling, translucent, () -> {}, () -> {}, phases); }
	/** getVertexFormat */
	public class_293 method_23031() { return vertexFormat; }
	/** getDrawMode */
	public class_293.class_5596 method_23033() { return drawMode; }
	/** isOutline */
	public boolean method_24295() { return phases != null && phases.outlineMode == class_4750.IS_OUTLINE; }
	/** getAffectedOutline */
	public java.util.Optional<class_1921> method_23289() { return phases != null && phases.outlineMode == class_4750.AFFECTS_OUTLINE ? java.util.Optional.of(method_23287(phases.texture instanceof class_4683 t && t.id.isPresent() ? t.id.get() : class_1059.field_17898)) : java.util.Optional.empty(); }
	/** getText: a full-bright textured layer */
	public static class_1921 method_23028(class_2960 texture) { return entity("text", texture, false); }
	/** getEntityCutout */
	public static class_1921 method_23576(class_2960 texture) { return entity("entity_cutout", texture, true); }
	/** getEntityTranslucent */
	public static class_1921 method_23580(class_2960 texture) { return entity("entity_translucent", texture, true); }
	/** getOutline */
	public static class_1921 method_23287(class_2960 texture) { return OUTLINES.computeIfAbsent(texture, t -> new class_1921("outline", class_290.field_1575, class_293.class_5596.field_27382, 1536, false, false, () -> {}, () -> {}, class_4688.method_23598().method_34577(new class_4683(t, false, false)).method_24297(class_4750.IS_OUTLINE))); }
	/** getTranslucent */
	public static class_1921 method_23583() { return TRANSLUCENT; }
	/** getLines */
	public static class_1921 method_23594() { return LINES; }
	/** getDebugQuads */
	public static class_1921 method_49042() { return DEBUG_QUADS; }
	/** getCutout */
	public static class_1921 method_23581() { return CUTOUT; }
	/** getTextBackground */
	public static class_1921 method_51784() { return TEXT_BACKGROUND; }
	/** getTextBackgroundSeeThrough */
	public static class_1921 method_51785() { return TEXT_BACKGROUND_SEE_THROUGH; }

	/** getEntityCutoutNoCull */
	public static class_1921 method_23578(class_2960 texture) { return entity("entity_cutout_no_cull", texture, true); }
	/** getTextSeeThrough */
	public static class_1921 method_23030(class_2960 texture) { return entity("text_see_through", texture, false); }
}
