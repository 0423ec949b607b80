/*
 * Shows a client-side window listing every prize a crate can give, with its drop chance, as a
 * scrollable five-column grid of cards beside a detail panel for the hovered or selected prize. A
 * payload from the server goes through apply, which turns each prize into an Entry with a rarity
 * tier. refreshVisible then filters and sorts those entries into the visible list, which rendering
 * and hit-testing both read. All layout is done in a fixed 740×444 local space, scaled and centred
 * on the real window; mouse input is mapped back into that space before any hit test. The optional
 * chip row for rarity filters and sort order shifts the grid panel down, so every grid coordinate
 * is derived from gridPanelY.
 */
package fr.ralrovio.mod.client.crate;

import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.boutique.BoutiqueScreen;
import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerMenuButtonRenderer;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.client.trainer.TrainerMenuPanelRenderer;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.block.AnimatedCrateBlock;
import fr.ralrovio.mod.common.packet.server.CratePreviewPayload;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_239;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5348;
import net.minecraft.class_5481;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public final class CratePreviewScreen extends class_437 {

    /**
     * Prefix shared by every translation key this window looks up, such as the chance, odds, sort
     * and rarity labels.
     */
    private static final String KEY = "screen.ralrovio.crate_preview.";

    /**
     * Size of the local layout space. guiScale, guiX and guiY map it onto the real window, and
     * every other constant below is measured inside it.
     */
    private static final int BASE_WIDTH = 740;
    private static final int BASE_HEIGHT = 444;
    /**
     * The chip row starts at CONTENT_TOP; when it is present the grid panel begins 26 units lower,
     * at 110.
     */
    private static final int CONTENT_TOP = 84;
    private static final int CONTENT_BOTTOM = 414;

    private static final int ICON_X = 44;
    private static final int ICON_Y = 30;
    private static final int ICON_SIZE = 44;

    private static final int TITLE_X = 98;
    private static final int TITLE_Y = 34;
    private static final int TITLE_WIDTH = 362;
    private static final int SUBTITLE_Y = 57;

    private static final int KEY_X = 470;
    private static final int KEY_Y = 30;
    private static final int KEY_WIDTH = 198;
    private static final int KEY_HEIGHT = 44;
    private static final int CLOSE_X = 674;
    private static final int CLOSE_Y = 30;
    private static final int CLOSE_SIZE = 22;

    private static final int CHIP_Y = 84;
    private static final int CHIP_HEIGHT = 22;
    private static final int CHIP_GAP = 4;
    private static final int CHIP_PADDING = 8;
    private static final float CHIP_TEXT_SCALE = 0.85F;
    private static final float CHIP_MIN_TEXT_SCALE = 0.60F;

    private static final int GRID_PANEL_X = 44;
    private static final int GRID_PANEL_WIDTH = 428;
    private static final int GRID_X = 52;
    /**
     * Cards advance 80 across and 78 down while being 76×72, which leaves 4-unit and 6-unit gaps.
     * entryAt relies on those gaps to return null between cards.
     */
    private static final int GRID_COLUMNS = 5;
    private static final int CARD_WIDTH = 76;
    private static final int CARD_HEIGHT = 72;
    private static final int CARD_STRIDE_X = 80;
    private static final int CARD_STRIDE_Y = 78;
    private static final int CARD_IMAGE_HEIGHT = 47;
    private static final int CARD_ICON_SIZE = 36;
    private static final float CARD_TEXT_SCALE = 0.75F;
    private static final int SCROLLBAR_X = 457;
    private static final int SCROLLBAR_WIDTH = 7;
    /**
     * One wheel notch scrolls 39 units, half a card row.
     */
    private static final int SCROLL_STEP = 39;

    private static final int DETAIL_X = 480;
    private static final int DETAIL_WIDTH = 216;
    /**
     * Derived from DETAIL_X 480 and width 216: the centre is 588, the inner box starts at 488 and
     * is 200 wide, and the panel's usable bottom is 406.
     */
    private static final int DETAIL_CENTER_X = DETAIL_X + DETAIL_WIDTH / 2;
    private static final int DETAIL_INNER_X = DETAIL_X + 8;
    private static final int DETAIL_INNER_WIDTH = DETAIL_WIDTH - 16;
    private static final int DETAIL_BOTTOM = CONTENT_BOTTOM - 8;
    private static final int VISUAL_Y = 92;
    private static final int VISUAL_HEIGHT = 140;
    private static final int VISUAL_ITEM_SIZE = 64;
    private static final int PLATFORM_WIDTH = 136;
    private static final int PLATFORM_HEIGHT = 36;
    private static final int PLATFORM_SHADOW_WIDTH = 120;
    private static final int PLATFORM_SHADOW_HEIGHT = 27;
    private static final int POKEMON_MODEL_OFFSET_Y = 14;
    /**
     * One full model turn takes 19.8 seconds; renderDetailPokemon turns elapsed milliseconds
     * modulo this into degrees.
     */
    private static final long POKEMON_TURN_MILLIS = 19_800;
    private static final float DETAIL_NAME_SCALE = 1.15F;
    private static final float DETAIL_CHANCE_SCALE = 1.50F;
    private static final float DETAIL_SMALL_SCALE = 0.85F;

    /**
     * Colours are packed ARGB with full alpha.
     */
    private static final int TEXT = 0xFFFFFFFF;
    private static final int SOFT = 0xFFDADADA;
    private static final int MUTED = 0xFFB5B5B5;
    private static final int GOLD = 0xFFF4EC97;
    private static final int GREEN = 0xFF7FE68C;
    private static final int RED = 0xFFFF8A94;
    private static final int DARK_TEXT = 0xFF2E2E2E;
    private static final int DARK_MUTED = 0xFF5A5A5A;
    private static final int PANEL_FILL = 0xFF666666;
    private static final int PANEL_FILL_HOVER = 0xFF707070;
    private static final int VISUAL_FILL = 0xFF3A3A3A;
    private static final int CARD_FILL = 0xFF3B3B3B;
    private static final int CARD_IMAGE_FILL = 0xFF4C4C4C;
    private static final int CARD_IMAGE_HOVER_FILL = 0xFF585858;
    private static final int DIVIDER = 0xFF7C7C7C;

    private static final class_2960 CHIP = texture("trainer/ranked/ranked_nav_disabled.png");
    private static final class_2960 CHIP_HOVER = texture("trainer/ranked/ranked_nav_disabled_hover.png");
    private static final class_2960 CHIP_ACTIVE = texture("trainer/ranked/ranked_nav_active.png");
    private static final class_2960 CHIP_ACTIVE_HOVER = texture("trainer/ranked/ranked_nav__active_hover.png");
    private static final class_2960 SORT_ICON = texture("trainer/global/filter/menu_filter_icon.png");
    private static final class_2960 CLOSE_ICON = texture("trainer/ranks/popup/popup_icon_close.png");
    private static final class_2960 SCROLLBAR_TRACK = texture("trainer/global/pagination/menu_scroll_bar_background.png");
    private static final class_2960 SCROLLBAR_THUMB = texture("trainer/global/pagination/menu_scroll_bar.png");
    private static final class_2960 PLATFORM_SHADOW =
            texture("trainer/profile/platform/platform_shadow.png");
    private static final class_2960 PLATFORM_DEFAULT =
            texture("trainer/profile/platform/platform_base.png");
    /**
     * Primary type names that have their own platform texture; platformFor falls back to
     * PLATFORM_DEFAULT for any other name.
     */
    private static final Set<String> PLATFORM_TYPES = Set.of(
            "bug", "dark", "dragon", "electric", "fairy", "fighting", "fire", "flying",
            "ghost", "grass", "ground", "ice", "normal", "poison", "psychic",
            "rock", "steel", "water");

    /**
     * Icon of the crate block that was aimed at when the window opened, or the empty stack. It is
     * never changed by a later payload.
     */
    private final class_1799 crateIcon;
    private CratePreviewPayload payload;
    /**
     * entries keeps payload order and is rebuilt only by apply; visible is the filtered and sorted
     * view that the grid, entryAt and scrolling index into.
     */
    private List<Entry> entries = List.of();
    private List<Entry> visible = List.of();
    private boolean tiered;
    private boolean sortable;
    /**
     * A null filter means all rarities are shown.
     */
    private Rarity filter;
    private Sort sort = Sort.CRATE;
    /**
     * selected persists across frames. hovered is recomputed at the start of every render and
     * takes priority over selected in the detail panel.
     */
    private Entry selected;
    private Entry hovered;
    private int scroll;
    /**
     * maxScroll is recomputed only inside renderGrid, so click, drag and wheel handlers use the
     * value from the last drawn frame.
     */
    private int maxScroll;
    private boolean scrollbarDragging;
    private int scrollbarDragOffset;
    /**
     * Reset to empty at the start of each frame. Later sections overwrite it, so the last hover
     * hit that frame decides which tooltip is drawn.
     */
    private List<class_2561> pendingTooltip = List.of();
    /**
     * The cached model widget and the stack, platform texture and screen-space position it was
     * built for; detailWidget reuses it only when all of them match.
     */
    private ModelWidget detailWidget;
    private class_1799 detailWidgetStack = class_1799.field_8037;
    private class_2960 detailPlatform = PLATFORM_DEFAULT;
    private int detailWidgetX;
    private int detailWidgetY;
    private int detailWidgetSize;

    /**
     * The title is taken from the first payload only; a later payload passed to apply updates the
     * header text through payload.title() but not the screen title passed to super.
     */
    private CratePreviewScreen(CratePreviewPayload payload, class_1799 crateIcon) {
        super(payload.title());
        this.crateIcon = crateIcon;
        apply(payload);
    }

    /**
     * If this window is already open the new payload is applied in place: no new screen is built,
     * the crate icon is kept and the open sound is not played again.
     */
    public static void open(CratePreviewPayload payload) {
        class_310 client = class_310.method_1551();
        if (client.field_1755 instanceof CratePreviewScreen screen) {
            screen.apply(payload);
            return;
        }
        client.method_1507(new CratePreviewScreen(payload, targetedBlockStack(client)));
        TrainerGuiSounds.play("crate.open");
    }

    /**
     * Returns an icon only when the crosshair result is a block hit and the block there is an
     * AnimatedCrateBlock; any other case gives the empty stack, which hides the header icon.
     */
    private static class_1799 targetedBlockStack(class_310 client) {
        if (client.field_1687 != null
                && client.field_1765 instanceof class_3965 hit
                && hit.method_17783() == class_239.class_240.field_1332) {
            class_2248 block = client.field_1687.method_8320(hit.method_17777()).method_26204();
            return block instanceof AnimatedCrateBlock ? new class_1799(block) : class_1799.field_8037;
        }
        return class_1799.field_8037;
    }

    /**
     * Stores the payload and rebuilds the entries. Each prize's rarity is judged against the
     * largest chance in the payload, and that maximum is 0 when there are no prizes.
     */
    private void apply(CratePreviewPayload updated) {
        payload = updated;
        double maximum = updated.prizes().stream()
                .mapToDouble(CratePreviewPayload.PrizeEntry::chance).max().orElse(0.0D);
        List<Entry> built = new ArrayList<>(updated.prizes().size());
        for (int index = 0; index < updated.prizes().size(); index++) {
            CratePreviewPayload.PrizeEntry prize = updated.prizes().get(index);
            built.add(new Entry(index, prize.stack(), prize.chance(), Rarity.of(prize.chance(), maximum)));
        }
        entries = List.copyOf(built);
        // tiered means at least two distinct rarities exist, so filter chips are worth showing.
        // sortable means at least two distinct chances exist, since otherwise every sort order
        // would look the same.
        tiered = entries.stream().map(Entry::rarity).distinct().count() > 1L;
        sortable = entries.stream().mapToDouble(Entry::chance).distinct().count() > 1L;
        // A previous filter survives an update only if tiers still exist and that tier still has
        // entries; otherwise the grid could be left empty with no chip to clear it.
        if (!tiered || (filter != null && count(filter) == 0)) filter = null;
        if (!sortable) sort = Sort.CRATE;
        // Clearing selected makes refreshVisible choose a new default from the new entries.
        selected = null;
        refreshVisible();
    }

    /**
     * Re-filters and re-sorts entries. It resets scroll to the top because the old offset may
     * point past the new list. If the selection is gone, it selects the rarest visible entry,
     * using the lowest chance with ties broken by payload order, or null if nothing is visible.
     */
    private void refreshVisible() {
        visible = entries.stream()
                .filter(entry -> filter == null || entry.rarity() == filter)
                .sorted(sort.comparator)
                .toList();
        scroll = 0;
        if (selected == null || !visible.contains(selected)) {
            selected = visible.stream()
                    .min(Comparator.comparingDouble(Entry::chance).thenComparingInt(Entry::order))
                    .orElse(null);
        }
    }

    private int count(Rarity rarity) {
        return (int) entries.stream().filter(entry -> entry.rarity() == rarity).count();
    }

    /**
     * With a single tier every chance is drawn in gold, because rarity colours would carry no
     * information.
     */
    private int chanceColor(Entry entry) {
        return tiered ? entry.rarity().color : GOLD;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Mouse coordinates are converted to local layout units once, and hovered is resolved
        // before anything is drawn, so the grid highlight and the detail panel agree within the
        // frame.
        RalrovioMenuBackground.drawScreenDim(context, field_22789, field_22790);
        int x = localX(mouseX);
        int y = localY(mouseY);
        pendingTooltip = List.of();
        hovered = entryAt(x, y);

        // Everything between this push and the matching pop is drawn in local units: the translate
        // centres the 740×444 layout and the scale enlarges it.
        context.method_51448().method_22903();
        context.method_51448().method_46416(guiX(), guiY(), 0.0F);
        float scale = (float) guiScale();
        context.method_51448().method_22905(scale, scale, 1.0F);
        RalrovioMenuBackground.draw(context, 0, 0, BASE_WIDTH, BASE_HEIGHT);
        renderHeader(context, x, y);
        renderChips(context, x, y);
        renderGrid(context);
        renderDetail(context, x, y, delta);
        context.method_51448().method_22909();
        // The tooltip is drawn after the pop and the superclass render, in real screen coordinates
        // with the original mouse position. Flushing and clearing first keeps it from being
        // covered by the 3D model.
        super.method_25394(context, mouseX, mouseY, delta);
        if (!pendingTooltip.isEmpty()) {
            context.method_51452();
            RenderSystem.depthMask(true);
            RenderSystem.clear(256, class_310.field_1703);
            context.method_51434(field_22793, pendingTooltip, mouseX, mouseY);
        }
    }

    /**
     * Deliberately empty; the screen dim and the menu background are drawn at the start of the
     * render method instead.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * The title slides left to ICON_X when no crate icon is available, and the title width shrinks
     * or grows to end 10 units before the key panel.
     */
    private void renderHeader(class_332 context, int mouseX, int mouseY) {
        int titleX = ICON_X;
        if (!crateIcon.method_7960()) {
            TrainerMenuPanelRenderer.draw(context, ICON_X, ICON_Y, ICON_SIZE, ICON_SIZE, PANEL_FILL);
            renderStack(context, crateIcon, ICON_X + ICON_SIZE / 2.0F, ICON_Y + 6.0F, 32.0F);
            titleX = TITLE_X;
        }

        int titleWidth = (KEY_X - 10) - titleX;
        drawLeftScaledFitted(context, payload.title(), titleX, TITLE_Y, titleWidth, TEXT, 1.60F, 0.80F);
        // A single prize uses a separate singular key; every other count, zero included, uses the
        // formatted key with the count.
        class_2561 summary = entries.size() == 1
                ? class_2561.method_43471(KEY + "summary_one")
                : class_2561.method_43469(KEY + "summary", entries.size());
        drawLeftScaledFitted(context, summary, titleX, SUBTITLE_Y, titleWidth, MUTED, 1.0F, 0.70F);

        renderKey(context, mouseX, mouseY);
        boolean closeHovered = isInside(mouseX, mouseY, CLOSE_X, CLOSE_Y, CLOSE_SIZE, CLOSE_SIZE);
        drawPill(context, CLOSE_X, CLOSE_Y, CLOSE_SIZE, CLOSE_SIZE, false, closeHovered);
        drawTexture(context, CLOSE_ICON, CLOSE_X + 6, CLOSE_Y + 6, 10, 10, 25, 25);
        if (closeHovered) pendingTooltip = List.of(class_2561.method_43471(KEY + "close"));
    }

    /**
     * Does nothing when the payload carries no key item. The panel gets the hover fill only when
     * it is clickable, which is when canBuyKeys is true.
     */
    private void renderKey(class_332 context, int mouseX, int mouseY) {
        class_1799 key = payload.keyStack();
        if (key.method_7960()) return;
        boolean hovered = isInside(mouseX, mouseY, KEY_X, KEY_Y, KEY_WIDTH, KEY_HEIGHT);
        boolean shopLinked = canBuyKeys();
        TrainerMenuPanelRenderer.draw(context, KEY_X, KEY_Y, KEY_WIDTH, KEY_HEIGHT,
                hovered && shopLinked ? PANEL_FILL_HOVER : PANEL_FILL);
        renderStack(context, key, KEY_X + 21.0F, KEY_Y + 8.0F, 28.0F);
        drawLeftScaledFitted(context, key.method_7964(), KEY_X + 42, KEY_Y + 10, 148, TEXT, 1.0F, 0.60F);

        int keys = payload.keyCount();
        // The status line prefers the shop prompt, then none, one or many keys. A negative count
        // is treated like zero.
        class_2561 status = shopLinked
                ? class_2561.method_43471(KEY + "buy_keys")
                : keys <= 0 ? class_2561.method_43471(KEY + "keys_none")
                : keys == 1 ? class_2561.method_43471(KEY + "keys_one")
                : class_2561.method_43469(KEY + "keys", keys);
        drawLeftScaledFitted(context, status, KEY_X + 42, KEY_Y + 25, 148,
                shopLinked ? GOLD : keys > 0 ? GREEN : RED, 0.90F, 0.60F);

        // The hover tooltip starts from the key item's own tooltip lines, then a blank line, then
        // either the no-keys and buy hint lines or the general key hint.
        if (hovered) {
            List<class_2561> tooltip = new ArrayList<>(class_437.method_25408(field_22787, key));
            tooltip.add(class_2561.method_43473());
            if (shopLinked) {
                tooltip.add(class_2561.method_43471(KEY + "keys_none").method_27692(class_124.field_1061));
                tooltip.add(class_2561.method_43471(KEY + "buy_keys_hint").method_27692(class_124.field_1054));
            } else {
                tooltip.add(class_2561.method_43471(KEY + "key_hint").method_27692(class_124.field_1080));
            }
            pendingTooltip = List.copyOf(tooltip);
        }
    }

    /**
     * Keys can be bought only when the player has none and the payload names a non-blank shop
     * category. The same test gates the click in the mouse handler.
     */
    private boolean canBuyKeys() {
        return payload.keyCount() <= 0 && !payload.shopCategory().isBlank();
    }

    private boolean hasChipRow() {
        return tiered || sortable;
    }

    /**
     * Each chip is drawn as a pill, then a coloured rarity dot or the sort icon, then the label
     * and, for filter chips, the count. Every chip shares one text scale so the row stays even.
     */
    private void renderChips(class_332 context, int mouseX, int mouseY) {
        if (!hasChipRow()) return;
        ChipLayout layout = chipLayout();
        for (Chip chip : layout.chips()) {
            // The sort chip is lit whenever the order differs from crate order. The "all" chip has
            // a null rarity, so it is lit exactly when no filter is set.
            boolean active = chip.sort() ? sort != Sort.CRATE : chip.rarity() == filter;
            boolean hovered = isInside(mouseX, mouseY, chip.x(), CHIP_Y, chip.width(), CHIP_HEIGHT);
            drawPill(context, chip.x(), CHIP_Y, chip.width(), CHIP_HEIGHT, active, hovered);

            float textScale = layout.textScale();
            // Centres the scaled font height inside the chip, leaving 2 units at the top and
            // bottom.
            int textY = CHIP_Y + Math.round((CHIP_HEIGHT - 4 - field_22793.field_2000 * textScale) / 2.0F) + 2;
            int cursor = chip.x() + CHIP_PADDING;
            if (chip.rarity() != null) {
                int dotY = textY + Math.round(field_22793.field_2000 * textScale / 2.0F) - 3;
                context.method_25294(cursor, dotY, cursor + 5, dotY + 5, 0xFF2A2A2A);
                context.method_25294(cursor + 1, dotY + 1, cursor + 4, dotY + 4, chip.rarity().color);
                cursor += 9;
            } else if (chip.sort()) {
                drawTexture(context, SORT_ICON, cursor, textY - 1, 6, 7, 24, 28);
                cursor += 10;
            }
            drawScaled(context, chip.label(), cursor, textY,
                    textScale, active ? DARK_TEXT : TEXT);
            if (chip.count() >= 0) {
                // The count starts after the label plus one space, measured at full size and then
                // scaled, matching how chipWidth measured the same combined string.
                int countX = cursor + Math.round(field_22793.method_1727(chip.label().getString() + " ") * textScale);
                drawScaled(context, class_2561.method_43470(String.valueOf(chip.count())),
                        countX, textY, textScale, active ? DARK_MUTED : MUTED);
            }
            if (hovered && chip.sort()) {
                pendingTooltip = List.of(
                        class_2561.method_43469(KEY + "sort.tooltip", sort.label()),
                        class_2561.method_43469(KEY + "sort.next", sort.next().label())
                                .method_27692(class_124.field_1080));
            }
        }
    }

    /**
     * Builds chip positions the same way for drawing and for clicks, so the two always match. The
     * filter chips are "all" followed by each tier that has entries, in enum order, packed from
     * the left. The sort chip, if any, is right-aligned to the grid panel's edge.
     */
    private ChipLayout chipLayout() {
        List<ChipLabel> labels = new ArrayList<>();
        if (tiered) {
            labels.add(new ChipLabel(null, false,
                    class_2561.method_43471(KEY + "filter.all"), entries.size()));
            for (Rarity rarity : Rarity.values()) {
                int count = count(rarity);
                if (count > 0) labels.add(new ChipLabel(rarity, false, rarity.label(), count));
            }
        }
        ChipLabel sortLabel = sortable ? new ChipLabel(null, true, sort.label(), -1) : null;

        // Shrinks the text in 0.05 steps from 0.85 until the whole row fits in 428 units or the
        // scale is no longer above 0.60. If the row still does not fit at that scale, it is drawn
        // overflowing.
        float textScale = CHIP_TEXT_SCALE;
        while (textScale > CHIP_MIN_TEXT_SCALE
                && chipsWidth(labels, sortLabel, textScale) > GRID_PANEL_WIDTH) {
            textScale -= 0.05F;
        }

        List<Chip> chips = new ArrayList<>(labels.size() + 1);
        int x = GRID_PANEL_X;
        for (ChipLabel label : labels) {
            int width = chipWidth(label, textScale);
            chips.add(new Chip(label.rarity(), false, label.text(), label.count(), x, width));
            x += width + CHIP_GAP;
        }
        if (sortLabel != null) {
            int width = chipWidth(sortLabel, textScale);
            chips.add(new Chip(null, true, sortLabel.text(), -1,
                    GRID_PANEL_X + GRID_PANEL_WIDTH - width, width));
        }
        return new ChipLayout(List.copyOf(chips), textScale);
    }

    /**
     * Total row width, used only for the fit test. The sort chip counts with an 8-unit separation
     * and every filter chip with its trailing 4-unit gap.
     */
    private int chipsWidth(List<ChipLabel> labels, ChipLabel sortLabel, float textScale) {
        int width = sortLabel == null ? 0 : chipWidth(sortLabel, textScale) + 8;
        for (ChipLabel label : labels) width += chipWidth(label, textScale) + CHIP_GAP;
        return width;
    }

    /**
     * Width is 8 units of padding on each side, plus 9 for a rarity dot or 10 for the sort icon,
     * plus the scaled width of the label with its count. For example, a rarity chip whose text
     * measures 60 at scale 0.85 is 16 + 9 + 51 = 76 wide.
     */
    private int chipWidth(ChipLabel label, float textScale) {
        String text = label.count() >= 0
                ? label.text().getString() + " " + label.count()
                : label.text().getString();
        int decoration = label.rarity() != null ? 9 : label.sort() ? 10 : 0;
        return CHIP_PADDING * 2 + decoration + Math.round(field_22793.method_1727(text) * textScale);
    }

    /**
     * A hovered pill is drawn 2 units larger on every side using the hover texture's larger source
     * size, so hovering visibly enlarges it.
     */
    private void drawPill(class_332 context,
                          int x, int y, int width, int height, boolean active, boolean hovered) {
        if (hovered) {
            TrainerMenuButtonRenderer.draw(context, active ? CHIP_ACTIVE_HOVER : CHIP_HOVER,
                    x - 2, y - 2, width + 4, height + 4, 138, 60, 20, 12);
        } else {
            TrainerMenuButtonRenderer.draw(context, active ? CHIP_ACTIVE : CHIP,
                    x, y, width, height, 130, 52, 16, 8);
        }
    }

    /**
     * The grid panel starts at 84, or at 110 when the chip row is shown. The grid's first row sits
     * 8 below that, and the clipped viewport 4 below it.
     */
    private int gridPanelY() {
        return hasChipRow() ? CONTENT_TOP + CHIP_HEIGHT + 4 : CONTENT_TOP;
    }

    private int gridY() {
        return gridPanelY() + 8;
    }

    private int viewportY() {
        return gridPanelY() + 4;
    }

    /**
     * With chips the viewport runs from 114 to 410, a height of 296.
     */
    private int viewportHeight() {
        return CONTENT_BOTTOM - 4 - viewportY();
    }

    /**
     * The scrollbar track runs from gridY to the detail panel's bottom. With chips that is 406 −
     * 118 = 288.
     */
    private int scrollbarHeight() {
        return DETAIL_BOTTOM - gridY();
    }

    private void renderGrid(class_332 context) {
        int panelY = gridPanelY();
        TrainerMenuPanelRenderer.draw(context, GRID_PANEL_X, panelY,
                GRID_PANEL_WIDTH, CONTENT_BOTTOM - panelY, PANEL_FILL);

        // Row count is rounded up; content height omits the gap below the last row. For example,
        // 25 entries give 5 rows and 4·78 + 72 = 384 units.
        int rows = (visible.size() + GRID_COLUMNS - 1) / GRID_COLUMNS;
        int contentHeight = rows == 0 ? 0 : (rows - 1) * CARD_STRIDE_Y + CARD_HEIGHT;
        int viewportBottom = viewportY() + viewportHeight();
        // The visible span for cards is viewportBottom − gridY − 4. With chips that is 410 − 118 −
        // 4 = 288, so 384 units of content give maxScroll 96. The clamp then pulls scroll back
        // inside the range after a filter or window change.
        maxScroll = Math.max(0, contentHeight - (viewportBottom - gridY() - 4));
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        if (visible.isEmpty()) {
            drawCenteredScaledFitted(context, class_2561.method_43471(KEY + "empty"),
                    GRID_PANEL_X + GRID_PANEL_WIDTH / 2, (panelY + CONTENT_BOTTOM) / 2 - 6, 388, 12, SOFT,
                    1.0F, 0.60F, false);
            return;
        }

        // Cards partly outside the viewport are clipped by the scissor; cards entirely above or
        // below it are skipped by the test in the loop.
        enableLocalScissor(context, GRID_X - 6, viewportY(), 409, viewportHeight());
        for (int index = 0; index < visible.size(); index++) {
            int cardX = GRID_X + (index % GRID_COLUMNS) * CARD_STRIDE_X;
            int cardY = gridY() + (index / GRID_COLUMNS) * CARD_STRIDE_Y - scroll;
            if (cardY + CARD_HEIGHT < viewportY() || cardY > viewportBottom) continue;
            Entry entry = visible.get(index);
            renderCard(context, entry, cardX, cardY, entry.equals(hovered), entry.equals(selected));
        }
        context.method_44380();
        renderScrollbar(context);
    }

    /**
     * The white outline extends 2 units beyond the card. The image area is two overlapping
     * rectangles, each inset by one unit on a different axis, so its corners appear cut.
     */
    private void renderCard(class_332 context, Entry entry, int x, int y,
                            boolean hovered, boolean selected) {
        if (selected) {
            context.method_25294(x - 2, y - 2, x + CARD_WIDTH + 2, y + CARD_HEIGHT + 2, 0xFFFFFFFF);
        }
        context.method_25294(x, y, x + CARD_WIDTH, y + CARD_HEIGHT, CARD_FILL);
        int imageFill = hovered ? CARD_IMAGE_HOVER_FILL : CARD_IMAGE_FILL;
        int imageBottom = y + CARD_IMAGE_HEIGHT;
        context.method_25294(x + 3, y + 2, x + CARD_WIDTH - 3, imageBottom, imageFill);
        context.method_25294(x + 2, y + 3, x + CARD_WIDTH - 2, imageBottom - 1, imageFill);
        renderStack(context, entry.stack(), x + CARD_WIDTH / 2.0F, y + 5.5F + 1.0F,
                CARD_ICON_SIZE);
        // A stack count above one is shown at the image's top-right, pushed forward in depth so it
        // draws above the item icon.
        if (entry.stack().method_7947() > 1) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 200.0F);
            class_2561 amount = class_2561.method_43470("×" + entry.stack().method_7947());
            float amountScale = 0.80F;
            int amountWidth = Math.round(field_22793.method_27525(amount) * amountScale);
            drawScaled(context, amount,
                    x + CARD_WIDTH - 4 - amountWidth, y + 5, amountScale, TEXT, true);
            context.method_51448().method_22909();
        }
        drawCenteredFixed(context, entry.stack().method_7964(),
                x + CARD_WIDTH / 2, y + CARD_IMAGE_HEIGHT + 5, 70, CARD_TEXT_SCALE, TEXT);
        drawCenteredFixed(context, chanceText(entry.chance()),
                x + CARD_WIDTH / 2, y + CARD_IMAGE_HEIGHT + 14, 70, CARD_TEXT_SCALE, chanceColor(entry));
    }

    /**
     * Draws nothing when everything fits. The track is stretched over the full scrollbar height
     * and the thumb over its computed height, each from its whole texture.
     */
    private void renderScrollbar(class_332 context) {
        if (maxScroll <= 0) return;
        drawTexture(context, SCROLLBAR_TRACK, SCROLLBAR_X, gridY(),
                SCROLLBAR_WIDTH, scrollbarHeight(), 13, 595);
        drawTexture(context, SCROLLBAR_THUMB, SCROLLBAR_X, scrollbarThumbY(),
                SCROLLBAR_WIDTH, scrollbarThumbHeight(), 13, 160);
    }

    /**
     * Thumb length is proportional to the viewport's share of the total scrollable height, with a
     * 28-unit minimum. For example, 288 · 296 / (296 + 96) = 217.
     */
    private int scrollbarThumbHeight() {
        return Math.max(28, scrollbarHeight() * viewportHeight() / Math.max(1, viewportHeight() + maxScroll));
    }

    /**
     * Maps scroll linearly onto the track's free travel. With travel 71 and maxScroll 96, scroll
     * 48 puts the thumb 35 units below gridY.
     */
    private int scrollbarThumbY() {
        int travel = scrollbarHeight() - scrollbarThumbHeight();
        return gridY() + (maxScroll <= 0 ? 0 : travel * scroll / maxScroll);
    }

    /**
     * The inverse of scrollbarThumbY. The pointer minus the grab offset is clamped to the travel
     * and scaled back to a scroll value; with travel 71 and maxScroll 96, position 35 gives
     * round(47.3) = 47.
     */
    private void updateScrollFromPointer(int pointerY) {
        int travel = scrollbarHeight() - scrollbarThumbHeight();
        if (travel <= 0 || maxScroll <= 0) {
            scroll = 0;
            return;
        }
        int position = Math.max(0, Math.min(travel, pointerY - scrollbarDragOffset - gridY()));
        scroll = Math.round((float) (position * maxScroll) / travel);
    }

    /**
     * Shows the hovered entry if there is one, otherwise the selected one. With neither, it drops
     * the cached model and shows the empty message.
     */
    private void renderDetail(class_332 context, int mouseX, int mouseY, float delta) {
        TrainerMenuPanelRenderer.draw(context, DETAIL_X, CONTENT_TOP, DETAIL_WIDTH,
                CONTENT_BOTTOM - CONTENT_TOP, PANEL_FILL);
        Entry entry = hovered != null ? hovered : selected;
        if (entry == null) {
            clearDetailWidget();
            drawCenteredScaledFitted(context, class_2561.method_43471(KEY + "empty"),
                    DETAIL_CENTER_X, (CONTENT_TOP + CONTENT_BOTTOM) / 2 - 6, 200, 12, SOFT, 1.0F, 0.50F, false);
            return;
        }

        class_1799 stack = entry.stack();
        context.method_25294(DETAIL_INNER_X, VISUAL_Y, DETAIL_INNER_X + DETAIL_INNER_WIDTH,
                VISUAL_Y + VISUAL_HEIGHT, VISUAL_FILL);
        context.method_49601(DETAIL_INNER_X, VISUAL_Y, DETAIL_INNER_WIDTH,
                VISUAL_HEIGHT, 0xFF2A2A2A);

        // Falls back to a bobbing item icon when the prize is not a Pokémon item or its model
        // could not be built. The bob is ±2 units, with one cycle about every 2.8 seconds.
        if (!renderDetailPokemon(context, stack, mouseX, mouseY, delta)) {
            float bob = (float) Math.sin(System.currentTimeMillis() / 450.0D) * 2.0F;
            renderStack(context, stack, DETAIL_CENTER_X, VISUAL_Y + 38.0F + bob,
                    VISUAL_ITEM_SIZE);
        }
        // Hovering the picture box shows the prize item's full tooltip.
        if (isInside(mouseX, mouseY, DETAIL_INNER_X, VISUAL_Y,
                DETAIL_INNER_WIDTH, VISUAL_HEIGHT)) {
            pendingTooltip = class_437.method_25408(field_22787, stack);
        }

        // Each text block advances textY by its drawn height: the name takes at most two wrapped
        // lines, then comes the chance, then the optional odds and amount lines. The lore gets
        // whatever space remains.
        int textY = VISUAL_Y + VISUAL_HEIGHT + 8;
        textY += drawCenteredWrapped(context, stack.method_7964(), DETAIL_CENTER_X,
                textY, DETAIL_INNER_WIDTH - 4, DETAIL_NAME_SCALE, 2, TEXT) + 5;
        drawCenteredScaledFitted(context, chanceText(entry.chance()), DETAIL_CENTER_X, textY,
                DETAIL_INNER_WIDTH - 4, 12, chanceColor(entry),
                DETAIL_CHANCE_SCALE, 0.80F, true);
        textY += 15;
        class_2561 odds = oddsLine(entry);
        if (odds != null) {
            drawCenteredScaledFitted(context, odds, DETAIL_CENTER_X, textY, DETAIL_INNER_WIDTH - 4,
                    8, SOFT, DETAIL_SMALL_SCALE, 0.60F, false);
            textY += 10;
        }
        if (stack.method_7947() > 1) {
            drawCenteredScaledFitted(context,
                    class_2561.method_43469(KEY + "amount", stack.method_7947()), DETAIL_CENTER_X,
                    textY, DETAIL_INNER_WIDTH - 4, 8, SOFT, DETAIL_SMALL_SCALE, 0.60F, false);
            textY += 10;
        }

        renderLore(context, stack, textY + 3);
    }

    /**
     * Without tiers, only the odds text is returned, which can be null. With tiers, the rarity
     * label in its colour comes first, then a grey bullet and the odds if there are any.
     */
    private class_2561 oddsLine(Entry entry) {
        class_2561 odds = oddsText(entry.chance());
        if (!tiered) return odds;
        class_5250 line = entry.rarity().label().method_27661().method_54663(entry.rarity().color);
        return odds == null ? line : line
                .method_10852(class_2561.method_43470(" • ").method_27692(class_124.field_1080))
                .method_10852(odds);
    }

    /**
     * Lore is skipped when the stack has none or fewer than 12 units remain above DETAIL_BOTTOM. A
     * divider is drawn first, and the lore text starts 5 units below it.
     */
    private void renderLore(class_332 context, class_1799 stack, int top) {
        class_9290 lore = stack.method_57824(class_9334.field_49632);
        if (lore == null || lore.comp_2400().isEmpty() || top + 12 > DETAIL_BOTTOM) return;

        context.method_25294(DETAIL_INNER_X + 10, top, DETAIL_INNER_X + DETAIL_INNER_WIDTH - 10, top + 1, DIVIDER);
        int lineHeight = Math.round((field_22793.field_2000 + 1) * DETAIL_SMALL_SCALE);
        // Wrapping at the inner width divided by the text scale makes the lines fit the panel once
        // they are drawn at 0.85.
        int wrapWidth = Math.round((DETAIL_INNER_WIDTH - 4) / DETAIL_SMALL_SCALE);
        List<class_5481> lines = new ArrayList<>();
        for (class_2561 line : lore.comp_2400()) {
            lines.addAll(field_22793.method_1728(line, wrapWidth));
        }

        int y = top + 5;
        // Only as many lines as fit above DETAIL_BOTTOM are drawn. When more exist, the last drawn
        // line is replaced by an ellipsis.
        int maximumLines = Math.max(0, (DETAIL_BOTTOM - y) / lineHeight);
        for (int i = 0; i < Math.min(lines.size(), maximumLines); i++) {
            boolean truncated = i == maximumLines - 1 && lines.size() > maximumLines;
            class_5481 line = truncated
                    ? class_2561.method_43470("…").method_30937() : lines.get(i);
            context.method_51448().method_22903();
            context.method_51448().method_46416(DETAIL_INNER_X + 2, y, 0.0F);
            context.method_51448().method_22905(DETAIL_SMALL_SCALE, DETAIL_SMALL_SCALE, 1.0F);
            context.method_51430(field_22793, line, 0, 0, SOFT, false);
            context.method_51448().method_22909();
            y += lineHeight;
        }
    }

    /**
     * Returns true only when a Pokémon model was actually drawn. Every other path clears or skips
     * the widget so the caller draws the item icon instead.
     */
    private boolean renderDetailPokemon(class_332 context, class_1799 stack,
                                        int mouseX, int mouseY, float delta) {
        if (!((Object) stack.method_7909() instanceof PokemonItem)) {
            clearDetailWidget();
            return false;
        }
        int size = 140;
        int localX = DETAIL_CENTER_X - size / 2;
        int localY = VISUAL_Y + POKEMON_MODEL_OFFSET_Y;
        // The widget is positioned in real screen pixels, because it is later drawn with the local
        // scale undone.
        ModelWidget widget = detailWidget(stack, screenX(localX), screenY(localY), screenW(size));
        if (widget == null) return false;

        int platformY = VISUAL_Y + VISUAL_HEIGHT - PLATFORM_HEIGHT - 4;
        drawTexture(context, PLATFORM_SHADOW, DETAIL_CENTER_X - PLATFORM_SHADOW_WIDTH / 2,
                platformY + 9, PLATFORM_SHADOW_WIDTH, PLATFORM_SHADOW_HEIGHT, 90, 20);
        drawTexture(context, detailPlatform, DETAIL_CENTER_X - PLATFORM_WIDTH / 2,
                platformY, PLATFORM_WIDTH, PLATFORM_HEIGHT, 113, 30);
        // The scissor is set in screen coordinates around the picture box so the model cannot
        // spill out of it.
        context.method_51452();
        context.method_44379(screenX(DETAIL_INNER_X), screenY(VISUAL_Y),
                screenX(DETAIL_INNER_X + DETAIL_INNER_WIDTH),
                screenY(VISUAL_Y + VISUAL_HEIGHT));
        context.method_51448().method_22903();
        try {
            // Undoes the outer translate and scale so the widget draws at its own screen position.
            // The 260 depth offset places it in front of the panels already drawn.
            float inverseScale = (float) (1.0D / guiScale());
            context.method_51448().method_22905(inverseScale, inverseScale, 1.0F);
            context.method_51448().method_46416(-guiX(), -guiY(), 260.0F);
            float rotation = (System.currentTimeMillis() % POKEMON_TURN_MILLIS)
                    * 360.0F / POKEMON_TURN_MILLIS;
            // Fixed 12° tilt, with the yaw growing linearly over time; for example, 4950 ms into a
            // turn is 90°.
            widget.getRotationVector().set(12.0F, rotation, 0.0F);
            widget.method_25394(context, screenX(mouseX), screenY(mouseY), delta);
            return true;
        } catch (RuntimeException ignored) {
            // Une erreur de rendu entité ne doit jamais faire tomber tout le menu.
            clearDetailWidget();
            return false;
        } finally {
            // The pop and scissor removal run on both the success and the error path, so a failed
            // model draw does not leave the matrix or clip state changed for the rest of the
            // frame.
            context.method_51448().method_22909();
            context.method_44380();
        }
    }

    /**
     * The cache is checked by stack identity and screen position and size, so a different prize or
     * a resized window builds a new widget. A build failure or a null renderable returns null and
     * leaves the cache empty.
     */
    private ModelWidget detailWidget(class_1799 stack, int x, int y, int size) {
        if (detailWidget != null && detailWidgetStack == stack && detailWidgetX == x
                && detailWidgetY == y && detailWidgetSize == size) {
            return detailWidget;
        }
        clearDetailWidget();
        try {
            RenderablePokemon pokemon = ((PokemonItem) (Object) stack.method_7909())
                    .asRenderablePokemon(stack);
            if (pokemon == null) return null;
            ModelWidget widget = new ModelWidget(x, y, size, size, pokemon,
                    pokemonScale(pokemon, size), 25.0F, -size * 0.15D, false, false);
            widget.setPokemon(pokemon);
            detailWidget = widget;
            detailWidgetStack = stack;
            detailPlatform = platformFor(pokemon);
            detailWidgetX = x;
            detailWidgetY = y;
            detailWidgetSize = size;
            return widget;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Resets the widget cache and the platform texture together, so a stale platform is never
     * shown beside a fallback item icon.
     */
    private void clearDetailWidget() {
        detailWidget = null;
        detailWidgetStack = class_1799.field_8037;
        detailPlatform = PLATFORM_DEFAULT;
    }

    /**
     * The base scale fills the box: 140 / 39 ≈ 3.59. Forms taller than 1.6 are shrunk by the
     * square root of 1.6 / height, never below 0.72. For example, a height of 2.0 gives a factor
     * of 0.894, while 3.2 would give 0.707 and is clamped to 0.72.
     */
    private static float pokemonScale(RenderablePokemon pokemon, int size) {
        float scale = size / 39.0F;
        try {
            float heightMetres = pokemon.getForm().getHeight() / 10.0F;
            if (Float.isFinite(heightMetres) && heightMetres > 1.60F) {
                scale *= Math.max(0.72F, Math.min(1.0F, (float) Math.sqrt(1.60F / heightMetres)));
            }
        } catch (RuntimeException ignored) {
        }
        return scale;
    }

    /**
     * Picks the platform texture named after the primary type when that type is in PLATFORM_TYPES.
     * Any lookup failure or unknown type gives the default platform.
     */
    private static class_2960 platformFor(RenderablePokemon pokemon) {
        try {
            String type = pokemon.getForm().getPrimaryType().getName()
                    .toLowerCase(Locale.ROOT);
            if (PLATFORM_TYPES.contains(type)) {
                return texture("trainer/profile/platform/platform_base_" + type + ".png");
            }
        } catch (RuntimeException ignored) {
        }
        return PLATFORM_DEFAULT;
    }

    /**
     * Left clicks are tested in a fixed priority order: close, key shop, chips, cards, then
     * scrollbar. The first hit consumes the click; other buttons go straight to the superclass.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) return super.method_25402(mouseX, mouseY, button);
        int x = localX(mouseX);
        int y = localY(mouseY);

        if (isInside(x, y, CLOSE_X, CLOSE_Y, CLOSE_SIZE, CLOSE_SIZE)) {
            method_25419();
            return true;
        }
        if (canBuyKeys() && isInside(x, y, KEY_X, KEY_Y, KEY_WIDTH, KEY_HEIGHT)) {
            TrainerGuiSounds.play("crate.shop");
            BoutiqueScreen.requestOpen(payload.shopCategory(), payload.shopArticle());
            return true;
        }
        if (hasChipRow()) {
            // The chip layout is rebuilt here so click areas match what was drawn. Any chip change
            // calls refreshVisible, which scrolls back to the top.
            for (Chip chip : chipLayout().chips()) {
                if (!isInside(x, y, chip.x(), CHIP_Y, chip.width(), CHIP_HEIGHT)) continue;
                if (chip.sort()) {
                    sort = sort.next();
                    TrainerGuiSounds.play("crate.sort");
                } else {
                    // Clicking the active filter chip again clears the filter. The "all" chip has
                    // a null rarity, so clicking it always clears it.
                    filter = chip.rarity() == filter ? null : chip.rarity();
                    TrainerGuiSounds.play("crate.filter");
                }
                refreshVisible();
                return true;
            }
        }
        Entry entry = entryAt(x, y);
        if (entry != null) {
            // Clicking the already selected card consumes the click silently, without the select
            // sound.
            if (!entry.equals(selected)) {
                selected = entry;
                TrainerGuiSounds.play("crate.select");
            }
            return true;
        }
        // The scrollbar hit box is 2 units wider on each side than the drawn track. It is only
        // active when there is something to scroll.
        if (maxScroll > 0 && isInside(x, y, SCROLLBAR_X - 2, gridY(),
                SCROLLBAR_WIDTH + 4, scrollbarHeight())) {
            int thumbY = scrollbarThumbY();
            int thumbHeight = scrollbarThumbHeight();
            scrollbarDragging = true;
            // Grabbing the thumb keeps the grip point under the pointer; clicking the bare track
            // centres the thumb on the pointer and jumps there at once.
            scrollbarDragOffset = y >= thumbY && y < thumbY + thumbHeight
                    ? y - thumbY : thumbHeight / 2;
            updateScrollFromPointer(y);
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * While a scrollbar drag is active, every left-button drag moves the scroll, even when the
     * pointer leaves the track.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (button == 0 && scrollbarDragging) {
            updateScrollFromPointer(localY(mouseY));
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && scrollbarDragging) {
            scrollbarDragging = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * Only the wheel direction is used: any upward movement scrolls up one 39-unit step and any
     * downward movement scrolls down one step, clamped to 0..maxScroll.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (isInside(localX(mouseX), localY(mouseY), GRID_PANEL_X, gridPanelY(), GRID_PANEL_WIDTH, CONTENT_BOTTOM - gridPanelY())) {
            scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(verticalAmount) * SCROLL_STEP));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Pressing the key bound to this client option closes the window through method_25419, so it
     * plays the close sound.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (field_22787 != null && field_22787.field_1690.field_1822.method_1417(keyCode, scanCode)) {
            method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        TrainerGuiSounds.play("crate.close");
        super.method_25419();
    }

    /**
     * Maps a local point to a visible entry. Points outside the viewport, in the gaps between
     * cards, or past the last entry give null. For example, x = 217 is 165 units into the grid:
     * 165 / 80 gives column 2, and 165 % 80 = 5 lands on a card.
     */
    private Entry entryAt(int x, int y) {
        if (!isInside(x, y, GRID_X, viewportY(), CARD_STRIDE_X * GRID_COLUMNS, viewportHeight())) {
            return null;
        }
        int relativeX = x - GRID_X;
        int relativeY = y - gridY() + scroll;
        if (relativeY < 0 || relativeX % CARD_STRIDE_X >= CARD_WIDTH || relativeY % CARD_STRIDE_Y >= CARD_HEIGHT) {
            return null;
        }
        int index = (relativeY / CARD_STRIDE_Y) * GRID_COLUMNS + relativeX / CARD_STRIDE_X;
        return index < visible.size() ? visible.get(index) : null;
    }

    /**
     * Formats the chance with up to two decimals in the client's language, so 12.5 shows as "12.5"
     * and 7 as "7". Positive chances below 0.01 show as "<0.01" instead of rounding to zero.
     */
    private static class_2561 chanceText(double chance) {
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(clientLocale()));
        String value = chance > 0.0D && chance < 0.01D ? "<" + format.format(0.01D) : format.format(chance);
        return class_2561.method_43469(KEY + "chance", value);
    }

    /**
     * Chances of 99.995 and above read as guaranteed, and zero or negative chances give null.
     * Otherwise the odds are 100 / chance rounded, with a minimum of 2: 2.5 gives 40, and 80 gives
     * round(1.25) = 1, raised to 2.
     */
    private static class_2561 oddsText(double chance) {
        if (chance >= 99.995D) return class_2561.method_43471(KEY + "guaranteed");
        if (chance <= 0.0D) return null;
        long odds = Math.max(2L, Math.round(100.0D / chance));
        return class_2561.method_43469(KEY + "odds", NumberFormat.getIntegerInstance(clientLocale()).format(odds));
    }

    /**
     * Converts the game language code's underscore form to a BCP 47 tag for java.text formatting.
     */
    private static Locale clientLocale() {
        String language = class_310.method_1551().method_1526().method_4669();
        return Locale.forLanguageTag(language.replace('_', '-'));
    }

    /**
     * Items are drawn at 16 units and scaled to the requested size, centred horizontally on
     * centeredX. The finally block restores the shader colour, the paired lighting call and the
     * matrix even if drawing throws.
     */
    private void renderStack(class_332 context, class_1799 stack, float centeredX, float y, float size) {
        if (stack == null || stack.method_7960()) return;
        float scale = size / 16.0F;
        context.method_51448().method_22903();
        context.method_51448().method_46416(centeredX - size / 2.0F, y, 24.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51452();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        class_308.method_24210();
        try {
            context.method_51427(stack, 0, 0);
            context.method_51452();
        } finally {
            class_308.method_24211();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            context.method_51448().method_22909();
        }
    }

    private void drawScaled(class_332 context, class_2561 text, int x, int y, float scale, int color) {
        drawScaled(context, text, x, y, scale, color, false);
    }

    private void drawScaled(class_332 context, class_2561 text, int x, int y, float scale, int color, boolean shadow) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51439(field_22793, text, 0, 0, color, shadow);
        context.method_51448().method_22909();
    }

    /**
     * Draws at a fixed scale, centred after trimming, so a long name ends with an ellipsis inside
     * width rather than overflowing the card.
     */
    private void drawCenteredFixed(class_332 context, class_2561 text, int centerX, int y, int width, float scale, int color) {
        class_5481 shown = trimmed(text, Math.round(width / scale));
        float shownWidth = field_22793.method_30880(shown) * scale;

        context.method_51448().method_22903();
        context.method_51448().method_46416(centerX - shownWidth / 2.0F, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51430(field_22793, shown, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    /**
     * The scale is the fitting scale clamped between the minimum and the preferred scale. For
     * example, 300 units of text in a 362-wide slot gives 360 / 300 = 1.2, under the preferred
     * 1.60. If the minimum scale still overflows, the text is trimmed with an ellipsis.
     */
    private void drawLeftScaledFitted(class_332 context, class_2561 text, int x, int y,
                                      int width, int color, float preferredScale, float minimumScale) {
        int textWidth = Math.max(1, field_22793.method_27525(text));
        float scale = Math.max(minimumScale, Math.min(preferredScale, (width - 2.0F) / textWidth));
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51430(field_22793, trimmed(text, Math.round(width / scale)), 0, 0, color, false);
        context.method_51448().method_22909();
    }

    /**
     * Same fitting rule as drawLeftScaledFitted, but centred horizontally on the trimmed width and
     * vertically within height.
     */
    private void drawCenteredScaledFitted(class_332 context, class_2561 text, int centerX, int y,
                                          int width, int height, int color, float preferredScale,
                                          float minimumScale, boolean shadow) {
        int textWidth = Math.max(1, field_22793.method_27525(text));
        float scale = Math.max(minimumScale, Math.min(preferredScale, (width - 2.0F) / textWidth));
        class_5481 shown = trimmed(text, Math.round(width / scale));
        float shownWidth = field_22793.method_30880(shown) * scale;

        context.method_51448().method_22903();
        context.method_51448().method_46416(centerX - shownWidth / 2.0F,
                y + (height - field_22793.field_2000 * scale) / 2.0F, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51430(field_22793, shown, 0, 0, color, shadow);
        context.method_51448().method_22909();
    }

    /**
     * Wraps at width divided by scale and draws at most maximumLines lines, each centred on its
     * own width. A cut-off last line is shortened to leave room for an ellipsis. It returns the
     * pixel height used so the caller can stack the next block below.
     */
    private int drawCenteredWrapped(class_332 context, class_2561 text, int centerX, int y,
                                    int width, float scale, int maximumLines, int color) {
        int wrapWidth = Math.round(width / scale);
        List<class_5348> lines = field_22793.method_27527().method_27495(text, wrapWidth, class_2583.field_24360);
        int shown = Math.min(maximumLines, lines.size());
        float lineHeight = (field_22793.field_2000 + 1) * scale;
        for (int i = 0; i < shown; i++) {
            class_5348 formatted = lines.get(i);
            if (i == shown - 1 && lines.size() > shown) {
                formatted = class_5348.method_29433(
                        field_22793.method_1714(formatted, wrapWidth - field_22793.method_1727("…")),
                        class_5348.method_29430("…"));
            }
            class_5481 line = class_2477.method_10517().method_30934(formatted);
            float lineWidth = field_22793.method_30880(line) * scale;
            context.method_51448().method_22903();
            context.method_51448().method_46416(centerX - lineWidth / 2.0F, y + i * lineHeight, 0.0F);
            context.method_51448().method_22905(scale, scale, 1.0F);
            context.method_51430(field_22793, line, 0, 0, color, false);
            context.method_51448().method_22909();
        }
        return Math.round(shown * lineHeight);
    }

    /**
     * Returns the text unchanged when it fits. Otherwise it cuts the text to width minus the
     * ellipsis width and then appends the ellipsis, so the result never exceeds width.
     */
    private class_5481 trimmed(class_2561 text, int width) {
        if (field_22793.method_27525(text) <= width) return text.method_30937();
        class_5348 trimmed = field_22793.method_1714(text, Math.max(0, width - field_22793.method_1727("…")));
        return class_2477.method_10517().method_30934(class_5348.method_29433(trimmed, class_5348.method_29430("…")));
    }

    /**
     * Draws the whole texture of the given source size stretched into width × height.
     */
    private static void drawTexture(class_332 context, class_2960 texture, int x, int y,
                                    int width, int height, int textureWidth, int textureHeight) {
        context.method_25293(texture, x, y, width, height, 0.0F, 0.0F, textureWidth, textureHeight, textureWidth, textureHeight);
    }

    /**
     * Converts a local rectangle to screen pixels for the scissor, which works in screen space and
     * ignores the matrix scale.
     */
    private void enableLocalScissor(class_332 context, int x, int y, int width, int height) {
        context.method_44379(screenX(x), screenY(y), screenX(x + width), screenY(y + height));
    }

    private static class_2960 texture(String path) {
        return RalrovioCommon.getIdentifier("textures/gui/" + path);
    }

    /**
     * The left and top edges count as inside and the right and bottom edges do not, so adjacent
     * areas never both match one point.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * The local-to-screen scale comes from TrainerMenuLayout using the window size, the 444 base
     * height and the game's own GUI scale. guiX and guiY centre the scaled 740×444 layout.
     */
    private double guiScale() {
        double minecraftGuiScale = class_310.method_1551().method_22683().method_4495();
        return TrainerMenuLayout.guiScale(field_22789, field_22790, BASE_HEIGHT, minecraftGuiScale);
    }
    private int guiX() {
        return (int) Math.round((field_22789 - BASE_WIDTH * guiScale()) / 2.0D);
    }
    private int guiY() {
        return (int) Math.round((field_22790 - BASE_HEIGHT * guiScale()) / 2.0D);
    }
    private int screenX(int localX) {
        return guiX() + (int) Math.round(localX * guiScale());
    }
    private int screenY(int localY) {
        return guiY() + (int) Math.round(localY * guiScale());
    }
    private int screenW(int localWidth) {
        return Math.max(1, (int) Math.round(localWidth * guiScale()));
    }
    /**
     * Floor rather than round, so a pointer anywhere inside a local unit maps to that unit,
     * matching isInside's half-open edges.
     */
    private int localX(double screenX) {
        return (int) Math.floor((screenX - guiX()) / guiScale());
    }
    private int localY(double screenY) {
        return (int) Math.floor((screenY - guiY()) / guiScale());
    }

    /**
     * order is the prize's index in the payload. It restores crate order and breaks ties between
     * equal chances.
     */
    private record Entry(int order, class_1799 stack, double chance, Rarity rarity) {}

    private record ChipLabel(Rarity rarity, boolean sort, class_2561 text, int count) {}

    private record Chip(Rarity rarity, boolean sort, class_2561 label, int count, int x, int width) {}

    private record ChipLayout(List<Chip> chips, float textScale) {}

    /**
     * Tiers are tested from COMMON down, and an entry gets the first one whose threshold its share
     * of the top chance reaches.
     */
    private enum Rarity {
        COMMON("common", 0.40D, 0xFF7FE68C),
        RARE("rare", 0.08D, 0xFF6DB4FF),
        EPIC("epic", 0.015D, 0xFFD39BFF),
        LEGENDARY("legendary", 0.0D, 0xFFFFD24A);

        private final String key;
        private final double minimumShare;
        private final int color;

        Rarity(String key, double minimumShare, int color) {
            this.key = key;
            this.minimumShare = minimumShare;
            this.color = color;
        }

        /**
         * With a top chance of 50, a chance of 25 (share 0.5) is COMMON, 10 (0.2) is RARE, 1
         * (0.02) is EPIC and 0.5 (0.01) is LEGENDARY. A non-positive maximum makes every share 1,
         * so every entry becomes COMMON.
         */
        private static Rarity of(double chance, double maximum) {
            double share = maximum <= 0.0D ? 1.0D : chance / maximum;
            for (Rarity rarity : values()) if (share >= rarity.minimumShare) return rarity;
            return LEGENDARY;
        }

        private class_2561 label() {
            return class_2561.method_43471(KEY + "rarity." + key);
        }
    }

    /**
     * Both chance sorts fall back to payload order for equal chances, so the grid order is stable.
     */
    private enum Sort {
        CRATE("crate", Comparator.comparingInt(Entry::order)),
        RAREST("rarest", Comparator.comparingDouble(Entry::chance).thenComparingInt(Entry::order)),
        COMMONEST("commonest", Comparator.comparingDouble(Entry::chance).reversed().thenComparingInt(Entry::order));

        private final String key;
        private final Comparator<Entry> comparator;

        Sort(String key, Comparator<Entry> comparator) {
            this.key = key;
            this.comparator = comparator;
        }

        /**
         * Cycles through the declared order CRATE, RAREST, COMMONEST and back to CRATE.
         */
        private Sort next() {
            return values()[(ordinal() + 1) % values().length];
        }

        private class_2561 label() {
            return class_2561.method_43471(KEY + "sort." + key);
        }
    }
}
