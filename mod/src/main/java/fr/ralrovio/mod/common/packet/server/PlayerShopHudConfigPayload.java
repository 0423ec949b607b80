/*
 * Carries three strings for shop price display, a currency, its symbol and a price format, which
 * the codec writes and reads in that order.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlayerShopHudConfigPayload(
	String currency,
	String currencySymbol,
	String priceFormat
) implements class_8710 {
	public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("player_shop_hud_config");
	public static final class_8710.class_9154<PlayerShopHudConfigPayload> ID = new class_8710.class_9154<>(PACKET_ID);
	public static final class_9139<class_9129, PlayerShopHudConfigPayload> CODEC = class_9139.method_56438((value, buf) -> {
		buf.method_10814(value.currency);
		buf.method_10814(value.currencySymbol);
		buf.method_10814(value.priceFormat);
	}, buf -> new PlayerShopHudConfigPayload(buf.method_19772(), buf.method_19772(), buf.method_19772()));

	public PlayerShopHudConfigPayload {
		currency = currency == null ? "" : currency;
		currencySymbol = currencySymbol == null ? "" : currencySymbol;
		// A null or blank format falls back to "%symbol%%price%". currency and symbol only replace
		// null with "", so a blank symbol is kept as it is.
		priceFormat = priceFormat == null || priceFormat.isBlank() ? "%symbol%%price%" : priceFormat;
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
