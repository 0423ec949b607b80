/*
 * Holds the full state of one shop screen at a block position: the view and mode, and the viewer's
 * ownership and management flags. It also holds the listed class_1799, raw and display price and
 * balance strings, currency and price-limit settings, stock counts and items, managers,
 * suggestions, logs and a status message with an error flag. The compact constructor fills each
 * null component with a default. The encoder writes the components in declaration order and the
 * decoder reads them back in that same order, so adding or reordering a field means changing both
 * lambdas together.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlayerShopPayload(
	class_2338 pos,
	String view,
	String ownerName,
	boolean owner,
	boolean canManage,
	boolean canEditManagers,
	String mode,
	class_1799 listing,
	String priceRaw,
	String priceText,
	String balanceRaw,
	String balanceText,
	String currencyDisplay,
	String currency,
	String currencySymbol,
	String priceFormat,
	String transactionTaxPercent,
	String minimumPrice,
	String maximumPrice,
	int stockItemCount,
	int availableTrades,
	List<class_1799> stock,
	List<PlayerShopPayload.ManagerEntry> managers,
	List<String> suggestions,
	List<PlayerShopPayload.LogEntry> logs,
	String status,
	boolean statusError
) implements class_8710 {
	public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("player_shop");
	public static final class_8710.class_9154<PlayerShopPayload> ID = new class_8710.class_9154<>(PACKET_ID);
	public static final class_9139<class_9129, PlayerShopPayload> CODEC = class_9139.method_56438((value, buf) -> {
		buf.method_52974(value.pos.method_10063());
		buf.method_10814(value.view);
		buf.method_10814(value.ownerName);
		buf.method_52964(value.owner);
		buf.method_52964(value.canManage);
		buf.method_52964(value.canEditManagers);
		buf.method_10814(value.mode);
		// The single listing uses class_1799.field_49268, while the stock list below uses
		// field_49269; each has a matching decode call in the decoder.
		class_1799.field_49268.encode(buf, value.listing);
		buf.method_10814(value.priceRaw);
		buf.method_10814(value.priceText);
		buf.method_10814(value.balanceRaw);
		buf.method_10814(value.balanceText);
		buf.method_10814(value.currencyDisplay);
		buf.method_10814(value.currency);
		buf.method_10814(value.currencySymbol);
		buf.method_10814(value.priceFormat);
		buf.method_10814(value.transactionTaxPercent);
		buf.method_10814(value.minimumPrice);
		buf.method_10814(value.maximumPrice);
		// stockItemCount and availableTrades are sent as separate numbers; neither side derives
		// them from the stock list.
		buf.method_10804(value.stockItemCount);
		buf.method_10804(value.availableTrades);
		class_1799.field_49269.encode(buf, value.stock);
		// managers, suggestions and logs each go out as a count followed by their elements, which
		// lets the decoder presize its lists; for example, two managers are written as 2, uuid,
		// name, uuid, name.
		buf.method_10804(value.managers.size());
		for (ManagerEntry manager : value.managers) {
			buf.method_10797(manager.uuid);
			buf.method_10814(manager.name);
		}
		buf.method_10804(value.suggestions.size());
		for (String suggestion : value.suggestions) {
			buf.method_10814(suggestion);
		}
		buf.method_10804(value.logs.size());
		for (LogEntry log : value.logs) {
			// The timestamp is written as a long and read with readLong, followed by type, actor,
			// item id, quantity, amount and detail.
			buf.method_52974(log.timestamp);
			buf.method_10814(log.type);
			buf.method_10814(log.actor);
			buf.method_10814(log.itemId);
			buf.method_10804(log.quantity);
			buf.method_10814(log.amount);
			buf.method_10814(log.detail);
		}
		// status and statusError come last. The decoder reads them inside the constructor call,
		// which still matches this order because Java evaluates those arguments after all the
		// earlier reads.
		buf.method_10814(value.status);
		buf.method_52964(value.statusError);
	}, buf -> {
		class_2338 pos = class_2338.method_10092(buf.readLong());
		String view = buf.method_19772();
		String ownerName = buf.method_19772();
		boolean owner = buf.readBoolean();
		boolean canManage = buf.readBoolean();
		boolean canEditManagers = buf.readBoolean();
		String mode = buf.method_19772();
		class_1799 listing = class_1799.field_49268.decode(buf);
		String priceRaw = buf.method_19772();
		String priceText = buf.method_19772();
		String balanceRaw = buf.method_19772();
		String balanceText = buf.method_19772();
		String currencyDisplay = buf.method_19772();
		String currency = buf.method_19772();
		String currencySymbol = buf.method_19772();
		String priceFormat = buf.method_19772();
		String transactionTaxPercent = buf.method_19772();
		String minimumPrice = buf.method_19772();
		String maximumPrice = buf.method_19772();
		int stockItemCount = buf.method_10816();
		int availableTrades = buf.method_10816();
		List<class_1799> stock = class_1799.field_49269.decode(buf);
		int managerCount = buf.method_10816();
		List<ManagerEntry> managers = new ArrayList<>(managerCount);
		for (int index = 0; index < managerCount; index++) {
			managers.add(new ManagerEntry(buf.method_10790(), buf.method_19772()));
		}
		int suggestionCount = buf.method_10816();
		List<String> suggestions = new ArrayList<>(suggestionCount);
		for (int index = 0; index < suggestionCount; index++) {
			suggestions.add(buf.method_19772());
		}
		int logCount = buf.method_10816();
		List<LogEntry> logs = new ArrayList<>(logCount);
		for (int index = 0; index < logCount; index++) {
			logs.add(new LogEntry(
				buf.readLong(),
				buf.method_19772(),
				buf.method_19772(),
				buf.method_19772(),
				buf.method_10816(),
				buf.method_19772(),
				buf.method_19772()
			));
		}
		return new PlayerShopPayload(
			pos,
			view,
			ownerName,
			owner,
			canManage,
			canEditManagers,
			mode,
			listing,
			priceRaw,
			priceText,
			balanceRaw,
			balanceText,
			currencyDisplay,
			currency,
			currencySymbol,
			priceFormat,
			transactionTaxPercent,
			minimumPrice,
			maximumPrice,
			stockItemCount,
			availableTrades,
			stock,
			managers,
			suggestions,
			logs,
			buf.method_19772(),
			buf.readBoolean()
		);
	});

	/**
	 * Order matters here. priceRaw and balanceRaw get their "0" defaults first, so a null
	 * priceText or balanceText falls back to the already-normalized raw value; with both price
	 * fields null, both become "0".
	 */
	public PlayerShopPayload {
		pos = pos == null ? class_2338.field_10980 : pos.method_10062();
		view = view == null || view.isBlank() ? "BUY" : view;
		ownerName = ownerName == null || ownerName.isBlank() ? "Unknown" : ownerName;
		mode = mode == null || mode.isBlank() ? "SELL" : mode;
		listing = listing == null ? class_1799.field_8037 : listing.method_7972();
		priceRaw = priceRaw == null ? "0" : priceRaw;
		priceText = priceText == null ? priceRaw : priceText;
		balanceRaw = balanceRaw == null ? "0" : balanceRaw;
		balanceText = balanceText == null ? balanceRaw : balanceText;
		currencyDisplay = currencyDisplay == null ? "" : currencyDisplay;
		currency = currency == null ? "" : currency;
		currencySymbol = currencySymbol == null ? "" : currencySymbol;
		priceFormat = priceFormat == null || priceFormat.isBlank() ? "%symbol%%price%" : priceFormat;
		// A null or blank tax becomes "0", while null minimum and maximum prices become "0.01" and
		// "1000000000"; blank limits are kept.
		transactionTaxPercent = transactionTaxPercent == null || transactionTaxPercent.isBlank() ? "0" : transactionTaxPercent;
		minimumPrice = minimumPrice == null ? "0.01" : minimumPrice;
		maximumPrice = maximumPrice == null ? "1000000000" : maximumPrice;
		// Null stacks become class_1799.field_8037 and the others go through method_7972. toList
		// returns an unmodifiable list.
		stock = (stock == null ? List.<class_1799>of() : stock).stream()
			.map(stack -> stack == null ? class_1799.field_8037 : stack.method_7972())
			.toList();
		// List.copyOf returns unmodifiable lists and throws on a null element, so managers,
		// suggestions and logs must not contain nulls.
		managers = List.copyOf(managers == null ? List.of() : managers);
		suggestions = List.copyOf(suggestions == null ? List.of() : suggestions);
		logs = List.copyOf(logs == null ? List.of() : logs);
		status = status == null ? "" : status;
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}

	public record ManagerEntry(UUID uuid, String name) {
		public ManagerEntry {
			// A null or blank manager name is replaced by the uuid's text.
			name = name == null || name.isBlank() ? uuid.toString() : name;
		}
	}

	public record LogEntry(long timestamp, String type, String actor, String itemId, int quantity, String amount, String detail) {
		public LogEntry {
			// A negative timestamp is raised to 0 and null strings become "", while quantity is
			// left unclamped.
			timestamp = Math.max(0L, timestamp);
			type = type == null ? "" : type;
			actor = actor == null ? "" : actor;
			itemId = itemId == null ? "" : itemId;
			amount = amount == null ? "" : amount;
			detail = detail == null ? "" : detail;
		}
	}
}
