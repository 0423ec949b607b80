// Stand-in for Minecraft: net.minecraft.class_2765.
package net.minecraft;

public class class_2765 {

	private final class_6880<class_3414> sound;
	private final class_3419 category;
	private final int entityId;

	/** PlaySoundFromEntityS2CPacket: a sound following an entity. */
	public class_2765(class_6880<class_3414> sound, class_3419 category, int entityId) {
		this.sound = sound;
		this.category = category;
		this.entityId = entityId;
	}

	/** getSound */
	public class_6880<class_3414> method_11882() { return sound; }
	/** getCategory */
	public class_3419 method_11881() { return category; }
	/** getEntityId */
	public int method_11883() { return entityId; }
}
