// Stand-in for Minecraft: net.minecraft.class_2767.
package net.minecraft;

public class class_2767 {

	private final class_6880<class_3414> sound;
	private final class_3419 category;

	/** PlaySoundS2CPacket: a sound at a position (the position is not kept by the stand-in). */
	public class_2767(class_6880<class_3414> sound, class_3419 category) {
		this.sound = sound;
		this.category = category;
	}

	/** getSound */
	public class_6880<class_3414> method_11894() { return sound; }
	/** getCategory */
	public class_3419 method_11888() { return category; }
}
