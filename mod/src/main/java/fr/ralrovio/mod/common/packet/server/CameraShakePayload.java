/*
 * Sends three doubles, duration, intensity and rotation intensity, as a fixed-layout payload whose
 * codec is built from field getters and the all-arguments constructor.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import io.netty.buffer.ByteBuf;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

@Getter
@AllArgsConstructor
public class CameraShakePayload implements class_8710 {

	public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("camera_shake");
	public static final class_8710.class_9154<CameraShakePayload> ID = new class_8710.class_9154<>(PACKET_ID);
	/**
	 * Each pair is a field codec and its getter, written in this order and then passed back to the
	 * constructor in the same order. Lombok builds that constructor from the field declaration
	 * order, so the fields below must stay in this order.
	 */
	public static final class_9139<ByteBuf, CameraShakePayload> CODEC = class_9139.method_56436(
		class_9135.field_48553, CameraShakePayload::getDuration,
		class_9135.field_48553, CameraShakePayload::getIntensity,
		class_9135.field_48553, CameraShakePayload::getRotationIntensity,
		CameraShakePayload::new
	);

	private double duration;
	private double intensity;
	private double rotationIntensity;

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}

}
