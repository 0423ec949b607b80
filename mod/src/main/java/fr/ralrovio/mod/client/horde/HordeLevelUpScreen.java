/*
 * Shows the horde level-up or chest reward choice as up to four cards over a dimmed background,
 * with reroll, banish and skip buttons and the active build below them. Everything is laid out on
 * a fixed-scale virtual canvas; each render recomputes the scale, canvas size and card height and
 * stores them in fields that the click handler reuses, so clicks line up with the last drawn
 * frame. A pick or button press goes to the server through send, which sets a waiting flag that
 * blocks input until refresh is called for the next choices or 2.5 seconds pass.
 */
package fr.ralrovio.mod.client.horde;

import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.common.horde.HordeCatalog;
import fr.ralrovio.mod.common.packet.server.HordeRunPayload;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import org.lwjgl.glfw.GLFW;

final class HordeLevelUpScreen extends class_437 {
    // Canvas virtuel en échelle fixe : 640x360 quelle que soit la résolution
    private static final float CANVAS_W = 640, CANVAS_H = 360;
    /**
     * Card text begins TEXT_TOP below the card top. Lines wrap at TEXT_W + 14 = 144 units and are
     * drawn at 0.9 scale, which gives about 130 units on screen, the same as TEXT_W.
     */
    private static final float CARD_W = 148, CARD_H = 176, GAP = 12;
    private static final float TEXT_TOP = 100, TEXT_W = 130, TEXT_LINE = 9.5f;
    private static final float FOOTER = 24;
    /**
     * The tallest a card may grow for combo text. It also fixes the room for combo links at 217 -
     * 4 - 100 - 24 = 89 units.
     */
    private static final float MAX_CARD_H = 217;
    private static final float COMBO_MARGIN = 4;

    /**
     * waiting blocks hover, clicks and number keys after a request is sent. banishMode turns the
     * next card pick into a banish request.
     */
    private boolean waiting, banishMode;
    private long waitingSince, openedAt = System.currentTimeMillis();
    /**
     * These fields are set during render and read by the click handler, so clicks use the layout
     * of the last drawn frame.
     */
    private float scale, canvasW, canvasH, cardH = CARD_H;

    HordeLevelUpScreen() {
        super(class_2561.method_43471("screen.ralrovio.horde.level_up"));
    }

    /**
     * Resets input state for a new set of choices and restarts the card slide-in animation.
     */
    void refresh() {
        waiting = false;
        banishMode = false;
        openedAt = System.currentTimeMillis();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_25294(0, 0, field_22789, field_22790, 0x99000000);
    }

    /**
     * Returns null when there is no client horde state, and every caller then draws or does
     * nothing.
     */
    private HordeRunPayload.Choices choices() {
        HordeClientState state = HordeClientState.current();
        return state == null ? null : state.choices;
    }

    /**
     * Centres the row of cards horizontally. For four cards the row is 4*148 + 3*12 = 628 units
     * wide, so on a 640-wide canvas x0 = 6.
     */
    private float cardsX(int count) {
        return (canvasW - (count * CARD_W + (count - 1) * GAP)) / 2;
    }

    /**
     * The base top is (360 - 176) / 2 - 18 = 74. Taller cards move it up by at most 12, so a
     * 217-high card starts at 62.
     */
    private float cardsY() {
        // La zone de textes entre assez haut pour le repousser
        return (CANVAS_H - CARD_H) / 2 - 18 - Math.min(12, cardH - CARD_H);
    }

    /**
     * Turns screen mouse coordinates into canvas units by dividing by the scale from the last
     * render.
     */
    private float mx(double mouseX) {
        return (float) (mouseX / scale);
    }

