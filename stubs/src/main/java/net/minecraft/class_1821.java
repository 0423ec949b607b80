// Stand-in for Minecraft: net.minecraft.class_1821 (ShovelItem).
package net.minecraft;

public class class_1821 extends class_1766 {
	public class_1821(class_1832 material, class_1792.class_1793 settings) { super(material, class_3481.field_33716, settings); }
}
