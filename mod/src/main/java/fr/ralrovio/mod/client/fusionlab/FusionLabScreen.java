/*
 * Draws the fusion lab panel on a fixed 740 by 440 canvas that is scaled and centred on screen,
 * and turns clicks into action payloads sent to the server. Server state arrives through receive,
 * which either opens the panel or hands the payload to accept, where the tab, notice and popups
 * are adjusted; the render method then redraws everything from that state on every frame. While
 * drawing, each clickable area registers a Hit, and the mouse handler tests those hits newest
 * first, so the list built by the last frame decides what a click does. Shown times come from
 * serverNow and clock, which shift server timestamps by the local time elapsed since the last
 * state arrived, and the tick handler asks for a refresh once an incubation ends or the next draw
 * passes.
 */
package fr.ralrovio.mod.client.fusionlab;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerHubScreen;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.horde.HordeCatalog;
import fr.ralrovio.mod.common.packet.client.FusionLabActionPayload;
import fr.ralrovio.mod.common.packet.server.FusionLabStatePayload;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

/**
 * Laboratoire de Fusion : cartes des fusions proposees a l'onglet « Laboratoire »
 * (sacrifier son equipe pour creer une fusion), incubateur a l'onglet « Incubateur ».
 */
public final class FusionLabScreen extends class_437 {

	/**
	 * Size of the logical canvas; every coordinate drawn below is in these units and the whole
	 * canvas is scaled once in the render method.
	 */
	private static final int BASE_WIDTH = 740;
	private static final int BASE_HEIGHT = 440;
	/**
	 * Prefix shared by every translation key built through tr.
	 */
	private static final String KEY = "screen.ralrovio.fusion_lab.";

	// Palette du panneau (texte blanc/gris, accents pastel).
	private static final int WHITE = 0xFFFFFFFF;
	private static final int LABEL = 0xFF8A8A8A;
	private static final int LIGHT = 0xFFAAAAAA;
	private static final int SOFT = 0xFFC8C8C8;
	private static final int GREEN = 0xFF8AD22A;
	private static final int CYAN = 0xFF66DDED;
	private static final int YELLOW = 0xFFF4EC97;
	private static final int RED = 0xFFEB6262;
	private static final int TAB_ON = 0xFF333333;
	private static final int TAB_OFF = 0xFF555555;

	/**
	 * Tab indexes, also used as multipliers for the tab art position (80 + tab * 82), so their
	 * values must stay 0 and 1.
	 */
	private static final int LAB = 0;
	private static final int INCUBATOR = 1;
	/** Haut des cartes du laboratoire. */
	private static final float CARD_Y = 79F;
	/** Hauteur des cartes du laboratoire, boutons compris. */
	private static final float CARD_H = 334F;

	/** Zone utile du panneau. */
	private static final float CONTENT_X = 88F;
	private static final float CONTENT_W = 614F;

	/** Espace entre deux cartes. */
	private static final float GAP = 7F;

	/** Duree des annonces (5 s). */
	private static final long NOTICE_MILLIS = 5_000L;

	/**
	 * Formats local times as hours and minutes; fed by clock after the server timestamp has been
	 * shifted to local time.
	 */
	private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm", Locale.ROOT);

	/** Types qui ont leur propre plateforme. */
	private static final Set<String> PLATFORM_TYPES = Set.of(
			"bug", "dark", "dragon", "electric", "fairy", "fighting", "fire", "flying",
			"ghost", "grass", "ground", "ice", "normal", "poison", "psychic", "rock",
			"steel", "water"
	);

	/**
	 * Which popup is open; NONE lets the panel below receive hover and clicks.
	 */
	private enum Popup { NONE, SACRIFICE, PAY }

	/**
	 * One clickable rectangle in canvas units, with an optional sound played before the action
	 * runs.
	 */
	private record Hit(float x, float y, float w, float h, String sound, Runnable action) {}

	/**
	 * Draws the species models; beginFrame is called at the start of each render pass.
	 */
	private final FusionLabModels models = new FusionLabModels();
	/**
	 * Rebuilt from scratch every frame by the drawing code, so clicks always act on what was last
	 * drawn.
	 */
	private final List<Hit> hits = new ArrayList<>();

	/**
	 * Last state received from the server; never null once the constructor has run, since it calls
	 * accept with its payload.
	 */
	private FusionLabStatePayload state;
	/** Reception locale, pour l'horloge qui avance entre deux relances serveur. */
	private long receivedAt;

	/**
	 * Selected tab; accept may switch it when an incubation starts or ends.
	 */
	private int tab = LAB;
	/**
	 * Current lab page, clamped again in lab because the offer count can shrink between states.
	 */
	private int page;

	private Popup popup = Popup.NONE;
	/**
	 * Preview that fills the sacrifice popup; set only by accept and cleared when the popup closes
	 * or the sacrifice is confirmed.
	 */
	private FusionLabStatePayload.Preview preview;
	/**
	 * Id of the offer shown in the pay popup, looked up again each frame so a removed offer closes
	 * the popup.
	 */
	private String payOffer = "";

	/**
	 * Last non-blank notice from the server, kept on screen until noticeUntil.
	 */
	private class_2561 notice = class_2561.method_43473();
	private boolean noticeSuccess;
	/**
	 * Local clock time in milliseconds after which notice stops being drawn, five seconds after
	 * the state carrying it arrived.
	 */
	private long noticeUntil;
	/**
	 * Local time of the last request sent through ask.
	 */
	private long lastAsk;

	/** Vrai pendant qu'un popup se dessine : seuls ses boutons captent la souris. */
	private boolean drawingPopup;

	/** La relance de fin d'incubation n'est demandee qu'une fois par etat recu. */
	private boolean askedAtReady;
	/** La relance du tirage n'est demandee qu'une fois par etat recu, une fois le tirage passe. */
	private boolean askedAtDraw;

	/**
	 * Lines for the hover tooltip; reset every frame and set by whichever hovered element is drawn
	 * last.
	 */
	private List<class_2561> tooltip = List.of();

	/**
	 * Private: panels are only created by receive, with the first state passed straight to accept
	 * so the initial tab follows any running incubation.
	 */
	private FusionLabScreen(FusionLabStatePayload state) {
		super(class_2561.method_43471(KEY + "title"));
		accept(state, true);
	}

	/** Recoit l'etat du serveur : ouvre le panneau ou rafraichit celui qui l'est deja. */
	public static void receive(FusionLabStatePayload payload) {
		// A payload for an already open panel only refreshes it; otherwise a new panel is opened
		// only when the payload asks for it, so a refresh sent after closing does not reopen it.
		class_310 minecraft = class_310.method_1551();
		if (minecraft.field_1755 instanceof FusionLabScreen screen) {
			screen.accept(payload, false);
		} else if (payload.open()) {
			minecraft.method_1507(new FusionLabScreen(payload));
		}
	}

	/**
	 * Takes a new server state and derives the local UI state from it; the previous incubation is
	 * read before state is replaced so the tab switch can compare old and new.
	 */
	private void accept(FusionLabStatePayload next, boolean first) {
		// Null on the first call, because the constructor reaches here before any state is stored.
		FusionLabStatePayload.Incubation before = this.state == null ? null : this.state.incubation();
		this.state = next;
		this.receivedAt = System.currentTimeMillis();
		// Both refresh flags are cleared so the tick handler may ask once more for this new state.
		this.askedAtReady = false;
		this.askedAtDraw = false;

		// Ouvre sur l'onglet de l'action en cours : c'est la que l'on s'attend a y repondre.
		if (first) {
			// First opening: incubator tab if something is incubating. Later states only switch
			// tab when an incubation appears or disappears, so a player browsing a tab is
			// otherwise left alone.
			this.tab = next.incubation() != null ? INCUBATOR : LAB;
		} else if (before == null && next.incubation() != null) {
			this.tab = INCUBATOR;
		} else if (before != null && next.incubation() == null) {
			this.tab = LAB;
		}

		// A blank notice leaves the previous one and its deadline untouched.
		if (!next.notice().getString().isBlank()) {
			this.notice = next.notice();
			this.noticeSuccess = next.noticeSuccess();
			this.noticeUntil = this.receivedAt + NOTICE_MILLIS;
		}
		// L'apercu arrive quand on a clique Sacrifier : c'est lui qui ouvre le panneau.
		if (next.preview() != null) {
			this.preview = next.preview();
			this.popup = Popup.SACRIFICE;
		}
		// Un achat confirme peut retirer l'offre : on ne laisse pas un popup fantome a l'ecran.
		if (this.popup == Popup.PAY && offer(this.payOffer) == null) {
			// Checked after any preview so a state carrying a preview replaces the pay popup with
			// the sacrifice popup.
			this.popup = Popup.NONE;
		}
	}

	@Override
	public boolean method_25421() {
		return false;
	}

	@Override
	public void method_25432() {
		// Tells the server the panel is closing, but only when the channel for the action payload
		// can be sent on.
		if (ClientPlayNetworking.canSend(FusionLabActionPayload.ID)) {
			ClientPlayNetworking.send(FusionLabActionPayload.of("close"));
		}
		super.method_25432();
	}

