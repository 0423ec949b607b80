/*
 * Lists the two shop modes. fromString trims and upper-cases with Locale.ROOT, so " buy " gives
 * BUY, while null or unknown text gives SELL.
 */
package fr.ralrovio.mod.common.block.entity;

import java.util.Locale;

public enum PlayerShopMode {
    SELL,
    BUY;

    public static PlayerShopMode fromString(String value) {
        if (value == null) {
            return SELL;
        }
        try {
            return PlayerShopMode.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return SELL;
        }
    }
}
