// Stand-in for Fabric API: net.fabricmc.fabric.api.client.screen.v1.Screens.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_339;
import net.minecraft.class_437;

public final class Screens {
	private Screens() {
	}

	/** getButtons(screen): the screen's clickable widgets; adding to the list adds to the screen. */
	public static List<class_339> getButtons(class_437 screen) {
		return screen.buttonList();
	}

	/** getTextRenderer(screen) */
	public static class_327 getTextRenderer(class_437 screen) {
		return class_310.method_1551().field_1772;
	}

	/** getClient(screen) */
	public static class_310 getClient(class_437 screen) {
		return class_310.method_1551();
	}
}
