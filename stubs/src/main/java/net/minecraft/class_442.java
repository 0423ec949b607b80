// Stand-in for Minecraft: net.minecraft.class_442.
package net.minecraft;

/**
 * Adds no buttons and draws no panorama or logo, unlike the game's title screen.
 */
public class class_442 extends class_437 {
	/** TitleScreen() */
	public class_442() {
		super(class_2561.method_43471("narrator.screen.title"));
	}

	@Override
	public boolean method_25421() {
		return false;
	}

	@Override
	public boolean method_25422() {
		return false;
	}
}
