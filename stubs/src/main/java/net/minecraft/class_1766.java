// Stand-in for Minecraft: net.minecraft.class_1766 (MiningToolItem): a tool that mines a block tag fast.
package net.minecraft;

public class class_1766 extends class_1831 {
	public class_1766(class_1832 material, class_6862<class_2248> effectiveBlocks, class_1792.class_1793 settings) {
		super(material, settings.method_57349(class_9334.field_50077, material.method_58418(effectiveBlocks)));
	}
}
