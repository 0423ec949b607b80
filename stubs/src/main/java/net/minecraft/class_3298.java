// Stand-in for Minecraft: net.minecraft.class_3298.
package net.minecraft;

public class class_3298 {
	/** Opens the resource's bytes (InputSupplier). */
	@FunctionalInterface
	public interface Opener {
		java.io.InputStream open() throws java.io.IOException;
	}

	private final String packId;
	private final Opener opener;

	public class_3298(String packId, Opener opener) {
		this.packId = packId;
		this.opener = opener;
	}

	/** getInputStream */
	public java.io.InputStream method_14482() throws java.io.IOException {
		return opener.open();
	}

	/** getPackId */
	public String method_14480() {
		return packId;
	}
	/** getReader: the resource's text as UTF-8 */
	public java.io.BufferedReader method_43039() throws java.io.IOException { return new java.io.BufferedReader(new java.io.InputStreamReader(method_14482(), java.nio.charset.StandardCharsets.UTF_8)); }
}
