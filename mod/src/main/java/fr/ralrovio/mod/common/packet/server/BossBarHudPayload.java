/*
 * Carries a list of lists of class_2561 values, nested rows of entries, through CODEC. CODEC
 * writes each list's size before its elements so the decoder knows how many to read back.
 * method_56479 reports the payload type through ID.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

@Getter
public class BossBarHudPayload implements class_8710 {

	public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("boss_bar_hud");
	public static final class_8710.class_9154<BossBarHudPayload> ID = new class_8710.class_9154<>(PACKET_ID);
	/**
	 * The wire layout is the outer count, then for each inner list its count followed by its
	 * elements; for example [[a, b], [c]] is written as 2, 2, a, b, 1, c.
	 */
	public static final class_9139<class_9129, BossBarHudPayload> CODEC = class_9139.method_56438((value, buf) -> {
		buf.method_10804(value.texts.size());
		for (List<class_2561> innerList : value.texts) {
			buf.method_10804(innerList.size());
			for (class_2561 text : innerList) {
				class_8824.field_49668.encode(buf, text);
			}
		}
	}, buf -> {
		int outerSize = buf.method_10816();
		// The count read just above sizes the list up front; an outer count of 0 gives an empty
		// outer list.
		List<List<class_2561>> texts = new ArrayList<>(outerSize);
		for (int i = 0; i < outerSize; i++) {
			int innerSize = buf.method_10816();
			List<class_2561> innerList = new ArrayList<>(innerSize);
			for (int j = 0; j < innerSize; j++) {
				innerList.add(class_8824.field_49668.decode(buf));
			}
			texts.add(innerList);
		}
		return new BossBarHudPayload(texts);
	});

	private List<List<class_2561>> texts;

	public <T> BossBarHudPayload(List<List<class_2561>> texts) {
		this.texts = texts;
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
