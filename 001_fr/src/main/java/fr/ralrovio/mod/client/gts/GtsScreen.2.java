package fr.ralrovio.mod.client.gts;
import com.cobblemon.mod.common.client.gui.ExitButton;
import com.cobblemon.mod.common.client.gui.summary.Summary;
import com.cobblemon.mod.common.client.gui.summary.SummaryButton;
import com.cobblemon.mod.common.client.gui.summary.widgets.NicknameEntryWidget;
import com.cobblemon.mod.common.client.gui.summary.widgets.screens.SummaryTab;
import com.cobblemon.mod.common.client.gui.summary.widgets.screens.moves.MoveSlotWidget;
import com.cobblemon.mod.common.client.gui.summary.widgets.screens.moves.MovesWidget;
import com.cobblemon.mod.common.client.gui.summary.widgets.screens.moves.ReorderMoveButton;
import com.cobblemon.mod.common.client.gui.summary.widgets.screens.moves.SwapMoveButton;
import com.cobblemon.mod.common.client.gui.summary.widgets.screens.stats.StatWidget;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerHubScreen;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.common.packet.server.GtsPokemonSummaryPayload;
import fr.ralrovio.mod.common.packet.server.GtsScreenPayload;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_5632;

public final class GtsScreen extends class_437 implements TrainerMenuGuide.Host {
	private static final class_2960 BACKGROUND;
	private static final class_2960 TOP_BUTTON;
	private static final class_2960 TOP_BUTTON_HOVER;
	private static final class_2960 SIDE_BUTTON;
	private static final class_2960 SIDE_BUTTON_HOVER;
	private static GtsScreen suspendedForPokemonSummary;
	private static GtsScreen suspendedForPublicProfile;
	private static boolean pokemonSummaryRemoved;

	private GtsScreenPayload payload;
	private TrainerMenuGuide menuGuide;
	private String searchInput;
	private Modal modal = Modal.NONE;
	private Input input = Input.NONE;
	private GtsScreenPayload.ListingEntry selectedListing;
	private boolean loading;
	private boolean loadingMore;
	private boolean mutationPending;
	private boolean resetPending;
	private double scrollOffset;
	private double targetScrollOffset;
	private int loadedThroughPage;
	private boolean draggingModalPokemon;
	private boolean pokemonSummaryPending;
	private boolean openingPokemonSummary;
	private boolean openingPublicProfile;
	private UUID pendingProfileId;
	private long profileRequestedAt;
	private final Map<Integer, List<GtsScreenPayload.ListingEntry>> listingPages = new HashMap<>();
	private final Map<Integer, List<GtsScreenPayload.SellableEntry>> sellablePages = new HashMap<>();
	private final List<GtsScreenPayload.ListingEntry> loadedListings = new ArrayList<>();
	private final List<GtsScreenPayload.SellableEntry> loadedSellables = new ArrayList<>();
	private List<class_2561> pendingTooltip = List.of();
	private Optional<class_5632> pendingTooltipData = Optional.empty();
	private boolean historyPriceGraphVisible;

	private enum View {
		MARKET("screen.ralrovio.gts.tab.market"),
		MY_LISTINGS("screen.ralrovio.gts.tab.listings"),
		HISTORY("screen.ralrovio.gts.tab.history"),
		SELL("screen.ralrovio.gts.tab.sell");

		private final String translationKey;

		View(String translationKey) {
			this.translationKey = translationKey;
		}

		private static View from(String value) {
			try {
				return valueOf(value == null ? "MARKET" : value.toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException ignored) {
				return MARKET;
			}
		}
	}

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

	private enum Input {
		NONE,
		SEARCH,
		PRICE
	}

