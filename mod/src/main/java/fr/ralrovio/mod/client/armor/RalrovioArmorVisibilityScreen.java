/*
 * Adds small visibility toggle buttons beside the armor slots of the Accessories inventory
 * screens, and offers a separate click handler that does the same. After every screen init, it
 * acts only when a player exists, Accessories is available, and the screen is a handled screen
 * that also exposes its bounds and matches one of the two Accessories screen class names. It then
 * maps each equipment slot to the first fitting screen slot and places a 7-pixel button just above
 * and to the right of it. Both the buttons and handleMouseClick call
 * RalrovioArmorVisibility.toggleArmorVisibility with the stack read at click time.
 */
package fr.ralrovio.mod.client.armor;

import fr.ralrovio.mod.client.gui.RalrovioHandledScreenBounds;
import fr.ralrovio.mod.common.item.RalrovioArmorItem;

import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_1304;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4264;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_6382;
import net.minecraft.class_7919;

public final class RalrovioArmorVisibilityScreen {

    /**
     * Side length of the square button and of the click area in handleMouseClick.
     */
    private static final int BUTTON_SIZE = 7;
    private static final int DOT_SIZE = 3;
    /**
     * Screen slots whose y coordinate is above this value are never treated as armor slots.
     */
    private static final int EQUIPMENT_SLOT_MAX_Y = 210;
    /**
     * Inverse of accessoriesSlotName in RalrovioArmorVisibility; both must use the same four
     * names.
     */
    private static final Map<String, class_1304> ACCESSORIES_SLOT_NAMES = Map.of(
            "head", class_1304.field_6169,
            "chest", class_1304.field_6174,
            "legs", class_1304.field_6172,
            "feet", class_1304.field_6166
    );

