// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext.
package com.cobblemon.mod.common.client.render.models.blockbench.repository;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;

public class RenderContext {
	/** Values of the draw, by key. */
	private final Map<Key<?>, Object> context = new HashMap<>();

	public <T> void put(Key<T> key, T value) {
		context.put(key, value);
	}

	@SuppressWarnings("unchecked")
	public <T> T request(Key<T> key) {
		return (T) context.get(key);
	}

	/** A typed key of the context. */
	public record Key<T>(class_2960 key) {
	}

	public enum RenderState {
		RESOURCE_PACK, WORLD, PROFILE, BLOCK
	}

	public static final Companion Companion = new Companion();

	/** The Kotlin companion: the known keys. */
	public static final class Companion {
		private static final Key<RenderState> RENDER_STATE = new Key<>(class_2960.method_60655("cobblemon", "render_state"));
		private static final Key<Float> SCALE = new Key<>(class_2960.method_60655("cobblemon", "scale"));
		private static final Key<class_2960> SPECIES = new Key<>(class_2960.method_60655("cobblemon", "species"));
		private static final Key<Set<String>> ASPECTS = new Key<>(class_2960.method_60655("cobblemon", "aspects"));
		private static final Key<class_2960> TEXTURE = new Key<>(class_2960.method_60655("cobblemon", "texture"));
		private static final Key<PosableState> POSABLE_STATE = new Key<>(class_2960.method_60655("cobblemon", "posable_state"));
		private static final Key<Boolean> DO_QUIRKS = new Key<>(class_2960.method_60655("cobblemon", "do_quirks"));

		private Companion() {
		}

		public Key<RenderState> getRENDER_STATE() { return RENDER_STATE; }
		public Key<Float> getSCALE() { return SCALE; }
		public Key<class_2960> getSPECIES() { return SPECIES; }
		public Key<Set<String>> getASPECTS() { return ASPECTS; }
		public Key<class_2960> getTEXTURE() { return TEXTURE; }
		public Key<PosableState> getPOSABLE_STATE() { return POSABLE_STATE; }
		public Key<Boolean> getDO_QUIRKS() { return DO_QUIRKS; }
	}
}
