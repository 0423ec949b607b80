/*
 * Runs the client side of the trainer hub's wardrobe page: it draws the current outfit, six outfit
 * cards, a rotatable player preview and an editor column, and turns clicks and keys into server
 * requests. Each request goes through send, which marks the page pending and stamps the time. The
 * page stays pending until apply stores the next WardrobeMenuPayload, or until the retry button
 * sends "open" again after five seconds. Nothing is shown beyond a loading line until open() has
 * been called and the first payload has arrived. render and mouseClicked use the same hard-coded
 * rectangles, so moving a control means changing both. The guide methods expose those rectangles
 * and preset the selection for each tutorial step.
 */
package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.client.cosmetic.PlayerCosmeticClientState;
import fr.ralrovio.mod.client.cosmetic.PlayerCosmeticPreviewRenderer;
import fr.ralrovio.mod.common.armor.RalrovioArmorData;
import fr.ralrovio.mod.common.cosmetic.PlayerCosmetic;
import fr.ralrovio.mod.common.cosmetic.PlayerCosmeticSlot;
import fr.ralrovio.mod.common.item.RalrovioArmorItem;
import fr.ralrovio.mod.common.packet.client.WardrobeActionPayload;
import fr.ralrovio.mod.common.packet.server.PlayerCosmeticEquipmentPayload;
import fr.ralrovio.mod.common.packet.server.PlayerCosmeticMenuPayload;
import fr.ralrovio.mod.common.packet.server.WardrobeMenuPayload;
import fr.ralrovio.mod.common.wardrobe.WardrobeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_5481;
import net.minecraft.class_746;

public final class TrainerWardrobePage {
    private static final int TEXT = 0xFFFFFFFF;
    private static final int MUTED = 0xFFB8B8B8;
    private static final int EQUIPPED_TEXT = 0xFF64DE7C;
    private static final class_2960 BUTTON = texture("global/back/menu_button_back.png");
    private static final class_2960 BUTTON_HOVER = texture("global/back/menu_button_back_hover.png");
    private static final class_2960 ACTION = texture("ranks/popup/popup_button_blue.png");
    private static final class_2960 ACTION_HOVER = texture("ranks/popup/popup_button_blue_hover.png");
    private static final class_2960 PLATFORM = texture("profile/platform/platform_base.png");
    private static final class_2960 BALL = texture("profile/profil_card_ball_background.png");
    private final TrainerHubScreen owner;
    /**
     * Last server snapshot. It stays null until the first apply(), and every render and click path
     * below depends on it once set.
     */
    private WardrobeMenuPayload state;
    /**
     * -1 means the live "current" outfit. Any value from 0 to 5 is an outfit card, which may be
     * saved or empty.
     */
    private int selected = -1;
    private boolean pending;
    /**
     * Time of the last send, read from the same clock as renderRetry, in milliseconds; after 5000
     * ms of pending the retry button appears.
     */
    private long requestedAt;
    private class_342 nameField;
    private boolean renaming;
    private boolean confirmRemove;
    private boolean confirmUpdate;
    /**
     * Outfit index whose equip was sent from its Edit button; apply() uses it to switch to editing
     * the current outfit once the server confirms.
     */
    private int editAfterEquip = -1;
    /**
     * Preview rotation in degrees. 180 is the front view and 0 the back, as the view buttons and
     * their highlight tests assume.
     */
    private float yaw = 180F;
    /**
     * dragX is the last seen mouse x, used for incremental rotation; pressX and pressY hold the
     * press point for the move threshold.
     */
    private int dragX;
    private boolean dragging;
    private int pressX;
    private int pressY;
    private boolean moved;
    private EditorSection section = EditorSection.ARMOR;
    /**
     * Slot whose picker grid replaces the accessory rows; null means no picker is open.
     */
    private PlayerCosmeticSlot cosmeticPicker;
    private int cosmeticPage;
    private List<PlayerCosmeticMenuPayload.Entry> catalogue = List.of();
    /**
     * Screen rectangle that clips the preview and also starts a rotation drag when pressed.
     */
    private static final int PREVIEW_VIEWPORT_X = 269;
    private static final int PREVIEW_VIEWPORT_Y = 112;
    private static final int PREVIEW_VIEWPORT_WIDTH = 203;
    private static final int PREVIEW_VIEWPORT_HEIGHT = 231;
    private static final int VIEW_BUTTON_Y = 348;
    private static final float PREVIEW_X = 370.5F;
    private static final float PREVIEW_Y = 239F;
    private static final float PREVIEW_SCALE = 60F;
    /**
     * Both tooltips are cleared at the start of each render and filled by hover checks; the item
     * tooltip wins when both are set.
     */
    private class_2561 editorTooltip;
    private class_1799 itemTooltip = class_1799.field_8037;

    /** Stores the cosmetic catalogue that the picker filters by ownership and slot. */
    public void applyCatalogue(PlayerCosmeticMenuPayload payload) {
        // The clamp keeps the page inside the new page count. For example, 6 owned entries give 7
        // cells including "none", so 2 pages, and the largest page index is 6 / 6 = 1. With no
        // picker open, pickerEntries is empty and the page drops to 0.
        catalogue = payload.entries();
        cosmeticPage = Math.min(cosmeticPage, Math.max(0, pickerEntries().size() / 6));
    }

    /**
     * Scans the outfit shown on screen, live or stored, and returns the first cosmetic that
     * occupies the slot, in the map's iteration order. Unknown ids are skipped, and null means the
     * slot is free.
     */
    private PlayerCosmetic equippedCosmetic(PlayerCosmeticSlot slot) {
        return selectedCosmetics().values().stream().map(PlayerCosmetic::byId)
                .filter(cosmetic -> cosmetic != null && cosmetic.occupiesSlot(slot))
                .findFirst().orElse(null);
    }

