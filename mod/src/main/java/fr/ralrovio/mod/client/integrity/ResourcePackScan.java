/*
 * Scans the applied resource packs for X-ray packs, the resource pack side of the client mod scan.
 * register hooks a reload listener on the client resources, so the scan reruns each time the pack
 * selection changes; findings hands the last result to ClientModScan.report. For each block that
 * hides ores, the model the resources now give it is followed up its parents, its element faces
 * are rasterised per block side with FaceCoverage against the textures they use, and a block that
 * a player's own pack makes mostly see-through flags that pack.
 */
package fr.ralrovio.mod.client.integrity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.ralrovio.mod.common.integrity.ModFinding;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Flags the resource packs that make ore-hiding blocks see-through */
public final class ResourcePackScan {

	private static final Logger LOGGER = LoggerFactory.getLogger("RalroVio/PackScan");

	/** Blocks that surround ores underground, by their block model name */
	private static final List<String> BLOCKS = List.of(
		"stone", "deepslate", "dirt", "gravel", "granite", "diorite", "andesite", "tuff", "netherrack", "end_stone");

	/** Packs the player adds from the resourcepacks folder; built-in, mod and server packs are left out */
	private static final String PLAYER_PACK = "file/";

	/** A block whose sides show less than this share on average counts as see-through */
	private static final double SEE_THROUGH = 0.5;

	/** Texels at or above this alpha are solid */
	private static final int SOLID_ALPHA = 128;

	/** Parents followed at most, so a pack with a parent loop can't hang the scan */
	private static final int MAX_PARENTS = 16;

	private static final String[] SIDES = {"down", "up", "north", "south", "west", "east"};

	/** Result of the last reload, replaced as a whole */
	private static volatile List<ModFinding> findings = List.of();

	private ResourcePackScan() {
	}

