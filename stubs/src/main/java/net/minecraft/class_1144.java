// Stand-in for Minecraft: net.minecraft.class_1144.
package net.minecraft;

public class class_1144 {
	private final java.util.Map<class_2960, class_1146> sounds = new java.util.HashMap<>();
	/** the sound instances playing, in the order they started */
	public final java.util.List<class_1113> playing = new java.util.ArrayList<>();
	/** registers a sound id, as a resource pack's sounds.json would */
	public void register(class_2960 id) { sounds.put(id, new class_1146(id)); }
	/** get: null when no sound is known under the id */
	public class_1146 method_4869(class_2960 id) { return sounds.get(id); }
	/** play */
	public void method_4873(class_1113 sound) { playing.add(sound); }
	/** stop */
	public void method_4870(class_1113 sound) { playing.remove(sound); }
	/** stopAll */
	public void method_4881() { playing.clear(); }

	/** stopSounds: stops the playing sounds with the id (any when null) in the category (any when null). */
	public void method_4875(class_2960 id, class_3419 category) {
		playing.removeIf(sound -> (id == null || id.equals(sound.method_4775()))
			&& (category == null || sound instanceof class_1102 positioned && positioned.field_5447 == category));
	}
}