    /**
     * Owned catalogue entries whose own slot equals the open picker, in catalogue order. Ids with
     * no known cosmetic are dropped, so the picker can look them up again without a null check.
     */
    private List<PlayerCosmeticMenuPayload.Entry> pickerEntries() {
        if (cosmeticPicker == null) {
            return List.of();
        }
        return catalogue.stream()
                .filter(PlayerCosmeticMenuPayload.Entry::owned)
                .filter(entry -> {
                    PlayerCosmetic cosmetic = PlayerCosmetic.byId(entry.id());
                    return cosmetic != null && cosmetic.getSlot() == cosmeticPicker;
                })
                .toList();
    }

    private enum EditorSection {
        ARMOR,
        COSMETICS,
        SKIN
    }

    /**
     * Row order of the skin tab: seven rows 21 px apart starting at y 156, so the last row ends at
     * 302, inside the editor's click area.
     */
    private static final WardrobeBodyRegion[] SKIN_REGIONS = {
            WardrobeBodyRegion.HEAD,
            WardrobeBodyRegion.TORSO,
            WardrobeBodyRegion.LEFT_ARM,
            WardrobeBodyRegion.RIGHT_ARM,
            WardrobeBodyRegion.LEFT_LEG,
            WardrobeBodyRegion.RIGHT_LEG,
            WardrobeBodyRegion.BACK
    };
    /**
     * Row order of the accessory tab, 30 px apart starting at y 156; clicks map back to a slot
     * through this same index.
     */
    private static final PlayerCosmeticSlot[] COSMETIC_SLOTS = {
            PlayerCosmeticSlot.HAT, PlayerCosmeticSlot.MASK, PlayerCosmeticSlot.BACK,
            PlayerCosmeticSlot.TAIL, PlayerCosmeticSlot.AURA
    };

    public TrainerWardrobePage(TrainerHubScreen owner) {
        this.owner = owner;
    }

    /** Requests a fresh server-side state each time the page becomes visible. */
    public void open() {
        // Transient overlays and the drag are reset, but the selection, tab and yaw are kept.
        // pending is cleared first so that a send which cannot go out leaves the page unlocked.
        pending = false;
        renaming = false;
        confirmRemove = false;
        confirmUpdate = false;
        editAfterEquip = -1;
        dragging = false;
        cosmeticPicker = null;
        send("open", -1);
    }

    /** Applies a server state and finishes a pending equip-then-edit request. */
    public void apply(WardrobeMenuPayload payload) {
        state = payload;
        pending = false;
        if (editAfterEquip >= 0) {
            // The edit view opens only if the server reports the requested outfit as worn and
            // unmodified. Otherwise the request is dropped and the card stays selected.
            if (payload.active() == editAfterEquip && !payload.modified()) {
                select(-1);
            }
            editAfterEquip = -1;
        }
    }

    public boolean isGuideReady() {
        return state != null && !pending;
    }

    public void prepareGuideStep(String target) {
        // select() resets the tab to ARMOR, so it must run before the switch below sets the
        // section for the step. Every target except "dressing.manage" shows the current outfit.
        select("dressing.manage".equals(target) ? firstSavedSlot() : -1);
        dragging = false;
        moved = false;
        section = switch (target) {
            case "dressing.accessories" -> EditorSection.COSMETICS;
            case "dressing.skin" -> EditorSection.SKIN;
            default -> EditorSection.ARMOR;
        };
    }

