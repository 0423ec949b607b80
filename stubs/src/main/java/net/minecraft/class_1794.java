// Stand-in for Minecraft: net.minecraft.class_1794 (HoeItem).
package net.minecraft;

public class class_1794 extends class_1766 {
	public class_1794(class_1832 material, class_1792.class_1793 settings) { super(material, class_3481.field_33714, settings); }
}
