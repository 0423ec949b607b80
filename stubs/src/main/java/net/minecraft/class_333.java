// Stand-in for Minecraft: net.minecraft.class_333 (NarratorManager).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_333 {
	/** Every text narrated, in order (the stand-in speaks none). */
	public final List<class_2561> narrated = new ArrayList<>();

	/** narrate(Text) */
	public void method_37015(class_2561 text) {
		narrated.add(text);
	}
}
