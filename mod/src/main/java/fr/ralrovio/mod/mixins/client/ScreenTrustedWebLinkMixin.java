/*
 * Intercepts text-click handling on screens and offers the link to TrustedWebLinks; when that call
 * reports it handled the link, the click is marked handled and the original handling is skipped.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.utils.TrustedWebLinks;

import net.minecraft.class_2558;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_437.class)
public abstract class ScreenTrustedWebLinkMixin {
    @Inject(method = "handleTextClick", at = @At("HEAD"), cancellable = true)
    private void ralrovio$openTrustedWebLink(@Nullable class_2583 style, CallbackInfoReturnable<Boolean> cir) {
        // A null style, or a true result from class_437.method_25442(), leaves the click entirely
        // to the original code.
        if (style == null || class_437.method_25442()) return;

        class_2558 clickEvent = style.method_10970();
        class_310 client = class_310.method_1551();
        // Only click events whose action is field_11749 are considered, and only while the boolean
        // option reached through field_1690.method_42429() is on.
        if (clickEvent == null
                || clickEvent.method_10845() != class_2558.class_2559.field_11749
                || !client.field_1690.method_42429().method_41753()) return;

        // When openIfTrusted returns false, the original method goes on to handle the same click
        // as usual.
        if (TrustedWebLinks.openIfTrusted(clickEvent.method_10844())) {
            cir.setReturnValue(true);
        }
    }
}
