// Stand-in for Minecraft: net.minecraft.class_1113.
package net.minecraft;

public interface class_1113 {
	/** createRandom */
	static class_5819 method_43221() {
		return new class_5819(new java.util.Random().nextLong());
	}

	/** getId */
	class_2960 method_4775();

	/** AttenuationType */
	public enum class_1114 {
		/** NONE */
		field_5478,
		/** LINEAR */
		field_5476;
	}
}
