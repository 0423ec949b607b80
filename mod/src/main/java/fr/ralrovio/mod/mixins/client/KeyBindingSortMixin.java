/*
 * Changes key binding ordering so the binding with key "key.ralrovio.trainer_hub" sorts ahead of
 * the other bindings that share its method_1423() value.
 */
package fr.ralrovio.mod.mixins.client;

import net.minecraft.class_304;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_304.class)
public abstract class KeyBindingSortMixin {
    @Unique
    private static final String ralrovio$MENU_KEY = "key.ralrovio.trainer_hub";

    /**
     * Intervenes only when both bindings have equal method_1423() values and exactly one of them
     * is the menu key; that one compares as -1 (first) and the other as 1. In every other case,
     * including the menu binding compared with itself, the original compareTo decides.
     */
    @Inject(method = "compareTo(Lnet/minecraft/client/option/KeyBinding;)I", at = @At("HEAD"), cancellable = true)
    private void ralrovio$prioritizeMenuKey(class_304 other, CallbackInfoReturnable<Integer> callback) {
        class_304 current = (class_304) (Object) this;
        if (!current.method_1423().equals(other.method_1423())) return;

        boolean currentIsMenu = ralrovio$MENU_KEY.equals(current.method_1431());
        boolean otherIsMenu = ralrovio$MENU_KEY.equals(other.method_1431());
        if (currentIsMenu != otherIsMenu) {
            callback.setReturnValue(currentIsMenu ? -1 : 1);
        }
    }
}
