// Stand-in for Minecraft: net.minecraft.class_490.
package net.minecraft;

public class class_490 extends class_465<class_490.PlayerHandler> {
	/** InventoryScreen(player) */
	public class_490(class_1657 player) {
		super(new PlayerHandler(), player, class_2561.method_43471("container.crafting"));
	}

	/** The player's inventory handler (PlayerScreenHandler) */
	public static class PlayerHandler extends class_1703 {
	}

	/** drawEntity: draws the entity in a GUI (the stand-in draws no entity models). */
	public static void method_48472(class_332 context, float x, float y, float size, org.joml.Vector3f translation, org.joml.Quaternionf rotation, org.joml.Quaternionf cameraRotation, class_1309 entity) {
	}
}
