// Stand-in for Minecraft: net.minecraft.class_3300.
package net.minecraft;

public interface class_3300 {
	/** getResource: the resource of the highest pack that has it. */
	java.util.Optional<class_3298> method_14486(class_2960 id);

	/**
	 * findResources: every resource under assets/NAMESPACE/startingPath whose id passes the predicate. The stand-in
	 * lists the assets found on the class path (folders and jars) and opens each through method_14486.
	 */
	default java.util.Map<class_2960, class_3298> method_14488(String startingPath, java.util.function.Predicate<class_2960> allowedPathPredicate) {
		java.util.Map<class_2960, class_3298> found = new java.util.TreeMap<>();
		java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("assets/([a-z0-9_.-]+)/(" + java.util.regex.Pattern.quote(startingPath) + "/[a-z0-9_./-]+)");
		java.util.function.Consumer<String> consider = name -> {
			java.util.regex.Matcher matcher = pattern.matcher(name);
			if (!matcher.matches()) return;
			class_2960 id = class_2960.method_60655(matcher.group(1), matcher.group(2));
			if (allowedPathPredicate.test(id)) method_14486(id).ifPresent(resource -> found.put(id, resource));
		};
		try {
			// Only roots with a file or jar URL are read; a root of any other protocol is passed
			// over without error.
			java.util.Enumeration<java.net.URL> roots = class_3300.class.getClassLoader().getResources("assets");
			while (roots.hasMoreElements()) {
				java.net.URL url = roots.nextElement();
				if ("file".equals(url.getProtocol())) {
					java.nio.file.Path root = java.nio.file.Path.of(url.toURI()).getParent();
					try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(root.resolve("assets"))) {
						files.filter(java.nio.file.Files::isRegularFile).forEach(file -> consider.accept(root.relativize(file).toString().replace(java.io.File.separatorChar, '/')));
					}
				} else if ("jar".equals(url.getProtocol())) {
					// The archive path is the text between the leading file: and the first '!',
					// then URL-decoded as UTF-8.
					String jar = url.getPath().substring("file:".length(), url.getPath().indexOf('!'));
					try (java.util.jar.JarFile file = new java.util.jar.JarFile(java.net.URLDecoder.decode(jar, java.nio.charset.StandardCharsets.UTF_8))) {
						for (java.util.jar.JarEntry entry : java.util.Collections.list(file.entries())) consider.accept(entry.getName());
					}
				}
			}
		} catch (java.io.IOException | java.net.URISyntaxException e) {
			throw new java.io.UncheckedIOException(e instanceof java.io.IOException io ? io : new java.io.IOException(e));
		}
		return found;
	}
}