    private int firstSavedSlot() {
        if (state != null) {
            for (int index = 0; index < state.outfits().size(); index++) {
                if (state.outfits().get(index).saved()) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Rectangles match what render draws for each step. "dressing.manage" has no target when no
     * outfit is saved, and unknown keys give null.
     */
    public TrainerMenuGuide.Bounds guideTarget(String target) {
        return switch (target) {
            case "dressing.current" -> new TrainerMenuGuide.Bounds(100, 88, 155, 30);
            case "dressing.outfits" -> new TrainerMenuGuide.Bounds(100, 137, 155, 229);
            case "dressing.preview" -> new TrainerMenuGuide.Bounds(265, 88, 211, 224);
            case "dressing.rotation" -> new TrainerMenuGuide.Bounds(276, 317, 188, 23);
            case "dressing.armor", "dressing.accessories", "dressing.skin" -> new TrainerMenuGuide.Bounds(490, 128, 194, 176);
            case "dressing.save" -> new TrainerMenuGuide.Bounds(490, 338, 194, 27);
            case "dressing.manage" -> firstSavedSlot() < 0 ? null : new TrainerMenuGuide.Bounds(490, 310, 194, 82);
            default -> null;
        };
    }

    public void render(class_332 context, int mx, int my, float delta) {
        editorTooltip = null;
        itemTooltip = class_1799.field_8037;
        context.method_25294(88, 79, 702, 413, 0xFF282828);
        // Before the first payload only the loading text and a possible retry button are drawn,
        // and mouseClicked ignores every other click.
        if (state == null) {
            text(context, tr("loading"), 108, 100, TEXT, 1.1F, 550);
            renderRetry(context, mx, my);
            return;
        }
        button(context, 100, 88, 155, 30, class_2561.method_43473(), selected == -1, true, mx, my);
        // With an outfit worn, the heading moves up to 94 to leave room for that outfit's name at
        // 107; otherwise it sits centred at 99.
        text(context, tr("current"), 109, state.active() >= 0 ? 94 : 99, TEXT, 1F, 132);
        if (state.active() >= 0) {
            ellipsis(context, currentTitle(), 109, 107, 132, state.modified() ? TEXT : EQUIPPED_TEXT);
        }
        text(context, tr("outfits"), 104, 123, MUTED, 0.8F, 148);
        // Always six cards 39 px apart; this expects outfits() to hold at least six entries, since
        // each one is read by index.
        for (int index = 0; index < 6; index++) {
            int cardY = 137 + index * 39;
            WardrobeMenuPayload.Entry entry = state.outfits().get(index);
            button(context, 100, cardY, 155, 34, class_2561.method_43473(), selected == index, true, mx, my);
            text(context, entry.saved() ? title(index) : tr("new_outfit"), 109, cardY + 8, TEXT, 1F, 132);
            // Saved cards show their state relative to the worn outfit, and only the worn,
            // unmodified one is green. Empty cards show a one-based slot number.
            text(context, entry.saved()
                            ? tr(state.active() == index ? (state.modified() ? "modified" : "wearing") : "stored_label")
                            : class_2561.method_43469("screen.ralrovio.wardrobe.empty_slot", new Object[]{index + 1}),
                    109, cardY + 22,
                    entry.saved() && state.active() == index && !state.modified() ? EQUIPPED_TEXT : MUTED, 0.8F, 132);
        }

        TrainerMenuPanelRenderer.draw(context, 265, 88, 211, 293, 0xFF64131D);
        art(context, BALL, 275, 144, 191, 150, 278, 162);
        text(context, tr("preview"), 277, 99, TEXT, 1.05F, 180);
        preview(context, armor(), selectedCosmetics());
        // The highlight needs the yaw within about 8 degrees of a view, where the cosine passes
        // 0.99: near 180 lights Front, near 0 lights Back. A dragged angle in between lights
        // neither.
        button(context, 276, VIEW_BUTTON_Y, 91, 23, tr("editor.front"), Math.cos(Math.toRadians(yaw - 180F)) > 0.99, true, mx, my);
        button(context, 373, VIEW_BUTTON_Y, 91, 23, tr("editor.back"), Math.cos(Math.toRadians(yaw - 180F)) < -0.99, true, mx, my);

        if (renaming) {
            nameField.method_25394(context, mx, my, delta);
        } else {
            text(context, selected < 0 ? currentTitle() : emptySelection() ? tr("create_title") : title(selected), 490, 94, TEXT, 1.2F, 193);
        }
        // The right column shows one thing, in this priority: update confirmation, remove
        // confirmation, empty-slot explanation, cosmetic picker, then the tabbed editor. Renaming
        // hides all of them.
        if (confirmUpdate) {
            wrapped(context, class_2561.method_43469("screen.ralrovio.wardrobe.update_confirm", new Object[]{title(state.active())}), 490, 153, 194, TEXT);
        } else if (confirmRemove) {
            text(context, tr("confirm_remove"), 490, 153, TEXT, 1F, 194);
            wrapped(context, tr("remove_hint"), 490, 176, 194, MUTED);
        } else if (!renaming && emptySelection()) {
            renderEmptySlot(context);
        } else if (!renaming && cosmeticPicker != null) {
            renderCosmeticPicker(context, mx, my, delta);
        } else if (!renaming) {
            renderBodyEditor(context, mx, my, delta);
        }

        boolean saved = selected >= 0 && state.outfits().get(selected).saved();
        if (selected >= 0) {
            boolean active = selected == state.active();
            // Edit and Store sit in the row at 310. Store appears only for the card that is
            // currently worn.
            if (saved && !renaming && !confirmRemove) {
                button(context, 490, 310, 94, 22, tr("edit"), false, !pending, mx, my);
                if (active) {
                    button(context, 590, 310, 94, 22, tr("store"), false, !pending, mx, my);
                }
            }
            // The main button's label follows the mode. An empty slot can be filled only while no
            // outfit is worn; otherwise the row below offers to view the worn one.
            button(context, 490, 338, 194, 27, tr(renaming ? "rename_save" : confirmRemove ? "confirm_remove" : !saved ? "save_here" : "equip"), true, !pending && (saved || state.active() < 0), mx, my);
            if (saved) {
                button(context, 490, 370, 94, 22, tr(renaming || confirmRemove ? "cancel" : "rename"), false, !pending, mx, my);
                if (!renaming && !confirmRemove) {
                    button(context, 590, 370, 94, 22, tr("remove"), false, !pending, mx, my);
                }
            } else if (state.active() >= 0) {
                button(context, 490, 370, 194, 22, tr("view_equipped"), false, !pending, mx, my);
            }
        } else {
            class_2561 action = confirmUpdate ? tr("update_save")
                    : state.active() >= 0 ? class_2561.method_43469("screen.ralrovio.wardrobe.update_named", new Object[]{title(state.active())}) : tr("save");
            // Saving from the current view is enabled only when the worn outfit has changes to
            // write back, or when nothing is worn and a free slot exists.
            button(context, 490, 338, 194, 27, action, true, !pending && (state.active() >= 0 ? state.modified() : firstEmptySlot() >= 0), mx, my);
            if (confirmUpdate) {
                button(context, 490, 370, 194, 22, tr("cancel"), false, !pending, mx, my);
            } else if (state.active() >= 0) {
                button(context, 490, 370, 194, 22, class_2561.method_43469("screen.ralrovio.wardrobe.restore_named", new Object[]{title(state.active())}), false, !pending && state.modified(), mx, my);
            } else if (firstEmptySlot() < 0) {
                text(context, tr("all_slots_used"), 490, 377, MUTED, 0.85F, 194);
            }
        }

        renderRetry(context, mx, my);
        // Tooltips are pushed to z 1000 so they draw above the preview model and the buttons drawn
        // earlier.
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 1000.0F);
        if (!itemTooltip.method_7960()) {
            context.method_51446(class_310.method_1551().field_1772, itemTooltip, mx, my);
        } else if (editorTooltip != null) {
            context.method_51438(class_310.method_1551().field_1772, editorTooltip, mx, my);
        }
        context.method_51448().method_22909();
    }

    private boolean emptySelection() {
        // True when a card is selected but holds no saved outfit; such a card shows the creation
        // text instead of an editor.
        return selected >= 0 && !state.outfits().get(selected).saved();
    }

    private int firstEmptySlot() {
        for (int index = 0; index < state.outfits().size(); index++) {
            if (!state.outfits().get(index).saved()) {
                return index;
            }
        }
        return -1;
    }

    private void renderEmptySlot(class_332 context) {
        text(context, tr("create_includes"), 490, 155, TEXT, 1F, 194);
        wrapped(context, tr("create_description"), 490, 177, 194, TEXT);
        wrapped(context, tr(state.active() >= 0 ? "new_hint" : "create_keeps_equipped"), 490, 245, 194, MUTED);
    }

    private void renderRetry(class_332 context, int mx, int my) {
        // Appears only after five seconds without a reply; mouseClicked checks the same rectangle
        // and delay before it resends "open".
        if (pending && class_156.method_658() - requestedAt > 5000L) {
            button(context, 587, 388, 96, 20, tr("retry"), false, true, mx, my);
        }
    }

    /**
     * Only the live current outfit is editable, and only with no request in flight and no overlay
     * open. Stored outfits therefore show disabled controls.
     */
    private boolean editableOutfit() {
        return !pending && !renaming && !confirmRemove && !confirmUpdate && selected < 0;
    }

    private int selectedSkinLayers() {
        // A saved card shows its stored layers; the current view and empty cards fall back to the
        // live state. selectedCosmetics and armor() use the same rule.
        return selected >= 0 && !emptySelection()
                ? state.outfits().get(selected).skinLayers() : state.skinLayers();
    }

    private Map<String, String> selectedCosmetics() {
        return selected >= 0 && !emptySelection() ? state.outfits().get(selected).cosmetics() : state.cosmetics();
    }

    private void renderBodyEditor(class_332 context, int mx, int my, float delta) {
        for (EditorSection tab : EditorSection.values()) {
            // Tabs sit 66 px apart by enum ordinal; handleEditorClick uses the same formula to
            // hit-test them.
            button(context, 490 + tab.ordinal() * 66, 128, 62, 22, tr("editor.section." + tab.name().toLowerCase(Locale.ROOT)), section == tab, true, mx, my);
        }
        switch (section) {
            case ARMOR -> renderArmorControls(context, mx, my);
            case COSMETICS -> renderAccessoryControls(context, mx, my, delta);
            case SKIN -> renderSkinControls(context, mx, my);
        }
    }

    private void renderArmorControls(class_332 context, int mx, int my) {
        // Rows index armor() in this order, which must match the preview's WardrobeData.ARMOR
        // order.
        String[] labels = {"head", "chest", "legs", "feet"};
        for (int slot = 0; slot < 4; slot++) {
            int y = 156 + slot * 38;
            class_1799 stack = armor().get(slot);
            row(context, y, 35, inside(mx, my, 490, y, 194, 35));
            if (!stack.method_7960()) {
                context.method_51448().method_22903();
                // The item icon is drawn at 1.5x, so it fills about 24 px of the 35 px row.
                context.method_51448().method_46416(495.0F, y + 5, 0.0F);
                context.method_51448().method_22905(1.5F, 1.5F, 1.0F);
                context.method_51427(stack, 0, 0);
                context.method_51448().method_22909();
            }
            text(context, tr(labels[slot]), 527, y + 3, TEXT, 0.9F, 151);
            if (stack.method_7960()) {
                text(context, tr("no_armor"), 527, y + 20, MUTED, 0.85F, 151);
            } else {
                // Visibility can be switched only for this mod's armor items. For other items the
                // toggle is disabled and hovering it explains why.
                boolean supported = stack.method_7909() instanceof RalrovioArmorItem;
                visibility(context, 527, y + 15, 154, !RalrovioArmorData.isHidden(stack),
                        supported && editableOutfit(), mx, my);
                if (inside(mx, my, 490, y, 35, 35) || inside(mx, my, 527, y, 154, 14)) {
                    itemTooltip = stack;
                }
                if (!supported && inside(mx, my, 527, y + 15, 154, 18)) {
                    editorTooltip = tr("editor.armor_support");
                }
            }
        }
    }

    private void renderAccessoryControls(class_332 context, int mx, int my, float delta) {
        for (int index = 0; index < COSMETIC_SLOTS.length; index++) {
            PlayerCosmeticSlot slot = COSMETIC_SLOTS[index];
            PlayerCosmetic equipped = equippedCosmetic(slot);
            int y = 156 + index * 30;
            boolean hover = inside(mx, my, 490, y, 194, 28);
            row(context, y, 28, hover);
            if (equipped != null) {
                // The model preview is clipped to a 30x24 box. The finally block disables
                // scissoring even if rendering fails, so later drawing is not clipped.
                owner.enableTrainerPageScissor(context, 493, y + 2, 30, 24);
                try {
                    PlayerCosmeticPreviewRenderer.renderCosmetic(context, equipped.getId(), 508.0F, y + 14, 10.0F, delta);
                } finally {
                    context.method_44380();
                }
            } else {
                text(context, class_2561.method_43470("+"), 503, y + 9, MUTED, 1.2F, 16);
            }
            text(context, tr("editor.cosmetic." + slot.getId()), 528, y + 3, TEXT, 0.9F, 99);
            class_2561 name = equipped == null ? tr("editor.none")
                    : class_2561.method_43471(equipped.getTranslationKey());
            ellipsis(context, name, 528, y + 16, 99, MUTED);
            // The Change button is only drawn. handleEditorClick opens the picker on a click
            // anywhere in the row.
            button(context, 633, y + 3, 48, 22, tr("editor.change"), false, editableOutfit(), mx, my);
            if (hover) {
                editorTooltip = name;
            }
        }
    }

    private void renderSkinControls(class_332 context, int mx, int my) {
        for (int index = 0; index < SKIN_REGIONS.length; index++) {
            WardrobeBodyRegion region = SKIN_REGIONS[index];
            int y = 156 + index * 21;
            row(context, y, 20, inside(mx, my, 490, y, 194, 20));
            text(context, tr("editor.layer." + region.id), 496, y + 6, TEXT, 0.9F, 93);
            // A region shows as visible when its layer bit is set in the shown outfit's mask.
            visibility(context, 595, y + 1, 86,
                    (selectedSkinLayers() & region.skinLayer.method_7430()) != 0,
                    editableOutfit(), mx, my);
        }
    }

    private static void row(class_332 context, int y, int height, boolean selected) {
        context.method_25294(490, y, 684, y + height, selected ? 0xFF303F47 : 0xFF343434);
        if (selected) {
            context.method_25294(490, y, 492, y + height, 0xFF45B6E5);
        }
    }

    private static void visibility(class_332 context, int x, int y, int width, boolean visible, boolean enabled, int mx, int my) {
        // Splits the width into two equal buttons with a 2 px gap; visibilityChoice uses the same
        // split to read clicks.
        int half = (width - 2) / 2;
        button(context, x, y, half, 18, tr("editor.visible"), visible, enabled, mx, my);
        button(context, x + half + 2, y, half, 18, tr("editor.hidden"), !visible, enabled, mx, my);
    }

    private void selectSection(EditorSection next) {
        section = next;
        // Switching tabs always closes an open picker, so the picker never shows over a different
        // tab.
        cosmeticPicker = null;
        TrainerGuiSounds.play("profile.cosmetics");
    }

    private void renderCosmeticPicker(class_332 context, int mx, int my, float delta) {
        button(context, 490, 122, 54, 22, tr("editor.back_button"), false, true, mx, my);
        text(context, tr("editor.cosmetic." + cosmeticPicker.getId()), 550, 130, TEXT, 0.9F, 134);
        List<PlayerCosmeticMenuPayload.Entry> entries = pickerEntries();
        // The first cell is always the "none" choice.
        int total = entries.size() + 1;
        // Rounds up to whole pages of six. For example, 4 owned entries give 5 cells and 1 page;
        // 11 give 12 cells and 2 pages.
        int pages = (total + 5) / 6;
        // Re-clamped every frame, so a shrinking catalogue never leaves the page past its end.
        cosmeticPage = Math.min(cosmeticPage, pages - 1);
        PlayerCosmetic equipped = equippedCosmetic(cosmeticPicker);
        for (int slot = 0; slot < 6; slot++) {
            int index = cosmeticPage * 6 + slot;
            if (index >= total) {
                break;
            }
            // Cells form two columns 100 px apart and three rows 46 px apart; the click loop uses
            // the same layout.
            int x = 490 + slot % 2 * 100;
            int y = 151 + slot / 2 * 46;
            PlayerCosmeticMenuPayload.Entry entry = index == 0 ? null : entries.get(index - 1);
            // The "none" cell is highlighted when the slot is empty; any other cell is highlighted
            // when its id matches the occupying cosmetic.
            boolean chosen = entry == null ? equipped == null : equipped != null && equipped.getId().equals(entry.id());
            button(context, x, y, 94, 42, class_2561.method_43473(), chosen, editableOutfit(), mx, my);
            class_2561 label = entry == null ? tr("editor.none")
                    : class_2561.method_43471(PlayerCosmetic.byId(entry.id()).getTranslationKey());
            if (entry == null) {
                text(context, class_2561.method_43470("-"), x + 43, y + 9, TEXT, 1.5F, 20);
            } else {
                owner.enableTrainerPageScissor(context, x + 4, y + 4, 86, 23);
                try {
                    PlayerCosmeticPreviewRenderer.renderCosmetic(context, entry.id(), x + 47, y + 16, 10.0F, delta);
                } finally {
                    context.method_44380();
                }
            }
            text(context, label, x + 7, y + 29, TEXT, 0.8F, 80);
            if (inside(mx, my, x, y, 94, 42)) {
                editorTooltip = label;
            }
        }
        button(context, 490, 288, 24, 18, class_2561.method_43470("<"), false, cosmeticPage > 0, mx, my);
        text(context, class_2561.method_43470(cosmeticPage + 1 + " / " + pages), 565, 294, MUTED, 0.85F, 60);
        button(context, 660, 288, 24, 18, class_2561.method_43470(">"), false, cosmeticPage + 1 < pages, mx, my);
        if (entries.isEmpty()) {
            wrapped(context, tr("editor.no_owned"), 490, 205, 194, MUTED);
        }
    }

    private boolean handleEditorClick(int mx, int my) {
        // Claims every click inside the editor box (x 490 to 684, y 122 to 307) unless an overlay
        // or empty card is showing. A click on empty space there still returns true, so it never
        // reaches the action buttons.
        if (renaming || confirmRemove || confirmUpdate || emptySelection() || !inside(mx, my, 490, 122, 194, 185)) {
            return false;
        }
        if (cosmeticPicker != null) {
            if (inside(mx, my, 490, 122, 54, 22)) {
                cosmeticPicker = null;
                return true;
            }
            List<PlayerCosmeticMenuPayload.Entry> entries = pickerEntries();
            if (inside(mx, my, 490, 288, 24, 18) && cosmeticPage > 0) {
                cosmeticPage--;
            } else if (inside(mx, my, 660, 288, 24, 18) && (cosmeticPage + 1) * 6 < entries.size() + 1) {
                cosmeticPage++;
            } else if (editableOutfit()) {
                for (int cell = 0; cell < 6; cell++) {
                    int index = cosmeticPage * 6 + cell;
                    // index may equal entries.size() because cell 0 is "none". An empty id sent
                    // with the slot's ordinal clears that slot; the picker then closes without
                    // waiting for the reply.
                    if (index <= entries.size() && inside(mx, my, 490 + cell % 2 * 100, 151 + cell / 2 * 46, 94, 42)) {
                        send("cosmetic", cosmeticPicker.ordinal(), index == 0 ? "" : entries.get(index - 1).id());
                        cosmeticPicker = null;
                        break;
                    }
                }
            }
            return true;
        }
        for (EditorSection tab : EditorSection.values()) {
            if (inside(mx, my, 490 + tab.ordinal() * 66, 128, 62, 22)) {
                selectSection(tab);
                return true;
            }
        }
        if (section == EditorSection.ARMOR) {
            for (int slot = 0; slot < 4; slot++) {
                int y = 156 + slot * 38;
                if (!inside(mx, my, 490, y, 194, 35)) {
                    continue;
                }
                class_1799 stack = armor().get(slot);
                Boolean visible = visibilityChoice(mx, my, 527, y + 15, 154);
                // Only toggle when the chosen state differs from the current one.
                if (visible != null && editableOutfit() && stack.method_7909() instanceof RalrovioArmorItem
                        && visible == RalrovioArmorData.isHidden(stack)) {
                    send("visibility", slot);
                }
                return true;
            }
            // In the armor tab, clicks between rows are absorbed as well.
            return true;
        }
        if (section == EditorSection.COSMETICS) {
            for (int index = 0; index < COSMETIC_SLOTS.length; index++) {
                if (inside(mx, my, 490, 156 + index * 30, 194, 28) && editableOutfit()) {
                    PlayerCosmeticSlot slot = COSMETIC_SLOTS[index];
                    TrainerGuiSounds.play("profile.cosmetics");
                    cosmeticPicker = slot;
                    cosmeticPage = 0;
                    break;
                }
            }
            return true;
        }
        for (int index = 0; index < SKIN_REGIONS.length; index++) {
            int y = 156 + index * 21;
            if (!inside(mx, my, 490, y, 194, 20)) {
                continue;
            }
            WardrobeBodyRegion region = SKIN_REGIONS[index];
            Boolean visible = visibilityChoice(mx, my, 595, y + 1, 86);
            // A request goes out only when the clicked side differs from the current bit. The
            // layer's ordinal and "true" or "false" are sent.
            if (visible != null && editableOutfit() && visible != ((selectedSkinLayers() & region.skinLayer.method_7430()) != 0)) {
                send("skin_layer", region.skinLayer.ordinal(), visible.toString());
            }
            break;
        }
        return true;
    }

    private static Boolean visibilityChoice(int mx, int my, int x, int y, int width) {
        // For example, width 154 gives halves of 76: x 527 to 602 returns TRUE, 605 to 680 returns
        // FALSE, and the 2 px gap returns null.
        int half = (width - 2) / 2;
        if (inside(mx, my, x, y, half, 18)) {
            return Boolean.TRUE;
        }
        if (inside(mx, my, x + half + 2, y, half, 18)) {
            return Boolean.FALSE;
        }
        return null;
    }

    /** Temporarily swaps the player's armor and cosmetics to render the preview, then restores them. */
    private void preview(class_332 context, List<class_1799> armor, Map<String, String> cosmetics) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) {
            return;
        }
        // Snapshots the live cosmetics per slot and the four armor pieces before overwriting them,
        // so the finally block can put them back.
        class_1799[] previous = new class_1799[4];
        List<PlayerCosmeticEquipmentPayload.EquippedCosmetic> previousCosmetics = new ArrayList<>();
        for (PlayerCosmeticSlot slot : PlayerCosmeticSlot.values()) {
            PlayerCosmetic cosmetic = PlayerCosmeticClientState.equipped(player.method_5667(), slot);
            if (cosmetic != null) {
                previousCosmetics.add(new PlayerCosmeticEquipmentPayload.EquippedCosmetic(slot.getId(), cosmetic.getId()));
            }
        }
        for (int slot = 0; slot < 4; slot++) {
            previous[slot] = player.method_6118(WardrobeData.ARMOR[slot]);
        }
        owner.enableTrainerPageScissor(context, PREVIEW_VIEWPORT_X, PREVIEW_VIEWPORT_Y,
                PREVIEW_VIEWPORT_WIDTH, PREVIEW_VIEWPORT_HEIGHT);
        // Skin layers must be set before drawing; the matching end call is in finally, so it runs
        // even if drawing throws.
        TrainerProfileEntityRenderContext.beginWardrobeSkinPreview(selectedSkinLayers());
        try {
            for (int slot = 0; slot < 4; slot++) {
                // Writes the shown outfit's armor straight into the player's armor list by each
                // slot's index, then replaces the cosmetic state for the player's id.
                player.method_31548().field_7548.set(WardrobeData.ARMOR[slot].method_5927(), armor.get(slot));
            }
            PlayerCosmeticClientState.accept(new PlayerCosmeticEquipmentPayload(player.method_5667(),
                    cosmetics.entrySet().stream()
                            .map(entry -> new PlayerCosmeticEquipmentPayload.EquippedCosmetic(entry.getKey(), entry.getValue()))
                            .toList()));
            art(context, PLATFORM, 291, 289, 159, 30, 113, 30);
            PlayerCosmeticPreviewRenderer.renderPlayer(context, player, PREVIEW_X, PREVIEW_Y,
                    PREVIEW_SCALE / player.method_55693(), yaw, yaw, 0F);
        } finally {
            TrainerProfileEntityRenderContext.endWardrobeSkinPreview();
            for (int slot = 0; slot < 4; slot++) {
                player.method_31548().field_7548.set(WardrobeData.ARMOR[slot].method_5927(), previous[slot]);
            }
            // Restoring both armor and cosmetics after each frame leaves the live client state as
            // it was before the preview.
            PlayerCosmeticClientState.accept(new PlayerCosmeticEquipmentPayload(player.method_5667(), previousCosmetics));
            context.method_44380();
        }
    }

