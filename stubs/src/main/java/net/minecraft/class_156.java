// Stand-in for Minecraft: net.minecraft.class_156.
package net.minecraft;

public class class_156 {
	/** NIL_UUID */
	public static final java.util.UUID field_25140 = new java.util.UUID(0L, 0L);

	/** getMeasuringTimeMs: a monotonic clock in milliseconds. */
	public static long method_658() {
		return System.nanoTime() / 1_000_000L;
	}
	/** validateUri: an http or https URI */
	public static java.net.URI method_60931(String uri) throws java.net.URISyntaxException {
		java.net.URI parsed = new java.net.URI(uri);
		String scheme = parsed.getScheme();
		if (scheme == null || !(scheme.equals("http") || scheme.equals("https"))) throw new java.net.URISyntaxException(uri, "Unsupported protocol");
		return parsed;
	}
	/** getOperatingSystem */
	public static class_158 method_668() { return class_158.field_1133; }

	/** OperatingSystem: the stand-in opens nothing, it keeps each URI it was asked to open. */
	public enum class_158 {
		/** UNKNOWN */
		field_1133;

		public static final java.util.List<java.net.URI> OPENED = new java.util.ArrayList<>();

		/** open */
		public void method_673(java.net.URI uri) { OPENED.add(uri); }
	}
	/** getMainWorkerExecutor */
	public static java.util.concurrent.ExecutorService method_18349() {
		return java.util.concurrent.ForkJoinPool.commonPool();
	}
	/** memoize */
	public static <T, R> java.util.function.Function<T, R> method_34866(java.util.function.Function<T, R> function) { java.util.Map<T, R> cache = new java.util.concurrent.ConcurrentHashMap<>(); return key -> cache.computeIfAbsent(key, function); }
}
