// Stand-in for Minecraft: net.minecraft.class_9129 (RegistryByteBuf): a packet buffer that also knows the registries.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 extends class_2540 {
	public class_9129(ByteBuf parent) {
		super(parent);
	}
}
