// Stand-in for Minecraft: net.minecraft.class_3215 (ServerChunkManager).
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_3215 {
	/** The positions marked to be sent to the players watching them, until sent. */
	public final Set<class_2338> pendingUpdates = new LinkedHashSet<>();

	/** markForUpdate */
	public void method_14128(class_2338 pos) { pendingUpdates.add(pos.method_10062()); }
}
