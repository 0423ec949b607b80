// Stand-in for Minecraft: net.minecraft.class_1831 (ToolItem): an item made of a tool material.
package net.minecraft;

public class class_1831 extends class_1792 {
	private final class_1832 material;

	public class_1831(class_1832 material, class_1792.class_1793 settings) {
		super(settings.maxDamageIfAbsent(material.method_8025()));
		this.material = material;
	}

	/** getMaterial */
	public class_1832 method_8022() { return material; }
}
