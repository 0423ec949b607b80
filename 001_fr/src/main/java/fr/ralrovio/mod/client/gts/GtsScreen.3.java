package fr.ralrovio.mod.client.gts;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.client.utils.ClientMiniMessageUtils;
import fr.ralrovio.mod.common.packet.server.GtsScreenPayload;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5632;
import net.minecraft.class_7833;

public final class GtsScreen extends class_437 implements TrainerMenuGuide.Host {
	private static final Set<String> PROFILE_NOTIFICATION_PAGES;
	private static final class_2960 REFRESH_BUTTON;
	private static final class_2960 REFRESH_BUTTON_HOVER;
	private static final class_2960 TOOLBAR_DROPDOWN_ARROW;
	private static final class_2960 SPLIT_INFO_ROW;

	private GtsScreenPayload payload;
	private String searchInput;
	private Modal modal = Modal.NONE;
	private Input input = Input.NONE;
	private boolean loading;
	private boolean loadingMore;
	private ToolbarDropdown toolbarDropdown = ToolbarDropdown.NONE;
	private List<class_2561> pendingTooltip = List.of();
	private Optional<class_5632> pendingTooltipData = Optional.empty();
	private boolean historyPriceGraphVisible;

	private enum ToolbarDropdown { NONE, FILTER, SORT }

	private enum Modal {
		NONE("", ""),
		BUY("screen.ralrovio.gts.modal.buy", "screen.ralrovio.gts.action.buy"),
		CANCEL("screen.ralrovio.gts.modal.cancel", "screen.ralrovio.gts.action.cancel"),
		CREATE("screen.ralrovio.gts.modal.create", "screen.ralrovio.gts.create.confirm"),
		INFO("screen.ralrovio.gts.modal.details", "screen.ralrovio.gts.action.close");

		private final String titleKey;
		private final String actionKey;

		Modal(String titleKey, String actionKey) {
			this.titleKey = titleKey;
			this.actionKey = actionKey;
		}
	}

	private enum Input { NONE, SEARCH, PRICE }