    private float my(double mouseY) {
        return (float) (mouseY / scale);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_25420(graphics, mouseX, mouseY, partialTick);
        // Clears a stuck waiting state when no reply arrives within 2.5 seconds, so the screen
        // accepts input again.
        if (waiting && System.currentTimeMillis() - waitingSince > 2500) {
            waiting = false;
        }
        HordeRunPayload.Choices choices = choices();
        if (choices == null || choices.options().isEmpty()) {
            return;
        }
        // The smaller ratio keeps the whole 640x360 canvas visible. At 1920x1200 the scale is
        // min(3, 3.33) = 3, so the canvas becomes 640x400 and the spare height goes to the bottom.
        scale = Math.min(field_22789 / CANVAS_W, field_22790 / CANVAS_H);
        canvasW = field_22789 / scale;
        canvasH = field_22790 / scale;
        cardH = cardHeight(choices.options());
        float mx = mx(mouseX), my = my(mouseY);

        graphics.method_51448().method_22903();
        graphics.method_51448().method_22905(scale, scale, 1f);

        // Apparition : les cartes glissent vers leur position
        long since = System.currentTimeMillis() - openedAt;
        // intro goes from 0 to 1 over 220 ms, and the cards start 18 units low. At 110 ms they are
        // 9 units below their final place. Clicks ignore this offset.
        float intro = Math.min(1f, since / 220f);

        HordeGui.centerOutlined(graphics, choices.chest()
                        ? HordeGui.t("chest_title")
                        : HordeGui.t("level_up_title", choices.level()),
                canvasW / 2, 26, 2.2f, 0xFFF4EC97);
        HordeGui.center(graphics, banishMode
                        ? HordeGui.t("banish_hint")
                        : choices.chest() ? HordeGui.t("chest_hint") : HordeGui.t("level_up_hint"),
                0, 50, canvasW, 1f, banishMode ? 0xFFEB6262 : 0xFFAAAAAA);

        List<HordeRunPayload.Choice> options = choices.options();
        float x0 = cardsX(options.size()), y0 = cardsY() + (1f - intro) * 18;
        for (int i = 0; i < options.size(); i++) {
            float x = x0 + i * (CARD_W + GAP);
            boolean hover = !waiting && HordeGui.inside(mx, my, x, y0, CARD_W, cardH);
            card(graphics, options.get(i), i, x, y0, hover);
        }
        buttons(graphics, choices, mx, my);
        // Build actif toujours visible, sous les boutons
        HordeClientState state = HordeClientState.current();
        // The loadout is drawn below the buttons. Its spacing shrinks by up to 4 units when cards
        // grow, and it returns hover tooltip lines for the mouse position.
        List<class_2561> tooltip = state != null && state.loadout != null
                ? HordeGui.drawLoadout(graphics, state.loadout, canvasW, buttonsY() + 40 - Math.min(4, cardH - CARD_H), mx, my) : null;

        // The matrix is popped before the tooltip, so the tooltip uses raw screen coordinates and
        // is not scaled.
        graphics.method_51448().method_22909();
        if (tooltip != null) {
            HordeGui.wrappedTooltip(graphics, tooltip, mouseX, mouseY);
        }
    }

    // Hauteur de carte selon le texte le plus long parmi les cartes avec combos
    private float cardHeight(List<HordeRunPayload.Choice> options) {
        // All cards in a row share one height. Only cards with combo links can raise it above
        // CARD_H. For example, 3 wrapped lines (28.5) plus 20 units of links gives 100 + 28.5 + 4
        // + 20 + 24 = 176.5. The result is capped at MAX_CARD_H.
        float height = CARD_H;
        for (HordeRunPayload.Choice choice : options) {
            if (choice.links().isEmpty()) continue;
            float text = 0;
            for (class_2561 line : choice.lines()) text += HordeGui.font().method_1728(line, (int) (TEXT_W + 14)).size() * TEXT_LINE;
            height = Math.max(height, TEXT_TOP + text + COMBO_MARGIN + HordeGui.linksHeight(shownLinks(choice), TEXT_W) + FOOTER);
        }
        return Math.min(height, MAX_CARD_H);
    }

    // Les liens qui tiennent réellement dans la zone carte
    private static java.util.List<HordeRunPayload.ComboLink> shownLinks(HordeRunPayload.Choice choice) {
        return HordeGui.linksThatFit(choice.links(), TEXT_W, MAX_CARD_H - COMBO_MARGIN - TEXT_TOP - FOOTER);
    }

