// Stand-in for Minecraft: net.minecraft.class_407.
package net.minecraft;

public class class_407 extends class_437 {
	private final String link;
	private final class_437 parent;

	/** ConfirmLinkScreen: asks before opening the link, then goes back to the parent. */
	public class_407(class_437 parent, String link) {
		super(class_2561.method_43471("chat.link.confirmTrusted"));
		this.parent = parent;
		this.link = link;
	}

	/** getLink (stand-in) */
	public String link() {
		return link;
	}

	/** open(parent, url, linkTrusted): opens the confirm screen over the parent. */
	public static void method_60866(class_437 parent, String url, boolean linkTrusted) {
		class_310.method_1551().method_1507(new class_407(parent, url));
	}

	@Override
	public void method_25419() {
		field_22787.method_1507(parent);
	}
}
