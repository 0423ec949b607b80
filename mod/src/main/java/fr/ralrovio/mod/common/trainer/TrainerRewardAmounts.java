/*
 * Turns an integer reward amount into a short display string. compact is the only entry point.
 */
package fr.ralrovio.mod.common.trainer;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Compacts amounts with k/M/B suffixes, keeping up to three significant digits without rounding up. */
public final class TrainerRewardAmounts {
    private static final int SIGNIFICANT_DIGITS = 3;

    private TrainerRewardAmounts() {
    }

    public static String compact(int amount) {
        // Values below 1000 are returned as plain digits, and that includes every negative amount.
        if (amount < 1_000) return Integer.toString(amount);
        String[] suffixes = {"k", "M", "B"};
        long divisor = 1_000L;
        int suffixIndex = 0;
        // "B" is the last suffix, so even Integer.MAX_VALUE stays in billions. With a divisor of
        // 1e9, it has 1 integer digit and 2 fraction digits, which gives "2.14B".
        while (suffixIndex < suffixes.length - 1 && amount >= divisor * 1_000L) {
            divisor *= 1_000L;
            suffixIndex++;
        }
        int integerDigits = Long.toString(amount / divisor).length();
        // The fraction digits fill up to three significant digits and are truncated, never
        // rounded. So 12,345 gives "12.3k", 999,999 gives "999k" and 1,000 gives "1k".
        int fractionDigits = Math.max(0, SIGNIFICANT_DIGITS - integerDigits);
        BigDecimal scaled = BigDecimal.valueOf(amount)
            .divide(BigDecimal.valueOf(divisor), fractionDigits, RoundingMode.DOWN).stripTrailingZeros();
        // toPlainString is needed because stripTrailingZeros turns 10 into 1E+1. With it, 10,000
        // prints as "10k" instead of in exponent form.
        return scaled.toPlainString() + suffixes[suffixIndex];
    }
}
