// Stand-in for Minecraft: net.minecraft.class_424.
package net.minecraft;

public class class_424 extends class_437 {
	/** MessageScreen(text) */
	public class_424(class_2561 text) {
		super(text);
	}

	@Override
	public boolean method_25422() {
		return false;
	}
}