	/**
	 * Decides whether a side navigation entry gets an unread marker. Page and feature names are
	 * trimmed and lower-cased, so matching ignores case and surrounding spaces; a null or blank
	 * page, or no unread features, always yields false.
	 */
	private boolean isSideNavigationUnread(String page) {
		String sidePage = page == null ? "" : page.trim().toLowerCase(Locale.ROOT);
		if (sidePage.isBlank() || payload.unreadFeatures().isEmpty()) {
			return false;
		}
		for (String rawFeature : payload.unreadFeatures()) {
			String feature = rawFeature == null ? "" : rawFeature.trim().toLowerCase(Locale.ROOT);
			// A feature matches its page either by the bare page name or by the "nav.side." form.
			if (feature.equals(sidePage) || feature.equals("nav.side." + sidePage)) {
				return true;
			}
			boolean belongs = switch (sidePage) {
				// The profile page collects several sources: every page in
				// PROFILE_NOTIFICATION_PAGES, every top navigation entry, and any "profile."
				// feature.
				case "profile" -> PROFILE_NOTIFICATION_PAGES.contains(feature)
						|| feature.startsWith("nav.top.")
						|| feature.startsWith("profile.")
						|| hasDynamicFeatureScope(feature, PROFILE_NOTIFICATION_PAGES);
				case "quests" -> feature.startsWith("nav.quests.") || hasDynamicFeatureScope(feature, "quests");
				case "guilds" -> feature.startsWith("nav.guilds.") || hasDynamicFeatureScope(feature, "guilds");
				case "warps" -> feature.startsWith("nav.warps.") || hasDynamicFeatureScope(feature, "warps");
				// Unknown pages never match except by exact name above.
				default -> false;
			};
			if (belongs) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasDynamicFeatureScope(String feature, Set<String> scopes) {
		for (String scope : scopes) {
			if (hasDynamicFeatureScope(feature, scope)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A scope matches itself or anything under it after a dot. With scope "quests",
	 * "content.quests" and "control.quests.daily" match, but "content.questsx" does not.
	 */
	private static boolean hasDynamicFeatureScope(String feature, String scope) {
		return feature.equals("content." + scope)
				|| feature.startsWith("content." + scope + ".")
				|| feature.equals("control." + scope)
				|| feature.startsWith("control." + scope + ".");
	}

	private void renderToolbar(class_332 context, int mouseX, int mouseY) {
		// The search box saves 24 px on the right for the clear button only when that button is
		// showing.
		drawSearchInput(context, 88, 52, 262, 23, searchInput, "screen.ralrovio.gts.search", input == Input.SEARCH, searchClearVisible() ? 24 : 0);
		if (searchClearVisible()) {
			int clearX = searchClearX();
			int clearY = searchClearY();
			boolean clearHovered = isInside(mouseX, mouseY, clearX, clearY, 17, 17);
			drawCentered(context, class_2561.method_43470("\u00d7"), clearX + 8, clearY + 4, clearHovered ? 0xFFF2CF50 : 0xFFB9B9B9);
			if (clearHovered) {
				pendingTooltip = List.of(class_2561.method_43471("screen.ralrovio.gts.search.clear"));
			}
		}
		boolean filterHovered = isInside(mouseX, mouseY, 359, 52, 104, 23);
		drawPill(context, 359, 52, 104, 23, filterHovered || toolbarDropdown == ToolbarDropdown.FILTER);
		class_2561 filterName = class_2561.method_43471("screen.ralrovio.gts.filter." + displayedFilter().toLowerCase(Locale.ROOT));
		class_2561 filterLabel = isSellView()
				? class_2561.method_43469("screen.ralrovio.gts.sell_filter.label", filterName)
				: filterName;
		drawCenteredFitted(context, filterLabel, 404, 54, 79, 19, 0xFFFFFFFF);
		drawToolbarDropdownArrow(context, 359, 104, toolbarDropdown == ToolbarDropdown.FILTER);
		if (filterHovered) {
			pendingTooltip = List.of(class_2561.method_43471(isSellView()
					? "screen.ralrovio.gts.sell_filter.tooltip"
					: "screen.ralrovio.gts.filter.tooltip"));
		}
		// The sell view has no sorting, so its slot at x 470 holds the listing capacity pill.
		if (!isSellView()) {
			boolean sortHovered = isInside(mouseX, mouseY, 470, 52, 145, 23);
			drawPill(context, 470, 52, 145, 23, sortHovered || toolbarDropdown == ToolbarDropdown.SORT);
			drawCenteredFitted(context, class_2561.method_43471("screen.ralrovio.gts.sort." + displayedSort().toLowerCase(Locale.ROOT)), 536, 54, 120, 19, 0xFFFFFFFF);
			drawToolbarDropdownArrow(context, 470, 145, toolbarDropdown == ToolbarDropdown.SORT);
			if (sortHovered) {
				pendingTooltip = List.of(class_2561.method_43471("screen.ralrovio.gts.sort.tooltip"));
			}
		} else {
			renderSellCapacity(context, mouseX, mouseY);
		}
		// The hovered texture is 27 px at 620,50 and the normal one 23 px at 622,52; both share
		// one center, so hover only enlarges the button.
		boolean refreshHovered = isInside(mouseX, mouseY, 620, 50, 27, 27);
		if (refreshHovered) {
			drawTexture(context, REFRESH_BUTTON_HOVER, 620, 50, 27, 27, 60, 60);
			pendingTooltip = List.of(class_2561.method_43471("screen.ralrovio.gts.refresh"));
		} else {
			drawTexture(context, REFRESH_BUTTON, 622, 52, 23, 23, 52, 52);
		}
		renderHistoryScopeToggle(context, mouseX, mouseY);
	}

	/**
	 * The arrow is rotated around a fixed center 12 px from the pill's right edge: -90 degrees
	 * when open, 90 when closed. The texture is drawn at -3,-4 so its 6x9 body centers on that
	 * point.
	 */
	private void drawToolbarDropdownArrow(class_332 context, int x, int width, boolean open) {
		int centerX = x + width - 12;
		int centerY = 63;
		context.method_51448().method_22903();
		context.method_51448().method_46416(centerX, centerY, 0.0F);
		context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(open ? -90.0F : 90.0F));
		drawTexture(context, TOOLBAR_DROPDOWN_ARROW, -3, -4, 6, 9, 16, 24);
		context.method_51448().method_22909();
	}

	/**
	 * The dropdown draws after the main toolbar, so tooltips queued by widgets it covers are
	 * dropped first.
	 */
	private void renderToolbarDropdown(class_332 context, int mouseX, int mouseY) {
		pendingTooltip = List.of();
		pendingTooltipData = Optional.empty();
		String[] values = toolbarDropdownValues();
		int dropdownX = toolbarDropdownX();
		int dropdownWidth = toolbarDropdownWidth();
		String selectedValue = toolbarDropdown == ToolbarDropdown.SORT ? displayedSort() : displayedFilter();
		context.method_51448().method_22903();
		// Z 600 keeps the options above everything else, including the history graph at 500.
		context.method_51448().method_46416(0.0F, 0.0F, 600.0F);
		for (int index = 0; index < values.length; index++) {
			int optionY = toolbarDropdownOptionY(index);
			boolean hovered = isInside(mouseX, mouseY, dropdownX, optionY, dropdownWidth, 21);
			// Compared case-insensitively because option values are lower-cased only to build
			// translation keys.
			boolean selected = values[index].equalsIgnoreCase(selectedValue);
			String translationPrefix = toolbarDropdown == ToolbarDropdown.SORT
					? "screen.ralrovio.gts.sort."
					: "screen.ralrovio.gts.filter.";
			drawPill(context, dropdownX, optionY, dropdownWidth, 21, hovered);
			drawCenteredFitted(
					context,
					class_2561.method_43471(translationPrefix + values[index].toLowerCase(Locale.ROOT)),
					dropdownX + dropdownWidth / 2,
					optionY + 1,
					dropdownWidth - 12,
					19,
					selected ? 0xFFF2CF50 : 0xFFFFFFFF
			);
		}
		context.method_51448().method_22909();
	}

	private void renderSellCapacity(class_332 context, int mouseX, int mouseY) {
		int active = payload.activeListings();
		int maximum = payload.maximumListings();
		boolean full = listingLimitReached();
		drawPill(context, 470, 52, 145, 23, false);
		class_2561 label = class_2561.method_43471("screen.ralrovio.gts.listing_capacity.label");
		class_2561 fallback = class_2561.method_43469("screen.ralrovio.gts.listing_capacity", active, maximum);
		// displayText gets both "maximum" and "max" so either placeholder name works in the
		// display string; the translated fallback is used when no custom text exists.
		class_2561 capacity = displayText(
				full ? "toolbar.listing_capacity_full" : "toolbar.listing_capacity",
				fallback,
				"label", label,
				"current", active,
				"maximum", maximum,
				"max", maximum
		);
		// Red marks that the listing limit is reached.
		drawCenteredFitted(context, capacity, 542, 54, 135, 19, full ? 0xFFFF5A5A : 0xFFFFFFFF);
		if (isInside(mouseX, mouseY, 470, 52, 145, 23)) {
			class_2561 tooltip = class_2561.method_43469(
					full ? "screen.ralrovio.gts.listing_capacity.full" : "screen.ralrovio.gts.listing_capacity.tooltip",
					active,
					maximum
			);
			pendingTooltip = List.of(displayText(
					full ? "tooltip.listing_limit" : "tooltip.listing_capacity",
					tooltip,
					"text", tooltip,
					"current", active,
					"maximum", maximum,
					"max", maximum
			));
		}
	}

	private void renderHistoryScopeToggle(class_332 context, int mouseX, int mouseY) {
		if (!isHistoryView()) {
			return;
		}
		boolean hovered = isInside(mouseX, mouseY, 88, 79, 174, 20);
		drawPill(context, 88, 79, 174, 20, hovered);
		int checkboxX = 95;
		int checkboxY = 83;
		context.method_25294(checkboxX, checkboxY, checkboxX + 12, checkboxY + 12, 0xFF303030);
		drawBorder(context, checkboxX, checkboxY, 12, 12, hovered ? 0xFFFFFFFF : 0xFFAAAAAA);
		if (displayedOwnHistoryOnly()) {
			class_2561 checkmark = class_2561.method_43470("\u2713").method_27695(class_124.field_1060, class_124.field_1067);
			// The checkmark is drawn at 2x scale; its y offset centers twice the font height
			// within the 12 px box.
			drawCenteredScaled(context, checkmark, checkboxX + 6, checkboxY + (12 - field_22793.field_2000 * 2) / 2, 0xFFFFFFFF, 2.0F);
		}
		drawLeftFitted(context, class_2561.method_43471("screen.ralrovio.gts.history.own_only"), checkboxX + 12 + 7, 79, 135, 20, 0xFFFFFFFF, 0.65F);
		// Statistics and graph icon are skipped during loading, but the own-history toggle stays
		// visible.
		if (loading) {
			return;
		}
		GtsScreenPayload.PriceStatistics statistics = payload.priceStatistics();
		if (statistics != null && statistics.available()) {
			renderHistoryStatistic(context, mouseX, mouseY, 270, class_2561.method_43471("screen.ralrovio.gts.history.stats.seven_short"), class_2561.method_43471("screen.ralrovio.gts.history.stats.seven_title"), statistics.sevenDays());
			renderHistoryStatistic(context, mouseX, mouseY, 461, class_2561.method_43471("screen.ralrovio.gts.history.stats.thirty_short"), class_2561.method_43471("screen.ralrovio.gts.history.stats.thirty_title"), statistics.thirtyDays());
			renderHistoryPriceGraphIcon(context, mouseX, mouseY);
		}
	}

	private void renderHistoryStatistic(
			class_332 context,
			int mouseX,
			int mouseY,
			int x,
			class_2561 label,
			class_2561 title,
			GtsScreenPayload.PriceStatisticsWindow statistics
	) {
		boolean hovered = isInside(mouseX, mouseY, x, 79, 185, 20);
		drawTexture(context, SPLIT_INFO_ROW, x, 79, 185, 20, 451, 44);
		int labelWidth = 73;
		drawLeftFitted(context, label, x + 8, 79, labelWidth, 20, 0xFFFFFFFF, 0.65F);
		// A missing window or zero sales shows the short no-data text in place of an average.
		boolean hasSales = statistics != null && statistics.sales() > 0L;
		class_2561 average = hasSales
				? ClientMiniMessageUtils.toNative(statistics.averagePrice())
				: class_2561.method_43471("screen.ralrovio.gts.history.stats.no_data_short");
		class_2561 formattedAverage = displayText("history.stats.card", average, "average", average, "price", average, "period", label);
		// The value area is 185 - 73 - 29 = 83 px wide, right-aligned 8 px inside the row, leaving
		// room for the 73 px label at x + 8.
		drawRightFitted(context, formattedAverage, x + 185 - 8, 79, 185 - labelWidth - 29, 20, 0xFFFFFFFF, 0.65F);
		if (hovered) {
			pendingTooltip = historyStatisticsTooltip(title, statistics);
			pendingTooltipData = Optional.empty();
		}
	}

	/**
	 * Returns an immutable list: a title line and then either min, max, average and sample counts,
	 * or a single no-data line.
	 */
	private List<class_2561> historyStatisticsTooltip(class_2561 title, GtsScreenPayload.PriceStatisticsWindow statistics) {
		List<class_2561> tooltip = new ArrayList<>();
		tooltip.add(displayText("history.stats.tooltip.title", title, "text", title, "period", title));
		if (statistics != null && statistics.sales() > 0L) {
			addHistoryStatisticTooltipLine(tooltip, "minimum", class_2561.method_43471("screen.ralrovio.gts.history.stats.minimum"), statistics.minimumPrice());
			addHistoryStatisticTooltipLine(tooltip, "maximum", class_2561.method_43471("screen.ralrovio.gts.history.stats.maximum"), statistics.maximumPrice());
			addHistoryStatisticTooltipLine(tooltip, "average", class_2561.method_43471("screen.ralrovio.gts.history.stats.average"), statistics.averagePrice());
			class_2561 samples = class_2561.method_43469("screen.ralrovio.gts.history.stats.samples", statistics.sales(), statistics.units());
			tooltip.add(displayText("history.stats.tooltip.samples", samples, "text", samples, "sales", statistics.sales(), "units", statistics.units()));
			return List.copyOf(tooltip);
		}
		class_2561 empty = class_2561.method_43471("screen.ralrovio.gts.history.stats.no_data");
		tooltip.add(displayText("history.stats.tooltip.empty", empty, "text", empty));
		return List.copyOf(tooltip);
	}

	private void addHistoryStatisticTooltipLine(List<class_2561> tooltip, String key, class_2561 label, String priceText) {
		class_2561 price = ClientMiniMessageUtils.toNative(priceText);
		// Fallback reads "label: price" for when no display text exists under the tooltip key.
		class_2561 fallback = class_2561.method_43473().method_10852(label).method_27693(": ").method_10852(price);
		tooltip.add(displayText("history.stats.tooltip." + key, fallback, "label", label, "price", price, "value", price));
	}

	// The graph stays open while the icon or, once open, the graph panel itself is hovered.
	private void updateHistoryPriceGraphVisibility(int mouseX, int mouseY) {
		if (!historyPriceGraphEligible()) {
			historyPriceGraphVisible = false;
			return;
		}
		// The hit box is 19 px tall against the 17 px icon, so the pointer can move from icon to
		// panel, whose top edge is y 99, without the graph closing.
		boolean iconOrBridgeHovered = isInside(mouseX, mouseY, 653, 80, 17, 19);
		// The panel area only keeps the graph open once it is visible; hovering that empty area
		// alone never opens it.
		boolean panelHovered = historyPriceGraphVisible && isInside(mouseX, mouseY, 366, 99, 304, 140);
		historyPriceGraphVisible = iconOrBridgeHovered || panelHovered;
	}

	/**
	 * The graph is hidden whenever a load is running, a modal is open, or no statistics are
	 * available, so it never shows stale or absent data.
	 */
	private boolean historyPriceGraphEligible() {
		return !loading
				&& !loadingMore
				&& modal == Modal.NONE
				&& isHistoryView()
				&& payload != null
				&& payload.priceStatistics() != null
				&& payload.priceStatistics().available();
	}

	/**
	 * Matches updateHistoryPriceGraphVisibility's areas, so clicks on the icon or on an open graph
	 * are taken by the graph and not passed to whatever lies beneath.
	 */
	private boolean historyPriceGraphConsumes(int mouseX, int mouseY) {
		if (!historyPriceGraphEligible()) {
			return false;
		}
		return isInside(mouseX, mouseY, 653, 80, 17, 19)
				|| (historyPriceGraphVisible && isInside(mouseX, mouseY, 366, 99, 304, 140));
	}

	private void renderHistoryPriceGraphIcon(class_332 context, int mouseX, int mouseY) {
		// The icon stays highlighted while the graph is open, even once the pointer has moved onto
		// the panel.
		boolean hovered = historyPriceGraphVisible || isInside(mouseX, mouseY, 653, 80, 17, 17);
		int axisColor = hovered ? 0xFFD8D8D8 : 0xFF888888;
		int lineColor = hovered ? 0xFF95E55D : 0xFFB8B8B8;
		int left = 655;
		int bottom = 95;
		context.method_51448().method_22903();
		// Z 80 lifts the icon above the statistic rows drawn just before it.
		context.method_51448().method_46416(0.0F, 0.0F, 80.0F);
		context.method_25294(left, 82, left + 1, bottom + 1, axisColor);
		context.method_25294(left, bottom, left + 14, bottom + 1, axisColor);
		drawPixelLine(context, left + 2, bottom - 2, left + 5, bottom - 6, lineColor, 1);
		drawPixelLine(context, left + 5, bottom - 6, left + 8, bottom - 4, lineColor, 1);
		drawPixelLine(context, left + 8, bottom - 4, left + 12, bottom - 10, lineColor, 1);
		context.method_51448().method_22909();
	}

	private void renderHistoryPriceGraph(class_332 context, int mouseX, int mouseY) {
		GtsScreenPayload.PriceStatistics statistics = payload.priceStatistics();
		// Only days with at least one sale and a positive average are plotted, in ascending
		// dayOffset order so the line runs left to right; days without data leave a gap bridged by
		// a straight segment.
		List<GtsScreenPayload.PriceGraphPoint> points = statistics.graph().stream()
				.filter(point -> point.sales() > 0L && point.average() > 0.0D)
				.sorted(Comparator.comparingInt(GtsScreenPayload.PriceGraphPoint::dayOffset))
				.toList();
		// The graph is drawn last and covers the toolbar, so tooltips queued underneath are
		// cleared; only a hovered graph point may set a new one.
		pendingTooltip = List.of();
		pendingTooltipData = Optional.empty();
		context.method_51448().method_22903();
		// Z 500 puts the graph panel above the toolbar and the listing grid; it stays below the
		// dropdown at 600.
		context.method_51448().method_46416(0.0F, 0.0F, 500.0F);
		context.method_25294(366, 99, 670, 239, 0xFF3D3D3D);
		drawBorder(context, 366, 99, 304, 140, 0xFF686868);
		context.method_25294(367, 122, 669, 123, 0xFF595959);
		class_2561 title = class_2561.method_43471("screen.ralrovio.gts.history.graph.title");
		drawCenteredFitted(context, displayText("history.graph.title", title, "text", title), 518, 102, 288, 18, 0xFFF2CF50, 0.65F);
		// The pose push above must be popped on this early return too, or later draws would
		// inherit the 500 z offset.
		if (points.isEmpty()) {
			class_2561 empty = class_2561.method_43471("screen.ralrovio.gts.history.graph.no_data");
			drawCenteredFitted(context, displayText("history.graph.empty", empty, "text", empty), 518, 154, 280, 35, 0xFFB9B9B9, 0.65F);
			context.method_51448().method_22909();
			return;
		}
		// The list is non-empty here, so min and max always find a value; orElse only satisfies
		// the Optional API. Extremes are chosen by average, and their preformatted averagePrice
		// strings label the top and bottom of the axis.
		GtsScreenPayload.PriceGraphPoint minimum = points.stream().min(Comparator.comparingDouble(GtsScreenPayload.PriceGraphPoint::average)).orElse(points.getFirst());
		GtsScreenPayload.PriceGraphPoint maximum = points.stream().max(Comparator.comparingDouble(GtsScreenPayload.PriceGraphPoint::average)).orElse(points.getFirst());
		double minimumValue = minimum.average();
		double maximumValue = maximum.average();
		for (int index = 0; index < 3; index++) {
			// The three grid rows are spaced 33 px apart across the 66 px plot height: index 0, 1,
			// 2 gives y = 131, 164, 197, so the last row lines up with the x axis drawn at 197.
			int gridY = 131 + Math.round(index * 66 / 2.0F);
			context.method_25294(435, gridY, 659, gridY + 1, 0xFF595959);
		}
		context.method_25294(435, 131, 436, 198, 0xFF888888);
		context.method_25294(435, 197, 659, 198, 0xFF888888);
		class_2561 maximumPrice = ClientMiniMessageUtils.toNative(maximum.averagePrice());
		class_2561 minimumPrice = ClientMiniMessageUtils.toNative(minimum.averagePrice());
		drawRightFitted(context, maximumPrice, 428, 126, 58, 12, 0xFFFFFFFF, 0.5F);
		drawRightFitted(context, minimumPrice, 428, 191, 58, 12, 0xFFFFFFFF, 0.5F);
		int previousX = -1;
		int previousY = -1;
		for (GtsScreenPayload.PriceGraphPoint point : points) {
			int pointX = historyGraphPointX(point.dayOffset());
			int pointY = historyGraphPointY(point.average(), minimumValue, maximumValue);
			// previousX starts at -1 so the first point only sets the start of the line; pointX is
			// assumed never negative.
			if (previousX >= 0) {
				drawPixelLine(context, previousX, previousY, pointX, pointY, 0xFF95E55D, 1);
			}
			previousX = pointX;
			previousY = pointY;
		}
		GtsScreenPayload.PriceGraphPoint hoveredPoint = null;
		int hoveredDistance = Integer.MAX_VALUE;
		// Hit testing is a second pass so that point markers draw on top of the line. Each point
		// has an 11x11 box; when boxes overlap, the point with the smallest squared distance to
		// the cursor wins the tooltip.
		for (GtsScreenPayload.PriceGraphPoint point : points) {
			int pointX = historyGraphPointX(point.dayOffset());
			int pointY = historyGraphPointY(point.average(), minimumValue, maximumValue);
			boolean hovered = isInside(mouseX, mouseY, pointX - 5, pointY - 5, 11, 11);
			int distance = (mouseX - pointX) * (mouseX - pointX) + (mouseY - pointY) * (mouseY - pointY);
			if (hovered && distance < hoveredDistance) {
				hoveredPoint = point;
				hoveredDistance = distance;
			}
			int pointColor = hovered ? 0xFFFFFFFF : 0xFFF2CF50;
			context.method_25294(pointX - 1, pointY - 1, pointX + 2, pointY + 2, pointColor);
		}
		class_2561 oldest = class_2561.method_43471("screen.ralrovio.gts.history.graph.oldest");
		class_2561 today = class_2561.method_43471("screen.ralrovio.gts.history.graph.today");
		drawLeftFitted(context, displayText("history.graph.axis", oldest, "text", oldest), 435, 201, 74, 12, 0xFFB9B9B9, 0.55F);
		drawRightFitted(context, displayText("history.graph.axis", today, "text", today), 659, 201, 74, 12, 0xFFB9B9B9, 0.55F);
		// points is sorted by dayOffset, so the last entry is the newest day with sales.
		GtsScreenPayload.PriceGraphPoint latest = points.getLast();
		class_2561 latestLabel = class_2561.method_43471("screen.ralrovio.gts.history.graph.latest");
		class_2561 latestPrice = ClientMiniMessageUtils.toNative(latest.averagePrice());
		class_2561 latestFallback = class_2561.method_43473().method_10852(latestLabel).method_27693(": ").method_10852(latestPrice);
		drawCenteredFitted(context, displayText("history.graph.latest", latestFallback, "text", latestFallback, "label", latestLabel, "price", latestPrice, "value", latestPrice), 518, 219, 286, 16, 0xFFFFFFFF, 0.55F);
		if (hoveredPoint != null) {
			pendingTooltip = historyGraphPointTooltip(hoveredPoint);
			pendingTooltipData = Optional.empty();
		}
		context.method_51448().method_22909();
	}

}