    public boolean mouseClicked(int mx, int my, int button) {
        if (button != 0) {
            return false;
        }
        // Checked before the null-state guard, so retry also works while the page is still
        // loading.
        if (pending && class_156.method_658() - requestedAt > 5000L && inside(mx, my, 587, 388, 96, 20)) {
            send("open", -1);
            return true;
        }
        if (state == null) {
            return true;
        }
        if (renaming && nameField.method_25402(mx, my, button)) {
            return true;
        }
        if (inside(mx, my, 100, 88, 155, 30)) {
            select(-1);
            return true;
        }
        // Card clicks, the view buttons and the start of a drag work even while a request is
        // pending; action buttons below are blocked by the pending check.
        for (int index = 0; index < 6; index++) {
            if (inside(mx, my, 100, 137 + index * 39, 155, 34)) {
                select(index);
                return true;
            }
        }
        if (inside(mx, my, 276, VIEW_BUTTON_Y, 91, 23)) {
            yaw = 180F;
            return true;
        }
        if (inside(mx, my, 373, VIEW_BUTTON_Y, 91, 23)) {
            yaw = 0F;
            return true;
        }
        // Only arms the drag; rotation starts in mouseDragged once the pointer has moved far
        // enough.
        if (inside(mx, my, PREVIEW_VIEWPORT_X, PREVIEW_VIEWPORT_Y, PREVIEW_VIEWPORT_WIDTH, PREVIEW_VIEWPORT_HEIGHT)) {
            dragging = true;
            moved = false;
            pressX = mx;
            dragX = mx;
            pressY = my;
            return true;
        }

        if (handleEditorClick(mx, my)) {
            return true;
        }
        if (pending) {
            return true;
        }
        if (selected < 0) {
            if (inside(mx, my, 490, 338, 194, 27)) {
                if (state.active() >= 0 && state.modified()) {
                    // Updating the worn outfit takes two clicks: the first shows the confirmation
                    // and closes the picker, the second sends "update" for the active outfit.
                    if (confirmUpdate) {
                        sendForOutfit("update", state.active());
                        confirmUpdate = false;
                    } else {
                        cosmeticPicker = null;
                        confirmUpdate = true;
                    }
                } else if (state.active() < 0) {
                    int empty = firstEmptySlot();
                    if (empty >= 0) {
                        // The empty slot is selected first because send uses the selected index as
                        // the target outfit.
                        select(empty);
                        send("save", -1);
                    }
                }
                return true;
            }
            if (inside(mx, my, 490, 370, 194, 22)) {
                if (confirmUpdate) {
                    confirmUpdate = false;
                } else if (state.active() >= 0 && state.modified()) {
                    // Restore re-equips the stored version of the worn outfit, dropping unsaved
                    // changes.
                    sendForOutfit("equip", state.active());
                }
                return true;
            }
            return false;
        }
        boolean saved = state.outfits().get(selected).saved();

        if (saved && !renaming && !confirmRemove && inside(mx, my, 490, 310, 94, 22)) {
            if (selected == state.active()) {
                // Already worn: edit it directly as the current outfit.
                select(-1);
            } else {
                // Equipping is needed before editing, since only the current view can be edited;
                // apply() finishes the switch when the reply comes back.
                editAfterEquip = selected;
                send("equip", -1);
            }
            return true;
        }
        if (saved && !renaming && !confirmRemove && selected == state.active() && inside(mx, my, 590, 310, 94, 22)) {
            send("store", -1);
            return true;
        }
        if (inside(mx, my, 490, 338, 194, 27)) {
            if (renaming) {
                // send reads the typed name only while renaming is true, so renaming must be
                // cleared after the send, not before.
                send("rename", -1);
                renaming = false;
            } else if (confirmRemove) {
                send("remove", -1);
                confirmRemove = false;
            } else if (saved) {
                send("equip", -1);
            } else if (state.active() < 0) {
                send("save", -1);
            }
            return true;
        }
        if (!saved && state.active() >= 0 && inside(mx, my, 490, 370, 194, 22)) {
            // An empty card offers a jump to the worn outfit's card instead of a save, since
            // saving there needs nothing worn.
            select(state.active());
            return true;
        }
        if (saved && inside(mx, my, 490, 370, 94, 22)) {
            if (renaming || confirmRemove) {
                renaming = false;
                confirmRemove = false;
            } else {
                cosmeticPicker = null;
                renaming = true;
                // The field is placed over the title at 490,91, limited to 32 characters and
                // prefilled with the shown title, which may be the numbered default name.
                nameField = new class_342(class_310.method_1551().field_1772, 490, 91, 194, 20, tr("rename"));
                nameField.method_1880(32);
                nameField.method_1852(title(selected).getString());
                nameField.method_25365(true);
            }
            return true;
        }
        if (saved && !renaming && !confirmRemove && inside(mx, my, 590, 370, 94, 22)) {
            cosmeticPicker = null;
            confirmRemove = true;
            return true;
        }
        return false;
    }

