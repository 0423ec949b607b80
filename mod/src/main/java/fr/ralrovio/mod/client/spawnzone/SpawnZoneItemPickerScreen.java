/*
 * Shows a searchable, paged grid of registry items and reports the id of the clicked item to a
 * callback. The constructor loads every registry item except one excluded item and sorts them
 * once. The search listener, the page buttons and refresh() share the query, page and filtered
 * fields. Cards are rebuilt on each init, and refresh() must run after they exist. Rendering reads
 * the same page and filtered state as choose(), so a card always draws and selects the same entry.
 */
package fr.ralrovio.mod.client.spawnzone;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

final class SpawnZoneItemPickerScreen extends ScaledSpawnZoneScreen {
	private static final int COLUMNS = 4;
	private static final int ROWS = 6;
	/**
	 * 4 × 6 = 24 cards per page.
	 */
	private static final int PER_PAGE = COLUMNS * ROWS;
	private static final int GAP = 5;

	private final class_437 parent;
	/**
	 * A null id becomes "", so the equals check in rendering never meets null.
	 */
	private final String selectedId;
	private final Consumer<String> selection;
	private final List<Entry> allEntries;
	private final List<class_4185> cards = new ArrayList<>();

	private class_342 search;
	/**
	 * Starts empty, so pageCount() returns 1 before the first refresh.
	 */
	private List<Entry> filtered = List.of();
	private String query = "";
	private int page;
	private int cardWidth;

	SpawnZoneItemPickerScreen(class_437 parent, String selectedId, Consumer<String> selection) {
		super(class_2561.method_43471("screen.ralrovio.spawn_zone.loot_choose_item"));
		this.parent = parent;
		this.selectedId = selectedId == null ? "" : selectedId;
		this.selection = selection;
		// Entries are built with an empty name first so that null items can be dropped, then
		// rebuilt with their display name. Ties on the case-insensitive name are ordered by id, so
		// the order is fixed.
		this.allEntries = class_7923.field_41178.method_10235().stream()
			.map(id -> new Entry(class_7923.field_41178.method_10223(id), id.toString()))
			.filter(entry -> entry.item() != null && entry.item() != class_1802.field_8162)
			.map(entry -> new Entry(entry.item(), entry.id(), entry.item().method_7854().method_7964().getString()))
			.sorted(Comparator.comparing(Entry::name, String.CASE_INSENSITIVE_ORDER).thenComparing(Entry::id))
			.toList();
	}

