/*
 * Drives the client-side screen for a two-Pokémon transfer job: the player picks a donor and a
 * baby from server-sent candidates, confirms, then watches progress until the result can be
 * claimed. Server state arrives as GenesisStatePayload objects through the constructor and
 * receive(), and only payloads with the same token are accepted. Player actions go out as
 * GenesisActionPayload through send(), which sets a pending flag until the next accepted payload
 * clears it. The phase string picks the layout: IDLE shows search and selection, RUNNING and READY
 * show progress, DISABLED shows a notice. Everything is drawn on a fixed 690-wide canvas that is
 * scaled and centred, and input is mapped back with localX/localY.
 */
package fr.ralrovio.mod.client.genesis;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.client.gui.MenuTextInputRenderer;
import fr.ralrovio.mod.client.gui.TrainerActionConfirmation;
import fr.ralrovio.mod.client.sacrifice.PokemonSelectionMenu;
import fr.ralrovio.mod.client.trainer.TrainerMenuButtonRenderer;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.client.trainer.TrainerMenuPanelRenderer;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.client.GenesisActionPayload;
import fr.ralrovio.mod.common.packet.server.GenesisStatePayload;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class GenesisScreen extends class_437 {
    /**
     * Layout constants are in canvas units before canvasScale is applied; PICKER_HEIGHT replaces
     * HEIGHT while the picker fills the screen.
     */
    private static final int WIDTH = 690, HEIGHT = 460, PICKER_HEIGHT = 414, CONTENT_X = 44, CONTENT_WIDTH = 602, CARD_WIDTH = 264;
    private static final int RIGHT_CARD_X = 382, FOOTER_Y = 400, ACTION_X = 434, FOOTER_HINT_X = 287;
    private static final int WHITE = 0xEDF4FA, MUTED = 0xAAC2CE, GOLD = 0xF2BE5C, GREEN = 0x6EDDB8;
    /**
     * Sentinel for "nothing chosen" in donor and baby.
     */
    private static final UUID NONE = new UUID(0, 0);
    private static final class_2960 SLOT = asset("trainer/profile/profil_party_pokemon.png");
    private static final class_2960 GRAY = asset("trainer/global/back/menu_button_back.png");
    private static final class_2960 GRAY_HOVER = asset("trainer/global/back/menu_button_back_hover.png");
    private static final class_2960 BLUE = asset("wondertrade/commun/boutons/primary_normal.png");
    private static final class_2960 BLUE_HOVER = asset("wondertrade/commun/boutons/primary_hover.png");
    private static final class_2960 BLUE_DISABLED = asset("wondertrade/commun/boutons/primary_disabled.png");
    private static final class_2960 CHECK = asset("trainer/guilds/guild_permissions/icon_check.png");
    private static final class_2960 ARROW = RalrovioCommon.getIdentifier("textures/sacrifice/icons/sacrifice_arrow_right.png");
    private static final class_2960 BALL = class_2960.method_60655("cobblemon", "textures/gui/ball/poke_ball.png");

    /**
     * Which side the full-screen picker is filling; NONE means the normal layout is shown.
     */
    private enum Picker { NONE, DONOR, BABY }

    private final GenesisModelPreviews previews = new GenesisModelPreviews();
    private final TrainerActionConfirmation confirmation = new TrainerActionConfirmation();
    /**
     * The picker pulls its rows lazily through pickerEntries, so it always reflects the current
     * candidates, picker side and donor.
     */
    private final PokemonSelectionMenu pokemonPicker = new PokemonSelectionMenu(
        this::pickerEntries, this::choosePokemon, this::closePicker, () -> send("refresh"));
    private GenesisStatePayload state;
    private List<GenesisStatePayload.Candidate> candidates;
    private UUID donor = NONE, baby = NONE;
    private Picker picker = Picker.NONE;
    private String search = "";
    /**
     * canvasX/canvasY are the screen-pixel origin of the scaled canvas, recomputed on each layout
     * pass.
     */
    private int refreshTicks, canvasX, canvasY;
    private double canvasScale = 1.0;
    /**
     * pending blocks new actions until the server answers; rowsDirty defers a widget rebuild to
     * the next tick.
     */
    private boolean pending, rowsDirty;
    private class_342 searchField;
    private class_4185 donorSlot, babySlot;

    public GenesisScreen(GenesisStatePayload state) {
        super(t("title"));
        this.state = state;
        this.candidates = state.candidates();
    }

    private static class_2960 asset(String path) { return RalrovioCommon.getIdentifier("textures/gui/" + path); }
    private static class_2561 t(String key, Object... args) { return class_2561.method_43469("genesis.ralrovio." + key, args); }
    /**
     * Null or blank translation keys fall back to the "unknown" text instead of producing an empty
     * key.
     */
    private static class_2561 translated(String key) { return key == null || key.isBlank() ? t("unknown") : class_2561.method_43471(key); }
    private boolean idle() { return state.phase().equals("IDLE"); }
    /**
     * The picker only takes over in IDLE, so a leftover picker value never shrinks the canvas in
     * other phases.
     */
    private int canvasHeight() { return idle() && picker != Picker.NONE ? PICKER_HEIGHT : HEIGHT; }

    /**
     * Linear search over the current candidates; returns null for NONE or for an id that is no
     * longer listed.
     */
    private GenesisStatePayload.Candidate candidate(UUID id) {
        return candidates.stream().filter(c -> c.id().equals(id)).findFirst().orElse(null);
    }

    /**
     * Applies a server update, dropping it when its token differs from the one this screen was
     * opened with.
     */
    public void receive(GenesisStatePayload payload) {
        if (!state.token().equals(payload.token())) {
            return;
        }
        state = payload;
        pending = false;
        // The candidate list is replaced only when the payload carries one; the selections are
        // then checked again so a Pokémon that has left the list cannot stay selected.
        if (payload.includesCandidates()) {
            candidates = payload.candidates();
            if (candidate(donor) == null) {
                donor = NONE;
            }
            if (candidate(baby) == null) {
                baby = NONE;
            }
        }
        // Outside IDLE nothing can be picked, so the picker is forced shut; in IDLE it is told to
        // refresh its rows.
        if (!idle()) {
            picker = Picker.NONE;
            pokemonPicker.close();
        } else {
            pokemonPicker.receive();
        }
        // Any open confirmation is discarded because it may describe a selection the new state no
        // longer allows.
        confirmation.close();
        rebuild();
    }

    @Override protected void method_25426() {
        // Scales the canvas to fit the window, then centres it; e.g. a 1000-pixel-wide window at
        // scale 1.0 gives canvasX = round((1000 − 690) / 2) = 155.
        canvasScale = TrainerMenuLayout.guiScale(field_22789, field_22790, canvasHeight(),
            field_22787.method_22683().method_4495());
        canvasX = (int) Math.round((field_22789 - WIDTH * canvasScale) / 2.0);
        canvasY = (int) Math.round((field_22790 - canvasHeight() * canvasScale) / 2.0);
        // Widget references are cleared first so a layout that skips them, such as picker mode or
        // a non-IDLE phase, leaves them null; drawSelection and rebuild check for null.
        searchField = null;
        babySlot = null;
        donorSlot = null;
        // In picker mode the picker draws and handles its own controls, so no regular widgets are
        // added.
        if (idle() && picker != Picker.NONE) return;
        button(t("close"), CONTENT_X, FOOTER_Y, 96, 26, false, true, this::method_25419);
        if (idle()) {
            searchField = new class_342(field_22793, 51, 74, 485, 12, t("search"));
            searchField.method_1858(false);
            searchField.method_1880(80);
            searchField.method_1852(search);
            searchField.method_47404(t("search"));
            // Typing into the search box while no picker is open jumps straight into the donor
            // picker with the text as its query.
            searchField.method_1863(value -> {
                search = value;
                if (picker == Picker.NONE && !value.isBlank()) {
                    picker = Picker.DONOR;
                    pokemonPicker.open();
                    pokemonPicker.search(value);
                }
                // The rebuild is deferred to method_25393 so the field is not replaced while its
                // own change listener is still running.
                rowsDirty = true;
            });
            // While an action is pending, every input widget is added but disabled.
            searchField.field_22763 = !pending;
            method_37063(searchField);
            button(t("refresh"), 554, 66, 92, 24, false, !pending, () -> send("refresh"));
            donorSlot = selectionSlot(true, !pending);
            // The baby slot stays disabled until a donor is chosen, because baby eligibility
            // depends on the donor's species.
            babySlot = selectionSlot(false, !pending && candidate(donor) != null);
            button(t("start"), ACTION_X, FOOTER_Y, CARD_WIDTH - 52, 26, true, !pending && validSelection(), this::confirmTransfer);
        } else if (state.phase().equals("READY")) {
            button(t("claim"), ACTION_X, FOOTER_Y, CARD_WIDTH - 52, 26, true, !pending, () -> send("claim"));
        }
    }

    /**
     * Rebuilds all widgets while keeping the search box's focus and cursor; they are read from the
     * old field before the rebuild and applied to the new one created during it.
     */
    private void rebuild() {
        int cursor = searchField == null ? 0 : searchField.method_1881();
        boolean focused = searchField != null && searchField.method_25370();
        method_41843();
        if (focused && searchField != null) {
            method_25395(searchField);
            searchField.method_1883(cursor, false);
        }
    }

    @Override public void method_25393() {
        if (rowsDirty) {
            rowsDirty = false;
            rebuild();
        }
        // While RUNNING with the countdown at zero, asks the server for fresh state every 100
        // ticks; the pre-increment with "% 100 == 1" makes the first request fire on the first
        // such tick, then on the 101st, 201st and so on.
        if (state.phase().equals("RUNNING") && GenesisClientState.remaining() == 0 && ++refreshTicks % 100 == 1 && !pending)
            send("refresh");
    }

    /**
     * Opening either side clears the search so the picker starts with the full list.
     */
    private void openPicker(Picker side) {
        picker = side;
        search = "";
        pokemonPicker.open();
        rebuild();
    }
    private void closePicker() {
        picker = Picker.NONE;
        search = "";
        pokemonPicker.close();
        rebuild();
    }

    /**
     * In the donor picker, a candidate qualifies when its species is the donor of any pair. In the
     * baby picker, it qualifies when some pair has the chosen donor's species as donor and this
     * species as baby, and the donor itself is excluded. With a pair (A, B) and A chosen as donor,
     * only B-species candidates are offered, and none if no donor is chosen.
     */
    private List<GenesisStatePayload.Candidate> eligibleCandidates() {
        var selectedDonor = candidate(donor);
        return candidates.stream().filter(c -> state.pairs().stream().anyMatch(pair -> picker == Picker.DONOR
            ? pair.donor().equals(c.species()) : selectedDonor != null && pair.donor().equals(selectedDonor.species())
                && pair.baby().equals(c.species()))).filter(c -> picker == Picker.DONOR || !c.id().equals(donor)).toList();
    }

    /**
     * The preview offsets and half scale match drawPicker, which lays the picker out at double
     * resolution shifted by (104, 44), so models land where the picker rows are drawn.
     */
    private List<PokemonSelectionMenu.Entry> pickerEntries() {
        return eligibleCandidates().stream()
            .map(c -> new PokemonSelectionMenu.Entry(c.id(), c.name(), c.level(),
                c.source(), c.species(), (ctx, x, y, size) -> previews.draw(ctx, c.appearance(), x, y, size,
                    canvasX - 52.0 * canvasScale, canvasY - 22.0 * canvasScale, canvasScale / 2.0))).toList();
    }

    /**
     * Picks are checked again against the eligible list, so an id the picker reports that is no
     * longer allowed is ignored.
     */
    private void choosePokemon(UUID id) {
        if (pending || !idle() || picker == Picker.NONE) return;
        eligibleCandidates().stream().filter(c -> c.id().equals(id)).findFirst().ifPresent(this::choose);
    }

    /**
     * A selection is valid only when both ids are still listed, they differ, and their species
     * form one of the server's donor-to-baby pairs.
     */
    private boolean validSelection() {
        var d = candidate(donor); var b = candidate(baby);
        return d != null && b != null && !donor.equals(baby)
            && state.pairs().stream().anyMatch(p -> p.donor().equals(d.species()) && p.baby().equals(b.species()));
    }

    /**
     * Changing the donor keeps the baby only if the new pair is still valid; a baby pick leaves
     * the donor unchanged.
     */
    private void choose(GenesisStatePayload.Candidate selected) {
        if (picker == Picker.DONOR) {
            donor = selected.id();
            if (!validSelection()) baby = NONE;
        } else baby = selected.id();
        confirmation.close();
        closePicker();
    }

    /**
     * Opens a confirmation showing "donor → baby" and the duration in whole seconds; the start
     * action is sent only if the player accepts.
     */
    private void confirmTransfer() {
        if (!validSelection() || pending) return;
        class_2561 pair = class_2561.method_43473().method_10852(candidate(donor).name()).method_27693(" \u2192 ")
            .method_10852(candidate(baby).name());
        confirmation.open(t("confirm"), pair, t("duration", state.durationMillis() / 1000), t("warning_confirm"),
            () -> send("start"));
    }

    /**
     * While pending, only "close" goes through. Close does not set pending, because the screen is
     * being dismissed rather than waiting for a reply.
     */
    private void send(String action) {
        if (pending && !action.equals("close")) return;
        // The current donor and baby ids go with every action, including refresh and claim.
        ClientPlayNetworking.send(new GenesisActionPayload(state.pos(), state.token(), action, donor, baby));
        if (!action.equals("close")) {
            pending = true;
            confirmation.close();
            rebuild();
        }
    }

    /**
     * Escape peels off one layer at a time: first the confirmation, then the picker's dropdown,
     * then the picker itself; only then does the server get a close and the screen shut.
     */
    @Override public void method_25419() {
        if (confirmation.isOpen()) {
            confirmation.close();
            return;
        }
        if (picker != Picker.NONE) {
            if (!pokemonPicker.closeDropdown()) closePicker();
            return;
        }
        send("close");
        super.method_25419();
    }

    @Override public boolean method_25421() { return false; }
    /**
     * Empty so the default background is not drawn; render paints its own dim and panels.
     */
    @Override public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {}

    /**
     * Converts screen pixels to canvas units, the inverse of the translate and scale applied in
     * render.
     */
    private double localX(double x) { return (x - canvasX) / canvasScale; }
    private double localY(double y) { return (y - canvasY) / canvasScale; }

    @Override public boolean method_25402(double x, double y, int button) {
        // The +25/−18 shift matches the translate of (−25, 18) that render applies before drawing
        // the confirmation.
        if (confirmation.isOpen()) return confirmation.mouseClicked(
            (int) localX(x) + 25, (int) localY(y) - 18, button);
        // Doubling and adding (104, 44) turns canvas units into the picker's own coordinates; e.g.
        // canvas point (10, 20) becomes (124, 84).
        if (picker != Picker.NONE) return pokemonPicker.mouseClicked(
            localX(x) * 2.0 + 104.0, localY(y) * 2.0 + 44.0, button, pending);
        return super.method_25402(localX(x), localY(y), button);
    }

    @Override public boolean method_25406(double x, double y, int button) {
        // While the confirmation is open, releases and drags are swallowed; with the picker open
        // they go to the picker first.
        return confirmation.isOpen() || picker != Picker.NONE && pokemonPicker.mouseReleased(button)
            || super.method_25406(localX(x), localY(y), button);
    }
    @Override public boolean method_25403(double x, double y, int button, double dx, double dy) {
        // Drag deltas are divided by canvasScale so widgets see movement in canvas units.
        return confirmation.isOpen() || picker != Picker.NONE && pokemonPicker.mouseDragged(localY(y) * 2.0 + 44.0, button, pending)
            || super.method_25403(localX(x), localY(y), button, dx / canvasScale, dy / canvasScale);
    }
    @Override public boolean method_25401(double x, double y, double horizontal, double vertical) {
        if (confirmation.isOpen()) return true;
        if (picker != Picker.NONE) return pokemonPicker.mouseScrolled(
            localX(x) * 2.0 + 104.0, localY(y) * 2.0 + 44.0, vertical, pending);
        return super.method_25401(localX(x), localY(y), horizontal, vertical);
    }
    @Override public void method_16014(double x, double y) { if (!confirmation.isOpen()) super.method_16014(localX(x), localY(y)); }
    @Override public boolean method_25404(int key, int scan, int modifiers) {
        // The confirmation takes every key while open, so nothing else reacts behind it.
        if (confirmation.isOpen()) return confirmation.keyPressed(key);
        if (picker != Picker.NONE && pokemonPicker.keyPressed(key, pending)) return true;
        // 256 is the escape key
        if (key == 256 && picker != Picker.NONE) {
            closePicker();
            return true;
        }
        return super.method_25404(key, scan, modifiers);
    }
    @Override public boolean method_25400(char character, int modifiers) {
        return confirmation.isOpen() || picker != Picker.NONE && pokemonPicker.charTyped(character, pending)
            || super.method_25400(character, modifiers);
    }

    /**
     * The slot button is an invisible click target over the card drawn in drawSelection; it paints
     * only a gold focus outline, raised to z 310 so it sits above the model preview.
     */
    private class_4185 selectionSlot(boolean donorSide, boolean enabled) {
        int x = (donorSide ? CONTENT_X : RIGHT_CARD_X) + 10;
        var selected = candidate(donorSide ? donor : baby);
        // The slot text is the prompt when empty, or "Donor: name" / "Baby: name" once filled.
        class_2561 slotMessage = selected == null ? t(donorSide ? "choose_donor" : "choose_baby")
            : class_2561.method_43473().method_10852(t(donorSide ? "donor" : "baby")).method_27693(": ")
                .method_10852(selected.name());
        class_4185 widget = new class_4185(x, 134, 116, 104, slotMessage,
            ignored -> openPicker(donorSide ? Picker.DONOR : Picker.BABY),
            supplier -> supplier.get()) {
            @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
                boolean focused = field_22763 && method_25370() && !confirmation.isOpen();
                if (focused) {
                    context.method_51448().method_22903();
                    context.method_51448().method_46416(0.0F, 0.0F, 310.0F);
                    context.method_49601(method_46426() + 3, method_46427() + 3, method_25368() - 12,
                        method_25364() - 24, 0xFFF2BE5C);
                    context.method_51448().method_22909();
                }
            }
        };
        widget.field_22763 = enabled;
        return method_37063(widget);
    }

    /**
     * Draws a nine-slice button, blue for the main action and gray otherwise, picking the hover
     * texture when hovered or focused.
     */
    private class_4185 button(class_2561 text, int x, int y, int w, int h, boolean blue,
                              boolean enabled, Runnable action) {
        class_4185 widget = new class_4185(x, y, w, h, text,
            ignored -> action.run(), narration -> narration.get()) {
            @Override protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
                boolean focused = field_22763 && (method_49606() || method_25370());
                class_2960 texture = blue
                    ? field_22763 ? focused ? BLUE_HOVER : BLUE : BLUE_DISABLED
                    : focused ? GRAY_HOVER : GRAY;
                TrainerMenuButtonRenderer.draw(context, texture, method_46426(), method_46427(),
                    method_25368(), method_25364(), blue ? 600 : 198, 52, 16, 8);
                // Gray buttons have no disabled texture, so a translucent dark overlay marks them
                // as disabled instead.
                if (!field_22763 && !blue) {
                    context.method_25294(method_46426() + 3, method_46427() + 3, method_46426() + method_25368() - 3,
                        method_46427() + method_25364() - 3, 0x77000000);
                }
                label(context, method_25369(), method_46426() + method_25368() / 2, method_46427() + (method_25364() - 10) / 2,
                    method_25368() - 12, 1.1F, field_22763 ? WHITE : 0x999999, true);
                if (method_25370()) context.method_49601(method_46426() + 2, method_46427() + 2,
                    method_25368() - 4, method_25364() - 4, 0xFFF2BE5C);
            }
        };
        widget.field_22763 = enabled;
        return method_37063(widget);
    }

    private void label(class_332 c, class_2561 text, int x, int y, int maxWidth, float preferred,
                       int color, boolean centered) {
        // Shrinks text to fit maxWidth but never enlarges it beyond the preferred scale; e.g. text
        // 200 wide in a 100 box with preferred 1.1 gets scale 0.5. Math.max(1, …) keeps an empty
        // text from dividing by zero.
        float scale = Math.min(preferred, (float) maxWidth / Math.max(1, field_22793.method_27525(text)));
        c.method_51448().method_22903();
        // Drawn at z 300 so labels stay above panels and slot art.
        c.method_51448().method_46416(x, y, 300.0F);
        c.method_51448().method_22905(scale, scale, 1.0F);
        c.method_27535(field_22793, text, centered ? -field_22793.method_27525(text) / 2 : 0, 0, color);
        c.method_51448().method_22909();
    }

    private void panel(class_332 context, int x, int y, int width, int height) {
        TrainerMenuPanelRenderer.draw(context, x, y, width, height, 0xFF565656);
    }

    private void texture(class_332 context, class_2960 texture, int x, int y, int width, int height,
                         int sourceWidth, int sourceHeight) {
        RenderSystem.enableBlend();
        context.method_25293(texture, x, y, width, height, 0.0F, 0.0F, sourceWidth, sourceHeight, sourceWidth, sourceHeight);
    }

    /**
     * Tints a texture by splitting the colour into RGB shader factors; GOLD 0xF2BE5C gives
     * 242/255, 190/255, 92/255. The finally block restores white so later draws are not tinted
     * even if drawing throws.
     */
    private void tintedTexture(class_332 context, class_2960 texture, int x, int y,
                               int width, int height, int sourceWidth, int sourceHeight, int color) {
        // Pending draws are flushed before and after so the tint applies only to this texture.
        context.method_51452();
        RenderSystem.setShaderColor(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F,
            (color & 0xFF) / 255.0F, 1.0F);
        try {
            texture(context, texture, x, y, width, height, sourceWidth, sourceHeight);
            context.method_51452();
        } finally {
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private void drawSelection(class_332 context, boolean donorSide, int mx, int my, float delta) {
        int x = donorSide ? CONTENT_X : RIGHT_CARD_X;
        var selected = candidate(donorSide ? donor : baby);
        // Once a job exists, the card shows the server's recorded donor and baby rather than the
        // local selection, which may be stale or cleared.
        boolean hasJob = !idle() && !state.phase().equals("DISABLED");
        GenesisStatePayload.Appearance appearance = hasJob ? donorSide ? state.donorAppearance() : state.babyAppearance()
            : selected == null ? null : selected.appearance();
        class_2561 name = hasJob ? donorSide ? state.donorName() : state.babyName()
            : selected == null ? t(donorSide ? "choose_donor" : "choose_baby") : selected.name();
        panel(context, x, 102, CARD_WIDTH, 146);
        label(context, t(donorSide ? "donor" : "baby"), x + 12, 113, CARD_WIDTH - 26, 1.25F,
            donorSide ? GOLD : GREEN, false);
        TrainerMenuButtonRenderer.draw(context, SLOT, x + 10, 134, 116, 104, 184, 108, 16, 24);
        var slot = donorSide ? donorSlot : babySlot;
        // The highlight follows the slot button's hover or focus, but not while the confirmation
        // covers the screen.
        boolean focused = slot != null && slot.field_22763 && !confirmation.isOpen()
            && (slot.method_25405(mx, my) || slot.method_25370());
        if (focused) {
            // additive second pass brightens the slot frame
            context.method_51452();
            RenderSystem.enableBlend();
            // SRC_ALPHA with ONE blending adds the frame on top of itself at 28% alpha,
            // brightening it; the finally block restores the default blend and colour.
            RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 0.28F);
            try {
                TrainerMenuButtonRenderer.draw(context, SLOT, x + 10, 134, 116, 104, 184, 108, 16, 24);
                context.method_51452();
            } finally {
                RenderSystem.defaultBlendFunc();
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
        }
        if (appearance == null) label(context, class_2561.method_43470("+"), x + 64, 171, 90, 2.8F,
            focused ? WHITE : MUTED, true);
        else {
            // A preview that cannot be drawn falls back to a "preview missing" label.
            if (!previews.draw(context, appearance, x + 21, 142, 90, canvasX, canvasY, canvasScale))
                label(context, t("preview_missing"), x + 66, 177, 90, 0.85F, MUTED, true);
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 310.0F);
            context.method_25293(BALL, x + 17, 140, 13, 16, 0.0F, 0.0F, 18, 22, 18, 44);
            context.method_51448().method_22909();
        }

        context.method_25294(x + 130, 141, x + CARD_WIDTH - 12, 167, 0xFF3C3C3C);
        context.method_25294(x + 130, 176, x + CARD_WIDTH - 12, 199, 0xFF3C3C3C);
        label(context, name, x + 138, 149, 107, 1.1F, WHITE, false);
        class_2561 level = selected == null ? t("not_selected")
            : t("level_source", selected.level(), t("source." + selected.source().toLowerCase(Locale.ROOT)));
        // During a job the level line shows the transferred level, or "secured" when the server
        // sent no heritage.
        if (hasJob) level = state.heritage() == null ? t("secured")
            : t("level", state.heritage().level());
        label(context, level, x + 138, 183, 107, 1.05F, MUTED, false);
        // After the job finishes, the donor card reads "consumed" while the baby card keeps
        // "secured".
        if (hasJob) label(context, t(donorSide && state.phase().equals("READY") ? "consumed" : "secured"),
            x + 191, 215, 120, 1.05F, donorSide ? GOLD : GREEN, true);
    }

    /**
     * In IDLE, builds a preview of what would carry over from the current selection; other phases
     * show the server's heritage.
     */
    private GenesisStatePayload.Heritage previewHeritage() {
        if (!idle()) return state.heritage();
        var d = candidate(donor); var b = candidate(baby);
        if (d == null) return null;
        // The ability comes from the donor when abilities transfer, otherwise from the baby; with
        // no baby yet it is blank, which translated() shows as unknown.
        String ability = state.transferAbility() ? d.ability() : b == null ? "" : b.ability();
        return new GenesisStatePayload.Heritage(d.level(), d.experience(), d.nature(), ability,
            d.ivs(), d.evs(), state.transferMoves(), state.transferAbility());
    }

    /**
     * Shows whole minutes only for exact multiples of 60; e.g. 120 s reads as 2 minutes, but 90 s
     * stays 90 seconds.
     */
    private class_2561 duration() {
        long seconds = Math.max(0, state.durationMillis() / 1000);
        return seconds >= 60 && seconds % 60 == 0 ? t("minutes", seconds / 60) : t("seconds", seconds);
    }

    private void summaryRow(class_332 c, class_2561 name, class_2561 value, int x, int y) {
        c.method_25294(x, y, x + 122, y + 18, 0xFF343434);
        c.method_25294(x + 122, y, x + 282, y + 18, 0xFF464646);
        label(c, name, x + 8, y + 4, 109, 1.05F, WHITE, false);
        label(c, value, x + 130, y + 4, 145, 1.05F, MUTED, false);
    }

    private void drawSummary(class_332 c) {
        var h = previewHeritage();
        class_2561 absent = t("unknown");
        panel(c, CONTENT_X, 260, CONTENT_WIDTH, 106);
        label(c, t("heritage"), 56, 272, 572, 1.25F, MUTED, false);
        summaryRow(c, t("summary.level"), h == null ? absent : class_2561.method_43470(Integer.toString(h.level())), 56, 294);
        summaryRow(c, t("summary.nature"), h == null ? absent : translated(h.nature()), 56, 316);
        summaryRow(c, t("summary.iv_ev"), h == null ? absent : t("transferred"), 56, 338);
        class_2561 ability = h == null ? absent : translated(h.ability());
        if (h != null && !h.transferAbility())
            ability = t("retained_ability", ability);
        summaryRow(c, t("summary.ability"), ability, 350, 294);
        summaryRow(c, t("summary.moves"), h == null ? absent : t(h.transferMoves() ? "moves_transferred" : "retained"), 350, 316);
        summaryRow(c, t("summary.duration"), duration(), 350, 338);
    }

    /**
     * Everything inside is scaled by half, so the picker works in doubled coordinates; the two
     * lambdas map its coordinates back to screen pixels for scissoring or previews.
     */
    private void drawPicker(class_332 context, int mx, int my) {
        context.method_51448().method_22903();
        try {
            // the picker is laid out at double resolution, offset by (104, 44)
            context.method_51448().method_22905(0.5F, 0.5F, 1.0F);
            context.method_51448().method_46416(-104.0F, -44.0F, 0.0F);
            UUID selected = picker == Picker.DONOR ? donor : baby;
            pokemonPicker.render(context, field_22793, mx * 2 + 104, my * 2 + 44,
                t(picker == Picker.DONOR ? "choose_donor" : "choose_baby"),
                class_2561.method_43469("sacrifice.ralrovio.picker_count", candidate(selected) == null ? 0 : 1, 1),
                t("select"), pending,
                x -> (int) Math.round(canvasX + (x - 104) * canvasScale / 2.0),
                y -> (int) Math.round(canvasY + (y - 44) * canvasScale / 2.0));
        } finally {
            context.method_51448().method_22909();
        }
    }

    private void drawProgress(class_332 context) {
        long remaining = GenesisClientState.remaining();
        boolean ready = state.phase().equals("READY");
        label(context, t("phase." + state.phase().toLowerCase(Locale.ROOT)), CONTENT_X + 8, 66,
            CARD_WIDTH + 121, 1.05F, ready ? GREEN : MUTED, false);
        // Remaining milliseconds are rounded up to seconds, so 1500 ms shows 2 and "0" appears
        // only at zero.
        label(context, ready ? t("ready_to_claim") : t("remaining", (remaining + 999) / 1000),
            546, 66, 190, 1.0F, MUTED, true);
        texture(context, asset("wondertrade/commun/progression/pool_track.png"), CONTENT_X, 83, CONTENT_WIDTH, 8, 558, 16);
        // Progress is elapsed over total; e.g. 15 000 ms left of 60 000 gives 0.75 and a fill
        // round(598 × 0.75) = 449 wide. Math.max(1, …) avoids division by zero, and the clamp
        // keeps drift out of range.
        double progress = ready ? 1.0 : 1.0 - (double) remaining / Math.max(1, state.durationMillis());
        int width = (int) Math.round((CONTENT_WIDTH - 4) * Math.clamp(progress, 0.0, 1.0));
        if (width > 0) texture(context, asset("wondertrade/commun/progression/pool_fill.png"), CONTENT_X + 2, 85, width, 4, 4, 16);
    }

    @Override public void method_25394(class_332 c, int mouseX, int mouseY, float delta) {
        previews.beginFrame(field_22787.method_60646().method_60636());
        // The mouse is converted once to canvas units for every draw call that checks hover.
        int mx = (int) localX(mouseX), my = (int) localY(mouseY);
        RalrovioMenuBackground.drawScreenDim(c, field_22789, field_22790);
        c.method_51448().method_22903();
        try {
            c.method_51448().method_46416(canvasX, canvasY, 0.0F);
            c.method_51448().method_22905((float) canvasScale, (float) canvasScale, 1.0F);
            RenderSystem.enableBlend();
            RalrovioMenuBackground.draw(c, 0, 0, WIDTH, canvasHeight());
            // The picker replaces the whole layout; the early return still passes through finally,
            // so the matrix push is undone.
            if (idle() && picker != Picker.NONE) { drawPicker(c, mx, my); return; }
            label(c, field_22785, WIDTH / 2, 26, CONTENT_WIDTH, 1.4F, WHITE, true);
            if (idle()) MenuTextInputRenderer.draw(c, CONTENT_X, 66, 502, 24,
                searchField != null && searchField.method_25370());
            else if (!state.phase().equals("DISABLED")) drawProgress(c);
            if (state.phase().equals("DISABLED")) { panel(c, CONTENT_X, 102, CONTENT_WIDTH, 294);
                label(c, t("phase.disabled"), WIDTH / 2, 223, 570, 1.3F, GOLD, true); } else {
                drawSelection(c, true, mx, my, delta);
                drawSelection(c, false, mx, my, delta);
                tintedTexture(c, ARROW, 332, 146, 26, 39, 16, 24, GOLD);
                // Outside IDLE the pair was already accepted by the server, so the compatible mark
                // is always shown.
                boolean compatible = idle() ? validSelection() : true;
                if (compatible) tintedTexture(c, CHECK, 338, 194, 15, 15, 25, 24, GREEN);
                if (compatible) {
                    label(c, t("compatible.first"), WIDTH / 2, 216, 66, 0.95F, GREEN, true);
                    label(c, t("compatible.second"), WIDTH / 2, 229, 66, 0.95F, GREEN, true);
                }
                drawSummary(c);
                panel(c, CONTENT_X, 370, CONTENT_WIDTH, 24);
                // A server message takes priority; otherwise IDLE shows a warning, READY shows the
                // claim hint, and other phases show the offline text.
                class_2561 message = !state.message().isBlank() ? t("message." + state.message())
                    : idle() ? t("warning") : t(state.phase().equals("READY") ? "ready_to_claim" : "offline");
                // Red is used only for the default IDLE warning; server messages are gold in IDLE
                // and muted otherwise.
                int messageColor = idle() && state.message().isBlank() ? 0xFF5555 : idle() ? GOLD : MUTED;
                label(c, message, WIDTH / 2, 378, CONTENT_WIDTH - 30, 1.05F,
                    messageColor, true);
            }
            // With the confirmation open, widgets get (−1, −1) as the mouse so nothing behind it
            // shows hover.
            super.method_25394(c, confirmation.isOpen() ? -1 : mx, confirmation.isOpen() ? -1 : my, delta);
            if (pending) {
                c.method_51448().method_22903();
                // z 400 keeps the pending hint above the buttons drawn just before it.
                c.method_51448().method_46416(0.0F, 0.0F, 400.0F);
                label(c, t("pending"), FOOTER_HINT_X, 409, 270, 0.9F, GOLD, true);
                c.method_51448().method_22909();
            }
            if (confirmation.isOpen()) {
                c.method_51448().method_22903();
                // The confirmation is drawn in a frame shifted by (−25, 18), and its bounds and
                // mouse point are shifted to match; method_25402 undoes the same offset for
                // clicks.
                c.method_51448().method_46416(-25.0F, 18.0F, 0.0F);
                confirmation.render(c, field_22793, mx + 25, my - 18,
                    25, -18, WIDTH + 25, HEIGHT - 18, false);
                c.method_51448().method_22909();
            }
        } finally {
            c.method_51448().method_22909();
        }
    }
}