    public boolean keyPressed(int key) {
        // 256 = escape, 257 = enter, 335 = keypad enter
        if (cosmeticPicker != null && key == 256) {
            cosmeticPicker = null;
            return true;
        }
        if (confirmUpdate && key == 256) {
            confirmUpdate = false;
            return true;
        }
        if (confirmRemove && key == 256) {
            confirmRemove = false;
            return true;
        }
        if (!renaming) {
            return false;
        }
        if (key == 256) {
            renaming = false;
        } else if (key == 257 || key == 335) {
            // Enter submits only when no request is in flight, but it always leaves rename mode.
            if (!pending) {
                send("rename", -1);
            }
            renaming = false;
        } else {
            // Other keys go to the text field with zero scan code and modifiers.
            nameField.method_25404(key, 0, 0);
        }
        return true;
    }

    public boolean charTyped(char chr, int modifiers) {
        return renaming && nameField.method_25400(chr, modifiers);
    }

    /** True while a rename, a confirmation or the cosmetic picker captures input. */
    public boolean hasBlockingOverlay() {
        return renaming || confirmRemove || confirmUpdate || cosmeticPicker != null;
    }

    public boolean mouseDragged(int mx, int my, int button) {
        if (!dragging || button != 0) {
            return false;
        }
        // Rotation starts only after the pointer has moved more than 4 px (|dx| + |dy|) from the
        // press point.
        if (Math.abs(mx - pressX) + Math.abs(my - pressY) > 4) {
            moved = true;
        }
        if (moved) {
            // Rotates 1.25 degrees per pixel, opposite to the mouse. For example, 20 px to the
            // right from 180 gives 155. The modulo keeps yaw between -360 and 360.
            yaw = (yaw - (mx - dragX) * 1.25F) % 360F;
        }
        // dragX is updated on every event, even before the threshold, so each step rotates only by
        // the movement since the last event.
        dragX = mx;
        return true;
    }

