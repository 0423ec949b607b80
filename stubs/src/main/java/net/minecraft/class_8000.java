// Stand-in for Minecraft: net.minecraft.class_8000.
package net.minecraft;

/** TooltipPositioner */
@FunctionalInterface
public interface class_8000 {
	/** getPosition: where a tooltip of this size goes for the mouse position */
	org.joml.Vector2ic method_47944(int screenWidth, int screenHeight, int x, int y, int width, int height);
}
