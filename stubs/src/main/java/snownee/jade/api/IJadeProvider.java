// Stand-in for Jade: snownee.jade.api.IJadeProvider.
package snownee.jade.api;

import net.minecraft.class_2960;

public interface IJadeProvider {
	class_2960 getUid();

	default int getDefaultPriority() { return 0; }
}