	public static void open(GtsScreenPayload payload) {
		class_310 client = class_310.method_1551();
		if (suspendedForPublicProfile != null && suspendedForPublicProfile.openingPublicProfile && !(client.field_1755 instanceof GtsScreen)) {
			suspendedForPublicProfile.apply(payload);
			return;
		}
		if (suspendedForPokemonSummary != null && suspendedForPokemonSummary.openingPokemonSummary && !(client.field_1755 instanceof GtsScreen)) {
			suspendedForPokemonSummary.apply(payload);
			return;
		}
		if (client.field_1755 instanceof GtsScreen screen) {
			screen.apply(payload);
			return;
		}
		suspendedForPokemonSummary = null;
		suspendedForPublicProfile = null;
		pokemonSummaryRemoved = false;
		client.method_1507(new GtsScreen(payload));
		TrainerGuiSounds.playOpening("shop.open", client.field_1755);
	}

	public void suspendForPublicProfile() {
		openingPublicProfile = true;
		pendingProfileId = null;
		profileRequestedAt = 0L;
		suspendedForPublicProfile = this;
	}

	public void resumeFromPublicProfile() {
		if (suspendedForPublicProfile == this) {
			suspendedForPublicProfile = null;
		}
		openingPublicProfile = false;
		class_310.method_1551().method_1507(this);
	}

	public void cancelPublicProfileReturn() {
		if (suspendedForPublicProfile == this) {
			suspendedForPublicProfile = null;
		}
		openingPublicProfile = false;
		sendClose();
	}

	public static void openPokemonSummary(GtsPokemonSummaryPayload payload) {
		class_310 client = class_310.method_1551();
		if (!(client.field_1755 instanceof GtsScreen screen)
			|| !screen.pokemonSummaryPending
			|| screen.selectedListing == null
			|| !screen.selectedListing.id().equals(payload.listingId())) {
			return;
		}
		screen.openNativePokemonSummary(payload);
	}

	public static void clientTick(class_310 client) {
		GtsScreen suspended = suspendedForPokemonSummary;
		if (suspended == null) {
			return;
		}
		if (client.field_1755 instanceof Summary summary) {
			enforceReadOnlySummaryWidgets(summary);
		}
		if (!pokemonSummaryRemoved) {
			return;
		}
		suspendedForPokemonSummary = null;
		pokemonSummaryRemoved = false;
		suspended.openingPokemonSummary = false;
		suspended.pokemonSummaryPending = false;
		if (client.method_1562() == null) {
			return;
		}
		if (client.field_1755 == null) {
			client.method_1507(suspended);
		} else if (client.field_1755 != suspended) {
			suspended.sendClose();
		}
	}

	private void openNativePokemonSummary(GtsPokemonSummaryPayload summaryPayload) {
		class_310 client = class_310.method_1551();
		pokemonSummaryPending = false;
		openingPokemonSummary = true;
		suspendedForPokemonSummary = this;
		pokemonSummaryRemoved = false;
		try {
			Summary.Companion.open(List.of(summaryPayload.pokemon()), false, 0);
			class_437 summary = client.field_1755;
			if (!(summary instanceof Summary)) {
				throw new IllegalStateException("Cobblemon did not open its summary screen");
			}
		} catch (RuntimeException exception) {
			suspendedForPokemonSummary = null;
			pokemonSummaryRemoved = false;
			openingPokemonSummary = false;
			if (client.field_1755 != this) {
				client.method_1507(this);
			}
		}
	}

	public static void afterScreenInit(class_437 screen) {
		GtsScreen suspended = suspendedForPokemonSummary;
		if (!(screen instanceof Summary) || suspended == null || !suspended.openingPokemonSummary) {
			return;
		}
		screen.method_25395(null);
		enforceReadOnlySummaryWidgets(screen);
		ScreenMouseEvents.allowMouseClick(screen)
			.register((ScreenMouseEvents.AllowMouseClick) GtsScreen::allowReadOnlySummaryClick);
		// Only Escape (256) and the inventory key may close the read-only summary.
		ScreenKeyboardEvents.allowKeyPress(screen)
			.register((ScreenKeyboardEvents.AllowKeyPress) (ignored, key, scanCode, modifiers) ->
				key == 256 || class_310.method_1551().field_1690.field_1822.method_1417(key, scanCode));
		ScreenEvents.remove(screen).register((ScreenEvents.Remove) removed -> {
			if (suspendedForPokemonSummary == suspended) {
				pokemonSummaryRemoved = true;
			}
		});
	}

