// Stand-in for Minecraft: net.minecraft.class_7919.
package net.minecraft;

public class class_7919 {
	private final class_2561 content;
	private final class_2561 narration;

	private class_7919(class_2561 content, class_2561 narration) {
		this.content = content;
		this.narration = narration;
	}

	/** of(content) */
	public static class_7919 method_47407(class_2561 content) {
		return new class_7919(content, content);
	}

	/** of(content, narration) */
	public static class_7919 method_47408(class_2561 content, class_2561 narration) {
		return new class_7919(content, narration);
	}

	/** getLines(client): the content wrapped at 170 px */
	public java.util.List<class_5481> method_47405(class_310 client) {
		return client.field_1772.method_1728(content, 170);
	}

	/** The content (stand-in helper). */
	public class_2561 content() {
		return content;
	}
}
