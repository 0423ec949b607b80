/*
 * Runs a client-side sacrifice menu. The user picks one reward type offered in a
 * SacrificeStatePayload, fills up to maxPokemon slots with candidates of that type, sees the
 * matching success chance, and confirms through a dialog. Every user action goes out as a
 * SacrificeActionPayload carrying the state token, and receive only accepts a reply whose replyTo
 * equals that token. Layout is in a fixed 1376x828 canvas whose origin is offset by (104, 44) and
 * scaled to the window. Each draw pass rebuilds the shared hits list, and the next press acts on
 * it. The picker, type dropdown and confirmation flags form overlay layers, and pending blocks
 * input until the server replies.
 */
package fr.ralrovio.mod.client.sacrifice;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.trainer.TrainerMenuButtonRenderer;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.client.trainer.TrainerMenuPanelRenderer;
import fr.ralrovio.mod.common.packet.client.SacrificeActionPayload;
import fr.ralrovio.mod.common.packet.server.SacrificeStatePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class SacrificeScreen extends class_437 {

    /**
     * Icon sheet with 18 icons, each 36 px square, laid side by side, so the sheet is 648 px wide
     * and typeBadge picks a column by offsetting getTextureXMultiplier() * 36 along x.
     */
    private static final class_2960 TYPE_ICONS = class_2960.method_60655("cobblemon", "textures/gui/types.png");
    private static final int TYPE_ICON_SIZE = 36;
    private static final int TYPE_ICON_COUNT = 18;
    /**
     * Selector rectangle in canvas units; it is 44 high, so the dropdown options start at 262,
     * right below it.
     */
    private static final int TYPE_SELECTOR_X = 516;
    private static final int TYPE_SELECTOR_Y = 218;
    private static final int TYPE_SELECTOR_WIDTH = 352;
    private static final int TYPE_DROPDOWN_Y = 262;
    /**
     * Options form a two-column grid of 240x44 cells. Index 5 lands in column 1, row 2, at x = 516
     * - 64 + 240 = 692 and y = 262 + 88 = 350.
     */
    private static final int TYPE_OPTION_COLUMNS = 2;
    private static final int TYPE_OPTION_WIDTH = 240;
    private static final int TYPE_OPTION_HEIGHT = 44;
    private static final int MENU_BACKGROUND = 0xFF3B3B3B;
    private static final int SECTION_BACKGROUND = 0xFF646464;
    /**
     * Confirmation dialog rectangle in canvas units; its horizontal middle is 382 + 410 = 792.
     */
    private static final int CONFIRMATION_X = 382;
    private static final int CONFIRMATION_Y = 258;
    private static final int CONFIRMATION_WIDTH = 820;
    private static final int CONFIRMATION_HEIGHT = 400;

    /**
     * Replaced by receive only when a reply names the current token; the token of the latest
     * accepted state is sent with every action.
     */
    private SacrificeStatePayload state;
    /**
     * Ordered ids of the chosen candidates; the order fixes which slot shows each one, and the
     * size indexes state.chances().
     */
    private final List<UUID> selected = new ArrayList<>();
    /**
     * Clickable regions registered while drawing. They are cleared at the start of every draw pass
     * and after each action run, so a press only reaches what the last pass drew. Lookups scan
     * from the end, so a region added later wins where two overlap.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Currently chosen reward type; it is the empty string when the state offers no rewards.
     */
    private String type;
    private boolean picker;
    private boolean confirmation;
    private boolean pending;
    private boolean typeDropdown;
    private int canvasX;
    private int canvasY;
    /**
     * Index into state.rewards() of the option highlighted for keyboard use in the dropdown.
     */
    private int typeFocus;
    /**
     * Set during a draw pass when the pointer is over a remove marker, and drawn at the end of
     * that pass.
     */
    private class_2561 tooltip;
    /**
     * Half of the value returned by TrainerMenuLayout.guiScale, set by method_25426; it multiplies
     * canvas units into screen pixels.
     */
    private double scale = 1.0;
    /**
     * The picker gets its entry list, the choice and close callbacks, and a refresh callback that
     * asks the server for new state through send("refresh").
     */
    private final PokemonSelectionMenu pokemonPicker = new PokemonSelectionMenu(
            this::pickerEntries,
            this::choosePokemon,
            this::closePicker,
            () -> send("refresh"));

    /**
     * Starts on the first offered reward type, or on the empty string when there are none.
     */
    public SacrificeScreen(SacrificeStatePayload state) {
        super(t("title"));
        this.state = state;
        this.type = state.rewards().isEmpty() ? "" : state.rewards().getFirst().type();
    }

    /**
     * Builds a translatable text under the sacrifice.ralrovio. prefix.
     */
    private static class_2561 t(String key, Object... args) {
        return class_2561.method_43469("sacrifice.ralrovio." + key, args);
    }

    /**
     * Puts the count first in the arguments and switches to the ".singular" key when the count is
     * 1. For example, countText("sacrifice", 3) uses key sacrifice.ralrovio.sacrifice with args
     * [3], and a count of 1 uses sacrifice.ralrovio.sacrifice.singular.
     */
    private static class_2561 countText(String key, int count, Object... extra) {
        Object[] args = new Object[extra.length + 1];
        args[0] = count;
        System.arraycopy(extra, 0, args, 1, extra.length);
        return t(key + (count == 1 ? ".singular" : ""), args);
    }

    private static class_2561 typeName(String type) {
        return class_2561.method_43471("cobblemon.type." + type);
    }

    /**
     * Replies tied to an older token are dropped, so stale answers cannot overwrite newer state.
     * An accepted reply ends pending and closes the dropdown and the dialog. It clears the
     * selection when the server asks or when the current type is no longer offered, then prunes
     * ids that are no longer valid candidates of the type.
     */
    public void receive(SacrificeStatePayload payload) {
        if (!state.token().equals(payload.replyTo())) return;
        state = payload;
        pending = false;
        typeDropdown = false;
        confirmation = false;
        if (state.resetSelection()) {
            selected.clear();
            picker = false;
        }
        if (state.rewards().stream().noneMatch(r -> r.type().equals(type))) {
            type = state.rewards().isEmpty() ? "" : state.rewards().getFirst().type();
            selected.clear();
        }
        // An id survives only if some candidate has that id and its types still contain the
        // current type.
        selected.removeIf(id -> state.candidates().stream()
                .noneMatch(c -> c.id().equals(id) && c.types().contains(type)));
        // Lets the picker react to the new state after the selection has been pruned, so its
        // entries match.
        pokemonPicker.receive();
    }

    @Override
    protected void method_25426() {
        // Centres the 1376x828 canvas. For example, a 1920-wide window at scale 1.0 gives canvasX
        // = round((1920 - 1376) / 2) = 272.
        scale = TrainerMenuLayout.guiScale(field_22789, field_22790, TrainerMenuLayout.BASE_HEIGHT, field_22787.method_22683().method_4495()) / 2.0;
        canvasX = (int) Math.round((field_22789 - 1376.0 * scale) / 2.0);
        canvasY = (int) Math.round((field_22790 - 828.0 * scale) / 2.0);
    }

    // Converts screen coordinates to the unscaled canvas space used for layout.
    private double localX(double x) {
        // The +104 and +44 offsets undo the translate(-104, -44) in the draw pass, so screen point
        // (canvasX, canvasY) maps to canvas (104, 44). At scale 1 with canvasX 272, x = 300 gives
        // 132.
        return (x - canvasX) / scale + 104.0;
    }

    private double localY(double y) {
        return (y - canvasY) / scale + 44.0;
    }

    /**
     * Inverse of localX, rounded to whole pixels; it is handed to the picker so it can place
     * things in screen space.
     */
    private int screenX(int x) {
        return (int) Math.round(canvasX + (x - 104) * scale);
    }

    private int screenY(int y) {
        return (int) Math.round(canvasY + (y - 44) * scale);
    }

    /**
     * Returns null when no candidate has the id; callers test for null before using the result.
     */
    private SacrificeStatePayload.Candidate candidate(UUID id) {
        return state.candidates().stream().filter(c -> c.id().equals(id)).findFirst().orElse(null);
    }

    private SacrificeStatePayload.Reward reward() {
        return state.rewards().stream().filter(r -> r.type().equals(type)).findFirst().orElse(null);
    }

    /**
     * Uses the chance listed for the current selection size: three selected ids read
     * chances.get(2). An empty selection gives 0 without touching the list.
     */
    private double chance() {
        return selected.isEmpty() ? 0 : state.chances().get(selected.size() - 1);
    }

    /**
     * Whole values print without decimals and others with one, using Locale.ROOT so the separator
     * is a dot. So 12.0 gives "12" and 12.34 gives "12.3".
     */
    private static String percent(double value) {
        return String.format(Locale.ROOT, value == Math.rint(value) ? "%.0f" : "%.1f", value);
    }

    /**
     * Ignores types the state does not offer. A switch drops selected ids that are missing or not
     * of the new type, and closes every overlay.
     */
    private void selectType(String choice) {
        if (state.rewards().stream().noneMatch(r -> r.type().equals(choice))) return;
        type = choice;
        selected.removeIf(id -> candidate(id) == null || !candidate(id).types().contains(type));
        typeDropdown = false;
        confirmation = false;
        picker = false;
        pokemonPicker.close();
    }

    /**
     * Each toggle resets keyboard focus to the current type's option, or to 0 if that type is not
     * in the list.
     */
    private void toggleTypeDropdown() {
        typeDropdown = !typeDropdown;
        typeFocus = 0;
        for (int i = 0; i < state.rewards().size(); i++) {
            if (state.rewards().get(i).type().equals(type)) typeFocus = i;
        }
    }

    private Hit typeSelectorHit() {
        return new Hit(TYPE_SELECTOR_X, TYPE_SELECTOR_Y, TYPE_SELECTOR_WIDTH, 44, this::toggleTypeDropdown);
    }

    /**
     * Each option's action captures its own type string, so a click selects that type even if
     * focus has moved.
     */
    private Hit typeOptionHit(int index) {
        int x = TYPE_SELECTOR_X - 64 + index % TYPE_OPTION_COLUMNS * TYPE_OPTION_WIDTH;
        int y = TYPE_DROPDOWN_Y + index / TYPE_OPTION_COLUMNS * TYPE_OPTION_HEIGHT;
        String choice = state.rewards().get(index).type();
        return new Hit(x, y, TYPE_OPTION_WIDTH, TYPE_OPTION_HEIGHT, () -> selectType(choice));
    }

    /**
     * Lists candidates of the current type that are not already chosen. Each entry carries a draw
     * callback that renders the candidate's preview stack through item.
     */
    private List<PokemonSelectionMenu.Entry> pickerEntries() {
        return state.candidates().stream()
                .filter(c -> c.types().contains(type) && !selected.contains(c.id()))
                .map(c -> new PokemonSelectionMenu.Entry(c.id(), c.name(), c.level(), c.source(),
                        c.source() + " " + c.types(), (ctx, x, y, size) -> item(ctx, c.preview(), x, y, size)))
                .toList();
    }

    /**
     * Refuses the pick while a reply is pending, for an unknown id, a wrong type, a full selection
     * or a duplicate. Otherwise it appends the id and leaves the picker.
     */
    private void choosePokemon(UUID id) {
        SacrificeStatePayload.Candidate current = candidate(id);
        if (pending || current == null || !current.types().contains(type)
                || selected.size() >= state.maxPokemon() || selected.contains(id)) {
            return;
        }
        selected.add(id);
        closePicker();
    }

    private void openPicker() {
        picker = true;
        typeDropdown = false;
        confirmation = false;
        pokemonPicker.open();
    }

    /**
     * The regions registered while the picker was shown no longer match the main view, so they are
     * dropped.
     */
    private void closePicker() {
        picker = false;
        pokemonPicker.close();
        hits.clear();
    }

    /**
     * While pending, only "close" gets through. "confirm" also needs the dialog open and a
     * non-empty selection. Only "confirm" carries a copy of the selection and sets pending; other
     * actions send an empty list.
     */
    private void send(String action) {
        if (pending && !action.equals("close")) return;
        if (action.equals("confirm") && (!confirmation || selected.isEmpty())) return;
        ClientPlayNetworking.send(new SacrificeActionPayload(state.token(), action, type,
                action.equals("confirm") ? List.copyOf(selected) : List.of()));
        if (action.equals("confirm")) pending = true;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25432() {
        if (field_22787 != null && field_22787.method_1562() != null) send("close");
    }

    @Override
    public void method_25419() {
        if (pending) return;
        if (typeDropdown) {
            typeDropdown = false;
            hits.clear();
            return;
        }
        if (picker && pokemonPicker.closeDropdown()) return;
        if (picker) {
            closePicker();
            return;
        }
        if (confirmation) {
            confirmation = false;
            hits.clear();
            return;
        }
        super.method_25419();
    }

    @Override
    public boolean method_25402(double x, double y, int button) {
        // Presses are tested in canvas units, the same space the regions were registered in.
        double mx = localX(x);
        double my = localY(y);
        if (picker) {
            // The picker takes every press while it is shown, including the pending check.
            return pokemonPicker.mouseClicked(mx, my, button, pending);
        }
        // The dropdown is hit-tested directly against the selector and option rectangles rather
        // than through hits. A press outside both closes it, and the press is consumed either way.
        if (typeDropdown) {
            if (button == 0 && !pending) {
                if (typeSelectorHit().contains(mx, my)) {
                    toggleTypeDropdown();
                } else {
                    for (int i = 0; i < state.rewards().size(); i++) {
                        Hit option = typeOptionHit(i);
                        if (option.contains(mx, my)) {
                            option.action().run();
                            hits.clear();
                            return true;
                        }
                    }
                    typeDropdown = false;
                }
                hits.clear();
            }
            return true;
        }
        if (button == 0 && !pending) {
            // Scans from the newest region so later, overlapping ones take precedence.
            for (int i = hits.size() - 1; i >= 0; i--) {
                if (hits.get(i).contains(mx, my)) {
                    hits.get(i).action().run();
                    hits.clear();
                    return true;
                }
            }
            // When nothing was hit, the press is still consumed while the dialog is open, so it
            // cannot reach what lies below.
            return picker || confirmation;
        }
        return false;
    }

    @Override
    public boolean method_25401(double x, double y, double horizontal, double vertical) {
        // Scrolling is swallowed while the dropdown is open and otherwise goes to the picker only.
        if (typeDropdown) return true;
        return picker && pokemonPicker.mouseScrolled(localX(x), localY(y), vertical, pending);
    }

    @Override
    public boolean method_25403(double x, double y, int button, double deltaX, double deltaY) {
        if (picker && pokemonPicker.mouseDragged(localY(y), button, pending)) return true;
        return super.method_25403(x, y, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double x, double y, int button) {
        return picker && pokemonPicker.mouseReleased(button) || super.method_25406(x, y, button);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return picker && pokemonPicker.charTyped(chr, pending) || super.method_25400(chr, modifiers);
    }

    @Override
    public boolean method_25404(int key, int scanCode, int modifiers) {
        // All key input is consumed while waiting for a reply.
        if (pending) return true;
        if (picker) {
            if (pokemonPicker.keyPressed(key, pending)) return true;
            return super.method_25404(key, scanCode, modifiers);
        }
        // Keyboard navigation of the two-column option grid. The first code closes the dropdown,
        // and the next pair moves focus a whole row. The next two move within a row without
        // wrapping, the next two jump to the first or last option, and the last group picks the
        // focused option. With 5 options and focus 3, a row step down targets 5 and is refused, up
        // goes to 1, and a step right is refused because 3 % 2 is 1.
        if (typeDropdown) {
            int count = state.rewards().size();
            if (key == 256) {
                typeDropdown = false;
                hits.clear();
            } else if (key == 265 || key == 264) {
                int next = typeFocus + (key == 264 ? TYPE_OPTION_COLUMNS : -TYPE_OPTION_COLUMNS);
                if (next >= 0 && next < count) typeFocus = next;
            } else if (key == 263 && typeFocus % TYPE_OPTION_COLUMNS > 0) {
                typeFocus--;
            } else if (key == 262 && typeFocus % TYPE_OPTION_COLUMNS < TYPE_OPTION_COLUMNS - 1
                    && typeFocus + 1 < count) {
                typeFocus++;
            } else if (key == 268) {
                typeFocus = 0;
            } else if (key == 269) {
                typeFocus = count - 1;
            } else if (key == 257 || key == 335 || key == 32) {
                selectType(state.rewards().get(typeFocus).type());
                hits.clear();
            }
            return true;
        }
        return super.method_25404(key, scanCode, modifiers);
    }

    /**
     * Draws the texture at its natural size.
     */
    private void texture(class_332 graphics, String key, int x, int y) {
        SacrificeTextures.Texture image = SacrificeTextures.ALL.get(key);
        texture(graphics, key, x, y, image.width(), image.height());
    }

    /**
     * Stretches the whole texture to w by h; the texture key must exist in SacrificeTextures.ALL.
     */
    private void texture(class_332 graphics, String key, int x, int y, int w, int h) {
        SacrificeTextures.Texture image = SacrificeTextures.ALL.get(key);
        RenderSystem.enableBlend();
        graphics.method_25293(image.id(), x, y, w, h, 0.0F, 0.0F, image.width(), image.height(), image.width(),
                image.height());
    }

    private void panel(class_332 graphics, int x, int y, int w, int h) {
        panel(graphics, x, y, w, h, MENU_BACKGROUND);
    }

    private void panel(class_332 graphics, int x, int y, int w, int h, int color) {
        graphics.method_25294(x, y, x + w, y + h, color);
    }

    private void sectionPanel(class_332 graphics, int x, int y, int w, int h) {
        framedPanel(graphics, "section_panel", x, y, w, h, SECTION_BACKGROUND);
    }

    /**
     * Draws at half size under a 2x scale, so w and h are halved with integer division; an odd
     * width such as 101 draws as 100.
     */
    private void framedPanel(class_332 graphics, String key, int x, int y, int w, int h, int fill) {
        SacrificeTextures.Texture frame = SacrificeTextures.ALL.get(key);
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0.0F);
        graphics.method_51448().method_22905(2.0F, 2.0F, 1.0F);
        RenderSystem.enableBlend();
        TrainerMenuPanelRenderer.draw(graphics, frame.id(), frame.width(), frame.height(),
                0, 0, w / 2, h / 2, fill);
        graphics.method_51448().method_22909();
    }

    /**
     * Textures 101 px tall get 20/12 border rows and all others 16/8.
     */
    private void buttonTexture(class_332 graphics, String key, int x, int y, int w, int h) {
        SacrificeTextures.Texture image = SacrificeTextures.ALL.get(key);
        boolean action = image.height() == 101;
        buttonTexture(graphics, key, x, y, w, h,
                action ? 20 : 16, action ? 12 : 8);
    }

    /**
     * Same half-size-then-double scheme as framedPanel, with top and bottom passed to
     * TrainerMenuButtonRenderer.
     */
    private void buttonTexture(class_332 graphics, String key, int x, int y, int w, int h,
                               int top, int bottom) {
        SacrificeTextures.Texture image = SacrificeTextures.ALL.get(key);
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0.0F);
        graphics.method_51448().method_22905(2.0F, 2.0F, 1.0F);
        RenderSystem.enableBlend();
        TrainerMenuButtonRenderer.draw(graphics, image.id(), 0, 0, w / 2, h / 2,
                image.width(), image.height(), top, bottom);
        graphics.method_51448().method_22909();
    }

    private void label(class_332 graphics, class_2561 text, int x, int y, float scale, int color,
                       boolean center, int max) {
        // The width limit is in canvas units, so it is divided by the text scale before trimming:
        // max 1170 at scale 2.4 allows 487 font pixels.
        String value = field_22793.method_27523(text.getString(), (int) (max / scale));
        graphics.method_51448().method_22903();
        // The z offset of 100 lifts the text above the textures drawn at depth 0.
        graphics.method_51448().method_46416(x, y, 100.0F);
        graphics.method_51448().method_22905(scale, scale, 1.0F);
        // Centring shifts by half the unscaled text width, which the scale then doubles back into
        // canvas units.
        graphics.method_25303(field_22793, value, center ? -field_22793.method_1727(value) / 2 : 0, 0, color);
        graphics.method_51448().method_22909();
    }

    private void text(class_332 graphics, class_2561 text, int x, int y, int max) {
        label(graphics, text, x, y, 2.4f, 0xEEEEEE, false, max);
    }

    private void center(class_332 graphics, class_2561 text, int x, int y, int max) {
        label(graphics, text, x, y, 2.4f, 0xEEEEEE, true, max);
    }

    private void item(class_332 graphics, class_1799 stack, int x, int y, int size) {
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x, y, 0.0F);
        // Items are 16 px; a size of 88 scales by 5.5.
        graphics.method_51448().method_22905(size / 16.0f, size / 16.0f, 1.0F);
        graphics.method_51427(stack, 0, 0);
        graphics.method_51448().method_22909();
    }

    /**
     * Hover only counts when enabled. The texture falls back to the _normal variant when the hover
     * or disabled variant is missing, disabled buttons get a dark overlay, and only enabled
     * buttons register a region.
     */
    private void button(class_332 graphics, String base, class_2561 label, int x, int y, int w, int h,
                        int mx, int my, boolean enabled, Runnable action) {
        Hit hit = new Hit(x, y, w, h, action);
        boolean hover = enabled && hit.contains(mx, my);
        String key = base + (enabled ? (hover ? "_hover" : "_normal") : "_disabled");
        if (!SacrificeTextures.ALL.containsKey(key)) key = base + "_normal";
        buttonTexture(graphics, key, x, y, w, h);
        if (!enabled) graphics.method_25294(x + 4, y + 4, x + w - 4, y + h - 4, 0x88000000);
        label(graphics, label, x + w / 2, y + (h - 22) / 2, 2.4f, enabled ? 0xFFFFFF : 0x999999, true, w - 16);
        if (enabled) hits.add(hit);
    }

    private void arrow(class_332 graphics, int x, int y, boolean right, int mx, int my,
                       boolean enabled, Runnable action) {
        button(graphics, "sacrifice_arrow", class_2561.method_43473(), x, y, 44, 44, mx, my, enabled, action);
        texture(graphics, right ? "sacrifice_arrow_right" : "sacrifice_arrow_left", x + 14, y + 10);
    }

    /**
     * Takes its size from the _normal texture rather than from arguments. It darkens disabled
     * buttons to 70% through the shader colour, and the finally block restores full colour even if
     * drawing throws.
     */
    private void naturalButton(class_332 graphics, String base, class_2561 label, int x, int y,
                               int mx, int my, boolean enabled, Runnable action) {
        SacrificeTextures.Texture image = SacrificeTextures.ALL.get(base + "_normal");
        Hit hit = new Hit(x, y, image.width(), image.height(), action);
        String key = base + (enabled ? (hit.contains(mx, my) ? "_hover" : "_normal") : "_disabled");
        if (!SacrificeTextures.ALL.containsKey(key)) key = base + "_normal";
        graphics.method_51452();
        float brightness = enabled ? 1.0f : 0.7f;
        RenderSystem.setShaderColor(brightness, brightness, brightness, 1.0f);
        try {
            texture(graphics, key, x, y);
            graphics.method_51452();
        } finally {
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        float fontScale = 2.2f;
        // The label is centred vertically using the font line height times the 2.2 text scale.
        int textHeight = Math.round(field_22793.field_2000 * fontScale);
        label(graphics, label, x + hit.w / 2, y + (hit.h - textHeight) / 2,
                fontScale, enabled ? 0xFFFFFF : 0xB8B8B8, true, hit.w - 24);
        if (enabled) hits.add(hit);
    }

    /**
     * Tints the badge with the type's hue, brighter when highlighted. Unknown types get an
     * untinted badge and no icon.
     */
    private void typeBadge(class_332 graphics, String choice, int x, int y, int w, int h,
                           boolean highlighted) {
        ElementalType elementalType = ElementalTypes.get(choice);
        if (elementalType != null) {
            int color = elementalType.getHue();
            graphics.method_51452();
            float brightness = highlighted ? 1.0f : 0.9f;
            RenderSystem.setShaderColor(
                    ((color >> 16) & 0xFF) * brightness / 103.0f,
                    ((color >> 8) & 0xFF) * brightness / 103.0f,
                    (color & 0xFF) * brightness / 103.0f,
                    1.0f);
            try {
                buttonTexture(graphics, "sacrifice_type_normal", x, y, w, h);
                graphics.method_51452();
            } finally {
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            }
        } else {
            buttonTexture(graphics, "sacrifice_type_normal", x, y, w, h);
        }
        if (elementalType != null) {
            // The icon is at most 32 px and 8 px shorter than the badge, so a 44 px badge uses a
            // 32 px icon.
            int iconSize = Math.min(32, h - 8);
            graphics.method_25293(
                    TYPE_ICONS,
                    x + 16,
                    y + (h - iconSize) / 2,
                    iconSize,
                    iconSize,
                    elementalType.getTextureXMultiplier() * TYPE_ICON_SIZE,
                    0.0F,
                    TYPE_ICON_SIZE,
                    TYPE_ICON_SIZE,
                    TYPE_ICON_SIZE * TYPE_ICON_COUNT,
                    TYPE_ICON_SIZE);
        }
        // Badges under 40 px tall use the smaller 2.0 text scale.
        float fontScale = h < 40 ? 2.0f : 2.4f;
        label(graphics, typeName(choice), x + w / 2 + 8, y + (h - Math.round(field_22793.field_2000 * fontScale)) / 2,
                fontScale, 0xFFFFFF, true, w - 104);
    }

    private void typeSelector(class_332 graphics, int mx, int my) {
        Hit hit = typeSelectorHit();
        // Stays highlighted while the dropdown is open, not just on hover.
        boolean highlighted = typeDropdown || hit.contains(mx, my);
        typeBadge(graphics, type, hit.x, hit.y, hit.w, hit.h, highlighted);
        int cx = hit.x + hit.w - 26;
        int cy = hit.y + 20;
        // Small triangle pointing down when closed, up when the dropdown is open.
        for (int row = 0; row < 5; row++) {
            // Each row is one pixel tall, with half-width shrinking from 5 to 1.
            int half = 5 - row;
            int y = typeDropdown ? cy + 4 - row : cy + row;
            graphics.method_25294(cx - half, y, cx + half, y + 1, pending ? 0xFFAAAAAA : 0xFFFFFFFF);
        }
        // The selector is clickable only when no reply is pending and there is at least one
        // reward.
        if (!pending && !state.rewards().isEmpty()) hits.add(hit);
    }

    private void drawTypeDropdown(class_332 graphics, int mx, int my) {
        for (int i = 0; i < state.rewards().size(); i++) {
            String choice = state.rewards().get(i).type();
            Hit hit = typeOptionHit(i);
            boolean hovered = hit.contains(mx, my);
            boolean current = choice.equals(type);
            // An option is highlighted when hovered or when it holds keyboard focus, so both
            // inputs show the same cue.
            typeBadge(graphics, choice, hit.x, hit.y, hit.w, hit.h, hovered || i == typeFocus);
            if (current) {
                int tickX = hit.x + hit.w - 22;
                int tickY = hit.y + (hit.h - 12) / 2;
                // Draws the tick mark out of small rectangles next to the current type.
                graphics.method_25294(tickX, tickY + 5, tickX + 3, tickY + 8, 0xFFFFD43F);
                graphics.method_25294(tickX + 3, tickY + 8, tickX + 6, tickY + 11, 0xFFFFD43F);
                for (int step = 0; step < 3; step++) {
                    graphics.method_25294(tickX + 6 + step * 2, tickY + 6 - step * 2,
                            tickX + 9 + step * 2, tickY + 9 - step * 2, 0xFFFFD43F);
                }
            }
        }
    }

    private void slotBackground(class_332 graphics, int x, int y) {
        // The shadow is offset 8 px down and right and sits under the slot frame.
        buttonTexture(graphics, "pokemon_slot_shadow", x + 8, y + 8, 124, 136, 8, 8);
        buttonTexture(graphics, "pokemon_slot", x, y, 140, 144, 16, 44);
    }

    private void slot(class_332 graphics, SacrificeStatePayload.Candidate c, int x, int y, boolean hover) {
        slotBackground(graphics, x, y);
        // Hover redraws the slot with additive blending at 0.28 alpha to brighten it. The finally
        // block restores the default blend and colour.
        if (hover) {
            graphics.method_51452();
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 0.28f);
            try {
                slotBackground(graphics, x, y);
                graphics.method_51452();
            } finally {
                RenderSystem.defaultBlendFunc();
                RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            }
        }
        // A null candidate is an empty slot and shows a plus sign.
        if (c == null) {
            float plusScale = 3.0f;
            int plusHeight = Math.round(field_22793.field_2000 * plusScale);
            label(graphics, class_2561.method_43470("+"), x + 64, y + 58 - plusHeight / 2,
                    plusScale, hover ? 0xFFFFFF : 0xB8B8B8, true, 124);
        } else {
            item(graphics, c.preview(), x + 26, y + 8, 88);
            label(graphics, c.name(), x + 70, y + 116, 2.1f, 0xFFFFFF, true, 124);
        }
    }

    @Override
    public void method_25394(class_332 graphics, int rawMouseX, int rawMouseY, float delta) {
        // Overlays get the real canvas pointer, but the main content gets Integer.MIN_VALUE while
        // any overlay is open, so nothing beneath shows hover.
        int overlayMx = (int) localX(rawMouseX);
        int overlayMy = (int) localY(rawMouseY);
        boolean overlayOpen = typeDropdown || picker || confirmation;
        int mx = overlayOpen ? Integer.MIN_VALUE : overlayMx;
        int my = overlayOpen ? Integer.MIN_VALUE : overlayMy;
        // Regions are rebuilt from scratch every pass, so only what is drawn now can be clicked.
        hits.clear();
        tooltip = null;
        graphics.method_51448().method_22903();
        // Translate, scale, then shift by (-104, -44), so every later draw call can use canvas
        // coordinates directly.
        graphics.method_51448().method_46416(canvasX, canvasY, 0.0F);
        graphics.method_51448().method_22905((float) scale, (float) scale, 1.0F);
        graphics.method_51448().method_46416(-104.0F, -44.0F, 0.0F);
        SacrificeTextures.Texture background = SacrificeTextures.ALL.get("background_menu");
        RenderSystem.enableBlend();
        // Draws the 1376x828 region starting at (104, 44) of the 1480x872 background texture.
        graphics.method_25293(background.id(), 104, 44, 1376, 828, 104.0F, 44.0F, 1376, 828, 1480, 872);
        panel(graphics, 176, 156, 1228, 668);

        // The picker replaces the main content; the matrix is popped before the early return so
        // the stack stays balanced.
        if (picker) {
            drawPicker(graphics, overlayMx, overlayMy);
            graphics.method_51448().method_22909();
            return;
        }

        sectionPanel(graphics, 184, 202, 780, 510);
        sectionPanel(graphics, 976, 202, 416, 510);
        sectionPanel(graphics, 184, 716, 1208, 100);
        label(graphics, field_22785, 190, 111, 3.0f, 0xFFFFFF, false, 1170);
        text(graphics, t("subtitle", state.maxPokemon()), 190, 170, 1170);
        text(graphics, t("type"), 206, 230, 300);
        typeSelector(graphics, mx, my);
        graphics.method_25294(196, 305, 950, 308, 0xFF777777);
        text(graphics, t("selected"), 206, 322, 620);
        label(graphics, class_2561.method_43470(selected.size() + " / " + state.maxPokemon()), 882, 322,
                2.6f, 0xFFD43F, true, 140);

        // Ten slots in a 5x2 grid with a 148 px column step and a 152 px row step; slot 7 sits at
        // (496, 504). Slots at or past maxPokemon are dimmed and never clickable.
        for (int i = 0; i < 10; i++) {
            int x = 200 + (i % 5) * 148;
            int y = 352 + (i / 5) * 152;
            SacrificeStatePayload.Candidate c = i < selected.size() ? candidate(selected.get(i)) : null;
            boolean allowed = i < state.maxPokemon();
            Hit hit = new Hit(x, y, 140, 144, this::openPicker);
            slot(graphics, c, x, y, allowed && !pending && c == null && hit.contains(mx, my));
            if (!allowed) {
                graphics.method_25294(x, y, x + 140, y + 144, 0xAA222222);
            } else if (c == null) {
                hits.add(hit);
            } else {
                UUID id = c.id();
                // The remove marker sits in the slot's top-right corner, and hovering grows it by
                // 2 px on each side.
                Hit remove = new Hit(x + 90, y + 10, 26, 26, () -> selected.remove(id));
                boolean removeHover = !pending && remove.contains(mx, my);
                texture(graphics, removeHover ? "sacrifice_remove_hover" : "sacrifice_remove",
                        remove.x - (removeHover ? 2 : 0), remove.y - (removeHover ? 2 : 0),
                        removeHover ? 30 : 26, removeHover ? 30 : 26);
                if (removeHover) tooltip = t("remove", c.name());
                if (!pending) hits.add(remove);
            }
        }
        // Enabled only with a non-empty selection and no pending reply.
        naturalButton(graphics, "sacrifice_clear", t("clear"), 750, 650, mx, my,
                !pending && !selected.isEmpty(), selected::clear);

        center(graphics, t("reward"), 1184, 220, 392);
        graphics.method_25294(990, 249, 1380, 252, 0xFF777777);
        SacrificeStatePayload.Reward reward = reward();
        if (reward != null) {
            item(graphics, reward.stack(), 1116, 280, 136);
            center(graphics, reward.stack().method_7964(), 1184, 456, 390);
            center(graphics, t("quantity", reward.stack().method_7947()), 1184, 486, 380);
        }
        graphics.method_25294(990, 526, 1380, 529, 0xFF777777);
        center(graphics, t("chance"), 1184, 543, 390);
        label(graphics, class_2561.method_43470(percent(chance()) + " %"), 1184, 574, 3.5f, 0xFFD43F, true, 380);
        graphics.method_25294(1000, 616, 1364, 634, 0xFF242424);
        // Bar width is 364 times the clamped chance fraction: 37.5 % gives round(136.5) = 137 px,
        // and values outside 0 to 100 are clamped.
        int chanceWidth = (int) Math.round(364 * Math.clamp(chance() / 100.0, 0, 1));
        if (chanceWidth > 0) graphics.method_25294(1000, 616, 1000 + chanceWidth, 634, 0xFFFFD43F);
        // The two reference lines read the chance for one candidate and for maxPokemon candidates.
        label(graphics, countText("chance_line", 1, percent(state.chances().getFirst())), 1184, 652, 2.1f, 0xCCCCCC, true, 390);
        label(graphics, countText("chance_line", state.maxPokemon(), percent(state.chances().get(state.maxPokemon() - 1))),
                1184, 674, 2.1f, 0xCCCCCC, true, 390);
        label(graphics, t("warning"), 788, 730, 2.2f, 0xFF8888, true, 1170);
        // Opens the confirmation dialog; no action is sent until the dialog's confirm button is
        // used.
        naturalButton(graphics, "sacrifice_button", countText("sacrifice", selected.size()),
                587, 754, mx, my, !pending && !selected.isEmpty() && reward != null, () -> confirmation = true);

        if (typeDropdown && !picker && !confirmation) {
            // Only the selector and options remain reachable; they are redrawn at z 400 so they
            // cover the main content.
            hits.clear();
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(0.0F, 0.0F, 400.0F);
            typeSelector(graphics, overlayMx, overlayMy);
            drawTypeDropdown(graphics, overlayMx, overlayMy);
            graphics.method_51448().method_22909();
        }
        if (confirmation) {
            hits.clear();
            // This translate is not pushed separately; the final pop of the outer push undoes it.
            graphics.method_51448().method_46416(0.0F, 0.0F, 400.0F);
            drawConfirmation(graphics, overlayMx, overlayMy);
        }
        graphics.method_51448().method_22909();
        // The tooltip is drawn after the pop, in raw screen coordinates.
        if (tooltip != null) graphics.method_51438(field_22793, tooltip, rawMouseX, rawMouseY);
    }

    private void drawPicker(class_332 graphics, int mx, int my) {
        // Passes screenX and screenY so the picker can map canvas positions back to the screen.
        pokemonPicker.render(graphics, this.field_22793, mx, my,
                t("picker", typeName(type)),
                t("picker_count", selected.size(), state.maxPokemon()),
                t("picker_select"), pending, this::screenX, this::screenY);
    }

    private void drawConfirmation(class_332 graphics, int mx, int my) {
        int x = CONFIRMATION_X;
        int y = CONFIRMATION_Y;
        int middle = x + CONFIRMATION_WIDTH / 2;
        framedPanel(graphics, "confirmation_panel", x, y,
                CONFIRMATION_WIDTH, CONFIRMATION_HEIGHT, SECTION_BACKGROUND);
        texture(graphics, "sacrifice_close", x + CONFIRMATION_WIDTH - 46, y + 18);
        if (!pending) {
            // The close region is 37 px square around the close icon and exists only while no
            // reply is pending.
            hits.add(new Hit(x + CONFIRMATION_WIDTH - 52, y + 12, 37, 37, () -> confirmation = false));
        }
        label(graphics, t("confirm_title"), middle, y + 30, 2.6f, 0xEFCF5E, true, 700);
        graphics.method_25294(x + 24, y + 68, x + CONFIRMATION_WIDTH - 24, y + 71, 0xFF777777);
        center(graphics, countText("confirm_count", selected.size()), middle, y + 88, 772);
        label(graphics, t("confirm_chance", typeName(type), percent(chance())),
                middle, y + 134, 2.4f, 0xEFCF5E, true, 772);
        label(graphics, t("warning"), middle, y + 190, 1.9f, 0xFF8888, true, 772);
        center(graphics, t(pending ? "processing" : "irreversible"), middle, y + 234, 772);
        // Both buttons are 312 px wide with a 28 px gap centred on the middle, from middle - 326
        // to middle + 326.
        button(graphics, "sacrifice_cancel", t("cancel"), middle - 326, y + 306, 312, 60,
                mx, my, !pending, () -> confirmation = false);
        button(graphics, "sacrifice_confirm", t("confirm"), middle + 14, y + 306, 312, 60, mx, my, !pending,
                () -> send("confirm"));
    }

    /**
     * A clickable rectangle in canvas units with the action to run.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {

        boolean contains(double mx, double my) {
            // Left and top edges are inside, right and bottom edges are not: x 516 with w 352
            // covers 516 up to but not including 868.
            return mx >= x && my >= y && mx < x + w && my < y + h;
        }
    }
}
