package fr.ralrovio.mod.common.packet.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.netty.buffer.Unpooled;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_9129;
import org.junit.jupiter.api.Test;

/** The wardrobe menu payload's wire layout: 6 outfits of 4 stacks, cosmetics normalised, 7 skin-layer bits. */
class WardrobeMenuPayloadTest {
	@Test
	void roundTripNormalisesCosmeticsAndSkinLayers() {
		// An outfit with no helmet: the empty slot travels as the empty stack.
		class_1799 chestplate = new class_1799(class_1802.field_8477, 2);
		List<class_1799> armor = List.of(chestplate, chestplate, chestplate, class_1799.field_8037);
		WardrobeMenuPayload.Entry outfit = new WardrobeMenuPayload.Entry(true, "PvP", armor,
				Map.of("back", "pikachu_tail", "hat", "no_such_hat"), 0xFF);
		WardrobeMenuPayload sent = new WardrobeMenuPayload(7L, 2, true, Collections.nCopies(6, outfit), armor,
				Map.of("hat", "magikarp_hat"), 0x85, "Saved");
		class_9129 buf = new class_9129(Unpooled.buffer());
		WardrobeMenuPayload.CODEC.encode(buf, sent);
		WardrobeMenuPayload read = WardrobeMenuPayload.CODEC.decode(buf);
		assertFalse(buf.isReadable());

		assertEquals(7L, read.revision());
		assertEquals(6, read.outfits().size());
		WardrobeMenuPayload.Entry first = read.outfits().getFirst();
		assertEquals("PvP", first.name());
		// A tail saved under "back" moves to its slot; unknown cosmetics are dropped.
		assertEquals(Map.of("tail", "pikachu_tail"), first.cosmetics());
		assertEquals(0x7F, first.skinLayers());
		assertEquals(2, first.armor().get(2).method_7947());
		assertTrue(first.armor().get(3).method_7960());
		assertEquals(Map.of("hat", "magikarp_hat"), read.cosmetics());
		assertEquals(0x05, read.skinLayers());
		assertEquals("Saved", read.message());
	}
}
