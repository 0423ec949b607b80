// Stand-in for Minecraft: net.minecraft.class_2477.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public abstract class class_2477 {
	private static volatile class_2477 instance;

	/** getInstance: by default the en_us.json lang files found on the class path (assets/NAMESPACE/lang/en_us.json). */
	public static class_2477 method_10517() {
		class_2477 current = instance;
		if (current == null) {
			synchronized (class_2477.class) {
				if (instance == null) instance = method_51000(loadClassPathTranslations("en_us"));
				current = instance;
			}
		}
		return current;
	}

	/** setInstance */
	public static void method_10519(class_2477 language) {
		instance = language;
	}

	/** get(key, fallback) */
	public abstract String method_4679(String key, String fallback);

	/** hasTranslation */
	public abstract boolean method_4678(String key);

	/** isRightToLeft */
	public boolean method_4675() {
		return false;
	}

	/** get(key): the key itself when there is no translation. */
	public String method_48307(String key) {
		return method_4679(key, key);
	}

	/** reorder(StringVisitable): left to right, each part with its style. */
	public class_5481 method_30934(class_5348 text) {
		List<class_5481> parts = new ArrayList<>();
		text.method_27658((style, string) -> {
			parts.add(class_5481.method_30747(string, style));
			return Optional.empty();
		}, class_2583.field_24360);
		return class_5481.method_30749(parts);
	}

	/** reorder(List) */
	public List<class_5481> method_30933(List<? extends class_5348> texts) {
		List<class_5481> result = new ArrayList<>();
		for (class_5348 text : texts) result.add(method_30934(text));
		return result;
	}

	/** A language answering from a map (the stand-in's TranslationStorage). */
	public static class_2477 method_51000(Map<String, String> translations) {
		Map<String, String> map = new HashMap<>(translations);
		return new class_2477() {
			public String method_4679(String key, String fallback) {
				return map.getOrDefault(key, fallback);
			}

			public boolean method_4678(String key) {
				return map.containsKey(key);
			}
		};
	}

	/** Reads assets/NAMESPACE/lang/CODE.json from every class path root (folders and jars). */
	public static Map<String, String> loadClassPathTranslations(String code) {
		Map<String, String> map = new HashMap<>();
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : class_2477.class.getClassLoader();
			Enumeration<URL> roots = loader.getResources("assets");
			while (roots.hasMoreElements()) {
				URL url = roots.nextElement();
				if ("file".equals(url.getProtocol())) {
					Path assets = Path.of(url.toURI());
					try (Stream<Path> namespaces = Files.list(assets)) {
						for (Path ns : namespaces.toList()) {
							Path lang = ns.resolve("lang").resolve(code + ".json");
							if (Files.isRegularFile(lang)) {
								try (InputStream in = Files.newInputStream(lang)) {
									read(in, map);
								}
							}
						}
					}
				} else if ("jar".equals(url.getProtocol())) {
					String path = url.getPath();
					String jar = path.substring("file:".length(), path.indexOf("!/"));
					try (JarFile file = new JarFile(java.net.URLDecoder.decode(jar, StandardCharsets.UTF_8))) {
						for (JarEntry entry : java.util.Collections.list(file.entries())) {
							if (entry.getName().matches("assets/[^/]+/lang/" + code + "\\.json")) {
								try (InputStream in = file.getInputStream(entry)) {
									read(in, map);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// no lang files: keys stay untranslated
		}
		return map;
	}

	private static void read(InputStream in, Map<String, String> map) {
		JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : json.entrySet()) {
			// Strings are stored unchanged and non-primitive values are skipped. Minecraft's
			// Language loader rewrites %d and %f style tokens to %s, and it throws on a value that
			// is not a string.
			if (e.getValue().isJsonPrimitive()) map.put(e.getKey(), e.getValue().getAsString());
		}
	}
}