    private RalrovioArmorVisibilityScreen() {
    }

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) ->
                addToggleButtons(client, screen)
        );
    }

    private static void addToggleButtons(class_310 client, class_437 screen) {
        if (client.field_1724 == null || !RalrovioArmorVisibility.isAccessoriesAvailable()) {
            return;
        }

        // Both casts are needed: the handled screen supplies the slot list, and the bounds supply
        // the left and top offsets that turn slot coordinates into screen coordinates.
        if (!(screen instanceof class_465<?> handledScreen) || !(screen instanceof RalrovioHandledScreenBounds bounds)) {
            return;
        }

        if (!isAccessoriesScreen(screen)) {
            return;
        }

        // At most one button is added per equipment slot, because findArmorSlotPositions keeps one
        // position for each.
        for (Map.Entry<class_1304, SlotPosition> entry : findArmorSlotPositions(handledScreen, bounds.ralrovio$getX(), bounds.ralrovio$getY()).entrySet()) {
            class_1304 slot = entry.getKey();
            SlotPosition position = entry.getValue();
            Screens.getButtons(screen).add(new ArmorVisibilityButton(position.x(), position.y(), slot, position.slot()));
        }
    }

    /**
     * A second path for clicks: left button only, and only over slots that hold matching
     * Ralrovio armor.
     */
    public static boolean handleMouseClick(class_437 screen, double mouseX, double mouseY, int button) {
        // Only the left button (0) is handled; any other button returns false without a hit test.
        if (button != 0 || !(screen instanceof class_465<?> handledScreen) || !(screen instanceof RalrovioHandledScreenBounds bounds)) {
            return false;
        }

        if (!isAccessoriesScreen(screen)) {
            return false;
        }

        if (!RalrovioArmorVisibility.isAccessoriesAvailable()) {
            return false;
        }

        for (Map.Entry<class_1304, SlotPosition> entry : findArmorSlotPositions(handledScreen, bounds.ralrovio$getX(), bounds.ralrovio$getY()).entrySet()) {
            SlotPosition position = entry.getValue();
            // Slots without matching armor are skipped, the same condition that makes the button
            // inactive.
            if (!RalrovioArmorVisibility.isRalrovioArmorStackForSlot(position.slot().method_7677(), entry.getKey())) {
                continue;
            }
            // The hit area is half-open: a position at x 100 accepts mouse x from 100 up to, but
            // not including, 107.
            if (mouseX >= position.x() && mouseX < position.x() + BUTTON_SIZE
                    && mouseY >= position.y() && mouseY < position.y() + BUTTON_SIZE) {
                return RalrovioArmorVisibility.toggleArmorVisibility(entry.getKey(), position.slot().method_7677());
            }
        }

        return false;
    }

    /**
     * Exact class-name comparison, so subclasses of these screens are not matched.
     */
    private static boolean isAccessoriesScreen(class_437 screen) {
        String className = screen.getClass().getName();
        return className.equals("io.wispforest.accessories.client.gui.AccessoriesScreen")
                || className.equals("io.wispforest.accessories.client.gui.AccessoriesExperimentalScreen");
    }

    /**
     * Keeps the first screen slot found for each equipment slot, in menu order. The button sits 14
     * pixels right of and 3 pixels above the slot's origin. For example, with left 50, top 40 and
     * a slot at (8, 18), the button lands at (72, 55).
     */
    private static Map<class_1304, SlotPosition> findArmorSlotPositions(class_465<?> screen, int left, int top) {
        Map<class_1304, SlotPosition> slots = new EnumMap<>(class_1304.class);
        for (class_1735 slot : screen.method_17577().field_7761) {
            // Slots with a negative coordinate or a y above 210 are left out.
            if (slot.field_7873 < 0 || slot.field_7872 < 0 || slot.field_7872 > EQUIPMENT_SLOT_MAX_Y) {
                continue;
            }
            class_1304 equipmentSlot = equipmentSlotFromAccessoriesSlot(slot);
            // When the slot has no Accessories slot name, a Ralrovio armor piece sitting in it
            // stands in for its equipment slot.
            if (equipmentSlot == null && slot.method_7681()
                    && slot.method_7677().method_7909() instanceof RalrovioArmorItem armorItem) {
                equipmentSlot = armorItem.getArmorSlot().getEquipmentSlot();
            }
            if (equipmentSlot != null && !slots.containsKey(equipmentSlot)) {
                slots.put(equipmentSlot, new SlotPosition(
                        left + slot.field_7873 + 14,
                        top + slot.field_7872 - 3,
                        slot
                ));
            }
        }
        return slots;
    }

    /**
     * Looks up a public no-argument slotName method on the slot's runtime class. A missing method,
     * a thrown exception, a non-String result or an unknown name all give null.
     */
    private static class_1304 equipmentSlotFromAccessoriesSlot(class_1735 slot) {
        try {
            Method slotNameMethod = slot.getClass().getMethod("slotName");
            Object slotName = slotNameMethod.invoke(slot);
            if (slotName instanceof String name) {
                return ACCESSORIES_SLOT_NAMES.get(name);
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }

        return null;
    }

    private record SlotPosition(
            int x,
            int y,
            class_1735 slot
    ) {
    }

    /**
     * The button re-reads the screen slot's stack on every frame and every press, so it follows
     * whatever is placed in the slot after the screen opens.
     */
    private static final class ArmorVisibilityButton extends class_4264 {

        private final class_1304 slot;
        private final class_1735 screenSlot;

        private ArmorVisibilityButton(int x, int y, class_1304 slot, class_1735 screenSlot) {
            super(x, y, BUTTON_SIZE, BUTTON_SIZE, class_2561.method_43471("armor.ralrovio.visibility.toggle"));
            this.slot = slot;
            this.screenSlot = screenSlot;
        }

        @Override
        public void method_25306() {
            // Reads the stack in the slot at press time and toggles it. The return value is
            // ignored.
            RalrovioArmorVisibility.toggleArmorVisibility(this.slot, this.screenSlot.method_7677());
        }

        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            // The result is written into field_22763 on every frame. When the slot no longer holds
            // matching armor, the tooltip is cleared and nothing is drawn.
            this.field_22763 = RalrovioArmorVisibility.isRalrovioArmorStackForSlot(this.screenSlot.method_7677(), this.slot);
            if (!this.field_22763) {
                this.method_47400(null);
                return;
            }

            // A missing player only skips the Accessories half of the check; the stack flag still
            // counts.
            boolean hidden = RalrovioArmorVisibility.isArmorHidden(this.screenSlot.method_7677(), class_310.method_1551().field_1724, this.slot);
            this.method_47400(class_7919.method_47407(
                    class_2561.method_43471(hidden ? "armor.ralrovio.visibility.show" : "armor.ralrovio.visibility.hide")
            ));
            // Red while the piece is hidden, green while it shows; the tooltip offers the opposite
            // action.
            int centerColor = hidden ? 0xFFE05A5A : 0xFF6FE482;

            int x = this.method_46426();
            int y = this.method_46427();
            // Centres the dot: (7 - 3) / 2 = 2, so the dot spans x + 2 to x + 5.
            int dotX = x + (this.method_25368() - DOT_SIZE) / 2;
            int dotY = y + (this.method_25364() - DOT_SIZE) / 2;
            // When method_49606 is true, a translucent white square one pixel larger on each side
            // is drawn first, leaving a light border around the dot.
            if (this.method_49606()) {
                context.method_25294(dotX - 1, dotY - 1, dotX + DOT_SIZE + 1, dotY + DOT_SIZE + 1, 0xAAFFFFFF);
            }
            context.method_25294(dotX, dotY, dotX + DOT_SIZE, dotY + DOT_SIZE, 0xFF101010);
            // Starting one pixel in but ending at the same corner fills only the lower-right 2×2
            // pixels, leaving a dark edge along the top and left of the 3×3 dot.
            context.method_25294(dotX + 1, dotY + 1, dotX + DOT_SIZE, dotY + DOT_SIZE, centerColor);
        }

        @Override
        protected void method_47399(class_6382 builder) {
            this.method_37021(builder);
        }
    }
}
