// Stand-in for Minecraft: net.minecraft.class_434.
package net.minecraft;

public class class_434 extends class_437 {
	public class_434(class_2561 title) {
		super(title);
	}
}