    public boolean mouseReleased() {
        boolean was = dragging;
        dragging = false;
        moved = false;
        // Returns whether a drag was active, so a release is claimed only after a press in the
        // preview.
        return was;
    }

    private void select(int index) {
        selected = index;
        // Every selection change closes the overlays and the picker, drops a pending
        // equip-then-edit, faces the preview front and returns to the armor tab.
        renaming = confirmRemove = confirmUpdate = false;
        editAfterEquip = -1;
        yaw = 180F;
        cosmeticPicker = null;
        section = EditorSection.ARMOR;
    }

    private List<class_1799> armor() {
        return selected >= 0 && !emptySelection() ? state.outfits().get(selected).armor() : state.equipped();
    }

    private class_2561 currentTitle() {
        if (state.active() < 0) {
            return tr("current");
        }
        return state.modified()
                ? class_2561.method_43469("screen.ralrovio.wardrobe.current_variant", new Object[]{title(state.active())})
                : title(state.active());
    }

    private class_2561 title(int index) {
        String name = state.outfits().get(index).name();
        // Blank names fall back to a numbered title using the one-based index.
        return name.isBlank() ? class_2561.method_43469("screen.ralrovio.wardrobe.outfit", new Object[]{index + 1}) : class_2561.method_43470(name);
    }