    private void card(class_332 graphics, HordeRunPayload.Choice choice, int index, float x, float y, boolean hover) {
        // upgrade may be null for an id the catalog does not know. The kind line and level
        // branches check for that.
        HordeCatalog.Upgrade upgrade = HordeCatalog.get(choice.id());
        if (hover) {
            // The hover border turns red in banish mode and orange for evolutions, even on cards
            // that pick will refuse to banish.
            int border = banishMode ? 0xFFEB6262 : choice.evolution() ? 0xFFFFB64E : 0xFF66DDED;
            graphics.method_25294((int) x - 2, (int) y - 2, (int) (x + CARD_W + 2), (int) (y + cardH + 2), border);
        }
        HordeGui.panel(graphics, "ranked_recompenses/tooltip_background.png", (int) x, (int) y, (int) CARD_W, (int) cardH, 10, 0.5f);
        if (choice.evolution()) {
            graphics.method_25294((int) x + 3, (int) y + 3, (int) (x + CARD_W - 3), (int) y + 5, 0xFFFFB64E);
        }
        // Vignette centrée en haut de la carte
        float slot = 40;
        HordeGui.art(graphics, "ranked_recompenses/tooltip_slot.png", x + (CARD_W - slot) / 2, y + 12, slot, slot);
        // Offsets 58 and 16 centre the 32-unit icon in the card and place it 4 units inside the
        // 40-unit slot drawn above it.
        HordeGui.upgradeIcon(graphics, choice.id(), x + 58, y + 16, 32);
        HordeGui.center(graphics, HordeGui.upgradeName(choice.id()), x + 6, y + 58, CARD_W - 12, 1.3f, 0xFFFFFFFF);
        // Niveau : from -> to (upgrade évolué = étoiles)
        class_2561 level;
        int levelColor;
        // The first matching case wins: evolution, then bonus (kind 2), then new (from 0 or less),
        // then star levels for evolved upgrades, then plain numbers from and to.
        if (choice.evolution()) {
            level = HordeGui.t("card.evolution");
            levelColor = 0xFFFFB64E;
        } else if (upgrade != null && upgrade.kind() == 2) {
            level = HordeGui.t("card.bonus");
            levelColor = 0xFFF4EC97;
        } else if (choice.from() <= 0) {
            level = HordeGui.t("card.new");
            levelColor = 0xFF8AD22A;
        } else if (upgrade != null && upgrade.evolved()) {
            level = HordeGui.t("card.level", HordeGui.star(choice.from()), HordeGui.star(choice.to()));
            levelColor = 0xFFFFB64E;
        } else {
            level = HordeGui.t("card.level", choice.from(), choice.to());
            levelColor = 0xFF66DDED;
        }
        HordeGui.center(graphics, level, x + 6, y + 72, CARD_W - 12, 1f, levelColor);
        HordeGui.center(graphics, upgrade == null ? class_2561.method_43473() : HordeGui.upgradeKind(upgrade),
                x + 6, y + 83, CARD_W - 12, 0.8f, 0xFF8A8A8A);
        HordeGui.art(graphics, "ranked_recompenses/ranked_infos_rank_separation.png", x + 12, y + 94, CARD_W - 24, 1);

        // Texte de la carte, coupé avant la zone des combos
        List<HordeRunPayload.ComboLink> links = shownLinks(choice);
        // The combo block sits just above the footer. Text must end before it: 12 units above it
        // when links exist, or 26 units above the card bottom when there are none.
        float comboY = y + cardH - FOOTER - HordeGui.linksHeight(links, TEXT_W);
        float textEnd = links.isEmpty() ? y + cardH - 26 : comboY - COMBO_MARGIN - 8;
        float ly = y + TEXT_TOP;
        for (class_2561 line : choice.lines()) {
            for (class_5481 wrapped : HordeGui.font().method_1728(line, (int) (TEXT_W + 14))) {
                // A line whose top would pass textEnd is dropped. ly stops changing after that, so
                // every later line is dropped as well and the text is cut off instead of
                // overflowing.
                if (ly > textEnd) break;
                graphics.method_51448().method_22903();
                graphics.method_51448().method_46416(x + 9, ly, 0);
                graphics.method_51448().method_22905(0.9f, 0.9f, 1f);
                graphics.method_51430(HordeGui.font(), wrapped, 0, 0, 0xFFDDDDDD, false);
                graphics.method_51448().method_22909();
                ly += TEXT_LINE;
            }
        }
        if (!links.isEmpty()) {
            HordeGui.art(graphics, "ranked_recompenses/ranked_infos_rank_separation.png", x + 12, comboY - COMBO_MARGIN + 1, CARD_W - 24, 1);
            HordeGui.drawLinks(graphics, links, x + 9, comboY, TEXT_W);
        }

        // Chiffre en mini touche clavier en bas de la carte
        float kx = x + 62, ky = y + cardH - 22;
        HordeGui.art(graphics, "ranked_recompenses/tooltip_keyboard_small.png", kx, ky, 24, 18, 0xFFBFBFBF);
        HordeGui.center(graphics, class_2561.method_43470(Integer.toString(index + 1)), kx + 2, ky + 5, 20, 1f, 0xFF333333);
    }

    private float buttonsY() {
        // Buttons sit 14 units below the cards, and this gap shrinks by up to 6 units when cards
        // grow taller.
        return cardsY() + cardH + 14 - Math.min(6, cardH - CARD_H);
    }

    private void buttons(class_332 graphics, HordeRunPayload.Choices choices, float mx, float my) {
        // The three buttons span 3*110 + 2*10 = 350 units, which gives x = 145 on a 640-wide
        // canvas. The click handler repeats these numbers, so both places must change together.
        float bw = 110, bh = 28, gap = 10, total = bw * 3 + gap * 2;
        float x = (canvasW - total) / 2, y = buttonsY();
        button(graphics, HordeGui.t("reroll", choices.rerolls()), x, y, bw, bh, choices.rerolls() > 0 && !waiting, false, mx, my);
        button(graphics, HordeGui.t("banish", choices.banishes()), x + bw + gap, y, bw, bh, choices.banishes() > 0 && !waiting, banishMode, mx, my);
        button(graphics, HordeGui.t("skip", choices.skips()), x + (bw + gap) * 2, y, bw, bh, choices.skips() > 0 && !waiting, false, mx, my);
    }

