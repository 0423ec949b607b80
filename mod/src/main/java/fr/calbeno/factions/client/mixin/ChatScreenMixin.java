/*
 * Adds a clickable label to screen class_408 showing the current chat mode as its translated name
 * in parentheses, coloured per mode and drawn just above the input field. Pressing the switch key
 * cycles forward unless the input starts with "/". Clicking the label cycles backward with button
 * 1 and forward with any other button. Hovering the label shows a tooltip naming the switch key
 * and the key bound to global chat. All three handlers read the mode from GuildChatClient each
 * time, so the label follows mode changes at once.
 */
package fr.calbeno.factions.client.mixin;

import fr.calbeno.factions.client.chat.GuildChatClient;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_408.class)
public abstract class ChatScreenMixin {
    @Shadow
    protected class_342 field_2382;

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void guilds$cycleMode(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        // Input starting with "/" is left alone so the key behaves normally while typing a
        // command; otherwise returning true consumes the key so the screen does not also handle
        // it.
        if (GuildChatClient.matchesSwitchKey(keyCode, scanCode) && !this.field_2382.method_1882().startsWith("/")) {
            GuildChatClient.cycle(false);
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void guilds$clickMode(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        // The hit box starts at x 4 and guilds$modeY, spans the label's text width and is one
        // 9-pixel line tall, matching where render draws the label.
        int modeWidth = class_310.method_1551().field_1772.method_27525(guilds$modeLabel());
        int modeY = guilds$modeY();
        // 9 is the font line height
        if (mouseX >= 4
                && mouseX < 4 + modeWidth
                && mouseY >= modeY
                && mouseY < modeY + 9) {
            GuildChatClient.cycle(button == 1);
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void guilds$renderMode(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        int x = 4;
        int y = guilds$modeY();
        class_2561 label = guilds$modeLabel();
        class_327 renderer = class_310.method_1551().field_1772;
        // Injected at TAIL so the label is drawn after the screen's own content.
        context.method_27535(renderer, label, x, y, 0xFFFFFFFF);

        // Measures the same text as the label, so the hover area matches the click area.
        int tooltipWidth = renderer.method_27525(guilds$parenthesizedMode());
        if (mouseX >= x && mouseX < x + tooltipWidth && mouseY >= y && mouseY < y + 9) {
            class_310 client = class_310.method_1551();
            context.method_51434(renderer, List.of(
                            class_2561.method_43469("factions.chat.tooltip.switch", GuildChatClient.switchKeyText()),
                            class_2561.method_43469("factions.chat.tooltip.global", client.field_1690.field_1890.method_16007())),
                    mouseX,
                    mouseY);
        }
    }

    @Unique
    private class_2561 guilds$modeLabel() {
        return guilds$parenthesizedMode();
    }

    @Unique
    private class_2561 guilds$parenthesizedMode() {
        return class_2561.method_43470("(")
                .method_10852(class_2561.method_43471(GuildChatClient.mode().translationKey()))
                .method_27693(")")
                .method_27692(GuildChatClient.mode().color());
    }

    @Unique
    private int guilds$modeY() {
        // One 9-pixel line plus a 3-pixel gap above the input field's top; for example, a field at
        // y 200 puts the label at y 188.
        return this.field_2382.method_46427() - 9 - 3;
    }
}