    private void send(String action, int slot) {
        // Attaches the text field's contents only while renaming; every other action sends an
        // empty value.
        send(action, slot, renaming ? nameField.method_1882() : "");
    }

    private void sendForOutfit(String action, int outfit) {
        // Targets an explicit outfit index with slot -1, regardless of the current selection.
        send(action, outfit, -1, "");
    }

    private void send(String action, int slot, String value) {
        // Targets the selected outfit, so a call from the current view sends -1 as the outfit.
        send(action, selected, slot, value);
    }

    private void send(String action, int outfit, int slot, String value) {
        // When the channel cannot send, nothing is marked pending, so the page does not lock
        // waiting for a reply.
        if (!ClientPlayNetworking.canSend(WardrobeActionPayload.ID)) {
            return;
        }
        // The last seen revision goes with each action, or -1 before any state has arrived.
        ClientPlayNetworking.send(new WardrobeActionPayload(action, outfit, slot, value, state == null ? -1L : state.revision()));
        pending = true;
        requestedAt = class_156.method_658();
        TrainerGuiSounds.play("profile.cosmetics");
    }

    private static void button(class_332 context, int x, int y, int width, int height, class_2561 label, boolean active, boolean enabled, int mx, int my) {
        boolean hovered = enabled && inside(mx, my, x, y, width, height);
        // Highlighted buttons use the blue textures with larger source sizes and borders. Hover
        // appears only on enabled buttons.
        TrainerMenuButtonRenderer.draw(context, active ? hovered ? ACTION_HOVER : ACTION : hovered ? BUTTON_HOVER : BUTTON,
                x, y, width, height, active ? 604 : 198, active ? 101 : 52, active ? 20 : 16, active ? 12 : 8);
        if (!enabled) {
            context.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, 0x88000000);
        }
        class_327 font = class_310.method_1551().field_1772;
        // Labels shrink to fit 12 px of padding. For example, a 100 px label on a 94 px button
        // scales to 0.82 and is centred with x + round((94 - 82) / 2) = x + 6.
        float scale = Math.min(1F, (width - 12F) / Math.max(1, font.method_27525(label)));
        text(context, label, x + Math.round((width - font.method_27525(label) * scale) / 2F), y + (height - 8) / 2,
                enabled ? TEXT : MUTED, scale, width - 10);
    }

    private static void text(class_332 context, class_2561 text, int x, int y, int color, float scale, int maxWidth) {
        class_327 font = class_310.method_1551().field_1772;
        // The requested scale is capped so the text fits maxWidth. For example, 200 px of text
        // with a 132 px limit at scale 1 draws at 0.66.
        scale = Math.min(scale, (float) maxWidth / Math.max(1, font.method_27525(text)));
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51439(font, text, 0, 0, color, true);
        context.method_51448().method_22909();
    }

    private static void wrapped(class_332 context, class_2561 text, int x, int y, int maxWidth, int color) {
        class_327 font = class_310.method_1551().field_1772;
        for (class_5481 line : font.method_1728(text, maxWidth)) {
            context.method_51430(font, line, x, y, color, true);
            // Wrapped lines are spaced 12 px apart.
            y += 12;
        }
    }

    private static void ellipsis(class_332 context, class_2561 text, int x, int y, int width, int color) {
        class_327 font = class_310.method_1551().field_1772;
        String value = text.getString();
        if (font.method_1727(value) > width) {
            // Cuts the string to leave room for "..." within the width, then text() may still
            // shrink it to fit.
            value = font.method_27523(value, width - font.method_1727("...")) + "...";
        }
        text(context, class_2561.method_43470(value), x, y, color, 0.85F, width);
    }

    private static void art(class_332 context, class_2960 texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        // Draws the whole texture region, stretched to the requested box.
        context.method_25293(texture, x, y, width, height, 0.0F, 0.0F, textureWidth, textureHeight, textureWidth, textureHeight);
    }

    private static boolean inside(int mx, int my, int x, int y, int width, int height) {
        // Half-open bounds: the left and top edges count, the right and bottom edges do not.
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    private static class_2561 tr(String key) {
        return class_2561.method_43471("screen.ralrovio.wardrobe." + key);
    }

    private static class_2960 texture(String path) {
        return class_2960.method_60655("ralrovio", "textures/gui/trainer/" + path);
    }
}