	/** Rescans on every reload of the client resources */
	public static void register() {
		ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
			@Override
			public class_2960 getFabricId() {
				return class_2960.method_60655("ralrovio", "resource_pack_scan");
			}

			@Override
			public void method_14491(class_3300 manager) {
				try {
					findings = scan(manager);
				} catch (RuntimeException unreadable) {
					LOGGER.debug("Couldn't scan the resource packs", unreadable);
				}
			}
		});
	}

	/** The packs flagged by the last scan */
	public static List<ModFinding> findings() {
		return findings;
	}

	static List<ModFinding> scan(class_3300 manager) {
		// Evidence per flagged pack, in the order the packs are met.
		Map<String, Set<String>> flagged = new LinkedHashMap<>();
		for (String block : BLOCKS) {
			Model model = new Model(manager);
			if (!model.resolve(class_2960.method_60655("minecraft", "block/" + block))) {
				continue;
			}
			String coverage = String.format(Locale.ROOT, "%s %.0f%% opaque", block, model.coverage() * 100);
			if (model.coverage() < SEE_THROUGH && !model.packs.isEmpty()) {
				for (String pack : model.packs) {
					flagged.computeIfAbsent(pack, ignored -> new TreeSet<>()).add(coverage);
				}
			}
		}

		List<ModFinding> result = new ArrayList<>();
		for (Map.Entry<String, Set<String>> pack : flagged.entrySet()) {
			String name = pack.getKey().substring(PLAYER_PACK.length());
			result.add(new ModFinding(pack.getKey(), name, name, "resourcepack", List.of("see-through " + String.join(", ", pack.getValue()))));
		}
		if (!result.isEmpty()) {
			LOGGER.info("See-through resource packs: {}", result);
		}
		return List.copyOf(result);
	}

	/** One block model as the applied packs give it: elements and textures merged down its parents */
	private static final class Model {

		private final class_3300 manager;
		/** Texture variables, the child's winning over its parents' */
		private final Map<String, String> textures = new HashMap<>();
		@Nullable
		private JsonArray elements;
		/** Player packs that gave a file this model uses */
		private final Set<String> packs = new TreeSet<>();

		Model(class_3300 manager) {
			this.manager = manager;
		}

		/** Reads the model and its parents; false when the model itself isn't there */
		boolean resolve(class_2960 id) {
			class_2960 next = id;
			for (int depth = 0; next != null && depth < MAX_PARENTS; depth++) {
				JsonObject json = json(next);
				if (json == null) {
					// Only the block's own model must exist; a missing parent, such as the
					// builtin ones, ends the chain.
					return depth > 0;
				}
				if (json.get("textures") instanceof JsonObject variables) {
					for (Map.Entry<String, JsonElement> variable : variables.entrySet()) {
						if (variable.getValue().isJsonPrimitive()) {
							textures.putIfAbsent(variable.getKey(), variable.getValue().getAsString());
						}
					}
				}
				if (elements == null && json.get("elements") instanceof JsonArray own) {
					elements = own;
				}
				next = json.get("parent") instanceof JsonElement parent && parent.isJsonPrimitive() ? id(parent.getAsString()) : null;
			}
			return true;
		}

		/** Average share of the six block sides that the model's faces cover with solid texels */
		double coverage() {
			if (elements == null) {
				// A model without elements draws nothing at all.
				return 0;
			}
			Map<String, Texture> loaded = new HashMap<>();
			double total = 0;
			for (String side : SIDES) {
				boolean[] cells = FaceCoverage.grid();
				for (JsonElement element : elements) {
					if (element instanceof JsonObject box && box.get("faces") instanceof JsonObject faces && faces.get(side) instanceof JsonObject face) {
						cover(cells, side, box, face, loaded);
					}
				}
				total += FaceCoverage.fraction(cells);
			}
			return total / SIDES.length;
		}

		private void cover(boolean[] cells, String side, JsonObject box, JsonObject face, Map<String, Texture> loaded) {
			float[] from = vector(box.get("from"));
			float[] to = vector(box.get("to"));
			if (from == null || to == null) {
				return;
			}
			// The side seen face on: its horizontal axis a and vertical axis b, in 0-16 units.
			int a = side.equals("west") || side.equals("east") ? 2 : 0;
			int b = side.equals("up") || side.equals("down") ? 2 : 1;
			float[] uv = vector(face.get("uv"));
			if (uv == null || uv.length < 4) {
				// Default UVs follow the element's bounds, flipped on the vertical sides where v
				// runs down while y runs up.
				uv = b == 1
					? new float[] {from[a], 16 - to[1], to[a], 16 - from[1]}
					: new float[] {from[0], from[2], to[0], to[2]};
			}
			float a0 = from[a] / 16, a1 = to[a] / 16, b0 = from[b] / 16, b1 = to[b] / 16;
			float u0 = uv[0] / 16, v0 = uv[1] / 16, u1 = uv[2] / 16, v1 = uv[3] / 16;
			float[] x = {a0, a1, a1, a0};
			float[] y = {b0, b0, b1, b1};
			float[] u = {u0, u1, u1, u0};
			float[] v = b == 1 ? new float[] {v1, v1, v0, v0} : new float[] {v0, v0, v1, v1};
			String reference = face.get("texture") instanceof JsonElement texture && texture.isJsonPrimitive() ? texture.getAsString() : "";
			Texture texture = loaded.computeIfAbsent(reference, this::texture);
			FaceCoverage.cover(cells, x, y, u, v, texture::solid);
		}

		/** Follows #variables to a texture; a texture that can't be read draws as the opaque missing texture */
		private Texture texture(String reference) {
			String name = reference;
			for (int depth = 0; name.startsWith("#") && depth < MAX_PARENTS; depth++) {
				name = textures.getOrDefault(name.substring(1), "");
			}
			class_2960 id = name.isEmpty() || name.startsWith("#") ? null : id(name);
			if (id == null) {
				return Texture.OPAQUE;
			}
			Optional<class_3298> resource = manager.method_14486(class_2960.method_60655(id.method_12836(), "textures/" + id.method_12832() + ".png"));
			if (resource.isEmpty()) {
				return Texture.OPAQUE;
			}
			note(resource.get());
			try (InputStream in = resource.get().method_14482()) {
				BufferedImage image = ImageIO.read(in);
				return image == null ? Texture.OPAQUE : new Texture(image);
			} catch (IOException | RuntimeException unreadable) {
				return Texture.OPAQUE;
			}
		}

		@Nullable
		private JsonObject json(class_2960 model) {
			Optional<class_3298> resource = manager.method_14486(class_2960.method_60655(model.method_12836(), "models/" + model.method_12832() + ".json"));
			if (resource.isEmpty()) {
				return null;
			}
			note(resource.get());
			try (InputStream in = resource.get().method_14482()) {
				return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)) instanceof JsonObject json ? json : null;
			} catch (IOException | RuntimeException malformed) {
				return null;
			}
		}

		private void note(class_3298 resource) {
			String pack = resource.method_14480();
			if (pack != null && pack.startsWith(PLAYER_PACK)) {
				packs.add(pack);
			}
		}
	}

	/** A texture's first animation frame, read as solid or clear texels */
	private record Texture(@Nullable BufferedImage image) {

		static final Texture OPAQUE = new Texture(null);

		boolean solid(float u, float v) {
			if (image == null) {
				return true;
			}
			int width = image.getWidth();
			// An animated texture stacks square frames downwards; the first one is judged.
			int height = Math.min(image.getHeight(), width);
			int x = Math.clamp((long) Math.floor(u * width), 0, width - 1);
			int y = Math.clamp((long) Math.floor(v * height), 0, height - 1);
			return image.getRGB(x, y) >>> 24 >= SOLID_ALPHA;
		}
	}

	@Nullable
	private static float[] vector(@Nullable JsonElement json) {
		if (!(json instanceof JsonArray array)) {
			return null;
		}
		float[] values = new float[array.size()];
		try {
			for (int i = 0; i < values.length; i++) {
				values[i] = array.get(i).getAsFloat();
			}
		} catch (RuntimeException malformed) {
			return null;
		}
		return values.length >= 3 ? values : null;
	}

	/** "block/stone" or "minecraft:block/stone"; null when malformed */
	@Nullable
	private static class_2960 id(String text) {
		try {
			int colon = text.indexOf(':');
			return colon < 0 ? class_2960.method_60655("minecraft", text) : class_2960.method_60655(text.substring(0, colon), text.substring(colon + 1));
		} catch (RuntimeException malformed) {
			return null;
		}
	}
}
