/*
 * Formats reward amounts for the ranked screens: compact hands off to TrainerRewardAmounts, and
 * exact groups digits according to the caller's language.
 */
package fr.ralrovio.mod.client.ranked;

import fr.ralrovio.mod.common.trainer.TrainerRewardAmounts;

import java.text.NumberFormat;
import java.util.Locale;

final class RankedRewardAmounts {
	private RankedRewardAmounts() {
	}

	static String compact(int amount) {
		return TrainerRewardAmounts.compact(amount);
	}

	static String exact(int amount, String language) {
		// A tag such as en_US becomes en-US, the form forLanguageTag parses.
		java.util.Locale locale = java.util.Locale.forLanguageTag(language.replace('_', '-'));
		return java.text.NumberFormat.getIntegerInstance(locale).format(amount);
	}
}