	private static void enforceReadOnlySummaryWidgets(class_437 screen) {
		for (class_364 child : screen.method_25396()) {
			if (child instanceof NicknameEntryWidget nickname) {
				nickname.method_1888(false);
				continue;
			}
			if (child instanceof SummaryButton button) {
				button.field_22763 = false;
				button.field_22764 = false;
				continue;
			}
			if (!(child instanceof MovesWidget moves)) {
				continue;
			}
			for (class_364 nested : moves.getChildren()) {
				if (!(nested instanceof MoveSlotWidget slot)) {
					continue;
				}
				for (class_364 control : slot.getChildren()) {
					if (control instanceof ReorderMoveButton reorder) {
						reorder.field_22763 = false;
						reorder.field_22764 = false;
					} else if (control instanceof SwapMoveButton swap) {
						swap.field_22763 = false;
						swap.field_22764 = false;
					}
				}
			}
		}
	}

	private static boolean allowReadOnlySummaryClick(class_437 screen, double mouseX, double mouseY, int button) {
		if (button != 0) {
			return false;
		}
		for (class_364 child : screen.method_25396()) {
			if ((child instanceof SummaryTab || child instanceof ExitButton)
				&& child instanceof class_339 widget
				&& widget.method_25405(mouseX, mouseY)) {
				return true;
			}
			if (child instanceof StatWidget stats) {
				if (stats.method_25405(mouseX, mouseY)) {
					return true;
				}
				for (class_364 nested : stats.getChildren()) {
					if (nested instanceof class_339 widget && widget.method_25405(mouseX, mouseY)) {
						return true;
					}
				}
			}
			if (child instanceof MovesWidget moves) {
				for (class_364 nested : moves.getChildren()) {
					if (nested instanceof MoveSlotWidget slot
						&& isInside(mouseX, mouseY, slot.method_46426(), slot.method_46427(),
							slot.method_25368(), slot.method_25364())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void apply(GtsScreenPayload updated) {
		boolean sameDataSet = sameDataSet(payload, updated);
		boolean revisionChanged = payload != null && payload.revision() != updated.revision();
		boolean resultSizeChanged = payload != null && !updated.append() && payload.totalEntries() != updated.totalEntries();
		boolean firstBatchChanged = sameDataSet && firstBatchIdentityChanged(updated);

		if (updated.append() && !sameDataSet) {
			payload = updated;
			clearPendingNavigationFeedback();
			loading = false;
			loadingMore = false;
			navigate(updated.view(), updated.query(), updated.filter(), updated.sort());
			return;
		}

		payload = updated;
		clearPendingNavigationFeedback();
		if (modal == Modal.CREATE && listingLimitReached()) {
			closeModal();
		}
		boolean passiveRefresh = sameDataSet && !resetPending
			&& !updated.actionComplete() && (revisionChanged || resultSizeChanged || firstBatchChanged);
		boolean reset = !sameDataSet || resetPending || updated.actionComplete()
			|| (!passiveRefresh && (revisionChanged || resultSizeChanged || firstBatchChanged));
		if (reset) {
			resetLoadedEntries(updated);
		} else if (!updated.append() || updated.page() <= loadedThroughPage + 1) {
			storePayloadPage(updated);
			rebuildLoadedEntries();
		}
		if (!passiveRefresh && input != Input.SEARCH) {
			searchInput = updated.query();
		}
		loading = false;
		loadingMore = false;
		resetPending = false;
		if (updated.actionComplete()) {
			mutationPending = false;
			pokemonSummaryPending = false;
			modal = Modal.NONE;
			input = Input.NONE;
			draggingModalPokemon = false;
			clearModalPokemonWidget();
		}
		clampScroll();
	}

	private void resetLoadedEntries(GtsScreenPayload page) {
		listingPages.clear();
		sellablePages.clear();
		scrollOffset = 0;
		targetScrollOffset = 0;
		storePayloadPage(page);
		rebuildLoadedEntries();
	}

	private void storePayloadPage(GtsScreenPayload page) {
		listingPages.keySet().removeIf(index -> index > page.totalPages());
		sellablePages.keySet().removeIf(index -> index > page.totalPages());
		if ("SELL".equalsIgnoreCase(page.view())) {
			sellablePages.put(page.page(), List.copyOf(page.sellables()));
		} else {
			listingPages.put(page.page(), List.copyOf(page.listings()));
		}
	}

	private void rebuildLoadedEntries() {
		loadedListings.clear();
		loadedSellables.clear();
		loadedThroughPage = 0;
		LinkedHashSet<String> listingIds = new LinkedHashSet<>();
		LinkedHashSet<String> sellableIds = new LinkedHashSet<>();
		boolean sellView = "SELL".equalsIgnoreCase(payload.view());
		for (int page = 1; page <= payload.totalPages(); page++) {
			if (sellView) {
				List<GtsScreenPayload.SellableEntry> entries = sellablePages.get(page);
				if (entries == null) {
					return;
				}
				for (GtsScreenPayload.SellableEntry entry : entries) {
					String key = entry.sourceType() + "\u0000" + entry.sourceId();
					if (sellableIds.add(key)) {
						loadedSellables.add(entry);
					}
				}
			} else {
				List<GtsScreenPayload.ListingEntry> entries = listingPages.get(page);
				if (entries == null) {
					return;
				}
				for (GtsScreenPayload.ListingEntry entry : entries) {
					if (listingIds.add(entry.id())) {
						loadedListings.add(entry);
					}
				}
			}
			loadedThroughPage = page;
		}
	}

	private static boolean sameDataSet(GtsScreenPayload first, GtsScreenPayload second) {
		return first != null && second != null
			&& first.view().equalsIgnoreCase(second.view())
			&& first.query().equals(second.query())
			&& first.filter().equalsIgnoreCase(second.filter())
			&& first.sort().equalsIgnoreCase(second.sort())
			&& first.ownHistoryOnly() == second.ownHistoryOnly();
	}

	private boolean firstBatchIdentityChanged(GtsScreenPayload updated) {
		if (updated.append() || updated.page() != 1) {
			return false;
		}
		if ("SELL".equalsIgnoreCase(updated.view())) {
			List<GtsScreenPayload.SellableEntry> current = sellablePages.get(1);
			return current != null && !sellableIdentity(current).equals(sellableIdentity(updated.sellables()));
		}
		List<GtsScreenPayload.ListingEntry> current = listingPages.get(1);
		return current != null && !current.stream().map(GtsScreenPayload.ListingEntry::id).toList()
			.equals(updated.listings().stream().map(GtsScreenPayload.ListingEntry::id).toList());
	}

	private static List<String> sellableIdentity(List<GtsScreenPayload.SellableEntry> entries) {
		return entries.stream().map(entry -> entry.sourceType() + "\u0000" + entry.sourceId()).toList();
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		startMenuGuideIfReady();
		RalrovioMenuBackground.drawScreenDim(context, field_22789, field_22790);
		int localMouseX = hasMenuGuide() ? -10000 : localX(mouseX);
		int localMouseY = hasMenuGuide() ? -10000 : localY(mouseY);
		pendingTooltip = List.of();
		pendingTooltipData = Optional.empty();
		updateHistoryPriceGraphVisibility(localMouseX, localMouseY);
		animateScroll();
		context.method_51448().method_22903();
		context.method_51448().method_46416(guiX(), guiY(), 0);
		float scale = (float) guiScale();
		context.method_51448().method_22905(scale, scale, 1);
		drawTexture(context, BACKGROUND, 0, 4, 740, 436, 1480, 872);
		renderNavigation(context, localMouseX, localMouseY);
		renderToolbar(context, localMouseX, localMouseY);
		if (loading) {
			renderLoadingState(context);
		} else {
			int contentMouseX = toolbarDropdownOpen() ? -10000 : localMouseX;
			int contentMouseY = toolbarDropdownOpen() ? -10000 : localMouseY;
			renderCards(context, contentMouseX, contentMouseY);
			if (historyPriceGraphVisible && !toolbarDropdownOpen()) {
				renderHistoryPriceGraph(context, localMouseX, localMouseY);
			}
		}
		if (toolbarDropdownOpen() && modal == Modal.NONE) {
			renderToolbarDropdown(context, localMouseX, localMouseY);
		}
		if (modal != Modal.NONE) {
			pendingTooltip = List.of();
			pendingTooltipData = Optional.empty();
			renderModal(context, localMouseX, localMouseY, delta);
		}
		context.method_51448().method_22909();
		super.method_25394(context, mouseX, mouseY, delta);
		if (hasMenuGuide()) {
			context.method_51448().method_22903();
			context.method_51448().method_46416(guiX(), guiY(), 1200);
			context.method_51448().method_22905(scale, scale, 1);
			menuGuide.render(context, field_22793, localX(mouseX), localY(mouseY),
				localX(0), localY(0), localX(field_22789) + 1, localY(field_22790) + 1);
			context.method_51448().method_22909();
		} else if (!pendingTooltip.isEmpty()) {
			context.method_51448().method_22903();
			context.method_51448().method_46416(0, 0, 1000);
			context.method_51437(field_22793, pendingTooltip, pendingTooltipData, mouseX, mouseY);
			context.method_51448().method_22909();
		}
	}

	@Override
	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
	}

	private void renderNavigation(class_332 context, int mouseX, int mouseY) {
		View current = displayedView();
		View[] views = View.values();
		for (int index = views.length - 1; index >= 0; index--) {
			int x = tabX(index);
			boolean interactive = index < views.length;
			boolean hovered = interactive && isInside(mouseX, mouseY, x, 0, 104, 26);
			boolean selected = interactive && current == views[index];
			drawTexture(context, selected || hovered ? TOP_BUTTON_HOVER : TOP_BUTTON,
				x, 0, 104, 26, 208, 52);
		}
		int selectedIndex = current.ordinal();
		drawTexture(context, TOP_BUTTON_HOVER, tabX(selectedIndex), 0, 104, 26, 208, 52);

		for (int index = 0; index < views.length; index++) {
			class_2561 label = class_2561.method_43471(views[index].translationKey);
			drawCenteredScaled(context, label, tabX(index) + 52 + (index == 0 ? 0 : 1), 9,
				current == views[index] ? 0xFF444444 : 0xFF555555, fittedTopTabTextScale(label));
		}

		List<TrainerMenuLayout.SideNavEntry> sideTabs = TrainerMenuLayout.visibleSideTabs();
		for (int index = 0; index < sideTabs.size(); index++) {
			int y = TrainerMenuLayout.sideTabY(index);
			boolean hasPage = index < sideTabs.size();
			TrainerMenuLayout.SideNavEntry tab = hasPage ? sideTabs.get(index) : null;
			boolean selected = hasPage && "gts".equals(tab.page());
			boolean hovered = hasPage && isInside(mouseX, mouseY, 8, y, 40, 40);
			drawTexture(context, selected || hovered ? SIDE_BUTTON_HOVER : SIDE_BUTTON,
				8, y, 40, 40, 80, 80);
			if (hasPage) {
				boolean guildIcon = "guilds".equals(tab.page());
				boolean boutiqueIcon = "boutique".equals(tab.page());
				int iconWidth = guildIcon ? 24 : 32;
				int iconHeight = guildIcon ? 25 : 32;
				int textureWidth = guildIcon ? 40 : "navigation".equals(tab.page()) ? 16
					: boutiqueIcon ? 64 : 32;
				int textureHeight = guildIcon ? 42 : "navigation".equals(tab.page()) ? 16
					: boutiqueIcon ? 64 : 32;
				drawTexture(context, tab.icon(),
					8 + (40 - iconWidth) / 2,
					y + (40 - iconHeight) / 2,
					iconWidth, iconHeight, textureWidth, textureHeight);
				if (isSideNavigationUnread(tab.page())) {
					TrainerHubScreen.drawNewFeatureIndicator(context, 38, y);
				}
				if (hovered) {
					pendingTooltip = List.of(tab.label());
				}
			}
		}
	}

}
