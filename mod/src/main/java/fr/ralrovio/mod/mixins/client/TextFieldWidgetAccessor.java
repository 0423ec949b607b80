/*
 * Exposes the text field's renderTextProvider so ChatScreenMixin can read it and keep it as the
 * fallback it wraps.
 */
package fr.ralrovio.mod.mixins.client;

import java.util.function.BiFunction;

import net.minecraft.class_342;
import net.minecraft.class_5481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_342.class)
public interface TextFieldWidgetAccessor {
    /**
     * The provider maps a visible text slice and its first character index to a class_5481 that
     * the field then draws.
     */
    @Accessor("renderTextProvider")
    BiFunction<String, Integer, class_5481> ralrovio$getRenderTextProvider();
}