	@Override
	protected void method_25426() {
		// Init can run more than once; clearing keeps card indices 0–23 matched to the new
		// buttons, while query and page carry over.
		this.cards.clear();
		int left = 46;
		int top = 52;
		int width = 598;
		this.search = new class_342(this.field_22793, left, top, width, 20, class_2561.method_43471("screen.ralrovio.spawn_zone.search"));
		this.search.method_1880(64);
		this.search.method_1852(this.query);
		this.search.method_47404(class_2561.method_43471("screen.ralrovio.spawn_zone.search"));
		// Any edit returns to the first page, because the old page may not exist in the new
		// result.
		this.search.method_1863(value -> {
			this.query = value == null ? "" : value;
			this.page = 0;
			this.refresh();
		});
		this.method_37063(this.search);
		int cardsTop = 80;
		// (598 − 5 × 3) / 4 = 583 / 4 = 145 with integer division.
		this.cardWidth = (width - GAP * (COLUMNS - 1)) / COLUMNS;
		int cardHeight = 42;
		for (int i = 0; i < PER_PAGE; i++) {
			int row = i / COLUMNS;
			int column = i % COLUMNS;
			// The lambda needs an effectively final copy of i.
			int index = i;
			class_4185 button = class_4185.method_46430(class_2561.method_43473(), ignored -> this.choose(index))
				.method_46434(left + column * (this.cardWidth + GAP), cardsTop + row * (cardHeight + GAP), this.cardWidth, cardHeight)
				.method_46431();
			this.cards.add(button);
			this.method_37063(button);
		}
		// Evaluates to 367.
		int footerY = 73 + 8 + 286;
		this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), ignored -> {
				this.page = Math.max(0, this.page - 1);
				this.refresh();
			})
			.method_46434(46, footerY, 32, 20)
			.method_46431());
		this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), ignored -> {
				// pageCount() is at least 1, so the upper bound is never below 0.
				this.page = Math.min(this.pageCount() - 1, this.page + 1);
				this.refresh();
			})
			.method_46434(82, footerY, 32, 20)
			.method_46431());
		this.addThemedBackButton(() -> class_310.method_1551().method_1507(this.parent));
		this.refresh();
		this.method_48265(this.search);
	}

	private void refresh() {
		String normalized = normalize(this.query);
		this.filtered = normalized.isEmpty()
			? this.allEntries
			: this.allEntries.stream()
				.filter(entry -> normalize(entry.name()).contains(normalized) || normalize(entry.id()).contains(normalized))
				.toList();
		// Clamps after filtering: with 30 matches (2 pages), page 5 becomes 1; with no matches it
		// becomes 0.
		this.page = Math.max(0, Math.min(this.page, this.pageCount() - 1));
		for (int i = 0; i < this.cards.size(); i++) {
			// On page 1 with 30 matches, card 5 is visible (24 + 5 = 29 < 30) and card 6 is
			// hidden.
			boolean visible = this.page * PER_PAGE + i < this.filtered.size();
			this.cards.get(i).field_22764 = visible;
			this.cards.get(i).field_22763 = visible;
		}
	}

	private void choose(int index) {
		int absolute = this.page * PER_PAGE + index;
		// Guards against clicks that reach a card with no entry.
		if (absolute < 0 || absolute >= this.filtered.size()) {
			return;
		}
		// The screen stays open; the callback decides what happens next.
		this.selection.accept(this.filtered.get(absolute).id());
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);
		// Screen coordinates are converted into canvas space so that the widgets hit-test where
		// they are drawn.
		int localMouseX = this.localMouseX(mouseX);
		int localMouseY = this.localMouseY(mouseY);
		this.beginCanvas(context);
		// The finally block always pairs endCanvas with beginCanvas, even if drawing throws.
		try {
			RalrovioMenuBackground.draw(context, 0, 0, 690, 414);
			context.method_27534(this.field_22793, this.field_22785, 345, 27, 0xFFFFFFFF);
			super.method_25394(context, localMouseX, localMouseY, delta);
			for (int i = 0; i < this.cards.size(); i++) {
				int absolute = this.page * PER_PAGE + i;
				if (absolute >= this.filtered.size()) {
					continue;
				}
				Entry entry = this.filtered.get(absolute);
				class_4185 card = this.cards.get(i);
				if (entry.id().equals(this.selectedId)) {
					context.method_49601(card.method_46426(), card.method_46427(), card.method_25368(), card.method_25364(), 0xFFFFFFFF);
				}
				// The icon sits 7 px in from the card edge; the text starts at +29 and is trimmed
				// to the width minus 34 so it never overlaps the icon.
				context.method_51427(entry.item().method_7854(), card.method_46426() + 7, card.method_46427() + 13);
				int textX = card.method_46426() + 29;
				int textWidth = card.method_25368() - 34;
				context.method_27535(this.field_22793, class_2561.method_43470(this.field_22793.method_27523(entry.name(), textWidth)), textX, card.method_46427() + 8, 0xFFFFFFFF);
				context.method_27535(this.field_22793, class_2561.method_43470(this.field_22793.method_27523(entry.id(), textWidth)), textX, card.method_46427() + 23, 0xFFFFFFFF);
			}
			// Shows the 1-based page, the page count and the number of matches.
			context.method_27535(this.field_22793, class_2561.method_43469("screen.ralrovio.spawn_zone.page", this.page + 1, this.pageCount(), this.filtered.size()), 124, 373, 0xFFFFFFFF);
		} finally {
			this.endCanvas(context);
		}
	}

	@Override
	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
	}

	@Override
	public boolean method_25421() {
		return false;
	}

	private int pageCount() {
		// Ceiling division: 25 matches give (25 + 23) / 24 = 2, and 0 matches give 1.
		return Math.max(1, (this.filtered.size() + PER_PAGE - 1) / PER_PAGE);
	}

	private static String normalize(String value) {
		if (value == null || value.isBlank()) {
			return "";
		}
		// NFD splits letters from their accents and the marks are removed, so "É" matches "e".
		return Normalizer.normalize(value, Normalizer.Form.NFD)
			.replaceAll("\\p{M}", "")
			.toLowerCase(Locale.ROOT);
	}

	private record Entry(class_1792 item, String id, String name) {
		/**
		 * Used only in the constructor's first mapping step, before names are known.
		 */
		private Entry(class_1792 item, String id) {
			this(item, id, "");
		}
	}
}
