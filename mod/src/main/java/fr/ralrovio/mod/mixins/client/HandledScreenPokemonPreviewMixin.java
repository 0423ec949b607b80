/*
 * After class_465 draws its mouseover tooltip, requests a Pokémon preview when the slot in
 * field_2787 holds a PokemonItem, and clears this screen's overlay otherwise. The preview is
 * placed against tooltip bounds from PokemonTooltipBoundsTracker, or against bounds estimated here
 * when the tracker has none.
 */
package fr.ralrovio.mod.mixins.client;

import com.cobblemon.mod.common.item.PokemonItem;

import fr.ralrovio.mod.client.gui.PokemonInventoryPreviewOverlay;
import fr.ralrovio.mod.client.gui.PokemonInventoryPreviewRenderer;
import fr.ralrovio.mod.client.gui.PokemonTooltipBoundsTracker;

import java.util.List;

import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_465.class)
public abstract class HandledScreenPokemonPreviewMixin {
    @Shadow
    protected class_1735 field_2787;

    @Shadow
    protected int field_2776;

    @Shadow
    protected int field_2800;

    @Shadow
    protected int field_2792;

    @Shadow
    protected int field_2779;

    @Shadow
    protected abstract List<class_2561> method_51454(class_1799 stack);

    @Inject(
        method = "drawMouseoverTooltip",
        at = @At("TAIL")
    )
    private void ralrovio$requestPokemonPreview(
        class_332 context,
        int mouseX,
        int mouseY,
        CallbackInfo ci
    ) {
        class_437 screen = (class_437) (Object) this;
        // A null slot, or one failing method_7681(), clears the overlay for this screen and stops.
        if (this.field_2787 == null || !this.field_2787.method_7681()) {
            PokemonInventoryPreviewOverlay.clear(screen);
            return;
        }

        class_1799 stack = this.field_2787.method_7677();
        if (!(stack.method_7909() instanceof PokemonItem)) {
            PokemonInventoryPreviewOverlay.clear(screen);
            return;
        }

        PokemonInventoryPreviewRenderer.TooltipBounds tooltipBounds =
            PokemonTooltipBoundsTracker.getRecent(mouseX, mouseY);
        if (tooltipBounds == null) {
            // The estimate can itself be null, and that null is passed to request unchanged.
            tooltipBounds = ralrovio$estimateTooltipBounds(context, stack, mouseX, mouseY);
        }

        PokemonInventoryPreviewOverlay.request(
            screen,
            stack,
            this.field_2787.field_7874,
            this.field_2776,
            this.field_2800,
            this.field_2792,
            this.field_2779,
            tooltipBounds,
            mouseX,
            mouseY
        );
    }

    /**
     * Approximates where the tooltip for the stack was drawn, and returns null when none would be.
     */
    @Unique
    private PokemonInventoryPreviewRenderer.TooltipBounds ralrovio$estimateTooltipBounds(
        class_332 context,
        class_1799 stack,
        int mouseX,
        int mouseY
    ) {
        // No item tooltip is drawn while the cursor holds a stack
        if (!((class_465<?>) (Object) this).method_17577().method_34255().method_7960()) {
            return null;
        }

        List<class_2561> lines = this.method_51454(stack);
        // With no lines there is no tooltip to size.
        if (lines.isEmpty()) {
            return null;
        }

        class_327 textRenderer = class_310.method_1551().field_1772;
        int width = 0;
        for (class_2561 line : lines) {
            width = Math.max(width, textRenderer.method_27525(line));
        }
        // Adds 8 of padding to the widest line. Stacks with a method_32347() value are widened to
        // at least 120.
        width += 8;
        if (stack.method_32347().isPresent()) {
            width = Math.max(width, 120);
        }

        // A single line is 8 tall; more lines take 10 each plus 2. Then 8 is added, so three lines
        // give 32 + 8 = 40.
        int height = lines.size() == 1 ? 8 : lines.size() * 10 + 2;
        height += 8;

        int x = mouseX + 12;
        // The box starts 12 right of the cursor and flips to the left if it would pass
        // method_51421(). For example, width 100 at mouseX 300 on a 380-wide context gives 412 >
        // 380, so x = 184.
        if (x + width > context.method_51421()) {
            x = mouseX - 16 - width;
        }
        int y = mouseY - 12;
        // The box starts 12 above the cursor and is pulled up so its bottom plus 6 stays within
        // method_51443().
        if (y + height + 6 > context.method_51443()) {
            y = context.method_51443() - height - 6;
        }

        // Clamping to 0 keeps either corner coordinate from going negative after a flip or
        // pull-up.
        return new PokemonInventoryPreviewRenderer.TooltipBounds(Math.max(0, x), Math.max(0, y), width, height);
    }
}