    /**
     * A disabled button never shows hover. active keeps the banish button in its pressed look
     * while banish mode is on.
     */
    private static void button(class_332 graphics, class_2561 label, float x, float y, float w, float h, boolean enabled, boolean active, float mx, float my) {
        boolean hover = enabled && HordeGui.inside(mx, my, x, y, w, h);
        String texture = !enabled ? "ranked_recompenses/popup/popup_button_disabled.png"
                : hover || active ? "ranked_recompenses/popup/popup_button_hover.png"
                : "ranked_recompenses/popup/popup_button.png";
        boolean pressed = hover || active;
        // Survolé ou actif : bouton légèrement agrandi
        if (pressed) {
            HordeGui.art(graphics, texture, x - 2, y - 2, w + 4, h + 4);
        } else {
            HordeGui.art(graphics, texture, x, y, w, h);
        }
        HordeGui.center(graphics, label, x + 4, y + h / 2 - 4, w - 8, 1.1f, enabled ? 0xFFFFFFFF : 0xFF999999);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        HordeRunPayload.Choices choices = choices();
        // Every click is consumed, even when it is ignored. Only the left button acts, and nothing
        // happens while waiting for the server.
        if (choices == null || waiting || button != 0) {
            return true;
        }
        float mx = mx(mouseX), my = my(mouseY);
        List<HordeRunPayload.Choice> options = choices.options();
        float x0 = cardsX(options.size()), y0 = cardsY();
        for (int i = 0; i < options.size(); i++) {
            // Hit testing uses cardsY() without the intro offset, so a click during the slide-in
            // counts the card at its final position.
            if (HordeGui.inside(mx, my, x0 + i * (CARD_W + GAP), y0, CARD_W, cardH)) {
                pick(i);
                return true;
            }
        }
        float bw = 110, bh = 28, gap = 10, x = (canvasW - (bw * 3 + gap * 2)) / 2, y = buttonsY();
        if (HordeGui.inside(mx, my, x, y, bw, bh) && choices.rerolls() > 0) {
            send("reroll", 0);
            return true;
        }
        if (HordeGui.inside(mx, my, x + bw + gap, y, bw, bh) && choices.banishes() > 0) {
            // Banish does not send anything by itself. It toggles the mode, and the next card pick
            // sends the banish.
            banishMode = !banishMode;
            TrainerGuiSounds.play("navigation.top");
            return true;
        }
        if (HordeGui.inside(mx, my, x + (bw + gap) * 2, y, bw, bh) && choices.skips() > 0) {
            send("skip", 0);
            return true;
        }
        return true;
    }

    private void pick(int index) {
        HordeRunPayload.Choices choices = choices();
        // Guards against indexes above the current option count, for example pressing 4 when only
        // three cards are shown.
        if (choices == null || index >= choices.options().size()) {
            return;
        }
        if (banishMode) {
            HordeRunPayload.Choice choice = choices.options().get(index);
            HordeCatalog.Upgrade upgrade = HordeCatalog.get(choice.id());
            // Les bonus ne se bannissent pas ; les évolutions non plus
            if (upgrade == null || choice.evolution() || upgrade.kind() == 2) {
                return;
            }
            send("banish", index);
        } else {
            send("choose", index);
        }
    }

    private void send(String action, int value) {
        // Sets waiting before the request goes out, so no second action can be sent until the
        // screen is refreshed or the timeout clears the flag.
        waiting = true;
        waitingSince = System.currentTimeMillis();
        TrainerGuiSounds.play("navigation.top");
        HordeClient.send(action, value);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Chiffres 1-4 (et pavé numérique) : choisissent la carte correspondante
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_4 && !waiting) {
            // GLFW codes for keys 1 to 4 follow one another, so subtracting KEY_1 gives the
            // indexes 0 to 3.
            pick(keyCode - GLFW.GLFW_KEY_1);
            return true;
        }
        if (keyCode >= GLFW.GLFW_KEY_KP_1 && keyCode <= GLFW.GLFW_KEY_KP_4 && !waiting) {
            pick(keyCode - GLFW.GLFW_KEY_KP_1);
            return true;
        }
        // While in banish mode, Escape only leaves that mode and is not passed to the parent
        // handler.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && banishMode) {
            banishMode = false;
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
