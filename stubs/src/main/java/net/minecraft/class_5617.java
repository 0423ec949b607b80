// Stand-in for Minecraft: net.minecraft.class_5617 (EntityRendererFactory).
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
	/** create */
	class_897<T> create(class_5618 context);

	/** Context */
	class class_5618 {
	}
}
