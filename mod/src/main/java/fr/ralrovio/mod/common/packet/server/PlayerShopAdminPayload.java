/*
 * Carries one page of a shop table: the page index, total pages, total entry count and the entries
 * on that page. Each entry holds identifiers, a block position, owner, mode, a listed class_1799,
 * preformatted price and balance text, stock, a configured flag and an update time. Both record
 * constructors clamp numbers and fill defaults. The codec writes the header and then each entry
 * field by field, in the order the decoder reads them.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlayerShopAdminPayload(int page, int totalPages, long totalEntries, List<PlayerShopAdminPayload.Entry> entries) implements class_8710 {
	/**
	 * The identifier is built inline here, without a separate PACKET_ID field.
	 */
	public static final class_8710.class_9154<PlayerShopAdminPayload> ID = new class_8710.class_9154<>(RalrovioCommon.getIdentifier("player_shop_admin"));
	public static final class_9139<class_9129, PlayerShopAdminPayload> CODEC = class_9139.method_56438((value, buf) -> {
		buf.method_10804(value.page());
		buf.method_10804(value.totalPages());
		// totalEntries is a long and goes out with method_10791, paired with method_10792 when
		// decoding, unlike the int counts around it.
		buf.method_10791(value.totalEntries());
		buf.method_10804(value.entries().size());
		for (Entry entry : value.entries()) {
			buf.method_10814(entry.id());
			buf.method_10814(entry.serverId());
			buf.method_10814(entry.worldId());
			buf.method_52974(entry.pos().method_10063());
			buf.method_10814(entry.ownerName());
			buf.method_10814(entry.mode());
			class_1799.field_49268.encode(buf, entry.listing());
			buf.method_10814(entry.priceText());
			buf.method_10814(entry.balanceText());
			buf.method_10804(entry.stock());
			buf.method_52964(entry.configured());
			buf.method_10791(entry.updatedAt());
		}
	}, buf -> {
		int page = buf.method_10816();
		int totalPages = buf.method_10816();
		long totalEntries = buf.method_10792();
		int entryCount = buf.method_10816();
		List<Entry> entries = new ArrayList<>(entryCount);
		for (int index = 0; index < entryCount; index++) {
			// Java evaluates these arguments left to right, so the reads must match the encoder
			// exactly: three strings, the position long, owner, mode, listing, price text, balance
			// text, stock, configured flag and update time.
			entries.add(new Entry(
				buf.method_19772(),
				buf.method_19772(),
				buf.method_19772(),
				class_2338.method_10092(buf.readLong()),
				buf.method_19772(),
				buf.method_19772(),
				class_1799.field_49268.decode(buf),
				buf.method_19772(),
				buf.method_19772(),
				buf.method_10816(),
				buf.readBoolean(),
				buf.method_10792()
			));
		}
		return new PlayerShopAdminPayload(page, totalPages, totalEntries, entries);
	});

	public PlayerShopAdminPayload {
		// Negative or zero values are clamped: page -3 becomes 0, totalPages 0 becomes 1, and a
		// negative totalEntries becomes 0. page is not checked against totalPages.
		page = Math.max(0, page);
		totalPages = Math.max(1, totalPages);
		totalEntries = Math.max(0L, totalEntries);
		entries = List.copyOf(entries == null ? List.of() : entries);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}

	public record Entry(
		String id,
		String serverId,
		String worldId,
		class_2338 pos,
		String ownerName,
		String mode,
		class_1799 listing,
		String priceText,
		String balanceText,
		int stock,
		boolean configured,
		long updatedAt
	) {
		public Entry {
			// Null strings become "", a blank owner becomes "Unknown", a blank mode becomes "SELL"
			// and a null listing becomes class_1799.field_8037. Negative stock or updatedAt is
			// raised to 0.
			id = id == null ? "" : id;
			serverId = serverId == null ? "" : serverId;
			worldId = worldId == null ? "" : worldId;
			pos = pos == null ? class_2338.field_10980 : pos.method_10062();
			ownerName = ownerName == null || ownerName.isBlank() ? "Unknown" : ownerName;
			mode = mode == null || mode.isBlank() ? "SELL" : mode;
			listing = listing == null ? class_1799.field_8037 : listing.method_7972();
			priceText = priceText == null ? "" : priceText;
			balanceText = balanceText == null ? "" : balanceText;
			stock = Math.max(0, stock);
			updatedAt = Math.max(0L, updatedAt);
		}
	}
}
