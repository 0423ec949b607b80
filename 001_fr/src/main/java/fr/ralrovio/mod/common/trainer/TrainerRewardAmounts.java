/*
 * Formats reward amounts compactly: values under 1000 print as is, larger ones as one rounded
 * decimal with a k, M or B suffix.
 */
package fr.ralrovio.mod.common.trainer;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Compact amount formatting for reward displays.
 */
public final class TrainerRewardAmounts {
    private TrainerRewardAmounts() {}

    /**
     * 1_250 rounds HALF_UP to "1.3k"; 999_950 reaches 1000.0k, so the check below turns it into
     * "1M".
     */
    public static String compact(int amount) {
        if (amount < 1_000) return Integer.toString(amount);
        String[] suffixes = {"k", "M", "B"};
        long divisor = 1_000L;
        int suffix = 0;
        while (suffix < suffixes.length - 1 && amount >= divisor * 1_000L) {
            divisor *= 1_000L;
            suffix++;
        }
        BigDecimal scaled = BigDecimal.valueOf(amount)
                .divide(BigDecimal.valueOf(divisor), 1, RoundingMode.HALF_UP);
        if (scaled.compareTo(BigDecimal.valueOf(1_000L)) >= 0 && suffix < suffixes.length - 1) {
            scaled = scaled.movePointLeft(3);
            suffix++;
        }
        // toPlainString makes a stripped 10.0 (1E+1) print as "10".
        return scaled.stripTrailingZeros().toPlainString() + suffixes[suffix];
    }

}