	/**
	 * Called regularly by the parent class; it compares the estimated server clock with the
	 * incubation end and the next draw to request fresh state without user action.
	 */
	@Override
	public void method_25393() {
		super.method_25393();
		// Estimated server time, see serverNow.
		long now = serverNow();

		// Fin d'incubation atteinte : on relance doucement, le panneau bascule tout seul.
		FusionLabStatePayload.Incubation incubation = this.state.incubation();
		// Waits one second past the end so the server has surely finished the incubation;
		// askedAtReady keeps this to one request per received state.
		if (incubation != null && !this.askedAtReady && now >= incubation.finishes() + 1000L) {
			this.askedAtReady = true;
			ask(FusionLabActionPayload.of("refresh"));
		}
		// Tirage suivant passe : il se reactualise sans reouvrir le panneau.
		if (!this.askedAtDraw && this.state.nextDraw() > 0L && now >= this.state.nextDraw() + 2000L) {
			// Same pattern for the offer draw, two seconds past it; a nextDraw of zero or less
			// disables this check.
			this.askedAtDraw = true;
			ask(FusionLabActionPayload.of("refresh"));
		}
	}

	/**
	 * Left button only (button 0): converts the mouse position into canvas units with the same
	 * scale and offset as the render method, then runs the first hit found.
	 */
	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (button != 0) {
			return super.method_25402(mouseX, mouseY, button);
		}
		double scale = canvasScale();
		// Example: scale 2, canvas left edge at 60, mouseX 260 gives x = (260 - 60) / 2 = 100.
		float x = (float) ((mouseX - canvasX(scale)) / scale);
		float y = (float) ((mouseY - canvasY(scale)) / scale);
		// Les elements ajoutes en dernier (pastilles, boutons du popup) passent devant.
		for (int i = this.hits.size() - 1; i >= 0; i--) {
			// Walking the list backwards gives priority to the hits registered last, which are
			// drawn on top.
			Hit hit = this.hits.get(i);
			if (inside(x, y, hit.x, hit.y, hit.w, hit.h)) {
				if (hit.sound != null) {
					TrainerGuiSounds.play(hit.sound);
				}
				hit.action.run();
				return true;
			}
		}
		// Nothing under the mouse: falls back to the parent handling.
		return super.method_25402(mouseX, mouseY, button);
	}

	/**
	 * Key 256 closes an open popup before anything else; on the lab tab with several pages and no
	 * popup, 263 turns back a page and 262 forward.
	 */
	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 256 && this.popup != Popup.NONE) { // echap referme le popup d'abord
			closePopup();
			return true;
		}
		if (this.popup == Popup.NONE && this.tab == LAB && pages() > 1) {
			if (keyCode == 263) { turn(-1); return true; }
			if (keyCode == 262) { turn(1); return true; }
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	/**
	 * A vertical scroll on the lab tab turns pages, under the same conditions as the page keys; a
	 * negative vertical value moves forward.
	 */
	@Override
	public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
		if (this.popup == Popup.NONE && this.tab == LAB && pages() > 1 && vertical != 0) {
			turn(vertical < 0 ? 1 : -1); // molette bas : page suivante
			return true;
		}
		return super.method_25401(mouseX, mouseY, horizontal, vertical);
	}

	/**
	 * Clamps the target to 0..pages()-1 and plays a sound only when the page really changes, so
	 * pressing past the last page is silent.
	 */
	private void turn(int step) {
		int next = Math.max(0, Math.min(pages() - 1, this.page + step));
		if (next != this.page) {
			this.page = next;
			TrainerGuiSounds.play(step > 0 ? "pagination.next" : "pagination.previous");
		}
	}

	/**
	 * Sends an action to the server; silently does nothing when the payload channel cannot be sent
	 * on.
	 */
	private void ask(FusionLabActionPayload action) {
		if (!ClientPlayNetworking.canSend(FusionLabActionPayload.ID)) {
			return;
		}
		this.lastAsk = System.currentTimeMillis();
		ClientPlayNetworking.send(action);
	}

	/**
	 * Asks the server for a sacrifice preview; the answer comes back in a state whose preview
	 * makes accept open the sacrifice popup.
	 */
	private void askPreview(FusionLabStatePayload.Offer offer, boolean all) {
		ask(new FusionLabActionPayload("preview", offer.id(), all, List.of()));
	}

	/**
	 * Closes either popup and drops the preview, so a later state without a preview does not
	 * reopen it.
	 */
	private void closePopup() {
		this.popup = Popup.NONE;
		this.preview = null;
		TrainerGuiSounds.play("navigation.back");
	}

	/**
	 * Registers a clickable area for the current frame. While a popup is open only hits made
	 * during popup drawing are kept, which blocks clicks on the tabs, cards and buttons
	 * underneath.
	 */
	private void hit(float x, float y, float w, float h, String sound, Runnable action) {
		// Panneau ouvert : rien sous lui ne doit recevoir le clic.
		if (this.popup != Popup.NONE && !this.drawingPopup) {
			return;
		}
		this.hits.add(new Hit(x, y, w, h, sound, action));
	}

	/**
	 * Scale of the canvas, computed by TrainerMenuLayout.guiScale from the screen size, the base
	 * height and the window value from method_4495.
	 */
	private double canvasScale() {
		return TrainerMenuLayout.guiScale(this.field_22789, this.field_22790, BASE_HEIGHT,
				class_310.method_1551().method_22683().method_4495());
	}

	/**
	 * Left edge that centres the scaled 740-unit canvas horizontally; canvasY does the same
	 * vertically with the 440-unit height.
	 */
	private int canvasX(double scale) {
		return (int) Math.round((this.field_22789 - BASE_WIDTH * scale) / 2);
	}

	private int canvasY(double scale) {
		return (int) Math.round((this.field_22790 - BASE_HEIGHT * scale) / 2);
	}

	/**
	 * Draws one frame: the canvas transform is pushed, the panel parts are drawn in order, the
	 * popup is drawn on top if open, then the notice, and finally the tooltip in screen space.
	 */
	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float partialTick) {
		super.method_25394(context, mouseX, mouseY, partialTick);
		double scale = canvasScale();
		int gx = canvasX(scale);
		int gy = canvasY(scale);
		// Mouse position in canvas units, the same conversion the click handler uses.
		float mx = (float) ((mouseX - gx) / scale);
		float my = (float) ((mouseY - gy) / scale);
		// Hits and tooltip are rebuilt by the drawing code below.
		this.hits.clear();
		this.tooltip = List.of();

		context.method_51448().method_22903();
		context.method_51448().method_46416(gx, gy, 0F);
		context.method_51448().method_22905((float) scale, (float) scale, 1F);
		// Must run before any model is drawn in this frame.
		this.models.beginFrame();
		try {
			// Popup ouvert : le fond reste dessine, mais plus rien de dessous ne « survole ».
			boolean covered = this.popup != Popup.NONE;
			// A far off-canvas point is passed as the mouse while a popup is open, so nothing
			// underneath shows hover or sets a tooltip.
			float hx = covered ? -10000F : mx;
			float hy = covered ? -10000F : my;
			frame(context);
			tabs(context, hx, hy);
			header(context, hx, hy);
			if (this.tab == LAB) {
				lab(context, hx, hy);
			} else {
				incubator(context, hx, hy);
			}
			// Darkens the panel with a translucent fill over the whole canvas, then draws the
			// popup with drawingPopup set so its buttons are accepted by hit.
			if (covered) {
				context.method_51452();
				// Estompe le reste du panneau.
				context.method_25294(0, 0, BASE_WIDTH, BASE_HEIGHT, 0xB0000000);
				// The finally block resets the flag even if popup drawing throws, otherwise later
				// frames would keep accepting hits under a popup.
				this.drawingPopup = true;
				try {
					if (this.popup == Popup.SACRIFICE) {
						sacrificePopup(context, mx, my);
					} else {
						payPopup(context, mx, my);
					}
				} finally {
					this.drawingPopup = false;
				}
			}
			// Drawn last inside the canvas so the notice stays above the popup.
			notice(context);
		} finally {
			// The finally block always pops the canvas transform, keeping the matrix stack
			// balanced even when drawing throws.
			context.method_51452();
			context.method_51448().method_22909();
		}
		// The tooltip is drawn outside the canvas transform, at raw mouse coordinates and pushed
		// forward by 400 on the depth axis.
		if (!this.tooltip.isEmpty()) {
			context.method_51448().method_22903();
			context.method_51448().method_46416(0F, 0F, 400F);
			List<class_5481> lines = new ArrayList<>();
			for (class_2561 line : this.tooltip) {
				// Wrap width is the screen width minus 24, kept between 80 and 200.
				lines.addAll(this.field_22793.method_1728(line, Math.max(80, Math.min(200, this.field_22789 - 24))));
			}
			context.method_51447(this.field_22793, lines, mouseX, mouseY);
			context.method_51448().method_22909();
		}
	}

	// ------------------------------------------------------------------ cadre

	private void frame(class_332 c) {
		// Fond du menu, sans la bande laterale.
		art(c, gui("trainer/global/background_menu_no_side.png"), 0, 4, 740, 436, 1480, 872, WHITE);
	}

	// ---------------------------------------------------------- onglets & barre

	private void tabs(class_332 c, float mx, float my) {
		// Two tabs, 82 units apart from x = 80; the selected one gets the hover art drawn over the
		// plain ones.
		class_2561[] names = new class_2561[]{tr("tab.lab"), tr("tab.incubator")};
		float height = 26;
		float y = 0;
		for (int i = names.length - 1; i >= 0; i--) { // de droite a gauche : chaque onglet recouvre son voisin de droite
			art(c, gui("trainer/global/menu_button_top.png"), 80 + i * 82, y, 104, height, 208, 52, WHITE);
		}
		// Drawn after all plain tabs so the selected tab sits above the neighbours it overlaps.
		art(c, gui("trainer/global/menu_button_top_hover.png"), 80 + this.tab * 82, y, 104, height, 208, 52, WHITE);
		for (int i = 0; i < names.length; i++) {
			// primary: first or selected tab, whose label area starts further left; previous: the
			// tab just left of the selected one, whose right part is hidden by it.
			boolean primary = i == 0 || i == this.tab;
			boolean previous = i + 1 == this.tab;
			int label = i == this.tab ? TAB_ON : TAB_OFF;
			int width = Math.max(1, this.field_22793.method_27525(names[i]));
			float areaLeft = 80 + i * 82 + (primary ? 7.5F : 18);
			float areaRight = 80 + i * 82 + (previous ? 86 : 96);
			// Label scale fits the visible width of the tab, capped at 1.15; the label is then
			// centred between areaLeft and areaRight.
			float fit = Math.min(1.15F, ((previous ? 84 : 94) - (primary ? 9.5F : 20) - 4) / width);
			float cx = (areaLeft + areaRight) / 2;
			label(c, names[i], cx - width * fit / 2, 8, fit, label);
			int target = i;
			// The click area is narrower than the art (88 of 104 units) so overlapping edges do
			// not steal clicks; it also closes any popup.
			hit(80 + i * 82 + 8, y, 88, height, "navigation.top", () -> {
				this.tab = target;
				this.popup = Popup.NONE;
			});
		}
		FusionLabStatePayload.Incubation incubation = this.state.incubation();
		// Shows the new feature indicator once the estimated server time has reached the
		// incubation end.
		if (incubation != null && serverNow() >= incubation.finishes()) {
			// Meme « Neuf ! » que dans le Trainer Hub, au coin de l'onglet.
			TrainerHubScreen.drawNewFeatureIndicator(c, 238, 27 - 32);
		}
	}

	/**
	 * Draws the title, the lab pagination and three chips: balance, shiny chance and time to the
	 * next draw, each with its own tooltip.
	 */
	private void header(class_332 c, float mx, float my) {
		label(c, this.tab == LAB ? tr("title") : tr("tab.incubator"), 94, 56, 1.4F, WHITE);

		if (this.tab == LAB && pages() > 1) {
			// Pagination « X / Y » et ses fleches, a droite du titre.
			float arrows = 94 + this.field_22793.method_27525(tr("title")) * 1.4F + 12;
			// The arrows are placed right after the title, measured at the same 1.4 scale it is
			// drawn with, plus a 12-unit gap.
			arrow(c, arrows, 52, false, this.page > 0, mx, my);
			center(c, class_2561.method_43470((this.page + 1) + " / " + pages()), arrows + 24, 59, 30, 0.9F, LIGHT);
			arrow(c, arrows + 56, 52, true, this.page + 1 < pages(), mx, my);
		}

		// Solde : icone de la monnaie + montant.
		chipBack(c, 433, 88);
		// A blank balance means it is not known yet; an ellipsis is shown instead of the amount.
		boolean loaded = !this.state.balance().isBlank();
		class_2561 balance = class_2561.method_43470(loaded ? number(this.state.balance()) : "\u2026");
		float size = 13;
		float balanceWidth = this.field_22793.method_27525(balance) * 0.9F;
		// Centres icon, 4-unit gap and text inside the 88-unit chip, counting the text at its 0.9
		// drawing scale.
		float left = 433 + (88 - size - 4 - balanceWidth) / 2;
		currencyIcon(c, this.state.balanceCurrency(), left, 57, size);
		label(c, balance, left + size + 4, 59, 0.9F, WHITE);
		if (inside(mx, my, 433, 51, 88, 25)) {
			this.tooltip = List.of(tr("chip.balance.tooltip", balance));
		}
		chipBack(c, 523, 88);
		center(c, tr("chip.shiny", percent(this.state.shinyChance())), 527, 59, 80, 0.9F, YELLOW);
		if (inside(mx, my, 523, 51, 88, 25)) {
			this.tooltip = List.of(tr("chip.shiny.tooltip"));
		}
		chipBack(c, 613, 88);
		center(c, tr("chip.draw", FusionLabScreen.duration(this.state.nextDraw() - serverNow())), 617, 59, 80, 0.9F, WHITE);
		if (inside(mx, my, 613, 51, 88, 25)) {
			this.tooltip = List.of(tr("chip.draw.tooltip", class_2561.method_43470(clock(this.state.nextDraw()))));
		}
	}

	private void arrow(class_332 c, float x, float y, boolean right, boolean enabled, float mx, float my) {
		boolean hover = enabled && inside(mx, my, x, y, 22, 22);
		art(c, gui(right ? "trainer/pokepass/pagination/button_s_right.png"
						: "trainer/pokepass/pagination/button_s_left.png"),
				x, y, 22, 22, 52, 52, enabled ? (hover ? WHITE : 0xFFD0D0D0) : 0x80FFFFFF);
		// A disabled arrow is drawn faded and registers no hit, so it cannot turn the page.
		if (enabled) {
			hit(x, y, 22, 22, null, () -> turn(right ? 1 : -1));
		}
	}

	// -------------------------------------------------------------- laboratoire

	/** Jusqu'a quatre offres sur une seule page, au-dela trois cartes par page. */
	private int perPage() {
		int count = this.state.offers().size();
		// Four or fewer offers all fit on one page; five or more are split three per page. An
		// empty list still returns 1 so pages never divides by zero.
		return count <= 4 ? Math.max(1, count) : 3;
	}

	private int pages() {
		// Ceiling division. Example: 5 offers give perPage 3 and (5 + 2) / 3 = 2 pages; 4 offers
		// give one page of 4; no offers give max(1, 0) = 1.
		return Math.max(1, (this.state.offers().size() + perPage() - 1) / perPage());
	}

	private void lab(class_332 c, float mx, float my) {
		List<FusionLabStatePayload.Offer> offers = this.state.offers();
		// With no offers, an empty card shows the time left until the next draw instead.
		if (offers.isEmpty()) {
			infos(c, CONTENT_X, CARD_Y, CONTENT_W, CARD_H);
			center(c, tr("empty"), CONTENT_X, 222, CONTENT_W, 1.2F, WHITE);
			center(c, tr("empty.hint", FusionLabScreen.duration(this.state.nextDraw() - serverNow())),
					CONTENT_X, 240, CONTENT_W, 0.9F, LIGHT);
			return;
		}
		// Re-clamps the page because the offer list may have shrunk since the page was chosen.
		this.page = Math.max(0, Math.min(pages() - 1, this.page));
		int per = perPage();
		int from = this.page * per;
		int to = Math.min(offers.size(), from + per);
		int shown = to - from;
		// Trois cartes ou plus se partagent la zone ; une ou deux gardent 200 px de
		// large, centrees.
		float w = per >= 3 ? (CONTENT_W - GAP * (per - 1)) / per : 200;
		// Width of the row actually shown, used to centre it. Example: two cards of 200 with a gap
		// of 7 give 407, so x = 88 + (614 - 407) / 2 = 103.5.
		float total = shown * w + (shown - 1) * GAP;
		// With four per page each card is (614 - 21) / 4 = 148.25 wide and the row fills the
		// content width exactly.
		float x = CONTENT_X + (CONTENT_W - total) / 2;
		for (int i = from; i < to; i++) {
			card(c, offers.get(i), x + (i - from) * (w + GAP), w, mx, my);
		}
	}

	/**
	 * Draws one offer card and registers its buttons. Three exclusive endings: already completed,
	 * blocked by a running incubation, or active with sacrifice and trade buttons.
	 */
	private void card(class_332 c, FusionLabStatePayload.Offer offer, float x, float w, float mx, float my) {
		float y = CARD_Y;
		float h = CARD_H;
		boolean hovered = inside(mx, my, x, y, w, h);
		infos(c, x, y, w, h);
		if (hovered && !offer.completed()) {
			outline(c, x, y, w, h, WHITE);
		}

		// Bandeau du nom : nom et pastilles de type.
		big(c, x + 6, y + 6, w - 12, 22);
		// Pill scale and width are computed first so the name gets whatever width the pills leave,
		// minus a 6-unit gap.
		float pillsScale = pillScale(offer.types(), w - 24);
		float pillsWidth = pillsWidth(offer.types(), pillsScale);
		fit(c, offer.name(), x + 12, y + 12.5F, w - 24 - pillsWidth - 6, 1.15F, WHITE);
		pillsRight(c, offer.types(), x + w - 11, y + 17 - (10 * pillsScale + 1) / 2, pillsScale);
		// The model is at most 116 units and shrinks with narrow cards; a smaller model is pushed
		// down by 60% of the unused height.
		int size = (int) Math.min(116, w - 30);
		float modelX = x + (w - size) / 2;
		float modelY = y + 32 + (116 - size) * 0.6F;
		stage(c, offer.types(), offer.species(), offer.aspects(), modelX, modelY, size, 1F);

		// Les especes requises.
		center(c, parents(offer), x + 6, y + 160, w - 12, 0.85F, SOFT);

		// Ressources requises, un rang chacune.
		needRows(c, offer, x + 6, y + 172, w - 12, 68, mx, my);

		// Duree d'incubation : meme grammaire que la ligne des ressources (libelle gris
		// a gauche, valeur blanche a droite), dans un rang sans fond.
		label(c, tr("card.incubation"), x + 10, y + 244, 0.85F, LABEL);
		right(c, FusionLabScreen.duration(offer.incubationMillis()), x + w - 10, y + 244, 0.85F, WHITE);

		if (offer.completed()) {
			// Deja fusionne : la carte est voilee et le bouton garde sa place, grise.
			c.method_51452();
			fill(c, x + 3, y + 30, w - 6, 208, 0x99000000);
			center(c, tr("card.done"), x + 6, y + 120, w - 12, 1.3F, GREEN);
			center(c, tr("card.done.today"), x + 6, y + 135, w - 12, 1.0F, GREEN);
			button(c, "disabled", tr("card.done.button"), x + 6, y + 258, w - 12, 26, false);
			center(c, tr("card.done.hint"), x + 6, y + 300, w - 12, 0.8F, LABEL);
			return;
		}
		// Any running incubation greys out every card; the trade button is still drawn, disabled
		// and without a hit.
		if (this.state.incubation() != null) {
			button(c, "disabled", tr("card.busy"), x + 6, y + 258, w - 12, 26, false);
			// Achat direct, grise lui aussi pendant une incubation.
			if (!offer.price().isBlank()) {
				tradeButton(c, offer, x + 6, y + 290, w - 12, 26, false, false);
			}
			center(c, tr("card.busy.hint"), x + 6, y + 321, w - 12, 0.7F, LABEL);
			return;
		}

		// The sacrifice button is enabled only when at least one need has team members to give
		// (team > 0) and is not yet met (have < amount).
		boolean ready = offer.needs().stream().anyMatch(need -> need.team() > 0 && need.have() < need.amount());
		boolean hover = ready && inside(mx, my, x + 6, y + 258, w - 12, 26);
		button(c, ready ? (hover ? "green_hover" : "green") : "disabled", tr("card.sacrifice"),
				x + 6, y + 258, w - 12, 26, hover);
		if (ready) {
			// The flag from method_25442() is sent as the all field of the preview request, which
			// the shift hint on the card refers to.
			hit(x + 6, y + 258, w - 12, 26, "shop.select", () -> askPreview(offer, method_25442()));
			if (hover) {
				this.tooltip = List.of(tr("card.sacrifice.tooltip.click"),
						tr("card.sacrifice.tooltip.shift").method_27692(class_124.field_1080));
			}
		}
		// Achat direct de la meme fusion.
		if (!offer.price().isBlank()) {
			boolean tradeHover = inside(mx, my, x + 6, y + 290, w - 12, 26);
			tradeButton(c, offer, x + 6, y + 290, w - 12, 26, true, tradeHover);
			// Opening the pay popup only records the offer id; nothing is sent until the popup is
			// confirmed.
			hit(x + 6, y + 290, w - 12, 26, "shop.select", () -> {
				this.payOffer = offer.id();
				this.popup = Popup.PAY;
			});
			if (tradeHover) {
				this.tooltip = List.of(tr("card.trade.tooltip", priceText(offer)));
			}
		}
		// L'astuce « maj + clic » n'a de sens que si le bouton fait quelque chose.
		center(c, ready ? tr("card.shift_hint") : tr("card.no_team"), x + 6, y + 321, w - 12, 0.7F,
				ready ? LABEL : RED);
	}

	/**
	 * Draws one row per required species inside a box of height room, with a tooltip per row.
	 */
	private void needRows(class_332 c, FusionLabStatePayload.Offer offer, float x, float y, float w, float room,
			float mx, float my) {
		List<FusionLabStatePayload.Need> needs = offer.needs();
		if (needs.isEmpty()) {
			return;
		}
		// Deux sources se lisent en grand (un rang de 33) ; au-dela, le rang se comprime
		// pour rester dans la boite, et le contenu suit la hauteur disponible.
		float step = needs.size() <= 2 ? 33 : room / needs.size();
		// Three units between rows. Example: three needs in 68 units give a step of about 22.7 and
		// a row of about 19.7, below 27, so the compact layout is used.
		float rowH = step - 3;
		for (int i = 0; i < needs.size(); i++) {
			FusionLabStatePayload.Need need = needs.get(i);
			float ry = y + i * step;
			slab(c, x, ry, w, rowH);
			boolean ok = need.have() >= need.amount();
			// The model never exceeds 30 units nor the row height.
			int modelSize = (int) Math.min(30, rowH);
			this.models.draw(c, need.species(), need.aspects(), x + 1, ry + (rowH - modelSize) / 2, modelSize, 1F);
			class_2561 count = class_2561.method_43470(need.have() + " / " + need.amount());
			float countWidth = this.field_22793.method_27525(count);
			// Tall rows (27 or more, which one or two needs always give) show the name, the
			// minimum level, the count and a progress bar; shorter rows only name and count.
			if (rowH >= 27) {
				fit(c, need.name(), x + 33, ry + 6, w - 33 - countWidth - 12, 1F, WHITE);
				label(c, tr("need.level", need.minLevel()), x + 33, ry + 18, 0.75F, LABEL);
				right(c, count, x + w - 7, ry + 6, 1F, ok ? GREEN : WHITE);
				// Math.max guards against an amount of zero; bar itself caps the fill at the full
				// width.
				bar(c, x + w - 64, ry + 19, 57, 5, (float) need.have() / Math.max(1, need.amount()));
			} else {
				float ty = ry + (rowH - 7.2F) / 2;
				fit(c, need.name(), x + modelSize + 4, ty, w - modelSize - 4 - countWidth * 0.9F - 12, 0.9F, WHITE);
				right(c, count, x + w - 7, ty, 0.9F, ok ? GREEN : WHITE);
			}
			if (inside(mx, my, x, ry, w, rowH)) {
				this.tooltip = List.of(
						need.name().method_27661(),
						tr("need.tooltip.level", need.minLevel()).method_27692(class_124.field_1080),
						tr("need.tooltip.given", need.have(), need.amount()).method_27692(class_124.field_1080),
						tr("need.tooltip.team", need.team()).method_27692(class_124.field_1080));
			}
		}
	}

	// --------------------------------------------------------------- incubateur

	private void incubator(class_332 c, float mx, float my) {
		// Shows either an empty state with a button back to the lab, or the running incubation
		// with progress and a claim button.
		FusionLabStatePayload.Incubation incubation = this.state.incubation();
		if (incubation == null) {
			infos(c, CONTENT_X, CARD_Y, CONTENT_W, CARD_H);
			center(c, tr("incubator.empty"), CONTENT_X, 196, CONTENT_W, 1.3F, WHITE);
			wrappedCentered(c, tr("incubator.empty.hint"), 208, 216, 374, 0.9F, LIGHT, 3);
			float bx = 270;
			float by = 252;
			boolean hover = inside(mx, my, bx, by, 200, 26);
			button(c, hover ? "blue_hover" : "blue", tr("incubator.go_lab"), bx, by, 200, 26, hover);
			hit(bx, by, 200, 26, "navigation.top", () -> this.tab = LAB);
			return;
		}
		long now = serverNow();
		boolean ready = now >= incubation.finishes();
		// Kept at least 1 millisecond so the ratio below never divides by zero.
		long duration = Math.max(1L, incubation.finishes() - incubation.started());
		// Share of the incubation elapsed, clamped to 0..1. Example: started at 0, finishing at 10
		// 000, now 2 500 gives 0.25, shown as 25 %.
		float ratio = ready ? 1F : Math.max(0F, Math.min(1F, (float) (now - incubation.started()) / duration));

		// Le Pokemon, pose sur sa plateforme.
		infos(c, CONTENT_X, CARD_Y, 372, CARD_H);
		// While incubating, 0.06 is passed as the last argument of the model drawing instead of 1.
		stage(c, incubation.types(), incubation.species(), incubation.aspects(), 174, 104, 200, ready ? 1F : 0.06F);

		// Barre de progression.
		big(c, 98, 352, 352, 52);
		label(c, tr(ready ? "incubator.done" : "incubator.running"), 108, 360, 1F, ready ? GREEN : WHITE);
		right(c, class_2561.method_43470(Math.round(ratio * 100) + " %"), 440, 360, 1F, GREEN);
		bar(c, 108, 374, 332, 8, ratio);
		label(c, tr("incubator.started", class_2561.method_43470(clock(incubation.started()))), 108, 389, 0.8F, LABEL);
		right(c, ready ? tr("incubator.ready_short")
						: tr("incubator.left", FusionLabScreen.duration(incubation.finishes() - now)),
				440, 389, 0.8F, ready ? GREEN : WHITE);

		// Fiche du Pokemon en cours de couvaison.
		stats(c, 464, CARD_Y, 238, CARD_H);
		big(c, 472, 87, 222, 22);
		float sheetScale = pillScale(incubation.types(), 210);
		float sheetPills = pillsWidth(incubation.types(), sheetScale);
		fit(c, incubation.name(), 478, 93.5F, 210 - sheetPills - 6, 1.15F, WHITE);
		pillsRight(c, incubation.types(), 688, 98 - (10 * sheetScale + 1) / 2, sheetScale);
		if (ready) {
			center(c, tr("incubator.ready", incubation.name()), 472, 118, 222, 1.1F, GREEN);
		}
		// When ready, an extra line sits at 118, so the info rows move down by 21 units.
		float rowsY = ready ? 136 : 115;
		infoRow(c, rowsY, tr("incubator.ready_at"), class_2561.method_43470(clock(incubation.finishes())), WHITE);
		infoRow(c, rowsY + 30, tr("incubator.time_left"),
				ready ? tr("incubator.ready_short") : FusionLabScreen.duration(incubation.finishes() - now),
				ready ? GREEN : WHITE);
		infoRow(c, rowsY + 60, tr("incubator.shiny"),
				tr(incubation.shiny() ? "incubator.shiny.yes" : "incubator.shiny.no"),
				incubation.shiny() ? YELLOW : SOFT);

		// The button sits below the three info rows (30 units apart) plus a margin.
		float by = rowsY + 98;
		if (ready) {
			boolean hover = inside(mx, my, 472, by, 222, 28);
			button(c, hover ? "green_hover" : "green", tr("incubator.claim", incubation.name()),
					472, by, 222, 28, hover);
			// Only the ready state registers a hit; the claim request is sent and the panel waits
			// for the next state.
			hit(472, by, 222, 28, "shop.buy", () -> ask(FusionLabActionPayload.of("claim")));
		} else {
			// Bouton grise qui dit quand il sera pret.
			button(c, "disabled", tr("incubator.claim.wait", FusionLabScreen.duration(incubation.finishes() - now)),
					472, by, 222, 28, false);
		}
		wrapped(c, tr(ready ? "incubator.hint.ready" : "incubator.hint.running"),
				476, by + 38, 214, 0.8F, LABEL, 6);
	}

	/**
	 * One labelled row on the incubation sheet: label left, coloured value right.
	 */
	private void infoRow(class_332 c, float y, class_2561 name, class_2561 value, int color) {
		slab(c, 472, y, 222, 26);
		label(c, name, 480, y + 9, 0.9F, LABEL);
		right(c, value, 686, y + 9, 0.95F, color);
	}

	// ------------------------------------------------------------------- popups

	private void sacrificePopup(class_332 c, float mx, float my) {
		// The popup closes itself if there is no preview or its offer is no longer in the state.
		FusionLabStatePayload.Preview shown = this.preview;
		FusionLabStatePayload.Offer offer = shown == null ? null : offer(shown.offerId());
		if (offer == null) {
			this.popup = Popup.NONE;
			return;
		}
		List<FusionLabStatePayload.Victim> victims = shown.victims();
		int count = victims.size();
		float slotW = 92;
		float slotGap = 10;
		// Width follows the number of victims, clamped to 440..660. Example: 3 victims give 3 *
		// 102 - 10 + 40 = 336, raised to 440; 6 give 642.
		float w = Math.min(660, Math.max(440, count * (slotW + slotGap) - slotGap + 40));
		int lines = Math.max(1, offer.needs().size());
		// Box height for the before/after rows, 17 units per need with at least one line; the
		// popup height grows with it.
		float rowsH = 10 + 17 * lines;
		float h = 238 + rowsH;
		float x = (BASE_WIDTH - w) / 2;
		float y = (BASE_HEIGHT - h) / 2;
		popupBack(c, x, y, w, h);
		center(c, tr("popup.sacrifice.title", offer.name()), x + 10, y + 12, w - 20, 1.3F, WHITE);
		center(c, tr("popup.sacrifice.sub"), x, y + 37, w, 0.9F, LIGHT);

		// Les equipiers qui vont etre sacrifies.
		float total = count * slotW + (count - 1) * slotGap;
		// Centres the row of victim slots, each 92 wide with 10 between.
		float sx = x + (w - total) / 2;
		for (int i = 0; i < count; i++) {
			FusionLabStatePayload.Victim victim = victims.get(i);
			float px = sx + i * (slotW + slotGap);
			float py = y + 52;
			art(c, gui("trainer/profile/profil_party_pokemon.png"), px, py, slotW, 54, 184, 108, WHITE);
			this.models.draw(c, victim.species(), victim.aspects(), px + 21, py - 2, 50, 1F);
			class_5250 name = victim.name().method_27661();
			if (victim.shiny()) {
				name.method_10852(class_2561.method_43470(" \u2605"));
			}
			center(c, name, px, py + 58, slotW, 0.95F, victim.shiny() ? YELLOW : WHITE);
			class_5250 line = tr("popup.victim.level", victim.level());
			// A negative ivs value leaves the IV part out of the line.
			if (victim.ivs() >= 0) {
				line.method_10852(class_2561.method_43470("  \u00b7  ")).method_10852(tr("popup.victim.ivs", victim.ivs()));
			}
			center(c, line, px, py + 69, slotW, 0.75F, LIGHT);
		}

		// Avant / apres : les ressources une fois ces Pokemon sacrifies.
		float ry = y + 142;
		slab(c, x + 20, ry, w - 40, rowsH);
		int missing = 0;
		for (int i = 0; i < offer.needs().size(); i++) {
			FusionLabStatePayload.Need need = offer.needs().get(i);
			// after values are matched to needs by index; when the list is shorter, the current
			// have count is shown instead.
			int after = i < shown.after().size() ? shown.after().get(i) : need.have();
			// Sum of units still lacking after the sacrifice, shown when the fusion would not
			// complete.
			missing += Math.max(0, need.amount() - after);
			float ly = ry + 6 + i * 17;
			fit(c, need.name(), x + 30, ly, w / 2 - 40, 1F, WHITE);
			class_2561 now = class_2561.method_43470("\u2192  " + after + " / " + need.amount());
			class_2561 was = class_2561.method_43470(need.have() + " / " + need.amount());
			right(c, now, x + w - 30, ly, 1F, after >= need.amount() ? GREEN : WHITE);
			right(c, was, x + w - 30 - this.field_22793.method_27525(now) - 8, ly, 1F, LABEL);
		}

		// Bilan : la fusion aura-t-elle lieu ?
		float ty = ry + rowsH + 9;
		if (shown.completes()) {
			center(c, tr("popup.sacrifice.completes", offer.name(),
							FusionLabScreen.duration(offer.incubationMillis())),
					x + 10, ty, w - 20, 0.95F, GREEN);
			center(c, tr("popup.shiny_chance", percent(this.state.shinyChance())),
					x + 10, ty + 13, w - 20, 0.85F, YELLOW);
		} else {
			center(c, tr("popup.sacrifice.missing", missing), x + 10, ty, w - 20, 0.95F, LIGHT);
		}

		float by = y + h - 40;
		backButton(c, x + w / 2 - 110, by, 104, 27, mx, my);
		boolean hover = inside(mx, my, x + w / 2 + 6, by, 130, 27);
		button(c, hover ? "red_hover" : "red", tr("popup.sacrifice.confirm", count),
				x + w / 2 + 6, by, 130, 27, hover);
		// The ids are taken from the victims shown, so the confirmation names exactly the Pokemon
		// the player saw.
		List<UUID> ids = victims.stream().map(FusionLabStatePayload.Victim::id).toList();
		// Confirming sends the offer id, the all flag and the ids from the preview, then closes
		// the popup without waiting for the server reply.
		hit(x + w / 2 + 6, by, 130, 27, "shop.buy", () -> {
			ask(new FusionLabActionPayload("confirm", shown.offerId(), shown.all(), ids));
			this.popup = Popup.NONE;
			this.preview = null;
		});
	}

	/**
	 * Purchase confirmation for payOffer; closes itself if that offer has left the state.
	 */
	private void payPopup(class_332 c, float mx, float my) {
		FusionLabStatePayload.Offer offer = offer(this.payOffer);
		// Re-checked every frame because a new state may have removed the offer.
		if (offer == null) {
			this.popup = Popup.NONE;
			return;
		}
		float w = 450;
		float h = 200;
		float x = (BASE_WIDTH - w) / 2;
		float y = (BASE_HEIGHT - h) / 2;
		popupBack(c, x, y, w, h);
		center(c, tr("popup.pay.title", offer.name()), x + 10, y + 12, w - 20, 1.3F, WHITE);

		art(c, gui("forgeron/popup/pp_forgeron_slot_item.png"), x + 16, y + 40, 104, 104, 168, 168, WHITE);
		stage(c, offer.types(), offer.species(), offer.aspects(), x + 20, y + 42, 96, 1F);

		float tx = x + 134;
		float right = x + w - 18;
		slab(c, tx, y + 42, right - tx, 24);
		label(c, tr("popup.pay.cost"), tx + 8, y + 50, 0.9F, LABEL);
		priceRight(c, offer.price(), offer.currency(), right - 8, y + 50, WHITE);

		boolean short_ = false;
		slab(c, tx, y + 70, right - tx, 24);
		label(c, tr("popup.pay.balance"), tx + 8, y + 78, 0.9F, LABEL);
		// The balance is compared only when it is known and its currency matches the offer
		// currency, ignoring case.
		if (!this.state.balance().isBlank() && this.state.balanceCurrency().equalsIgnoreCase(offer.currency())) {
			// Short when the balance is below the price; compare returns 0 for text that is not a
			// number, so such values never block the purchase.
			short_ = compare(this.state.balance(), offer.price()) < 0;
			priceRight(c, this.state.balance(), this.state.balanceCurrency(), right - 8, y + 78,
					short_ ? RED : WHITE);
		} else {
			// Solde inconnu dans cette monnaie : on ne bloque pas l'achat.
			right(c, class_2561.method_43470("\u2026"), right - 8, y + 78, 0.95F, LIGHT);
		}

		wrapped(c, tr("popup.pay.result", FusionLabScreen.duration(offer.incubationMillis())),
				tx, y + 102, right - tx, 0.85F, GREEN, 2);
		wrapped(c, tr("popup.shiny_chance", percent(this.state.shinyChance())), tx, y + 126,
				right - tx, 0.8F, YELLOW, 1);

		float by = y + h - 40;
		backButton(c, x + w / 2 - 110, by, 104, 27, mx, my);
		// When short, the confirm button is drawn disabled and registers no hit.
		if (short_) {
			button(c, "disabled", tr("popup.pay.short"), x + w / 2 + 6, by, 130, 27, false);
		} else {
			boolean hover = inside(mx, my, x + w / 2 + 6, by, 130, 27);
			button(c, hover ? "blue_hover" : "blue", tr("popup.pay.confirm"), x + w / 2 + 6, by, 130, 27, hover);
			// Sends the pay action for the offer and closes the popup; the new balance arrives
			// with the next state.
			hit(x + w / 2 + 6, by, 130, 27, "shop.buy", () -> {
				ask(new FusionLabActionPayload("pay", offer.id(), false, List.of()));
				this.popup = Popup.NONE;
			});
		}
	}

	/**
	 * Back button used by both popups; its hit closes whichever popup is open.
	 */
	private void backButton(class_332 c, float x, float y, float w, float h, float mx, float my) {
		boolean hover = inside(mx, my, x, y, w, h);
		nine(c, gui(hover ? "trainer/global/back/menu_button_back_icon_hover.png"
				: "trainer/global/back/menu_button_back_icon.png"), x, y, w, h, 198, 52, 8, 0.5F, WHITE);
		// Libelle decale pour laisser sa place au pictogramme du bouton.
		center(c, tr("popup.back"), x + w * 0.36F, y + (h - 8) / 2 + 0.5F, w * 0.6F, 1F, WHITE);
		hit(x, y, w, h, null, this::closePopup);
	}

	private void notice(class_332 c) {
		// Uses the local clock, not serverNow, because noticeUntil was set from the local receive
		// time.
		if (this.notice.getString().isBlank() || System.currentTimeMillis() > this.noticeUntil) {
			return;
		}
		// Text width capped at 560 plus 14 units of padding on each side.
		float w = Math.min(560, this.field_22793.method_27525(this.notice)) + 28;
		float x = (BASE_WIDTH - w) / 2;
		c.method_51452();
		c.method_51448().method_22903();
		// Pushed forward by 300 on the depth axis so the notice covers the popup and models drawn
		// earlier.
		c.method_51448().method_46416(0F, 0F, 300F);
		slab(c, x, 82, w, 20);
		center(c, this.notice, x + 14, 88, w - 28, 1F, this.noticeSuccess ? GREEN : RED);
		c.method_51452();
		c.method_51448().method_22909();
	}

	// ----------------------------------------------------------------- dessins

	/** Bouton d'achat : prix et icone de la monnaie, centres. */
	private void tradeButton(class_332 c, FusionLabStatePayload.Offer offer, float x, float y, float w, float h, boolean enabled, boolean hover) {
		// Draws the button without text, then overlays the price and currency icon centred
		// together.
		String key = !enabled ? "disabled" : hover ? "blue_hover" : "blue";
		button(c, key, class_2561.method_43473(), x, y, w, h, hover);
		class_2561 text = tr("card.trade", class_2561.method_43470(number(offer.price())));
		float icon = 13;
		float textWidth = this.field_22793.method_27525(text);
		// Centres text, a 3-unit gap and the 13-unit icon as one group.
		float startX = x + (w - textWidth - 3 - icon) / 2;
		label(c, text, startX, y + (h - 8) / 2 + 0.5F, 1F, enabled ? WHITE : LABEL);
		currencyIcon(c, offer.currency(), startX + textWidth + 3, y + (h - icon) / 2, icon);
	}

	/** Prix cale a droite avec l'icone de la monnaie. */
	private void priceRight(class_332 c, String amount, String currency, float right, float y, int color) {
		// Draws the icon at the right edge and the amount to its left, measured at its 0.95
		// drawing scale.
		class_2561 text = class_2561.method_43470(number(amount));
		float icon = 12;
		float textWidth = this.field_22793.method_27525(text) * 0.95F;
		// The icon is lifted by 2 units to line up with the text.
		currencyIcon(c, currency, right - icon, y - 2, icon);
		label(c, text, right - icon - 3 - textWidth, y, 0.95F, color);
	}

	/**
	 * Price with the currency name, used in the trade tooltip.
	 */
	private class_2561 priceText(FusionLabStatePayload.Offer offer) {
		return class_2561.method_43470(number(offer.price()) + " " + currencyName(offer.currency()));
	}

	/**
	 * Any currency containing fusion gets the translated name; otherwise the part after the first
	 * colon, in lower case. Example: a:b gives b; a currency without a colon is returned
	 * lower-cased.
	 */
	private static String currencyName(String currency) {
		String key = currency.toLowerCase(Locale.ROOT);
		if (key.contains("fusion")) {
			return class_2561.method_43471(KEY + "currency.fusion").getString();
		}
		int colon = key.indexOf(':');
		return colon >= 0 ? key.substring(colon + 1) : key;
	}

	/** Icone de la monnaie. */
	private void currencyIcon(class_332 c, String currency, float x, float y, float size) {
		// A null currency is treated as empty and falls through to the last icon.
		String key = currency == null ? "" : currency.toLowerCase(Locale.ROOT);
		if (key.contains("fusion")) {
			art(c, gui("fusion_lab/fusion_point.png"), x, y, size, size, 48, 48, WHITE);
		} else if (key.contains("lune")) {
			art(c, gui("trainer/ranked/icons/moon_icon.png"), x, y, size, size, 14, 14, WHITE);
		} else {
			art(c, gui("trainer/ranked/icons/cobbledollar_icon.png"), x, y, size, size, 13, 13, WHITE);
		}
	}

	/**
	 * Bouton en 9-slice : les bords arrondis gardent leur epaisseur a n'importe quelle
	 * largeur. Le texte, s'il y en a un, est centre.
	 */
	private void button(class_332 c, String color, class_2561 text, float x, float y, float w, float h, boolean hover) {
		// Picks the button art by key; any key not listed, including disabled, uses the disabled
		// art, whose source is 198 by 52 with 8-unit corners instead of 604 by 101 with 16.
		switch (color) {
			case "green" -> nine(c, gui("trainer/ranked/button_ranked_play.png"), x, y, w, h, 604, 101, 16, 0.5F, WHITE);
			case "green_hover" -> nine(c, gui("trainer/ranked/button_ranked_play_hover.png"), x, y, w, h, 604, 101, 16, 0.5F, WHITE);
			case "red" -> nine(c, gui("trainer/ranked/button_ranked_cancel.png"), x, y, w, h, 604, 101, 16, 0.5F, WHITE);
			case "red_hover" -> nine(c, gui("trainer/ranked/button_ranked_cancel_hover.png"), x, y, w, h, 604, 101, 16, 0.5F, WHITE);
			case "blue" -> nine(c, gui("forgeron/popup/popup_button_blue.png"), x, y, w, h, 604, 101, 16, 0.5F, WHITE);
			case "blue_hover" -> nine(c, gui("forgeron/popup/popup_button_blue_hover.png"), x, y, w, h, 604, 101, 16, 0.5F, WHITE);
			default -> nine(c, gui("trainer/ranked_recompenses/popup/popup_button_disabled.png"), x, y, w, h, 198, 52, 8, 0.5F, WHITE);
		}
		// An empty text skips the label, which tradeButton relies on to draw its own content.
		if (!text.getString().isEmpty()) {
			center(c, text, x + 4, y + (h - 8) / 2 + 0.5F, w - 8, 1F, "disabled".equals(color) ? LABEL : WHITE);
		}
	}

	/** Plateforme du type principal (platform_base_*) et Pokemon dessus. */
	private void stage(class_332 c, List<String> types, String species, List<String> aspects, float x, float y, int size, float shadow) {
		// The platform follows the first type only, in lower case; a type without its own art, or
		// no type at all, uses the plain platform.
		String type = types.isEmpty() ? "" : typeKey(types.get(0));
		String platform = PLATFORM_TYPES.contains(type)
				? "trainer/profile/platform/platform_base_" + type + ".png"
				: "trainer/profile/platform/platform_base.png";
		// The platform is 85% of the model size, keeps the 113 by 30 ratio of its art and sits 70%
		// down the model box.
		float pw = size * 0.85F;
		art(c, gui(platform), x + size * 0.075F, y + size * 0.70F, pw, pw * 30F / 113, 113, 30, WHITE);
		this.models.draw(c, species, aspects, x, y, size, shadow);
	}

	/**
	 * Joins the names of all needs with a plus sign; empty when the offer has no needs.
	 */
	private class_2561 parents(FusionLabStatePayload.Offer offer) {
		class_5250 text = class_2561.method_43473();
		for (int i = 0; i < offer.needs().size(); i++) {
			if (i > 0) {
				text.method_10852(class_2561.method_43470("  +  "));
			}
			text.method_10852(offer.needs().get(i).name().method_27661());
		}
		return text;
	}

	/**
	 * Lower-cases for lookups; null becomes empty.
	 */
	private static String typeKey(String type) {
		return type == null ? "" : type.toLowerCase(Locale.ROOT);
	}

	/** Pastille coloree au nom du type. */
	private float typePill(class_332 c, String type, float x, float y, float scale) {
		// Returns the drawn width so pillsRight can advance to the next pill.
		class_2561 name = class_2561.method_43471("cobblemon.type." + typeKey(type));
		float w = pillWidth(type, scale);
		float h = 10 * scale + 1;
		// Only the RGB part of the catalog colour is kept; the pill uses its own alpha of 0xE0.
		int color = HordeCatalog.typeColor(typeKey(type)) & 0xFFFFFF;
		fill(c, x, y, w, h, 0xE0000000 | color);
		// Weighted brightness 3:6:1 out of 10 decides the label colour. Example: 0xFFFFFF gives
		// 255, above 130, so dark text; 0x202020 gives 32, so white.
		int luma = ((color >> 16) * 3 + ((color >> 8) & 0xFF) * 6 + (color & 0xFF)) / 10;
		label(c, name, x + 3, y + 1.5F * scale, scale, luma > 130 ? 0xFF101010 : WHITE);
		return w;
	}

	/**
	 * Label width plus 6 units of padding, never below 20.
	 */
	private float pillWidth(String type, float scale) {
		return Math.max(20, this.field_22793.method_27525(class_2561.method_43471("cobblemon.type." + typeKey(type))) * scale + 6);
	}

	/** Echelle des pastilles : nominale si elles tiennent dans la moitie du champ ;
	 *  sinon reduite pour y tenir, sans descendre sous 0,4. */
	private float pillScale(List<String> types, float row) {
		// Pills keep scale 0.75 while they fill at most half of the row; otherwise they shrink in
		// proportion, but never below 0.4, so very long type lists may still overflow.
		float nominal = 0.75F;
		float wide = pillsWidth(types, nominal);
		if (wide <= row / 2) {
			return nominal;
		}
		// Example: pills 150 wide at 0.75 in a 200-unit row give 0.75 * 100 / 150 = 0.5.
		return Math.max(0.4F, nominal * (row / 2) / wide);
	}

	private float pillsWidth(List<String> types, float scale) {
		float total = 0;
		for (String type : types) {
			total += pillWidth(type, scale) + 2;
		}
		// Each pill adds a 2-unit gap; the last gap is removed, and an empty list gives 0.
		return Math.max(0, total - 2);
	}

	/** Pastilles calees a droite. */
	private void pillsRight(class_332 c, List<String> types, float right, float y, float scale) {
		// Starts at the total width left of right, so the last pill ends exactly at right.
		float x = right - pillsWidth(types, scale);
		for (String type : types) {
			x += typePill(c, type, x, y, scale) + 2;
		}
	}

	/**
	 * Progress bar: the track is stretched to w, the fill covers ratio of the inner width with 1
	 * unit of padding.
	 */
	private void bar(class_332 c, float x, float y, float w, float h, float ratio) {
		nine(c, gui("wondertrade/commun/progression/pool_track.png"), x, y, w, h, 558, 16, 4, 0.5F, WHITE);
		// Nothing is filled at zero; ratios above 1 are capped to the full width.
		if (ratio > 0) {
			art(c, gui("wondertrade/commun/progression/pool_fill.png"), x + 1, y + 1, (w - 2) * Math.min(1F, ratio), h - 2, 4, 16, WHITE);
		}
	}

	// --------------------------------------------------------------- fonds 9-slice

	private void infos(class_332 c, float x, float y, float w, float h) {
		// Each background below is a nine call with the art size, the corner size in source pixels
		// and a 0.5 scale, so corners appear at half their source size.
		nine(c, gui("trainer/ranked/ranked_background_infos.png"), x, y, w, h, 612, 407, 8, 0.5F, WHITE);
	}

	private void stats(class_332 c, float x, float y, float w, float h) {
		nine(c, gui("trainer/ranked/ranked_background_stats.png"), x, y, w, h, 612, 407, 8, 0.5F, WHITE);
	}

	private void big(class_332 c, float x, float y, float w, float h) {
		nine(c, gui("trainer/ranked/ranked_slot_big_info.png"), x, y, w, h, 558, 49, 12, 0.5F, WHITE);
	}

	private void slab(class_332 c, float x, float y, float w, float h) {
		nine(c, gui("trainer/pokepass/pokepass_slot_large.png"), x, y, w, h, 372, 49, 8, 0.5F, WHITE);
	}

	private void chipBack(class_332 c, float x, float w) {
		nine(c, gui("trainer/ranked/ranked_slot_infos.png"), x, 51, w, 25, 177, 49, 8, 0.5F, WHITE);
	}

	private void popupBack(class_332 c, float x, float y, float w, float h) {
		nine(c, gui("trainer/ranked_recompenses/popup/popup_background.png"), x, y, w, h, 1228, 668, 12, 0.5F, WHITE);
	}

	/**
	 * Draws a 1-unit frame just outside the rectangle, four thin fills on its sides.
	 */
	private void outline(class_332 c, float x, float y, float w, float h, int color) {
		fill(c, x - 1, y - 1, w + 2, 1, color);
		fill(c, x - 1, y + h, w + 2, 1, color);
		fill(c, x - 1, y, 1, h, color);
		fill(c, x + w, y, 1, h, color);
	}

	// ----------------------------------------------------- primitives de dessin

	/** Rectangle plein en coordonnees flottantes. */
	private static void fill(class_332 c, float x, float y, float w, float h, int color) {
		c.method_51448().method_22903();
		c.method_51448().method_46416(x, y, 0F);
		// A 1 by 1 fill is scaled to the size, which allows fractional positions and sizes.
		c.method_51448().method_22905(w, h, 1F);
		c.method_25294(0, 0, 1, 1, color);
		c.method_51448().method_22909();
	}

	/**
	 * Every texture path is resolved under textures/gui/ of the mod namespace.
	 */
	private static class_2960 gui(String path) {
		return RalrovioCommon.getIdentifier("textures/gui/" + path);
	}

	/**
	 * Draws a whole texture stretched to w by h; nothing is drawn for a zero or negative size.
	 */
	private static void art(class_332 c, class_2960 texture, float x, float y, float w, float h, int texW, int texH, int tint) {
		if (w <= 0 || h <= 0) {
			return;
		}
		c.method_51452();
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		shader(tint);
		c.method_51448().method_22903();
		c.method_51448().method_46416(x, y, 0F);
		// Scales the full source image (texW by texH) to the target size.
		c.method_51448().method_22905(w / texW, h / texH, 1F);
		c.method_25290(texture, 0, 0, 0F, 0F, texW, texH, texW, texH);
		c.method_51448().method_22909();
		c.method_51452();
		// Resets the shader colour to white so the tint does not carry over to later drawing.
		RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
	}

	/** 9-slice pour les habillages colles : les angles gardent leur taille. */
	private static void nine(class_332 c, class_2960 texture, float x, float y, float w, float h,
							 int texW, int texH, int border, float scale, int tint) {
		// Draws a texture as nine pieces: corners kept at border * scale, edges and centre
		// stretched.
		if (w <= 0 || h <= 0) {
			return;
		}
		float m = border * scale;
		// The corner size is capped at half the smaller side so opposite corners never overlap.
		// Example: border 16 at 0.5 gives 8, but a 10-unit-tall target caps it at 5.
		m = Math.min(m, Math.min(w, h) / 2);
		float[] xs = new float[]{x, x + m, x + w - m, x + w};
		float[] ys = new float[]{y, y + m, y + h - m, y + h};
		// Source cut positions in texture pixels, matching the target cuts in xs and ys.
		int[] us = new int[]{0, border, texW - border, texW};
		int[] vs = new int[]{0, border, texH - border, texH};
		c.method_51452();
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		shader(tint);
		// Each of the 3 by 3 pieces is scaled from its source rectangle to its target rectangle.
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float dw = xs[i + 1] - xs[i];
				float dh = ys[j + 1] - ys[j];
				int sw = us[i + 1] - us[i];
				int sh = vs[j + 1] - vs[j];
				// Skips empty pieces, as when the target is exactly two corners wide.
				if (dw <= 0 || dh <= 0 || sw <= 0 || sh <= 0) {
					continue;
				}
				c.method_51448().method_22903();
				c.method_51448().method_46416(xs[i], ys[j], 0F);
				c.method_51448().method_22905(dw / sw, dh / sh, 1F);
				c.method_25290(texture, 0, 0, us[i], vs[j], sw, sh, texW, texH);
				c.method_51448().method_22909();
			}
		}
		c.method_51452();
		// Resets the tint, as art does.
		RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
	}

	/**
	 * Splits an ARGB int into the four shader channels; the alpha uses an unsigned shift so opaque
	 * colours such as 0xFF... do not turn negative.
	 */
	private static void shader(int argb) {
		RenderSystem.setShaderColor(
				((argb >> 16) & 0xFF) / 255F,
				((argb >> 8) & 0xFF) / 255F,
				(argb & 0xFF) / 255F,
				(argb >>> 24 & 0xFF) / 255F
		);
	}

	/**
	 * Draws text at a fractional position and scale through the matrix stack.
	 */
	private void label(class_332 c, class_2561 text, float x, float y, float scale, int color) {
		c.method_51448().method_22903();
		c.method_51448().method_46416(x, y, 0F);
		c.method_51448().method_22905(scale, scale, 1F);
		c.method_51439(this.field_22793, text, 0, 0, color, false);
		c.method_51448().method_22909();
	}

	/** Garde la taille tant que ca tient, sinon reduit le texte (jusqu'a la moitie au plus). */
	private void fit(class_332 c, class_2561 text, float x, float y, float width, float scale, int color) {
		// Keeps the scale while the text fits; otherwise shrinks it to width / textWidth, never
		// below 0.5, so very long text can still overflow.
		int textWidth = this.field_22793.method_27525(text);
		// Example: 100-unit text at 1.15 in 80 units gives 115 > 80, so ratio max(0.5, 0.8) = 0.8
		// and the text moves down (1.15 - 0.8) * 4 = 1.4 units.
		float ratio = textWidth * scale > width && textWidth > 0 ? Math.max(0.5F, width / textWidth) : scale;
		// Recentre verticalement le texte reduit sur la rangee.
		label(c, text, x, y + (scale - ratio) * 4, ratio, color);
	}

	/**
	 * Same shrinking rule as fit, then centred horizontally in width using the final ratio.
	 */
	private void center(class_332 c, class_2561 text, float x, float y, float width, float scale, int color) {
		int textWidth = this.field_22793.method_27525(text);
		float ratio = textWidth * scale > width && textWidth > 0 ? Math.max(0.5F, width / textWidth) : scale;
		label(c, text, x + (width - textWidth * ratio) / 2, y + (scale - ratio) * 4, ratio, color);
	}

	/**
	 * Right-aligns by subtracting the scaled text width from the right edge; no shrinking.
	 */
	private void right(class_332 c, class_2561 text, float right, float y, float scale, int color) {
		label(c, text, right - this.field_22793.method_27525(text) * scale, y, scale, color);
	}

	/**
	 * Wraps at width / scale so the lines still fit once scaled; lines beyond maxLines are dropped
	 * without a marker.
	 */
	private void wrapped(class_332 c, class_2561 text, float x, float y, float width, float scale, int color, int maxLines) {
		List<class_5481> lines = this.field_22793.method_1728(text, Math.max(1, Math.round(width / scale)));
		// Lines are 10 units apart before scaling, so 0.8 gives 8 units between lines.
		for (int i = 0; i < lines.size() && i < maxLines; i++) {
			c.method_51448().method_22903();
			c.method_51448().method_46416(x, y + i * 10 * scale, 0F);
			c.method_51448().method_22905(scale, scale, 1F);
			c.method_51430(this.field_22793, lines.get(i), 0, 0, color, false);
			c.method_51448().method_22909();
		}
	}

	/**
	 * Same wrapping as wrapped, but each line is centred by its own scaled width.
	 */
	private void wrappedCentered(class_332 c, class_2561 text, float x, float y, float width, float scale, int color, int maxLines) {
		List<class_5481> lines = this.field_22793.method_1728(text, Math.max(1, Math.round(width / scale)));
		for (int i = 0; i < lines.size() && i < maxLines; i++) {
			float lineWidth = this.field_22793.method_30880(lines.get(i)) * scale;
			c.method_51448().method_22903();
			c.method_51448().method_46416(x + (width - lineWidth) / 2, y + i * 10 * scale, 0F);
			c.method_51448().method_22905(scale, scale, 1F);
			c.method_51430(this.field_22793, lines.get(i), 0, 0, color, false);
			c.method_51448().method_22909();
		}
	}

	/**
	 * Half-open test: the left and top edges are inside, the right and bottom edges are not, so
	 * adjacent areas never both match.
	 */
	private static boolean inside(float px, float py, float x, float y, float w, float h) {
		return px >= x && py >= y && px < x + w && py < y + h;
	}

	// ------------------------------------------------------------------- utile

	private FusionLabStatePayload.Offer offer(String id) {
		// Linear search by id in the current offers; null when there is no id, no state or no
		// match.
		if (id == null || this.state == null) {
			return null;
		}
		for (FusionLabStatePayload.Offer offer : this.state.offers()) {
			if (offer.id().equals(id)) {
				return offer;
			}
		}
		return null;
	}

	/** Horloge serveur, avancee localement entre deux paquets. */
	private long serverNow() {
		// Example: a state saying now = 10 000 received at local 500 000 gives 12 000 when the
		// local clock reads 502 000.
		return this.state.now() + (System.currentTimeMillis() - this.receivedAt);
	}

	private String clock(long serverMillis) {
		// Converts a server timestamp to local time by removing the gap between the two clocks
		// seen when the state arrived, then formats it in the system time zone.
		long local = serverMillis - this.state.now() + this.receivedAt;
		return CLOCK.format(Instant.ofEpochMilli(local).atZone(ZoneId.systemDefault()));
	}

	/**
	 * Builds a translatable text under KEY with the given arguments.
	 */
	private static class_5250 tr(String key, Object... args) {
		return class_2561.method_43469(KEY + key, args);
	}

	/** Duree lisible : secondes, minutes, heures ou heures et minutes. */
	static class_5250 duration(long millis) {
		// Rounds up to whole seconds and clamps negatives to 0. Example: 1 ms gives 1 s; a past
		// time gives 0 s.
		long seconds = Math.max(0L, (millis + 999L) / 1000L);
		if (seconds < 60L) {
			return tr("duration.seconds", seconds);
		}
		// Minutes round up too. Example: 61 s gives 2 min; 3 601 s gives 61 min, so 1 h and 01,
		// padded to two digits; 7 200 s gives exactly 2 h.
		long minutes = (seconds + 59L) / 60L;
		long hours = minutes / 60L;
		long restMinutes = minutes % 60L;
		if (hours == 0L) {
			return tr("duration.minutes", restMinutes);
		}
		if (restMinutes == 0L) {
			return tr("duration.hours", hours);
		}
		return tr("duration.hours_minutes", hours, String.format(Locale.ROOT, "%02d", restMinutes));
	}

	/**
	 * True when the string from method_4669 starts with fr; switches the decimal separator to a
	 * comma.
	 */
	private static boolean french() {
		return class_310.method_1551().method_1526().method_4669().startsWith("fr");
	}

	private static class_5250 percent(double value) {
		// Whole values print without decimals; others are rounded half-up to two places with
		// trailing zeros dropped. Example: 5.0 gives 5, 0.125 gives 0.13 (0,13 in French).
		String number = value == Math.rint(value)
				? Long.toString((long) value)
				: new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
		return tr("percent", french() ? number.replace('.', ',') : number);
	}

	/** Solde ou prix : espaces de milliers, virgule en francais, point sinon. */
	private static String number(String amount) {
		try {
			// Example: 1234567.50 gives whole part 1234567, grouped as 1 234 567, and tail .5, so
			// 1 234 567.5 or 1 234 567,5.
			BigDecimal value = new BigDecimal(amount.trim());
			String whole = value.setScale(0, RoundingMode.DOWN).abs().toPlainString();
			StringBuilder grouped = new StringBuilder();
			for (int i = 0; i < whole.length(); i++) {
				// A space goes before each digit whose remaining count is a multiple of three,
				// counting from the right.
				if (i > 0 && (whole.length() - i) % 3 == 0) {
					grouped.append(' ');
				}
				grouped.append(whole.charAt(i));
			}
			BigDecimal fraction = value.abs().subtract(value.abs().setScale(0, RoundingMode.DOWN));
			// Strips the zero before the point, keeping only the point and the decimals.
			String tail = fraction.signum() == 0 ? "" : fraction.stripTrailingZeros().toPlainString().substring(1);
			if (french()) {
				tail = tail.replace('.', ',');
			}
			// The sign is put back in front because grouping used the absolute value; text that is
			// not a number is returned unchanged by the catch.
			return (value.signum() < 0 ? "-" : "") + grouped + tail;
		} catch (RuntimeException notANumber) {
			return amount;
		}
	}

	/**
	 * Numeric comparison of two amounts; returns 0, meaning equal, when either does not parse.
	 */
	private static int compare(String a, String b) {
		try {
			return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
		} catch (RuntimeException notANumber) {
			return 0;
		}
	}
}
