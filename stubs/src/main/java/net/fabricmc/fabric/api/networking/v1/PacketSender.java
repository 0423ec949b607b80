// Stand-in for Fabric API: net.fabricmc.fabric.api.networking.v1.PacketSender.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2561;
import net.minecraft.class_8710;

public interface PacketSender {
	/** sendPacket(payload) */
	void sendPacket(class_8710 payload);

	/** disconnect(reason) */
	default void disconnect(class_2561 disconnectReason) {
	}
}
