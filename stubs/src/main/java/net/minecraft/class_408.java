// Stand-in for Minecraft: net.minecraft.class_408.
package net.minecraft;

public class class_408 extends class_437 {
	/** originalChatText */
	protected String field_18973;
	/** chatField */
	protected class_342 field_2382;

	/** ChatScreen(originalChatText) */
	public class_408(String originalChatText) {
		super(class_2561.method_43471("chat_screen.title"));
		this.field_18973 = originalChatText;
	}

	@Override
	protected void method_25426() {
		// Minecraft also sets up command suggestions and chat history here; this builds only the
		// field.
		field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43471("chat.editBox"));
		field_2382.method_1880(256);
		field_2382.method_1852(field_18973);
		method_25429(field_2382);
		method_48265(field_2382);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
		field_2382.method_25394(context, mouseX, mouseY, delta);
	}

	@Override
	public boolean method_25421() {
		return false;
	}
}
