// Stand-in for Minecraft: net.minecraft.class_433.
package net.minecraft;

/**
 * Adds no buttons when initialised, unlike the game's pause menu.
 */
public class class_433 extends class_437 {
	/** showMenu */
	private final boolean field_19319;

	/** GameMenuScreen(showMenu) */
	public class_433(boolean showMenu) {
		super(showMenu ? class_2561.method_43471("menu.game") : class_2561.method_43471("menu.paused"));
		this.field_19319 = showMenu;
	}
}
