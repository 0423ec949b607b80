package fr.ralrovio.mod.common.packet.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import fr.ralrovio.mod.common.packet.server.BattleTowerTeamPayload;
import io.netty.buffer.Unpooled;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import org.junit.jupiter.api.Test;

/**
 * The rule the battle tower, fusion lab and shiny reroll jobs rest on: the Pokémon lists their
 * payloads carry are bounded on both sides, so a list at the bound goes through, a longer one is
 * refused by the writer, and a crafted count is refused by the reader before anything is allocated.
 */
class ActionPayloadBoundsRulesTest {
	private static final UUID TOKEN = new UUID(1, 2);

	private static List<UUID> ids(int count) {
		return Stream.generate(UUID::randomUUID).limit(count).toList();
	}

	private static <T> T roundTrip(class_9139<class_9129, T> codec, T value) {
		class_9129 buf = new class_9129(Unpooled.buffer());
		codec.encode(buf, value);
		return codec.decode(buf);
	}

	/** The reader gets the fields before the list as written, then the count alone. */
	private static <T> void refusesCraftedCounts(class_9139<class_9129, T> codec, Consumer<class_9129> before) {
		for (int count : new int[] {-1, Integer.MAX_VALUE}) {
			class_9129 buf = new class_9129(Unpooled.buffer());
			before.accept(buf);
			buf.method_10804(count);
			assertThrows(IllegalArgumentException.class, () -> codec.decode(buf));
		}
	}

	@Test
	void pokemonListsAreBoundedOnBothSides() {
		assertEquals(12, roundTrip(BattleTowerActionPayload.CODEC, new BattleTowerActionPayload(TOKEN, "swap", "t1", "", ids(12), 1)).pokemon().size());
		assertThrows(IllegalArgumentException.class, () -> roundTrip(BattleTowerActionPayload.CODEC, new BattleTowerActionPayload(TOKEN, "swap", "t1", "", ids(13), 1)));
		refusesCraftedCounts(BattleTowerActionPayload.CODEC, b -> {
			b.method_10797(TOKEN);
			b.method_10788("swap", 16);
			b.method_10788("t1", 48);
			b.method_10788("", 64);
		});

		assertEquals(64, roundTrip(FusionLabActionPayload.CODEC, new FusionLabActionPayload("confirm", "mew", false, ids(64))).pokemon().size());
		assertThrows(IllegalArgumentException.class, () -> roundTrip(FusionLabActionPayload.CODEC, new FusionLabActionPayload("confirm", "mew", false, ids(65))));
		refusesCraftedCounts(FusionLabActionPayload.CODEC, b -> {
			b.method_10788("confirm", 16);
			b.method_10788("mew", 128);
			b.method_52964(false);
		});

		int most = ShinyRerollActionPayload.MAX_POKEMON;
		assertEquals(most, roundTrip(ShinyRerollActionPayload.CODEC, new ShinyRerollActionPayload(TOKEN, "confirm", ids(most))).pokemon().size());
		assertThrows(IllegalArgumentException.class, () -> roundTrip(ShinyRerollActionPayload.CODEC, new ShinyRerollActionPayload(TOKEN, "confirm", ids(most + 1))));
		refusesCraftedCounts(ShinyRerollActionPayload.CODEC, b -> {
			b.method_10797(TOKEN);
			b.method_10788("confirm", 16);
		});

		// The team the server shows in a tower battle: at most a party of six.
		refusesCraftedCounts(BattleTowerTeamPayload.CODEC, b -> {
			b.method_52964(true);
			b.method_52964(true);
			b.method_10804(0);
		});
		class_9129 seven = new class_9129(Unpooled.buffer());
		seven.method_52964(true);
		seven.method_52964(true);
		seven.method_10804(0);
		seven.method_10804(7);
		assertThrows(IllegalArgumentException.class, () -> BattleTowerTeamPayload.CODEC.decode(seven));
	}
}
